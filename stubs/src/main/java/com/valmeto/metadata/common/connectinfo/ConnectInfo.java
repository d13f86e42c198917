// Stand-in for the platform's connect info model: the common supertype of connect infos, naming a connection type.
package com.valmeto.metadata.common.connectinfo;

public interface ConnectInfo {

    String getConnectionType();
}
