/*
 * Shows a month calendar in a popup dialog and reports the chosen day to the host Context, which
 * must implement OnDatePickedListener. newInstance stores the starting day in the fragment
 * arguments. onCreate reads that day, or falls back to today normalized by CalendarUtils.
 * onCreateDialog binds the views from contentView and wires the calendar callbacks. Picking a day
 * dismisses the dialog and hands the day to the listener, always with 0 as the first argument.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.myutil.date.CalendarUtils;
import com.pelrelio.widget.calendarview.CustomCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarDialogFragment extends PopupDialogFragment {

    CalendarViews views;
    OnDatePickedListener callback;
    Calendar selectedDay;

	/**
	 * The day goes into the arguments Bundle under "arg_day", so it is restored when the system
	 * recreates the fragment; onCreate reads it back under the same key.
	 */
	public static DialogFragment newInstance(Calendar day) {
        CalendarDialogFragment fragment = new CalendarDialogFragment();
        fragment.setContentLayout(R.layout.calendar_pick, Gravity.CENTER);
        fragment.getArguments().putSerializable("arg_day",day);
        return fragment;
    }
	
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// If the host does not implement OnDatePickedListener, the cast failure is swallowed and
		// callback stays null.
		try {
			callback = (OnDatePickedListener)context;
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle!=null){
			selectedDay = (Calendar)bundle.getSerializable("arg_day");
		}
		// Covers both missing arguments and a null day: the picker then opens on today after
		// CalendarUtils.normalize.
		if(selectedDay==null){
			selectedDay = Calendar.getInstance();
			CalendarUtils.normalize(selectedDay);
		}
	}
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// contentView must already hold the inflated calendar_pick layout, so this runs after
		// super.onCreateDialog.
		views = new CalendarViews(contentView);

		views.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		views.clipGroup.setBackgroundShape(R.drawable.bg_corners);
		Resources res = getResources();
		// The seven labels are added Sunday first, and the calendar view receives them in exactly
		// this order.
		List<String> weekList = new ArrayList<>();
		weekList.add(res.getString(R.string.sunday));
		weekList.add(res.getString(R.string.monday));
		weekList.add(res.getString(R.string.tuesday));
		weekList.add(res.getString(R.string.wednesday));
		weekList.add(res.getString(R.string.thursday));
		weekList.add(res.getString(R.string.friday));
		weekList.add(res.getString(R.string.saturday));
		views.calendarView.setWeekStr(weekList);
		views.calendarView.setSelectDay(selectedDay);
		views.calendarView.setTodayLimit(true);
		views.calendarView.setOnClickListener(new CustomCalendarView.OnCalendarClickListener() {
			@Override
			public void onDayPicked(Calendar day) {
				// The dialog is dismissed before the listener runs, so the listener sees it
				// already closing. The constant 0 is passed as the pick type.
				dismiss();
				callback.onDatePicked(0,day);
			}

			@Override
			public void onPreviousClicked() {
				// The arrows move the shown month one step back or forward; nothing else is
				// updated here.
				views.calendarView.changeMonth(-1);
			}

			@Override
			public void onNextClicked() {
				views.calendarView.changeMonth(1);
			}

			@Override
			public void onMonthChanged(int year, String month) {

			}

			@Override
			public void onDayClicked(Calendar day) {

			}
		});
		views.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Holds the views looked up once from contentView, so the listeners can reach them without
	 * calling findViewById again.
	 */
	private static class CalendarViews {
		private TextView titleView;
		private CustomCalendarView calendarView;
		private Button cancelButton;
		private ClipViewGroup clipGroup;

		public CalendarViews(View v) {
			clipGroup = (ClipViewGroup)v.findViewById(R.id.vClip);
			titleView = (TextView)v.findViewById(R.id.tv_title);
			calendarView = (CustomCalendarView)v.findViewById(R.id.vCalendarPicker);
			cancelButton = (Button)v.findViewById(R.id.vCancel);
		}
	}
}
