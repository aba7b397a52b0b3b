package com.pelrelio.base.errhandler;

import android.content.Context;

import com.pelrelio.R;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.LogUtil;

/**
 * 处理连接错误
 */

public class CommErrHandler implements ErrHandler {


    Context context;
    public CommErrHandler(Context context){
        this.context=context;
    }

    /**
     * Several codes share one message: 11502, 11503 and 12000 to 12003 all show the same
     * communication toast. 11501 and 11507 share another message. Any code not listed returns
     * false.
     */
    @Override
    public boolean handle(int type, int code) {
        switch (code){
            case 11502:
            case 11503:
                ToastUtils.shortToast(context,R.string.communication_failed);
                return true;
            case 15000:
                LogUtil.debug("AAAAAEEEEE", "connect_timeout 000");
                ToastUtils.shortToast(context,R.string.connect_timeout);
                return true;
            case 11501:
            case 11507:
                ToastUtils.shortToast(context,R.string.mgr_not_connect);
                return true;
            case 12000:
            case 12001:
            case 12002:
            case 12003:
                ToastUtils.shortToast(context,R.string.communication_failed);
                return true;
            default:
                return false;
        }
    }


}
