/*
 * Shows one camera's recordings on a scrollable timeline, filled from either cloud storage or the
 * camera's TF card, and starts playback where the user stops scrolling. When the view first
 * finishes drawing, checkShowCloudOrTf works out the storage mode while holding checkSemaphore,
 * and onEnterNoSignZone waits on that permit before it calls beginSearch. For cloud, beginSearch
 * fetches a credential, downloads a per-day index file, parses it and draws it. For TF, it either
 * asks the device for an index file, whose result arrives through netIndexListener, or fetches the
 * remote file list directly. Every drawn result goes through buildFileSegments, which also appends
 * each accepted file to the shared fileSegments list that findFileContaining, findFileAtMillis and
 * filesFromFile read to decide what playbackListener plays. searchHandler carries delayed retries
 * and the auto-play messages 100 and 101, and uiHandler3 posts view updates and storage-check
 * retries.
 */
package com.pelrelio.activity.play;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.device.CameraItem;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.DeviceRegistry;
import com.pelrelio.myutil.IndexFileNames;
import com.pelrelio.myutil.TimeFormat;
import com.pelrelio.myutil.log.AddProcessLog;
import com.pelrelio.myutil.storage.CacheDirUtil;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.ImageButton.XmImageButton;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudFileInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnCloudFileDownLoadListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.DecoderView;
import com.nordaren.core.view.widget.timeline.ITimeLineView;
import com.nordaren.core.view.widget.timeline.OnCtrlLifeListener;
import com.nordaren.core.view.widget.timeline.OnEnterNoFilePointListener;
import com.nordaren.core.view.widget.timeline.OnEnterNosignZoneListener;
import com.nordaren.core.view.widget.timeline.OnEnterPlaybackListener;
import com.nordaren.core.view.widget.timeline.OnEnterRealTimeListener;
import com.nordaren.core.view.widget.timeline.OnFirstTimeRectDrawedListener;
import com.nordaren.core.view.widget.timeline.OnInitTimeFinishListener;
import com.nordaren.core.view.widget.timeline.OnScrollToTimeEndListener;
import com.nordaren.core.view.widget.timeline.OnTimeLineViewDrawFinishListener;
import com.nordaren.core.view.widget.timeline.TimeSegment;
import com.nordaren.utils.ScreenUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.TimeStringUtil;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.AppLog;
import com.nordaren.utils.task.BackgroundTask;
import com.nordaren.utils.task.BackgroundTask.TaskHandle;
import com.nordaren.utils.timer.XmTimer;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 时间轴通用组件——支持云录像、TF卡录像
 */
