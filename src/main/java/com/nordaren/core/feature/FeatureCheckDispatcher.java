/*
 * Entry point for feature checks: it gets a checker from the factory for each call and returns
 * false when none exists.
 */
package com.nordaren.core.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

public class FeatureCheckDispatcher {
    public boolean isFeatureSupported(XmDevice device, XmFeatureAction action) {
        // A new checker is built on each call, so checkers hold no state between checks.
        FeatureChecker checker = CheckerFactory.getChecker(device);
        boolean support;
        if (checker == null) {
            support = false;
        } else {
            support = checker.isFeatureSupported(device, action);
        }
        return support;
    }
}
