/*
 * Lets the user choose how a camera is mounted and saves that choice to the device as an angle. On
 * creation it reads a camera id and a parameter string from the intent. It shows or hides option
 * rows by the device type that xmFindDevice returns, and for types 1 and 3 it first fetches the
 * firmware version to decide whether the reversed option appears. It then requests the current
 * install state, whose angle reaches SettingHandler as HANDLER_SETIV and marks one indicator
 * image. Row clicks switch which indicator is visible; the title button turns the visible one into
 * an angle and sends it, and on success the handler returns it to the caller and closes.
 */
package com.pelrelio.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class DeviceViewSettingActivity extends BaseActivity implements
        View.OnClickListener, ErrHandler {
    // Handler message codes: show the current install angle / install angle saved
    private static final int HANDLER_SETIV = 0;
    private static final int HANDLER_SETINSTALLST = 1;

    /**
     * Holds the activity itself; the save error callback uses it for its toast.
     */
    private Context context = this;
    private AutoFitTextView titleNextButton;
    private ImageView ivWall;
    private ImageView ivTop;
    private ImageView ivBottom;
    private ImageView ivWallStraight;
    private ImageView ivWallReverse;
    private RelativeLayout layTop;
    private RelativeLayout layWall;
    private RelativeLayout layBottom;
    private TextView tvTop;
    private TextView tvBottom;
    private TextView tvWall;
    /**
     * Parameter string from the intent; the type-1 version callback checks it for the substring
     * "XD" to decide whether the reversed row appears.
     */
    private String devParam;
    private RelativeLayout layCardStraight;
    private RelativeLayout layCardReverse;
    /**
     * Key for every xmSystem lookup; it is 0 if the intent carries no "device_camera_id".
     */
    private int cameraId;
    /**
     * Stays empty until a version fetch succeeds, which happens only for types 1 and 3; the
     * handler's type-3 branch treats an empty value as unknown and falls through to its angle
     * switch.
     */
    private String firmwareVersion = "";

    /**
     * Always returns false, so in onLoadCancel the generic error toast is always shown and the
     * install-state error path does nothing further.
     */
    @Override
    public boolean handle(int action, int errorCode) {
        return false;
    }

    /**
     * Runs on the looper of the thread that builds it, which is onCreate's, so both sent messages
     * and posted Runnables from the device callbacks touch views there; the weak reference keeps
     * queued work from holding a destroyed activity.
     */
    private static class SettingHandler extends Handler {
        WeakReference<DeviceViewSettingActivity> activityRef;

        SettingHandler(DeviceViewSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // dispatchMessage also runs posted Runnables, so once the activity is collected both
            // messages and the view updates from initViews are dropped, not just handleMessage.
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activityRef.get() == null){
                return;
            }
            // Fetched for every message, but only the type-3 branch below uses it.
            final IXmInfoManager infoManager = XmSystemImpl.getInstance().xmGetInfoManager(activityRef.get().cameraId);
            switch (msg.what) {
                // msg.obj is the boxed angle from getmAngle; the (int) cast unboxes it. Only one
                // indicator is made visible and none are hidden, so this relies on the others
                // starting out not visible.
                case HANDLER_SETIV:
                    LogUtil.Logger2.d("DeviceViewSettingActivity", "HANDLER_SETIV angle:" + (int) msg.obj);

                    // Type 1 maps 0 to straight, 90 to top, 180 to reverse and 270 to bottom; any
                    // other angle marks nothing.
                    if (activityRef.get().xmSystem
                            .xmFindDevice(activityRef.get().cameraId).getmDevType() == 1) {

                        switch ((int) msg.obj) {
                            case 0:
                                activityRef.get().ivWallStraight
                                        .setVisibility(View.VISIBLE);
                                break;
                            case 90:
                                activityRef.get().ivTop.setVisibility(View.VISIBLE);
                                break;
                            case 180:
                                activityRef.get().ivWallReverse
                                        .setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activityRef.get().ivBottom
                                        .setVisibility(View.VISIBLE);
                                break;
                        }

                    } else if (activityRef.get().xmSystem.xmFindDevice(activityRef.get().cameraId).getmDevType() == 3) {
                        // When the version is known and lacks Version_PTZGuardAndAp, straight is
                        // marked whatever the angle, matching initViews, which shows no reversed
                        // row for such firmware. Otherwise 180 marks reverse and every other
                        // angle, e.g. 90, falls back to straight.
                        if (StringUtil.isNotEmpty(activityRef.get().firmwareVersion)
                                && !infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, activityRef.get().firmwareVersion)) {
                            activityRef.get().ivWallStraight
                                    .setVisibility(View.VISIBLE);
                        } else {
                            switch ((int) msg.obj) {
                                case 0:
                                    activityRef.get().ivWallStraight
                                            .setVisibility(View.VISIBLE);
                                    break;
                                case 180:
                                    activityRef.get().ivWallReverse
                                            .setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    activityRef.get().ivWallStraight
                                            .setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    } else if (activityRef.get().xmSystem.xmFindDevice(activityRef.get().cameraId).getmDevType() == 2) {
                        // Type 2 marks bottom only for 90 and top for every other angle. This
                        // mirrors onLoadCancel, which saves top as 270 and bottom as 90 for this
                        // type, so a saved bottom (90) reopens with bottom marked.
                        switch ((int) msg.obj) {
                            case 0:
                                activityRef.get().ivTop.setVisibility(View.VISIBLE);
                                break;
                            case 90:
                                activityRef.get().ivBottom
                                        .setVisibility(View.VISIBLE);
                                break;
                            case 180:
                                activityRef.get().ivTop.setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activityRef.get().ivTop.setVisibility(View.VISIBLE);
                                break;
                            default:
                                activityRef.get().ivTop.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if (activityRef.get().xmSystem.xmFindDevice(activityRef.get().cameraId).getmDevType() == -1) {
                        // Same mapping as type 1, except that unlisted angles fall back to
                        // straight instead of marking nothing.
                        switch ((int) msg.obj) {
                            case 0:
                                activityRef.get().ivWallStraight
                                        .setVisibility(View.VISIBLE);
                                break;
                            case 90:
                                activityRef.get().ivTop.setVisibility(View.VISIBLE);
                                break;
                            case 180:
                                activityRef.get().ivWallReverse
                                        .setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activityRef.get().ivBottom
                                        .setVisibility(View.VISIBLE);
                                break;
                            default:
                                activityRef.get().ivWallStraight
                                        .setVisibility(View.VISIBLE);
                                break;
                        }


                    } else if (activityRef.get().xmSystem
                            .xmFindDevice(activityRef.get().cameraId).getmDevType() == 11) {
                            // Same as the feature-supported path of type 3: 180 marks reverse and
                            // everything else straight; no version is fetched for this type.
                            switch ((int) msg.obj) {
                                case 0:
                                    activityRef.get().ivWallStraight
                                            .setVisibility(View.VISIBLE);
                                    break;
                                case 180:
                                    activityRef.get().ivWallReverse
                                            .setVisibility(View.VISIBLE);
                                    break;
                                 default:
                                     activityRef.get().ivWallStraight
                                             .setVisibility(View.VISIBLE);
                                    break;
                            }

                    }
                    else if (activityRef.get().xmSystem
                            .xmFindDevice(activityRef.get().cameraId).getmDevType() == 0) {
                        // Type 0 is the only type that uses the plain wall indicator; 180 is not
                        // listed and falls to the default, so it shows as wall. Types not matched
                        // by any branch mark nothing.
                        switch ((int) msg.obj) {
                            case 0:
                                activityRef.get().ivWall.setVisibility(View.VISIBLE);
                                break;
                            case 90:
                                activityRef.get().ivTop.setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activityRef.get().ivBottom.setVisibility(View.VISIBLE);
                                break;
                            default:
                                activityRef.get().ivWall.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    break;
                // Returns result code 1 with the saved angle under "DATA_RESULT_VIEW"; the intent
                // only carries the extra and starts nothing. obj comes from onLoadCancel's save
                // callback.
                case HANDLER_SETINSTALLST:
                    Intent it = new Intent(activityRef.get(), DeviceSettingActivity.class);
                    it.putExtra("DATA_RESULT_VIEW", (int) msg.obj);
                    activityRef.get().setResult(1, it); // 视图设置已修改
                    activityRef.get().finish();
                    activityRef.get().overrideExitAnim();
                    break;
                default:
                    break;
            }
        }
    }

    private SettingHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_view_setting);
        // Without a current account the screen closes before the handler and views are set up; the
        // return keeps initViews from running against a missing account.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        devParam = getIntent().getStringExtra("device_param");
        LogUtil.Logger2.d("DeviceViewSettingActivity", "mDevPara:"
                + devParam);
        // Must exist before initViews, because the version and install-state callbacks started
        // there post to it.
        handler = new SettingHandler(this);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.perspective);

        // The title button acts as "done" and triggers the save in onLoadCancel.
        titleNextButton = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        titleNextButton.setText(R.string.done);
        titleNextButton.setVisibility(View.VISIBLE);
        titleNextButton.setOnClickListener(this);

        ivTop = (ImageView) findViewById(R.id.iv_top);
        ivWall = (ImageView) findViewById(R.id.iv_wall);
        ivBottom = (ImageView) findViewById(R.id.iv_bottom);
        ivWallReverse = (ImageView) findViewById(R.id.iv_wall_reverse);
        ivWallStraight = (ImageView) findViewById(R.id.iv_wall_straight);

        layWall = (RelativeLayout) findViewById(R.id.lay_wall);
        layTop = (RelativeLayout) findViewById(R.id.lay_top);
        layBottom = (RelativeLayout) findViewById(R.id.lay_bottom);
        layCardStraight = (RelativeLayout) findViewById(R.id.lay_card_straight);
        layCardReverse = (RelativeLayout) findViewById(R.id.lay_card_reverse);
        tvTop = (TextView) findViewById(R.id.tv_top);
        tvBottom = (TextView) findViewById(R.id.tv_bottom);
        tvWall = (TextView) findViewById(R.id.tv_wall);
        LogUtil.Logger2.d("DeviceViewSettingActivity",
                "xmSystem.xmFindDevice(cameraid).getmDevType:"
                        + xmSystem.xmFindDevice(cameraId).getmDevType());
        // Type -1 hides the wall row and shows both card rows plus top and bottom; no version
        // fetch or feature checks run for this type.
        if (xmSystem.xmFindDevice(cameraId).getmDevType() == -1) {
            layWall.setVisibility(View.GONE);
            layCardStraight.setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.seperate_card_straight))
                    .setVisibility(View.VISIBLE);
            layCardReverse.setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.seperate_card_reverse))
                    .setVisibility(View.VISIBLE);
            layTop.setVisibility(View.VISIBLE);
            layBottom.setVisibility(View.VISIBLE);

            TextView tvTopTemp = (TextView) findViewById(R.id.tv_card_straight);
            TextView tvWallTemp = (TextView) findViewById(R.id.tv_wall_reverse);
        } else
        {
            // For type 2 the top and bottom rows are relabelled with wall texts, yet they still
            // drive ivTop and ivBottom, whose saved angles onLoadCancel swaps for this type.
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2) {
                tvTop.setText(R.string.wall_straight);
                tvBottom.setText(R.string.wall_reverse);
            }
            // Type 1 hides the wall row at once and waits for the firmware version before deciding
            // which card rows to show; the loading view stays up until the callback.
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 1) {
                showLoading();

                layWall.setVisibility(View.GONE);
                ((FrameLayout) findViewById(R.id.seperate))
                        .setVisibility(View.GONE);

                final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);

                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String version) {
                        // Stored for the handler, though its type-1 branch does not read it.
                        firmwareVersion = version;
                        dismissLoading();
                        LogUtil.Logger2.d("AAAAA",
                                ":"
                                        + xmSystem.xmFindDevice(cameraId).getmDevType()
                                        + "," + devParam + "," + version);
                        // Both card rows appear only if the firmware supports
                        // Version_PTZGuardAndAp and devParam lacks "XD"; otherwise only the
                        // straight row shows, relabelled as wall.
                        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)
                                && devParam.indexOf("XD") == -1) {
                            // View changes are posted so they run on the handler's looper,
                            // whatever thread delivers this callback.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    layCardReverse.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_reverse))
                                            .setVisibility(View.VISIBLE);
                                    layCardStraight.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_straight))
                                            .setVisibility(View.VISIBLE);

                                }
                            });

                        } else {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    ((TextView) findViewById(R.id.tv_card_straight))
                                            .setText(R.string.wall);
                                    layCardStraight.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_straight))
                                            .setVisibility(View.VISIBLE);

                                }
                            });
                        }

                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        dismissLoading();

                        ToastUtils.showToastLong(DeviceViewSettingActivity.this,R.string.connect_timeout);
                        finish();
                        overrideExitAnim();


                    }
                });

            }

            // Type 3 always hides the wall row after the version arrives; the reversed row shows
            // only when the feature is supported, which is the same test the handler's type-3
            // branch applies to firmwareVersion.
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 3) {
                showLoading();
                final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String version) {
                        dismissLoading();
                        firmwareVersion = version;
                        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    layWall.setVisibility(View.GONE);
                                    ((FrameLayout) findViewById(R.id.seperate))
                                            .setVisibility(View.GONE);
                                    layCardStraight.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_straight))
                                            .setVisibility(View.VISIBLE);

                                    layCardReverse.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_reverse))
                                            .setVisibility(View.VISIBLE);
                                }
                            });

                        } else {
                            // Without the feature only the straight row remains, relabelled as
                            // wall, and the reversed row and its separator are hidden.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    layWall.setVisibility(View.GONE);
                                    ((FrameLayout) findViewById(R.id.seperate))
                                            .setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tv_card_straight))
                                            .setText(R.string.wall);
                                    layCardStraight.setVisibility(View.VISIBLE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_straight))
                                            .setVisibility(View.VISIBLE);

                                    layCardReverse.setVisibility(View.GONE);
                                    ((FrameLayout) findViewById(R.id.seperate_card_reverse))
                                            .setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        dismissLoading();
                        ToastUtils.showToastLong(DeviceViewSettingActivity.this,R.string.connect_timeout);
                        finish();
                        overrideExitAnim();
                    }
                });
            }

            // Type 11 needs no version: top, wall and bottom rows are hidden and both card rows
            // shown, with only the reversed row's separator hidden.
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 11) {
                LogUtil.Logger2.d("DeviceViewSettingActivity",
                        "XmDevice.BASE_STATION_LOW_POWER");
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        layTop.setVisibility(View.GONE);
                        layWall.setVisibility(View.GONE);
                        layBottom.setVisibility(View.GONE);
                        layCardReverse.setVisibility(View.VISIBLE);
                        ((FrameLayout) findViewById(R.id.seperate_card_reverse))
                                .setVisibility(View.GONE);
                        layCardStraight.setVisibility(View.VISIBLE);
                        ((FrameLayout) findViewById(R.id.seperate_card_straight))
                                .setVisibility(View.VISIBLE);

                    }
                });


            }

            // These feature checks run for every type except -1, synchronously after the
            // type-specific setup, so they can hide more rows. Runnables posted above run later
            // and can show rows again, but only card rows; for type 3 they hide the wall row
            // again.
            if (!xmSystem.xmCheckFeature(
                    XmFeatureAction.Feature_perspectLookup, cameraId)) {
                LogUtil.Logger2.print("CheckFeatureSys",
                        "perspectLookup:"
                                + XmFeatureAction.Feature_perspectLookup);
                // A missing look-up feature hides the bottom row along with the shared separator.
                layBottom.setVisibility(View.GONE);
                ((FrameLayout) findViewById(R.id.seperate))
                        .setVisibility(View.GONE);
            }
            if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_perspectOverlooking, cameraId)) {
                LogUtil.Logger2.print("CheckFeatureSys",
                        "perspectOverlooking:"
                                + XmFeatureAction.Feature_perspectOverlooking);
                layTop.setVisibility(View.GONE);
            }

            // 侧视
            if (!xmSystem.xmCheckFeature(
                    XmFeatureAction.Feature_perspectSidelook, cameraId)) {
                LogUtil.Logger2.print("CheckFeatureSys",
                        "Sidelook:"
                                + XmFeatureAction.Feature_perspectSidelook);
                layWall.setVisibility(View.GONE);
            }

        }

        // These are the ids onClick handles, apart from the title button, which got its listener
        // directly above.
        setClickableById(R.id.lay_wall);
        setClickableById(R.id.lay_top);
        setClickableById(R.id.lay_bottom);
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.lay_card_straight);
        setClickableById(R.id.lay_card_reverse);
        // The install-state request runs for every type, alongside any pending version fetch; each
        // callback dismisses the loading view on its own.
        showLoading();
        IXmInfoManager infoManager = xmSystem
                .xmGetInfoManager(cameraId);
        infoManager.xmGetInstallState(new OnXmListener<XmInstallState>() {
            @Override
            public void onSuc(XmInstallState xmInstallState) {
                dismissLoading();
                // The angle goes to the handler as HANDLER_SETIV, which picks the indicator from
                // it by device type.
                Message message = handler.obtainMessage(HANDLER_SETIV);
                message.obj = xmInstallState.getmAngle();
                handler.sendMessage(message);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Since handle returns false, a failed read just leaves no indicator marked by
                // this step.
                handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                dismissLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row click makes its own indicator the only visible one of the five; that visibility
        // is the only selection state onLoadCancel reads.
        switch (v.getId()) {
            case R.id.btn_common_title_next:
                onLoadCancel();
                break;
            case R.id.lay_card_reverse:
                ivWall.setVisibility(View.INVISIBLE);
                ivWallReverse.setVisibility(View.VISIBLE);
                ivWallStraight.setVisibility(View.INVISIBLE);
                ivTop.setVisibility(View.INVISIBLE);
                ivBottom.setVisibility(View.INVISIBLE);

                break;
            case R.id.lay_card_straight:
                ivWall.setVisibility(View.INVISIBLE);
                ivWallStraight.setVisibility(View.VISIBLE);
                ivWallReverse.setVisibility(View.INVISIBLE);
                ivTop.setVisibility(View.INVISIBLE);

                ivBottom.setVisibility(View.INVISIBLE);

                break;
            case R.id.lay_wall:
                ivWall.setVisibility(View.VISIBLE);
                ivTop.setVisibility(View.INVISIBLE);
                ivBottom.setVisibility(View.INVISIBLE);
                ivWallStraight.setVisibility(View.INVISIBLE);
                ivWallReverse.setVisibility(View.INVISIBLE);
                break;
            case R.id.lay_top:

                ivTop.setVisibility(View.VISIBLE);

                ivWall.setVisibility(View.INVISIBLE);
                ivBottom.setVisibility(View.INVISIBLE);
                ivWallStraight.setVisibility(View.INVISIBLE);
                ivWallReverse.setVisibility(View.INVISIBLE);
                break;
            case R.id.lay_bottom:
                ivWall.setVisibility(View.INVISIBLE);
                ivTop.setVisibility(View.INVISIBLE);
                ivBottom.setVisibility(View.VISIBLE);
                ivWallStraight.setVisibility(View.INVISIBLE);
                ivWallReverse.setVisibility(View.INVISIBLE);
                break;
            // Back closes without setting a result and without sending anything to the device.
            case R.id.btn_bar_back:
                finish();
                overrideExitAnim();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the visible indicator into an angle, checking wall, top, bottom, straight, then
     * reverse, so the first visible one wins if several are. A chosen angle is sent to the device,
     * and the screen closes only through the handler after success.
     */
    private void onLoadCancel() {

        // The initial 270 is never what gets saved: every branch below reassigns it, and the final
        // else closes the screen without saving.
        int angle = 270;
        // Wall and straight both save 0; they differ only in which device types show them.
        if (ivWall.getVisibility() == View.VISIBLE) {
            angle = 0;
        } else if (ivTop.getVisibility() == View.VISIBLE) {
            // Type 2 swaps the top and bottom angles: top saves 270 and bottom 90, while other
            // types save top as 90 and bottom as 270.
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2) {
                angle = 270;
            } else {
                angle = 90;
            }
        }
        else if (ivBottom.getVisibility() == View.VISIBLE) {
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2) {
                angle = 90;
            } else {
                angle = 270;
            }
        }
        else if (ivWallStraight.getVisibility() == View.VISIBLE) {
            angle = 0;
        } else if (ivWallReverse.getVisibility() == View.VISIBLE) {
            angle = 180;
        }
        else {
            // With no indicator visible, result 0 is returned and nothing is sent to the device.
            setResult(0);
            finish();
            overrideExitAnim();
            return;
        }

        // Final so the success callback can read the same angle back for the result.
        final XmInstallState installState = new XmInstallState(angle);
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);

        // On success the angle goes to the handler, which returns it and closes; on error a toast
        // shows and the screen stays open for another try.
        infoManager.xmSetInstallState(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                Message message = handler.obtainMessage(HANDLER_SETINSTALLST);
                message.obj = installState.getmAngle();
                handler.sendMessage(message);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (!handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode)) {
                    ToastUtils.showToast(context, R.string.operate_err);
                }
            }
        }, installState);
        // Sent as soon as the request is issued, before its outcome is known.
        sendBroadcast(new Intent("com.installset"));


    }

}
