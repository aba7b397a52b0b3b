/*
 * Callback a host implements to receive a chosen date and its format type.
 */
package com.pelrelio.widget;

import java.util.Calendar;

public interface CalendarSelectListener {
    void onDateSelected(int dateFormatType, Calendar date);
}
