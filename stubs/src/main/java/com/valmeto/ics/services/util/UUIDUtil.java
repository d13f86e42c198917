// Stand-in for the platform's service utilities: creates UUIDs, keeps one per object, and joins/splits name parts.
package com.valmeto.ics.services.util;

import com.valmeto.metadata.services.ics.service.UUID;
import com.valmeto.metadata.services.ics.service.impl.UUIDImpl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.WeakHashMap;

public final class UUIDUtil {

    private static final Map<Object, UUID> UUIDS = Collections.synchronizedMap(new WeakHashMap<>());

    private UUIDUtil() {
    }

    public static UUID createUUID(String resourceName, String className, String externalName) {
        return new UUIDImpl(resourceName, className, externalName);
    }

    public static void setUUID(Object object, UUID uuid) {
        UUIDS.put(object, uuid);
    }

    /** The UUID set on the object, or null. */
    public static UUID getUUID(Object object) {
        return UUIDS.get(object);
    }

    /** Joins the parts with `/`, a null part written empty. */
    public static String toUUIDString(List<String> parts) {
        StringJoiner joined = new StringJoiner("/");
        for (String part : parts) {
            joined.add(part == null ? "" : part);
        }
        return joined.toString();
    }

    /** Splits on `/`; an empty or null string gives an empty list. */
    public static List<String> fromUUIDString(String uuidString) {
        if (uuidString == null || uuidString.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(uuidString.split("/", -1)));
    }
}
