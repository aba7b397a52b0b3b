/*
 * Builds the playback control strip for one camera, for live view or for recorded and cloud-file
 * playback. It inflates a single control page, picked by which controller is playing, and wires
 * the buttons found in it. Button icons track controller state: audio, recording and stream mode.
 * Capture, light, record and 360 clicks go to listeners the host sets. Sound is toggled directly
 * on all three controllers. Push-to-talk and stream-mode callbacks reach the UI as messages or
 * posts on MessageHandler, which relays talk progress to PlayEventListener. setCameraId must be
 * called before onViewCreated, because the talk manager, device and file-play camera are resolved
 * from it there.
 */
package com.pelrelio.activity.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.permission.PermissionHelper;
import com.pelrelio.widget.ImageButton.XmImageButton;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnStreamModeChangeListener;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.ByteUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for every control button except intercom, which uses TouchTalkListener.
 * It is registered as stream-mode listener with the realplay controller in onViewCreated and
 * removed in onDetach.
 */
public class PlayControlFragment extends BaseFragment implements
        View.OnClickListener, OnStreamModeChangeListener {
    private View rootView;//用于显示PopupWindow
    /**
     * Each is looked up by id in the inflated page and stays null when that page has no such view.
     */
    private XmImageButton streamButton, lightButton, soundButton, recordButton, intercomButton,union360Button;
    private ImageButton captureButton;
    /**
     * Filled by ViewUtils.inject in onViewCreated; null until then.
     */
    @ViewInject(R.id.playctrls_containner)
    private ViewPager controlPager;
    @ViewInject(R.id.ll_pager_cur_imgs)
    private LinearLayout pageIndicatorContainer;
    private TextView intercomStateTip;
    /**
     * Kept so a listener set before initView can still be given to the popup when it is created
     * there.
     */
    private PlayStateListener playListener;
    private MessageDialog permissionDialog;
    private IXmRealplayCameraCtrl realplayCtrl;
    private IXmPlaybackCameraCtrl playbackCtrl;
    private IXmFilePlayCtrl filePlayCtrl;
    private IXmTalkManager talkManager;
    private StreamModePopup popupMenu;
    private XmDevice device;
    /**
     * Receives push-to-talk progress (start, opened, error, ended, device busy) from
     * MessageHandler.
     */
    private PlayEventListener callback;
    private OnXmTalkVolumListener talkVolumeListener;
    /**
     * The light button click calls this listener's onPause.
     */
    private PauseListener lightListener;
    /**
     * The capture button click calls onStart, only after the storage permission check passes.
     */
    private StartListener captureListener;
    /**
     * The record button click calls onRetry, only after the storage permission check passes.
     */
    private RetryListener recordListener;
    /**
     * The 360 button click calls onStop.
     */
    private StopListener unionListener;
    /**
     * Message codes 0 to 6 are decoded in MessageHandler; startTalk, stopTalk and
     * TouchTalkListener send them.
     */
    private Handler handler = new MessageHandler(this);
    /**
     * Holds zero or one page, since buildPageViews adds at most one view.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Stays empty when there is only one page, because buildPageIndicators adds dots only for
     * count > 1.
     */
    private List<ImageView> pageDots = new ArrayList<>();
    private int cameraId;
    /**
     * Last audio state computed by updateSoundButton. stopTalk and message 4 read it to decide
     * whether to reopen audio after a talk.
     */
    private boolean audioOpen = false;
    /**
     * True from ACTION_DOWN until ACTION_UP/CANCEL on the intercom button. Message 5 checks it so
     * a released press never starts talking.
     */
    private boolean talkPressed = false;
    // 1 selects the landscape (_lp) layouts
    private int layoutMode;
    /**
     * Any mode other than 1 selects the non-landscape layouts, so the default 2 gives the standard
     * layouts.
     */
    public PlayControlFragment() {
        layoutMode = 2;
    }

    public PlayControlFragment(int mode) {
        layoutMode = mode;
    }

    /**
     * Read in onViewCreated to bind the file-play controller, talk manager, device and popup, so
     * it must be set first.
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setCallback(PlayEventListener callback) {
        this.callback = callback;
    }

    public void setTalkVolumeListener(OnXmTalkVolumListener talkVolumeListener) {
        this.talkVolumeListener = talkVolumeListener;
    }

    public void setCaptureListener(StartListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setRecordListener(RetryListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setUnionListener(StopListener listener) {
        this.unionListener = listener;
    }

    public void setLightListener(PauseListener lightListener) {
        this.lightListener = lightListener;
    }

    /**
     * If the popup already exists the listener is forwarded now; otherwise initView attaches it
     * once the popup is created.
     */
    public void setPlayListener(PlayStateListener playListener) {
        if (popupMenu != null) {
            popupMenu.setListener(playListener);
        }
        this.playListener = playListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removePermissionListener in onDetach.
        activity.addPermissionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        if ( layoutMode == 1){
            return inflater.inflate(R.layout.fragment_playctrl_container_lp, container, false);
        }else {
            return inflater.inflate(R.layout.fragment_playctrl_container, container, false);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before initView, which uses controlPager and pageIndicatorContainer.
        ViewUtils.inject(this, view);
        rootView = view;//设置显示PopupWindow的View
        realplayCtrl = XmSystemImpl.getInstance().xmGetRealplayController();
        playbackCtrl = XmSystemImpl.getInstance().xmGetPlaybackController();
        filePlayCtrl = XmSystemImpl.getInstance().xmGetFilePlayController();
        // Binds the shared file-play controller to this fragment's camera before initView queries
        // its playing state.
        filePlayCtrl.setCurCameraId(cameraId);
        talkManager = XmSystemImpl.getInstance().xmGetTalkManager(cameraId);
        device = XmSystemImpl.getInstance().xmFindDevice(cameraId);
        initView();
        realplayCtrl.registerOnStreamModeChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity.removePermissionListener(this);
        // Guarded because onDetach can run without onViewCreated ever having assigned the
        // controller.
        if (realplayCtrl != null) {//取消注册流模式监听器
            realplayCtrl.unregisterOnStreamModeChangeListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    public void initView() {
        LogUtil.Logger2.debug("RecordFormat","-----initViewinitView----  " + realplayCtrl.isRecording() +" " +playbackCtrl.isRecording());
        // Pages must exist before any findPageView call, since every button lookup searches only
        // pageViews.
        buildPageViews();
        buildPageIndicators(pageViews.size());
        updatePageIndicator(0);
        intercomStateTip = (TextView) findPageView(R.id.intercom_state_tip);
        // The adapter copies the list, so later changes to pageViews do not reach the pager.
        controlPager.setAdapter(new PageAdapter(pageViews));
        controlPager.setOnPageChangeListener(new PageChangeListener());
        intercomButton = (XmImageButton) findPageView(R.id.btn_intercom);
        captureButton = (XmImageButton) findPageView(R.id.btn_capture);
        soundButton = (XmImageButton) findPageView(R.id.btn_sound);
        lightButton = (XmImageButton) findPageView(R.id.btn_light);
        streamButton = (XmImageButton) findPageView(R.id.btn_stream);
        recordButton = (XmImageButton) findPageView(R.id.btn_record);
        filePlayCtrl.isCloudFileplaying();
        union360Button = (XmImageButton)findPageView(R.id.btn_union360);
        if (intercomButton != null) {
            intercomButton.setColorFilter(getResources().getColor(R.color.color_primary_play_icon));
            // Touch instead of click so holding the button can drive press-and-hold talking.
            intercomButton.setOnTouchListener(new TouchTalkListener());
        }
        if (lightButton != null) {
            lightButton.setColorFilter(getResources().getColor(R.color.color_primary_play_icon));
            lightButton.setOnClickListener(this);
        }
        if (streamButton != null) {
            streamButton.setOnClickListener(this);
            // Each update call is made only when its button exists, because the update methods
            // dereference the button without a check.
            updateStreamButton();
        }

        if (captureButton != null) {
            captureButton.setColorFilter(getResources().getColor(R.color.color_primary_play_icon));
            captureButton.setOnClickListener(this);
        }

        if (soundButton != null) {
            soundButton.setOnClickListener(this);
            updateSoundButton();
        }
        if (recordButton != null) {
            recordButton.setColorFilter(getResources().getColor(R.color.color_primary_play_icon));
            recordButton.setOnClickListener(this);
            updateRecordButton();
        }
        if (union360Button != null) {
            union360Button.setOnClickListener(this);
        }
        // The popup is tied to the current account's user id and this camera; getPopupIndex and
        // setPlayListener depend on it existing.
        popupMenu = new StreamModePopup((BaseActivity)getActivity(),xmSystem.xmGetCurAccount().getmUserId(),cameraId);
        if (playListener != null) {
            popupMenu.setListener(playListener);
        }
    }

    // -1是错误状态,不能获取流模式
    public int getPopupIndex() {
        // Delegates to the popup's restorePlayMode; before initView the popup is null and -1 is
        // returned.
        if (popupMenu != null) {
            return popupMenu.restorePlayMode();
        }
        return -1;
    }

    /**
     * Live view takes priority: if realplay is playing, the live layout is used even when playback
     * or cloud-file play also report playing. If nothing is playing no page is added, the pager
     * gets zero pages and every button stays null.
     */
    private void buildPageViews() {
        pageViews.clear();
        if (realplayCtrl.isPlaying()) {
            if ( layoutMode == 1){
                pageViews.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_lp, null, false));
            }else {
                pageViews.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl, null, false));
            }


        } else if (playbackCtrl.isPlaying() || filePlayCtrl.isCloudFileplaying() ) {
            if ( layoutMode == 1){
                pageViews.add(LayoutInflater.from(activity).inflate(
                        R.layout.fragment_playctrl_playback_lp, null, false));
            }else {
                pageViews.add(LayoutInflater.from(activity).inflate(
                        R.layout.fragment_playctrl_playback, null, false));
            }


        }
    }

    /**
     * Returns the first match across pages in list order, or null when no page contains the id.
     */
    private View findPageView(int viewId) {
        for (int i = 0; i < pageViews.size(); i++) {
            View ret = pageViews.get(i).findViewById(viewId);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    /**
     * One dot per page, each with weight 1 and a 1 dp side margin. Example: count 1 adds nothing,
     * so a single page shows no indicator; count 3 adds three grey dots. The container is cleared
     * first so a rebuild does not duplicate dots.
     */
    private void buildPageIndicators(int count) {
        pageDots.clear();
        pageIndicatorContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(activity);
            indicator.setImageResource(R.drawable.point_grey);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            int margin = ByteUtils.dp2px(activity, 1.0f);
            layoutParams.setMargins(margin, 0, margin, 0);
            if (count > 1){
                pageIndicatorContainer.addView(indicator, layoutParams);
                pageDots.add(indicator);
            }
        }
    }

    /**
     * Marks the dot at curIndex orange and all others grey; does nothing when pageDots is empty.
     */
    private void updatePageIndicator(int curIndex) {
        for (int i = 0; i < pageDots.size(); i++) {
            if (i != curIndex) {
                pageDots.get(i).setImageResource(R.drawable.point_grey);
            } else {
                pageDots.get(i).setImageResource(R.drawable.point_orange);
            }
        }
    }

    /**
     * Audio counts as open if any controller that is currently playing reports open audio.
     * Example: realplay idle, playback playing with audio open gives the soundopen icon and
     * audioOpen true. Both branches apply the same tint; only the drawable and the flag differ.
     */
    public void updateSoundButton() {

        if ((realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen()) ||
                (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen()) ||
                (filePlayCtrl.isCloudFileplaying() && filePlayCtrl.isPlayAudioOpen())) {
            soundButton.setColorFilter(getResources().getColor(R.color.color_primary_play_icon));
            audioOpen = true;
            soundButton.setImageResource(R.drawable.soundopen);
        } else {
            soundButton.setColorFilter(getResources().getColor(R.color.color_primary_play_icon));
            audioOpen = false;
            soundButton.setImageResource(R.drawable.soundclose);
        }
    }

    /**
     * Shows recording if any of the three controllers is recording. In that state the tint is
     * cleared so the recording drawable keeps its own colours.
     */
    public void updateRecordButton() {
        LogUtil.Logger2.debug("RecordFormat","-----updateRecordBtnSrc----  " + realplayCtrl.isRecording() +" " +playbackCtrl.isRecording());

        if ( realplayCtrl.isRecording() || playbackCtrl.isRecording() || filePlayCtrl.isRecording()) {
            recordButton.clearColorFilter();
            recordButton.setImageResource(R.drawable.recording);
            recordButton.invalidate();
        } else {
            LogUtil.Logger2.debug("RecordFormat","-----R.drawable.record----  ");
            recordButton.setColorFilter(getResources().getColor(R.color.color_primary_play_icon));
            recordButton.setImageResource(R.drawable.record);
            recordButton.invalidate();
        }
    }

    public void updateStreamButton() {
        // The mode is always read from the realplay controller, even during playback.
        updateStreamIcon(realplayCtrl.getStreamMode());
    }
    /**
     * Modes other than adapter, HD and fluency leave the current icon unchanged.
     */
    private void updateStreamIcon(XmStreamMode streamMode) {
        if (streamMode == XmStreamMode.ModeAdapter) {
            streamButton.setColorFilter(getResources().getColor(R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_a);
        } else if (streamMode == XmStreamMode.ModeHd) {
            streamButton.setColorFilter(getResources().getColor(R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_hd);
        } else if (streamMode == XmStreamMode.ModeFluency) {
            streamButton.setColorFilter(getResources().getColor(R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_sd);
        }
    }
    @Override
    public void onStreamModeChange(final XmStreamMode streamMode) {
        // Posted through the handler so the icon update runs on the handler's thread. The null
        // check covers a change that arrives before initView has found the button.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (streamButton != null) {
                    updateStreamIcon(streamMode);
                }
            }
        });
    }

    /**
     * Returns true only if storage is already granted. Otherwise it either shows the
     * go-to-settings dialog or requests the permission with request code 100, and returns false so
     * the caller drops this tap; the user must tap again after granting.
     */
    private boolean checkStoragePermission() {
        if (PermissionHelper.hasPermission(activity, PermissionHelper.PermissionType.Storage)) {
            return true;
        } else {
            if (AppUtils.shouldOpenSettings()) {
                showPermissionDialog(R.string.permission_storage);
            } else {
                activity.requestPermission(activity, PermissionHelper.PermissionType.Storage, 100);
            }
            return false;
        }
    }

    /**
     * Same flow as the storage check, for the microphone; a false result means push-to-talk is not
     * scheduled.
     */
    private boolean checkMicPermission() {
        if (PermissionHelper.hasPermission(activity, PermissionHelper.PermissionType.Micro)) {
            return true;
        } else {
            if (AppUtils.shouldOpenSettings()) {
                showPermissionDialog(R.string.permission_microphone);
            } else {
                activity.requestPermission(activity, PermissionHelper.PermissionType.Micro, 100);
            }
            return false;
        }
    }

    private void showPermissionDialog(int msg) {

        // The dialog is built once and reused; only its message changes between calls.
        if (permissionDialog == null) {
            permissionDialog = new MessageDialog(activity);
            permissionDialog.setOkButton(R.string.go_to_settings, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    AppUtils.openAppSettings(activity);
                }
            });
            permissionDialog.hideCancelButton();
            permissionDialog.setCanceledOnTouchOutside(false);
        }
        permissionDialog.setMessageRes(msg);
        permissionDialog.show();
    }

    @Override
    public void onClick(View v) {
          int id = v.getId();

        switch (id) {
            case R.id.btn_capture:

                if (checkStoragePermission() && captureListener != null) {
                    captureListener.onStart();
                }
                break;
            case R.id.btn_light:
                if (lightListener != null) {
                    lightListener.onPause();
                }
                break;
            case R.id.btn_record:
            // rev_record shares the record action with btn_record.
            case R.id.rev_record:
                if (checkStoragePermission() && recordListener != null) {
                    LogUtil.Logger2.info("AAAAA","case R.id.btn_record");
                    recordListener.onRetry();
                    // Refreshes the icon straight after the listener so it reflects the recording
                    // state the controllers now report.
                    updateRecordButton();
                }
                break;
            case R.id.btn_sound:
                // Toggle rule: if any playing controller has audio open, audio is closed on all
                // three; otherwise it is opened on all three, including controllers that are not
                // playing.
                if ((realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen()) ||
                        (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen()) ||
                        (filePlayCtrl.isCloudFileplaying() && filePlayCtrl.isPlayAudioOpen())) {
                    realplayCtrl.closePlayAudio();
                    playbackCtrl.closePlayAudio();
                    filePlayCtrl.closePlayAudio();
                } else {
                    realplayCtrl.openPlayAudio();
                    playbackCtrl.openPlayAudio();
                    filePlayCtrl.openPlayAudio();
                }
                updateSoundButton();
                break;
            case R.id.btn_stream: {  //弹出切换码流的弹窗
                // The stream-mode popup is offered only during live view; in playback the click
                // does nothing.
                if (!realplayCtrl.isPlaying()) {
                    return;
                }
                // In landscape the popup sits above the stream button, otherwise above the whole
                // control view, horizontally offset by half the anchor's width.
                if ( layoutMode == 1){
                    popupMenu.showAboveView(streamButton, streamButton.getWidth() / 2, 0);
                }else {
                    popupMenu.showAboveView(rootView, rootView.getWidth() / 2, 0);
                }
                break;
            }
            case R.id.btn_union360:
            {
                if (unionListener != null){
                    unionListener.onStop();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each page object is the page view itself, which is why isViewFromObject compares by
     * identity.
     */
    private class PageAdapter extends PagerAdapter {

        private List<View> views = new ArrayList<>();

        PageAdapter(List<View> views) {
            this.views.addAll(views);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // An out-of-range position is caught and logged instead of crashing the pager.
            try {
                view.removeView(views.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View item = null;
            try {
                item = views.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null item is returned without being added when the position did not resolve to a
            // page.
            if (item != null) {
                view.addView(item);
            }
            return item;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePageIndicator(position);
        }
    }

    /**
     * Decodes talk-flow codes: 0 talk requested, 1 talk opened, 2 error, 3 talk ended, 4 restore
     * audio, 5 delayed press check, 6 device already talking. The onStart/onStop/onPause/onResume
     * names of PlayEventListener are reused for these events.
     */
    private static class MessageHandler extends WeakHandler<PlayControlFragment> {

        MessageHandler(PlayControlFragment t) {
            super(t);
        }

        @Override
        public void handleMessage(PlayControlFragment playControlFragment, Message msg) {
            switch (msg.what) {
                case 0:
                    if (playControlFragment.callback != null) {
                        playControlFragment.callback.onStart();
                    }
                    break;
                case 1:
                    if (playControlFragment.callback != null) {
                        playControlFragment.callback.onStop();
                        // Once talk has opened, the tip switches to the release prompt.
                        playControlFragment.intercomStateTip.setText(R.string.release_intercom);
                    }
                    break;
                case 2:
                    if (playControlFragment.callback != null) {
                        // msg.obj is null when the error comes from onNoRecordPermission, which
                        // sends an empty message 2.
                        playControlFragment.callback.onError((XmErrInfo) msg.obj);
                    }
                    break;
                case 3:
                    if (playControlFragment.callback != null) {
                        playControlFragment.callback.onPause();
                        // After talk ends, the tip switches back to the press prompt.
                        playControlFragment.intercomStateTip.setText(R.string.press_intercom);
                    }
                    break;
                case 4:
                    // Reapplies the audio state saved before the talk to the live and playback
                    // controllers; the file-play controller is not touched here.
                    if (playControlFragment.audioOpen) {
                        playControlFragment.realplayCtrl.openPlayAudio();
                        playControlFragment.playbackCtrl.openPlayAudio();
                    } else {
                        playControlFragment.realplayCtrl.closePlayAudio();
                        playControlFragment.playbackCtrl.closePlayAudio();
                    }
                    break;
                case 5:
                    // Because ACTION_UP removes pending message 5, a press shorter than 300 ms
                    // never reaches here. This check also covers a release that races with
                    // delivery.
                    if (playControlFragment.talkPressed) {
                        playControlFragment.startTalk();
                    }
                    break;
                case 6:
                    if (playControlFragment.callback != null) {
                        playControlFragment.callback.onResume();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class TouchTalkListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every action so this view keeps receiving the MOVE and UP events of
            // the gesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    talkPressed = true;
                    // Talk starts only after a 300 ms hold; without microphone permission nothing
                    // is scheduled.
                    if (checkMicPermission()) {
                        handler.sendEmptyMessageDelayed(5, 300);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    talkPressed = false;
                    // Cancels a pending start. A stop is sent only if the manager reports Opened
                    // or Opening, so a quick tap does not end a talk that never began.
                    handler.removeMessages(5);
                    if (talkManager.getCurState() == IXmTalkManager.TalkState.Opened ||
                            talkManager.getCurState() == IXmTalkManager.TalkState.Opening) {
                        stopTalk();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            return true;
        }
    }

    /**
     * Sends message 0 at once, then asks the talk manager to open the channel.
     */
    private void startTalk() {
        handler.sendEmptyMessage(0);
        talkManager.xmBeginTalk(new OnXmBeginTalkListener() {
            @Override
            public void onSuc() {
                // Drops any delayed audio restore left by a previous stopTalk, so audio is not
                // reopened while talking.
                handler.removeMessages(4);
                // Speaker audio on the live and playback controllers is closed while talking.
                // audioOpen is not changed here, so it still records the state to restore later.
                if ((realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen()) ||
                        (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen())) {
                    realplayCtrl.closePlayAudio();
                    playbackCtrl.closePlayAudio();
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onAlreadyTalking() {
            }

            @Override
            public void onIPCIsTalking() {//设备端正在打开对讲
                Message msg = handler.obtainMessage(6);
                handler.sendMessage(msg);
            }

            @Override
            public void onOpenTalkErr(XmErrInfo errInfo) {
                Message msg = handler.obtainMessage(2);
                msg.obj = errInfo;
                handler.sendMessage(msg);
            }

            @Override
            public void onNoRecordPermission() {
                // Reported as an error with no XmErrInfo attached.
                handler.sendEmptyMessage(2);
            }
        }, new OnXmTalkVolumListener() {
            @Override
            public void onVolumeChange(int i) {
                // Volume levels are forwarded only when the host set a talk-volume listener.
                if (talkVolumeListener != null) {
                    talkVolumeListener.onVolumeChange(i);
                }
            }
        });
    }

    /**
     * Every end result sends message 3 so the UI returns to the press state. On success or a close
     * error, if audio was open before the talk, message 4 reopens it 1500 ms later; startTalk
     * cancels that delayed restore if a new talk succeeds first.
     */
    private void stopTalk() {
        talkManager.xmEndTalk(new OnXmEndTalkListener() {
            @Override
            public void onSuc() {
                handler.sendEmptyMessage(3);
                if (audioOpen) {
                    handler.sendEmptyMessageDelayed(4, 1500);
                }
            }

            @Override
            public void onAlreadyClosed() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onTalkClosing() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onCloseTalkErr(XmErrInfo errInfo) {
                handler.sendEmptyMessage(3);
                if (audioOpen) {
                    handler.sendEmptyMessageDelayed(4, 1500);
                }
            }
        });
    }
}
