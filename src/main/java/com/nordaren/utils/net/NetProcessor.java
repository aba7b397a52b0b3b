package com.nordaren.utils.net;

/**
 * 执行网络请求抽象处理器
 * 实现该接口中的{@link #process(NetResult.NetRequest)}方法以实现任意你喜欢的请求方式
 */
public interface NetProcessor {
    /**
     * 网络请求方式
     *
     * @param request 请求参数
     * @return 网络请求的返回
     */
    NetResult process(NetResult.NetRequest request);
}
