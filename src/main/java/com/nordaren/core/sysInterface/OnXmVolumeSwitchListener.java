package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;
import java.util.HashMap;

/**
 * Tip-sound switches and volume values of a camera.
 */
public interface OnXmVolumeSwitchListener {
    /**
     * Switches are keyed by tip type and values by volume type, in two separate maps.
     */
    void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeSwitchs, HashMap<XmVolume.VolumeValueType, Integer> volumeValues);

    void onErr(XmErrInfo errInfo);
}
