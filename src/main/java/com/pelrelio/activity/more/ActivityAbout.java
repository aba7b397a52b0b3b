/*
 * Shows the About screen, with the app version, a support email and links to the user agreement
 * and privacy texts. onCreate closes the screen when no account is signed in. It loads the network
 * config for the login country, inflates the layout and then calls initViews. initViews registers
 * the back, privacy and agreement views through setClickableById, and their clicks come back
 * through onEvent keyed by view id. Both text links open the same AgreementTextActivity, and only
 * the "from_key" extra differs between them.
 */
package com.pelrelio.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.login.AgreementTextActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.netconfig.NetConfig;
import com.pelrelio.netconfig.NetConfigManager;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.Logger;

public class ActivityAbout extends BaseActivity {
    private PopupWindow popupWindow;

    private TextView contactInfoView;
    private TextView appNameView;
    private String contactEmail = "Email:support@service.example";

    private AboutHandler aboutHandler;


    private static class AboutHandler extends WeakHandler<ActivityAbout> {

        AboutHandler(ActivityAbout owner) {
            super(owner);
        }

        @Override
        public void handleMessage(ActivityAbout context, Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    private NetConfig countryConfig;
    private String companyAddress = "Sample Rd Springfield, CA 00000 \n" +
            "Tel: (000)-000-0000 \n" +
            "Fax: (000)-000-0001 \n" +
            "Email: support@store.example \n" +
            "Copyright © 2019 Sample Company. All Rights Reserved";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account check runs before setContentView, so without an account the screen finishes
        // without inflating any views.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        String country = xmSystem.xmGetUserLoginCountry();
        // A null or empty login country falls back to "CN", so NetConfigManager always receives a
        // country code.
        country =  TextUtils.isEmpty(country) ? "CN" : country;
        countryConfig = NetConfigManager.getInstance(this,country);
        setContentView(R.layout.activity_about);
        aboutHandler = new AboutHandler(this);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.about);
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.tv_privacy);
        setClickableById(R.id.tv_agreement);
        contactInfoView = (TextView) findViewById(R.id.tv_contact_information);
        // contactInfoView is looked up before this guard, but the version and contact text are
        // filled in only when an account exists.
        if(xmSystem.xmGetCurAccount()==null){
            return;
        }

        // If getVersionName returned "2.3.1", versionName would be "v2.3.1", which is then
        // substituted into the current_version format string.
        String versionName = "v" + AppUtils.getVersionName(this);
        Logger.log("Version", "---------nowversion " + versionName);
        appNameView = (TextView) findViewById(R.id.about_appname);
        appNameView.setText(String.format(getString(R.string.current_version),versionName));
        contactInfoView.setText(contactEmail);

        contactInfoView.setText(contactEmail);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onEvent(int viewId) {
        switch (viewId) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.cancel:
                popupWindow.dismiss();
                break;
            case R.id.tv_agreement:
                Intent intentAgreement = new Intent(this, AgreementTextActivity.class);
                // The "from_key" value is the only thing telling AgreementTextActivity whether to
                // show the agreement or the privacy text.
                intentAgreement.putExtra("from_key", "from_agreement");
                startActivity(intentAgreement);
                overrideEnterAnim();
                break;
            case R.id.tv_privacy:
                Intent intentPrivacy = new Intent(this, AgreementTextActivity.class);
                intentPrivacy.putExtra("from_key", "from_privacy");
                startActivity(intentPrivacy);
                overrideEnterAnim();
                break;
        }
    }
}
