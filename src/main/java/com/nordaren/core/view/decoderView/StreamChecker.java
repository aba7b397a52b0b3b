/*
 * Single-method yes/no check on an XmPlayStreamInfo.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;

public interface StreamChecker {

    boolean check(XmSysDataDef.XmPlayStreamInfo streamInfo);

}
