// Stand-in for the platform's adapter configuration: settings plus the registered connect infos.
package com.valmeto.metadata.services.ics.management;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdapterConfiguration {

    private CommonAdapterSettings adapterSettings;
    private final Map<String, Class<?>> supportedConnectInfos = new LinkedHashMap<>();

    public CommonAdapterSettings getAdapterSettings() {
        return adapterSettings;
    }

    public void setAdapterSettings(CommonAdapterSettings adapterSettings) {
        this.adapterSettings = adapterSettings;
    }

    /** The live map of connect-info classes by data store type, in registration order. */
    public Map<String, Class<?>> getSupportedConnectInfos() {
        return supportedConnectInfos;
    }
}
