/*
 * Translates between a repeat bitmask, a repeat-type index and display text. Bits 0x01 to 0x10 are
 * Monday to Friday, 0x20 is Saturday, 0x40 is Sunday, and 128 marks a single trigger. Type indexes
 * 0 to 3 follow the order of repeatTypeLabels and map to the preset masks 128, 127, 31 and 96.
 * Index 4, custom, has no fixed mask.
 */
package com.pelrelio.activity.iot;

import android.content.Context;
import android.content.res.Resources;

import com.pelrelio.R;

import java.util.ArrayList;

public class RepeatTypeHelper {
    /**
     * The list position is the type index that repeatTypeToValue and valueToRepeatType use.
     */
    private static ArrayList<Integer> repeatTypeLabels = new ArrayList<Integer>() {
        {
            add(R.string.iot_repeat_type_one_trigger);
            add(R.string.iot_repeat_type_every_day);
            add(R.string.iot_repeat_type_working_day);
            add(R.string.iot_repeat_type_weekend);
            add(R.string.iot_repeat_type_custom);
        }
    };

    public static ArrayList<Integer> getRepeatTypeLabels() {
        // Returns the shared static list itself, so a caller that changes it changes it for every
        // caller.
        return repeatTypeLabels;
    }

    /**
     * Sunday comes first here, although Sunday's bit, 0x40, is the highest weekday bit.
     */
    private static ArrayList<Integer> weekdayLabels = new ArrayList<Integer>() {
        {
            add(R.string.sunday);
            add(R.string.monday);
            add(R.string.tuesday);
            add(R.string.wednesday);
            add(R.string.thursday);
            add(R.string.friday);
            add(R.string.saturday);
        }
    };

    public static ArrayList<Integer> getWeekdayLabels() {
        return weekdayLabels;
    }

    /**
     * Presets are checked before individual days, and any value of 128 or more reads as a single
     * trigger whatever its lower bits. Other values list their days from Sunday to Saturday: 65
     * (0x40 | 0x01) gives the Sunday and Monday strings. trim drops the trailing space.
     */
    public static String describeRepeat(Context context, int repeat) {
        String text = "";
        Resources resources = context.getResources();
        if (repeat == 0) {
            text = "";
        } else if (repeat >= 128) {// 1000 0000
            text = resources.getString(R.string.iot_repeat_type_one_trigger);
        } else if (repeat == 127) {// 0111 1111
            text = resources.getString(R.string.iot_repeat_type_every_day);
        } else if (repeat == 31) {// 0001 1111
            text = resources.getString(R.string.iot_repeat_type_working_day);
        } else if (repeat == 96) {// 0110 0000
            text = resources.getString(R.string.iot_repeat_type_weekend);
        } else {
            StringBuilder sb = new StringBuilder();
            if ((repeat & 0x40) > 0) {
                sb.append(resources.getString(R.string.sunday)).append(" ");
            }
            if ((repeat & 0x01) > 0) {
                sb.append(resources.getString(R.string.monday)).append(" ");
            }
            if ((repeat & 0x02) > 0) {
                sb.append(resources.getString(R.string.tuesday)).append(" ");
            }
            if ((repeat & 0x04) > 0) {
                sb.append(resources.getString(R.string.wednesday)).append(" ");
            }
            if ((repeat & 0x08) > 0) {
                sb.append(resources.getString(R.string.thursday)).append(" ");
            }
            if ((repeat & 0x10) > 0) {
                sb.append(resources.getString(R.string.friday)).append(" ");
            }
            if ((repeat & 0x20) > 0) {
                sb.append(resources.getString(R.string.saturday)).append(" ");
            }
            text = sb.toString().trim();
        }
        return text;
    }

    /**
     * Custom (4) and any unknown type give 0, which describeRepeat turns into an empty string.
     */
    public static int repeatTypeToValue(int type) {
        int value = 0;
        switch (type) {
            case 0:
                value = 128;
                break;
            case 1:
                value = 127;
                break;
            case 2:
                value = 31;
                break;
            case 3:
                value = 96;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Only the four exact preset masks map back to a type, so custom masks and values such as 129
     * give -1, although describeRepeat shows 129 as a single trigger.
     */
    public static int valueToRepeatType(int value) {
        int type = -1;
        switch (value) {
            case 128:
                type = 0;
                break;
            case 127:
                type = 1;
                break;
            case 31:
                type = 2;
                break;
            case 96:
                type = 3;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }
}
