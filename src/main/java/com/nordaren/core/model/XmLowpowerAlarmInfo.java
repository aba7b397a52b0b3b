/*
 * Adds low-power alarm handling on top of the inherited mode, reserve1 and reserve2 arrays.
 * initLowpower allocates those arrays, stores the push flag in mode[1] and stores the PIR
 * sensitivity in reserve1[1], mapped from levels 1 to 3. getPirSensitivityLevel maps the stored
 * value back to a level.
 */
package com.nordaren.core.model;

import java.util.Arrays;

public class XmLowpowerAlarmInfo extends XmAlarmInfo {

    public XmLowpowerAlarmInfo() {
        super();
    }

    public XmLowpowerAlarmInfo(XmAlarmInfo info) {
        super();
        if (info == null)
            return;
        // Copies array references rather than contents, so changes through either object are seen
        // by the other.
        mode = info.mode;
        reserve1 = info.reserve1;
        reserve2 = info.reserve2;
    }

    public void initLowpower(boolean bPush, int level) {
        mode = new int[16];    // 0 : disable
        // 1 : push + vhd
        reserve1 = new int[4];    // 只有 [1]有意义, 代表低功耗 PIR sensitivity
        reserve2 = new byte[64];

        // Every reserve1 slot starts at -1; only slot 1 is then overwritten by initSensitivity.
        Arrays.fill(reserve1, -1);
        Arrays.fill(reserve2, (byte) 0);

        mode[1] = bPush ? 1 : 0;
        initSensitivity(level);
    }

    // 只有 [1]有意义, 代表低功耗 PIR sensitivity
    public void initSensitivity(int level) {
        // For example, level 2 stores 70; any level other than 1 to 3, including 0, falls back to
        // 60.
        switch (level) {
            case 1:
                setPirSensitivity(60);
                break;
            case 2:
                setPirSensitivity(70);
                break;
            case 3:
                setPirSensitivity(99);
                break;
            default:
                setPirSensitivity(60);
                break;
        }
    }

    public int getPirSensitivityLevel() {
        if (null == reserve1
                || reserve1.length < 4)
            return -1;
        // Returns -1 when reserve1 is missing or short. Stored values 30, 70 and 99 map to levels
        // 1, 2 and 3; any other value, including the 60 set for level 1, maps to 1.
        switch (reserve1[1]) {
            case 30:
                return 1;
            case 70:
                return 2;
            case 99:
                return 3;
            default:
                return 1;
        }
    }

    public void setPirSensitivity(int sentivity) {
        // Does nothing until reserve1 holds at least four slots, so call initLowpower or copy from
        // an initialised info first.
        if (null == reserve1
                || reserve1.length < 4)
            return;
        reserve1[1] = sentivity;
    }

    public boolean checkDataMode() {
        return (mode != null && mode.length >= 16);
    }

    public boolean isPush() {
        if (!checkDataMode()) {
            return false;
        }

        // mode[1] values 1 and 2 both count as push; 0 and anything else do not.
        return (mode[1] == 1 || mode[1] == 2);
    }
}
