/*
 * Rejects four features outright for devices the factory gives type 1, and delegates the rest to
 * the base checks.
 */
package com.nordaren.core.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

public class LiteFeatureChecker extends BaseFeatureChecker {
    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction feature) {
        // A listed feature is false before any parameter string parsing.
        switch (feature) {
            case Feature_360union:
            case Feature_calibrate:
            case Feature_PTZGuard:
            case Feature_PTZTrack:
                return false;
        }
        return super.isFeatureSupported(dev, feature);
    }
}
