/*
 * Lists the account's local recorded media grouped by day and lets the user open a day or delete
 * whole days. After the storage permission check, loadMedia runs a scan through workHandler. The
 * scan fills groupedFiles with files from the account's plain and encrypted directories. It then
 * posts setupAdapter to the UI handler, which turns the map into items: one DayHeaderItem followed
 * by one PhotoGroupItem per day, newest day first. A MediaObservable built over the same map is
 * stored in DeviceRegistry, and each of its updates replaces groupedFiles and rebuilds items.
 * Deleting goes through SelectionHelper, whose callback prunes items and the map.
 */
package com.pelrelio.activity.main;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.photo.V2PhotoActivity;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MediaFile;
import com.pelrelio.monitor.DeviceRegistry;
import com.pelrelio.monitor.MediaObservable;
import com.pelrelio.myutil.DensityUtils;
import com.pelrelio.myutil.TimeFormat;
import com.pelrelio.myutil.permission.PermissionListener;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.myutil.storage.CacheDirUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.myview.removal.ListViewHelper;
import com.pelrelio.myview.removal.SelectionCallback;
import com.pelrelio.myview.removal.SelectionHelper;
import com.pelrelio.widget.list.ListItem;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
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

/**
 * Registered with the activity as a PermissionListener so the storage-permission result comes back
 * through onPermissionResult.
 */
public class V2PhotoFragment extends BaseFragment implements PermissionListener {

    @ViewInject(R.id.v2_tv_title)
    private TextView titleView;

    @ViewInject(R.id.v2_photo_listv)
    private PinnedSectionListView photoListView;
    private SelectionHelper selectionManager;


    private PhotoAdapter photoAdapter;

    @ViewInject(R.id.v2_tv_addlayout)
    private RelativeLayout addLayout;

    @ViewInject(R.id.v2_tv_delete_all)
    private AutoFitTextView deleteAllButton;

    private AutoFitTextView selectButton;

    private ConfirmDialog confirmDialog;

    private MediaObservable mediaObservable;

    //which list view uses
    List<ListItem> items = new ArrayList<>();

    //key is day.
    private HashMap<String, ArrayList<MediaFile>> groupedFiles = new HashMap<>();

    //whether loading media
    boolean scanning = false;

