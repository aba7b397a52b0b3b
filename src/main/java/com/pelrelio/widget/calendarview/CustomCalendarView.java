/*
 * Shows one month as a 6x7 grid of TextViews under a title row and a week-name row, with the cells
 * built once in init and rewritten by refresh. Two calendars are kept in step: selectDay, the
 * picked date at midnight, and showMonth, midnight on the first of the shown month. setSelectDay,
 * setTodayLimit, changeMonth and a day tap each change state and then call refresh, which works
 * out the grid from showMonth. Arrow taps do not change the month themselves. The listener must
 * call changeMonth, which reports the new month back through onMonthChanged.
 */
package com.pelrelio.widget.calendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar: a title row with previous/next arrows, a row of week day names (Sunday first)
 * and six rows of day cells. The arrows only report to the listener, which turns the page with
 * changeMonth. A tap on a day of the shown month selects it and reports it as the start of that
 * day; with the today limit on, days after today cannot be picked.
 */
public class CustomCalendarView extends LinearLayout implements View.OnClickListener {

    /**
     * Both formats use the device's default locale for digits.
     */
    private final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * selectDay and showMonth are always truncated to midnight, and showMonth always sits on day
     * 1. refresh relies on this to compare days with equals.
     */
    private Calendar selectDay;
    private Calendar showMonth;
    private boolean todayLimit = false;
    private CalendarClickListener listener;

