/*
 * Searches the local network for cameras and lists them for the user to pick. onCreate registers a
 * LAN search listener and starts a search. Each found device is filtered, de-duplicated by camera
 * id, marked as added when the device monitor already knows its uuid, and appended to the list the
 * adapter shares. A one-second repeating timer ends the search through the handler once its count
 * passes the limit, and onLoadCancel puts the screen into its finished state. A lost Wi-Fi
 * connection shows a dialog that exits. Picking a device that is not yet added opens the connect
 * screen.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.widget.addprog.PwScanView;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.timer.RepeatTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * 有线设备接入 -> 搜索局域网内的设备
 */
public class AddDeviceByWiredTipActivity extends BaseActivity{
	private PwScanView scanView;
	private Button researchButton;
	private ImageButton backButton;
	private TextView searchFailView;
	private TextView listTitle;
	private DeviceAdapter deviceAdapter;
	private ListView deviceList;
	private List<DeviceItem> devices;
	private DeviceList devMonitor;
	private TextView cannotSearchText;
	private IXmExtraBinderManager binderManager;
	private MessageDialog quitDialog;
	private MessageDialog alreadyAddedDialog;
	private WifiStateBroadcastReciever wifiStateReceiver;
	private MessageDialog wifiLostDialog;

	private Context context = this;
	
	private boolean addByAp;
	
	/**
	 * 是否正在搜索局域网设备
	 */
	private boolean searching = false;
	/**
	 * Runs the activity's UI reactions for three message codes: 1 means Wi-Fi was lost (stop the
	 * animation and show the exit dialog), 5 means the countdown ran out (end the search), and 6
	 * means the device list changed (refresh the adapter).
	 */
	private static class MessageHandler extends WeakHandler<AddDeviceByWiredTipActivity>{
		public MessageHandler(AddDeviceByWiredTipActivity activity){
			super(activity);
		}

