/*
 * Edits one IoT wakeup schedule and saves it to the device. onCreate reads IotWakeupParams from
 * the intent, and initSchedule makes sure model.schedule is non-null and valid; the click handlers
 * rely on that when they dereference it. onIdle fills the repeat, start time and duration rows and
 * wires each row to a picker dialog. The pickers report back through the DurationListener,
 * WeekDayListener and TimeSelectListener methods, which update both the schedule and its row text.
 * The save row sends the schedule off the main thread and, on success, returns it to the caller
 * and finishes.
 */
package com.pelrelio.activity.iot;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.IotWakeupParams;
import com.pelrelio.activity.state.ActivityResultCode;
import com.pelrelio.activity.state.WakeupScheduleState;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.date.TimeConverter;
import com.pelrelio.myutil.date.TimeFormatter;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.TimePickDialog;
import com.pelrelio.widget.TimeSelectListener;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.utils.ToastUtils;

public class IotWakeupActivity extends BaseActivity implements DurationListener, WeekDayListener, TimeSelectListener {
    WakeupViews views;
    IotWakeupParams model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_wakeup);
        // init views
        views = new WakeupViews(getWindow().getDecorView());
        views.titleText.setText(R.string.iot_wakeup);

        // init params
        model = new IotWakeupParams();
        // Must run before initSchedule, which keeps a schedule passed in the extras.
        model.fromBundle(getIntent().getExtras());
        initSchedule();

    }

    @Override
    protected void onIdle() {
        if (model.schedule != null && model.schedule.isValid()) {
            views.repeatText.setText(RepeatTypeHelper.describeRepeat(self, model.schedule.weekDayOpts));

            // A negative timeAction means no start time is set, so the row is blanked. Otherwise
            // it is a seconds count that TimeConverter adds to today before formatting.
            if (model.schedule.timeAction < 0) {
                views.onTimeText.setText("");
            } else {
                String text = TimeFormatter.formatTime(TimeConverter.todayPlusSeconds(model.schedule.timeAction));
                views.onTimeText.setText(text);
            }

            // wakeDuration is stored in seconds and shown in whole minutes: 1800 shows "30" and 90
            // shows "1".
            String text = String.valueOf(model.schedule.wakeDuration / 60);
            views.durationText.setText(text);
        }

        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        views.repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current weekday mask is converted to a repeat type so the option dialog
                // opens on it.
                DialogFragment repeatDialog = OptionListDialog.newInstance(RepeatTypeHelper.valueToRepeatType(model.schedule.weekDayOpts));

                FragmentTransaction repeatTrans = getSupportFragmentManager().beginTransaction();
                repeatTrans.setTransition(4099);
                repeatDialog.show(repeatTrans, "repeat");
            }
        });

        views.onLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 0 goes to the time picker; onTimeSelected ignores the tag it gets back.
                DialogFragment onDialog = TimePickDialog.newInstance(0);
                FragmentTransaction onTrans = getSupportFragmentManager().beginTransaction();
                onTrans.setTransition(4099);
                onDialog.show(onTrans, "on");
            }
        });

        views.durationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the current duration in minutes; its choice comes back
                // through setWakeDuration.
                DialogFragment durationDialog = MinutePickerDialogFragment.newInstance(model.schedule.wakeDuration / 60);
                FragmentTransaction offTans = getSupportFragmentManager().beginTransaction();
                offTans.setTransition(4099);
                durationDialog.show(offTans, "off");
            }
        });

        views.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved while the schedule has no repeat days, and the click is
                // silently ignored.
                if (model.schedule == null) {
                    return;
                }
                if (model.schedule.weekDayOpts == 0) {
                    return;
                }

                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Runs on a background thread; its boolean result reaches onPostExecute on
                        // the main thread.
                        return saveSchedule(params);
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        onSaved(success);
                    }

                    protected Boolean saveSchedule(Void... params) {
                        return xmSystem.xmIotSetWakeupSchedule(model.schedule);
                    }

                    @Override
                    protected void onPreExecute() {
                        showLoading();
                    }

                    protected void onSaved(Boolean success) {
                        dismissLoading();
                        // On success the saved schedule is packed into a WakeupScheduleState
                        // bundle and returned with the wakeup-success result code, then the screen
                        // closes. On failure the screen stays open and a toast is shown.
                        if (success) {
                            WakeupScheduleState rd = new WakeupScheduleState();
                            rd.schedule = model.schedule;

                            Intent it = new Intent();
                            it.putExtras(rd.toBundle());
                            setResult(Navigator.requestCodeOf(ActivityResultCode.RESULT_WAKEUP_SUCCESS), it);
                            finish();
                        } else {
                            ToastUtils.show(self, R.string.set_fail);
                        }
                    }

                }.execute();
            }
        });
    }


    @Override
    public void setWeekDayOpts(int weekDay) {
        model.schedule.weekDayOpts = weekDay;
        views.repeatText.setText(RepeatTypeHelper.describeRepeat(self, weekDay));
    }

    @Override
    public void onTimeSelected(int tag, int time) {
        String text = TimeFormatter.formatTime(TimeConverter.todayPlusSeconds(time));
        model.schedule.timeAction = time;
        views.onTimeText.setText(text);
    }

    @Override
    public void setWakeDuration(int duration) {
        String text = String.valueOf(duration);
        model.schedule.wakeDuration = duration * 60;
        views.durationText.setText(text);
    }

    /**
     * Leaves a valid schedule from the extras untouched. A missing one is created and, like an
     * invalid one, initialized with the camera id from the params.
     */
    public void initSchedule() {
        if (model.schedule == null) {
            model.schedule = new XmIotWakeupSchedule();
        }
        if (!model.schedule.isValid()) {
            model.schedule.init(model.cameraId);
        }
    }

    /**
     * View references looked up once from the decor view in onCreate.
     */
    private static class WakeupViews {
        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private LinearLayout moreLayout;
        private LinearLayout repeatLayout;
        private TextView repeatText;
        private LinearLayout onLayout;
        private TextView onTimeText;
        private LinearLayout durationLayout;
        private TextView durationText;


        public WakeupViews(View parent) {
            titleLayout = (RelativeLayout) parent.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) parent.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) parent.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) parent.findViewById(R.id.tv_bar_title);
            moreLayout = (LinearLayout) parent.findViewById(R.id.vMore);

            repeatLayout = (LinearLayout) parent.findViewById(R.id.vRepeat);
            repeatText = (TextView) parent.findViewById(R.id.vRepeatType);

            onLayout = (LinearLayout) parent.findViewById(R.id.vOn);
            onTimeText = (TextView) parent.findViewById(R.id.vOnTime);

            durationLayout = (LinearLayout) parent.findViewById(R.id.vDuration);
            durationText = (TextView) parent.findViewById(R.id.vDurationTime);
        }
    }

}
