/*
 * Lets the user pick one day plus a start and end time, then deletes the camera's cloud-stored
 * alarm records in that range after confirmation. onCreate reads the camera id from the intent
 * extras, sets the range to the whole current day and binds the views through AlarmDeleteViews.
 * The picker dialogs report back through onDateSelected and onTimeSelected. These rewrite the
 * shared startCalendar and endCalendar fields and refresh the labels through onLoadCancel. The
 * delete button checks that end is not before start, asks for confirmation and passes both
 * calendars to CloudStoreUtil.deleteCloudRecords.
 */
package com.pelrelio.activity.device;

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
import com.pelrelio.activity.request.BindTypeParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.biz.cloud.CloudDeleteError;
import com.pelrelio.biz.cloud.CloudResultCallback;
import com.pelrelio.biz.cloud.CloudStoreUtil;
import com.pelrelio.myutil.date.CalendarUtil;
import com.pelrelio.myutil.date.TimeFormatter;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.CalendarPickDialog;
import com.pelrelio.widget.CalendarSelectListener;
import com.pelrelio.widget.TimePickDialog;
import com.pelrelio.widget.TimeSelectListener;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.utils.ToastUtils;

import java.util.Calendar;

/**
 * @说明 云存储报警删除界面
 */

public class CloudAlarmDeleteActivity extends BaseActivity
  implements CalendarSelectListener, TimeSelectListener

