// Stand-in for the platform's metamodel helper: creates proxy objects.
package com.valmeto.ics.services.util;

import com.valmeto.imf.icore.IMFRuntime;

public final class ImfUtil {

    private ImfUtil() {
    }

    /**
     * Returns a new, empty object of the same model class as the given one, marked as a proxy
     * (see {@code IMFRuntime.getInstance().getIObjectInfo(proxy).isProxy()}).
     */
    public static Object createProxyObject(Object object) {
        Object proxy;
        try {
            proxy = object.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a proxy of " + object.getClass().getName(), e);
        }
        IMFRuntime.getInstance().getIObjectInfo(proxy).setProxy(true);
        return proxy;
    }
}
