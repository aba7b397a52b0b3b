/*
 * Fetches a configuration document for a country from a config server, caches its sections as
 * strings in SharedPreferences, and serves typed views of that cache. start records the context
 * and country and, when the country changes, queues a background fetch. That fetch tries the
 * primary host and then the alternate one, each with two key variants. Every getter reads prefs
 * under the shared lock on each call, parsing stored JSON where needed, and returns null or an
 * empty string when a section is absent or malformed. start must set the context before any method
 * that reads prefs runs, since they all open prefs through it.
 */
package com.nordaren.core.netconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordaren.utils.LogUtil;
import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.sdkconfig.SdkIdentifierConfig;
import com.nordaren.core.sys.StringIntPair;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.ByteUtils;
import com.nordaren.utils.DigestUtils;
import com.nordaren.utils.HttpsUtils;
import com.nordaren.utils.JsonUtils;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.net.NetTask;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetConfigManagerImpl implements NetConfigApi {
    /**
     * Shared by every instance to serialize preference reads with the commit in saveConfig.
     */
    public static final Object lock = new Object();
    /**
     * Holds the future of the most recent background fetch queued by startUpdate.
     */
    NetTask.TaskFuture updateTask;
    private String tag = "NetConfigManagerImplTAG";
    private int maxAttempts = 3;
    private int initialAttempt = 1;
    private Context context;
    private SdkLogger logger;

    /**
     * The file name includes the app version, so values saved under one version are not read once
     * the version string changes.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("__XM_SDK_SP" + AppUtils.getAppVersion(context), Context.MODE_PRIVATE);
    }

    @Override
    public void setLogger(SdkLogger logger) {
        this.logger = logger;
    }

    /**
     * Last country passed to start; getServerDomain and checkBind read it, so they fail with a
     * null pointer before start has run.
     */
    private String country;

    /**
     * Writes only the sections present in the response, so any section missing from a later
     * response keeps its earlier cached value.
     */
    private void saveConfig(String json, String ntcmCountry) {
        Logger2.debug("XmNetConfigAAAAA", "saveConfigInSp json:" + json + ",country:" + ntcmCountry);
        SharedPreferences.Editor editor = getPrefs(context).edit();

        JSONArray cameraTypes = JsonUtils.getJsonArray(json, "camera_type");

        if (cameraTypes != null) {
            editor.putString("__XM_SDK_CAMERATYPE_SP", cameraTypes.toString());
        }

        JSONArray lensConfig = JsonUtils.getJsonArray(json, "lens_config");
        if (lensConfig != null) {
            editor.putString("__XM_SDK_PANOEX_SP", lensConfig.toString());
            logger.log("@saveConfigInSp lens_config:{} ", lensConfig.toString());
        }


        JSONArray func_down_pps = JsonUtils.getJsonArray(json, "func_down_pps");
        if (func_down_pps != null) {
            editor.putString("__XM_SDK_MODel_SP", func_down_pps.toString());
            logger.log("@saveConfigInSp func_down_pps:{} ", func_down_pps.toString());
        }


        JSONObject IPS = JsonUtils.getJsonObject(json, "server_ip");
        if (IPS != null) {
            Logger2.debug(tag, "xmReLocateCountry saveConfigInSp IPS:" + IPS.toString());
            editor.putString("__XM_SDK_IP_SP", IPS.toString());
            logger.log("@saveConfigInSp server_ip:{} ", IPS.toString());
        }

        // The domain is stored per country under an upper-cased key, so country "cn" is written to
        // "__XM_SDK_SERVER_SP__CN", which is where getServerDomain and getDomainByCountry look it
        // up.
        String serverCode = JsonUtils.getJsonValue(json, "domain");
        if (TextUtils.isEmpty(serverCode) == false) {
            Logger2.info(tag, "saveConfigInSp serverCode:" + serverCode + " country:" + ntcmCountry);
            editor.putString("__XM_SDK_SERVER_SP__" + ntcmCountry.toUpperCase(), serverCode);
            logger.log("@saveConfigInSp country:{} domain:{} ", ntcmCountry, serverCode);
        }

        String version = JsonUtils.getJsonValue(json, "version");
        if (TextUtils.isEmpty(version) == false) {
            editor.putString("__XM_SDK_VERSION_SP", version);
            logger.log("@saveConfigInSp version:{} ", version);
        }

        JSONObject netType = JsonUtils.getJsonObject(json, "net_type");
        if (netType != null) {
            editor.putString("__XM_SDK_NETTYPE_SP", netType.toString());
            Logger2.debug(tag, "save netType:" + netType.toString());
        }

        JSONObject IOTIp = JsonUtils.getJsonObject(json, "IOT_server_ip_2");
        if (IOTIp != null) {
            editor.putString("__XM_SDK_IOT_IP_SP", IOTIp.toString());
            Logger2.debug(tag, "save IOT_server_ip:" + IOTIp.toString());
        }

        JSONObject prodectList = JsonUtils.getJsonObject(json, "product_list");
        if (prodectList != null) {
            editor.putString("__XM_SDK_PRODUCT_LIST_SP", prodectList.toString());
            Logger2.debug(tag, "save product_list:" + prodectList.toString());
        }

        JSONArray SolftDecoderModel = JsonUtils.getJsonArray(json, "Soft_Decoder_Model");
        if (SolftDecoderModel != null) {
            editor.putString("__XM_SDK_SolftDecoderModel_LIST_SP", SolftDecoderModel.toString());
            Logger2.debug(tag, "save SoftDecoder_Model_list:" + SolftDecoderModel.toString());
            LogUtil.debug("save SoftDecoder_Model_list:" + SolftDecoderModel.toString());
        }


        JSONObject pingList = JsonUtils.getJsonObject(json, "ping_list");
        if (pingList != null) {
            editor.putString("__XM_SDK_Ping_IP_List", pingList.toString());
            Logger2.debug(tag, "save ping_list:" + pingList.toString());
        }

        // Unlike the other string fields, this one is stored whenever it is non-null, so an empty
        // value overwrites the previous one.
        String pingEnd = JsonUtils.getJsonValue(json, "ping_end_time");
        if (pingEnd != null) {
            editor.putString("__XM_SDK_Ping_End_Time", pingEnd);
            Logger2.debug(tag, "save ping_end_time:" + pingEnd);
        }


        // commit is synchronous, and holding the lock keeps it from interleaving with the getters,
        // which read under the same lock.
        synchronized (lock) {
            editor.commit();
        }
    }

    /**
     * Builds a form body such as "mac=abc&prefix=p1&key=K" for code "abc" and prefix "p1"; isUs
     * only chooses which hourly key variant goes into key.
     */
    public String buildBindParams(String code, String prefix, boolean isUs) {
        String bindParams = String.format("mac=%1$s&prefix=%2$s&key=%3$s", code, prefix, isUs ? DigestUtils.hourKey() : DigestUtils.currentHourKey());
        return bindParams;
    }

    /**
     * Builds the form body for the init request, reporting the cached config version so the server
     * can compare it.
     */
    public String buildInitParams(String country, boolean isUs) {
        SharedPreferences prefs = getPrefs(context);
        String key = isUs ? DigestUtils.hourKey() : DigestUtils.currentHourKey();
        String version;
        synchronized (lock) {
            version = prefs.getString("__XM_SDK_VERSION_SP", "");
        }
        if (TextUtils.isEmpty(version)) {
            version = "0.0.0.0";
        }
        int app_id = SdkIdentifierConfig.identifierCode;
        // The local app_id is not reused below; the format reads identifierCode again, so a value
        // loaded here is the one sent.
        if (app_id == -1) {
            SdkIdentifierConfig.loadIdentifier(context);
        }
        // zone is the raw time zone offset in seconds, for example 28800000 ms at UTC+8 becomes
        // 28800; api_version is "Android.<id>.001", such as "Android.5.001" for identifier 5.
        String params = String.format("version=%1$s&code=%2$s&key=%3$s&app_id=%4$s&l=%5$s&zone=%6$s&api_version=%7$s&app_version=%8$s",
                version, country, key,
                SdkIdentifierConfig.identifierCode + "", Locale.getDefault().getLanguage(), TimeZone.getDefault().getRawOffset() / 1000 + "", "Android" + "." + SdkIdentifierConfig.identifierCode + "." + "001", AppUtils.getAppVersion(context) + "");
        return params;

    }

    /**
     * isUs picks the host through getNetConfigUrl, while the key variant is chosen separately: the
     * first post uses one key, and a second post with the other key is made only if the reply is
     * not a JSON object. Returns true only when a JSON object reply was saved; any exception
     * yields false.
     */
    private boolean updateConfig(boolean isUs, String ntcmCountry) {
        try {
            String url = getNetConfigUrl(isUs, "https://%1$s/Client/Initconfig", ntcmCountry);
            String postData;
            // The first attempt always uses the non-isUs key, whichever host was chosen.
            postData = buildInitParams(ntcmCountry, false);

            Logger2.info("AAAAAXmNetConfig", "asyncUpdateConfig url:" + url + " param:" + postData);
            String postHttpsContent = HttpsUtils.postForm(url, postData);

            Logger2.info("AAAAAXmNetConfig", "asyncUpdateConfig postHttpsContent:" + postHttpsContent);

            // A reply that is empty or not a JSON object triggers the retry, and only the retry's
            // reply is checked from here on.
            if (isJson(postHttpsContent) == false) {
                postData = buildInitParams(ntcmCountry, true);
                postHttpsContent = HttpsUtils.postForm(url, postData);
            }
            if (!TextUtils.isEmpty(postHttpsContent)) {

                if (this.logger != null) {
                    logger.log("@asyncUpdateConfig url:{} param:{} content:{}", url, postData, postHttpsContent);

                }
                // Only a reply that parses as a JSON object is saved; other non-empty replies are
                // logged and dropped.
                if (isJson(postHttpsContent)) {

                    saveConfig(postHttpsContent, ntcmCountry);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Runs on a NetTask background thread, tries the primary host first and falls back to the
     * alternate host only when that fails, giving up to four posts in all.
     */
    private void startUpdate(final String ntcmCountry) {
        updateTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                if (false == updateConfig(false, ntcmCountry)) {
                    updateConfig(true, ntcmCountry);
                }
            }
        });
    }


    /**
     * Stores the context on every call, but starts a fetch only on the first call or when the
     * country differs from the stored one, so repeating the same country never refetches.
     */
    @Override
    public void start(Context context, String ntcmCountry) {
        this.context = context;
        if (this.country == null || this.country.equals(ntcmCountry) == false) {
            this.country = ntcmCountry;
            startUpdate(ntcmCountry);
        }
    }

    /**
     * Accepts only a JSON object: a top-level array, empty input or null all return false.
     */
    public boolean isJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the domain saved for the country given to start, or "" if none has been saved yet.
     */
    @Override
    public String getServerDomain() {
        SharedPreferences prefs = getPrefs(context);
        synchronized (lock) {
            return prefs.getString("__XM_SDK_SERVER_SP__" + country.toUpperCase(), "");
        }
    }

    /**
     * Reads the cached server_ip object for its webcn and weben hosts and formats urlFormat with
     * one of them. If either key is missing or the cached text does not parse, the cache entry is
     * cleared and both hosts fall back to built-in defaults. Built-in defaults are also used when
     * nothing is cached.
     */
    public String getNetConfigUrl(boolean isUs, String urlFormat, String country) {
        String WebEnIps = "";
        String WebCNIps = "";

        SharedPreferences prefs = getPrefs(context);
        String serverips;
        synchronized (lock) {
            serverips = prefs.getString("__XM_SDK_IP_SP", "");
        }
        Logger2.debug("netcoMIm", "xmReLocateCountry getNetConfigUrl serverips " + serverips);
        if (TextUtils.isEmpty(serverips) == false) {
            try {
                JSONObject serverips_jobj = new JSONObject(serverips);
                WebCNIps = serverips_jobj.getString("webcn");
                WebEnIps = serverips_jobj.getString("weben");
            } catch (Exception e) {

                try {
                    Logger2.debug("netcoMIm", "xmReLocateCountry getNetConfigUrl XmSdkIpsSp set kong ");
                    // Clearing the entry means later calls take the empty-cache branch instead of
                    // failing to parse the same text again.
                    prefs.edit().putString("__XM_SDK_IP_SP", "").commit();
                } catch (Exception e2) {
                }
                WebCNIps = "203.0.113.10:20443";
                WebEnIps = "203.0.113.20";
            }

        } else {
            WebCNIps = "203.0.113.10:20443";
            WebEnIps = "203.0.113.20";
        }
        String path;
        if (country.toLowerCase().equals("cn")) {//中国
            if (isUs) {
                path = String.format(urlFormat, WebEnIps);
            } else {
                path = String.format(urlFormat, WebCNIps);
            }
        } else {
            if (isUs) {
                path = String.format(urlFormat, WebCNIps);
            } else {
                path = String.format(urlFormat, WebEnIps);
            }

        }
        return path;
    }

    /**
     * Returns the parsed reply only when its result is unmatched, no_detection or success.
     * Anything else gives null, including non-JSON text, a missing result field or another result
     * value.
     */
    private JSONObject parseBindResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            Logger2.info("CheckBind", "@checkBindJumpContent " + result);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("result").equals("unmatched") || jsonObject.getString("result").equals("no_detection") || jsonObject.getString("result").equals("success")) {
                return jsonObject;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts to the primary host for the stored country and retries once with the other key variant
     * when the first reply is not accepted. Maps success and no_detection to true and unmatched to
     * false. Returns null when neither reply is accepted.
     */
    private Boolean checkBindWithJump(boolean isUs, String cameraId, String localBindCode) {
        Integer responseCode = null;
        String url = getNetConfigUrl(isUs, "https://%1$s/Client/CheckAppAuthWithJump", country);
        String param = buildBindParams(cameraId, localBindCode, false);
        String postHttpsContent = HttpsUtils.postForm(url, param);
        Logger2.info("BindFunc", "===postHttpsContent after!!===" + " url:" + url + " param:" + param + " content:" + postHttpsContent);
        if (this.logger != null) {
            logger.log("@checkBindWithJump url:{} param:{} content:{}", url, param, postHttpsContent);
        }
        JSONObject jsonObject = parseBindResult(postHttpsContent);
        // The retry reuses the same url and changes only the key variant in the body.
        if (jsonObject == null) {
            param = buildBindParams(cameraId, localBindCode, true);
            postHttpsContent = HttpsUtils.postForm(url, param);
            Logger2.info("BindFunc", "===checkBindWithJump ntp " + "postHttpsContent\u3000url " + url + " param:" + param + " content:" + postHttpsContent);
            jsonObject = parseBindResult(postHttpsContent);
        }
        if (jsonObject != null) {
            try {
                String result = jsonObject.getString("result");
                if (result.equals("unmatched")) {
                    responseCode = 1;
                }
                if (result.equals("no_detection")) {
                    responseCode = 2;
                }
                if (result.equals("success")) {
                    responseCode = 0;
                }
                if (responseCode != null) {

                    // Codes 0 (success) and 2 (no_detection) both count as true, and only 1
                    // (unmatched) gives false.
                    if (responseCode.intValue() == 0 || responseCode.intValue() == 2) {
                        return true;
                    } else {
                        return false;
                    }
                } else {

                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Always uses the primary host, with isUs set to false, and makes up to two posts on the
     * calling thread, since postForm returns the reply directly.
     */
    public Boolean checkBind(String cameraId, String localBindCode) {
        return checkBindWithJump(false, cameraId, localBindCode);
    }


    /**
     * Returns null when no net_type object is cached, when it does not parse, or when it has no
     * string for platform.
     */
    @Override
    public String getNetType(String platform) {
        SharedPreferences prefs = getPrefs(context);
        String netType;
        synchronized (lock) {
            netType = prefs.getString("__XM_SDK_NETTYPE_SP", "");
        }
        if (TextUtils.isEmpty(netType) == false) {
            try {
                JSONObject netType_jobj = new JSONObject(netType);
                return netType_jobj.getString(platform);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        return null;

    }

    /**
     * Looks the lower-cased country up in the same server_ip object that holds the webcn and weben
     * hosts. Returns "" when nothing is cached or the key is missing.
     */
    public String getServerIp(String country) {
        String Iot_ip = "";
        SharedPreferences prefs = getPrefs(context);
        String serverips;
        synchronized (lock) {
            serverips = prefs.getString("__XM_SDK_IP_SP", "");
        }

        Logger2.debug("netconMImpl", "xmReLocateCountry getServerIp serverIpstr" + serverips);

        if (TextUtils.isEmpty(serverips) == false) {
            try {
                JSONObject serverips_jobj = new JSONObject(serverips);
                Iot_ip = serverips_jobj.getString(country.toLowerCase());
            } catch (Exception e) {
            }
        }


        return Iot_ip;
    }

    /**
     * Reads the object saved from the IOT_server_ip_2 section and looks up the lower-cased
     * country. Returns "" when the cache is empty, does not parse, or lacks that country.
     */
    @Override
    public String getIotServerIp(String country) {
        String iotIp = "";

        SharedPreferences prefs = getPrefs(context);
        String iotIpsstr;
        synchronized (lock) {
            iotIpsstr = prefs.getString("__XM_SDK_IOT_IP_SP", "");
        }

        Logger2.debug("netconMImpl", "xmReLocateCountry getServerIp serverIpstr" + iotIpsstr);

        if (TextUtils.isEmpty(iotIpsstr) == false) {
            try {
                JSONObject iotIpJObj = new JSONObject(iotIpsstr);
                iotIp = iotIpJObj.getString(country.toLowerCase());
            } catch (Exception e) {
            }
        }

        return iotIp;
    }

    /**
     * Same lookup as getServerDomain, but for an explicit country instead of the one stored by
     * start.
     */
    public String getDomainByCountry(String country) {
        SharedPreferences prefs = getPrefs(context);
        synchronized (lock) {
            return prefs.getString("__XM_SDK_SERVER_SP__" + country.toUpperCase(), "");
        }
    }

    /**
     * Flattens the cached func_down_pps array into alternating ar and ra values. For example, two
     * entries give {ar0, ra0, ar1, ra1}. Returns null when nothing is cached or any entry lacks
     * either field, and a zero-length array for a cached empty array.
     */
    @Override
    public String[] getModelPairs() {
        String[] fmrl = null;
        SharedPreferences prefs = getPrefs(context);
        String devTypeJsonStr;
        synchronized (lock) {
            devTypeJsonStr = prefs.getString("__XM_SDK_MODel_SP", "");
        }
        if (TextUtils.isEmpty(devTypeJsonStr) == false) {
            try {
                JSONArray arrmodel = new JSONArray(devTypeJsonStr);
                // Two slots per entry, so entry i fills index 2i with ar and index 2i+1 with ra.
                String[] pairs = new String[arrmodel.length() * 2];
                for (int i = 0; i < arrmodel.length(); i++) {
                    pairs[i * 2] = arrmodel.getJSONObject(i).getString("ar");
                    pairs[i * 2 + 1] = arrmodel.getJSONObject(i).getString("ra");
                }
                fmrl = pairs;

            } catch (Exception e) {

            }
        }


        return fmrl;
    }


    /**
     * Builds one pair per cached camera_type entry from its model string and integer series. If
     * any entry fails to parse, the whole result is null rather than a partial array.
     */
    @Override
    @Deprecated
    public StringIntPair[] getCameraTypes() {
        StringIntPair modelTypes[] = null;
        SharedPreferences prefs = getPrefs(context);
        String devTypeJsonStr;
        synchronized (lock) {
            devTypeJsonStr = prefs.getString("__XM_SDK_CAMERATYPE_SP", "");
        }
        Logger2.info("DevModelType", "devTypeJsonStr:" + devTypeJsonStr);
        if (TextUtils.isEmpty(devTypeJsonStr) == false) {
            try {
                JSONArray cameraTypeJsonArry = new JSONArray(devTypeJsonStr);
                StringIntPair parsedTypes[] = new StringIntPair[cameraTypeJsonArry.length()];
                for (int i = 0; i < cameraTypeJsonArry.length(); i++) {
                    JSONObject jsonObject = cameraTypeJsonArry.getJSONObject(i);
                    parsedTypes[i] = new StringIntPair(
                            jsonObject.getString("model"),
                            jsonObject.getInt("series")
                    );
                }
                modelTypes = parsedTypes;
            } catch (Exception e) {

            }
        }


        return modelTypes;
    }

    /**
     * Builds one XmPanoEx per cached lens_config entry from its PanoTypeEx, sensor, lens and byte
     * fields. As with the other array getters, a failure on any entry returns null.
     */
    @Override
    public XmPanoEx[] getPanoExes() {
        XmPanoEx xmPanoEx[] = null;
        SharedPreferences prefs = getPrefs(context);
        String devTypeJsonStr;
        synchronized (lock) {
            devTypeJsonStr = prefs.getString("__XM_SDK_PANOEX_SP", "");
            Logger2.debug("PanoExDebug", "devTypeJsonStr:" + devTypeJsonStr);
        }
        if (TextUtils.isEmpty(devTypeJsonStr) == false) {
            try {
                JSONArray panoexJsonArry = new JSONArray(devTypeJsonStr);
                XmPanoEx parsedPanoEx[] = new XmPanoEx[panoexJsonArry.length()];
                for (int i = 0; i < panoexJsonArry.length(); i++) {
                    JSONObject jsonObject = panoexJsonArry.getJSONObject(i);
                    // PanoTypeEx is read as a string and parsed as a long, so a value that is not
                    // an integer makes the whole result null.
                    long type = Long.valueOf(jsonObject.getString("PanoTypeEx"));
                    parsedPanoEx[i] = new XmPanoEx(
                            type,
                            jsonObject.getString("sensor"),
                            jsonObject.getString("lens"),
                            ByteUtils.toBytes(jsonObject.getString("byte"))
                    );
                    Logger2.debug("PanoExDebug", "getNet panoEx:" + parsedPanoEx[i].getmPanoTypeEx());
                }
                xmPanoEx = parsedPanoEx;
            } catch (Exception e) {

            }
        }
        return xmPanoEx;
    }
}
