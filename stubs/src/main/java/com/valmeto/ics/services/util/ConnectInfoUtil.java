// Stand-in for the platform's service utilities: reads a service info's resource name and a JDBC data store type.
package com.valmeto.ics.services.util;

import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

public final class ConnectInfoUtil {

    private ConnectInfoUtil() {
    }

    public static String getResourceName(ServiceInfo serviceInfo) {
        return serviceInfo.getResourceName();
    }

    public static String getResourceType(JDBCConnectInfo connectInfo) {
        return connectInfo.getDataStoreType();
    }

    public static void setResourceType(JDBCConnectInfo connectInfo, String resourceType) {
        connectInfo.setDataStoreType(resourceType);
    }
}