public class XmTimeLineFragment extends BaseFragment implements XmSysEvent.PlaybackCompleteListener, OnCloudFileDownLoadListener, OnXmFileReadListener,
        OnCtrlLifeListener, OnEnterNoFilePointListener, OnEnterNosignZoneListener, OnEnterPlaybackListener,
        OnEnterRealTimeListener, OnScrollToTimeEndListener {
    /**
     * Destination passed to xmSearchRemoteIndexFile when the device is asked to build a TF index.
     * It is built once, when the class is initialised, from whatever CacheDirUtil returns at that
     * moment.
     */
    public static final String TF_INDEX_PATH = CacheDirUtil.getCacheDir() + "/tfcard.index";

    /**
     * Runs from the timeline's init-finish callback. It reveals the date selector, prints the
     * center time and stores it in seconds in timeSeconds, which the left and right day buttons
     * use as their starting point.
     */
    private void initTime() {
        Log.d("XmTimeLineFragment", "initTime:begin " + AppLog.trace());
        rootView.findViewById(R.id.rv_selectTime).setVisibility(View.VISIBLE);
        long currentTime = timeLineView.getCenterTime().toMillis(false);
        timeText.setText(TimeFormat.formatTime(currentTime));
        // Milliseconds are truncated to whole seconds, so a center time of 1,700,000,000,999 ms is
        // stored as 1,700,000,000.
        timeSeconds = currentTime / 1000;
    }

    /**
     * Kept from onViewCreated so that initTime can look up the date selector later, after the
     * timeline reports it is ready.
     */
    private View rootView;

    // 媒体总线
    private IXmSystem system = XmSystemImpl.getInstance();
    // 摄像头ID
    private int cameraId;
    //操作播放器组件
    private IXmFilePlayCtrl filePlayController;
    //云存储套餐信息
    private XmCloudeOrderInfo cloudOrderInfo;
    //摄像头是否在线
    private boolean isCameraOnline;
    //是否取消了云录像下载
    private boolean downloadCancelled;

    // Views 开始
    @ViewInject(R.id.play_timeline)
    private ITimeLineView timeLineView;

    /**
     * Steps the timeline back one day through seekToDay, after a Ctrl_Playback permission check.
     */
    @ViewInject(R.id.left_btn)
    private ImageButton leftButton;
    /**
     * Steps forward one day, or switches to live once the next day would reach the present.
     */
    @ViewInject(R.id.right_btn)
    private ImageButton rightButton;
    /**
     * Shows the formatted center time. It is rewritten on init, on scroll end and on touch end.
     */
    @ViewInject(R.id.tv_time)
    private TextView timeText;
    /**
     * Calls ptzGuardListener when the device owner type is not 1, and shows a permission toast
     * otherwise.
     */
    @ViewInject(R.id.ibtn_fixed_point)
    private XmImageButton fixedPointButton;
    // Views 结束

    //视频和云存储的状态，以及关联的结束时间
    private boolean isSupportTF;
    /**
     * Selects the cloud path in beginSearch, seekAndPlay, tryStartSeekTask, findFileAtMillis and
     * the retention filter of buildFileSegments. It is set together with isSupportTF by the
     * storage checks and by updateCloudInfo.
     */
    private boolean isSupportCloud;
    /**
     * Milliseconds read from the RemoteBeginTime extra. While needPlayBack is set, searches scroll
     * here and play from here, and the TF search range is widened around it.
     */
    private long startTime;
    /**
     * Milliseconds read from the RemoteEndTime extra. It is only used to widen the TF search range
     * past the requested clip.
     */
    private long endTime;
    //云存储的认证凭证
    private XmCloudCredentialInfo credentialInfo;
    //云存储下载失败重试次数
    private int dowanReratry;
    //云存储的认证凭证重试次数
    private int dowanCloudCredentialReretry;
    //是否需要在打开页面后回放录像
    private boolean needPlayBack;
    //云存储播放id
    private int fileplayId;
    /**
     * Captured by requestRemoteFileList just before the device index request. parseAllNetIndex
     * draws the parsed result on this center time's day, so it must be set before an index result
     * arrives.
     */
    private Time centerTime;
    //是否需要处理启动页面时传入的录像
    private boolean firstIntentHandled = true;
    private boolean isFirstLoad = true;
    private long lastSearchTime = 0;

    /**
     * Set this before the view is created. onViewCreated hands cameraId to the file play
     * controller, and the draw-finish callback only starts the storage check when cameraId is zero
     * or more.
     */
    public void setCurCameraId(int id) {
        Log.d("XmTimeLineFragment", "setCurCameraId:begin " + AppLog.trace());
        cameraId = id;
    }

    /**
     * 依据下载到的索引文件添加云录像
     *
     * @param transPath 索引文件路径，不存在则视为该天没有录像
     * @param indexPath 解析索引文件使用的路径
     * @param begin     搜索的开始时间
     * @param end       搜索的结束时间
     */
    private void downIndexAndDraw(String transPath, String indexPath, Time begin,
                                  Time end) {
        // The first path only decides whether the day has an index, and the parser reads from the
        // second path. As called from handleIndexLoaded, the first is the full index file path and
        // the second is its directory. A missing file still caches the day as empty, so
        // searchDayIndex will not search it again.
        File indexFile = new File(transPath);
        if (indexFile.exists()) {
            List<XmRemoteFile> mRemoteFiles = new ArrayList<XmRemoteFile>();
            //解析该天的索引文件
            long at = System.currentTimeMillis();
            // Parsing takes seconds, so a day range of 00:00:00–23:59:59 becomes two epoch-second
            // values 86,399 apart.
            List<XmCloudInfo> CloudInfoList = xmSystem.parseCloudFileByIndex(indexPath, begin.toMillis(false) / 1000,
                    end.toMillis(false) / 1000);
            long bt = System.currentTimeMillis();
            AppLog.d("AAAAAEEEEE", "parseCloudFileByIndex:" + (bt - at));
            if (CloudInfoList != null) {
                //将索引文件解析到的数据转成SDK的录像文件数据结构
                mRemoteFiles = cloudInfosToRemoteFiles(CloudInfoList);
                if (mRemoteFiles != null) {
                    //当前要解析数据已经存在，则返回
                    if (cloudSearchedMap.containsKey(TimeFormat.formatDay(begin.toMillis(false)))) {
                        // The day is already cached, so nothing is drawn. The today flag is
                        // cleared, and a pending day jump re-arms auto-play message 100 for one
                        // second later, replacing any earlier copy.
                        searchingToday = false;
                        if (searchPending) {
                            searchPending = false;
                            searchHandler.removeMessages(100);
                            searchHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                        return;
                    }
                    // The cache key is the formatted day of the range start. searchDayIndex checks
                    // this same key, so later searches for this day stop before downloading
                    // anything.
                    cloudSearchedMap.put(TimeFormat.formatDay(begin.toMillis(false)), mRemoteFiles);
                    AppLog.print("AAAAAEEEEE", "mCloudSearchedMap.put: key="
                            + TimeFormat.formatDay(begin.toMillis(false)) + ", value.size=" + mRemoteFiles.size());
                    //如果当前正在搜索当天的云录像，则添加到当天的时间轴
                    if (searchingToday && TimeFormat.formatDay(begin.toMillis(false)).equals(TimeFormat.formatDay(System.currentTimeMillis()))) {
                        // searchingToday is set by onEnterRealTime and by the auto-refresh timer.
                        // In that case the results go through addTodayTimeSegments instead of
                        // addCloudFiles.
                        searchingToday = false;
                        addCloudFilesToday(begin, end, mRemoteFiles);
                    } else {
                        long timeMarkPerformCloud = System.currentTimeMillis();
                        //将录像文件数据结构转成可以使用时间轴的数据结构，并添加到时间轴显示
                        addCloudFiles(begin, end, mRemoteFiles);
                        // cloudPlayBackFlag comes from the CloudPlayBackActivity extra. Message
                        // 101 carries the start of the day's last file, and the handler plays it
                        // once and then clears the flag.
                        if (cloudPlayBackFlag) {
                            if (mRemoteFiles.size() > 0) {
                                Message msg = searchHandler.obtainMessage();
                                msg.what = 101;
                                msg.obj = mRemoteFiles.get(mRemoteFiles.size() - 1).getStartTime();
                                searchHandler.sendMessageDelayed(msg, 1000);
                            }
                        }
                        long timeMarkPerformCloud2 = System.currentTimeMillis();
                        AppLog.d("AAAAAEEEEE", "performAddCloudSearchFiles:" + (timeMarkPerformCloud2 - timeMarkPerformCloud));
                    }
                    //如果是需要播放，则播放
                    if (needPlayBack) {
                        // The flag is cleared first so the playback requested by the intent
                        // happens only once. An empty day produces a toast, a ±12 h search around
                        // the center and a switch to live. Otherwise the timeline scrolls to
                        // startTime and plays there.
                        needPlayBack = false;
                        Log.d("XmTimeLineFragment", "downIndexSuc:performAddCloudSearchFiles " + "begin " + TimeStringUtil.formatSeconds(begin.toMillis(false) / 1000) + "end" + TimeStringUtil.formatSeconds(end.toMillis(false) / 1000));
                        if (mRemoteFiles.size() == 0) {
                            ToastUtil.showShort(getContext(), R.string.recoed_searching_result_none);
                            Time timeBegin1 = new Time();
                            Time timeEnd1 = new Time();
                            long centerTimeMs = timeLineView.getCenterTime().toMillis(false);
                            // 43,200,000 ms is 12 h, so a center of 10:00 searches from 22:00 of
                            // the previous day to 22:00 of the same day.
                            timeBegin1.set(centerTimeMs - 43200000);
                            timeEnd1.set(centerTimeMs + 43200000);
                            beginSearch(timeBegin1, timeEnd1);
                            onEnterRealTime();
                        } else {
                            Time time = new Time();
                            time.set(startTime);
                            timeLineView.scrollToTime(time);
                            Log.d("XmTimeLineFragment", "downIndexSuc:playCloudBackAtPositionTime:time: " + startTime);
                            playAtTime(time);
                        }
                    }
                } else {
                    AppLog.d("AAAAAEEEEE", "List<XmRemoteFile> info is null:" + TimeFormat.formatDay(begin.toMillis(false)));
                    cloudSearchedMap.put(TimeFormat.formatDay(begin.toMillis(false)), new ArrayList<XmRemoteFile>());
                    addCloudFiles(begin, end, null);
                    AppLog.print("AAAAAEEEEE", "mCloudSearchedMap.put: key="
                            + TimeFormat.formatDay(begin.toMillis(false)) + ", value.size=0");
                    AddProcessLog.record("List<XmRemoteFile> info is null! ");
                }
            } else {
                // The parser returned null, so the day is cached as empty and an empty segment
                // list is drawn for the range. A later search for this day will not retry it.
                AppLog.d("AAAAAEEEEE",
                        "cloudInfos is null:" + TimeFormat.formatDay(begin.toMillis(false)));
                cloudSearchedMap.put(TimeFormat.formatDay(begin.toMillis(false)), new ArrayList<XmRemoteFile>());
                addCloudFiles(begin, end, null);
                AppLog.print("AAAAAEEEEE", "mCloudSearchedMap.put: key="
                        + TimeFormat.formatDay(begin.toMillis(false)) + ", value.size=0");
                AddProcessLog.record("xmSystem.parseCloudFileByIndex is null! :" + indexPath);
            }
        } else {
            AppLog.d("AAAAAEEEEE", "indexFile is not exists"
                    + TimeFormat.formatDay(begin.toMillis(false)));
            cloudSearchedMap.put(TimeFormat.formatDay(begin.toMillis(false)), new ArrayList<XmRemoteFile>());
            addCloudFiles(begin, end, null);
            AppLog.print("AAAAAEEEEE", "mCloudSearchedMap.put: key="
                    + TimeFormat.formatDay(begin.toMillis(false)) + ", value.size=0");
            AddProcessLog.record("@downIndexSucToDraw ------------->indexPath not exist!");
        }
        // Removes the day's key if its value is null, so that searchDayIndex would fetch that day
        // again.
        if (cloudSearchedMap.get(TimeFormat.formatDay(begin.toMillis(false))) == null) {
            cloudSearchedMap.remove(TimeFormat.formatDay(begin.toMillis(false)));
            AppLog.d("AAAAAEEEEE", "mCloudSearchedMap.remove::::" + TimeFormat.formatDay(begin.toMillis(false)));
        }
    }

    /**
     * 添加云录像文件到时间轴
     *
     * @param beginTime 添加的时间片段起始时间
     * @param endTime   添加的时间片段结束时间
     * @param info      需要添加的时间片段
     * @return 返回时间轴的时间片段
     */
    private List<TimeSegment> addCloudFiles(Time beginTime, Time endTime, List<XmRemoteFile> info) {
        // When info is null an empty list is still passed to addTimeSegments, so the view receives
        // the searched range even without recordings. buildFileSegments also appends every
        // accepted file to fileSegments as a side effect.
        List<TimeSegment> timesToAdd = new ArrayList<TimeSegment>();
        if (info != null) {
            List<FileSegment> validFiles = buildFileSegments(info);
            AppLog.d("AAAAAEEEEE",
                    "info.size:" + info.size() + ", validFiles.size:" + validFiles.size());
            for (FileSegment fs : validFiles) {
                timesToAdd.add(new TimeSegment(fs.startTime, fs.endTime));
            }
        }
        timeLineView.addTimeSegments(timesToAdd, beginTime, endTime);
        return timesToAdd;
    }

    /**
     * 添加当天的云录像文件到时间轴
     *
     * @param beginTime 添加的时间片段起始时间
     * @param endTime   添加的时间片段结束时间
     * @param info      需要添加的时间片段
     * @return 返回时间轴的时间片段
     */
    private List<TimeSegment> addCloudFilesToday(Time beginTime, Time endTime, List<XmRemoteFile> info) {
        // Same conversion as addCloudFiles. The segments go to addTodayTimeSegments, which is the
        // call used when the current day is being refreshed.
        AppLog.print("AAAAAEEEEE", "performAddCloudSearchFilesToday");
        List<FileSegment> validFiles;
        List<XmRemoteFile> temp;
        List<TimeSegment> timesToAdd = new ArrayList<TimeSegment>();
        if (info != null) {
            temp = info;
            validFiles = buildFileSegments(temp);
            AppLog.d("AAAAAEEEEE",
                    "info.size:" + info.size() + ", validFiles.size:" + validFiles.size());
            for (FileSegment fs : validFiles) {
                timesToAdd.add(new TimeSegment(fs.startTime, fs.endTime));
            }
        }
        timeLineView.addTodayTimeSegments(timesToAdd, beginTime, endTime);
        return timesToAdd;
    }


    private BackKeyListener loadingDialogListener = new BackKeyListener();
    /**
     * Called from the fixed-point button when the device owner type is not 1.
     */
    private PtzGuardListener ptzGuardListener;
    //打开页面是否需要搜索一次
    private boolean firstSearchCloud = true;


    //活动加载器
    private ActivityLoader activityLoader;

    /**
     * 依据时间线的中心时间找到对应的录像文件并播放
     *
     * @param centerTimeMs 时间线当前的中心时间
     */
    public void playTFFileBackAtPositionTime(Time beginTime, Time endTime, long centerTimeMs) {
        // The range arguments are not read. The recorded file that contains the center is played
        // from a percentage offset. With no matching file, or with no playbackListener, control
        // goes to onNoFile, which plays the next file starting after that time one second later.
        AppLog.d(
                "XmTimeLineFragmentTAG",
                "===playTFFileBackAtPositionTime==="
                        + AppLog.trace() + ",mCenterTimeMs:" + centerTimeMs);
        Time serachTime = new Time();
        serachTime.set(centerTimeMs);
        XmRemoteFile file = findFileContaining(serachTime);
        if (file != null && playbackListener != null) {
            long dur = file.getEndTime().toMillis(false) - file.getStartTime().toMillis(false);
            // Example: for a file from 10:00:00 to 10:10:00 (600,000 ms) and a center of 10:03:00,
            // 180,000 / 600,000 × 100 gives a position of 30. The value is clamped to 0–100
            // because the center can sit exactly on an edge.
            int pos = (int) (1.0f * (centerTimeMs - file.getStartTime().toMillis(false))
                    / dur * 100);
            pos = pos < 0 ? 0 : pos;
            pos = pos > 100 ? 100 : pos;
            AppLog.d("XmTimeLineFragmentTAG", "===playTFFileBackAtPositionTime===" + ",file:" +
                    file.getStartTime() + "," + file.getEndTime() + ",,,pos:" + pos);
            playbackListener.playFile(file, pos);
            // Remembered so that onRemotePlayOver and onPlaybackDisconnect can continue with the
            // file that starts after this one ends.
            lastPlayedFile = file;
        } else {
            onNoFile(serachTime);
        }
    }

    /**
     * 将传入的录像文件添加到时间轴，并定位到指定录像的位置
     *
     * @param files    录像文件
     * @param index    定位的录像在录像文件中的序号
     * @param position 在该录像中的百分比位置
     */
    public void addSearchedFileAndGotoIndex(Time beginTime, Time endTime, List<XmRemoteFile> files, int index, int position) {
        // The range arguments are not read. The drawn range runs from the earliest start to the
        // latest end among the files, and an index outside the list draws the files without
        // scrolling.
        Log.d("XmTimeLineFragment", "addSearchedFileAndGotoIndex:begin " + AppLog.trace());
        if (files == null || files.size() == 0) {
            return;
        }
        Time minTime = files.get(0).getStartTime();
        Time maxTime = files.get(0).getEndTime();
        for (int i = 1; i < files.size(); i++) {
            if (files.get(i).getStartTime().before(minTime)) {
                minTime = files.get(i).getStartTime();
            }
            if (files.get(i).getEndTime().after(maxTime)) {
                maxTime = files.get(i).getEndTime();
            }
        }
        Time posTime = null;
        if (index >= 0 && index < files.size()) {
            XmRemoteFile pos = files.get(index);
            // The percentage is applied to the file's length in float and then truncated. For
            // 10:00–10:20 (1,200,000 ms) at position 25, this gives 300,000 ms, so the scroll
            // target is 10:05.
            long millis = (long) (1.0f * position / 100
                    * (pos.getEndTime().toMillis(false) - pos.getStartTime().toMillis(false)));
            posTime = new Time();
            posTime.set(pos.getStartTime().toMillis(false) + millis);
        }
        // addFilesForRange also consumes needPlayBack, so an intent-requested playback can start
        // from inside this call.
        addFilesForRange(minTime, maxTime, files);
        if (posTime != null) {
            timeLineView.scrollToTime(posTime);
        }
    }

    /**
     * Stores the listener that the fixed-point button calls. It is only called when the device
     * owner type is not 1.
     */
    public void setOnPtzGuardListener(PtzGuardListener ptzGuardListener) {
        Log.d("XmTimeLineFragment", "setOnPtzGuardListener:begin " + AppLog.trace());
        this.ptzGuardListener = ptzGuardListener;
    }

    /**
     * Cancels a cloud download from the loading dialog. It marks the download cancelled, stops
     * cloud playback and switches to live. The scroll to the current time is posted so it runs
     * after the current callback returns.
     */
    private class BackKeyListener implements LoadingDialog.OnBackKeypressListener {
        @Override
        public void onBackKeyPress(LoadingDialog dialog) {
            Log.d("XmTimeLineFragment", "LoadingDialog.OnBackKeypressListener onBackKeyPress " + AppLog.trace());
            AddProcessLog.record("====stop filecloud downloading==");
            downloadCancelled = true;
            checkAndStopCloudPlay();
            onEnterRealTime();
            uiHandler3.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("XmTimeLineFragment", "LoadingDialog.OnBackKeypressListener onBackKeyPress post run CenterScrollToCurTime:" + AppLog.trace());
                    timeLineView.scrollToCurTime();
                }
            });
        }
    }

    /**
     * The listener receives the play, next-file, cloud-list, pause, live and touch-begin requests
     * made by this fragment. Several play paths call it without checking for null, so set it
     * before searches can finish.
     */
    public void setOnPlaybackListener(PlaybackListener listener) {
        Log.d("XmTimeLineFragment", "setOnPlaybackListener:begin " + AppLog.trace());
        playbackListener = listener;
    }

    private PlaybackListener playbackListener;

    /**
     * Only reacts for this camera and only after something was played. It asks for the first file
     * starting after the last file's end. If none exists, seekAndPlay goes live unless an intent
     * playback is pending.
     */
    @Override
    public void onRemotePlayOver(XmRemotePlayOver play) {
        if (play.getmCameraId() == cameraId && lastPlayedFile != null) {
            //从最后播放的录像之后的录像继续播放
            XmRemoteFile end = findFileAtEnd(lastPlayedFile);
            seekAndPlay(end, true);
        }
    }

    //搜索云录像的天的关键字到录像文件信息集合的映射
    private HashMap<String, List<XmRemoteFile>> cloudSearchedMap = new HashMap<>();

    /**
     * downtime is the touched time in milliseconds. If a previous seek task is still running, the
     * request is dropped, because the boolean result is ignored here.
     */
    @Override
    public void onEnterPlayback(TimeSegment times, long downtime) {
        tryStartSeekTask(times.startTime, times.endTime, downtime);
    }


    //索引文件任务句柄
    private TaskHandle indexTask = null;
    //是否处于搜索某一天远程文件的过程中状态
    private boolean searchPending = false;
    //是否正在搜索当前天的录像文件
    private volatile boolean searchingToday = false;
    //最后播放的录像文件
    private XmRemoteFile lastPlayedFile = null;


    /**
     * 添加搜索到的远程文件
     *
     * @param timeBegin 时间轴时间范围开始时间
     * @param timeEnd   时间轴时间范围结束时间
     * @param info      远程文件集合
     * @return 时间轴数据列表
     */
    List<TimeSegment> addFilesForRange(Time timeBegin, Time timeEnd, List<XmRemoteFile> info) {
        // If a file spills outside the requested range, the range is widened to cover it before
        // being passed to setTimeSegments. For a day of 00:00–23:59 with a file from 23:50 to
        // 00:20 the next day, the drawn end becomes 00:20. A pending intent playback is handled
        // before the segments are drawn.
        List<FileSegment> validFiles;
        List<XmRemoteFile> temp;
        List<TimeSegment> timesToAdd = new ArrayList<TimeSegment>();
        long realTimeBegin = timeBegin.toMillis(false);
        long realTimeEnd = timeEnd.toMillis(false);
        if (info != null) {
            temp = info;
            validFiles = buildFileSegments(temp);
            if (needPlayBack) {
                needPlayBack = false;
                Time beginTime = new Time();
                beginTime.set(startTime);
                // A request with no files found shows a toast, searches ±12 h around the center
                // and goes live. This mirrors the empty-day branch of downIndexAndDraw.
                if (info.size() == 0) {
                    ToastUtil.showShort(getContext(), R.string.recoed_searching_result_none);
                    Time timeBegin1 = new Time();
                    Time timeEnd1 = new Time();
                    long centerTimeMs = timeLineView.getCenterTime().toMillis(false);
                    timeBegin1.set(centerTimeMs - 43200000);
                    timeEnd1.set(centerTimeMs + 43200000);
                    beginSearch(timeBegin1, timeEnd1);
                    onEnterRealTime();
                } else {
                    timeLineView.scrollToTime(beginTime);
                    seekWithinFiles(info, beginTime);
                }
            }
            for (FileSegment fs : validFiles) {
                timesToAdd.add(new TimeSegment(fs.startTime, fs.endTime));
                // Tracks the earliest start and the latest end of the merged segments, which
                // extends the range passed to the view.
                if (realTimeBegin > fs.startTime.toMillis(false)) {
                    realTimeBegin = fs.startTime.toMillis(false);
                }
                realTimeEnd = realTimeEnd < fs.endTime.toMillis(false) ? fs.endTime
                        .toMillis(false) : realTimeEnd;
            }
        }
        Time tb = new Time();
        tb.set(realTimeBegin);
        Time te = new Time();
        te.set(realTimeEnd);
        timeLineView.setTimeSegments(timesToAdd, tb, te);
        return timesToAdd;
    }

    /**
     * 从给定时间所在的录像开始回放
     *
     * @param position 回放的时间
     */
    public void playAtTime(Time position) {
        // Builds the play list from the file containing the position plus every stored segment
        // that starts at or after that file's end, sorted by start. If no file contains the
        // position, onNoFile schedules the next later file instead.
        XmRemoteFile file = findFileContaining(position);
        if (file != null) {
            List<XmRemoteFile> newFiles = filesFromFile(file);
            if (timeComparator != null) {
                Collections.sort(newFiles, timeComparator);
                playbackListener.playCloudFiles(newFiles);
            }
        } else {
            onNoFile(position);
        }
    }

    /**
     * 将解析索引文件得到的数据转为录像文件
     *
     * @param cloudinfos 索引文件解析到的list
     * @return SDK录像文件数据的list
     */
    private List<XmRemoteFile> cloudInfosToRemoteFiles(List<XmCloudInfo> cloudinfos) {
        // Entries without a cloud path are skipped. Begin and end are epoch seconds and are
        // converted to milliseconds. The file name is the last part of the cloud path, and the
        // size is set to 0.
        Log.d("XmTimeLineFragment", "parseCloudFileToRemoteFile:begin " + AppLog.trace());
        List<XmRemoteFile> positionList = new ArrayList<>();
        if (cloudinfos != null) {
            for (int i = 0; i < cloudinfos.size(); i++) {
                if (!TextUtils.isEmpty(cloudinfos.get(i).getCloudFilePath())) {
                    Time startTime = new Time();
                    startTime.set(cloudinfos.get(i).getBegintime() * 1000L);
                    Time endTime = new Time();
                    endTime.set(cloudinfos.get(i).getEndtime() * 1000L);
                    XmRemoteFile myfile = new XmRemoteFile();
                    myfile.setStartTime(startTime);
                    myfile.setEndTime(endTime);
                    myfile.setFileName(new File(cloudinfos.get(i)
                            .getCloudFilePath()).getName());
                    myfile.setFilePath(cloudinfos.get(i).getCloudFilePath());
                    myfile.setFileSize(0);
                    positionList.add(myfile);
                }
            }
        }
        return positionList;
    }

    /**
     * Raw comparator that orders XmRemoteFile objects by start time. Any other element type fails
     * its cast. It sorts the lists sent to playCloudFiles.
     */
    private class FileStartComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            XmRemoteFile f1 = (XmRemoteFile) o1;
            XmRemoteFile f2 = (XmRemoteFile) o2;
            return (int) f1.getStartTime().toMillis(false)
                    - (int) f2.getStartTime().toMillis(false);
        }
    }

    /**
     * A time range together with a file. In merged segments, startTime comes from the first file
     * of the run while file and endTime belong to the last file merged into it.
     */
    private class FileSegment {
        public Time startTime;
        public Time endTime;
        public XmRemoteFile file;

        FileSegment() {

        }

        FileSegment(Time startTime, Time endTime, XmRemoteFile file) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.file = file;
        }
    }

    //已添加到时间轴的录像片段
    private List<FileSegment> fileSegments = new ArrayList<>();
    /**
     * Passed to Collections.sort in playAtTime and seekAndPlay. Playback in those methods only
     * happens when this field is non-null.
     */
    private FileStartComparator timeComparator = new FileStartComparator();

    /**
     * Forwards a string resource to the timeline's tip text.
     */
    public void setTipText(int tipResId) {
        timeLineView.setTipStr(tipResId);
    }

    /**
     * Moves the timeline to the present. It is used after search errors and after a failed
     * permission check in onNoFile.
     */
    public void resetTimeline() {
        timeLineView.scrollToCurTime();
    }

    /**
     * 时间轴时间回调
     *
     * @param currentTime
     */
    @Override
    public void onScrollToTimeEnd(final Time currentTime) {
        // Clears controlActive so that file-read events may scroll the timeline again. The label
        // update is posted on searchHandler, so a new touch that clears that handler can drop it.
        controlActive = false;
        searchHandler.post(new Runnable() {
            @Override
            public void run() {
                long ct = currentTime.toMillis(false);
                timeText.setText(TimeFormat.formatTime(ct));
                timeSeconds = ct / 1000;
            }
        });
    }

    /**
     * 设置时间轴是否可以滑动
     *
     * @param drawEnable 是否允许滑动
     */
    public void setTimelineTouchable(boolean drawEnable) {
        // Guarded because the view exists only after injection in onViewCreated.
        Log.d("XmTimeLineFragment", "setTimelineTouchable:begin " + AppLog.trace());
        if (timeLineView != null) {
            timeLineView.setTouchable(drawEnable);
        }
    }

    /**
     * 清除提示文本
     */
    public void clearTipText() {
        // Guarded like setTimelineTouchable. It sets an empty tip string on the view.
        if (timeLineView != null) {
            timeLineView.setTipStr("");
        }
    }


    //为1时表示要求播放云录像
    private int cloudPlayMode = -1;

    /**
     * 解绑时间轴视图的监听器
     */
    public void unregisterTimeViewListener() {
        // Detaches five timeline listeners. The scroll-end listener set in onViewCreated stays
        // registered, and so do the init-finish, draw-finish and first-rect callbacks.
        Log.d("XmTimeLineFragment", "unregisterTimeViewListener:begin " + AppLog.trace());
        if (timeLineView != null) {
            timeLineView.setOnEnterNosignZoneListener(null);
            timeLineView.setOnEnterRealTimeListener(null);
            timeLineView.setOnEnterPlaybackListener(null);
            timeLineView.setOnEnterNoFilePointListener(null);
            timeLineView.setOnCtrlLifeListener(null);
        }
    }

    /**
     * 设置固定位点视图的视图属性
     *
     * @param visibility 视图属性
     */
    public void setFixedPointVisibility(int visibility) {
        // Guarded so callers may use it before view injection.
        if (fixedPointButton != null) {
            fixedPointButton.setVisibility(visibility);
        }
    }


    //时间轴控制体是否被触摸中
    private boolean controlActive = false;

    /**
     * Clearing searchHandler drops every delayed job posted on it: messages 100 and 101, delayed
     * onNoFile plays, search retries and credential or download retries. A touch therefore cancels
     * any search still waiting to retry.
     */
    @Override
    public void onCtrlBegin() {
        Log.d("XmTimeLineFragment", "onCtrlBegin:begin " + AppLog.trace());
        controlActive = true;
        if (playbackListener != null) {
            playbackListener.onCtrlBegin();
        }
        searchHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Pauses playback unless an intent playback is pending, then posts the label and timeSeconds
     * update for the time where the touch ended.
     */
    @Override
    public void onCtrlEnd() {
        Log.d("XmTimeLineFragment", "onCtrlEnd:begin " + AppLog.trace());
        controlActive = false;
        pausePlayback();
        searchHandler.post(new Runnable() {
            @Override
            public void run() {
                long ct = timeLineView.getCenterTime().toMillis(false);
                timeText.setText(TimeFormat.formatTime(ct));
                timeSeconds = ct / 1000;
            }
        });
    }


    /**
     * 搜索给定时间范围的录像列表
     */
    private void beginSearch(Time timeBegin, Time timeEnd) {
        // For cloud, the day searched is the center time unless a day jump set searchPending, and
        // timeEnd is not used. Owner type 1 only gets an empty day drawn. For TF, an offline
        // camera shows a toast and the page closes after 2 s.
        AppLog.d("AAAAAEEEEE", "===========beginSearchTask=============" + "begin:" + timeBegin + ", end:" + timeEnd + ":::" + AppLog.trace());
        if (isSupportCloud) {
            Time orignalTimeBegin = new Time();
            // seekToDay sets searchPending. That is the only case where the caller's begin time is
            // kept instead of the current center.
            if (!searchPending) {
                timeBegin = timeLineView.getCenterTime();
            }
            // For owner type 1 no index is downloaded. The center day is drawn empty and the
            // loading dialog is closed.
            if (xmSystem.xmFindDevice(cameraId).getmOwnerType() == 1) {
                Time timebuyuanqu1 = timeLineView.getCenterTime();
                Time timeBegin1 = new Time();
                Time timeEnd1 = new Time();
                // Time.set takes second, minute, hour, day, month and year, so the two values
                // bracket the center day from 00:00:00 to 23:59:59.
                timeBegin1.set(0 + 0, 0 + 0,
                        0 + 0, timebuyuanqu1.monthDay,
                        timebuyuanqu1.month, timebuyuanqu1.year);
                timeEnd1.set(59 + 0, 59 + 0,
                        23 + 0, timebuyuanqu1.monthDay,
                        timebuyuanqu1.month, timebuyuanqu1.year);// 这一天23:59:59
                addCloudFiles(timeBegin1, timeEnd1, null);
                activity.dismissLoading();
            } else {
                checkAndSearchDay(timeBegin);
            }
        } else {
            // isCameraOnline is only set when the device monitor has an entry for the camera. It
            // starts false, so a camera unknown to the monitor takes the offline branch.
            if (isCameraOnline) {
                if (needPlayBack) {
                    timeBegin = new Time();
                    timeEnd = new Time();
                    Time timeBegin1 = new Time();
                    // 14,400,000 ms is 4 h. A clip from 08:00 to 08:30 makes the TF search cover
                    // 04:00 to 12:30.
                    timeBegin.set(startTime - 14400000);
                    timeEnd.set(endTime + 14400000);
                    timeBegin1.set(startTime);
                    searchCloudOrRemote(timeBegin, timeEnd);
                } else {
                    searchCloudOrRemote(timeBegin, timeEnd);
                }
            } else {
                //关闭loading
                activity.dismissLoading();
                ToastUtil.show(getContext(), R.string.camera_is_not_online);
                //2秒后退出页面
                uiHandler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 2,000 ms delay leaves the offline toast visible before the page goes
                        // back.
                        getActivity().onBackPressed();
                    }
                }, 2000);
            }
        }
    }

    private Handler uiHandler3 = new WeakHandler<>(this);


    /**
     * Handles two messages: 100 plays at the current center once playback is idle, and 101 plays a
     * cloud file once when requested by the intent.
     */
    private Handler searchHandler = new WeakHandler<XmTimeLineFragment>(this) {
        @Override
        public void handle(XmTimeLineFragment reference, Message msg) {
            Time temp;
            switch (msg.what) {
                case 100:
                    AppLog.d("AAAAAEEEEE", "===send Handler_on_search_time===");
                    //第一次进入页面时不自动播放云录像
                    if (firstSearchCloud && isSupportCloud) {
                        firstSearchCloud = false;
                        AppLog.print("AAAAAEEEEE", "Handler_on_search_time firstSearchCloud");
                        return;
                    }
                    //获取当前时间轴的时间
                    temp = timeLineView.getCenterTime();
                    //如果正在实时播放
                    if (xmSystem.xmGetRealplayController().isPlaying()) {
                        AppLog.print("AAAAAEEEEE", "Handler_on_search_time xmSystem.xmGetRealplayController().isPlaying() ");
                        return;
                    }
                    //如果正在录像播放
                    if (xmSystem.xmGetPlaybackController().isPlaying()) {
                        AppLog.print("AAAAAEEEEE", "Handler_on_search_time xmSystem.xmGetPlaybackController().isPlaying() ");
                        return;
                    }
                    //如果正在播放云录像
                    if (xmSystem.xmGetFilePlayController().isCloudFileplaying()) {
                        AppLog.print("AAAAAEEEEE", "Handler_on_search_time xmSystem.xmGetFilePlayController().isCloudFileplaying() ");
                        return;
                    }
                    if (isSupportCloud) {
                        AppLog.print("AAAAAEEEEE", "Handler_on_search_time isSupportCloud playCloudBackAtPositionTime time:" + temp.toString());
                        playAtTime(temp);
                    } else {
                        AppLog.print("AAAAAEEEEE", "Handler_on_search_time isSupportTF playTFFileBackAtPositionTime time:" + temp.toString());
                        playTFFileBackAtPositionTime(null, null,
                                temp.toMillis(false));
                    }
                    break;
                case 101:
                    // Message 101 is honoured only while the flag is set. Clearing it here makes
                    // the intent's cloud playback happen once.
                    if (cloudPlayBackFlag) {
                        cloudPlayBackFlag = false;
                        Time time = (Time) msg.obj;
                        playAtTime(time);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Read from the CloudPlayBackActivity extra. downIndexAndDraw uses it to post message 101.
     */
    private boolean cloudPlayBackFlag = false;

    /**
     * A null or empty list reports onErr at once. Otherwise a credential is requested for the
     * first file's start, any running cloud playback is stopped, and playCloudFile starts the
     * files in list order.
     */
    public void startCloudFilePlay(final List<XmRemoteFile> mFiles, final DecoderView decodeSurface, final int mCameraId, final OnXmSimpleListener listener) {
        Log.d("XmTimeLineFragment", "startCloudFilePlay:begin " + AppLog.trace());
        if (mFiles != null && mFiles.size() > 0) {
            xmSystem.xmGetInfoManager(mCameraId).xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
                @Override
                public void onErr(XmErrInfo errInfo) {
                    listener.onErr(new XmErrInfo());
                }

                @Override
                public void onSuc(XmCloudCredentialInfo info) {
                    AppLog.d("AAAAAEEEEEE", "==credentialInfo== video_start_time:" + info.getEffective_video_start_time() + ",video_end_time:"
                            + info.getEffective_video_end_time() + ",mFiles.get(0).getStartTime:" + mFiles.get(0).getStartTime());
                    boolean pramreturn = true;
                    downloadCancelled = false;
                    if (filePlayController == null) {
                        filePlayController = xmSystem.xmGetFilePlayController();
                        filePlayController.setCurCameraId(mCameraId);
                    }
                    if (filePlayController.isCloudFileplaying()) {
                        pramreturn = filePlayController.stopCloudFile(fileplayId);
                    }
                    if (!pramreturn) {
                        listener.onErr(new XmErrInfo());
                    }

                    XmCloudFileInfo xmCloudFileInfo = new XmCloudFileInfo();
                    xmCloudFileInfo.setXmRemoteFiles(mFiles);
                    xmCloudFileInfo.setJustPlayOneFile(false);
                    XmRemoteFile fileTemp = mFiles.get(0);
                    File file = new File(fileTemp.getFilePath());
                    // The index directory is the first file's path with its name removed. For
                    // example, /a/day/x.mp4 becomes /a/day/.
                    xmCloudFileInfo.setIndexPath(fileTemp.getFilePath().replaceAll(file.getName(), ""));
                    xmCloudFileInfo.setCameraId(mCameraId);
                    // This passes the credentialInfo field that was last set by
                    // fetchCredentialThenDownload, not the info received in this callback, which
                    // is only logged.
                    xmCloudFileInfo.setmCredentialInfo(credentialInfo);
                    fileplayId = filePlayController.playCloudFile(decodeSurface, xmCloudFileInfo);
                    // Only an id greater than 0 counts as started. If the id is not positive, an
                    // error is reported.
                    if (fileplayId > 0) {
                        AppLog.d("AAAAASSSSS", "fileplayId:" + fileplayId + ",XmCloudFileInfo:" + info.toString());
                        listener.onSuc();
                        return;
                    }
                    listener.onErr(new XmErrInfo());
                }
            }, mFiles.get(0).getStartTime());
            return;
        }
        listener.onErr(new XmErrInfo());
    }

    /**
     * 时间轴滑动到没有录像的位置
     *
     * @param time
     */
    @Override
    public void onNoFile(Time time) {
        // Both branches clear searchHandler first, so only the latest request survives. Without
        // Ctrl_Playback permission, the timeline resets and goes live after 1 s. Otherwise the
        // next file starting after the time is played after 1 s, and a null time goes live.
        AppLog.d("AAAAAEEEEE", "=======================onNoFile========================" + "time:" + time);
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            AppLog.d("AAAAAEEEEE", "===you_do_not_have_this_permission===4");
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetTimeline();
                    onEnterRealTime();
                }
            }, 1 * 1000);
            return;
        }
        final XmRemoteFile file = time == null ? null : findFileAtMillis(time
                .toMillis(false));
        searchHandler.removeCallbacksAndMessages(null);
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekAndPlay(file, false);
            }
        }, 1 * 1000);
    }

    /**
     * 时间轴进入没有录像信号的区域
     *
     * @param timeBegin
     * @param timeEnd
     */
    @Override
    public void onEnterNoSignZone(final Time timeBegin, final Time timeEnd) {
        // A search waits for the storage mode. While checkShowCloudOrTf holds the single permit,
        // tryAcquire fails and the same zone is retried every second.
        AddProcessLog.record("XmTimeLineFragment onEnterNoSignZone:  timeBegin:" + TimeStringUtil.formatTime(timeBegin)
                + "timeEnd" + TimeStringUtil.formatTime(timeEnd) + "isSupportCloud" + isSupportCloud + "isSupportTf" + isSupportTF);
        Log.d("XmTimeLineFragment", "onEnterNoSignZone: begin" + AppLog.trace());
        Log.d("XmTimeLineFragment", "scrollchufa onEnterNoSignZone: timeBegin:" + TimeStringUtil.formatTime(timeBegin) + "timeEnd" + TimeStringUtil.formatTime(timeEnd));
        //存储方式检测未完成时，延迟后再搜索
        if (!checkSemaphore.tryAcquire()) {
            Log.d("XmTimeLineFragment", "onEnterNoSignZone: mCheckSem.tryAcquire issurrportcloud" + isSupportCloud);
            uiHandler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.d("AAAAAEEEEE", "onEnterNoSignZone -> !mCheckSem.tryAcquire()");
                    onEnterNoSignZone(timeBegin, timeEnd);
                }
            }, 1 * 1000);
            return;
        }
        // The permit is held for the whole call so that a storage check cannot start in the middle
        // of beginSearch.
        beginSearch(timeBegin, timeEnd);
        checkSemaphore.release();
    }


    /**
     * Takes the permit that searches wait on and releases it once the storage mode is known. Owner
     * type 3 means TF, cloudPlayMode 1 means cloud, and every other case is decided by
     * checkRecordStorageLocation. A busy permit schedules another call one second later.
     */
    private void checkShowCloudOrTf() {
        Log.d("XmTimeLineFragment", "checkShowCloudOrTf:begin " + AppLog.trace());
        if (!checkSemaphore.tryAcquire()) {
            uiHandler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkShowCloudOrTf();
                }
            }, 1 * 1000);
        }
        // The device monitor is looked up by tag. With no monitor or no entry for the camera,
        // isCameraOnline keeps its previous value.
        DeviceMonitor monitor1 = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
        if (monitor1 != null) {
            CameraItem item2 = monitor1.getCameraItem(cameraId);
            if (item2 != null) {
                if (!item2.isOnline()) {
                    isCameraOnline = false;
                    AddProcessLog.record("checkShowCloudOrTf Not Online!");
                } else {
                    isCameraOnline = true;
                }
            }
        }
        if (xmSystem.xmFindDevice(cameraId).getmOwnerType() == 3) {
            isSupportTF = true;
            isSupportCloud = false;
            checkSemaphore.release();
            return;
        }
        // cloudPlayMode 1 comes from the NeedPlayCloud extra. Cloud mode is chosen without the
        // version check, and the sign color is set on the UI thread.
        if (cloudPlayMode == 1) {
            isSupportCloud = true;
            uiHandler3.post(new Runnable() {
                @Override
                public void run() {
                    timeLineView.setSignColor(getResources().getColor(R.color.color_green));
                }
            });
            checkSemaphore.release();
            return;
        }
        // storageCheckRetries starts at 0 and resets after each final outcome, so every first
        // check gets the full set of attempts.
        checkRecordStorageLocation(storageCheckRetries);
    }

    /**
     * Fetches the cloud order. A non-zero provider id stores it, which affects the retention
     * window in buildFileSegments and whether fetchCredentialThenDownload keeps credentials. Owner
     * type 0 with an order start of -1 forces TF.
     */
    private void updateCloudInfo() {
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                AddProcessLog.record("AAAAA XmTimeLineFragment1 -> xmUpdateCloudInfoFromServer1 onErr:" + errInfo.errCode);
            }

            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                AddProcessLog.record("AAAAA XmTimeLineFragment1 -> xmUpdateCloudInfoFromServer1 onSuc:" + xmCloudeOrderInfo.getCloud_provider_id());
                AppLog.print("AAAAAEEEEEE", "XmCloudeOrderInfo:" + xmCloudeOrderInfo.getCloud_provider_id() + "," + xmCloudeOrderInfo.getOrder_start_time() +
                        "," + xmCloudeOrderInfo.getOrder_end_time());
                if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                    cloudOrderInfo = xmCloudeOrderInfo;
                } else if (xmSystem.xmFindDevice(cameraId).getmOwnerType() == 0
                        && xmCloudeOrderInfo.getOrder_start_time() == -1) {
                    isSupportTF = true;
                    isSupportCloud = false;
                }
            }
        });
    }


    /**
     * Retry counter for parseAllNetIndex. It is reset after a success and after the one allowed
     * retry fails.
     */
    private int errorRetryCount = 0;

    private boolean netIndexListen = false;
    /**
     * Registered in onCreate. Packets before the last are ignored. When the current packet number
     * equals the total, the day's collected index is parsed.
     */
    private XmSysEvent.NetTfIndexFileInfoListener netIndexListener
            = new XmSysEvent.NetTfIndexFileInfoListener() {
        @Override
        public void onNetTfIndexFileInfo(XmNetTfIndexFileInfo info) {
            AddProcessLog.record("TimeLineFragment onCallback");
            if (info.getCurrentPacketNum() == info.getTotalPacketNum()) {
                AppLog.d("AAAAAEEEEE", "===mNetTfIndexFileInfoListener=== is recieve all packet 9!");
                final XmAllNetTfIndexFile xmAllNetTfIndexFile
                        = new XmAllNetTfIndexFile();
                xmAllNetTfIndexFile.setDevice_id(info.getDevice_id());
                xmAllNetTfIndexFile.setUser_id(info.getUser_id());
                xmAllNetTfIndexFile.setDayTime(info.getDayTime());
                Time mDownFileTime = new Time();
                mDownFileTime.set(info.getDayTime() * 1000L);
                AddProcessLog.record("TimeLineFragment onCallback1");
                parseAllNetIndex(xmAllNetTfIndexFile);
            }
        }
    };

    /**
     * A parse error gets one retry after 1 s. A success draws the merged alarm recordings on
     * centerTime's day, may start the intent playback, and reruns a search that was put aside
     * because the device was busy.
     */
    private void parseAllNetIndex(final XmAllNetTfIndexFile xmAllNetTfIndexFile) {
        xmSystem.
                xmParseAllNetTfIndexFile(xmAllNetTfIndexFile, new OnXmListener<List<XmAlarmFile>>() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        AddProcessLog.record("TimeLineFragment onCallback2");
                        AppLog.print("AAAAAEEEEE", "SSSSS xmParseAllNetTfIndexFile =err= :" + xmErrInfo.errId + "," + xmErrInfo.errCode + "," + xmErrInfo.discribe);
                        // errorRetryCount goes from 0 to 1 on the first failure and the parse is
                        // retried. A second failure resets it to 0 and stops retrying.
                        if (errorRetryCount < 1) {
                            errorRetryCount++;
                            searchHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    parseAllNetIndex(xmAllNetTfIndexFile);
                                }
                            }, 1 * 1000);
                        } else {
                            errorRetryCount = 0;
                        }
                        activity.dismissLoading();
                    }

                    @Override
                    public void onSuc(List<XmAlarmFile> alarm_files) {
                        errorRetryCount = 0;
                        AppLog.d("AAAAAEEEEE", "===xmParseAllNetTfIndexFile=== OnSuc");
                        AddProcessLog.record("TimeLineFragment onCallback3");
                        activity.dismissLoading();
                        // When not refreshing today, a day jump (firstSearchPending) arms
                        // auto-play message 100 after 1 s. A today refresh only clears its flag.
                        if (!searchingToday) {
                            AddProcessLog.record("TimeLineFragment onCallback4");
                            if (firstSearchPending) {
                                AddProcessLog.record("TimeLineFragment onCallback5");
                                firstSearchPending = false;
                                searchHandler.sendEmptyMessageDelayed(100, 1000);
                            }
                        } else {
                            AddProcessLog.record("TimeLineFragment onCallback6");
                            AppLog.d("AAAAAEEEEE", "searchFlag = true");
                            searchingToday = false;
                        }
                        AddProcessLog.record("TimeLineFragment onCallback7");
                        Time timeBegin1 = new Time();
                        Time timeEnd1 = new Time();
                        timeBegin1.set(0 + 0, 0 + 0,
                                0 + 0, centerTime.monthDay,
                                centerTime.month, centerTime.year);
                        timeEnd1.set(59 + 0, 59 + 0,
                                23 + 0, centerTime.monthDay,
                                centerTime.month, centerTime.year);// 这一天23:59:59
                        if (alarm_files != null) {
                            AddProcessLog.record("TimeLineFragment onCallback8");
                            List<XmRemoteFile> remoteFiles = alarmFilesToRemoteFiles(alarm_files);
                            addFilesForRange(timeBegin1, timeEnd1, remoteFiles);
                            if (needPlayBack) {
                                AddProcessLog.record("TimeLineFragment onCallback8.1");
                                needPlayBack = false;
                                Time timeNew = new Time();
                                timeNew.set(startTime);
                                timeLineView.scrollToTime(timeNew);
                                seekWithinFiles(remoteFiles, timeNew);
                            }
                            // A range stored after a repeated busy error is retried one second
                            // after this success, then cleared so it runs once.
                            if (pendingBeginTime != null && pendingEndTime != null) {
                                AddProcessLog.record("TimeLineFragment onCallback8.2");
                                retrySearch(pendingBeginTime, pendingEndTime);
                                pendingBeginTime = null;
                                pendingEndTime = null;
                            }
                        } else {
                            AddProcessLog.record("TimeLineFragment onCallback9");
                            addFilesForRange(timeBegin1, timeEnd1, null);
                        }
                    }
                }
                );
    }

    /**
     * 将合并后的报警录像转为录像文件
     *
     * @param alarmFiles 报警录像
     * @return 录像文件
     */
    private List<XmRemoteFile> alarmFilesToRemoteFiles(List<XmAlarmFile> alarmFiles) {
        // Only start and end are filled. They are converted from seconds to milliseconds, and no
        // name or path is set.
        List<XmAlarmFile> merged = mergeAlarmFiles(alarmFiles);
        List<XmRemoteFile> remoteFiles = new ArrayList<>();
        for (int i = 0; i < merged.size(); i++) {
            XmRemoteFile remoteFile = new XmRemoteFile();
            Time begin = new Time();
            Time end = new Time();
            begin.set(merged.get(i).getStartTime() * 1000L);
            end.set(merged.get(i).getEndTime() * 1000L);
            remoteFile.setStartTime(begin);
            remoteFile.setEndTime(end);
            remoteFiles.add(remoteFile);
        }
        return remoteFiles;
    }

    //合并报警录像时单段的最大时长（秒）
    private int maxMergeDuration = 600;

    /**
     * 将首尾相连的报警录像合并，单段达到最大时长后另起一段
     *
     * @param alarmFiles 报警录像
     * @return 合并后的报警录像
     */
    private List<XmAlarmFile> mergeAlarmFiles(List<XmAlarmFile> alarmFiles) {
        // Only neighbours that touch in list order are joined, and the 600 s limit is checked
        // before a file is added. Example: [100,200], [200,500], [500,800], [900,1000] gives
        // [100,800] (700 s, because the limit was tested at 400) and [900,1000]. An empty input
        // gives an empty list.
        List<XmAlarmFile> merged = new ArrayList<>();
        XmAlarmFile current = new XmAlarmFile();
        for (int i = 0; i < alarmFiles.size(); i++) {
            // A start of 0 marks an empty run, so the first file opens the run.
            if (current.getStartTime() == 0) {
                current.setStartTime(alarmFiles.get(i).getStartTime());
                current.setEndTime(alarmFiles.get(i).getEndTime());
            } else if (current.getEndTime() - current.getStartTime() >= maxMergeDuration) {
                merged.add(current);
                current = new XmAlarmFile();
                current.setStartTime(alarmFiles.get(i).getStartTime());
                current.setEndTime(alarmFiles.get(i).getEndTime());
            } else if (current.getEndTime() == alarmFiles.get(i).getStartTime()) {
                current.setEndTime(alarmFiles.get(i).getEndTime());
            } else {
                merged.add(current);
                current = new XmAlarmFile();
                current.setStartTime(alarmFiles.get(i).getStartTime());
                current.setEndTime(alarmFiles.get(i).getEndTime());
            }
        }
        // The last run is appended unless the input was empty.
        if (alarmFiles.size() > 0) {
            merged.add(current);
        }
        return merged;
    }


    /**
     * Ensures the timeline guide is shown at most once per fragment. The TimelineGuide preference
     * limits it further across openings.
     */
    private boolean guideShown = false;

    /**
     * The order matters. Injection must happen before any view field is used, the listeners are
     * wired before the intent is read, and the file play controller is set up before the read and
     * download listeners are registered.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        rootView = view;
        timeLineView.setOnEnterNosignZoneListener(this);
        timeLineView.setOnEnterRealTimeListener(this);
        timeLineView.setOnEnterPlaybackListener(this);
        timeLineView.setOnEnterNoFilePointListener(this);
        timeLineView.setOnCtrlLifeListener(this);

        timeLineView.setOnScrollToTimeEndListener(this);
        timeLineView.setOnInitTimeFinishListener(new OnInitTimeFinishListener() {
            @Override
            public void onInitTimeFinish() {
                Log.d("XmTimeLineFragment", "onViewCreated OnInitTimeFinishListener onInitTimeFinish:begin " + AppLog.trace());
                initTime();
            }
        });
        timeLineView.setTipColor(activity
                .getResources().getColor(R.color.color_primary_translucent));
        timeLineView.setCannotGotoColor(activity
                .getResources().getColor(R.color.color_primary_translucent));
        // The fragment's onClick handles the buttons and dispatches on view id.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        fixedPointButton.setOnClickListener(this);
        activityLoader = new ActivityLoader((BaseActivity) getActivity());
        timeLineView
                .setOnDrawFinishListener(new OnTimeLineViewDrawFinishListener() {
                    @Override
                    public void onDrawFinish() {
                        Log.d("XmTimeLineFragment", "onViewCreated OnTimeLineViewDrawFinishListener onDrawFinish:begin " + AppLog.trace());
                        // Removes itself on the first draw, so the order fetch and storage check
                        // run only once per view.
                        timeLineView.setOnDrawFinishListener(null);
                        if (cameraId >= 0) {
                            updateCloudInfo();
                            checkShowCloudOrTf();
                            AddProcessLog.recordFormat("AAAAA", "XmTimeLineViewFragment -> isSupportCloud:" + isSupportCloud);
                        }
                    }
                });
        timeLineView
                .setOnFirstTimeRectDrawedListener(new OnFirstTimeRectDrawedListener() {
                    @Override
                    public boolean onFirstTimeRectDrawed(final RectF r, TimeSegment timeline) {
                        // Without Ctrl_Playback permission it returns false before touching the
                        // intent. Otherwise the intent's files are drawn once and the guide may be
                        // scheduled.
                        Log.d("XmTimeLineFragment", "onViewCreated OnFirstTimeRectDrawedListener onFirstTimeRectDrawed:begin " + AppLog.trace());
                        //如果当前没有远程文件控制权限
                        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                            return false;
                        }
                        //从其他界面跳转过来进入的页面
                        if (firstIntentHandled) {//第一时间加载不要重复加载
                            // Cleared on first use. This path adds the intent files without
                            // checking NeedPlayCloud, unlike the block at the end of
                            // onViewCreated.
                            firstIntentHandled = false;
                            //启动当前activity的intent
                            Intent intent = getActivity().getIntent();
                            //获取远程录像文件的集合
                            List<XmRemoteFile> info = null;
                            //初始化播放文件的位置为不存在
                            int index = -1;
                            //初始化播放的开始时间和结束时间为0毫秒
                            long startMs = 0;
                            long endMs = 0;
                            //初始化播放位置为0
                            int pos = 0;
                            try {
                                //尝试加载文件的集合
                                info = intent.getParcelableArrayListExtra("ListRemoteFile");
                                //尝试加载要播放的文件位置
                                index = intent.getIntExtra("PlayRemoteFile", -1);
                                //尝试加载播放的开始时间
                                startMs = intent.getLongExtra("RemoteBeginTime", 0);
                                //尝试加载播放的结束时间
                                endMs = intent.getLongExtra("RemoteEndTime", 0);
                                //尝试加载播放的开始位置

                                pos = intent.getIntExtra("PlayRemotePos", 0);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (info != null && index >= 0 && ((index < info.size()))) {//初始化播放文件
                                Time timeBegin = new Time();
                                timeBegin.set(startMs);
                                Time timeEnd = new Time();
                                timeEnd.set(endMs);

                                addSearchedFileAndGotoIndex(timeBegin, timeEnd, info, index, pos);
                            }
                        }
                        // The guide only targets a rectangle fully inside the view that covers at
                        // least 600,000 ms (10 minutes). In that case true is returned.
                        if ((r.left > 0)
                                && (r.right <= ((View) timeLineView).getMeasuredWidth())) {
                            if (timeline.endTime.toMillis(false)
                                    - timeline.startTime.toMillis(false) >= 600000) {
                                searchHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BaseActivity activity = (BaseActivity) getActivity();
                                        if (!guideShown) {
                                            if (!activity.getBooleanPref("TimelineGuide", false)) {
                                                activity.putBooleanPref("TimelineGuide", true);
                                                guideShown = true;
                                                HighLight highLight = activity.getHighLight();
                                                final int screenWidth = ScreenUtil.getScreenSize(XmTimeLineFragment.this.activity).width;
                                                // The guide side follows the rectangle's center. On
                                                // a 1080-px screen, left 100 and width 200 give a
                                                // center of 200 ≤ 540, so the left layout is used
                                                // with its right margin set from x.
                                                if (r.left + (r.width() / 2) <= (screenWidth / 2)) {
                                                    highLight.anchor(activity.findViewById(R.id.play_root_container))
                                                            .addHighLight(R.id.play_timeline, r,
                                                                    R.layout.hight_timeline_guide_left, new HighLight.OnPosCallback() {
                                                                        @Override
                                                                        public void getPos(float x, float y, RectF r, HighLight.MarginInfo info) {
                                                                            info.rightMargin = screenWidth - x - r.width() / 2;
                                                                            info.topMargin = y + r.height();
                                                                        }
                                                                    });
                                                } else {
                                                    highLight.anchor(activity.findViewById(R.id.play_root_container))
                                                            .addHighLight(R.id.play_timeline, r,
                                                                    R.layout.hight_timeline_guide_right, new HighLight.OnPosCallback() {
                                                                        @Override
                                                                        public void getPos(float x, float y, RectF r, HighLight.MarginInfo info) {
                                                                            info.leftMargin = x + r.width() / 2;
                                                                            info.topMargin = y + r.height();
                                                                        }
                                                                    });
                                                }
                                                highLight.show();
                                            }
                                        }
                                    }
                                });
                                return true;
                            }
                        }
                        return false;
                    }
                });
        //启动当前activity的intent
        Intent intent = getActivity().getIntent();
        //获取远程录像文件的集合
        List<XmRemoteFile> info = null;
        //初始化播放文件的位置为不存在
        int index = -1;
        //是否需要播放的是云录像
        boolean needPlayCloud = false;
        //初始化播放的开始时间和结束时间为0毫秒
        long startMs = 0;
        long endMs = 0;
        //初始化播放位置为0
        int pos = 0;
        // Extras that are missing keep the defaults shown. Fields assigned before an exception
        // keep their new values, because the exception is only printed.
        try {
            //尝试加载文件的集合
            info = intent.getParcelableArrayListExtra("ListRemoteFile");
            //尝试加载要播放的文件位置
            index = intent.getIntExtra("PlayRemoteFile", -1);
            //尝试加载播放的开始时间
            startTime = intent.getLongExtra("RemoteBeginTime", 0);
            //尝试加载播放的结束时间

            endTime = intent.getLongExtra("RemoteEndTime", 0);
            startMs = intent.getLongExtra("RemoteBeginTime", 0);
            endMs = intent.getLongExtra("RemoteEndTime", 0);
            //尝试加载播放的开始位置

            pos = intent.getIntExtra("PlayRemotePos", 0);
            // Setting NeedPlayCloud makes checkShowCloudOrTf choose cloud without querying the
            // device.
            needPlayCloud = intent.getBooleanExtra("NeedPlayCloud", false);//想要播放云录像将这个设置为true
            if (needPlayCloud) {
                cloudPlayMode = 1;
            }
            cloudPlayBackFlag = intent.getBooleanExtra("CloudPlayBackActivity", false);
            //需要进行初始化播放录像
            needPlayBack = intent.getBooleanExtra("NeedPlayBack", false);
            //尝试加载播放录像的的中心点远程文件
            XmRemoteFile mCloudPosFile = intent.getParcelableExtra("CloudPosFile");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //如果可以播放文件
        if (info != null && index >= 0 && ((index < info.size())) && !needPlayCloud) {

            // Intent files are drawn here only for non-cloud requests, and the timeline scrolls to
            // the chosen position.
            Time timeBegin = new Time();
            timeBegin.set(startMs);
            Time timeEnd = new Time();
            timeEnd.set(endMs);

            addSearchedFileAndGotoIndex(timeBegin, timeEnd, info, index, pos);

        }
        // The controller is fetched lazily. startCloudFilePlay uses the same guard, so both paths
        // share one controller.
        if (filePlayController == null) {
            filePlayController = xmSystem.xmGetFilePlayController();
            filePlayController.setCurCameraId(cameraId);
        }
        // Both listeners are removed in onDestroy.
        filePlayController.registerFileReadListener(this);
        //注册云录像下载监听器
        filePlayController.registerOnCloudFileDownListener(this);
        afterViewCreated();
    }

    /**
     * A single permit is shared by the storage check, which holds it across asynchronous calls,
     * and onEnterNoSignZone, which holds it during one search.
     */
    Semaphore checkSemaphore = new Semaphore(1);

    private int storageCheckRetries = 0;

    /**
     * 检测录像存储方式
     *
     * @param checkXmlLoadPST 已重试次数
     */
    private void checkRecordStorageLocation(final int checkXmlLoadPST) {
        // The chain is version, then the feature check, then the storage mode, then the cloud
        // order, and each end releases the permit. Errors retry while the passed count is below 2:
        // calls with counts 0, 1 and 2 make three attempts, and the third failure falls back to
        // TF.
        Log.d("XmTimeLineFragment", "checRecordStorageLocation:begin ");
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo err) {
                if (checkXmlLoadPST < 2) {
                    storageCheckRetries++;
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkRecordStorageLocation(storageCheckRetries);
                        }
                    }, 1000);
                } else {
                    AddProcessLog.record("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetCameraVersion:onerr ");
                    storageCheckRetries = 0;
                    isSupportTF = true;
                    isSupportCloud = false;
                    checkSemaphore.release();
                }
            }

            @Override
            public void onSuc(String version) {
                AddProcessLog.record("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetCameraVersion:Version" + version);
                // A camera version without this feature is treated as TF without asking for the
                // storage mode.
                if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)) {
                    xmSystem.xmGetInfoManager(cameraId).xmGetRecordStorageLocationMode(new OnXmListener<Integer>() {
                        @Override
                        public void onErr(XmErrInfo err) {
                            if (checkXmlLoadPST < 2) {
                                storageCheckRetries++;
                                searchHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkRecordStorageLocation(XmTimeLineFragment.this.storageCheckRetries);
                                    }
                                }, 1000);
                            } else {
                                AddProcessLog.record("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetRecordStorageLocationMode:onErr:" + err.errCode);
                                storageCheckRetries = 0;
                                isSupportTF = true;
                                isSupportCloud = false;
                                checkSemaphore.release();
                            }
                        }

                        @Override
                        public void onSuc(Integer integer) {

                            AddProcessLog.record("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetRecordStorageLocationMode:onSuc:" + integer);
                            //是否支持云录像
                            storageCheckRetries = 0;
                            // The mode values follow the inline labels: 0 selects TF, 1 selects
                            // cloud with a green sign, and any other value falls back to TF.
                            if (integer == 0) {
                                isSupportTF = true;//TF卡
                                isSupportCloud = false;
                            } else if (integer == 1) {
                                isSupportTF = false;
                                isSupportCloud = true;//云存储
                                uiHandler3.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        timeLineView.setSignColor(getResources().getColor(R.color.color_green));
                                    }
                                });
                            } else {
                                isSupportTF = true;
                                isSupportCloud = false;
                            }

                            // The permit is released on both outcomes of the order fetch, so
                            // searches wait for it as well.
                            xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    AddProcessLog.record("AAAAA XmTimeLineFragment -> xmUpdateCloudInfoFromServer2 onErr:" + errInfo.errCode);
                                    checkSemaphore.release();
                                }

                                @Override
                                public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                                    AddProcessLog.record("AAAAA XmTimeLineFragment -> xmUpdateCloudInfoFromServer2 onSuc:" + xmCloudeOrderInfo.getCloud_provider_id());
                                    AppLog.print("AAAAAEEEEEE", "XmCloudeOrderInfo:" + xmCloudeOrderInfo.getCloud_provider_id() + "," + xmCloudeOrderInfo.getOrder_start_time() +
                                            "," + xmCloudeOrderInfo.getOrder_end_time());
                                    if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                                        cloudOrderInfo = xmCloudeOrderInfo;
                                    } else if (xmSystem.xmFindDevice(cameraId).getmOwnerType() == 0
                                            && xmCloudeOrderInfo.getOrder_start_time() == -1) {
                                        isSupportTF = true;
                                        isSupportCloud = false;
                                        uiHandler3.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                timeLineView.setSignColor(Color.argb(0x99, 0x63, 0xb8, 0xff));
                                            }
                                        });
                                    }
                                    checkSemaphore.release();
                                }
                            });


                        }
                    });
                } else {
                    isSupportTF = true;
                    isSupportCloud = false;
                    checkSemaphore.release();
                }
            }
        });
    }


    /**
     * With an intent playback pending, the given Time is overwritten with startTime, the timeline
     * scrolls there, and the day search waits 1,600 ms. Otherwise the day is searched immediately.
     */
    private void checkAndSearchDay(final Time temp) {
        if (needPlayBack) {
            activity.showLoading();
            temp.set(startTime);
            timeLineView.scrollToTime(temp);
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchDayIndex(temp);
                }
            }, 1600);
        } else {
            searchDayIndex(temp);
        }

    }


    private TaskHandle seekTask = null;

    /**
     * For today while searchingToday is set, the cache check is skipped and the index is fetched
     * again. Other cached days only close the loading dialog and, after a day jump, re-arm message
     * 100.
     */
    private void searchDayIndex(final Time temp) {
        if (TimeFormat.formatDay(temp.toMillis(false)).equals(TimeFormat.formatDay(System.currentTimeMillis())) && searchingToday) {
            AppLog.d("AAAAAEEEEE", "search today by 1 minute");
        } else if (cloudSearchedMap.containsKey(TimeFormat.formatDay(temp.toMillis(false)))) {
            if (searchPending) {
                activity.dismissLoading();
                searchPending = false;
                searchHandler.removeMessages(100);
                searchHandler.sendEmptyMessageDelayed(100, 1000);
            } else {
                AppLog.d("AAAAAEEEEE", "mCloudSearchedMap.containsKey:::::" + TimeFormat.formatDay(temp.toMillis(false)));
                activity.dismissLoading();
            }
            return;
        }
        // Only one index task runs at a time. A request that arrives meanwhile is kept in
        // pendingSeekTime, where the latest request wins, and is replayed one second after the
        // task body finishes.
        if (indexTask != null && !indexTask.isDone()) {
            pendingSeekTime = temp;
        } else {
            indexTask = BackgroundTask.submit(new Runnable() {
                @Override
                public void run() {
                    final Time ttb = new Time();
                    final Time tte = new Time();
                    final String time = TimeFormat.formatDay(temp.toMillis(false));
                    // Time.set(second, minute, hour, …) sets the search bounds to 00:00:00 and
                    // 23:59:59 of the requested day.
                    ttb.set(0, 0, 0, temp.monthDay, temp.month, temp.year);
                    tte.set(59, 59, 23, temp.monthDay, temp.month, temp.year);
                    String indexName = IndexFileNames.getIndexName(time);
                    if (!TextUtils.isEmpty(indexName)) {
                        // The local index cache is per account, camera and day. indexFile is that
                        // directory plus the day's index name.
                        String transPath = CacheDirUtil.getCloudIndexDir(xmSystem.xmGetCurAccount().getmUsername(), cameraId, time);
                        final String indexPath = transPath + File.separator;
                        final String indexFile = transPath + File.separator + indexName;
                        // The full file path is passed in the second position and the directory in
                        // the third. Downstream, the second is the download target and the
                        // existence check, and the third is what the parser reads.
                        fetchCredentialThenDownload(time, indexFile, indexPath, ttb, tte, temp, false);
                    } else {
                        AppLog.d("AAAAAEEEEE", "indexname is null!===============================XXXXX");
                    }
                    if (pendingSeekTime != null) {
                        // Searches the remembered day requested while this task was running.
                        seekAfterDelay(pendingSeekTime);
                        pendingSeekTime = null;
                    }
                    indexTask = null;
                }
            });
        }
    }

    /**
     * 延迟一秒后重新搜索该天的录像
     *
     * @param temp
     */
    private void seekAfterDelay(final Time temp) {
        // Goes back through checkAndSearchDay, so a pending intent playback still gets its scroll
        // and 1,600 ms wait.
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndSearchDay(temp);
            }
        }, 1 * 1000);
    }


    /**
     * With an intent playback pending, the timeline scrolls to startTime before the list request,
     * which then waits 1 s.
     */
    private void searchCloudOrRemote(final Time beginTime, final Time endTime) {
        if (needPlayBack) {
            Time time = new Time();
            time.set(startTime);
            timeLineView.scrollToTime(time);
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestRemoteFileList(beginTime, endTime);
                }
            }, 1 * 1000);
        } else {
            requestRemoteFileList(beginTime, endTime);
        }
    }

    /**
     * Set by seekToDay. The first TF result after a day jump uses it to arm auto-play message 100
     * once.
     */
    private boolean firstSearchPending = false;

    /**
     * 获取设备远程文件列表
     *
     * @param timeBegin
     * @param timeEnd
     */
    private void requestRemoteFileList(final Time timeBegin, final Time timeEnd) {
        // If the camera version supports the network TF index, the device is asked to write an
        // index for the center time, and the result arrives through netIndexListener. Otherwise
        // the file list is fetched directly for the range.
        AppLog.d("AAAAAEEEEE", "SSSSS ===getRemoteDeviceFileList===");
        //判断设备版本是否支持网络TF索引文件
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                activity.dismissLoading();
                searchHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetTimeline();
                    }
                });
            }

            @Override
            public void onSuc(String version) {
                if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_NetTfIndexFile, version)) {
                    final XmShmTime xmShmTime = new XmShmTime();
                    centerTime = timeLineView.getCenterTime();
                    AppLog.print("AAAAAEEEEE", "SSSSSTime:" + centerTime.year + "," + (centerTime.month + 1) + "," + centerTime.monthDay + "," + centerTime.hour + "," + centerTime.minute + "," + centerTime.second);
                    xmShmTime.setnYear(centerTime.year);
                    // Time.month is 0-based, so January (0) is sent as month 1.
                    xmShmTime.setnMonth(centerTime.month + 1);
                    xmShmTime.setnDay(centerTime.monthDay);
                    xmShmTime.setnHour(centerTime.hour);
                    xmShmTime.setnMinute(centerTime.minute);
                    xmShmTime.setnSecond(centerTime.second);

                    system.xmSearchRemoteIndexFile(cameraId, xmShmTime,
                            TF_INDEX_PATH, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo err) {
                            AppLog.d("AAAAAEEEEE", "===xmSearchRemoteIndexFile=== Onerr:" + err.errCode);
                            AddProcessLog.record("XmTimeLineFragment xmSearchRemoteIndexFile onErr" + err);
                            if (err.errCode == 500001) {
                                activity.dismissLoading();
                            } else if (err.errCode == 40002) {
                                // For error 40002 an empty segment list ending now is drawn, and
                                // the timeline returns to the present.
                                Time time = new Time();
                                time.setToNow();
                                timeLineView.setTimeSegments(new ArrayList<TimeSegment>(), null, time);
                                resetTimeline();
                                activity.dismissLoading();
                            } else {
                                activity.dismissLoading();
                            }
                        }

                        @Override
                        public void onSuc() {
                            AddProcessLog.record("XmTimeLineFragment xmSearchRemoteIndexFile onSuc");
                            activity.dismissLoading();
                            AppLog.d("AAAAAEEEEE", "SSSSS xmSearchRemoteIndexFile onSuc");
                            searchHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 5000);
                        }
                    });
                } else {
                    final Time timeBegin1 = new Time();
                    final Time timeEnd1 = new Time();
                    // After a day jump, the whole day of timeBegin is requested. Otherwise the
                    // given range is used unchanged.
                    if (searchPending) {
                        searchPending = false;
                        timeBegin1.set(0, 0, 0, timeBegin.monthDay, timeBegin.month, timeBegin.year);
                        timeEnd1.set(59, 59, 23, timeBegin.monthDay, timeBegin.month, timeBegin.year);
                    } else {
                        timeBegin1.set(timeBegin.toMillis(false));
                        timeEnd1.set(timeEnd.toMillis(false));
                    }
                    AppLog.d("AAAAATF", "mStart:" + timeBegin1 + ",   mEnd:" + timeEnd1);
                    system.xmGetRemoteDeviceListFromNet(cameraId, timeBegin1, timeEnd1, new OnXmListener<List<XmRemoteFile>>() {
                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            AppLog.d("AAAAATF", "xmGetRemoteDeviceListFromNet onErr:" + errInfo.errCode);
                            if (errInfo.errCode == 500001) {
                                activity.dismissLoading();
                                // The first 500001 error of this fragment retries after 6 s. Later
                                // ones store the range until the next successful list or index
                                // parse reruns it.
                                if (retryOnBusy) {
                                    retryOnBusy = false;
                                    searchAfterDelay(timeBegin1, timeEnd1, 6000);
                                } else {
                                    pendingBeginTime = timeBegin1;
                                    pendingEndTime = timeEnd1;
                                }
                            } else if (errInfo.errCode == 40002) {
                                activity.dismissLoading();
                                Time time = new Time();
                                time.setToNow();
                                timeLineView.setTimeSegments(new ArrayList<TimeSegment>(), null, time);
                                resetTimeline();
                            } else {
                                activity.dismissLoading();
                                // Any other error searches again one second later through
                                // beginSearch, which re-reads the storage mode and the center
                                // time.
                                retrySearch(timeBegin1, timeEnd1);
                            }
                        }

                        @Override
                        public void onSuc(List<XmRemoteFile> remoteFiles) {
                            AppLog.d("AAAAATF", "xmGetRemoteDeviceListFromNet onSuc:" + remoteFiles.size());
                            activity.dismissLoading();
                            // Drawing happens before auto-play is armed, so message 100 looks up
                            // files that are already in fileSegments.
                            addFilesForRange(timeBegin1, timeEnd1, remoteFiles);
                            if (!searchingToday) {
                                if (firstSearchPending) {
                                    firstSearchPending = false;
                                    searchHandler.removeMessages(100);
                                    searchHandler.sendEmptyMessageDelayed(100, 1000);
                                }
                            } else {
                                AppLog.d("AAAAAEEEEE", "searchFlag = true");
                                searchingToday = false;
                            }
                            if (pendingBeginTime != null && pendingEndTime != null) {
                                retrySearch(pendingBeginTime, pendingEndTime);
                                pendingBeginTime = null;
                                pendingEndTime = null;
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Delays a full beginSearch by the given milliseconds on searchHandler, so a timeline touch
     * cancels it.
     */
    private void searchAfterDelay(final Time timeBegin, final Time timeEnd, long l) {
        Log.d("XmTimeLineFragment", "handleSearchAfter(final Time begin,final Time end,long delay):begin " + AppLog.trace());
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginSearch(timeBegin, timeEnd);
            }
        }, l);
    }

    /**
     * Set in onCreate and cleared on the first busy error. It allows one 6 s busy retry per
     * fragment instance.
     */
    private boolean retryOnBusy = false;

    /**
     * Reruns beginSearch one second later with the same range.
     */
    private void retrySearch(final Time begin, final Time end) {
        Log.d("XmTimeLineFragment", "handleSearchAfter(final Time begin,final Time end):begin " + AppLog.trace());
        searchAfterDelay(begin, end, 1000);
    }

    /**
     * Range put aside after a repeated busy error. It is retried after the next successful TF
     * result.
     */
    private Time pendingBeginTime = null;
    private Time pendingEndTime = null;
    /**
     * Latest day requested while an index task was running.
     */
    private Time pendingSeekTime = null;


    /**
     * 下一个云录像下载完成的回调方法
     */
    @Override
    public void onNextFileDownLoadSuc() {
        // The next cloud file arrived, so touch is restored and the loading dialog is closed.
        Log.d("XmTimeLineFragment", "onNextFileDownLoadSuc:begin " + AppLog.trace());
        setTimelineTouchable(true);
        activity.dismissLoading();
    }

    /**
     * 下一个云录像下载中的回调方法
     */
    @Override
    public void onNextFileDownloading() {
        Log.d("XmTimeLineFragment", "onNextFileDownloading:begin " + AppLog.trace());
        if (downloadCancelled) {
        }
    }

    /**
     * 下载云录像前获取云存储凭证
     *
     * @param timeFolderName 云存储时间，用于检索该文件夹下的云录像文件
     * @param indexPath      索引文件的本地路径
     * @param indexFile      索引文件所在的本地文件夹
     * @param beginTime      搜索云录像的开始范围
     * @param endTime        搜索云录像的结束范围
     * @param indexTime      索引文件包含的日期
     * @param retry          是否为重试
     */
    private void fetchCredentialThenDownload(final String timeFolderName, final String indexPath, final String indexFile, final Time beginTime, final Time endTime,
                                             final Time indexTime, final boolean retry) {
        // On success the credential is stored in credentialInfo and the download starts. Errors
        // retry twice, one second apart, which makes three attempts. The final failure ends the
        // search through handleIndexDone without drawing or caching the day.
        Log.d("XmTimeLineFragment", "getCloudCredentialInfoBeforeDown:begin " + AppLog.trace());
        AppLog.d("AAAAA", "=====getCloudCredentialInfoBeforeDown=====:" + indexTime.toString() + ",int:" + (int) (indexTime.toMillis(false) / 1000));
        xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                // Credential fetch is retried twice at 1-second intervals. After the final failure
                // nothing is drawn, and the search is ended.
                if (dowanCloudCredentialReretry < 2) {
                    dowanCloudCredentialReretry++;
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchCredentialThenDownload(timeFolderName,
                                    indexPath, indexFile, beginTime, endTime, indexTime, true);
                        }
                    }, 1000);
                } else {
                    dowanCloudCredentialReretry = 0;
                    AddProcessLog.recordFormat("AAAAA GetCloudCredentialInfo Err{}", errInfo.toString());
                    handleIndexDone(indexPath, indexFile, beginTime, endTime);
                }
            }

            @Override
            public void onSuc(XmCloudCredentialInfo cloudCredentialInfo) {
                dowanCloudCredentialReretry = 0;
                AddProcessLog.recordFormat("AAAAA GetCloudCredentialInfo onSuc{}", cloudCredentialInfo.toString());
                AppLog.d("AAAAAEEEEE", "GetCloudCredentialInfo: " + cloudCredentialInfo.toString());
                credentialInfo = cloudCredentialInfo;
                // Epoch seconds, which is the unit compared against the order end time below.
                int nowTime = (int) (System.currentTimeMillis() / 1000);
                //没有有效的云存储套餐时清除凭证信息
                if (cloudOrderInfo == null || cloudOrderInfo.getCloud_provider_id() == 0 ||
                        cloudOrderInfo.getOrder_end_time() < nowTime) {
                    // A missing order, a provider id of 0 or an order that has ended clears the
                    // credential fields. For example, an order ending at 1,000 s with now at 2,000
                    // s is cleared.
                    credentialInfo.setCloud_provider_id(0);
                    credentialInfo.setEffective_video_start_time(0);
                    credentialInfo.setEffective_video_end_time(0);
                    credentialInfo.setSecret_access_key("");
                    credentialInfo.setAccess_key_id("");
                    credentialInfo.setAws_file_path("");
                }
                AppLog.print("AAAAAEEEEEE", "credentialInfo:" + credentialInfo.getCredential_lose_time()
                        + "," + credentialInfo.getEffective_video_start_time() + "," + credentialInfo.getEffective_video_end_time());
                downloadCloudFile(timeFolderName, indexPath, indexFile, beginTime, endTime, indexTime);
            }
        }, indexTime, retry);
    }

    private void downloadCloudFile(final String timeFolderName,
                                   final String indexPath, final String indexFile, final Time beginTime, final Time endTime,
                                   final Time indexTime) {
        AddProcessLog.record("XmTimeLineFragment==credentialInfo== lose_time:" + credentialInfo.getCredential_lose_time() + ",start_time:" + credentialInfo.getEffective_video_start_time() +
                ",end_time:" + credentialInfo.getEffective_video_end_time() + ",Device_id:" + credentialInfo.getDevice_id());
        AppLog.d("XmTimeLineFragment", "==credentialInfo== lose_time:" + credentialInfo.getCredential_lose_time() + ",start_time:" + credentialInfo.getEffective_video_start_time() +
                ",end_time:" + credentialInfo.getEffective_video_end_time() + ",Device_id:" + credentialInfo.getDevice_id());
        // The cloud-side path is the day folder, a slash, and that day's index name.
        String filePath = timeFolderName + "/" + IndexFileNames.getIndexName(timeFolderName);
        AppLog.d("AAAAAEEEEE", "mCameraId:" + cameraId + ", credentialInfo:" + credentialInfo.getCloud_provider_id() + ", cloudFileName:" + filePath + ", indexPath:" + indexPath);
        xmSystem.xmDowncloudFile(cameraId, credentialInfo,
                filePath, indexPath, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        AddProcessLog.record("AAAAA XmTimeLineFragment xmDowncloudIndex errCode:" + xmErrInfo.errCode);
                        AppLog.d("AAAAAEEEEE", "xmDowncloudFile is onErr!===============================" + xmErrInfo.errCode);
                        // Error 60001 goes through the same path as success, and handleIndexLoaded
                        // then checks whether the file exists. Other errors retry twice, one
                        // second apart, and then end the search.
                        if (xmErrInfo.errCode == 60001) {
                            handleIndexLoaded(indexPath, indexFile, beginTime, endTime);
                        } else if (dowanReratry < 2) {
                            dowanReratry++;
                            scheduleCloudDownload(timeFolderName, indexPath,
                                    indexFile, beginTime, endTime, indexTime);
                        } else {
                            dowanReratry = 0;
                            handleIndexDone(indexPath, indexFile, beginTime, endTime);
                        }
                    }

                    @Override
                    public void onSuc() {
                        AddProcessLog.record("AAAAA XmTimeLineFragment xmDowncloudIndex onSuc ");
                        AppLog.d("AAAAAEEEEE", "xmDowncloudIndex onSuc");
                        dowanReratry = 0;
                        handleIndexLoaded(indexPath, indexFile, beginTime, endTime);
                    }
                });
    }

    /**
     * Clears the day-jump flag before drawing so that downIndexAndDraw does not re-arm auto-play
     * twice. Message 100 is then re-armed for one second later, replacing any queued copy.
     */
    private void handleIndexLoaded(String indexPath, String indexFile, Time beginTime, Time endTime) {
        if (searchPending) {
            searchPending = false;
        }
        downIndexAndDraw(indexPath, indexFile, beginTime, endTime);
        searchHandler.removeMessages(100);
        searchHandler.sendEmptyMessageDelayed(100, 1000);
        activity.dismissLoading();
    }

    /**
     * 索引文件下载多次失败后结束本次搜索
     */
    private void handleIndexDone(String indexPath, String indexFile, Time beginTime, Time endTime) {
        // Nothing is drawn and the day stays out of cloudSearchedMap, so the next search of this
        // day downloads again.
        if (searchPending) {
            searchPending = false;
        }
        if (searchingToday && TimeFormat.formatDay(beginTime.toMillis(false)).equals(TimeFormat.formatDay(System.currentTimeMillis()))) {
            searchingToday = false;
        }
        searchHandler.removeMessages(100);
        searchHandler.sendEmptyMessageDelayed(100, 1000);
        activity.dismissLoading();
    }

    /**
     * Retries the download after one second with the credential already stored, without fetching a
     * new one.
     */
    private void scheduleCloudDownload(final String timeFolderName, final String indexPath, final String indexFile,
                                       final Time beginTime, final Time endTime, final Time indexTime) {
        Log.d("XmTimeLineFragment", "handleCloudDownAfter:begin " + AppLog.trace());
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadCloudFile(timeFolderName, indexPath,
                        indexFile, beginTime, endTime, indexTime);
            }
        }, 1 * 1000);
    }


    /**
     * Skipped while an intent playback is pending, so scrolling to startTime does not pause it.
     */
    public void pausePlayback() {
        if (playbackListener != null && !needPlayBack) {
            playbackListener.onPausePlay();
        }
    }

    /**
     * Event type 10 stops cloud playback and schedules the file after the last one read. Type 13
     * scrolls the timeline to the next file's time unless the user is touching it.
     */
    @Override
    public void onFileReadEvent(XmFileReadEvent event) {
        AppLog.d("XmTimeLineFragment", "onFileReadEvent" + event.getmEventType());
        switch (event.getmEventType()) {
            case 10:
                checkAndStopCloudPlay();
                Time next = parseFileTime(event.getmLastFileName());
                onNoFile(next);
                break;
            case 13:
                if (!controlActive) {
                    final Time nextTime = parseFileTime(event.getmNextExitFileName());
                    // Scrolls are throttled to one per 100 ms. Events at 0, 50 and 120 ms scroll
                    // at 0 and 120.
                    if (System.currentTimeMillis() - lastEventTime >= 100) {
                        lastEventTime = System.currentTimeMillis();
                        uiHandler3.post(new Runnable() {
                            @Override
                            public void run() {
                                timeLineView.scrollToTime(nextTime);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    private long lastEventTime = 0;

    /**
     * 停止播放云录像
     *
     * @return 是否停止成功
     */
    public boolean checkAndStopCloudPlay() {
        // Returns false when there is no controller or nothing is playing. Otherwise it returns
        // the result of stopCloudFile for the stored play id.
        Log.d("XmTimeLineFragment", "checkAndstopCloudFilePlay:begin " + AppLog.trace());
        if (filePlayController != null && filePlayController.isCloudFileplaying()) {
            return filePlayController.stopCloudFile(fileplayId);
        }
        return false;
    }

    /**
     * The time is read from the file name, not from the path. If parsing fails, null is returned,
     * and onNoFile treats that as no file.
     */
    private Time parseFileTime(String sbFileName) {
        Log.d("XmTimeLineFragment", "getFileTime:begin " + AppLog.trace());
        sbFileName = StringUtil.extract(new File(sbFileName).getName(), 5);
        Time time = null;
        try {
            // parseSeconds gives epoch seconds, which are scaled to milliseconds for Time.set.
            long fileTime = 1000L * TimeFormat.parseSeconds(sbFileName);
            time = new Time();
            time.set(fileTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * A null file goes live unless an intent playback is pending, in which case nothing happens.
     * Only the TF non-next branch updates lastPlayedFile.
     */
    private void seekAndPlay(final XmRemoteFile file, boolean nextFile) {
        AppLog.d("AAAAAEEEEE", "===2.2===");
        // With no file to play, the view goes live, except while an intent-requested playback is
        // pending. In that case nothing is played.
        if (file == null && !needPlayBack) {
            AppLog.d("AAAAAEEEEE", "===2.3===");
            onEnterRealTime();
        } else if (file != null) {
            if (playbackListener != null) {
                if (!isSupportCloud) {
                    // For TF the scroll to the file start is posted because this can run on the
                    // seek task's background thread.
                    searchHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            timeLineView.scrollToTime(file.getStartTime());
                        }
                    });
                }
                if (nextFile) {
                    if (isSupportCloud) {
                        List<XmRemoteFile> newFiles = filesFromFile(file);
                        if (timeComparator != null) {
                            Collections.sort(newFiles, timeComparator);
                            playbackListener.playCloudFiles(newFiles);
                        }
                    } else {
                        AppLog.d("AAAAAEEEEE", "===2.4===");
                        playbackListener.playNextFile(file, 0);
                    }
                } else {
                    if (isSupportCloud) {
                        List<XmRemoteFile> newFiles = filesFromFile(file);
                        if (timeComparator != null) {
                            Collections.sort(newFiles, timeComparator);
                            playbackListener.playCloudFiles(newFiles);
                        }
                    } else {
                        AppLog.d("AAAAAEEEEE", "===2.5===");
                        lastPlayedFile = file;
                        playbackListener.playFile(file, 0);
                    }
                }
            }
        }
    }

    /**
     * 回放断开后从最后播放的录像之后继续播放
     *
     * @return 是否有可继续播放的录像
     */
    public boolean onPlaybackDisconnect() {
        // Returns true whenever a last file exists, even if no later file is found. In that case
        // seekAndPlay goes live instead.
        boolean handled = false;
        AppLog.d("AAAAAEEEEE", "=====onPlaybackDisconnect=====" + AppLog.trace());
        if (lastPlayedFile != null) {
            AppLog.d("AAAAAEEEEE", "===2.1===");
            seekAndPlay(findFileAtEnd(lastPlayedFile), false);
            handled = true;
        }
        return handled;
    }

    /**
     * Example: for a file ending at 10:10, stored segments starting at 10:10 and 10:20 are added
     * and one at 10:05 is not. The list is in fileSegments order until the caller sorts it.
     */
    private List<XmRemoteFile> filesFromFile(XmRemoteFile file) {
        List<XmRemoteFile> newFiles = new ArrayList<>();
        newFiles.add(file);
        long fileTime = file.getEndTime().toMillis(false);
        synchronized (fileSegments) {
            for (int i = 0; i < fileSegments.size(); i++) {
                if (fileSegments.get(i).startTime.toMillis(false) >= fileTime) {
                    newFiles.add(fileSegments.get(i).file);
                }
            }
        }
        return newFiles;
    }

    /**
     * 从已有录像列表中查找开始时间在给定时间之后且最早的录像
     *
     * @param millis
     * @return
     */
    private XmRemoteFile findFileAtMillis(long millis) {
        // Picks the earliest stored start strictly after the reference time. For TF the reference
        // is 2 s earlier, so for 10:10:00 a file starting at 10:09:59 qualifies. No later start
        // gives null.
        XmRemoteFile file = null;
        Time time = new Time();
        if (isSupportCloud) {
            time.set(millis);
        } else {
            time.set(millis - 2000);
        }
        int index = -1;
        Time findedTime = null;
        synchronized (fileSegments) {
            for (int i = 0; i < fileSegments.size(); i++) {
                Time t = fileSegments.get(i).startTime;
                if (t.after(time)) {
                    if (findedTime == null) {
                        index = i;
                        findedTime = t;
                    } else {
                        if (t.before(findedTime)) {
                            index = i;
                            findedTime = t;
                        }
                    }
                }
            }
            file = index == -1 ? null : fileSegments.get(index).file;
        }
        return file;
    }

    /**
     * Looks for the file that follows the given one, measured from its end time.
     */
    private XmRemoteFile findFileAtEnd(XmRemoteFile file) {
        return findFileAtMillis(file.getEndTime().toMillis(false));
    }

    /**
     * 查找给定时间包含的录像文件
     *
     * @param time
     * @return
     */
    private XmRemoteFile findFileContaining(Time time) {
        // Both ends are inclusive and the scan stops at the first match. At a shared boundary the
        // file added to fileSegments first wins.
        XmRemoteFile file = null;
        synchronized (fileSegments) {
            for (FileSegment fs : fileSegments) {
                long start = fs.startTime.toMillis(false);
                long end = fs.endTime.toMillis(false);
                long t = time.toMillis(false);
                if (start <= t && end >= t) {
                    file = fs.file;
                    break;
                }
            }
        }
        return file;
    }

    /**
     * 将录像文件合并为连续的片段，云录像只保留套餐天数内的录像
     *
     * @param files 录像文件
     * @return 合并后的片段
     */
    private List<FileSegment> buildFileSegments(List<XmRemoteFile> files) {
        // Returns merged ranges for drawing while appending each accepted file separately to the
        // shared fileSegments. Cloud files that end before the retention window are dropped. Files
        // 10:00–10:10, 10:10–10:20 and 10:30–10:40 give segments 10:00–10:20 and 10:30–10:40, and
        // three fileSegments entries.
        synchronized (fileSegments) {
            List<FileSegment> segments = new ArrayList<>();
            long validFrom;
            if (cloudOrderInfo != null) {
                // The number after the first '|' in the order config is read as days. For 7 days
                // the window starts 604,800,000 ms before now. Without an order the window starts
                // at 0.
                long days = Long.valueOf(cloudOrderInfo.getConfig().split("\\|")[1]);
                validFrom = System.currentTimeMillis() - 24L * days * 60L * 60L * 1000L;
                AppLog.print("AAAAAEEEEE",
                        "mCloudeOrderInfo.getConfig:" + cloudOrderInfo.getConfig() + ", days:" + days + ", timeTaoCan:" + validFrom
                                + ",getOrder_start_time:" + cloudOrderInfo.getOrder_start_time());
            } else {
                AppLog.d("AAAAAEEEEE", "mCloudeOrderInfo==null");
                AddProcessLog.record("AAAAA  mCloudeOrderInfo==null");
                validFrom = 0L;
            }
            XmRemoteFile previous = null;
            for (int i = 0; i < files.size(); i++) {
                XmRemoteFile current = files.get(i);
                if (!isSupportCloud || current.getEndTime().toMillis(false) >= validFrom) {
                    if (previous == null) {
                        FileSegment segment = new FileSegment();
                        segment.startTime = current.getStartTime();
                        segment.endTime = current.getEndTime();
                        segment.file = current;
                        segments.add(segment);
                        fileSegments.add(segment);
                    } else {
                        // A file merges when the previous file's end lies within its range. The
                        // last segment is then replaced by one running from the old start to this
                        // file's end.
                        if (previous.getEndTime().toMillis(false) >= current.getStartTime().toMillis(false)
                                && previous.getEndTime().toMillis(false) <= current.getEndTime().toMillis(false)) {
                            //与上一段相连，合并为一段
                            FileSegment segment = new FileSegment();
                            segment.startTime = segments.get(segments.size() - 1).startTime;
                            segments.remove(segments.size() - 1);
                            segment.endTime = current.getEndTime();
                            segment.file = current;
                            segments.add(segment);
                        } else {
                            FileSegment segment = new FileSegment();
                            segment.startTime = current.getStartTime();
                            segment.endTime = current.getEndTime();
                            segment.file = current;
                            segments.add(segment);
                        }
                        fileSegments.add(new FileSegment(current.getStartTime(), current.getEndTime(), current));
                    }
                    previous = current;
                }
            }
            return segments;
        }
    }

    /**
     * 在给定录像中找到包含该时间的录像并从对应位置播放
     *
     * @param files 录像文件
     * @param time  播放的时间
     */
    void seekWithinFiles(List<XmRemoteFile> files, Time time) {
        // The loop does not stop at a match, so the last file containing the time wins. If none
        // contains it, file 0 plays from 0. For 08:00–08:20 at 08:05, the position is 25.
        if (files.size() != 0) {
            int pos = 0;
            int index = 0;
            for (int i = 0; i < files.size(); i++) {
                long millis = time.toMillis(false);
                if (millis >= files.get(i).getStartTime().toMillis(false)
                        && millis <= files.get(i).getEndTime().toMillis(false)) {
                    pos = (int) (1.0F * (millis - files.get(i).getStartTime().toMillis(false))
                            / (files.get(i).getEndTime().toMillis(false) - files.get(i).getStartTime().toMillis(false))
                            * 100.0F);
                    index = i;
                }
            }
            lastPlayedFile = files.get(index);
            playbackListener.playFile(files.get(index), pos);
        }
    }

    /**
     * Returns false and does nothing while an earlier seek task is unfinished. The lookup and play
     * request run on a background task.
     */
    public boolean tryStartSeekTask(final Time timeBegin, final Time timeEnd, final long val) {
        boolean ret = false;
        if (seekTask == null || seekTask.isDone()) {
            seekTask = BackgroundTask.submit(new Runnable() {
                @Override
                public void run() {
                    if (isSupportCloud) {
                        Time pos = new Time();
                        pos.set(val);
                        playAtTime(pos);
                    } else {
                        playTFFileBackAtPositionTime(timeBegin, timeEnd, val);
                    }
                    seekTask = null;
                }
            });
            ret = true;
        }
        return ret;
    }

    @Override
    public void onEnterRealTime() {
        // The timeline goes live and scrolls to now unless an intent playback is pending.
        if (playbackListener != null && !needPlayBack) {
            timeLineView.scrollToCurTime();
            playbackListener.playRealTime();
        }

        // For cloud, today's index is refetched. The search runs at the center time, and the
        // result is routed through addTodayTimeSegments.
        if (isSupportCloud) {
            searchingToday = true;
            Time turn = new Time();
            turn.set(System.currentTimeMillis());
            beginSearch(turn, turn);
        }
    }

    /**
     * While enabled, the timer runs every 60,000 ms.
     */
    public void setAutoRefresh(boolean enable) {
        if (enable) {
            autoRefreshTimer.start(60 * 1000L, true);
        } else {
            autoRefreshTimer.stop();
        }
    }

    private XmTimer autoRefreshTimer = new XmTimer(false) {
        @Override
        public void doInTask() {
            Log.d("XmTimeLineFragment", "XmTimer doInTask:begin " + AppLog.trace());
            // Each tick flags a today search and moves the view's current time forward by 60,000
            // ms. After detach the timer stops itself.
            if (!detached) {
                searchingToday = true;
                timeLineView.updateCurrentTime(60000L);
            } else {
                stop();
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("XmTimeLineFragment", "onActivityCreated:begin " + AppLog.trace());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("XmTimeLineFragment", "onAttach:begin " + AppLog.trace());
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        Log.d("XmTimeLineFragment", "onDetach:begin " + AppLog.trace());
        super.onDetach();
    }

    /**
     * Center time in epoch seconds, updated on init, on scroll end and on touch end. The day
     * buttons step from it.
     */
    private long timeSeconds;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ibtn_fixed_point:
                Log.e("XmTimeLineFragment", "onClick:ibtn_fixed_point  before permission");
                if (xmSystem.xmFindDevice(cameraId).getmOwnerType() != 1 && ptzGuardListener != null) {
                    Log.e("XmTimeLineFragment", "onClick:ibtn_fixed_point  after permission");
                    if (ptzGuardListener != null) {
                        ptzGuardListener.onPtzGuard();
                    }
                    break;
                }
                ToastUtil.showShort(activity, R.string.you_do_not_have_this_permission);
                break;
            case R.id.left_btn:
                if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                    ToastUtil.show(activity, R.string.you_do_not_have_this_permission);
                    return;
                }
                // 86,400 s earlier is the previous day's same clock time. seekToDay then searches
                // from there for 24 h.
                seekToDay(timeSeconds - 24 * 60 * 60);
                break;
            case R.id.right_btn:
                if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                    ToastUtil.show(activity, R.string.you_do_not_have_this_permission);
                    return;
                }
                long currentTime = System.currentTimeMillis() / 1000;
                // Days are counted as seconds / 86,400. With now at 1,000,000 s and timeSeconds at
                // 950,000, day 10 is before day 11, and 1,036,400 ≥ now, so the view goes live.
                // With timeSeconds at 850,000, 936,400 < now, so the next day is searched.
                if (((long) timeSeconds / 86400) < (currentTime / 86400)) {
                    if ((timeSeconds + 86400) >= currentTime) {
                        onEnterRealTime();
                    } else {
                        seekToDay(timeSeconds + 86400);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks a day jump: searchPending keeps the chosen start in beginSearch and requests whole-day
     * bounds, and firstSearchPending arms auto-play on the TF result. Pending searchHandler work
     * is cleared first.
     */
    private void seekToDay(long time) {
        //显示加载框
        activity.showLoading();
        searchHandler.removeCallbacksAndMessages(null);
        final Time begin = new Time();
        begin.set(time * 1000);
        final Time end = new Time();
        end.set(time * 1000 + 24 * 60 * 60 * 1000);
        timeLineView.scrollToTime(begin);
        searchPending = true;
        firstSearchPending = true;
        pausePlayback();
        if (isSupportCloud) {
            beginSearch(begin, end);
        } else {
            uiHandler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginSearch(begin, end);
                }
            }, 400);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("XmTimeLineFragment", "onCreate:begin " + AppLog.trace());
        super.onCreate(savedInstanceState);
        XmSystemImpl.getInstance().xmGetSysEventDistributor().registerOnPlaybackCompleteListener(this);
        XmSystemImpl.getInstance().xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener(netIndexListener);
        retryOnBusy = true;
    }

    @Override
    public void onDestroy() {
        Log.d("XmTimeLineFragment", "onDestroy:begin " + AppLog.trace());
        super.onDestroy();
        XmSystemImpl.getInstance().xmGetSysEventDistributor().unregisterOnPlaybackCompleteListener(this);
        XmSystemImpl.getInstance().xmGetSysEventDistributor().unregisterOnNetTfIndexFileInfoListener(netIndexListener);
        if (filePlayController != null) {
            filePlayController.unregisterFileReadListener(this);
            filePlayController.unregisterOnCloudFileDownListener();
        }
    }


}
