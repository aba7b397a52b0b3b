/*
 * Computes a numeric network type for a camera from the user's login country or, when that country
 * is "CN", from the phone's local network type combined with a camera-side value. getNetTypeAsync
 * runs the calculation as a task on the shared network thread pool and reports the result through
 * a listener. getNetType runs it on the caller's thread and returns 0 straight away when
 * isNeedPlayBySanWangTong is false. Both methods use the same branches, so a change to one usually
 * needs the same change in the other.
 */
package com.nordaren.core.sys;

import com.nordaren.core.util.CameraVersionHelper;
import com.nordaren.core.util.NetworkTypes;
import com.nordaren.core.util.PrefsStore;
import com.nordaren.utils.LogUtil;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadPoolHolder;

import java.nio.charset.Charset;

public class NetTypeHelper {

    /**
     * Always returns true as soon as the task is queued; the result arrives only through the
     * listener. A value of 0 is passed when no branch sets one, for example when the device's
     * owner type is 3 or the local network type cannot be read.
     */
    public static boolean getNetTypeAsync(final int cameraId, final OnXmListener<Integer> listener) {
        ThreadPoolHolder.NetTask.submit(new Runnable() {
            @Override
            public void run() {
                int mNetType = 0;
                // Only the exact string "CN" counts as China. A null country is not equal to it,
                // so it falls into the other branch, where getBytes throws and the catch handles
                // it.
                boolean isChina = "CN".equals(XmSystemImpl.getInstance().xmGetUserLoginCountry());
                if (!isChina) {
                    try {
                        // 非中国地区按登录国家代码计算网络类型
                        byte[] countryByte = XmSystemImpl.getInstance().xmGetUserLoginCountry().getBytes(Charset.forName("US-ASCII"));
                        // The first two ASCII bytes of the country code are the inputs, so "US"
                        // gives getSwtNetType(85, 83). A code shorter than two characters throws
                        // an index error, which is caught.
                        mNetType = NetworkTypes.getSwtNetType( countryByte[0], countryByte[1]);
                        LogUtil.Logger.debug("xmGetSwtNetType swtType:" + mNetType);
                    } catch (Exception e) {
                        listener.onErr(new XmErrInfo());
                    }
                } else {
                    // Devices whose owner type is 3 skip the calculation entirely and keep the
                    // value 0.
                    if(XmSystemImpl.getInstance().xmFindDevice(cameraId).getmOwnerType() != 3){
                        XmNetTypeInfo info = NetworkTypes.getLocalNetType();
                        if (info == null) {
                            LogUtil.Logger.debug("Phone getLocalNetType Failed!");
                        } else {
                            int netType = info.getNet_type();
                            int netType1;
                            // A cached camera IP is stored per camera under a key such as
                            // "camera_ipc_ip_7"; a value of 0 means none has been stored.
                            int ipcIp = PrefsStore.getInt("camera_ipc_ip_" + cameraId);
                            if (ipcIp == 0) {
                                // 本地没有保存设备IP时从固件参数中读取
                                XmFwParams xmFwParams = XmSysApi.getInstance().native_xmGetFwParams(cameraId);
                                if (xmFwParams != null) {
                                    ipcIp = xmFwParams.getValue1();
                                    com.nordaren.utils.LogUtil.Logger2.d("XmRealPlayController", "ipcIp:" + NetworkTypes.intToIp(ipcIp));
                                }
                            }
                            // Without an IP from either the cache or the firmware parameters, the
                            // camera-side value depends only on version: 11 when the local camera
                            // version meets minCloudIpcVersion6, otherwise 10.
                            if(ipcIp == 0){
                                if (CameraVersionHelper.isFeatureSupported(CameraVersionHelper.minCloudIpcVersion6, XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmGetLocalCameraVersion())) {
                                    netType1 = 11;
                                } else {
                                    netType1 = 10;
                                }
                            }else{
                                // A known IP is turned into text by intToIp and then classified by
                                // getNetTypeByIp.
                                netType1 = XmSystemImpl.getInstance().getNetTypeByIp(NetworkTypes.intToIp(ipcIp));
                            }
                            // Camera-side value first, phone-side value second; the argument order
                            // matters.
                            mNetType = NetworkTypes.getSwtNetType(netType1, netType);
                        }
                    }
                }
                if (listener != null) {
                    listener.onSuc(mNetType);
                }
            }
        });
        return true;
    }

    public static int getNetType(final int cameraId) {
        int mNetType = 0;
        // Without this switch, the method does no lookups at all and returns 0.
        if (!XmSystemImpl.getInstance().isNeedPlayBySanWangTong()) {
            return mNetType;
        }
        boolean isChina = "CN".equals(XmSystemImpl.getInstance().xmGetUserLoginCountry());
        if (!isChina) {
            try {
                // 非中国地区按登录国家代码计算网络类型
                byte[] countryByte = XmSystemImpl.getInstance().xmGetUserLoginCountry().getBytes(Charset.forName("US-ASCII"));
                mNetType = NetworkTypes.getSwtNetType( countryByte[0], countryByte[1]);
            } catch (Exception e) {
                // On failure the value stays 0.
                e.printStackTrace();
            }
        } else {
            if(XmSystemImpl.getInstance().xmFindDevice(cameraId).getmOwnerType() != 3){
                XmNetTypeInfo info = NetworkTypes.getLocalNetType();
                if (info != null) {
                    int netType = info.getNet_type();
                    int netType1;
                    int ipcIp = PrefsStore.getInt("camera_ipc_ip_" + cameraId);
                    if (ipcIp == 0) {
                        // 本地没有保存设备IP时从固件参数中读取
                        XmFwParams xmFwParams = XmSysApi.getInstance().native_xmGetFwParams(cameraId);
                        if (xmFwParams != null) {
                            ipcIp = xmFwParams.getValue1();
                        }
                    }
                    if(ipcIp == 0){
                        if (CameraVersionHelper.isFeatureSupported(CameraVersionHelper.minCloudIpcVersion6, XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmGetLocalCameraVersion())) {
                            netType1 = 11;
                        } else {
                            netType1 = 10;
                        }
                    }else{
                        netType1 = XmSystemImpl.getInstance().getNetTypeByIp(NetworkTypes.intToIp(ipcIp));
                    }
                    mNetType = NetworkTypes.getSwtNetType(netType1, netType);
                }
            }
        }

        return mNetType;
    }
}
