/*
 * Appends a value to the list stored under a key, creating and storing a new ArrayList the first
 * time the key is used; a null map is ignored.
 */
package com.pelrelio.myutil.collect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapUtils {

    public static final <T, T2> void putIntoList(final Map<T, List<T2>> map, final T key, final T2 value) {
        if (map == null) {
            return;
        }
        List<T2> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }
}
