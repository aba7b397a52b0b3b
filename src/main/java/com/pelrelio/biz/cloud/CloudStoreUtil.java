/*
 * Talks to the cloud-storage backend for the signed-in account. It deletes a time range of
 * recorded clips, queries the cloud service status of each device, deletes the account and fetches
 * 4G card details. Deletion is a chain of callbacks: a same-day check, a check against the order's
 * valid days, a credential fetch, an index-file download, a local rewrite of that index for the
 * range, and an upload. After a successful download, the local index file is deleted on every
 * exit. The status query keeps the server JSON and a next-refresh time in preferences, keyed by
 * user id, and calls the web only when that time has passed, a device was just bound, or it is the
 * first call on a given Monday. Form posts whose reply is empty or "Permission denied" are sent
 * once more with the other key.
 */
package com.pelrelio.biz.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.google.gson.Gson;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myutil.DnsUtils;
import com.pelrelio.myutil.PolicyUtils;
import com.pelrelio.myutil.date.CalendarUtil;
import com.pelrelio.myutil.date.TimeConverter;
import com.pelrelio.myutil.date.TimeFormatter;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.prefs.PrefsUtils;
import com.nordaren.core.util.AccountNameCodec;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.DigestUtils;
import com.nordaren.utils.FileExistUtils;
import com.nordaren.utils.HttpsUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.Logger2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudStoreUtil {

    /**
     * Deletes the clips of one device between startTime and endTime by editing that day's cloud
     * index file, not the clips themselves. The index is picked by startTime's day, so the range
     * is expected to lie within that day. The result reaches the caller exactly once: either
     * callback.onResult with an error, or callback.onSuccess after the edited index has been
     * uploaded.
     */
    public static void deleteCloudRecords(final Context context, final int deviceId,
            final Calendar startTime, final Calendar endTime,
                                          final CloudResultCallback callback) {
        // Today's records cannot be deleted, so a range that starts on the current date fails at
        // once, before any network call.
        if (CalendarUtil.isSameDay(startTime, Calendar.getInstance())) {
            callback.onResult(CloudDeleteError.RESULT_ERR_TODAY);
            return;
        }
        // The validity check must pass before any credential is requested. Its error is passed
        // through to the caller unchanged.
        checkCloudValidity(deviceId, startTime, new CloudResultCallback() {
            @Override
            public void onResult(CloudDeleteError cloudDeleteError) {
                Logger2.d("DeleteCloudFile", "checkCloudSetTime err" + cloudDeleteError);
                callback.onResult(cloudDeleteError);
            }

            @Override
            public void onSuccess() {
                // The credential request takes an android.text.format.Time, so startTime's instant
                // is copied into one.
                Time time = new Time();
                time.set(startTime.getTimeInMillis());
                // Errors arrive on the first callback and the credential arrives on the second.
                // For that reason the first callback's onSuccess has nothing to do.
                fetchCloudCredential(time, deviceId, new CloudResultCallback() {
                    @Override
                    public void onResult(CloudDeleteError cloudDeleteError) {
                        Logger2.d("DeleteCloudFile", "getCloudCredentialInfo err");
                        callback.onResult(cloudDeleteError);
                    }

                    @Override
                    public void onSuccess() {

                    }
                }, new CloudCredentialCallback() {
                    @Override
                    public void onCredential(final XmCloudCredentialInfo cloudCredentialInfo) {
                        // The index file is fetched for the account that is currently signed in.
                        String username = XmSystemImpl.getInstance().xmGetCurAccount().getmUsername();
                        downloadIndexFile(context, username, deviceId, cloudCredentialInfo, startTime, new CloudResultCallback() {
                            @Override
                            public void onResult(CloudDeleteError cloudDeleteError) {
                                Logger2.d("DeleteCloudFile", "downloadIndexFileForDelete err");
                                callback.onResult(cloudDeleteError);
                            }

                            @Override
                            public void onSuccess() {
                                // This is the same local path that downloadIndexFile just wrote,
                                // because both derive it from startTime.
                                String localPath = PathUtil.getIndexFilePath(startTime);
                                //得到0点
                                long[] time0 = new long[2];
                                // The day bounds for startTime are filled into time0. Only
                                // time0[0], the start of the day per the original comment, is
                                // passed on to the index rewrite below.
                                TimeConverter.fillDayBoundsWithOffset(startTime, time0);

                                // The range is converted to whole seconds, matching the
                                // second-based times used by the index parser and the index
                                // rewrite.
                                long startT = startTime.getTimeInMillis() / 1000;
                                long endT = endTime.getTimeInMillis() / 1000;

                                // Lists the clips in the downloaded index that fall within
                                // startT..endT. The directory path is given with a trailing
                                // separator.
                                List<XmCloudInfo> infos = XmSystemImpl.getInstance().parseCloudFileByIndex(PathUtil.getIndexDir() + File.separator,startT,endT);
                                //如果查询到的视频个数为0,就不让继续执行API操作
                                if(infos == null || infos.isEmpty()){
                                    //要删除index文件
                                    FileExistUtils.deleteRecursively(localPath);
                                    callback.onResult(CloudDeleteError.RESULT_ERR_NO_RECORD_FOUND);
                                    return;
                                }

                                //文件修改



                                XmSystemImpl.getInstance().xmModifyCloudIndexFile(startT,endT,localPath,time0[0]);

                                //再次上传文件
                                uploadIndexFile(context, deviceId, username, startTime, cloudCredentialInfo, new CloudResultCallback() {
                                    @Override
                                    public void onResult(CloudDeleteError cloudDeleteError) {
                                        Logger2.d("DeleteCloudFile", "uploadIndexFileForDelete err");
                                        //要删除index文件
                                        FileExistUtils.deleteRecursively(localPath);
                                        callback.onResult(cloudDeleteError);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Logger2.d("DeleteCloudFile", "uploadIndexFileForDelete succ");
                                        //要删除index文件
                                        FileExistUtils.deleteRecursively(localPath);
                                        callback.onSuccess();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Refreshes the device's cloud order from the server. It reports success only when startTime
     * is still inside the retention window. A failed refresh is reported as
     * RESULT_ERR_UPDATE_CLOUD_FAIL.
     */
    public static void checkCloudValidity(int deviceId, Calendar startTime, final CloudResultCallback callback) {
        XmSystemImpl.getInstance().xmGetInfoManager(deviceId).xmUpdateCloudInfoFromServer(new OnXmListener() {

            @Override
            public void onSuc(Object object) {
                checkValidity((XmCloudeOrderInfo) object);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                callback.onResult(CloudDeleteError.RESULT_ERR_UPDATE_CLOUD_FAIL);
            }

            // The window runs from now minus validDays days up to now, measured in epoch seconds.
            // For example, with validDays 7 and now 1,000,000, the deadline is 1,000,000 - 604,800
            // = 395,200. A start at 400,000 passes and a start at 390,000 is rejected.
            public void checkValidity(XmCloudeOrderInfo cloudInfo) {
                int days = cloudInfo.getValidDays();
                int now = (int) (System.currentTimeMillis() / 1000);
                int deadline = now - days * 24 * 60 * 60;

                long startTimeSec = startTime.getTimeInMillis() / 1000;

                //云存储报警时间比设定结束时间早，不能删除
                if (startTimeSec > deadline) {
                    callback.onSuccess();
                } else {
                    callback.onResult(CloudDeleteError.RESULT_ERR_CLOUD_ALARM_TIMEOUT);
                }
            }
        });
    }

    /**
     * Requests the cloud credential for the given day. One listener instance is reused for the
     * retries, so its count field persists across attempts.
     */
    private static void fetchCloudCredential(final Time time, final int deviceId,
                                             final CloudResultCallback errorCallback, final CloudCredentialCallback callback) {
        OnXmListener listener = new OnXmListener() {
            int count = 2;

            @Override
            public void onSuc(Object object) {
                XmCloudCredentialInfo credentialInfo = (XmCloudCredentialInfo) object;
                saveCredential(credentialInfo);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // The check is done before the decrement. With count starting at 2, errors trigger
                // two retries, and the third error reports RESULT_ERR_GET_CREDENTIAL_FAIL, for
                // three attempts in total.
                if (count-- > 0) {
                    XmSystemImpl.getInstance().xmGetInfoManager(deviceId).xmGetCloudCredentialInfo(this, time);
                } else {
                    errorCallback.onResult(CloudDeleteError.RESULT_ERR_GET_CREDENTIAL_FAIL);
                }
            }

            // Successful credentials are handed straight to the caller's credential callback.
            // Nothing is stored here.
            public void saveCredential(XmCloudCredentialInfo credentialInfo) {
                callback.onCredential(credentialInfo);
            }
        };
        XmSystemImpl.getInstance().xmGetInfoManager(deviceId).xmGetCloudCredentialInfo(listener, time);
    }

    /**
     * Downloads that day's index file to the local index path. Both paths are derived from the
     * compact date of time, so uploadIndexFile, given the same time, targets the same pair.
     */
    public static void downloadIndexFile(final Context context, String username, final int deviceId, final XmCloudCredentialInfo credentialInfo, Calendar time, final CloudResultCallback callback) {
        String stringTime = TimeFormatter.formatCompactDate(time.getTimeInMillis());
        final String remotePath = stringTime + "/" + PolicyUtils.getDayIndexFileName(stringTime);
        final String localPath = PathUtil.getIndexFilePath(time);
        OnXmSimpleListener listener = new OnXmSimpleListener() {
            int count = 2;

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger2.d("DeleteCloudFile", "xmDowncloudFile err:" + xmErrInfo.errCode);
                // Error codes 6 and 7 switch to the next DNS server for the login country before a
                // retry. The switch happens even on the last error, when no retry remains.
                if (xmErrInfo.errCode == 6 || xmErrInfo.errCode == 7) {
                    DnsUtils.rotateDnsServer(context, XmSystemImpl.getInstance().xmGetUserLoginCountry());
                }
                // Like the credential fetch, this gives three attempts in total. Retries pass the
                // DNS server chosen for the login country, while the first attempt below passes an
                // empty string.
                if (count-- > 0) {
                    XmSystemImpl.getInstance().xmDowncloudFile(deviceId, credentialInfo, remotePath, localPath,
                            DnsUtils.getDnsServer(context, XmSystemImpl.getInstance().xmGetUserLoginCountry()), this);
                } else {
                    callback.onResult(CloudDeleteError.RESULT_ERR_DOWNLOAD_FAIL);
                }

            }

            @Override
            public void onSuc() {
                Logger2.d("DeleteCloudFile", "xmDowncloudFile onSuc");
                callback.onSuccess();

            }
        };
        XmSystemImpl.getInstance().xmDowncloudFile(deviceId, credentialInfo, remotePath, localPath, "", listener);
    }

    /**
     * Uploads the edited local index back to that day's remote path. Retry and DNS handling are
     * the same as in downloadIndexFile, except that the DNS server is switched only when a retry
     * is left.
     */
    public static void uploadIndexFile(final Context context, final int deviceId, String username, Calendar time, final XmCloudCredentialInfo credentialInfo, final CloudResultCallback callback) {
        String stringTime = TimeFormatter.formatCompactDate(time.getTimeInMillis());
        final String remotePath = stringTime + "/" + PolicyUtils.getDayIndexFileName(stringTime);
        final String localPath = PathUtil.getIndexFilePath(time);
        OnXmSimpleListener listener = new OnXmSimpleListener() {
            int count = 2;

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Three attempts in total. Once count reaches 0, the caller gets
                // RESULT_ERR_UPLOAD_FAIL.
                if (count-- > 0) {
                    if (xmErrInfo.errCode == 6 || xmErrInfo.errCode == 7) {
                        DnsUtils.rotateDnsServer(context, XmSystemImpl.getInstance().xmGetUserLoginCountry());
                    }
                    XmSystemImpl.getInstance().xmUploadCloudIndexFile(deviceId, credentialInfo, remotePath, localPath, DnsUtils.getDnsServer(context, XmSystemImpl.getInstance().xmGetUserLoginCountry()), this);
                } else {
                    callback.onResult(CloudDeleteError.RESULT_ERR_UPLOAD_FAIL);
                }
            }

            @Override
            public void onSuc() {
                callback.onSuccess();
            }
        };
        XmSystemImpl.getInstance().xmUploadCloudIndexFile(deviceId, credentialInfo, remotePath, localPath, "", listener);
    }

    /**
     * The request is always sent with the fixed api_type literal below, not the api_type argument,
     * and with no additional value, so the first attempt uses the key chosen by mode.
     */
    public static Map<Integer, XmCloudResult> queryCloudInformation(Context context, String region,
                                                                    boolean mode, String api_type, List<DeviceItem> deviceItemList, boolean newBindDevice) {
        return queryCloudInformationWithAdditional(context, region, mode, "C-BRG,UEA-ABRG", deviceItemList, null, newBindDevice);

    }

    /**
     * Returns a map from camera id to its cloud result. It returns null when the web reply and the
     * cache are both unusable, the server reports an error, or the JSON cannot be parsed. The
     * three preference keys (limit time, cached JSON and Monday stamp) are each suffixed with the
     * current user id.
     */
    private static Map<Integer, XmCloudResult> queryCloudInformationWithAdditional(Context context, String region,
                                                                                   boolean mode, String api_type, List<DeviceItem> deviceItemList, String additional, boolean newBindDevice) {
        Map<Integer, XmCloudResult> map = new HashMap<>();

        long time = System.currentTimeMillis();
        String content = "";
        String contentWeb = "";
        String contentLocal = "";
        boolean hasChange = false;
        // When the stored next-refresh time has passed, the cached JSON is cleared so it cannot be
        // used later. A missing limit entry forces a web query, provided PrefsUtils returns 0 when
        // the key is absent.
        if (PrefsUtils.getLong(context, "SP_KEY_QueryCloudInformation_Limit_Time" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId()) < time) {
            PrefsUtils.putString(context, "SP_KEY_QueryCloudInformation_Json" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), "");
            hasChange = true;
        }
        //新增设备
        if (newBindDevice) {
            hasChange = true;
        }

        if (CommonUtils.isMonday()) {
            //得到一天的时间戳
            long dayZero = System.currentTimeMillis() / (24 * 60 * 60 * 1000);
            //取出保存在本地的时间戳
            if (PrefsUtils.getLong(context, "SP_KEY_QueryCloudInformation_MondayTime" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId()) != dayZero) {
                PrefsUtils.putLong(context, "SP_KEY_QueryCloudInformation_MondayTime" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), dayZero);
                hasChange = true;
            }
        }
        if (hasChange) {
            String url_query_transfer_url;
            // The region check ignores case here. getTransferUrl compares "sh" exactly.
            if (region.toLowerCase().equals("sh")) {
                url_query_transfer_url = "https://app-cn.example:20443/Api/Api_Interactive";
            } else {
                url_query_transfer_url = "https://app-intl.example/Api/Api_Interactive";
            }

            String userName = AccountNameCodec.encode(XmSystemImpl.getInstance().xmGetCurAccount().getmUsername());

            String keyForm;

            //如果是尝试第二服务器时，使用additional作为时间验证；
            if (StringUtil.isNotEmpty(additional)) {
                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(additional);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                if (date == null)
                    return null;
                keyForm = DigestUtils.getKeyForDate(date);
            } else {
                keyForm = mode ? DigestUtils.getAltKey() : DigestUtils.getKey();
            }

            String lan = Locale.getDefault().getLanguage();

            String country = XmSystemImpl.getInstance().xmGetUserLoginCountry();

            // Gives "Android.33.001". Formatting that result again with no arguments leaves it
            // unchanged, because it contains no format specifiers.
            String api_version = String.format("Android.%1$s.001", "33");
            api_version = String.format(api_version);

            String deviceInfo = buildDeviceInfoJson(deviceItemList);

            String queryFormat = "name=%1$s&key=%2$s&lan=%3$s&app_id=%4$s&region=%5$s&api_version=%6$s&api_type=%7$s&device_info_list=%8$s";

            int app_id = 33;
            String param_query = String.format(queryFormat, userName, keyForm, lan, app_id, country, api_version, api_type, deviceInfo);

            contentWeb = HttpsUtils.postForm(url_query_transfer_url, param_query, 4000);
            // A failed first post is retried once with the other key of the pair, chosen by
            // inverting mode.
            if (TextUtils.isEmpty(contentWeb) || contentWeb.equals("Permission denied")) {
                keyForm = !mode ? DigestUtils.getAltKey() : DigestUtils.getKey();
                param_query = String.format(queryFormat, userName, keyForm, lan, app_id, country, api_version, api_type, deviceInfo);
                contentWeb = HttpsUtils.postForm(url_query_transfer_url, param_query, 4000);
            }

            content = contentWeb;

            AppLog.log("postHttpsContent from web content:" + content);
            Logger2.d("BizCloudStoreUtilTAG", "postHttpsContent from web content:" + content);
            Logger2.d("BizCloudStoreUtilTAG", "url:" + url_query_transfer_url);
            // request parameters carry the auth key, so only the url is logged
            AppLog.log("url:" + url_query_transfer_url);
        } else {
            content = PrefsUtils.getString(context, "SP_KEY_QueryCloudInformation_Json" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId());
            AppLog.log("from local content:" + content);
            Logger2.d("BizCloudStoreUtilTAG", "from local content:" + content);
        }


        //新增设备时，需跟本地数据合并()
        if (newBindDevice) {
            // For a newly bound device, the cached JSON is kept as a fallback source. An empty
            // cache becomes "{}" so the JSONObject built from it below parses.
            contentLocal = PrefsUtils.getString(context, "SP_KEY_QueryCloudInformation_Json" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId());
            if (TextUtils.isEmpty(contentLocal)) {
                contentLocal = "{}";
            }
            Logger2.d("BizCloudStoreUtilTAG", "new bind contentLocal:" + contentLocal);
        }

        if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
            AppLog.log("requestRenewal err!");
            Logger2.d("BizCloudStoreUtilTAG", "queryCloudInformation FAILED! " + content);
            //失败24小时后重试
            if (hasChange) {
                time = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
                PrefsUtils.putLong(context, "SP_KEY_QueryCloudInformation_Limit_Time" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), time);
            }
            // A new binding falls back to the cached JSON. Clearing hasChange keeps that old
            // content from being saved again with a new limit at the end.
            if (newBindDevice) {
                content = contentLocal;
                hasChange = false;
            } else {
                return null;
            }
        }

        Logger2.d("BizCloudStoreUtilTAG", "queryCloudInformation from:" + (hasChange ? "web, " : "loacl, ") + content);
        try {
            JSONObject perObject = new JSONObject(content);

            JSONObject perObjectLocal = null;
            if (newBindDevice) {
                perObjectLocal = new JSONObject(contentLocal);
            }

            // A "key error" from the first attempt leads to one more call that passes the server's
            // "additional" field. That call recomputes hasChange from preferences, which may now
            // differ because the Monday stamp and cleared cache were already written. Any other
            // error_msg sets the 24-hour back-off and returns null.
            if (content.contains("error_msg")) {
                String msgErr = perObject.getString("error_msg"), msgTrue = "key error";

                if (msgErr.equals(msgTrue) && !StringUtil.isNotEmpty(additional)) //另一服务器再试
                {
                    return queryCloudInformationWithAdditional(context, region, mode, api_type, deviceItemList, perObject.getString("additional"), newBindDevice);
                } else //失败24小时后重试
                {
                    if (hasChange) {
                        time = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
                        PrefsUtils.putLong(context, "SP_KEY_QueryCloudInformation_Limit_Time" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), time);
                    }
                    return null;
                }
            }

            Gson gson = new Gson();
            for (DeviceItem deviceItem : deviceItemList) {
                Logger2.d("BizCloudStoreUtilTAG", "device.uuid:" + deviceItem.getDevice().getmUuid());
                // The uuid is matched as a substring of the whole reply before its field is read.
                // A match that is not a top-level key makes getString throw, which ends in the
                // JSONException path.
                if (content.contains(deviceItem.getDevice().getmUuid())) {
                    String deviceContent = perObject.getString(deviceItem.getDevice().getmUuid());
                    if (StringUtil.isNotEmpty(deviceContent)) {
                        XmCloudResult cloudResult = gson.fromJson(deviceContent, XmCloudResult.class);
                        map.put(deviceItem.getDevice().getmCameraId(), cloudResult);
                    }
                }

                //新增设备的情况、并且未刷新WebApi用本地数据去补充返回结果集
                if (newBindDevice && !map.containsKey(deviceItem.getDevice().getmCameraId())
                        && contentLocal.contains(deviceItem.getDevice().getmUuid())) {
                    if (perObjectLocal != null) {
                        String deviceContent = perObjectLocal.getString(deviceItem.getDevice().getmUuid());
                        if (StringUtil.isNotEmpty(deviceContent)) {
                            XmCloudResult cloudResult = gson.fromJson(deviceContent, XmCloudResult.class);
                            map.put(deviceItem.getDevice().getmCameraId(), cloudResult);
                        }
                    }
                }
            }

            //更新限额
            if (hasChange) {
                // delay in minutes, at most one year
                time = 60 * 24 * 365L;
                for (int key : map.keySet()) {
                    if (map.get(key).getCloud() != null)
                        time = Math.min(time, map.get(key).getCloud().getDelay());
                    if (map.get(key).getUpdate() != null)
                        time = Math.min(time, map.get(key).getUpdate().getDelay());
                }
                time *= 60L * 1000L;
                time += System.currentTimeMillis();

                PrefsUtils.putLong(context, "SP_KEY_QueryCloudInformation_Limit_Time" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), time);

                // Only the web reply is cached, so entries that came only from the local copy for
                // a new binding are not written back.
                PrefsUtils.putString(context, "SP_KEY_QueryCloudInformation_Json" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), content);
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //失败24小时后重试
        if (hasChange) {
            time = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
            PrefsUtils.putLong(context, "SP_KEY_QueryCloudInformation_Limit_Time" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), time);
        }

        return null;
    }

    /**
     * Drops one device's entry from the cached JSON, keyed by its uuid. Any exception, for example
     * from an empty or unparseable cache, leaves the stored text as it was.
     */
    public static void removeCloudInformation(Context context, int cameraId) {
        String content = PrefsUtils.getString(context, "SP_KEY_QueryCloudInformation_Json" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId());
        String contentResult = "";
        Logger2.d("BizCloudStoreUtilTAG", "removeCloudInformation content:" + content);
        try {
            JSONObject perObject = new JSONObject(content);

            perObject.remove(XmSystemImpl.getInstance().xmFindDevice(cameraId).getmUuid());
            contentResult = perObject.toString();
            Logger2.d("BizCloudStoreUtilTAG", "removeCloudInformation contentResult:" + contentResult);
            PrefsUtils.putString(context, "SP_KEY_QueryCloudInformation_Json" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), contentResult);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the transfer endpoint for a region. Only the exact lowercase "sh" selects the first
     * host; every other value, including null-free variants in another case, gets the second.
     */
    public static String getTransferUrl(String region) {
        String url_query_transfer_url;
        if (region.equals("sh")) {
            url_query_transfer_url = "https://pay-cn.example:20001/Index/transfer_index";
        } else {
            url_query_transfer_url = "https://pay-intl.example/Index/transfer_index";
        }

        return url_query_transfer_url;
    }

    /**
     * Builds the form body for a cloud query and returns "" for a null or empty list. isStart
     * chooses which key of the pair is sent first.
     */
    public static String buildCloudQueryParams(Context context, boolean isStart,
                                               List<DeviceItem> deviceItemList) {
        if (deviceItemList == null || deviceItemList.size() == 0) {
            return "";
        }
        String userName = AccountNameCodec.encode(XmSystemImpl.getInstance().xmGetCurAccount()
                .getmUsername());
        String key = isStart ? DigestUtils.getAltKey() : DigestUtils.getKey();
        String lan = Locale.getDefault().getLanguage();
        String country = XmSystemImpl.getInstance().xmGetUserLoginCountry();

        String api_version = String.format("Android.%1$s.001", "33");
        api_version = String.format(api_version);

        // The zone is the raw offset from UTC in seconds, without daylight saving. For example,
        // UTC+8 gives 28800 and UTC-5 gives -18000.
        String strZoneTime = "" + (TimeZone.getDefault().getRawOffset() / 1000);
        String deviceInfo = buildDeviceInfoJsonWithServerCode(deviceItemList);
        int app_id = 33;
        String queryFormat = "name=%1$s&key=%2$s&lan=%3$s&app_id=%4$s&region=%5$s&api_version=%6$s&zone=%7$s&device_info_list=%8$s";
        String param_query = String.format(queryFormat, userName, key, lan, app_id, country, api_version, strZoneTime, deviceInfo);
        return param_query;
    }

    /**
     * Serializes the devices that are not shared into one JSON object keyed by uuid. Each value is
     * an array of four strings: camera id, name, local firmware version and device parameter. A
     * repeated uuid keeps the last device's array.
     */
    private static String buildDeviceInfoJson(List<DeviceItem> deviceItemList) {
        JSONObject deviceInfo = new JSONObject();
        for (int i = 0; i < deviceItemList.size(); i++) {
            if (!deviceItemList.get(i).getDevice().isShared()) {
                List<String> deviceValue = new ArrayList<String>();
                deviceValue.add("" + deviceItemList.get(i).getDevice().getmCameraId());
                deviceValue.add(deviceItemList.get(i).getDevice().getmName());
                deviceValue.add(XmSystemImpl.getInstance().xmGetInfoManager(deviceItemList.get(i).getDevice().getmCameraId()).xmGetLocalCameraVersion()); //当前固件版本
                deviceValue.add("" + deviceItemList.get(i).getDevice().getmDevPara());
                JSONArray jsonArray = new JSONArray(deviceValue);
                try {
                    deviceInfo.put(deviceItemList.get(i).getDevice().getmUuid(), jsonArray);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        Logger2.d("BizCloudStoreUtilTAG", "getDeviceInfo:" + deviceInfo.toString());
        return deviceInfo.toString();
    }

    /**
     * Same shape as buildDeviceInfoJson with two more entries per device: the server code, and
     * "on" or "off" depending on whether the item is checked.
     */
    private static String buildDeviceInfoJsonWithServerCode(List<DeviceItem> deviceItemList) {
        JSONObject deviceInfo = new JSONObject();
        for (int i = 0; i < deviceItemList.size(); i++) {
            if (!deviceItemList.get(i).getDevice().isShared()) {
                List<String> deviceValue = new ArrayList<String>();
                deviceValue.add("" + deviceItemList.get(i).getDevice().getmCameraId());
                deviceValue.add(deviceItemList.get(i).getDevice().getmName());
                deviceValue.add(XmSystemImpl.getInstance().xmGetInfoManager(deviceItemList.get(i).getDevice().getmCameraId()).xmGetLocalCameraVersion()); //当前固件版本
                deviceValue.add("" + deviceItemList.get(i).getDevice().getmDevPara());
                deviceValue.add(deviceItemList.get(i).getDevice().getmServerCode());
                deviceValue.add(deviceItemList.get(i).isChecked() ? "on" : "off");
                JSONArray jsonArray = new JSONArray(deviceValue);
                try {
                    deviceInfo.put(deviceItemList.get(i).getDevice().getmUuid(), jsonArray);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        Logger2.d("BizCloudStoreUtilTAG", "getDeviceInfo:" + deviceInfo.toString());
        return deviceInfo.toString();
    }

    /**
     * Asks the server to cancel the account and returns true only when result_code is 0. The login
     * country, matched to "cn" ignoring case, chooses the host, and passwordChanged chooses which
     * key is tried first.
     */
    public static final Boolean deleteAccount(String username, boolean passwordChanged) {
        String country = XmSystemImpl.getInstance().xmGetUserLoginCountry();
        String url_DeleteAccount;
        if (country.toLowerCase().equals("cn")) {
            url_DeleteAccount = "https://pay-cn.example:20001/Api/Api_cancellation_account";
        } else {
            url_DeleteAccount = "https://pay-intl.example/Api/Api_cancellation_account";
        }

        String keyFormat;
        keyFormat = passwordChanged ? DigestUtils.getAltKey() : DigestUtils.getKey();
        String param_del = String.format("name=%1$s&key=%2$s", username, keyFormat);
        // request parameters carry the auth key, so only the url is logged
        Logger2.d("BizCloudStoreUtilTAG", "BizCloudStoreUtil DeleteAccount url:" + url_DeleteAccount);
        String content = HttpsUtils.postForm(url_DeleteAccount, param_del);
        try {

            // An empty or "Permission denied" reply is retried once with the other key. A second
            // such reply returns false without any parsing.
            if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
                keyFormat = !passwordChanged ? DigestUtils.getAltKey() : DigestUtils.getKey();
                param_del = String.format("name=%1$s&key=%2$s", username, keyFormat);
                content = HttpsUtils.postForm(url_DeleteAccount, param_del);
                if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
                    return false;
                }
            }
            JSONObject perObject = new JSONObject(content);
            int resultCode = perObject.getInt("result_code");
            if (resultCode == 0) {
                return true;
            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 4G card details keyed by device uuid, taken from the per-uuid cache where present
     * and from the server for the rest. The caller's list is modified: devices found in the cache
     * are removed from it.
     */
    public static Map<String, Xm4GDeviceParam> get4GCardInfo(Context context, List<DeviceItem> deviceItemList) {
        AppLog.log("get4GCardInfo begin");
        Map<String, Xm4GDeviceParam> map = new HashMap<>();
        for (int i = 0; i < deviceItemList.size(); i++) {
            //先从本地得到卡的信息，本地存在就直接保存并从列表移除，其余设备统一向服务器请求
            String strCache = PrefsUtils.getString(context, "Key_4G_Card_param" + deviceItemList.get(i).getDevice().getmUuid());
            if (!TextUtils.isEmpty(strCache)) {
                Gson gson = new Gson();
                Xm4GDeviceParam xm4GDeviceParam = gson.fromJson(strCache, Xm4GDeviceParam.class);
                map.put(deviceItemList.get(i).getDevice().getmUuid(), xm4GDeviceParam);

                AppLog.log("get4GCardInfo from local uuid:" + deviceItemList.get(i).getDevice().getmUuid());
                // The index is decremented after removal so the element that shifted into slot i
                // is examined next. For example, with [A, B] where A is cached, i goes from 0 to
                // -1 and back to 0, which then checks B.
                deviceItemList.remove(i--);
            }
        }

        // If every device was cached, no request is made.
        if (deviceItemList.size() == 0) {
            return map;
        }

        String app_id = "33";
        String app_version = "" + AppUtils.getVersion(context);
        String template = "Android.%1$s.001";
        String api_version = String.format(template, app_id);
        api_version = String.format(api_version);

        String key = DigestUtils.getAltKey();
        String name = XmSystemImpl.getInstance().xmGetCurAccount().getmUsername();
        int user_id = XmSystemImpl.getInstance().xmGetCurAccount().getmUserId();

        // Reuses the cloud-query device JSON, so shared devices are never sent to this endpoint
        // and cannot get card details from it.
        String UUID_list = buildDeviceInfoJson(deviceItemList);
        String queryFormat = "app_id=%1$s&app_version=%2$s&api_version=%3$s&UUID_list=%4$s&key=%5$s&user_name=%6$s&user_id=%7$s";
        String content = HttpsUtils.postForm("https://pay-cn.example:20001/Api/Api_DcpAuth", String.format(queryFormat, app_id, app_version, api_version, UUID_list, key, name, user_id));

        // This call starts with the alternate key and falls back to the main key. If both attempts
        // fail, it returns null, which discards the entries already collected from the cache.
        if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
            key = DigestUtils.getKey();
            content = HttpsUtils.postForm("https://pay-cn.example:20001/Api/Api_DcpAuth", String.format(queryFormat, app_id, app_version, api_version, UUID_list, key, name, user_id));
            if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
                return null;
            }
        }
        AppLog.log("get4GCardInfo success content:" + content);
        try {
            JSONObject perObject = new JSONObject(content);
            int resultCode = perObject.getInt("result_code");
            if (resultCode == 0) {
                JSONObject jsonObject = perObject.getJSONObject("dcp_info");
                for (int i = 0; i < deviceItemList.size(); i++) {
                    // getString throws when a uuid is absent from dcp_info. That ends the loop in
                    // the catch below, and the map built up to that point is still returned.
                    if (!TextUtils.isEmpty(jsonObject.getString(deviceItemList.get(i).getDevice().getmUuid()))) {
                        JSONObject jsonObjectUUID = jsonObject.getJSONObject(deviceItemList.get(i).getDevice().getmUuid());
                        if (jsonObjectUUID != null) {
                            AppLog.log("get4GCardInfo dcp_info success!" + deviceItemList.get(i).getDevice().getmUuid());
                            Gson gson = new Gson();
                            Xm4GDeviceParam xm4GDeviceParam = new Xm4GDeviceParam();
                            xm4GDeviceParam.setImsi(jsonObjectUUID.getString("imsi"));
                            // The server's modulesn field is stored as cgsn, and the pair is
                            // cached under the uuid so later calls skip the request for that
                            // device.
                            xm4GDeviceParam.setCgsn(jsonObjectUUID.getString("modulesn"));
                            Logger2.d("BizCloudStoreUtilTAG", "xm4GDeviceParam:" + xm4GDeviceParam.getCgsn() + "," + xm4GDeviceParam.getImsi());
                            PrefsUtils.putString(context, "Key_4G_Card_param" + deviceItemList.get(i).getDevice().getmUuid(), gson.toJson(xm4GDeviceParam));
                            map.put(deviceItemList.get(i).getDevice().getmUuid(), xm4GDeviceParam);
                        } else {
                            AppLog.log("get4GCardInfo dcp_info failed!" + deviceItemList.get(i).getDevice().getmUuid());
                        }
                    }
                }
            } else {
                AppLog.log("get4GCardInfo content failed! msg:" + perObject.getString("msg"));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Reads the cached card details for one uuid, returning null when nothing is stored.
     */
    public static Xm4GDeviceParam getLocal4GCardParam(Context context, String uuid) {
        String strCache = PrefsUtils.getString(context, "Key_4G_Card_param" + uuid);
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(strCache)) {
            return gson.fromJson(strCache, Xm4GDeviceParam.class);
        }
        return null;
    }
}