    private TextView titleText;
    private TextView previousButton;
    private TextView nextButton;
    private final TextView[] weekTexts = new TextView[7];
    /**
     * There are 42 cells, six rows of seven. That fits any month, since its first day is at most
     * in column 6 and it has at most 31 days.
     */
    private final TextView[] dayTexts = new TextView[42];

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(Calendar.getInstance());
    }

    /**
     * A null day falls back to today.
     */
    public CustomCalendarView(Context context, Calendar day) {
        super(context);
        init(day != null ? day : Calendar.getInstance());
    }

    private void init(Calendar day) {
        setOrientation(VERTICAL);
        int cellHeight = dp(40);

        LinearLayout titleRow = new LinearLayout(getContext());
        titleRow.setOrientation(HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        previousButton = createText(getContext().getString(R.string.calendar_previous_month));
        previousButton.setOnClickListener(this);
        titleText = createText(null);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        nextButton = createText(getContext().getString(R.string.calendar_next_month));
        nextButton.setOnClickListener(this);
        titleRow.addView(previousButton, new LayoutParams(dp(48), cellHeight));
        titleRow.addView(titleText, new LayoutParams(0, cellHeight, 1f));
        titleRow.addView(nextButton, new LayoutParams(dp(48), cellHeight));
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));

        LinearLayout weekRow = new LinearLayout(getContext());
        for (int i = 0; i < 7; i++) {
            weekTexts[i] = createText(null);
            weekTexts[i].setTextColor(getResources().getColor(R.color.color_primary_grey));
            weekRow.addView(weekTexts[i], new LayoutParams(0, cellHeight, 1f));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));

        for (int row = 0; row < 6; row++) {
            LinearLayout dayRow = new LinearLayout(getContext());
            for (int col = 0; col < 7; col++) {
                TextView dayText = createText(null);
                dayText.setOnClickListener(this);
                dayTexts[row * 7 + col] = dayText;
                dayRow.addView(dayText, new LayoutParams(0, cellHeight, 1f));
            }
            addView(dayRow, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));
        }
        // This must run after the cells exist, because refresh writes into them.
        setSelectDay(day);
    }

    private TextView createText(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(getResources().getColor(R.color.color_primary_black));
        if (text != null) {
            tv.setText(text);
        }
        return tv;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. For example, 48 dp at density 1.33 gives 63.84 plus 0.5,
        // which is 64.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Calendar startOfDay(Calendar day) {
        // The clone leaves the caller's Calendar unchanged.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The seven names shown above the day columns, Sunday first. */
    public void setWeekStr(List<String> weekStr) {
        // Extra names are ignored, and a short or null list leaves the remaining columns as they
        // were.
        for (int i = 0; i < 7 && weekStr != null && i < weekStr.size(); i++) {
            weekTexts[i].setText(weekStr.get(i));
        }
    }

    /** Selects the day and shows its month. */
    public void setSelectDay(Calendar day) {
        selectDay = startOfDay(day);
        showMonth = startOfDay(day);
        showMonth.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    public void setTodayLimit(boolean todayLimit) {
        this.todayLimit = todayLimit;
        refresh();
    }

    public void setOnClickListener(CalendarClickListener listener) {
        this.listener = listener;
    }

    /** Moves the shown month by offset months (-1 back, 1 forward). */
    public void changeMonth(int offset) {
        // Calendar.add rolls over years, so December plus 1 gives January of the next year. The
        // selected day is not changed, and the listener gets a copy so it cannot move showMonth.
        showMonth.add(Calendar.MONTH, offset);
        refresh();
        if (listener != null) {
            listener.onMonthChanged((Calendar) showMonth.clone());
        }
    }

    private void refresh() {
        titleText.setText(titleFormat.format(showMonth.getTime()));
        Calendar today = startOfDay(Calendar.getInstance());
        // Sunday is the first column. Example: a 31-day month starting on Wednesday gives
        // DAY_OF_WEEK 4 and firstCell 3. Days 1 to 31 fill cells 3 to 33, and the other cells are
        // blank.
        int firstCell = showMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = showMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // One clone is reused for every cell so showMonth itself is not changed.
        Calendar day = (Calendar) showMonth.clone();
        for (int i = 0; i < dayTexts.length; i++) {
            TextView dayText = dayTexts[i];
            int dayOfMonth = i - firstCell + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                dayText.setText("");
                // A null tag marks a blank cell, so onClick ignores it even if it is tapped.
                dayText.setTag(null);
                dayText.setEnabled(false);
                dayText.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // With the limit on, any day after today's midnight is disabled and drawn grey.
            // Disabled views do not report clicks, so it cannot be picked.
            boolean enabled = !(todayLimit && day.after(today));
            boolean selected = day.equals(selectDay);
            dayText.setText(String.valueOf(dayOfMonth));
            // The tag carries the day of month that onClick reads back.
            dayText.setTag(dayOfMonth);
            dayText.setEnabled(enabled);
            dayText.setTypeface(day.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            dayText.setBackgroundColor(getResources().getColor(selected ? R.color.color_primary : R.color.color_transparent));
            dayText.setTextColor(getResources().getColor(selected ? R.color.color_white
                    : enabled ? R.color.color_primary_black : R.color.color_primary_grey));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == previousButton) {
            if (listener != null) {
                listener.onPrevious();
            }
            return;
        }
        if (v == nextButton) {
            if (listener != null) {
                listener.onNext();
            }
            return;
        }
        if (!(v.getTag() instanceof Integer)) {
            return;
        }
        int dayOfMonth = (Integer) v.getTag();
        // The picked date is built from the shown month, so selectDay follows the page being
        // viewed.
        selectDay = (Calendar) showMonth.clone();
        selectDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        refresh();
        if (listener != null) {
            // onItemClick is called first, then onDayClick with a copy, so the listener cannot
            // change the calendar's own selectDay.
            listener.onItemClick(dayOfMonth, dayFormat.format(selectDay.getTime()));
            listener.onDayClick((Calendar) selectDay.clone());
        }
    }

    public interface CalendarClickListener {
        /** The previous-month arrow was tapped. */
        void onPrevious();

        /** The next-month arrow was tapped. */
        void onNext();

        /** A day cell was tapped: its day of month and its date as yyyy-MM-dd. */
        void onItemClick(int dayOfMonth, String date);

        /** A day was picked; the calendar is at the start of that day. */
        void onDayClick(Calendar day);

        /** The shown month changed; the calendar is at its first day. */
        void onMonthChanged(Calendar month);
    }
}
