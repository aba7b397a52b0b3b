/*
 * Enumerates five named activity result states, told apart only by their order.
 */
package com.pelrelio.activity.state;

public enum ActivityResultCode {
    RESULT_DEFAULT,
    RESULT_LAMP_DELETE,
    RESULT_WAKEUP_SUCCESS,
    RESULT_BIND_MANUAL_NEXT,
    RESULT_SETTING_COMBINE_ALARM,
}
