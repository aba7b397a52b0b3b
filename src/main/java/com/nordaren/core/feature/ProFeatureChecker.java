/*
 * Checker for type 3 devices. It logs each query and rejects six features outright, including both
 * perspective views that the other checkers allow, before delegating to the base checks.
 */
package com.nordaren.core.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.utils.Logger2;

public class ProFeatureChecker extends BaseFeatureChecker {
    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction feature) {
        // The log line shows the device type and feature for every query, including rejected ones.
        Logger2.log("CHECK", "====check== " + dev.getmDevType() + " " + feature);
        switch (feature) {
            case Feature_360union:
            case Feature_calibrate:
            case Feature_perspectLookup:
            case Feature_perspectOverlooking:
            case Feature_PTZGuard:
            case Feature_PTZTrack:
                return false;
        }
        return super.isFeatureSupported(dev, feature);
    }
}
