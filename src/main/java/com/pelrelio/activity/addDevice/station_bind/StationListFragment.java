/*
 * Renders the checked base stations passed in the fragment arguments as a RecyclerView list,
 * followed by one add row, and forwards taps to the host activity through StationBindListener.
 * newInstance serializes a StationListArgs into the arguments, onCreate reads it back, and
 * onViewCreated turns it into MultiItemEntity rows. Each row's item type selects both the view
 * holder that is created and the bind method that is used. A station tap becomes onStationBound
 * and an add tap becomes onStationUnbound; both are dropped when the host does not implement the
 * listener.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.navigation.ParamsProvider;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.common.recycleview.ListDivider;
import com.pelrelio.widget.quick_recycle_adapter.QuickRecycleAdapter;
import com.pelrelio.widget.quick_recycle_adapter.QuickRecycleBinder;

import java.util.ArrayList;
import java.util.List;

public class StationListFragment extends BaseFragment{

    ListViewHolder viewHolder;
    StationListArgs args;
    StationBindListener callbacks;

    /**
     * Null checks here mean taps are silently ignored when the host did not provide
     * StationBindListener.
     */
    StationListAdapter.StationListActions adapterCallbacks = new StationListAdapter.StationListActions() {
        @Override
        public void onStationClicked(DeviceItem station) {
            if (callbacks != null) {
                callbacks.onStationBound(station);
            }

        }

        @Override
        public void onAddClicked() {
            if (callbacks != null) {
                callbacks.onStationUnbound();
            }
        }
    };

    /**
     * The stations go through setArguments so the system can restore them when it recreates the
     * fragment.
     */
    public static StationListFragment newInstance(StationListArgs args){

        StationListFragment fragment = new StationListFragment();
        fragment.setArguments(args.toBundle());
        return fragment;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is swallowed and leaves callbacks null, which adapterCallbacks then
            // guards against.
            callbacks = (StationBindListener)activity;
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // args is never null after this. Without arguments its stations stay null, which buildRows
        // treats as empty.
        this.args = new StationListArgs();

        if (getArguments() != null) {
            Bundle params = getArguments();
            this.args.readFromBundle(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_page_select_base_station_exist, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewHolder = new ListViewHolder(view);
        setupRecycler();
        initViews();
    }

    private void initViews() {
    }

    private void setupRecycler() {
        // Rows are built from args, which onCreate has already filled by this point.
        List<MultiItemEntity> data = buildRows();//数据，放入适配器

        StationListAdapter adapter = new StationListAdapter(data, adapterCallbacks);
        QuickRecycleBinder.setup(activity, viewHolder.recyclerView, adapter);
        viewHolder.recyclerView.addItemDecoration(new ListDivider(activity, 1));

    }

    /**
     * Each station yields one row, followed by a single add row at the end. For example, two
     * stations give three rows of types 0, 0 and 1. A null or empty list gives no rows at all, not
     * even the add row.
     */
    private List<MultiItemEntity> buildRows() {
        List<MultiItemEntity> rows = new ArrayList<>();
        if (null == args.stations || args.stations.isEmpty()) {
            return rows;
        }

        for (DeviceItem station : args.stations) {
            rows.add(new StationListAdapter.BaseStationRow(station));
        }
        rows.add(new StationListAdapter.AddRowItem());

        return rows;
    }

    private static class ListViewHolder {
        private RecyclerView recyclerView;

        public ListViewHolder(View root) {
            this.recyclerView = root.findViewById(R.id.vList);
        }
    }

    private static class StationListAdapter extends QuickRecycleAdapter<MultiItemEntity, BaseViewHolder> {

        StationListActions callbacks;

        public StationListAdapter(List<MultiItemEntity> data, StationListActions callbacks) {
            super(data);
            this.callbacks = callbacks;
        }

        @Override
        protected void convert(BaseViewHolder holder, MultiItemEntity item) {
            // The cases match getItemType of the row classes: 0 for BaseStationRow and 1 for
            // AddRowItem. Both casts assume the holder and the item share that type. Any other
            // type is left unbound.
            int type = holder.getItemViewType();
            switch (type) {
                case 0:
                    bindBaseStation((BaseStationViewHolder) holder, (BaseStationRow) item);
                    break;
                case 1:
                    bindAddButton((AddBaseViewHolder) holder, (AddRowItem) item);
                    break;
            }
        }

        /**
         * Shows the device name, and a tap reports the whole DeviceItem upward.
         */
        private void bindBaseStation(BaseStationViewHolder holder, BaseStationRow row) {
            final DeviceItem device = row.device;
            holder.nameText.setText(device.getDevice().getmName());
            holder.row.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    callbacks.onStationClicked(device);
                }
            });
        }

        private void bindAddButton(final AddBaseViewHolder holder, AddRowItem item) {
            holder.addText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    callbacks.onAddClicked();
                }
            });
        }

        /**
         * Each view type inflates its own layout and holder class and tags the view with its type.
         * Any type other than 0 or 1 returns null.
         */
        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            View convertView;
            switch (viewType) {
                case 0:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_base_station, parent, false);
                    convertView.setTag(0);
                    holder = new BaseStationViewHolder(convertView);
                    break;
                case 1:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_add_base_content, parent, false);
                    convertView.setTag(1);
                    holder = new AddBaseViewHolder(convertView);
                    break;
            }
            return holder;
        }

        public interface StationListActions {
            void onStationClicked(DeviceItem station);//点击事件

            void onAddClicked();//点击事件
        }

        public static class AddBaseViewHolder extends BaseViewHolder {

            private TextView addText;

            public AddBaseViewHolder(View root) {
                super(root);
                addText = root.findViewById(R.id.vAddBase);

                // setFlags replaces every paint flag with underline alone, so anti-aliasing is
                // switched back on afterwards.
                addText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                addText.getPaint().setAntiAlias(true);
            }
        }

        public static class BaseStationViewHolder extends BaseViewHolder{

            private LinearLayout row;
            private ImageView icon;
            private TextView nameText;

            public BaseStationViewHolder(View root){
                super(root);
                row = root.findViewById(R.id.vAll);
                icon = root.findViewById(R.id.vIcon);
                nameText = root.findViewById(R.id.vName);

            }
        }

        /**
         * Wraps one station. Item type 0 routes it to BaseStationViewHolder.
         */
        public static class BaseStationRow implements MultiItemEntity {
            DeviceItem device;

            public BaseStationRow(DeviceItem onlineDevice) {
                this.device = onlineDevice;
            }

            @Override
            public int getItemType() {
                return 0;
            }
        }

        /**
         * Marker for the trailing add row. It carries no data, and item type 1 routes it to
         * AddBaseViewHolder.
         */
        public static class AddRowItem implements MultiItemEntity {

            public AddRowItem() {
            }

            @Override
            public int getItemType() {
                return 1;
            }
        }
    }

    /**
     * Carries the station list under the key "deviceBaseStation". putSerializable stores an
     * ArrayList, so DeviceItem must be serializable for the arguments to be saved.
     */
    public static class StationListArgs implements ParamsProvider {

        ArrayList<DeviceItem> stations;

        public StationListArgs() {
        }

        public StationListArgs(ArrayList<DeviceItem> stations) {
            this.stations = stations;
        }

        @Override
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable("deviceBaseStation", stations);
            return bundle;
        }

        /**
         * Bundle.getSerializable returns null for a missing key, which leaves stations null.
         */
        public void readFromBundle(Bundle bundle) {
            this.stations = (ArrayList<DeviceItem>) bundle.getSerializable("deviceBaseStation");
        }


    }

}
