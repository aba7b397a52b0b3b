package com.nordaren.core.sys;

import android.text.format.Time;
import android.util.Log;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmBaseStationControl;
import com.nordaren.core.model.XmCloudResultCode;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.play.XmRealplayController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stands in for the vendor's native device library (libpwnativenetsdk) behind XmSysApi's native
 * methods: its client for the vendor's cloud (accounts, verify codes, bindings, shares) and for the
 * cameras (parameters, alarms, LAN search and LAN bind) and IoT devices (bind by key, smart socket).
 * It keeps a plain world in memory and answers from the calls it got; the cameras and IoT devices
 * present are read from stubs/devices.json (path relative to the project root). Events go to the registered XmSysEventDistributor from a background thread, as the native
 * side does. Verify codes are "mailed" as an info line under the log tag {@link #MAIL_TAG}.
 * The cameras' pictures ({@link #image}) and TF-card recordings ({@link #records}) are computed from
 * their data-file entries and the time; the play controllers' shadows (com.nordaren.core.play) use them.
 * No cloud storage is bought: orders are empty unless a test sets one ({@link #setCloudOrder}).
 * Natives not implemented here keep Robolectric's default (null / 0 / false).
 */
@Implements(XmSysApi.class)
public class ShadowXmSysApi {
    public static final String MAIL_TAG = "XmStubMail";
    private static final String DATA_FILE = "stubs/devices.json";

    private static final Object lock = new Object();
    private static JSONObject data;
    private static XmSysEventDistributor distributor;
    private static volatile XmErrInfo lastErr = new XmErrInfo(0, 0, "");
    private static boolean inited;
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Integer> userIds = new HashMap<>();
    private static final Map<String, String> verifyCodes = new HashMap<>();
    /** uuid to owning account; cameraId to uuid; cameraId to accounts it is shared with. */
    private static final Map<String, String> owners = new HashMap<>();
    private static final Map<String, Integer> cameraIds = new HashMap<>();
    private static final Map<Integer, String> uuids = new HashMap<>();
    private static final Map<Integer, List<String>> shares = new HashMap<>();
    private static final Map<Integer, String> names = new HashMap<>();
    /** cameraId + "/" + parameter kind to the value last set. */
    private static final Map<String, Object> params = new HashMap<>();
    private static String current;
    private static boolean currentDemo;
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService events = Executors.newSingleThreadExecutor(daemon("native-events"));
    private static final ScheduledExecutorService cameras = Executors.newSingleThreadScheduledExecutor(daemon("native-cameras"));
    private static final List<ScheduledFuture<?>> alarmTasks = new ArrayList<>();
    private static final Map<Class<?>, Object> controllers = new HashMap<>();
    private static volatile XmSysDataDef.XmPlayStreamCallback streamCallback;
    /** cameraId + "/" + dayTime of the TF index files fetched; cameras talking. */
    private static final Set<String> tfIndexes = new HashSet<>();
    private static final Set<Integer> talking = new HashSet<>();
    /** LAN bind lookup key to the uuid of the camera bound under it; the IPC status callback. */
    private static final Map<String, String> lanKeys = new HashMap<>();
    private static volatile XmSysDataDef.XmIPCStatusCallback ipcStatusCallback;
    /** IoT bind key to the uuid of the IoT device given it; IoT device uuid to owning account. */
    private static final Map<String, String> iotKeys = new HashMap<>();
    private static final Map<String, String> iotOwners = new HashMap<>();

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    // ---------------------------------------------------------------- world helpers

    private static JSONObject data() {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + DATA_FILE, e);
            }
        }
        return data;
    }

    private static JSONObject entry(String uuid) {
        JSONArray devs = data().optJSONArray("devices");
        for (int i = 0; uuid != null && i < devs.length(); i++) {
            if (devs.optJSONObject(i).optString("uuid").equalsIgnoreCase(uuid)) {
                return devs.optJSONObject(i);
            }
        }
        return null;
    }

    private static <T> T fail(long id, long code, String text) {
        lastErr = new XmErrInfo(id, code, text);
        return null;
    }

    private static boolean no(long id, long code, String text) {
        fail(id, code, text);
        return false;
    }

    private static void post(final int eventId, final Object eventData, final int arg1, final int arg2) {
        final XmSysEventDistributor d = distributor;
        if (d == null) {
            return;
        }
        events.execute(new Runnable() {
            @Override
            public void run() {
                if (eventId == XmSysEventDistributor.EVENT_LOGINED) {
                    // The library reports a login once the SDK holds the account it returned, and
                    // not at all when that session has already ended.
                    for (int i = 0; i < 200 && XmSystemImpl.getInstance().xmGetCurAccount() == null; i++) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    synchronized (lock) {
                        if (!eventData.equals(current) || XmSystemImpl.getInstance().xmGetCurAccount() == null) {
                            return;
                        }
                    }
                }
                XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
                info.eventId = eventId;
                info.eventData = eventData;
                info.arg1 = arg1;
                info.arg2 = arg2;
                d.dispatchEvent(info);
            }
        });
    }

    private static int cameraId(String uuid) {
        String key = uuid.toUpperCase();
        Integer id = cameraIds.get(key);
        if (id == null) {
            id = 1000 + cameraIds.size();
            cameraIds.put(key, id);
            uuids.put(id, key);
        }
        return id;
    }

    private static XmDevice device(String uuid, int ownerType) {
        JSONObject e = entry(uuid);
        XmDevice d = new XmDevice();
        int id = cameraId(uuid);
        d.setmCameraId(id);
        d.setmUuid(e.optString("uuid"));
        d.setmName(names.containsKey(id) ? names.get(id) : e.optString("name"));
        d.setmDevPara(e.optString("model"));
        d.setmOwnerType(ownerType);
        d.setmIpcIp(e.optString("ip"));
        return d;
    }

    /** True when the logged-in account owns the camera or has it shared, or it is a demo camera. */
    private static boolean mine(int cameraId) {
        String uuid = uuids.get(cameraId);
        if (uuid == null || current == null) {
            return false;
        }
        if (currentDemo) {
            return entry(uuid).optBoolean("demo");
        }
        List<String> to = shares.get(cameraId);
        return current.equals(owners.get(uuid)) || (to != null && to.contains(current));
    }

    /** Builds a value of the given type from a JSON object by setting the fields it names. */
    private static <T> T fill(Class<T> type, JSONObject values) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        T t = c.newInstance();
        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
            String key = it.next();
            Field f = null;
            for (Class<?> k = type; f == null && k != null; k = k.getSuperclass()) {
                try {
                    f = k.getDeclaredField(key);
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (f == null) {
                continue;
            }
            f.setAccessible(true);
            Object v = values.get(key);
            if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                int[] ints = new int[a.length()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = a.getInt(i);
                }
                f.set(t, ints);
            } else if (f.getType() == int.class) {
                f.setInt(t, ((Number) v).intValue());
            } else if (f.getType() == long.class) {
                f.setLong(t, ((Number) v).longValue());
            } else if (f.getType() == boolean.class) {
                f.setBoolean(t, (Boolean) v);
            } else {
                f.set(t, String.valueOf(v));
            }
        }
        return t;
    }

    /** The value last set for this camera, else the data file's, else null with "not supported". */
    private static <T> T get(int cameraId, String kind, Class<T> type, long errId) {
        synchronized (lock) {
            if (!mine(cameraId)) {
                return fail(errId, 50001, "device not exist");
            }
            Object v = params.get(cameraId + "/" + kind);
            if (v != null) {
                return type.cast(v);
            }
            JSONObject p = entry(uuids.get(cameraId)).optJSONObject("params");
            Object raw = p == null ? null : p.opt(kind);
            try {
                if (raw instanceof JSONObject) {
                    return fill(type, (JSONObject) raw);
                } else if (raw != null) {
                    return type.cast(raw);
                }
            } catch (Exception e) {
                return fail(errId, -1, e.toString());
            }
            return fail(errId, 11509, "not support");
        }
    }

    private static boolean set(int cameraId, String kind, Object value, long errId) {
        synchronized (lock) {
            if (!mine(cameraId)) {
                return no(errId, 50001, "device not exist");
            }
            params.put(cameraId + "/" + kind, value);
            return true;
        }
    }

    private static Object controller(Class<?> type) {
        synchronized (controllers) {
            Object c = controllers.get(type);
            if (c == null) {
                try {
                    Constructor<?> ctor = type.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    c = ctor.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                controllers.put(type, c);
            }
            return c;
        }
    }

    private static void startAlarms() {
        for (Map.Entry<String, String> owned : owners.entrySet()) {
            JSONObject e = entry(owned.getKey());
            final int id = cameraId(owned.getKey());
            final JSONObject alarm = e.optJSONObject("alarm");
            int every = e.optInt("alarmEverySeconds");
            if (!mine(id) || alarm == null || every <= 0) {
                continue;
            }
            alarmTasks.add(cameras.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        XmAlarm a = fill(XmAlarm.class, alarm);
                        int now = (int) (System.currentTimeMillis() / 1000);
                        a.setmCameraId(id);
                        a.setmBeginTime(now);
                        a.setmEndTime(now);
                        a.setmClientId(userIds.get(current));
                        post(XmSysEventDistributor.EVENT_ALARM, a, id, 0);
                    } catch (Exception ignored) {
                    }
                }
            }, every, every, TimeUnit.SECONDS));
        }
    }

    private static void stopAlarms() {
        for (ScheduledFuture<?> f : alarmTasks) {
            f.cancel(false);
        }
        alarmTasks.clear();
    }

    // ---------------------------------------------------------------- system

    @Implementation
    protected void native_registeEventDistributor(XmSysEventDistributor d) {
        distributor = d;
    }

    @Implementation
    protected boolean native_xmInit(XmSysDataDef.XmInitInfo initInfo) {
        if (initInfo.MgrIp == null || initInfo.MgrIp.isEmpty()) {
            return no(100, 30001, "no mgr ip");
        }
        inited = true;
        post(XmSysEventDistributor.EVENT_INITED, null, 0, 0);
        return true;
    }

    /** DNS of the stand-in world: the host names listed in the data file. */
    @Implementation
    protected String native_getIPV4DNSWithHostName(String hostName) {
        return data().optJSONObject("hosts").optString(hostName, null);
    }

    @Implementation
    protected void native_cacheErrData(int ert, int errCode, String errStr) {
        lastErr = new XmErrInfo(ert, errCode, errStr);
    }

    @Implementation
    protected XmErrInfo native_getErrData() {
        XmErrInfo e = lastErr;
        return new XmErrInfo(e.errId, e.errCode, e.discribe);
    }

    @Implementation
    protected XmFilePlayController native_xmGetFileplayController() {
        return (XmFilePlayController) controller(XmFilePlayController.class);
    }

    @Implementation
    protected XmPlaybackController native_xmGetPlaybackController() {
        return (XmPlaybackController) controller(XmPlaybackController.class);
    }

    @Implementation
    protected XmPTZPlayController native_xmGetPTZPlayController() {
        return (XmPTZPlayController) controller(XmPTZPlayController.class);
    }

    @Implementation
    protected XmRealplayController native_xmGetRealplayController() {
        return (XmRealplayController) controller(XmRealplayController.class);
    }

    @Implementation
    protected boolean native_xmMgrSignin() {
        return current != null || no(105, 5000010, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
    }

    @Implementation
    protected boolean native_SetMgrConnect(XmMgrBaseConnect connect) {
        return native_xmMgrSignin();
    }

    @Implementation
    protected boolean native_xmDisconnectMgr() {
        return true;
    }

    @Implementation
    protected boolean native_xmReConfigMgrIp(String ip) {
        return inited;
    }

    // ---------------------------------------------------------------- accounts

    @Implementation
    protected boolean native_xmGetVerifyCode(String account, int type, int areaNo) {
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (lock) {
            verifyCodes.put(account, code);
        }
        Log.i(MAIL_TAG, "to:" + account + " code:" + code);
        return true;
    }

    /** 0 the code matches, 1 no code was sent to the account, 2 another code was sent. */
    @Implementation
    protected Integer native_xmCheckVerifyCode(String account, String verifyCode) {
        synchronized (lock) {
            String sent = verifyCodes.get(account);
            return sent == null ? 1 : sent.equals(verifyCode) ? 0 : 2;
        }
    }

    private static boolean takeCode(long errId, String account, String verifyCode) {
        String sent = verifyCodes.get(account);
        if (sent == null) {
            return no(errId, 801, "verify code not exist");
        }
        if (!sent.equals(verifyCode)) {
            return no(errId, 802, "verify code error");
        }
        verifyCodes.remove(account);
        return true;
    }

    @Implementation
    protected Boolean native_xmCheckAccountExist(String account) {
        synchronized (lock) {
            return passwords.containsKey(account);
        }
    }

    @Implementation
    protected boolean native_xmRegisterAccount(String account, String password, String verifyCode, int areaNo) {
        synchronized (lock) {
            if (passwords.containsKey(account)) {
                return no(120, 101, "account exist");
            }
            if (!takeCode(120, account, verifyCode)) {
                return false;
            }
            passwords.put(account, password);
            userIds.put(account, 100 + userIds.size());
        }
        post(XmSysEventDistributor.EVENT_ACCOUNT_REGISTERED, account, 0, 0);
        return true;
    }

    @Implementation
    protected boolean native_xmResetPswByVerifyCode(String account, String verifyCode, String newPassword) {
        synchronized (lock) {
            if (!passwords.containsKey(account)) {
                return no(116, 102, "user not exist");
            }
            if (!takeCode(116, account, verifyCode)) {
                return false;
            }
            passwords.put(account, newPassword);
        }
        post(XmSysEventDistributor.EVENT_PSW_MODIFY, account, 0, 0);
        return true;
    }

    @Implementation
    protected boolean native_xmResetPswByPsw(String account, String oldPsw, String newPsw) {
        synchronized (lock) {
            if (!passwords.containsKey(account)) {
                return no(115, 102, "user not exist");
            }
            if (!passwords.get(account).equals(oldPsw)) {
                return no(115, 104, "password error");
            }
            passwords.put(account, newPsw);
        }
        post(XmSysEventDistributor.EVENT_PSW_MODIFY, account, 0, 0);
        return true;
    }

    @Implementation
    protected XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo loginInfo) {
        XmAccount a;
        synchronized (lock) {
            String psw = passwords.get(loginInfo.username);
            if (psw == null) {
                return fail(103, 102, "user not exist");
            }
            if (!psw.equals(loginInfo.psw)) {
                return fail(103, 104, "password error");
            }
            stopAlarms();
            current = loginInfo.username;
            currentDemo = false;
            a = new XmAccount(current, psw, loginInfo.usertype, 0, userIds.get(current));
            startAlarms();
        }
        post(XmSysEventDistributor.EVENT_LOGINED, current, 0, 0);
        return a;
    }

    @Implementation
    protected XmAccount native_xmLoginDemoAccount(int loginInfo) {
        synchronized (lock) {
            stopAlarms();
            current = "demo";
            currentDemo = true;
        }
        XmAccount a = new XmAccount("demo", "", 2, 0, 0);
        a.setDemo(true);
        post(XmSysEventDistributor.EVENT_LOGINED, "demo", 0, 0);
        return a;
    }

    /**
     * After each test (Robolectric calls it): the next test finds the world as the data file
     * describes it, with no accounts, bindings, shares or parameters set by an earlier test.
     */
    @Resetter
    public static void reset() {
        drainEvents();
        synchronized (lock) {
            stopAlarms();
            passwords.clear();
            userIds.clear();
            verifyCodes.clear();
            owners.clear();
            cameraIds.clear();
            uuids.clear();
            shares.clear();
            names.clear();
            params.clear();
            tfIndexes.clear();
            talking.clear();
            lanKeys.clear();
            iotKeys.clear();
            iotOwners.clear();
            current = null;
            currentDemo = false;
        }
    }

    /** Waits until the events posted so far have reached the listeners (not from the events thread). */
    private static void drainEvents() {
        if (Thread.currentThread().getName().startsWith("native-events")) {
            return;
        }
        try {
            events.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            // a stuck listener: go on
        }
    }

    @Implementation
    protected boolean native_xmLogout() {
        // the session's own events (its login among them) are delivered before it ends
        drainEvents();
        String was;
        synchronized (lock) {
            stopAlarms();
            was = current;
            current = null;
            currentDemo = false;
        }
        if (was != null) {
            post(XmSysEventDistributor.EVENT_LOGOUTED, was, 0, 0);
        }
        return true;
    }

    // ---------------------------------------------------------------- for the web-service stand-in (com.pelrelio.webstub)
    // Account names as the device library gets them (AccountNameCodec.encode), the keys of passwords/owners.

    /** True when the world has this account. */
    public static boolean hasAccount(String account) {
        synchronized (lock) {
            return account != null && passwords.containsKey(account);
        }
    }

    /** The account that has bound the camera of this uuid (any case), else null. */
    public static String ownerOf(String uuid) {
        synchronized (lock) {
            return uuid == null ? null : owners.get(uuid.toUpperCase());
        }
    }

    /** The cloud order a test gave the camera ({@link #setCloudOrder}), else null: none is bought otherwise. */
    public static XmCloudeOrderInfo cloudOrderOf(int cameraId) {
        synchronized (lock) {
            return (XmCloudeOrderInfo) params.get(cameraId + "/CloudOrder");
        }
    }

    /**
     * Removes an account (the pay server's cancellation; native_deleteAccount may do the same):
     * its password and verify code go, so it can neither log in nor be found; the cameras it bound
     * are unbound (their shares and names go too) and its shares from others end. Its user id is
     * kept, so that ids are never given twice (new ids are 100 + userIds.size()).
     * @return false when there is no such account
     */
    public static boolean removeAccount(String account) {
        synchronized (lock) {
            if (account == null || passwords.remove(account) == null) {
                return false;
            }
            verifyCodes.remove(account);
            for (Iterator<Map.Entry<String, String>> it = owners.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> e = it.next();
                if (account.equals(e.getValue())) {
                    Integer id = cameraIds.get(e.getKey());
                    if (id != null) {
                        shares.remove(id);
                        names.remove(id);
                    }
                    it.remove();
                }
            }
            for (List<String> to : shares.values()) {
                to.remove(account);
            }
            return true;
        }
    }

    // ---------------------------------------------------------------- devices

    @Implementation
    protected List<XmDevice> native_xmGetDeviceListFromNet() {
        synchronized (lock) {
            if (current == null) {
                return fail(102, 5000010, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
            }
            List<XmDevice> list = new ArrayList<>();
            JSONArray devs = data().optJSONArray("devices");
            for (int i = 0; i < devs.length(); i++) {
                String uuid = devs.optJSONObject(i).optString("uuid");
                int id = cameraId(uuid);
                if (mine(id)) {
                    boolean owner = currentDemo || current.equals(owners.get(uuid.toUpperCase()));
                    list.add(device(uuid, currentDemo ? XmDevice.Demo : owner ? XmDevice.Owner : XmDevice.Share));
                }
            }
            return list;
        }
    }

    /** 0 nobody has bound it, 1 the logged-in account has, 2 another account has. */
    @Implementation
    protected Integer native_xmGetDevBindState(String uuid) {
        synchronized (lock) {
            if (current == null) {
                return fail(138, 5000010, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
            }
            if (entry(uuid) == null) {
                return fail(138, 50001, "device not exist");
            }
            String owner = owners.get(uuid.toUpperCase());
            return owner == null ? 0 : owner.equals(current) ? 1 : 2;
        }
    }

    @Implementation
    protected XmDevice native_xmBindDevice(String uuid, String name) {
        XmDevice d;
        synchronized (lock) {
            Integer state = native_xmGetDevBindState(uuid);
            if (state == null) {
                return null;
            }
            if (state == 2) {
                return fail(147, 418, "bound by another account");
            }
            owners.put(uuid.toUpperCase(), current);
            stopAlarms();
            startAlarms();
            d = device(uuid, XmDevice.Owner);
        }
        post(XmSysEventDistributor.EVENT_DEV_ADD, device(uuid, XmDevice.Owner), 0, 0);
        return d;
    }

    @Implementation
    protected boolean native_xmDeleteDevice(int deviceId, String phone) {
        synchronized (lock) {
            if (!mine(deviceId) || currentDemo) {
                return no(143, 50001, "device not exist");
            }
            String uuid = uuids.get(deviceId);
            if (current.equals(owners.get(uuid))) {
                owners.remove(uuid);
                shares.remove(deviceId);
                names.remove(deviceId);
            } else {
                shares.get(deviceId).remove(current);
            }
        }
        post(XmSysEventDistributor.EVENT_DEV_DELETE, null, deviceId, 0);
        return true;
    }

    @Implementation
    protected boolean native_xmModifyDevName(int deviceId, String devName) {
        synchronized (lock) {
            if (!mine(deviceId)) {
                return no(137, 50001, "device not exist");
            }
            names.put(deviceId, devName);
        }
        XmRenameDev r = new XmRenameDev();
        r.setCameraId(deviceId);
        r.setNewName(devName);
        post(XmSysEventDistributor.EVENT_DEV_RENAME, r, deviceId, 0);
        return true;
    }

    /** Called as (cameraId, uuid, own account, own password, target account). */
    @Implementation
    protected Integer native_xmShareDevice(int deviceId, String uuid, String from, String psw, String target) {
        synchronized (lock) {
            if (!mine(deviceId)) {
                return fail(141, 50001, "device not exist");
            }
            if (!current.equals(owners.get(uuids.get(deviceId)))) {
                return fail(141, 418, "not owner");
            }
            if (current.equals(target)) {
                return fail(141, 416, "share to owner");
            }
            if (!passwords.containsKey(target)) {
                return fail(141, 102, "user not exist");
            }
            List<String> to = shares.get(deviceId);
            if (to == null) {
                shares.put(deviceId, to = new ArrayList<>());
            }
            if (!to.contains(target)) {
                to.add(target);
            }
            return userIds.get(target);
        }
    }

    @Implementation
    protected boolean native_xmDeleteShareDevice(int deviceId, int userId) {
        synchronized (lock) {
            List<String> to = shares.get(deviceId);
            for (Iterator<String> it = to == null ? null : to.iterator(); it != null && it.hasNext(); ) {
                if (userIds.get(it.next()) == userId) {
                    it.remove();
                    return true;
                }
            }
            return no(142, 50001, "share not exist");
        }
    }

    @Implementation
    protected List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int deviceId) {
        synchronized (lock) {
            if (!mine(deviceId)) {
                return fail(152, 50001, "device not exist");
            }
            List<XmSharedUserInfo> list = new ArrayList<>();
            List<String> to = shares.get(deviceId);
            for (String account : to == null ? new ArrayList<String>() : to) {
                XmSharedUserInfo u = new XmSharedUserInfo();
                u.setUsername(account);
                u.setUserid(userIds.get(account));
                list.add(u);
            }
            return list;
        }
    }

    @Implementation
    protected boolean native_xmGetOnlineState(int deviceId) {
        synchronized (lock) {
            return mine(deviceId);
        }
    }

    /** Reports every camera present in the data file to the search callback, off the caller's thread. */
    @Implementation
    protected int native_xmBeginSearchDevInLan(final XmLanSearchInfo info) {
        final Map<String, XmDevice> found = new LinkedHashMap<>();
        synchronized (lock) {
            JSONArray devs = data().optJSONArray("devices");
            for (int i = 0; i < devs.length(); i++) {
                String uuid = devs.optJSONObject(i).optString("uuid");
                found.put(uuid, device(uuid, XmDevice.Owner));
            }
        }
        cameras.execute(new Runnable() {
            @Override
            public void run() {
                for (XmDevice d : found.values()) {
                    info.getLanSearchCb().onSearchedLanDev(d);
                }
            }
        });
        return 0;
    }

    @Implementation
    protected boolean native_xmEndSearchDevInLan() {
        return true;
    }

    /**
     * LAN bind (XmBinderManager.beginLanWork): the camera found at that address with that uuid gets
     * the phone's server details, connects to the server and reports ConnectMgrSuc with its uuid
     * through the IPC status callback; its uuid is then also found under the lookup key
     * token + user id. Called as ("xmlanbind", uuid, ip, broadcast info).
     */
    @Implementation
    protected XmLanBindInfo native_xmBindLanIpc(String token, String uuid, String ip, XmSysDataDef.XmBroadcastInfo info) {
        JSONObject e = entry(uuid);
        if (e == null || !e.optString("ip").equals(ip)) {
            return fail(0, 50001, "device not exist");
        }
        final XmSysDataDef.XmIPCStatus status = new XmSysDataDef.XmIPCStatus();
        status.mac = e.optString("uuid");
        status.status = XmSysDataDef.XmIPCStatus.ConnectMgrSuc;
        synchronized (lock) {
            lanKeys.put(token + info.userid, status.mac);
        }
        cameras.execute(new Runnable() {
            @Override
            public void run() {
                XmSysDataDef.XmIPCStatusCallback cb = ipcStatusCallback;
                if (cb != null) {
                    cb.onGetIPCStatus(status);
                }
            }
        });
        return new XmLanBindInfo();
    }

    @Implementation
    protected boolean native_xmStopBindLanIpc() {
        return true;
    }

    @Implementation
    protected boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback callback) {
        ipcStatusCallback = callback;
        return true;
    }

    @Implementation
    protected boolean native_xmUnregisterIPCStatusCb() {
        ipcStatusCallback = null;
        return true;
    }

    /** The uuid of the camera that got a LAN bind under this key (zero-ended bytes), else null. */
    @Implementation
    protected String native_xmGetUuidBySsid(byte[] key) {
        int n = 0;
        while (n < key.length && key[n] != 0) {
            n++;
        }
        synchronized (lock) {
            String uuid = lanKeys.get(new String(key, 0, n, StandardCharsets.UTF_8));
            return uuid != null ? uuid : (String) fail(140, 50001, "device not found");
        }
    }

    // ---------------------------------------------------------------- IoT devices

    private static JSONObject iotEntry(String uuid) {
        JSONArray devs = data().optJSONArray("iotDevices");
        for (int i = 0; uuid != null && i < devs.length(); i++) {
            if (devs.optJSONObject(i).optString("uuid").equalsIgnoreCase(uuid)) {
                return devs.optJSONObject(i);
            }
        }
        return null;
    }

    /** True when the IoT device of this id is bound to the logged-in account. */
    private static boolean iotMine(int cameraId) {
        String uuid = uuids.get(cameraId);
        return uuid != null && current != null && current.equals(iotOwners.get(uuid));
    }

    /**
     * The phone hands the IoT device at that address the bind key (AddIOTDeviceActivity); the device
     * then registers with the server under it, so that the key finds its uuid.
     */
    @Implementation
    protected boolean native_xmSendUDPMsgToIotDevice(String destIp, long port, long size, String data) {
        JSONArray devs = data().optJSONArray("iotDevices");
        for (int i = 0; i < devs.length(); i++) {
            if (devs.optJSONObject(i).optString("ip").equals(destIp)) {
                synchronized (lock) {
                    iotKeys.put(data, devs.optJSONObject(i).optString("uuid").toUpperCase());
                }
                return true;
            }
        }
        return no(0, 50001, "device not exist");
    }

    @Implementation
    protected String native_xmIotGetUuidByKey(String key) {
        synchronized (lock) {
            String uuid = iotKeys.get(key);
            return uuid != null ? uuid : (String) fail(0, 50001, "device not found");
        }
    }

    /** 0 nobody has bound it, 1 the logged-in account has, 2 another account has. */
    @Implementation
    protected XmIotBindState native_xmIotGetBindState(String uuid) {
        synchronized (lock) {
            if (current == null || currentDemo) {
                return fail(0, 5000010, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
            }
            if (iotEntry(uuid) == null) {
                return fail(0, 50001, "device not exist");
            }
            String owner = iotOwners.get(uuid.toUpperCase());
            XmIotBindState state = new XmIotBindState();
            state.setBindState(owner == null ? 0 : owner.equals(current) ? 1 : 2);
            return state;
        }
    }

    @Implementation
    protected XmIotDevice native_xmIotBindDevice(String uuid, String payload) {
        synchronized (lock) {
            XmIotBindState state = native_xmIotGetBindState(uuid);
            if (state == null) {
                return null;
            }
            if (state.getBindState() == 2) {
                return fail(0, 418, "bound by another account");
            }
            iotOwners.put(uuid.toUpperCase(), current);
            return new XmIotDevice(cameraId(uuid), iotEntry(uuid).optString("model"));
        }
    }

    @Implementation
    protected int native_xmIotGetCameraId(String uuid) {
        synchronized (lock) {
            return current != null && current.equals(iotOwners.get(uuid.toUpperCase())) ? cameraId(uuid) : 0;
        }
    }

    @Implementation
    protected List<XmDevice> native_xmIotGetCameraList() {
        synchronized (lock) {
            if (current == null) {
                return fail(0, 5000010, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
            }
            List<XmDevice> list = new ArrayList<>();
            JSONArray devs = data().optJSONArray("iotDevices");
            for (int i = 0; i < devs.length(); i++) {
                JSONObject e = devs.optJSONObject(i);
                int id = cameraId(e.optString("uuid"));
                if (iotMine(id)) {
                    XmDevice d = new XmDevice();
                    d.setmCameraId(id);
                    d.setmUuid(e.optString("uuid"));
                    d.setmName(names.containsKey(id) ? names.get(id) : e.optString("name"));
                    d.setmDevPara(e.optString("model"));
                    d.setmOwnerType(XmDevice.Owner);
                    d.setmIpcIp(e.optString("ip"));
                    list.add(d);
                }
            }
            return list;
        }
    }

    @Implementation
    protected boolean native_xmIotModifyDeviceName(int deviceId, String devName) {
        synchronized (lock) {
            if (!iotMine(deviceId)) {
                return no(0, 50001, "device not exist");
            }
            names.put(deviceId, devName);
            return true;
        }
    }

    @Implementation
    protected boolean native_xmIotDeleteDevice(String uuid) {
        synchronized (lock) {
            int id = cameraId(uuid);
            if (!iotMine(id)) {
                return no(0, 50001, "device not exist");
            }
            iotOwners.remove(uuid.toUpperCase());
            names.remove(id);
            params.remove(id + "/SocketOpen");
            return true;
        }
    }

    @Implementation
    protected boolean native_xmIotGetOnlineState(int deviceId) {
        synchronized (lock) {
            return iotMine(deviceId);
        }
    }

    /** The socket's model, firmware and on (1) / off (0) state: the one last set, else the data file's. */
    @Implementation
    protected xmDeviceSocketState native_GetIOTSocketAllState(int deviceId) {
        synchronized (lock) {
            if (!iotMine(deviceId)) {
                return fail(0, 50001, "device not exist");
            }
            JSONObject e = iotEntry(uuids.get(deviceId));
            Object open = params.get(deviceId + "/SocketOpen");
            return new xmDeviceSocketState(e.optString("model"), e.optString("version"), open != null ? (Integer) open : e.optInt("open"));
        }
    }

    @Implementation
    protected boolean native_SetIOTSocketOpenState(int deviceId, int newState) {
        synchronized (lock) {
            if (!iotMine(deviceId)) {
                return no(0, 50001, "device not exist");
            }
            params.put(deviceId + "/SocketOpen", newState);
            return true;
        }
    }

    /** Points the IoT side at the server; the stand-in's IoT devices live in the same world. */
    @Implementation
    protected boolean native_xmIotResetNetMgrIp(String ip) {
        return inited;
    }

    // ---------------------------------------------------------------- per-device parameters

    @Implementation
    protected XmLedBright native_xmGetLmParam(int deviceId) {
        return get(deviceId, "LmParam", XmLedBright.class, 179);
    }

    @Implementation
    protected XmLedBright native_xmGetBrightness(int deviceId) {
        return get(deviceId, "LmParam", XmLedBright.class, 126);
    }

    @Implementation
    protected boolean native_xmSetLmParam(int deviceId, XmLedBright value) {
        return set(deviceId, "LmParam", value, 178);
    }

    @Implementation
    protected XmVolume native_xmGetVolume(int deviceId) {
        return get(deviceId, "Volume", XmVolume.class, 127);
    }

    @Implementation
    protected XmVolume native_ipc_getVolumeWithExtra(int deviceId) {
        return get(deviceId, "Volume", XmVolume.class, 127);
    }

    @Implementation
    protected boolean native_xmSetVolume(int deviceId, XmVolume value) {
        return set(deviceId, "Volume", value, 128);
    }

    @Implementation
    protected XmAlarmInfo native_xmGetAlarmSwitch(int deviceId) {
        return get(deviceId, "AlarmSwitch", XmAlarmInfo.class, 135);
    }

    @Implementation
    protected boolean native_xmSetAlarmSwitch(int deviceId, XmAlarmInfo value) {
        return set(deviceId, "AlarmSwitch", value, 136);
    }

    @Implementation
    protected XmAlarmInfo native_xmGetSwitchAlarm(int deviceId) {
        return get(deviceId, "SwitchAlarm", XmAlarmInfo.class, 135);
    }

    @Implementation
    protected boolean native_xmSetSwitchAlarm(int deviceId, XmAlarmInfo value) {
        return set(deviceId, "SwitchAlarm", value, 136);
    }

    @Implementation
    protected XmMotionParam native_xmGetMotionParam(int deviceId) {
        return get(deviceId, "MotionParam", XmMotionParam.class, 155);
    }

    @Implementation
    protected boolean native_xmSetMotionParam(int deviceId, XmMotionParam value) {
        return set(deviceId, "MotionParam", value, 154);
    }

    @Implementation
    protected XmTrackState native_xmGetTrackState(int deviceId) {
        return get(deviceId, "TrackState", XmTrackState.class, 189);
    }

    @Implementation
    protected boolean native_xmSetTrackState(int deviceId, XmTrackState value) {
        return set(deviceId, "TrackState", value, 190);
    }

    @Implementation
    protected XmRecordTime native_xmGetRecrrdTime(int deviceId) {
        return get(deviceId, "RecordTime", XmRecordTime.class, 181);
    }

    @Implementation
    protected boolean native_xmSetRecrrdTime(int deviceId, XmRecordTime value) {
        return set(deviceId, "RecordTime", value, 180);
    }

    @Implementation
    protected XmRecordStorageLocation native_xmGetRecordStorageLocation(int deviceId) {
        return get(deviceId, "RecordStorageLocation", XmRecordStorageLocation.class, 186);
    }

    @Implementation
    protected boolean native_xmSetRecordStorageLocation(int deviceId, XmRecordStorageLocation value) {
        return set(deviceId, "RecordStorageLocation", value, 185);
    }

    @Implementation
    protected XmEncryption native_ipc_getEncryption(int deviceId) {
        return get(deviceId, "Encryption", XmEncryption.class, 172);
    }

    @Implementation
    protected boolean native_xmSetEncryption(int deviceId, XmEncryption value, String oldPsw, String newPsw) {
        return set(deviceId, "Encryption", value, 168);
    }

    @Implementation
    protected XmBaseStationControl native_xmGetBaseStationState(int deviceId) {
        return get(deviceId, "BaseStationState", XmBaseStationControl.class, 0);
    }

    @Implementation
    protected boolean native_xmSetBaseStationState(int deviceId, XmBaseStationControl value) {
        return set(deviceId, "BaseStationState", value, 0);
    }

    @Implementation
    protected Integer native_xmGetInstallState(int deviceId) {
        return get(deviceId, "InstallState", Integer.class, 151);
    }

    @Implementation
    protected boolean native_xmSetInstallState(int deviceId, int state) {
        return set(deviceId, "InstallState", state, 150);
    }

    @Implementation
    protected XmWifi native_xmGetWifi(int deviceId) {
        return get(deviceId, "Wifi", XmWifi.class, 129);
    }

    @Implementation
    protected List<XmTFCard> native_xmGetTFCardInfo(int deviceId) {
        XmTFCard card = get(deviceId, "TFCard", XmTFCard.class, 130);
        if (card == null) {
            return null;
        }
        List<XmTFCard> list = new ArrayList<>();
        list.add(card);
        return list;
    }

    // ---------------------------------------------------------------- cameras' pictures and recordings

    /** True when the camera answers the logged-in account (its own, shared or demo camera). */
    public static boolean online(int cameraId) {
        synchronized (lock) {
            return mine(cameraId);
        }
    }

    public static void error(long id, long code, String text) {
        lastErr = new XmErrInfo(id, code, text);
    }

    /** The callback the decoders registered for the stream (XmSysApi.native_xmSetStreamCb). */
    public static XmSysDataDef.XmPlayStreamCallback streamCallback() {
        return streamCallback;
    }

    /**
     * What the camera sees at a time: a 320x180 JPEG whose colours come from the uuid and whose bar
     * code at the top is the time in seconds.
     */
    public static byte[] image(int cameraId, long millis) {
        String uuid = uuids.get(cameraId);
        int base = uuid == null ? 0 : uuid.hashCode();
        long sec = millis / 1000;
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 320; x++) {
                int rgb = ((base >> 16) + x / 2 & 0xff) << 16 | ((base >> 8) + y & 0xff) << 8 | (base + x + y & 0xff);
                if (y < 20 && ((sec >> (x / 10)) & 1) == 1) {
                    rgb = 0xffffff;
                }
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The clips on the camera's TF card between two times (seconds): from the data file's "tf" entry,
     * a clip of clipSeconds begins every everySeconds, each alarmEvery-th one an alarm clip; nothing
     * after now. Each clip is {start, end, alarm type}.
     */
    public static List<int[]> records(int cameraId, long from, long to) {
        List<int[]> list = new ArrayList<>();
        String uuid = uuids.get(cameraId);
        JSONObject tf = uuid == null ? null : entry(uuid).optJSONObject("tf");
        if (tf == null) {
            return list;
        }
        int clip = tf.optInt("clipSeconds"), every = tf.optInt("everySeconds"), alarmEvery = tf.optInt("alarmEvery");
        long now = System.currentTimeMillis() / 1000;
        for (long t = (from - clip) / every * every; t <= to && t + clip <= now; t += every) {
            if (t + clip > from) {
                list.add(new int[]{(int) t, (int) (t + clip), alarmEvery > 0 && t / every % alarmEvery == 0 ? 1 : 0});
            }
        }
        return list;
    }

    @Implementation
    protected void native_xmSetStreamCb(XmSysDataDef.XmPlayStreamCallback callback) {
        streamCallback = callback;
    }

    @Implementation
    protected List<XmRemoteFile> native_xmGetRemoteFiles(int deviceId, Time timeStart, Time timeEnd, boolean alarmOnly) {
        if (!online(deviceId)) {
            return fail(125, 50001, "device not exist");
        }
        List<XmRemoteFile> list = new ArrayList<>();
        for (int[] r : records(deviceId, timeStart.toMillis(false) / 1000, timeEnd.toMillis(false) / 1000)) {
            if (alarmOnly && r[2] == 0) {
                continue;
            }
            XmRemoteFile f = new XmRemoteFile();
            Time begin = new Time();
            begin.set(r[0] * 1000L);
            Time end = new Time();
            end.set(r[1] * 1000L);
            f.setFileName(uuids.get(deviceId) + "_" + begin.format("%Y%m%d%H%M%S") + ".mp4");
            f.setStartTime(begin);
            f.setEndTime(end);
            f.setFileSize(image(deviceId, r[0] * 1000L).length * 5 * (r[1] - r[0]));
            list.add(f);
        }
        return list;
    }

    /** Fetches the TF index of the day of startTime; reported in one packet by EVENT_NET_TF_INDEX_FILE_INFO. */
    @Implementation
    protected boolean native_xmSearchRemoteIndexFile(int majorType, XmShmTime startTime, String fileName) {
        if (!online(majorType)) {
            return no(184, 50001, "device not exist");
        }
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(startTime.getnYear(), startTime.getnMonth() - 1, startTime.getnDay());
        XmNetTfIndexFileInfo info = new XmNetTfIndexFileInfo();
        info.setCurrentPacketNum(1);
        info.setTotalPacketNum(1);
        info.setDevice_id(majorType);
        info.setUser_id(userIds.get(current) == null ? 0 : userIds.get(current));
        info.setDayTime((int) (day.getTimeInMillis() / 1000));
        synchronized (lock) {
            tfIndexes.add(majorType + "/" + info.getDayTime());
        }
        post(XmSysEventDistributor.EVENT_NET_TF_INDEX_FILE_INFO, info, majorType, 0);
        return true;
    }

    @Implementation
    protected List<XmAlarmFile> native_xmParseAllNetTfIndexFile(XmAllNetTfIndexFile filelist) {
        synchronized (lock) {
            if (!tfIndexes.contains(filelist.getDevice_id() + "/" + filelist.getDayTime())) {
                return fail(185, 60001, "index file is not exist!");
            }
        }
        List<XmAlarmFile> list = new ArrayList<>();
        for (int[] r : records(filelist.getDevice_id(), filelist.getDayTime(), filelist.getDayTime() + 86399)) {
            XmAlarmFile f = new XmAlarmFile();
            f.setStartTime(r[0]);
            f.setEndTime(r[1]);
            f.setAlarm_type(r[2]);
            list.add(f);
        }
        return list;
    }

    @Implementation
    protected List<XmAlarmFile> native_xmParseTFIndexFile(XmAllNetTfIndexFile filelist, String devId) {
        return native_xmParseAllNetTfIndexFile(filelist);
    }

    /** Nothing is stored in the cloud (no storage bought), so every cloud file is missing. */
    @Implementation
    protected XmCloudResultCode native_xmCloudDownload(int downloadId, String downloadName, String key, String cloudId, String temppath, String localPath,
                                                       String imagePath, String extra, String SessToken, String SessionID, String Vendor) {
        return new XmCloudResultCode(0, -404);
    }

    /** Lets a test's own call give a camera a cloud order; none is bought otherwise. */
    public static void setCloudOrder(int cameraId, XmCloudeOrderInfo order) {
        synchronized (lock) {
            params.put(cameraId + "/CloudOrder", order);
        }
    }

    @Implementation
    protected XmCloudeOrderInfo native_xmGetCloudOrderInfo(int deviceId) {
        synchronized (lock) {
            if (!mine(deviceId)) {
                return fail(187, 50001, "device not exist");
            }
            XmCloudeOrderInfo order = (XmCloudeOrderInfo) params.get(deviceId + "/CloudOrder");
            if (order == null) {
                order = new XmCloudeOrderInfo();
                order.setDevice_id(deviceId);
                order.setUser_id(userIds.get(current) == null ? 0 : userIds.get(current));
            }
            return order;
        }
    }

    @Implementation
    protected XmCloudeOrderInfo native_xmRemindCloudOrderToServer(int deviceId) {
        return native_xmGetCloudOrderInfo(deviceId);
    }

    @Implementation
    protected XmTimezone native_xmGetZonetype(int deviceId) {
        return get(deviceId, "Zonetype", XmTimezone.class, 131);
    }

    @Implementation
    protected boolean native_xmSetZonetype(int deviceId, int newTimezone, long nexttime) {
        return set(deviceId, "Zonetype", new XmTimezone(newTimezone), 132);
    }

    @Implementation
    protected XmLanguage native_xmGetLangType(int deviceId) {
        return get(deviceId, "LangType", XmLanguage.class, 133);
    }

    @Implementation
    protected boolean native_xmSetLangType(int deviceId, int newLanguage) {
        return set(deviceId, "LangType", new XmLanguage(newLanguage), 134);
    }

    /** All settings in one answer: each part as its own getter would give it, missing parts left empty. */
    @Implementation
    protected XmAllConfigInfo native_xmGetAllConfigInfo(int deviceId) {
        if (!online(deviceId)) {
            return fail(191, 50001, "device not exist");
        }
        XmErrInfo err = lastErr;
        XmAllConfigInfo c = new XmAllConfigInfo();
        XmWifi wifi = get(deviceId, "Wifi", XmWifi.class, 0);
        c.setWifi(wifi);
        c.setVersion(wifi == null ? null : wifi.getVersion());
        c.setAlarmSwitch(get(deviceId, "AlarmSwitch", XmAlarmInfo.class, 0));
        c.setSwitchAlarm(get(deviceId, "SwitchAlarm", XmAlarmInfo.class, 0));
        c.setInstallState(get(deviceId, "InstallState", Integer.class, 0));
        XmLedBright led = get(deviceId, "LmParam", XmLedBright.class, 0);
        c.setLedMode(led == null ? null : led.getMode());
        c.setBrightness(led == null ? null : led.getValue());
        XmTimezone zone = get(deviceId, "Zonetype", XmTimezone.class, 0);
        c.setZoneType(zone == null ? null : zone.getZoneType());
        XmLanguage lang = get(deviceId, "LangType", XmLanguage.class, 0);
        c.setLanguageType(lang == null ? null : lang.getLangType());
        c.setVolume(get(deviceId, "Volume", XmVolume.class, 0));
        c.setMotionParam(get(deviceId, "MotionParam", XmMotionParam.class, 0));
        c.setTfCard(native_xmGetTFCardInfo(deviceId));
        c.setEncryption(get(deviceId, "Encryption", XmEncryption.class, 0));
        c.setLocation(get(deviceId, "RecordStorageLocation", XmRecordStorageLocation.class, 0));
        c.setmTrackState(get(deviceId, "TrackState", XmTrackState.class, 0));
        lastErr = err;
        return c;
    }

    // ---------------------------------------------------------------- talk

    @Implementation
    protected boolean native_xmCtrlTalk(int sessionId, boolean val) {
        synchronized (lock) {
            if (!mine(sessionId)) {
                return no(123, 50001, "device not exist");
            }
            if (val == talking.contains(sessionId)) {
                return no(123, 500000, val ? "already talking" : "not talking");
            }
            if (val) {
                talking.add(sessionId);
            } else {
                talking.remove(sessionId);
            }
            return true;
        }
    }

    @Implementation
    protected boolean native_xmSendTalkData(int sessionId, byte[] bytes, long size) {
        synchronized (lock) {
            return talking.contains(sessionId) || no(124, 500000, "not talking");
        }
    }
}
