// Stand-in for the platform's JDBC connect info model: plain JDBCConnectInfo with a field per attribute.
package com.valmeto.metadata.common.jdbc.connectinfo.impl;

import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;

public class JDBCConnectInfoImpl implements JDBCConnectInfo {

    private String connectionType;
    private String dataStoreType;
    private String connectionString;
    private String userName;
    private String password;

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getDataStoreType() {
        return dataStoreType;
    }

    public void setDataStoreType(String dataStoreType) {
        this.dataStoreType = dataStoreType;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
