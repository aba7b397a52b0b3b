/*
 * Chains error handlers in the order they are added and offers each error to them in turn until
 * one returns true.
 */
package com.pelrelio.base.errhandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 错误处理器组合，可以通过addHandler的方式向其中添加处理器
 * 这些处理器将维持向后传递的顺序
 * 使用错误时，会按照顺序传递给处理器，直到错误被处理，此时返回true
 * 若一直没有处理则返回false
 */

public class CompositeErrHandler implements ErrHandler {


    private List<ErrHandler> handlers=new ArrayList<ErrHandler>();

    private ErrHandler fallback;

    public CompositeErrHandler(ErrHandler fallback){
        this.fallback=fallback;
    }

    public void addHandler(ErrHandler errHandler){
        handlers.add(errHandler);
    }

    @Override
    public boolean handle(int type, int code) {
        boolean handled=false;
        // Once a handler returns true, the loop still runs to the end but calls no later handler.
        // With no handlers added, the result is false.
        for (ErrHandler h: handlers){
            if (!handled){
                handled = h.handle(type,code);
            }
        }
        return handled;
    }

}
