// Stand-in for the platform's JDBC connect info model: data store type, connection string, user and password.
package com.valmeto.metadata.common.jdbc.connectinfo;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.common.connectinfo.ConnectInfo;
import com.valmeto.metadata.common.jdbc.connectinfo.impl.JDBCConnectInfoImpl;

public interface JDBCConnectInfo extends ConnectInfo {

    IClass ICLASS = new IClass(JDBCConnectInfo.class, JDBCConnectInfoImpl::new);

    void setConnectionType(String connectionType);

    String getDataStoreType();

    void setDataStoreType(String dataStoreType);

    String getConnectionString();

    void setConnectionString(String connectionString);

    String getUserName();

    void setUserName(String userName);

    String getPassword();

    void setPassword(String password);
}
