package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of checking a verify code.
 */
public interface OnCheckVerifyCodeListener {
    void onSuc();

    /**
     * Code-not-exist and code-not-correct are check results, kept apart from onErr.
     */
    void onCodeNotExist();

    void onCodeNotCorrect();

    void onErr(XmErrInfo errInfo);
}
