// Stand-in for the platform's settings common to all adapters.
package com.valmeto.metadata.services.ics.management;

public interface CommonAdapterSettings {

    int getConnectionTimeoutInSeconds();
}
