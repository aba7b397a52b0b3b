/*
 * Shows a grid of the captured media for one day, named by the "media_day" extra, and lets the
 * user open one item or select and delete several. The list comes from the capture monitor looked
 * up by tag. onLoadCancel reloads it, drops entries whose file no longer exists and sets each
 * entry's downloaded flag. The observer rebuilds the adapter on the UI handler whenever the
 * monitor notifies. The title button toggles edit mode, which shows the delete and select-all
 * buttons, and selectedItems is kept in step with the adapter's own selection through
 * toggleSelection. Deletion runs on a worker thread, then broadcasts the day's remaining list.
 */
package com.pelrelio.activity.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CloudFile;
import com.pelrelio.monitor.CaptureMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class V2PhotoActivity extends BaseActivity {
    private GridView photoGrid;

    /**
     * Items chosen in edit mode; toggleSelection mirrors each change in the adapter, so both
     * selections must be changed together.
     */
    private ArrayList<CloudFile> selectedItems = new ArrayList<>();

    /**
     * The day's media after onLoadCancel filtering; deletion removes entries from this same list,
     * and the broadcast then sends what remains.
     */
    private ArrayList<CloudFile> mediaList = new ArrayList<>();

    private CaptureMonitor mediaManager;

    private String mediaDay;

    private AutoFitTextView titleNextButton;

    /**
     * True once every item is selected, by select-all or by tapping each one; it decides whether
     * the select-all button selects everything or inverts.
     */
    private boolean isCheckAll = false;

    private boolean isEditMode = false;

    private TextView deleteButton;

    private TextView checkAllButton;

    private PhotoGridAdapter photoAdapter;

    private IXmFilePlayCtrl filePlayController;

    private MessageDialog deleteDialog;

    /**
     * Set to true by addErrorHandler after it removes a file.
     */
    private boolean mediaDeleted = false;

    /**
     * The reload and adapter rebuild are posted to uiHandler, so the grid and adapter are touched
     * on that handler's thread whatever thread notifies.
     */
    private Observer mediaObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (observable == null) return;
                    // onLoadCancel replaces mediaList with a fresh filtered list, so it must run
                    // before the new adapter is built from mediaList.
                    onLoadCancel();
                    photoAdapter = new PhotoGridAdapter(V2PhotoActivity.this, xmSystem.xmGetCurAccount().getmUserId(), mediaList);
                    LogUtil.Logger2.d("AAAAAEEEEE","gvPhotoAdapter.getCount:"+photoAdapter.getCount());
                    photoGrid.setAdapter(photoAdapter);
                    photoAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_photo);
        // Without a current account there is no user id for the adapter, so the screen closes
        // before anything else runs.
        if(xmSystem.xmGetCurAccount() == null){
            finish();
            return;
        }
        mediaDay = getIntent().getStringExtra("media_day");
        filePlayController=xmSystem.xmGetFilePlayController();
        // If no monitor is found, mediaList stays the empty list from the field initializer and no
        // observer is registered; otherwise the list assigned next is loaded again inside
        // onLoadCancel.
        mediaManager = (CaptureMonitor) MonitorFactory.get("TAG_Media_MONITOR");
        if (mediaManager != null) {
            mediaManager.addObserver(mediaObserver);
            mediaList = mediaManager.getCapturesByDay(mediaDay);
            onLoadCancel();
        }
        initViews();
    }

    private void initViews() {
        setTitleText("");

        titleNextButton = (AutoFitTextView) setClickableById(R.id.btn_common_title_next);
        setClickableById(R.id.btn_bar_back);

        titleNextButton.setVisibility(View.VISIBLE);
        titleNextButton.setText(R.string.select);

        photoGrid = (GridView) findViewById(R.id.gridview_photo);

        deleteButton = (TextView) findViewById(R.id.tv_photo_delete);
        checkAllButton = (TextView) findViewById(R.id.tv_photo_checkall);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation dialog appears only when something is selected; with nothing
                // selected the tap does nothing.
                if (selectedItems != null && selectedItems.size() > 0) {
                    deleteDialog = createDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items,
                                    null, null, new ConfirmCallback() {

                        @Override
                        public void onConfirm() {
                            deleteSelectedMedia();
                        }
                    }, null);
                    deleteDialog.show();
                }
            }
        });

        checkAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.Logger2.d("AAAAAEEEEE","isCheckAll:"+isCheckAll);
                // A partial selection is cleared first so the toggle loop below turns every item
                // on instead of flipping the chosen ones off; e.g. 2 of 5 selected becomes 0, then
                // 5 toggles give 5 selected.
                if (!isCheckAll) {
                    if (selectedItems.size() < mediaList.size() && selectedItems.size() > 0) {
                        selectedItems.clear();
                        photoAdapter.clearSelection();
                    }

                    for (int index = 0; index < mediaList.size(); index++) {
                        toggleSelection(mediaList.get(index));
                        photoAdapter.setSelectionMode(2);
                    }
                    isCheckAll = true;
                    checkAllButton.setText(R.string.inverse);
                } else {
                    // Every item is selected here, so toggling each one deselects it and leaves
                    // selectedItems empty.
                    for (int index = 0; index < mediaList.size(); index++) {
                        toggleSelection(mediaList.get(index));
                        photoAdapter.setSelectionMode(1);
                    }
                    isCheckAll = false;
                    checkAllButton.setText(R.string.select_all);
                }

                if (selectedItems.size() == 0) {
                    setTitleText("");
                } else {
                    // The title reads the "choosed" text, then the count, then the "pieces" text,
                    // for example the count 3 between the two strings.
                    String titleMsg = getActivityContext().getString(R.string.choosed) + selectedItems.size() + getActivityContext().getString(R.string.pieces);
                    setTitleText(titleMsg);
                }
            }
        });
        if(xmSystem.xmGetCurAccount() == null){
            finish();
            return;
        }

        // No adapter is built here for an empty list, so photoAdapter may still be null;
        // toggleEditMode checks for that before using it.
        if (mediaList != null && mediaList.size() > 0) {
            photoAdapter = new PhotoGridAdapter(V2PhotoActivity.this, xmSystem.xmGetCurAccount().getmUserId(), mediaList);
        }
        photoGrid.setAdapter(photoAdapter);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Outside edit mode a tap opens MediaShowActivity at that grid position with
                // request code 100, unless the file has vanished since the list was loaded.
                if (!isEditMode) {
                    File file = new File(photoAdapter.getItemAt(position).getName());
                    if(!file.exists()){
                        ToastUtils.show(V2PhotoActivity.this, R.string.file_notexit);
                        return;
                    }
                    Intent showIntent = new Intent(V2PhotoActivity.this, MediaShowActivity.class);
                    Bundle myBundle = new Bundle();
                    myBundle.putString("media_day", mediaDay);
                    myBundle.putInt("media_position", position);
                    showIntent.putExtras(myBundle);
                    startActivityForResult(showIntent, 100);
                    overrideEnterAnim();
                } else {
                    // In edit mode a tap toggles that item, and the select-all state follows from
                    // the count: 4 of 4 selected sets isCheckAll and shows the inverse label,
                    // while 3 of 4 clears it.
                    CloudFile media = (CloudFile) adapterView.getAdapter().getItem(position);
                    toggleSelection(media);
                    photoAdapter.setSelectionMode(2);
                    if (selectedItems.size() == 0) {
                        setTitleText("");
                    } else {
                        setTitleText(getActivityContext().getString(R.string.select) + selectedItems.size() + getActivityContext().getString(R.string.pieces));
                    }

                    if (selectedItems.size() == mediaList.size()) {
                        isCheckAll = true;
                        checkAllButton.setText(R.string.inverse);
                    } else {
                        isCheckAll = false;
                        checkAllButton.setText(R.string.select_all);
                    }
                }
            }
        });
    }

    private void onLoadCancel() {

        LogUtil.Logger2.d("AAAAAEEEEE","mMediaList.size():"+(mediaList == null ? 0 : mediaList.size()));
        // The new empty list is replaced at once by the monitor's list for the day; a null result
        // leaves mediaList null, which the checks below allow for.
        mediaList = new ArrayList<>();
        mediaList = mediaManager.getCapturesByDay(mediaDay);

        // Drop entries whose file is gone and flag the rest by their security type
        if (mediaList != null && mediaList.size() > 0) {
            // Removing an entry shifts the later ones left, so i is stepped back to check the
            // entry that moved into slot i.
            for (int i = 0; i < mediaList.size(); i++) {
                File file = new File(mediaList.get(i).getName());
                if (!file.exists()) {
                    mediaList.remove(i);
                    i--;
                } else {
                    // Paths under LOCAL_MEDIA_PATH are marked not downloaded; other paths are
                    // marked downloaded only when the play controller reports a non-zero security
                    // type.
                    if (StringUtil.contains(mediaList.get(i).getName(), AppConstants.LOCAL_MEDIA_PATH)) {
                        mediaList.get(i).setDownloaded(false);
                    } else {
                        if (filePlayController.getFileSecurityType(mediaList.get(i).getName()) != 0) {
                            mediaList.get(i).setDownloaded(true);
                        }else{
                            mediaList.get(i).setDownloaded(false);
                        }
                    }
                }
            }
        }
        if (mediaList != null) {
            LogUtil.Logger2.d("AAAAAEEEEE","mMediaList.size2():"+mediaList.size());
        }

    }

    private void deleteSelectedMedia() {
        // The loading indicator is shown before the worker starts, and the worker dismisses it as
        // its last step.
        showLoading();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // addErrorHandler removes entries from mediaList, not from selectedItems, so
                // indexing through selectedItems here stays in range.
                for (int i = 0; i < selectedItems.size(); i++) {
                    addErrorHandler(selectedItems.get(i));
                }
                // Resetting the title and leaving edit mode touch views, so they are posted to the
                // handler; toggleEditMode also clears selectedItems and the adapter's selection.
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setTitleText("");
                        toggleEditMode();
                    }
                });
                // Sent after every removal, so receivers get the items that remain for the day,
                // not the deleted ones.
                sendDeleteBroadcast(mediaDay);

                // Closes the screen when the deletion has emptied the day.
                if (mediaList.size() <= 0) {
                    finish();
                    overrideExitAnim();
                }
                dismissLoading();
            }
        }).start();
    }

    private void sendDeleteBroadcast(String mediaDay) {
        Intent deleteMediaIntent = new Intent("delete_media");
        Bundle mBundle = new Bundle();
        // The list is stored under "delete_media_array" next to the day, so a receiver can replace
        // its copy of that day's media.
        mBundle.putSerializable("delete_media_array", mediaList);
        mBundle.putString("delete_media_day", mediaDay);
        deleteMediaIntent.putExtras(mBundle);
        sendBroadcast(deleteMediaIntent);
    }

    private void addErrorHandler(CloudFile cmd) {
        // Only entries still in mediaList are deleted; an item that is no longer there is skipped.
        if (mediaList.contains(cmd)) {
            // Delete the file
            File f = new File(cmd.getName());
            f.delete();

            // Delete the entry in the MediaStore
            ContentResolver cr = getContentResolver();
            try {
                // The MediaStore row is matched on the DATA column equal to the file path, and any
                // exception is ignored, so the list entry is still removed when this fails.
                cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[] { cmd.getName() });
            } catch (Exception localException) {

            }
            // Scan the file
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // A scan request for the now missing path lets the media scanner update its index for
            // that file.
            intent.setData(Uri.fromFile(new File(cmd.getName())));
            sendBroadcast(intent);

            mediaList.remove(cmd);
            mediaDeleted = true;
        }
    }

    private void toggleSelection(CloudFile m) {
        // A null item is ignored; otherwise it is added to or removed from selectedItems, and the
        // adapter flips its own selection for the same item.
        if (m != null) {
            if (selectedItems.contains(m)) selectedItems.remove(m);
            else selectedItems.add(m);
            photoAdapter.toggleSelection(m);
        }
    }

    @Override
    protected void onEvent(int id) {
        // These two ids are the ones made clickable with setClickableById in initViews.
        switch (id) {
            case R.id.btn_common_title_next:
                toggleEditMode();
                break;
            case R.id.btn_bar_back:
                finish();
                overrideExitAnim();
                break;
        }
    }

    private void toggleEditMode() {
        // With no adapter, which happens for an empty day, the title button does nothing.
        if (photoAdapter == null) return;
        if (!isEditMode) {
            // The grid is shrunk before the buttons are made visible, so the height read in
            // adjustGridHeight is the select-all button's height at that moment.
            adjustGridHeight();
            photoAdapter.setSelectionMode(1);
            isEditMode = true;
            titleNextButton.setText(R.string.cancel);
            deleteButton.setVisibility(View.VISIBLE);
            checkAllButton.setVisibility(View.VISIBLE);
        } else {
            // After select-all, every item is toggled off before the selection is cleared, keeping
            // both selection lists empty.
            if (isCheckAll) {
                for (int index = 0; index < mediaList.size(); index++) {
                    toggleSelection(mediaList.get(index));
                    photoAdapter.setSelectionMode(1);
                }
                isCheckAll = false;
                checkAllButton.setText(R.string.select_all);
            }
            resetGridLayout();
            selectedItems.clear();
            photoAdapter.clearSelection();
            setTitleText("");
            photoAdapter.setSelectionMode(0);
            isEditMode = false;
            titleNextButton.setText(R.string.select);
            deleteButton.setVisibility(View.GONE);
            checkAllButton.setVisibility(View.GONE);

            for (int index = 0; index < selectedItems.size(); index++) {
                toggleSelection(selectedItems.get(index));
            }
        }
        // Setting the adapter again makes the grid rebuild its cells with the new selection mode.
        photoGrid.setAdapter(photoAdapter);
    }

    private void adjustGridHeight() {
        ViewGroup.LayoutParams params = photoGrid.getLayoutParams();
        // The new height is the current grid height minus the select-all button height, e.g. 1200
        // px minus 120 px gives 1080 px.
        params.height = photoGrid.getHeight() - checkAllButton.getHeight();
        photoGrid.setLayoutParams(params);
    }

    private void resetGridLayout() {
        // Restores the full width and height with LinearLayout params, replacing the fixed height
        // set by adjustGridHeight.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        photoGrid.setLayoutParams(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer stops the monitor from calling into this activity after it is
        // destroyed.
        if (mediaManager != null) {
            mediaManager.deleteObserver(mediaObserver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On return from the viewer the day's list is fetched again, and the screen closes if the
        // day has no media left.
        if (requestCode == 100) {
            if (mediaManager.getCapturesByDay(mediaDay) == null || mediaManager.getCapturesByDay(mediaDay).size() <= 0) {
                finish();
                overrideExitAnim();
            }
        }
    }
}
