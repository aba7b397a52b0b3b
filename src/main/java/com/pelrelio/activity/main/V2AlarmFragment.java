/*
 * Shows the current account's alarms as a list grouped into eight time slots, each slot a header
 * row followed by one row holding that slot's alarm count, and lets the user open, tick and delete
 * those groups. Counting runs through queryAlarmCounts, which first purges records of devices that
 * are gone or have owner type 1 or 2, then fills the parallel slot arrays that loadAlarms,
 * refreshAlarms and reloadAlarms turn into the items list on uiHandler. loadAlarms creates the
 * adapter, so the later refreshes lean on it having finished; onViewCreated must fetch
 * deviceMonitor and create the lists before any of them runs. Select mode swaps the area-setting
 * button for a delete label; deleting removes the records and their files through both DAOs, then
 * hands header and count rows to selectionHelper, built with deleteCallback, which removes them
 * from items. A broadcast with action ALARM_DELETE_ACTION and a queued message 1001 also trigger
 * rebuilds.
 */
package com.pelrelio.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.alarm.AlarmAreaSetActivity;
import com.pelrelio.activity.alarm.V2AlarmDeviceListActivity;
import com.pelrelio.activity.alarm.V2DeviceAlarmActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.device.CameraItem;
import com.pelrelio.db.AlarmDaoFactory;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.DeviceRegistry;
import com.pelrelio.myutil.DensityUtils;
import com.pelrelio.myutil.ProcessLogger;
import com.pelrelio.myutil.TimeFormat;
import com.pelrelio.myutil.permission.PermissionListener;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.myview.selection.ListViewHelper;
import com.pelrelio.myview.selection.SelectionCallback;
import com.pelrelio.myview.selection.SelectionHelper;
import com.pelrelio.widget.list.ListItem;
import com.pelrelio.widget.list.holder.ViewHolder;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionAdapter;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.StringUtil;
import com.pelrelio.myutil.date.TimeFormatter;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.handler.MessageHelper;
import com.nordaren.utils.log.AppLog;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment acts as the click listener for selectLayout, wired in initTopBar, and registers
 * itself with the host activity in onCreate.
 */
