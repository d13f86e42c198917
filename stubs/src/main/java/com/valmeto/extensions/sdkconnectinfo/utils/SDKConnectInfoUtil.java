// Stand-in for the platform's SDK connect-info utilities: reads SDK connection properties and derives JDBC connect infos.
package com.valmeto.extensions.sdkconnectinfo.utils;

import com.valmeto.metadata.common.connectinfo.ConnectInfo;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.infasdk.dynconnectinfo.relational.RelationalBaseSDKDynConnectInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SDKConnectInfoUtil {

    // The property names RelationalConnection declares for the metadata connection.
    private static final String CONN_STRING = "metadataConnString";
    private static final String USER_NAME = "metadataConnUserName";
    private static final String PASSWORD = "metadataConnPassword";
    private static final String DATA_STORE_TYPE = "metadataConnDataStoreType";

    private SDKConnectInfoUtil() {
    }

    /** A copy of an SDK connect info's properties; empty for any other connect info. */
    public static Map<String, Object> getPropertiesList(ConnectInfo connectInfo) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (connectInfo instanceof RelationalBaseSDKDynConnectInfo sdk) {
            result.putAll(sdk.getProperties());
        }
        return result;
    }

    /**
     * A JDBC connect info as is; for any other connect info (null gives null) a new one with the same
     * connection type, built from the metadata connection properties, the data store type falling back
     * to the connection type when that property is missing or empty.
     */
    public static JDBCConnectInfo getJDBCConnectInfo(ConnectInfo connectInfo) {
        if (connectInfo == null || connectInfo instanceof JDBCConnectInfo) {
            return (JDBCConnectInfo) connectInfo;
        }
        Map<String, Object> props = getPropertiesList(connectInfo);
        JDBCConnectInfo jdbc = (JDBCConnectInfo) JDBCConnectInfo.ICLASS.create();
        jdbc.setConnectionType(connectInfo.getConnectionType());
        jdbc.setConnectionString(text(props.get(CONN_STRING)));
        jdbc.setUserName(text(props.get(USER_NAME)));
        jdbc.setPassword(text(props.get(PASSWORD)));
        String dataStoreType = text(props.get(DATA_STORE_TYPE));
        jdbc.setDataStoreType(dataStoreType == null || dataStoreType.isEmpty()
                ? connectInfo.getConnectionType() : dataStoreType);
        return jdbc;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
