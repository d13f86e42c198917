// Stand-in for the SDK's relational extension point manager; reads the registry kept by MetadataAdapterManager.
package com.valmeto.adapter.sdk.relationalsdk.extensionpointmgr;

import java.util.ArrayList;
import java.util.List;

public final class RelationalExtensionptMgr {

    private static final RelationalExtensionptMgr INSTANCE = new RelationalExtensionptMgr();

    private RelationalExtensionptMgr() {
    }

    public static RelationalExtensionptMgr getInstance() {
        return INSTANCE;
    }

    /** The registered connection types (connection ids). */
    public List<String> getRegisteredRelationalConnections() {
        return new ArrayList<>(MetadataAdapterManager.getInstance().getRegisteredAdapters());
    }

    /** The connect-info meta class name registered for a connection type, ignoring case; null when unknown. */
    public String getConnectionMetaClassName(String connId) {
        MetadataAdapterManager.Registration r = MetadataAdapterManager.find(connId);
        return r == null ? null : r.connectInfoMetaClassName();
    }
}
