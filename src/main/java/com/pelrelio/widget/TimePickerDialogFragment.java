/*
 * Shows a 24-hour time picker in a popup and reports the chosen time to the host Context's
 * OnTimePickedListener. The time is reported as seconds since midnight, together with the type
 * given to newInstance. The type travels through the fragment arguments and is read back in
 * onCreate. onCreateDialog presets the picker to the current hour and wires the OK and Cancel
 * buttons.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelrelio.R;

import java.util.Calendar;

public class TimePickerDialogFragment extends PopupDialogFragment {

	int pickType;
    TimePickerViews views;
    OnTimePickedListener callback;

	public static DialogFragment newInstance(int type) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setContentLayout(R.layout.time_pick, Gravity.CENTER);
        fragment.getArguments().putInt("arg_type", type);
        return fragment;
    }
	
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement OnTimePickedListener leaves callback null, because
			// the cast failure is swallowed.
			callback = (OnTimePickedListener)context;
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			// Defaults to -1 when the key is absent. Without arguments at all, pickType keeps its
			// field default of 0.
			pickType = getArguments().getInt("arg_type", -1);
		}
	}
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		views = new TimePickerViews(contentView);

		views.timePicker.setIs24HourView(true); 
		Calendar c = Calendar.getInstance();
		// Only the hour is preset; the minute stays at whatever the picker shows by default.
		views.timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		views.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer hour = views.timePicker.getCurrentHour(); 
				Integer minute = views.timePicker.getCurrentMinute();
				// The time is turned into seconds since midnight. For example, 13:45 gives 13*3600
				// + 45*60 = 46800 + 2700 = 49500.
				int second = hour*3600+minute*60;
				// The listener is called before dismiss, while the dialog is still showing.
				callback.onTimePicked(pickType, second);
				dismiss();
			}
		});
		views.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		views.clipGroup.setBackgroundShape(R.drawable.bg_corners);
		return dialog;
	}
	/**
	 * Holds the views looked up once from the inflated time_pick layout.
	 */
	private static class TimePickerViews {
		private TextView titleView;
		private TimePicker timePicker;
		private Button cancelButton;
		private Button okButton;
		private ClipViewGroup clipGroup;

		public TimePickerViews(View v) {
			titleView = (TextView)v.findViewById(R.id.tv_title);
			timePicker = (TimePicker)v.findViewById(R.id.vTimePicker);
			cancelButton = (Button)v.findViewById(R.id.vCancel);
			okButton = (Button)v.findViewById(R.id.vOk);
			clipGroup = (ClipViewGroup)v.findViewById(R.id.vClip);
		}
	}
}
