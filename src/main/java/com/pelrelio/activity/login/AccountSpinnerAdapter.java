/*
 * Shows account strings in rows built from spinner_item, each with a delete button. A click on
 * that button is passed on, with the row position, to an OnItemDeleteListener. ArrayAdapter
 * supplies the row and fills tv_account; getView then wires up the delete button, plus a touch
 * listener that swaps the button icon while it is pressed.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;

import java.util.List;

public class AccountSpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> items;
    private OnItemDeleteListener deleteListener;

    public AccountSpinnerAdapter(Context context, List<String> items, OnItemDeleteListener deleteListener) {
        super(context, R.layout.spinner_item, R.id.tv_account, items);
        this.context = context;
        this.items = items;
        this.deleteListener = deleteListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and sets its text, so only the delete controls
        // are handled here. Both listeners are replaced on every call, so a recycled row always
        // reports its current position.
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            RelativeLayout btnDelete = (RelativeLayout) view.findViewById(R.id.btn_delete);
            final ImageView imgDelete = (ImageView) view.findViewById(R.id.iv_delete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick(v, position);
                    }
                }
            });
            // Swaps the icon to its pressed image on ACTION_DOWN and back on ACTION_UP or
            // ACTION_CANCEL. Returning false leaves the event unconsumed, so the click listener
            // above still fires.
            btnDelete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        imgDelete.setImageResource(R.drawable.error_press);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        imgDelete.setImageResource(R.drawable.error);
                    }
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        imgDelete.setImageResource(R.drawable.error);
                    }
                    return false;
                }
            });
        }

        return view;
    }

    public interface OnItemDeleteListener {
        void onDeleteClick(View v, int position);
    }
}
