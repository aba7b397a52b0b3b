/*
 * Checks FeatureCheckDispatcher.isFeatureSupported against devices built from only a type number
 * and a parameter string, so the answers depend on nothing else about the device. Each assertion
 * fixes one rule: which types deny or grant a feature whatever the parameter, and which parts of
 * the parameter string turn features on.
 */
package com.nordaren.core.feature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Features by camera type (the checker CheckerFactory picks) and by the letters of its parameter. */
@RunWith(RobolectricTestRunner.class)
public class FeatureCheckDispatcherTest {
    private final FeatureCheckDispatcher dispatcher = new FeatureCheckDispatcher();

    /**
     * A fresh device for every call, so no state carries over between assertions.
     */
    private boolean supports(int type, String para, XmFeatureAction feature) {
        XmDevice device = new XmDevice();
        device.setmDevType(type);
        device.setmDevPara(para);
        return dispatcher.isFeatureSupported(device, feature);
    }

    @Test
    public void cameraTypeDecidesPtzAndPerspective() {
        // The parameter is the same and only the type differs: type alone flips PTZ tracking, and
        // type 7 denies PIR even with a parameter that grants it for type 0.
        assertFalse(supports(3, "abc-rw_eu", XmFeatureAction.Feature_PTZTrack));
        assertTrue(supports(2, "abc-rw_eu", XmFeatureAction.Feature_PTZTrack));
        assertFalse(supports(2, "abc-rw_eu", XmFeatureAction.Feature_perspectSidelook));
        assertFalse(supports(7, "abc-rw_eu", XmFeatureAction.Feature_PIR));
        // A null device answers false instead of throwing.
        assertFalse(dispatcher.isFeatureSupported(null, XmFeatureAction.Feature_PIR));
    }

    @Test
    public void parameterLettersTurnOnFeatures() {
        assertTrue(supports(0, "abc-rw_eu", XmFeatureAction.Feature_PIR));
        assertTrue(supports(0, "abc-rw_eu", XmFeatureAction.Feature_brightness));
        // The parameter grants some features but not every one.
        assertFalse(supports(0, "abc-rw_eu", XmFeatureAction.Feature_FireSmart));
        // without a name part, brightness follows the basic type alone
        assertTrue(supports(0, "abc", XmFeatureAction.Feature_brightness));
        assertFalse(supports(1, "abc", XmFeatureAction.Feature_brightness));
        // zoom reads the prefix's third character from the end; a shorter prefix has none
        assertTrue(supports(0, "ab912-rw", XmFeatureAction.FEATURE_Zoom_Camera));
        assertFalse(supports(0, "ab-rw", XmFeatureAction.FEATURE_Zoom_Camera));
    }
}
