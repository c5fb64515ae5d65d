// Stand-in for an obfuscated library view cache (not available): a bounded least-recently-used map.
package com.c.a;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2<K, V> {

    private final LinkedHashMap<K, V> map;

    public a_2(final int maxSize) {
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public V get(Context context, K key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }
}
