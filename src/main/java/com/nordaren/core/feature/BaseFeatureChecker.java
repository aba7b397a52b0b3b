/*
 * Decides whether a device supports a feature from its parameter string. The string is lowercased
 * and split on "-" into a prefix and a rest; the part of the rest before "_" is a letter set that
 * most features test. Subclasses reject some features first and delegate here for the others.
 */
package com.nordaren.core.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

public class BaseFeatureChecker implements FeatureChecker {
    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction feature) {
        String[] devPara = null;
        String name = null;
        String region = null;
        try {
            // For "AB912K-RWF_CA" this gives prefix "ab912k" and name "rwf". A null device or
            // parameter string throws, and the catch leaves devPara null, which returns false.
            devPara = dev.getmDevPara().toLowerCase().split("-");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (devPara == null || devPara.length <= 0) {
            return false;
        }
        String prefix = devPara[0];
        // A string without "-" leaves name null, so every name-based feature below is false; an
        // empty string still yields a one-element array with prefix "".
        if (devPara.length >= 2) {
            String[] list = devPara[1].split("_");
            if (list.length >= 1) {
                name = list[0];
            }
            if (list.length >= 2) {
                region = list[1];
            }
        }
        if (feature == XmFeatureAction.Feature_PIR) {
            /*不是R类摄像头，不返回PIR能力*/
            if (name != null) {
                return name.contains("r");
            } else
                return false;
        } else if (feature == XmFeatureAction.Feature_brightness) {
            // This tests the raw, unlowercased string; with no "-" the answer depends on the
            // device type being 0.
            if (dev.getmDevPara().contains("-")) {
                if (name != null) {
                    return name.contains("w");
                } else return false;
            } else {
                return dev.getmDevType() == 0;
            }
        } else if (feature == XmFeatureAction.Feature_FireSmart) {
            if (name != null) {
                return name.contains("f");
            } else return false;
        } else if (feature == XmFeatureAction.Feature_PTZTrack_new) {
            if (name != null) {
                return name.contains("t");
            } else return false;
        } else if (feature == XmFeatureAction.Feature_PIR_V) {
            if (name != null) {
                return name.contains("v");
            } else return false;
        } else if (feature == XmFeatureAction.Feature_Lamp_D) {
            if (name != null) {
                return name.contains("d");
            } else return false;
        } else if (feature == XmFeatureAction.Feature_Vertical_Screen_H) {
            if (name != null) {
                return name.contains("h");
            } else return false;
        } else if (feature == XmFeatureAction.Feature_Brightness_A) {
            if (name != null) {
                return name.contains("a");
            } else return false;
        } else if (feature == XmFeatureAction.FEATURE_LAMP_AUTO_MODE) {
            if (name != null) {
                // It is false only when both "g" and "w" are present; "gw" gives false, "g" gives
                // true, and a null name gives true.
                if (name.contains("g") && name.contains("w")) {
                    return false;
                } else return true;
            } else return true;
        } else if (feature == XmFeatureAction.FEATURE_Zoom_Camera) {
            if (prefix != null) {
                com.nordaren.utils.Logger2.d("XmBaseFeatureCheck", "XmBaseFeatureCheck first:" + prefix);
                // Takes the third character from the end, for example "ab912" gives "9"; a prefix
                // shorter than 3 characters gives false.
                String prefixWithoutLastTwoDigits = prefix.length() >= 3 ? prefix.substring(prefix.length() - 3, prefix.length() - 2) : "";
                if(prefixWithoutLastTwoDigits.equals("9")){
                    return true;
                }
            }
            return false;
        } else if (feature == XmFeatureAction.FEATURE_Lens_Rotate_Camera) {
            if (name != null) {
                return name.toLowerCase().contains("p");
            } else return false;
        } else if(feature == XmFeatureAction.FEATURE_4G_Camera){
            // With prefix "ab912k" this is true through the "K" suffix.
            return prefix.toUpperCase().endsWith("K")
                    || prefix.toUpperCase().endsWith("L");
        } else {
            /*未列出的能力默认支持*/
            return true;
        }
    }
}
