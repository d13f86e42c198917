// Stand-in for the platform's service API: an SQL failure reported as an item of a result stream.
package com.valmeto.metadata.services.ics.service;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.services.ics.service.impl.SqlErrorImpl;

public interface SqlError {

    IClass ICLASS = new IClass(SqlError.class, SqlErrorImpl::new);

    String getErrorMessage();

    void setErrorMessage(String errorMessage);
}
