// Stand-in for the platform's service API: plain service info holding a resource name and a connect info.
package com.valmeto.metadata.services.ics.service.impl;

import com.valmeto.metadata.common.connectinfo.ConnectInfo;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

public class ServiceInfoImpl implements ServiceInfo {

    private String resourceName;
    private ConnectInfo connectInfo;

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public ConnectInfo getConnectInfo() {
        return connectInfo;
    }

    public void setConnectInfo(ConnectInfo connectInfo) {
        this.connectInfo = connectInfo;
    }
}
