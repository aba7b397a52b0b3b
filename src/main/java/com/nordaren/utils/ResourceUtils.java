/*
 * Looks up a resource id by type and name in the application's own package, returning -1 instead
 * of 0 when getIdentifier finds nothing.
 */
package com.nordaren.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    private static int getResourceId(Context context, String resourceType, String name) {
        int result = -1;
        Resources resource = context.getResources();
        String packageName = context.getPackageName();
        result = resource.getIdentifier(name, resourceType,
                packageName);
        if (result <= 0)
            result = -1;
        return result;
    }

}
