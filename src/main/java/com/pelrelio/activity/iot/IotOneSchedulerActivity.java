/*
 * Edits a single IoT timer schedule and saves it to the device; the schedule is either new or
 * passed in through IotScheduleParams. onCreate reads the params, and onLoadCancel builds a
 * default schedule when none was given. onIdle shows the schedule's repeat and times and wires the
 * row clicks. The repeat dialog and the two time pickers report back through setWeekDayOpts and
 * onTimeSelected, which write straight into args.schedule. The more row checks that shared
 * schedule before saveSchedule sends it on a background task.
 */
package com.pelrelio.activity.iot;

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
import com.pelrelio.activity.request.IotScheduleParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.date.TimeConverter;
import com.pelrelio.myutil.date.TimeFormatter;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.TimePickDialog;
import com.pelrelio.widget.TimeSelectListener;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.utils.ToastUtil;

import java.util.TimeZone;

/**
 * Iot新建/修改定时器 页面
 */
public class IotOneSchedulerActivity extends BaseActivity implements WeekDayListener, TimeSelectListener {

    SchedulerViewHolder views;

    /**
     * Request parameters from the intent; its schedule object is the one model that every callback
     * edits and that saveSchedule sends.
     */
    IotScheduleParams args;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_one_scheduler);
        views=new SchedulerViewHolder(getWindow().getDecorView());
        views.titleText.setText(R.string.add_schedule);

        args=new IotScheduleParams(getIntent().getExtras());
        // Must run after args is built, because onIdle and the listener callbacks read
        // args.schedule fields directly with no null check.
        onLoadCancel();
    }

    @Override
    protected void onIdle() {
        // Runs for new and existing schedules alike; a new one shows the default mask set in
        // onLoadCancel.
        views.repeatText.setText(RepeatTypeHelper.describeRepeat(self,args.schedule.weekDayOpts));
        // Stored times are shown only for an existing schedule and only for the enabled halves;
        // otherwise the time labels keep their layout text.
        if (!args.isNew) {
            if (args.schedule.openEnable) {
                String on = TimeFormatter.formatTime(TimeConverter.todayPlusSeconds(args.schedule.openTimeInterval));
                views.onTimeText.setText(on);
            }
            if (args.schedule.closeEnable) {
                String off = TimeFormatter.formatTime(TimeConverter.todayPlusSeconds(args.schedule.closeTimeInterval));
                views.offTimeText.setText(off);
            }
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
                // The dialog starts on the repeat type derived from the current mask, so it
                // matches what the label shows.
                DialogFragment dialog=OptionListDialog.newInstance(RepeatTypeHelper.valueToRepeatType(args.schedule.weekDayOpts));
                FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(transaction,"repeat");
            }
        });

        views.onLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 marks the open time and 1 the close time; onTimeSelected uses the same
                // code to pick the half, while the tag only names the fragment.
                DialogFragment dialog=TimePickDialog.newInstance(0);
                FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(transaction,"on");
            }
        });
        views.offLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog=TimePickDialog.newInstance(1);
                FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(transaction,"off");
            }
        });

        views.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. A zero repeat mask returns
                // silently, and neither time enabled shows a toast. Equal open and close times
                // show a message whose OK does nothing, so the page stays open for another edit.
                if (args.schedule == null) {
                    return;
                }
                if (args.schedule.weekDayOpts == 0) {
                    return;
                }
                if (!args.schedule.openEnable && !args.schedule.closeEnable) {
                    ToastUtil.show(self,R.string.iot_schedule_no_time_setting);
                    return;
                }
                if (args.schedule.isOpenCloseSame()) {
                    MessageDialog dialog = new MessageDialog(self);
                    dialog.setMessageRes(R.string.iot_schedule_open_close_same);
                    dialog.hideCancelButton();
                    dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {

                        }
                    });
                    dialog.show();
                    return;
                }
                saveSchedule();
            }
        });
    }

    /**
     * Sends args.schedule off the UI thread behind a loading indicator. A true result closes the
     * page, and the list page's result listener then reloads. A false result keeps the page open
     * with a failure toast, so the user can retry.
     */
    public void saveSchedule() {
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
               return xmSystem.xmIotSetTimeSchedule(args.schedule);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaveResult(result);
            }

            protected void onSaveResult(Boolean result) {
                dismissLoading();
                if (result) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    ToastUtil.show(self, R.string.set_fail);
                }
            }
        }.execute();
    }

    /**
     * Repeat-dialog callback: stores the mask in the model and relabels the repeat row together,
     * so the two stay in agreement.
     */
    @Override
    public void setWeekDayOpts(int opts) {
        args.schedule.weekDayOpts=opts;
        views.repeatText.setText(RepeatTypeHelper.describeRepeat(self,opts));
    }

    /**
     * Time-picker callback: choosing a time also enables that half, and nothing on this page sets
     * the flag back to false. Types other than 0 and 1 are ignored.
     */
    @Override
    public void onTimeSelected(int type, int time) {
        String timeStr=TimeFormatter.formatTime(TimeConverter.todayPlusSeconds(time));
        if (type == 0) {
            args.schedule.openEnable=true;
            args.schedule.openTimeInterval = time;
            views.onTimeText.setText(timeStr);
        } else if (type == 1) {
            args.schedule.closeEnable=true;
            args.schedule.closeTimeInterval = time;
            views.offTimeText.setText(timeStr);
        }
    }

    /**
     * Builds a schedule only when the params carried none, so an existing schedule being edited is
     * left as passed. The default copies the camera and IoT type, starts enabled, and uses repeat
     * mask 1 << 7 = 128.
     */
    public void onLoadCancel() {
        if (args.schedule == null) {
            args.schedule = new XmIotTimerSchedule();
            args.schedule.cameraId = args.cameraId;
            args.schedule.iotType = args.iotType;
            args.schedule.scheduleEnable = 1;
            args.schedule.weekDayOpts = 1 << 7;

            //new schedule: useNum holds the free schedule ids, take the first one
            if(args.useNum!=null&&args.useNum.length>0){
                // With useNum = {3, 6} the schedule gets id 3; with null or empty useNum the id
                // keeps the model's default.
                int id=args.useNum[0];
                args.schedule.scheduleId= id;
            }
            // getRawOffset is in milliseconds and excludes daylight saving, so dividing by 1000
            // gives seconds: UTC+08:00 gives 28800000 / 1000 = 28800.
            args.schedule.timezoneOffset= TimeZone.getDefault().getRawOffset()/1000;
        }
    }

    /**
     * Looks up every page view once from the root, so the handlers use fields instead of repeated
     * findViewById calls.
     */
    private static class SchedulerViewHolder {

        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;

        private LinearLayout moreLayout;

        private LinearLayout repeatLayout;
        private TextView repeatText;
        private LinearLayout onLayout;
        private TextView onTimeText;
        private LinearLayout offLayout;
        private TextView offTimeText;

        public SchedulerViewHolder(View root) {
            titleLayout=(RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) root.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);

            moreLayout=(LinearLayout)root.findViewById(R.id.vMore);


            repeatLayout=(LinearLayout)root.findViewById(R.id.vRepeat);
            repeatText=(TextView)root.findViewById(R.id.vRepeatType);
            onLayout=(LinearLayout)root.findViewById(R.id.vOn);
            onTimeText=(TextView)root.findViewById(R.id.vOnTime);
            offLayout=(LinearLayout)root.findViewById(R.id.vOff);
            offTimeText=(TextView)root.findViewById(R.id.vOffTime);
        }
    }

}
