// Stand-in for the platform's implementation of the common adapter settings.
package com.valmeto.metadata.services.ics.management.impl;

import com.valmeto.metadata.services.ics.management.CommonAdapterSettings;

public class CommonAdapterSettingsImpl implements CommonAdapterSettings {

    private int connectionTimeoutInSeconds = 60;

    public int getConnectionTimeoutInSeconds() {
        return connectionTimeoutInSeconds;
    }

    public void setConnectionTimeoutInSeconds(int connectionTimeoutInSeconds) {
        this.connectionTimeoutInSeconds = connectionTimeoutInSeconds;
    }
}
