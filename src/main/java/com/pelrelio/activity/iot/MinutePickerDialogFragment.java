/*
 * A dialog that picks a whole number of minutes from 0 to 59 and hands it to the host through
 * DurationListener.setWakeDuration. The starting value travels in the arguments under
 * arg_init_num. OK reads the picker, reports the value and dismisses, while Cancel only dismisses.
 * Layout and gravity go to BaseDialogFragment.initArgs.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.widget.BaseDialogFragment;

public class MinutePickerDialogFragment extends BaseDialogFragment {
    public static androidx.fragment.app.DialogFragment newInstance(int initNum) {
        MinutePickerDialogFragment fragment = new MinutePickerDialogFragment();
        fragment.initArgs(R.layout.iot_num_pick, Gravity.CENTER);
        // initArgs is called first because getArguments() is read here without a null check, so it must
        // already hold a bundle.
        fragment.getArguments().putInt("arg_init_num", initNum);
        return fragment;
    }

    DurationListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle b = getArguments();
            // getInt falls back to 0 when the key is absent.
            initialValue = b.getInt("arg_init_num");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is null when the context does not implement DurationListener, because
            // the failed cast is swallowed.
            listener = (DurationListener) context;
        } catch (Exception e) {

        }
    }

    MinutePickerViews views;
    int initialValue = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // contentView has to be inflated by super.onCreateDialog before the view lookups below.
        views = new MinutePickerViews(contentView);
        // Min and max are set before setValue so the initial value is placed within 0–59 and not
        // within the picker's default range.
        views.picker.setMinValue(0);
        views.picker.setMaxValue(59);
        views.picker.setValue(initialValue);
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read when OK is tapped, so it reflects the last scroll.
                int wakeDuration = views.picker.getValue();
                listener.setWakeDuration(wakeDuration);
                dismiss();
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

    private static class MinutePickerViews {
        private TextView title;
        private NumberPicker picker;
        private Button cancelButton;
        private Button okButton;

        public MinutePickerViews(View view) {
            title = view.findViewById(R.id.tv_title);
            picker = view.findViewById(R.id.vNumPicker);
            cancelButton = view.findViewById(R.id.vCancel);
            okButton = view.findViewById(R.id.vOk);
        }
    }
}
