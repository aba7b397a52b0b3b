package com.nordaren.utils.net;

/**
 * 网络请求回调(回调接口)
 */
public interface NetCallback {
    /**
     * 请求开始回调
     */
    void onStart();

    /**
     * 请求结束回调
     *
     * @param netError 存储错误信息
     */
    void onError(NetResult.NetError netError);

    /**
     * 请求结束回调(成功)
     *
     * @param success 存储了返回的结果
     */
    void onSuccess(NetResult.NetSuccess success);
}
