/*
 * Maps connection, time-out and socket error codes to a short toast and reports them handled. Only
 * the code picks the message, and the type argument is not read.
 */
package com.pelrelio.base.errhandler;

import android.content.Context;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.LogUtil;

/**
 * 处理连接错误
 */

public class CommErrHandler implements ErrHandler {


    Context context;
    /**
     * The context is kept so that handle can show toasts with it.
     */
    public CommErrHandler(Context context){
        this.context=context;
    }

    @Override
    public boolean handle(int type, int code) {
        // Any code without a case here returns false, so a composite chain can pass it on to the
        // next handler.
        switch (code){
            case XmErrInfo.ERR_NO_VIDEO_NOLINK:
            case XmErrInfo.ERR_NO_IPC_NOLINK:
                ToastUtils.shortToast(context,R.string.communication_failed);
                return true;
            case XmErrInfo.ERR_NO_TIMEOUT:
                LogUtil.debug("AAAAAEEEEE", "connect_timeout 000");
                ToastUtils.shortToast(context,R.string.connect_timeout);
                return true;
            case XmErrInfo.ERR_NO_MGR_NOLINK:
            case XmErrInfo.ERR_NO_LOGIN_CONN:
                ToastUtils.shortToast(context,R.string.mgr_not_connect);
                return true;
            // Socket creation, connect, bind and send failures show the same message as the two
            // no-link codes above.
            case XmErrInfo.ERR_NO_SOCKET_CREATE:
            case XmErrInfo.ERR_NO_SOCKET_CONNECT:
            case XmErrInfo.ERR_NO_SOCKET_BIND:
            case XmErrInfo.ERR_NO_SEND_FAILED:
                ToastUtils.shortToast(context,R.string.communication_failed);
                return true;
            default:
                return false;
        }
    }


}
