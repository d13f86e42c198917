// Stand-in for the SDK's common extension point manager; reads the registry kept by MetadataAdapterManager.
package com.valmeto.adapter.sdk.commonsdk.extensionpointmgr;

import com.valmeto.adapter.sdk.relationalsdk.extensionpointmgr.MetadataAdapterManager;

public final class ExtensionptMgr {

    private static final ExtensionptMgr INSTANCE = new ExtensionptMgr();

    private ExtensionptMgr() {
    }

    public static ExtensionptMgr getInstance() {
        return INSTANCE;
    }

    /** The connect-info model object registered for a connection type, ignoring case; null when unknown. */
    public Object loadConnectionModelForConnType(String connType) {
        MetadataAdapterManager.Registration r = MetadataAdapterManager.find(connType);
        return r == null ? null : r.connectionModel();
    }
}
