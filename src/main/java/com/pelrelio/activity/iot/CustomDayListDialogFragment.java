/*
 * Shows a pop-up list of day names in which each row toggles one bit of an int mask, and rows
 * whose bit is set show a marker icon. The dialog is built from a two-button list layout. The
 * adapter reads and flips selectedDays directly and redraws the list after each tap. OK passes the
 * mask to the DaySelectionListener taken from the host context and closes; Cancel closes without
 * reporting.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.widget.PopupDialogFragment;
import com.pelrelio.widget.common.recycleview.ListDivider;

import java.util.ArrayList;

public class CustomDayListDialogFragment extends PopupDialogFragment {

    DialogViews views;

    public static DialogFragment newInstance() {
        CustomDayListDialogFragment dialog = new CustomDayListDialogFragment();
        // Configures the list layout and centred gravity on the new fragment before it is
        // returned.
        dialog.setLayoutAndGravity(R.layout.common_dialog_list_two_button, Gravity.CENTER);
        return dialog;
    }

    /**
     * Bit mask of chosen days, bits 0 to 6 for the seven rows; it starts at 0 for each new
     * fragment, so no row is marked at first.
     */
    int selectedDays = 0x0;
    DaySelectionListener dayListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context is expected to implement DaySelectionListener; if the cast fails,
            // the exception is caught and dayListener keeps its previous value.
            dayListener = (DaySelectionListener) context;
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass call comes first; the view lookups below then use its contentView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        views = new DialogViews(contentView);
        views.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DayAdapter adapter = new DayAdapter(getContext(), RepeatTypes.getDayNameResIds());
        views.recyclerView.setAdapter(adapter);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
        views.recyclerView.addItemDecoration(new ListDivider(getContext(), 1));

        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the whole mask, which is 0 when nothing was chosen.
                dayListener.onDaysSelected(selectedDays);
                dismiss();
            }
        });
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener, so toggled bits are not reported.
                dismiss();
            }
        });
        return dialog;
    }

    private static class DialogViews {
        private LinearLayout rootLayout;
        private TextView titleText;
        private RecyclerView recyclerView;
        private Button cancelButton;
        private Button okButton;

        public DialogViews(View view) {
            rootLayout = (LinearLayout) view.findViewById(R.id.vAll);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            recyclerView = (RecyclerView) view.findViewById(R.id.vRecyclerView);
            cancelButton = (Button) view.findViewById(R.id.vCancel);
            okButton = (Button) view.findViewById(R.id.vOk);
        }
    }

    class DayAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList<Integer> dayNames;

        public DayAdapter(Context context, ArrayList<Integer> dayNames) {
            this.context = context;
            this.dayNames = dayNames;
            // A null list becomes an empty one, so getItemCount returns 0.
            if (this.dayNames == null) {
                this.dayNames = new ArrayList<>();
            }
        }

        @Override
        public int getItemCount() {
            return dayNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because buildItemHolder only creates ItemViewHolder instances.
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            bindItem(itemHolder, position);
        }

        public ItemViewHolder buildItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_list_item, parent, false);
            return new ItemViewHolder(view);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            Resources res = getResources();
            holder.itemText.setText(res.getString(dayNames.get(position)));
            // Shifts rows onto bits by one: row 0 maps to bit 6, row 1 to bit 0, and row 6 to bit
            // 5. Adding 7 before the modulo keeps row 0 non-negative, and positions past 6 wrap
            // around again.
            final int bit = (position-1 + 7) % 7;
            // Bits never go above 6, so a set bit always gives a positive value and the > 0 test
            // is valid.
            boolean on = (selectedDays & (0x1 << bit)) > 0;
            if (on) {
                holder.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read again at click time, because the mask may have changed
                    // since this row was bound.
                    boolean on = (selectedDays & (0x1 << bit)) > 0;
                    if (on) {
                        // XOR with all ones gives the inverse of the bit, so the AND clears only
                        // that bit: for bit 2 the mask is ...11111011.
                        selectedDays = selectedDays & (0xffffffff ^ (0x1 << bit));
                    } else {
                        selectedDays |= (0x1 << bit);
                    }
                    // Rebinds every row so each marker icon shows the new mask.
                    notifyDataSetChanged();
                }
            });
        }
    }


    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private TextView itemText;
        private ImageView arrowIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.vItemAll);
            itemText = (TextView) itemView.findViewById(R.id.vText);
            arrowIcon = (ImageView) itemView.findViewById(R.id.vArrow);
        }
    }
}
