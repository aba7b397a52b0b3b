/*
 * Shows the message settings screen. Three switches store their states in a private
 * SharedPreferences file: receiving messages, sound playback and keeping the screen on. Turning
 * the message switch on or off also registers or unregisters the current user with the
 * application's push registrar. Two rows open the notification-listener and system-notification
 * settings through ActivityLauncher. The screen also shows whether system notifications are
 * enabled and a label for the account's push token type. Every piece of setup runs once in
 * onCreate, after the check for a signed-in account.
 */
package com.pelrelio.activity.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.ActivityLauncher;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.myutil.NotificationUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.ClickListenerWrapper;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.sys.XmSystemImpl;

public class ActivityAppSetting extends BaseActivity {

    private PwSwitch xgPushSwitch;  //接收消息开关
    private SharedPreferences preferences;  //用来存开关的状态
    private PwSwitch soundSwitch;   //声音播放开关
    private PwSwitch screenBandSwitch;  //屏幕常亮开关

    private LinearLayout notificationListenerLayout;
    private LinearLayout systemNotificationLayout;
    private AutoFitTextView systemNotificationState;
    private TextView pushTypeView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);

        // The layout is inflated before this check, so a missing account still inflates the views
        // but returns before any of them is wired up.
        if(xmSystem.xmGetCurAccount()==null){
            finish();
            return;
        }

        // All three switch keys live in this preference file and default to true, so on a first
        // launch every switch starts in the on state.
        preferences = getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);
        setTitleRes(R.string.message_setting);
        setClickableById(R.id.btn_bar_back);

        //接收消息开关控制
        xgPushSwitch = (PwSwitch) findViewById(R.id.am_switch);
        xgPushSwitch.setState(preferences.getBoolean("xg_push_switch",true));
        xgPushSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean state) {
                if(state){  //打开开关，则接收
                    // commit writes the flag synchronously, so it is saved before push
                    // registration for the current user begins.
                    preferences.edit().putBoolean("xg_push_switch",true).commit();
                    PelrelioApplication.getInstance().getPushRegistrar().register(PelrelioApplication.getInstance().getCurrentUser());
                }else{  //关闭开关，则不接收
                    // Switching off saves false and unregisters from push, which reverses what the
                    // on branch did.
                    preferences.edit().putBoolean("xg_push_switch",false).commit();
                    PelrelioApplication.getInstance().getPushRegistrar().unregister();

                }
            }
        });

        //声音播放开关
        soundSwitch = (PwSwitch) findViewById(R.id.sound_switch);
        // The sound switch only records its flag here, and nothing on this screen acts on it.
        soundSwitch.setState(preferences.getBoolean("sound_play_switch",true));
        soundSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean state) {
                if(state){
                    preferences.edit().putBoolean("sound_play_switch",true).commit();
                }else{
                    preferences.edit().putBoolean("sound_play_switch",false).commit();
                }
            }
        });

        //屏幕常亮开关
        screenBandSwitch = (PwSwitch) findViewById(R.id.screen_switch);
        // Like the sound switch, this only saves the keep-screen-on flag.
        screenBandSwitch.setState(preferences.getBoolean("screen_band_switch",true));
        screenBandSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean state) {
                if(state){
                    preferences.edit().putBoolean("screen_band_switch",true).commit();
                }else{
                    preferences.edit().putBoolean("screen_band_switch",false).commit();
                }
            }
        });

        //通知栏监听设置监听器
        notificationListenerLayout = (LinearLayout) findViewById(R.id.vNotificationListener);
        notificationListenerLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openNotificationListenerSettings(self);
            }
        }));

        //设置SysNotification监听器
        systemNotificationLayout = (LinearLayout) findViewById(R.id.vSysNotification);
        systemNotificationState = (AutoFitTextView) findViewById(R.id.vSysNotifiState);
        systemNotificationLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openSystemNotificationSettings(self);
            }
        }));
        // The result is shown as the literal text "true" or "false".
        boolean flag = NotificationUtils.areNotificationsEnabled(getApplicationContext());
        systemNotificationState.setText(""+flag);

        //设置token options 显示
        int type = XmSystemImpl.getInstance().xmGetCurAccount().getmTokenType();
        // This reads the account again through XmSystemImpl and relies on the check at the top
        // having found a signed-in account.
        String typeStr = "";
        // Token type 1 and type 2 each get a fixed label, and any other value, including 0, shows
        // "BD".
        if(type == 1){
            typeStr = "信鸽";
        }else if(type == 2){
            typeStr = "google";
        }else{
            typeStr = "BD";
        }

        pushTypeView = (TextView) findViewById(R.id.vPushType);
        pushTypeView.setText(typeStr);
    }


    @Override
    protected void onEvent(int viewId) {
        // Only the back button goes through onEvent, because the switches and rows above use their
        // own listeners.
        switch (viewId) {
            case R.id.btn_bar_back:    //点击返回
                onBackPressed();
                break;
        }
    }
}
