package com.xm.logger_lib;

/**
 * A single key/value entry passed to an Action's begin, progress or finish.
 */
public class LogParam {
    /**
     * 例如记录事件日志: "log","异常了,登录error"
     * 记录错误码: "errcode","100"
     */
    public LogParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * key有两种通用的特殊值，分别为"errcode","log"
     * 1 如果key为"errcode",value是错误码
     * 2 如果key为"log",value是日志
     * 其他key由具体的Action解析
     */
    public String key;

    /**
     * 详情可查看key
     */
    public String value;
}
