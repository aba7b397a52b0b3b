/*
 * Shows a toast when the device rejects a feature and reports that code handled. Every other code
 * returns false, and the type is never read.
 */
package com.pelrelio.base.errhandler;

import android.content.Context;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.LogUtil;

/**
 * 处理功能性错误
 */

public class FeatureErrHandler implements ErrHandler {


    Context context;
    public FeatureErrHandler(Context context){
        this.context=context;
    }

    @Override
    public boolean handle(int type, int code) {
        switch (code){
            case XmErrInfo.ERR_NO_FEATURE_DENIED:
                // The debug line appends caller information from LogUtil.getCallerInfo() before
                // the toast is shown.
                LogUtil.debug("AAAAAEEEEE", "==FeatureErrHandler==  this_device_does_not_support_this_feature" + LogUtil.getCallerInfo());
                ToastUtils.shortToast(context, R.string.this_device_does_not_support_this_feature);
                return true;
            default:
                return false;
        }
    }


}
