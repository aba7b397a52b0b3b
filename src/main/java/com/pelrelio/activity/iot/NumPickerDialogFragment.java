/*
 * Popup dialog that lets the user pick a whole number from 0 to 59 and reports it to the host
 * activity through NumPickListener. newInstance stores the starting value in the arguments,
 * onCreate reads it back, and onCreateDialog builds the picker and wires the OK and cancel
 * buttons. OK reports the value and then closes; cancel just closes.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.widget.PopupDialogFragment;

public class NumPickerDialogFragment extends PopupDialogFragment {


    NumPickListener host;
    PickerViews views;

    int initialNum = 0;

    /**
     * Writes into the Bundle returned by getArguments, so it relies on PopupDialogFragment
     * providing one once setContentLayout has run.
     */
    public static DialogFragment newInstance(int initialNum) {
        NumPickerDialogFragment fragment = new NumPickerDialogFragment();
        fragment.setContentLayout(R.layout.iot_num_pick, Gravity.CENTER);
        Bundle bundle = fragment.getArguments();
        bundle.putInt("arg_init_num", initialNum);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement NumPickListener, host stays null.
            host = (NumPickListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // getInt gives 0 when the key is missing.
            initialNum = bundle.getInt("arg_init_num");

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // contentView comes from the superclass's onCreateDialog, so it must be read after that
        // call.
        views = new PickerViews(contentView);
        views.picker.setMinValue(0);
        views.picker.setMaxValue(59);
        views.picker.setValue(initialNum);
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read on the click, so it reflects the picker's final position; the
                // host is called before dismiss.
                final int chosenNum = views.picker.getValue();
                host.onNumPicked(chosenNum);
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


    private static class PickerViews {
        private TextView titleView;
        private NumberPicker picker;
        private Button cancelButton;
        private Button okButton;

        public PickerViews(View root) {
            titleView = (TextView) root.findViewById(R.id.tv_title);
            picker = (NumberPicker) root.findViewById(R.id.vNumPicker);
            cancelButton = (Button) root.findViewById(R.id.vCancel);
            okButton = (Button) root.findViewById(R.id.vOk);
        }
    }

}
