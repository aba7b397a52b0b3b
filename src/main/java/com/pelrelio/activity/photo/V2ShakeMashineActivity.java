/*
 * Runs a device's panoramic capture-and-stitch flow. It starts a PTZ capture in one of three
 * sizes, shows a grid of placeholder tiles that fill in as sub-pictures arrive, and opens a result
 * screen once stitching ends. PtzProcessListener carries the controller's callbacks back: position
 * reports mark the next tile as loading, each sub-picture replaces the tile at receivedCount and
 * advances the progress bar, and the union callback saves the stitched file before playing a
 * dismiss animation. receivedCount, photoItems, continued and loadingDismissed are shared between
 * the listener and the dialogs. The back key, the back buttons and the dialog cancel paths stop a
 * running capture first and close only after the stop succeeds.
 */
package com.pelrelio.activity.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.monitor.CaptureMonitor;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.LanMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.FileUtils;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.img.AreaSetButton;
import com.pelrelio.widget.img.gesture.ImageZoomController;
import com.pelrelio.widget.progressbar.PwLandProgressBar;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.OnPTZProcessListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.MediaUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @function: 实现拍照机的效果
 */
public class V2ShakeMashineActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private RelativeLayout picLayout;
    private GridView gridView;
    /**
     * 设备的cameraId
     */
    private int cameraId;

    /**
     * 适配器
     */
    private ShakePhotoAdapter adapter;
    /**
     * GridView Item的宽度
     */
    private int itemWidth = 0;
    private String tag = "V2ShakeMashineActivity";
    /**
     * 进度条
     */
    private PwLandProgressBar progressBar;
    /**
     * 实时按钮
     */
    private AreaSetButton gotoPlayButton;
    /**
     * 拼接的UI所用的List
     */
    private List<PhotoItem> photoItems;
    /**
     * 拼接类型：
     */
    private int unionType;
    /**
     * Each count is used both as the number of placeholder tiles and as the progress bar maximum
     * for its union type (101, 102 and 103 respectively).
     */
    private int smallPtzCount = 21;// 小拼接21张
    private int midPtzCount = 30;// 中拼接30张
    private int largePtzCount = 45;// 大拼接45张
    /**
     * 拼接结果的图片路径
     */
    private String fromPath;
    /**
     * WDR标记
     */
    private boolean chooseWdr;
    /**
     * 接收的图片数量
     */
    private int receivedCount = 0;
    /**
     * All three dialogs are built lazily on first use and then reused, so their buttons and
     * callbacks are configured only once.
     */
    private MessageDialog passwordDialog;
    private MessageDialog jointErrDialog;
    private MessageDialog jointErrNoRetryDialog;
    private IXmPTZPlayCtrl ptzPlayCtrl;
    /******
     * 当前拼接是否继续
     ******/
    private boolean continued = false;
    /**
     * Registered in onCreate before the capture starts and unregistered in onDestroy, so it
     * receives every callback for the capture this screen starts.
     */
    private PtzProcessListener ptzListener = new PtzProcessListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_shake_mashine);
        // Without an account the screen closes before ptzPlayCtrl is assigned, so onDestroy
        // returns early and never touches the controller.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        ptzPlayCtrl = xmSystem.xmGetPTZPlayController();
        // Registering before startPtz ensures the first position and sub-picture callbacks of the
        // new capture reach this listener.
        ptzPlayCtrl.registerOnPTZProcessListener(ptzListener);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        // The default 0 matches none of the union cases: no placeholders are added, and startPtz
        // leaves result false, so the error is dispatched and the screen finishes.
        unionType = getIntent().getIntExtra("shakemashine_union_type", 0);
        //取出WDR标记
        chooseWdr = getIntent().getBooleanExtra("shakemashine_choose_wdr", false);
        chooseWdr = true;
        // Placeholders must exist before the capture starts, because the listener reads and
        // replaces photoItems by index.
        initViews();
        //设置拍照子图的保存路径
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account != null) {
            // The sub-picture folder is set per user before startPtz so the controller knows where
            // to write individual shots.
            ptzPlayCtrl.setPtzSubPicSavePath(PathUtil.getPtzSubPicDir(account.getmUsername()));
            startPtz();
            keepScreenOn();
        } else {
            finish();
        }
    }

    private void startPtz() {
        if (ptzPlayCtrl == null) {
            return;
        }
        boolean result = false;
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            return;
        }
        //拼接成功后最终结果的输出路径
        String file = PathUtil.getUnionPicDir(account.getmUsername(), cameraId) + File.separator + cameraId + ".jpg";
        // Union type 101, 102 and 103 select the small, mid and large PTZ mode; the boolean passed
        // to startPTZ follows chooseWdr.
        switch (unionType) {
            case 101:
                if (chooseWdr) {
                    result = ptzPlayCtrl.startPTZ(cameraId, file, XmPtzMode.SmallPtz, true);
                } else {
                    result = ptzPlayCtrl.startPTZ(cameraId, file, XmPtzMode.SmallPtz, false);
                }
                break;
            case 102:
                if (chooseWdr) {
                    result = ptzPlayCtrl.startPTZ(cameraId, file, XmPtzMode.MidPtz, true);
                } else {
                    result = ptzPlayCtrl.startPTZ(cameraId, file, XmPtzMode.MidPtz, false);
                }
                break;
            case 103:
                if (chooseWdr) {
                    result = ptzPlayCtrl.startPTZ(cameraId, file, XmPtzMode.LargePtz, true);
                } else {
                    result = ptzPlayCtrl.startPTZ(cameraId, file, XmPtzMode.LargePtz, false);
                }
                break;
        }

        // A false start reports the controller's last error through dispatchError and closes the
        // screen.
        if (!result) {
            XmErrInfo xmErrInfo = xmSystem.xmGetErrInfo();
            dispatchError(xmErrInfo.errId, xmErrInfo.errCode);
            finish();
        }

        // When the loading dialog is dismissed while a capture is still running, the capture is
        // stopped and the screen closes after the stop succeeds; on a stop error only the loading
        // indicator goes away.
        addLoadingListener(new LoadingDialog.OnceDismissListener() {
            @Override
            public void handleDismiss(LoadingDialog dialog) {
                if (ptzPlayCtrl.isPTZPlaying()) {
                    ptzPlayCtrl.stopPTZ(new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            dismissLoading();
                        }

                        @Override
                        public void onSuc() {
                            dismissLoading();
                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                    overrideExitAnim();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void initViews() {
        setTitleRes(R.string.union_style_choolse);

        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.goto_play);
        setClickableById(R.id.show_back_btn);

        titleLayout = (RelativeLayout) findViewById(R.id.maintitle);
        gridView = (GridView) findViewById(R.id.grid_img);
        progressBar = (PwLandProgressBar) findViewById(R.id.progress);

        gotoPlayButton = (AreaSetButton) findViewById(R.id.goto_play);
        gotoPlayButton.setText(getResources().getString(R.string.realTime));
        picLayout = (RelativeLayout) findViewById(R.id.show_pic_layout);

        photoItems = new ArrayList<>();
        // A single drawable instance is shared by every placeholder tile.
        Drawable photoDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
                getResources(), R.color.color_white));
        switch (unionType) {
            /*第一种样式走这里*/
            case 101:
                addPlaceholders(photoDrawable, smallPtzCount);
                progressBar.setMax(smallPtzCount);
                // All three layouts use three columns, matching the width formula in the layout
                // listener below.
                gridView.setNumColumns(3);
                break;
            /*第二种样式走这里*/
            case 102:
                addPlaceholders(photoDrawable, midPtzCount);
                progressBar.setMax(midPtzCount);
                gridView.setNumColumns(3);
                break;
            /*第三种样式走这里*/
            case 103:
                addPlaceholders(photoDrawable, largePtzCount);
                progressBar.setMax(largePtzCount);
                gridView.setNumColumns(3);
                break;
        }
        mosaicPic = (ImageView) findViewById(R.id.play_mosaic_pic);
        adapter = new ShakePhotoAdapter(this, (ArrayList<PhotoItem>) photoItems);
        //判断是否是竖拍的机器或镜头旋转的机器，需要旋转图片
        boolean onlyVertical = false;
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId)) {
            onlyVertical = xmSystem.xmCheckFeature(
                    XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
        }
        boolean oneHigher = false;
        if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId)) {
            oneHigher = true;
        }
        adapter.setRotateBitmap(oneHigher || onlyVertical);
        gridView.setAdapter(adapter);
        // The grid's width is only known after layout, so the tile width is computed in the first
        // global layout pass.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int item_spece = getResources().getDimensionPixelOffset(R.dimen.space_size);
                //每行3个Item，之间有2个空隙
                itemWidth = (gridView.getWidth() - item_spece * 2) / 3;
                gridView.setHorizontalSpacing(item_spece);
                gridView.setVerticalSpacing(item_spece);
                adapter.setItemWidth(itemWidth);
                //添加完移除监听器
                ViewTreeObserver observer = gridView.getViewTreeObserver();
                // Removing the listener keeps the spacing and width from being recomputed on every
                // later layout pass.
                observer.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /*设置Item图片占位，等待开始拍照流程之后，Item才会被逐个填充*/
    private void addPlaceholders(Drawable photoDrawable, int count) {
        for (int i = 0; i < count; i++) {
            PhotoItem temp = new PhotoItem();
            temp.setDrawable(photoDrawable);
            temp.setLocked(false);
            temp.setAnimate(false);
            photoItems.add(temp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passes the stitched path and forwards the caller's isFromAddFinish flag, then finishes so
     * back does not return to the capture screen.
     */
    private void openShowUnionPic() {
        Intent gotoUnionPic = new Intent(this, ShowUnionPicActivity.class);
        gotoUnionPic.putExtra("device_camera_id", cameraId);
        gotoUnionPic.putExtra("FromID", V2ShakeMashineActivity.class.getName());
        gotoUnionPic.putExtra("FromPath", fromPath);
        gotoUnionPic.putExtra("isFromAddFinish", getIntent().getBooleanExtra("isFromAddFinish", false));
        startActivity(gotoUnionPic);
        finish();
        overrideExitAnim();
    }

    private ImageView mosaicPic;
    private ImageZoomController zoomController;

    /**
     * 播放缩放动画
     */
    private void playZoomAnimation() {
        // The grid plays the dismiss animation, decelerated, and the result screen opens only when
        // it ends.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_dismiss);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator(2.0f));
        animationSet.addAnimation(animation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // When the animation starts, the stitched file is decoded into mosaicPic with a
                // zoom controller allowing up to 8x, so the image is in place as the grid leaves.
                Bitmap bmp = BitmapFactory.decodeFile(fromPath);
                mosaicPic.setImageDrawable(new BitmapDrawable(getResources(), bmp));
                zoomController = new ImageZoomController(mosaicPic);
                zoomController.setMaxScale(8f);
                zoomController.update();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                openShowUnionPic();
            }
        });
        gridView.startAnimation(animationSet);
    }

    /**
     * Shows the password prompt for a security event from the capture; cancelling it always ends
     * the capture through finishShake.
     */
    private void showSecurityDialog(XmSecurityEvent event) {
        if (passwordDialog == null) {
            passwordDialog = new MessageDialog(getActivityContext());
            passwordDialog.setCancelable(false);
            passwordDialog.setTitleRes(R.string.device_encryption_enter_psw);
            passwordDialog.setPasswordMode(true);
            passwordDialog.setCancelButton(R.string.cancel, new CancelCallback() {
                @Override
                public void onCancel() {
                    finishShake();
                }
            });
        }
        // While the dialog is open, later events are ignored, and event type 0 shows nothing.
        if (passwordDialog.isShowing() || event.getmEventType() == 0) {
            return;
        }
        passwordDialog.clearInput();
        switch (event.getmEventType()) {
            // Types 1 and 2 share one prompt and pass the entered password to
            // setRealPlayOwnerAccount for this camera.
            case 1:
            case 2:
                passwordDialog.setInput(true, R.string.play_file_default_psw_err);
                // Keeping the dialog open on confirm lets an invalid password show a toast and
                // stay editable; the dialog closes only after a valid password is handed to the
                // controller.
                passwordDialog.setKeepOpenOnConfirm(true);
                passwordDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        String psw = passwordDialog.getInputText();
                        if (!StringUtil.isPswFormatValid(psw)) {
                            ToastUtils.show(V2ShakeMashineActivity.this, R.string.psw_format_error);
                            return;
                        }
                        if (ptzPlayCtrl != null) {
                            ptzPlayCtrl.setRealPlayOwnerAccount(cameraId, psw);
                        }
                        passwordDialog.dismiss();
                    }
                });
                break;
            // Type 3 sends the password to setRealPlaySecurityPsw instead.
            case 3:
                Logger2.d("AAAAACCCCC", "EventSecurityNeedCustomPsw");
                passwordDialog.setInput(true, R.string.device_encryption_enter_psw);
                passwordDialog.setPasswordMode(true);
                passwordDialog.setKeepOpenOnConfirm(true);
                passwordDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        String psw = passwordDialog.getInputText();
                        if (!StringUtil.isPswFormatValid(psw)) {
                            ToastUtils.show(V2ShakeMashineActivity.this, R.string.psw_format_error);
                            return;
                        }
                        //设置密码
                        if (ptzPlayCtrl != null) {
                            ptzPlayCtrl.setRealPlaySecurityPsw(psw);
                        }
                        passwordDialog.dismiss();
                    }
                });
                break;
            // Type 4 makes the same setRealPlaySecurityPsw call as type 3, but with the
            // incorrect-password hint.
            case 4:
                passwordDialog.setInput(true, R.string.incorrect_password);
                passwordDialog.setPasswordMode(true);
                passwordDialog.setKeepOpenOnConfirm(true);
                passwordDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        String psw = passwordDialog.getInputText();
                        if (!StringUtil.isPswFormatValid(psw)) {
                            ToastUtils.show(V2ShakeMashineActivity.this, R.string.psw_format_error);
                            return;
                        }
                        //重新设置密码
                        if (ptzPlayCtrl != null) {
                            ptzPlayCtrl.setRealPlaySecurityPsw(psw);
                        }
                        passwordDialog.dismiss();
                    }
                });
                break;
            case 0:
                if (passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
                break;
        }
        passwordDialog.show();
    }

    /**
     * Retry dialog for a failed step: continuing stops the tile shake, marks continued and resumes
     * the controller at the failed step; the other button ends the capture.
     */
    private void showJointErrDialog() {
        if (jointErrDialog == null) {
            jointErrDialog = new MessageDialog(V2ShakeMashineActivity.this);
            jointErrDialog.setMessageRes(R.string.joint_pic_progress_err);
            jointErrDialog.setCancelable(false);
            jointErrDialog.setOkButton(R.string.still_contine, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (ptzPlayCtrl == null) {
                        return;
                    }
                    continued = true;
                    adapter.stopShake();
                    //点击对画框中的，继续按钮后，开始从中断的地方继续进行拼接
                    ptzPlayCtrl.contineAtLastErrorStep();
                }
            });
            jointErrDialog.setCancelButton(R.string.try_at_next_time, new CancelCallback() {
                @Override
                public void onCancel() {
                    finishShake();
                }
            });
        }
        jointErrDialog.show();
    }

    /**
     * Shown for an error that follows a retry; its single button ends the capture.
     */
    private void showProgressErrDialog() {
        if (jointErrNoRetryDialog == null) {
            jointErrNoRetryDialog = new MessageDialog(V2ShakeMashineActivity.this);
            jointErrNoRetryDialog.setMessageRes(R.string.joint_pic_progress_err);
            jointErrNoRetryDialog.setCancelable(false);
            jointErrNoRetryDialog.hideCancelButton();
            jointErrNoRetryDialog.setOkButton(R.string.try_at_next_time, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    finishShake();
                }
            });
        }
        jointErrNoRetryDialog.show();
    }

    /**
     * With a running capture it shows loading, shakes the tiles and closes only after stopPTZ
     * succeeds; a stop error only hides the loading and the screen stays open.
     */
    private void finishShake() {
        if (ptzPlayCtrl.isPTZPlaying()) {
            showLoading();
            adapter.startShake();
            ptzPlayCtrl.stopPTZ(new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    dismissLoading();
                }

                @Override
                public void onSuc() {
                    dismissLoading();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            overrideExitAnim();
                        }
                    });
                }
            });
        } else {
            // Without a running capture the finish is still posted through uiHandler rather than
            // called directly.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                    overrideExitAnim();
                }
            });
        }
    }

    /**
     * Turning to landscape jumps straight to the result screen with the current fromPath, which
     * may still be null if stitching has not ended.
     */
    private void handleConfigChange(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            openShowUnionPic();
            setFullScreen(false);
        }
    }

    /**
     * 监听屏幕状态发生改变
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation is handled before the base class processes the change.
        handleConfigChange(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onEvent(int id) {
        switch (id) {
            case R.id.btn_bar_back:
                finishShake();
                break;
            case R.id.goto_play:
                openDevicePlay();
                break;
            case R.id.show_back_btn:
                finishShake();
                break;
        }
    }

    /**
     * The camera id is passed under the key ID here, unlike the device_camera_id key used for the
     * result screen; this path does not stop a running capture itself.
     */
    private void openDevicePlay() {
        // 回看界面数据传入
        Intent gotoPlay = new Intent(V2ShakeMashineActivity.this, V2DevicePlayActivity.class);
        gotoPlay.putExtra("ID", cameraId);
        gotoPlay.putExtra("FromID", V2ShakeMashineActivity.class.getName());
        gotoPlay.putExtra("FromPath", fromPath);
        startActivity(gotoPlay);
        finish();
        overrideExitAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ptzPlayCtrl == null) {
            return;
        }
        // A capture still running when the screen is destroyed is stopped here; the listener is
        // unregistered right after the stop request.
        if (ptzPlayCtrl.isPTZPlaying()) {
            showLoading();
            ptzPlayCtrl.stopPTZ(new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }

                @Override
                public void onSuc() {
                    dismissLoading();
                }
            });
        }
        if (ptzListener != null) {
            ptzPlayCtrl.unregisterOnPTZProcessListener(ptzListener);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never calls super. If no capture is running, the activity finishes at
        // once.
        if (ptzPlayCtrl.isPTZPlaying()) {
            showLoading();
            ptzPlayCtrl.stopPTZ(new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    dismissLoading();
                }

                @Override
                public void onSuc() {
                    dismissLoading();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            overrideExitAnim();
                        }
                    });
                }
            });
        } else {
            finish();
            overrideExitAnim();
        }

    }

    /**
     * Ensures the loading dialog is dismissed only once, by the first position report or the first
     * error, whichever comes first.
     */
    private boolean loadingDismissed = false;

    private class PtzProcessListener implements OnPTZProcessListener {

        @Override
        public void onGetPTZSubPicture(final Bitmap bitmap, byte[] capturePicBytes) {
            // A new sub-picture means the last retry moved forward, so the next error will offer
            // the retry dialog again.
            continued = false;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the animate flag on every filled tile so only the newly received one
                    // animates.
                    for (int i = 0; i < receivedCount; i++) {
                        PhotoItem item = photoItems.get(i);
                        item.setAnimate(false);
                    }
                    Matrix matrix = new Matrix();
                    // Scales uniformly to 100 px wide; a 1920x1080 frame gives scaleW of about
                    // 0.052 and a tile of about 100x56.
                    float scaleW = 100f / bitmap.getWidth();
                    matrix.preScale(scaleW, scaleW);
                    Bitmap resultMap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    BitmapDrawable drable = new BitmapDrawable(getResources(), resultMap);
                    PhotoItem tempItem = new PhotoItem();
                    tempItem.setDrawable(drable);
                    tempItem.setLocked(true);
                    tempItem.setAnimate(true);
                    tempItem.setLoading(false);
                    ((ArrayList<PhotoItem>) photoItems).set(receivedCount, tempItem);
                    // The increment happens after the replacement, so the next sub-picture lands
                    // in the following slot and the progress bar shows the number of tiles filled.
                    receivedCount++;
                    adapter.notifyDataSetChanged();
                    progressBar.setProgress(receivedCount);
                }
            });
        }

        @Override
        public void onGetPTZPos(int i) {
            // The first position report means the capture is under way, so the loading dialog
            // shown while it starts is dismissed once here.
            if (!loadingDismissed) {
                loadingDismissed = true;
                dismissLoading();
            }
            // Once every slot is filled, later position reports are ignored rather than indexing
            // past the list.
            if (receivedCount >= photoItems.size()) {
                return;
            }
            PhotoItem tempItem = ((ArrayList<PhotoItem>) photoItems).get(receivedCount);
            // The current tile keeps its placeholder image and gets the reported progress with the
            // loading flag set; only the refresh is posted to uiHandler.
            tempItem.setProgress(i);
            tempItem.setLoading(true);
            (photoItems).set(receivedCount, tempItem);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onSecurityEventCb(final XmSecurityEvent event) {
            // The dialog is built and shown from uiHandler, since it touches views.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSecurityDialog(event);
                }
            });
        }

        @Override
        public void onPictureFetchOver() {
            //开始拼接了
            showLoading();
        }

        @Override
        public void onUnionOver(final String safeLocalPath) {
            Logger2.d("AAAAA", "===onUnionOver===");
            dismissLoading();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Whichever device list the factory returns, DeviceMonitor or LanMonitor, is
                    // told that its data changed; any other type is left alone.
                    DeviceList deviceList = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
                    if (deviceList instanceof DeviceMonitor) {
                        DeviceMonitor monitor = (DeviceMonitor) deviceList;
                        monitor.notifyChanged();
                    } else if (deviceList instanceof LanMonitor) {
                        LanMonitor monitor = (LanMonitor) deviceList;
                        monitor.notifyDevicesChanged();
                    }

                    fromPath = safeLocalPath;
                    // A failure while copying to the capture folder is swallowed, and the finally
                    // block still plays the animation that leads to the result screen.
                    try {
                        saveCapture();
                    } catch (Exception e) {

                    } finally {
                        playZoomAnimation();
                    }
                }
            });
        }

        /**
         * 合并成功后将图像保存到相册中
         */
        private void saveCapture() {
            // The copy is always named cameraId + "ptz.jpg" in the user's capture folder (7ptz.jpg
            // for camera 7), so each new stitch replaces the previous one.
            String userName = xmSystem.xmGetCurAccount().getmUsername();
            String path = PathUtil.getCaptureDir(userName) + File.separator
                    + cameraId + "ptz" + ".jpg";
            CaptureMonitor captureMonitor = (CaptureMonitor) MonitorFactory.get("TAG_Media_MONITOR");
            // The old file and its media-store entry are cleared, and the capture monitor's record
            // is dropped, before the new copy is written.
            refreshMediaStore(path);
            if (captureMonitor != null) {
                captureMonitor.deleteCapture(path);
            }
            FileUtils.copyFile(fromPath, path);
            // After copying, the new capture path is broadcast and the file is scanned so the
            // media index picks it up.
            Intent intent = new Intent("com.HDIPC360.new_capture");
            intent.putExtra("camera_capture_path", path);
            sendBroadcast(intent);
            MediaUtils.scanFile(getActivityContext(), path);
        }

        /**
         * Deletes the file, removes any row whose _data equals the path from the external video
         * table (ignoring failures), then asks the media scanner to rescan the path.
         */
        private void refreshMediaStore(String path) {
            File file = new File(path);
            file.delete();
            ContentResolver as = getContentResolver();
            try {
                as.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{
                        path
                });
            } catch (Exception e) {
            }
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(path);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }


        @Override
        public void onPTZError(XmErrInfo xmErrInfo) {
            // An error before any position report still has to dismiss the initial loading.
            if (!loadingDismissed) {
                loadingDismissed = true;
                dismissLoading();
            }
            dispatchError(xmErrInfo.errId, xmErrInfo.errCode);
            // Only error code 500008 shakes the tiles, resets the current tile's progress to 0 and
            // shows a dialog; other errors are only dispatched.
            if (xmErrInfo.errCode == 500008L) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 开始抖动
                        adapter.startShake();
                        PhotoItem currentItem = photoItems.get(receivedCount);
                        // 进度重置
                        currentItem.setProgress(0);
                        photoItems.set(receivedCount, currentItem);
                        // 对话框提示
                        if (!continued) {
                            showJointErrDialog();
                        } else {
                            showProgressErrDialog();
                        }

                    }
                });
            }

        }
    }
}
