package com.nordaren.utils;

import android.content.Context;

/**
 * {@link NetworkInfo2} under the name some screens use.
 */
public class NetworkHelper extends NetworkInfo2 {

    public NetworkHelper(Context context) {
        super(context);
    }
}
