package com.nordaren.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.netconfig.ThisMachine;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmSystem;
import com.pelrelio.AppWorld;
import com.pelrelio.AppWorld.Answer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The SDK's own calls run end to end against the stand-in for the native library (robolectric.properties):
 * init, register, log in, bind and list, set and get a parameter, alarm events.
 */
@RunWith(RobolectricTestRunner.class)
public class XmSystemNativeStandInTest {
    /**
     * The uuid that AppWorld.bindCamera binds; the device-list test expects it back as the only
     * device's uuid.
     */
    private static final String CAMERA = "PWCAM0A1B2C3D4E5F";
    /** The smart socket of stubs/devices.json and its address there (never contacted). */
    private static final String SOCKET = "PWIOT5A6B7C8D9E0F";
    private static final String SOCKET_IP = "192.0.2.110";
    /**
     * Static, so the count carries over the fresh instance JUnit makes per test; every register
     * call therefore uses an address not used earlier in the run, starting with user1.
     */
    private static int accounts;

    private IXmSystem system;

    @Before
    public void init() throws Exception {
        // Runs before xmInit, so the local addresses are already in the preferences when the SDK
        // starts.
        ThisMachine.pointServersHere(RuntimeEnvironment.getApplication());
        system = XmSystemImpl.getInstance();
        Answer<Void> init = new Answer<>();
        system.xmInit(RuntimeEnvironment.getApplication(), "CN", init);
        // await blocks until the callback fires; Boolean.TRUE means xmInit reported success.
        assertEquals(Boolean.TRUE, init.await());
    }

    private String register(String password) throws Exception {
        String account = "user" + (++accounts) + "@example.com";
        Answer<Void> sent = new Answer<>();
        system.xmGetAccountManager().xmGetVerifycode(account, sent);
        assertEquals(Boolean.TRUE, sent.await());
        // Reads back the verify code that the xmGetVerifycode call above sent to this account.
        String code = AppWorld.mailedCode(account);
        Answer<Void> wrong = new Answer<>();
        // Uses a code certain to differ from the mailed one: 000001 if the mailed code is 000000,
        // else 000000 (for example, a mailed 123456 is answered with 000000). The register must
        // fail with 802 before the real code succeeds.
        system.xmGetAccountManager().xmRegisterAccount(account, password, code.equals("000000") ? "000001" : "000000", wrong);
        assertEquals(802L, ((XmErrInfo) wrong.await()).errCode);
        Answer<Void> registered = new Answer<>();
        system.xmGetAccountManager().xmRegisterAccount(account, password, code, registered);
        assertEquals(Boolean.TRUE, registered.await());
        return account;
    }

    private Object login(String account, String password) throws Exception {
        Answer<XmAccount> login = new Answer<>();
        // Returns await's raw result, an XmAccount on success or an XmErrInfo on failure, so each
        // caller casts to the type it expects.
        system.xmAmazonLogin(account, password, null, 0, login);
        return login.await();
    }

    /** The device of that uuid as the LAN search of the extra binder manager reports it (also used by XmPlayStandInTest). */
    public static XmDevice searchLan(final String uuid) throws Exception {
        IXmExtraBinderManager lan = XmSystemImpl.getInstance().xmGetExtraBinderManager();
        final Answer<XmDevice> found = new Answer<>();
        IXmOnLanSearchDevListener listener = new IXmOnLanSearchDevListener() {
            public void onSearchedLanDev(XmDevice device) {
                // Only the wanted uuid completes found; any other device the search reports is
                // ignored.
                if (uuid.equals(device.getmUuid())) {
                    found.onSuc(device);
                }
            }
        };
        // The listener is added before the search begins, so a device reported at once is not
        // missed.
        lan.xmAddLanSearchListener(listener);
        Answer<Void> begun = new Answer<>();
        lan.xmBeginSearchDevInLan(RuntimeEnvironment.getApplication(), begun);
        assertEquals(Boolean.TRUE, begun.await());
        // Blocks until the wanted device has been reported; a search that never reports it leaves
        // this waiting.
        XmDevice device = (XmDevice) found.await();
        // The listener is removed and the search ended before returning, so a later search, such
        // as one in another test class, starts without it.
        lan.xmRemoveLanSearchListener(listener);
        Answer<Void> ended = new Answer<>();
        lan.xmEndSearchDev(ended);
        ended.await();
        return device;
    }

    /** Registers and logs in a fresh account and binds the camera to it; returns its camera id. */
    private int loginWithCamera() throws Exception {
        String account = register("secret1");
        login(account, "secret1");
        // bindCamera returns the camera id that the SDK then reports for this device.
        return AppWorld.bindCamera(CAMERA);
    }

    /**
     * Deletes the device and waits for the answer without checking it, then logs out.
     */
    private void unbindAndLogout(int cameraId) throws Exception {
        Answer<Void> deleted = new Answer<>();
        system.xmDeleteDevice(cameraId, "CN", deleted);
        deleted.await();
        system.xmLogout();
    }

    @Test
    public void initSucceeds() {
        assertTrue(system.isInited());
    }

