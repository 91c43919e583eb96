// Stand-in for the hosted realtime database (not served here): the data at a location at one moment.
package com.google.firebase.database;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String mKey;
    private final Object mNode;

    DataSnapshot(String key, Object node) {
        mKey = key;
        mNode = node;
    }

    public String getKey() {
        return mKey;
    }

    /** The leaf value, a Map of the children (recursively) for an inner node, or null. */
    public Object getValue() {
        return plain(mNode);
    }

    /**
     * Null for a missing node; the value itself if it is of the type; else a bean made with the
     * no-arg constructor whose declared fields are set from the child keys of the same name, each
     * only when the value fits the field's type. Keys without a field are ignored.
     */
    public <T> T getValue(Class<T> type) {
        Object value = getValue();
        if (value == null) return null;
        if (type.isInstance(value)) return type.cast(value);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Field field : type.getDeclaredFields()) {
                Object v = value instanceof Map ? ((Map<?, ?>) value).get(field.getName()) : null;
                Class<?> fieldType = MethodType.methodType(field.getType()).wrap().returnType();
                if (!Modifier.isStatic(field.getModifiers()) && fieldType.isInstance(v)) {
                    field.setAccessible(true);
                    field.set(bean, v);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot build " + type.getName(), e);
        }
    }

    public boolean exists() {
        return mNode != null;
    }

    public DataSnapshot child(String path) {
        List<String> keys = split(path);
        return new DataSnapshot(keys.get(keys.size() - 1), at(mNode, keys));
    }

    public boolean hasChild(String path) {
        return at(mNode, split(path)) != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : children(mNode).entrySet()) {
            list.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return list;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    static Object at(Object node, List<String> keys) {
        for (String key : keys) {
            node = children(node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>();
    }

    private static Object plain(Object node) {
        if (!(node instanceof TreeMap)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : children(node).entrySet()) {
            map.put(e.getKey(), plain(e.getValue()));
        }
        return map;
    }
}
