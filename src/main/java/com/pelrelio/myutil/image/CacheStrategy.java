package com.pelrelio.myutil.image;

/**
 * Whether ImageLoader keeps the loaded bitmap in its memory cache.
 */
public enum CacheStrategy {
    /** the default: kept and reused */
    MEMORY,
    /** loaded anew each time, for files that change under the same path */
    NO_CACHE
}
