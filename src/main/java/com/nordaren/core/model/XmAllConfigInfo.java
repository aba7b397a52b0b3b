/*
 * Collects a device's whole configuration, from version and alarm switch to volume, Wi-Fi, TF
 * cards, encryption and tracking state. Most setters simply replace the stored value.
 * setAlarmSwitch instead merges an update into the alarm object it already holds. Special values
 * in the update mean "leave unchanged": a mode pair of 0x64,0x64, reserve1 entries of -1, a state
 * of -1, and a null reserve2.
 */
package com.nordaren.core.model;

import com.nordaren.utils.Logger2;

import java.util.List;

/**
 * 设备所有配置信息
 */

public class XmAllConfigInfo {
    private String version;
    private XmAlarmInfo alarmSwitch;
    private Boolean breathlightSwitch;
    private Integer brightness;
    private Integer installState;
    private Integer ledMode;
    private Integer zoneType;
    private Integer languageType;
    private XmVolume volume;
    private XmMotionParam motionParam;
    private XmWifi wifi;
    private List<XmTFCard> tfCard;
    private XmEncryption encryption;
    /**
     * Starts as four zeros, so getSysCfgOption returns an array rather than null until a caller
     * passes null to the setter.
     */
    private int[] sysCfgOption = new int[4];
    private XmAlarmInfo switchAlarm;
    private XmFwParams fwParams;
    private XmRecordStorageLocation location;
    private XmTrackState mTrackState;
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public XmAlarmInfo getAlarmSwitch() {
        return alarmSwitch;
    }

    /**
     * Merges a partial update field by field into the stored alarm info rather than swapping
     * objects.
     */
    public void setAlarmSwitch(XmAlarmInfo alarmSwitch) {
        // A null argument is logged and then clears the stored value.
        if (null == alarmSwitch){
            Logger2.d("AAAAA","alarmSwitch is null ！");
            this.alarmSwitch = alarmSwitch;
            return;
        }

        // The first non-null value is kept by reference. Later merges therefore write into that
        // same caller-supplied object.
        if (null == this.alarmSwitch){
            this.alarmSwitch = alarmSwitch;
            return;
        }

        // Mode is copied unless its first two entries are both 0x64. Index 1 is read only when
        // index 0 equals 0x64. Example: {0x64,0x64} keeps the old mode, while {0x64,2} replaces
        // it.
        if (null!=alarmSwitch.getMode() &&
                (alarmSwitch.getMode()[0] != 0x64 || alarmSwitch.getMode()[1] != 0x64)) {
            this.alarmSwitch.setMode(alarmSwitch.getMode());
        }

        if (null!= alarmSwitch.getReserve1()){
            // Walks the incoming array's length and writes into the stored reserve1 at the same
            // index. The stored array must be non-null and at least that long, or this throws.
            // Example: incoming {-1,5} over stored {3,3} gives {3,5}.
            for (int i = 0; i < alarmSwitch.getReserve1().length; i++){
                if (alarmSwitch.getReserve1()[i] != -1){
                    this.alarmSwitch.getReserve1()[i] = alarmSwitch.getReserve1()[i];
                }
            }
        }

        // A state of -1 leaves the stored state as it was.
        if (alarmSwitch.getState() != -1){
            this.alarmSwitch.setState(alarmSwitch.getState());
        }

        // A null reserve2 keeps the stored one; any non-null value replaces it.
        if (null != alarmSwitch.getReserve2()){
            this.alarmSwitch.setReserve2(alarmSwitch.getReserve2());
        }
    }

    public Boolean getBreathlightSwitch() {
        return breathlightSwitch;
    }

    public void setBreathlightSwitch(Boolean breathlightSwitch) {
        this.breathlightSwitch = breathlightSwitch;
    }

    public Integer getBrightness() {
        return brightness;
    }

    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    public Integer getInstallState() {
        return installState;
    }

    public void setInstallState(Integer installState) {
        this.installState = installState;
    }

    public Integer getLedMode() {
        return ledMode;
    }

    public void setLedMode(Integer ledMode) {
        this.ledMode = ledMode;
    }

    public Integer getZoneType() {
        return zoneType;
    }

    public void setZoneType(Integer zoneType) {
        this.zoneType = zoneType;
    }

    public Integer getLanguageType() {
        return languageType;
    }

    public void setLanguageType(Integer languageType) {
        this.languageType = languageType;
    }

    public XmVolume getVolume() {
        return volume;
    }

    public void setVolume(XmVolume volume) {
        this.volume = volume;
    }

    public XmMotionParam getMotionParam() {
        return motionParam;
    }

    public void setMotionParam(XmMotionParam motionParam) {
        this.motionParam = motionParam;
    }

    public XmWifi getWifi() {
        return wifi;
    }

    public void setWifi(XmWifi wifi) {
        this.wifi = wifi;
    }

    public List<XmTFCard> getTfCard() {
        return tfCard;
    }

    public void setTfCard(List<XmTFCard> tfCard) {
        this.tfCard = tfCard;
    }

    public XmEncryption getEncryption() {
        return encryption;
    }

    public void setEncryption(XmEncryption encryption) {
        this.encryption = encryption;
    }

    public int[] getSysCfgOption() {
        return sysCfgOption;
    }

    public void setSysCfgOption(int[] sysCfgOption) {
        this.sysCfgOption = sysCfgOption;
    }

    public XmAlarmInfo getSwitchAlarm() {
        return switchAlarm;
    }

    public void setSwitchAlarm(XmAlarmInfo switchAlarm) {
        this.switchAlarm = switchAlarm;
    }

    public XmFwParams getFwParams() {
        return fwParams;
    }

    public void setFwParams(XmFwParams fwParams) {
        this.fwParams = fwParams;
    }

    public XmRecordStorageLocation getLocation() {
        return location;
    }

    public void setLocation(XmRecordStorageLocation location) {
        this.location = location;
    }

    public XmTrackState getmTrackState() {
        return mTrackState;
    }

    public void setmTrackState(XmTrackState mTrackState) {
        this.mTrackState = mTrackState;
    }
}
