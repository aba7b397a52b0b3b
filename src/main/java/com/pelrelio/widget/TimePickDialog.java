/*
 * Hour-and-minute picker dialog built on BaseDialogFragment. newInstance stores the time_pick
 * layout, centre gravity and a caller-chosen type. The host activity must implement
 * TimeSelectListener; when OK is pressed it gets that type back with the picked time, while cancel
 * only dismisses.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

import java.util.Calendar;

public class TimePickDialog extends BaseDialogFragment {
    TimeSelectListener listener;
    TimePickViews viewHolder;
    int timeType;

    public static DialogFragment newInstance(int timeType){
        TimePickDialog dialog=new TimePickDialog();
        dialog.initArgs(R.layout.time_pick, Gravity.CENTER);
        dialog.getArguments().putInt("arg_type", timeType);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            Bundle data= getArguments();
            // A missing type reads as -1.
            timeType = data.getInt("arg_type",-1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A context without TimeSelectListener leaves listener unset; the cast failure is
            // swallowed.
            listener=(TimeSelectListener) context;
        }catch (Exception e){
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        viewHolder = new TimePickViews(contentView);
        viewHolder.timePicker.setIs24HourView(true);//24小时制
        // Starts at the current hour in 24-hour form; the minute keeps the picker's own initial
        // value.
        viewHolder.timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        viewHolder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking focus away commits any number still being typed into the picker before it
                // is read.
                viewHolder.timePicker.clearFocus();
                // Seconds since midnight: 14:30 gives 14*3600 + 30*60 = 52200.
                int time = viewHolder.timePicker.getCurrentHour() * 60 * 60 + viewHolder.timePicker.getCurrentMinute() * 60;
                listener.onTimeSelected(timeType,time);
                dismiss();
            }
        });
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Masks the content with the bg_corners drawable; this must be set here, before the view
        // is first sized.
        viewHolder.clipView.setBackgroundShape(R.drawable.bg_corners);
        return dialog;
    }

    private static class TimePickViews {
        private TextView titleView;
        private TimePicker timePicker;
        private Button cancelButton;
        private Button okButton;
        private ClipViewGroup clipView;

        /**
         * Every id must exist in the time_pick layout; a missing one leaves its field null.
         */
        public TimePickViews(View layout) {
            titleView = (TextView) layout.findViewById(R.id.tv_title);
            timePicker = (TimePicker) layout.findViewById(R.id.vTimePicker);
            cancelButton = (Button) layout.findViewById(R.id.vCancel);
            okButton = (Button) layout.findViewById(R.id.vOk);
            clipView = (ClipViewGroup)layout.findViewById(R.id.vClip);
        }
    }
}
