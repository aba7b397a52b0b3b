/*
 * One link in the permission chain that restricts demo accounts. For a demo account it refuses a
 * fixed list of settings, control, sharing, account and purchase actions. For any other account,
 * or any action not in the list, it passes.
 */
package com.nordaren.core.permission;

/**
 *  demo权限验证器
 */
public class DemoPermissionChecker extends PermissionChecker {
    @Override
    protected boolean checkPermission(PermissionRequest request) {
        // Assumes the request carries an account; a null account throws NullPointerException here.
        if (request.getAccount().isDemo()) {
            // Actions not listed fall out of the switch to return true, so any action later added
            // to the enum is allowed for demo accounts unless it is listed here.
            switch (request.getAction()){
                case Set_BreathLightState:
                case Set_VolumeSwitch:
                case Set_VolumeValue:
                case Set_LanguageType:
                case Set_TimezoneType:
                case Set_InstallState:
                case Set_ModifyDeviceName:
                case Set_Brightness:
                case Ctrl_Upgrade:
                case Ctrl_Talk:
                case Ctrl_SwitchStream:
                case Ctrl_Playback:
                case Ctrl_DeleteDevice:
                case Account_AddDev:
                case Device_setActions:
                case Device_ctrlActions:
                case Ctrl_Share:
                case Account_ModifyPsw:
                case Set_AlarmConfig:
                case Ctrl_SearchRemoteFile:
                case Ctrl_360Union:
                case Ctrl_Reboot:
                case Ctrl_calibrate:
                case Set_Encryption:
                case Ctrl_ptzguard:
                case CloudFile_Buy:
                case PTZTrack:
                    return false;
            }
        }
        return true;
    }
}
