/*
 * Drives a playback timeline view for one camera. It decides whether recordings come from the TF
 * card or from cloud storage, fetches a per-day file list or index from that source, and draws the
 * recorded and alarm ranges on the timeline. It also turns timeline gestures and player events
 * into play requests for a RemoteFileListener. The mutable state is shared across callbacks:
 * validFiles is the flat list of playable segments, mCheckSem makes searches wait until storage
 * detection finishes, and searchHandler carries delayed searches and retries. The expected order
 * is onCreate, then onViewCreated, then a first draw that starts storage detection, and only then
 * no-signal-zone callbacks that trigger searches.
 */
package com.pelrelio.activity.play;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.widget.NumberPicker;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myutil.DnsUtils;
import com.pelrelio.myutil.PolicyUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.prefs2.PlaybackPrefs;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.calendarview.CustomCalendarView;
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
import com.nordaren.core.model.XmRecordStorageLocation;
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
import com.nordaren.core.view.decoderView.PanoramaController;
import com.nordaren.core.view.widget.timeline.OnCtrlLifeListener;
import com.nordaren.core.view.widget.timeline.OnEnterNoFilePointListener;
import com.nordaren.core.view.widget.timeline.OnEnterNosignZoneListener;
import com.nordaren.core.view.widget.timeline.OnEnterPlaybackListener;
import com.nordaren.core.view.widget.timeline.OnEnterRealTimeListener;
import com.nordaren.core.view.widget.timeline.OnFirstTimeRectDrawedListener;
import com.nordaren.core.view.widget.timeline.OnInitTimeFinishListener;
import com.nordaren.core.view.widget.timeline.OnScrollToTimeEndListener;
import com.nordaren.core.view.widget.timeline.OnTimeLineViewDrawFinishListener;
import com.nordaren.core.view.widget.timeline.TimeRange;
import com.nordaren.core.view.widget.timeline.XmTimeLineView;
import com.nordaren.utils.ScreenUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.TimeUtils;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.XmLogger;
import com.nordaren.utils.ThreadPoolHolder;
import com.nordaren.utils.timer.RepeatTimer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Implements the listener interfaces so that the timeline view, the file-play controller and the
 * system event distributor all call back into this one object. Several of these callbacks hop to
 * the UI thread with runOnUiThread or a handler post before touching views, so new callbacks that
 * update views should do the same.
 */
