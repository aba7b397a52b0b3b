/*
 * Runs account operations (password reset, verification codes, account existence checks,
 * registration) on background NetTask threads and reports each result to the caller's listener
 * from that worker thread. Each operation has its own TaskFuture field, so only one call of each
 * kind runs at a time; a second call while one is in flight gets an error on its listener and
 * returns false. Native failures are reported through system.xmGetErrInfo(). Verification-code
 * requests are limited per account: codeLimits holds a CodeLimit per account, and one shared
 * VerifyCodeCountdown lowers each active entry on every tick, reports the time left to the
 * optional time-limit listener, and cancels itself once the map is empty.
 */
package com.nordaren.core.sys;

import com.nordaren.core.util.AccountNameCodec;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sdkconfig.SdkIdentifierConfig;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVerifyCodeTimeLimitListener;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.log.XmLogger;
import com.nordaren.utils.net.NetTask;
import com.nordaren.utils.timer.RepeatTimer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountManager extends SdkComponentBase implements IXmAccountManager {

    /**
     * This field and the other TaskFuture fields each guard one operation: non-null and not done
     * means a call is in flight, and the worker thread sets the field back to null when it
     * finishes.
     */
    private NetTask.TaskFuture resetPswTask = null;
    private NetTask.TaskFuture resetVerifyCodeTask = null;
    /**
     * Optional; tick() sends remaining-time updates only while this is non-null.
     */
    private OnXmVerifyCodeTimeLimitListener verifyCodeTimeLimitListener;
    /**
     * Keyed by the raw account string, not the encoded one. Entries go away when their count
     * reaches zero or when the request fails.
     */
    private HashMap<String, CodeLimit> codeLimits = new HashMap<>();
    /**
     * Created lazily on the first verification-code request and then reused for every account.
     */
    private VerifyCodeCountdown countdown = null;
    private NetTask.TaskFuture verifyCodeTask = null;
    private NetTask.TaskFuture checkVerifyCodeTask = null;
    private NetTask.TaskFuture checkAccountTask = null;
    private NetTask.TaskFuture registerTask = null;

    AccountManager() {

    }

    @Override
    public boolean xmResetPswByOldPsw(String account, String oldPsw, String newPsw, OnXmSimpleListener onResetPswListener) {
        // The busy error is delivered on the caller's thread, before any worker starts. Each
        // method uses a different first code, and all of them share the same second code.
        if (resetPswTask != null && !resetPswTask.isDone()) {
            onResetPswListener.onErr(new XmErrInfo(0x00000073, 0x0007A121, "task already running"));
            return false;
        }
        resetPswTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmResetPswByOldPsw thread");
                // Only the account name is encoded before the native call; both passwords are
                // passed unchanged, and only the encoded name is logged.
                if (!sysApi.native_xmResetPswByPsw(AccountNameCodec.encode(account), oldPsw, newPsw)) {
                    onResetPswListener.onErr(system.xmGetErrInfo());
                } else {
                    sdkLogger.info("xmResetPswByOldPsw typeid: "+ SdkIdentifierConfig.identifierCode+" username: "+AccountNameCodec.encode(account));
                    onResetPswListener.onSuc();
                }
                // Clearing the field lets the next call pass the guard even before isDone() turns
                // true.
                resetPswTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmResetPswByVerifycode(String account, String verifycode, String newPsw, OnXmSimpleListener onResetPswByVerifycodeListener) {
        if (resetVerifyCodeTask != null && !resetVerifyCodeTask.isDone()) {
            onResetPswByVerifycodeListener.onErr(new XmErrInfo(0x00000074, 0x0007A121, "task already running"));
            return false;
        }
        resetVerifyCodeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmResetPswByVerifycode thread");
                if (!sysApi.native_xmResetPswByVerifyCode(AccountNameCodec.encode(account), verifycode, newPsw)) {
                    onResetPswByVerifycodeListener.onErr(system.xmGetErrInfo());
                } else {
                    sdkLogger.info("xmResetPswByVerifycode typeid: "+ SdkIdentifierConfig.identifierCode+" username: "+AccountNameCodec.encode(account));
                    onResetPswByVerifycodeListener.onSuc();
                }
                resetVerifyCodeTask = null;
            }
        });
        return true;
    }

    @Override
    public void setOnVerifyCodeTimeLimitListener(OnXmVerifyCodeTimeLimitListener onXmVerifyCodeTimeLimitListener) {
        verifyCodeTimeLimitListener = onXmVerifyCodeTimeLimitListener;
    }

    @Override
    public boolean xmGetVerifycode(String account, OnXmSimpleListener onGetVerifycodeListener) {
        if (verifyCodeTask != null && !verifyCodeTask.isDone()) {
            onGetVerifycodeListener.onErr(new XmErrInfo(0x00000075, 0x0007A121, "task already running"));
            return false;
        }

        // The lookup is done outside the lock. An entry that is still inactive while its request
        // is in flight keeps 90 seconds, so it also blocks a second request for the same account.
        CodeLimit limit = codeLimits.get(account);
        if (limit != null) {
            if (limit.secondsLeft > 0) {
                onGetVerifycodeListener.onErr(new XmErrInfo(0x00000075, 0x0007A126, "get verifycode limit in 90 sec every account"));
                return false;
            }
        }
        if (countdown == null) {
            countdown = new VerifyCodeCountdown();
        }
        synchronized (codeLimits) {
            // A new entry starts inactive, so tick() does not count it down until the server
            // accepts the request. put replaces any expired leftover for this account.
            codeLimits.put(account, new CodeLimit(90, false));
        }
        verifyCodeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetVerifycode thread");
                String encName = AccountNameCodec.encode(account);
                if (!sysApi.native_xmGetVerifyCode(encName, AccountNameCodec.getLocaleLang(SdkIdentifierConfig.appContext), SdkIdentifierConfig.identifierCode)) {
                    // On failure the account's limit is dropped so the user can retry at once; the
                    // shared countdown is cancelled only when no other account is still counting.
                    synchronized (codeLimits) {
                        codeLimits.remove(account);
                        if (codeLimits.isEmpty()) {
                            countdown.cancel();
                        }
                    }
                    onGetVerifycodeListener.onErr(system.xmGetErrInfo());
                } else {
                    onGetVerifycodeListener.onSuc();
                    // The entry becomes active only on success. tick() is called once directly, so
                    // the first second is taken off at once instead of after the first timer
                    // period; start then repeats it.
                    codeLimits.get(account).setActive(true);
                    countdown.tick();
                    countdown.start(1000L, true);
                }
                // Unlike the reset methods, this logs after both success and failure.
                sdkLogger.info("xmGetVerifycode typeid: "+ SdkIdentifierConfig.identifierCode+" username: "+AccountNameCodec.encode(account));
                verifyCodeTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmCheckVerifyCode(String account, String verifycode, OnCheckVerifyCodeListener onCheckVerifyCodeListener) {
        if (checkVerifyCodeTask != null && !checkVerifyCodeTask.isDone()) {
            onCheckVerifyCodeListener.onErr(new XmErrInfo(0x00000076, 0x0007A121, "task already running"));
            return false;
        }
        checkVerifyCodeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmCheckVerifyCode thread");
                // The native result maps as follows: null means the call failed, 0 means the code
                // matched, 1 means no code exists, and 2 means the code was wrong.
                Integer veriCode = sysApi.native_xmCheckVerifyCode(AccountNameCodec.encode(account), verifycode);
                if (veriCode == null) {
                    onCheckVerifyCodeListener.onErr(system.xmGetErrInfo());
                } else if (veriCode == 0) {
                    onCheckVerifyCodeListener.onSuc();
                } else if (veriCode == 1) {
                    onCheckVerifyCodeListener.onCodeNotExist();
                } else if (veriCode == 2) {
                    onCheckVerifyCodeListener.onCodeNotCorrect();
                }
                sdkLogger.info("xmCheckVerifyCode typeid: "+ SdkIdentifierConfig.identifierCode+" username: "+AccountNameCodec.encode(account));
                checkVerifyCodeTask = null;
            }
        });
        return true;
    }

    /**
     * Synchronous variant. It runs the native call on the caller's thread with no in-flight guard
     * and returns the raw result code.
     */
    @Override
    public int xmCheckVerifyCode(String phone, String verificationCode) {
        // Logs the login country and server code, which give the context of the check.
        XmLogger.debug("XmAccountManager", "xmCheckVerifyCode countryCode:" + XmSystemImpl.getInstance().xmGetUserLoginCountry() + ",serverCode:" + XmSystemImpl.getInstance().xmGetServerCode());
        Integer veriCode = sysApi.native_xmCheckVerifyCode(AccountNameCodec.encode(phone), verificationCode);
        // A failed native call (null) is a failed check, which the interface gives as below 0.
        return veriCode == null ? -1 : veriCode;
    }

    @Override
    public boolean xmCheckAccountExist(String account, final OnXmListener<Boolean> onCheckAccountExistListener) {
        if (checkAccountTask != null && !checkAccountTask.isDone()) {
            onCheckAccountExistListener.onErr(new XmErrInfo(0x00000077, 0x0007A121, "task already running"));
            return false;
        }
        checkAccountTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmCheckAccountExist thread");
                // A null Boolean means the native call failed; otherwise the value is passed
                // straight to onSuc.
                Boolean result = sysApi.native_xmCheckAccountExist(AccountNameCodec.encode(account));
                if (result == null) {
                    onCheckAccountExistListener.onErr(system.xmGetErrInfo());
                } else {
                    if (result) {
                        onCheckAccountExistListener.onSuc(true);
                    } else {
                        onCheckAccountExistListener.onSuc(false);
                    }
                }
                sdkLogger.info("xmCheckAccountExist typeid: "+ SdkIdentifierConfig.identifierCode+" username: "+AccountNameCodec.encode(account));
                checkAccountTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmRegisterAccount(String account, String psw, String verifycode, OnXmSimpleListener onRegisterAccountListener) {
        if (registerTask != null && !registerTask.isDone()) {
            onRegisterAccountListener.onErr(new XmErrInfo(0x00000078, 0x0007A121, "task already running"));
            return false;
        }
        registerTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmRegisterAccount thread");
                // Only the account name is encoded; the password and the verification code are
                // passed unchanged.
                if (!sysApi.native_xmRegisterAccount(AccountNameCodec.encode(account), psw, verifycode, 1)) {
                    onRegisterAccountListener.onErr(system.xmGetErrInfo());
                } else {
                    sdkLogger.info("xmRegisterAccount typeid: "+ SdkIdentifierConfig.identifierCode+" username: "+AccountNameCodec.encode(account));
                    onRegisterAccountListener.onSuc();
                }
                registerTask = null;
            }
        });
        return true;
    }

    /**
     * One shared timer serves all accounts.
     */
    private class VerifyCodeCountdown extends RepeatTimer {
        private VerifyCodeCountdown() {
            super(false);
        }

        @Override
        public void tick() {
            // The map lock is held for the whole pass, so worker threads cannot add or remove
            // entries halfway through it.
            synchronized (codeLimits) {
                Iterator<Map.Entry<String, CodeLimit>> it = codeLimits.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, CodeLimit> entry = it.next();
                    String account = entry.getKey();
                    CodeLimit limit = codeLimits.get(account);
                    // Inactive entries keep their full 90 seconds until their request succeeds.
                    if (!limit.active) {
                        continue;
                    }
                    // Example: an entry at 1 drops to 0 and is removed through the iterator, which
                    // avoids a ConcurrentModificationException. The listener is still told 0, so
                    // it can show that the limit has ended.
                    limit.secondsLeft--;
                    if (limit.secondsLeft <= 0) {
                        it.remove();
                    }
                    if (verifyCodeTimeLimitListener != null) {
                        verifyCodeTimeLimitListener.onTimeChange(account, limit.secondsLeft);
                    }
                }
            }
            // Once no limits remain the timer stops; the next successful request starts it again.
            if (codeLimits.size() == 0) {
                cancel();
            }
        }
    }

    /**
     * Per-account state for the verification-code limit. secondsLeft is a boxed Integer that
     * tick() lowers by one on each pass.
     */
    private class CodeLimit {
        public Integer secondsLeft;
        public boolean active;

        CodeLimit(int secondsLeft, boolean active) {
            this.secondsLeft = secondsLeft;
            this.active = active;
        }

        /**
         * Synchronizes on this CodeLimit rather than on codeLimits.
         */
        synchronized void setActive(boolean active) {
            this.active = active;
        }
    }
}
