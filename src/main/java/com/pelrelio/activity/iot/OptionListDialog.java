/*
 * Shows a list of repeat-type labels in a RecyclerView inside a centred dialog and reports the row
 * the user picks. The row index passed to newInstance is stored in the arguments, read back in
 * onCreate, and marked with a check icon. The last row is treated as a custom entry: it opens a
 * WeekDayDialog and closes this one. Any other row is turned into a value by RepeatTypeHelper and
 * passed to the host activity, which onAttach casts to WeekDayListener. If the host does not
 * implement WeekDayListener, the failed cast is swallowed and listener stays null.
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

public class OptionListDialog extends BaseDialogFragment {

    /**
     * Row whose check icon is shown; -1 means no row is checked until onCreate replaces it from
     * the arguments.
     */
    int selectedIndex = -1;
    WeekDayListener listener;
    DialogViews dialogViews;

    /**
     * The repeat type is stored in the Bundle that initArgs attached, under "arg_pos", so it
     * survives re-creation of the fragment and is read again in onCreate.
     */
    public static DialogFragment newInstance(int repeatType) {
        OptionListDialog dialog = new OptionListDialog();
        dialog.initArgs(R.layout.common_dialog_list, Gravity.CENTER);
        Bundle args = dialog.getArguments();
        args.putInt("arg_pos", repeatType);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Bundle.getInt returns 0 when "arg_pos" is absent, so a dialog built without newInstance
        // would check the first row.
        selectedIndex = args.getInt("arg_pos");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            listener = (WeekDayListener) context;
        }catch (Exception e){}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Wraps the content view that the base dialog class inflated from common_dialog_list, so
        // the views are found only after super.onCreateDialog has run.
        dialogViews = new DialogViews(contentView);
        dialogViews.listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The labels are string resource ids, not text; bindItemView resolves each one through
        // getResources.
        OptionAdapter adapter = new OptionAdapter(getContext(), RepeatTypeHelper.getRepeatTypeLabels());
        dialogViews.listView.setAdapter(adapter);
        dialogViews.listView.setItemAnimator(new DefaultItemAnimator());
        dialogViews.listView.addItemDecoration(new ListDivider(getContext(), LinearLayoutManager.VERTICAL));
        dialogViews.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionListDialog.this.dismiss();
            }
        });
        return dialog;
    }

    private static class DialogViews {
        private TextView titleText;
        private RecyclerView listView;
        private Button cancelButton;
        private LinearLayout rootLayout;

        public DialogViews(View root) {
            rootLayout = root.findViewById(R.id.vAll);
            titleText = root.findViewById(R.id.tv_title);
            listView = root.findViewById(R.id.vRecyclerView);
            cancelButton = root.findViewById(R.id.vCancel);
        }
    }

    private static class OptionItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private TextView textView;
        private ImageView arrowIcon;

        public OptionItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.vItemAll);
            textView = itemView.findViewById(R.id.vText);
            arrowIcon = itemView.findViewById(R.id.vArrow);
        }
    }

    /**
     * Non-static inner class so each row can read selectedIndex and listener and dismiss the
     * enclosing dialog.
     */
    class OptionAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList<Integer> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItemView((OptionItemViewHolder) viewHolder, i);
        }

        public OptionAdapter(Context c, ArrayList<Integer> items) {
            this.context = c;
            this.items = items;
            // A null label list becomes empty, so getItemCount returns 0 rather than throwing.
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
        }

        public OptionItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new OptionItemViewHolder(LayoutInflater.from(context).inflate(R.layout.common_list_item, parent, false));
        }

        public void bindItemView(final OptionItemViewHolder viewHolder, final int position) {
            // The last position is the custom entry: with five labels, position 4 gets the arrow
            // and opens the week-day picker, while positions 0 to 3 behave as plain options.
            if (position == items.size() - 1) { //custom
                viewHolder.arrowIcon.setImageResource(R.drawable.arrow_right);
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new dialog is shown through the activity's fragment manager before
                        // this one is dismissed, so it does not depend on this fragment staying
                        // attached.
                        DialogFragment dialog = WeekDayDialog.newInstance();
                        androidx.fragment.app.FragmentTransaction ft = OptionListDialog.this.getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setTransition(4099);
                        dialog.show(ft, "custom");
                        OptionListDialog.this.dismiss();
                    }
                });
            } else {
                viewHolder.arrowIcon.setImageResource(R.drawable.check);
                // Visibility is set in both branches because row views are recycled, and a reused
                // view could otherwise keep a stale check. INVISIBLE keeps the icon's space, so
                // the labels stay aligned.
                if (position == selectedIndex) {
                    viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.arrowIcon.setVisibility(View.INVISIBLE);
                }
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row position is converted to the stored code before it reaches the
                        // host. The dialog then closes, so one tap picks exactly one value.
                        int code = RepeatTypeHelper.repeatTypeToValue(position);
                        listener.setWeekDayOpts(code);
                        OptionListDialog.this.dismiss();
                    }
                });
            }
            Resources res = OptionListDialog.this.getResources();
            viewHolder.textView.setText(res.getString(items.get(position)));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