    @Test
    public void registerNeedsTheVerifyCodeSentToTheAccount() throws Exception {
        String account = register("secret1");
        Answer<Boolean> exists = new Answer<>();
        system.xmGetAccountManager().xmCheckAccountExist(account, exists);
        // xmCheckAccountExist answers TRUE once the registration above has completed.
        assertEquals(Boolean.TRUE, exists.await());
    }

    @Test
    public void loginChecksAccountAndPassword() throws Exception {
        String account = register("secret1");
        // A known account with a wrong password fails with 104, and an unknown account fails with
        // 102; both come back as XmErrInfo.
        assertEquals(104L, ((XmErrInfo) login(account, "wrong")).errCode);
        assertEquals(102L, ((XmErrInfo) login("nobody@example.com", "secret1")).errCode);
        XmAccount logged = (XmAccount) login(account, "secret1");
        assertEquals(account, logged.getmUsername());
        system.xmLogout();
    }

    @Test
    public void boundCameraIsInTheDeviceList() throws Exception {
        int cameraId = loginWithCamera();
        try {
            Answer<List<XmDevice>> list = new Answer<>();
            system.xmRefreshDeviceList(list);
            List<XmDevice> devices = (List<XmDevice>) list.await();
            // The account was created for this test, so the camera just bound is the only device
            // listed.
            assertEquals(1, devices.size());
            assertEquals(CAMERA, devices.get(0).getmUuid());
            assertEquals(cameraId, devices.get(0).getmCameraId());
        } finally {
            unbindAndLogout(cameraId);
        }
    }

    @Test
    public void getAfterSetReturnsTheValueSet() throws Exception {
        int cameraId = loginWithCamera();
        try {
            XmLedBright bright = new XmLedBright();
            bright.setMode(1);
            bright.setValues(new int[]{77});
            Answer<Void> set = new Answer<>();
            system.xmGetInfoManager(cameraId).xmSetLmParam(bright, set);
            assertEquals(Boolean.TRUE, set.await());
            // The cached states are reset between the set and the get, so the get has to fetch the
            // value instead of returning what the set just stored locally.
            system.xmGetInfoManager(cameraId).xmResetCacheStates();
            Answer<XmLedBright> got = new Answer<>();
            system.xmGetInfoManager(cameraId).xmGetLmParam(got);
            assertEquals(77, ((XmLedBright) got.await()).getValues()[0]);
        } finally {
            unbindAndLogout(cameraId);
        }
    }

    @Test
    public void alarmReachesARegisteredListener() throws Exception {
        int cameraId = loginWithCamera();
        final Answer<XmAlarm> alarm = new Answer<>();
        XmSysEvent.AlarmListener listener = new XmSysEvent.AlarmListener() {
            public void onAlarm(XmAlarm a) {
                alarm.onSuc(a);
            }
        };
        system.xmGetSysEventDistributor().registerOnAlarmListener(listener);
        try {
            XmAlarm got = (XmAlarm) alarm.await();
            assertNotNull(got);
            assertEquals(cameraId, got.getmCameraId());
        } finally {
            // The listener is removed before unbinding, so it does not stay registered for later
            // tests.
            system.xmGetSysEventDistributor().unregisterOnAlarmListener(listener);
            unbindAndLogout(cameraId);
        }
    }

    @Test
    public void boundIotDeviceIsInTheDeviceList() throws Exception {
        String account = register("secret1");
        XmAccount logged = (XmAccount) login(account, "secret1");
        try {
            // AddIOTDeviceActivity: hand the device a bind key, find its uuid by the key, bind it
            String key = logged.getmUserId() + "home";
            assertTrue(system.xmSendUDPMsgToIotDevice(SOCKET_IP, 6000, logged.getmUserId(), key));
            String uuid = system.xmGetIotUuidBykey(key);
            assertEquals(SOCKET, uuid);
            // The bind state reads 0 before xmBindIotDevice and 1 after it.
            assertEquals(0, system.xmGetIotBindState(uuid).getBindState());
            XmIotDevice bound = system.xmBindIotDevice(uuid, uuid);
            assertEquals(1, system.xmGetIotBindState(uuid).getBindState());
            // the IoT devices join the device list once the IoT side has a server
            assertTrue(system.xmIotResetNetMgrIp(system.xmGetMgrIp()));
            Answer<List<XmDevice>> list = new Answer<>();
            system.xmRefreshDeviceList(list);
            List<XmDevice> devices = (List<XmDevice>) list.await();
            assertEquals(1, devices.size());
            assertTrue(devices.get(0).isIotDevice());
            assertEquals(XmDevice.IOT_SMART_SOCKET, devices.get(0).getmIotType());
            // The listed camera id equals the one xmBindIotDevice returned, which ties the list
            // entry to that bind.
            assertEquals(bound.getmCameraId(), devices.get(0).getmCameraId());
        } finally {
            // Deleting by the SOCKET constant matches the device, because the key lookup above
            // returned exactly that uuid.
            system.xmDeleteIotDevice(SOCKET);
            system.xmLogout();
        }
    }
}
