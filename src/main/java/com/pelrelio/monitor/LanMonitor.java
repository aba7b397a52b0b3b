/*
 * Tracks cameras on the local network in a list that is seeded from stored rows of owner type 3
 * and refreshed by LAN search hits, and tells observers when the list changes. The constructor
 * builds two timers and calls start. start loads the rows, registers the search and database
 * listeners, begins a search whose retry timer (started with 5000 ms) ends it on timeout, and
 * starts the refresh timer, whose timeout calls rescan. Search hits only update devices already in
 * the list; new devices enter through addDevice. List access is guarded by the static LOCK.
 */
package com.pelrelio.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.model.DeviceItem;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.CopyUtil;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.handler.ActivityStateListener;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.timer.RepeatTimer;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LanMonitor extends ObservableMonitor implements LanDeviceMonitor, ActivityStateListener {

    Context context;

    /**
     * Static, so every LanMonitor instance shares this one lock even though each has its own list.
     */
    private static final Object LOCK = new Object();
    private List<DeviceItem> devices;
    private IDeviceDao deviceDao;
    private IXmSystem sdkSystem;
    private IXmExtraBinderManager binderManager;
    private NetworkInfo2 utils;
    private NameComparator comparator;
    private SearchListener searchListener;
    private DbChangeListener dbListener;
    /**
     * Set true in start after the stored rows are loaded and false in stop; isReady returns it.
     */
    private boolean started;

    public LanMonitor(Context context) {
        started = false;
        devices = new ArrayList<DeviceItem>();
        dbListener = new DbChangeListener();
        // The refresh timer's timeout rescans and the retry timer's timeout ends the current
        // search; both are assigned here because start uses them.
        refreshTimer = new RepeatTimer(true) {
            @Override
            public void onTimeout() {
                rescan();
            }
        };
        retryTimer = new RepeatTimer(false) {
            @Override
            public void onTimeout() {
                stopSearch();
            }
        };
        this.context = context.getApplicationContext();
        deviceDao = DbAccessor.getDeviceDao(this.context);
        sdkSystem = XmSystemImpl.getInstance();
        binderManager = sdkSystem.xmGetExtraBinderManager();

        utils = new NetworkInfo2(context);

        // start runs inside the constructor, so the DAO, SDK handles and timers assigned above
        // must exist before this call.
        start();
    }


    /**
     * java.util.Observable passes a null argument here, meaning the whole list may have changed;
     * notifyDeviceChanged passes the single item instead.
     */
    public synchronized void notifyDevicesChanged() {
        setChanged();
        notifyObservers();
    }


    private synchronized void notifyDeviceChanged(DeviceItem device) {
        setChanged();
        notifyObservers(device);
    }

    @Override
    void start() {
        super.start();
        // Each stored row becomes a DeviceItem carrying the row's version, image path, use
        // frequency and screen flag.
        List<DbXmDevice> deviceList = deviceDao.queryByOwnerType(3);
        Logger2.log("LanMonitor", "queryByOwnerType:" + deviceList);
        if (deviceList != null) {
            for (DbXmDevice v : deviceList) {
                XmDevice localDevice = new XmDevice();
                localDevice.setmOwnerType(3);
                localDevice.setmIpcIp(v.getIpcIp());
                localDevice.setmIpcGateWay(v.getIpcGateWay());
                localDevice.setmIpcSubMask(v.getIpcSubMask());
                localDevice.setmIpcTcpPort(v.getIpcTcpPort());
                localDevice.setmDevType(v.getDevType());
                localDevice.setmUuid(v.getUuid());
                localDevice.setmName(v.getUuid());// set default
                localDevice.setmCameraId(v.getCameraId());
                // Replaces the uuid default set two lines above with the stored name.
                localDevice.setmName(v.getName());
                DeviceItem device = new DeviceItem(localDevice, false, v.getDeviceVersion(),
                        v.getTinyImgFilePath(), (int) v.getUseFreq(), v.isScreenBand());

                synchronized (LOCK) {
                    devices.add(device);
                }
                Logger2.log("LanMonitor",
                        "-XmLanDeviceMonitor-onInit " + v.getCameraId()
                        + " uuid " + v.getUuid() + " " + v.getTinyImgFilePath()
                        + " name " + v.getName());
            }
        }


        // started becomes true before the first search begins, so isReady reports true while that
        // search is still running.
        started = true;
        // The search listener is added before the search starts, so hits from this first search
        // reach updateExistingDevice.
        binderManager.xmAddLanSearchListener(lanSearchListener);

        // end the search after a fixed time whether it started or failed
        binderManager.xmBeginSearchDevInLan(context, new OnXmSimpleListener() {

            @Override
            public void onSuc() {
                retryTimer.start(5000L);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                retryTimer.start(5000L);
            }
        });
        // Lets rows written by saveDevice, renameDevice or other writers flow back into listed
        // items through syncFromDb.
        deviceDao.registerOnDbChangeListener(dbListener);
        // Started with 120000 ms; each timeout calls rescan.
        refreshTimer.start(120000L, true);

    }

    /**
     * Undoes start: the timers stop, the search ends (which also reports the end to the search
     * listener), and both listeners are removed. The device list is not cleared.
     */
    @Override
    void stop() {
        super.stop();
        refreshTimer.stop();
        stopSearch();
        retryTimer.stop();
        started = false;

        binderManager.xmRemoveLanSearchListener(lanSearchListener);

        deviceDao.unregisterOnDbChangeListener(dbListener);
    }

    /**
     * The SDK result is ignored, and the search listener is told the search ended without waiting
     * for that callback.
     */
    private void stopSearch() {
        binderManager.xmEndSearchDev(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                //do nothing now
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                //do nothing now
            }
        });
        if (searchListener != null) {
            searchListener.onSearchEnd();
        }
    }

    /**
     * Success and failure both lead to retrySearch, so each rescan search gets the same 5000 ms
     * timeout.
     */
    private void restartSearch() {
        if (devices == null) {
            return;
        }
        binderManager.xmBeginSearchDevInLan(context, new OnXmSimpleListener() {

            @Override
            public void onSuc() {
                retrySearch();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                retrySearch();
            }
        });
    }

    /**
     * Restarts the retry timer with 5000 ms from the SDK callback; its timeout calls stopSearch.
     * onSearchBegin is reported only here, so the first search begun by start never reports a
     * begin.
     */
    private void retrySearch() {
        retryTimer.stop();
        retryTimer.start(5000L);
        if (searchListener != null) {
            searchListener.onSearchBegin();
        }
    }

    /**
     * Stops the pending timeout first, so the search is ended only once rather than again by the
     * timer.
     */
    @Override
    public void pauseSearch() {
        retryTimer.stop();
        stopSearch();
    }

    /**
     * Upserts the owner-type-3 row for this uuid. A new row takes the current account's user id,
     * or -1 when there is no account, plus the camera id. An existing row keeps its other columns,
     * while the address, type, parameter and name fields are overwritten from the device.
     */
    private void saveDevice(XmDevice localDevice) {

        DbXmDevice dbDevice = deviceDao.queryByOwnerTypeAndUuid(3, localDevice.getmUuid());
        XmAccount account = sdkSystem.xmGetCurAccount();
        if (dbDevice == null) {
            dbDevice = new DbXmDevice(account == null ? -1 : account.getmUserId(), localDevice.getmCameraId(), "", 0);
        }
        dbDevice.setUuid(localDevice.getmUuid());
        dbDevice.setIpcIp(localDevice.getmIpcIp());
        dbDevice.setIpcGateWay(localDevice.getmIpcGateWay());
        dbDevice.setIpcTcpPort(localDevice.getmIpcTcpPort());
        dbDevice.setIpcSubMask(localDevice.getmIpcSubMask());
        dbDevice.setOwnerType(localDevice.getmOwnerType());
        dbDevice.setDevType(localDevice.getmDevType());
        dbDevice.setmDevPara(localDevice.getmDevPara());
        dbDevice.setName(localDevice.getmName());
        deviceDao.insertOrUpdate(dbDevice);
    }

    /**
     * Compares only IP, subnet mask, TCP port and gateway; the caller has already matched the
     * uuid. equals is called on the listed device's values, so those must be non-null.
     */
    private boolean isSameDevice(XmDevice device, DeviceItem exsit) {
        if (!exsit.getDevice().getmIpcIp().equals(device.getmIpcIp()))
            return false;
        if (!exsit.getDevice().getmIpcSubMask().equals(device.getmIpcSubMask()))
            return false;
        if (exsit.getDevice().getmIpcTcpPort() != device.getmIpcTcpPort())
            return false;
        if (!exsit.getDevice().getmIpcGateWay().equals(device.getmIpcGateWay()))
            return false;
        return true;
    }

    /**
     * build new item from db, looked up by uuid.
     */
    private DeviceItem buildFromDb(XmDevice dev) {
        // Returns null when no stored row exists, which addDevice treats as a device never seen
        // before.
        DeviceItem deviceItem = null;
        DbXmDevice dbXmDevice = deviceDao.queryByOwnerTypeAndUuid(3, dev.getmUuid());
        if (dbXmDevice != null) {
            deviceItem = new DeviceItem(dev, false, dbXmDevice.getDeviceVersion()
                    , dbXmDevice.getTinyImgFilePath(), (int) dbXmDevice.getUseFreq(), dbXmDevice.isScreenBand());
        }
        return deviceItem;
    }

    /**
     * Looks for a listed owner-type-3 item with the same uuid. If the address differs, the new
     * values are saved first; then the in-memory device is updated, the list is re-sorted and
     * observers are notified. Returns false when nothing matches, which is why search hits alone
     * never add devices.
     */
    private boolean updateExistingDevice(XmDevice temp) {
        synchronized (LOCK) {
            for (DeviceItem exsit : devices) {
                if (exsit.getDevice().getmUuid().equals(temp.getmUuid()) && (exsit.getDevice().getmOwnerType() == 3)) {
                    if (!isSameDevice(temp, exsit)) {
                        saveDevice(temp);
                    }
                    XmDevice local = exsit.getDevice();
                    local.setmCameraId(temp.getmCameraId());
                    local.setmIpcIp(temp.getmIpcIp());
                    local.setmIpcGateWay(temp.getmIpcGateWay());
                    local.setmIpcTcpPort(temp.getmIpcTcpPort());
                    local.setmServerCode(sdkSystem.xmGetServerCode());
                    local.setmIpcSubMask(temp.getmIpcSubMask());
                    // Checked is set and then cleared again if the last update is within 120000
                    // ms. For example, an update 60000 ms ago gives 60000 <= 120000, so the item
                    // ends unchecked; one updated 180000 ms ago stays checked.
                    exsit.setChecked(true);

                    if (System.currentTimeMillis() - exsit.getLastUpdate() <= 120000L) {
                        exsit.setChecked(false);
                    }
                    if (comparator == null) {
                        comparator = new LanMonitor.NameComparator();
                    }
                    // Sorting and the observer notification both run while LOCK is still held.
                    Collections.sort(devices, comparator);
                    notifyDevicesChanged();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A known uuid is updated in place. Otherwise an item is built from its stored row or, if
     * there is none, created with empty version and image and zero frequency. It is then saved,
     * added and sorted, and when the device has an IP its clock is synced over the LAN.
     */
    @Override
    public void addDevice(XmDevice device) {
        if (!updateExistingDevice(device)) {
            DeviceItem deviceItem = buildFromDb(device);
            if (deviceItem == null) {
                deviceItem = new DeviceItem(device, true, "", "", 0, false);
            }
            // The row is written whether or not one existed, so start loads this device again next
            // time.
            saveDevice(device);
            synchronized (LOCK) {
                devices.add(deviceItem);
            }
            if (comparator == null) {
                comparator = new NameComparator();
            }
            synchronized (LOCK) {
                Collections.sort(devices, comparator);
            }

            if (null != device) {
                String deviceIP = device.getmIpcIp();
                if (!TextUtils.isEmpty(deviceIP)) {
                    // The clock sync result is only logged on success; errors are ignored and do
                    // not hold back the notification below.
                    sdkSystem.xmGetInfoManager(device.getmCameraId()).xmSyncLanIPCTime(deviceIP, new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            Logger2.log("LanAdded", "===sync time suc!!======");
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {

                        }
                    });
                }
            }

            notifyDevicesChanged();
        }
    }

    /**
     * An unknown camera id returns early; otherwise the name changes in memory first and then in
     * the stored row looked up by uuid.
     */
    @Override
    public void renameDevice(int cameraId, String name) {
        DeviceItem deviceItem = findByCameraId(cameraId);
        if (deviceItem == null) {
            return;
        }
        deviceItem.getDevice().setmName(name);
        //save name update to DB
        DbXmDevice dbXmDevice = deviceDao.queryByOwnerTypeAndUuid(3, deviceItem.getDevice().getmUuid());
        if (dbXmDevice != null) {
            dbXmDevice.setName(name);
        }
        deviceDao.insertOrUpdate(dbXmDevice);
        notifyDevicesChanged();
    }

    /**
     * Removes the item from the list under LOCK, then deletes its stored row by uuid through the
     * DAO's list-based Remove.
     */
    @Override
    public void removeDevice(int cameraId) {
        DeviceItem deviceItem = findByCameraId(cameraId);
        if (deviceItem == null) {
            return;
        }
        synchronized (LOCK) {
            devices.remove(deviceItem);
        }
        DbXmDevice dbDevice = deviceDao.queryByOwnerTypeAndUuid(3, deviceItem.getDevice().getmUuid());
        List<DbXmDevice> dbDevices = new ArrayList<>();
        dbDevices.add(dbDevice);
        deviceDao.Remove(dbDevices);
        notifyDevicesChanged();
    }

    /**
     * Linear scan under LOCK; the first item with that camera id wins.
     */
    private DeviceItem findByCameraId(int cameraId) {
        synchronized (LOCK) {
            for (DeviceItem temp : devices) {
                if (temp.getDevice().getmCameraId() == cameraId) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan under LOCK; equals on each listed uuid means a null argument matches nothing.
     */
    private DeviceItem findByUuid(String uuid) {
        synchronized (LOCK) {
            for (DeviceItem temp : devices) {
                if (temp.getDevice().getmUuid().equals(uuid)) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Copies the stored image path, use frequency and screen flag into the listed item with that
     * camera id; rows for cameras not in the list are ignored.
     */
    private void syncFromDb(DbXmDevice dbDevice) {
        DeviceItem deviceItem = findByCameraId(dbDevice.getCameraId());
        if (deviceItem != null) {
            deviceItem.setSerial(dbDevice.getTinyImgFilePath());
            deviceItem.setPosition((int) dbDevice.getUseFreq());
            deviceItem.setConnected(dbDevice.isScreenBand());
        }
    }

    @Override
    public boolean isReady() {
        return started;
    }

    /**
     * Returns the live list rather than a snapshot, so callers see later additions, removals and
     * re-sorts.
     */
    @Override
    public List<DeviceItem> getDevices() {
        return devices;
    }

    /**
     * Returns the list element itself, while getDeviceByUuid passes its match through
     * CopyUtil.copy.
     */
    @Override
    public DeviceItem getDeviceByCameraId(int cameraId) {
        synchronized (LOCK) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getDevice().getmCameraId() == cameraId) {
                    DeviceItem find = devices.get(i);
                    return find;
                }
            }
        }
        return null;
    }

    @Override
    public DeviceItem getDeviceByUuid(String uuid) {
        if (devices == null) {
            return null;
        }
        return CopyUtil.copy(findByUuid(uuid));
    }

    /**
     * Clears checked on every item and notifies observers, both while holding LOCK.
     */
    @Override
    public void markAllOffline() {
        synchronized (LOCK) {
            if (devices != null) {
                for (DeviceItem device : devices) {
                    device.setChecked(false);
                }
                notifyDevicesChanged();
            }
        }
    }

    @Override
    public void refresh() {
        rescan();
    }

    /**
     * Does nothing while an SDK search is running, so a refresh-timer tick or a refresh call
     * cannot start an overlapping search. Otherwise every item's checked flag is cleared,
     * observers are notified, and a new search starts; its hits set checked again through
     * updateExistingDevice, subject to the 120000 ms rule there.
     */
    @Override
    public void rescan() {
        if (binderManager.xmIsLanSearching()) {
            return;
        }
        synchronized (LOCK) {
            for (DeviceItem v : devices) {
                v.setChecked(false);
            }
        }
        notifyDevicesChanged();
        restartSearch();
    }

    @Override
    public void refreshBrief() {
        Logger2.debug("AAAAAEEEEE", "XmLanDeviceMonitor----------->refreshBrief");
        rescan();
    }

    /**
     * Setting the time also clears checked, and for the next 120000 ms updateExistingDevice clears
     * it again for this item. Observers are notified even when the camera id is unknown.
     */
    @Override
    public void updateLastSeen(int cameraId, long lastseen) {
        DeviceItem device = findByCameraId(cameraId);
        if (device != null) {
            device.setLastUpdate(lastseen);
            device.setChecked(false);
        }
        notifyDevicesChanged();
    }

    @Override
    public void onCameraChanged(int cameraId) {
        //do nothing
    }

    @Override
    public void onCameraEvent(int cameraId, ErrHandler error, boolean hasWarning, boolean hasWarningNew) {
        //do nothing
    }

    @Override
    public void onCameraStatus(int cameraId, boolean isOnline, ErrHandler error) {
        //do nothing
    }

    /**
     * Puts checked items before unchecked ones, and within each group orders by name with an
     * English collator. For example, a checked "Beta" sorts before an unchecked "alpha", while two
     * checked items "alpha" and "Beta" give alpha first.
     */
    private class NameComparator implements Comparator {
        private RuleBasedCollator collator = null;

        public NameComparator() {
            Locale locale = Locale.ENGLISH;
            collator = (RuleBasedCollator) Collator.getInstance(locale);
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            DeviceItem item1 = (DeviceItem) obj1;
            DeviceItem item2 = (DeviceItem) obj2;
            CollationKey key0 = collator.getCollationKey(item1.getDevice().getmName());
            CollationKey key1 = collator.getCollationKey(item2
                    .getDevice().getmName());
            if (!item1.isChecked() && item2.isChecked())
                return 1;
            if (item1.isChecked() && !item2.isChecked())
                return -1;
            if (item1.isChecked() && item2.isChecked())
                return collator.compare(key0.getSourceString(), key1.getSourceString());
            if (!item1.isChecked() && !item1.isChecked())
                return collator.compare(key0.getSourceString(), key1.getSourceString());
            return 0;
        }
    }

    /**
     * Mirrors database inserts and updates into the matching listed item and notifies observers
     * with that item as the argument; deletes are ignored.
     */
    private class DbChangeListener implements IDeviceDao.OnDevDbChangeListener {

        @Override
        public void onDbInsert(DbXmDevice dbDevice) {
            syncFromDb(dbDevice);
            DeviceItem deviceItem = findByCameraId(dbDevice.getCameraId());
            if (deviceItem != null) {
                notifyDeviceChanged(deviceItem);
            }
        }

        @Override
        public void onDbUpdate(DbXmDevice dbDevice) {
            syncFromDb(dbDevice);
            DeviceItem deviceItem = findByCameraId(dbDevice.getCameraId());
            if (deviceItem != null) {
                notifyDeviceChanged(deviceItem);
            }
        }

        @Override
        public void onDbDelete(DbXmDevice dbDevice) {

        }
    }


    private RepeatTimer refreshTimer;
    private RepeatTimer retryTimer;
    /**
     * Each search hit only refreshes a device already in the list; the boolean result is dropped.
     */
    private IXmOnLanSearchDevListener lanSearchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice xmDevice) {
            updateExistingDevice(xmDevice);
        }
    };

}
