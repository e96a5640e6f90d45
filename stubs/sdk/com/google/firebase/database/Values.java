/*
 * Part of the stand-in for Firebase Realtime Database: converts between the app's values and the
 * nodes of the in-memory tree. Strings and Booleans are kept, whole numbers become Long and others
 * Double, maps become sorted maps, and a bean becomes a map of its public getters and fields
 * (null properties left out). Reading a map back as a bean uses the no-argument constructor and
 * then the setters or public fields; keys with neither are skipped.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class Values {

    /** The tree node for a value; null for null and for what holds nothing. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putIfSet(node, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else {
            try {
                for (Method method : value.getClass().getMethods()) {
                    String property = propertyOfGetter(method);
                    if (property != null) {
                        putIfSet(node, property, toTree(method.invoke(value)));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        putIfSet(node, field.getName(), toTree(field.get(value)));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot store " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    /** A tree node as the given type. */
    static Object fromTree(Object node, Class<?> type) {
        if (node == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) node).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) node).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) node).doubleValue();
        }
        if (type == boolean.class) {
            return (Boolean) node;
        }
        if (node instanceof Map && type.isAssignableFrom(HashMap.class)) {
            return new HashMap<>((Map<?, ?>) node);
        }
        if (type.isInstance(node)) {
            return node;
        }
        if (node instanceof Map) {
            return toBean((Map<?, ?>) node, type);
        }
        throw new IllegalArgumentException("Cannot read " + node + " as " + type.getName());
    }

    private static Object toBean(Map<?, ?> node, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : node.entrySet()) {
                String name = (String) entry.getKey();
                Method setter = setter(type, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                if (setter != null) {
                    setter.invoke(bean, fromTree(entry.getValue(), setter.getParameterTypes()[0]));
                } else {
                    for (Field field : type.getFields()) {
                        if (field.getName().equals(name)) {
                            field.set(bean, fromTree(entry.getValue(), field.getType()));
                        }
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot read " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    // The property a public getter reads (getName -> "name", isActive -> "active"), or null.
    private static String propertyOfGetter(Method method) {
        if (method.getParameterTypes().length != 0 || method.getDeclaringClass() == Object.class
                || Modifier.isStatic(method.getModifiers())) {
            return null;
        }
        String name = method.getName();
        int start;
        if (name.startsWith("get") && name.length() > 3) {
            start = 3;
        } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
            start = 2;
        } else {
            return null;
        }
        return Character.toLowerCase(name.charAt(start)) + name.substring(start + 1);
    }

    private static void putIfSet(Map<String, Object> node, String key, Object value) {
        if (value != null) {
            node.put(key, value);
        }
    }
}
