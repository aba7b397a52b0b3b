/*
 * Lets the user choose where a camera records, on the local card or in the cloud, and writes that
 * choice to the device. The camera id and current mode arrive as intent extras. The screen marks
 * the current choice, then asks the device for its cloud order, and the cloud option can only be
 * picked when that order names a nonzero provider. The title-bar done button sends the chosen
 * mode; on success it returns the mode to the caller with result code 5 and closes.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.log.AppLog;

public class DeviceStorageLocationSettingActivity extends BaseActivity{
    private RelativeLayout tfLayout;
    private RelativeLayout cloudLayout;
    private ImageView tfIcon;
    private ImageView cloudIcon;

    private AutoFitTextView nextButton;

    private int cameraId;
    private int storageMode;
    /**
     * Stays false until the cloud order request succeeds with a nonzero provider id, so taps on
     * the cloud row are refused while the request is pending or after it fails.
     */
    private boolean hasCloudOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_storage_location_setting);
        // Missing extras default to 0, which means camera id 0 and the local card mode.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        storageMode = getIntent().getIntExtra("mode",0);
        // initViews runs first because selectMode needs the icon views already bound.
        initViews();
        loadCloudOrder();
    }


    private void loadCloudOrder(){
        // Progress is dismissed in both callbacks; on success this happens inside
        // onCloudOrderInfo.
        showProgress();
        XmInfoManagerFactory.xmGetInfoManager(cameraId).xmGetCloudOrderIndo(new OnXmListener() {
            @Override
            public void onSuc(Object obj) {
                onCloudOrderInfo((XmCloudeOrderInfo)obj);
            }

            @Override
            public void onErr(XmErrInfo err) {
                dismissProgress();
                hasCloudOrder = false;
            }

            public void onCloudOrderInfo(XmCloudeOrderInfo xmCloudeOrderInfo) {
                dismissProgress();
                AppLog.d("AAAAAEEEEE","XmCloudeOrderInfo:"+xmCloudeOrderInfo.getCloud_provider_id()+","+xmCloudeOrderInfo.getOrder_end_time()+","+xmCloudeOrderInfo.getOrder_end_time()+","+xmCloudeOrderInfo.getStorage_mode()+",userid:"+xmCloudeOrderInfo.getUser_id()+",devicesid:"+xmCloudeOrderInfo.getDevice_id()+",mCameraId:"+cameraId);
                // Any nonzero provider id counts as an active order; 0 means none.
                if(0!=xmCloudeOrderInfo.getCloud_provider_id()){
                    hasCloudOrder = true;
                }else{
                    hasCloudOrder = false;
                }
            }
        });
    }

    private void initViews(){
        setTitleText(R.string.dev_record_storagelocation);
        tfLayout = (RelativeLayout) findClickableView(R.id.lay_tf);
        cloudLayout = (RelativeLayout) findClickableView(R.id.lay_cloud);
        tfIcon = (ImageView) findViewById(R.id.iv_tf);
        cloudIcon = (ImageView) findViewById(R.id.iv_cloud);
        nextButton = (AutoFitTextView) findClickableView(R.id.btn_common_title_next);
        nextButton.setText(R.string.done);
        nextButton.setVisibility(View.VISIBLE);
        selectMode(storageMode);
    }

    private void selectMode(int mode){
        // The mode is stored before the switch, so an unknown value is kept as is for saving while
        // the local card tick is shown for it.
        storageMode = mode;
        switch (mode){
            case 0:
                tfIcon.setVisibility(View.VISIBLE);
                cloudIcon.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tfIcon.setVisibility(View.INVISIBLE);
                cloudIcon.setVisibility(View.VISIBLE);
                break;
            default:
                tfIcon.setVisibility(View.VISIBLE);
                cloudIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }



    /**
     * 保存录像存储方式
     * @param mode 0:本地SD卡 1：家庭云
     */
    private void saveStorageMode(final int mode){
        // The mode passed in is captured for the success callback, which returns it to the caller
        // under the extra "mode".
        showProgress();
        XmRecordStorageLocation storageLocation = new XmRecordStorageLocation();
        storageLocation.setMode(mode);
        XmInfoManagerFactory.xmGetInfoManager(this.cameraId).xmSetRecordStorageLocation(storageLocation,new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                dismissProgress();
                Intent shareIntent = new Intent();
                shareIntent.putExtra("mode", mode);
                setResult(5, shareIntent);
                // The screen closes only after a successful write; on error it stays open with the
                // selection unchanged.
                onBackPressed();
                AppLog.d("AAAAA","onSuc  xmSetRecordStorageLocation:"+cameraId);
            }

            @Override
            public void onErr(XmErrInfo error) {
                dismissProgress();
                AppLog.d("AAAAA","onErr  xmSetRecordStorageLocation:"+cameraId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_bar_back://后退
                onBackPressed();
                break;
            case R.id.lay_tf:
                selectMode(0);
                break;
            case R.id.lay_cloud:
                // The local row can always be selected, while the cloud row also needs
                // hasCloudOrder.
                if(hasCloudOrder) {
                    selectMode(1);
                }else{
                    ToastUtil.showTip(this,R.string.dev_not_buy_cloud);//没有家庭云则无法选择继续录像到家庭云的选项
                }
                break;
            case R.id.btn_common_title_next:
                // Saves whatever mode is selected, even if the user did not change it.
                saveStorageMode(storageMode);
                break;
            default:
                break;
        }
    }

}
