/*
 * Declares the network configuration service: start fetches server settings for a country, and the
 * getters read cached parts of them.
 */
package com.nordaren.core.netconfig;

import android.content.Context;

import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.sys.StringIntPair;

/**
 * 处理从服务器获取的网络配置，包括文件本地化存储，代码获取。
 */
public interface NetConfigApi {
    void start(Context context, String country);

    /**
     * 国家域名
     */
    String getServerDomain();

    String getIotServerIp(String country);

    /**
     * 设置调试日志记录器
     */
    void setLogger(SdkLogger logger);

    /**
     * ar/ra 成对展开的型号配置
     */
    String[] getModelPairs();

    StringIntPair[] getCameraTypes();

    XmPanoEx[] getPanoExes();

    /**
     * Returns the network type stored for the given platform key.
     */
    String getNetType(String platform);
}
