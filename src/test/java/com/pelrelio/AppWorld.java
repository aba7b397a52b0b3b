package com.pelrelio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.netconfig.ThisMachine;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sys.XmSystemNativeStandInTest;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.pelrelio.netconfig.WebServicesHere;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The world the app's tests start from, set up through the SDK as a user would have it before
 * opening the app: the servers pointed at this machine (native stand-in, web stand-in), an account
 * registered with a verify code, cameras of stubs/devices.json bound to it. The screens under test
 * are then reached through the app's own code. Also waits that let the main looper and the SDK's
 * background threads run.
 */
public class AppWorld {
    private static int accounts;

    /** Collects the one answer of an SDK listener: the result, Boolean.TRUE, or the XmErrInfo. */
    public static class Answer<T> implements OnXmListener<T>, OnXmSimpleListener {
        /**
         * Opened by whichever callback comes first. A later callback only overwrites value.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the SDK's thread and read on the test thread after the latch.
         */
        volatile Object value;

        public void onSuc(T t) {
            value = t;
            done.countDown();
        }

        public void onSuc() {
            value = Boolean.TRUE;
            done.countDown();
        }

        public void onErr(XmErrInfo errInfo) {
            value = errInfo;
            done.countDown();
        }

        public Object await() throws InterruptedException {
            // Fails the test if no callback comes within 10 s.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            // the SDK calls back just before its task ends; the next call of the kind waits for that
            Thread.sleep(50);
            return value;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static IXmSystem sdk() {
        return XmSystemImpl.getInstance();
    }

    /** Points the SDK's and the app's servers at this machine and initialises the SDK for "CN". */
    public static void start() throws Exception {
        ThisMachine.pointServersHere(app());
        WebServicesHere.start(app());
        Answer<Void> init = new Answer<>();
        sdk().xmInit(app(), "CN", init);
        // Init must answer success. An XmErrInfo or null fails here.
        assertTrue(Boolean.TRUE.equals(init.await()));
        // then the IoT side, as XmInitMsgService does after its init
        Answer<Void> iot = new Answer<>();
        // The answer is awaited only when the call returns true.
        if (sdk().xmIotInit(app(), "", iot)) {
            iot.await();
        }
    }

    /** The verify code the stand-in "mailed" to that account. */
    public static String mailedCode(String account) {
        String code = null;
        // The last log line naming the account wins, so a re-sent code replaces an older one. The
        // code is the text after the last colon, and the method returns null if no line names the
        // account.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowXmSysApi.MAIL_TAG)) {
            if (item.msg.contains(account)) {
                code = item.msg.substring(item.msg.lastIndexOf(':') + 1);
            }
        }
        return code;
    }

    /** Registers a fresh account with that password; returns its name. */
    public static String register(String password) throws Exception {
        String account = "app" + (++accounts) + "@example.com";
        Answer<Void> sent = new Answer<>();
        sdk().xmGetAccountManager().xmGetVerifycode(account, sent);
        // The send must finish first, because the code is read from the log it leaves.
        sent.await();
        Answer<Void> registered = new Answer<>();
        sdk().xmGetAccountManager().xmRegisterAccount(account, password, mailedCode(account), registered);
        assertTrue(Boolean.TRUE.equals(registered.await()));
        return account;
    }

    public static XmAccount login(String account, String password) throws Exception {
        Answer<XmAccount> login = new Answer<>();
        sdk().xmAmazonLogin(account, password, null, 0, login);
        Object got = login.await();
        // Any other answer, an XmErrInfo or null, fails with that answer in the message.
        assertTrue("login: " + got, got instanceof XmAccount);
        // and into the IoT side, as LoginActivity does after a cloud login
        Answer<Void> iotLogin = new Answer<>();
        sdk().xmIotLogin(account, password, null, 0, iotLogin);
        iotLogin.await();
        Answer<Void> signIn = new Answer<>();
        sdk().xmIotMgrSignIn(signIn);
        signIn.await();
        return (XmAccount) got;
    }

    /**
     * Binds the IoT device of that uuid (present in stubs/devices.json) to the logged-in account as
     * the smart-config bind does (its bind key sent to the device, the uuid found by the key); returns its id.
     */
    public static int bindIot(String uuid) throws Exception {
        String ip = null;
        // The path is relative to the working directory, so this runs from the project root. If
        // the uuid is absent, ip stays null.
        JSONArray iot = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/devices.json")), "UTF-8")).getJSONArray("iotDevices");
        for (int i = 0; i < iot.length(); i++) {
            if (uuid.equals(iot.getJSONObject(i).getString("uuid"))) {
                ip = iot.getJSONObject(i).getString("ip");
            }
        }
        XmAccount account = sdk().xmGetCurAccount();
        // The same key is sent to the device and then used to look the uuid up.
        String key = account.getmUserId() + "home";
        assertTrue(sdk().xmSendUDPMsgToIotDevice(ip, 6000, account.getmUserId(), key));
        assertTrue(uuid.equals(sdk().xmGetIotUuidBykey(key)));
        int id = sdk().xmBindIotDevice(uuid, uuid).getmCameraId();
        Answer<List<XmDevice>> list = new Answer<>();
        sdk().xmRefreshDeviceList(list);
        list.await();
        return id;
    }

    /** Binds the camera of that uuid (present in stubs/devices.json) to the logged-in account; returns its camera id. */
    public static int bindCamera(String uuid) throws Exception {
        final Answer<XmDevice> bound = new Answer<>();
        // The listener is set before the LAN work begins, so an early answer is not lost. Only
        // success and addErr answer. The other callbacks leave await to time out.
        sdk().xmGetBinderManager().setOnBindListener(new OnXmBindListener() {
            public void addedSuccess(XmDevice device) {
                bound.onSuc(device);
            }

            public void addedBySelf(String uuid, String name) {
            }

            public void addedByOther(String uuid, String name) {
            }

            public void onDevConnectMgrErr(String uuid) {
            }

            public void addErr(String uuid, XmErrInfo errInfo) {
                bound.onErr(errInfo);
            }
        });
        XmDevice found = XmSystemNativeStandInTest.searchLan(uuid);
        sdk().xmGetBinderManager().beginLanWork(app(), found.getmUuid(), found.getmIpcIp());
        Object device = bound.await();
        // Runs before the check, so a bind that answered with an error still ends the LAN work.
        sdk().xmGetBinderManager().exitAllWork();
        assertTrue("bind: " + device, device instanceof XmDevice);
        Answer<List<XmDevice>> list = new Answer<>();
        sdk().xmRefreshDeviceList(list);
        list.await();
        return ((XmDevice) device).getmCameraId();
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock and the background threads run for that long, running the main looper as it goes. */
    public static void idleFor(long millis) throws InterruptedException {
        // As a do-while it takes at least one step, even for 0 ms. Each step advances the paused
        // looper clock 20 ms and sleeps 20 ms of real time, so both clocks move together.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper (and lets background threads work) until the condition holds; fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so one already true returns without running the looper.
        // The deadline counts real time.
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
