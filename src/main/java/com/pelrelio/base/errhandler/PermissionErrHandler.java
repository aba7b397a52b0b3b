/*
 * Shows a toast for the permission-denied error code and returns true. Any other code returns
 * false, leaving it to a later handler in a chain. The type argument is not used.
 */
package com.pelrelio.base.errhandler;

import android.content.Context;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.utils.ToastUtils;

/**
 * 处理权限错误
 */

public class PermissionErrHandler implements ErrHandler {

    Context context;
    public PermissionErrHandler(Context context){
        this.context=context;
    }

    @Override
    public boolean handle(int type, int code) {
        switch (code){
            case XmErrInfo.ERR_NO_PERMISSION_DENIED:
                ToastUtils.shortToast(context, R.string.you_do_not_have_this_permission);
                return true;
            default:
                return false;
        }
    }


}
