/*
 * Contract for answering whether a device supports a given feature action.
 */
package com.nordaren.core.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

public interface FeatureChecker {
    public boolean isFeatureSupported(XmDevice device, XmFeatureAction action);
}
