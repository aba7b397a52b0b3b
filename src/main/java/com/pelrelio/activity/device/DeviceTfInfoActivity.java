/*
 * Shows the video and picture partitions of a camera's TF card and lets the user format it.
 * onCreate resolves the camera and its info manager from the "device_camera_id" extra, derives a
 * device type from the device parameter string, binds the views and starts the card query. Card
 * results and load errors are sent as messages to TfInfoHandler, which fills the views on the main
 * thread where it was created. The video partition's free space from a normal load is kept in
 * remainSpaceBeforeFormat, so a later reload flagged as following a format can toast success or
 * failure. A confirmed format closes the screen with result code 4 after updating the device
 * monitor's last-seen time.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.VersionUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeviceTfInfoActivity extends BaseActivity implements ErrHandler{
    /**
     * Result of parseDeviceType. It is 0 for a missing or unrecognised device and 1 for malformed
     * info or battery and adapter models. It is 2 for models without a battery, which makes the
     * handler hide the picture zone and the remaining-capacity row.
     */
    private int deviceType;
    private XmDevice device;
    private int cameraId;
    private Button formatButton;
    private MessageDialog formatDialog;
    /**
     * Free space of partition 0 from the last ordinary load, compared with the free space returned
     * by the next reload that follows a format.
     */
    private int remainSpaceBeforeFormat;
    private IXmInfoManager infoManager;
    private TfInfoHandler tfHandler;
    /**
     * Set true by a successful format command and cleared by every successful card load. The
     * refresh button passes it to loadTfCards so that reload reports the format outcome.
     */
    private boolean formatting;
    //设备的录像和截图的状态
    private TextView videoZoneText, imgZoneText, videoStateText,videoTotalText,videoLeftText, picStateText, picTotalText, picLeftText, tfLowSpaceText;
    private FrameLayout totalCapacityFrame, imgTotalCapacityFrame, imgRemainingCapacityFrame, remainingCapacityFrame;
    private RelativeLayout remainingCapacityLayout, totalCapacityLayout, imgTotalCapacityLayout, imgRemainingCapacityLayout;
    private LinearLayout imgZoneLayout;
    private AutoFitTextView refreshButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_tf_info);
        // Without a logged-in account the screen closes before the handler, manager or views are
        // set up, so the rest of onCreate must not run.
        if(xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        // Created here on the main thread, so its messages are handled there. It must exist before
        // loadTfCards, reached through onLoadCancel, posts to it.
        tfHandler = new TfInfoHandler(this);
        addErrorHandler(this);
        cameraId=getIntent().getIntExtra("device_camera_id", 0);
        infoManager=xmSystem.xmGetInfoManager(cameraId);
        device=xmSystem.xmFindDevice(cameraId);
        deviceType=parseDeviceType(device);
        // Runs after deviceType is set, because the result handler reads deviceType when the first
        // card list arrives.
        onLoadCancel();
        // Runs after the views are bound, because both callbacks touch formatButton.
        checkCameraVersion();
    }

    /**
     * Derives the model class from the device parameter string. For example, "00000AB2X" has its
     * "00000" prefix stripped to "AB2X"; the first two characters are not "pw" and the third is
     * "2", so it returns 2. A string of exactly five characters returns 1 before any model is
     * read.
     */
    private int parseDeviceType(XmDevice device){
        if (device==null){
            //设备不存在
            return 0;
        }
        String devPara=device.getmDevPara();
        if (devPara.length()<5){
            //设备信息错误
            return 1;
        }
        if (devPara.length()==5){
            //无型号信息
            return 1;
        }
        String tempStr=devPara.substring(0,5);
        if(tempStr.equals("00000")||tempStr.equals("01111")){
            devPara=devPara.substring(5);
            if (devPara.length()<3){
                //设备信息错误
                return 1;
            }
        }
        // At least six characters are guaranteed here. Without the prefix block, the two-character
        // and third-character reads always succeed. With the prefix stripped, a string too short
        // for these reads is treated as malformed.
        String modelPre2=devPara.substring(0,2);
        String modelType=devPara.substring(2,3);
        // The "pw" prefix, compared in any letter case, takes priority over the type character.
        if (modelPre2.toLowerCase().equals("pw")) {
            //pw 前缀为无电池机型
            return 2;
        }
        if (modelType.equals("2")) {
            //无电池摄像机
            return 2;
        }
        if (modelType.equals("1")) {
            //电池摄像机
            return 1;
        }
        if (modelType.equals("3")) {
            //转接板
            return 1;
        }
        //未知的序列号和型号
        return 0;
    }

    private void checkCameraVersion(){
        if (infoManager==null){
            return;
        }
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {

            @Override
            public void onSuc(String data) {
                String cameraVersion = data;
                // Only a version that passes isVersionSupported(2, ...) hides the button; any
                // other version leaves it visible. The view change is posted through uiHandler
                // rather than made inside the callback.
                if (VersionUtils.isVersionSupported(2, cameraVersion)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            formatButton.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onErr(XmErrInfo error) {
                //获取版本失败时隐藏格式化按钮
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        formatButton.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public boolean handle(int errorId, int errorCode) {
        // Always returns false, so callers that check it fall back to their generic error toast.
        return false;
    }


    /**
     * Static and holding only a weak reference, so a pending message does not keep a finished
     * activity reachable. dispatchMessage drops any message once the activity has been collected.
     */
    private static class TfInfoHandler extends Handler {
        WeakReference<DeviceTfInfoActivity> activityRef;

        TfInfoHandler(DeviceTfInfoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            // A what of 0 carries the card list from a successful load, 1 switches every text to
            // the formatting state, and 2 marks a failed load.
            switch (msg.what) {
                case 0:
                    // Partition 0 is the video zone and 1 the picture zone; entries with any other
                    // number are ignored. An empty list leaves the texts unchanged but still
                    // enables the button below.
                    List<XmTFCard> listCard = (List<XmTFCard>)msg.obj;
                    for (int i=0;i<listCard.size();i++){
                        if (listCard.get(i).getPartNum()==0){
                            //视频区
                            //判断是否小于6G，小于的话提示存储空间不足
                            if(listCard.get(i).getTotalSpace()<6*1024) {
                                activityRef.get().tfLowSpaceText.setVisibility(View.VISIBLE);
                            }else{
                                activityRef.get().tfLowSpaceText.setVisibility(View.GONE);
                            }
                            activityRef.get().videoStateText.setText(activityRef.get().statusText(listCard.get(i).getStatus()));
                            activityRef.get().videoTotalText.setText(listCard.get(i).getTotalSpace()+"M");
                            activityRef.get().videoLeftText.setText(listCard.get(i).getRemainSpace()+"M");
                        }else if (listCard.get(i).getPartNum()==1){
                            //图片区
                            activityRef.get().picStateText.setText(activityRef.get().statusText(listCard.get(i).getStatus()));
                            activityRef.get().picTotalText.setText(listCard.get(i).getTotalSpace()+"M");
                            activityRef.get().picLeftText.setText(listCard.get(i).getRemainSpace()+"M");
                        }
                    }
                    // Any successful load re-enables formatting and hides the refresh button,
                    // which only the error case shows again.
                    activityRef.get().formatButton.setEnabled(true);
                    activityRef.get().formatButton.setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_primary));

                    activityRef.get().refreshButton.setVisibility(View.GONE);
                    if (activityRef.get().deviceType == 2) {
                        //无电池机，隐藏图片那一块
                        activityRef.get().imgZoneLayout.setVisibility(View.GONE);
                        //同时隐藏空间信息
                        activityRef.get().remainingCapacityLayout.setVisibility(View.GONE);
                        activityRef.get().remainingCapacityFrame.setVisibility(View.GONE);
                    }else{
                        activityRef.get().imgZoneLayout.setVisibility(View.VISIBLE);
                        //同时显示空间信息
                        activityRef.get().remainingCapacityLayout.setVisibility(View.VISIBLE);
                        activityRef.get().remainingCapacityFrame.setVisibility(View.VISIBLE);
                    }

                    break;
                case 1:
                    //修改为正在格式化
                    activityRef.get().videoStateText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().videoTotalText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().videoLeftText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().picStateText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().picTotalText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().picLeftText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    // Formatting stays disabled and greyed until a later message 0.
                    activityRef.get().formatButton.setEnabled(false);
                    activityRef.get().formatButton.setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_secondary_grey));
                    break;
                case 2:
                    activityRef.get().videoStateText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().videoTotalText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().videoLeftText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().picStateText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().picTotalText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().picLeftText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().formatButton.setEnabled(false);
                    activityRef.get().formatButton.setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_secondary_grey));
                    // After a failed load, the refresh button is the only way offered to retry.
                    activityRef.get().refreshButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Binds every view, sets the title, wires the refresh button and starts the first card load.
     * onCreate calls it once.
     */
    private void onLoadCancel(){
        setTitleRes(R.string.micro_sd_card_information);
        setClickableById(R.id.btn_bar_back);
        imgZoneLayout=(LinearLayout)findViewById(R.id.ll_img_zone);
        remainingCapacityLayout=(RelativeLayout)findViewById(R.id.rl_remaining_capacity);
        remainingCapacityFrame=(FrameLayout)findViewById(R.id.fl_remaining_capacity);
        totalCapacityLayout=(RelativeLayout)findViewById(R.id.rl_total_capacity);
        totalCapacityFrame=(FrameLayout)findViewById(R.id.fl_total_capacity);
        imgRemainingCapacityLayout=(RelativeLayout)findViewById(R.id.rl_img_remaining_capacity);
        imgRemainingCapacityFrame=(FrameLayout)findViewById(R.id.fl_img_remaining_capacity);
        imgTotalCapacityLayout=(RelativeLayout)findViewById(R.id.rl_img_total_capacity);
        imgTotalCapacityFrame=(FrameLayout)findViewById(R.id.fl_img_total_capacity);
        videoZoneText=(TextView)findViewById(R.id.device_tf_video_zone);
        imgZoneText=(TextView)findViewById(R.id.device_tf_img_zone);
        videoZoneText.setText(getText(R.string.zone).toString()+getText(R.string.video).toString());
        imgZoneText.setText(getText(R.string.zone).toString()+getText(R.string.image).toString());
        videoStateText=(TextView)findViewById(R.id.tv_video_state);
        videoTotalText=(TextView)findViewById(R.id.tv_video_all_zone);
        videoLeftText=(TextView)findViewById(R.id.tv_video_left_zone);
        picStateText=(TextView)findViewById(R.id.tv_pic_state);
        picTotalText=(TextView)findViewById(R.id.tv_pic_all_zone);
        picLeftText=(TextView)findViewById(R.id.tv_pic_left_zone);
        tfLowSpaceText=(TextView)findViewById(R.id.tv_tf_space_is_lower_than_8g);
        // setClickableById returns the view it registers, so format clicks reach onClick under
        // R.id.tf_formate.
        formatButton = (Button) setClickableById(R.id.tf_formate);
        refreshButton=(AutoFitTextView)findViewById(R.id.btn_common_title_next);
        refreshButton.setText(getResources().getText(R.string.refresh));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formatting){
                    //之前是发送了格式化指令之后，所以重新获取状态，这时，假如依然失败，提示失败
                    loadTfCards(true);
                }else{
                    loadTfCards(false);
                }
            }
        });
        loadTfCards(false);
    }
    /**
     * Queries the card partitions and passes the list to tfHandler. When isReRequestAfterOption is
     * false and the list is non-empty, it only records partition 0's free space. Otherwise it
     * compares that space with the recorded value: 1000 recorded and 7000 now gives the success
     * toast, while 1000 or less gives the failure toast. An empty list goes to the comparison
     * branch, but with no partition 0 no toast appears.
     */
    private void loadTfCards(final boolean isReRequestAfterOption) {
        if (infoManager==null){
            return;
        }
        // The low-space warning is hidden while loading; the handler decides it again from the new
        // totals.
        tfLowSpaceText.setVisibility(View.GONE);
        showLoading();
        infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
            @Override
            public void onSuc(List<XmTFCard> listCard) {
                dismissLoading();
                // Cleared on every success, so only the first refresh after a format compares
                // against the recorded space.
                formatting=false;
                if (!isReRequestAfterOption&&listCard.size() > 0) {
                    //记录视频区剩余空间，用于格式化后比较
                    for (int i = 0; i < listCard.size(); i++) {
                        if (listCard.get(i).getPartNum()==0) {
                            remainSpaceBeforeFormat = listCard.get(i).getRemainSpace();
                        }
                    }
                } else { // after format card

                    for (int i = 0; i < listCard.size(); i++) {
                        if (listCard.get(i).getPartNum()==0) {

                            if (listCard.get(i).getRemainSpace() > remainSpaceBeforeFormat) {
                                ToastUtils.show(DeviceTfInfoActivity.this, R.string.dev_tfcard_format_suc);
                            } else {
                                ToastUtils.show(DeviceTfInfoActivity.this, R.string.dev_tfcard_format_fail);
                            }
                        }
                    }
                }

                Message msg = tfHandler.obtainMessage(0);
                msg.obj = listCard;
                tfHandler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // The return value is ignored here; the error view state comes from message 2 in
                // every case.
                handle((int) errInfo.errId, (int) errInfo.errCode);
                dismissLoading();
                Message msg=tfHandler.obtainMessage(2);
                msg.obj=errInfo;
                tfHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Maps 0 to the normal text and 1 to the exception text. Any other status returns null, which
     * the handler passes straight to setText.
     */
    private String statusText(int status) {
        if (status == 0) {
            return getResources().getString(R.string.normal);
        } else if (status == 1) {
            return getResources().getString(R.string.exception);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bar_back: {
                finish();
                overrideExitAnim();
                break;
            }
            case R.id.tf_formate:
                showFormatDialog();
                break;
            default:
                break;
        }
    }
    /**
     * The dialog is built once and reused on later clicks. Its confirm action fetches the info
     * manager for cameraId again and sends the format command.
     */
    private void showFormatDialog() {
        if (formatDialog == null) {
            formatDialog = new MessageDialog(this);
            formatDialog.setMessageRes(R.string.tf_card_format_tip);
            formatDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    showLoading();
                    xmSystem.xmGetInfoManager(cameraId).xmFormatTfCard(new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo error) {
                            formatting=false;
                            // A failed command only toasts; the screen stays open and the card
                            // views keep their values.
                            if (!handle((int) error.errId, (int) error.errCode)) {
                                ToastUtils.show(DeviceTfInfoActivity.this, R.string.operate_err);
                            }
                            dismissLoading();
                        }

                        @Override
                        public void onSuc() {
                            // On success the screen closes through uiHandler instead of reloading
                            // the card.
                            formatting=true;
                            dismissLoading();
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishWithResult();
                                }
                            });
                        }
                    });
                }
            });
        }
        formatDialog.show();
    }

    /**
     * Stamps the camera's last-seen time in the monitor registered as "TAG_DEV_MONITOR", when
     * there is one. setResult(4) runs before onBackPressed so the code is set before the screen is
     * left.
     */
    private void finishWithResult(){
        DeviceList deviceList= (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (deviceList!=null){
            deviceList.updateLastSeen(cameraId, System.currentTimeMillis());
        }
        setResult(4);
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
