// Stand-in for the platform's helper that registers the connect infos an adapter supports.
package com.valmeto.metadata.services.ics.adapter.util;

import com.valmeto.metadata.services.ics.management.AdapterConfiguration;

public final class AdapterConfigurationUtil {

    private AdapterConfigurationUtil() {
    }

    /** Records connectInfoClass as the connect info of dataStoreType (model kind and connection type are not kept). */
    public static void registerSupportedConnectInfo(AdapterConfiguration configuration, Class<?> connectInfoClass,
            String dataStoreType, String modelKind, String connectionType) {
        configuration.getSupportedConnectInfos().put(dataStoreType, connectInfoClass);
    }
}
