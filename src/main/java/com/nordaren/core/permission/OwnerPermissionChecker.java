/*
 * One link in the permission chain that restricts devices by owner type. A request without a
 * device passes. Owner type 1 refuses 17 settings and control actions. Owner type 2 refuses those
 * same 17 plus 7 more: talk, delete device, switch stream, 360 union, calibrate, PTZ guard and
 * cloud file purchase, 24 in all. Any other owner type, including 0, allows everything.
 */
package com.nordaren.core.permission;

/**
 * 验证分享者的权限
 */

public class OwnerPermissionChecker extends PermissionChecker {

    @Override
    protected boolean checkPermission(PermissionRequest request) {
        // Requests built without a device, such as through the two-argument PermissionRequest
        // constructor, skip this check.
        if(request.getDevice()==null){
            return true;
        }
        // Owner type 1 still allows talk, stream switching, deleting the device and cloud
        // purchase, which type 2 refuses.
        if (request.getDevice().getmOwnerType() == 1){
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
                case Ctrl_Playback:
                case Device_setActions:
                case Device_ctrlActions:
                case Ctrl_Share:
                case Set_AlarmConfig:
                case Ctrl_Reboot:
                case Set_Encryption:
                case PTZTrack:
                    return false;
            }
        } else if (request.getDevice().getmOwnerType() == 2){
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
                case Ctrl_Playback:
                case Device_setActions:
                case Device_ctrlActions:
                case Ctrl_Share:
                case Set_AlarmConfig:
                case Ctrl_Reboot:
                case Set_Encryption:
                case PTZTrack:
                case Ctrl_Talk:
                case Ctrl_DeleteDevice:
                case Ctrl_SwitchStream:
                case Ctrl_360Union:
                case Ctrl_calibrate:
                case Ctrl_ptzguard:
                case CloudFile_Buy:
                    return false;
            }
        }
        return true;
    }
}
