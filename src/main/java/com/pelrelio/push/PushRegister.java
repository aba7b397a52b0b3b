/*
 * register reads the BAIDU_API_KEY manifest meta-data through AppUtils and writes it to the debug
 * log under the BdPushRegister tag; unregister has an empty body, so nothing is ever registered.
 */
package com.pelrelio.push;

import android.content.Context;

import com.nordaren.utils.AppUtils;
import com.nordaren.utils.LogUtil;

/**
 * 推送注册不做任何事，只打印配置的 key
 */
public class PushRegister {
    public static void register(Context context) {
        LogUtil.d("BdPushRegister",
                        "BdPushRegister register do nothing:"
                                + AppUtils.getMetaValue(context,"BAIDU_API_KEY"));
    }

    public static void unregister(Context context) {
    }
}
