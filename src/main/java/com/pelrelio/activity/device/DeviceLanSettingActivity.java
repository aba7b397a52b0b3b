/*
 * Lets the user pick the language a camera uses and sends the choice to the device. onCreate
 * checks whether the camera supports feature Version_V31270 and picks either the full eight-name
 * list with SupportLangType2 or the four-name list with SupportLangType. loadCurrentLanguage then
 * fetches the camera's language, builds one selection flag per entry and posts message 0, which
 * makes onLoadCancel build the list. Tapping a row moves the single true flag. Done makes
 * saveLanguage send the selected type, and on success message 1 returns the row position to the
 * caller and closes the screen.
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
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeviceLanSettingActivity extends BaseActivity implements ErrHandler {

    /**
     * Holds the activity weakly and drops messages once it is collected. Message 0 builds the
     * list; message 1 carries the chosen position as an Integer.
     */
    private static class LanguageHandler extends Handler {
        WeakReference<DeviceLanSettingActivity> activityRef;

        LanguageHandler(DeviceLanSettingActivity act) {
            activityRef = new WeakReference<DeviceLanSettingActivity>(act);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null)
                return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    activityRef.get().onLoadCancel();
                    break;
                case 1:
                    // The Intent only carries the result back: setResult does not start
                    // DeviceTimeZoneWithLnaguageActivity. The extra is the row position in
                    // filterLangauge, not the language type.
                    Intent intent = new Intent(activityRef.get(), DeviceTimeZoneWithLnaguageActivity.class);
                    intent.putExtra("RESULTCODE_LAN_VALUE_POSITION", (int) msg.obj);
                    activityRef.get().setResult(100, intent);
                    activityRef.get().finish();
                    activityRef.get().overrideExitAnim();
                    break;
            }

        }
    }

    private LanTimeSettingAdapter adapter;
    /**
     * languageNames holds the display names for the active list, and filterLangauge and filterType
     * are copies paired by index, so entry i's name describes type i.
     */
    private String[] languageNames, filterLangauge;
    private int[] languageTypes, filterType;
    /**
     * Holds one flag per list entry; after a row tap exactly one is true, and it marks the row
     * that saveLanguage sends.
     */
    private ArrayList<Boolean> list;
    private int cameraId;
    private DeviceLanSettingActivity.LanguageHandler handler;
    private ListView listView;
    private String cameraVersion;

    /**
     * Names for the shorter list used when the feature check returns false, paired by index with
     * XmLanguage.SupportLangType.
     */
    private int[] languageFilter = new int[]{R.string.english, R.string.chinese, R.string.japanese,R.string.portuguese};
    /**
     * Names for the full list, paired by index with XmLanguage.SupportLangType2.
     */
    private int[] languageAll = new int[]{R.string.english, R.string.chinese, R.string.spanish, R.string.japanese, R.string.french, R.string.german, R.string.portuguese, R.string.korean};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lan_setting);

        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        cameraVersion = getIntent().getStringExtra("device_camera_version");

        addErrorHandler(this);
        handler = new DeviceLanSettingActivity.LanguageHandler(this);
        list = new ArrayList<Boolean>();
        // The loading indicator stays until the feature check answers; both of its callbacks
        // dismiss it.
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmCheckIsValidFeatureVersion(XmVersionFeature.Version_V31270, new OnXmListener() {

            @Override
            public void onSuc(final Object result) {

                dismissLoading();
                applyLanguageList((Boolean) result);
            }

            public void applyLanguageList(final Boolean result) {
                // true means the camera supports Version_V31270, so the eight-entry list is
                // offered.
                if (result) {
                    languageTypes = XmLanguage.SupportLangType2;
                    languageNames = new String[languageAll.length];
                    for (int i = 0; i < languageAll.length; i++)
                        languageNames[i] = getString(languageAll[i]);
                } else {
                    languageTypes = XmLanguage.SupportLangType;
                    languageNames = new String[languageFilter.length];
                    for (int i = 0; i < languageFilter.length; i++)
                        languageNames[i] = getString(languageFilter[i]);
                }
                // The current language is requested only after languageTypes and languageNames are
                // set, because applyLanguageInfo reads both.
                loadCurrentLanguage();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dismissLoading();
                finish();
            }
        });
    }


    private void loadCurrentLanguage() {
        xmSystem.xmGetInfoManager(cameraId).xmGetLanguage(new OnXmListener() {

            @Override
            public void onSuc(final Object result) {
                applyLanguageInfo((XmLanguage) result);
            }

            public void applyLanguageInfo(final XmLanguage xmLanguage) {
                // Copies languageTypes.length entries, so languageNames must be at least that long
                // and in the same order as the types.
                filterLangauge = new String[languageTypes.length];
                filterType = new int[languageTypes.length];
                for (int i = 0; i < languageTypes.length; i++) {
                    filterLangauge[i] = languageNames[i];
                    filterType[i] = languageTypes[i];
                }
                // Flags the entry whose type equals the camera's current language; if none
                // matches, every flag is false and saving falls back to the first entry.
                for (int i = 0; i < filterLangauge.length; i++) {
                    if (filterType[i] == xmLanguage.getLangType()) {
                        list.add(true);
                    } else {
                        list.add(false);
                    }
                }
                // The list view is built on the handler's thread through onLoadCancel.
                Message msg = handler.obtainMessage(0);
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Without the device's language there is no list to show: an unhandled error is
                // reported and the screen closes, as the version check's error closes it.
                if (!handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode)) {
                    ToastUtils.showToast(DeviceLanSettingActivity.this, R.string.operate_err);
                }
                finish();
            }
        });
    }

    private void onLoadCancel() {
        setTitleRes(R.string.language_setting);
        AutoFitTextView txt_save = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        txt_save.setVisibility(View.VISIBLE);
        txt_save.setText(getResources().getString(R.string.done));
        txt_save.setOnClickListener(this);

        setClickableById(R.id.btn_bar_back);
        listView = (ListView) findViewById(R.id.lv_setting);
        adapter = new LanTimeSettingAdapter(filterLangauge, list, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sets the tapped row's flag and clears all the others, keeping a single
                // selection; for example, tapping row 2 of four gives false,false,true,false.
                for (int index = 0; index < list.size(); index++) {
                    if (i == index) {
                        list.set(index, true);
                    } else {
                        list.set(index, false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                overrideExitAnim();
                break;
            case R.id.btn_common_title_next:
                saveLanguage();
                break;
            default:
                break;
        }
    }



    private void saveLanguage() {
        int siDevLanguage = 0;
        // The last true flag wins; with flags false,true,false,false, position 1 is chosen and
        // filterType[1] is sent.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)) {
                siDevLanguage = i;
            }
        }
        // Copied into a final local so the anonymous callback can post the position.
        final int selectedPosition = siDevLanguage;

        xmSystem.xmGetInfoManager(cameraId).xmSetLanguageType(new OnXmSimpleListener() {

            @Override
            public void onSuc() {
                Message msg = handler.obtainMessage(1);
                msg.obj = selectedPosition;
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Since handle returns false, a failed save shows the operate_err toast and the
                // screen stays open.
                if (!handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode)) {
                    ToastUtils.showToast(DeviceLanSettingActivity.this, R.string.operate_err);
                }
            }
        }, new XmLanguage(filterType[siDevLanguage]));
    }

    /**
     * Returns false for every error, so each error passed to it leads to the operate_err toast.
     */
    @Override
    public boolean handle(int errId, int errCode) {
        return false;
    }
}
