/*
 * Builds the list of alarm entries for one camera and one calendar day, and reports progress,
 * results and errors through the IndexAlarmFileCallback passed to the constructor. The entries can
 * come from a local database cache, from the camera's storage-card (TF) index, from the cloud
 * index, or from TF and cloud together. loadAlarms is the entry point. It picks a strategy from
 * the camera's reported version, or from its cloud order when no version is known, and queryAlarms
 * sends that choice to one of four handlers. The TF path asks the camera for an index file and
 * parses it; the cloud path checks the order, fetches a credential, then downloads and parses the
 * day's index file, and each network step retries on error. collectIndexes runs both paths in turn
 * while blocking on semaphores, mergeAlarms interleaves the two result lists, and the calendar
 * day, camera id and tfState field are shared by every step.
 */
package com.pelrelio.alarm.biz;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myutil.DnsUtils;
import com.pelrelio.myutil.PolicyUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.date.CalendarUtil;
import com.pelrelio.myutil.date.TimeConverter;
import com.pelrelio.myutil.date.TimeFormatter;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.CameraVersionHelper;
import com.nordaren.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AlarmManager {
    /**
     * Log prefix. The constructor replaces it with one that also carries the camera id and the
     * queried date, so each log line from this instance identifies its request.
     */
    private String tag = "BizAlarmManager";
    private Context context;
    private int userId;
    private String rootPath;
    private DeviceItem device;
    /**
     * The day being queried. Its date alone picks the TF and cloud index files, and comparing it
     * with today decides whether cached index files may be reused.
     */
    private Calendar calendar;

    private int cameraId;
    private IXmSystem xmSystem;
    private IXmInfoManager infoManager;
    /**
     * Receiver of every outcome. The paths below call onStatus, onResult, onFailure, onComplete
     * and onIndexList on it, often from inside library listener callbacks.
     */
    private IndexAlarmFileCallback callback;
    /**
     * Written by collectIndexes: 1 once the cloud order chain yields an index file location, 0
     * when that chain reports no record or fails. The combined-query handler reads it to choose
     * status 2 or 1 when nothing was found.
     */
    int tfState = -1;//0:无，1：存在

    /**
     * Requires non-null dev and date: the camera id is read from dev at once, and the date is
     * formatted into the tag. The info manager obtained here is bound to that camera id for the
     * life of this object.
     */
    public AlarmManager(Context ctx, int uid, String path, DeviceItem dev, Calendar date, IndexAlarmFileCallback cb) {
        context = ctx;
        userId = uid;
        rootPath = path;
        device = dev;
        calendar = date;

        cameraId = device.getDevice().getmCameraId();
        tag = "TAG_" + tag + ":cameraId=" + cameraId + ";calendar=" + TimeFormatter.formatDate(calendar.getTimeInMillis());
        xmSystem = XmSystemImpl.getInstance();
        infoManager = xmSystem.xmGetInfoManager(cameraId);

        callback = cb;
    }

    /**
     * A non-empty local version goes straight to version-based dispatch. Otherwise the cloud order
     * decides: a provider id above 0 forces the combined TF-and-cloud query with an empty version,
     * and any other result reports status 1, a failure and onResult(false).
     */
    public void loadAlarms() {
        String curVer = infoManager.xmGetLocalCameraVersion();
        if (!TextUtils.isEmpty(curVer)) {
            queryAlarms(curVer,false);
        } else {
            //获取不到当前版本，可能设备没有连接上。从xm服务器获取
            infoManager.xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
                @Override
                public void onSuc(XmCloudeOrderInfo xmCloudOrderInfo) {
                    handleCloudOrder(xmCloudOrderInfo);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    AppLog.log(tag + ";xmGetCameraVersionParall onErr errcode=" + xmErrInfo.errCode);
                    // The same failure sequence as the no-cloud branch below, except that the
                    // library's error code is passed on instead of 0.
                    callback.onStatus(1);
                    callback.onFailure(xmErrInfo.errCode, "");
                    callback.onResult(false);
                }

                public void handleCloudOrder(XmCloudeOrderInfo xmCloudeOrderInfo) {
                    if (xmCloudeOrderInfo.getCloud_provider_id() > 0) {
                        //有云服务
                        queryAlarms("",true);
                    } else {
                        //无云服务
                        callback.onStatus(1);
                        callback.onFailure(0,"offline and not cloud!");
                        callback.onResult(false);
                    }
                }
            });
        }
    }

    /**
     * 按设备版本获取报警索引，并通过回调通知刷新状态
     */
    private void queryAlarms(String version,boolean forceBoth) {
        //----------------------------------------------tf and cloud---------------------------------------------------
        PlaybackCallback cb = new PlaybackCallback() {
            // Strategy for versions that support both TF and cloud alarms. It first asks where the
            // camera stores records, and merges both sources only if that answer, or the
            // cloud-order fallback inside checkRecordStorage, allows it.
            @Override
            public void onStart() {
                //tf和cloud一起获取
                callback.onResult(true);
                // onFinish means the camera keeps both TF and cloud indexes. onFailure ends the
                // request with status 1. onStart continues with onStop() instead of failing.
                checkRecordStorage(new DownloadCallback() {
                    @Override
                    public void onFailure(long errCode, String err) {
                        AppLog.log(tag + ";getTfCloudBoth onErr1 errcode=" + errCode + ";errMsg=" + err);
                        callback.onStatus(1);
                        callback.onFailure(errCode, err);
                    }

                    @Override
                    public void onStart() {
                        AppLog.log(tag + ";getTfCloudBoth onOther");
                        // Reached when the storage location is unknown or not marked as both, or
                        // when only a valid cloud order was found.
                        onStop();
                    }

                    @Override
                    public void onFinish() {
                        // Status 3 is sent before the slow collection starts, because on this
                        // branch both sources are already known to be in use.
                        callback.onStatus(3);
                        collectIndexes(new CloudAlarmCallback() {
                            @Override
                            public void onFailure(long errCode, String err) {
                                AppLog.log(tag + ";getTfCloudBoth onErr2 errcode=" + errCode + ";errMsg=" + err);
                                callback.onFailure(errCode, err);
                            }

                            @Override
                            public void onComplete() {
                                AppLog.log(tag + ";getTfCloudBoth onEmpty1 ");
                                callback.onComplete();
                            }

                            @Override
                            public void onLoaded(List<XmCloudInfo> cloudList, List<XmAlarmFile> tfAlbumList) {
                                // collectIndexes uses onLoaded only when at least one of the two
                                // lists has entries.
                                mergeAlarms(cloudList, tfAlbumList, new IndexAlarmListCallback() {
                                    @Override
                                    public void onEmpty() {
                                        AppLog.log(tag + ";getTfCloudBoth onEmpty2 ");
                                        callback.onComplete();
                                    }

                                    @Override
                                    public void onIndexList(List<XmIndexAlarmFile> list) {
                                        AppLog.log(tag + ";getTfCloudBoth handleTfCloudBothAlarm onSuc ");
                                        callback.onIndexList(list);
                                    }
                                });
                            }
                        });
                    }
                });
            }

            // Database-cache strategy, also used as a fallback when the alarm-index flag is
            // missing. Only a checked device reads the cache. An unchecked one fails with code
            // 12005 and receives neither onComplete nor onIndexList.
            @Override
            public void onPause() {
                if (device.isChecked()) {
                    LogUtil.d("TAG_BizAlarmManager", "onDb,online");
                    callback.onStatus(0);
                    loadDbAlarms();
                } else {
                    //离线媒体库无数据
                    LogUtil.d("TAG_BizAlarmManager", "onDb,OFFline");
                    callback.onFailure(12005, "camera is offline");
                }
            }

            // TF-only strategy for older versions that support the storage-card index. Status 1
            // and onResult(false) are reported before any work starts.
            @Override
            public void onResume() {
                callback.onResult(false);
                callback.onStatus(1);
                // searchTfIndex supplies the file path and the day-start seconds. Parsing,
                // filtering to types 100 and above, and conversion follow in that order, and any
                // stage that ends up empty finishes with onComplete.
                searchTfIndex(new ResultCallback() {
                    @Override
                    public void onResultCode(int curTime, String indexPath) {
                        parseTfIndexFile(curTime, indexPath, new AlarmFileCallback() {
                            @Override
                            public void onFailure(long errCode, String err) {
                                AppLog.log(tag + ";analyzeTfIndexFile onErr errcode=" + errCode);
                                callback.onFailure(errCode, err);
                            }

                            @Override
                            public void onAlarmFileList(List<XmAlarmFile> tfIndexAlbumList) {
                                convertTfAlarms(tfIndexAlbumList, new IndexAlarmListCallback() {
                                    @Override
                                    public void onEmpty() {
                                        callback.onComplete();
                                    }

                                    @Override
                                    public void onIndexList(List<XmIndexAlarmFile> list) {
                                        callback.onIndexList(list);
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                                AppLog.log(tag + ";analyzeTfIndexFile onEmpty");
                                callback.onComplete();
                            }
                        });
                    }

                    @Override
                    public void onFailure(long errCode, String err) {
                        AppLog.log(tag + ";getTfIndex onErr errcode=" + errCode);
                        callback.onFailure(errCode, err);
                    }
                });
            }

            // Combined strategy without a storage-location check, also entered directly when
            // loadAlarms forces both sources. It blocks inside collectIndexes, then picks a status
            // from what each source returned.
            @Override
            public void onStop() {
                callback.onResult(true);
                collectIndexes(new CloudAlarmCallback() {
                    @Override
                    public void onFailure(long errCode, String err) {
                        AppLog.log(tag + ";getTfCloudBoth onErr errcode=" + errCode + ";errMsg=" + err);
                        callback.onStatus(2);
                        callback.onFailure(errCode, err);
                    }

                    @Override
                    public void onComplete() {
                        // When neither source found anything, a camera without the alarm-index
                        // flag in its device parameters falls back to the database cache instead
                        // of reporting an empty result.
                        if(isAlarmIndexUnsupported(version)){
                            //不支持报警索引时使用db缓存
                            onPause();
                            return;
                        }
                        AppLog.log(tag + ";getTfCloudBoth onEmpty ");
                        // tfState 1 means the cloud chain reached an index file even though no
                        // usable alarms came of it, so status 2 is sent. Otherwise status 1 is
                        // sent.
                        if (tfState == 1) {
                            callback.onStatus(2);
                        } else {
                            callback.onStatus(1);
                        }
                        callback.onComplete();
                    }

                    @Override
                    public void onLoaded(List<XmCloudInfo> cloudList, List<XmAlarmFile> tfAlbumList) {
                        //两部分报警结果
                        if(cloudList.isEmpty() == false && tfAlbumList.isEmpty() == false){
                            //都不为空
                            callback.onStatus(3);
                        }else if(cloudList.isEmpty() == false){
                            //有云端无tf
                            callback.onStatus(2);
                        }else {
                            //有tf 无云端
                            if(isAlarmIndexUnsupported(version)){
                                //不支持报警索引时使用db缓存
                                onPause();
                                return;
                            }
                            callback.onStatus(1);
                        }
                        mergeAlarms(cloudList, tfAlbumList, new IndexAlarmListCallback() {
                            @Override
                            public void onEmpty() {
                                callback.onComplete();
                            }

                            @Override
                            public void onIndexList(List<XmIndexAlarmFile> list) {
                                callback.onIndexList(list);
                            }
                        });
                    }
                });
            }
        };
        //------------------------------------------分发处理--------------------------------------------------------------------
        if(forceBoth){
            // The version string is empty on the forced path, so version checks are skipped
            // entirely.
            cb.onStop();
        }else {
            dispatchByVersion(version,cb);
        }
    }

    /**
     * Picks one strategy on cb. Versions below minCloudIpcVersion6 use the TF-only handler when
     * both the alarm-index flag in the device parameters and the network TF index feature are
     * present, and the database cache otherwise. Newer versions use the storage-checked combined
     * handler when both alarm sources are supported, and the unconditional combined handler
     * otherwise.
     */
    private void dispatchByVersion(String version,PlaybackCallback cb){
        //分发处理
        if (!CameraVersionHelper.isFeatureSupported(CameraVersionHelper.minCloudIpcVersion6, version)) {
            String devPara = device.getDevice().getmDevPara();
            if (infoManager.xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX, devPara)
                    && infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_NetTfIndexFile, version)) {
                //向设备查询存储卡索引文件
                cb.onResume();
            } else {
                //使用db缓存
                cb.onPause();
            }
        } else if (CameraVersionHelper.isBothTfCloudAlarmSupported(version)) {
            cb.onStart();
        } else {
            cb.onStop();
        }
    }

    /**
     * Reads only the flag in the device parameters. The version argument is not consulted, so the
     * answer is the same for any version passed in.
     */
    private boolean isAlarmIndexUnsupported(String version) {
        String devPara = device.getDevice().getmDevPara();
        return !infoManager.xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX, devPara);
    }

    /**
     * db缓存
     */
    private void loadDbAlarms() {
        // fillDayBoundsWithOffset writes the day's begin into slot 0 and its end into slot 1. The
        // query uses the current account's user id from the system, not the userId field. A null
        // or empty result reports onComplete; otherwise each row is wrapped unchanged in an
        // XmIndexAlarmFile, in database order.
        IXmSystem xmSystem = XmSystemImpl.getInstance();
        IAlarmDao dao = DbAccessor.getAlarmDao(context.getApplicationContext());
        long[] beginTime_endTime = new long[2];
        TimeConverter.fillDayBoundsWithOffset(calendar, beginTime_endTime);
        List<DbXmAlarm> dbAlarmList = dao.queryByCameraIdAndTime(xmSystem.xmGetCurAccount().getmUserId(), cameraId, beginTime_endTime[0], beginTime_endTime[1]);
        if (dbAlarmList == null || dbAlarmList.isEmpty()) {
            //db media empty
            AppLog.log(tag + ";handleDbAlarm data empty");
            callback.onComplete();
        } else {
            List<XmIndexAlarmFile> indexList = new ArrayList<>();
            for (DbXmAlarm alarm : dbAlarmList) {
                XmIndexAlarmFile item = new XmIndexAlarmFile();
                item.setAlarm(alarm);
                indexList.add(item);
            }
            AppLog.log(tag + ";handleDbAlarm data size=" + indexList.size());
            callback.onIndexList(indexList);
        }
    }

    //---------------------------------tf-------------------------------------------------------------------
    /**
     * 查询当前天可播放的录像索引文件
     */
    private void searchTfIndex(ResultCallback cb) {
        XmShmTime startTime = new XmShmTime();
        startTime.setnYear(calendar.get(Calendar.YEAR));
        // Calendar months count from 0, while the value sent in XmShmTime counts from 1, so a
        // January date is sent as month 1.
        startTime.setnMonth(calendar.get(Calendar.MONTH) + 1);
        startTime.setnDay(calendar.get(Calendar.DAY_OF_MONTH));
        Calendar fullCalendar = CalendarUtil.startOfDay(calendar);
        // The local index path is keyed by user, camera and the start of the day, so every query
        // for the same day shares one file.
        final String path = PathUtil.getTfIndexPath(userId, cameraId, fullCalendar.getTimeInMillis());
        // 期望每天返回的索引开始时间都是当天零点
        final int curTime = (int) (fullCalendar.getTimeInMillis() / 1000);
        //今天的录像索引是滚动的，每次都向设备查询
        boolean needSearch = CalendarUtil.isSameDay(calendar, Calendar.getInstance());
        if (!needSearch) {
            /**
             * 检测是否之前有获取过该索引文件，
             * 1.如果从没获取过，就向设备查询该索引文件
             * 2.之前获取过，不向设备请求，直接使用本地
             */
            boolean fullDay = XmSystemImpl.getInstance().xmIsFullDayIndex(path);
            // A past day is fetched again only when its file was never marked full-day and the
            // device is checked. For an unchecked device, whatever local file exists is used, even
            // if none was ever downloaded.
            needSearch = fullDay == false && device.isChecked();
        }
        if (needSearch) {
            // The listener only signals completion. The index data is written to the file at path,
            // which parseTfIndexFile then reads.
            xmSystem.xmSearchTfIndexFile(cameraId, startTime, path, new OnXmSimpleListener() {

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    cb.onFailure(xmErrInfo.errCode, "");
                }

                @Override
                public void onSuc() {
                    cb.onResultCode(curTime,path);
                }
            });
        }else {
            // Reusing the local file still goes through onResultCode, so callers take the same
            // parse path either way.
            cb.onResultCode(curTime,path);
        }
    }

    /**
     * 非当天的索引文件标记为完整一天的索引，然后加载索引文件，解析成本地保存的索引
     *
     * @param curTime
     * @param path
     */
    private void parseTfIndexFile(int curTime, String path, AlarmFileCallback cb) {
        // The descriptor tells the parser which user, camera and day the file at path belongs to.
        // curTime is the day start in seconds, as computed by searchTfIndex.
        XmAllNetTfIndexFile xmAllNetTfIndexFile = new XmAllNetTfIndexFile();
        xmAllNetTfIndexFile.setDevice_id(cameraId);
        xmAllNetTfIndexFile.setUser_id(userId);
        xmAllNetTfIndexFile.setDayTime(curTime);
        Time time3 = new Time();
        time3.set(curTime * 1000L);
        xmSystem.xmParseTFIndexFile(xmAllNetTfIndexFile, path, new OnXmListener<List<XmAlarmFile>>() {
            @Override
            public void onSuc(List<XmAlarmFile> list) {
                // Marking a past day full-day here is what lets the next searchTfIndex for that
                // day skip the device. Today is never marked.
                if (CalendarUtil.isSameDay(calendar, Calendar.getInstance()) == false && device.isChecked()) {
                    //当天不需要设置，但是每次请求；非当天不用设置，但是需要请求设备。所以此处要根据需要操作
                    XmSystemImpl.getInstance().xmSetIsFullDayIndex(path);
                }
                handleTfAlarms(list);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                cb.onFailure(xmErrInfo.errCode, xmErrInfo.discribe);
            }

            public void handleTfAlarms(List<XmAlarmFile> list) {
                if (list == null || list.isEmpty()) {
                    cb.onComplete();
                } else {//tf index file
                    //移除类型小于100的报警
                    for (int i = list.size() - 1; i >= 0; i--) {
                        // Walking backwards keeps each removal from shifting entries not yet
                        // visited. The parser's list is filtered in place: for types 5, 100 and
                        // 101, only 100 and 101 remain.
                        if (list.get(i).getAlarm_type() < 100) {
                            list.remove(i);
                        }
                    }
                    // Filtering can empty a non-empty list, and that case is reported as
                    // onComplete, the same as an empty parse.
                    if (list.isEmpty()) {
                        cb.onComplete();
                    } else {
                        cb.onAlarmFileList(list);
                    }
                }
            }
        });
    }

    /**
     * Converts raw TF entries into index entries and drops any whose type fails isValidAlarmType.
     * Each kept entry copies the type and the start and end seconds, and is marked file type 0.
     * onEmpty is sent both for empty input and when every entry is dropped.
     */
    private void convertTfAlarms(List<XmAlarmFile> alarmList, IndexAlarmListCallback cb) {
        if (alarmList == null || alarmList.isEmpty()) {
            //TF empty
            AppLog.log(tag + ";handleTFAlarm empty");
            cb.onEmpty();
        } else {
            List<XmIndexAlarmFile> indexFiles = new ArrayList<>();
            for (XmAlarmFile alarmFile : alarmList) {
                int alarmType = alarmFile.getAlarm_type();
                if (XmIndexAlarmFile.isValidAlarmType(alarmType) == false) {
                    continue;
                }
                XmIndexAlarmFile indexFile = new XmIndexAlarmFile();
                indexFile.setCameraId(cameraId);
                indexFile.setRawAlarmType(alarmType);
                indexFile.setBeginTime(alarmFile.getStartTime());
                indexFile.setEndTime(alarmFile.getEndTime());
                //TF==0,Cloud==1
                indexFile.setFileType(0);
                indexFiles.add(indexFile);
            }
            if (indexFiles.isEmpty()) {
                cb.onEmpty();
            } else {
                cb.onIndexList(indexFiles);
            }
        }
    }

    //---------------------------------------------cloud-----------------------------------------------------------------------------------
    private void fetchCloudIndex(RecordQueryCallback cb) {
        // Starts the cloud chain of order check, credential, and index download. Each step hands
        // its result to the next through a RecordQueryCallback, and the chain ends in onQuery,
        // onNoRecord or onFailure on cb.
        getCloudOrderIndex(cb);
    }

    /**
     * 获取云端存储索引文件。
     */
    private void getCloudOrderIndex(RecordQueryCallback cb) {

        String deviceKey = PathUtil.getDeviceKey(cameraId);
        OnXmListener queryOrderCallback = new OnXmListener<XmCloudeOrderInfo>() {
            // self lets the timer task hand this same listener to the retry request, so the
            // counter and timer are shared across attempts.
            OnXmListener self = this;
            // Decremented on each error. Starting from 3, the request is retried three times, each
            // 500 ms after the error on this listener's timer, and a fourth error reports
            // onNoRecord.
            int count = 3;
            Timer timer = new Timer();

            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudOrderInfo) {
                handleOrder(xmCloudOrderInfo);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                AppLog.log("getCloudIndex_order err:" + xmErrInfo.errCode);
                if (count-- > 0) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            infoManager.xmGetCloudOrderFromServer(deviceKey, self);
                        }
                    }, 500);
                } else {
                    cb.onNoRecord();
                }
            }

            public void handleOrder(XmCloudeOrderInfo xmCloudeOrderInfo) {
                AppLog.log("getCloudIndex_order onSuc:" + xmCloudeOrderInfo.getCloud_provider_id());
                // Provider id 0 ends the chain as onNoRecord. Any other value makes config be
                // split on the pipe character. Its second field must then be present and numeric,
                // because it is read as a count of days.
                if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                    String regex="\\|";
                    String[] strArray = xmCloudeOrderInfo.getConfig().split(regex);
                    // Example: config "a|7" with now at 1,000,000 s gives expired_time 1,000,000 -
                    // 604,800 = 395,200, and the queried instant must be later than that.
                    int expired_time = (int) (System.currentTimeMillis() / 1000 - Integer.valueOf(strArray[1]) * 24 * 60 * 60);
                    // The calendar's own instant is compared, not the start of its day, so near
                    // the boundary a day can be accepted or refused depending on its time of day.
                    long queryTime = calendar.getTimeInMillis() / 1000;
                    //根据查询的日期是否在保存期限内，设置查询部分
                    if (queryTime > expired_time) {
                        Time tmp_t = new Time();
                        tmp_t.set(calendar.getTimeInMillis());//days
                        //to server query
                        Time startTime = new Time();
                        Time endTime = new Time();
                        // Time.set takes second, minute and hour first, so these values bound the
                        // queried day at 00:00:00 and 23:59:59 in the default time zone.
                        startTime.set(0, 0, 0, tmp_t.monthDay, tmp_t.month, tmp_t.year);
                        endTime.set(59, 59, 23, tmp_t.monthDay, tmp_t.month, tmp_t.year);
                        // The compact date string names both the remote folder and the local index
                        // directory, and PolicyUtils derives the index file name from it. An empty
                        // name ends the chain with onFailure(0, "").
                        String format = CommonUtils.formatDateCompact(tmp_t.toMillis(false));
                        String cloudIndexFileName = PolicyUtils.getDayIndexFileName(format);
                        if (TextUtils.isEmpty(cloudIndexFileName)) {
                            cb.onFailure(0,"");
                            return;
                        }
                        String playbackPath = PathUtil.getCloudIndexDir(rootPath, cameraId, format);
                        playbackPath = playbackPath + File.separator;
                        String indexFilePath = playbackPath + cloudIndexFileName;
                        boolean tryDownIndex;
                        boolean isToday = CalendarUtil.isSameDay(calendar, Calendar.getInstance());
                        if (!isToday) {
                            //当天索引可能会新增，非当天的索引肯定不会在更新了，减少不必要的请求可提升用户体验
                            tryDownIndex = XmSystemImpl.getInstance().xmIsFullDayIndex(indexFilePath) == false;
                        }else {
                            tryDownIndex=true;
                        }
                        // When the local file is reused, onQuery is sent at once with the same day
                        // bounds that a download would give.
                        if(tryDownIndex){
                            fetchCloudCredential(format, indexFilePath, playbackPath, startTime, endTime,tmp_t, new RecordQueryCallback() {
                                @Override
                                public void onQuery(String idxFilePath, String playPath, Time begin, Time end) {
                                    // Forwards this method's own day bounds, which carry the same
                                    // values as the ones passed down the chain.
                                    cb.onQuery(idxFilePath, playPath, startTime, endTime);
                                }

                                @Override
                                public void onNoRecord() {
                                    cb.onNoRecord();
                                }

                                @Override
                                public void onFailure(long errCode, String err) {
                                    cb.onFailure(errCode, err);
                                }
                            });
                        }else {
                            cb.onQuery(indexFilePath, playbackPath, startTime, endTime);
                        }
                    } else {
                        // A day older than the retention window fails with code 0 instead of
                        // onNoRecord. collectIndexes sets tfState to 0 in both cases.
                        cb.onFailure(0,"");
                    }
                } else {
                    AppLog.log("getCloudIndex_order onNotCloud:");
                    cb.onNoRecord();
                }
            }
        };

        // The first request. Later attempts come only from onErr.
        infoManager.xmGetCloudOrderFromServer(deviceKey, queryOrderCallback);
    }

    /**
     * 获取云端存储凭证
     */
    private void fetchCloudCredential(String dayFormat, String indexFilePath, String playbackPath, Time startTime, Time endTime,Time tmp_t, RecordQueryCallback cb) {
        // Fetches a credential for the day in tmp_t, using the same rule as the order query: three
        // retries, 500 ms apart. The credential is then passed to downloadCloudIndexFile. When the
        // retries run out, the result is onNoRecord, not onFailure.
        OnXmListener queryCredentialCallback = new OnXmListener<XmCloudCredentialInfo>() {
            public int count = 3;
            OnXmListener self = this;
            Timer timer = new Timer();
            @Override
            public void onSuc(XmCloudCredentialInfo credentialInfo) {
                handleCredential(credentialInfo);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                AppLog.log("getCloudIndex_credential err:" + xmErrInfo.errCode);
                if (count-- > 0) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            infoManager.xmGetCloudCredentialInfoParall(self, tmp_t);
                        }
                    }, 500);
                } else {
                    cb.onNoRecord();
                }
            }

            public void handleCredential(XmCloudCredentialInfo xmCloudCredentialInfo) {
                AppLog.log("getCloudIndex_credential onSuc:");
                downloadCloudIndexFile(xmCloudCredentialInfo, dayFormat, indexFilePath, playbackPath, startTime, endTime, new RecordQueryCallback() {
                    @Override
                    public void onQuery(String idxFilePath, String playPath, Time startTime, Time endTime) {
                        cb.onQuery(idxFilePath, playPath, startTime, endTime);
                    }

                    @Override
                    public void onNoRecord() {
                        cb.onNoRecord();
                    }

                    @Override
                    public void onFailure(long errCode, String err) {
                        cb.onFailure(errCode, err);
                    }
                });
            }
        };
        infoManager.xmGetCloudCredentialInfoParall(queryCredentialCallback, tmp_t);
    }

    /**
     * 根据获得的云端存储凭证，下载索引文件到手机本地
     *
     */
    private void downloadCloudIndexFile(XmCloudCredentialInfo credentialInfo, String dayFormat, String indexFilePath, String playbackPath, Time startTime, Time endTime, RecordQueryCallback cb) {
        // The remote object is the index file name inside a folder named by the compact day
        // string. It is saved locally at indexFilePath.
        String remoteIndexFile = dayFormat + "/" + PolicyUtils.getDayIndexFileName(dayFormat);;

        OnXmSimpleListener downcloudFileCallback = new OnXmSimpleListener() {
            OnXmSimpleListener self = this;
            int count = 3;
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                AppLog.log("getCloudIndex_file err:" + xmErrInfo.errCode);
                if (count-- > 0) {
                    // Error codes 6 and 7 rotate the DNS server chosen for the login country
                    // before the retry. Other errors retry with the current server.
                    if (xmErrInfo.errCode == 6 || xmErrInfo.errCode == 7) {
                        DnsUtils.rotateDnsServer(context, XmSystemImpl.getInstance().xmGetUserLoginCountry());
                    }
                    // Unlike the order and credential listeners, each retry here creates its own
                    // Timer.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Retries pass the DNS server looked up for the login country, while
                            // the first attempt below passes an empty string.
                            AppLog.log("getCloudIndex_file dns:" + DnsUtils.getDnsServer(context, XmSystemImpl.getInstance().xmGetUserLoginCountry()));
                            xmSystem.xmDowncloudFileParall(cameraId, credentialInfo, remoteIndexFile, indexFilePath, DnsUtils.getDnsServer(context, XmSystemImpl.getInstance().xmGetUserLoginCountry()), self);
                        }
                    }, 500);
                } else {
                    // After three failed retries, the download ends as onNoRecord.
                    cb.onNoRecord();
                }
            }

            @Override
            public void onSuc() {
                AppLog.log("getCloudIndex_file onSuc:");
                // Hands back the local file, its folder and the day bounds, which
                // parseCloudIndexFile then reads.
                cb.onQuery(indexFilePath, playbackPath, startTime, endTime);
            }
        };
        xmSystem.xmDowncloudFileParall(cameraId, credentialInfo, remoteIndexFile, indexFilePath, "", downcloudFileCallback);
    }

    /**
     * 本地加载云端存储索引文件
     *
     */
    private void parseCloudIndexFile(String indexFilePath, String playbackPath, Time startTime, Time endTime, CloudListCallback cb) {
        // A missing file is reported as onFailure(0, ""), which collectIndexes handles exactly
        // like an empty result.
        if (new File(indexFilePath).exists()) {
            if (CalendarUtil.isSameDay(calendar, Calendar.getInstance()) == false) {
                //当天不需要设置，但是每次请求；非当天不用设置，但是需要请求设备。所以此处要根据需要操作
                XmSystemImpl.getInstance().xmSetIsFullDayIndex(indexFilePath);
            }
            // The parser reads from the playback folder rather than the single file, limited to
            // the day bounds converted from milliseconds to seconds.
            List<XmCloudInfo> xmCloudInfoList = XmSystemImpl.getInstance().parseCloudFileByIndex(playbackPath, startTime.toMillis(false) / 1000, endTime.toMillis(false) / 1000);
            if (xmCloudInfoList != null && !xmCloudInfoList.isEmpty()) {
                //移除类型小于100的报警
                for (int i = xmCloudInfoList.size() - 1; i >= 0; i--) {
                    // Same in-place backward filter as on the TF path: only types 100 and above
                    // remain, and a list emptied by it is reported as onComplete.
                    if (xmCloudInfoList.get(i).getAlarmType() < 100) {
                        xmCloudInfoList.remove(i);
                    }
                }
                if (xmCloudInfoList != null && !xmCloudInfoList.isEmpty()) {
                    cb.onCloudList(xmCloudInfoList);
                } else {
                    cb.onComplete();
                }
            } else {
                cb.onComplete();
            }
        } else {
            cb.onFailure(0,"");
        }
    }

    /**
     * Builds cloud-only index entries. A valid alarm opens a group marked file type 1, with its
     * own path as file name, and type-100 records after it extend the group. alarmCount includes
     * the opening alarm, so only the first two type-100 records move the end time and join the
     * file list. For example, alarm(10-20), 100(20-30), 100(30-40), 100(40-50) gives a group
     * ending at 40.
     */
    private void groupCloudAlarms(List<XmCloudInfo> xmCloudInfoList, IndexAlarmListCallback cb) {
        //每个有效报警开始一组，其后的类型100记录最多合并3条到该组
        List<XmCloudInfo> tmpInfoList = new ArrayList<>();
        List<XmIndexAlarmFile> tmpAlarms = new ArrayList<>();
        boolean isLastAlarm = false;
        int alarmCount = 0;
        for (final XmCloudInfo info : xmCloudInfoList) {
            int alarmType = info.getAlarmType();
            if (XmIndexAlarmFile.isValidAlarmType(alarmType)) {
                // Before a new group starts, the previous group's file list is rebuilt from every
                // record gathered for it. This replaces the one-entry list it received when it was
                // created.
                if (isLastAlarm) {
                    //merge last alarm objects to last group
                    List<XmRemoteFile> remoteFileList = toRemoteFiles(tmpInfoList);
                    tmpAlarms.get(tmpAlarms.size() - 1).setRemoteFiles(remoteFileList);
                }
                //create new group beginning with this alarm
                tmpInfoList.clear();
                XmIndexAlarmFile alarmFile = new XmIndexAlarmFile();
                alarmFile.setCameraId(cameraId);
                alarmFile.setRawAlarmType(alarmType);
                alarmFile.setBeginTime(info.getBegintime());
                alarmFile.setEndTime(info.getEndtime());
                //TF==0,Cloud==1
                alarmFile.setFileType(1);
                alarmFile.setFileName(info.getCloudFilePath());
                tmpAlarms.add(alarmFile);

                tmpInfoList.add(info);
                // Each group gets a file list at once, so a lone alarm at the end of the input
                // still carries its own file.
                List<XmRemoteFile> remoteFileList = toRemoteFiles(tmpInfoList);
                alarmFile.setRemoteFiles(remoteFileList);
                isLastAlarm = true;
                alarmCount = 1;
            } else if (alarmType == 100 && isLastAlarm) {
                alarmCount++;
                XmIndexAlarmFile groupAlarm = tmpAlarms.get(tmpAlarms.size() - 1);
                if (alarmCount <= 3) {
                    groupAlarm.setEndTime(info.getEndtime());
                    tmpInfoList.add(info);
                }
                //last info, add remotefiles to group end info
                if (xmCloudInfoList.indexOf(info) == xmCloudInfoList.size() - 1) {
                    List<XmRemoteFile> remoteFileList = toRemoteFiles(tmpInfoList);
                    groupAlarm.setRemoteFiles(remoteFileList);
                }
            } else {
                // A record that is neither a valid alarm nor type 100 finalises the open group's
                // files. Type-100 records after it are ignored until the next valid alarm.
                if (isLastAlarm) {
                    tmpAlarms.get(tmpAlarms.size() - 1).setRemoteFiles(toRemoteFiles(tmpInfoList));
                }
                isLastAlarm = false;
            }
        }
        if (tmpAlarms.isEmpty()) {
            cb.onEmpty();
        } else {
            cb.onIndexList(tmpAlarms);
        }
    }

    //--------------------------------------------tf & cloud----------------------------------------------------------------------------------
    private void checkRecordStorage(DownloadCallback cb) {
        // Asks the camera where recordings are kept. A null reply, or one not flagged as keeping
        // both TF and cloud indexes, gives onStart; a reply flagged as both gives onFinish. If the
        // camera cannot answer, the cloud order decides: a non-zero provider with an order end
        // time later than now gives onStart, and anything else gives onFailure(-1).
        infoManager.xmGetRecordStorageLocation(new OnXmListener<XmRecordStorageLocation>() {
            @Override
            public void onSuc(XmRecordStorageLocation xmRecordStorageLocation) {
                handleLocation(xmRecordStorageLocation);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                //不支持存储区域设置的先检测服务订单
                infoManager.xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
                    @Override
                    public void onSuc(XmCloudeOrderInfo xmCloudOrderInfo) {
                        handleCloudOrder(xmCloudOrderInfo);
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        cb.onFailure(xmErrInfo.errCode, xmErrInfo.discribe);
                    }

                    public void handleCloudOrder(XmCloudeOrderInfo xmCloudeOrderInfo) {
                        if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                            // Example: an end time of 2,000 s against a current time of 1,500 s
                            // passes. An end time of 1,500 s does not, because the test is strict.
                            int now = (int) (System.currentTimeMillis() / 1000);
                            if (xmCloudeOrderInfo.getOrder_end_time() > now) {
                                cb.onStart();
                                return;
                            }
                        }
                        cb.onFailure(-1,"no cloud order or order is time out!");
                    }
                });
            }

            public void handleLocation(XmRecordStorageLocation xmRecordStorageLocation) {
                if (xmRecordStorageLocation == null) {
                    cb.onStart();
                } else {
                    if (xmRecordStorageLocation.isTfCloudIndexBoth()) {
                        cb.onFinish();
                    } else {
                        cb.onStart();
                    }
                }
            }
        });
    }

    /**
     * Runs the cloud and TF queries one after the other and blocks the calling thread for up to 15
     * s on each. The cloud semaphore is created with one permit and taken at once, and the TF
     * semaphore starts with none. Each query's callback must release its own semaphore exactly
     * once, and the following tryAcquire waits for that release.
     */
    private void collectIndexes(CloudAlarmCallback cb) {
        // Each list is written only inside callbacks that run before their semaphore is released.
        // If the library delivers these callbacks on the thread that called this method, each wait
        // can only end by timeout.
        List<XmCloudInfo> cloudInfoList = new ArrayList<>();
        List<XmAlarmFile> tfAlarmList = new ArrayList<>();

        Semaphore downloadSemaphore = new Semaphore(1);
        try {
            // Taking the only permit here makes the later tryAcquire wait until one of the cloud
            // callbacks releases it.
            downloadSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        fetchCloudIndex(new RecordQueryCallback() {
            @Override
            public void onQuery(String indexFilePath, String playbackPath, Time startTime, Time endTime) {
                // tfState records whether the cloud order chain reached an index file, whatever
                // the parse then finds.
                tfState = 1;
                parseCloudIndexFile(indexFilePath, playbackPath, startTime, endTime, new CloudListCallback() {
                    @Override
                    public void onFailure(long errCode, String err) {
                        downloadSemaphore.release();
                    }

                    @Override
                    public void onCloudList(List<XmCloudInfo> list) {
                        if (list != null) {
                            cloudInfoList.addAll(list);
                        }
                        downloadSemaphore.release();
                    }

                    @Override
                    public void onComplete() {
                        downloadSemaphore.release();
                    }
                });
            }

            @Override
            public void onNoRecord() {
                tfState = 0;
                downloadSemaphore.release();
            }

            @Override
            public void onFailure(long errCode, String err) {
                tfState = 0;
                downloadSemaphore.release();
            }
        });
        boolean isRequestEnable = false;
        try {
            // false means the cloud chain did not finish within 15 s. The TF query still runs, and
            // the TF wait below overwrites this value, so only that wait decides success.
            isRequestEnable = downloadSemaphore.tryAcquire(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Starts with no permit, so the TF wait succeeds only after one of the TF callbacks
        // releases it.
        Semaphore tfSemaphore = new Semaphore(0);
        searchTfIndex(new ResultCallback() {
            @Override
            public void onResultCode(int curTime, String path) {
                parseTfIndexFile(curTime, path, new AlarmFileCallback() {
                    @Override
                    public void onFailure(long errCode, String err) {
                        tfSemaphore.release();
                    }

                    @Override
                    public void onAlarmFileList(List<XmAlarmFile> tfIndexAlbumList) {
                        if (tfIndexAlbumList != null) {
                            tfAlarmList.addAll(tfIndexAlbumList);
                        }
                        tfSemaphore.release();
                    }

                    @Override
                    public void onComplete() {
                        tfSemaphore.release();
                    }
                });
            }

            @Override
            public void onFailure(long errCode, String err) {
                tfSemaphore.release();
            }
        });
        try {
            isRequestEnable = tfSemaphore.tryAcquire(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // On success, the taken permit is returned and the lists are passed on. onComplete is sent
        // when both lists are empty; otherwise onLoaded receives both lists, either of which may
        // be empty.
        if (isRequestEnable) {
            tfSemaphore.release();
            if (cloudInfoList.isEmpty() && tfAlarmList.isEmpty()) {
                cb.onComplete();
            } else {
                cb.onLoaded(cloudInfoList, tfAlarmList);
            }
        } else {
            //等待超时
            cb.onFailure(0,"isRequestEnable false");
        }
    }

    /**
     * Combines the two result lists. If only one list has entries, that source is converted alone.
     * Otherwise both lists are walked together like a merge of two sequences, so the output keeps
     * time order only if each input is already ordered by start time. The callers shown never pass
     * two empty lists.
     */
    private void mergeAlarms(List<XmCloudInfo> cloudList, List<XmAlarmFile> tfAlbumList, IndexAlarmListCallback cb) {
        if (cloudList.isEmpty() && tfAlbumList.isEmpty() == false) {
            //--------------------------------------tf----------------------------------
            convertTfAlarms(tfAlbumList, new IndexAlarmListCallback() {
                @Override
                public void onEmpty() {
                    cb.onEmpty();
                }

                @Override
                public void onIndexList(List<XmIndexAlarmFile> tfAlarms) {
                    cb.onIndexList(tfAlarms);
                }
            });
        } else if (cloudList.isEmpty() == false && tfAlbumList.isEmpty()) {
            //--------------------------------------cloud----------------------------------
            groupCloudAlarms(cloudList, new IndexAlarmListCallback() {
                @Override
                public void onEmpty() {
                    cb.onEmpty();
                }

                @Override
                public void onIndexList(List<XmIndexAlarmFile> cloudIndexAlarms) {
                    cb.onIndexList(cloudIndexAlarms);
                }
            });
        } else {
            //--------------------------------------merge---------------------------------------
            List<XmIndexAlarmFile> mergeIndexAlarms = new ArrayList<>();
            final int oneCloudBegin = 0;
            XmCloudInfo xmCloudInfo = cloudList.get(oneCloudBegin);
            XmAlarmFile alarmFile = tfAlbumList.get(0);
            int cloudTfBegin = Math.min(xmCloudInfo.getBegintime(), alarmFile.getStartTime()) / 60;

            Iterator<XmCloudInfo> cloudInterator = cloudList.iterator();
            Iterator<XmAlarmFile> tfInterator = tfAlbumList.iterator();
            XmCloudInfo cloudInfo = cloudInterator.hasNext() ? cloudInterator.next() : null;
            XmAlarmFile tfInfo = tfInterator.hasNext() ? tfInterator.next() : null;
            int type = 0;
            // Each round compares the current TF start with the cloud start floored to its minute:
            // type 3 if they are equal, 2 if the cloud minute is earlier, 1 if the TF entry is
            // earlier, and 0 once both lists are used up. Example: a cloud begin of 3,725 s floors
            // to 3,720, so a TF start of 3,720 gives 3, 3,780 gives 2 and 3,600 gives 1.
            while (true) {
                if (cloudInfo != null) {
                    if (tfInfo != null) {
                        //compare only time,not need type
                        int compareTime = cloudInfo.getBegintime() / 60 * 60;
                        if (tfInfo.getStartTime() == compareTime) {
                            type = 3;//
                        } else if (tfInfo.getStartTime() > compareTime) {
                            type = 2;//
                        } else {
                            type = 1;//
                        }
                    } else {
                        type = 2;
                    }
                } else {
                    if (tfInfo != null) {
                        type = 1;
                    } else {
                        type = 0;
                    }
                }
                if (type == 0) {
                    break;
                }
                // A TF entry with an invalid type is skipped but still uses up its turn. When the
                // cloud minute matches, the entry becomes file type 3.
                if (type == 1 || type == 3) {
                    //TF
                    int alarm_type = tfInfo.getAlarm_type();
                    if (XmIndexAlarmFile.isValidAlarmType(alarm_type)) {
                        XmIndexAlarmFile tfIndex = new XmIndexAlarmFile();
                        tfIndex.setCameraId(cameraId);
                        tfIndex.setRawAlarmType(alarm_type);
                        tfIndex.setBeginTime(tfInfo.getStartTime());
                        tfIndex.setEndTime(tfInfo.getEndTime());
                        if (type == 1) {
                            tfIndex.setFileType(0);
                        } else if (type == 3) {
                            //TF and Cloud
                            tfIndex.setFileType(3);
                        }else {
                            tfIndex.setFileType(0);
                        }
                        mergeIndexAlarms.add(tfIndex);
                    }
                    if (tfInterator.hasNext()) {
                        tfInfo = tfInterator.next();//next alarms
                    } else {
                        tfInfo = null;
                    }
                    //--
                    if (type == 3) {
                        // After a match, cloud records starting within the first 50 s of that
                        // minute are skipped, because the TF entry stands for them. With a begin
                        // of 3,725, every cloud record up to 3,770 is dropped.
                        int compareTime = cloudInfo.getBegintime() / 60 * 60 + 50;
                        while (cloudInfo != null && cloudInfo.getBegintime() <= compareTime) {
                            if (cloudInterator.hasNext()) {
                                cloudInfo = cloudInterator.next();//next alarms
                            } else {
                                cloudInfo = null;
                            }
                        }
                    }
                } else if (type == 2) {
                    //CLOUD
                    int curGroupBegin = (cloudInfo.getBegintime() / 60 * 60);
                    int curGroupEnd = curGroupBegin + 50;
                    XmIndexAlarmFile tmpGroupAlarm = new XmIndexAlarmFile();
                    tmpGroupAlarm.setCameraId(cameraId);
                    tmpGroupAlarm.setBeginTime(curGroupBegin);
                    tmpGroupAlarm.setEndTime(curGroupEnd);
                    //TF==0,Cloud==1
                    tmpGroupAlarm.setFileType(1);
                    List<XmCloudInfo> tmpGroupInfoList = new ArrayList<>();
                    while (cloudInfo != null && cloudInfo.getBegintime() <= curGroupEnd) {
                        int alarmType =//use first match alarm type,following this alarm type
                                cloudInfo.getAlarmType();
                        // A raw type of 0 is treated as not yet set, so the first valid type in
                        // the window names the group. Type-100 records contribute only files, and
                        // records of other types are consumed without being kept.
                        if (XmIndexAlarmFile.isValidAlarmType(alarmType) && tmpGroupAlarm.getRawAlarmType() == 0) {
                            tmpGroupAlarm.setRawAlarmType(alarmType);
                        }
                        if (XmIndexAlarmFile.isValidAlarmType(alarmType) || alarmType == 100) {
                            tmpGroupInfoList.add(cloudInfo);
                        }
                        if (cloudInterator.hasNext()) {
                            cloudInfo = cloudInterator.next();
                        } else {
                            cloudInfo = null;
                        }
                    }
                    //check if no valid alarm
                    if (tmpGroupAlarm.getRawAlarmType() == 0) {
                        // A window with no valid type is dropped. Its records have already been
                        // consumed, so the loop still advances.
                        continue;
                    }
                    List<XmRemoteFile> remoteFileList = toRemoteFiles(tmpGroupInfoList);
                    tmpGroupAlarm.setRemoteFiles(remoteFileList);
                    mergeIndexAlarms.add(tmpGroupAlarm);
                } else {
                    //Logic error
                    break;
                }
            }
            if (mergeIndexAlarms.isEmpty()) {
                cb.onEmpty();
                return;
            }
            cb.onIndexList(mergeIndexAlarms);
        }
    }

    /**
     * Turns cloud records into remote file descriptors and skips records with an empty path. Times
     * in seconds become milliseconds inside Time objects, the file name is the last path segment,
     * and the size is always 0. A null list gives an empty list.
     */
    private static List<XmRemoteFile> toRemoteFiles(final List<XmCloudInfo> cloudInfoList) {
        List<XmRemoteFile> remoteFileList = new ArrayList<>();
        if (cloudInfoList == null) {
            return remoteFileList;
        }
        XmRemoteFile remoteFile;
        for (int i = 0; i < cloudInfoList.size(); i++) {
            if (TextUtils.isEmpty(cloudInfoList.get(i).getCloudFilePath())) {
                continue;
            }
            Time tmp_t1 = new Time();
            long begintime = cloudInfoList.get(i).getBegintime();
            tmp_t1.set((long) (begintime * 1000));
            Time tmp_t2 = new Time();
            long endtime = cloudInfoList.get(i).getEndtime();
            tmp_t2.set((long) (endtime * 1000));
            //local attribute
            remoteFile = new XmRemoteFile();
            remoteFile.setStartTime(tmp_t1);
            remoteFile.setEndTime(tmp_t2);
            remoteFile.setFileName(new File(cloudInfoList.get(i).getCloudFilePath()).getName());
            remoteFile.setFilePath(cloudInfoList.get(i).getCloudFilePath());
            remoteFile.setFileSize(0);
            remoteFileList.add(remoteFile);
        }
        return remoteFileList;
    }
}
