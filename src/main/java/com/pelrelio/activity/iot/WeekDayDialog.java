/*
 * Lets the user toggle weekdays in a list and returns them as a bitmask. The host context is
 * expected to implement WeekDayListener. OK passes weekDayOpts to it and dismisses; Cancel only
 * dismisses. DayAdapter is an inner class, so its rows read and flip bits of the dialog's
 * weekDayOpts directly and redraw every check icon after each tap.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.widget.BaseDialogFragment;
import com.pelrelio.widget.common.recycleview.ListDivider;

import java.util.ArrayList;

public class WeekDayDialog extends BaseDialogFragment {
    DialogViews views;
    WeekDayListener listener;
    /**
     * Mask of checked days, with one bit per row. It starts at 0 for each new dialog, so no day is
     * checked when the dialog opens.
     */
    int weekDayOpts = 0;

    public static DialogFragment newInstance() {
        WeekDayDialog dialog = new WeekDayDialog();
        dialog.initArgs(R.layout.common_dialog_list_two_button, Gravity.CENTER);
        return dialog;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A context that does not implement WeekDayListener leaves listener null, and the
            // exception is swallowed.
            listener = (WeekDayListener) activity;
        } catch (Exception ex) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        views = new DialogViews(contentView);
        // init views
        views.dayList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Row labels are string resource ids; bindDay resolves each one with getString.
        final DayAdapter adapter = new DayAdapter(getContext(), RepeatTypeHelper.getWeekdayLabels());
        views.dayList.setAdapter(adapter);
        views.dayList.setItemAnimator(new DefaultItemAnimator());
        views.dayList.addItemDecoration(new ListDivider(getContext(), 1));

        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setWeekDayOpts(weekDayOpts);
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

    private static class DialogViews {
        private LinearLayout root;
        private TextView titleText;
        private RecyclerView dayList;
        private Button cancelButton;
        private Button okButton;

        public DialogViews(View parent) {
            root = (LinearLayout) parent.findViewById(R.id.vAll);
            titleText = (TextView) parent.findViewById(R.id.tv_title);
            dayList = (RecyclerView) parent.findViewById(R.id.vRecyclerView);
            cancelButton = (Button) parent.findViewById(R.id.vCancel);
            okButton = (Button) parent.findViewById(R.id.vOk);
        }
    }

    private static class DayViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private TextView dayText;
        private ImageView checkIcon;

        public DayViewHolder(View parent) {
            super(parent);
            itemLayout = (LinearLayout) parent.findViewById(R.id.vItemAll);
            dayText = (TextView) parent.findViewById(R.id.vText);
            checkIcon = (ImageView) parent.findViewById(R.id.vArrow);
        }
    }

    class DayAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<Integer> days;

        public DayAdapter(Context context, ArrayList<Integer> days) {
            super();
            this.context = context;
            this.days = days;
            // A null label list is replaced by an empty one, which gives zero rows.
            if (days == null) {
                this.days = new ArrayList<Integer>();
            }
        }

        public DayViewHolder createDayHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(R.layout.common_list_item, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DayViewHolder ret = createDayHolder(parent, viewType);
            return ret;
        }

        public void bindDay(final DayViewHolder holder, int pos) {
            Resources res = getResources();
            int dayRes = days.get(pos);
            holder.dayText.setText(res.getString(dayRes));

            // Row 0 uses bit 6 and row n uses bit n − 1, so row 1 is bit 0 and row 6 is bit 5. An
            // eighth row would reuse bit 6.
            final int bit = (pos - 1 + 7) % 7;
            boolean set = (weekDayOpts & (0x01 << bit)) > 0;
            if (set) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the mask again at click time so earlier taps count: tapping row 1 and
                    // then row 0 gives 1, then 65.
                    boolean set = (weekDayOpts & (0x01 << bit)) > 0;
                    if (set) {
                        weekDayOpts &= ~(0x01 << bit);
                    } else {
                        weekDayOpts |= 0x01 << bit;
                    }
                    // Rebinds every row so each check icon matches the new mask.
                    DayAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDay((DayViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

    }
}
