// Stand-in for the platform's per-object runtime information: extensions by class and the proxy mark.
package com.valmeto.imf.icore;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IObjectInfo {

    private final Map<Class<?>, Object> extensions = new LinkedHashMap<>();
    private volatile boolean proxy;

    IObjectInfo() {
    }

    /** Attaches an extension, replacing one of the same class. */
    public synchronized void addObjectExtension(Object extension) {
        extensions.put(extension.getClass(), extension);
    }

    /** The attached extension that is an instance of the given class, or null. */
    public synchronized <T> T getObjectExtension(Class<T> type) {
        for (Object extension : extensions.values()) {
            if (type.isInstance(extension)) {
                return type.cast(extension);
            }
        }
        return null;
    }

    /** True when the object is a proxy (a reference to an object defined elsewhere). */
    public boolean isProxy() {
        return proxy;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }
}
