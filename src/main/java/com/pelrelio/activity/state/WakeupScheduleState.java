/*
 * Carries an XmIotWakeupSchedule as a Serializable Bundle entry under the key "schedule", and
 * restores it from such a bundle.
 */
package com.pelrelio.activity.state;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;
import com.nordaren.core.model.XmIotWakeupSchedule;

public class WakeupScheduleState implements ParamsProvider {

    public XmIotWakeupSchedule schedule;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("schedule", schedule);
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        // A null bundle keeps the current schedule, while a bundle without the key sets it to
        // null.
        if (bundle == null) return;
        try {
            schedule = (XmIotWakeupSchedule) bundle.getSerializable("schedule");
        } catch (Exception e) {
            // a bad or foreign value leaves the schedule unchanged
        }
    }


}
