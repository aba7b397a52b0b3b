/*
 * Shows a base-station picker: it filters the shared device monitor's list down to base stations
 * whose item is checked, then hosts either a list page or an empty page in one container. The
 * hosted fragment reports the user's choice back through StationBindListener, which this activity
 * implements. Both choices open the manual bind flow through Navigator, each with different
 * BindParams. The title bar views are looked up once in onCreate, and showStationFragment and
 * onLoadCancel both depend on them.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.navigation.ParamsProvider;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityBindSelectBaseStation extends BaseActivity implements StationBindListener {

    TitleBarViews titleViews;
    /**
     * Parsed from the intent extras. Bundle.getInt returns 0 for a missing key, so absent values
     * read as 0.
     */
    DeviceArgs deviceArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bind_select_base_station);
        titleViews = new TitleBarViews(getWindow().getDecorView());
        deviceArgs = new DeviceArgs(getIntent().getExtras());

        // Must run after titleViews is built, because it sets the title text first.
        showStationFragment();
        onLoadCancel();
    }

    private void showStationFragment() {
        titleViews.titleText.setText(R.string.select_base_station);

        DeviceList deviceList = (DeviceList)MonitorFactory.get("TAG_DEV_MONITOR");
        // With no monitor registered, the title is still set but the container stays empty.
        if (deviceList == null) {
            return;
        }

        List<DeviceItem> deviceItems = deviceList.getDevices();
        // A null device list is treated as empty, which leads to the empty-state page.
        if (null == deviceItems) {
            deviceItems = new ArrayList<>();
        }

        ArrayList<DeviceItem> items = new ArrayList<>();
        for (DeviceItem deviceItem : deviceItems) {
            boolean isBaseStation = deviceItem.getDevice().isBaseStationDevice();
            boolean isBindUser = deviceItem.isChecked();

            // Keeps only checked base stations. For example, from a checked base station, an
            // unchecked base station and a camera, one row results.
            if (isBaseStation && isBindUser) {
                items.add(deviceItem);
            }
        }

        // After a configuration change, FragmentManager restores the fragment it already added to
        // vFragContainer, so adding again here would stack a second page on top.
        if (getSupportFragmentManager().findFragmentById(R.id.vFragContainer) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (items.isEmpty()) {
            transaction.add(R.id.vFragContainer, EmptyStationFragment.newInstance());
        } else {
            // The filtered list travels to the fragment as a serializable Bundle argument, so it
            // survives fragment recreation.
            StationListFragment.StationListArgs args = new StationListFragment.StationListArgs(items);
            transaction.add(R.id.vFragContainer, StationListFragment.newInstance(args));
        }
        transaction.commit();
    }

    private void onLoadCancel() {
        titleViews.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {

                ActivityBindSelectBaseStation.this.finish();
                overrideExitAnim();
            }
        });
    }

    @Override
    public void onStationUnbound() {
        // The picker finishes right after launching, so the bind flow does not return to it.
        BindParams bindParams = new BindParams(3, 2);
        Navigator.openBindManual(self, bindParams, new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {

            }
        });
        finish();
    }

    /**
     * The picker stays open during the bind. Only result code 10 from the bind flow is passed on
     * to this activity's caller and closes the picker; any other code leaves the picker showing.
     */
    @Override
    public void onStationBound(DeviceItem deviceItem) {
        BindParams bindParams = new BindParams(
                4,
                5,
                deviceItem.getDevice().getmCameraId());
        Navigator.openBindManual(self, bindParams, new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 10) {
                    setResult(10);
                    finish();
                }
            }
        });
    }

    private static class TitleBarViews {
        private RelativeLayout titleBar;
        private ImageButton backButton;
        private AutoFitTextView titleText;
        private FrameLayout fragContainer;

        public TitleBarViews(View root) {
            this.titleBar = root.findViewById(R.id.vTitle);
            this.backButton = root.findViewById(R.id.vLeft);
            this.titleText = root.findViewById(R.id.vMiddle);
            this.fragContainer = root.findViewById(R.id.vFragContainer);
        }
    }

    /**
     * Round-trips deviceType and addMode through a Bundle under the keys "deviceType" and
     * "addMode". toBundle writes exactly what readFromBundle reads.
     */
    public class DeviceArgs implements ParamsProvider {
        public int deviceType;
        private int addMode;

        public DeviceArgs(Bundle params){
            this.readFromBundle(params);
        }

        @Override
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("deviceType", deviceType);
            bundle.putInt("addMode", addMode);
            return bundle;
        }

        /**
         * params must be non-null.
         */
        public void readFromBundle(Bundle params) {
            this.deviceType = params.getInt("deviceType");
            this.addMode = params.getInt("addMode");
        }
    }
}