		@Override
		public void onMessage(AddDeviceByWiredTipActivity obj, android.os.Message msg) {
			switch (msg.what) {
			case 1:
				obj.scanView.stop();
				obj.wifiLostDialog.show();
				break;
			case 5:
				obj.onLoadCancel();
				break;
			case 6:
				obj.deviceAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	private class WifiChangeListener implements WifiStateBroadcastReciever.WifiStateListener{
		@Override
		public void onWifiEnableChanged(boolean isOpen) {
			// The dialog check avoids queueing a new loss message while the exit dialog is already
			// on screen.
			if(isOpen == false && wifiLostDialog.isShowing() == false){
				Message msg = handler.obtainMessage();
				msg.what = 1;//wifi 关闭
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onWifiConnectivityChanged(boolean hasConn) {
			if(hasConn == false && wifiLostDialog.isShowing() == false){
				Message msg = handler.obtainMessage();
				msg.what = 1;//wifi 断开连接
				handler.sendMessage(msg);
			}
		}
	}
	
	private ButtonClickListener clickListener = new ButtonClickListener();
	private class ButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_bar_back:
				// While a search is running, back first asks for confirmation. showQuitDialog
				// pauses the search before showing the dialog.
				if(searching == true){
					showQuitDialog();
				} else {
					exitPage();
				}
				break;
			case R.id.research:
				startSearch(true);
				break;
			case R.id.add_device_ensure_can_not_search_device:
				// The search is ended before leaving, so the countdown cannot fire message 5 while
				// the help page is in front.
				if(searching == true){
					onLoadCancel();
				}
				intent = new Intent(self, AddDeviceByWiredCannotSearchActivity.class);
				startActivity(intent);
				overrideEnterAnim();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Pairs a found device with whether the device monitor already has it. The adapter and the
	 * item click listener read the added flag directly.
	 */
	class DeviceItem{
		private XmDevice device;
		private boolean added;

		public XmDevice getDevice() {
			return device;
		}

		public void setAdded(boolean added) {
			this.added = added;
		}

		public void setDevice(XmDevice device) {
			this.device = device;
		}
	}
	
	Handler handler = new MessageHandler(this);
	SearchCountdownTask searchTimer = new SearchCountdownTask(false);
	
	IXmOnLanSearchDevListener searchListener = new IXmOnLanSearchDevListener() {
		
		@Override
		public void onSearchedLanDev(final XmDevice device) {
			// Found devices are listed on the main thread, where the list's adapter reads them.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listFoundDevice(device);
				}
			});
		}

		private void listFoundDevice(XmDevice device) {
			if(addByAp == false && device.getmIpcIp().equals("192.168.0.1")){
				// 如果不是AP配网模式搜索的设备，则排除掉IP地址为192.168.0.1的IPC
				return;
			}
			// A repeated search report for a camera id already in the list is dropped, so each
			// camera appears only once.
			for(DeviceItem item : devices){
				if(item.getDevice().getmCameraId() == device.getmCameraId()){
					return;
				}
			}
			DeviceItem item;
			// Without a device monitor the device is not added, but the refresh message is still
			// sent.
			if (devMonitor != null) {
				item = new DeviceItem();
				item.setDevice(device);
				if (devMonitor.getDeviceByUuid(device.getmUuid()) != null) {
					item.setAdded(true);
				} else {
					item.setAdded(false);
				}
				devices.add(item);
			}
			handler.sendEmptyMessage(6);
		}
	};
	
	/**
	 * Counts ticks toward a limit. On a tick where elapsed is at or below the limit, the count
	 * goes up by one. With a limit of 15, ticks 1 to 16 raise elapsed from 0 to 16, and tick 17 is
	 * the first that sees 16 > 15 and sends message 5. It keeps sending on every later tick until
	 * searching turns false.
	 */
	class SearchCountdownTask extends RepeatTimer{
		private int elapsed = 0;
		private int limit;

		public SearchCountdownTask(boolean canceler) {
			super(canceler);
		}
		
		public void setLimit(int limit){
			this.limit = limit;
		}
		public void resetElapsed(){
			elapsed = 0;
		}
		@Override
		public void onTick() {
			if(elapsed > limit){
				if(searching){
					handler.sendEmptyMessage(5);
				}
			} else {
				elapsed++;
			}

		}
	}
	
	class DeviceAdapter extends BaseAdapter{
		private Context context;
		private List<DeviceItem> items = new ArrayList<>();
		/**
		 * The adapter keeps the caller's list itself, the activity's devices list, so changes to
		 * devices appear after notifyDataSetChanged. The empty list from the field initializer is
		 * replaced here.
		 */
		public DeviceAdapter(Context context, List<DeviceItem> items){
			this.context = context;
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceViewHolder holder;
			// Rows are reused through the holder stored in the view tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null){
				holder = new DeviceViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_device_search_in_lan, null);
				holder.macText = (TextView) convertView.findViewById(R.id.tv_mac);
				holder.addedLayout = (RelativeLayout) convertView.findViewById(R.id.rv_added);
				convertView.setTag(holder);
			} else {
				holder = (DeviceViewHolder) convertView.getTag();
			}
			// The row's text view shows the device uuid. The badge is shown only for devices the
			// monitor already knows.
			holder.macText.setText(items.get(position).getDevice().getmUuid());
			if(items.get(position).added){
				holder.addedLayout.setVisibility(View.VISIBLE);
			} else{
				holder.addedLayout.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class DeviceViewHolder{
			TextView macText;
			RelativeLayout addedLayout;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_by_wired_tip);
		if (xmSystem.xmGetCurAccount() == null){
			finish();
			return;
		}
		addByAp = getIntent().getBooleanExtra("add_by_ap", false);
		devMonitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
		binderManager = xmSystem.xmGetExtraBinderManager();
		// Views must exist before the scan animation starts and before startSearch touches them.
		// The listener is added before the search begins so that no early result is missed.
		initViews();
		scanView.start();
		binderManager.xmAddLanSearchListener(searchListener);
		startSearch(true);
	}
	
	private void initViews(){
		TextView title = (TextView) findViewById(R.id.tv_bar_title);
		title.setText(R.string.search_device_in_lan);
		scanView = (PwScanView) findViewById(R.id.saomiao);
		researchButton = (Button) findViewById(R.id.research);
		researchButton.setOnClickListener(clickListener);
		backButton = (ImageButton) findViewById(R.id.btn_bar_back);
		backButton.setOnClickListener(clickListener);
		cannotSearchText = (TextView) findViewById(R.id.add_device_ensure_can_not_search_device);
		cannotSearchText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		cannotSearchText.setOnClickListener(clickListener);
		searchFailView = (TextView) findViewById(R.id.tv_search_fail);
		listTitle = (TextView) findViewById(R.id.tv_listview_title);
		deviceList = (ListView) findViewById(R.id.list_devices);
		devices = new ArrayList<>();
		deviceAdapter = new DeviceAdapter(this, devices);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(new DeviceItemClickListener());

		// The Wi-Fi receiver is registered here and unregistered in both exitPage and onDestroy.
		// Each of those unregister calls sits in a try/catch.
		wifiStateReceiver = new WifiStateBroadcastReciever(this);
		wifiStateReceiver.setListener(new WifiChangeListener());
		wifiStateReceiver.register();

		wifiLostDialog = new MessageDialog(this);
		// The dialog cannot be dismissed and has only an OK button, so losing Wi-Fi always ends in
		// exitPage.
		wifiLostDialog.setCancelable(false);
		wifiLostDialog.hideCancelButton();
		wifiLostDialog.setMessageRes(R.string.add_device_wifi_changed);
		wifiLostDialog.setOkButton(null, new ConfirmCallback() {
			@Override
			public void onConfirm() {
				exitPage();
			}
		});
	}
	
	/**
	 * The flag is passed through to startTimer. True restarts the countdown from zero, while false
	 * keeps the ticks already counted, so a search resumed from the quit dialog only runs for the
	 * time that was left.
	 */
	private void startSearch(boolean tag_canNotSearch){
		searching = true;
		if(scanView.isRunning() == false){
			scanView.startScan();
		}
		if(searchFailView.getVisibility() == View.VISIBLE){
			searchFailView.setVisibility(View.GONE);
		}
		// Each search starts from an empty list, and the adapter refresh is posted so it runs
		// after this setup.
		devices.clear();
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				deviceAdapter.notifyDataSetChanged();
			}
		});
		if(deviceList.getVisibility() == View.GONE){
			deviceList.setVisibility(View.VISIBLE);
		}
		listTitle.setText(getString(R.string.tv_search_device_in_lan_seaching));
		researchButton.setVisibility(View.GONE);
		beginSearchInLan(tag_canNotSearch);
	}
	
	private void beginSearchInLan(final boolean tag_canNotSearch){
		// The countdown starts only when the library reports that the search began. On error the
		// loading indicator is dismissed and no timer is started.
		if(binderManager != null){
			showLoading();
			binderManager.xmBeginSearchDevInLan(context, new OnXmSimpleListener() {
				
				@Override
				public void onErr(XmErrInfo xErr) {
					dismissLoading();
				}
				
				@Override
				public void onSuc() {
					dismissLoading();
					startTimer(tag_canNotSearch);
				}
			});
		}
	}
	
	private void startTimer(boolean tag_resetElapsed){
		if(searchTimer != null){
			// The running countdown is cancelled before it is restarted, so only one timer ticks
			// at a time. Each restart uses a limit of 15 ticks.
			searchTimer.cancel();
			searchTimer.setLimit(15);//重新搜索扫描15s
			if(tag_resetElapsed) {
				searchTimer.resetElapsed();
			}
			searchTimer.start(1000L, true);
		}
	}
	
	private void onLoadCancel(){
		// The flag is cleared first, so timer ticks that are still pending no longer send message
		// 5.
		searching = false;
		searchTimer.cancel();
		showLoading();
		binderManager.xmEndSearchDev(new OnXmSimpleListener() {
			
			@Override
			public void onErr(XmErrInfo xErr) {
				dismissLoading();
			}
			
			@Override
			public void onSuc() {
				dismissLoading();
			}
		});
		listTitle.setText(getString(R.string.tv_search_device_in_lan_success));
		// An empty result swaps the list for the failure text. Otherwise the found devices stay
		// visible under the finished title.
		if(devices.size() == 0){
			if(searchFailView.getVisibility() == View.GONE){
				searchFailView.setVisibility(View.VISIBLE);
			}
			if(deviceList.getVisibility() == View.VISIBLE){
				deviceList.setVisibility(View.GONE);
			}
		}
		researchButton.setVisibility(View.VISIBLE);
		if(scanView.isRunning()){
			scanView.stop();
		}
	}
		
	/**
	 * 当添加到列表中的设备被点击
	 */
	class DeviceItemClickListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View currentView, int position, long id) {
			// Any running search is ended before the tap is handled, so the countdown cannot fire
			// while the next screen is open.
			if(searching){
				onLoadCancel();
			}
			if(devices.get(position).added){
				showAlreadyAddedDialog();
			} else {
				// The chosen device goes to the connect screen as a Serializable extra under the
				// key "device", with request code 100.
				Intent intent = new Intent(self, AddDeviceByWiredConnectActivity.class);
				XmDevice xDevice = devices.get(position).getDevice();
				Bundle bundle = new Bundle();
				bundle.putSerializable("device", xDevice);
				intent.putExtras(bundle);
				AddDeviceByWiredTipActivity.this.startActivityForResult(intent, 100);
				AddDeviceByWiredTipActivity.this.overrideEnterAnim();
			}
		}
	}

	private void showAlreadyAddedDialog(){
		// The dialog is built only on first use and reused after that. It offers just the confirm
		// button.
		if(alreadyAddedDialog == null){
			alreadyAddedDialog = new MessageDialog(this);
			alreadyAddedDialog.setMessageRes(R.string.ap_add_dev_added);
			alreadyAddedDialog.setCanceledOnTouchOutside(false);
			alreadyAddedDialog.hideCancelButton();
		}
		onLoadCancel();
		alreadyAddedDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch reads only the result code, whatever the request was. Codes 101, 102 and 103
		// are passed to this screen's caller unchanged before it closes, and any other code leaves
		// the page open.
		switch(resultCode){
			case 101:
				setResult(101);
				finish();
				overrideExitAnim();
				break;
			case 102:
				setResult(102);
				finish();
				overrideExitAnim();
				break;
			case 103:
				setResult(103);
				finish();
				overrideExitAnim();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The same cleanup as exitPage runs here: end the LAN search with no-op callbacks, remove
		// the search listener, cancel the timer and unregister the Wi-Fi receiver.
		if(scanView != null){
			scanView.stop();
		}
		if(binderManager != null){
			binderManager.xmEndSearchDev(new OnXmSimpleListener() {
				
				@Override
				public void onErr(XmErrInfo xErr) {
				
				}
				
				@Override
				public void onSuc() {
					
				}
			});
			binderManager.xmRemoveLanSearchListener(searchListener);
		}
		if(searchTimer != null){
			searchTimer.cancel();
		}
		try {
			wifiStateReceiver.unregister();
		}catch (Exception e){}
		super.onDestroy();
	}
	/**
	 * 显示退出界面对话框
	 */
	private void showQuitDialog(){
		// The dialog is built once. Quit leads to exitPage, while continue calls
		// startSearch(false), which clears the list but keeps the countdown ticks already counted.
		if(quitDialog == null){
			quitDialog = new MessageDialog(self);
			quitDialog.setMessageRes(R.string.add_device_config_back);
			quitDialog.setCanceledOnTouchOutside(false);
			quitDialog.setOkButton(R.string.add_device_quit, new ConfirmCallback() {
				
				@Override
				public void onConfirm() {
					exitPage();
				}
			});
			quitDialog.setCancelButton(R.string.add_device_continue, new CancelCallback() {
				
				@Override
				public void onCancel() {
					startSearch(false);
				}
			});
		}
		// The search is paused while the dialog is shown, so the countdown cannot end it behind
		// the dialog.
		onLoadCancel();
		quitDialog.show();
	}
	
	private void exitPage(){
		if(scanView != null){
			scanView.stop();
		}
		if(binderManager != null){
			binderManager.xmEndSearchDev(new OnXmSimpleListener() {
				
				@Override
				public void onErr(XmErrInfo xErr) {
				
				}
				
				@Override
				public void onSuc() {
					
				}
			});
			binderManager.xmRemoveLanSearchListener(searchListener);
		}
		if(searchTimer != null){
			searchTimer.cancel();
		}
		try {
			wifiStateReceiver.unregister();
		}catch (Exception e){}
		// Result 50 goes to the caller before back navigation closes the page.
		setResult(50);
		onBackPressed();

	}
	

}