    /**
     * Updates may arrive off the UI thread, so the map swap and rebuild are posted to handler. The
     * adapter refresh is posted again so it runs after the rebuilt items are in place.
     */
    private Observer mediaObserver = new Observer() {
        @Override
        public void update(final Observable o, Object arg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (o != null) {
                        groupedFiles = ((MediaObservable) o).getGroupedFiles();
                        rebuildItems();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                photoAdapter.notifyDataSetChanged();
                                updateEmptyState();
                            }
                        });
                    }

                }
            });
        }
    };

    /**
     * Runs after SelectionHelper has animated rows out. removeGroup(false) must run before the
     * items are removed, because it finds each selected day's key through the header just before
     * the group.
     */
    SelectionCallback selectionCallback = new SelectionCallback() {
        @Override
        public void onItemsRemoved(@NonNull ViewGroup parent, @NonNull SelectionHelper
                .SelectionItem[] removed) {
            photoAdapter.setSelectMode(false);
            removeGroup(false);
            for (SelectionHelper.SelectionItem selectionItem : removed) {
                if (selectionItem.item instanceof ListItem) {
                    items.remove(selectionItem.item);
                }
            }

            selectButton.setText(R.string.select);
            deleteAllButton.setVisibility(View.INVISIBLE);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    photoAdapter.notifyDataSetChanged();
                }
            });
            updateEmptyState();
        }

    };

    /**
     * UI-thread handler; it also receives MSG_LOAD_DATA after the permission is granted from
     * settings.
     */
    private Handler handler = new PhotoHandler(this);

    private static final int MSG_LOAD_DATA = 101;
    private static final int CODE_NEED_STORAGE = 109;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_v2_photo, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with unregisterPermissionListener in onDestroy.
        activity.registerPermissionListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a logged-in account the host activity is closed and no views are injected.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        ViewUtils.inject(this, view);

        titleView.setText(R.string.ablum);
        titleView.setOnClickListener(this);

        setupSelectButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        replaceHandlerDefault();

        // Without storage access, loading is deferred until onPermissionResult reports back for
        // CODE_NEED_STORAGE.
        if (!PermissionUtil.hasPermission(getActivity(), PermissionUtil.PermissionType.Storage)) {
            activity.requestPermission(activity, PermissionUtil.PermissionType.Storage,
                    CODE_NEED_STORAGE);
        } else {
            loadMedia();
        }

        // Runs before any scan finishes, so the list starts hidden until groupedFiles has entries.
        updateEmptyState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Picks a day's cover file. It takes the first file with IMAGE_SUFFIX that still exists on
     * disk, or else the first file with ENCRYPTED_SUFFIX, whichever comes first in list order, and
     * otherwise falls back to the first file. For example, with [missing image, encrypted file],
     * the image is skipped, the encrypted path is chosen and selected becomes true. The file
     * controller then marks encrypted when its security type is nonzero.
     */
    private PhotoSelection chooseCover(ArrayList<MediaFile> medias) {
        String imagePath = "";
        boolean selected = false;
        boolean encrypted = false;
        if (medias != null && medias.size() > 0) {
            for (MediaFile media : medias) {
                // Stops the search once the account is gone, leaving the first-file fallback.
                if (XmSystemImpl.getInstance().xmGetCurAccount() == null) {
                    break;
                }
                if (StringUtil.endsWith(media.getName(), AppConstants.IMAGE_SUFFIX)) {
                    if (!new File(media.getPath()).exists()) {
                        continue;
                    }
                    imagePath = media.getPath();
                    break;
                } else if (StringUtil.endsWith(media.getName(), AppConstants.ENCRYPTED_SUFFIX)) {
                    imagePath = media.getPath();
                    selected = true;
                    break;
                }
            }

            // Reached when no image or encrypted file qualified, so the newest file stands in as
            // the cover, since the list is sorted before this call.
            if (imagePath.equals("")) {
                imagePath = medias.get(0).getPath();
            }
        }


        IXmFilePlayCtrl mFileCtrl = xmSystem.xmGetFilePlayController();
        if (mFileCtrl != null) {
            int secType = mFileCtrl.getFileSecurityType(imagePath);
            if (secType != 0) {
                encrypted = true;
            }

        }

        return new PhotoSelection(imagePath, selected, encrypted);
    }

    /**
     * A day's list is created with its first file, so no list in the map is ever empty.
     * rebuildItems relies on this for medias.get(0).
     */
    private void addToGroup(MediaFile file) {
        ArrayList<MediaFile> list = groupedFiles.get(file.getDay());
        if (list == null) {
            list = new ArrayList<>();
            list.add(file);
            groupedFiles.put(file.getDay(), list);
        } else {
            list.add(file);
        }
    }

    /**
     * listFiles returns null when the folder does not exist or cannot be read; the scan then only
     * refreshes the empty state. Only names ending in MEDIA_SUFFIX are grouped, keyed by the day
     * of their last-modified time.
     */
    private void scanDirectory(String folderPath) {
        File f = new File(folderPath);

        File[] files = f.listFiles();

        if (files == null) {
            updateEmptyState();
            return;
        }

        String name = "";
        for (int i = 0; i < files.length; i++) {
            name = files[i].getName();
            if (!StringUtil.endsWith(name, AppConstants.MEDIA_SUFFIX)) {
                continue;
            }

            MediaFile file = new MediaFile();
            file.setPath(files[i].getAbsolutePath());
            file.setName(files[i].getName());
            file.setModifiedTime(files[i].lastModified());
            file.setDay(TimeFormat.formatDay(files[i].lastModified()));
            addToGroup(file);
        }
    }

    /**
     * Handles each selected day. With delete false, it only drops the day from groupedFiles. With
     * delete true, it queues deletion of that day's files on workHandler and leaves the map as it
     * is. A day whose key is missing from the map ends the whole pass, so later days are not
     * handled.
     */
    private void removeGroup(boolean delete) {
        PhotoGroupItem groupItem;
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof PhotoGroupItem) {
                    groupItem = (PhotoGroupItem) items.get(i);
                    if (groupItem.isSelected()) {
                        // Uses the pair layout of items: the header for the group at i sits at i -
                        // 1.
                        String key = ((DayHeaderItem) items.get(i - 1)).getDay();
                        final ArrayList<MediaFile> files = groupedFiles.get(key);
                        if (files == null) {
                            return;
                        }

                        if (!delete && files != null) {
                            groupedFiles.remove(key);
                        } else if (files != null) {
                            workHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showLoading();
                                    for (int i = 0; i < files.size(); i++) {
                                        deleteFile(files.get(i).getPath());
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

    /**
     * Only the scan is posted to workHandler. The SelectionHelper and click listener are set up
     * right away, so selectionManager exists before any deletion.
     */
    private void loadMedia() {
        scanning = true;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.showLoading();
                loadMediaFiles();
                activity.dismissLoading();
            }
        });

        selectionManager = new SelectionHelper(new ListViewHelper(photoListView), selectionCallback);
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position indexes items directly, so it must line up with the adapter's
                // rows.
                ListItem item = items.get(position);
                if (item instanceof PhotoGroupItem) {
                    if (photoAdapter == null || photoAdapter.isSelectMode()) {

                        // In select mode a tap toggles the selection of that day instead of
                        // opening it.
                        if (items.contains(item)) {
                            if (((PhotoGroupItem) item).isSelected()) {
                                ((PhotoGroupItem) item).setSelected(false);
                            } else {
                                ((PhotoGroupItem) item).setSelected(true);
                            }

                        }

                        photoAdapter.notifyDataSetChanged();

                        int count = countSelected();
                        // items.size() / 2 is the day count. With 3 days and 1 selected, the label
                        // reads delete(1/3); once all 3 are selected, it switches back to
                        // delete_all.
                        if (count != items.size() / 2) {
                            deleteAllButton.setText(getString(R.string.delete) + "(" + count +
                                    "/" + items.size() / 2 + ")");
                        } else {
                            deleteAllButton.setText(R.string.delete_all);
                        }
                        return;
                    }
                    // Outside select mode, the day is taken from the header above the tapped group
                    // and passed as media_day.
                    Intent intent = new Intent(activity, V2PhotoActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("media_day", ((DayHeaderItem) items.get(position - 1)).getDay
                            ());
                    intent.putExtras(extras);
                    startActivity(intent);
                    activity.openAnimation();
                }

            }
        });
    }

    /**
     * Deletes the file and removes any MediaStore video row whose _data column equals the path,
     * ignoring resolver errors. It then broadcasts a media-scanner scan of the path so other media
     * views can refresh. The result of File.delete is not checked.
     */
    private void deleteFile(String filePath) {
        File file = new File(filePath);
        file.delete();


        ContentResolver mContentResolver = activity.getContentResolver();
        try {
            mContentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new
                    String[]{filePath});
        } catch (Exception e) {
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        activity.sendBroadcast(intent);


    }

    private int countSelected() {
        int count = 0;
        for (ListItem item : items) {
            if (item instanceof PhotoGroupItem) {
                if (((PhotoGroupItem) item).isSelected()) {
                    count++;
                }
            }
        }

        return count;
    }

    private void selectAll() {
        for (ListItem item : items) {
            if (item instanceof PhotoGroupItem) {
                ((PhotoGroupItem) item).setSelected(true);
            }
        }
    }

    private void deselectAll() {
        for (ListItem item : items) {
            if (item instanceof PhotoGroupItem) {
                ((PhotoGroupItem) item).setSelected(false);
            }
        }
    }

    /**
     * Rebuilds items from groupedFiles. Days are sorted newest first, and each day's files are
     * sorted newest first in place. The header text therefore uses the newest file's time, and
     * each day contributes one header followed by one group item.
     */
    private void rebuildItems() {
        items.clear();

        Object[] group = groupedFiles.keySet().toArray();
        Arrays.sort(group, new DayStringComparator());

        String day = "";
        ArrayList<MediaFile> medias;
        ModifiedTimeComparator timeComparator;
        for (int i = 0; i < group.length; i++) {
            day = (String) group[i];
            timeComparator = new ModifiedTimeComparator();
            medias = groupedFiles.get(group[i]);
            Collections.sort(medias, timeComparator);

            String headDes = this.activity.getString(R.string.the_last_picture_happened_at) + TimeFormat
                    .formatDateTime(medias.get(0).getModifiedTime());


            items.add(new DayHeaderItem(day, headDes));
            PhotoSelection selection = chooseCover(medias);
            items.add(new PhotoGroupItem(medias.size(), selection.filePath, selection
                    .selected, selection.encrypted));
        }
    }

    /**
     * The adapter wraps the same items list that rebuildItems and the selection callback modify.
     * Changes appear after notifyDataSetChanged.
     */
    private void setupAdapter() {
        rebuildItems();

        photoAdapter = new PhotoAdapter(items);
        photoListView.setAdapter(photoAdapter);
        updateEmptyState();
    }

    /**
     * Removes any earlier observable under the shared tag, then scans the plain directory followed
     * by the encrypted one into the same map. The new observable is built over that same map and
     * registered under the tag.
     */
    private void loadMediaFiles() {
        if (DeviceRegistry.get("TAG_Media_MONITOR") != null) {
            DeviceRegistry.remove("TAG_Media_MONITOR");
        }

        XmAccount account = xmSystem.xmGetCurAccount();
        if (account != null) {
            String encryptPath = CacheDirUtil.getEncryptedDirectory(account
                    .getmUsername());
            String orignPath = CacheDirUtil.getDirectory(account.getmUsername());

            scanDirectory(orignPath);
            scanDirectory(encryptPath);

            // Building the adapter touches views, so it is posted to the UI handler rather than
            // run inline.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setupAdapter();
                }
            });

            if (groupedFiles != null) {
                mediaObservable = new MediaObservable(groupedFiles, activity);
                DeviceRegistry.put("TAG_Media_MONITOR", mediaObservable);
                mediaObservable.addObserver(mediaObserver);
            }
        }
    }

    /**
     * Replaces addLayout's children with one 80dp select label. The layout itself takes the taps:
     * updateEmptyState assigns its click listener, and onClick toggles select mode from it.
     */
    private void setupSelectButton() {
        addLayout.setVisibility(View.VISIBLE);
        addLayout.removeAllViews();
        addLayout.setGravity(Gravity.CENTER);

        selectButton = new AutoFitTextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 80), LinearLayout.LayoutParams
                .WRAP_CONTENT);
        selectButton.setLayoutParams(layoutParams);
        selectButton.setGravity(Gravity.CENTER);
        selectButton.setSingleLine();
        String right_text = (String) getResources().getString(R.string.select);
        selectButton.setText(right_text);
        selectButton.setTextColor(getResources().getColor(R.color.color_text_privary));
        selectButton.setTextSize(16);
        addLayout.addView(selectButton);

        deleteAllButton.setOnClickListener(this);
    }

    /**
     * Clears every selection on each toggle, so entering or leaving select mode always starts with
     * nothing selected.
     */
    private void toggleSelectMode() {
        deselectAll();
        if (photoAdapter == null) {
            return;
        }

        if (!photoAdapter.isSelectMode()) {
            photoAdapter.setSelectMode(true);

            selectButton.setText(R.string.cancel);

            deleteAllButton.setVisibility(View.VISIBLE);
            deleteAllButton.setText(R.string.delete_all);
            photoAdapter.notifyDataSetChanged();
        } else {
            photoAdapter.setSelectMode(false);

            selectButton.setText(R.string.select);
            deleteAllButton.setVisibility(View.INVISIBLE);
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When confirmed with nothing selected, every day is selected first, which is how the
     * delete_all label removes everything.
     */
    private void confirmDelete() {
        confirmDialog = activity.showConfirmDialog(R.string.reminder, R.string
                .are_you_sure_you_want_to_delete_these_items, null, null, new
                ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (countSelected() == 0) {
                            selectAll();
                        }
                        deleteSelected();
                    }
                }, null);
        confirmDialog.show();
    }

    /**
     * Queues the file deletion, then gives SelectionHelper both rows of each selected day, the
     * group at i and its header at i - 1. SelectionHelper then calls
     * selectionCallback.onItemsRemoved.
     */
    private void deleteSelected() {
        removeGroup(true);

        ArrayList<SelectionHelper.SelectionItem> selectedItems = new ArrayList<>();
        PhotoGroupItem groupItem;
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof PhotoGroupItem) {
                    groupItem = (PhotoGroupItem) items.get(i);
                    if (groupItem.isSelected()) {
                        selectedItems.add(new SelectionHelper.SelectionItem(i, items.get(i)));
                        selectedItems.add(new SelectionHelper.SelectionItem(i - 1, items.get(i -
                                1)));
                    }
                }
            }

            selectionManager.deleteItems(selectedItems);

        }
    }

    private void updateEmptyState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no days left, the select label and list are hidden, and addLayout loses its
                // click listener so select mode cannot be entered.
                if (groupedFiles.size() <= 0) {
                    selectButton.setVisibility(View.INVISIBLE);
                    photoListView.setVisibility(View.GONE);
                    addLayout.setOnClickListener(null);
                } else {
                    selectButton.setVisibility(View.VISIBLE);
                    photoListView.setVisibility(View.VISIBLE);
                    addLayout.setOnClickListener(V2PhotoFragment.this);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v2_tv_addlayout:
                toggleSelectMode();
                break;
            case R.id.v2_tv_delete_all:
                // Deletion continues when the label reads delete_all (nothing or everything
                // selected) or when at least one day is selected.
                if (deleteAllButton.getText().toString().equals(getResources().getString(R.string
                        .delete_all)) || countSelected() != 0) {
                    confirmDelete();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        if (mediaObservable != null) {
            // Detaches this fragment's observer; the observable itself stays in DeviceRegistry
            // until the next loadMediaFiles replaces it.
            mediaObservable.deleteObserver(mediaObserver);
        }
        activity.unregisterPermissionListener(this);
        super.onDestroy();
    }


    @Override
    public void onPermissionResult(boolean fromSetting, int requestCode) {
        switch (requestCode) {
            case CODE_NEED_STORAGE:
                // Only a grant returned from the settings screen triggers loading, and only if no
                // scan has started yet.
                if (fromSetting && !scanning) {
                    handler.sendEmptyMessage(MSG_LOAD_DATA);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivers messages together with the fragment reference; MSG_LOAD_DATA starts the load and
     * refreshes the empty state.
     */
    private static class PhotoHandler extends WeakHandler<V2PhotoFragment> {

        public PhotoHandler(V2PhotoFragment reference) {
            super(reference);
        }

        @Override
        public void onHandleMessage(V2PhotoFragment reference, Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    reference.loadMedia();
                    reference.updateEmptyState();
                    break;
                default:
                    break;

            }

        }


    }

    /**
     * Sorts MediaFile values by modified time, newest first.
     */
    private class ModifiedTimeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            MediaFile file1 = (MediaFile) o1;
            MediaFile file2 = (MediaFile) o2;
            // Newest first; the two millisecond times are compared directly.
            return Long.compare(file2.getModifiedTime(), file1.getModifiedTime());
        }
    }

    /**
     * Parses both keys as yyyy-MM-dd and orders the later date first. If either key fails to
     * parse, the comparison returns -1.
     */
    private class DayStringComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            String day1 = (String) o1;
            String day2 = (String) o2;
            int returnValue = -1;
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date1 = df.parse(day1);
                Date date2 = df.parse(day2);
                if (date1.getTime() > date2.getTime()) {
                    returnValue = -1;
                } else if (date1.getTime() < date2.getTime()) {
                    returnValue = 1;
                } else {
                    returnValue = 0;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }


            return returnValue;
        }

    }

    /**
     * Carries chooseCover's result (cover path and the two flags) into the PhotoGroupItem
     * constructor.
     */
    private class PhotoSelection {
        boolean selected = false;
        String filePath;
        boolean encrypted = false;

        PhotoSelection(String imagePath, boolean selected, boolean encrypted) {
            this.filePath = imagePath;
            this.selected = selected;
            this.encrypted = encrypted;
        }
    }


}
