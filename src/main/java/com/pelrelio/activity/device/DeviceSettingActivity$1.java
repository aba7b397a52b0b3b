/*
 * Completion listener that only logs: success and error each write a debug line under the Demo
 * tag, and the error line includes the XmErrInfo text.
 */
package com.pelrelio.activity.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.Logger2;

class DeviceSettingActivity$1 implements OnXmSimpleListener {
    DeviceSettingActivity$1() {
    }

    public void onSuc() {
        Logger2.debug("Demo", "onSuc:");
    }

    public void onErr(XmErrInfo info) {
        Logger2.debug("Demo", "setErr:" + info.toString());
    }
}
