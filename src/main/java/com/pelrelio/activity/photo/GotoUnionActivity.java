/*
 * Lets the user choose a union size (small, middle or large) and a WDR flag. Once storage
 * permission is held, it starts V2ShakeMashineActivity with those choices and closes itself. The
 * size, finish and back buttons feed onEvent, which keeps the chosen size in unionType and
 * highlights one button, while the switch writes wdrChosen directly. The permission path either
 * proceeds, shows a settings dialog or requests permission with code 100, and onResult leaves the
 * screen when the request is refused. A demo image from the assets opens a full-view screen when
 * tapped.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.permission.PermissionCallback;
import com.pelrelio.myutil.permission.PermissionHelper;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;

public class GotoUnionActivity extends BaseActivity implements PermissionCallback {

    /**
     * Read from the device_camera_id extra, 0 when absent, and forwarded unchanged.
     */
    private int cameraId;

    private Button smallButton;
    private Button largeButton;
    private Button middleButton;
    /**
     * Starts at 101, the small size code, so finishing without touching a size button sends 101.
     */
    private int unionType = 101;
    private PwSwitch wdrSwitch;
    /**
     * Mirrors the switch's last reported state and stays false until the user toggles it.
     */
    private boolean wdrChosen = false;
    private ImageView problemImage;
    private String demoImageName = "ptz_pano_demo.jpg";

    private MessageDialog permissionDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto_union);

        // Without a current account the screen closes at once, before the permission listener is
        // registered or any view is bound.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        addPermissionListener(this);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.union_style_choolse);
        smallButton = (Button) findViewById(R.id.btn_small);
        smallButton.setOnClickListener(this);
        middleButton = (Button) findViewById(R.id.btn_middle);
        wdrSwitch = (PwSwitch) findViewById(R.id.wdr_switch);
        wdrSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean switchState) {
                wdrChosen = switchState;
            }
        });
        problemImage = (ImageView) findViewById(R.id.img_problem_union);
        AssetManager am = getAssets();
        InputStream inputStream = null;


        try {
            inputStream = am.open(demoImageName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels;
            // ShowUnionPicActivity decodes the same asset the same way.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            Drawable drawable = new BitmapDrawable(bitmap);
            problemImage.setBackground(drawable);
        } catch (IOException e) {
            e.printStackTrace();

        }

        problemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GotoUnionActivity.this, ShowUnionPicActivity.class);
                // FromID tells ShowUnionPicActivity to show the asset demo without its play
                // button.
                intent.putExtra("FromID", GotoUnionActivity.class.getName());
                startActivity(intent);
                overrideEnterAnim();
            }
        });


        middleButton.setOnClickListener(this);
        largeButton = (Button) findViewById(R.id.btn_large);
        largeButton.setOnClickListener(this);

        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.btn_finish);
    }

    @Override
    protected void onEvent(int eventId) {
        switch (eventId) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_finish:
                // Storage must be held before moving on: if it is held, the flow goes straight to
                // onLoadCancel; otherwise AppUtils decides between the settings dialog and a fresh
                // request with code 100.
                if (PermissionHelper.hasPermission(this,
                        PermissionHelper.PermissionType.Storage)) {
                    onLoadCancel();
                } else if (AppUtils.shouldOpenSettings()) {
                    showStoragePermissionDialog();
                } else {
                    // do request
                    requestPermission(this, PermissionHelper.PermissionType.Storage, 100);
                }
                break;

            case R.id.btn_small:
                selectUnionType(R.id.btn_small);
                break;
            case R.id.btn_middle:
                selectUnionType(R.id.btn_middle);
                break;
            case R.id.btn_large:
                selectUnionType(R.id.btn_large);
                break;
        }
    }

    private void selectUnionType(int id) {
        // Example: btn_middle paints middle with color_primary and the other two with
        // color_btn_disable, and sets unionType to 102; small gives 101 and large gives 103.
        switch (id) {
            case R.id.btn_small:
                middleButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                largeButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                smallButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
                unionType = 101;
                break;
            case R.id.btn_middle:
                smallButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                largeButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                middleButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
                unionType = 102;
                break;
            case R.id.btn_large:
                smallButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                middleButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                largeButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
                unionType = 103;
                break;
        }
    }

    private void onLoadCancel() {
        // Forwards isFromAddFinish as received, defaulting to false, then finishes so back does
        // not return here.
        Intent intent = new Intent(this, V2ShakeMashineActivity.class);
        intent.putExtra("device_camera_id", cameraId);
        intent.putExtra("shakemashine_union_type", unionType);
        intent.putExtra("shakemashine_choose_wdr", wdrChosen);
        intent.putExtra("isFromAddFinish", getIntent().getBooleanExtra("isFromAddFinish", false));
        startActivity(intent);
        finish();
        overrideEnterAnim();
    }

    @Override
    public void onResult(boolean isAllow, int requestCode) {
        // Any refusal, or a result for another request code, leaves the screen; a grant for code
        // 100 only returns, so the user taps finish again to go on.
        if (!isAllow || requestCode != 100) {
            onBackPressed();
        }
    }
    private void showStoragePermissionDialog() {
        // Built once on first need and reused; it has no cancel button and ignores outside
        // touches, so its only button opens the app settings.
        if (permissionDialog == null) {
            permissionDialog = new MessageDialog(this);
            permissionDialog.setMessageRes(R.string.permission_storage);
            permissionDialog.setOkButton(R.string.go_to_settings, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    AppUtils.openAppSettings(GotoUnionActivity.this);
                }
            });
            permissionDialog.hideCancelButton();
            permissionDialog.setCanceledOnTouchOutside(false);
        }
        permissionDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addPermissionListener in onCreate.
        removePermissionListener(this);
    }
}
