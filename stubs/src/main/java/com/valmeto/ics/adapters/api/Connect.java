// Stand-in for the platform's connect service of an adapter.
package com.valmeto.ics.adapters.api;

import com.valmeto.metadata.services.ics.service.ConnectionTestResult;

public interface Connect {

    ConnectionTestResult testConnection(Object resource);

    void disconnect(Object resource);
}
