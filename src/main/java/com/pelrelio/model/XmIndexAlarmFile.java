/*
 * Represents one alarm entry that either stands alone with its own camera id, type and begin and
 * end seconds, or wraps a stored alarm record whose values then take precedence in the getters.
 * Static tables list the accepted type codes and map some codes to string resources. matchRange
 * classifies the entry against a time range, and the millisecond getters turn seconds into epoch
 * milliseconds. The Parcel constructor and writeToParcel move all fields between processes in one
 * fixed order.
 */
package com.pelrelio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrelio.R;
import com.pelrelio.db.model.DbXmAlarm;
import com.nordaren.core.model.XmRemoteFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class XmIndexAlarmFile implements Parcelable, Cloneable {

    /**
     * Codes 101 through 107 inclusive; isValidAlarmType does a linear contains check on this list.
     */
    public static final List<Integer> VALID_ALARM_TYPES = new ArrayList<Integer>() {{
        add(101);
        add(102);
        add(103);
        add(104);
        add(105);
        add(106);
        add(107);
    }};

    /**
     * Two code sets map to the same three strings: 101, 102 and 104, and also 3, 41 and 40. Valid
     * codes such as 103 have no name here.
     */
    public static final HashMap<Integer, Integer> alarmTypeNames = new HashMap<Integer, Integer>() {{
        put(101, R.string.alarm_type_normal);
        put(102, R.string.alarm_type_pir);
        put(104, R.string.alarm_type_call);

        put(3, R.string.alarm_type_normal);
        put(41, R.string.alarm_type_pir);
        put(40, R.string.alarm_type_call);
    }};

    public static boolean isValidAlarmType(int type) {
        return VALID_ALARM_TYPES.contains(type);
    }

    /**
     * Callers must check for -1 before loading a resource: for 103 the lookup yields null, so the
     * result is -1.
     */
    public static int getAlarmTypeNameRes(int type) {
        Integer nameRes = alarmTypeNames.get(type);
        return nameRes == null ? -1 : nameRes;
    }

    int cameraId = 0;
    int fileType = 0;
    long beginTime = 0L;
    long endTime = 0L;
    int alarmType = 0;
    String fileName = "";
    List<XmRemoteFile> remoteFiles;
    /**
     * When non-null, the camera id, alarm type and begin and end times are read from this record
     * instead of the fields above.
     */
    DbXmAlarm alarm;

    // 0: invalid range, 3: has alarm, 1: file type 0, 2: begin time inside range, -1: outside range
    public int matchRange(long[] range) {
        // The checks run in order. An entry with an alarm returns 3 even when its times lie
        // outside the range, and file type 0 returns 1 before the times are examined. Both ends of
        // the range are inclusive: with range {100, 200}, a begin time of 200 gives 2 and 201
        // gives -1.
        if (range != null && range.length >= 2) {
            if (alarm != null) {
                return 3;
            }
            if (fileType == 0) {
                return 1;
            }
            if (beginTime >= range[0] && beginTime <= range[1]) {
                return 2;
            }
            return -1;
        }
        return 0;
    }

    public int getAlarmType() {
        return alarm == null ? alarmType : alarm.getAlarmType();
    }

    public void setRemoteFiles(List<XmRemoteFile> remoteFiles) {
        this.remoteFiles = remoteFiles;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCameraId() {
        return alarm == null ? cameraId : alarm.getCameraId();
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Always returns the field value and skips the alarm record that getAlarmType would prefer.
     */
    public int getRawAlarmType() {
        return alarmType;
    }

    public void setRawAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getBeginTime() {
        return alarm == null ? beginTime : alarm.getBeginTime();
    }

    /**
     * A standalone time is only scaled by 1000. An alarm record's time also has the default zone's
     * current zone and daylight offset subtracted, using the offset in effect now rather than at
     * the alarm's time. At UTC+1 with no daylight saving, a record time of 3600 s gives 3,600,000
     * - 3,600,000 = 0 ms.
     */
    public long getBeginTimeMillis() {
        if (alarm == null) {
            return beginTime * 1000L;
        } else {
            Calendar c = Calendar.getInstance();
            long tz = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
            return alarm.getBeginTime() * 1000L - tz;
        }
    }

    /**
     * Does the same conversion with a caller-supplied offset in milliseconds, so a batch such as a
     * sort can compute the offset once.
     */
    public long getBeginTimeMillis(long tz) {
        if (alarm == null) {
            return beginTime * 1000L;
        } else {
            return alarm.getBeginTime() * 1000L - tz;
        }
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return alarm == null ? endTime : alarm.getEndTime();
    }

    /**
     * Mirrors getBeginTimeMillis for the end time, with the same current-offset subtraction for
     * alarm records.
     */
    public long getEndTimeMillis() {
        if (alarm == null) {
            return endTime * 1000L;
        } else {
            Calendar c = Calendar.getInstance();
            long tz = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
            return alarm.getEndTime() * 1000L - tz;
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public DbXmAlarm getAlarm() {
        return alarm;
    }

    public void setAlarm(DbXmAlarm alarm) {
        this.alarm = alarm;
    }

    public XmIndexAlarmFile() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side corrupts
     * every value after the change.
     */
    protected XmIndexAlarmFile(Parcel in) {
        cameraId = in.readInt();
        fileType = in.readInt();
        beginTime = in.readLong();
        endTime = in.readLong();
        alarmType = in.readInt();
        fileName = in.readString();
        remoteFiles = in.createTypedArrayList(XmRemoteFile.CREATOR);
        alarm = (DbXmAlarm) in.readSerializable();
    }

    public static final Creator<XmIndexAlarmFile> CREATOR = new Creator<XmIndexAlarmFile>() {
        @Override
        public XmIndexAlarmFile createFromParcel(Parcel in) {
            return new XmIndexAlarmFile(in);
        }

        @Override
        public XmIndexAlarmFile[] newArray(int size) {
            return new XmIndexAlarmFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeInt(fileType);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(alarmType);
        dest.writeString(fileName);
        dest.writeTypedList(remoteFiles);
        // The alarm travels through Java serialization, so the record class must stay
        // Serializable; a null alarm is written and read back as null.
        dest.writeSerializable(alarm);
    }
}
