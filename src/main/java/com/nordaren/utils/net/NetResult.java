/*
 * Base type for what a NetProcessor receives and returns: NetTask passes a NetRequest in and
 * routes a NetSuccess to onSuccess and a NetError to onError. The static success and error
 * factories build empty results, the error carrying code 0.
 */
package com.nordaren.utils.net;

/**
 * 网络请求返回
 */
public abstract class NetResult {
    public NetResult() {
    }

    public static final NetSuccess success() {
        return NetSuccess.create();
    }

    public static final NetError error() {
        return NetError.create();
    }

    /**
     * 网络请求成功
     */
    public static class NetSuccess extends NetResult {
        public static NetSuccess create() {
            return new NetSuccess();
        }
    }

    /**
     * 网络请求结束(错误)
     */
    public static class NetError extends NetResult {
        public NetError(int code) {
            this.code = code;
        }

        public NetError() {
            super();
        }

        public static NetError create() {
            return new NetError(0);
        }

        /**
         * 错误码
         */
        public int code;
    }

    public static class NetRequest extends NetResult {

    }
}
