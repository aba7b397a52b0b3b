package com.nordaren.utils;

import java.util.List;

/**
 * Deep copies through {@link ObjectCopier}: the object and all it reaches must be Serializable,
 * else the copy is null.
 */
public class CopyUtils extends ObjectCopier {

    public static <T> List<T> copy(List<T> orig) {
        return deepCopyList(orig);
    }

    public static <T> T copy(T orig) {
        return deepCopy(orig);
    }
}
