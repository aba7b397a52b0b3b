/*
 * Enum of fourteen named setting categories followed by ALL; ordinals follow declaration order, so
 * inserting a constant shifts every later ordinal.
 */
package com.nordaren.core.model;

public enum XmInfoCacheState {
    VolumSwitchs,
    VolumValues,
    ExtraSwitchs,
    InstallState,
    WifiInfo,
    Language,
    Timezone,
    TfCardInfo,
    LedBright,
    AlarmSwitch,
    SwitchAlarm,
    MotionParam,
    Encryption,
    CloudOrder,
    ALL
}
