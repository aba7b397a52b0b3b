/*
 * Reads an asset from the context's AssetManager into a UTF-8 string, returning an empty string,
 * never null, when it cannot be opened, read or is empty.
 */
package com.nordaren.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    public static String readAsset(Context mContext, String name) {
        AssetManager am = mContext.getAssets();
        InputStream is = null;
        String ret = null;
        try {
            is = am.open(name);
            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            int sz = is.read(buffer);
            if (sz > 0) {
                ret = new String(buffer, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether the read succeeded or failed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
    }
}
