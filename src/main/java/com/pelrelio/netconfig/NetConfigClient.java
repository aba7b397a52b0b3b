/*
 * Builds the store, manual and purchase URLs and fetches a server configuration that carries host
 * overrides, notice data, and upgrade notes for the app and the device. Requests go through
 * HttpsUtils.postForm to hosts chosen by formatWithHost, which prefers hosts saved from an earlier
 * configuration reply and can swap to the other region's host. Only one configuration fetch runs
 * on a NetTask at a time. Callers of the upgrade checks queue listeners, which notifyListeners
 * drains once the task ends; after that the notes are answered from memory. Persisted values live
 * in one SharedPreferences file, read and committed under LOCK.
 */
package com.pelrelio.netconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordaren.utils.log.AppLog;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.DigestUtils;
import com.nordaren.utils.HttpsUtils;
import com.nordaren.utils.JsonUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.net.NetTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class NetConfigClient implements NetConfig {
    /**
     * Static, so every instance orders its preference reads against saveConfig's commit.
     */
    public static final Object LOCK = new Object();

    private Context appContext;

    /**
     * Compared case-insensitively with "cn" to pick the China host set; any other value selects
     * the other set. It is lowercased without a null check, so it must be non-null.
     */
    private String countryCode;

    /**
     * Guards msgJson, appLogJson and devLogJson; where both locks are held, msgLock is taken
     * before notifyLock.
     */
    private Object msgLock = new Object();

    private JSONObject msgJson;

    private JSONObject appLogJson;

    /**
     * Device notes from the last non-empty fetch; while null, checkUpgradeInfo queues a listener
     * and starts a fetch.
     */
    private JSONObject devLogJson;

    private Object notifyLock = new Object();

    /**
     * Callbacks waiting for the running fetch, guarded by notifyLock and emptied after each
     * notification.
     */
    private ArrayList<ConfigUpdateListener> pendingListeners = new ArrayList<>();

    /**
     * Handle of the running fetch; the task clears it when done so a later check can start a new
     * one.
     */
    NetTask.TaskFuture updateTask;

    @Override
    public String getManualUrl() {
        // Unlike the store URLs, this uses the configurable hosts from formatWithHost, on the side
        // matching countryCode.
        return formatWithHost(BASE_CMS_URL + "%1$s/Phone/Show_AppManual", false);
    }

    @Override
    public String getStoreUrl() {
        return countryCode.toLowerCase().equals("cn") ? String.format(BASE_CMS_URL + "%1$s/Index/Sto_index", BASE_HOSTNAME_CN) : String.format(BASE_CMS_URL + "%1$s/Index/Sto_index", BASE_HOSTNAME_EN);
    }

    @Override
    public String getStoreUrlForRegion(String region) {
        // Region "sh", in any case, maps to the China store host; every other region maps to the
        // other one.
        return region.toLowerCase().equals("sh") ? String.format(BASE_CMS_URL + "%1$s/Index/Sto_index", BASE_HOSTNAME_CN) : String.format(BASE_CMS_URL + "%1$s/Index/Sto_index", BASE_HOSTNAME_EN);
    }

    @Override
    public String getPurchaseUrl(ConfigQuery query) {
        if (null == query) {
            return null;
        }
        int id = query.getId();
        String name = query.getName();
        String deviceType = query.getDeviceType();
        String ucDevTypeStr = XmSystemImpl.getInstance().getPurchaseDevType(deviceType);
        if (TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty(ucDevTypeStr)) {
            // delete front 5 characters
            if (deviceType.length() > 5) {
                deviceType = deviceType.substring(5, deviceType.length());
            }
        } else {
            deviceType = ucDevTypeStr;
        }
        int app_id = query.getAppId();
        String l = getLocaleLanguage();
        int pageSign = query.getPageSign();
        String region = query.getRegion();
        // Falls back to the other key form when currentHourKey yields nothing.
        String key = DigestUtils.currentHourKey();
        if (TextUtils.isEmpty(key)) {
            key = DigestUtils.hourKey();
        }
        int online = query.getOnline();
        String mac = query.getMac();
        String deviceName = query.getDeviceName();
        // Stays empty if encoding fails, so callers get "" rather than null in that case.
        String result = "";
        try {
            // Only name and deviceName are URL-encoded; the other values go in as they are. zone
            // is the raw UTC offset in seconds, without daylight saving, e.g. UTC+8 gives 28800.
            // api_version is always Android.33.001.
            result = String.format("name=%1$s&id=%2$s&devicetype=%3$s&app_id=%4$s&l=%5$s&pageSign=%6$s&region=%7$s&key=%8$s&online=%9$s&zone=%10$s&mac=%11$s&devicename=%12$s&api_version=%13$s",
                    URLEncoder.encode(name, "UTF-8"), id, deviceType, app_id, l, pageSign, region, key, online, TimeZone.getDefault().getRawOffset() / 1000, mac,
                    URLEncoder.encode(deviceName, "UTF-8"), String.format(String.format("Android.%1$s.001", "33")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getIntroUrl(String region) {
        // Same region rule as getStoreUrlForRegion: "sh" selects the China host.
        return region.toLowerCase().equals("sh") ? String.format(BASE_CMS_URL + "%1$s/Index/Sto_introduce", BASE_HOSTNAME_CN) : String.format(BASE_CMS_URL + "%1$s/Index/Sto_introduce", BASE_HOSTNAME_EN);
    }

    public NetConfigClient(Context ctx, String crtCountryCode) {
        // Keeps the application context rather than the one passed in, so the client does not hold
        // an activity.
        appContext = ctx.getApplicationContext();
        countryCode = crtCountryCode;
    }

    private SharedPreferences getPrefs(Context ctx) {
        // One preferences file per suffix from AppUtils.getPrefsSuffix holds the hosts, version,
        // download links and notice id.
        return ctx.getSharedPreferences("__NotifyNetConfigSp__" + AppUtils.getPrefsSuffix(ctx), Context.MODE_PRIVATE);
    }

    private static final String BASE_CMS_URL = "https://";
    private static final String BASE_HOSTNAME_CN = "store-cn.example:20001";
    private static final String BASE_HOSTNAME_EN = "store-en.example";


    /**
     * Maps "zh" to "cn" for the announcement parameters; other languages pass through, e.g. "en"
     * stays "en".
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            language = "cn";
        }
        return language;
    }

    /**
     * Unlike getLanguageCode, returns "zh" unchanged; this form goes into the purchase URL.
     */
    private String getLocaleLanguage() {
        String language = Locale.getDefault().getLanguage();
        LogUtil.d("AAAAAEEEEE", "language:" + language);
        return language;
    }

    /**
     * Builds the announcement form body from the saved notice id and version. hourKey chooses
     * DigestUtils.hourKey over currentHourKey; fetchConfig tries false first and true after a bad
     * reply. Before anything is saved, mid is "0" and version is "0.0".
     */
    public String getNotifyParams(boolean hourKey) {
        String mid, version, key;
        SharedPreferences sp = getPrefs(this.appContext);
        key = hourKey ? DigestUtils.hourKey() : DigestUtils.currentHourKey();
        synchronized (LOCK) {
            mid = sp.getString("__notify_mid__", "");
            version = sp.getString("__notify_version__", "");
        }
        if (TextUtils.isEmpty(version)) {
            version = "0.0";
        }
        if (TextUtils.isEmpty(mid)) {
            mid = "0";
        }
        return String.format("lan=%1$s&mid=%2$s&version=%3$s&key=%4$s", getLanguageCode(), mid, version, key);
    }

    private static final String NOTIFY_BASE_HOSTNAME_CN = "203.0.113.10:20443";
    private static final String NOTIFY_BASE_HOSTNAME_EN = "203.0.113.20";
    private static final String NOTIFY_BASE_HOSTNAME_KEY_CN = "webcn";
    private static final String NOTIFY_BASE_HOSTNAME_KEY_EN = "weben";


    /**
     * uri must hold one %1$s for the host. Hosts come from the saved link_ip JSON under the keys
     * webcn and weben, or from the built-in pair when nothing is saved.
     */
    public String formatWithHost(String uri, boolean reverse) {
        String host_cn, host_en;
        SharedPreferences sp = getPrefs(this.appContext);
        synchronized (LOCK) {
            host_cn = sp.getString("__notify_link_ip__", "");
        }
        if (!TextUtils.isEmpty(host_cn)) {
            try {
                JSONObject info = new JSONObject(host_cn);
                host_cn = info.getString(NOTIFY_BASE_HOSTNAME_KEY_CN);
                host_en = info.getString(NOTIFY_BASE_HOSTNAME_KEY_EN);
            } catch (Exception e) {
                host_cn = NOTIFY_BASE_HOSTNAME_CN;
                host_en = NOTIFY_BASE_HOSTNAME_EN;
                try {
                    sp.edit().putString("__notify_link_ip__", "").commit();
                } catch (Exception e1) {
                    // ignore
                }
            }
        } else {
            host_cn = NOTIFY_BASE_HOSTNAME_CN;
            host_en = NOTIFY_BASE_HOSTNAME_EN;
        }
        String url = "";
        // reverse swaps sides: with countryCode "cn", false gives the China host and true the
        // other; for any other country it is the opposite.
        if (countryCode.toLowerCase().equals("cn")) {
             //the country of user is China
            url = reverse ? String.format(uri, host_en) : String.format(uri, host_cn);
        } else {
            // the country is not China
            url = reverse ? String.format(uri, host_cn) : String.format(uri, host_en);
        }
        return url;
    }

    /**
     * Persists the parts of a valid configuration reply. Each value is written only when JsonUtils
     * yields it, so a partial reply keeps the earlier values for the rest.
     */
    private void saveConfig(String resp) {
        LogUtil.d("AAAAAsaveConfigInSp", "json:" + resp);
        SharedPreferences sp = getPrefs(this.appContext);
        SharedPreferences.Editor editor = sp.edit();
        String version, mid = "";
        JSONObject json;
        json = JsonUtils.getJsonObject(resp, "link_ip");
        if (null != json) {
            editor.putString("__notify_link_ip__", json.toString());
        }
        version = JsonUtils.getJsonValue(resp, "version");
        if (!TextUtils.isEmpty(version)) {
            editor.putString("__notify_version__", version);
        }
        json = JsonUtils.getJsonObject(resp, "link");
        if (null != json) {
            editor.putString("__notify_download_key__", json.toString());
        }
        // The notice id is saved only if msg.content.id reads without error; a failure discards it
        // for this reply and keeps the old id.
        JSONObject msgJson = JsonUtils.getJsonObject(resp, "msg");
        if (null != msgJson) {
            try {
                JSONObject msgContent = JsonUtils.getJsonObject(msgJson.toString(), "content");
                if (null != msgContent) {
                    mid = msgContent.getString("id");
                }
            } catch (Exception e) {
                e.printStackTrace();
                msgJson = null;
            }
        }
        if (null != msgJson && !TextUtils.isEmpty(mid)) {
            editor.putString("__notify_mid__", mid);
        }
        // Committing under LOCK orders the write against the reads in getNotifyParams and
        // formatWithHost.
        synchronized (LOCK) {
            editor.commit();
        }
    }

    /**
     * True only when the string parses as a JSON object; anything that throws while parsing gives
     * false.
     */
    public boolean isValidJson(String content) {
        boolean valid = false;
        try {
            new JSONObject(content);
            valid = true;
        } catch (Exception e) {
        }
        return valid;
    }

    /**
     * Posts the announcement request to one host, retrying once with the other key form when the
     * reply is not a JSON object. A valid reply is saved and returned, a non-empty invalid reply
     * becomes "", and an empty reply is returned unchanged.
     */
    private String fetchConfig(boolean hostReverse) {
        String resp = null;
        String url = formatWithHost(BASE_CMS_URL + "%1$s/Client/InitAnnouncement", hostReverse);
        String params = getNotifyParams(false);
        LogUtil.log("AAAAAAAAAAXmNotiNetConfig", "asyncUpdateConfig url:" + url + " param:" + params);
        resp = HttpsUtils.postForm(url, params);
        LogUtil.log("AAAAAAAAAAXmNotiNetConfig", "asyncUpdateConfig postHttpsContent:" + resp);
        if (!isValidJson(resp)) {
            params = getNotifyParams(true);
            resp = HttpsUtils.postForm(url, params);
        }
        if (!TextUtils.isEmpty(resp)) {
            AppLog.log("@asyncUpdateConfig url:{} param:{} content:{}", url, params, resp);
            if (isValidJson(resp)) {
                saveConfig(resp);
            } else {
                resp = "";
            }
        }
        return resp;
    }

    /**
     * Starts a background fetch unless one is already running; a caller arriving in the meantime
     * only queues its listener, and the running task's notification serves it.
     */
    private void startConfigUpdate() {
        if (null == updateTask || updateTask.isDone()) {
            updateTask = NetTask.submit(new Runnable() {
                @Override
                public void run() {
                    AppLog.log("@checkDeviceUpgradeInfo run==");
                    String resp = "";
                    try {
                        resp = fetchConfig(false);
                        if (TextUtils.isEmpty(resp)) {
                            // retry with the other host
                            resp = fetchConfig(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.log("@checkDeviceUpgradeInfo exception==");
                        // An exception counts as a failed fetch, so listeners are told false.
                        resp = "";
                    }
                    notifyListeners(resp);
                    updateTask = null;
                }
            });
        } else {
            AppLog.log("@checkDeviceUpgradeInfo asyncUpdateConfig mUpdateTask already running");
        }
    }

    /**
     * Caches the notes sections only from a non-empty reply, so a failed fetch keeps the earlier
     * notes. Then tells every queued listener whether the reply was non-empty and empties the
     * queue.
     */
    private void notifyListeners(String resp) {
        AppLog.log("@checkDeviceUpgradeInfo onUpdatedAndNotify");
        if (!TextUtils.isEmpty(resp)) {
            synchronized (msgLock) {
                AppLog.log("@checkDeviceUpgradeInfo mMsgJson set");
                this.msgJson = JsonUtils.getJsonObject(resp, "msg");
                this.appLogJson = JsonUtils.getJsonObject(resp, "applog");
                this.devLogJson = JsonUtils.getJsonObject(resp, "devlog");
            }
        }
        // msgLock is already released here, which keeps to the msgLock-before-notifyLock order
        // used in checkNotes.
        synchronized (notifyLock) {
            AppLog.log("@checkDeviceUpgradeInfo notify");
            for (ConfigUpdateListener listener : this.pendingListeners) {
                if (TextUtils.isEmpty(resp)) {
                    listener.onUpdated(false);
                } else {
                    listener.onUpdated(true);
                }
            }
            this.pendingListeners.clear();
        }
    }

    /**
     * Reports a notes section (devlog, or applog for checkAppUpgradeInfo): "status" is the need-update flag, and content.title and
     * content.text are the title and body. The literal text "0x0d" in the body becomes a CRLF. Any
     * parse error reports false with empty strings. Nothing is reported when jsonObject is null.
     */
    private void dispatchUpgradeCallback(UpgradeCallback callback, JSONObject jsonObject) {
        if (null != jsonObject) {
            String title = "";
            String msg = "";
            boolean needUpdate = false;
            try {
                needUpdate = jsonObject.getBoolean("status");
                JSONObject content = JsonUtils.getJsonObject(jsonObject.toString(), "content");
                if (null != content) {
                    title = content.getString("title");
                    msg = content.getString("text").replace("0x0d", "\r\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
                needUpdate = false;
                title = "";
                msg = "";
            } finally {
                // Runs in finally, so the callback is called once with either the parsed values or
                // the reset ones.
                if (null != callback) {
                    callback.onResult(needUpdate, title, msg);
                }
            }
        }
    }

    @Override
    public void checkUpgradeInfo(final UpgradeCallback callback) {
        AppLog.log("@checkDeviceUpgradeInfo 1");
        // false selects the devlog section.
        checkNotes(callback, false);
    }

    @Override
    public void checkAppUpgradeInfo(final UpgradeCallback callback) {
        // true selects the applog section.
        checkNotes(callback, true);
    }

    /**
     * Reports the device's notes (devlog) or the app's (applog), from memory once a fetch cached
     * them, else after the (shared) fetch.
     */
    private void checkNotes(final UpgradeCallback callback, final boolean app) {
        // Holding msgLock while queueing the listener keeps notifyListeners from filling
        // the notes and draining the queue between the null check and the add. Otherwise the
        // listener could be lost.
        synchronized (msgLock) {
            JSONObject cached = app ? this.appLogJson : this.devLogJson;
            AppLog.log("@checkDeviceUpgradeInfo {}", cached);
            // Once the notes are cached, answers come from memory with no network call, so later
            // checks never refetch.
            if (null != cached) {
                dispatchUpgradeCallback(callback, cached);
            } else {
                synchronized (notifyLock) {
                    pendingListeners.add(new ConfigUpdateListener() {
                        @Override
                        public void onUpdated(boolean valid) {
                            if (valid) {
                                // Reads the field again at notify time, since the cached notes
                                // were null when this listener was queued.
                                dispatchUpgradeCallback(callback, app ? appLogJson : devLogJson);
                            } else {
                                callback.onError();
                            }
                        }
                    });
                }
                AppLog.log("@checkDeviceUpgradeInfo asyncUpdateConfig");
                startConfigUpdate();
            }
        }
    }

    /**
     * Only the result values unmatched, no_detection and success are accepted. Any other value, an
     * empty reply or a parse error gives null, which makes queryBindJump retry.
     */
    private JSONObject parseBindResult(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(content);
            if (object.getString("result").equals("unmatched") ||
                    object.getString("result").equals("no_detection") ||
                    object.getString("result").equals("success")) {
                return object;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * mac and prefix go into the body unencoded; hourKey picks the key form as in getNotifyParams.
     */
    public String getBindParams(String mac, String prefix, boolean hourKey) {
        return String.format("mac=%1$s&prefix=%2$s&key=%3$s", mac, prefix, hourKey ? DigestUtils.hourKey() : DigestUtils.currentHourKey());
    }

    /**
     * Blocks while it posts up to twice to one host, first with currentHourKey and then with
     * hourKey. Its first argument is passed to formatWithHost as the reverse flag, not used as the
     * key choice.
     */
    private JSONObject queryBindJump(boolean hourKey, String mac, String prefix) {
        String resp;
        String url = formatWithHost(BASE_CMS_URL + "%1$s/Client/CheckAppAuthWithJump", hourKey);
        String param = getBindParams(mac, prefix, false);
        resp = HttpsUtils.postForm(url, param);
        JSONObject object = parseBindResult(resp);
        if (null == object) {
            param = getBindParams(mac, prefix, true);
            resp = HttpsUtils.postForm(url, param);
            object = parseBindResult(resp);
        }
        if (null != object) {
            AppLog.log("@queryBindJumpLink url:{} param:{} content:{}", url, param, resp);
            return object;
        }
        return null;
    }

    @Override
    public void queryBindJumpLink(String mac, JumpCallback callback) {
        // prefix is the app's configured identifier, sent along with the MAC.
        String prefix = AppUtils.getConfigValue(this.appContext, "PW_CONFIG_SDK_IDENTIFIER_STRING");
        JSONObject object = queryBindJump(false, mac, prefix);
        // Falls back to the reversed host, so a complete failure costs four posts.
        if (null == object) {
            object = queryBindJump(true, mac, prefix);
        }
        if (null != object) {
            String jump;
            String addressCn;
            String addressEn;
            try {
                jump = object.getString("jump");
                addressCn = object.getString("jump_address_android_cn");
                addressEn = object.getString("jump_address_android_en");
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError();
                return;
            }
            // Any jump value other than "disabled" counts as a jump, e.g. "enabled" gives true; a
            // missing field reports onError instead.
            callback.onResult(!jump.equals("disabled"), addressCn, addressEn);
        } else {
            callback.onError();
        }
    }

    /**
     * Queued by checkNotes and called by notifyListeners with whether the fetch produced a
     * non-empty reply.
     */
    private interface ConfigUpdateListener {
        void onUpdated(boolean result);
    }

}