public class V2AlarmFragment extends BaseFragment implements PageVisibilityListener,PermissionListener {
    @ViewInject(R.id.v2_tv_title)
    private TextView titleText;
    @ViewInject(R.id.v2_alarm_listv)
    private PinnedSectionListView alarmListView;
    /**
     * Flat list shown by the adapter: for each non-empty slot a DateGroupItem directly followed by
     * its AlarmItem, so items.size() / 2 is the number of groups and the header of the AlarmItem
     * at position p sits at p - 1.
     */
    private List<ListItem> items;
    /**
     * AlarmItems ticked in select mode; cleared when select mode ends and when refreshAlarms
     * rebuilds the rows.
     */
    private List<ListItem> selectedItems;
    /**
     * Scratch positions in selectedItems whose groups deleteSelectedFromDb handled; filled and
     * cleared within one call.
     */
    private List<Integer> removedIndexes;
    /**
     * Created by initListView at the end of loadAlarms; it stays null until that first load posts
     * back, which refreshAlarms checks for.
     */
    private AlarmAdapter adapter;
    /**
     * Both DAOs are created lazily by queryAlarmCounts; updateEmptyView and the delete path read
     * alarmDao, so a query must have run first.
     */
    private IAlarmDao alarmDao;
    private INewAlarmDao newAlarmDao;
    @ViewInject(R.id.lay_alarm_none)
    private LinearLayout noAlarmLayout;//没有报警时的布局
    @ViewInject(R.id.v2_tv_addlayout)
    private RelativeLayout selectLayout;
    @ViewInject(R.id.v2_tv_delete_layout)
    private FrameLayout actionLayout;
    /**
     * centerParams centers deleteText and the area icon; fillParams lets areaSetLayout fill
     * actionLayout so the whole area is tappable.
     */
    private FrameLayout.LayoutParams centerParams;
    private FrameLayout.LayoutParams fillParams;
    private AutoFitTextView selectText;
    private AutoFitTextView deleteText;//删除全部
    private ImageView areaSetImage;
    private FrameLayout areaSetLayout;
    /**
     * True while the top bar shows the cancel and delete controls; it changes what a row tap does
     * and which icon bindItemView draws.
     */
    private boolean isSelectMode = false;
    /**
     * Row 0 holds the begin and row 1 the end time of each of the eight slots; index i is shared
     * with dateLabels, alarmCounts, latestTimes and latestTimeTexts, and queryAlarmCounts replaces
     * the whole array.
     */
    private long[][] timeRanges = new long[2][8];
    private String[] dateLabels = new String[8];
    /**
     * Alarm count per slot; a slot with a zero count is left out of items.
     */
    private int[] alarmCounts = new int[8];
    private int[] latestTimes = new int[8];
    /**
     * Formatted latest alarm time per slot, written only for slots with a nonzero count, so a slot
     * that drops to zero keeps its old text but is no longer listed.
     */
    private String[] latestTimeTexts = new String[8];
    private MainHost mainHost;
    private DeleteReceiver deleteReceiver;
    private ConfirmDialog confirmDialog;
    private DeviceMonitor deviceMonitor;
    /**
     * Installed through replaceHandler in onViewCreated; it answers message 1001 with
     * refreshAlarms.
     */
    private MessageHandler messageHandler = new MessageHandler();
    /**
     * Built in initListView over alarmListView; deleteSelected gives it the rows to remove.
     */
    SelectionHelper selectionHelper;
    /**
     * Given to selectionHelper; it receives the header and count rows collected by deleteSelected
     * and leaves select mode afterwards.
     */
    SelectionCallback deleteCallback = new SelectionCallback() {
        @Override
        public void onItemsDeleted(@NonNull ViewGroup parent, @NonNull SelectionHelper.SelectionItem[] selected) {
            // Each group arrives as two entries, the DateGroupItem and its AlarmItem, so both rows
            // leave items together and the header-then-row pairing stays intact.
            for (SelectionHelper.SelectionItem selectedItem : selected) {
                if (selectedItem.item instanceof ListItem) {
                    items.remove(selectedItem.item);
                }
            }
            // Same reset as the cancel branch of toggleSelectMode, so the top bar returns to the
            // area-setting button.
            isSelectMode = false;
            selectText.setText(R.string.select);
            actionLayout.removeAllViews();
            actionLayout.addView(areaSetLayout, fillParams);
            selectedItems.clear();
            adapter.notifyDataSetChanged();
            // If the last group was deleted, the whole-range count is zero and the empty layout
            // replaces the list.
            updateEmptyView();
        }
    };

