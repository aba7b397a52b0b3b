/*
 * Shows a paged strip of play controls (intercom, capture, sound, light, stream, record, 360
 * union) for one camera and links them to the real-time, playback and cloud-file play controllers
 * from XmSystemImpl. onViewCreated fetches those controllers for cameraId and then calls
 * initViews, which inflates the page matching what is playing, finds the buttons and wires them.
 * Clicks either call the host's listener callbacks or toggle controller audio directly.
 * Push-to-talk goes from the touch listener to the talk manager, whose callbacks return as
 * numbered messages to UiHandler, which drives talkListener and the tip text. Stream-mode changes
 * reported by the real-time controller are posted through the same handler to update the stream
 * icon.
 */
package com.pelrelio.activity.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.myutil.permission.PermissionUtil.PermissionType;
import com.pelrelio.widget.ImageButton.XmImageButton;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.dialog.ConfirmListener;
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
import com.nordaren.utils.DisplayUtil;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class XmPlayCtrlFragment extends BaseFragment implements View.OnClickListener,
        OnStreamModeChangeListener {
    private IXmRealplayCameraCtrl realplayCtrl;
    private IXmPlaybackCameraCtrl playbackCtrl;
    private IXmFilePlayCtrl filePlayCtrl;
    private IXmTalkManager talkManager;
    private CaptureListener captureListener;
    private RecordListener recordListener;
    private LightListener lightListener;
    private TalkListener talkListener;
    private UnionListener unionListener;
    private OnXmTalkVolumListener volumeListener;
    private StreamModeListener streamModeListener;
    /**
     * Carries message codes 0 to 6 handled in UiHandler; talk callbacks, delayed talk start, audio
     * restore and stream-icon updates all go through it.
     */
    private Handler handler = new UiHandler(this);
    private StreamPopup streamPopup;
    /**
     * Read in onViewCreated to choose the talk manager, device and file-play camera, and in
     * initViews for the stream popup, so it must be set before the view is created.
     */
    private int cameraId;
    private ConfirmDialog permissionDialog;
    private XmDevice device;
    /**
     * Snapshot of whether playback audio was on when updateSoundIcon last ran; closing audio when
     * a talk starts does not change it, so after the talk ends message 4 can restore the earlier
     * state.
     */
    private boolean audioOpened = false;
    /**
     * True only while the intercom button is held; message 5 checks it, so releasing within the
     * 300 ms delay cancels the talk start.
     */
    private boolean talkPressed = false;
    private View rootView;

    @ViewInject(R.id.playctrls_containner)
    private ViewPager ctrlPager;
    @ViewInject(R.id.ll_pager_cur_imgs)
    private LinearLayout pageIndicator;
    /**
     * Holds at most one page, because refreshPagerViews adds a single layout; pointViews stays
     * empty unless there is more than one page.
     */
    private List<View> pagerViews = new ArrayList<>();
    private List<ImageView> pointViews = new ArrayList<>();
    private ImageButton captureButton;
    private XmImageButton soundButton;
    private XmImageButton lightButton;
    private TextView intercomStateTip;
    private XmImageButton recordButton;
    private XmImageButton streamButton;
    private XmImageButton intercomButton;
    private XmImageButton union360Button;

    /**
     * Has effect only if called before onViewCreated, since cameraId is read there.
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setUnionListener(UnionListener listener) {
        unionListener = listener;
    }

    public void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }

    public void setLightListener(LightListener lightListener) {
        this.lightListener = lightListener;
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    /**
     * Applies the listener at once if the popup exists and also stores it, so initViews can apply
     * it to a popup built later.
     */
    public void setStreamModeListener(StreamModeListener listener) {
        if (streamPopup != null) {
            streamPopup.setStreamModeListener(listener);
        }
        streamModeListener = listener;
    }

    public void setTalkListener(TalkListener talkListener) {
        this.talkListener = talkListener;
    }

    public void setVolumeListener(OnXmTalkVolumListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    /**
     * Needs the controllers set by onViewCreated. Buttons are looked up in the inflated page and
     * may be null when that layout lacks them, so each one is wired only inside its null check;
     * updateSoundIcon, updateRecordIcon and refreshStreamMode are called only when their button
     * was found.
     */
    public void initViews() {
        AppLog.info("RecordFormat", "-----initViewinitView----  " + realplayCtrl.isRecording() +
                " " + playbackCtrl.isRecording());
        // If nothing is playing, pagerViews stays empty: every findViewInPagers call returns null,
        // no dots are built and the pager gets zero pages.
        refreshPagerViews();
        buildPageIndicator(pagerViews.size());
        selectPageDot(0);
        intercomStateTip = (TextView) findViewInPagers(R.id.intercom_state_tip);

        // The adapter copies the list, so a later refreshPagerViews does not change the pages
        // already shown.
        ctrlPager.setAdapter(new DotPagerAdapter(pagerViews));
        ctrlPager.setOnPageChangeListener(new PageChangeListener());
        intercomButton = (XmImageButton) findViewInPagers(R.id.btn_intercom);
        captureButton = (XmImageButton) findViewInPagers(R.id.btn_capture);
        soundButton = (XmImageButton) findViewInPagers(R.id.btn_sound);
        lightButton = (XmImageButton) findViewInPagers(R.id.btn_light);
        streamButton = (XmImageButton) findViewInPagers(R.id.btn_stream);
        recordButton = (XmImageButton) findViewInPagers(R.id.btn_record);
        if (filePlayCtrl.isCloudFileplaying()) {
        }
        union360Button = (XmImageButton) findViewInPagers(R.id.btn_union360);

        if (intercomButton != null) {
            if (!"HDIPC360".equals("MYBAFF")) {
                intercomButton.setColorFilter(getResources().getColor(R.color.color_primary));
            }
            intercomButton.setOnTouchListener(new TalkTouchListener());
        }

        if (lightButton != null) {
            if (!"HDIPC360".equals("MYBAFF")) {
                lightButton.setColorFilter(getResources().getColor(R.color.color_primary));
            }
            lightButton.setOnClickListener(this);
        }

        if (streamButton != null) {
            streamButton.setOnClickListener(this);
            refreshStreamMode();
        }

        if (captureButton != null) {
            if (!"HDIPC360".equals("MYBAFF")) {
                captureButton.setColorFilter(getResources().getColor(R.color.color_primary));
            }
            captureButton.setOnClickListener(this);
        }

        if (soundButton != null) {
            soundButton.setOnClickListener(this);
            updateSoundIcon();
        }

        if (recordButton != null) {
            if (!"HDIPC360".equals("MYBAFF")) {
                recordButton.setColorFilter(getResources().getColor(R.color.color_primary));
            }
            recordButton.setOnClickListener(this);
            updateRecordIcon();
        }

        if (union360Button != null) {
            union360Button.setOnClickListener(this);
        }

        // A new popup is created on each initViews call with the current account's user id and
        // cameraId; the stored stream listener is applied so one set earlier reaches it.
        streamPopup = new StreamPopup((BaseActivity) getActivity(), xmSystem.xmGetCurAccount()
                .getmUserId(), cameraId);
        if (streamModeListener != null) {
            streamPopup.setStreamModeListener(streamModeListener);
        }

    }

    public void hideStreamPopup() {
        if (streamPopup != null) {
            streamPopup.hidePopup();
        }
    }

    /**
     * Audio counts as on when any of the three controllers is playing with audio open. The result
     * is also stored in audioOpened for the talk-end restore. Requires soundButton to be non-null.
     */
    public void updateSoundIcon() {
        if ((realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen())
                || (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen())
                || (filePlayCtrl.isCloudFileplaying()
                && filePlayCtrl.isPlayAudioOpen())) {
            if (!"HDIPC360".equals("MYBAFF")) {
                soundButton.setColorFilter(getResources().getColor(R.color.color_primary));
            }
            audioOpened = true;
            soundButton.setImageResource(R.drawable.soundopen);
        } else {
            if (!"HDIPC360".equals("MYBAFF")) {
                soundButton.setColorFilter(getResources().getColor(R.color.color_primary));
            }
            audioOpened = false;
            soundButton.setImageResource(R.drawable.soundclose);
        }
    }

    /**
     * Recording in any controller shows the recording image with the tint cleared; otherwise the
     * tinted record image is shown. Requires recordButton to be non-null.
     */
    public void updateRecordIcon() {
        AppLog.info("RecordFormat", "-----updateRecordBtnSrc----  " + realplayCtrl
                .isRecording() + " " + playbackCtrl.isRecording());

        if (realplayCtrl.isRecording() || playbackCtrl.isRecording()
                || filePlayCtrl.isRecording()) {
            recordButton.clearColorFilter();
            recordButton.setImageResource(R.drawable.recording);
            recordButton.invalidate();
        } else {
            if (!"HDIPC360".equals("MYBAFF")) {
                AppLog.info("RecordFormat", "-----R.drawable.record----  ");
                recordButton.setColorFilter(getResources().getColor(R.color.color_primary));
            }
            recordButton.setImageResource(R.drawable.record);
            recordButton.invalidate();
        }
    }

    public void refreshStreamMode() {
        // Reads the mode from the real-time controller only.
        updateStreamIcon(realplayCtrl.getStreamMode());
    }

    /**
     * A mode other than the three handled here leaves the icon as it was.
     */
    private void updateStreamIcon(XmStreamMode xmStreamMode) {
        if (xmStreamMode == XmStreamMode.ModeAdapter) {
            if (!"HDIPC360".equals("MYBAFF")) {
                streamButton.setColorFilter(getResources().getColor(R.color.color_primary));
            }
            streamButton.setImageResource(R.drawable.fluency_a);
        } else if (xmStreamMode == XmStreamMode.ModeHd) {
            if (!"HDIPC360".equals("MYBAFF")) {
                streamButton.setColorFilter(getResources().getColor(R.color.color_primary));
            }
            streamButton.setImageResource(R.drawable.fluency_hd);
        } else if (xmStreamMode == XmStreamMode.ModeFluency) {
            if (!"HDIPC360".equals("MYBAFF")) {
                streamButton.setColorFilter(getResources().getColor(R.color.color_primary));
            }
            streamButton.setImageResource(R.drawable.fluency_sd);
        }
    }

    /**
     * Returns the first match, searching pages in list order, or null when no page has the id or
     * there are no pages.
     */
    private View findViewInPagers(int viewId) {
        View view = null;
        for (int i = 0; i < pagerViews.size(); i++) {
            view = pagerViews.get(i).findViewById(viewId);
            if (view != null) {
                break;
            }
        }
        return view;
    }

    /**
     * A dot is built for each page but added only when pageCount is above 1. So with 1 page no
     * indicator shows and pointViews stays empty; with 3 pages there are 3 dots, each weighted 1
     * and with 1 dp side margins.
     */
    private void buildPageIndicator(int pageCount) {
        pointViews.clear();
        pageIndicator.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView v = new ImageView(activity);
            v.setImageResource(R.drawable.point_grey);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            final int px = DisplayUtil.dip2px(activity, 1f);
            params.setMargins(px, 0, px, 0);
            if (pageCount > 1) {
                pageIndicator.addView(v, params);
                pointViews.add(v);
            }
        }
    }

    /**
     * Colours the dot at pos orange and the rest grey; with no dots it does nothing.
     */
    private void selectPageDot(int pos) {
        for (int i = 0; i < pointViews.size(); i++) {
            if (i != pos) {
                pointViews.get(i).setImageResource(R.drawable.point_grey);
            } else {
                pointViews.get(i).setImageResource(R.drawable.point_orange);
            }
        }
    }

    /**
     * Real-time play is checked first, so if both real-time and playback report playing, the
     * real-time layout is used. Pages are inflated without a parent because DotPagerAdapter adds
     * them to the pager.
     */
    private void refreshPagerViews() {
        pagerViews.clear();
        if (realplayCtrl.isPlaying()) {
            pagerViews.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl, null,
                    false));
        } else if (playbackCtrl.isPlaying() || filePlayCtrl
                .isCloudFileplaying()) {
            pagerViews.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_playback,
                    null, false));
        }
    }

    /**
     * Codes: 0 talk starting, 1 talk started, 2 talk failed with XmErrInfo or null in obj, 3 talk
     * stopped, 4 restore playback audio, 5 delayed talk start, 6 camera already talking.
     */
    private static class UiHandler extends WeakHandler<XmPlayCtrlFragment> {
        UiHandler(XmPlayCtrlFragment t) {
            super(t);
        }

        @Override
        public void handleMessage(XmPlayCtrlFragment t, Message msg) {
            switch (msg.what) {
                case 0:
                    if (t.talkListener != null) {
                        t.talkListener.onTalkStarting();
                    }
                    break;
                case 1:
                    if (t.talkListener != null) {
                        t.talkListener.onTalkStarted();
                        t.intercomStateTip.setText(R.string.release_intercom);
                    }
                    break;
                case 2:
                    if (t.talkListener != null) {
                        // obj is null when this came from onNoRecordPermission, which sends an
                        // empty message.
                        t.talkListener.onTalkFailed((XmErrInfo) msg.obj);
                    }
                    break;
                case 3:
                    if (t.talkListener != null) {
                        t.talkListener.onTalkStopped();
                        t.intercomStateTip.setText(R.string.press_intercom);
                    }
                    break;
                case 4:
                    // 关闭对讲时，恢复播放状态
                    if (t.audioOpened) {
                        t.realplayCtrl.openPlayAudio();
                        t.playbackCtrl.openPlayAudio();
                    } else {
                        t.realplayCtrl.closePlayAudio();
                        t.playbackCtrl.closePlayAudio();
                    }
                    break;
                case 5:
                    // Reached 300 ms after the press; if the button was released meanwhile,
                    // talkPressed is false and no talk starts.
                    if (t.talkPressed) {
                        t.startTalk();
                    }
                    break;
                case 6:
                    if (t.talkListener != null) {
                        t.talkListener.onIpcBusy();
                    }
                    break;
            }
        }
    }

    /**
     * The dialog is built once and reused; later calls change only its text. Its single button
     * opens the app's system settings.
     */
    private void showPermissionDialog(int permissionStr) {
        if (permissionDialog == null) {
            permissionDialog = new ConfirmDialog(activity);
            permissionDialog.setConfirmButton(R.string.go_to_settings, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    AppUtils.openAppSettings(activity);
                }
            });
            permissionDialog.setSingleButton();
            permissionDialog.setCanceledOnTouchOutside(false);
        }
        permissionDialog.setContentText(permissionStr);
        permissionDialog.show();
    }

    /**
     * 存储权限检查
     */
    private boolean checkStoragePermission() {
        // Returns true only if the permission is already held. Otherwise it shows the settings
        // dialog or requests the permission with code 100, and returns false, so the caller's
        // action is dropped and the user must tap again.
        boolean ret = true;
        if (!PermissionUtil.hasPermission(activity, PermissionType.Storage)) {
            ret = false;
            if (AppUtils.isPermissionSettingRequired()) {
                showPermissionDialog(R.string.permission_storage);
            } else {
                activity.requestPermission(activity, PermissionType.Storage, 100);
            }
        }
        return ret;
    }

    /**
     * Same flow as the storage check, for the microphone.
     */
    private boolean checkMicPermission() {
        boolean ret = true;
        if (!PermissionUtil.hasPermission(activity, PermissionType.Micro)) {
            ret = false;
            if (AppUtils.isPermissionSettingRequired()) {
                showPermissionDialog(R.string.permission_microphone);
            } else {
                activity.requestPermission(activity, PermissionType.Micro, 100);
            }
        }
        return ret;
    }

    private class TalkTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event, so the button's own click handling never runs.
            // A press schedules message 5 only if the microphone permission is held. Release or
            // cancel removes a pending 5, so a tap shorter than 300 ms never opens a talk.
            // stopTalk runs only in the Opened or Opening states.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    talkPressed = true;
                    if (checkMicPermission()) {
                        handler.sendEmptyMessageDelayed(5, 300);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    talkPressed = false;
                    handler.removeMessages(5);
                    if (talkManager.getCurState() == IXmTalkManager.TalkState.Opened || talkManager
                            .getCurState() == IXmTalkManager.TalkState.Opening) {
                        stopTalk();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Message 0 goes out before the request. On success, a pending message 4 from an earlier stop
     * is removed, so a restore scheduled 1500 ms after the last talk cannot reopen audio during
     * this one. onAlreadyTalking sends nothing. Volume values go to volumeListener if one is set.
     */
    private void startTalk() {
        handler.sendEmptyMessage(0);
        talkManager.xmBeginTalk(new OnXmBeginTalkListener() {
            @Override
            public void onSuc() {
                handler.removeMessages(4);
                if (realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen()
                        || playbackCtrl.isPlaying()
                        && playbackCtrl.isPlayAudioOpen()) {// 如果在播放的过程中打开对讲，原有声音是打开，需要关闭掉。
                    realplayCtrl.closePlayAudio();
                    playbackCtrl.closePlayAudio();
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onAlreadyTalking() {
            }

            @Override
            public void onNoRecordPermission() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onIPCIsTalking() {
                Message msg = handler.obtainMessage(6);
                handler.sendMessage(msg);
            }

            @Override
            public void onOpenTalkErr(XmErrInfo obj) {
                Message msg = handler.obtainMessage(2);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        }, new OnXmTalkVolumListener() {
            @Override
            public void onVolumeChange(int vol) {
                if (volumeListener != null) {
                    volumeListener.onVolumeChange(vol);
                }
            }
        });
    }

    /**
     * Every outcome sends message 3. Only success and error also schedule message 4 after 1500 ms,
     * and only when audioOpened is true. Example: audio was on, the talk closed it, and the user
     * releases; audio comes back 1.5 s later unless a new talk succeeds first.
     */
    private void stopTalk() {
        talkManager.xmEndTalk(new OnXmEndTalkListener() {
            @Override
            public void onSuc() {
                AppLog.debug("AAAAAEEEEE", "===onTalkClose onSuc===");
                handler.sendEmptyMessage(3);
                if (audioOpened) {
                    handler.sendEmptyMessageDelayed(4, 1500);
                }
            }

            @Override
            public void onAlreadyClosed() {
                AppLog.debug("AAAAAEEEEE", "===onAlreadyClosed===");
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onTalkClosing() {
                AppLog.debug("AAAAAEEEEE", "===onTalkClosing===");
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onCloseTalkErr(XmErrInfo obj) {
                AppLog.debug("AAAAAEEEEE", "===onCloseTalkErr===");
                handler.sendEmptyMessage(3);
                if (audioOpened) {
                    handler.sendEmptyMessageDelayed(4, 1500);
                }
            }
        });
    }

    /**
     * Keeps its own copy of the page list and reuses the same View objects. instantiateItem
     * returns the view itself as the page key. An out-of-range position is caught, and null is
     * returned without adding anything.
     */
    private class DotPagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();

        DotPagerAdapter(List<View> views) {
            this.views.addAll(views);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                container.removeView(views.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = null;
            try {
                item = views.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item != null) {
                container.addView(item);
            }
            return item;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only page selection matters: it moves the orange dot to the new page.
            selectPageDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_stream:
                if (realplayCtrl.isPlaying()) {
                    streamPopup.showPopup(rootView, rootView.getWidth() / 2, 0);
                }
                break;
            case R.id.btn_capture:
                if (checkStoragePermission() && captureListener != null) {
                    captureListener.onCapture();
                }
                break;
            case R.id.btn_light:
                if (lightListener != null) {
                    lightListener.onLight();
                }
                break;
            case R.id.btn_sound:
                if ((realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen())
                        || (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen())
                        || (filePlayCtrl.isCloudFileplaying() && filePlayCtrl
                        .isPlayAudioOpen())) {
                    realplayCtrl.closePlayAudio();
                    playbackCtrl.closePlayAudio();
                    filePlayCtrl.closePlayAudio();
                } else {
                    realplayCtrl.openPlayAudio();
                    playbackCtrl.openPlayAudio();
                    filePlayCtrl.openPlayAudio();
                }
                updateSoundIcon();
                break;
            case R.id.rev_record:
            case R.id.btn_record:
                if (checkStoragePermission() && recordListener != null) {
                    AppLog.debug("AAAAA", "case R.id.btn_record");
                    recordListener.onRecord();
                    updateRecordIcon();
                }
                break;
            case R.id.btn_union360:
                if (unionListener != null) {
                    unionListener.onUnion360();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregisterFragment in onDestroyView.
        activity.registerFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playctrl_container, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterFragment(this);
        // The null check covers a view that was never created; this removes the listener added in
        // onViewCreated.
        if (realplayCtrl != null) {
            realplayCtrl.unregisterOnStreamModeChangeListener(this);
        }
    }

    @Override
    public void onStreamModeChange(final XmStreamMode xmStreamMode) {
        // The update is posted through the handler instead of run in the callback. It is skipped
        // when the current layout has no stream button.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (streamButton != null) {
                    updateStreamIcon(xmStreamMode);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come first so ctrlPager and pageIndicator exist. The controllers must be
        // set before initViews reads them. The stream listener is added last, after
        // refreshStreamMode has set the first icon.
        ViewUtils.inject(this, view);
        rootView = view;
        realplayCtrl = XmSystemImpl.getInstance().xmGetRealplayController();
        playbackCtrl = XmSystemImpl.getInstance().xmGetPlaybackController();
        filePlayCtrl = XmSystemImpl.getInstance().xmGetFilePlayController();
        filePlayCtrl.setCurCameraId(cameraId);
        talkManager = XmSystemImpl.getInstance().xmGetTalkManager(cameraId);
        device = XmSystemImpl.getInstance().xmFindDevice(cameraId);

        initViews();

        realplayCtrl.registerOnStreamModeChangeListener(this);
    }
}
