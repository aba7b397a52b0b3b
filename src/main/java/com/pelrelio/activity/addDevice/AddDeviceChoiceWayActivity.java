/*
 * Shows a list of ways to bind a new device and starts the bind flow for the way the user taps. On
 * creation it checks for a signed-in account and reads BindParams from the intent. It builds the
 * list from launchParams.deviceType, filtered by isSupported against
 * ScanningQRCodeActivity2.scanDataList. ChoiceWayAdapter draws each row and reports its wayId to
 * choiceListener. choiceListener builds the BindParams for that way, sometimes only after
 * GpsPromptHelper confirms location, and opens it through Navigator. A matching result from the
 * launched flow, or a logout event, closes this screen.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.gpsprompt.GpsPromptCallback;
import com.pelrelio.gpsprompt.GpsPromptHelper;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.quick_recycle_adapter.QuickRecycleAdapter;
import com.pelrelio.widget.quick_recycle_adapter.QuickRecycleBinder;
import com.nordaren.core.event.XmSysEvent;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceChoiceWayActivity extends BaseActivity {

    /**
     * Parsed from the launching intent's extras in onCreate. Its deviceType decides the list
     * contents and is passed on by ways 2, 4 and 10, and isSupported reads its failedWayAtLast.
     */
    BindParams launchParams;

    TitleViewHolder titleViews;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current account the screen leaves at once. It returns before parsing
        // launchParams, setting a layout or registering the logout listener.
        if (xmSystem.xmGetCurAccount() == null) {
            onBackPressed();
            return;
        }
        BindParams launchParams = new BindParams(getIntent().getExtras());
        this.launchParams = launchParams;

        // The layout must be set before initViews, because TitleViewHolder looks up its views from
        // the window's decor view.
        setContentView(R.layout.activity_add_device_choice_way);
        // initViews may already finish the activity, or open the QR scan screen when no way is
        // supported. onCreate still goes on to bind the back button and register for logout.
        initViews();

        bindBackButton();

        // Paired with the unregister call in onDestroy.
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
    }


    private void initViews() {
        titleViews = new TitleViewHolder(getWindow().getDecorView());
        titleViews.titleText.setText(R.string.add_device_type_select);

        // The list may be empty, for example for a deviceType other than 0, 1 or 2; the adapter is
        // attached anyway.
        List<MultiItemEntity> datas = onLoadCancel();
        ChoiceWayAdapter adapter = new ChoiceWayAdapter(datas, choiceListener);
        QuickRecycleBinder.setup(
                self,
                titleViews.recyclerView,
                adapter
        );

    }

    /**
     * Maps a tapped wayId to a BindParams and opens the bind flow through Navigator. Ways 0, 2 and
     * 10 first pass through GpsPromptHelper.ensureLocation and continue only in onProceed;
     * cancelling leaves the user on this list. Ways 2, 4 and 10 pass launchParams.deviceType as
     * the first BindParams argument, and the others pass 0. A wayId with no case is ignored.
     */
    ChoiceWayAdapter.ChoiceWayListener choiceListener = new ChoiceWayAdapter.ChoiceWayListener() {

        @Override
        public void onChoiceSelected(int wayId) {
            switch (wayId) {
                case 0:// 智能连接
                    GpsPromptHelper.ensureLocation(
                            self,
                            new GpsPromptCallback() {
                                @Override
                                public void onProceed() {
                                    BindParams params = new BindParams(0, 0);
                                    Navigator.openBindManual(self, params, new ActivityResultListener() {
                                        @Override
                                        public void onResult(int requestCode, int resultCode, Intent data) {
                                            // Only result 1 from the launched flow closes this
                                            // screen, and it passes 1 back.
                                            if (resultCode == 1) {
                                                setResult(1);
                                                finish();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 1: // 有线连接
                    BindParams params1 = new BindParams(0, 2);
                    Navigator.openBindManual(self, params1, new ActivityResultListener() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // A result of either 2 or 101 from this flow is passed on as 101, and
                            // the screen closes through onBackPressed rather than finish.
                            if (resultCode == 2 || resultCode == 101) {
                                setResult(101);
                                onBackPressed();
                            }
                        }
                    });
                    break;
                case 2:
                    // Built before the location check so onProceed only has to launch it; it is
                    // final because the inner callback captures it.
                    final BindParams params2 = new BindParams(launchParams.deviceType, 1);
                    final BaseActivity.ActivityResultListener listener2 = new BaseActivity.ActivityResultListener() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == 1) {
                                setResult(1);
                                finish();
                            }
                        }
                    };
                    GpsPromptHelper.ensureLocation(
                            self,
                            new GpsPromptCallback() {
                                @Override
                                public void onProceed() {
                                    Navigator.openBindManual(self, params2, listener2);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 3:
                    BindParams params3 = new BindParams(0, 3);
                    Navigator.openBindManual(self, params3, new ActivityResultListener() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == 1) {
                                setResult(1);
                                finish();
                            }
                        }
                    });
                    break;
                case 4:
                    final BindParams params4 = new BindParams(launchParams.deviceType, 6);
                    BaseActivity.ActivityResultListener listener4 = new BaseActivity.ActivityResultListener() {

                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // Every result for way 4 is logged with both codes, before the check
                            // for result 1.
                            AppLog.log("AddDeviceChoiceWayActivity ID_SMART_AP requestCode:" + requestCode + ", resultCode:" + resultCode);
                            if (resultCode == 1) {
                                setResult(1);
                                finish();
                            }
                        }
                    };
                    AppLog.log("AddDeviceChoiceWayActivity ID_SMART_AP request");
                    Navigator.openBindManual(self, params4, listener4);
                    break;
                case 10:
                    GpsPromptHelper.ensureLocation(
                            self,
                            new GpsPromptCallback() {
                                @Override
                                public void onProceed() {
                                    // Here the params and listener are created inside onProceed,
                                    // so nothing is built when location is declined.
                                    BindParams params10 = new BindParams(launchParams.deviceType, 4);
                                    BaseActivity.ActivityResultListener listener10 = new BaseActivity.ActivityResultListener() {
                                        @Override
                                        public void onResult(int requestCode, int resultCode, Intent data) {
                                            if (resultCode == 1) {
                                                setResult(1);
                                                finish();
                                            }
                                        }
                                    };
                                    Navigator.openBindManual(self, params10, listener10);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 101: {
                    // Way 101 opens ActivityManual at its "Add_Device" index instead of a bind
                    // flow, and waits for no result.
                    Intent intent = new Intent(self, ActivityManual.class);
                    intent.putExtra("index", "Add_Device");
                    startActivity(intent);
                    overrideEnterAnim();

                }
                break;
            }
        }
    };


    /**
     * Holds the title bar and list views, found by id under the given root.
     */
    private static class TitleViewHolder {
        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private AutoFitTextView titleText;
        private RecyclerView recyclerView;

        public TitleViewHolder(View root) {
            titleLayout = (RelativeLayout) root.findViewById(R.id.vTitle);
            backButton = (ImageButton) root.findViewById(R.id.vLeft);
            titleText = (AutoFitTextView) root.findViewById(R.id.vMiddle);
            recyclerView = (RecyclerView) root.findViewById(R.id.vList);
        }
    }

    /**
     * Chooses the ways by launchParams.deviceType. Type 0 gets the default ways filtered by
     * isSupported, types 1 and 2 get a fixed pair, and any other value yields an empty list.
     */
    private List<MultiItemEntity> onLoadCancel() {
        List<MultiItemEntity> datas = new ArrayList<>();

        switch (launchParams.deviceType) {
            case 0: {
                addDefaultChoices(datas);
            }
            break;
            case 1:
            case 2:
                addIotChoices(datas);
                break;
        }

        return datas;
    }


    private void addDefaultChoices(List<MultiItemEntity> datas){
        // Way 0 appears when isSupported("Ao") holds and way 1 when isSupported("Aw") holds. With
        // no scan data, both appear.
        if (isSupported("Ao")) {
            datas.add(new ChoiceWayAdapter.ChoiceItem(0, R.drawable.wifi, R.string.iot_smart_mode, R.string.add_wifi_tip, R.drawable.connect_device_in_wifi));
        }
        if (isSupported("Aw")) {
            datas.add(new ChoiceWayAdapter.ChoiceItem(1, R.drawable.wired, R.string.add_wired, R.string.add_wired_tip, R.drawable.connect_device_in_lan));
        }
        // When neither way is offered, the scan screen opens in place of this one and this one
        // finishes. The empty list is still returned and bound.
        if (datas == null || datas.size() == 0) {
            startActivity(new Intent(this, ScanningQRCodeActivity2.class));
            finish();
        }
    }

    private void addIotChoices(List<MultiItemEntity> datas){
        // Both ways are always added, way 10 first and then way 4, whatever the scan data.
        datas.add(new ChoiceWayAdapter.ChoiceItem(10, R.drawable.wifi, R.string.iot_smart_mode, R.string.add_wifi_tip, R.drawable.connect_device_in_wifi));
        datas.add(new ChoiceWayAdapter.ChoiceItem(4, R.drawable.ap, R.string.iot_ap_mode, R.string.phone_connect_to_ipc_wifi, R.drawable.connect_device_in_ap));

        if (datas == null || datas.size() == 0) {
            finish();
        }

    }

    // a way is offered when the scanned data has an entry starting with its prefix
    private boolean isSupported(String ss) {
        // No scan data means no filtering, so every way is offered.
        if (ScanningQRCodeActivity2.scanDataList == null) {
            return true;
        }
        // The way that failed last is held back only when the scan data has more than one entry.
        // Example: with entries "Ao1" and "Aw1" and failedWayAtLast "Ao", "Ao" gives false and
        // "Aw" gives true. With only "Ao1", the size check fails, and the prefix match still
        // offers "Ao".
        if (launchParams.failedWayAtLast.equals(ss) && ScanningQRCodeActivity2.scanDataList.size() > 1) {
            return false;
        }
        if (ScanningQRCodeActivity2.scanDataList != null) {
            for (String s : ScanningQRCodeActivity2.scanDataList) {
                if (s.startsWith(ss)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Must run after initViews, which creates titleViews.
     */
    private void bindBackButton() {
        titleViews.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Draws two view types, taken from each entity's getItemType: 0 for ChoiceItem and 1 for
     * HelpItem. convert casts the holder and the item by that type, so onCreateDefViewHolder must
     * create the matching holder class for each type.
     */
    private static class ChoiceWayAdapter extends QuickRecycleAdapter<MultiItemEntity, BaseViewHolder> {

        public interface ChoiceWayListener {
            void onChoiceSelected(int way);
        }

        /**
         * Receives the wayId of whichever row is tapped.
         */
        ChoiceWayListener listener;

        public ChoiceWayAdapter(List<MultiItemEntity> data, ChoiceWayListener listener) {
            super(data);
            this.listener = listener;
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            // The holder's view type decides both casts, and a holder of any other type is left
            // unbound.
            switch (helper.getItemViewType()) {
                case 0:
                    bindChoiceItem((ChoiceItemHolder) helper, (ChoiceItem) item);
                    break;
                case 1:
                    bindHelpItem((HelpItemHolder) helper, (HelpItem) item);
                    break;
            }
        }

        /**
         * The text itself is the tap target, and a tap reports the item's wayId just as a choice
         * row does.
         */
        private void bindHelpItem(HelpItemHolder holder, final HelpItem item) {
            holder.helpText.setText(item.textRes);
            holder.helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            holder.helpText.setOnClickListener(
                    new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            listener.onChoiceSelected(item.wayId);
                        }
                    }
            );
        }

        /**
         * The whole row container is clickable and reports the item's wayId.
         */
        private void bindChoiceItem(ChoiceItemHolder holder, final ChoiceItem item) {
            holder.iconView.setImageResource(item.iconRes);
            holder.modeText.setText(item.titleRes);
            holder.tipText.setText(item.tipRes);
            holder.legendView.setImageResource(item.legendRes);
            holder.container.setOnClickListener(
                    new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            listener.onChoiceSelected(item.wayId);
                        }
                    }
            );
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            // Only types 0 and 1 get a holder, and each inflated view is tagged with its type.
            switch (viewType) {
                case 0:
                    View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bind_way, parent, false);
                    item.setTag(0);
                    holder = new ChoiceItemHolder(item);
                    break;
                case 1:
                    View help = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bind_way_help, parent, false);
                    help.setTag(1);
                    holder = new HelpItemHolder(help);
                    break;
            }
            return holder;
        }


        public static class ChoiceItemHolder extends BaseViewHolder {

            private LinearLayout container;
            private ImageView iconView;
            private TextView modeText;
            private TextView tipText;
            private ImageView legendView;

            public ChoiceItemHolder(View root) {
                super(root);
                container = (LinearLayout) root.findViewById(R.id.vAll);
                iconView = (ImageView) root.findViewById(R.id.vIron);
                modeText = (TextView) root.findViewById(R.id.vMode);
                tipText = (TextView) root.findViewById(R.id.vTip);
                legendView = (ImageView) root.findViewById(R.id.vLegend);
            }
        }

        public static class HelpItemHolder extends BaseViewHolder {

            TextView helpText;

            public HelpItemHolder(View root) {
                super(root);
                helpText = (TextView) root.findViewById(R.id.tv_content);
            }
        }

        /**
         * One selectable way. wayId is the value onChoiceSelected receives, and the other fields
         * are drawable and string resource ids that bindChoiceItem binds.
         */
        public static class ChoiceItem implements MultiItemEntity {
            int wayId;
            int iconRes;
            int titleRes;
            int tipRes;
            int legendRes;

            public ChoiceItem(int wayId, int iconRes, int titleRes, int tipRes, int legendRes) {
                this.wayId = wayId;
                this.iconRes = iconRes;
                this.titleRes = titleRes;
                this.tipRes = tipRes;
                this.legendRes = legendRes;
            }

            @Override
            public int getItemType() {
                // Type 0 selects ChoiceItemHolder and the item_bind_way layout.
                return 0;
            }
        }

        /**
         * A text-only row whose wayId is reported when its text is tapped.
         */
        public static class HelpItem implements MultiItemEntity {
            int wayId;
            int textRes;

            @Override
            public int getItemType() {
                // Type 1 selects HelpItemHolder and the item_bind_way_help layout.
                return 1;
            }
        }
    }

    /**
     * On logout the screen closes, with the back action posted to uiHandler instead of running
     * inside the event callback.
     */
    private XmSysEvent.LogoutedListener logoutListener = new XmSysEvent.LogoutedListener() {
        @Override
        public void onLogouted(String extra, String msg) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 || resultCode == 2 || resultCode == 101) {
            setResult(1);
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so teardown continues. After the early
        // return in onCreate, no listener was ever registered.
        try {
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception e) {

        }
    }
}
