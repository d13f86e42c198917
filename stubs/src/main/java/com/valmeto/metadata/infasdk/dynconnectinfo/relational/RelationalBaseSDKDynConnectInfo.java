// Stand-in for the SDK's dynamic relational connect info: a connect info holding an SDK connection's named properties.
package com.valmeto.metadata.infasdk.dynconnectinfo.relational;

import com.valmeto.metadata.common.connectinfo.ConnectInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class RelationalBaseSDKDynConnectInfo implements ConnectInfo {

    private String connectionType;
    private Map<String, String> properties = new LinkedHashMap<>();

    @Override
    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    /** The live, mutable property map, in insertion order. */
    public Map<String, String> getProperties() {
        return properties;
    }
}
