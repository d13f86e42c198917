// Stand-in for the SDK's metadata adapter manager; it also keeps the one registry of SDK adapters, filled by the host.
package com.valmeto.adapter.sdk.relationalsdk.extensionpointmgr;

import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.sdk.adapter.relational.metadata.MetadataAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MetadataAdapterManager {

    /** One SDK adapter as the host registered it. */
    public record Registration(String connType, String connectInfoMetaClassName, MetadataAdapter adapter,
            TypeSystem typeSystem, Object connectionModel) {
    }

    private static final MetadataAdapterManager INSTANCE = new MetadataAdapterManager();
    /** Keyed by the upper-cased connection type, in registration order. */
    private static final Map<String, Registration> REGISTRY = new LinkedHashMap<>();

    private MetadataAdapterManager() {
    }

    /**
     * Registers (or replaces) the SDK adapter of a connection type: the connect-info meta class name
     * (null means the connection type), the adapter, its type system and its connect-info model object.
     */
    public static synchronized void register(String connType, String connectInfoMetaClassName,
            MetadataAdapter adapter, TypeSystem ts, Object connectionModel) {
        String metaClassName = connectInfoMetaClassName == null ? connType : connectInfoMetaClassName;
        REGISTRY.put(key(connType), new Registration(connType, metaClassName, adapter, ts, connectionModel));
    }

    public static synchronized void unregister(String connType) {
        REGISTRY.remove(key(connType));
    }

    /** The registration of a connection type, ignoring case; null when none. */
    public static synchronized Registration find(String connType) {
        return connType == null ? null : REGISTRY.get(key(connType));
    }

    /** A snapshot of all registrations in registration order. */
    public static synchronized List<Registration> registrations() {
        return new ArrayList<>(REGISTRY.values());
    }

    public static MetadataAdapterManager getInstance() {
        return INSTANCE;
    }

    /** The registered connection types as registered. */
    public Set<String> getRegisteredAdapters() {
        Set<String> types = new LinkedHashSet<>();
        for (Registration r : registrations()) {
            types.add(r.connType());
        }
        return types;
    }

    /** The adapter of a connection type or, failing that, of a connect-info meta class name; both ignore case. */
    public MetadataAdapter getAdapterImplementation(String name) {
        Registration r = find(name);
        if (r != null) {
            return r.adapter();
        }
        for (Registration each : registrations()) {
            if (each.connectInfoMetaClassName().equalsIgnoreCase(name)) {
                return each.adapter();
            }
        }
        return null;
    }

    private static String key(String connType) {
        return connType.toUpperCase(Locale.ROOT);
    }
}