{
    /**
     * Request parameters unpacked from the launching intent; only cameraId is read here, as the
     * target of the delete.
     */
    BindTypeParams alarmParams;
    AlarmDeleteViews views;
    /**
     * The selected range. Both stay on the same day because every date or time change rebuilds
     * them from the start of a day, and they are passed straight to the delete call.
     */
    Calendar startCalendar, endCalendar;

    @Override
    protected void onIdle() {

    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        alarmParams = new BindTypeParams();
        alarmParams.fromBundle(getIntent().getExtras());
        //设置布局
        setContentView(R.layout.activity_delete_cloud_alarm);

        // The default range is today: start at the beginning of the day and end at 23:59:59 of the
        // same day, so deleting without touching the pickers covers that whole day.
        Calendar currentCalendar = Calendar.getInstance();
        CalendarUtil.setTimeOfDay(currentCalendar, 0, 0, 0);
        startCalendar = CalendarUtil.startOfDay(currentCalendar);
        // The end is a clone, so later edits to one calendar do not shift the other.
        endCalendar = (Calendar)startCalendar.clone();
        CalendarUtil.setTimeOfDay(endCalendar, 23, 59, 59);

        //绑定视图
        views = new AlarmDeleteViews(getWindow().getDecorView());
        views.titleText.setText(R.string.cloud_delete_alarm);

        views.dateText.setText(TimeFormatter.formatDate(startCalendar.getTimeInMillis()));

        // Fills the start and end time labels before any picker has been used.
        onLoadCancel();

        //处理视图
        views.moreButton.setVisibility(View.INVISIBLE);
        //设置监听器
        setupListeners();
    }

    private void setupListeners() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        views.selectDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets a copy of the start date, so the dialog cannot change
                // startCalendar; only onDateSelected does.
                DialogFragment pickDialog = CalendarPickDialog.newInstance((Calendar)startCalendar.clone());
                FragmentTransaction fmTransaction = getSupportFragmentManager().beginTransaction();
                fmTransaction.setTransition(4099);
                pickDialog.show(fmTransaction, "date");
            }
        });

        views.startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 marks the start picker; onTimeSelected uses it to choose which calendar
                // to change.
                DialogFragment pickDialog = TimePickDialog.newInstance(0);
                FragmentTransaction fmTransaction = getSupportFragmentManager().beginTransaction();
                fmTransaction.setTransition(4099);
                pickDialog.show(fmTransaction, "start");
            }
        });

        views.endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 sends the picked time to endCalendar.
                DialogFragment pickDialog = TimePickDialog.newInstance(1);
                FragmentTransaction fmTransaction = getSupportFragmentManager().beginTransaction();
                fmTransaction.setTransition(4099);
                pickDialog.show(fmTransaction, "start");
            }
        });

        views.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rejects an inverted range before any dialog or network call; equal start and end
                // are allowed through.
                if(endCalendar.getTimeInMillis() < startCalendar.getTimeInMillis()) {
                    ToastUtils.show(self, R.string.cloud_delete_end_less_than_start);
                    return;
                }

                MessageDialog dialog = new MessageDialog(self);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessageRes(R.string.delete_cloud_confirm);
                dialog.setCancelButton(R.string.cancel, new CancelCallback() {
                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The loading indicator stays up until one of the two callbacks below
                        // dismisses it.
                        showLoading();
                        CloudStoreUtil.deleteCloudRecords(self, alarmParams.cameraId
                          , startCalendar, endCalendar
                          , new CloudResultCallback() {

                            @Override
                            public void onResult(CloudDeleteError error) {
                                // Every failure, whatever the CloudDeleteError holds, shows the
                                // same message.
                                dismissLoading();
                                ToastUtils.show(self, R.string.cloud_no_index_find);
                            }

                            @Override
                            public void onSuccess() {
                                dismissLoading();
                                ToastUtils.show(self, R.string.delete_cloud_success);
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onDateSelected(int year, Calendar date) {
        // Picking a new day resets both times: the range becomes that whole day, and any times
        // chosen earlier are dropped.
        startCalendar = CalendarUtil.startOfDay(date);
        endCalendar = (Calendar)startCalendar.clone();
        CalendarUtil.setTimeOfDay(endCalendar, 23, 59, 59);
        views.dateText.setText(TimeFormatter.formatDate(startCalendar.getTimeInMillis()));
    }

    @Override
    public void onTimeSelected(int type, int secondAt) {
        // secondAt counts seconds from the start of the day and is added as milliseconds, so 3600
        // gives 01:00:00.
        if(type == 0) {
            startCalendar = CalendarUtil.startOfDay(startCalendar);
            CalendarUtil.addMillis(startCalendar, secondAt*1000);//设置当日秒数
        }
        else if(type == 1) {
           // The end adds 59 extra seconds so the whole chosen minute is included: secondAt 3600
           // gives 01:00:59. Any other type value changes nothing but still refreshes the labels.
           endCalendar = CalendarUtil.startOfDay(endCalendar);
            CalendarUtil.addMillis(endCalendar, (secondAt+59)*1000);//设置当日秒数(含秒)
        }

        onLoadCancel();
    }

    //刷新开始和结束时间的显示
    private void onLoadCancel(){
        // Only times are shown here; the day appears separately in dateText.
        views.startTimeText.setText(TimeFormatter.formatTime(startCalendar.getTimeInMillis()));
        views.endTimeText.setText(TimeFormatter.formatTime(endCalendar.getTimeInMillis()));
    }

    /** 视图集合 **/
    public static class AlarmDeleteViews {
        public RelativeLayout titleLayout;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleText;
        public ImageButton moreButton;
        public LinearLayout selectDateLayout;
        public TextView dateText;
        public LinearLayout startTimeLayout;
        public TextView startTimeText;
        public LinearLayout endTimeLayout;
        public TextView endTimeText;
        public CommonButton deleteButton;

        /**
         * Looks up every view by id from the given root once, so the handlers can use the fields
         * directly. The casts require the layout to use these exact widget types.
         */
        public AlarmDeleteViews(View containerView) {
            titleLayout = (RelativeLayout)containerView.findViewById(R.id.vTitleAll);
            backButton = (ImageButton)containerView.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView)containerView.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView)containerView.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton)containerView.findViewById(R.id.vMore);
            selectDateLayout = (LinearLayout)containerView.findViewById(R.id.vSeleteDate);
            dateText = (TextView)containerView.findViewById(R.id.vDate);
            startTimeLayout = (LinearLayout)containerView.findViewById(R.id.vSelectStartTime);
            startTimeText = (TextView)containerView.findViewById(R.id.vStartTime);
            endTimeLayout = (LinearLayout)containerView.findViewById(R.id.vSelectEndTime);
            endTimeText = (TextView)containerView.findViewById(R.id.vEndTime);
            deleteButton = (CommonButton)containerView.findViewById(R.id.vDeleteDevice);
        }
    }
}
