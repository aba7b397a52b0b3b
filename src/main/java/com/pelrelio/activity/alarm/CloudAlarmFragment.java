/*
 * Shows a grid of alarm types, one cell per entry of alarmTypes, each drawn with an icon and a
 * label chosen by its type code. After the view is created, ViewUtils fills the annotated grid
 * field and setupGrid attaches the adapter. Once the grid has been laid out, a one-time layout
 * listener measures it, gives the adapter the derived cell size, and attaches the adapter again so
 * the cells are inflated at that size. Clicks on a cell's icon go through the adapter's listener
 * with that cell's type code.
 */
package com.pelrelio.activity.alarm;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;

public class CloudAlarmFragment extends Fragment {

    private String paramOne;
    private String paramTwo;

    /**
     * Type codes shown in the grid, in order; getView maps 1 and 2 to an icon and label. setupGrid
     * uses length / 2 as the row count, so these two entries make one row.
     */
    private final int[] alarmTypes = {1, 2};
    private AlarmTypeAdapter adapter;

    /**
     * Reads alarmTypeGrid, so it is only called after ViewUtils.inject in onViewCreated has filled
     * that field.
     */
    private void setupGrid() {
        this.adapter = new AlarmTypeAdapter(getActivity(), alarmTypes);
        adapter.setOnTypeClickListener(new AlarmTypeAdapter.OnTypeClickListener() {
            @Override
            public void onTypeClick(final int type) {

            }
        });
        alarmTypeGrid.setAdapter(adapter);
        // The grid has no size until its first layout pass, so sizing waits for the global layout
        // callback.
        alarmTypeGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int spaceSize = getResources().getDimensionPixelOffset(R.dimen.space_size);
                int width = alarmTypeGrid.getWidth();
                int height = alarmTypeGrid.getHeight();
                // Two columns, with two spacings taken off the width: a 1000 px grid with 20 px
                // spacing gives (1000 - 40) / 2 = 480 px per cell.
                int itemWidth = (width - spaceSize * 2) / 2;
                // Height is shared by alarmTypes.length / 2 rows, which is one row here: a 600 px
                // grid with 20 px spacing gives (600 - 40) / 1 = 560 px.
                int rowHeight = (height - spaceSize*2) / (alarmTypes.length / 2);
                alarmTypeGrid.setHorizontalSpacing(spaceSize);
                alarmTypeGrid.setVerticalSpacing(spaceSize);
                // Only views inflated after this call get the size, because getView applies it
                // only when it creates a view; setting the adapter again inflates the cells anew.
                adapter.setItemSize(itemWidth, rowHeight);
                alarmTypeGrid.setAdapter(adapter);
                // Removed after the first run so the size is computed once, and the setAdapter
                // call above does not repeat this work on later layouts.
                alarmTypeGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Filled by ViewUtils.inject from the inflated layout, so it is unset before onViewCreated
     * runs.
     */
    @ViewInject(R.id.alarm_type_grid)
    private GridView alarmTypeGrid;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud_alarm, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Must come before setupGrid, which reads the injected grid field.
        ViewUtils.inject(this,view);
        setupGrid();
    }

    private static class AlarmTypeAdapter extends BaseAdapter {
        public interface OnTypeClickListener {
            void onTypeClick(int type);
        }

        private int[] alarmTypes;
        private Context context;
        private int itemWidth;
        private int itemHeight;
        private OnTypeClickListener listener;

        /**
         * Keeps the array reference it is given, so the adapter and the fragment share one array
         * of type codes.
         */
        AlarmTypeAdapter(Context context, int[] alarmTypes) {
            this.context = context;
            this.alarmTypes = alarmTypes;
        }

        /**
         * Only read by getView when it inflates a new cell; cells created earlier keep their old
         * size.
         */
        public void setItemSize(int itemWidth, int itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        public void setOnTypeClickListener(OnTypeClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return alarmTypes.length;
        }

        @Override
        public Object getItem(int index) {
            return alarmTypes[index];
        }

        @Override
        public long getItemId(int index) {
            // The position doubles as the row id.
            return index;
        }

        /**
         * Scratch holder reused across getView calls; it only points at the holder of the view
         * currently being bound.
         */
        private ViewHolder currentHolder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell gets its holder, which tags the view, plus the current item size; a
            // recycled view only needs its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.alarm_type_grid_item, parent, false);
                currentHolder = new ViewHolder(convertView);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemHeight;
                convertView.setLayoutParams(lp);
            } else {
                currentHolder = (ViewHolder) convertView.getTag();
            }
            // The listener is replaced on every bind so it captures this call's position, which
            // matters when a recycled view is reused at another slot.
            currentHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTypeClick(alarmTypes[position]);
                    }
                }
            });
            // Type codes other than 1 and 2 leave the icon and label as the layout or an earlier
            // bind set them.
            switch (alarmTypes[position]) {
                case 1:
                    currentHolder.icon.setImageResource(R.drawable.alarm_move);
                    currentHolder.label.setText("移动侦测");
                    break;
                case 2:
                    currentHolder.icon.setImageResource(R.drawable.alarm_call);
                    currentHolder.label.setText("反向呼叫");
                    break;
                default:
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageButton icon;
            TextView label;

            ViewHolder(View rootView) {
                icon = (ImageButton) rootView.findViewById(R.id.iv_btn);
                label = (TextView) rootView.findViewById(R.id.tv_alarm);
                // Tagging the root lets getView recover this holder from a recycled view.
                rootView.setTag(this);
            }
        }
    }
}