public class PlaybackTimelineFragment extends BaseFragment implements XmSysEvent.PlaybackCompleteListener,
        OnCloudFileDownLoadListener, OnXmFileReadListener, OnEnterNosignZoneListener, OnEnterRealTimeListener,
        OnEnterPlaybackListener, OnEnterNoFilePointListener, OnCtrlLifeListener, OnScrollToTimeEndListener {

    /**
     * Computed once when the class loads. It names the local file into which the device-side TF
     * index search in requestRemoteFileList writes its result.
     */
    public static final String TF_INDEX_FILENAME = PathUtil.getRootDir() + "/tfcard.index";

    /**
     * Message code for searchHandler. When it is delivered, it starts playback at the timeline's
     * current center time, but only if nothing is already playing.
     */
    private static final int Handler_on_search_time = 100;
    /**
     * Message code whose msg.obj carries a Time to play from. It is acted on only when the page
     * was opened from the cloud playback page.
     */
    private static final int Handler_jump_to_alm = 101;

    /**
     * The TF/cloud selector row. refreshStorageLocation shows it only when the device reports both
     * a TF index and a cloud index, and hides it in every other case.
     */
    @ViewInject(R.id.vStoreLocationSelect)
    LinearLayout storeLocationSelect;
    /**
     * Set only when the server reports a non-zero cloud provider id. The second '|'-separated
     * field of its config string is a number of retention days, and cloud files older than that
     * are hidden.
     */
    private XmCloudeOrderInfo mCloudeOrderInfo;
    /**
     * Set to true by the loading dialog's back-key dismissal, and set back to false when
     * startCloudFilePlay obtains a credential.
     */
    private boolean waitingForStopDownLoad;
    /**
     * Receives every play, stop and progress request. playFromTime, playFileAtTime and the
     * cloud-jump branch of onEnterRealplay call it without a null check, so it must be set before
     * searches return results.
     */
    private RemoteFileListener playbackListener;
    private View rootView;
    private TimeSelectPopup loadingHelper;

    @ViewInject(R.id.tv_time)
    private TextView timeText;// 刻度尺上侧时间文字
    /**
     * Timeline center time in seconds. It is refreshed on init, at the end of a drag and at the
     * end of a scroll, and it is the base date for both the calendar and the day picker.
     */
    private long currentTimeSeconds;
    private IXmFilePlayCtrl filePlayController;
    /**
     * Source flags. Almost every branch tests only isSupportCloud; isSupportTf is kept as its
     * mirror. Storage detection, the order-info callback, alarmType and the selector buttons all
     * write these flags.
     */
    private boolean isSupportTf;
    private boolean isSupportCloud;
    private XmCloudCredentialInfo credentialInfo;
    /**
     * One-shot flag taken from the intent extra NeedPlayBack. It asks for a jump to
     * remoteBeginTime once the first results arrive, and whichever result handler runs first
     * clears it. needPlayBackOld keeps the original value so that onMessageQueueIdle can skip
     * refreshing the selector.
     */
    private boolean needPlayBack;
    private boolean needPlayBackOld;
    /**
     * Taken from the device monitor's isChecked flag. It stays false when the monitor or the
     * device entry is missing, and in that case any TF search shows the offline toast and leaves
     * the page.
     */
    private boolean cameraIsOnline;
    /**
     * Intent extras in milliseconds, which is the unit Time.set(long) expects. In TF mode with
     * needPlayBack they are widened by four hours on each side to form the search range.
     */
    private long remoteBeginTime;
    private long remoteEndTime;

    @ViewInject(R.id.vStoreTf)
    AutoFitTextView tfSel;
    /**
     * The center time captured when the device-side TF index is requested. parseTfIndexFile later
     * bounds its ranges to this day, so the request must always come before the parse.
     */
    private Time calendarTime;
    /**
     * Retry counters for credential fetch and index download. Each allows two retries after the
     * first failure and is reset on success or when the code gives up.
     */
    private int downloadCloudCredentialInfoTime;
    private int downAndParseErrTime;
    private PopupWindow popupWindow;
    private NumberPicker npvYearMonthDay;
    /**
     * Id returned by playCloudFile. stopCloudFile needs this id to stop that same playback.
     */
    int cloudFileplayId;

    @ViewInject(R.id.vStoreCloud)
    AutoFitTextView cloudSel;

    @ViewInject(R.id.play_timeline)
    private XmTimeLineView mTimelineVeiw;
    private int mCameraId;
    private IXmSystem xmSystem3 = XmSystemImpl.getInstance();
    private boolean isFromAlarm = false;
    private boolean isFirst = true;
    private boolean mIsJumpFromCloudPlayBackActivity = false;
    private boolean mJumpHandled = false;
    /**
     * Set to 1 by the NeedPlayCloud intent extra or the cloud button, and to 0 by the TF button;
     * -1 means neither. When it is 1, checkCloudOrTfSupport selects cloud without querying the
     * device.
     */
    private int storeType = -1;
    private boolean checkStartTime = true;
    /**
     * Read from the fragment argument alarm_type and later rewritten by the selector buttons. At
     * the start of each beginSearchTask and jumpToDay it overrides isSupportCloud: 1 forces cloud,
     * 2 forces TF, and any other value leaves the flag unchanged.
     */
    int alarmType = 0;// 1:只搜索云存储; 2:只搜索TF卡
    /**
     * Limits timeline scrolls driven by file-read events to at most one every 100 ms.
     */
    private long lastFrameTime = 0L;
    private BackKeyPressHandler mOnBackKeypressListener = new BackKeyPressHandler();
    /**
     * Every playable file as its own segment, kept to one entry per distinct begin time. Every
     * access in the lookup and insert helpers synchronizes on this list, because searchAsync reads
     * it from a pool thread.
     */
    private List<FileSegment> validFiles = new ArrayList<FileSegment>();
    /**
     * Makes the first Handler_on_search_time in cloud mode do nothing, so loading the first cloud
     * index only draws the timeline and does not start playback by itself.
     */
    private boolean firstCloudSearchWhenCameraList = true;
    /**
     * A weak handler used for UI posts and for the one-second retries of storage detection and
     * no-signal searches.
     */
    private Handler uiHandler6 = new WeakHandler<PlaybackTimelineFragment>(this);
    /**
     * Carries delayed searches, play messages and retries. onCtrlBegin, onNoFile and jumpToDay
     * clear every callback and message on it, which also cancels any pending retry chain.
     */
    private Handler searchHandler = new WeakHandler<PlaybackTimelineFragment>(this) {
        @Override
        public void handleMessage(PlaybackTimelineFragment t, Message msg) {
            switch (msg.what) {
            // Every check below breaks out without playing, so a delayed message never interrupts
            // playback that some other path has already started.
            case Handler_on_search_time: {
                XmLogger.d("AAAAAEEEEE", "===send Handler_on_search_time===");
                if (firstCloudSearchWhenCameraList && isSupportCloud) {
                    firstCloudSearchWhenCameraList = false;
                    XmLogger.i("AAAAAEEEEE", "Handler_on_search_time firstSearchCloud");
                    break;
                }
                Time centerTime = mTimelineVeiw.getCenterTime();
                if (xmSystem.xmGetRealplayController().isPlaying()) {
                    XmLogger.i("AAAAAEEEEE", "Handler_on_search_time xmSystem.xmGetRealplayController().isPlaying() ");
                    break;
                }
                if (xmSystem.xmGetPlaybackController().isPlaying()) {
                    XmLogger.i("AAAAAEEEEE", "Handler_on_search_time xmSystem.xmGetPlaybackController().isPlaying() ");
                    break;
                }
                if (xmSystem.xmGetFilePlayController().isCloudFileplaying()) {
                    XmLogger.i("AAAAAEEEEE", "Handler_on_search_time xmSystem.xmGetFilePlayController().isCloudFileplaying() ");
                    break;
                }
                // TF mode passes null bounds because playTfFileAtPosition locates the file from
                // the target milliseconds alone.
                if (isSupportCloud) {
                    XmLogger.i("AAAAAEEEEE", "Handler_on_search_time isSupportCloud playCloudBackAtPositionTime time:" + centerTime.toString());
                    playFromTime(centerTime);
                } else {
                    XmLogger.i("AAAAAEEEEE", "Handler_on_search_time isSupportTF playTFFileBackAtPositionTime time:" + centerTime.toString());
                    playTfFileAtPosition(null, null, centerTime.toMillis(false));
                }
                break;
            }
            case Handler_jump_to_alm: {
                // mJumpHandled is set here, when the message is delivered, and downIndexSucToDraw
                // checks it before queueing another jump.
                if (mIsJumpFromCloudPlayBackActivity) {
                    mJumpHandled = true;
                    Time alarmTime = (Time) msg.obj;
                    playFromTime(alarmTime);
                }
                break;
            }
            }
        }
    };

    // 定时刷新时间轴最新数据
    private RepeatTimer searchTimer = new RepeatTimer(false) {
        // Runs every 60 seconds after setCenterTimeUpdate(true). It sets searchFlag so the next
        // search is treated as a refresh of today and advances the timeline center by 60000 ms.
        // While the fragment's paused flag is set, the timer stops itself instead.
        @Override
        public void doInTask() {
            Log.d("XmTimeLineFragment", "XmTimer doInTask:begin " + XmLogger.now());
            if (!paused) {
                searchFlag = true;
                mTimelineVeiw.updateCenterTime(60000L);
            } else {
                stop();
            }
        }
    };
    private boolean hasShowTimelineGuide = false;
    /**
     * A single permit that storage detection holds from checkCloudOrTfSupport until every async
     * branch of queryStorageLocation ends, and that each terminal callback releases.
     * onEnterNoSignZone takes the permit briefly, so searches wait for detection. Both sides poll
     * once a second while the permit is taken, so any new exit path from detection must release
     * it.
     */
    Semaphore mCheckSem = new Semaphore(1);
    /**
     * Shared retry counter for queryStorageLocation. The retry passes its current value as an
     * argument, so each callback compares against the count that was current when it was
     * scheduled.
     */
    private int checkRetryCount = 0;
    /**
     * True from onCtrlBegin until onCtrlEnd or onScrollToTimeEnd. While it is set, file-read event
     * 13 does not scroll the timeline under the user's finger.
     */
    private boolean controlActive = false;
    private boolean isTimebarScale = false;
    /**
     * Allows a single six-second delayed retry the first time the TF file list fails with code
     * 500001.
     */
    private boolean isFirstIcomming = false;
    /**
     * pendingStart and pendingEnd hold a TF range that failed with 500001 after the first attempt;
     * it is retried one second after the next successful TF result. pendingSearchTime keeps the
     * latest day requested while an index download task is running.
     */
    private Time pendingStart = null;
    private Time pendingEnd = null;
    private Time pendingSearchTime = null;

    private XmSysEvent.NetTfIndexFileInfoListener netTfIndexListener = new XmSysEvent.NetTfIndexFileInfoListener() {

        @Override
        public void onNetTfIndexFileInfo(XmNetTfIndexFileInfo fileInfo) {
            XmLogger.d("AAAAAEEEEE2", "OnXmNetTfIndexFileInfoListener " + fileInfo.getCurrentPacketNum());
            if (fileInfo.getCurrentPacketNum() == fileInfo.getTotalPacketNum()) {
                AppLog.log("TimeLineFragment OnXmNetTfIndexFileInfoListener is recieve all packet 9" + "! ");
                XmAllNetTfIndexFile indexFile = new XmAllNetTfIndexFile();
                indexFile.setDevice_id(fileInfo.getDevice_id());
                indexFile.setUser_id(fileInfo.getUser_id());
                indexFile.setDayTime(fileInfo.getDayTime());

                Time time1 = new Time();
                time1.set(fileInfo.getDayTime() * 1000L);

                if (!isSupportCloud) {
                    parseTfIndexFile(indexFile);
                }
            }
        }
    };

    /**
     * Allows one retry of the TF index parse.
     */
    private int parseTimeNum = 0;
    /**
     * Cap in seconds, compared against alarm entries that are also in seconds. mergeAlarmFiles
     * stops growing a span once it reaches this length.
     */
    private int mergeTimeLength = 600;
    /**
     * Keyed by the compact day string. If a key is present, that day's cloud index has already
     * been processed, including processed with no files, and searchDay will not download it again.
     */
    private HashMap<String, List<XmRemoteFile>> mCloudSearchedMap = new HashMap<String, List<XmRemoteFile>>();
    /**
     * The pending day-index download. Only the synchronous part of the task is covered, because
     * the task clears this reference before the async credential and download calls finish.
     */
    private ThreadPoolHolder.TaskFuture indexDownloadTask = null;
    /**
     * Set by day jumps and by the cloud button. While it is set, beginSearchTask keeps the passed
     * begin time instead of the center time, the legacy TF list search widens to the whole day,
     * and an already-cached cloud day still schedules a play message.
     */
    private boolean searchFromStart = false;
    /**
     * Volatile because pool threads read it. A true value marks the current search as the periodic
     * or realplay refresh of today; the handler that finishes that search clears the flag instead
     * of starting playback.
     */
    private volatile boolean searchFlag = false;
    /**
     * The TF file last handed to the player. Play-over and disconnect handling use it to find the
     * file that follows.
     */
    private XmRemoteFile currentRemoteFile = null;
    /**
     * Lets at most one searchAsync run at a time.
     */
    private ThreadPoolHolder.TaskFuture playTask = null;
    /**
     * Set by jumpToDay so that the next successful TF result sends a single play message.
     */
    private boolean pendingSearch = false;
    /**
     * Picker index treated as the current day. Index 0 is today, and each higher index is one day
     * earlier.
     */
    private int baseIndex = 0;
    private StartTimeComparator timeComparator = new StartTimeComparator();

    @Override
    public void onFileReadEvent(XmFileReadEvent fileEvent) {
        XmLogger.d("XmTimeLineFragment", "onFileReadEvent" + fileEvent.getmEventType());
        switch (fileEvent.getmEventType()) {
        case 10:
            stopCloudFilePlayIfRunning();
            onNoFile(getFileTime(fileEvent.getmLastFileName()));
            break;
        case 13:
            if (controlActive) {
                return;
            }
            final Time finalEndTime = getFileTime(fileEvent.getmNextExitFileName());
            // Throttle: a second event 13 within 100 ms of the last accepted one is dropped. The
            // scroll itself is posted to uiHandler6.
            if (System.currentTimeMillis() - lastFrameTime >= 100L) {
                lastFrameTime = System.currentTimeMillis();
                uiHandler6.post(new Runnable() {
                    @Override
                    public void run() {
                        mTimelineVeiw.scrollToCenterTime(finalEndTime);
                    }
                });
            }
            break;
        }
    }

    /**
     * Takes field 5 of the file name as split by StringUtil.getField, parses it as a compact
     * date-time in seconds, and returns it as a Time. It returns null on a parse error; onNoFile
     * accepts null and then treats the next file as missing.
     */
    private Time getFileTime(String path) {
        Log.d("XmTimeLineFragment", "getFileTime:begin " + XmLogger.now());
        File file = new File(path);
        String begin = StringUtil.getField(file.getName(), 5);
        try {
            long t1 = CommonUtils.parseCompactDateTimeToSeconds(begin) * 1000L;
            Time m_begin = new Time();
            m_begin.set(t1);
            return m_begin;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onNextFileDownloading() {
        Log.d("XmTimeLineFragment", "onNextFileDownloading:begin " + XmLogger.now());
        if (waitingForStopDownLoad) {
            return;
        }
    }

    @Override
    public void onNextFileDownLoadSuc() {
        Log.d("XmTimeLineFragment", "onNextFileDownLoadSuc:begin " + XmLogger.now());
        setTimelineTouchable(true);
        activity.dismissLoading();
    }

    /**
     * Must be called before onViewCreated, which hands the id to the file-play controller only
     * once. A negative id makes the first-draw callback skip storage detection.
     */
    public void setCameraId(int mTempCameraId) {
        Log.d("XmTimeLineFragment", "setCurCameraId:begin " + XmLogger.now());
        mCameraId = mTempCameraId;
    }

    public void setPlaybackListener(RemoteFileListener listener) {
        Log.d("XmTimeLineFragment", "setOnPlaybackListener:begin " + XmLogger.now());
        playbackListener = listener;
    }

    // 合并相连的文件为显示片段，同时把每个文件记入 validFiles
    private List<FileSegment> addSegmentFiles(List<XmRemoteFile> remoteFileList) {
        // Walks the input in order and keeps preFile as the last file that was kept. If the
        // previous file's end lies within the current file's [start, end], the last display
        // segment is replaced by one that stretches to the current file's end. Example:
        // 10:00–10:05, then 10:05–10:10 merge into 10:00–10:10, and a following 10:12–10:15 starts
        // a new segment.
        synchronized (validFiles) {
            List<FileSegment> files = new ArrayList<FileSegment>();
            XmRemoteFile preFile = null;
            long timeTaoCan = 0;
            if (mCloudeOrderInfo != null) {
                // Cutoff equals now minus the retention days; for example, a second field of 7
                // gives now − 604,800,000 ms. days is a long, so the product does not overflow
                // int. Without order info the cutoff stays 0 and nothing is dropped.
                String mstr = mCloudeOrderInfo.getConfig().split("\\|")[1];
                long days = Long.valueOf(mstr);
                timeTaoCan = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000);
                XmLogger.i("AAAAAEEEEE", "mCloudeOrderInfo.getConfig:" + mCloudeOrderInfo.getConfig() + ", days:" + days + ", timeTaoCan:" + timeTaoCan + ",getOrder_start_time:"
                        + mCloudeOrderInfo.getOrder_start_time());
            } else {
                XmLogger.d("AAAAAEEEEE", "mCloudeOrderInfo==null");
                AppLog.log("AAAAA  mCloudeOrderInfo==null");
            }

            for (int i = 0; i < remoteFileList.size(); i++) {
                // A file is skipped only in cloud mode and only when it ends before the retention
                // cutoff; in TF mode every file is kept.
                if (!(isSupportCloud && remoteFileList.get(i).getEndTime().toMillis(false) < timeTaoCan)) {
                    if (preFile == null) {
                        FileSegment file = new FileSegment();
                        file.m_begin = remoteFileList.get(i).getStartTime();
                        file.m_end = remoteFileList.get(i).getEndTime();
                        file.file = remoteFileList.get(i);
                        files.add(file);
                        putValidFile(file);
                    } else {
                        if (preFile.getEndTime().toMillis(false) >= remoteFileList.get(i).getStartTime().toMillis(false)
                                && preFile.getEndTime().toMillis(false) <= remoteFileList.get(i).getEndTime().toMillis(false)) {
                            FileSegment file = new FileSegment();
                            // Reuses the earlier begin time and removes the old last segment, so
                            // the display list never holds two segments that touch.
                            file.m_begin = files.get(files.size() - 1).m_begin;
                            files.remove(files.size() - 1);
                            file.m_end = remoteFileList.get(i).getEndTime();
                            file.file = remoteFileList.get(i);
                            files.add(file);
                        } else {
                            FileSegment file = new FileSegment();
                            file.m_begin = remoteFileList.get(i).getStartTime();
                            file.m_end = remoteFileList.get(i).getEndTime();
                            file.file = remoteFileList.get(i);
                            files.add(file);
                        }
                        // validFiles receives each file's own range even when it was merged for
                        // display, so playback lookups still resolve to single files.
                        FileSegment file = new FileSegment(remoteFileList.get(i).getStartTime(), remoteFileList.get(i).getEndTime(), remoteFileList.get(i));
                        putValidFile(file);
                    }
                    preFile = remoteFileList.get(i);
                }
            }
            return files;
        }
    }

    // 同一开始时间的文件只保留最新一条
    private void putValidFile(FileSegment seg) {
        // Replaces an entry that has the same begin time in milliseconds, so searching the same
        // day again overwrites entries instead of duplicating them. The lookup is a linear scan,
        // and the caller already holds the validFiles lock.
        long b = seg.m_begin.toMillis(false);
        for (int i = 0; i < validFiles.size(); i++) {
            if (validFiles.get(i).m_begin.toMillis(false) == b) {
                validFiles.set(i, seg);
                return;
            }
        }
        validFiles.add(seg);
    }

    /**
     * Returns the file of the first segment in insertion order whose inclusive [begin, end]
     * contains the time. Where segments overlap, the one inserted earliest wins. Null means no
     * file covers the time, and callers then go to onNoFile.
     */
    private XmRemoteFile FindFileByTime(Time mTime) {
        synchronized (validFiles) {
            for (FileSegment file : validFiles) {
                long begin = file.m_begin.toMillis(false);
                long end = file.m_end.toMillis(false);
                long time = mTime.toMillis(false);
                if (begin <= time && end >= time) {
                    return file.file;
                }
            }
            return null;
        }
    }

    public void showTip(int tipstr) {
        mTimelineVeiw.setTipStr(tipstr);
    }

    public void clearTip() {
        if (mTimelineVeiw != null) {
            mTimelineVeiw.setTipStr("");
        }
    }

    /**
     * true starts the 60-second refresh timer and false stops it. The timer also stops itself
     * while the fragment is paused.
     */
    public void setCenterTimeUpdate(boolean updateCenterTime) {
        XmLogger.d("XmTimeLineFragmentTAG", "setTimelineCenterTimeUpdate :" + updateCenterTime + ", " + XmLogger.now());
        if (updateCenterTime) {
            searchTimer.start(60000L, true);
        } else {
            searchTimer.stop();
        }
    }

    public void refreshTimeline() {
        mTimelineVeiw.centerScrollToCurTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_timeline, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ViewUtils.inject(this, v);
        rootView = v;

        mTimelineVeiw.setOnEnterNosignZoneListener(this);
        mTimelineVeiw.setOnEnterRealTimeListener(this);
        mTimelineVeiw.setOnEnterPlaybackListener(this);
        mTimelineVeiw.setOnEnterNoFilePointListener(this);
        mTimelineVeiw.setOnCtrlLifeListener(this);
        mTimelineVeiw.setOnScrollToTimeEndListener(this);

        mTimelineVeiw.setOnInitTimeFinishListener(new OnInitTimeFinishListener() {
            @Override
            public void onInitTimeFinish() {
                Log.d("XmTimeLineFragment", "onViewCreated OnInitTimeFinishListener onInitTimeFinish:begin " + XmLogger.now());
                initTimeDisplay();
            }
        });

        mTimelineVeiw.setCannotGotoColor(activity.getResources().getColor(R.color.color_primary_translucent));
        loadingHelper = new TimeSelectPopup((BaseActivity) getActivity());

        mTimelineVeiw.setOnDrawFinishListener(new OnTimeLineViewDrawFinishListener() {
            @Override
            public void onDrawFinish() {
                Log.d("XmTimeLineFragment", "onViewCreated OnTimeLineViewDrawFinishListener onDrawFinish:begin " + XmLogger.now());

                mTimelineVeiw.setOnDrawFinishListener(null);
                // With a negative camera id, mCheckSem is never taken, and later searches run with
                // the default flags, which means TF.
                if (mCameraId < 0) {
                    return;
                }

                // Order-info refresh and storage detection run side by side. The order-info
                // callback can later force TF for owner type 0 with an order start of -1.
                updateCloudOrderInfo();
                checkCloudOrTfSupport();

                AppLog.log("AAAAA", "XmTimeLineViewFragment -> isSupportCloud:" + isSupportCloud);
            }
        });

        mTimelineVeiw.setOnFirstTimeRectDrawedListener(new OnFirstTimeRectDrawedListener() {
            @Override
            public boolean onFirstTimeRectDrawed(final RectF rect, TimeRange timeRange) {
                Log.d("XmTimeLineFragment",
                        "onViewCreated OnFirstTimeRectDrawedListener onFirstTimeRectDrawed:begin "
                                + XmLogger.now());
                // Without playback permission, no guide is shown and false is returned. The guide
                // is also skipped when the range is partly off-screen or shorter than 600000 ms.
                // For example, a 09:00–09:12 range (720000 ms) qualifies, while 09:00–09:08 does
                // not.
                if (!xmSystem3.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, mCameraId)) {
                    return false;
                }
                if (isFirst) {
                    isFirst = false;
                    getActivity().getIntent();
                }

                // 片段完整显示且不短于10分钟时显示引导
                boolean showHightLightTimelineGuide = rect.left > 0.0F && rect.right <= ((View) mTimelineVeiw).getMeasuredWidth()
                        && timeRange.endTime.toMillis(false) - timeRange.beginTime.toMillis(false) >= 600000L;

                if (showHightLightTimelineGuide) {
                    searchHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final BaseActivity ma = (BaseActivity) getActivity();
                            // The preference TimelineGuide limits the guide to one showing across
                            // launches, and hasShowTimelineGuide guards against a second post
                            // within this instance.
                            if (!hasShowTimelineGuide && !ma.getBooleanPref("TimelineGuide", false)) {
                                ma.putBooleanPref("TimelineGuide", true);
                                hasShowTimelineGuide = true;
                                HighLight highlight = ma.getHighLight();
                                final int w = ScreenUtils.getScreenSize(activity).width;
                                // Uses the left-hand layout when the rect's center lies in the
                                // left half of the screen. The margin callbacks place the bubble
                                // just below the rect, aligned on its horizontal center.
                                if (rect.left + rect.width() / 2.0F <= w / 2) {
                                    highlight.anchor(ma.findViewById(R.id.play_root_container)).addHighLight(R.id.play_timeline, rect, R.layout.hight_timeline_guide_left,
                                            new HighLight.OnPosCallback() {
                                                @Override
                                                public void getPos(float leftPos, float topPos, RectF rectF, HighLight.MarginInfo params) {
                                                    params.rightMargin = w - leftPos - rectF.width() / 2.0F;
                                                    params.topMargin = topPos + rectF.height();
                                                }
                                            });
                                } else {
                                    highlight.anchor(ma.findViewById(R.id.play_root_container)).addHighLight(R.id.play_timeline, rect, R.layout.hight_timeline_guide_right,
                                            new HighLight.OnPosCallback() {
                                                @Override
                                                public void getPos(float leftPos, float topPos, RectF rectF, HighLight.MarginInfo params) {
                                                    params.leftMargin = leftPos + rectF.width() / 2.0F;
                                                    params.topMargin = topPos + rectF.height();
                                                }
                                            });
                                }
                                highlight.show();
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        Intent intent = getActivity().getIntent();
        // A malformed intent leaves the defaults: zero times, no forced cloud, and no direct
        // playback.
        try {
            remoteBeginTime = intent.getLongExtra("RemoteBeginTime", 0L);
            remoteEndTime = intent.getLongExtra("RemoteEndTime", 0L);
            if (intent.getBooleanExtra("NeedPlayCloud", false)) {
                storeType = 1;
            }
            mIsJumpFromCloudPlayBackActivity = intent.getBooleanExtra("CloudPlayBackActivity", false);
            needPlayBack = intent.getBooleanExtra("NeedPlayBack", false);
            needPlayBackOld = needPlayBack;
            isFromAlarm = intent.getBooleanExtra("from_alarm", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The controller and its camera id are fetched once here. A later setCameraId does not
        // update the controller.
        if (filePlayController == null) {
            filePlayController = xmSystem.xmGetFilePlayController();
            filePlayController.setCurCameraId(mCameraId);
        }

        // These registrations are matched by unregistration in onDestroy.
        filePlayController.registerFileReadListener(this);
        filePlayController.registerOnCloudFileDownListener(this);

        resetWorkHandler();
        initPopuWindow();
        findClickableView(R.id.vSelectTime);
    }

    /**
     * Only one detection runs at a time; if the permit is taken, it retries after one second. The
     * decision order is: owner type 3 forces TF; storeType 1 forces cloud; an alarm entry keeps
     * the current flag and only sets the sign color; every other case asks the device. Green marks
     * cloud and the fixed ARGB color marks TF.
     */
    private void checkCloudOrTfSupport() {
        Log.d("XmTimeLineFragment", "checkShowCloudOrTf:begin " + XmLogger.now());
        if (!mCheckSem.tryAcquire()) {
            this.uiHandler6.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkCloudOrTfSupport();
                }
            }, 1000L);
            return;
        }

        // Online status is refreshed on every detection. If the monitor or the device entry is
        // missing, the previous value is kept.
        DeviceList devList = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (devList != null) {
            DeviceItem dev = devList.getDeviceByCameraId(mCameraId);
            if (dev != null) {
                if (!dev.isChecked()) {
                    cameraIsOnline = false;
                    AppLog.log("checkShowCloudOrTf Not Online!");
                } else {
                    cameraIsOnline = true;
                }
            }
        }

        if (xmSystem.xmFindDevice(mCameraId).getmOwnerType() == 3) {
            isSupportTf = true;
            isSupportCloud = false;
            mCheckSem.release();
            return;
        }
        // 从云存储入口进入
        if (this.storeType == 1) {
            isSupportCloud = true;
            uiHandler6.post(new Runnable() {
                @Override
                public void run() {
                    mTimelineVeiw.setSignColor(getResources().getColor(
                            R.color.color_green));
                }
            });
            mCheckSem.release();
        } else if (this.isFromAlarm) {
            // isSupportCloud is not changed on this branch. The color follows its current value,
            // and alarmType can still override it in beginSearchTask.
            if (isSupportCloud) {
                uiHandler6.post(new Runnable() {
                    @Override
                    public void run() {
                        mTimelineVeiw.setSignColor(getResources().getColor(
                                R.color.color_green));
                    }
                });
            } else {
                uiHandler6.post(new Runnable() {
                    @Override
                    public void run() {
                        mTimelineVeiw.setSignColor(Color.argb(153,
                                99, 184, 255));
                    }
                });
            }
            mCheckSem.release();
        } else {
            queryStorageLocation(checkRetryCount);
        }
    }

    /**
     * Runs without the semaphore. A non-zero provider id stores the order info, which turns on the
     * retention filter. Owner type 0 with an order start of -1 forces TF without changing the sign
     * color.
     */
    private void updateCloudOrderInfo() {
        xmSystem.xmGetInfoManager(mCameraId)
                .xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
                    @Override
                    public void onSuc(XmCloudeOrderInfo info) {
                        AppLog.log("TESTcloud AAAAA XmTimeLineFragment1 -> xmUpdateCloudInfoFromServer1 onSuc:"
                                + info.getCloud_provider_id());
                        XmLogger.i("AAAAAEEEEEE",
                                "TESTcloud XmCloudeOrderInfo:"
                                        + info.getCloud_provider_id()
                                        + ","
                                        + info.getOrder_start_time()
                                        + ","
                                        + info.getOrder_end_time());
                        if (info.getCloud_provider_id() != 0) { // 有云存储
                            mCloudeOrderInfo = info;
                        } else if (xmSystem.xmFindDevice(mCameraId).getmOwnerType() == 0
                                && info.getOrder_start_time() == -1) {
                            isSupportTf = true;
                            isSupportCloud = false;
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        AppLog.log("AAAAA XmTimeLineFragment1 -> xmUpdateCloudInfoFromServer1 onErr:"
                                + errInfo.errCode);
                    }
                });
    }

    /**
     * Chains three async calls: camera version, then storage mode (only if the version supports
     * Version_MinCloudIPCVersion6), then order info. Mode 0 selects TF, mode 1 selects cloud, and
     * any other mode selects TF. Each error retries after one second up to twice and then falls
     * back to TF. Every terminal path releases mCheckSem.
     */
    private void queryStorageLocation(final int currentRetryCount) {
        Log.d("XmTimeLineFragment", "checRecordStorageLocation:begin ");
        xmSystem.xmGetInfoManager(mCameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                AppLog.log("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetCameraVersion:Version"
                        + version);
                if (xmSystem.xmGetInfoManager(mCameraId)
                        .xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)) {
                    xmSystem.xmGetInfoManager(mCameraId).xmGetRecordStorageLocationMode(new OnXmListener<Integer>() {
                        @Override
                        public void onSuc(Integer mode) {
                            AppLog.log("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetRecordStorageLocationMode:onSuc:"
                                    + mode);
                            XmLogger.d("AAAAAEEEEE", "XmRecordStorageLocation:" + mode);
                            checkRetryCount = 0;
                            int nowMode = mode;
                            // TF和云并存且不是直接回放时，按上次选择的位置播放
                            if (nowMode == 3 && !needPlayBack) {
                                // Applies only to mode 3 without direct playback. A saved choice
                                // of 1 turns it into cloud. With no saved choice (a negative
                                // value) it stays 3 and falls through to TF.
                                int cfgMode = PlaybackPrefs.loadLastLocation(activity, mCameraId);
                                if (cfgMode >= 0) {
                                    nowMode = cfgMode;
                                }
                            }

                            if (nowMode == 0) {
                                isSupportTf = true;
                                isSupportCloud = false;
                                uiHandler6.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTimelineVeiw.setSignColor(Color.argb(153, 99, 184, 255));
                                    }
                                });
                            } else if (nowMode == 1) {
                                isSupportTf = false;
                                isSupportCloud = true;
                                uiHandler6.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTimelineVeiw.setSignColor(getResources().getColor(R.color.color_green));
                                    }
                                });
                            } else {
                                isSupportTf = true;
                                isSupportCloud = false;
                            }

                            xmSystem.xmGetInfoManager(mCameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {

                                @Override
                                public void onSuc(XmCloudeOrderInfo info) {
                                    AppLog.log("AAAAA XmTimeLineFragment -> xmUpdateCloudInfoFromServer2 onSuc:"
                                            + info.getCloud_provider_id());
                                    XmLogger.i("AAAAAEEEEEE",
                                            "TESTcloud XmCloudeOrderInfo:"
                                                    + info.getCloud_provider_id()
                                                    + ","
                                                    + info.getOrder_start_time()
                                                    + ","
                                                    + info.getOrder_end_time());
                                    if (info.getCloud_provider_id() != 0) { // 有云存储
                                        mCloudeOrderInfo = info;
                                    } else if (xmSystem.xmFindDevice(mCameraId).getmOwnerType() == 0
                                            && info.getOrder_start_time() == -1) {
                                        isSupportTf = true;
                                        isSupportCloud = false;
                                        uiHandler6.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mTimelineVeiw.setSignColor(Color.argb(153, 99, 184, 255));
                                            }
                                        });
                                    }
                                    mCheckSem.release();
                                }

                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    AppLog.log("TESTcloud AAAAA XmTimeLineFragment -> xmUpdateCloudInfoFromServer2 onErr:"
                                            + errInfo.errCode);
                                    mCheckSem.release();
                                }
                            });
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            // The counter starts at 0, so attempts run with 0, 1 and 2, and the
                            // third failure gives up. A mode error restarts from the version
                            // query, not just the mode query.
                            if (currentRetryCount < 2) {
                                checkRetryCount++;
                                searchHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        queryStorageLocation(checkRetryCount);
                                    }
                                }, 1000L);
                            } else {
                                AppLog.log("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetRecordStorageLocationMode:onErr:"
                                        + errInfo.errCode);
                                checkRetryCount = 0;
                                isSupportTf = true;
                                isSupportCloud = false;
                                mCheckSem.release();
                            }
                        }
                    });
                } else {
                    isSupportTf = true;
                    isSupportCloud = false;
                    mCheckSem.release();
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                XmLogger.i("AAAAAEEEEE", "xmGetCameraVersion: ERR" + errInfo.errCode);
                if (currentRetryCount < 2) {
                    checkRetryCount++;
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryStorageLocation(checkRetryCount);
                        }
                    }, 1000L);
                } else {
                    AppLog.log("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetCameraVersion:onerr ");
                    checkRetryCount = 0;
                    isSupportTf = true;
                    isSupportCloud = false;
                    mCheckSem.release();
                }
            }
        });
    }

    /**
     * Called once the view has set its initial time. It shows the date selector, prints the center
     * date and seeds currentTimeSeconds, which the calendar and picker use as their base.
     */
    private void initTimeDisplay() {
        Log.d("XmTimeLineFragment", "initTime:begin " + XmLogger.now());
        rootView.findViewById(R.id.rv_selectTime).setVisibility(View.VISIBLE);
        long ms = mTimelineVeiw.getCenterTime().toMillis(false);
        timeText.setText(CommonUtils.formatDate(ms));
        currentTimeSeconds = ms / 1000L;
    }

    /**
     * Detaches five listeners. The scroll-end, init-time and draw listeners stay attached.
     */
    public void unregisterTimeViewListeners() {
        Log.d("XmTimeLineFragment", "unregisterTimeViewListener:begin " + XmLogger.now());
        if (mTimelineVeiw != null) {
            mTimelineVeiw.setOnEnterNosignZoneListener(null);
            mTimelineVeiw.setOnEnterRealTimeListener(null);
            mTimelineVeiw.setOnEnterPlaybackListener(null);
            mTimelineVeiw.setOnEnterNoFilePointListener(null);
            mTimelineVeiw.setOnCtrlLifeListener(null);
        }
    }

    @Override
    public void onCtrlBegin() {
        Log.d("XmTimeLineFragment", "onCtrlBegin:begin " + XmLogger.now());
        controlActive = true;
        if (playbackListener != null) {
            playbackListener.onLoadFailed();
        }
        searchHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCtrlEnd() {
        Log.d("XmTimeLineFragment", "onCtrlEnd:begin " + XmLogger.now());
        controlActive = false;
        stopCamera();
        searchHandler.post(new Runnable() {
            @Override
            public void run() {
                final long ms = mTimelineVeiw.getCenterTime().toMillis(false);
                timeText.setText(CommonUtils.formatDate(ms));
                currentTimeSeconds = ms / 1000L;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("XmTimeLineFragment", "onCreate:begin " + XmLogger.now());
        super.onCreate(savedInstanceState);
        XmSystemImpl.getInstance().xmGetSysEventDistributor().registerOnPlaybackCompleteListener(this);
        XmSystemImpl.getInstance().xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener(this.netTfIndexListener);

        isFirstIcomming = true;

        try {
            alarmType = getArguments().getInt("alarm_type");
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        Log.d("XmTimeLineFragment", "onDestroy:begin " + XmLogger.now());
        super.onDestroy();
        XmSystemImpl.getInstance().xmGetSysEventDistributor().unregisterOnPlaybackCompleteListener(this);
        XmSystemImpl.getInstance().xmGetSysEventDistributor().unregisterOnNetTfIndexFileInfoListener(this.netTfIndexListener);
        if (filePlayController != null) {
            filePlayController.unregisterFileReadListener(this);
            filePlayController.unregisterOnCloudFileDownListener();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("XmTimeLineFragment", "onActivityCreated:begin " + XmLogger.now());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onEnterNoSignZone(final Time begin, final Time end) {
        AppLog.log("XmTimeLineFragment onEnterNoSignZone:  timeBegin:" + TimeUtils.format(begin) + "timeEnd" + TimeUtils.format(end) + "isSupportCloud: " + isSupportCloud + "isSupportTf: " + isSupportTf);
        Log.d("XmTimeLineFragment", "onEnterNoSignZone: begin" + XmLogger.now());
        Log.d("XmTimeLineFragment", "scrollchufa onEnterNoSignZone: " +
                "timeBegin:" + TimeUtils.format(begin) + "timeEnd" + TimeUtils.format(end));
        if (!mCheckSem.tryAcquire()) { // 存储位置检测未完成，稍后重试
            Log.d("XmTimeLineFragment", "onEnterNoSignZone: mCheckSem.tryAcquire issurrportcloud" + isSupportCloud);
            uiHandler6.postDelayed(new Runnable() {
                @Override
                public void run() {
                    XmLogger.d("AAAAAEEEEE",
                            "onEnterNoSignZone -> !mCheckSem.tryAcquire()");
                    onEnterNoSignZone(begin, end);
                }
            }, 1000L);
            return;
        }

        beginSearchTask(begin, end);

        mCheckSem.release();
    }

    @Override
    public void onDetach() {
        Log.d("XmTimeLineFragment", "onDetach:begin " + XmLogger.now());
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("XmTimeLineFragment", "onAttach:begin " + XmLogger.now());
        super.onAttach(activity);
    }

    /**
     * Default retry delay of one second.
     */
    private void handleSearchAfter(final Time begin, final Time end) {
        Log.d("XmTimeLineFragment", "handleSearchAfter(final Time begin,final Time end):begin " + XmLogger.now());
        handleSearchAfter(begin, end, 1000L);
    }

    private void handleSearchAfter(final Time begin, final Time end,
            long delayMs) {
        Log.d("XmTimeLineFragment", "handleSearchAfter(final Time begin,final Time end,long delay):begin " + XmLogger.now());
        this.searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginSearchTask(begin, end);
            }
        }, delayMs);
    }

    /**
     * Goes through prepareSearch rather than searchDay, so the needPlayBack positioning is applied
     * again to a day that was queued earlier.
     */
    private void postSearchAt(final Time time) {
        this.searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareSearch(time);
            }
        }, 1000L);
    }

    /**
     * Retries the index download after one second, with whatever DNS server the caller chose.
     */
    private void handleCloudDownAfter(final String fileName,
            final String localIndexPath, final String omf, final Time mStart,
            final Time mEnd, final Time ntb, final String ndns) {
        Log.d("XmTimeLineFragment", "handleCloudDownAfter:begin " + XmLogger.now());
        this.searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadCloudIndex(fileName, localIndexPath, omf, mStart, mEnd,
                        ntb, ndns);
            }
        }, 1000L);
    }

    /**
     * Parses the packets the device pushed for one day. On success it resets the retry counter and
     * may send the play message. It bounds the ranges to calendarTime's day (00:00:00–23:59:59),
     * draws the merged record ranges and the raw alarm ranges, and retries any pending failed
     * range. A parse error is retried once after one second.
     */
    private void parseTfIndexFile(final XmAllNetTfIndexFile tfInfo) {
        AppLog.log("TimeLineFragment ParseTfIndexFile  ");
        xmSystem.xmParseAllNetTfIndexFile(tfInfo, new OnXmListener<List<XmAlarmFile>>() {
            @Override
            public void onSuc(List<XmAlarmFile> list) {
                AppLog.log("TimeLineFragment ParseTfIndexFile  onSuc");
                parseTimeNum = 0;
                XmLogger.d("AAAAAEEEEE", "===xmParseAllNetTfIndexFile===" + " OnSuc");
                activity.dismissLoading();
                // A periodic refresh uses up searchFlag instead of starting playback. Otherwise a
                // day jump's pendingSearch produces a single play message.
                if (!searchFlag) {
                    if (pendingSearch) {
                        pendingSearch = false;
                        searchHandler.sendEmptyMessageDelayed(Handler_on_search_time, 1000L);
                    }
                } else {
                    XmLogger.d("AAAAAEEEEE", "searchFlag = true");
                    searchFlag = false;
                }
                Time mStartTime = new Time();
                Time mEndTime = new Time();
                // Time.set takes second, minute, hour, monthDay, month, year in that order, so
                // 0,0,0 is midnight and 59,59,23 is 23:59:59 of the same day.
                mStartTime.set(0, 0, 0, calendarTime.monthDay, calendarTime.month, calendarTime.year);
                mEndTime.set(59, 59, 23, calendarTime.monthDay, calendarTime.month, calendarTime.year);
                if (list != null) {
                    List<XmRemoteFile> remoteFileList = alarmFilesToRemote(list);

                    XmLogger.d("TFandCloudDebugA", "addTimeRect FROM ParseTfIndexFile");
                    addTimeRect(mStartTime, mEndTime, remoteFileList);
                    addAlarmTimeRect(mStartTime, mEndTime, list);

                    if (needPlayBack) {
                        needPlayBack = false;
                        Time playbackTime = new Time();
                        playbackTime.set(remoteBeginTime);
                        mTimelineVeiw.scrollToCenterTime(playbackTime);
                        playFileAtTime(remoteFileList, playbackTime);
                    }
                    if (pendingStart != null && pendingEnd != null) {
                        handleSearchAfter(pendingStart, pendingEnd);
                        pendingStart = null;
                        pendingEnd = null;
                    }
                } else {
                    addTimeRect(mStartTime, mEndTime, null);
                    addAlarmTimeRect(mStartTime, mEndTime, null);
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                AppLog.log("TimeLineFragment ParseTfIndexFile  onErr:" + errInfo.errCode);
                XmLogger.i("AAAAAEEEEE", "SSSSS xmParseAllNetTfIndexFile =err= :" + errInfo.errId + "," + errInfo.errCode + "," + errInfo.discribe);
                // The first failure schedules a retry, and the second resets the counter and
                // stops.
                if (parseTimeNum < 1) {
                    parseTimeNum++;
                    searchHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            parseTfIndexFile(tfInfo);
                        }
                    }, 1000L);
                } else {
                    parseTimeNum = 0;
                }
                activity.dismissLoading();
            }
        });
    }

    /**
     * Picks the file containing the time and its percentage offset. When several files match, the
     * last one wins; when none match, it falls back to file 0 at 0%. Example: for a file
     * 10:00–10:10 and time 10:02:30, 150000 / 600000 × 100 = 25. An empty list does nothing.
     */
    void playFileAtTime(final List<XmRemoteFile> remoteFileList, final Time playbackTime) {
        if (remoteFileList.size() != 0) {
            int currentFile = 0;
            int percentage = 0;
            for (int i = 0; i < remoteFileList.size(); i++) {
                long timeInMs = playbackTime.toMillis(false);
                if (timeInMs >= remoteFileList.get(i).getStartTime().toMillis(false) && timeInMs <= remoteFileList.get(i).getEndTime().toMillis(false)) {
                    percentage = (int) ((timeInMs - remoteFileList.get(i).getStartTime().toMillis(false)) * 1.0F
                            / (remoteFileList.get(i).getEndTime().toMillis(false) - remoteFileList.get(i).getStartTime().toMillis(false)) * 100.0F);
                    currentFile = i;
                }
            }
            currentRemoteFile = remoteFileList.get(currentFile);
            playbackListener.onFileDownloadProgress(remoteFileList.get(currentFile), percentage);
        }
    }

    /**
     * Converts merged alarm spans from seconds to millisecond Times. The resulting remote files
     * carry only start and end, with no name or path.
     */
    private List<XmRemoteFile> alarmFilesToRemote(final List<XmAlarmFile> list) {
        List<XmAlarmFile> mergeList = mergeAlarmFiles(list);
        List<XmRemoteFile> remoteFileList = new ArrayList<XmRemoteFile>();
        for (int i = 0; i < mergeList.size(); i++) {
            XmRemoteFile remoteFile = new XmRemoteFile();
            Time startTime = new Time();
            Time endTime = new Time();
            startTime.set(mergeList.get(i).getStartTime() * 1000L);
            endTime.set(mergeList.get(i).getEndTime() * 1000L);
            remoteFile.setStartTime(startTime);
            remoteFile.setEndTime(endTime);
            remoteFileList.add(remoteFile);
        }
        return remoteFileList;
    }

    // 合并首尾相连的报警片段，片段达到 mergeTimeLength 秒后另起一段
    private List<XmAlarmFile> mergeAlarmFiles(final List<XmAlarmFile> list) {
        List<XmAlarmFile> mAlarmFiles = new ArrayList<XmAlarmFile>();
        // A start time of 0 marks the accumulator as empty. Example with a 600 s cap: 1000–1300 is
        // followed by 1300–1600, which touches it and merges into 1000–1600. The next entry,
        // 1600–1700, finds the span already at 600 s, so 1000–1600 is emitted and 1600–1700 starts
        // a new span.
        XmAlarmFile mAlarmFile = new XmAlarmFile();
        for (int i = 0; i < list.size(); i++) {
            if (mAlarmFile.getStartTime() == 0) {
                mAlarmFile.setStartTime(list.get(i).getStartTime());
                mAlarmFile.setEndTime(list.get(i).getEndTime());
            } else {
                // The cap is checked before the next entry is added, so a span can exceed it by
                // one entry. For example, 500 s followed by a touching 300 s becomes 800 s.
                if (mAlarmFile.getEndTime() - mAlarmFile.getStartTime() >= mergeTimeLength) {
                    mAlarmFiles.add(mAlarmFile);
                    mAlarmFile = new XmAlarmFile();
                    mAlarmFile.setStartTime(list.get(i).getStartTime());
                    mAlarmFile.setEndTime(list.get(i).getEndTime());
                } else {
                    if (mAlarmFile.getEndTime() == list.get(i).getStartTime()) {
                        mAlarmFile.setEndTime(list.get(i).getEndTime());
                    } else {
                        mAlarmFiles.add(mAlarmFile);
                        mAlarmFile = new XmAlarmFile();
                        mAlarmFile.setStartTime(list.get(i).getStartTime());
                        mAlarmFile.setEndTime(list.get(i).getEndTime());
                    }
                }
            }
        }
        // The last accumulator is appended only when the input was not empty.
        if (!list.isEmpty()) {
            mAlarmFiles.add(mAlarmFile);
        }
        return mAlarmFiles;
    }

    /**
     * Merges the files into display segments, records every file in validFiles and draws the
     * ranges with the day bounds as given. Null input sends an empty list for the same bounds.
     */
    private List<TimeRange> addCloudTimeRect(Time beginTime, Time endTime, List<XmRemoteFile> info) {
        List<TimeRange> ranges = new ArrayList<TimeRange>();
        if (info != null) {
            List<FileSegment> files = addSegmentFiles(info);

            XmLogger.d("AAAAAEEEEE", "info.size:" + info.size() + ", validFiles.size:" + files.size());
            for (FileSegment file : files) {
                ranges.add(new TimeRange(file.m_begin, file.m_end));
            }
        }
        XmLogger.d("TFandCloudDebugA", "addCloudTimeRect1:" + ranges.size() + "; beginTime " + beginTime.hour + ":" + beginTime.minute + ":" + beginTime.second + "; endTime "
                + endTime.hour + ":" + endTime.minute + ":" + endTime.second);
        AppLog.log("TFandCloudDebugB addCloudTimeRect1:" + ranges.size() + "; beginTime " + beginTime.hour + ":" + beginTime.minute + ":" + beginTime.second + "; endTime " + endTime.hour + ":"
                + endTime.minute + ":" + endTime.second);
        mTimelineVeiw.addCloudTimeRects(ranges, beginTime, endTime);
        return ranges;
    }

    /**
     * Same conversion as addCloudTimeRect, but drawn through the view's today variant. It is used
     * only when the periodic refresh reloads today's index.
     */
    private List<TimeRange> addCloudTimeRectToday(Time beginTime,
            Time endTime, List<XmRemoteFile> info) {
        XmLogger.i("AAAAAEEEEE", "performAddCloudSearchFilesToday");
        List<TimeRange> ranges = new ArrayList<TimeRange>();
        if (info != null) {
            List<FileSegment> files = addSegmentFiles(info);

            XmLogger.d("AAAAAEEEEE", "info.size:" + info.size() + ", validFiles.size:" + files.size());
            for (FileSegment file : files) {
                ranges.add(new TimeRange(file.m_begin, file.m_end));
            }
        }
        XmLogger.d("TFandCloudDebugA", "addCloudTimeRectToday1:" + ranges.size() + "; beginTime " + beginTime.hour + ":" + beginTime.minute + ":" + beginTime.second + "; endTime "
                + endTime.hour + ":" + endTime.minute + ":" + endTime.second);
        AppLog.log("TFandCloudDebugB addCloudTimeRectToday1:" + ranges.size() + "; beginTime " + beginTime.hour + ":" + beginTime.minute + ":" + beginTime.second + "; endTime " + endTime.hour
                + ":" + endTime.minute + ":" + endTime.second);
        mTimelineVeiw.addCloudTimeRectsToday(ranges, beginTime, endTime);
        return ranges;
    }

    /**
     * Draws TF record ranges, widening the bounds to cover every segment. For example, a
     * 23:50–00:10 segment stretches the end past midnight. When needPlayBack is set, it consumes
     * the flag: with no files it shows a toast, searches 12 hours either side of the center and
     * returns to live view; otherwise it scrolls to remoteBeginTime and plays.
     */
    private List<TimeRange> addTimeRect(Time beginTime,
            Time endTime, List<XmRemoteFile> info) {
        List<TimeRange> ranges = new ArrayList<TimeRange>();
        long begin = beginTime.toMillis(false);
        long end = endTime.toMillis(false);
        if (info != null) {
            List<FileSegment> files = addSegmentFiles(info);
            if (needPlayBack) {
                needPlayBack = false;
                Time playbackTime = new Time();
                playbackTime.set(remoteBeginTime);
                if (info.size() == 0) {
                    ToastUtils.showLong(getContext(), R.string.recoed_searching_result_none);
                    Time playbackBeginTime = new Time();
                    Time playbackEndTime = new Time();
                    long centerMs = mTimelineVeiw.getCenterTime().toMillis(false);
                    playbackBeginTime.set(centerMs - 1000L * 3600L * 12L);
                    playbackEndTime.set(centerMs + 1000L * 3600L * 12L);
                    beginSearchTask(playbackBeginTime, playbackEndTime);
                    onEnterRealplay();
                } else {
                    mTimelineVeiw.scrollToCenterTime(playbackTime);
                    playFileAtTime(info, playbackTime);
                }
            }
            for (FileSegment file : files) {
                ranges.add(new TimeRange(file.m_begin, file.m_end));
                if (begin > file.m_begin.toMillis(false)) {
                    begin = file.m_begin.toMillis(false);
                }
                if (end < file.m_end.toMillis(false)) {
                    end = file.m_end.toMillis(false);
                }
            }
        }
        Time tmb = new Time();
        tmb.set(begin);
        Time tme = new Time();
        tme.set(end);
        XmLogger.d("TFandCloudDebugA", "addTimeRect1:" + ranges.size() + "; beginTime " + tmb.hour + ":" + tmb.minute + ":" + tmb.second + "; endTime " + tme.hour + ":" + tme.minute + ":" + tme.second);
        AppLog.log("TFandCloudDebugB addTimeRect1:" + ranges.size() + "; beginTime " + tmb.hour + ":" + tmb.minute + ":" + tmb.second + "; endTime " + tme.hour + ":" + tme.minute + ":" + tme.second);
        mTimelineVeiw.addTimeRects(ranges, tmb, tme);
        return ranges;
    }

    private List<TimeRange> addAlarmTimeRect(Time beginTime,
            Time endTime, List<XmAlarmFile> info) {
        List<TimeRange> ranges = new ArrayList<TimeRange>();
        long begin = beginTime.toMillis(false);
        long end = endTime.toMillis(false);
        if (info != null) {
            for (XmAlarmFile file : info) {
                // Alarm times are in seconds and are multiplied by 1000 before use. The drawn
                // bounds widen to cover every alarm that is kept.
                if (file.getAlarm_type() == 100)
                    continue; // 普通录像忽略

                long b = file.getStartTime();
                long e = file.getEndTime();
                Time tb = new Time();
                tb.set(b * 1000L);
                Time te = new Time();
                te.set(e * 1000L);
                ranges.add(new TimeRange(tb, te));
                if (begin > b * 1000L) {
                    begin = b * 1000L;
                }
                if (end < e * 1000L) {
                    end = e * 1000L;
                }
            }
        }
        Time tmb = new Time();
        tmb.set(begin);
        Time tme = new Time();
        tme.set(end);
        XmLogger.d("TFandCloudDebugA", "addIndexAlarmTimeRect1:" + ranges.size() + "; beginTime H:" + tmb.hour + " m:" + tmb.minute + " s:" + tmb.second + "; endTime H:" + tme.hour + " m:"
                + tme.minute + " s:" + tme.second);
        AppLog.log("TFandCloudDebugB addIndexAlarmTimeRect1:" + ranges.size() + "; beginTime H:" + tmb.hour + " m:" + tmb.minute + " s:" + tmb.second + "; endTime H:" + tme.hour + " m:"
                + tme.minute + " s:" + tme.second);
        mTimelineVeiw.addAlarmTimeRects(ranges, tmb, tme);
        return ranges;
    }

    /**
     * Draws cloud alarms. Only entries whose alarm type is above 100 are shown, and entries that
     * end before the retention cutoff are dropped. The local alarmType shadows the field and
     * leaves the field unchanged.
     */
    private List<TimeRange> addCloudInfoTimeRect(Time beginTime, Time endTime, List<XmCloudInfo> info) {
        List<TimeRange> ranges = new ArrayList<TimeRange>();
        long begin = beginTime.toMillis(false);
        long end = endTime.toMillis(false);
        long timeTaoCan = 0;

        if (mCloudeOrderInfo != null) {
            String mstr = mCloudeOrderInfo.getConfig().split("\\|")[1];
            long days = Long.valueOf(mstr);
            timeTaoCan = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000);
            XmLogger.i("AAAAAEEEEE", "mCloudeOrderInfo.getConfig:" + mCloudeOrderInfo.getConfig() + ", days:" + days + ", timeTaoCan:" + timeTaoCan + ",getOrder_start_time:"
                    + mCloudeOrderInfo.getOrder_start_time());
        } else {
            XmLogger.d("AAAAAEEEEE", "mCloudeOrderInfo==null");
            AppLog.log("AAAAA  mCloudeOrderInfo==null");
        }
        if (info != null) {
            for (XmCloudInfo file : info) {
                int alarmType = file.getAlarmType();
                XmLogger.d("XmTimeLineFragmentTAG", "alarmType:" + alarmType);
                if (alarmType == 100) {
                    continue;
                } else if (alarmType < 100) {
                    continue;
                }

                long b = file.getBegintime();
                long e = file.getEndtime();

                // 超出套餐保存期限的不显示
                if (e * 1000L < timeTaoCan) {
                    continue;
                }

                Time tb = new Time();
                tb.set(b * 1000L);
                Time te = new Time();
                te.set(e * 1000L);
                ranges.add(new TimeRange(tb, te));
                if (begin > b * 1000L) {
                    begin = b * 1000L;
                }
                if (end < e * 1000L) {
                    end = e * 1000L;
                }
            }
        }
        Time tmb = new Time();
        tmb.set(begin);
        Time tme = new Time();
        tme.set(end);
        XmLogger.d("TFandCloudDebugA", "addIndexAlarmTimeRect2:" + ranges.size() + "; beginTime " + tmb.hour + ":" + tmb.minute + ":" + tmb.second + "; endTime " + tme.hour + ":" + tme.minute + ":" + tme.second);
        AppLog.log("TFandCloudDebugB addIndexAlarmTimeRect2:" + ranges.size() + "; beginTime " + tmb.hour + ":" + tmb.minute + ":" + tmb.second + "; endTime " + tme.hour + ":" + tme.minute + ":" + tme.second);
        mTimelineVeiw.addAlarmTimeRects(ranges, tmb, tme);
        return ranges;
    }

    /**
     * With needPlayBack set, it overwrites the caller's Time with remoteBeginTime, scrolls there
     * and waits 1.6 s before searchDay, so the view has settled when the day is computed.
     */
    private void prepareSearch(final Time tb) {
        if (needPlayBack) {
            activity.showLoading();
            tb.set(remoteBeginTime);
            mTimelineVeiw.scrollToCenterTime(tb);
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchDay(tb);
                }
            }, 1600L);
        } else {
            searchDay(tb);
        }
    }

    private void searchDay(final Time tb) {
        // A refresh of today (searchFlag set) closes the loading dialog but does not return. It
        // skips the cache check, so today's index is downloaded again every time.
        if (CommonUtils.formatDateCompact(tb.toMillis(false)).equals(CommonUtils.formatDateCompact(System.currentTimeMillis())) && searchFlag) {
            XmLogger.d("AAAAAEEEEE", "search today by 1 minute");
            activity.dismissLoading();
        } else if (mCloudSearchedMap.containsKey(CommonUtils.formatDateCompact(tb.toMillis(false)))) {
            // 当天已搜索过
            if (searchFromStart) {
                // A day that is already cached downloads nothing. With searchFromStart set, a play
                // message is still scheduled, because no download handler will schedule one.
                activity.dismissLoading();
                searchFromStart = false;
                searchHandler.removeMessages(Handler_on_search_time);
                searchHandler.sendEmptyMessageDelayed(Handler_on_search_time, 1000L);
                return;
            }
            XmLogger.d("AAAAAEEEEE",
                    "mCloudSearchedMap.containsKey:::::" + CommonUtils.formatDateCompact(tb.toMillis(false)));
            activity.dismissLoading();
            return;
        }
        // Only the latest day requested during a running task is kept. An earlier pending day is
        // overwritten and dropped.
        if (indexDownloadTask != null && !indexDownloadTask.isDone()) {
            pendingSearchTime = tb;
            return;
        }
        indexDownloadTask = ThreadPoolHolder.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. An empty index name fetches nothing and leaves
                // mCloudSearchedMap unchanged, so the day can be tried again later.
                Time mStart = new Time();
                Time mEnd = new Time();
                String onDay = CommonUtils.formatDateCompact(tb.toMillis(false));
                mStart.set(0, 0, 0, tb.monthDay, tb.month, tb.year);
                mEnd.set(59, 59, 23, tb.monthDay, tb.month, tb.year);

                String indexname = PolicyUtils.getDayIndexFileName(onDay);
                if (!TextUtils.isEmpty(indexname)) {
                    String localIndexPath = PathUtil.getCloudIndexDir(xmSystem.xmGetCurAccount().getmUsername(), mCameraId, onDay)
                            + File.separator;
                    String indexPath = localIndexPath + indexname;
                    getCloudCredentialThenDown(onDay, indexPath, localIndexPath, mStart, mEnd, tb, false);
                } else {
                    XmLogger.d("AAAAAEEEEE", "indexname is null!===============================XXXXX");
                }
                // The queued day is reposted once this task's synchronous part ends, even while
                // the credential fetch it started is still pending.
                if (pendingSearchTime != null) {
                    postSearchAt(pendingSearchTime);
                    pendingSearchTime = null;
                }
                indexDownloadTask = null;
            }
        });
    }

    /**
     * Central search dispatcher. In cloud mode it searches the center day unless searchFromStart
     * is set; if the owner-type lookup fails it stops, and for owner type 1 it draws an empty day.
     * In TF mode it leaves an offline camera after a toast, draws empty ranges for owner type 1,
     * and otherwise lists files. With needPlayBack, the range widens by four hours on each side.
     */
    private void beginSearchTask(Time begin, Time end) {
        XmLogger.d("AAAAAEEEEE", "===========beginSearchTask=============begin:" + begin + ", end:" + end + "isSupportCloud:" + isSupportCloud + ":::" + XmLogger.now());

        if (alarmType == 1) { // 只搜索云存储报警
            isSupportCloud = true;
        } else if (alarmType == 2) { // 只搜索TF卡报警
            isSupportCloud = false;
        }

        if (isSupportCloud) {
            new Time();
            if (!searchFromStart) {
                begin = mTimelineVeiw.getCenterTime();
            }

            int ownerType = -1;
            try {
                ownerType = xmSystem.xmFindDevice(mCameraId).getmOwnerType();
            } catch (Exception e) {
            }
            if (ownerType < 0) {
                activity.dismissLoading();
                return;
            }
            if (ownerType == 1) {
                XmLogger.d("AAAAAEEEEE", "isSupportCloud and XmDevice.Share");

                Time centerTime = mTimelineVeiw.getCenterTime();
                Time mStart = new Time();
                Time mEnd = new Time();
                mStart.set(0, 0, 0, centerTime.monthDay, centerTime.month, centerTime.year);
                mEnd.set(59, 59, 23, centerTime.monthDay, centerTime.month, centerTime.year);
                addCloudTimeRect(mStart, mEnd, null);
                addCloudInfoTimeRect(mStart, mEnd, null);
                activity.dismissLoading();
                return;
            }
            prepareSearch(begin);
        } else {
            if (!this.cameraIsOnline) {
                activity.dismissLoading();
                ToastUtils.show(getContext(), R.string.camera_is_not_online);
                uiHandler6.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 2000L);
                return;
            }

            if (xmSystem.xmFindDevice(mCameraId).getmOwnerType() == 1) {
                XmLogger.d("AAAAAEEEEE", "isSupportTF and XmDevice.Share");
                addTimeRect(begin, end, null);
                addAlarmTimeRect(begin, end, null);
                activity.dismissLoading();
                return;
            }

            if (needPlayBack) {
                Time playbackBeginTime = new Time();
                Time playbackEndTime = new Time();
                Time playbackTime = new Time();
                // Example: remoteBeginTime 10:00 and remoteEndTime 10:30 give a search range of
                // 06:00 to 14:30.
                playbackBeginTime.set(remoteBeginTime - 1000L * 3600L * 4L);
                playbackEndTime.set(remoteEndTime + 1000L * 3600L * 4L);
                playbackTime.set(remoteBeginTime);
                searchRemoteFiles(playbackBeginTime, playbackEndTime);
            } else {
                searchRemoteFiles(begin, end);
            }
        }
    }

    /**
     * With needPlayBack set, it scrolls to the target first and delays the request by one second.
     */
    private void searchRemoteFiles(final Time mStart, final Time mEnd) {
        if (needPlayBack) {
            Time playbackTime = new Time();
            playbackTime.set(remoteBeginTime);
            mTimelineVeiw.scrollToCenterTime(playbackTime);
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestRemoteFileList(mStart, mEnd);
                }
            }, 1000L);
        } else {
            requestRemoteFileList(mStart, mEnd);
        }
    }

    /**
     * Newer firmware (Version_NetTfIndexFile) is asked to build an index for the center time; its
     * packets later reach netTfIndexListener and parseTfIndexFile. Older firmware returns a file
     * list directly for the range, which is the whole day when searchFromStart is set. That list
     * is drawn here, and pending plays and ranges are handled here too.
     */
    private void requestRemoteFileList(final Time mStart, final Time mEnd) {
        XmLogger.d("AAAAAEEEEE", "SSSSS ===getRemoteDeviceFileList===");
        xmSystem.xmGetInfoManager(mCameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                XmLogger.d("XmTimeLineFragmentTAG", "version:" + version);
                if (xmSystem.xmGetInfoManager(mCameraId)
                        .xmIsValidVersionFeature(XmVersionFeature.Version_NetTfIndexFile, version)) {

                    XmShmTime time = new XmShmTime();

                    // Captured here because parseTfIndexFile bounds its day by this value when the
                    // packets arrive.
                    calendarTime = mTimelineVeiw.getCenterTime();

                    AppLog.log("AAAAAEEEEE  SSSSSTime:" + calendarTime.year + "," + (calendarTime.month + 1) + "," + calendarTime.monthDay + ","
                            + calendarTime.hour + "," + calendarTime.minute + "," + calendarTime.second);

                    time.setnYear(calendarTime.year);
                    // Time.month is zero-based and the device struct gets the value plus one; for
                    // example, March is 2 in Time and 3 here.
                    time.setnMonth(calendarTime.month + 1);
                    time.setnDay(calendarTime.monthDay);
                    time.setnHour(calendarTime.hour);
                    time.setnMinute(calendarTime.minute);
                    time.setnSecond(calendarTime.second);

                    xmSystem3.xmSearchRemoteIndexFile(mCameraId, time, TF_INDEX_FILENAME, new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            AppLog.log("XmTimeLineFragment xmSearchRemoteIndexFile onSuc");
                            activity.dismissLoading();
                            XmLogger.d("AAAAAEEEEE", "SSSSS xmSearchRemoteIndexFile onSuc");
                            searchHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                }
                            }, 5000L);
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            XmLogger.d("AAAAAEEEEE", "===xmSearchRemoteIndexFile===" + " Onerr:" + errInfo.errCode);
                            AppLog.log("XmTimeLineFragment xmSearchRemoteIndexFile onErr" + errInfo);
                            // Code 500001 only closes the loading dialog. Code 40002 draws an
                            // empty range ending now and recenters the timeline.
                            if (errInfo.errCode == 500001L) {
                                activity.dismissLoading();
                            } else if (errInfo.errCode == 40002L) {
                                Time currentTime = new Time();
                                currentTime.setToNow();
                                XmLogger.d("TFandCloudDebugA", "addTimeRect2:null");
                                AppLog.log("TFandCloudDebugB addTimeRect2:null");
                                mTimelineVeiw.addTimeRects(new ArrayList<TimeRange>(), null, currentTime);
                                refreshTimeline();
                                activity.dismissLoading();
                            } else {
                                activity.dismissLoading();
                            }
                        }
                    });
                } else {
                    final Time mStartTime = new Time();
                    final Time mEndTime = new Time();
                    if (searchFromStart) {
                        searchFromStart = false;
                        mStartTime.set(0, 0, 0, mStart.monthDay, mStart.month, mStart.year);
                        mEndTime.set(59, 59, 23, mStart.monthDay, mStart.month, mStart.year);
                    } else {
                        mStartTime.set(mStart.toMillis(false));
                        mEndTime.set(mEnd.toMillis(false));
                    }
                    XmLogger.d("AAAAATF", "mStart:" + mStartTime + ",   mEnd:" + mEndTime);
                    xmSystem3.xmGetRemoteDeviceListFromNet(mCameraId, mStartTime, mEndTime,
                            new OnXmListener<List<XmRemoteFile>>() {
                                @Override
                                public void onSuc(List<XmRemoteFile> info) {
                                    XmLogger.d("AAAAATF", "xmGetRemoteDeviceListFromNet onSuc:" + info.size());
                                    activity.dismissLoading();

                                    XmLogger.d("TFandCloudDebugA", "addTimeRect FROM getRemoteDeviceFileListTask");
                                    addTimeRect(mStartTime, mEndTime, info);
                                    // The alarm layer gets null data bounded by the original
                                    // range, not the whole-day range used for records.
                                    addAlarmTimeRect(mStart, mEnd, null);

                                    if (!searchFlag) {
                                        if (pendingSearch) {
                                            pendingSearch = false;
                                            searchHandler.removeMessages(Handler_on_search_time);
                                            searchHandler.sendEmptyMessageDelayed(Handler_on_search_time, 1000L);
                                        }
                                    } else {
                                        XmLogger.d("AAAAAEEEEE", "searchFlag = true");
                                        searchFlag = false;
                                    }
                                    if (pendingStart != null && pendingEnd != null) {
                                        handleSearchAfter(pendingStart, pendingEnd);
                                        pendingStart = null;
                                        pendingEnd = null;
                                    }
                                }

                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    XmLogger.d("AAAAATF", "xmGetRemoteDeviceListFromNet onErr:" + errInfo.errCode);
                                    if (errInfo.errCode == 500001L) {
                                        activity.dismissLoading();
                                        // The first 500001 after opening retries after six
                                        // seconds. Later ones store the range, which is retried
                                        // one second after the next successful result.
                                        if (isFirstIcomming) {
                                            // 第一次进入时网络较特殊，稍后再搜一次
                                            isFirstIcomming = false;
                                            handleSearchAfter(mStartTime, mEndTime, 6000L);
                                            return;
                                        }
                                        pendingStart = mStartTime;
                                        pendingEnd = mEndTime;
                                        return;
                                    }
                                    if (errInfo.errCode == 40002L) {
                                        activity.dismissLoading();
                                        Time currentTime = new Time();
                                        currentTime.setToNow();
                                        XmLogger.d("TFandCloudDebugA", "addTimeRect3:null");
                                        AppLog.log("TFandCloudDebugB addTimeRect3:null");
                                        mTimelineVeiw.addTimeRects(new ArrayList<TimeRange>(), null, currentTime);
                                        refreshTimeline();
                                        return;
                                    }
                                    // Other errors schedule the same range again after one second,
                                    // and no counter limits this path.
                                    activity.dismissLoading();
                                    handleSearchAfter(mStartTime, mEndTime);
                                }
                            });
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // A failed version query recenters the timeline on the current time.
                activity.dismissLoading();
                searchHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTimeline();
                    }
                });
            }
        });
    }

    /**
     * As called from searchDay, fileName carries the compact day, localIndexPath the full local
     * index file path, and omf that file's directory. The credential for the day time ntb is
     * stored in credentialInfo, which the download and startCloudFilePlay then read. Failures
     * retry twice with highLevelDown true and then give up through buttonCanUsed.
     */
    private void getCloudCredentialThenDown(final String fileName,
            final String localIndexPath, final String omf, final Time mStart,
            final Time mEnd, final Time ntb, boolean highLevelDown) {
        Log.d("XmTimeLineFragment", "TESTcloud getCloudCredentialInfoBeforeDown:begin " + XmLogger.now());
        XmLogger.d("XmTimeLineFragmentTAG", "TESTcloud =====getCloudCredentialInfoBeforeDown=====:" + ntb.toString() + ",int:" + (int) (ntb.toMillis(false) / 1000L));

        xmSystem.xmGetInfoManager(mCameraId)
                .xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
                    @Override
                    public void onSuc(XmCloudCredentialInfo info) {
                        AppLog.log("AWS CloudCredentialInfo Host:" + info.getHost());
                        XmLogger.d("AWS", "AWS CloudCredentialInfo Host:" + info.getHost());
                        downloadCloudCredentialInfoTime = 0;
                        AppLog.log("AAAAA TESTcloud GetCloudCredentialInfo onSuc{}", String.valueOf(info.getCloud_provider_id()));
                        XmLogger.d("XmTimeLineFragmentTAG", "QQQQQ TESTcloud GetCloudCredentialInfo onsuc: " + info.getCloud_provider_id());
                        credentialInfo = info;

                        XmLogger.i("XmTimeLineFragmentTAG", "TESTcloud credentialInfo:" + credentialInfo.getCredential_lose_time() + "," + credentialInfo.getEffective_video_start_time() + ","
                                + credentialInfo.getEffective_video_end_time());
                        downloadCloudIndex(fileName, localIndexPath, omf, mStart, mEnd, ntb, "");
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        XmLogger.d("XmTimeLineFragmentTAG", "QQQQQ TESTcloud GetCloudCredentialInfo onErr: " + errInfo.errCode);
                        if (downloadCloudCredentialInfoTime < 2) {
                            downloadCloudCredentialInfoTime++;
                            searchHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getCloudCredentialThenDown(fileName, localIndexPath, omf, mStart, mEnd, ntb,
                                            true);
                                }
                            }, 1000L);
                        } else {
                            downloadCloudCredentialInfoTime = 0;
                            AppLog.log("AAAAA GetCloudCredentialInfo Err{}", errInfo.toString());
                            buttonCanUsed(localIndexPath, omf, mStart, mEnd);
                        }
                    }
                }, ntb, highLevelDown);
    }

    /**
     * The remote name is day + "/" + the day's index file name, and it is downloaded to the full
     * local path. Error 60001 goes on to draw whatever exists locally. Other errors retry twice,
     * rotating the DNS server first for codes 6 and 7, and then give up.
     */
    private void downloadCloudIndex(final String fileName,
            final String localIndexPath, final String omf, final Time mStart,
            final Time mEnd, final Time ntb, String ndns) {
        AppLog.log("XmTimeLineFragment==credentialInfo== lose_time:" + credentialInfo.getCredential_lose_time() + ",start_time:" + credentialInfo.getEffective_video_start_time() + ",end_time:"
                + credentialInfo.getEffective_video_end_time() + ",Device_id:" + credentialInfo.getDevice_id());
        XmLogger.d("XmTimeLineFragmentTAG", "==credentialInfo== lose_time:" + credentialInfo.getCredential_lose_time() + ",start_time:" + credentialInfo.getEffective_video_start_time()
                + ",end_time:" + credentialInfo.getEffective_video_end_time() + ",Device_id:" + credentialInfo.getDevice_id());
        final String cloudFileName = fileName + "/" + PolicyUtils.getDayIndexFileName(fileName);

        XmLogger.d("XmTimeLineFragmentTAG", "QQQQQ mCameraId:" + mCameraId + ", credentialInfo:" + credentialInfo.getCloud_provider_id() + ", cloudFileName:" + cloudFileName + ", indexPath:"
                + localIndexPath);
        AppLog.log("QQQQQ mCameraId:" + mCameraId + ", credentialInfo:" + credentialInfo.getCloud_provider_id() + ", cloudFileName:" + cloudFileName + ", indexPath:" + localIndexPath + ", dns:"
                + ndns);
        xmSystem.xmDowncloudFile(mCameraId, credentialInfo,
                cloudFileName, localIndexPath, ndns,
                new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        AppLog.log("AAAAA XmTimeLineFragment xmDowncloudIndex errCode:" + errInfo.errCode);
                        XmLogger.d("XmTimeLineFragmentTAG",
                                "QQQQQ xmDowncloudFile is onErr!===============================" + errInfo.errCode);
                        if (errInfo.errCode == 60001L) {
                            handleIndexDownloaded(localIndexPath, omf, mStart, mEnd);
                        } else if (downAndParseErrTime < 2) {
                            downAndParseErrTime++;
                            // 网络异常时切换DNS后重试
                            if (errInfo.errCode == 6L || errInfo.errCode == 7L) {
                                DnsUtils.rotateDnsServer(activity, xmSystem.xmGetUserLoginCountry());
                            }
                            handleCloudDownAfter(fileName, localIndexPath, omf, mStart, mEnd, ntb,
                                    DnsUtils.getDnsServer(activity, xmSystem.xmGetUserLoginCountry()));
                        } else {
                            downAndParseErrTime = 0;
                            buttonCanUsed(localIndexPath, omf, mStart, mEnd);
                        }
                    }

                    @Override
                    public void onSuc() {
                        AppLog.log("AAAAA XmTimeLineFragment xmDowncloudIndex onSuc ");
                        XmLogger.d("XmTimeLineFragmentTAG", "QQQQQ xmDowncloudIndex onSuc");
                        downAndParseErrTime = 0;
                        handleIndexDownloaded(localIndexPath, omf, mStart, mEnd);
                    }
                });
    }

    /**
     * Draws the downloaded index, then schedules the play message one second later, replacing any
     * queued one.
     */
    private void handleIndexDownloaded(String localIndexPath, String omf,
            Time mStart, Time mEnd) {
        if (searchFromStart) {
            searchFromStart = false;
        }
        downIndexSucToDraw(localIndexPath, omf, mStart, mEnd);
        searchHandler.removeMessages(Handler_on_search_time);
        searchHandler.sendEmptyMessageDelayed(Handler_on_search_time, 1000L);
        activity.dismissLoading();
    }

    /**
     * Give-up path. It clears the search flags (searchFlag only when the day is today) and still
     * schedules a play message, so ranges that are already known can play.
     */
    private void buttonCanUsed(String localIndexPath, String omf,
            Time mStart, Time mEnd) {
        if (searchFromStart) {
            searchFromStart = false;
        }
        if (searchFlag && CommonUtils.formatDateCompact(mStart.toMillis(false)).equals(CommonUtils.formatDateCompact(System.currentTimeMillis()))) {
            searchFlag = false;
        }
        searchHandler.removeMessages(Handler_on_search_time);
        searchHandler.sendEmptyMessageDelayed(Handler_on_search_time, 1000L);
        activity.dismissLoading();
    }

    /**
     * Parses the index directory between the day's bounds in seconds and converts the entries into
     * playable files. It caches the day, then draws it as a refresh of today or as a normal day.
     * Every failure branch caches an empty list, so searchDay will not fetch that day again.
     */
    private void downIndexSucToDraw(String indexFilePath, String indexPath,
            Time mStart, Time mEnd) {
        if (new File(indexFilePath).exists()) {
            long start = System.currentTimeMillis();
            List<XmCloudInfo> cloudInfos = xmSystem.parseCloudFileByIndex(indexPath, mStart.toMillis(false) / 1000L, mEnd.toMillis(false) / 1000L);
            XmLogger.d("AAAAAEEEEE", "parseCloudFileByIndex:" + (System.currentTimeMillis() - start));
            if (cloudInfos != null) {
                XmLogger.d("XmTimeLineFragmentTAG", "QQQQQ downIndexSucToDraw cloudInfos:" + cloudInfos.size());
                List<XmRemoteFile> info = cloudInfoToRemoteFiles(cloudInfos);
                if (info != null) {
                    mCloudSearchedMap.put(CommonUtils.formatDateCompact(mStart.toMillis(false)), info);
                    XmLogger.i("AAAAAEEEEE",
                            "mCloudSearchedMap.put: key=" + CommonUtils.formatDateCompact(mStart.toMillis(false))
                                    + ", value.size=" + info.size());
                    // A refresh of today goes through the today variant and uses up searchFlag.
                    if (searchFlag && CommonUtils.formatDateCompact(mStart.toMillis(false)).equals(CommonUtils.formatDateCompact(System.currentTimeMillis()))) {
                        // 定时刷新当天数据
                        searchFlag = false;
                        addCloudTimeRectToday(mStart, mEnd, info);
                        addCloudInfoTimeRect(mStart, mEnd, cloudInfos);
                    } else {
                        long t1 = System.currentTimeMillis();
                        addCloudTimeRect(mStart, mEnd, info);
                        addCloudInfoTimeRect(mStart, mEnd, cloudInfos);
                        // 从云回放页面跳转过来时，播放最后一个文件
                        if (mIsJumpFromCloudPlayBackActivity && info.size() > 0 && !mJumpHandled) {
                            // The message is delivered one second later as Handler_jump_to_alm,
                            // with the last file's start time in msg.obj.
                            Message msg = this.searchHandler.obtainMessage();
                            msg.what = Handler_jump_to_alm;
                            msg.obj = info.get(info.size() - 1).getStartTime();
                            this.searchHandler.sendMessageDelayed(msg, 1000L);
                        }
                        XmLogger.d("AAAAAEEEEE",
                                "performAddCloudSearchFiles:" + (System.currentTimeMillis() - t1));
                    }
                    // Cloud consumer of needPlayBack. No files leads to a toast, a search 12 hours
                    // either side and live view; otherwise it plays from remoteBeginTime.
                    if (needPlayBack) {
                        needPlayBack = false;
                        Log.d("XmTimeLineFragment",
                                "downIndexSuc:performAddCloudSearchFiles begin " + TimeUtils.formatSeconds(mStart.toMillis(false) / 1000L)
                                        + "end" + TimeUtils.formatSeconds(mEnd.toMillis(false) / 1000L));
                        if (info.size() == 0) {
                            ToastUtils.showLong(getContext(), R.string.recoed_searching_result_none);
                            Time playbackBeginTime = new Time();
                            Time playbackEndTime = new Time();
                            long centerMs = mTimelineVeiw.getCenterTime().toMillis(false);
                            playbackBeginTime.set(centerMs - 1000L * 3600L * 12L);
                            playbackEndTime.set(centerMs + 1000L * 3600L * 12L);
                            beginSearchTask(playbackBeginTime, playbackEndTime);
                            onEnterRealplay();
                        } else {
                            Time playbackTime = new Time();
                            playbackTime.set(remoteBeginTime);
                            mTimelineVeiw.scrollToCenterTime(playbackTime);
                            Log.d("XmTimeLineFragment", "downIndexSuc:playCloudBackAtPositionTime:time: " + remoteBeginTime);
                            playFromTime(playbackTime);
                        }
                    }
                } else {
                    XmLogger.d("AAAAAEEEEE",
                            "List<XmRemoteFile> info is null:" + CommonUtils.formatDateCompact(mStart.toMillis(false)));
                    mCloudSearchedMap.put(CommonUtils.formatDateCompact(mStart.toMillis(false)), new ArrayList<XmRemoteFile>());
                    addCloudTimeRect(mStart, mEnd, null);
                    addCloudInfoTimeRect(mStart, mEnd, null);
                    XmLogger.i("AAAAAEEEEE",
                            "mCloudSearchedMap.put: key=" + CommonUtils.formatDateCompact(mStart.toMillis(false))
                                    + ", value.size=0");
                    AppLog.log("List<XmRemoteFile> info is null! ");
                }
            } else {
                XmLogger.d("AAAAAEEEEE",
                        "cloudInfos is null:" + CommonUtils.formatDateCompact(mStart.toMillis(false)));
                mCloudSearchedMap.put(CommonUtils.formatDateCompact(mStart.toMillis(false)), new ArrayList<XmRemoteFile>());
                addCloudTimeRect(mStart, mEnd, null);
                addCloudInfoTimeRect(mStart, mEnd, null);
                XmLogger.i("AAAAAEEEEE",
                        "mCloudSearchedMap.put: key=" + CommonUtils.formatDateCompact(mStart.toMillis(false))
                                + ", value.size=0");
                AppLog.log("xmSystem.parseCloudFileByIndex is null! :" + indexPath);
            }
        } else {
            XmLogger.d("AAAAAEEEEE",
                    "indexFile is not exists" + CommonUtils.formatDateCompact(mStart.toMillis(false)));
            mCloudSearchedMap.put(CommonUtils.formatDateCompact(mStart.toMillis(false)), new ArrayList<XmRemoteFile>());
            addCloudTimeRect(mStart, mEnd, null);
            addCloudInfoTimeRect(mStart, mEnd, null);
            XmLogger.i("AAAAAEEEEE",
                    "mCloudSearchedMap.put: key=" + CommonUtils.formatDateCompact(mStart.toMillis(false))
                            + ", value.size=0");
            AppLog.log("@downIndexSucToDraw ------------->indexPath not exist!");
        }

        // Removes a day whose mapping is null, so searchDay does not treat it as cached.
        if (mCloudSearchedMap.get(CommonUtils.formatDateCompact(mStart.toMillis(false))) == null) {
            mCloudSearchedMap.remove(CommonUtils.formatDateCompact(mStart.toMillis(false)));
            XmLogger.d("AAAAAEEEEE",
                    "mCloudSearchedMap.remove::::" + CommonUtils.formatDateCompact(mStart.toMillis(false)));
        }
    }

    /**
     * Skips entries without a path and entries with an alarm type below 100. Type 100 is kept, so
     * those files are playable even though addCloudInfoTimeRect does not draw them. Size is set to
     * 0, the name is the path's last segment, and the result is non-null.
     */
    private List<XmRemoteFile> cloudInfoToRemoteFiles(final List<XmCloudInfo> cloudInfos) {
        Log.d("XmTimeLineFragment", "parseCloudFileToRemoteFile:begin " + XmLogger.now());
        List<XmRemoteFile> files = new ArrayList<XmRemoteFile>();
        if (cloudInfos != null) {
            for (int i = 0; i < cloudInfos.size(); i++) {
                if (TextUtils.isEmpty(cloudInfos.get(i).getCloudFilePath())) {
                    continue;
                }
                if (cloudInfos.get(i).getAlarmType() < 100) {
                    continue;
                }
                Time beginTime = new Time();
                beginTime.set(cloudInfos.get(i).getBegintime() * 1000L);
                Time endTime = new Time();
                endTime.set(cloudInfos.get(i).getEndtime() * 1000L);
                XmRemoteFile file = new XmRemoteFile();
                file.setStartTime(beginTime);
                file.setEndTime(endTime);
                file.setFileName(new File(cloudInfos.get(i).getCloudFilePath()).getName());
                file.setFilePath(cloudInfos.get(i).getCloudFilePath());
                file.setFileSize(0);
                files.add(file);
            }
        }
        return files;
    }

    public void setTimelineTouchable(boolean touchable) {
        Log.d("XmTimeLineFragment", "setTimelineTouchable:begin " + XmLogger.now());
        if (mTimelineVeiw != null) {
            mTimelineVeiw.setTouchable(touchable);
        }
    }

    @Override
    public void onNoFile(Time arrivedTime) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeLocationSelect.setVisibility(View.GONE);
            }
        });
        XmLogger.d("AAAAAEEEEE", "=======================onNoFile========================" + "time:" + arrivedTime);

        if (!xmSystem3.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, mCameraId)) {
            if (xmSystem.xmFindDevice(mCameraId).getmOwnerType() == 1) {
                ToastUtils.show(activity, R.string.you_do_not_have_this_permission);
            }
            XmLogger.d("AAAAAEEEEE", "===you_do_not_have_this_permission===4");
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshTimeline();
                    onEnterRealplay();
                }
            }, 1000L);
            return;
        }

        XmRemoteFile nextFile;
        if (arrivedTime == null) {
            nextFile = null;
        } else {
            XmLogger.d("XmTimeLineFragmentTAG", "findNextRemoteFile :" + arrivedTime.toMillis(false));
            nextFile = findNextRemoteFile(arrivedTime.toMillis(false));
        }
        searchHandler.removeCallbacksAndMessages(null);
        final XmRemoteFile nextFileFinal = nextFile;
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRemoteFile(nextFileFinal, false);
            }
        }, 1000L);
    }

    /**
     * Cloud path. It finds the file covering the time, then sends it plus every segment starting
     * at or after its end, sorted by start. No offset inside the first file is passed on. If no
     * file covers the time, onNoFile takes over.
     */
    public void playFromTime(final Time anchorTime) {
        XmRemoteFile file = FindFileByTime(anchorTime);
        if (file != null) {
            List<XmRemoteFile> newarray = listFilesFrom(file);
            if (timeComparator != null) {
                Collections.sort(newarray, timeComparator);
                playbackListener.onFileList(newarray);
            }
        } else {
            onNoFile(anchorTime);
        }
    }

    /**
     * Sends the covering TF file and the target's percentage, clamped to 0–100. Example: for a
     * 10:00–10:20 file (1,200,000 ms) and a 10:05 target, 300000 / 1200000 × 100 = 25. With no
     * file or no listener, it falls back to onNoFile.
     */
    public void playTfFileAtPosition(Time beginTime, Time endTime, long targetMs) {
        XmLogger.d("XmTimeLineFragmentTAG", "===playTFFileBackAtPositionTime===,mCenterTimeMs:" + targetMs);
        Time timePosition = new Time();
        timePosition.set(targetMs);
        XmRemoteFile file = FindFileByTime(timePosition);
        if (file != null && playbackListener != null) {
            long fileTotalMs = file.getEndTime().toMillis(false) - file.getStartTime().toMillis(false);
            int pos = (int) ((targetMs - file.getStartTime().toMillis(false)) * 1.0F / fileTotalMs * 100.0F);
            pos = pos < 0 ? 0 : pos;
            pos = pos > 100 ? 100 : pos;
            XmLogger.d("XmTimeLineFragmentTAG", "===playTFFileBackAtPositionTime===,file:" + file.getStartTime() + "," + file.getEndTime() + ",,,pos:" + pos);
            playbackListener.onFileDownloadProgress(file, pos);
            currentRemoteFile = file;
        } else {
            onNoFile(timePosition);
        }
    }

    @Override
    public void onEnterPlayback(final TimeRange timeRange, final long ms) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeLocationSelect.setVisibility(View.GONE);
            }
        });
        searchAsync(timeRange.beginTime, timeRange.endTime, ms);
    }

    /**
     * Returns false and drops the request while the previous one is still running. The listener
     * callbacks on this path run on the pool thread.
     */
    public boolean searchAsync(final Time search_begin, final Time search_end, final long ms) {
        if (playTask != null && !playTask.isDone()) {
            return false;
        }
        playTask = ThreadPoolHolder.submit(new Runnable() {
            @Override
            public void run() {
                if (isSupportCloud) {
                    Time centerTime = new Time();
                    centerTime.set(ms);
                    playFromTime(centerTime);
                } else {
                    playTfFileAtPosition(search_begin, search_end, ms);
                }
                playTask = null;
            }
        });
        return true;
    }

    @Override
    public void onRemotePlayOver(XmRemotePlayOver xmRemotePlayOver) {
        if (xmRemotePlayOver.getmCameraId() == mCameraId) {
            XmRemoteFile currentFile = currentRemoteFile;
            if (currentFile != null) {
                playRemoteFile(findFileAfterFile(currentFile), true);
            }
        }
    }

    /**
     * Returns true when a next-file attempt was made, which includes dropping back to live view.
     */
    public boolean onPlaybackDisconnect() {
        XmLogger.d("AAAAAEEEEE",
                "=====onPlaybackDisconnect=====" + XmLogger.now());
        if (currentRemoteFile != null) {
            XmLogger.d("AAAAAEEEEE", "===2.1===");
            playRemoteFile(findFileAfterFile(currentRemoteFile), false);
            return true;
        }
        return false;
    }

    private void playRemoteFile(final XmRemoteFile nextFile, boolean isfromonRemotePlayOver) {
        XmLogger.d("AAAAAEEEEE", "===2.2===");
        // A null file goes to live view, except during direct playback, when nothing happens. In
        // TF mode the view is scrolled to the file's start, and a play message is queued for one
        // second later in case nothing starts.
        if (nextFile == null && !needPlayBack) { // 没有下一个文件，且不是回看
            XmLogger.d("AAAAAEEEEE", "===2.3===");
            onEnterRealplay();
        } else if (nextFile != null && playbackListener != null) {
            if (!isSupportCloud) {
                searchHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        XmLogger.d("XmTimeLineFragmentTAG", "mTimelineVeiw.ScrollToCenterTime(file.getStartTime())" + nextFile.getStartTime());
                        mTimelineVeiw.scrollToCenterTime(nextFile.getStartTime());
                        XmLogger.d("XmTimeLineFragmentTAG", "isPlayBack():" + isPlayBack());
                    }
                });
                searchHandler.removeMessages(Handler_on_search_time);
                searchHandler.sendEmptyMessageDelayed(Handler_on_search_time, 1000L);
            }
            // At the end of a file, TF mode uses onFileProgress at 0. A gap or disconnect instead
            // records the file as current and uses onFileDownloadProgress.
            if (isfromonRemotePlayOver) {
                if (isSupportCloud) {
                    List<XmRemoteFile> newarray = listFilesFrom(nextFile);
                    if (timeComparator != null) {
                        Collections.sort(newarray, timeComparator);
                        playbackListener.onFileList(newarray);
                    }
                } else {
                    XmLogger.d("AAAAAEEEEE", "===2.4===");
                    playbackListener.onFileProgress(nextFile, 0);
                }
            } else {
                if (isSupportCloud) {
                    List<XmRemoteFile> newarray = listFilesFrom(nextFile);
                    if (timeComparator != null) {
                        Collections.sort(newarray, timeComparator);
                        playbackListener.onFileList(newarray);
                    }
                } else {
                    XmLogger.d("AAAAAEEEEE", "===2.5===");
                    currentRemoteFile = nextFile;
                    playbackListener.onFileDownloadProgress(nextFile, 0);
                }
            }
        }
    }

    // 查找指定时间之后开始的最近一个文件
    private XmRemoteFile findNextRemoteFile(long mStartTimeMills) {
        // TF mode moves the reference time back two seconds. It then picks the segment with the
        // earliest begin strictly after that reference. Example at 10:05:00 with starts at
        // 10:04:59 and 10:10:00: TF picks 10:04:59, cloud picks 10:10:00.
        Time mTime = new Time();
        if (isSupportCloud) {
            mTime.set(mStartTimeMills);
        } else {
            mTime.set(mStartTimeMills - 2000L);
        }
        synchronized (validFiles) {
            Time nextTime = null;
            int index = -1;
            for (int i = 0; i < validFiles.size(); i++) {
                Time afterT = validFiles.get(i).m_begin;
                if (afterT.after(mTime) && (nextTime == null || afterT.before(nextTime))) {
                    index = i;
                    nextTime = afterT;
                }
            }
            if (index == -1) {
                return null;
            }
            return validFiles.get(index).file;
        }
    }

    private XmRemoteFile findFileAfterFile(XmRemoteFile currentFile) {
        return findNextRemoteFile(currentFile.getEndTime().toMillis(false));
    }

    /**
     * The head is included only if it has a path, which index-derived TF files lack. Every segment
     * beginning at or after the head's end follows in validFiles order, and callers sort the
     * result.
     */
    private List<XmRemoteFile> listFilesFrom(XmRemoteFile nextFile) {
        List<XmRemoteFile> newarray = new ArrayList<XmRemoteFile>();
        if (nextFile != null && nextFile.getFilePath() != null && !nextFile.getFilePath().isEmpty()) {
            newarray.add(nextFile);
        }
        long mStartTimeMills = nextFile.getEndTime().toMillis(false);
        synchronized (validFiles) {
            for (int i = 0; i < validFiles.size(); i++) {
                if (validFiles.get(i).m_begin.toMillis(false) >= mStartTimeMills) {
                    newarray.add(validFiles.get(i).file);
                }
            }
            return newarray;
        }
    }

    @Override
    public void onEnterRealplay() {
        XmLogger.d("XmTimeLineFragmentTAG", "onEnterRealplay");
        if (this.mIsJumpFromCloudPlayBackActivity) {
            mTimelineVeiw.centerScrollToCurTime();
            playbackListener.onLoadEnd();
            return;
        }

        if (playbackListener != null && !needPlayBack) {
            mTimelineVeiw.centerScrollToCurTime();
            playbackListener.onLoadEnd();
        }
        if (isSupportCloud) { // 定位到当前时间并开始搜索
            searchFlag = true;
            Time current = new Time();
            current.set(System.currentTimeMillis());
            beginSearchTask(current, current);
        }
        refreshStorageLocation();
    }

    @Override
    protected void onMessageQueueIdle() {
        if (!needPlayBackOld) {
            refreshStorageLocation();
        }
    }

    /**
     * The selector is hidden when entered from the cloud page, for shared devices, on error, and
     * when the device lacks either index. Otherwise it is shown at the timeline scale's height,
     * and click listeners are attached again on each refresh.
     */
    private void refreshStorageLocation() {
        if (this.mIsJumpFromCloudPlayBackActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLocationSelect.setVisibility(View.GONE);
                }
            });
            return;
        }

        if (xmSystem.xmFindDevice(mCameraId).isShared()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLocationSelect.setVisibility(View.GONE);
                }
            });
            return;
        }
        XmSystemImpl.getInstance().xmGetInfoManager(mCameraId).xmGetRecordStorageLocation(new OnXmListener<XmRecordStorageLocation>() {
            @Override
            public void onSuc(final XmRecordStorageLocation xmRecordStorageLocation) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (xmRecordStorageLocation == null) {
                            storeLocationSelect.setVisibility(View.GONE);
                        } else if (xmRecordStorageLocation.isTfCloudIndexBoth()) {
                            storeLocationSelect.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams params = storeLocationSelect.getLayoutParams();
                            params.height = mTimelineVeiw.getScaleHeight();
                            storeLocationSelect.setLayoutParams(params);
                            updateStoreButtons();
                            cloudSel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isSupportCloud) {
                                        // The saved choice is what queryStorageLocation reads for
                                        // mode 3. alarmType is also set so that later searches
                                        // keep the choice.
                                        PlaybackPrefs.saveLastLocation(activity, mCameraId, 1);
                                        alarmType = 1;
                                        isSupportCloud = true;
                                        isSupportTf = false;
                                        updateStoreButtons();
                                        storeType = 1;
                                        // A switch clears validFiles and the drawn rects before
                                        // searching from now. Only the cloud switch sets
                                        // searchFromStart.
                                        searchFromStart = true;
                                        searchFlag = true;
                                        validFiles.clear();
                                        Time current = new Time();
                                        current.set(System.currentTimeMillis());
                                        mTimelineVeiw.clearTimeRects();
                                        mTimelineVeiw.setSignColor(getResources().getColor(R.color.color_green));
                                        activity.showLoading();
                                        beginSearchTask(current, current);
                                    }
                                }
                            });
                            tfSel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isSupportCloud) {
                                        PlaybackPrefs.saveLastLocation(activity, mCameraId, 0);
                                        alarmType = 2;
                                        isSupportCloud = false;
                                        isSupportTf = true;
                                        updateStoreButtons();
                                        storeType = 0;
                                        searchFlag = true;
                                        validFiles.clear();
                                        Time current = new Time();
                                        current.set(System.currentTimeMillis());
                                        mTimelineVeiw.clearTimeRects();
                                        mTimelineVeiw.setSignColor(Color.argb(153, 99, 184, 255));
                                        activity.showLoading();
                                        beginSearchTask(current, current);
                                    }
                                }
                            });
                        } else {
                            storeLocationSelect.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        storeLocationSelect.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * The active source gets the primary color and the other source is made transparent.
     */
    private void updateStoreButtons() {
        Resources res = getResources();
        if (!isSupportCloud) {
            cloudSel.setBackgroundColor(res.getColor(R.color.color_transparent));
            tfSel.setBackgroundColor(res.getColor(R.color.color_primary));
        } else {
            cloudSel.setBackgroundColor(res.getColor(R.color.color_primary));
            tfSel.setBackgroundColor(res.getColor(R.color.color_transparent));
        }
    }

    /**
     * Tells the listener to start loading, except during direct playback.
     */
    public void stopCamera() {
        XmLogger.d("XmTimeLineFragmentTAG", "stopCamera");
        if (playbackListener != null && !needPlayBack) {
            playbackListener.onLoadStart();
        }
    }

    @Override
    public void onScrollToTimeEnd(final Time modifiedCenterTime) {
        controlActive = false;
        searchHandler.post(new Runnable() {
            @Override
            public void run() {
                final long ms = modifiedCenterTime.toMillis(false);
                timeText.setText(CommonUtils.formatDate(ms));
                currentTimeSeconds = ms / 1000L;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.vSelectTime) {
            if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, mCameraId)) {
                ToastUtils.show(activity, R.string.you_do_not_have_this_permission);
                return;
            }
            showCalendar();
        }
    }

    /**
     * The argument is in seconds. It cancels all pending work, scrolls to the day and searches a
     * 24-hour range from it. searchFromStart keeps this begin time in cloud mode, and
     * pendingSearch makes the TF result start playback. TF waits 400 ms so the scroll can settle
     * first.
     */
    private void jumpToDay(long msTime) {
        if (alarmType == 1) { // 只搜索云存储报警
            isSupportCloud = true;
        } else if (alarmType == 2) { // 只搜索TF卡报警
            isSupportCloud = false;
        }
        activity.showLoading();
        searchHandler.removeCallbacksAndMessages(null);

        final Time current = new Time();
        current.set(msTime * 1000L);
        final Time current2 = new Time();
        current2.set(msTime * 1000L + 1000L * 3600L * 24L);
        mTimelineVeiw.scrollToCenterTime(current);

        this.searchFromStart = true;
        this.pendingSearch = true;

        stopCamera();
        if (isSupportCloud) {
            beginSearchTask(current, current2);
        } else {
            uiHandler6.postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginSearchTask(current, current2);
                }
            }, 400L);
        }
    }

    /**
     * Builds a picker whose 31 entries run from today back 30 days. On confirm, picking index n
     * with baseIndex 0 moves currentTimeSeconds back n days. For example, n = 3 subtracts 259200 s
     * before jumpToDay is called.
     */
    private void initPopuWindow() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        View view = mLayoutInflater.inflate(R.layout.onepicker_popupwindow2, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("请选择回放日期");
        tv_title.setVisibility(View.GONE);
        npvYearMonthDay = (NumberPicker) view.findViewById(R.id.picker);
        Button tv_cancel = (Button) view.findViewById(R.id.time_set_cancel);
        Button tv_sure = (Button) view.findViewById(R.id.time_set_sure);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                int currentInde = npvYearMonthDay.getValue();
                if (baseIndex == currentInde) {
                    return;
                }
                // The int product is at most 30 × 86400 = 2,592,000, well within range.
                long dealTime = currentTimeSeconds - (currentInde - baseIndex) * 86400;
                jumpToDay(dealTime);
            }
        });

        String[] YYMMDD = getYYMMDD(31);
        npvYearMonthDay.setDisplayedValues(YYMMDD);
        npvYearMonthDay.setMaxValue(30);
        npvYearMonthDay.setMinValue(0);
        npvYearMonthDay.setValue(0);
        npvYearMonthDay.setWrapSelectorWheel(false);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
    }

    private String[] getYYMMDD(int days) {
        String[] YYMMDD = new String[days];
        for (int i = 0; i < days; i++) {
            YYMMDD[i] = getData(i);
        }
        return YYMMDD;
    }

    /**
     * Formats as yyyy-MM-dd the date that lies the given number of days before now.
     */
    private String getData(int before) {
        long time = System.currentTimeMillis();
        Date date = new Date();
        date.setTime(time - before * 86400 * 1000L);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Requires at least one file and fetches a credential for the first file's start time. Any
     * running cloud playback is stopped first; a failed stop reports onErr but the method
     * continues, so the listener can receive onErr and then onSuc. The play info uses the stored
     * credentialInfo, while the fetched info is only logged.
     */
    public void startCloudFilePlay(final List<XmRemoteFile> files, final PanoramaController panoramaController, final int cameraId,
            final OnXmSimpleListener onXmInternetRecordStatusListener) {
        Log.d("XmTimeLineFragment", "TESTcloud startCloudFilePlay:begin " + XmLogger.now());
        if (files != null && files.size() > 0) {
            xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
                @Override
                public void onSuc(XmCloudCredentialInfo info) {
                    XmLogger.d("AAAAAEEEEEE",
                            "TESTcloud ==credentialInfo== video_start_time:"
                                    + info.getEffective_video_start_time()
                                    + ",video_end_time:"
                                    + info.getEffective_video_end_time()
                                    + ",mFiles.get(0).getStartTime:"
                                    + files.get(0).getStartTime());
                    waitingForStopDownLoad = false;
                    if (filePlayController == null) {
                        filePlayController = xmSystem.xmGetFilePlayController();
                        filePlayController.setCurCameraId(cameraId);
                    }
                    if (filePlayController.isCloudFileplaying()) {
                        boolean ret = filePlayController.stopCloudFile(cloudFileplayId);
                        if (!ret) {
                            onXmInternetRecordStatusListener.onErr(new XmErrInfo());
                        }
                    }
                    XmCloudFileInfo mCloudFileInfo = new XmCloudFileInfo();
                    mCloudFileInfo.setXmRemoteFiles(files);
                    mCloudFileInfo.setJustPlayOneFile(false);
                    XmRemoteFile tempXmremoteFile = files.get(0);
                    if (tempXmremoteFile.getFilePath() == null) {
                        onXmInternetRecordStatusListener.onErr(new XmErrInfo());
                        return;
                    }
                    File file = new File(tempXmremoteFile.getFilePath());
                    // replaceAll treats the file name as a regular expression and removes it, so
                    // "/idx/day/f1.dat" becomes "/idx/day/".
                    mCloudFileInfo.setIndexPath(tempXmremoteFile.getFilePath().replaceAll(file.getName(), ""));
                    mCloudFileInfo.setCameraId(cameraId);
                    mCloudFileInfo.setmCredentialInfo(credentialInfo);

                    cloudFileplayId = filePlayController.playCloudFile(panoramaController, mCloudFileInfo);
                    // Only a positive play id counts as started; otherwise an error is reported.
                    if (cloudFileplayId > 0) {
                        XmLogger.d("AAAAASSSSS", "TESTcloud fileplayId:" + cloudFileplayId + ",XmCloudFileInfo:" + info.getCloud_provider_id());
                        onXmInternetRecordStatusListener.onSuc();
                    } else {
                        onXmInternetRecordStatusListener.onErr(new XmErrInfo());
                    }
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    onXmInternetRecordStatusListener.onErr(new XmErrInfo());
                }
            }, files.get(0).getStartTime());
        } else {
            onXmInternetRecordStatusListener.onErr(new XmErrInfo());
        }
    }

    /**
     * Returns true only when cloud playback was running and stopCloudFile succeeded.
     */
    public boolean stopCloudFilePlayIfRunning() {
        Log.d("XmTimeLineFragment", "checkAndstopCloudFilePlay:begin " + XmLogger.now());
        if (filePlayController == null) {
            return false;
        }
        if (filePlayController.isCloudFileplaying()) {
            return filePlayController.stopCloudFile(cloudFileplayId);
        }
        return false;
    }

    /**
     * Returns the live flag, which becomes false once the first result handler uses it.
     */
    public boolean isPlayBack() {
        return needPlayBack;
    }

    private void showCalendar() {
        Date date = new Date(currentTimeSeconds * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        showCalendarPopup(calendar);
    }

    /**
     * The popup is full-width with weekday labels starting on Sunday. A day click passes that
     * calendar time in seconds to jumpToDay. The popup appears 300 px below the top edge, anchored
     * to the time label.
     */
    private void showCalendarPopup(Calendar calendar) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final CustomCalendarView calendarView = new CustomCalendarView(getContext(), calendar);
        Resources res = getResources();
        List<String> weekStr = new ArrayList<String>();
        weekStr.add(res.getString(R.string.sunday));
        weekStr.add(res.getString(R.string.monday));
        weekStr.add(res.getString(R.string.tuesday));
        weekStr.add(res.getString(R.string.wednesday));
        weekStr.add(res.getString(R.string.thursday));
        weekStr.add(res.getString(R.string.friday));
        weekStr.add(res.getString(R.string.saturday));
        calendarView.setWeekStr(weekStr);

        final PopupWindow popupWindow = new PopupWindow(calendarView, metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_white)));

        calendarView.setOnClickListener(new CustomCalendarView.CalendarClickListener() {
            @Override
            public void onPrevious() {
                calendarView.changeMonth(-1);
            }

            @Override
            public void onNext() {
                calendarView.changeMonth(1);
            }

            @Override
            public void onDayClick(Calendar calendar) {
                popupWindow.dismiss();
                long mSeconds = calendar.getTimeInMillis() / 1000L;
                jumpToDay(mSeconds);
            }

            @Override
            public void onItemClick(int clickItem, String startDate) {
            }

            @Override
            public void onMonthChanged(Calendar calendar) {
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.showAtLocation(timeText, Gravity.TOP, 0, 300);
    }

    /**
     * Orders files by start time, ascending. Collections.sort is stable, so files with equal
     * starts keep their list order.
     */
    private class StartTimeComparator implements Comparator {

        @Override
        public int compare(Object p1, Object p2) {
            XmRemoteFile object1 = (XmRemoteFile) p1;
            XmRemoteFile object2 = (XmRemoteFile) p2;
            return Long.compare(object1.getStartTime().toMillis(false), object2.getStartTime().toMillis(false));
        }
    }

    /**
     * In display lists the range may span several merged files, and file is the last one merged.
     * In validFiles the range matches the file's own range.
     */
    private class FileSegment {
        public Time m_begin;
        public Time m_end;
        public XmRemoteFile file;

        FileSegment() {
        }

        FileSegment(Time begin, Time end, XmRemoteFile file) {
            m_begin = begin;
            m_end = end;
            this.file = file;
        }
    }

    /**
     * When the loading dialog is dismissed with back, it stops any cloud download or playback and
     * returns to live view. The recenter is posted so that it runs after the live-view switch.
     */
    private class BackKeyPressHandler implements LoadingDialog.DismissListener {
        @Override
        public void onDismiss(LoadingDialog dialog) {
            Log.d("XmTimeLineFragment",
                    "LoadingDialog.OnBackKeypressListener onBackKeyPress " + XmLogger.now());
            AppLog.log("====stop filecloud downloading==");
            waitingForStopDownLoad = true;
            stopCloudFilePlayIfRunning();
            onEnterRealplay();
            uiHandler6.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("XmTimeLineFragment",
                            "LoadingDialog.OnBackKeypressListener onBackKeyPress post run CenterScrollToCurTime:"
                                    + XmLogger.now());
                    mTimelineVeiw.centerScrollToCurTime();
                }
            });
        }
    }
}
