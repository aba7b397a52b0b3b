/*
 * Runs the login screen: it binds the account and password fields and the saved-account dropdown,
 * then starts one of three login kinds (cloud account, demo, local) and opens the main screen on
 * success. A login request is posted as a message to looperHandler, where LoginMessageCallback
 * calls the matching xmSystem login. Success callbacks post to the LoginHandler ("handler"), which
 * saves the account, runs a second IoT sign-in and calls gotoMain. The fields loginCancelled,
 * loginStartTime and firstErrorTime are shared by every retry chain. Cancelling the loading dialog
 * sets loginCancelled, and the elapsed-time fields bound how long failures keep being retried.
 * Most buttons need a stored country first; without one they show the relocate dialog.
 */
package com.pelrelio.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.LocationParams;
import com.pelrelio.activity.test.CheckIpTestActivity;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.FeatureFlags;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.network.region.RegionHelper;
import com.pelrelio.netconfig.NetConfig;
import com.pelrelio.netconfig.NetConfigManager;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.model.LoginInfo;
import com.pelrelio.myutil.permission.PermissionCallback;
import com.pelrelio.myutil.prefs2.LoginPrefs;
import com.pelrelio.service.XmInitMsgService;
import com.pelrelio.service.XmLogUploadService;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.exception.XmErrorException;
import com.nordaren.core.exception.XmMessageException;
import com.nordaren.core.exception.XmStatusException;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.LooperHandlerFactory;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.net.NetCallbackAdapter;
import com.nordaren.utils.net.NetProcessor;
import com.nordaren.utils.net.NetResult;
import com.nordaren.utils.net.NetTask;
import com.nordaren.utils.timer.RepeatTimer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the ErrHandler for login errors and as a PermissionCallback, registered in onCreate
 * and removed in onDestroy.
 */
