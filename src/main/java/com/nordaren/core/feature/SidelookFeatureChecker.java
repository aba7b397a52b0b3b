/*
 * Checker for type 2 devices that rejects only the sidelook perspective feature and delegates
 * everything else.
 */
package com.nordaren.core.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

public class SidelookFeatureChecker extends BaseFeatureChecker {
    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction feature) {
        // Unlike the other subclasses, the PTZ and calibration features go on to the base checks,
        // which treat them as supported by default.
        switch (feature) {
            case Feature_perspectSidelook:
                return false;
        }
        return super.isFeatureSupported(dev, feature);
    }
}
