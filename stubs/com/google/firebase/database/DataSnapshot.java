// Stand-in for Firebase Realtime Database's snapshot: the node that a read found, or null where none is.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

public class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    /** Builds the class from the node's children, one public field each. */
    public <T> T getValue(Class<T> valueType) {
        if (node == null) {
            return null;
        }
        try {
            T value = valueType.getDeclaredConstructor().newInstance();
            Map<?, ?> fields = (Map<?, ?>) node;
            for (Field field : valueType.getFields()) {
                if (fields.containsKey(field.getName())) {
                    // Fields only, unconverted; Firebase also uses setters and converts stored
                    // Long numbers to int fields.
                    field.set(value, fields.get(field.getName()));
                }
            }
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't build " + valueType.getName(), e);
        }
    }
}
