/*
 * Builds a key string from a caller key of at most six characters plus device fields. For devices
 * whose owner type is 1, the decoded part after '@' in the device name replaces the caller key
 * when it is non-empty. generateKey then appends the upper-cased uuid, and generateAltKey appends
 * the camera id.
 */
package com.nordaren.core.util;

import android.text.TextUtils;

import com.nordaren.core.model.XmDevice;

public class XmSecurityKeyGen {
    /**
     * Only the first '@' counts; if there is none, or it sits at index 0, the result is "". With
     * identifierString "ab", "cam@#ab#bob" gives "bob".
     */
    private static String extractShortName(String fullName){
        int usIdx = 0;
        for (int k=0;k<fullName.length();k++)
            if(fullName.charAt(k) == '@')
            {
                usIdx = k;
                break;
            }
        if(usIdx == 0)
            return "";
        return AccountNameCodec.decode(fullName.substring(usIdx+1, fullName.length()));
    }
    public static String generateKey(String key, XmDevice xmDevice) {
        if(key == null)
            return "";
        if (key.length() > 6)
            key = key.substring(0, 6);

        // The short name, cut to six characters, overrides the caller key entirely; xmDevice must
        // be non-null by the append below, or that line throws NullPointerException.
        if (xmDevice != null && xmDevice.getmOwnerType() == 1) {
            String shortName = extractShortName(xmDevice.getmName());
            if(!TextUtils.isEmpty(shortName)) {
                if (shortName.length() <= 6)
                    key = shortName;
                else
                    key = shortName.substring(0, 6);
            }
        }

        return key + xmDevice.getmUuid().toUpperCase();
    }

    public static String generateAltKey(String key, XmDevice xmDevice){
        if(key == null)
            return "";

        // Only the caller key is lowercased, and before truncation; a short name taken from the
        // device keeps its case. "ABCDEFGH" becomes "abcdef" before the camera id is appended.
        key = key.toLowerCase();

        if (key.length() > 6)
            key = key.substring(0, 6);

        if (xmDevice != null && xmDevice.getmOwnerType() == 1) {
            String shortName = extractShortName(xmDevice.getmName());
            if(!TextUtils.isEmpty(shortName)) {
                if (shortName.length() <= 6)
                    key = shortName;
                else
                    key = shortName.substring(0, 6);
            }
        }
        return key + xmDevice.getmCameraId() ;
    }

    // type 0 returns the key alone, type 1 appends the device uuid
    public static String generateKey(int hd, String key, XmDevice xmDevice) {
        if(key == null)
            return "";
        if (key.length() > 6)
            key = key.substring(0, 6);

        if (xmDevice != null && xmDevice.getmOwnerType() == 1) {
            String shortName = extractShortName(xmDevice.getmName());
            if(!TextUtils.isEmpty(shortName)) {
                if (shortName.length() <= 6)
                    key = shortName;
                else
                    key = shortName.substring(0, 6);
            }
        }

        // A null device or any hd other than 1 returns the key alone, so unlike generateKey(key, device) this
        // accepts a null device.
        if (hd == 0) {
            return key;
        } else if (xmDevice == null) {
            return key;
        } else if (hd == 1) {
            return key + xmDevice.getmUuid().toUpperCase();
        } else {
            return key;
        }
    }
};
