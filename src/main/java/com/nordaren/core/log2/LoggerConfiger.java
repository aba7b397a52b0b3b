package com.nordaren.core.log2;

/**
 * 配置日志的标签和最终写入流
 */
public interface LoggerConfiger {
    /**
     * 设置标签
     * @param tag 标签
     * @return 返回当前配置器
     */
    public LoggerConfiger setTag(String tag);


    /**
     * 配置最终写入点在这里扑获所有发送的字符串
     * @param sink 最终写入流
     * @return 返回当前配置器
     */
    public LoggerConfiger setSink( LogSink sink);
}
