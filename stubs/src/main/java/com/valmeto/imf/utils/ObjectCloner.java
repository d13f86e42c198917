// Stand-in for the platform's model object cloner.
package com.valmeto.imf.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObjectCloner {

    /**
     * Returns a new object of the same class with the same attribute values; lists and maps are
     * copied into collections of its own, their elements (and data types) are shared.
     * Null when the object is null or its class cannot be instantiated without arguments.
     */
    public Object clone(Object object) {
        if (object == null) {
            return null;
        }
        try {
            Object copy = object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value instanceof List<?> list) {
                        value = new ArrayList<>(list);
                    } else if (value instanceof Map<?, ?> map) {
                        value = new LinkedHashMap<>(map);
                    }
                    field.set(copy, value);
                }
            }
            return copy;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
