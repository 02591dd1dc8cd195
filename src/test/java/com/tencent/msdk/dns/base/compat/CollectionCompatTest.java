/*
 * Checks that CollectionCompat's factories return Android ArrayMap and ArraySet instances that act
 * as a normal Map and Set. A repeated key replaces its value, and a repeated element is stored
 * once.
 */
package com.tencent.msdk.dns.base.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.ArrayMap;
import android.util.ArraySet;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionCompatTest {
    @Test
    public void smallCollectionsComeFromArrayMapAndArraySet() {
        Map<String, Integer> map = CollectionCompat.createMapWithCapacity(4);
        map.put("a", 1);
        map.put("a", 2);
        assertTrue(map instanceof ArrayMap);
        assertEquals(Integer.valueOf(2), map.get("a"));
        // The no-argument factory also gives an ArrayMap.
        assertTrue(CollectionCompat.createMap() instanceof ArrayMap);

        Set<String> set = CollectionCompat.createSet();
        set.add("x");
        set.add("x");
        assertTrue(set instanceof ArraySet);
        assertEquals(1, set.size());
    }
}
