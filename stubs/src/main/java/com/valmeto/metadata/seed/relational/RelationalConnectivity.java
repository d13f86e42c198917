// Stand-in for the platform's relational connectivity seed: gives access to the connectivity type utilities.
package com.valmeto.metadata.seed.relational;

public final class RelationalConnectivity {

    private static final ConnectivityTypeUtils TYPE_UTILS = new ConnectivityTypeUtils();

    private RelationalConnectivity() {
    }

    public static ConnectivityTypeUtils getConnectivityTypeUtils() {
        return TYPE_UTILS;
    }
}
