/*
 * Hosts the manual device-binding screen, with two tabs, smart mode and AP mode, that swap
 * SmartBindManualFragment and ApBindManualFragment into one container. onCreate reads BindParams
 * from the intent extras. For bind ways 2, 5 and 7 it does not build the tabs: it opens another
 * screen and passes that screen's result code back to its own caller. Otherwise it wires the tab
 * listeners, shows the smart tab and registers for logout events, which back out of the screen.
 * onDestroy removes that registration. showApMode lets a caller switch to the AP tab through the
 * ManualModeListener interface.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.ClickListenerWrapper;
import com.nordaren.core.event.XmSysEvent;

public class BindManualActivity extends BaseActivity implements ManualModeListener {
    TabViewHolder views;
    /**
     * Read once from the intent in onCreate. Every fragment created later gets this same object
     * through newInstance.
     */
    BindParams bindParams;

    protected void initListeners() {
        views.backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A tab tap both restyles the tabs and replaces the fragment. Tapping the tab already
        // shown still swaps in a new instance.
        views.smartTab.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                showFragment(0);
            }
        }));
        views.apTab.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                showFragment(1);
            }
        }));
    }

    @Override
    public void showApMode() {
        // Does the same as tapping the AP tab, so the styling and the page stay in step.
        selectTab(1);
        showFragment(1);
    }

    /**
     * Tab 0 means smart and tab 1 means AP. The chosen tab gets primary-colour text on a white
     * background, and the other gets white text with no background. Any other value leaves both as
     * they were.
     */
    public void selectTab(int tab) {
        Resources res = getResources();
        switch (tab) {
            case 0:
                views.smartTab.setTextColor(res.getColor(R.color.color_primary));
                views.smartTab.setBackgroundColor(res.getColor(R.color.color_white));
                views.apTab.setTextColor(res.getColor(R.color.color_white));
                views.apTab.setBackground(null);
                break;
            case 1:
                views.smartTab.setTextColor(res.getColor(R.color.color_white));
                views.smartTab.setBackground(null);
                views.apTab.setTextColor(res.getColor(R.color.color_primary));
                views.apTab.setBackgroundColor(res.getColor(R.color.color_white));
                break;
            default:
                break;
        }
    }

    public void showFragment(int tab) {
        FragmentManager mgr = this.getSupportFragmentManager();
        FragmentTransaction trans = mgr.beginTransaction();
        // Set before replace so the slide-in and slide-out animations apply to this swap.
        trans.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        switch (tab) {
            case 0:
                trans.replace(R.id.vFragContainer, SmartBindManualFragment.newInstance(bindParams));
                break;
            case 1:
                trans.replace(R.id.vFragContainer, ApBindManualFragment.newInstance(bindParams));
                break;
            default:
                break;
        }
        // For a tab value other than 0 or 1 this commits an empty transaction, and the current
        // page stays.
        trans.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_bind_manual);
        views = new TabViewHolder(getWindow().getDecorView());

        bindParams = new BindParams();
        bindParams.fromBundle(getIntent().getExtras());
        // Wired, sub-device and 4G ways have no page here: they go on to their own screens, whose
        // result this screen hands back to its caller.
        if (openWayScreen()) {
            return;
        }

        // The right title button is hidden with INVISIBLE, so it still keeps its place in the
        // title bar layout.
        views.rightButton.setVisibility(View.INVISIBLE);
        views.smartTab.setText(R.string.iot_smart_mode);
        views.apTab.setText(R.string.iot_ap_mode);
        initListeners();
        selectTab(0);
        showFragment(0);
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
    }

    private boolean openWayScreen() {
        // Shared by all three ways: whatever result code the opened screen returns is set on this
        // activity, which then finishes. The caller sees that code as if this screen had produced
        // it.
        BaseActivity.ActivityResultListener handOn = new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, android.content.Intent data) {
                setResult(resultCode);
                finish();
            }
        };
        switch (bindParams.bindWay) {
            case 2:
                // Way 2 opens its screen without the bind parameters. Ways 5 and 7 pass them on.
                Navigator.openBindWireSearchDevice(self, handOn);
                return true;
            case 5:
                Navigator.openBaseStationSearchSub(self, bindParams, handOn);
                return true;
            case 7:
                Navigator.openBind4gActivity(self, bindParams, handOn);
                return true;
            default:
                // Returning false lets onCreate go on and build the two-tab manual page.
                return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so teardown finishes. This also covers the
        // path where onCreate returned before registering.
        try {
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception ex) {
        }
    }

    private static class TabViewHolder {
        private RelativeLayout rootLayout;
        private ImageButton backButton;
        private AutoFitTextView smartTab;
        private AutoFitTextView apTab;
        private ImageButton rightButton;
        private FrameLayout fragContainer;

        /**
         * All views come from the decor view once, after setContentView, so the ids must be in the
         * iot_bind_manual layout.
         */
        public TabViewHolder(View root) {
            rootLayout = (RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.vLeft);
            smartTab = (AutoFitTextView) root.findViewById(R.id.vTab0);
            apTab = (AutoFitTextView) root.findViewById(R.id.vTab1);
            rightButton = (ImageButton) root.findViewById(R.id.vRight);
            fragContainer = (FrameLayout) root.findViewById(R.id.vFragContainer);

        }
    }

    /**
     * Set up when the field is declared, so it already exists when onCreate registers it.
     */
    private XmSysEvent.LogoutedListener logoutListener = new XmSysEvent.LogoutedListener() {
        @Override
        public void onLogouted(String errType, String errMessage) {
            // Posted through uiHandler rather than called inside the callback, so onBackPressed
            // runs as a separate step on that handler.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    };
}
