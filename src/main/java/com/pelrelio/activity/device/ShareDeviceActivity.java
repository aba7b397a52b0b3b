/*
 * Manages the accounts a device is shared with. onCreate leaves at once when no account is logged
 * in, otherwise it reads the camera id and uuid from the extras and loads the shared-user list
 * with xmGetDeviceSharedUsers. Results reach the screen through ShareDeviceHandler messages, which
 * refill sharedUsers, the same list instance handed to ShareUserAdapter, and switch between the
 * list and the empty layout. The title button opens an input dialog that checks the name against
 * the current list before calling xmShareDevice. Tapping a row asks for confirmation and calls
 * xmDeleteShareDevice. A successful add or delete re-queries the whole list instead of editing it
 * locally.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public class ShareDeviceActivity extends BaseActivity implements ErrHandler {
    /**
     * -1 both before the extras are read and when "cameraid" is missing.
     */
    private int mCameraId = -1;
    private String uuid;
    private ListView listView;
    private ImageButton titleButton;
    private ShareUserAdapter adapter = null;
    /**
     * Mutated in place, never reassigned, because the adapter holds this same reference; changes
     * show after notifyDataSetChanged.
     */
    private List<XmSharedUserInfo> sharedUsers = new ArrayList<>();
    private ShareDeviceHandler handler;

    /**
     * Message codes for ShareDeviceHandler: refill the list, remove one entry by index (arg1), or
     * show the empty layout after a failed query.
     */
    private static final int REFRESH_SHAREDUSERS = 100;
    private static final int REMOVE_SHAREUSER = 102;
    private static final int REFRESH_SHAREDUSERS_ERR = 103;

    private MessageDialog addDialog;
    private MessageDialog deleteDialog;
    private LinearLayout emptyLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        // Stops before any extras are read or views are set up when there is no logged-in account.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            mCameraId = intent.getExtras().getInt("cameraid", -1);
            uuid = intent.getExtras().getString("uuid");
        }
        LogUtil.Logger2.d("AAAAAAAAAA","ShareDeviceActivity   mCameraId:"+mCameraId+",mUuId:"+uuid);
        // Created before initViews because initViews starts refreshSharedUsers, whose callbacks
        // send messages to this handler.
        handler = new ShareDeviceHandler(this);
        initViews();
        // Installs the row click listener; it needs listView, so it runs after initViews.
        onLoadCancel();
        addErrorHandler(this);
    }

    private void initViews() {
        setTitleRes(R.string.share_device);
        emptyLayout = (LinearLayout)findViewById(R.id.ll_no_share_user);
        listView = (ListView) findViewById(R.id.listview_share_dev);
        titleButton = (ImageButton) findViewById(R.id.imgbtn_common_title);
        titleButton.setOnClickListener(this);
        // Passes sharedUsers by reference so the handler's updates reach the list without building
        // a new adapter.
        adapter = new ShareUserAdapter(sharedUsers, this);
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.listview_selector);
        refreshSharedUsers();
    }

    private void onLoadCancel() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The username is read at tap time; removeShareUser later finds the user id by
                // that name, not by position.
                final String userName = sharedUsers.get(position).getUsername();
                deleteDialog = createDialog(R.string.reminder, R.string.delete_shared_user, null, null, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        removeShareUser(position, userName);
                    }
                }, null);
                deleteDialog.show();
            }
        });
    }

    private void showAddUserDialog() {
        addDialog = new MessageDialog(this);
        addDialog.setInput(true, "", 64, null, null)
                .setTitleRes(R.string.add_shared_users)
                .setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Loading shows first, and every path dismisses it: the early returns
                        // below, or the success and error callbacks of addShareUser.
                        showLoading();
                        String name = addDialog.getInputText().toString();
                        if (!isValidAccount(name)) {
                            dismissLoading();
                            return;
                        }
                        // Exact, case-sensitive match against the users currently loaded: "bob" is
                        // rejected if "bob" is listed, but "Bob" passes.
                        if (!isUsernameUnique(addDialog.getInputText())) {
                            dismissLoading();
                            ToastUtils.show(ShareDeviceActivity.this, R.string.safe_name_already_exist);
                            return;
                        }
                        addShareUser(addDialog.getInputText());
                    }
                });
        addDialog.show();
    }

    /**
     * Maps known server error codes to specific toasts and returns true; any other code returns
     * false so the caller can fall back to a generic message. For example, 417 shows
     * share_to_limit. Only errCode is consulted.
     */
    @Override
    public boolean handle(int errId, int errCode) {
        switch (errCode) {
            case 416:
                ToastUtils.show(this, R.string.not_share_for_yourself);
                return true;
            case 417:
                ToastUtils.show(this, R.string.share_to_limit);
                return true;
            case 102:
                ToastUtils.show(this, R.string.shared_device_failed_no_user);
                return true;
            case 418:
                ToastUtils.show(this, R.string.operate_err);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onEvent(int viewId) {
        switch (viewId) {
            case R.id.imgbtn_common_title:
                showAddUserDialog();
                break;
            case R.id.btn_bar_back:
                onBackPressed();
                break;
        }
    }

    private boolean isValidAccount(String account) {
        return true;
    }

    private boolean isUsernameUnique(String account) {
        for (int i = 0; i < sharedUsers.size(); i++) {
            if (account.equals(sharedUsers.get(i).getUsername())) {
                return false;
            }
        }
        return true;
    }

    private void addShareUser(final String account) {
        AppLog.log("=====netTaskAddShareUser===== mCameraId:" + mCameraId + ", mUuId:" + uuid + ", account:" + account);
        xmSystem.xmShareDevice(mCameraId, uuid, account, new OnXmListener<Integer>() {
            @Override
            public void onSuc(Integer obj) {
                handleSuccess(obj);
            }

            @Override
            public void onErr(XmErrInfo err) {
                AppLog.log("=====netTaskAddShareUser===== mCameraId:" + mCameraId + ", mUuId:" + uuid
                        + ", account:" + account + ", err:" + err.errCode);
                dismissLoading();
                // Codes that handle doesn't recognise get the generic operate_err toast.
                if (!handle((int) err.errId, (int) err.errCode)) {
                    ToastUtils.show(ShareDeviceActivity.this, R.string.operate_err);
                }
            }

            public void handleSuccess(Integer obj) {
                dismissLoading();
                AppLog.log("=====netTaskAddShareUser===== mCameraId:" + mCameraId + ", mUuId:" + uuid
                        + ", account:" + account + ", OnSuc");
                ToastUtils.show(ShareDeviceActivity.this, R.string.reconnect_camera_suc);
                // Re-fetches the full list, which shows loading again and updates the screen
                // through the handler.
                refreshSharedUsers();
            }
        });
    }

    private void removeShareUser(final int position, final String username) {
        int userId = -1;
        // Scans the whole list, so with duplicate names the last match's id wins; if no name
        // matches, -1 is sent.
        for (int i = 0; i < sharedUsers.size(); i++) {
            if (sharedUsers.get(i).getUsername().equals(username))
                userId = sharedUsers.get(i).getUserid();
        }
        LogUtil.Logger2.d("AAAAA","ShareDeviceActivity ===netTaskRemoveShareUser=== :"+mCameraId+","+userId);
        // No loading indicator here; on success the list is reloaded from the server rather than
        // removed locally.
        xmSystem.xmDeleteShareDevice(mCameraId, userId, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (!handle((int) err.errId, (int) err.errCode)) {
                    ToastUtils.show(ShareDeviceActivity.this, R.string.operate_err);
                }
            }


            @Override
            public void onSuc() {
                refreshSharedUsers();
            }
        });
    }

    private void refreshSharedUsers() {
        // Dismissed in both the success and the error callback.
        showLoading();
        AppLog.log("=====netTaskQueryShareUser===== mCameraId:" + mCameraId+ ", mUuId:" + uuid);
        xmSystem.xmGetDeviceSharedUsers(mCameraId, new OnXmListener<List<XmSharedUserInfo>>() {
            @Override
            public void onSuc(List<XmSharedUserInfo> obj) {
                handleSharedUsers(obj);
            }

            @Override
            public void onErr(XmErrInfo err) {
                AppLog.log("=====netTaskQueryShareUser===== mCameraId:" + mCameraId + ", mUuId:" + uuid
                        + ", OnErr:" + err.errCode);
                dismissLoading();
                // The return value is ignored; the empty layout is shown through the handler
                // whether or not a toast was mapped.
                handle((int) err.errId, (int) err.errCode);
                Message msg = handler.obtainMessage(REFRESH_SHAREDUSERS_ERR);
                handler.sendMessage(msg);
            }

            public void handleSharedUsers(List<XmSharedUserInfo> obj) {
                AppLog.log("=====netTaskQueryShareUser===== mCameraId:" + mCameraId + ", mUuId:" + uuid
                        + ", OnSuc");
                dismissLoading();
                // A null result leaves the current list and layout as they are.
                if (obj == null) return;
                int i;
                for (i = 0; i < obj.size(); i++) {
                    AppLog.log("AAAAAA  =====xmGetDeviceSharedUsers=====onSuc:size="+obj.size()+",Username:"+obj.get(i).getUsername()+",Userid:"+obj.size()+","+obj.get(i).getUserid());
                }
                // The list is handed to the handler rather than applied here, so sharedUsers and
                // the views change only inside handleMessage.
                Message msg = handler.obtainMessage(REFRESH_SHAREDUSERS);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Applies list results to the activity passed into handleMessage, keeping sharedUsers, the
     * empty/list visibility and the adapter in step.
     */
    private class ShareDeviceHandler extends WeakHandler<ShareDeviceActivity> {

        public ShareDeviceHandler(ShareDeviceActivity outer) {
            super(outer);
        }

        @Override
        public void handleMessage(ShareDeviceActivity shareDeviceActivity, Message msg) {
            switch (msg.what) {
                case REFRESH_SHAREDUSERS:
                    List<XmSharedUserInfo> list = (List<XmSharedUserInfo>) msg.obj;
                    // Clear then addAll keeps the same list object the adapter holds.
                    shareDeviceActivity.sharedUsers.clear();
                    shareDeviceActivity.sharedUsers.addAll(list);
                    // An empty result shows the empty layout in place of the list.
                    if(sharedUsers.size()>0){
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }else{
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;

                case REMOVE_SHAREUSER:
                    // arg1 carries the index to remove from sharedUsers.
                    int removeIndex = msg.arg1;
                    shareDeviceActivity.sharedUsers.remove(removeIndex);
                    if(sharedUsers.size()>0){
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    else{
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_SHAREDUSERS_ERR://失败 显示布局
                    // A failed query hides the list and shows the empty layout, whatever users
                    // were shown before.
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
