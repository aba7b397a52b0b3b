package com.nordaren.core.sys;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Time;
import android.util.Log;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmApPwdInfo;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmBaseStation;
import com.nordaren.core.model.XmBaseStationBindInfo;
import com.nordaren.core.model.XmBaseStationBindResult;
import com.nordaren.core.model.XmBaseStationControl;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmBaseStationReleaseChannelReq;
import com.nordaren.core.model.XmBaseStationSubDevice;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudResultCode;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmNetworkInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.play.XmRealplayController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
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
 * cameras (parameters, alarms, LAN search and LAN bind; set-up through the phone: smart link, hotspot, QR code, 4G, base-station sub-devices) and IoT devices (IoT login, bind by key, smart
 * socket, lamp, on/off schedules, wake-up schedule).
 * It keeps a plain world in memory and answers from the calls it got; the cameras and IoT devices
 * present are read from stubs/devices.json (path relative to the project root). Events go to the registered XmSysEventDistributor from a background thread, as the native
 * side does. Verify codes are "mailed" as an info line under the log tag {@link #MAIL_TAG}.
 * The cameras' pictures ({@link #image}) and TF-card recordings ({@link #records}) are computed from
 * their data-file entries and the time; the play controllers' shadows (com.nordaren.core.play) use them.
 * No cloud storage is bought: orders are empty unless a test sets one ({@link #setCloudOrder}); a
 * camera with one keeps its alarm clips in the cloud ({@link #cloudRecords}), or a day's index as the
 * app last uploaded it.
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
    /** The manager server's address the library was started with (or moved to). */
    private static volatile String mgrIp;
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
    /**
     * Devices set up through the phone (devices.json "setup"): those that have joined the home
     * Wi-Fi ("wifi" in the data file); the IoT device that heard the phone's AirKiss data, with
     * the Wi-Fi name and password it carried; sub-devices paired with their base station.
     */
    private static final Set<String> joined = new HashSet<>();
    private static volatile String[] airkissHeard;
    private static final Set<String> paired = new HashSet<>();
    /** Cameras the phone has connected to straight at their address (local login, XmMgrBaseConnect type 2). */
    private static final Set<Integer> direct = new HashSet<>();
    private static final Map<String, String> iotOwners = new HashMap<>();
    /** When bindings, shares or names last changed (seconds: the accounts' list stamp); the last alarm record id given. */
    private static int listModified;
    private static int alarmRecords;
    /** Camera id → the times (s) of the alarms it raised: the camera records each alarm on its TF card. */
    private static final Map<Integer, List<Integer>> alarmClips = new HashMap<>();
    /** The account logged in on the IoT server (xmIotLogin), else null. */
    private static String iotUser;
    /** The manager server cut off by a test ({@link #setMgrReachable}). */
    private static volatile boolean mgrDown;
    /** Uuids of cameras a test unplugged (setPlugged): they answer nothing. */
    private static final Set<String> unplugged = new HashSet<>();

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

    private static void listChanged() {
        listModified = Math.max((int) (System.currentTimeMillis() / 1000), listModified + 1);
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
        d.setmServerCode(serverCode());
        return d;
    }

    /**
     * Code of the server whose manager the library talks to, which the devices it lists are on:
     * the first label of that manager's host name in the data file (sh.camera-dns.example → "sh").
     */
    private static String serverCode() {
        JSONObject hosts = data().optJSONObject("hosts");
        for (Iterator<String> it = hosts.keys(); it.hasNext(); ) {
            String host = it.next();
            if (hosts.optString(host).equals(mgrIp)) {
                return host.substring(0, host.indexOf('.'));
            }
        }
        return null;
    }

    /** True when the logged-in account owns the camera or has it shared, or it is a demo camera. */
    private static boolean mine(int cameraId) {
        String uuid = uuids.get(cameraId);
        if (direct.contains(cameraId)) {
            return true;
        }
        if (uuid == null || current == null) {
            return false;
        }
        if (currentDemo) {
            // an IoT device's id (uuids has both kinds) has no camera entry
            return entry(uuid) != null && entry(uuid).optBoolean("demo");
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
            if (v instanceof JSONArray && f.getType() == byte[].class) {
                JSONArray a = (JSONArray) v;
                byte[] bytes = new byte[a.length()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) a.getInt(i);
                }
                f.set(t, bytes);
            } else if (v instanceof JSONArray) {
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

    /** The value last set for this camera, else its entry's, else the data file's default, else null with "not supported"; an unplugged camera answers nothing. */
    private static <T> T get(int cameraId, String kind, Class<T> type, long errId) {
        synchronized (lock) {
            if (!online(cameraId)) {
                return fail(errId, 50001, "device not exist");
            }
            Object v = params.get(cameraId + "/" + kind);
            if (v != null) {
                return type.cast(v);
            }
            JSONObject p = entry(uuids.get(cameraId)).optJSONObject("params");
            Object raw = p == null || !p.has(kind) ? data().optJSONObject("defaults").opt(kind) : p.opt(kind);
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
            if (!online(cameraId)) {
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
                        // the library gives alarm times in the phone's local time (seconds), as the app reads them
                        long millis = System.currentTimeMillis();
                        int now = (int) ((millis + java.util.TimeZone.getDefault().getOffset(millis)) / 1000);
                        a.setmCameraId(id);
                        a.setmBeginTime(now);
                        a.setmEndTime(now);
                        a.setmClientId(userIds.get(current));
                        synchronized (lock) {
                            a.setmRecordId(++alarmRecords);
                            List<Integer> clips = alarmClips.get(id);
                            if (clips == null) {
                                alarmClips.put(id, clips = new ArrayList<>());
                            }
                            clips.add((int) (millis / 1000));
                        }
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
        mgrIp = initInfo.MgrIp;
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
        if (connect.getType() == 2) {
            // straight to the camera at that address: its LAN address or its hotspot's
            synchronized (lock) {
                JSONObject e = entry(uuids.get(connect.getCameraId()));
                JSONObject setup = e == null ? null : e.optJSONObject("setup");
                if (e == null || !(connect.getIp().equals(e.optString("ip")) || setup != null && connect.getIp().equals(setup.optString("gateway")))) {
                    return no(105, XmErrInfo.ERR_NO_MGR_NOLINK, "camera not reachable");
                }
                direct.add(connect.getCameraId());
                return true;
            }
        }
        if (mgrDown) {
            return no(105, XmErrInfo.ERR_NO_MGR_NOLINK, "mgr not reachable");
        }
        return native_xmMgrSignin();
    }

    /**
     * Cuts the manager server off (false) or brings it back (true). Cutting it reports the drop of
     * the manager connection (EVENT_MGR_DISCONNECT), as the library does when its link breaks;
     * while it is off, every connect to it fails (11501, no link to the manager).
     */
    public static void setMgrReachable(boolean reachable) {
        synchronized (lock) {
            mgrDown = !reachable;
        }
        if (!reachable) {
            post(XmSysEventDistributor.EVENT_MGR_DISCONNECT, null, 0, 0);
        }
    }

    @Implementation
    protected boolean native_xmDisconnectMgr() {
        return true;
    }

    @Implementation
    protected boolean native_xmReConfigMgrIp(String ip) {
        if (inited) {
            mgrIp = ip;
        }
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
     * After each test (com.pelrelio.host.ProcessEnd calls it, as a new process would start the
     * library anew): the next test finds the world as the data file describes it, with no accounts,
     * bindings, shares or parameters set by an earlier test, and the library not yet initialised.
     */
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
            joined.clear();
            airkissHeard = null;
            paired.clear();
            direct.clear();
            iotKeys.clear();
            iotOwners.clear();
            iotUser = null;
            mgrDown = false;
            unplugged.clear();
            alarmClips.clear();
            current = null;
            currentDemo = false;
            inited = false;
            mgrIp = null;
            distributor = null;
            listModified = 0;
        }
        synchronized (controllers) {
            controllers.clear();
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

    /**
     * The account's own cancellation (XmSystemImpl.xmDeleteAccount): only the logged-in account
     * (not the demo) deletes itself; it is then removed as {@link #removeAccount} says.
     */
    @Implementation
    protected boolean native_deleteAccount(xmDeleteAccount request) {
        String account = request.getUserName();
        synchronized (lock) {
            if (current == null || currentDemo || !current.equals(account)) {
                return no(125, 5000010, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
            }
        }
        return removeAccount(account) || no(125, 102, "user not exist");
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

    /** The account's list stamp (when its bindings last changed) and whether it has cameras and IoT devices. */
    @Implementation
    protected XmUserRightABS native_xmGetUserRightABS() {
        synchronized (lock) {
            if (current == null) {
                return fail(102, 5000010, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
            }
            int ipc = 0, iot = 0;
            for (Integer id : uuids.keySet()) {
                ipc |= mine(id) ? 1 : 0;
                iot |= iotMine(id) ? 1 : 0;
            }
            return new XmUserRightABS(listModified, iot, ipc);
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
            listChanged();
            stopAlarms();
            startAlarms();
            d = device(uuid, XmDevice.Owner);
        }
        post(XmSysEventDistributor.EVENT_DEV_ADD, device(uuid, XmDevice.Owner), 0, 0);
        // the new device reaches the event listeners (the SDK's device cache among them) before the bind returns
        drainEvents();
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
            listChanged();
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
            listChanged();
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
                listChanged();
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
                    listChanged();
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

    /** Asks the camera: one of the account is reported by EVENT_DEV_ONLINE_STATE, arg2 1 when it answers (0 unplugged). */
    @Implementation
    protected boolean native_xmGetOnlineState(int deviceId) {
        synchronized (lock) {
            if (!mine(deviceId)) {
                return false;
            }
        }
        post(XmSysEventDistributor.EVENT_DEV_ONLINE_STATE, null, deviceId, online(deviceId) ? 1 : 0);
        String offer = firmwareOffer(deviceId);
        if (offer != null) {
            // a camera online with an older firmware than the data file's "firmware" is offered it
            XmInvite invite = new XmInvite();
            invite.setmDeviceId(deviceId);
            invite.setmSoftwareVersion(offer);
            post(XmSysEventDistributor.EVENT_INVITE, invite, deviceId, 0);
        }
        return true;
    }

    /** Reports every camera present in the data file to the search callback, off the caller's thread. */
    @Implementation
    protected int native_xmBeginSearchDevInLan(final XmLanSearchInfo info) {
        final Map<String, XmDevice> found = new LinkedHashMap<>();
        synchronized (lock) {
            JSONArray devs = data().optJSONArray("devices");
            for (int i = 0; i < devs.length(); i++) {
                String uuid = devs.optJSONObject(i).optString("uuid");
                if (onLan(devs.optJSONObject(i))) {
                    found.put(uuid, device(uuid, XmDevice.Owner));
                }
            }
        }
        answer(info, found.values());
        return 0;
    }

    /** The devices found answer the search's callback, off the caller's thread. */
    private static void answer(final XmLanSearchInfo info, final Collection<XmDevice> found) {
        cameras.execute(new Runnable() {
            @Override
            public void run() {
                for (XmDevice d : found) {
                    info.getLanSearchCb().onSearchedLanDev(d);
                }
            }
        });
    }

    @Implementation
    protected boolean native_xmEndSearchDevInLan() {
        return true;
    }

    /**
     * The search sent to the hotspot's address (the phone on a camera's hotspot, local login): the
     * camera whose hotspot ("setup": "hotspot") the phone has joined answers, as a LAN device at
     * the hotspot's address; on any other network nothing answers.
     */
    @Implementation
    protected int native_xmBeginSearchDevInApTCP(final XmLanSearchInfo info) {
        WifiInfo wifi = ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String ssid = wifi == null || wifi.getSSID() == null ? "" : wifi.getSSID().replace("\"", "");
        List<XmDevice> found = new ArrayList<>();
        JSONArray devs = data().optJSONArray("devices");
        for (int i = 0; i < devs.length(); i++) {
            JSONObject setup = devs.optJSONObject(i).optJSONObject("setup");
            if (setup != null && setup.optString("hotspot").equals(ssid)) {
                XmDevice d;
                synchronized (lock) {
                    d = device(devs.optJSONObject(i).optString("uuid"), XmDevice.LanDev);
                }
                d.setmIpcIp(setup.optString("gateway"));
                d.setmIpcGateWay(setup.optString("gateway"));
                d.setmIpcSubMask("255.255.255.0");
                found.add(d);
            }
        }
        answer(info, found);
        return 0;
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
            String text = new String(key, 0, n, StandardCharsets.UTF_8);
            String uuid = lanKeys.get(text);
            if (uuid == null) {
                uuid = fourGByKey(text);
            }
            return uuid != null ? uuid : (String) fail(140, 50001, "device not found");
        }
    }

    // ---------------------------------------------------------------- devices set up through the phone (the add-device ways)

    /**
     * True for a camera that answers a LAN search: not a 4G camera or a base station's
     * sub-device, and a camera waiting for set-up ("setup") only once it has joined the Wi-Fi.
     */
    private static boolean onLan(JSONObject e) {
        if (e.has("fourG") || e.has("subOf")) {
            return false;
        }
        return !e.has("setup") || joined.contains(e.optString("uuid").toUpperCase());
    }

    /** An address as Android packs it in an int (first byte lowest), as text. */
    private static String ip(long a) {
        return (a & 0xff) + "." + ((a >> 8) & 0xff) + "." + ((a >> 16) & 0xff) + "." + ((a >> 24) & 0xff);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first device of that list ("devices" or "iotDevices") waiting for set-up and not yet on
     * the Wi-Fi whose hotspot has that address (any such device when the address is null: the
     * phone's broadcast reaches every one).
     */
    private static JSONObject waiting(String list, String hotspotIp) {
        JSONArray devs = data().optJSONArray(list);
        for (int i = 0; i < devs.length(); i++) {
            JSONObject e = devs.optJSONObject(i);
            JSONObject setup = e.optJSONObject("setup");
            if (setup != null && !joined.contains(e.optString("uuid").toUpperCase())
                    && (hotspotIp == null || hotspotIp.equals(setup.optString("gateway")))) {
                return e;
            }
        }
        return null;
    }

    /**
     * The device joins the Wi-Fi it was given when name and password are the home Wi-Fi's (the
     * data file's "wifi"), and so reaches the server: for a camera, the server knows it under the
     * key its bind way looks it up by, and it reports ConnectMgrSuc through the IPC status
     * callback a moment later. Returns false when it could not join.
     */
    private static boolean join(JSONObject device, String ssid, String password, String key, boolean camera) {
        JSONObject wifi = data().optJSONObject("wifi");
        if (device == null || wifi == null || !wifi.optString("ssid").equals(ssid) || !wifi.optString("password").equals(password)) {
            return false;
        }
        String uuid = device.optString("uuid").toUpperCase();
        synchronized (lock) {
            joined.add(uuid);
            if (camera) {
                lanKeys.put(key, uuid);
            } else {
                iotKeys.put(key, uuid);
            }
        }
        if (camera) {
            reportConnected(uuid);
        }
        return true;
    }

    /** The camera reports that it reached the server (ConnectMgrSuc) through the IPC status callback, a second later. */
    private static void reportConnected(String uuid) {
        final XmSysDataDef.XmIPCStatus status = new XmSysDataDef.XmIPCStatus();
        status.mac = uuid;
        status.status = XmSysDataDef.XmIPCStatus.ConnectMgrSuc;
        cameras.schedule(new Runnable() {
            @Override
            public void run() {
                XmSysDataDef.XmIPCStatusCallback cb = ipcStatusCallback;
                if (cb != null) {
                    cb.onGetIPCStatus(status);
                }
            }
        }, 1, TimeUnit.SECONDS);
    }

    /**
     * Smart link (XmBinderManager.beginWork, way 0): a camera waiting for set-up hears the Wi-Fi
     * name and password the phone broadcasts and joins; its key is the phone's Wi-Fi name, the
     * access point's BSSID and the user id (DeviceSetupManager.buildSsidKey).
     */
    @Implementation
    protected boolean native_xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo info) {
        StringBuilder bssid = new StringBuilder();
        for (int i = 0; info.macAddr != null && i < info.macAddr.length; i++) {
            bssid.append(i == 0 ? "" : ":").append(String.format("%02x", info.macAddr[i] & 0xff));
        }
        String phoneSsid = info.ssidBytes == null ? "" : new String(info.ssidBytes, StandardCharsets.UTF_8);
        synchronized (lock) {
            join(waiting("devices", null), info.ssid, info.psw, phoneSsid + bssid + info.userid, true);
        }
        return true;
    }

    @Implementation
    protected boolean native_xmStopCycleBroadcast() {
        return true;
    }

    @Implementation
    protected boolean native_xmPauseCycleBroadcast(boolean pause) {
        return true;
    }

    /**
     * Way 3: the camera waiting for set-up reads the QR code the phone shows (the test hands it
     * the text read from the screen): "V=1&S=<ssid>&P=<password>&PW=<bind info>", each Base64, the
     * bind info ending in the BSSID (6 bytes), user id and gateway (4 bytes each, lowest first).
     * Returns false when no camera could join with it.
     */
    public static boolean cameraScans(String qrText) {
        Map<String, String> parts = new HashMap<>();
        for (String part : qrText.split("&")) {
            parts.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
        }
        java.util.Base64.Decoder b64 = java.util.Base64.getMimeDecoder();
        String ssid = new String(b64.decode(parts.get("S")), StandardCharsets.UTF_8);
        String password = new String(b64.decode(parts.get("P")), StandardCharsets.UTF_8);
        byte[] info = b64.decode(parts.get("PW"));
        int n = info.length;
        StringBuilder bssid = new StringBuilder();
        for (int i = n - 14; i < n - 8; i++) {
            bssid.append(i == n - 14 ? "" : ":").append(String.format("%02x", info[i] & 0xff));
        }
        long userId = (info[n - 8] & 0xff) | (info[n - 7] & 0xff) << 8 | (info[n - 6] & 0xff) << 16 | (long) (info[n - 5] & 0xff) << 24;
        synchronized (lock) {
            return join(waiting("devices", null), ssid, password, ssid + bssid + userId, true);
        }
    }

    /**
     * Ways 1/16/6 (XmBinderManager.beginIpcApWork): the phone, on the camera's hotspot, sends the
     * bind info to the hotspot's address; the camera there joins the Wi-Fi named in it. Its key is
     * the Wi-Fi name, the gateway address sent and the user id (DeviceSetupManager.getUuidByAp).
     */
    @Implementation
    protected boolean native_xmSendIpcApBindInfo(XmBindInfo info) {
        synchronized (lock) {
            JSONObject camera = waiting("devices", ip(info.bindIpInt));
            if (camera == null) {
                return no(0, 50001, "no device at " + ip(info.bindIpInt));
            }
            join(camera, info.ssid, info.password, info.ssid + ip(info.gateWayIp) + info.userId, true);
            return true;
        }
    }

    /** Way 6: the camera whose hotspot the phone is on lists the Wi-Fi networks it sees (the home Wi-Fi). */
    @Implementation
    protected List<XmApSearchWifiRecvInfo> native_xmSendIpcSearchWifiInfo(XmApSearchWifiReqInfo req) {
        synchronized (lock) {
            if (waiting("devices", ip(req.getBindIpInt())) == null) {
                return fail(0, 50001, "no device at " + ip(req.getBindIpInt()));
            }
            JSONObject wifi = data().optJSONObject("wifi");
            List<XmApSearchWifiRecvInfo> list = new ArrayList<>();
            list.add(new XmApSearchWifiRecvInfo(wifi.optString("ssid"), wifi.optString("bssid"), wifi.optInt("rssi"), wifi.optInt("channel")));
            return list;
        }
    }

    /** The 4G camera whose printed 16-character code ("fourG"."code") this is, else "". */
    @Implementation
    protected String native_xmAnalysis4GUuid(String code) {
        JSONArray devs = data().optJSONArray("devices");
        for (int i = 0; i < devs.length(); i++) {
            JSONObject g = devs.optJSONObject(i).optJSONObject("fourG");
            if (g != null && g.optString("code").equalsIgnoreCase(code)) {
                return devs.optJSONObject(i).optString("uuid");
            }
        }
        return "";
    }

    @Implementation
    protected String native_xmGet4gCameraScretKey(String uuid) {
        JSONObject e = entry(uuid);
        return e == null || !e.has("fourG") ? (String) fail(0, 50001, "device not exist") : e.optJSONObject("fourG").optString("secret");
    }

    /** A 4G camera's SIM card: its IMSI and the module's serial (data file "4gDeviceParams"). */
    @Implementation
    protected Xm4GDeviceParam native_xmGet4gDeviceParams(int deviceId, int second) {
        return get(deviceId, "4gDeviceParams", Xm4GDeviceParam.class, 0);
    }

    /** A 4G camera is always online and known to the server under md5(uuid + secret), first 32 characters. */
    private static String fourGByKey(String key) {
        JSONArray devs = data().optJSONArray("devices");
        for (int i = 0; i < devs.length(); i++) {
            JSONObject e = devs.optJSONObject(i);
            if (e.has("fourG") && md5(e.optString("uuid") + e.optJSONObject("fourG").optString("secret")).substring(0, 32).equals(key)) {
                return e.optString("uuid");
            }
        }
        return null;
    }

    /**
     * The base station's sub-devices ("subOf"): 1 for paired / bound, else 0; a sub-device reaches
     * the server only through its channel at the station, so it reads as added while paired.
     */
    @Implementation
    protected XmBaseStation native_xmGetBaseStationDevices(int baseStationId) {
        synchronized (lock) {
            if (!mine(baseStationId)) {
                return fail(0, 50001, "device not exist");
            }
            List<XmBaseStationSubDevice> subs = new ArrayList<>();
            JSONArray devs = data().optJSONArray("devices");
            for (int i = 0; i < devs.length(); i++) {
                JSONObject e = devs.optJSONObject(i);
                if (uuids.get(baseStationId).equalsIgnoreCase(e.optString("subOf"))) {
                    JSONObject sub = e.optJSONObject("sub");
                    XmBaseStationSubDevice d = new XmBaseStationSubDevice();
                    d.setMac(sub.optString("mac"));
                    d.setDeviceType(sub.optInt("deviceType"));
                    d.setChannel(sub.optInt("channel"));
                    d.setBsLinkState(paired.contains(e.optString("uuid").toUpperCase()) ? 1 : 0);
                    d.setMgrLinkState(d.getBsLinkState() == 1 && owners.containsKey(e.optString("uuid").toUpperCase()) ? 1 : 0);
                    subs.add(d);
                }
            }
            XmBaseStation station = new XmBaseStation();
            station.cameraId = baseStationId;
            station.subDevices = subs.toArray(new XmBaseStationSubDevice[0]);
            return station;
        }
    }

    /**
     * The base station pairs the sub-device of that MAC; the sub-device then reaches the server
     * under its MAC and the user id (DeviceSetupManager.getUuidByAddress) and reports ConnectMgrSuc.
     */
    @Implementation
    protected XmBaseStationBindResult native_xmStartBindBaseStationDevice(XmBaseStationBindInfo info) {
        synchronized (lock) {
            if (!mine(info.getCameraId())) {
                return fail(0, 50001, "device not exist");
            }
            JSONObject e = subDevice(info.getCameraId(), info.getMac());
            if (e == null) {
                return fail(0, 50001, "no such sub-device");
            }
            String uuid = e.optString("uuid").toUpperCase();
            paired.add(uuid);
            lanKeys.put(info.getMac() + userIds.get(current), uuid);
            reportConnected(uuid);
            return new XmBaseStationBindResult();
        }
    }

    /** The data-file entry of that base station's sub-device of that MAC, else null. */
    private static JSONObject subDevice(int baseStationId, String mac) {
        JSONArray devs = data().optJSONArray("devices");
        for (int i = 0; i < devs.length(); i++) {
            JSONObject e = devs.optJSONObject(i);
            if (uuids.get(baseStationId).equalsIgnoreCase(e.optString("subOf")) && e.optJSONObject("sub").optString("mac").equalsIgnoreCase(mac)) {
                return e;
            }
        }
        return null;
    }

    /** The base station frees the channel of its sub-device of that MAC, which it may pair again. */
    @Implementation
    protected boolean native_xmReleaseBaseStationChannal(XmBaseStationReleaseChannelReq req) {
        synchronized (lock) {
            if (!mine(req.cameraId)) {
                return no(0, 50001, "device not exist");
            }
            JSONObject e = subDevice(req.cameraId, req.mac);
            if (e == null) {
                return no(0, 50001, "no such sub-device");
            }
            paired.remove(e.optString("uuid").toUpperCase());
            return true;
        }
    }

    /**
     * IoT smart config (way 4): the phone's AirKiss data carries the Wi-Fi password after two
     * header bytes and six address bytes (SmartConfigFragment.buildAirkissData); an IoT device
     * waiting for set-up hears it with the Wi-Fi name. The packet lengths that would carry it over
     * the air are none: the device hears it here, and no packet leaves the machine.
     */
    @Implementation
    protected int[] native_genAirKissBindData(byte[] data, byte[] ssid) {
        airkissHeard = new String[]{new String(ssid, StandardCharsets.UTF_8), new String(data, 8, data.length - 8, StandardCharsets.UTF_8)};
        return new int[0];
    }

    /** Then the phone tells the user id (magic); the device joins and the server knows it under md5(user id + Wi-Fi name). */
    @Implementation
    protected boolean native_sendAirkissUDPMsgToIotDevice(String ssid, String key, long magic, String msg) {
        String[] heard = airkissHeard;
        synchronized (lock) {
            return heard != null && join(waiting("iotDevices", null), heard[0], heard[1], md5(magic + heard[0]), false);
        }
    }

    /** IoT AP (way 1): the IoT device whose hotspot has that address joins the Wi-Fi named in the bind info. */
    @Implementation
    protected boolean native_xmSendApBindInfo(XmBindInfo info) {
        synchronized (lock) {
            JSONObject device = waiting("iotDevices", ip(info.bindIpInt));
            if (device == null) {
                return no(0, 50001, "no device at " + ip(info.bindIpInt));
            }
            join(device, info.ssid, info.password, md5(info.userId + info.ssid), false);
            return true;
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
            listChanged();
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
            listChanged();
            return true;
        }
    }

    @Implementation
    protected boolean native_xmIotDeleteDevice(String uuid) {
        int id;
        synchronized (lock) {
            id = cameraId(uuid);
            if (!iotMine(id)) {
                return no(0, 50001, "device not exist");
            }
            iotOwners.remove(uuid.toUpperCase());
            listChanged();
            names.remove(id);
            params.remove(id + "/SocketOpen");
            params.remove(id + "/Lamp");
            params.remove(id + "/Schedules");
            params.remove(id + "/Wakeup");
        }
        post(XmSysEventDistributor.EVENT_DEV_DELETE, null, id, 0);
        return true;
    }

    /** A bound IoT device is online; the IoT manager reports it as it does a camera's (EVENT_IOT_ONLINE_STATE). */
    @Implementation
    protected boolean native_xmIotGetOnlineState(int deviceId) {
        synchronized (lock) {
            if (!iotMine(deviceId)) {
                return false;
            }
        }
        post(XmSysEventDistributor.EVENT_IOT_ONLINE_STATE, null, deviceId, 1);
        return true;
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

    /** The lamp's state: the one last set, else the data file's "open" and "lamp" entry. */
    private static XmIotControlModel lamp(int deviceId) {
        XmIotControlModel m = (XmIotControlModel) params.get(deviceId + "/Lamp");
        if (m == null) {
            JSONObject e = iotEntry(uuids.get(deviceId));
            JSONObject l = e.optJSONObject("lamp");
            m = new XmIotControlModel();
            m.setCameraId(deviceId);
            m.mVersion = e.optString("version");
            m.setOpenState(e.optInt("open"));
            m.setMode(l.optInt("mode"));
            m.setColorTempKelvin(l.optInt("kelvin"));
            m.setTempBrightness(l.optInt("bright"));
            m.setSingleHsvColor(hsv(l.optJSONArray("color")));
            JSONArray run = l.optJSONArray("colorRun");
            float[][] colors = new float[run.length()][];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = hsv(run.optJSONArray(i));
            }
            m.setMuiltColors(colors);
            params.put(deviceId + "/Lamp", m);
        }
        return m;
    }

    private static float[] hsv(JSONArray a) {
        return new float[]{(float) a.optDouble(0), (float) a.optDouble(1), (float) a.optDouble(2)};
    }

    /** The lamp of that id, when it is one bound to the logged-in account; else null with the error set. */
    private static XmIotControlModel myLamp(XmIotControlModel arg) {
        if (arg == null || !iotMine(arg.getCameraId())) {
            return fail(0, 50001, "device not exist");
        }
        if (iotEntry(uuids.get(arg.getCameraId())).optJSONObject("lamp") == null) {
            return fail(0, 14000, "not a lamp");
        }
        return lamp(arg.getCameraId());
    }

    /** A copy of the lamp's whole state (mode, on/off, white light, colour, colour change, firmware). */
    @Implementation
    protected XmIotControlModel native_xmIotGetAllConfig(XmIotControlModel arg) {
        synchronized (lock) {
            XmIotControlModel m = myLamp(arg);
            if (m == null) {
                return null;
            }
            XmIotControlModel copy = new XmIotControlModel();
            copy.setCameraId(m.getCameraId());
            copy.mVersion = m.mVersion;
            copy.setOpenState(m.getOpenState());
            copy.setMode(m.getMode());
            copy.setColorTempKelvin(m.getColorTempKelvin());
            copy.setTempBrightness(m.getTempBrightness());
            copy.setSingleHsvColor(m.mSingleHue, m.mSingleSaturation, m.mSingleBrightness);
            copy.setMuiltColors(m.getMuiltColors());
            return copy;
        }
    }

    @Implementation
    protected boolean native_xmIotSetOpenState(XmIotControlModel arg) {
        synchronized (lock) {
            XmIotControlModel m = myLamp(arg);
            if (m == null) {
                return false;
            }
            m.setOpenState(arg.getOpenState());
            return true;
        }
    }

    /** A colour turns the lamp on in colour mode. */
    @Implementation
    protected boolean native_xmIotSetDeviceColor(XmIotControlModel arg) {
        synchronized (lock) {
            XmIotControlModel m = myLamp(arg);
            if (m == null) {
                return false;
            }
            m.setSingleHsvColor(arg.mSingleHue, arg.mSingleSaturation, arg.mSingleBrightness);
            m.setMode(1);
            m.setOpenState(1);
            return true;
        }
    }

    /** A colour temperature and brightness turn the lamp on in white-light mode. */
    @Implementation
    protected boolean native_xmIotSetColorTemperatureBrightness(XmIotControlModel arg) {
        synchronized (lock) {
            XmIotControlModel m = myLamp(arg);
            if (m == null) {
                return false;
            }
            m.setColorTempKelvin(arg.getColorTempKelvin());
            m.setTempBrightness(arg.getTempBrightness());
            m.setMode(0);
            m.setOpenState(1);
            return true;
        }
    }

    /** Four colours turn the lamp on in colour-change mode. */
    @Implementation
    protected boolean native_xmIotSetColorRun(XmIotControlModel arg) {
        synchronized (lock) {
            XmIotControlModel m = myLamp(arg);
            if (m == null) {
                return false;
            }
            if (arg.getMuiltColors() == null) {
                return no(0, 14000, "illegal param");
            }
            m.setMuiltColors(arg.getMuiltColors());
            m.setMode(2);
            m.setOpenState(1);
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T copyOf(T o) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            return (T) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The on/off schedules an IoT device keeps, by schedule id (ids 0 to 7). */
    @SuppressWarnings("unchecked")
    private static Map<Integer, XmIotTimerSchedule> schedules(int deviceId) {
        Map<Integer, XmIotTimerSchedule> m = (Map<Integer, XmIotTimerSchedule>) params.get(deviceId + "/Schedules");
        if (m == null) {
            m = new java.util.TreeMap<>();
            params.put(deviceId + "/Schedules", m);
        }
        return m;
    }

    @Implementation
    protected XmIotTimerScheduleList native_xmIotGetTimeSchedule(XmIotTimerSchedule arg) {
        synchronized (lock) {
            if (arg == null || !iotMine(arg.cameraId)) {
                return fail(0, 50001, "device not exist");
            }
            XmIotTimerScheduleList list = new XmIotTimerScheduleList();
            Map<Integer, XmIotTimerSchedule> m = schedules(arg.cameraId);
            list.scheduleNum = m.size();
            list.schedules = new XmIotTimerSchedule[m.size()];
            int i = 0;
            for (XmIotTimerSchedule one : m.values()) {
                list.schedules[i++] = copyOf(one);
            }
            return list;
        }
    }

    /** Adds or replaces the schedule of that id. */
    @Implementation
    protected boolean native_xmIotSetTimeSchedule(XmIotTimerSchedule arg) {
        synchronized (lock) {
            if (arg == null || !iotMine(arg.cameraId)) {
                return no(0, 50001, "device not exist");
            }
            if (arg.scheduleId < 0 || arg.scheduleId > 7) {
                return no(0, 14000, "illegal param");
            }
            schedules(arg.cameraId).put(arg.scheduleId, copyOf(arg));
            return true;
        }
    }

    @Implementation
    protected boolean native_xmIotDeleteTimeSchedule(XmIotTimerSchedule arg) {
        synchronized (lock) {
            if (arg == null || !iotMine(arg.cameraId)) {
                return no(0, 50001, "device not exist");
            }
            return schedules(arg.cameraId).remove(arg.scheduleId) != null || no(0, 50001, "schedule not exist");
        }
    }

    /** The lamp's wake-up schedule: the one last set, else one with id 0 (none). */
    @Implementation
    protected XmIotWakeupSchedule native_xmIotGetWakeupSchedule(XmIotWakeupSchedule arg) {
        synchronized (lock) {
            if (arg == null || !iotMine(arg.cameraId)) {
                return fail(0, 50001, "device not exist");
            }
            XmIotWakeupSchedule kept = (XmIotWakeupSchedule) params.get(arg.cameraId + "/Wakeup");
            if (kept != null) {
                return copyOf(kept);
            }
            XmIotWakeupSchedule none = new XmIotWakeupSchedule();
            none.cameraId = arg.cameraId;
            return none;
        }
    }

    @Implementation
    protected boolean native_xmIotSetWakeupSchedule(XmIotWakeupSchedule arg) {
        synchronized (lock) {
            if (arg == null || !iotMine(arg.cameraId)) {
                return no(0, 50001, "device not exist");
            }
            if (!arg.isValid()) {
                return no(0, 14000, "illegal param");
            }
            params.put(arg.cameraId + "/Wakeup", copyOf(arg));
            return true;
        }
    }

    /** Sets up the IoT side against the server at that address (XmInitMsgService after init). */
    @Implementation
    protected boolean native_xmIotInit(String regionAddr) {
        if (regionAddr == null || regionAddr.isEmpty()) {
            return no(100, 30001, "no iot ip");
        }
        return inited || no(100, 30001, "not inited");
    }

    /** The IoT server knows the same accounts: the right password logs in (LoginActivity after the camera login). */
    @Implementation
    protected XmAccount native_xmIotLogin(XmSysDataDef.XmLoginInfo loginInfo) {
        synchronized (lock) {
            String psw = passwords.get(loginInfo.username);
            if (psw == null) {
                return fail(100, 102, "user not exist");
            }
            if (!psw.equals(loginInfo.psw)) {
                return fail(100, 104, "password error");
            }
            iotUser = loginInfo.username;
            return new XmAccount(loginInfo.username, loginInfo.psw, loginInfo.usertype, 0, userIds.get(loginInfo.username));
        }
    }

    /** Connects to the IoT manager for the account logged in there. */
    @Implementation
    protected boolean native_xmIotMgrSignIn() {
        synchronized (lock) {
            return iotUser != null || no(105, 5000010, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
        }
    }

    @Implementation
    protected boolean native_xmIotLogout(int flags) {
        synchronized (lock) {
            iotUser = null;
            return true;
        }
    }

    @Implementation
    protected boolean native_xmIotMgrSignOut() {
        return true;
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

    /** The older firmware's light control: its brightness value and mode (CameraInfoManager.xmSetBrightness, xmSetBrightnessMode). */
    @Implementation
    protected boolean native_xmCtrlBright(int deviceId, int value, int mode) {
        if (get(deviceId, "LmParam", XmLedBright.class, 125) == null) {
            return false;
        }
        XmLedBright led = new XmLedBright();
        led.setMode(mode);
        led.setValue(value);
        led.setValues(new int[]{value});
        return set(deviceId, "LmParam", led, 125);
    }

    @Implementation
    protected XmVolume native_xmGetVolume(int deviceId) {
        return get(deviceId, "Volume", XmVolume.class, 127);
    }

    @Implementation
    protected XmVolume native_ipc_getVolumeWithExtra(int deviceId) {
        return get(deviceId, "Volume", XmVolume.class, 127);
    }

    /** Only what the options mask names changes (switch bits, volume levels); the camera keeps the rest. */
    @Implementation
    protected boolean native_xmSetVolume(int deviceId, XmVolume value) {
        synchronized (lock) {
            XmVolume had = get(deviceId, "Volume", XmVolume.class, 128);
            if (had == null) {
                return false;
            }
            int options = value.getOptions();
            XmVolume now = new XmVolume();
            now.setValues((had.getValues() & ~options) | (value.getValues() & options));
            now.setTipvolume((options & XmVolume.VolumeValueType.TipVolume.mType) != 0 ? value.getTipvolume() : had.getTipvolume());
            now.setIntercomvolume((options & XmVolume.VolumeValueType.IntercomVolume.mType) != 0 ? value.getIntercomvolume() : had.getIntercomvolume());
            now.setMicvolume((options & XmVolume.VolumeValueType.MicVolume.mType) != 0 ? value.getMicvolume() : had.getMicvolume());
            return set(deviceId, "Volume", now, 128);
        }
    }

    @Implementation
    protected XmAlarmInfo native_xmGetAlarmSwitch(int deviceId) {
        return get(deviceId, "SwitchAlarm", XmAlarmInfo.class, 135);
    }

    @Implementation
    protected boolean native_xmSetAlarmSwitch(int deviceId, XmAlarmInfo value) {
        return setAlarm(deviceId, value, 136);
    }

    @Implementation
    protected XmAlarmInfo native_xmGetSwitchAlarm(int deviceId) {
        return get(deviceId, "SwitchAlarm", XmAlarmInfo.class, 135);
    }

    @Implementation
    protected boolean native_xmSetSwitchAlarm(int deviceId, XmAlarmInfo value) {
        return setAlarm(deviceId, value, 136);
    }

    /**
     * The camera has one alarm setting, read and written by the legacy (state) and the newer (mode
     * slots, sensitivities) requests alike. A write is partial: mode slots of 100, sensitivities of
     * -1, a state of -1 and missing arrays keep what the camera had.
     */
    private static boolean setAlarm(int cameraId, XmAlarmInfo value, long errId) {
        synchronized (lock) {
            XmAlarmInfo had = get(cameraId, "SwitchAlarm", XmAlarmInfo.class, errId);
            XmAlarmInfo now = new XmAlarmInfo(value.getState() != -1 || had == null ? value.getState() : had.getState());
            now.setMode(merge(had == null ? null : had.getMode(), value.getMode(), 100));
            now.setReserve1(merge(had == null ? null : had.getReserve1(), value.getReserve1(), -1));
            now.setReserve2(value.getReserve2() != null || had == null ? value.getReserve2() : had.getReserve2());
            return set(cameraId, "SwitchAlarm", now, errId);
        }
    }

    private static int[] merge(int[] had, int[] set, int unchanged) {
        if (set == null || had == null) {
            return set == null ? had : set.clone();
        }
        int[] now = had.clone();
        for (int i = 0; i < set.length && i < now.length; i++) {
            now[i] = set[i] == unchanged ? had[i] : set[i];
        }
        return now;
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

    /** A low-power camera's read-only state ("LowpowerState"): its battery level first. */
    @Implementation
    protected XmBaseStationLowPowerState native_xmGetLowpowerReadonlyState(int deviceId) {
        return get(deviceId, "LowpowerState", XmBaseStationLowPowerState.class, 0);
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
        synchronized (lock) {
            XmTFCard card = get(deviceId, "TFCard", XmTFCard.class, 130);
            List<XmTFCard> list = new ArrayList<>();
            if (card == null) {
                // a camera that answers and lists no card has none in it: an empty list
                return lastErr.errCode == 11509 ? list : null;
            }
            list.add(card);
            return list;
        }
    }

    // ---------------------------------------------------------------- cameras' pictures and recordings

    /** True when the camera answers the logged-in account (its own, shared or demo camera). */
    public static boolean online(int cameraId) {
        synchronized (lock) {
            return mine(cameraId) && !unplugged.contains(uuids.get(cameraId));
        }
    }

    /**
     * Unplugs a camera (false) or plugs it in again (true): unplugged it answers nothing (no play,
     * no settings, no recordings), and the library reports it offline (EVENT_DEV_ONLINE_STATE,
     * arg2 0) when it is asked for its state; plugged in, online again.
     */
    public static void setPlugged(String uuid, boolean plugged) {
        synchronized (lock) {
            if (plugged) {
                unplugged.remove(uuid);
            } else {
                unplugged.add(uuid);
            }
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
     * a clip of clipSeconds begins every everySeconds, each alarmEvery-th one an alarm clip; and an
     * alarm clip from each alarm the camera raised, alarmEverySeconds long; nothing after now. Each
     * clip is {start, end, alarm type}, in order of start.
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
        // the alarms it raised, each recorded until the next (alarmEverySeconds)
        int alarmSeconds = entry(uuid).optInt("alarmEverySeconds");
        synchronized (lock) {
            List<Integer> clips = alarmClips.get(cameraId);
            for (int t : clips == null ? new ArrayList<Integer>() : clips) {
                if (t + alarmSeconds <= now && t + alarmSeconds > from && t <= to) {
                    list.add(new int[]{t, t + alarmSeconds, 1});
                }
            }
        }
        list.sort((x, y) -> Integer.compare(x[0], y[0]));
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

    /**
     * The recordings the cloud keeps of a camera between two times (seconds), each {start, end,
     * alarm type}: while the camera has an order ({@link #setCloudOrder}; none is bought otherwise)
     * it uploads the clip of each of its alarms (its TF alarm clips, {@link #records}) from the
     * order's start to its end.
     */
    public static List<int[]> cloudRecords(int cameraId, long from, long to) {
        XmCloudeOrderInfo order = cloudOrderOf(cameraId);
        List<int[]> list = new ArrayList<>();
        if (order == null || order.getCloud_provider_id() == 0) {
            return list;
        }
        for (int[] r : records(cameraId, from, to)) {
            if (r[2] != 0 && r[0] >= order.getOrder_start_time() && r[1] <= order.getOrder_end_time()) {
                list.add(r);
            }
        }
        return list;
    }

    /** The cloud's name of a recording: the uuid, the camera id, the type, the start (s), the length and, as the app reads it (sixth field), the local start time. */
    private static String cloudName(int cameraId, int[] r) {
        SimpleDateFormat at = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return uuids.get(cameraId) + "_" + cameraId + "_" + (100 + r[2]) + "_" + r[0] + "_" + (r[1] - r[0])
                + "_" + at.format(new Date(r[0] * 1000L)) + ".mp4";
    }

    /** A temporary key to the camera's cloud folder (the bucket "cloud", then its uuid) while it has an order, valid for an hour (a newer key does not end it). */
    @Implementation
    protected XmCloudCredentialInfo native_xmGetCloudCredentialInfo(int deviceId, int time) {
        XmCloudeOrderInfo order = cloudOrderOf(deviceId);
        synchronized (lock) {
            if (!mine(deviceId)) {
                return fail(188, 50001, "device not exist");
            }
            if (order == null || order.getCloud_provider_id() == 0) {
                return fail(188, 60002, "no cloud order");
            }
            XmCloudCredentialInfo key = new XmCloudCredentialInfo();
            key.setDevice_id(deviceId);
            key.setUser_id(userIds.get(current) == null ? 0 : userIds.get(current));
            key.setCloud_provider_id(order.getCloud_provider_id());
            key.setAws_file_path("cloud/" + uuids.get(deviceId));
            key.setAccess_key_id(md5("id" + random.nextLong()));
            key.setSecret_access_key(md5("secret" + random.nextLong()));
            key.setSession_token(md5("token" + random.nextLong()));
            key.setEffective_video_start_time(order.getOrder_start_time());
            key.setEffective_video_end_time(order.getOrder_end_time());
            key.setCredential_lose_time((int) (System.currentTimeMillis() / 1000) + 3600);
            params.put(deviceId + "/CloudKey/" + key.getAccess_key_id(), key);
            return key;
        }
    }

    /** True when the key is one given for the camera's cloud folder and still valid. */
    public static boolean cloudKey(int cameraId, String id, String secret, String token) {
        synchronized (lock) {
            XmCloudCredentialInfo key = (XmCloudCredentialInfo) params.get(cameraId + "/CloudKey/" + id);
            return key != null && key.getSecret_access_key().equals(secret)
                    && key.getSession_token().equals(token) && key.getCredential_lose_time() > System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Fetches a file of the camera's cloud folder with its key (-400 with another or an expired one):
     * a day's index ("yyyyMMdd/….index"), in the stand-in's own plain format (the real one is not
     * known here): a line "begin end type name" for each recording the cloud keeps of that day, the type
     * 100 + the clip's alarm type (100 and up a recording, above 100 an alarm's, as the app reads
     * them), or the index last uploaded for that day (native_xmCloudFileUpload), even an empty one.
     * It is saved at the path, or in it under its own name when the path is a folder; a day without
     * recordings has no index (-404), nor has anything else.
     */
    @Implementation
    protected XmCloudResultCode native_xmCloudDownload(int cameraId, String host, String region, String server, String bucket, String source,
                                                       String savePath, String keyId, String secret, String token, String dns) {
        String[] parts = source.split("/");
        int check = cloudIndexCheck(cameraId, bucket, parts, keyId, secret, token);
        if (check != 0) {
            return new XmCloudResultCode(0, check);
        }
        String kept;
        synchronized (lock) {
            kept = (String) params.get(cameraId + "/CloudIndex/" + parts[1]);
        }
        StringBuilder index = new StringBuilder();
        boolean found;
        try {
            long day = new SimpleDateFormat("yyyyMMdd").parse(parts[1]).getTime() / 1000;
            if (kept != null) {
                index.append(kept);
            } else {
                for (int[] r : cloudRecords(cameraId, day, day + 86399)) {
                    if (r[0] >= day) {
                        index.append(r[0]).append(' ').append(r[1]).append(' ').append(100 + r[2]).append(' ').append(cloudName(cameraId, r)).append('\n');
                    }
                }
            }
            found = kept != null || index.length() > 0;
            File to = savePath.endsWith(File.separator) || new File(savePath).isDirectory() ? new File(savePath, parts[2]) : new File(savePath);
            if (found) {
                Files.write(to.toPath(), index.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return new XmCloudResultCode(0, -1);
        }
        return new XmCloudResultCode(0, found ? 0 : -404);
    }

    /** 0 when the key is good for the camera's cloud folder (else -400) and the file a day's index in it (else -404). */
    private static int cloudIndexCheck(int cameraId, String bucket, String[] parts, String keyId, String secret, String token) {
        if (!cloudKey(cameraId, keyId, secret, token)) {
            return -400;
        }
        return "cloud".equals(bucket) && parts.length == 3 && parts[0].equals(uuids.get(cameraId)) && parts[2].endsWith(".index") ? 0 : -404;
    }

    /** Stores the local index file at the path as that day's index in the cloud, with the download's checks. */
    @Implementation
    protected XmCloudResultCode native_xmCloudFileUpload(int cameraId, String host, String region, String server, String bucket, String source,
                                                         String path, String keyId, String secret, String token, String dns) {
        String[] parts = source.split("/");
        int check = cloudIndexCheck(cameraId, bucket, parts, keyId, secret, token);
        if (check != 0) {
            return new XmCloudResultCode(0, check);
        }
        try {
            String index = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            synchronized (lock) {
                params.put(cameraId + "/CloudIndex/" + parts[1], index);
            }
        } catch (Exception e) {
            return new XmCloudResultCode(0, -1);
        }
        return new XmCloudResultCode(0, 0);
    }

    /**
     * Removes from a local index file (native_xmCloudDownload's format) every recording that overlaps
     * the range (s), as native_xmParseCloudInfo finds them; the day's start is not needed, the
     * index keeps whole times.
     */
    @Implementation
    protected boolean native_xmCloudFileModify(long start, long end, String path, long dayStart) {
        try {
            List<String> kept = new ArrayList<>();
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split(" ", 4);
                if (Long.parseLong(f[1]) <= start || Long.parseLong(f[0]) > end) {
                    kept.add(line);
                }
            }
            Files.write(new File(path).toPath(), kept, StandardCharsets.UTF_8);
            return true;
        } catch (Exception e) {
            return no(188, 60001, "index file is not exist!");
        }
    }

    /**
     * The recordings between two times (s) in the cloud's index files (native_xmCloudDownload) of a
     * folder (as its callers give it; or one index file), each file in the index's folder.
     */
    @Implementation
    protected List<XmCloudInfo> native_xmParseCloudInfo(String path, long start, long end) {
        List<XmCloudInfo> list = new ArrayList<>();
        File[] indexes = new File(path).isDirectory() ? new File(path).listFiles((d, n) -> n.endsWith(".index")) : new File[]{new File(path)};
        try {
            for (File index : indexes) {
                for (String line : Files.readAllLines(index.toPath(), StandardCharsets.UTF_8)) {
                    String[] f = line.split(" ", 4);
                    XmCloudInfo info = new XmCloudInfo(Integer.parseInt(f[2]), Integer.parseInt(f[0]), Integer.parseInt(f[1]), null);
                    info.setCloudFilePath(new File(index.getParentFile(), f[3]).getPath());
                    if (info.getEndtime() > start && info.getBegintime() <= end) {
                        list.add(info);
                    }
                }
            }
        } catch (Exception e) {
            return fail(188, 60001, "index file is not exist!");
        }
        return list;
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

    /** Cloud recording on or off: kept as the camera's order's cloud_enable_state; refused without an order. */
    @Implementation
    protected boolean native_xmSetCloudState(int deviceId, boolean val) {
        synchronized (lock) {
            XmCloudeOrderInfo order = cloudOrderOf(deviceId);
            if (!mine(deviceId)) {
                return no(0, 50001, "device not exist");
            }
            if (order == null) {
                return no(0, 60002, "no cloud order");
            }
            order.setCloud_enable_state(val);
            return true;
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
        c.setAlarmSwitch(get(deviceId, "SwitchAlarm", XmAlarmInfo.class, 0));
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

    // ---------------------------------------------------------------- settings: reboot, firmware

    /** The data file's "firmware" for that camera when it runs another version, else null. */
    private static String firmwareOffer(int cameraId) {
        synchronized (lock) {
            String uuid = uuids.get(cameraId);
            String offer = uuid == null ? "" : entry(uuid).optString("firmware");
            XmWifi wifi = offer.isEmpty() || !mine(cameraId) ? null : get(cameraId, "Wifi", XmWifi.class, 0);
            return wifi == null || offer.equals(wifi.getVersion()) ? null : offer;
        }
    }

    @Implementation
    protected boolean native_ipc_reboot(int deviceId) {
        synchronized (lock) {
            if (!mine(deviceId)) {
                return no(164, 50001, "device not exist");
            }
            params.put(deviceId + "/Reboots", reboots(deviceId) + 1);
            return true;
        }
    }

    /** How often the camera was restarted (native_ipc_reboot). */
    public static int reboots(int cameraId) {
        synchronized (lock) {
            Integer n = (Integer) params.get(cameraId + "/Reboots");
            return n == null ? 0 : n;
        }
    }

    /** Installs the firmware offered (path = the offered version): the camera then runs it and reports progress and success. */
    @Implementation
    protected boolean native_xmStartUpgrade(int deviceId, String path) {
        synchronized (lock) {
            String offer = firmwareOffer(deviceId);
            if (offer == null || !offer.equals(path)) {
                return no(148, 50002, "no such firmware");
            }
            XmWifi had = get(deviceId, "Wifi", XmWifi.class, 148);
            XmWifi now = new XmWifi();
            now.setVersion(offer);
            now.setCurrentssid(had.getCurrentssid());
            now.setLocalIp(had.getLocalIp());
            now.setMac(had.getMac());
            now.setWifiDb(had.getWifiDb());
            set(deviceId, "Wifi", now, 148);
        }
        post(XmSysEventDistributor.EVENT_UPGRADE_PROGRESS, null, deviceId, 100);
        post(XmSysEventDistributor.EVENT_UPGRADE_SUCCESS, null, deviceId, 0);
        return true;
    }

    // ---------------------------------------------------------------- settings: floodlight, ONVIF/RTSP, network, AP, TF card

    /** The floodlight's parameters (data file "LampControl"); a copy, so the caller's changes stay its own. */
    @Implementation
    protected XmLampControl native_GetIPCledCommomparas(int deviceId) {
        synchronized (lock) {
            XmLampControl had = get(deviceId, "LampControl", XmLampControl.class, 193);
            if (had == null) {
                return null;
            }
            XmLampControl c = new XmLampControl();
            c.setItemId(had.getItemId());
            c.setValues(had.getValues().clone());
            return c;
        }
    }

    /** A write changes only the fields its opts mark. */
    @Implementation
    protected boolean native_SetIPCledCommomparas(int deviceId, XmLampControl control) {
        synchronized (lock) {
            XmLampControl now = native_GetIPCledCommomparas(deviceId);
            if (now == null) {
                lastErr = new XmErrInfo(192, lastErr.errCode, lastErr.discribe);
                return false;
            }
            for (int f = 0; f < 32; f++) {
                if ((control.getOpts() & (1 << f)) != 0) {
                    now.setValue(f, control.getValue(f));
                }
            }
            return set(deviceId, "LampControl", now, 192);
        }
    }

    /** ONVIF/RTSP on (1) or off (0); data file "OnvifState". */
    @Implementation
    protected XmRtspSetting native_GetDeviceOnvifState(int deviceId) {
        synchronized (lock) {
            XmRtspSetting had = get(deviceId, "OnvifState", XmRtspSetting.class, 0);
            if (had == null) {
                return null;
            }
            XmRtspSetting c = new XmRtspSetting();
            c.state = had.state;
            return c;
        }
    }

    @Implementation
    protected boolean native_SetDeviceOnvifState(int deviceId, XmRtspSetting setting) {
        XmRtspSetting c = new XmRtspSetting();
        c.state = setting.state;
        return set(deviceId, "OnvifState", c, 0);
    }

    @Implementation
    protected boolean native_setDeviceOnvifPassword(int deviceId, String password) {
        return set(deviceId, "OnvifPassword", password, 0);
    }

    /** The ONVIF password the camera was given, else null. */
    public static String onvifPassword(int cameraId) {
        synchronized (lock) {
            return (String) params.get(cameraId + "/OnvifPassword");
        }
    }

    private static int ipInt(String dotted) {
        String[] p = dotted.split("\\.");
        return Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16 | Integer.parseInt(p[3]) << 24;
    }

    /**
     * The camera's network: on Wi-Fi (cur_net 1) with the data file's address by DHCP, mask
     * 255.255.255.0, the home gateway, until a configuration is set. A copy each time.
     */
    @Implementation
    protected XmDeviceNetworkConfig native_xmGetDeviceNetConfig(int deviceId) {
        synchronized (lock) {
            if (!mine(deviceId)) {
                return fail(194, 50001, "device not exist");
            }
            XmDeviceNetworkConfig had = (XmDeviceNetworkConfig) params.get(deviceId + "/NetConfig");
            try {
                if (had != null) {
                    return had.clone();
                }
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
            JSONObject wifi = data().optJSONObject("wifi");
            int ip = ipInt(entry(uuids.get(deviceId)).optString("ip"));
            XmNetworkInfo w = new XmNetworkInfo(1, ip, ipInt("255.255.255.0"), ip & 0x00ffffff | 1 << 24, new int[2], new int[4]);
            if (wifi != null && wifi.has("gateway")) {
                w.setGateway(ipInt(wifi.optString("gateway")));
            }
            return new XmDeviceNetworkConfig(1, new XmNetworkInfo(), w, new int[8]);
        }
    }

    /** Takes the configuration; a static address another camera present uses is refused as a conflict. */
    @Implementation
    protected XmDeviceNetworkConfig native_SetDeviceNetConfig(int deviceId, XmDeviceNetworkConfig config) {
        synchronized (lock) {
            if (!mine(deviceId)) {
                return fail(195, 50001, "device not exist");
            }
            XmDeviceNetworkConfig now;
            try {
                now = config.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
            boolean conflict = false;
            JSONArray devs = data().optJSONArray("devices");
            for (int i = 0; !config.getDhcpEnable() && i < devs.length(); i++) {
                JSONObject d = devs.optJSONObject(i);
                conflict |= !d.optString("uuid").equalsIgnoreCase(uuids.get(deviceId)) && d.has("ip") && ipInt(d.optString("ip")) == config.getIp();
            }
            now.setIpState(conflict ? XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT : XmDeviceNetworkConfig.STATIC_IP_RESULT_SUCCESS);
            if (!conflict) {
                params.put(deviceId + "/NetConfig", now);
            }
            XmDeviceNetworkConfig answer = now;
            try {
                answer = now.clone();
                answer.setIpState(now.getIpState());
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
            answer.setResult(true);
            return answer;
        }
    }

    /** The camera's own hotspot and its password (data file "ApInfo"). */
    @Implementation
    protected XmApPwdInfo native_getDeviceApInfo(int deviceId) {
        synchronized (lock) {
            XmApPwdInfo had = get(deviceId, "ApInfo", XmApPwdInfo.class, 197);
            return had == null ? null : new XmApPwdInfo(had.getEncrypt_type(), had.getPassword(), had.getReserve1(), had.getReserve2());
        }
    }

    @Implementation
    protected boolean native_xmSetApPsw(int deviceId, String password) {
        return set(deviceId, "ApInfo", new XmApPwdInfo(XmApPwdInfo.Encrypt_Type_Encrypted, password, 0, 0), 177);
    }

    /** Formatting empties the card: all its space is free again. */
    @Implementation
    protected boolean native_ipc_tfcardFormat(int deviceId) {
        synchronized (lock) {
            List<XmTFCard> cards = native_xmGetTFCardInfo(deviceId);
            if (cards == null || cards.isEmpty()) {
                lastErr = new XmErrInfo(171, cards == null ? lastErr.errCode : 11509, "no TF card");
                return false;
            }
            XmTFCard had = cards.get(0);
            try {
                JSONObject card = new JSONObject();
                for (Field f : XmTFCard.class.getDeclaredFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        card.put(f.getName(), f.get(had));
                    }
                }
                card.put("remainSpace", card.opt("totalSpace"));
                return set(deviceId, "TFCard", fill(XmTFCard.class, card), 171);
            } catch (Exception e) {
                return no(171, -1, e.toString());
            }
        }
    }
}
