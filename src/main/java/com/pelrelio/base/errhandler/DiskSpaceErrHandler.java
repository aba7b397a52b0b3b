/*
 * Turns the out-of-space error code into a toast and returns true. Any other code returns false,
 * whatever the type, so the next handler in a chain can try it.
 */
package com.pelrelio.base.errhandler;

import android.content.Context;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.utils.ToastUtils;

/**
 * 处理磁盘空间错误
 */

public class DiskSpaceErrHandler implements ErrHandler {

    Context context;
    public DiskSpaceErrHandler(Context context){
        this.context=context;
    }

    @Override
    public boolean handle(int type, int code) {
        switch (code){
            case XmErrInfo.ERR_NO_HAVE_NO_MEMERY:
                ToastUtils.shortToast(context, R.string.diskspace_is_not_enough);
                return true;
            default:
                return false;
        }
    }

}
