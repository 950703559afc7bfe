package com.elvaren.base.util;

/**
 * Frees memory left behind once bitmaps are recycled or views unbound.
 */
public class GlCacheUtil {

    public static void clear() {
        // Only a request to the VM. A collection may not run.
        System.gc();
    }
}
