/*
 * Rejects four features outright for devices the factory gives type 0, and delegates all other
 * features to the base checks.
 */
package com.nordaren.core.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

public class BasicFeatureChecker extends BaseFeatureChecker {
    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction feature) {
        // A feature listed here is reported false whatever the parameter string says.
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
