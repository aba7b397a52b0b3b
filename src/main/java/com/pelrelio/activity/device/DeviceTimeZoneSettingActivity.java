/*
 * Loads the device's current time zone index, builds a single-choice list from it, and on Done
 * sends the checked index back to the device. The load callback fills timezoneChecked and posts
 * message 0, so the handler builds the list on the main thread where it was created. A successful
 * save posts message 1, which returns the index with result code 101 and closes the screen.
 * timezoneChecked is the state shared by the adapter, the row click listener and saveTimezone.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lists the time zones from XmTimezone.TimeZoneArrays with the device's current zone checked,
 * and sends the chosen index back to the device. The index in the list is the zone type the device
 * uses.
 */
public class DeviceTimeZoneSettingActivity extends BaseActivity implements ErrHandler {
    private ListView timezoneList;
    private String[] timezoneNames;
    private String cameraVersion = "";
    private ArrayList<Boolean> timezoneChecked;
    private LanTimeSettingAdapter timezoneAdapter;
    private int cameraId;
    private TimezoneHandler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lan_setting);
        if(xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        cameraVersion = getIntent().getStringExtra("device_camera_version");
        cameraId=getIntent().getIntExtra("device_camera_id", 0);
        addErrorHandler(this);
        handler=new TimezoneHandler(this);
        timezoneNames=XmTimezone.TimeZoneArrays;
        timezoneChecked=new ArrayList<>();
        // The list is not built here; it is built only after the device's zone arrives.
        loadTimezone();
    }

    @Override
    public boolean handle(int errorId, int errorCode) {
        return false;
    }
    /**
     * Marks the entry whose index equals the device's zone type. For example, zone type 3 with
     * five names gives [false,false,false,true,false]. A zone type outside the names' range leaves
     * every entry false.
     */
    private void loadTimezone(){
        xmSystem.xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener<XmTimezone>() {
            @Override
            public void onSuc(XmTimezone timezoneInt) {
                for (int i=0;i<timezoneNames.length;i++){
                    if (i==timezoneInt.getZoneType()){
                        timezoneChecked.add(i,true);
                    }else{
                        timezoneChecked.add(i,false);
                    }
                }
                // The adapter is created in the handler only after timezoneChecked is filled, so
                // it receives a list as long as the names.
                Message msg=handler.obtainMessage(0);
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo error) {
                // Without the device's zone there is no list to show: an unhandled error is
                // reported and the screen closes.
                if (!handle((int) error.errId,(int) error.errCode)) {
                    ToastUtils.show(DeviceTimeZoneSettingActivity.this, R.string.operate_err);
                }
                finish();
            }
        });
    }
    /**
     * Sets up the title bar, the Done button and the list; it is called only from message 0.
     * Tapping a row sets that row alone to true, keeping a single checked entry.
     */
    private void onLoadCancel(){
        setTitleRes(R.string.timezone);
        AutoFitTextView parameterSetApply=(AutoFitTextView)findViewById(R.id.btn_common_title_next);
        parameterSetApply.setVisibility(View.VISIBLE);
        parameterSetApply.setText(getResources().getString(R.string.done));
        parameterSetApply.setOnClickListener(this);
        setClickableById(R.id.btn_bar_back);
        timezoneList=(ListView)findViewById(R.id.lv_setting);
        timezoneAdapter=new LanTimeSettingAdapter(timezoneNames,timezoneChecked,this);
        timezoneList.setAdapter(timezoneAdapter);
        timezoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i=0;i<timezoneChecked.size();i++){
                    if (position==i){
                        timezoneChecked.set(i,true);
                    }else {
                        timezoneChecked.set(i,false);
                    }
                }
                timezoneAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_common_title_next:
                saveTimezone();
                break;
            case R.id.btn_bar_back:
                finish();
                overrideExitAnim();
                break;
        }
    }

    /**
     * Takes the last checked index, or 0 when none is checked, as after an out-of-range zone type
     * was loaded. The value is copied into a final local so the success callback can send it in
     * message 1.
     */
    private void saveTimezone(){
        int finalPosition=0;
        for (int i=0;i<timezoneChecked.size();i++){
            if (timezoneChecked.get(i)){
                finalPosition=i;
            }
        }
        LogUtil.Logger2.d("AAAAAfinalPosition","finalPosition:"+finalPosition);
        final int finalPositionUI=finalPosition;
        xmSystem.xmGetInfoManager(cameraId).xmSetTimezoneType(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo error) {
                boolean handle = handle((int) error.errId, (int) error.errCode);
                LogUtil.Logger2.d("AAAAAfinalPosition","info:"+error.errCode);
                // A failed save toasts and keeps the screen open for another try.
                if (!handle) {
                    ToastUtils.show(DeviceTimeZoneSettingActivity.this, R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                Message msg=handler.obtainMessage(1);
                msg.obj=finalPositionUI;
                handler.sendMessage(msg);
            }
        },new XmTimezone(finalPosition));
    }

    /**
     * Static and holding only a weak reference; messages that arrive after the activity is
     * collected are dropped in dispatchMessage.
     */
    private static class TimezoneHandler extends Handler {
        WeakReference<DeviceTimeZoneSettingActivity> activityRef;

        TimezoneHandler(DeviceTimeZoneSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    activityRef.get().onLoadCancel();
                    break;
                //保存时区后，返回所选时区并关闭页面
                case 1:
                    // The intent only carries the chosen index back as an extra under
                    // "RESULTCODE_TIMEZONE_VALUE"; no activity is started with it here.
                    Intent timeZoneWithLanguageIntent = new Intent(activityRef.get(),DeviceTimeZoneWithLnaguageActivity.class);
                    timeZoneWithLanguageIntent.putExtra("RESULTCODE_TIMEZONE_VALUE", (int) msg.obj);
                    activityRef.get().setResult(101, timeZoneWithLanguageIntent);
                    activityRef.get().finish();
                    activityRef.get().overrideExitAnim();
                    break;
                default:
                    break;
            }
        }

    }

}
