/*
 * Pins CameraVersionHelper to sample firmware strings. A version feature compares the dotted
 * number after "V" with the feature's minimum, either strictly or inclusively. A string without a
 * "_V" part is judged by its build year. Strings with the wrong shape support nothing.
 */
package com.nordaren.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The firmware version rules that decide which camera features the app offers.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraVersionHelperTest {

    @Test
    public void strictFeatureNeedsANewerVersionThanItsMinimum() {
        int f = CameraVersionHelper.ptzGuardAndApVersion;
        // Strict minimum: 3.05.70 itself is refused, and the next step, 3.05.71, passes.
        assertFalse(CameraVersionHelper.isFeatureSupported(f, "IPC_XM_V3.05.70"));
        assertTrue(CameraVersionHelper.isFeatureSupported(f, "IPC_XM_V3.05.71"));
    }

    @Test
    public void nonStrictFeatureAcceptsItsMinimum() {
        int f = CameraVersionHelper.minCloudIpcVersion6;
        // Inclusive minimum 3.08.10: the minimum itself passes, one step below fails, and 4.01.00
        // passes through its higher major number even though its middle part is lower.
        assertTrue(CameraVersionHelper.isFeatureSupported(f, "IPC_XM_V3.08.10"));
        assertFalse(CameraVersionHelper.isFeatureSupported(f, "IPC_XM_V3.08.09"));
        assertTrue(CameraVersionHelper.isFeatureSupported(f, "IPC_XM_V4.01.00"));
    }

    @Test
    public void versionWithoutThreeUnderscorePartsOrVSupportsNothing() {
        // Only two underscore parts, a missing "V" before the numbers, or an empty string each
        // give false.
        assertFalse(CameraVersionHelper.isFeatureSupported(CameraVersionHelper.minCloudIpcVersion6, "XM_V3.20.10"));
        assertFalse(CameraVersionHelper.isFeatureSupported(CameraVersionHelper.minCloudIpcVersion6, "IPC_XM_3.20.10"));
        assertFalse(CameraVersionHelper.isFeatureSupported(CameraVersionHelper.vrTspVersion, ""));
    }

    @Test
    public void yearFeaturesGoByBuildYear() {
        int f = CameraVersionHelper.encryptionVersion;
        // Without a "_V" part the build year decides; for encryptionVersion, 2016 is accepted and
        // 2018 refused.
        assertTrue(CameraVersionHelper.isFeatureSupported(f, "XM2016-05-01"));
        assertFalse(CameraVersionHelper.isFeatureSupported(f, "XM2018-05-01"));
        // a year inside a "_V" version does not count
        assertFalse(CameraVersionHelper.isFeatureSupported(f, "IPC_2016_V3.01.00"));
        // Here a "_V" part is present, so the trailing 2018 does not refuse it the way XM2018 is
        // refused above.
        assertTrue(CameraVersionHelper.isFeatureSupported(f, "IPC_V3.02.70_2018"));
        assertFalse(CameraVersionHelper.isFeatureSupported(CameraVersionHelper.tfAndMicroVersion, "V3.02.80 2017"));
    }

    @Test
    public void combineAlarmNeedsMinorSixteen() {
        int f = CameraVersionHelper.callCombineAlarmVersion;
        // isCallCombineAlarmSupported needs a middle part of 16 or more: 3.16.10 passes and
        // 3.15.99 fails.
        assertTrue(CameraVersionHelper.isCallCombineAlarmSupported(f, "IPC_XM_V3.16.10"));
        assertFalse(CameraVersionHelper.isCallCombineAlarmSupported(f, "IPC_XM_V3.15.99"));
        // The same qualifying string fails with vrTspVersion, so the feature argument decides as
        // well as the version.
        assertFalse(CameraVersionHelper.isCallCombineAlarmSupported(CameraVersionHelper.vrTspVersion, "IPC_XM_V3.16.10"));
    }
}
