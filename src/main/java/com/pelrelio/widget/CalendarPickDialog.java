/*
 * Date picker dialog built on BaseDialogFragment. newInstance stores the calendar layout, centre
 * gravity and an initial day in the arguments, onCreate restores that day or falls back to today,
 * and onCreateDialog wires up the calendar view. The host activity must implement
 * CalendarSelectListener, which onAttach takes from the context; tapping a day closes the dialog
 * and hands the day to it. The calendar view's own previous and next callbacks drive month paging.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;
import com.pelrelio.myutil.date.CalendarUtil;
import com.pelrelio.widget.calendarview.CustomCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarPickDialog extends BaseDialogFragment {
    Calendar selectedDay;
    CalendarPickViews viewHolder;
    CalendarSelectListener listener;

    public static DialogFragment newInstance(Calendar day){
        CalendarPickDialog dialog=new CalendarPickDialog();
        dialog.initArgs(R.layout.calendar_pick, Gravity.CENTER);
        // Works because initArgs has just created the arguments Bundle; the day is Serializable
        // and is read back in onCreate.
        dialog.getArguments().putSerializable("arg_day", day);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            Bundle data= getArguments();
            selectedDay=(Calendar) data.getSerializable("arg_day");
        }
        // If no day was passed, or it was null, the current date is used, with its time of day set
        // through CalendarUtil to 0, 0, 0.
        if (selectedDay == null) {
            selectedDay = Calendar.getInstance();
            CalendarUtil.setTimeOfDay(selectedDay, 0, 0, 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context does not implement CalendarSelectListener, the cast failure is swallowed
        // and listener keeps its previous value, which is null on a new instance.
        try{
            listener=(CalendarSelectListener)context;
        }catch (Exception e){
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Super inflates the layout and sets contentView, which the view holder below needs.
        Dialog dialog= super.onCreateDialog(savedInstanceState);
        viewHolder=new CalendarPickViews(contentView);
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewHolder.clipView.setBackgroundShape(R.drawable.bg_corners);
        Resources resources=getResources();
        // Seven weekday labels in Sunday-to-Saturday order, passed to the calendar view as its
        // header.
        List<String> weekStr=new ArrayList<>();
        weekStr.add(resources.getString(R.string.sunday));
        weekStr.add(resources.getString(R.string.monday));
        weekStr.add(resources.getString(R.string.tuesday));
        weekStr.add(resources.getString(R.string.wednesday));
        weekStr.add(resources.getString(R.string.thursday));
        weekStr.add(resources.getString(R.string.friday));
        weekStr.add(resources.getString(R.string.saturday));
        viewHolder.calendarView.setWeekStr(weekStr);
        viewHolder.calendarView.setSelectDay(selectedDay);
        viewHolder.calendarView.setTodayLimit(true);
        viewHolder.calendarView.setOnClickListener(new CustomCalendarView.CalendarClickListener() {
            @Override
            public void onPrevious() {
                // Steps back one month; onNext steps forward with +1.
                viewHolder.calendarView.changeMonth(-1);
            }

            @Override
            public void onNext() {
                viewHolder.calendarView.changeMonth(1);
            }

            @Override
            public void onMonthChanged(Calendar calendar) {

            }

            @Override
            public void onItemClick(int calendarType, String content) {

            }

            @Override
            public void onDayClick(Calendar calendar) {
                // Closes the dialog, then reports the tapped day with format type 0.
                CalendarPickDialog.this.dismiss();
                listener.onDateSelected(0,calendar);
            }
        });
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarPickDialog.this.dismiss();
            }
        });
        return dialog;
    }

    private static class CalendarPickViews {
        private TextView titleView;
        private CustomCalendarView calendarView;
        private Button cancelButton;
        private ClipViewGroup clipView;

        /**
         * Looks up the layout's views once; an id not present in the layout leaves its field null.
         */
        public CalendarPickViews(View layout) {
            clipView = (ClipViewGroup)layout.findViewById(R.id.vClip);
            titleView = (TextView) layout.findViewById(R.id.tv_title);
            calendarView = (CustomCalendarView) layout.findViewById(R.id.vCalendarPicker);
            cancelButton = (Button) layout.findViewById(R.id.vCancel);
        }
    }
}
