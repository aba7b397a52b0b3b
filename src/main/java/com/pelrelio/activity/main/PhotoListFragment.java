/*
 * Shows the account's captured and recorded media as a pinned-section list with one date header
 * and one summary row per day, and lets the user select days and delete their files. Loading runs
 * on the work handler: both folders are scanned into photosByDay, keyed by day. The main handler
 * then builds the adapter, and a CaptureMonitor is registered whose updates regroup the list.
 * groupByDate fills items with header/entry pairs, so an entry's day is read from the row before
 * it and items.size()/2 is the day count. Storage permission gates loading: without it, request
 * 109 is made and loading starts from onResult.
 */
package com.pelrelio.activity.main;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.photo.V2PhotoActivity;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.CloudFile;
import com.pelrelio.monitor.CaptureMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.CommonUtils;
import com.nordaren.utils.ScreenUtils;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.permission.PermissionCallback;
import com.pelrelio.myutil.permission.PermissionHelper;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.myview.selection.ListSelectionHelper;
import com.pelrelio.myview.selection.SelectionListener;
import com.pelrelio.myview.selection.SelectionManager;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.list.ListItem;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.handler.WeakHandler;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PhotoListFragment extends BaseFragment implements
        PermissionCallback{

	@ViewInject(R.id.v2_tv_title)
	private TextView titleView;
	@ViewInject(R.id.v2_photo_listv)
	private PinnedSectionListView photoListView;
	@ViewInject(R.id.v2_tv_addlayout)
	private RelativeLayout addLayout;
	@ViewInject(R.id.v2_tv_delete_all)
	private AutoFitTextView deleteAllView;
	private AutoFitTextView selectButton;

	private PhotoListAdapter adapter;
	/**
	 * These flat rows back the adapter: groupByDate appends a GroupItem, then its SelectableItem,
	 * for each day, so entries sit at odd indexes.
	 */
	List<ListItem> items = new ArrayList<>();

	/**
	 * Maps a day key (the formatted modification date) to that day's files. groupByDate rebuilds
	 * items from it, and each monitor update replaces it wholesale.
	 */
	private HashMap<String, ArrayList<CloudFile>> photosByDay = new HashMap<>();
	private CaptureMonitor mediaObservable;
	/**
	 * Set as soon as loading is scheduled, so a later permission grant does not start a second
	 * load.
	 */
	boolean loadStarted=false;

	private MessageDialog deleteDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_v2_photo, container,
				false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super so onResult can receive the storage permission result; onDestroy
		// removes it.
		activity.addPermissionListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without a current account no media folders can be resolved, so the host activity is
		// closed.
		if (xmSystem.xmGetCurAccount() == null) {
			activity.finish();
			return;
		}
		// Fills the @ViewInject fields; this must run before titleView, addLayout or deleteAllView
		// are used.
		ViewUtils.inject(this, view);

		titleView.setText(R.string.ablum);
		titleView.setOnClickListener(this);

		initSelectButton();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (xmSystem.xmGetCurAccount() == null) {
			activity.finish();
			return;
		}

		// Called before loadPhotos, which posts its scan to workHandler.
		resetWorkHandler();

		// 没有存储权限时先申请, 授权后再加载
		if (!PermissionHelper.hasPermission(getContext(),
				PermissionHelper.PermissionType.Storage)) {
			activity.requestPermission(activity,
					PermissionHelper.PermissionType.Storage, 109);
		} else {
			loadPhotos();
		}

		// This is posted to the main handler, so it reflects whatever photosByDay holds when it
		// runs.
		updateEmptyState();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Detaches the observer so monitor updates stop reaching this fragment after destruction.
		if (mediaObservable != null) {
			mediaObservable.deleteObserver(mediaObserver);
		}
		activity.removePermissionListener(PhotoListFragment.this);
		super.onDestroy();
	}

	private void loadPhotos() {
		loadStarted=true;
		// The scan runs on the work handler behind a loading indicator; the adapter is created
		// later on the main handler.
		workHandler.post(new Runnable() {
			public void run() {
				activity.showLoading();
				loadMediaAndWatch();
				activity.dismissLoading();
			}
		});

		// The selection manager and click listener are installed immediately, while the scan is
		// still queued.
		selectionManager = new SelectionManager(
				new ListSelectionHelper(photoListView), selectionListener);

		photoListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ListItem item = items.get(position);
				if (item instanceof SelectableItem) {
					if (adapter != null && !adapter.isSelectMode()) {
						// 传入日期. 获得当天的年月日

						Intent i = new Intent(activity,	V2PhotoActivity.class);
						Bundle xBundle=new Bundle();
						xBundle.putString("media_day", ((GroupItem) items.get(position-1)).getName());
						i.putExtras(xBundle);
						
						startActivityForResult(i, 100);
						activity.overrideEnterAnim();
					} else {
						if (items.contains(item)) {
							SelectableItem sitem = (SelectableItem) item;
							if (sitem.isSelected()) {
								sitem.setSelected(false);
							} else {
								sitem.setSelected(true);
							}
						}
                        adapter.notifyDataSetChanged();
						int count = countSelected();
						// When every day is selected the label reads delete all; otherwise it
						// shows a fraction, such as delete(1/3) for one of three days.
						// items.size()/2 is the day count because rows come in pairs.
						if (count == items.size() / 2) {
							deleteAllView
									.setText(R.string.delete_all);
						} else {
							deleteAllView
									.setText(getString(R.string.delete)
											+ "(" + count + "/"
											+ items.size() / 2 + ")");
						}
					}
				}
			}
		});

	}

	/**
	 * Counts selected day entries only, since header rows are never SelectableItem.
	 */
	private int countSelected() {
		int count = 0;
		for (ListItem item : items) {
			if (item instanceof SelectableItem) {
				if (((SelectableItem) item).isSelected()) {
					count++;
				}
			}
		}
		return count;
	}

	private void selectAll() {
		for (ListItem item : items) {
			if (item instanceof SelectableItem) {
				((SelectableItem) item).setSelected(true);
			}
		}
	}

	private void deselectAll() {
		for (ListItem item : items) {
			if (item instanceof SelectableItem) {
				((SelectableItem) item).setSelected(false);
			}
		}
	}

	/**
	 * Rebuilds items from photosByDay with days newest first and, within a day, files newest
	 * first. get(0) is therefore the latest file, which gives the sub-label time, and chooseCover
	 * searches in that order.
	 */
	private void groupByDate() {
		items.clear();
		// A HashMap has no useful key order, so the keys are copied into an array for sorting.
		Object[] keys = photosByDay.keySet().toArray();

		// 对日期进行排序
		Arrays.sort(keys, new DateKeyComparator());

		for (int i = 0; i < keys.length; i++) {
			LogUtil.Logger2.d("V2PhotoFragment", "key.length:" + keys.length);
			String date = (String) keys[i];

			// 对同一天中的图片按时间排序
			PhotoTimeComparator ptc = new PhotoTimeComparator();
			ArrayList<CloudFile> fileLst = photosByDay.get(keys[i]);

			Collections.sort(fileLst, ptc);

			String sublabel = activity
					.getString(R.string.the_last_picture_happened_at)
					+ CommonUtils
					.formatTime(fileLst.get(0).getTimestamp());

			// 每一天一个分组标题, 后面跟一个该天的条目
			items.add(new GroupItem(date, sublabel));

			CoverInfo coverinfo = chooseCover(fileLst);

			// Each entry is given the day's file count, the cover path, and the cover's found and
			// locked flags, in that order.
			items.add(new SelectableItem(fileLst.size(), coverinfo.path,
					coverinfo.found, coverinfo.locked));
		}
		
		
	}

	private void initAdapter() {
		LogUtil.Logger2.d("xyz", "initAdapter");

		groupByDate();

		// The adapter wraps items itself, so later in-place changes to items show after
		// notifyDataSetChanged.
		adapter = new PhotoListAdapter(items);
		photoListView.setAdapter(adapter);

		updateEmptyState();
	}

	/**
	 * 扫描全部, 并且监听变化
	 */
	private void loadMediaAndWatch() {
		// Any monitor left from an earlier load is destroyed, so only one is registered under this
		// tag.
		if (MonitorFactory.get("TAG_Media_MONITOR") != null) {
			MonitorFactory.destroy("TAG_Media_MONITOR");
		}
		XmAccount account = xmSystem.xmGetCurAccount();
		// With no account, nothing is scanned and no adapter is created.
		if (account == null) {
			return;
		}
		String cache_path = PathUtil.getRecordDir(account
				.getmUsername());
		// The capture and record folders feed the same map, so a day that has both kinds lists
		// them together.
		scanDirectory(PathUtil.getCaptureDir(account.getmUsername()));
		scanDirectory(cache_path);

		//初始化界面UI
		handler.post(new Runnable() {
			public void run() {
				initAdapter();
			}
		});
		//初始化监听
		if (photosByDay != null) {
			// The monitor is given the populated map, and mediaObserver is told of its later
			// changes.
			mediaObservable = new CaptureMonitor(photosByDay,
					activity);
			MonitorFactory.register("TAG_Media_MONITOR",
					mediaObservable);
			mediaObservable.addObserver(mediaObserver);
		}
	}

	/**
	 * 扫描文件夹, 按日期放到hashMap中
	 */
	private void scanDirectory(String mFile) {
		File parentPath = new File(mFile);
		File[] listFiles = parentPath.listFiles();
		// listFiles returns null when the folder is missing or unreadable; the empty state is then
		// refreshed and nothing is added.
		if (listFiles == null) {
			updateEmptyState();
			return;
		}
		// 从目录获得图片
		for (int i = 0; i < listFiles.length; i++) {
			// Only names matching MEDIA_TYPES are kept. name stores the absolute path, thumbnail
			// stores the bare file name used for type matching, and deviceName stores the
			// formatted day used as the map key.
			if (StringUtil.isMatch(listFiles[i].getName(),
                    AppConstants.MEDIA_TYPES)) {
				CloudFile photo = new CloudFile();
				photo.setName( listFiles[i].getAbsolutePath());
				photo.setThumbnail(listFiles[i].getName());
				photo.setTimestamp(listFiles[i].lastModified());
				photo.setDeviceName(CommonUtils.formatDate(listFiles[i]
                        .lastModified()));
				addPhoto(photo);
			}
		}
	}

	/**
	 * Appends the file to its day's list, creating the list on first use. There is no duplicate
	 * check, so scanning a folder twice lists its files twice.
	 */
	private void addPhoto(CloudFile photo) {
		ArrayList<CloudFile> fileArrayList = photosByDay.get(photo
                .getDeviceName());
		if (fileArrayList == null) {
			ArrayList<CloudFile> cloudFiles = new ArrayList<>();
			cloudFiles.add(photo);
			photosByDay.put(photo.getDeviceName(), cloudFiles);
		} else {
			fileArrayList.add(photo);
		}
	}

	@Override
	public void onStart() {
		LogUtil.Logger2.d("V2PhotoFragment", "onStart");
		super.onStart();
	}


    /*                /////////////////////// Permission //////////////////////                  */

	@Override
	public void onResult(boolean result, int requestCode) {
		// Only the storage request (109) is handled. A grant triggers message 101 on the main
		// handler unless loading has already started.
		if (requestCode == 109) {
			if (result) {
				if(!loadStarted){
					handler.sendEmptyMessage(101);
				}
			}
		}
	}

    /*                 ///////////////////////多选/删除模式//////////////////////                  */

	private SelectionManager selectionManager;
	/**
	 * Runs when the selection manager reports removed rows: it leaves select mode, drops the
	 * selected days from photosByDay, then removes the rows from items.
	 */
	SelectionListener selectionListener=new SelectionListener() {
		@Override
		public void onItemsRemoved(ViewGroup viewGroup, SelectionManager.SelectionItem[] selectionItems) {
            adapter.setSelectMode(false);
			// This must run before the rows are removed, because it finds each selected day
			// through the header just before the entry.
			removeSelected(false);
			for (SelectionManager.SelectionItem selectionItem : selectionItems) {
				if (selectionItem.item instanceof ListItem){
					items.remove(selectionItem.item);
				}
			}
			selectButton.setText(R.string.select);
			deleteAllView.setVisibility(View.INVISIBLE);
			handler.post(new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});

			updateEmptyState();
		}
	} ;

	/**
	 * Builds an 80dp select/cancel label inside addLayout; updateEmptyState gives addLayout its
	 * click listener once media exists.
	 */
	private void initSelectButton() {
		addLayout.setVisibility(View.VISIBLE);
		addLayout.removeAllViews();
		addLayout.setGravity(Gravity.CENTER);


		selectButton = new AutoFitTextView(getContext());
		LayoutParams params = new LayoutParams(ScreenUtils.dp2px(getContext(),
				80.0f), LayoutParams.WRAP_CONTENT);
		selectButton.setLayoutParams(params);
		selectButton.setGravity(Gravity.CENTER);
		selectButton.setSingleLine();
		selectButton.setText(getResources().getString(R.string.select));
		selectButton.setTextColor(getResources().getColor(
				R.color.color_text_privary));
		selectButton.setTextSize(16);

		addLayout.addView(selectButton);

		deleteAllView.setOnClickListener(this);
	}

	/**
	 * found is true only when a video became the cover; locked marks a cover that the file
	 * controller reports as secured.
	 */
	private class CoverInfo{
		String path;
		boolean found;
		boolean locked;
		CoverInfo(String path,boolean found,boolean locked){
			this.path=path;
			this.found=found;
			this.locked=locked;
		}
	}

	/**
	 * Picks the first file, in the given newest-first order, that is either an existing picture or
	 * any video. For example, [b.mp4, a.jpg] gives b.mp4 with found true, and [a.jpg] with the
	 * file present gives a.jpg with found false.
	 */
	private CoverInfo chooseCover(ArrayList<CloudFile> photos) {
		boolean found =false;
		boolean locked =true;
		String path="";

		if (photos != null&&photos.size() > 0){
			for (CloudFile mcloudFile : photos) {
				 // If the account is gone, the search stops and the fallback below takes the first
				 // file.
				 if(XmSystemImpl.getInstance().xmGetCurAccount() == null) {
				 	break;
				 }else if (StringUtil.isMatch(mcloudFile.getThumbnail(),
                        AppConstants.PICTURE_TYPES)){
					 /**
					  * 检查是否有图片
					  */
					 if (new File(mcloudFile.getName()).exists()) {
						 path= mcloudFile.getName();
						 break;
					 }
				 }else if (StringUtil.isMatch(mcloudFile.getThumbnail(),
                         AppConstants.VIDEO_TYPES)) {
					 //video...
					 path= mcloudFile.getName();
					 found=true;
					 break;
				 }
			}
			// When no usable picture or video is found, the first file's path is used even if that
			// file no longer exists.
			if (path.equals("")) {
				//没有视频也没有图片
				 path=photos.get(0).getName();
			}
		}


		// 判断封面文件是否加密
		IXmFilePlayCtrl fileplayctr;
		// locked starts true and is cleared for a video, when no file controller is available, or
		// when the controller reports security type 0. A picture cover therefore stays locked only
		// for a nonzero type.
		if (StringUtil.isMatch(path,AppConstants.VIDEO_TYPES)
				|| (fileplayctr = xmSystem.xmGetFilePlayController()) == null
				|| fileplayctr.getFileSecurityType(path) == 0) {
			locked=false;
		}

		return new CoverInfo(path,found,locked);
	}

	private void toggleSelectMode() {
		// Selections are cleared on every toggle, so either mode change starts with nothing
		// selected.
		deselectAll();

		if (adapter == null)
			return;

		if (!adapter.isSelectMode()) {

            adapter.setSelectMode(true);

			selectButton.setText(R.string.cancel);
			deleteAllView.setVisibility(View.VISIBLE);
			deleteAllView.setText(R.string.delete_all);
			adapter.notifyDataSetChanged();
		} else {

            adapter.setSelectMode(false);

			selectButton.setText(R.string.select);
			deleteAllView.setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	private void showDeleteConfirm() {
		deleteDialog = activity.createDialog(
				R.string.reminder,
				R.string.are_you_sure_you_want_to_delete_these_items,
				null, null, new ConfirmCallback() {

					@Override
					public void onConfirm() {
						// With nothing selected, the confirm can only have come from the delete
						// all label, so every day is selected first.
						if (countSelected() == 0) {
							selectAll();
						}

						deleteSelected();
					}

				}, null);
		deleteDialog.show();

	}

	/**
	 * Walks the selected entries and uses the preceding header's name as the day key. With hasFile
	 * false the day is dropped from photosByDay; with true its files are deleted on the work
	 * handler. A day missing from the map ends the whole walk early.
	 */
	private void removeSelected(boolean hasFile) {
		if (items.size() > 0) {
			for (int i = 0;i < items.size();i++) {
				ListItem item = items.get(i);
				if (item instanceof SelectableItem) {
					if (((SelectableItem) item).isSelected()) {
						//前一个元素是该条目的日期分组
						String date = ((GroupItem) items.get(i-1)).getName();
						ArrayList<CloudFile> photos = photosByDay
								.get(date);
						if (photos == null) {
							return;
						}
						if (!hasFile) {
							photosByDay.remove(date);
						} else {
							if (photos != null) {
								// The runnable captures the day's list itself, so a later
								// photosByDay.remove does not empty it before the deletions run.
								workHandler.post(new Runnable() {
									@Override
									public void run() {
										activity.showLoading();
										for (int j = 0; j < photos.size(); j++) {
											deleteFile(photos
													.get(j).getName());
										}
										activity.dismissLoading();
									}
								});
							}
						}
					}
				}
			}
		}
	}

	private void deleteSelected() {
		// File deletion is queued first. The rows are then passed to the selection manager, each
		// entry together with its header so the pairs stay intact.
		removeSelected(true);

		ArrayList<SelectionManager.SelectionItem> deleteItems = new ArrayList<>();

		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				ListItem item = items.get(i);
				if (item instanceof SelectableItem){
					if (((SelectableItem) item).isSelected()) {
						deleteItems.add(new SelectionManager.SelectionItem(i, items.get(i)));
						deleteItems.add(new SelectionManager.SelectionItem(i - 1, items.get(i - 1)));
					}
                }
			}

			selectionManager.removeItems(deleteItems);
		}
	}

	/**
	 * Deletes the file, removes any matching video row from the media store (errors are ignored),
	 * then asks the media scanner to rescan the path.
	 */
	private void deleteFile(String path) {
		File file = new File(path);
		file.delete();
		ContentResolver cr = activity.getContentResolver();
		try {
			cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Video.Media.DATA + "=?", new String[] { path });
		} catch (Exception ignored) {

		}
		Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        in.setData(uri);
        activity.sendBroadcast(in);
	}

	/**
	 * Visibility follows photosByDay, not items. The work is posted to the main handler, so this
	 * can be called from the work thread.
	 */
	private void updateEmptyState(){
		handler.post(new Runnable() {
			public void run() {
				if (photosByDay.size() > 0) {
					selectButton.setVisibility(View.VISIBLE);
					photoListView.setVisibility(View.VISIBLE);
					addLayout.setOnClickListener(PhotoListFragment.this);
				} else {
					selectButton.setVisibility(View.INVISIBLE);
					photoListView.setVisibility(View.GONE);
					addLayout.setOnClickListener(null);
				}
			}
		});
	}

    /*                 ///////////////////////Event//////////////////////                  */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// addLayout hosts the select/cancel label, so tapping it toggles select mode.
			case R.id.v2_tv_addlayout: {
				toggleSelectMode();
			}
			break;

			case R.id.v2_tv_delete_all: {
				// The confirm dialog is offered when the label reads delete all or when at least
				// one day is selected.
				if (deleteAllView.getText().toString()
						.equals(getResources().getString(R.string.delete_all))
						|| countSelected() != 0) {
					showDeleteConfirm();
				}
			}
			break;
		}

	}

	/**
     * 日期降序
	 */
	private class DateKeyComparator implements Comparator {
		/**
		 * Parses yyyy-MM-dd keys and orders later days first; a key that fails to parse makes the
		 * comparison return -1.
		 */
		public int compare(Object lhs, Object rhs) {
			String ls = (String) lhs;// 左边
			String rs = (String) rhs;// 右边
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date lhsd = sdf.parse(ls);
				Date rhsd = sdf.parse(rs);
				if (lhsd.getTime() > rhsd.getTime()) {
					return -1;
				} else if (lhsd.getTime() < rhsd.getTime()) {
					return 1;
				} else {
					return 0;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
     * 时间降序
	 */
	private class PhotoTimeComparator implements Comparator {
		public int compare(Object lhs, Object rhs) {
			CloudFile fph = (CloudFile) lhs;
			CloudFile sph = (CloudFile) rhs;
			// Newest first; the two long times are compared directly.
			return Long.compare(sph.getTimestamp(), fph.getTimestamp());
		}
	}

	/**
	 * The main-thread handler. RefreshHandler holds the fragment weakly and handles message 101 to
	 * start loading after a late permission grant.
	 */
	private Handler handler = new RefreshHandler(this);
	private static class RefreshHandler extends WeakHandler<PhotoListFragment> {
		public RefreshHandler(PhotoListFragment activityWeakReference) {
			super(activityWeakReference);
		}

		@Override
		public void handleMessage(PhotoListFragment fragment, Message msg) {
			switch (msg.what) {
			case 101:
				fragment.loadPhotos();
				fragment.updateEmptyState();
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each monitor update is handled on the main handler: the map is swapped and items regrouped,
	 * then the refresh is posted again so it follows the regroup.
	 */
	private Observer mediaObserver=new Observer() {
		@Override
		public void update(Observable observable, Object o) {
			handler.post(new Runnable() {
				public void run() {
					if (observable == null) {
						return;
					}
					photosByDay = ((CaptureMonitor) observable).getCaptures();
					
					groupByDate();
					
					handler.post(new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							updateEmptyState();
						}
					});
				}
			});
		}
	};



}
