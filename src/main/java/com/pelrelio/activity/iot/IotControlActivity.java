/*
 * Drives a lamp device screen, with its camera id, name and mac read from the launching intent's
 * extras. When the activity goes idle it fetches the device config on a background thread and
 * merges it with a JSON copy cached in SharedPreferences under the camera id. The result is kept
 * in the shared `model` field, which picks one of four fragments: a switch screen for the closed
 * state, or a white light, color or color run screen. The fragments call back through
 * LampControlListener: each send method pushes a fresh request to the device, and each matching
 * show or changed method commits the values to `model`, saves them and marks the lamp open. A
 * connection listener posts messages to a handler that shows or hides a disconnected banner.
 */
package com.pelrelio.activity.iot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.CameraInfoParams;
import com.pelrelio.activity.request.IotDeviceParams;
import com.pelrelio.activity.state.ActivityResultCode;
import com.pelrelio.activity.state.DeviceNameState;
import com.pelrelio.activity.state.DeviceNameWriter;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.tab.FixTabLayout;
import com.pelrelio.widget.common.tab.tab_item.StateControlTabItemLayout;
import com.pelrelio.widget.common.tab.tab_item.StateUpdater;
import com.pelrelio.widget.common.tab.tab_item.TabEventListener;
import com.pelrelio.widget.common.tab.tab_item.TwoStateSwitchItemLayout;
import com.pelrelio.widget.common.tab.tab_item.TwoStateTabItemLayout;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class IotControlActivity extends BaseActivity implements LampControlListener {
    ControlViews views;
    CameraInfoParams args;
    /**
     * Shared config state. It stays null until loadConfig's background task assigns the fetch
     * result, and that result itself can be null. The callbacks mutate it and saveConfig
     * serializes it.
     */
    XmIotControlModel model;
    private TextView disconnectedView;

    /**
     * Posts message 101 when connected or 102 when disconnected instead of touching the banner
     * view directly, so the view change runs in the handler's handleMessage.
     */
    private OnXmMgrConnectStateChangeListener connectListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean b) {
            LogUtil.d("AAAAAEEEEE", "OnXmMgrConnectStateChangeListener === " + b);
            if (b) {
                handler.sendEmptyMessage(101);
            } else {
                handler.sendEmptyMessage(102);
            }
        }
    };
    /**
     * The activity is reached through the ref argument of handleMessage, not through an
     * outer-class reference. Message codes other than 101 and 102 are ignored.
     */
    Handler handler = new WeakHandler<IotControlActivity>(this) {
        @Override
        public void handleMessage(IotControlActivity ref, Message msg) {
            switch (msg.what) {
                case 101:
                    ref.disconnectedView.setVisibility(View.GONE);
                    break;
                case 102:
                    ref.disconnectedView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_control);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        views = new ControlViews();
        View root = getWindow().getDecorView();
        // Must run before initViews, because initViews and initTabs use the titleBar and tabLayout
        // fields filled here.
        views.bindViews(root);
        args = new CameraInfoParams();
        final Bundle bundle = getIntent().getExtras();
        // Fills cameraId, cameraName and mac, which are used by every device request, by the cache
        // key and by the settings screen.
        args.fromBundle(bundle);
        views.titleText.setText(args.cameraName);
        initViews();
        bindListeners();
        // Paired with the unregister call in onDestroy.
        xmSystem.registerOnIotMgrConnectChangeListener(connectListener);
    }

    @Override
    protected void onIdle() {
        // Loading is started from onIdle rather than onCreate, so `model` is not available while
        // onCreate runs.
        loadConfig();
    }

    @Override
    public boolean sendLampSetting(final int colorKelvin, final int brightness) {
        // Builds a throwaway request that carries only the camera id and the new values, so the
        // shared `model` is left unchanged. The caller receives the boolean returned by the device
        // call.
        XmIotControlModel model = new XmIotControlModel();
        model.setCameraId(args.cameraId);
        model.setColorTempKelvin(colorKelvin);
        model.setTempBrightness(brightness);
        return xmSystem.xmIotSetColorTemperatureBrightness(model);
    }
    @Override
    public void onLampSettingChanged(final int colorKelvin, final int brightness) {
        // Commits values to the shared model only after the fragment reports the change, then
        // persists them and marks the lamp open.
        model.setColorTempKelvin(colorKelvin);
        model.setTempBrightness(brightness);
        saveConfig();
        markOpened();
    }

    @Override
    public boolean sendColors(float[] values) {
        // Same pattern as sendLampSetting, but for a single HSV color.
        XmIotControlModel model = new XmIotControlModel();
        model.setCameraId(args.cameraId);
        model.setSingleHsvColor(values);
        return xmSystem.xmIotSetDeviceColor(model);
    }

    @Override
    public void showColors(float[] values) {
        // Stores the shown color, saves the cache and switches the open state on.
        model.setSingleHsvColor(values);
        saveConfig();
        markOpened();
    }

    @Override
    public boolean sendMatrix(float[][] values) {
        // Sends the multi-color run matrix in a fresh request object.
        XmIotControlModel model = new XmIotControlModel();
        model.setCameraId(args.cameraId);
        model.setMuiltColors(values);
        return xmSystem.xmIotSetColorRun(model);
    }

    @Override
    public void showMatrix(float[][] values) {
        // Stores the run matrix, saves the cache and marks the lamp open.
        model.setMuiltColors(values);
        saveConfig();
        markOpened();
    }

    @Override
    public void reset() {
        // Resetting behaves exactly like a tap on the switch tab.
        toggleOpenState();
    }

    private void toggleOpenState() {
        // The device call runs in doInBackground. If it succeeds, onPostExecute flips the model's
        // open state and the switch tab. Either way, the screen is then redrawn from whatever the
        // open state is now, so a failed send simply re-shows the current state.
        new AsyncTask<Void, Void, Void>() {
            // Written on the background thread and read in onPostExecute. It stays false when the
            // send throws.
            boolean sendSuccess = false;

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    sendSuccess = sendOpenStateToggle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (sendSuccess) { //已同步到设备
                    model.switchOpenState();
                    views.switchItem.toggleState();
                }
                // Example: the lamp is open in mode 0 and the toggle succeeds, so isOpen is now
                // false and onLoadCancel shows the switch fragment. If the send fails, the lamp
                // stays open and selectMode(0, false) reuses the cached white light fragment.
                if (model.isOpen()) { // Opened currently
                    selectMode(model.getMode(), false);
                } else { // Closed currently
                    onLoadCancel();
                }
                dismissLoading();
            }
        }.execute();
    }

    private boolean sendOpenStateToggle() {
        boolean result;
        int openState = model.getOpenState();
        // Both values are read from the field before the local `model` below shadows it.
        int mode = model.getMode();
        // 颜色模式下发送颜色设置以开启设备
        if (mode == 1 && openState == 0) {
            XmIotControlModel model = new XmIotControlModel();
            model.setCameraId(args.cameraId);
            model.setSingleHsvColor(this.model.getSingleHsvColor());
            result = xmSystem.xmIotSetDeviceColor(model);
        } else {
            XmIotControlModel model = new XmIotControlModel();
            model.setCameraId(args.cameraId);
            // Sends the inverse state: 0 becomes 1, and any nonzero value becomes 0.
            model.setOpenState(openState != 0 ? 0 : 1);
            result = xmSystem.xmIotSetOpenState(model);
        }
        return result;
    }

    public void closeWithResult() {
        // Returns the current camera name, which may have been renamed in settings, so the caller
        // can refresh its display.
        DeviceNameWriter writer = new DeviceNameWriter();
        writer.deviceName = args.cameraName;
        Intent resultData = new Intent();
        resultData.putExtras(writer.toBundle());
        setResult(Navigator.requestCodeOf(ActivityResultCode.RESULT_DEFAULT),
                resultData);
        finish();
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    private void bindListeners() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult();
            }
        });
        views.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the lamp settings screen, passing the fixed type value 3 and the version
                // from the loaded model.
                IotDeviceParams camera = new IotDeviceParams(args.cameraId, 3, model.mVersion, args.cameraName, args.mac);
                Navigator.openLampSetting(IotControlActivity.this, camera, new ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // A rename and a delete result are checked independently. The new name is
                        // applied first, and then a delete code finishes this screen and passes
                        // the same code back to its own caller.
                        if (data != null) {
                            DeviceNameState result = new DeviceNameState();
                            result.fromBundle(data.getExtras());
                            if (result.deviceName != null) {
                                args.cameraName = result.deviceName;
                                views.titleText.setText(args.cameraName);
                            }
                        }
                        int deleteCode = Navigator.requestCodeOf(ActivityResultCode.RESULT_LAMP_DELETE);
                        if (resultCode == deleteCode) {
                            setResult(deleteCode);
                            finish();
                        }
                    }
                });
            }
        });
        views.switchItem.setOnTabEvent(new TabEventListener() {
            @Override
            public void onTabClick(int tabIndex) {
                toggleOpenState();
            }
        });
        // Position i in this list is used as the mode number: 0 is white light, 1 is color and 2
        // is color run. These match the cases in showModeFragment and the indices in
        // updateTabStates.
        final List<StateControlTabItemLayout> items = new ArrayList<>();
        items.add(views.whiteLightItem);
        items.add(views.colorLightItem);
        items.add(views.colorRunItem);
        for (int i = 0; i < items.size(); i++) {
            final int copyIndex = i;
            items.get(i).setOnTabEvent(new TabEventListener() {
                @Override
                public void onTabClick(int tabIndex) {
                    // A click that reports tabIndex 1 does not change the mode.
                    if (tabIndex != 1) {
                        selectMode(copyIndex, false);
                    }
                }
            });
        }
    }

    public void selectMode(int mode, boolean force) {
        // The mode is stored before the fragment is shown, so a later toggle reopens this mode.
        // The force flag only reaches a fragment when showModeFragment has to create it.
        model.setMode(mode);
        views.updateTabStates(mode);
        refreshTabState();
        showModeFragment(mode, force);
    }

    public void onLoadCancel() {
        // Selection -1 clears every mode tab and shows the switch fragment. The stored mode is
        // left as it was, so reopening the lamp returns to it.
        views.updateTabStates(-1);
        refreshTabState();
        showModeFragment(-1, false);
    }

    private void refreshTabState() {
        // Guards calls that arrive before loading finishes or after a failed load.
        if (model == null) {
            return;
        }
        views.switchItem.setState(model.getOpenState());
    }

    private void loadConfig() {

        // The fetch and the cache merge run in the background. The screen is then chosen on the UI
        // thread: a null result shows a toast and finishes, an invalid mode finishes silently, an
        // open lamp shows its mode with force set to true, and a closed lamp shows the switch
        // fragment.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                XmIotControlModel arg = new XmIotControlModel();
                arg.setCameraId(args.cameraId);
                // Assigns the shared field directly from the background thread.
                model = xmSystem.xmIotGetAllConfig(arg);
                mergeSavedConfig();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissLoading();
                if (model == null) {
                    // Failed to get initial config
                    ToastUtils.show(getActivityContext(), R.string.iot_get_fail);
                    finish();
                } else if (!model.isValidMode()) {
                    finish();
                } else if (model.isOpen()) {
                    selectMode(model.getMode(), true);
                } else {
                    onLoadCancel();
                }
            }
        }.execute();
    }

    /**
     * 最终配置: 若本地缓存成功有效加载，使用本地配置; 若加载失败或无效, 使用默认配置
     */
    private void mergeSavedConfig() {
        // A failed fetch is left null, which loadConfig's onPostExecute turns into an error toast.
        if (model == null) {
            return;
        }
        SharedPreferences sp = getSharedPreferences("SP_IOT_CONFIG", Context.MODE_PRIVATE);
        String modelJson = sp.getString(String.valueOf(args.cameraId), "");
        final Gson gson = new Gson();
        XmIotControlModel savedModel = null;
        // A malformed cached entry is swallowed by the catch and leaves savedModel null, so the
        // defaults are used.
        try {
            savedModel = gson.fromJson(modelJson, XmIotControlModel.class);
        } catch (JsonSyntaxException e) {
        }
        if (savedModel == null) {
            model.setDefault();
        } else {
            model.mergeData(savedModel);
        }
        // Writes the merged or defaulted model back, so the next load reads this result.
        saveConfig();
    }

    public void saveConfig() {
        SharedPreferences sp = getSharedPreferences("SP_IOT_CONFIG", Context.MODE_PRIVATE);
        // Serializes the entire model under the camera id key. apply() writes in the background
        // without blocking.
        String modelJson = new Gson().toJson(model);
        sp.edit().putString(String.valueOf(args.cameraId), modelJson).apply();
    }

    /**
     * Hides every existing fragment, then shows the fragment for the mode, creating and adding it
     * only when no fragment with its tag exists yet. Because fragments are reused by tag, the
     * model values and the force flag only affect the first creation. A mode outside -1 to 2
     * leaves every fragment hidden.
     */
    public void showModeFragment(int mode, boolean force) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
        }
        Fragment target;
        final String tag;
        switch (mode) {
            case 2:
                tag = "IotLampColorAutoChangeFragment";
                target = fragmentManager.findFragmentByTag(tag);
                if (target == null) {
                    target = LampColorAutoChangeFragment.newInstance(
                            new LampColorAutoChangeFragment.ColorAutoChangeArgs(
                                    model.getMuiltColors()), force);
                    transaction.add(R.id.vFragContainer, target, tag);
                }
                transaction.show(target);
                break;
            case 0:
                tag = "IotLampBrightFragment";
                target = fragmentManager.findFragmentByTag(tag);
                if (target == null) {
                    target = LampBrightFragment.newInstance(
                            new LampBrightFragment.LampArgs(
                                    model.getColorTempKelvin(), model.getTempBrightness()), force);
                    transaction.add(R.id.vFragContainer, target, tag);
                }
                transaction.show(target);
                break;
            case -1:
                tag = "IotLampSwitchFragment";
                target = fragmentManager.findFragmentByTag(tag);
                if (target == null) {
                    target = LampSwitchFragment.newInstance();
                    transaction.add(R.id.vFragContainer, target, tag);
                }
                transaction.show(target);
                break;
            case 1:
                tag = "IotLampColorControlFragment";
                target = fragmentManager.findFragmentByTag(tag);
                if (target == null) {
                    target = LampColorControlFragment.newInstance(
                            new LampColorControlFragment.ColorControlArgs(
                                    model.getSingleHsvColor()), force);
                    transaction.add(R.id.vFragContainer, target, tag);
                }
                transaction.show(target);
                break;
        }
        // Allows state loss, so commits made from an AsyncTask's onPostExecute after the state has
        // been saved do not throw.
        transaction.commitAllowingStateLoss();
    }

    private void initViews() {
        disconnectedView = findViewById(R.id.tv_mgr_disconnected);
        views.titleBar.setBackgroundColor(getResources().getColor(R.color.color_iot_trans_background));
        views.initTabs(getActivityContext());
    }

    public void markOpened() {
        // The switch tab is turned on even while `model` is still null.
        if (model != null) {
            model.setOpenState(1);
        }
        views.switchItem.setState(1);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener registered in onCreate so it no longer posts messages after the
        // activity is destroyed.
        if (connectListener != null) {
            xmSystem.unregisterOnIotMgrConnectChangeListener(connectListener);
        }
        super.onDestroy();
    }

    /**
     * Holds the title bar and tab views. bindViews must run before initTabs, which needs tabLayout
     * and creates the four tab item fields.
     */
    private static class ControlViews {
        private View titleBar;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;

        private FrameLayout fragContainer;
        private FixTabLayout tabLayout;

        TwoStateSwitchItemLayout switchItem;
        StateControlTabItemLayout whiteLightItem;
        StateControlTabItemLayout colorLightItem;
        StateControlTabItemLayout colorRunItem;

        /**
         * This array and lampNames are parallel and indexed by tab position: 0 is the switch, 1 is
         * white light, 2 is color and 3 is color run. This matches the order of the items list in
         * initTabs, and their length bounds that loop.
         */
        private final int[] lampIcons = {
                R.drawable.iot_lamp_switch,
                R.drawable.iot_lamp_whitelight,
                R.drawable.iot_lamp_colorlight,
                R.drawable.iot_lamp_circle,
        };
        private final int[] lampNames = {
                R.string.iot_tab_switch,
                R.string.iot_tab_bright,
                R.string.iot_tab_hsb,
                R.string.iot_tab_auto_change,
        };

        public void bindViews(View view) {
            titleBar = view.findViewById(R.id.vTitleAll);
            backButton = view.findViewById(R.id.btn_bar_back);
            titleIcon = view.findViewById(R.id.iv_title_icon);
            titleText = view.findViewById(R.id.tv_bar_title);
            moreButton = view.findViewById(R.id.vMore);
            fragContainer = view.findViewById(R.id.vFragContainer);
            tabLayout = view.findViewById(R.id.vTab);
        }

        public void initTabs(Context context) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final Resources resources = context.getResources();

            // Inflates the tab items into tabLayout so the lookups below can find them.
            inflater.inflate(R.layout.iot_tab, tabLayout, true);
            tabLayout.setBackgroundColor(resources.getColor(R.color.color_iot_trans_background));

            switchItem = tabLayout.findViewById(R.id.vItemSwitch);
            whiteLightItem = (TwoStateTabItemLayout) tabLayout.findViewById(R.id.vItemWhiteLight);
            colorLightItem = (TwoStateTabItemLayout) tabLayout.findViewById(R.id.vItemColorLight);
            colorRunItem = (TwoStateTabItemLayout) tabLayout.findViewById(R.id.vItemColorRun);
            final List<StateControlTabItemLayout> items = new ArrayList<>();
            items.add(switchItem);
            items.add(whiteLightItem);
            items.add(colorLightItem);
            items.add(colorRunItem);
            for(int i=0; i<lampIcons.length; i++) {
                final StateControlTabItemLayout item = items.get(i);
                final int copyIndex = i;
                // onRefresh inflates each item's icon and label from the arrays. updateStateUi
                // tints both grey for state 0 and with the highlight color for any other state.
                item.setFuncUpdateStateUI(new StateUpdater() {
                    @Override
                    public void onRefresh(ViewGroup contentHolder) {
                        inflater.inflate(R.layout.iot_tab_item, contentHolder, true);
                        final ImageView titleIcon = contentHolder.findViewById(R.id.tab_item_img);
                        final TextView titleText = contentHolder.findViewById(R.id.tab_item_name);
                        titleIcon.setImageResource(lampIcons[copyIndex]);
                        titleText.setText(lampNames[copyIndex]);
                    }

                    @Override
                    public void updateStateUi(View contentHolder, int newState) {
                        final ImageView titleIcon = contentHolder.findViewById(R.id.tab_item_img);
                        final TextView titleText = contentHolder.findViewById(R.id.tab_item_name);
                        if (newState == 0) {
                            titleIcon.setColorFilter(resources.getColor(R.color.color_primary_grey));
                            titleText.setTextColor(resources.getColor(R.color.color_primary_grey));
                        } else {
                            titleIcon.setColorFilter(resources.getColor(R.color.color_other_icon_primary));
                            titleText.setTextColor(resources.getColor(R.color.color_other_icon_primary));
                        }
                    }
                });
                // Builds the content first and then sets state 0, so every tab starts unselected.
                item.refresh();
                item.setState(0);
            }
        }

        /**
         * 切换各个标签的状态, -1代表所有灯都未选择
         */
        public void updateTabStates(int newSelection) {
            List<StateControlTabItemLayout> items = new ArrayList<>();
            items.add(whiteLightItem);
            items.add(colorLightItem);
            items.add(colorRunItem);
            // Example: newSelection 2 sets only colorRunItem to state 1. Any value outside 0 to 2
            // leaves all three at 0.
            for(int i=0; i<items.size(); i++) {
                final StateControlTabItemLayout item = items.get(i);
                if (i == newSelection) {
                    item.setState(1);
                } else {
                    item.setState(0);
                }
            }
        }
    }
}
