// Stand-in for the platform's service API: the outcome of a connection test.
package com.valmeto.metadata.services.ics.service;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.services.ics.service.impl.ConnectionTestResultImpl;

public interface ConnectionTestResult {

    IClass ICLASS = new IClass(ConnectionTestResult.class, ConnectionTestResultImpl::new);

    boolean isSuccessful();

    void setSuccessful(boolean successful);

    String getState();

    void setState(String state);

    String getReason();

    void setReason(String reason);
}
