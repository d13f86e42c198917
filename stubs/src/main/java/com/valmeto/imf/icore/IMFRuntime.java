// Stand-in for the platform's metamodel runtime: one IObjectInfo per model object, by identity.
package com.valmeto.imf.icore;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class IMFRuntime {

    private static final IMFRuntime INSTANCE = new IMFRuntime();

    private final Map<Key, IObjectInfo> infos = new HashMap<>();
    private final ReferenceQueue<Object> cleared = new ReferenceQueue<>();

    private IMFRuntime() {
    }

    public static IMFRuntime getInstance() {
        return INSTANCE;
    }

    /** The info of the given object (the same one on every call while the object lives). */
    public synchronized IObjectInfo getIObjectInfo(Object object) {
        for (Object ref; (ref = cleared.poll()) != null; ) {
            infos.remove(ref);
        }
        return infos.computeIfAbsent(new Key(object, cleared), k -> new IObjectInfo());
    }

    /** A weak reference compared by the identity of its referent. */
    private static final class Key extends WeakReference<Object> {

        private final int hash;

        Key(Object object, ReferenceQueue<Object> queue) {
            super(object, queue);
            hash = System.identityHashCode(object);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            Object referent = get();
            return other instanceof Key key && referent != null && referent == key.get();
        }
    }
}
