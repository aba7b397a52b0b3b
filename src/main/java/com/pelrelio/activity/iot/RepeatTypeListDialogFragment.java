/*
 * Popup list dialog for choosing how something repeats. Each row shows a string resource from
 * RepeatTypes.getItems(). Every row but the last shows a check mark for the row at selectedPos,
 * and a click reports the mapped repeat type to the host through DaySelectionListener. The last
 * row opens CustomDayListDialogFragment instead and closes this dialog.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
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

public class RepeatTypeListDialogFragment extends PopupDialogFragment {

    DialogViews views;
    /**
     * Position of the checked row; -1 checks no row.
     */
    int selectedPos = -1;

    /**
     * Set in onAttach; a context that does not implement DaySelectionListener leaves it null.
     */
    DaySelectionListener host;

    public static DialogFragment newInstance(int selectedPos) {
        RepeatTypeListDialogFragment fragment = new RepeatTypeListDialogFragment();
        fragment.setContentLayout(R.layout.common_dialog_list, Gravity.CENTER);
        Bundle bundle = fragment.getArguments();
        bundle.putInt("arg_pos", selectedPos);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            host = (DaySelectionListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments Bundle exists, which newInstance depends on too; a missing key
        // reads as 0.
        Bundle bundle = getArguments();
        selectedPos = bundle.getInt("arg_pos");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        views = new DialogViews(contentView);
        //设置listView
        views.listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Items are string resource ids, resolved in bindItem; getItems decides how many rows
        // there are and therefore which row is the custom one.
        RepeatTypeAdapter adapter = new RepeatTypeAdapter(getContext(), RepeatTypes.getItems());
        views.listView.setAdapter(adapter);
        views.listView.setItemAnimator(new DefaultItemAnimator());
        views.listView.addItemDecoration(new ListDivider(getContext(), 1));

        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }


    private static class DialogViews {
        private LinearLayout rootLayout;
        private TextView titleView;
        private RecyclerView listView;
        private Button cancelButton;

        public DialogViews(View root) {
            rootLayout = (LinearLayout) root.findViewById(R.id.vAll);
            titleView = (TextView) root.findViewById(R.id.tv_title);
            listView = (RecyclerView) root.findViewById(R.id.vRecyclerView);
            cancelButton = (Button) root.findViewById(R.id.vCancel);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView arrowView;
        private LinearLayout itemLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.vItemAll);
            textView = (TextView) itemView.findViewById(R.id.vText);
            arrowView = (ImageView) itemView.findViewById(R.id.vArrow);
        }

    }

    /**
     * Inner (non-static) class so it can reach selectedPos, host, getActivity and dismiss on the
     * enclosing dialog.
     */
    class RepeatTypeAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<Integer> items;

        public RepeatTypeAdapter(Context context, ArrayList<Integer> items) {
            this.context = context;
            // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
            this.items = items;
            if (this.items == null) {
                this.items = new ArrayList<Integer>();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.common_list_item, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(v);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        /**
         * Position items.size() - 1 is always the custom row. With five items, rows 0 to 3 are
         * check rows and row 4 opens the custom dialog; with selectedPos 2, only row 2 shows its
         * check.
         */
        public void bindItem(ItemViewHolder holder, final int position) {
            //设置箭头状态
            if (position == items.size() - 1) {
                //自定义时
                holder.arrowView.setImageResource(R.drawable.arrow_right);
                holder.arrowView.setVisibility(View.VISIBLE);
                // Listeners are set again on every bind, so recycled rows never keep a listener
                // from another position.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //custom
                        DialogFragment fragment = CustomDayListDialogFragment.newInstance();
                        // Shows the custom dialog through the activity's fragment manager, so it
                        // does not depend on this dialog, which is dismissed right after.
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        fragment.show(ft, "custom");
                        dismiss();
                    }
                });
            } else {
                holder.arrowView.setImageResource(R.drawable.check);
                if (position == selectedPos) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space, so row text stays aligned whether or not
                    // it is checked.
                    holder.arrowView.setVisibility(View.INVISIBLE);
                }
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RepeatTypes turns the list position into the value reported to the host.
                        final int selected = RepeatTypes.getRepeatType(position);
                        host.onRepeatSelected(selected);
                        dismiss();
                    }
                });
            }
            //设置标题
            Resources res = getResources();
            // Each item is a string resource id, so the list follows the app's locale.
            holder.textView.setText(res.getString(items.get(position)));
        }
    }

}
