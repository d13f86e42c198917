// Stand-in for the platform's service API: the service info naming a resource and its connect info.
package com.valmeto.metadata.services.ics.service;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.common.connectinfo.ConnectInfo;
import com.valmeto.metadata.services.ics.service.impl.ServiceInfoImpl;

public interface ServiceInfo {

    IClass ICLASS = new IClass(ServiceInfo.class, ServiceInfoImpl::new);

    String getResourceName();

    void setResourceName(String resourceName);

    ConnectInfo getConnectInfo();

    void setConnectInfo(ConnectInfo connectInfo);
}
