/*
 * A handler returns true only when it has dealt with the given error code.
 */
package com.pelrelio.base.errhandler;

/**
 * 错误处理接口
 */

public abstract interface ErrHandler {

    boolean handle(int type, int code);

}
