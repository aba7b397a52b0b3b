/*
 * Presents a date picker and a 24-hour time picker in a full-width popup and hands the chosen
 * moment to a TimeSelectListener as Unix seconds. The pickers' change listeners copy each edit
 * into the year-to-minute fields and refresh the preview text. The confirm button builds a
 * date-time string from those fields, parses it with CommonUtils and passes the result on. Both
 * buttons dismiss the popup.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.myutil.CommonUtils;

import java.text.ParseException;
import java.util.Calendar;

public class TimeSelectPopup extends PopupWindow {

    @ViewInject(R.id.datePicker)
    private DatePicker datePicker;

    @ViewInject(R.id.timePicker)
    private TimePicker timePicker;

    @ViewInject(R.id.time_set_cancel)
    private Button cancelButton;

    @ViewInject(R.id.time_set_sure)
    private Button confirmButton;

    @ViewInject(R.id.tv_time)
    private TextView timeText;

    private View contentView;

    private Context context;

    /**
     * Current selection. month is zero-based like Calendar and DatePicker, so it is shifted by one
     * wherever it is shown or parsed.
     */
    private int year, month, day, hour, minute;


    private TimeSelectListener listener;

    /**
     * The delegated constructor injects views and starts the pickers at the current time before
     * context is assigned here.
     */
    public TimeSelectPopup(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.popup_playback_timeselect, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }

    public TimeSelectPopup(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        setupListeners();
    }

    /**
     * Injection must come first, since initDateTime and the click listeners use the injected
     * pickers and buttons.
     */
    private void setupListeners() {
        com.lidroid.xutils.ViewUtils.inject(this, contentView);
        initDateTime();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click only dismisses. On a ParseException the trace is
                // printed, the listener is not called, and the popup is still dismissed.
                if (listener != null) {
                    try {
                        // Fields are not zero-padded here, so hour 9 and minute 5 give "9:5:00",
                        // and a picker month of 0 is written as 1. Seconds are always zero.
                        long unixTime = CommonUtils.parseDateTimeToSeconds(year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute + ":00");
                        listener.onTimeSelected(unixTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } finally {
                        dismiss();
                    }
                }
                dismiss();
            }
        });
    }

    /**
     * Seeds the fields from the device clock, so confirming without touching the pickers selects
     * the current minute.
     */
    private void initDateTime() {
        Calendar currentDate = Calendar.getInstance();
        year = currentDate.get(Calendar.YEAR);
        month = currentDate.get(Calendar.MONTH);
        day = currentDate.get(Calendar.DAY_OF_MONTH);
        hour = currentDate.get(Calendar.HOUR_OF_DAY);
        minute = currentDate.get(Calendar.MINUTE);
        updateTimeText(year, month + 1, day, hour, minute);

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int _year, int monthOfYear, int dayOfMonth) {
                TimeSelectPopup.this.year = _year;
                TimeSelectPopup.this.month = monthOfYear;
                TimeSelectPopup.this.day = dayOfMonth;
                // Hour and minute come from the fields, which the time listener keeps current.
                updateTimeText(_year, monthOfYear + 1, dayOfMonth, hour, minute);
            }
        });

        // 24-hour mode matches the 0 to 23 hour kept in the fields and used in the parsed string.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                TimeSelectPopup.this.hour = hourOfDay;
                TimeSelectPopup.this.minute = minute;
                updateTimeText(year, month + 1, day, hour, minute);
            }
        });

    }

    /**
     * Expects month already one-based. Hour and minute under 10 get a leading zero, so 9 and 5
     * show as 09:05, while day and month are not padded.
     */
    private void updateTimeText(int year, int month, int day, int hour, int minute) {
        String hourStr = String.valueOf(hour);
        String minuteStr = String.valueOf(minute);
        if (hour < 10) {
            hourStr = "0" + hourStr;
        }
        if (minute < 10) {
            minuteStr = "0" + minuteStr;
        }
        timeText.setText("请选择搜索的时间:" + year + "-" + month + "-" + day + " " + hourStr + ":" + minuteStr);
    }

    /**
     * Receives the seconds value returned by CommonUtils.parseDateTimeToSeconds for the selected
     * minute.
     */
    public interface TimeSelectListener {
        void onTimeSelected(long unixTime);
    }

}
