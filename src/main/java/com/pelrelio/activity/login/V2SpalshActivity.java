/*
 * Runs the launch screen. It refreshes push registration, then after a one-second delay routes to
 * the guide on first run or to LoginActivity otherwise. The canJump flag, cleared in onPause and
 * set in onResume, defers a jump requested while the activity is not in the foreground. Pending
 * delayed jumps are cancelled when the activity is destroyed.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.request.PushParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.FeatureFlags;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.prefs2.PushPrefs;
import com.pelrelio.push.PushRegister;

public class V2SpalshActivity extends BaseActivity {

    PushParams launchParams;
    SplashViews splashViews;

    private static class SplashViews {
        private FrameLayout splashContainer;
        private LinearLayout skipLayout;
        private TextView skipCountText;
        private ImageView splashImage;

        public SplashViews(View decorView) {
            splashContainer = (FrameLayout)decorView.findViewById(R.id.vSplashContainer);
            skipLayout = (LinearLayout)decorView.findViewById(R.id.vSkipView);
            skipCountText = (TextView)decorView.findViewById(R.id.vSkipCount);
            splashImage = (ImageView)decorView.findViewById(R.id.vSplashView);
        }
    }

    public boolean canJump = false;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the launching intent's extras.
        launchParams = new PushParams(getIntent().getExtras());
        setContentView(R.layout.activity_v2_spalsh);
        splashViews = new SplashViews(getWindow().getDecorView());
        // An autorun launch while an account is already logged in closes the splash screen without
        // routing anywhere.
        if (getIntent() != null && getIntent().getAction() != null
                && getIntent().getAction().equals("com.hdipc360.autorun") && null != xmSystem.xmGetCurAccount()) {
            finish();
            return;
        }
        prefs = getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);

        // Runs only when both the app and its push registrar exist. It refreshes the push token,
        // calling refreshPushToken once more beforehand when no valid token is stored. Then it
        // unregisters and registers push again.
        if (null != app && null != app.getPushRegistrar()) {
            if(!PushPrefs.hasValidXgToken(self)){
                app.getPushRegistrar().refreshPushToken();
            }
            app.getPushRegistrar().refreshPushToken();
            PushRegister.unregister(this);
            PushRegister.register(this);
        }
        scheduleSplashJump();
    }

    private void scheduleSplashJump() {
        AppLog.log("PwSplashAD checkFirstLogin");
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadCancel();
            }
        }, 1000L);
    }

    private void onLoadCancel() {
        // The flag defaults to true when it was never written, so a fresh install sees the guide
        // if FeatureFlags.supportsAlarm allows it. After V2GuideActivity stores false, login opens
        // instead.
        if(prefs.getBoolean("SP_KEY_FIRSTLOGIN", true)
                && FeatureFlags.supportsAlarm()) {
            openGuide();
        } else {
            AppLog.log("PwSplashAD showAdPage");
            openLogin();
        }
    }

    private void openGuide() {
        startActivity(new Intent(V2SpalshActivity.this, V2GuideActivity.class));
        finish();
        overrideEnterAnim();
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        overrideEnterAnim();
    }

    private boolean allPermissionsGranted(int[] grantResults){
        for(int result : grantResults){
            if(result == PackageManager.PERMISSION_DENIED){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {
        super.onRequestPermissionsResult(aRequestCode, aPermissions, aGrantResults);
        // Calls jumpWhenReady unless the result is for request code 1024 with every permission
        // granted.
        if(aRequestCode != 1024 || !allPermissionsGranted(aGrantResults)) {
            jumpWhenReady();
        }
    }

    @Override
    public void onBackPressed() {
        // back is ignored on the splash screen
    }

    /**
     * If the activity is in the foreground, login opens now. Otherwise canJump is set to true, so
     * the next onResume finds it true and performs the jump. For example, a permission result
     * arriving while paused leads to login on return.
     */
    private void jumpWhenReady(){
        if (this.canJump) {
            AppLog.log("PwSplashADListener canJump=true");
            this.openLogin();
        } else {
            AppLog.log("PwSplashADListener canJump=false");
            this.canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // canJump is true here only if jumpWhenReady ran while the activity was paused.
        if (canJump) {
            jumpWhenReady();
        }
        canJump = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending one-second routing runnable so it cannot start activities after this
        // one is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
