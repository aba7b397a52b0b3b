/*
 * Settings screen that fills a vertical RecyclerView in the common settings layout. onCreate
 * checks for a current account, sets the layout, collects the child views into BaseStationViews
 * and then calls setupList. setupList gives the list a layout manager, builds the adapter from
 * onLoadCancel's result, binds it and sets an item animator. The adapter creates a
 * DeviceViewHolder for view type 0 and leaves other types to BaseQuickAdapter.
 */
package com.pelrelio.activity.basestation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.main.devicelist.DeviceViewHolder;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettingBaseStation extends BaseActivity {
    /**
     * Filled once in onCreate and read by setupList, so setupList must run after it is set.
     */
    ActivitySettingBaseStation.BaseStationViews views;
    /**
     * Created in setupList and bound there to the RecyclerView.
     */
    ActivitySettingBaseStation.BaseStationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current account the screen finishes before any layout is set.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        setContentView(R.layout.layout_common_setting);
        // Looked up from the decor view, so this must follow setContentView or every field would
        // be null.
        views = new ActivitySettingBaseStation.BaseStationViews(getWindow().getDecorView());
        setupList();
    }

    public void setupList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        // Vertical orientation gives a single scrolling column of rows.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        views.recyclerView.setLayoutManager(layoutManager);
        ArrayList<MultiItemEntity> itemMenus = onLoadCancel();
        adapter = new ActivitySettingBaseStation.BaseStationAdapter(itemMenus);
        // bindToRecyclerView attaches this adapter to the RecyclerView, so no separate setAdapter
        // call is made.
        adapter.bindToRecyclerView(views.recyclerView);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private ArrayList<MultiItemEntity> onLoadCancel() {
        ArrayList<MultiItemEntity> items = new ArrayList<>();
        items.add(new BaseStationItem(0, R.drawable.device_rename, "重命名", "name"));
        return null;
    }

    /**
     * Holds the views of layout_common_setting; fields are package-visible and read directly by
     * the activity.
     */
    private static class BaseStationViews {
        RelativeLayout titleLayout;
        ImageButton leftButton;
        AutoFitTextView middleText;
        SuperSwipeRefreshLayout refreshLayout;
        RecyclerView recyclerView;

        /**
         * A view id missing from the inflated layout leaves its field null.
         */
        public BaseStationViews(View parent) {
            titleLayout = (RelativeLayout) parent.findViewById(R.id.vTitle);
            leftButton = (ImageButton) parent.findViewById(R.id.vLeft);
            middleText = (AutoFitTextView) parent.findViewById(R.id.vMiddle);
            refreshLayout = (SuperSwipeRefreshLayout) parent.findViewById(R.id.vRefreshLayout);
            recyclerView = (RecyclerView) parent.findViewById(R.id.vList);
        }
    }

    /**
     * View type 0 inflates the LED device row and reuses the device list's row holder; any other
     * type falls back to the base adapter.
     */
    private static class BaseStationAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {
        public BaseStationAdapter(List<MultiItemEntity> data) {
            super(data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            switch (viewType) {
                case 0: {
                    // Inflated against the parent with attachToRoot false, so the row gets the
                    // parent's layout params and the RecyclerView adds it itself.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_device_with_led, parent, false);
                    holder = new DeviceViewHolder(view);
                    break;
                }
            }
            // Types other than 0 leave holder null and use the base adapter's holder.
            return holder != null ? holder : super.onCreateDefViewHolder(parent, viewType);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            // Binding only calls getItemViewType() on the holder and does not read item.
            helper.getItemViewType();
        }
    }

}
