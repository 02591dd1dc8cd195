/*
 * Static factories for Map and Set: maps are always android.util.ArrayMap, with or without a
 * starting capacity, while sets come from SetFactory on API 23 (Android 6.0) and later and are a
 * plain HashSet below that.
 */
package com.tencent.msdk.dns.base.compat;

import android.os.Build;
import android.util.ArrayMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.SetFactory;

public abstract class CollectionCompat {
    public static <K, V> Map<K, V> createMap() {
        return new ArrayMap<K, V>();
    }

    public static <K, V> Map<K, V> createMapWithCapacity(int capacity) {
        return new ArrayMap<K, V>(capacity);
    }

    public static <E> Set<E> createSet() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return SetFactory.create();
        }
        return new HashSet<>();
    }
}