    /**
     * Rebuilds the list when ALARM_DELETE_ACTION is broadcast; registered in onViewCreated and
     * unregistered in onDestroy.
     */
    private class DeleteReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ALARM_DELETE_ACTION")){
                // Runs the query on workHandler and hands the new rows to the existing adapter.
                reloadAlarms();
            }
        }
    }

    public V2AlarmFragment() {
    }

    /**
     * Called from loadAlarms after items is filled; each call makes a new adapter over the same
     * items list and resets the row click handling.
     */
    private void initListView() {
        adapter = new AlarmAdapter(items);
        alarmListView.setAdapter(adapter);
        selectionHelper = new SelectionHelper(new ListViewHelper(alarmListView), deleteCallback);
        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any open menu of the host is closed before the tap is handled.
                if (mainHost != null) {
                    mainHost.closeMenu();
                }
                // The tapped position is used as an index straight into items, matching the
                // adapter's rows one to one.
                ListItem item = items.get(i);
                // Taps on a DateGroupItem header fall through and do nothing.
                if (item instanceof AlarmItem) {
                    if (!isSelectMode) {
                        // The monitor is read from the registry again so the camera count reflects
                        // the state at tap time.
                        deviceMonitor = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
                            if (deviceMonitor != null) {
                                // With exactly one camera the device list opens for that camera;
                                // with more, the per-device alarm screen opens for the same time
                                // range; with none the tap does nothing.
                                if (deviceMonitor.getCameraItems().size() == 1) {
                                    Intent intent = new Intent(activity, V2AlarmDeviceListActivity.class);
                                    intent.putExtra("alarm_begin_time", ((AlarmItem) item).getBeginTime());
                                    intent.putExtra("alarm_end_time", ((AlarmItem) item).getEndTime());
                                    intent.putExtra("device_camera_id", deviceMonitor.getCameraItems().get(0).getDevice().getmCameraId());
                                    startActivityForResult(intent, 0);
                                    activity.dismissDialog();
                                } else if (deviceMonitor.getCameraItems().size() > 1) {
                                    Intent intent = new Intent(activity, V2DeviceAlarmActivity.class);
                                    intent.putExtra("alarm_begin_time", ((AlarmItem) item).getBeginTime());
                                    intent.putExtra("alarm_end_time", ((AlarmItem) item).getEndTime());
                                    startActivityForResult(intent, 0);
                                    activity.dismissDialog();
                                }
                            }
                    } else {
                        // Tapping toggles the group in selectedItems; a second tap on a ticked
                        // group unticks it.
                        if (items.contains(item)) {
                            if (selectedItems.size() > 0) {
                                if (selectedItems.contains(item)) {
                                    selectedItems.remove(item);
                                } else {
                                    selectedItems.add(item);
                                }
                            } else {
                                selectedItems.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // items.size() / 2 is the group count: with three slots there are six
                        // items, so ticking all three shows the delete-all text and ticking two
                        // shows the delete text followed by (2/3).
                        if (selectedItems.size() == items.size() / 2) {
                            deleteText.setText(R.string.delete_all);
                        } else {
                            deleteText.setText(getString(R.string.delete) + "(" + selectedItems.size() + "/" + items.size() / 2 + ")");
                        }
                    }
                }
            }
        });
    }
    /**
     * Builds the top bar views in code: selectText inside selectLayout, and either areaSetLayout
     * or deleteText inside actionLayout; deviceMonitor must be set first because
     * updateAreaSetVisibility reads it.
     */
    private void initTopBar() {
        fillParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        centerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        selectLayout.setVisibility(View.VISIBLE);
        selectLayout.setOnClickListener(this);
        selectLayout.removeAllViews();
        selectLayout.setGravity(Gravity.CENTER);
        selectText = new AutoFitTextView(getActivity());
        // The select label is 80 dp wide and the delete label 90 dp, converted to pixels for the
        // layout params.
        LinearLayout.LayoutParams grideviewParams = new LinearLayout.LayoutParams(DensityUtils.dipToPx(getActivity(), 80.0F),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        selectText.setLayoutParams(grideviewParams);
        selectText.setGravity(Gravity.CENTER);
        selectText.setSingleLine();
        deleteText = new AutoFitTextView(getActivity());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(DensityUtils.dipToPx(getActivity(), 90.0F),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        deleteText.setLayoutParams(layoutParams1);
        deleteText.setSingleLine();
        areaSetImage = new ImageView(getActivity());
        areaSetLayout = new FrameLayout(activity);
        areaSetLayout.addView(areaSetImage, centerParams);
        // A demo account gets neither the area-setting nor the delete control, since actionLayout
        // holds both.
        if (XmSystemImpl.getInstance().xmGetCurAccount().isDemo()) {
            actionLayout.setVisibility(View.INVISIBLE);
        }
        areaSetImage.setImageResource(R.drawable.area_set);
        // SRC_IN tints the icon with the primary text color while keeping the image's shape.
        areaSetImage.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_text_privary), PorterDuff.Mode.SRC_IN));
        areaSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is read again on each tap; a null account makes the tap do nothing.
                XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
                if (account != null) {
                    if (!account.isDemo()) {
                        boolean hasSetableCamearItem = false;
                        // Area setting opens only if some camera has owner type 0 and is not an
                        // IoT device; otherwise a toast reports there is none to set.
                        for(CameraItem item : deviceMonitor.getCameraItems()) {
                            if(item.getDevice().getmOwnerType() == 0 && !item.getDevice().isIotDevice()) {
                                hasSetableCamearItem = true;
                                break;
                            }
                        }
                        if(!hasSetableCamearItem) {
                            ToastUtil.show(getContext(), R.string.no_setable_camera);
                            return;
                        }

                        Intent intent = new Intent(getActivity(), AlarmAreaSetActivity.class);
                        startActivity(intent);
                        activity.dismissDialog();
                    } else {
                        ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                    }
                }
            }
        });
        selectText.setText(getResources().getString(R.string.select));
        selectText.setTextColor(getResources().getColor(R.color.color_text_privary));
        selectText.setTextSize(16);
        selectText.setLines(2);
        selectText.setGravity(Gravity.CENTER);
        selectLayout.addView(selectText);
        actionLayout.addView(areaSetLayout, fillParams);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping delete with nothing ticked is ignored; otherwise a confirmation dialog
                // comes before any deletion.
                if (selectedItems.size() > 0) {
                    showDeleteConfirmDialog();
                }
            }
        });
        updateAreaSetVisibility();
    }
    /**
     * Hides areaSetLayout when there are no cameras or none has owner type 0; nothing in this
     * fragment makes it visible again.
     */
    private void updateAreaSetVisibility() {
        List<CameraItem> mCameraItems = deviceMonitor.getCameraItems();
        boolean hasMyDevice = false;
        if (mCameraItems != null && mCameraItems.size() > 0) {
            for (CameraItem cameraItem : mCameraItems) {
                if (cameraItem.getDevice().getmOwnerType() == 0) {
                    hasMyDevice = true;
                }
            }

            if (!hasMyDevice) {
                areaSetLayout.setVisibility(View.GONE);
            }
        } else {
            areaSetLayout.setVisibility(View.GONE);
        }
    }
    /**
     * First load: counts are queried on workHandler, then the rows are built and the adapter
     * created on uiHandler, with the loading indicator shown before the query and dismissed after
     * the adapter is set.
     */
    private void loadAlarms() {
        workHandler.post(new Runnable() {
            public void run() {
                activity.showLoading();
                queryAlarmCounts();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are rebuilt from scratch: one header plus one count row per slot
                        // with a nonzero count, in slot order 0 to 7.
                        items.clear();
                        for (int i = 0; i < alarmCounts.length; i++) {
                            if (alarmCounts[i] != 0) {
                                items.add(new DateGroupItem(dateLabels[i], latestTimeTexts[i]));
                                items.add(new AlarmItem(alarmCounts[i], timeRanges[0][i], timeRanges[1][i]));
                            }
                        }
                        updateEmptyView();
                        // initListView comes after the rebuild because the adapter it creates
                        // wraps this same items list.
                        initListView();
                        activity.dismissLoading();
                    }
                });
            }
        });
    }
    /**
     * Queries on the calling thread for the count between the begin time of slot 7 and the end
     * time of slot 0, which spans all eight slots when slot 7 is the earliest; zero or less shows
     * the empty layout and leaves select mode.
     */
    private void updateEmptyView() {
        if (alarmDao.queryCountByTime(xmSystem.xmGetCurAccount().getmUserId(), timeRanges[0][7], timeRanges[1][0]) <= 0) {
            noAlarmLayout.setVisibility(View.VISIBLE);
            alarmListView.setVisibility(View.GONE);
            selectLayout.setVisibility(View.INVISIBLE);
            deleteText.setVisibility(View.INVISIBLE);
            deleteText.setText(R.string.select);
            isSelectMode = false;
        } else {
            noAlarmLayout.setVisibility(View.GONE);
            alarmListView.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Re-queries on the calling thread, then rebuilds items on uiHandler without replacing the
     * adapter; ticks are dropped because the rebuilt rows are new objects.
     */
    private void refreshAlarms() {
        queryAlarmCounts();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                for (int i = 0; i < alarmCounts.length; i++) {
                    if (alarmCounts[i] != 0) {
                        items.add(new DateGroupItem(dateLabels[i], latestTimeTexts[i]));
                        items.add(new AlarmItem(alarmCounts[i], timeRanges[0][i], timeRanges[1][i]));
                    }
                }
                if (selectedItems != null) {
                    selectedItems.clear();
                    // With the ticks cleared the label reads the delete text with (0/n), where n
                    // is the new group count.
                    deleteText.setText(getString(R.string.delete) + "(" + selectedItems.size() + "/" + items.size() / 2 + ")");
                }
                // The adapter is created by the first load, which may not have finished yet.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateEmptyView();
            }
        });
    }
    /**
     * Fills the slot arrays for the current user; it runs on workHandler from loadAlarms and
     * reloadAlarms, and on the caller's thread from refreshAlarms.
     */
    private void queryAlarmCounts() {
        if(newAlarmDao == null) {
            newAlarmDao = AlarmDaoFactory.getNewAlarmDao(getActivity());
        }
        if (alarmDao == null) {
            alarmDao = AlarmDaoFactory.getAlarmDao(getActivity().getApplicationContext());
        }
        // Records of removed or non-owned devices are purged before counting so the counts exclude
        // them.
        clearInvalidAlarms();
        try {
            // If parsing fails, the previous ranges stay in place and the counts below use them.
            timeRanges = TimeFormat.getTimeRanges();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        dateLabels = TimeFormat.getDateLabels(getActivity().getApplicationContext());
        // One count query per slot; a second pass asks for the latest alarm time only in slots
        // that have alarms, skipping the empty ones.
        for (int i = 0; i < alarmCounts.length; i++) {
            alarmCounts[i] = alarmDao.queryCountByTime(xmSystem.xmGetCurAccount().getmUserId(), timeRanges[0][i], timeRanges[1][i]);
        }
        for (int i = 0; i < alarmCounts.length; i++) {
            if (alarmCounts[i] != 0) {
                latestTimes[i] = alarmDao.queryLatestTime(xmSystem.xmGetCurAccount().getmUserId(), timeRanges[0][i], timeRanges[1][i]);
                latestTimeTexts[i] = TimeFormatter.formatTime(latestTimes[i]);
            }
        }
    }

    /**
     * Deletes through both DAOs each record of the current user whose camera xmSystem no longer
     * finds or whose device has owner type 1 or 2; records of devices with any other owner type
     * are kept.
     */
    private void clearInvalidAlarms() {
        if (alarmDao != null) {
            List<DbXmAlarm> list = new ArrayList<DbXmAlarm>();
            // The DAO result is cast to ArrayList and replaces the empty list made just above.
            list = (ArrayList<DbXmAlarm>) alarmDao.queryAllByUserId(xmSystem.xmGetCurAccount().getmUserId());
            if (list != null) {
                for (DbXmAlarm alarm : list) {
                    XmDevice device = xmSystem.xmFindDevice(alarm.getCameraId());
                    boolean clearAlarm = false;
                    if(device == null) {
                        clearAlarm = true;
                    } else if(device.getmOwnerType() == 1 || device.getmOwnerType() == 2) {
                        clearAlarm = true;
                    }

                    if(clearAlarm) {
                        alarmDao.removeByRecordId(alarm.getRecordId());
                        newAlarmDao.deleteByRecord(alarm.getRecordId());
                    }
                }
            }
        }
    }
    /**
     * Switches between normal and select mode by swapping the view inside actionLayout; entering
     * shows the delete text with (k/n) for k ticked of n groups, leaving clears the ticks.
     */
    private void toggleSelectMode() {
        if (!isSelectMode) {
            isSelectMode = true;
            selectText.setText(R.string.cancel);
            actionLayout.removeAllViews();
            actionLayout.addView(deleteText, centerParams);
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setTextColor(getResources().getColor(R.color.color_white));
            deleteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_pelrelio_text_small));
            deleteText.setGravity(Gravity.CENTER);
            deleteText.setText(getString(R.string.delete) + "(" + selectedItems.size() + "/" + items.size() / 2 + ")");
            // Rebinding redraws each row's icon for the new mode.
            adapter.notifyDataSetChanged();
        } else {
            isSelectMode = false;
            selectText.setText(R.string.select);
            actionLayout.removeAllViews();
            actionLayout.addView(areaSetLayout, fillParams);
            selectedItems.clear();
            adapter.notifyDataSetChanged();// 刷新背景
        }
    }
    /**
     * The dialog runs deleteSelected only on confirm; cancelling leaves the ticks as they are.
     */
    private void showDeleteConfirmDialog() {
        this.confirmDialog = activity.showConfirmDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items, null, null, new ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteSelected();
            }
        }, null);
        confirmDialog.show();
    }

    /**
     * Collects, for each ticked group still in items, its header at pos - 1 and its count row at
     * pos, so a group at position 3 yields entries for positions 2 and 3; deleteSelectedFromDb
     * runs before selectionHelper.deleteItems because it looks the ticked rows up in items.
     */
    private void deleteSelected() {
        ArrayList<SelectionHelper.SelectionItem> list = new ArrayList<SelectionHelper.SelectionItem>();
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (items.contains(selectedItems.get(i))) {
                    int pos = items.indexOf(selectedItems.get(i));
                    list.add(new SelectionHelper.SelectionItem(pos - 1, items.get(pos - 1)));
                    list.add(new SelectionHelper.SelectionItem(pos, items.get(pos)));
                }
            }
            deleteSelectedFromDb();
            selectionHelper.deleteItems(list);
        }
    }
    /**
     * For each ticked group still in items, loads its records by the group's time range, logs the
     * count, deletes the records, their files and the newAlarmDao rows in that range, then drops
     * the handled ticks and updates the delete label.
     */
    private void deleteSelectedFromDb() {
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (items.contains(selectedItems.get(i))) {
                    List<DbXmAlarm> alarmList;
                    if(selectedItems.get(i) instanceof AlarmItem) {
                        alarmList = alarmDao.queryByTime(xmSystem.xmGetCurAccount().getmUserId(),
                                ((AlarmItem) selectedItems.get(i)).getBeginTime(), ((AlarmItem) selectedItems.get(i)).getEndTime());
                        // A null query result ends the whole method here, so later groups are not
                        // deleted and the ticks and label stay unchanged.
                        if (alarmList == null) {
                            return;
                        } else {
                            // Begin and end times are multiplied by 1000 before formatting for the
                            // log line.
                            ProcessLogger.AddProcessLog.log(
                                    "alarm deleteall time begin{}--end{}--count{} ",
                                    TimeFormat.formatTime(((AlarmItem) selectedItems.get(i)).getBeginTime() * 1000),
                                    TimeFormat.formatTime(((AlarmItem) selectedItems.get(i)).getEndTime() * 1000),
                                    alarmList.size());
                        }
                        // Records are removed first, then each record's file on disk, then the
                        // newAlarmDao rows for the same range with the times narrowed to int.
                        alarmDao.remove(alarmList);
                        deleteAlarmFiles(alarmList);
                        newAlarmDao.deleteByTime(xmSystem.xmGetCurAccount().getmUserId(),
                                (int) ((AlarmItem) selectedItems.get(i)).getBeginTime(), (int) ((AlarmItem) selectedItems.get(i)).getEndTime());
                    }
                    // Index i is recorded instead of removing at once, because removing from
                    // selectedItems inside this loop would shift the later indexes.
                    removedIndexes.add(i);
                }
            }
        }
        // Removal happens after the loop: with ticks [A, B, C] and indexes 0 and 2 recorded, A and
        // C leave and B stays.
        List<ListItem> selection = new ArrayList<>();
        for (int i = 0; i < removedIndexes.size(); i++) {
            selection.add(selectedItems.get(removedIndexes.get(i)));
        }
        selectedItems.removeAll(selection);
        removedIndexes.clear();
        // items is not changed yet at this point, so n here still counts the groups just deleted.
        deleteText.setText(getString(R.string.delete) + "(" + selectedItems.size() + "/" + items.size() / 2 + ")");
    }

    /**
     * Deletes the file of each record that has a non-empty path and whose file exists; the result
     * of delete is ignored.
     */
    private void deleteAlarmFiles(List<DbXmAlarm> aList) {
        for (int i = 0; i < aList.size(); i++) {
            if (StringUtil.isNotEmpty(aList.get(i).getPath())) {
                File file = new File(aList.get(i).getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
    /**
     * RECEIVER_NOT_EXPORTED keeps the receiver closed to broadcasts from other apps, so it hears
     * ALARM_DELETE_ACTION from this app only.
     */
    private void registerDeleteReceiver() {
        this.deleteReceiver = new DeleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ALARM_DELETE_ACTION");
        ContextCompat.registerReceiver(getActivity(), this.deleteReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Like loadAlarms but without the loading indicator and without creating a new adapter; the
     * rows reach the existing adapter through setData.
     */
    private void reloadAlarms() {
        workHandler.post(new Runnable() {
            public void run() {
                queryAlarmCounts();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        for (int i = 0; i < alarmCounts.length; i++) {
                            if (alarmCounts[i] != 0) {
                                items.add(new DateGroupItem(dateLabels[i], latestTimeTexts[i]));
                                items.add(new AlarmItem(alarmCounts[i], timeRanges[0][i], timeRanges[1][i]));
                            }
                        }
                        adapter.setData(items);
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                });
            }
        });
    }

    /**
     * Any pending message 1001 is removed before a new one is queued, so several calls in a row
     * lead to one refresh; a true argument delays it by 100 ms and false by 0 ms.
     */
    @Override
    public void scheduleRefresh(boolean immediate) {
        workHandler.removeMessages(1001);
        Message msg = workHandler.obtainMessage(1001);
        workHandler.sendMessageDelayed(msg, immediate ? 100 : 0);
    }

    /**
     * Page visibility changes are ignored by this fragment.
     */
    @Override
    public void onPageChanged(boolean shown, int position) {

    }

    /**
     * The layouts item_photo and item_date_group hold the views that bindItemView and
     * bindGroupView look up by id.
     */
    private class AlarmAdapter extends PinnedSectionAdapter<ListItem> {
        AlarmAdapter(List<ListItem> data) {
            super(data, R.layout.item_photo, R.layout.item_date_group);
        }

        @Override
        public void bindGroupView(ViewHolder holder, ListItem item) {
            if (item instanceof DateGroupItem) {
                if(holder != null) {
                    DateGroupItem groupItem = (DateGroupItem) item;
                    TextView tv_group_date = (TextView) holder.getView(R.id.tv_group_date);
                    TextView tv_last_date = (TextView) holder.getView(R.id.tv_last_date);
                    if (tv_group_date != null)
                        tv_group_date.setText(groupItem.dateText);
                    // Shows the second space-separated token of the latest-time text after the
                    // fixed prefix, so a text "A B" shows "B"; an empty text hides the line.
                    if (!TextUtils.isEmpty(groupItem.lastAlarmText)) {
                        tv_last_date.setVisibility(View.VISIBLE);
                        String[] last = groupItem.lastAlarmText.split(" ");
                        String str = getContext().getString(R.string.the_last_alarm_happened_at) + last[1];
                        tv_last_date.setText(str + "");
                    } else {
                        tv_last_date.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void bindItemView(ViewHolder holder, ListItem item) {
            if (item instanceof AlarmItem) {
                if(holder != null) {

                    AlarmItem alarmItem = (AlarmItem) item;
                    TextView count_str = (TextView) holder.getView(R.id.tv_photo_count_str);
                    RelativeLayout rel_background = (RelativeLayout) holder.getView(R.id.rel_background);
                    ImageView checkImg = (ImageView) holder.getView(R.id.iv_check);
                    FrameLayout frameLayout = (FrameLayout) holder.getView(R.id.fm_pic);
                    // The picture frame from item_photo is hidden, so count rows show text only.
                    frameLayout.setVisibility(View.GONE);
                    RelativeLayout left_sig_line = (RelativeLayout) holder.getView(R.id.left_sig_line);
                    if (count_str != null) {
                        String count_str_text = getContext().getString(R.string.total) + alarmItem.count
                                + getContext().getString(R.string.alarm_information);
                        count_str.setText(count_str_text + "");
                    }

                    left_sig_line.setVisibility(View.VISIBLE);
                    rel_background.setBackgroundColor(V2AlarmFragment.this.getResources().getColor(R.color.color_white));
                    // In select mode an unticked row shows an empty box instead of the arrow;
                    // ticked rows switch to the checked icon below.
                    if (isSelectMode) {
                        checkImg.setImageResource(R.drawable.nocheck);
                    } else {
                        checkImg.setImageResource(R.drawable.alarm_next);
                    }

                    for (int i = 0; i < selectedItems.size(); i++) { // 设置选中选项的状态
                        if (selectedItems.contains(alarmItem)) {
                            checkImg.setImageResource(R.drawable.checked);
                        }
                    }
                }
            }
        }
    }

    /**
     * One count row: the number of alarms in a slot and the slot's begin and end times, which row
     * taps pass on and deleteSelectedFromDb queries by.
     */
    public static class AlarmItem extends ListItem {
        public int count;
        public long beginTime;
        public long endTime;

        AlarmItem(int aCount, long aBeginTime, long aEndTime) {
            count = aCount;
            beginTime = aBeginTime;
            endTime = aEndTime;
        }

        @Override
        public ListItemType getViewType() {
            return ListItemType.Item;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }

    /**
     * Header row holding the slot's date label and the formatted latest alarm time, both taken
     * from the arrays filled by queryAlarmCounts.
     */
    public static class DateGroupItem extends ListItem {
        public String dateText;
        public String lastAlarmText;

        DateGroupItem(String dateText, String lastAlarmText) {
            this.dateText = dateText;
            this.lastAlarmText = lastAlarmText;
        }

        @Override
        public ListItemType getViewType() {
            return ListItemType.Group;
        }
    }

    /**
     * Reads the monitor from the registry again once the activity exists; onViewCreated and row
     * taps read it as well.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deviceMonitor = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
    }

    @Override
    public void onClick(View view) {
        // Only selectLayout, wired in initTopBar, routes clicks here; it toggles select mode.
        switch (view.getId()) {
            case R.id.v2_tv_addlayout:
                toggleSelectMode();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug("AAAAA","=====onCreate=====");
        // Registers with the host activity before the base onCreate runs; onDestroy removes the
        // registration.
        activity.registerListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_v2_alarm, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If unregistering the receiver throws, the exception is swallowed and the listener is
        // unregistered again after the block, so it is removed either way.
        try {
            getActivity().unregisterReceiver(this.deleteReceiver);
            activity.unregisterListener(this);
        } catch (Exception e) {
        }
        activity.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the refresh to a later pass of uiHandler, so the queries inside
        // refreshAlarms run there rather than within onResume itself.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshAlarms();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be injected before any of the setup below touches them.
        ViewUtils.inject(this, view);
        // Without a current account the activity closes and none of the setup runs.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
        } else {
            if (getActivity() != null && getActivity() instanceof MainHost) {
                mainHost = (MainHost) getActivity();
            }

            // The handler and deviceMonitor are set before initTopBar, which reads the monitor in
            // updateAreaSetVisibility.
            replaceHandler(messageHandler);
            deviceMonitor = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
            initTopBar();
            titleText.setText(R.string.alarm);
            registerDeleteReceiver();
            // The lists are created before loadAlarms fills items and before the refresh posted by
            // onResume can reach them.
            items = new ArrayList<ListItem>();
            selectedItems = new ArrayList<ListItem>();
            removedIndexes = new ArrayList<Integer>();
            loadAlarms();
        }
    }

    /**
     * Handles message 1001 from scheduleRefresh by refreshing; it returns false for every message,
     * 1001 included.
     */
    private class MessageHandler implements MessageHelper.Callback{
        @Override
        public boolean handleMessage(Object sender, Message msg) {
            switch (msg.what) {
                case 1001:
                    refreshAlarms();
                    break;
            }

            return false;
        }
    }
}
