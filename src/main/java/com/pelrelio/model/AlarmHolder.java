/*
 * Pairs one stored alarm record with a selection flag so a list can track which alarms are picked;
 * being Serializable, the pair can be passed as a whole.
 */
package com.pelrelio.model;

import com.pelrelio.db.model.DbXmAlarm;

import java.io.Serializable;

public class AlarmHolder implements Serializable {

    private DbXmAlarm alarm;
    private boolean selected;

    public DbXmAlarm getAlarm() {
        return alarm;
    }

    public void setAlarm(DbXmAlarm alarm) {
        this.alarm = alarm;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