public class LoginActivity extends BaseActivity implements ErrHandler,
        PermissionCallback {
    /**
     * What codes. CLOUD_LOGIN, DEMO_LOGIN and LOCAL_LOGIN go through looperHandler to
     * LoginMessageCallback. CLOUD_LOGIN_SUCESS, DEMO_LOGIN_SUCESS and MSG_SHOW_RELOCATE_DIALOG go
     * through handler to LoginHandler. The values must stay distinct because both switches key on
     * msg.what.
     */
    private static final int CLOUD_LOGIN = 0;
    private static final int CLOUD_LOGIN_SUCESS = 1;
    private static final int DEMO_LOGIN = 2;
    private static final int DEMO_LOGIN_SUCESS = 3;
    private static final int LOCAL_LOGIN = 4;
    private static final int MSG_SHOW_RELOCATE_DIALOG = 5;

    /**
     * Shared by the register and forgot-password screens; onActivityResult reacts only when the
     * result code is RESULTCODE_REGISTER_SUC.
     */
    private static final int REQUESTCODE = 100;
    private static final int RESULTCODE_REGISTER_SUC = 101;
    /**
     * Holds keyCountryPolitical, the country gate checked before most actions, and
     * AppConstants.KEY_ACCOUNT, the account autoLogin tries to fill.
     */
    private SharedPreferences prefs;

    private View alphaView;
    private LinearLayout bottomLayout;
    private Button loginButton;
    private View seePasswordView;
    private ImageButton clearButton;
    private ImageButton accountSpinnerButton;
    private AutoCompleteTextView accountText;

    private PasswordText passwordText;

    private AccountSpinnerAdapter accountAdapter;
    private MessageDialog progressDialog;

    /**
     * Set true by saveAccount and fillFromIntent and reset by onRestart and by a dropdown pick.
     * autoLogin overwrites it from LoginPrefs before deciding whether to log in.
     */
    private boolean rememberAccount;
    private boolean seePasswordCheckBox;
    private IAccountDao accountDao;
    private List<DbXmAccount> savedAccounts;
    private SurfaceView videoView;
    private String videoFileName = "login_vedio.mp4";

    private MediaPlayer mediaPlayer;
    private LinearLayout localLoginLayout;
    /**
     * Set true after the password is filled by code. The password watcher then replaces the whole
     * field with only the newly typed characters, and any edit of the account field clears the
     * password.
     */
    private boolean suppressPasswordWatch = false;// 密码为自动填入时为true，再次输入会替换整个密码

    private Handler handler;
    private long[] mHits;
    private LoginMessageCallback handlerCallback;
    /**
     * Set only by gotoMain; onKeyUp checks it so a back double-press after success does not exit
     * the app.
     */
    boolean loggedIn;
    /**
     * Set when the loading dialog is dismissed and reset to false by every sendDelayed* call.
     * Retry paths read it to decide whether to queue another attempt.
     */
    private boolean loginCancelled;
    private LoadingCancelListener loadingListener;

    private NetworkInfo2 netUtils;

    /**
     * Time of the first error in a consecutive run of 1201 errors. Those errors are retried for up
     * to 14000 ms from this point. It is 0 when no run is active.
     */
    private long firstErrorTime = 0;
    /**
     * Time of the first failure in the current retry chain; it is set on error, not when the
     * attempt starts. Failures stop being retried 20000 ms after it, and each chain end resets it
     * to 0.
     */
    private long loginStartTime = 0;
    private List<String> accountNames;
    private AccountDeleteListener deleteListener;
    /**
     * 退出App的逻辑
     */
    private boolean exitPending;
    /**
     * Clears exitPending when it fires. onKeyUp restarts it with 2500 ms on every back press, so
     * the exit window always counts from the latest press.
     */
    RepeatTimer exitTimer = new RepeatTimer(false) {

        @Override
        public void onTriggered() {
            exitPending = false;
        }
    };
    private CountryChoiceReceiver countryReceiver;
    /**
     * Network config for the stored country, or for "CN" when none is stored yet.
     */
    private NetConfig countryConfig;


    /**
     * 登录等待框取消监听器
     *
     */
    private class LoadingCancelListener implements LoadingDialog.DismissListener {

        @Override
        public void onDismiss(LoadingDialog dialog) {
            // The flag is set at once so the in-flight attempt's onErr stops retrying. Removing
            // the listener is delayed 2000 ms through handler.
            loginCancelled = true;
	        handler.postDelayed(() -> removeLoadingListener(loadingListener), 2000);
        }

    }

    /**
     * Handles the success and relocate messages; each handleMessage call receives the activity as
     * a parameter rather than reading an outer reference.
     */
    private static class LoginHandler extends WeakHandler<LoginActivity> {
        LoginHandler(LoginActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(final LoginActivity activity, Message msg) {
            switch (msg.what) {
                // Runs after a cloud login succeeds: obj carries the credentials and arg1 the user
                // id. The account is saved first, then a second IoT login runs with the same
                // credentials and region. In all three outcomes (IoT login fails, sign-in fails,
                // sign-in succeeds) the loading dialog is removed and the main screen opens.
                case CLOUD_LOGIN_SUCESS:
                    activity.removeLoadingListener(activity.loadingListener);
                    final AccountInfo info = (AccountInfo) msg.obj;
                    activity.saveAccount(msg.arg1, info.username, info.password);
                    // Region mode and country are read here and captured by the thread, so the IoT
                    // login uses the same region values as the preceding call.
                    int regionMode = RegionHelper.getRegionMode(activity.self);
                    String countryCode = RegionHelper.getCountryByMode(activity.self, regionMode);
                    // The IoT login and sign-in run on a new thread so handleMessage returns at
                    // once; gotoMain is then called from the listener callbacks.
                    new Thread(new Runnable() {

                        @Override
                        public void run(){
                            activity.xmSystem.xmIotLogin(info.username, info.password,
                                    countryCode, regionMode, new OnXmListener() {

                                        @Override
                                        public void onSuc(Object o) {
                                            onLoggedIn((XmAccount) o);
                                        }

                                        @Override
                                        public void onErr(XmErrInfo arg0) {
                                            activity.removeLoadingListener(activity.loadingListener);
                                            activity.gotoMain();
                                        }

                                        public void onLoggedIn(XmAccount newAccount) {
                                            activity.xmSystem.xmIotMgrSignIn(new OnXmSimpleListener() {
                                                @Override
                                                public void onErr(XmErrInfo arg0) {
                                                    // A failed manager sign-in logs out of the IoT
                                                    // session before moving on, so no half-finished IoT
                                                    // login is left when the main screen opens.
                                                    activity.xmSystem.xmIotLogout();
                                                    activity.removeLoadingListener(activity.loadingListener);
                                                    activity.gotoMain();

                                                }

                                                @Override
                                                public void onSuc() {
                                                    activity.removeLoadingListener(activity.loadingListener);
                                                    activity.gotoMain();

                                                }
                                            });
                                        }
                                    });
                        }
                    }).start();
                    break;
                // loginDemo already removed the loading dialog before posting this, so only
                // navigation is left.
                case DEMO_LOGIN_SUCESS:
                    activity.gotoMain();
                    break;

                case MSG_SHOW_RELOCATE_DIALOG:
                    activity.showRelocateDialog();
                    break;
            }
        }

    }

    /**
     * Listens for the country-choice request broadcast. It stops any loading and routes the
     * relocate dialog through handler so the dialog is built in handleMessage. It is registered
     * not-exported in onCreate and unregistered in onDestroy.
     */
    private class CountryChoiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.Logger2.d("AAAAAEEEEE", "onReceive GOTO_CHOISE_COUNTRY_ACTION");
            if (intent.getAction().equals("GOTO_CHOISE_COUNTRY_ACTION")) {
                removeLoadingListener(loadingListener);
                handler.sendEmptyMessage(MSG_SHOW_RELOCATE_DIALOG);
            }
        }
    }

    /**
     * Fields are created here, before onCreate. The handler, cancel listener and delete listener
     * therefore exist before any view callback or receiver can use them.
     */
    public LoginActivity() {
        super();
        exitPending = false;
        loggedIn = false;
        loginCancelled = false;// 初始设置
        handler = new LoginHandler(this);
        // Five slots are allocated here and nothing else in this class reads or writes mHits.
        mHits = new long[5];
        loadingListener = new LoadingCancelListener();
        accountNames = new ArrayList<String>();
        deleteListener = new AccountDeleteListener();
        handlerCallback = new LoginMessageCallback();
    }

    /**
     * Builds a non-cancellable dialog whose text embeds two clickable terms, the agreement and the
     * privacy policy. Each term opens AgreementTextActivity with a from_key naming which one.
     * Agree stores FirstShowPrivacy=false and AgreePrivacyAndAgreement=true; cancel acts like
     * Back. Showing goes through runOnUiThread, so the method may be called from any thread.
     */
    private void showPrivacyDialog() {
        MessageDialog dialog = new MessageDialog(self);
        dialog.hideTitleLines();
        View view = LayoutInflater.from(self).inflate(R.layout.privacy_agreement_dialog_content, null);
        TextView tvContent = view.findViewById(R.id.tv_content2);
        //使用协议
        String key1 = getResources().getString(R.string.software_agreement);
        //隐私政策
        String key2 = getResources().getString(R.string.privacy_policies);
        // The string resource is a template that takes the two terms in order. The spans below
        // find the terms in the formatted result rather than assuming fixed offsets.
        String text = String.format(getResources().getString(R.string.privacy_and_agreement_content2), key1, key2);
        // indexOf gives the first occurrence of each term; every span range below starts there and
        // spans that term's length.
        int location_s = text.indexOf(key1);
        int location_e = text.indexOf(key2);
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_blue));
        //给协议文本颜色
        spannableString.setSpan(redSpan, location_s, location_s + key1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //给隐私政策颜色
        spannableString.setSpan(redSpan, location_e, location_e + key2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan click_user_policy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.Logger2.d("LoginActivityTAG", "点击使用协议");
                Intent intent = new Intent(self, AgreementTextActivity.class);
                intent.putExtra("from_key", "from_agreement");
                startActivity(intent);
                overrideEnterAnim();
            }
        };
        ClickableSpan click_provider_policy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.Logger2.d("LoginActivityTAG", "点击隐私政策");
                Intent intent = new Intent(self, AgreementTextActivity.class);
                intent.putExtra("from_key", "from_privacy");
                startActivity(intent);
                overrideEnterAnim();
            }
        };
        // The clickable spans cover exactly the coloured ranges. They only receive taps because
        // LinkMovementMethod is set on the TextView next.
        spannableString.setSpan(click_user_policy, location_s, location_s + key1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(click_provider_policy, location_e, location_e + key2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tvContent.setText(spannableString);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setCustomContent(view);
        dialog.setOkButton(
                R.string.privacy_and_agreement_agree,
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        putBooleanPref("FirstShowPrivacy", false);
                        putBooleanPref("AgreePrivacyAndAgreement", true);
                    }
                });
        dialog.setCancelButton(
                R.string.temporarily_not_used,
                new CancelCallback() {
                    @Override
                    public void onCancel() {
                        onBackPressed();
                    }
                });

        // The dialog cannot be dismissed with Back, so one of the two buttons must be chosen.
        dialog.setCancelable(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Order matters. Views are bound in onLoadCancel right after setContentView and before any
     * code that touches accountText or passwordText. If xmSystem already has a current account the
     * screen goes straight to the main screen; the receiver is then never registered, which the
     * null check in onDestroy covers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this,XmLogUploadService.class));
        // The same preferences file is re-read by onClick, setAccountHint and
        // AccountDeleteListener; they all use keyCountryPolitical and KEY_ACCOUNT from it.
        prefs = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        String countryPolitical =prefs.getString("keyCountryPolitical","");
        // The "CN" default only feeds NetConfigManager. The check further down re-reads the raw
        // preference, so with no stored country the init service and auto login still do not
        // start.
        if(TextUtils.isEmpty(countryPolitical)){
            countryPolitical = "CN";
        }
        LogUtil.Logger2.d("AAAAAAAAAA", "countrypolitial:"+countryPolitical+"...."+ Environment.getExternalStorageDirectory().getAbsolutePath());
        countryConfig = NetConfigManager.getInstance(this, countryPolitical);
        netUtils = new NetworkInfo2(this);
        // Connects looperHandler to LoginMessageCallback. Every sendDelayed* method depends on
        // this to get its CLOUD_LOGIN, DEMO_LOGIN or LOCAL_LOGIN message handled.
        resetLooperHandlerWithCallback(handlerCallback);
        // Debug builds and other builds use different layouts; both must define every id that
        // onLoadCancel looks up.
        if (FeatureFlags.isDebugBuild(this)) {
            setContentView(R.layout.activity_login_v2);
        } else {
            setContentView(R.layout.activity_login_custom);
        }
        this.accountDao = DbAccessor.getAccountDao(this);
        onLoadCancel();
        if (xmSystem.xmGetCurAccount() != null) {
            gotoMain();
            return;
        }

        this.addPermissionListener(this);
        // Auto login and the init service start only when a country is stored. When
        // AppConstants.runMode is 2 this branch only logs; any other value loads saved accounts
        // and may start autoLogin.
        if(!TextUtils.isEmpty(prefs.getString("keyCountryPolitical",""))){
            startService(new Intent(this,XmInitMsgService.class));
            if (AppConstants.runMode == 2) {
                LogUtil.Logger2.info("TestService", "@LoginActivity=="+"bindService"+"==");
            } else {
                LogUtil.Logger2.d("12345","smartlogin");
                initAccountAndLogin();
            }
        }

        setAccountHint();
        countryReceiver = new CountryChoiceReceiver();
        IntentFilter countryIF = new IntentFilter("GOTO_CHOISE_COUNTRY_ACTION");
        ContextCompat.registerReceiver(this, countryReceiver, countryIF, ContextCompat.RECEIVER_NOT_EXPORTED);
        LogUtil.Logger2.d("qiehuanfuwuqi", "LoginActivity -> onCreate 2");
        // One-shot relogin request. The flag is cleared at once so recreating the screen does not
        // relogin again. Credentials come from the preferences written after the last cloud login,
        // where the "username" key holds the name and that name is the key of its password.
        if (getBooleanPref("NeedReLogin", false)) {
            addLoadingListener(loadingListener);
            putBooleanPref("NeedReLogin", false);
            String value = getStringPref("username", "");
            String password = getStringPref(value, "");
            LogUtil.Logger2.d("LoginActivityTAG", "username:" + value);
            // If either the name or the password is missing, the loading dialog is removed and no
            // login is queued.
            if (value.equals("") || password.equals("")) {
                removeLoadingListener(loadingListener);
            } else {
                accountText.setText(value);
                passwordText.setText(password);
                // After 2500 ms loginFromSavedData runs. It logs in from LoginPrefs, not from the
                // two fields just filled, so those fields are only for display.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginFromSavedData();
                    }
                }, 2500);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (xmSystem.xmGetCurAccount() != null) {
            gotoMain();
            return;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen clears the remember state; a later successful login or
        // registration sets it again.
        rememberAccount = false;
    }

    @Override
    public boolean handle(int errorType, int errorCode) {
        switch (errorCode) {
            case 102:
                ToastUtils.show(this, R.string.the_account_is_not_exist);
                return true;
            case 104:
                ToastUtils.show(this, R.string.incorrect_password);
                return true;
            case 1201:
                ToastUtils.show(this, R.string.this_account_has_been_logged_on_another_device);
                return true;
        }
        return false;
    }

    /**
     * Binds every view and listener on the screen. The login button starts disabled and stays so
     * until the password reaches six characters. Video views are bound only in test builds, so
     * there videoView stays null and playVideo is only reached through the surface callback
     * registered here.
     */
    private void onLoadCancel() {
        localLoginLayout = (LinearLayout) findViewById(R.id.local_login);// 从云台本地登录
        localLoginLayout.setVisibility(View.GONE);
        int flag = getWindow().getAttributes().softInputMode;
        if (FeatureFlags.isTestBuild(this)) {
            videoView = (SurfaceView) findViewById(R.id.login_video);
            videoView.getHolder().setKeepScreenOn(true);
            videoView.getHolder().addCallback(new VideoSurfaceCallback());
            alphaView = findViewById(R.id.view_alpha_view);
            bottomLayout = (LinearLayout) findViewById(R.id.lin_bottom);
        }
        // The ids passed to setClickableById are the ones handled by the onClick switch below; the
        // returned views are cast to their concrete types.
        loginButton = (Button) setClickableById(R.id.btn_login_login);
        loginButton.setClickable(false);
        setClickableById(R.id.btn_login_experience);
        setClickableById(R.id.btn_local_login);
        TextView tv_login_register = (TextView) setClickableById(R.id.btn_login_register);
        tv_login_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        tv_login_register.getPaint().setAntiAlias(true);// 抗锯齿
        setClickableById(R.id.btn_login_forget_psw);
        setClickableById(R.id.btn_login_problem_feedback);

        Button check = (Button) setClickableById(R.id.check_ip);
        seePasswordView = setClickableById(R.id.cb_see_psw);

        clearButton = (ImageButton) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountText.setText("");
                passwordText.setText("");
            }
        });
        accountSpinnerButton = (ImageButton) findViewById(R.id.account_spinner);
        accountSpinnerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With text in the field, filter(null) lifts any active filter and the adapter is
                // re-attached so the full saved list drops down. With an empty field, or before
                // loadAccountsAsync has built an adapter, it only opens whatever dropdown is
                // attached.
                if (accountAdapter != null
                        && StringUtil.isNotEmpty(accountText.getText().toString())) {
                    accountAdapter.getFilter().filter(null);
                    accountText.setAdapter(accountAdapter);
                    accountText.showDropDown();
                } else {
                    accountText.showDropDown();
                }
            }
        });

        passwordText = (PasswordText) findViewById(R.id.et_login_password);
        // Forced to false, so the masked input type below is always the start state and the first
        // eye tap switches to visible.
        seePasswordCheckBox = false;
        if(seePasswordCheckBox){
            passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Password watcher. In normal mode it keeps the cursor at the end and enables login once
        // the text has six or more characters. After a filled-in password (suppressPasswordWatch
        // true) the first edit keeps only what was appended. Example: filled "secret1", the user
        // types "x", so onTextChanged sees "secret1x" and pendingText becomes "x", and
        // afterTextChanged leaves just "x". If the edit was not an append, pendingText stays ""
        // and the field is cleared.
        passwordText.addTextChangedListener(new TextWatcher() {
            private String previousText = "";
            private String pendingText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (suppressPasswordWatch) {
                    String temp = s.toString();
                    // Only an append to the recorded old text sets pendingText; for any other edit
                    // it stays "".
                    if (temp.startsWith(previousText)) {
                        pendingText = temp.substring(previousText.length(),
                                temp.length());
                    }
                }
                // Six or more characters enable the button; for example, five characters leave it
                // disabled with the disabled background.
                if (!(s.length() < 6)) {
                    loginButton.setClickable(true);
                    loginButton.setBackground(getResources().getDrawable(
                            R.drawable.sel_v2_button));
                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackground(getResources().getDrawable(
                            R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (suppressPasswordWatch) {
                    previousText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is cleared before s.clear() and s.append(), so the watcher calls those
                // edits trigger take the normal branch instead of replacing the text again.
                if (suppressPasswordWatch) {
                    suppressPasswordWatch = false;
                    s.clear();
                    s.append(pendingText);
                    pendingText = "";
                    Editable etext = s;
                    if (etext instanceof Spannable) {
                        Spannable spanText = etext;
                        Selection.setSelection(spanText, spanText.length());
                    }
                    // The eye toggle, hidden while a filled-in password was shown, comes back once
                    // the user types their own password.
                    seePasswordView.setVisibility(View.VISIBLE);
                } else {
                    Editable etext = s;
                    if (etext instanceof Spannable) {
                        Spannable spanText = etext;
                        Selection.setSelection(spanText, spanText.length());
                    }
                }
            }
        });

        accountText = (AutoCompleteTextView) findViewById(R.id.et_login_account);
        accountText
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // The clear button is shown only while the account field has focus and
                        // holds text; losing focus always hides it.
                        if (hasFocus) {
                            if (!TextUtils.isEmpty(accountText.getText()
                                    .toString()))
                                clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.GONE);
                        }

                    }
                });
        // Returns false so every key still reaches the field's default handling.
        accountText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                event.getAction();
                return false;
            }
        });
        accountText
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The name is read from the row's tv_account view, not from the adapter.
                        // fillSavedAccount then looks up the stored password for it, and
                        // rememberAccount is reset so the pick alone never triggers auto login.
                        TextView tv = (TextView) view.findViewById(R.id.tv_account);
                        String username = tv.getText().toString();
                        fillSavedAccount(username);
                        rememberAccount = false;
                        Editable etext = null;
                        // etext stays null when the field has no focus, and the instanceof check
                        // then skips the cursor move.
                        if (accountText.isFocused()) {
                            etext = accountText.getText();
                        }
                        if (etext instanceof Spannable) {
                            Spannable spanText = etext;
                            Selection.setSelection(spanText, spanText.length());
                        }
                        hideSoftInput();
                    }

                });
        accountText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text makes the clear button invisible; text only shows it while the field
                // has focus.
                if (TextUtils.isEmpty(s.toString())) { // 当搜索框中一有内容，就显示出删除按钮
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    if (accountText.hasFocus())
                        clearButton.setVisibility(View.VISIBLE);
                }

                // Editing the account after a filled-in password clears that password, so a stored
                // password is never left next to a different name.
                if (suppressPasswordWatch) {
                    passwordText.setText("");
                    suppressPasswordWatch = false;
                }

            }
        });

    }

    /**
     * Plays the bundled login video muted and looping on videoView's surface. A missing asset or
     * failure to open it returns silently with no player. prepare() is synchronous and runs on
     * whatever thread calls surfaceCreated.
     */
    private void playVideo() throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        String path = videoFileName;
        AssetFileDescriptor fd = null;
        try {
            fd = getAssets().openFd(path);
            if (null == fd) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 设置播放视频静音
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                fd.getLength());
        mediaPlayer.setDisplay(videoView.getHolder());
        mediaPlayer.setLooping(true);
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_login://登录
                if (TextUtils.isEmpty(prefs.getString("keyCountryPolitical", ""))) {
                    handler.sendEmptyMessage(MSG_SHOW_RELOCATE_DIALOG);
                    return;
                }
                if(!xmSystem.isInited()){
                    startService(new Intent(this,XmInitMsgService.class));
                }
                checkAndLogin();
                break;
            case R.id.btn_login_experience://游客登录
                if (TextUtils.isEmpty(prefs.getString("keyCountryPolitical", ""))) {
                    handler.sendEmptyMessage(MSG_SHOW_RELOCATE_DIALOG);
                    return;
                }
                if(!xmSystem.isInited()){
                    startService(new Intent(this,XmInitMsgService.class));
                }
                // The loading dialog is attached before the demo login is queued, so a dismissal
                // during the first attempt already counts as a cancel.
                addLoadingListener(loadingListener);
                startExperienceLogin();
                break;
            case R.id.btn_local_login://本地登录
                if (TextUtils.isEmpty(prefs.getString("keyCountryPolitical", ""))) {
                    handler.sendEmptyMessage(MSG_SHOW_RELOCATE_DIALOG);
                    return;
                }
                if(!xmSystem.isInited()){
                    startService(new Intent(this,XmInitMsgService.class));
                }
                localLogin();
                break;

            case R.id.btn_login_register://注册
                if (TextUtils.isEmpty(prefs.getString("keyCountryPolitical", ""))) {
                    handler.sendEmptyMessage(MSG_SHOW_RELOCATE_DIALOG);
                    return;
                }
                if(!xmSystem.isInited()){
                    startService(new Intent(this,XmInitMsgService.class));
                }
                gotoRegister();
                break;
            case R.id.btn_login_forget_psw://忘记密码
                if (TextUtils.isEmpty(prefs.getString("keyCountryPolitical", ""))) {
                    handler.sendEmptyMessage(MSG_SHOW_RELOCATE_DIALOG);
                    return;
                }
                if(!xmSystem.isInited()){
                    startService(new Intent(this,XmInitMsgService.class));
                }
                gotoForgetPassword();
                break;
            case R.id.cb_see_psw://密码可见
                // Toggles between masked and visible input and swaps the eye icon to match;
                // seePasswordCheckBox records which state is shown.
                if (seePasswordCheckBox) {
                    v.setBackground(getResources().getDrawable(
                            R.drawable.unshowpsw));
                    passwordText
                            .setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    seePasswordCheckBox = false;
                } else if (!seePasswordCheckBox) {
                    v.setBackground(getResources().getDrawable(
                            R.drawable.showpsw));
                    passwordText
                            .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    seePasswordCheckBox = true;
                }
                break;
            case R.id.btn_video_help:
                LogUtil.Logger2.d("LoginActivityTAG", "btn_video_help");
                Intent intent1 = new Intent(self, ActivityManual.class);
                intent1.putExtra("index", "Add_Device");
                startActivity(intent1);
                overrideEnterAnim();
                break;
            case R.id.btn_login_problem_feedback://反馈问题
                Intent intent2 = new Intent(this, ActivityProblemFeedback.class);
                startActivity(intent2);
                overrideEnterAnim();
                break;
            case R.id.check_ip:
                if (TextUtils.isEmpty(prefs.getString("keyCountryPolitical", ""))) {
                    handler.sendEmptyMessage(MSG_SHOW_RELOCATE_DIALOG);
                    return;
                }
                if(!xmSystem.isInited()){
                    startService(new Intent(this,XmInitMsgService.class));
                }
                Intent intent4 = new Intent(self, CheckIpTestActivity.class);
                startActivity(intent4);
                overrideEnterAnim();
                break;

            default:
                break;
        }
    }

    /**
     * The dialog is kept in progressDialog; confirming starts the country choice flow.
     */
    private void showRelocateDialog() {
        progressDialog = new MessageDialog(this);
        progressDialog.setTitleRes(R.string.dialog_title);
        progressDialog.setMessageRes(R.string.add_relocate_tip);
        progressDialog.setOkButton(R.string.confirm, new ConfirmCallback() {

            @Override
            public void onConfirm() {
                startRelocate();
            }
        });
        progressDialog.show();
    }

    /**
     * Opens the country chooser. Whatever result comes back, the listener only refreshes the
     * account hint.
     */
    private void startRelocate() {
        LocationParams p = new LocationParams(true);
        Navigator.openCountryChoice(self, p, new ActivityResultListener() {

            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                setAccountHint();

            }
        });

    }

    private void gotoRegister() {
        Intent intent = new Intent(this, RegResetPswActivity.class);
        intent.putExtra("tag", 2);// 1为忘记密码 2 为注册
        startActivityForResult(intent, REQUESTCODE);
        overrideEnterAnim();
    }

    private void gotoForgetPassword() {
        Intent intent = new Intent(this, RegResetPswActivity.class);
        intent.putExtra("tag", 1);// 1为忘记密码 2 为注册
        startActivityForResult(intent, REQUESTCODE);
        overrideEnterAnim();
    }

    /**
     * Carries the credentials in Message.obj, both for the CLOUD_LOGIN request and for the
     * CLOUD_LOGIN_SUCESS result.
     */
    private static class AccountInfo {
        String username;
        String password;

        AccountInfo(String un, String pw) {
            username = un;
            password = pw;
        }
    }

    /**
     * Maps each queued login message to its login method on the given activity. It always returns
     * false, so the message is not marked as consumed.
     */
    private static class LoginMessageCallback implements LooperHandlerFactory.LooperHandlerCallback<LoginActivity> {
        @Override
        public boolean handleMessage(LoginActivity login, Message msg) {
            switch (msg.what) {
                case CLOUD_LOGIN:
                    AccountInfo info = (AccountInfo) msg.obj;
                    login.loginWithAmazon(info.username, info.password);
                    break;
                case DEMO_LOGIN:
                    login.loginDemo();
                    break;
                case LOCAL_LOGIN:
                    login.localLogin();
                    break;

            }
            return false;
        }
    }

    /**
     * The user name is lowercased before use and the password is not; for example "UserA@Mail" is
     * sent as "usera@mail". A login log is opened and the loading dialog is attached on the UI
     * thread, then a CLOUD_LOGIN message is queued 20 ms later.
     */
    private void checkAndLogin() {
        LogUtil.Logger2.d("LoginActivity", "checkAndLogin");
        if (validateInput()) {
            final String username = accountText.getText().toString().toLowerCase();
            final String password = passwordText.getText().toString();
            LogManager.startLog(LogType.Login, new LogParam[]{
                    new LogParam("username", username),
                    new LogParam("log", "#user click login begin!")
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addLoadingListener(loadingListener);
                }
            });
            loginWithDelay(username, password);
        }
    }

    /**
     * Requires network, then starts the local login with the loading dialog. On a callback error,
     * the error is reported through handle and LOCAL_LOGIN is re-queued every 20 ms until the
     * dialog is dismissed; no time limit applies. XmErrorException thrown by the call is retried
     * the same way, and XmMessageException shows the another-device message.
     */
    private void localLogin() {
        // 检查是否有网
        if (!netUtils.isNetAvailable()) {
            ToastUtils.show(getActivityContext(),
                    R.string.your_phone_have_no_net);
            return;
        }
        addLoadingListener(loadingListener);
        try {
            xmSystem.xmLocalLogin(new OnXmListener() {

                @Override
                public void onSuc(Object o) {
                    onLoggedIn((XmAccount) o);
                }

                @Override
                public void onErr(XmErrInfo err) {
                    removeLoadingListener(loadingListener);
                    LoginActivity.this.handle((int) err.errId, (int) err.errCode);
                    if (!loginCancelled)
                        sendDelayedLocalLogin();
                }

                public void onLoggedIn(XmAccount newAccount) {
                    removeLoadingListener(loadingListener);
                    gotoMain();
                }
            });
        } catch (XmErrorException e) {
            if (!loginCancelled){
                sendDelayedLocalLogin();
            } else {
                removeLoadingListener(loadingListener);
            }
            e.printStackTrace();
        } catch (XmStatusException e) {
            e.printStackTrace();
        } catch (XmMessageException e) {
            ToastUtils.show(LoginActivity.this,
                    R.string.this_account_has_been_logged_on_another_device);
            e.printStackTrace();
        }
    }

    // 进入主界面
    private void gotoMain() {
        // loggedIn is set before navigating so the back-to-exit logic stays off. finish() takes
        // this screen off the back stack.
        loggedIn = true;
        startActivityWithEnterAnim(V2MainActivity.class);
        finish();
    }

    // 开始体验登录logic
    private void startExperienceLogin() {
        // The demo login is queued on looperHandler after 20 ms instead of running inline from the
        // click.
        sendDelayedDemoLogin(20L);
    }

    private void sendDelayedDemoLogin(long delay) {
        // Each queued attempt starts uncancelled. A dismissal after this point sets the flag
        // again, and the attempt's onErr then stops the chain.
        loginCancelled = false;
        looperHandler.sendEmptyMessageDelayed(DEMO_LOGIN, delay);
    }

    private void loginWithDelay(String un, String psw) {
        sendDelayedLogin(un, psw, 20L);
    }

    // 开始登录logic
    private void sendDelayedLogin(String un, String psw, long delay) {
        loginCancelled = false;
        // The message is obtained from handler but sent through looperHandler. Sending sets the
        // message target to looperHandler, so LoginMessageCallback, not LoginHandler, receives
        // CLOUD_LOGIN.
        Message msg = handler.obtainMessage(CLOUD_LOGIN);
        msg.obj = new AccountInfo(un, psw);
        looperHandler.sendMessageDelayed(msg, delay);
    }

    private void sendDelayedLocalLogin() {
        loginCancelled = false;
        looperHandler.sendEmptyMessageDelayed(LOCAL_LOGIN, 20L);
    }

    /**
     * Cloud login with retry. On success it saves LoginPrefs with type 0 and the name-to-password
     * preferences, closes the log and posts CLOUD_LOGIN_SUCESS with the user id. On error: code
     * 1201 is retried every 1000 ms for up to 14000 ms; codes handle knows stop the chain; no
     * network stops it. Any other error is retried until 20000 ms after the first failure. The
     * retry delay equals this attempt's duration, except 10 ms once that reaches 300 ms: a 120 ms
     * failure retries after 120 ms, an 800 ms failure after 10 ms.
     */
    private void loginWithAmazon(final String username, final String password) {
        final long time1 = System.currentTimeMillis();

        // Region mode and its country are read again on every attempt, so a changed country
        // applies to the next retry.
        int regionMode = RegionHelper.getRegionMode(self);
        String countryCode = RegionHelper.getCountryByMode(self, regionMode);
        try {
            xmSystem.xmAmazonLogin(username, password, countryCode, regionMode, new OnXmListener() {

                @Override
                public void onSuc(Object o) {
                    onLoggedIn((XmAccount) o);
                }

                public void onLoggedIn(XmAccount o) {
                    /**
                     * 登录后保存账户密码
                     *
                     */
                    LoginInfo loginInfo = new LoginInfo(0, username,
                            password);
                    LoginPrefs.saveLoginData(self, loginInfo);
                    LogUtil.Logger2.d("LoginActivityTAG", "saveStringInSharedPreferences:" + username);
                    // The name is stored under "username" and the password under the name itself;
                    // the NeedReLogin path in onCreate reads them back this way.
                    putStringPref("username", username);
                    putStringPref(username, password);

                    LogManager.finishLog(LogType.Login, false, new LogParam[]{
                            new LogParam("userid", "" + o.getmUserId())
                    });

                    Message msg = handler.obtainMessage(CLOUD_LOGIN_SUCESS);
                    msg.obj = new AccountInfo(username, password);
                    msg.arg1 = o.getmUserId();
                    handler.sendMessage(msg);
                }

                @Override
                public void onErr(XmErrInfo error) {
                    if (firstErrorTime == 0) {
                        firstErrorTime = System.currentTimeMillis();
                    }

                    if (loginStartTime == 0) {
                        loginStartTime = System.currentTimeMillis();
                    }

                    // Example: the first 1201 arrives at t=0 and is retried every second; a 1201
                    // at t=13500 is still retried, one at t=14200 falls through to the checks
                    // below.
                    if (error.errCode == 1201 && System.currentTimeMillis() - firstErrorTime < 14000) {
                        sendDelayedLogin(username, password, 1000);
                        return;
                    }

                    // A non-1201 error ends any 1201 run, so the next 1201 opens a fresh 14000 ms
                    // window.
                    firstErrorTime = 0;

                    if (handle((int) error.errId, (int) error.errCode)) {
                        removeLoadingListener(loadingListener);
                        LogManager.finishLog(LogType.Login, true, new LogParam[0]);
                        loginStartTime = 0;
                        return;
                    }
                    // 网络异常
                    if (!netUtils.isNetAvailable()) {
                        LogManager.updateLog(LogType.Login, new LogParam("log", "#isHaveAvailableNet check false!"));
                        removeLoadingListener(loadingListener);
                        ToastUtils.show(getActivityContext(),
                                R.string.your_phone_have_no_net);
                        LogManager.finishLog(LogType.Login, true, new LogParam[0]);
                        loginStartTime = 0;
                        return;
                    }
                    // 是否取消
                    if (!loginCancelled) {
                        // The 20000 ms limit counts from the first failure of this chain, not from
                        // the click, because loginStartTime is set on the first error.
                        if (System.currentTimeMillis() - loginStartTime >= 20000L) {
                            // 取消登陆
                            removeLoadingListener(loadingListener);
                            // handle already declined this error above, so this branch shows the
                            // generic login error toast.
                            if (!handle((int) error.errId, (int) error.errCode)) {
                                ToastUtils.show(getActivityContext(), R.string.login_exception_err);
                            }
                            LogManager.finishLog(LogType.Login, true, new LogParam[0]);
                            loginStartTime = 0;
                            return;
                        } else {
                            long time2 = System.currentTimeMillis();
                            long costMs = (time2 - time1);
                            long delay = costMs >= 300 ? 10 : costMs;
                            sendDelayedLogin(username, password, delay);
                        }
                    } else {
                        LogManager.finishLog(LogType.Login, true, new LogParam[0]);
                        // 结束等待
                        removeLoadingListener(loadingListener);
                        if (!handle((int) error.errId, (int) error.errCode)) {
                            ToastUtils.show(getActivityContext(), R.string.login_exception_err);
                        }
                        loginStartTime = 0;
                    }

                }
            });
        } catch (Exception e) {
            LogUtil.Logger2.d("Login", "--xmSystem.xmLogin--" + e.toString());

            if (!netUtils.isNetAvailable()) {
                LogManager.updateLog(LogType.Login, new LogParam("log", "#isHaveAvailableNet check false!"));
                LogManager.finishLog(LogType.Login, true, new LogParam[0]);
                removeLoadingListener(loadingListener);
                ToastUtils.show(getActivityContext(),
                        R.string.your_phone_have_no_net);
                return;
            }
            if (!loginCancelled) {
                long time2 = System.currentTimeMillis();
                long costMs = (time2 - time1);
                long delay = costMs >= 300 ? 10 : costMs;
                sendDelayedLogin(username, password, delay);
            } else {
                LogManager.updateLog(LogType.Login, new LogParam("log", "#isCanceledlogin check true!"));
                LogManager.finishLog(LogType.Login, true, new LogParam[0]);
                removeLoadingListener(loadingListener);
                ToastUtils.show(getActivityContext(), R.string.login_exception_err);
            }
        }

    }

    /**
     * Demo login with the same retry rules as loginWithAmazon minus the 1201 window and the login
     * log. Success removes the loading dialog and posts DEMO_LOGIN_SUCESS so navigation runs
     * through LoginHandler.
     */
    private void loginDemo() {
        final long time1 = System.currentTimeMillis();
        try {
            xmSystem.xmLoginDemo(new OnXmListener() {

                @Override
                public void onSuc(Object o) {
                    onLoggedIn((XmAccount) o);
                }

                @Override
                public void onErr(XmErrInfo err) {
                    if (loginStartTime == 0) {
                        loginStartTime = System.currentTimeMillis();
                    }
                    if (handle((int) err.errId, (int) err.errCode)) {
                        loginStartTime = 0;
                        removeLoadingListener(loadingListener);
                        return;
                    }
                    if (!netUtils.isNetAvailable()) {
                        loginStartTime = 0;
                        removeLoadingListener(loadingListener);
                        ToastUtils.show(getActivityContext(),
                                R.string.your_phone_have_no_net);
                        return;
                    }
                    // 是否取消
                    if (!loginCancelled) {
                        if (System.currentTimeMillis() - loginStartTime >= 20000L) {
                            // 取消登陆
                            removeLoadingListener(loadingListener);
                            if (!handle((int) err.errId, (int) err.errCode)) {
                                ToastUtils.show(getActivityContext(), R.string.login_exception_err);
                            }
                            loginStartTime = 0;
                            return;
                        } else {
                            long time2 = System.currentTimeMillis();
                            long costMs = (time2 - time1);
                            long delay = costMs >= 300 ? 10 : costMs;
                            sendDelayedDemoLogin(delay);
                        }
                    } else {

                        // 取消
                        removeLoadingListener(loadingListener);
                        loginStartTime = 0;
                        if (!handle((int) err.errId, (int) err.errCode)) {
                            ToastUtils.show(getActivityContext(), R.string.login_exception_err);
                        }
                    }


                }

                public void onLoggedIn(XmAccount account) {
                    removeLoadingListener(loadingListener);

                    handler.sendEmptyMessage(DEMO_LOGIN_SUCESS);
                }
            });
        } catch (Exception e) {
            if (!netUtils.isNetAvailable()) {
                removeLoadingListener(loadingListener);
                ToastUtils.show(getActivityContext(), R.string.your_phone_have_no_net);
                return;
            }
            if (!loginCancelled) {
                long time2 = System.currentTimeMillis();
                long costMs = (time2 - time1);
                long delay = costMs >= 300 ? 10 : costMs;
                sendDelayedDemoLogin(delay);
            } else {
                removeLoadingListener(loadingListener);

                ToastUtils.show(getActivityContext(), R.string.login_exception_err);
            }

        }
    }

    /**
     * Runs only with an account DAO. The remembered flag is read from LoginPrefs and the account
     * stored under KEY_ACCOUNT is filled in from the database. If no stored account matches, the
     * loading dialog is shown and dismissed and nothing else happens. Otherwise login data must
     * exist in LoginPrefs, and only with auto login enabled does loginFromSavedData start.
     */
    private void autoLogin() {
        if (this.accountDao == null) {
            return;
        }
        rememberAccount = LoginPrefs.isAutoLogin(self);
        if (!fillSavedAccount(prefs.getString(
                AppConstants.KEY_ACCOUNT, ""))) {
            addLoadingListener(loadingListener);
            dismissLoading();
            rememberAccount = false;
            return;
        }
        LoginInfo loginInfo = LoginPrefs.loadLoginData(self);
        if (loginInfo == null) {
            rememberAccount = false;
            return;
        }
        if (rememberAccount) {
            loginFromSavedData();
        }
    }

    /**
     * Reads credentials from LoginPrefs and returns without them. Type 0 attaches the loading
     * dialog on the UI thread and queues a cloud login after 10 ms. Any other type queues a
     * runnable with an empty body.
     */
    private void loginFromSavedData() {
        LoginInfo loginInfo = LoginPrefs.loadLoginData(self);
        if (loginInfo == null) {
            return;
        }
        if (loginInfo.type == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addLoadingListener(loadingListener);
                }
            });


            sendDelayedLogin(loginInfo.username, loginInfo.password, 10L);
        } else {
            looperHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 10L);
        }
    }


    /**
     * 给保存的用户信息赋值
     *
     * @return 找到匹配的用户信息后返回true, 否则返回false
     */
    private boolean fillSavedAccount(String result) {
        List<DbXmAccount> list = accountDao.queryForAllAccount();
        if (list == null) {
            return false;
        }
        boolean isFound = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserName().toLowerCase()
                    .equals(result.toLowerCase())) {
                accountText.setText(result);
                isFound = true;
                passwordText
                        .setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                seePasswordView
                        .setBackground(getResources().getDrawable(
                                R.drawable.unshowpsw));
                seePasswordView.setVisibility(View.INVISIBLE);
                String result_psw = list.get(i).getPassword();
                suppressPasswordWatch = false;
                passwordText.setText(result_psw);
                suppressPasswordWatch = true;
                break;
            }
        }

        return isFound;
    }

    /**
     * Queries saved accounts in the NetTask processor and stores them in savedAccounts. On
     * success, names are copied in the same order into accountNames and a new adapter is attached.
     * AccountDeleteListener depends on that ordering, since one position indexes both lists. A
     * null result is reported as an error, so onSuccess does not rebuild the list.
     */
    private void loadAccountsAsync() {
        NetTask.executeRequest(new NetProcessor() {

            @Override
            public NetResult process(NetResult.NetRequest request) {
                loadAccounts();
                if (savedAccounts == null)
                    return NetResult.error();
                return NetResult.success();
            }
        }, new NetCallbackAdapter() {
            @Override
            public void onSuccess(NetResult.NetSuccess success) {
                accountNames.clear();
                if (savedAccounts == null)
                    return;
                for (int i = 0; i < savedAccounts.size(); i++) {
                    accountNames.add(savedAccounts.get(i).getUserName());
                }
                accountAdapter = new AccountSpinnerAdapter(
                        getActivityContext(), accountNames, deleteListener);
                accountText.setAdapter(accountAdapter);

            }
        }, null);
    }

    /**
     * Called from LoginHandler after a cloud success. It loads the account list if still missing,
     * then updates the entry whose name matches exactly (case-sensitive, unlike fillSavedAccount)
     * or inserts a new one. A new entry uses type 1 and the user id of xmSystem's current account.
     * Either way rememberAccount becomes true.
     */
    private void saveAccount(int type, String un, String psw) {
        if (this.accountDao == null) {
            return;
        }
        if (savedAccounts == null) {
            loadAccounts();
        }
        if (savedAccounts == null) {
            return;
        }
        DbXmAccount found = null;
        for (DbXmAccount account : savedAccounts) {
            if (account.getUserName().equals(un)) {
                found = account;
                break;
            }
        }
        if (found != null) {

            found.setUserName(un);
            found.setPassword(psw);
            accountDao.updateAccount(found);

        } else {
            DbXmAccount account = new DbXmAccount(un, psw, 1, xmSystem
                    .xmGetCurAccount().getmUserId());
            accountDao.insertAccount(account);
        }
        this.rememberAccount = true;

    }

    /**
     * Blocking DAO read; savedAccounts may be null afterwards, which the callers check.
     */
    private void loadAccounts() {
        this.savedAccounts = this.accountDao.queryForAllAccount();
    }

    private boolean validateInput() {
        String mailbox = accountText.getText().toString().trim();
        String password = passwordText.getText().toString();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts the async account list load and then autoLogin right away. autoLogin queries the DAO
     * itself through fillSavedAccount, so it does not wait for the async load.
     */
    private void initAccountAndLogin() {

        loadAccountsAsync();
        autoLogin();
    }

    /**
     * Every key-up is consumed because the method always returns true. For Back, a press within
     * 2500 ms of the previous one exits the app unless a login already succeeded. Each press shows
     * the exit hint and restarts the timer; for example presses at 0 ms and 1800 ms exit, presses
     * at 0 ms and 3000 ms do not.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending) {
                if (!loggedIn) {
                    app.exitApp();
                }
            }
            ToastUtils.showText(LoginActivity.this, getResources().getString(R.string.exit_warn));

            exitPending = true;
            exitTimer.stop();
            exitTimer.start(2500, false);
        }
        return true;
    }

    /**
     * The receiver is unregistered only if onCreate got far enough to create it; any exception
     * from unregistering is caught and printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.removePermissionListener(this);

        if (countryReceiver != null) {
            try {
                unregisterReceiver(countryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Deletes the saved account at a dropdown position. That position indexes both accountNames
     * and savedAccounts, so the two lists must stay in the same order. If the field shows the
     * stored KEY_ACCOUNT, that key is cleared; if it shows the deleted name, both fields are
     * cleared. The entry is then deleted from the DAO and both lists, and a fresh adapter is
     * attached.
     */
    private class AccountDeleteListener implements AccountSpinnerAdapter.OnItemDeleteListener {

        @Override
        public void onDeleteClick(View view, int position) {
            if (accountText.getText().toString().trim()
                    .equals(prefs.getString(AppConstants.KEY_ACCOUNT, ""))) {
                prefs.edit().putString(AppConstants.KEY_ACCOUNT, null).commit();
            }
            if (accountText.getText().toString().trim()
                    .equals(savedAccounts.get(position).getUserName())) {
                accountText.setText("");
                passwordText.setText("");
            }
            accountDao.deleteAccount(savedAccounts.get(position));
            accountNames.remove(position);
            savedAccounts.remove(position);

            accountAdapter = new AccountSpinnerAdapter(
                    getActivityContext(), accountNames, deleteListener);
            accountText.setAdapter(accountAdapter);
            accountAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Fills the fields from a successful registration result. The password is masked and the eye
     * toggle hidden, and the suppress flag is set after the fill so the first keystroke replaces
     * the password. When both values are non-empty it opens a login log and starts the cloud login
     * with the name as given, without the lowercasing checkAndLogin applies.
     */
    private void fillFromIntent(Intent data) {
        rememberAccount = true;
        String uid = data.getStringExtra("INTENT_KEY_STRING");
        accountText.setText(uid);
        passwordText
                .setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        seePasswordView.setBackground(getResources().getDrawable(
                R.drawable.unshowpsw));
        seePasswordView.setVisibility(View.INVISIBLE);
        suppressPasswordWatch = false;
        String pw = data.getStringExtra("INTENT_KEY_REGISTER_SUC_PASSWORD");
        passwordText.setText(pw);
        suppressPasswordWatch = true;
        if (StringUtil.isNotEmpty(accountText.getText().toString().trim())
                && StringUtil.isNotEmpty(passwordText.getText().toString())) {
            addLoadingListener(loadingListener);
            LogManager.startLog(LogType.Login, new LogParam[]{
                    new LogParam("username", accountText.getText().toString()),
                    new LogParam("log", "#auto login begin!")
            });
            loginWithDelay(accountText.getText().toString(), passwordText
                    .getText().toString());
        }
    }

    /**
     * Sets the account hint; called from onCreate and again when the country chooser returns. The
     * country read here does not change which hint is set.
     */
    private void setAccountHint() {
        String country = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE)
                .getString("keyCountryPolitical", "");
        accountText.setHint(R.string.account);
    }

    /**
     * Only a successful registration (REQUESTCODE with RESULTCODE_REGISTER_SUC) fills the fields.
     * The fill is posted to uiHandler, so it runs after this callback and the super call return.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUESTCODE
                && resultCode == RESULTCODE_REGISTER_SUC) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    fillFromIntent(data);
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(boolean isAllGranted, int permisssionId) {

    }

    /**
     * Starts the video when the surface exists. When the surface is destroyed, the player is
     * stopped and released only if it is still playing, and an IllegalStateException from that is
     * caught and printed.
     */
    private class VideoSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                playVideo();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }

        }

    }
}
