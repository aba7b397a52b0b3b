/*
 * Handles device onboarding: binding devices, checking bind state, binding over the LAN, looking
 * up a device UUID from several kinds of key, and sending network settings to a device either by a
 * native cyclic broadcast or as sound. Each public call checks permission and whether a task of
 * its kind is still running. It then submits work to ThreadPoolHolder.NetTask and returns at once,
 * and results reach the given listener or callback on the worker thread. All UUID lookups share
 * one UuidSearchTask, and voice setup reuses one VoicePlayTask, so each is reset and resubmitted
 * rather than recreated. Native work goes through sysApi, and errors not built locally come from
 * system.xmGetErrInfo().
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.netconfig.NetConfigManager;
import com.nordaren.core.sdkconfig.SdkIdentifierConfig;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.ThreadPoolHolder;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

import voice.StringEncoder;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class DeviceSetupManager extends SdkComponentBase implements SysController {
	boolean					enabled = false;
	private Context						context;
	/**
	 * Each TaskFuture guards one kind of work: a call is refused while its future exists and is
	 * not done; bindTask, bindStateTask and cycleTask are set back to null by their own task when
	 * it ends.
	 */
	private ThreadPoolHolder.NetTask.TaskFuture	bindTask = null;
	private ThreadPoolHolder.NetTask.TaskFuture	bindStateTask = null;
	private ThreadPoolHolder.NetTask.TaskFuture	ssidSearchTask = null;
	private ThreadPoolHolder.NetTask.TaskFuture lanBindTask = null;
	private ThreadPoolHolder.NetTask.TaskFuture	cycleTask = null;
	private NetworkInfo2				utils;
	/**
	 * Stop flag for the startSmartLink retry loop; startAll sets it, each new loop clears it, and
	 * the worker reads it after every 100 ms sleep.
	 */
	private boolean						cycleStopped = false;
	/**
	 * Single shared instances, so a new lookup or playback is refused while the previous one still
	 * reports itself active.
	 */
	private UuidSearchTask				uuidSearchTask = new UuidSearchTask();
	private VoicePlayTask				voicePlayTask = new VoicePlayTask();
	private ThreadPoolHolder.NetTask.TaskFuture	broadcastTask = null;
	private ThreadPoolHolder.NetTask.TaskFuture	pendingTask = null;


	DeviceSetupManager(Context context) {
		this.context = context;
		utils = new NetworkInfo2(context);
	}

	@Override
	public boolean bindDevice(final String uuid, final String name, final OnXmDetailListener<XmDevice, String> listener) {
		// Without permission the error reaches the listener at once on the caller's thread, before
		// any task exists.
		if (!system.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			listener.onErr(uuid, new XmErrInfo(147L, 40002L, ""));
			return false;
		}
		// A second bind while one is in flight returns false with no listener call.
		if (bindTask != null && !bindTask.isDone()) return false;

		bindTask = ThreadPoolHolder.NetTask.submit(new Runnable() {
			@Override
			public void run() {
				DebugLog.d("xmBindDevice thread");
				LogUtil.TagLog.d("BindFunc", "===step1===");
				// verify returns a Boolean; only an explicit false fails the bind, so a null
				// result lets it go on to the native call.
				Boolean ret = NetConfigManager.getInstance().verify(uuid, SdkIdentifierConfig.identifierString);
				LogUtil.TagLog.d("BindFunc", "===step1.1=== " + ret);
				if (ret != null && !ret) {
					listener.onErr(uuid, new XmErrInfo(147L, 500010L, "Binding check error!!!"));
					sdkLogger.info("Binding check error!!! uuid:{} prefix:{}", uuid, SdkIdentifierConfig.identifierString);
					return;
				}
				LogUtil.TagLog.d("BindFunc", "===step2=== uuid:" + uuid);

				XmDevice mXmDevice = sysApi.native_xmBindDevice(uuid, name);
				LogUtil.TagLog.d("BindFunc", "===step3 === " + mXmDevice);
				// A null device means the native bind failed; the details are read back from the
				// system's last error.
				if (mXmDevice == null) {
					sdkLogger.info("native_xmBindDevice err errcode:{}", system.xmGetErrInfo().errCode);
					listener.onErr(uuid, system.xmGetErrInfo());


				} else {
					// Before the listener sees the device, its type id is derived from its
					// parameters against the known camera type list and the manager address is
					// copied from the current account.
					mXmDevice.setmDevType(NetConfigManager.getDevTypeId(NetConfigManager.getInstance().getCameraTypes(), mXmDevice.getmDevPara()));
					mXmDevice.setmMgrIp(system.xmGetCurAccount().getmMgrIp());
					sdkLogger.info("native_xmBindDevice suc mac:{}", mXmDevice.getmUuid());
					listener.onSuc(mXmDevice);


				}

				// The early return above skips this line; the isDone check at entry still admits
				// the next call once the task has finished.
				bindTask = null;
			}
		});

		return true;
	}

	@Override
	public boolean getBindState(final String uuid, final StatusCallback callback) {
		if (!system.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			callback.onError(new XmErrInfo(138L, 40002L, ""));
			return false;
		}
		if (bindStateTask != null && !bindStateTask.isDone()) {
			callback.onError(new XmErrInfo(138L, 500001L, "task already running!!"));
			return false;
		}

		bindStateTask = ThreadPoolHolder.NetTask.submit(new Runnable() {
			@Override
			public void run() {
				DebugLog.d("xmGetBindState thread");
				// Maps the native state: null is an error, 0 calls onStop, 1 onStart, 2 onSuccess;
				// any other value ends the task with no callback.
				Integer state = sysApi.native_xmGetDevBindState(uuid);
				sdkLogger.info("@xmGetBindState　native_xmGetDevBindState"+"state：{}-----", state);
				if (state == null) {
					callback.onError(system.xmGetErrInfo());

				} else if (state == 0) {
					callback.onStop();


				} else if (state == 1) {
					callback.onStart();


				} else if (state == 2) {
					callback.onSuccess();

				}

				bindStateTask = null;
			}
		});

		return true;
	}

	@Override
	public boolean isConnected() {

		// Returns whatever the native stop of the LAN bind reports.
		return sysApi.native_xmStopBindLanIpc();

	}

	@Override
	public boolean startBindLan(final String deviceId, final String mgrAddr, final String resolution, final
	XmSysDataDef.XmBroadcastInfo broadcastInfo, final OnXmListener<XmLanBindInfo> listener) {
		// Only an in-flight bind blocks this call; lanBindTask is not cleared by its task, so
		// isDone alone lets the next bind through.
		if (lanBindTask != null && !lanBindTask.isDone()) return false;

		lanBindTask = ThreadPoolHolder.NetTask.submit(new Runnable() {
			@Override
			public void run() {
				DebugLog.d("xmStartBindLanIpc thread");
				XmLanBindInfo lanBindInfo = sysApi.native_xmBindLanIpc(deviceId, mgrAddr, resolution,
						broadcastInfo);

				// Null from native is reported with the system's last error; otherwise the LAN
				// bind info goes to the listener.
				if (lanBindInfo == null) {
					listener.onErr(system.xmGetErrInfo());

				} else {
					listener.onSuc(lanBindInfo);

				}
			}
		});

		return true;
	}

	@Override
	public boolean getUuidByBroadcast(XmSysDataDef.XmBroadcastInfo broadcastInfo, OnXmListener<String> listener) {
		if (!system.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			listener.onErr(new XmErrInfo(140L, 40002L, ""));
			return false;
		}
		sdkLogger.info("@xmStartGetUuidBySsid mIsRunning:{}", uuidSearchTask.isSearching());
		// isSearching covers both a polling loop and a search that was reset but has not started
		// polling, so two quick calls cannot both submit; resetSearch and setSearchParams must
		// come before submit so run() sees the new flags and key.
		if (!uuidSearchTask.isSearching()) {
			uuidSearchTask.resetSearch();
			uuidSearchTask.setSearchParams(buildSsidKey(broadcastInfo), listener);
			ThreadPoolHolder.NetTask.submit(uuidSearchTask);
			return true;
		}

		return false;
	}

	@Override
	public boolean getUuidByAp(int companyId, String headPrefix, String key, OnXmListener<String> listener) {
		if (!system.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			listener.onErr(new XmErrInfo(140L, 40002L, ""));
			return false;
		}
		if (!uuidSearchTask.isSearching()) {
			uuidSearchTask.resetSearch();
			// companyId becomes the trailing decimal digits of the key, e.g. prefix "AB", key "x"
			// and companyId 7 give the bytes of "ABx7" plus a zero byte.
			uuidSearchTask.setSearchParams(buildKeyBytesWithIndex(companyId, headPrefix, key), listener);
			ThreadPoolHolder.NetTask.submit(uuidSearchTask);
			return true;
		}

		return false;
	}

	@Override
	public boolean getUuidBySsid(String text, OnXmListener<String> listener) {
		if (!system.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			listener.onErr(new XmErrInfo(140L, 40002L, ""));
			return false;
		}
		if (!uuidSearchTask.isSearching()) {
			uuidSearchTask.resetSearch();
			uuidSearchTask.setSearchParams(buildKeyBytes(text), listener);
			ThreadPoolHolder.NetTask.submit(uuidSearchTask);
			return true;
		}

		return false;
	}

	@Override
	public boolean getUuidByKey(String headPrefix, String key, OnXmListener<String> listener) {
		if (!system.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			listener.onErr(new XmErrInfo(140L, 40002L, ""));
			return false;
		}
		sdkLogger.info("@xmStartGetUuidByKEY mIsRunning:{}", uuidSearchTask.isSearching());
		if (!uuidSearchTask.isSearching()) {
			uuidSearchTask.resetSearch();
			// Same start sequence as the other lookups, with a key built from the fixed text, the
			// prefix and the key.
			uuidSearchTask.setSearchParams(buildSearchKeyByKeys(headPrefix, key), listener);
			ThreadPoolHolder.NetTask.submit(uuidSearchTask);
			return true;
		}

		return false;
	}


	@Override
	public boolean getUuidByLanKey(String headPrefix, XmSysDataDef.XmBroadcastInfo broadcastInfo, OnXmListener<String>
			listener) {
		if (!system.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			listener.onErr(new XmErrInfo(140L, 40002L, ""));
			return false;
		}
		sdkLogger.info("@xmStartGetUuidByLanKey mIsRunning:{}", uuidSearchTask.isSearching());
		if (!uuidSearchTask.isSearching()) {
			uuidSearchTask.resetSearch();
			uuidSearchTask.setSearchParams(buildSearchKeyByLanKey(headPrefix, broadcastInfo), listener);
			ThreadPoolHolder.NetTask.submit(uuidSearchTask);
			return true;
		}

		return false;
	}

	@Override
	public boolean getUuidByAddress(String headPrefix, int index, OnXmListener<String> listener) {
		if (!system.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			listener.onErr(new XmErrInfo(140L, 40002L, ""));
			return false;
		}
		sdkLogger.info("@xmStartGetUuidByLanKey mIsRunning:{}", uuidSearchTask.isSearching());
		if (!uuidSearchTask.isSearching()) {
			uuidSearchTask.resetSearch();
			// Prefix "P" with index 12 gives the bytes of "P12" followed by a zero byte.
			uuidSearchTask.setSearchParams(buildKeyBytesWithInt(headPrefix, index), listener);
			ThreadPoolHolder.NetTask.submit(uuidSearchTask);
			return true;
		}

		return false;
	}

	@Override
	public void setSearchEnabled(boolean paused) {
		// The flag is passed on as given: true pauses the polling loop, false resumes it; nothing
		// happens when no search is active.
		if (uuidSearchTask.isSearching()) uuidSearchTask.setPaused(paused);
	}

	@Override
	public void cancel() {
		// Blocks the caller until the loop exits if polling has already begun.
		if (uuidSearchTask.isSearching()) uuidSearchTask.requestStop();
	}

	@Override
	public boolean setIpcStatusCallback(XmSysDataDef.XmIPCStatusCallback callback) {
		return sysApi.native_xmRegisterIPCStatusCb(callback);
	}

	@Override
	public void reset() {
		sysApi.native_xmUnregisterIPCStatusCb();
	}

	@Override
	public synchronized boolean startSmartLink(final XmSysDataDef.XmBroadcastInfo info) {

		// Returns false with no callback on missing permission or a loop still running;
		// synchronized so two callers cannot both pass the cycleTask check.
		if (!system.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) return false;

		if (cycleTask != null && !cycleTask.isDone()) return false;

		// Cleared before submit so a stop from an earlier session does not end the new loop at
		// once.
		cycleStopped = false;

		System.currentTimeMillis();
		cycleTask = ThreadPoolHolder.NetTask.submit(new Runnable() {
			@Override
			public void run() {

				DebugLog.d("xmStartCycleBroadcast thread");
				// retry until the native broadcast starts or a stop is requested
				while (!sysApi.native_xmStartCycleBroadcast(info)) {

					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Checked only after a failed start and a 100 ms sleep; once the native start
					// succeeds the loop ends by itself.
					if (cycleStopped) {
						break;
					}
				}

				cycleTask = null;

			}
		});

		return true;
	}

	@Override
	public boolean startAll() {
		// The flag is set first so a retry loop still waiting for the broadcast to start exits,
		// then the native broadcast is stopped.
		cycleStopped = true;

		return sysApi.native_xmStopCycleBroadcast();
	}

	@Override
	public boolean setSmartLinkEnabled(boolean pause) {
		return sysApi.native_xmPauseCycleBroadcast(pause);
	}

	@Override
	public synchronized boolean startVoiceLink(final XmSysDataDef.XmBroadcastInfo info) {
		if (!system.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			return false;
		}

		// running is set by start() before submit, so a second call is refused until run() ends.
		if (!voicePlayTask.running) {
			voicePlayTask.reset();
			voicePlayTask.start(info);
			ThreadPoolHolder.NetTask.submit(voicePlayTask);
			return true;
		}

		return false;
	}

	@Override
	public void setVoiceLinkEnabled(boolean pause) {
		// Only applied while playback runs; onPlayEnd reads paused to hold the next packet until
		// resumed.
		if (voicePlayTask.running) {
			voicePlayTask.setPaused(pause);
		}
	}

	@Override
	public void setCompletionCallback(CompletionCallback callback) {
		if (voicePlayTask.running) {
			// The callback is stored, not run here; the task thread runs it once its play loop has
			// exited.
			voicePlayTask.stop(callback);
		}
	}

	
	/**
	 * Reusable polling task for every UUID lookup; callers reset it, set key and listener, then
	 * submit it. Its monitor guards the state flags and lets requestStop wait for the loop to
	 * exit.
	 */
	private class UuidSearchTask implements Runnable {
		private boolean						paused = false;
		private boolean						stopRequested = false;
		private boolean						searching = false;
		/**
		 * pending marks a search that was reset and submitted but whose loop has not yet set
		 * searching, which covers the 15 second start delay.
		 */
		private boolean						pending = false;
		private byte[]						searchKey;
		private OnXmListener<String>		searchListener;
		public final Object					lock = new Object();

		/**
		 * When polling, waits on this monitor until run() clears searching and calls notifyAll;
		 * wait releases the monitor so run() can enter its final block. Before polling starts it
		 * returns at once.
		 */
		public synchronized void requestStop() {
			stopRequested = true;
			if (searching) {
				try {
					wait();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public synchronized boolean isSearching() {
			// True while polling, or while pending with no stop requested; a stop during the start
			// delay makes this false before run() has exited.
			return searching || (pending && !stopRequested);
		}

		public synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}

		public synchronized void setSearchParams(byte[] searchKey, OnXmListener<String> searchListener) {
			this.searchKey = searchKey;
			this.searchListener = searchListener;
		}

		/**
		 * Puts the task in the pending state and clears any old stop or pause, so it is called
		 * before each submit.
		 */
		public synchronized void resetSearch() {
			paused = false;
			stopRequested = false;
			searching = false;
			pending = true;
		}

		@Override
		public void run() {
			DebugLog.d("XmSearchFromUuidRunnable thread");

			try {
				LogUtil.TagLog.v("AAAAAEEEEE", "XmSearchFromUuidRunnable sleep 15*1000");
				// Fixed 15 second wait before the first lookup; stop and pause are not checked
				// during it.
				Thread.sleep(15 * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			sdkLogger.info("@xmStartGetUuidBySsid run begin mKey:{}---", new String(searchKey));
			// poll the native lookup once a second until a stop is requested
			while (true){
				if(stopRequested){
					break;
				}

				if(paused){
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}

				// Set without the monitor, while isSearching() reads under it. During the initial
				// delay, pending keeps a second start out.
				searching = true;

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Every pass reports to the listener, error or success, and keeps looping; a found
				// UUID does not end the search, so the listener can be called many times until
				// cancel() stops it.
				String uuid = sysApi.native_xmGetUuidBySsid(searchKey);
				LogUtil.TagLog.v("123456", "XmSearchFromUuidRunnable;key=" + searchKey + ";uuid=" + uuid);
				if (TextUtils.isEmpty(uuid)) {
					sdkLogger.info("---{}---", "xmStartGetUuidBySsid run uuid onErr");
					searchListener.onErr(system.xmGetErrInfo());

				} else {
					sdkLogger.info("---{}---", "xmStartGetUuidBySsid run uuid onSuccess "+uuid);
					searchListener.onSuc(uuid);

				}
			}

			sdkLogger.info("---{}---", "xmStartGetUuidBySsid run exit ");

			// Clearing both flags under the monitor and notifying releases a caller blocked in
			// requestStop and lets a new search start.
			synchronized (this) {
				searching = false;
				pending = false;
				notifyAll();
			}

		}
	};

	/**
	 * Plays the encoded setup packets as tones in turn until stopped; the player's listener sets
	 * the flags that run() polls every 200 ms.
	 */
	class VoicePlayTask implements Runnable {
		private Queue<String> packageQueue = new LinkedList<String>();
		private XmSysDataDef.XmBroadcastInfo 			broadcastInfo;
		private VoicePlayer					player;
		private VoicePlayListener 			playerListener;

		private boolean						paused = false;
		private boolean						stopped = false;
		/**
		 * needReplay: a packet ended while paused and must be played again on resume. replayNext:
		 * a packet ended normally and the next one is due.
		 */
		private boolean						needReplay = false;
		private boolean						replayNext = false;
		/**
		 * running is set by start() and by run() and cleared only when run() exits;
		 * startVoiceLink, setVoiceLinkEnabled and setCompletionCallback all check it.
		 */
		private boolean						running = false;
		private boolean						playing = false;
		private CompletionCallback			configCallback;

		class VoicePlayListener implements VoicePlayerListener {
			@Override
			public void onPlayStart(VoicePlayer player) {
			    playing = true;
				// Clearing replayNext here stops run() from starting the same packet again on its
				// next pass.
				replayNext = false;
				// rotate the queue so the next packet is played next time
				String packet = packageQueue.poll();
				packageQueue.offer(packet);
			}
			@Override
			public void onPlayEnd(VoicePlayer player) {
				playing = false;
				if (stopped) return;
				// While paused, remember to replay and let run() do it on resume; otherwise wait 2
				// seconds inside the callback before marking the next packet due, which sets the
				// gap between packets.
				if (paused) {
					needReplay = true;
				} else {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					replayNext = true;
				}
			}
		}
		
		/**
		 * Clears every flag so a finished or stopped session does not carry over; startVoiceLink
		 * calls it before start().
		 */
		public void reset() {
			paused = false;
			stopped = false;
			needReplay = false;
			replayNext = false;
			running = false;
			playing = false;
		}

		public void start(XmSysDataDef.XmBroadcastInfo info) {
			running = true;
			this.broadcastInfo = info;
			// Emptied so run() rebuilds the packets from the new info and the current access
			// point.
			packageQueue.clear();
			createPlayer();
		}
		
		private void createPlayer() {
			player = new VoicePlayer();
			playerListener = new VoicePlayListener();
			player.setListener(playerListener);
			// 19 carrier frequencies, 150 Hz apart from 4000 Hz
			int[] freqs = new int[19];
			for (int i = 0; i < freqs.length; i++) {
				// The last frequency is 4000 + 18 * 150 = 6700 Hz.
				freqs[i] = 4000 + i * 150;
			}
			player.setFreqs(freqs);
		}

		@Override
		public void run() {
			DebugLog.d("XmVoicePlayRunnable thread");
			running = true;

			System.currentTimeMillis();
			// Packets are built only on an empty queue; the second block below repeats the build
			// only if the first left it empty.
			if (packageQueue.size() == 0) {
				buildConfigPackets(broadcastInfo);
				LogUtil.TagLog.d("StrConf", "-------makeConfigStr----- " + "******" + " " +
						"" + broadcastInfo.ssid + " " + packageQueue.size()
						+ ", mPkgQueue.peek:" + packageQueue.peek());
			}
			if (packageQueue.size() == 0) {
				buildConfigPackets(broadcastInfo);
				LogUtil.TagLog.d("StrConf", "-------makeConfigStr----- " + "******" + " " +
						"" + broadcastInfo.ssid + " " + packageQueue.size()
						+ ", mPkgQueue.peek:" + "");
			}

			// Plays the head; onPlayStart then moves it to the tail, so later peek() calls yield
			// the next packet and the three play in turn.
			player.play(packageQueue.peek());
			while (true) {
				// After a stop, exit waits until the sounding packet has ended, so the callback
				// runs only once playback is over.
				if(stopped && !playing) break;

				if (needReplay && !paused) {
					needReplay = false;
					player.play(packageQueue.peek());
				}

				// The flag is cleared by onPlayStart, not here, so this pass repeats until the
				// started play reports in.
				if (replayNext) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}

					player.play(packageQueue.peek());
				}

				try {
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Cleared before the callback runs, so the callback itself may start a new voice link.
			running = false;
			if (configCallback != null) configCallback.run();
		}

		private void buildConfigPackets(XmSysDataDef.XmBroadcastInfo broadcastInfo) {
			String ap = utils.getCurrentAp();
			long crc = utils.apToLong(ap);
			// Starts with the text "1a" when lengthOffset is positive and "13" otherwise, followed
			// by the SSID.
			String ssid = (broadcastInfo.lengthOffset > 0 ? Integer.toHexString(0x1a) : Integer.toHexString(0x13)) + broadcastInfo.ssid;
			// After the text "22" come the AP value, manager IP, server address, language, user id
			// and password; each number is written as 8 hex digits from its low 32 bits, e.g.
			// 0x0A0B0C0D as "0a0b0c0d".
			String pwd = Integer.toHexString(0x22) + bytesToHex(longToBytes(crc)) + bytesToHex
					(longToBytes(broadcastInfo.mgrIp)) + broadcastInfo.serverAddr
					+ broadcastInfo.language + bytesToHex(longToBytes(broadcastInfo.userid)) +
					broadcastInfo.psw;
			// The text "33" followed by the device MAC with its colons removed.
			String mac = Integer.toHexString(0x33) + utils.getMacAddress().replace(":", "");
			// The encoder is installed through a static setter before the three packets are
			// encoded.
			DataEncoder.setStringEncoder(new Utf8StringEncoder());
			String pkg1 = DataEncoder.encodeString(ssid);
			String pkg2 = DataEncoder.encodeString(pwd);
			String pkg3 = DataEncoder.encodeString(mac);
			// Queue order, SSID then password then MAC, is the order of play.
			packageQueue.offer(pkg1);
			packageQueue.offer(pkg2);
			packageQueue.offer(pkg3);
		}

		private class Utf8StringEncoder implements StringEncoder {
			@Override
			public byte[] string2Bytes(String str) {
				byte[] bytes = null;
				try {
					bytes = str.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				// UTF-8 is a charset every Java platform must support, so this fallback to the
				// default charset is not reached in practice.
				if (bytes == null)
					bytes = str.getBytes();

				return bytes;
			}

			@Override
			public String bytes2String(byte[] str, int offset, int len) {
				String text = null;
				try {
					text = new String(str, offset, len, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				if (text == null)
					text = new String(str, offset, len);
				return text;
			}
		}

		public void stop(CompletionCallback callback) {
			configCallback = callback;
			// The flag is set before player.stop() so onPlayEnd returns without scheduling another
			// packet.
			stopped = true;
			player.stop();
		}

		public void setPaused(boolean state) {
			paused = state;
		}

		/**
		 * Two lowercase hex digits per byte; the padding turns 0x0A into "0a" rather than "a".
		 */
		private String bytesToHex(byte[] d) {
			String str = "";
			for (int i = 0; i < d.length; i++) {
				String hex = Integer.toHexString(d[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				str += hex;
			}
			return str;

		}

		// big-endian bytes of the low 32 bits
		private byte[] longToBytes(long d) {
			// Each round reads bits 24 to 31 and then shifts d left by 8, so 0x0A0B0C0D gives 0A,
			// 0B, 0C, 0D and any higher bits are dropped.
			byte[] buffer = new byte[4];
			int s = 24;
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = (byte) ((d & (~0xFFFFFF0000000000l)) >> s & 0xFF);
				d = d << 8;
			}
			return buffer;
		}

	};
	
	/**
	 * The text "boyun", the prefix and the key in the platform default charset, with no trailing
	 * zero byte, unlike most of the other key builders.
	 */
	private byte[] buildSearchKeyByKeys(String headPrefix, String key) {
		String keyString = "boyun" + headPrefix + key;
		sdkLogger.debug("@buildSearchKeyByKeys :" + keyString);
		return keyString.getBytes();
	}
	
	private byte[] buildSearchKeyByLanKey(String headPrefix, XmSysDataDef.XmBroadcastInfo info) {
		// Prefix followed by the user id in decimal, e.g. "P" and 42 give "P42"; no trailing zero
		// byte.
		String keyString = headPrefix + (info.userid);
		sdkLogger.debug("@buildSearchKeyByLanKey :" + keyString);
		return keyString.getBytes();
	}

	/**
	 * SSID bytes, current AP text and decimal user id laid end to end, then one zero byte; e.g. 3
	 * SSID bytes, AP "ab" and user id 42 make 3 + 2 + 2 + 1 = 8 bytes with b[7] = 0.
	 */
	private byte[] buildSsidKey(XmSysDataDef.XmBroadcastInfo info) {
		byte[] b1 = info.ssidBytes;
		byte[] b2 = utils.getCurrentAp().getBytes();
		byte[] b3 = (info.userid + "").getBytes();
		byte[] b = new byte[b1.length + b2.length + b3.length + 1];
		b[b1.length + b2.length + b3.length] = 0;
		System.arraycopy(b1, 0, b, 0, b1.length);
		System.arraycopy(b2, 0, b, b1.length, b2.length);
		System.arraycopy(b3, 0, b, b1.length + b2.length, b3.length);
		return b;
	}

	private byte[] buildKeyBytesWithIndex(int index, String headPrefix, String key) {
		byte[] b1 = headPrefix.getBytes();
		byte[] b2 = key.getBytes();
		byte[] b3 = (index + "").getBytes();
		// The trailing zero is written explicitly, though a new array already holds zeros.
		byte[] b = new byte[b1.length + b2.length + b3.length + 1];
		b[b1.length + b2.length + b3.length] = 0;
		System.arraycopy(b1, 0, b, 0, b1.length);
		System.arraycopy(b2, 0, b, b1.length, b2.length);
		System.arraycopy(b3, 0, b, b1.length + b2.length, b3.length);
		return b;
	}
	
	/**
	 * Key bytes plus one terminating zero, so "abc" becomes 4 bytes.
	 */
	private byte[] buildKeyBytes(String key) {
		byte[] b1 = key.getBytes();
		byte[] b = new byte[b1.length + 1];
		b[b1.length] = 0;
		System.arraycopy(b1, 0, b, 0, b1.length);
		return b;
	}
	
	/**
	 * Prefix bytes, then the index in decimal, then one zero byte.
	 */
	private byte[] buildKeyBytesWithInt(String headPrefix, int index) {
		byte[] b1 = headPrefix.getBytes();
		byte[] b2 = (index + "").getBytes();
		byte[] b = new byte[b1.length + b2.length + 1];
		b[b1.length + b2.length] = 0;
		System.arraycopy(b1, 0, b, 0, b1.length);
		System.arraycopy(b2, 0, b, b1.length, b2.length);
		return b;
	}

}
