/*
 * Deletes the signed-in account after the user confirms in a dialog. The SDK delete call runs on a
 * new thread; after it, the cloud store is asked to cancel the account's services and the saved
 * local row is removed. Only then does the activity finish with RESULT_DELETED, posted on the UI
 * handler. A failed SDK delete stops with an error toast and the activity stays open.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.biz.cloud.CloudStoreUtil;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.ToastUtils;

/**
 * Explains what deleting the account removes and, once confirmed, deletes it through the SDK and
 * asks the cloud store to cancel the account's services. On success it returns 1001 to
 * UserCenterFragment (request 101), which then logs out.
 */
public class DeleteAccountExplainActivity extends BaseActivity {
    /**
     * The result code the caller checks for; this activity sets no other result.
     */
    public static final int RESULT_DELETED = 1001;

    /**
     * Kept in a field so the cancel callback can dismiss the same dialog it belongs to.
     */
    private MessageDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account_explain);
        setTitleRes(R.string.delete_account);
        setClickableById(R.id.btn_delete_account);
    }

    @Override
    protected void onEvent(int viewId) {
        switch (viewId) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_delete_account:
                showConfirmDialog();
                break;
        }
    }

    private void showConfirmDialog() {
        confirmDialog = new MessageDialog(this);
        confirmDialog.setTitleRes(R.string.dialog_title)
                .setMessageRes(R.string.delete_account_confirm)
                .setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        deleteAccount();
                    }
                })
                .setCancelButton(R.string.cancel, new CancelCallback() {
                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    private void deleteAccount() {
        final XmAccount account = xmSystem.xmGetCurAccount();
        // No signed-in account, a demo account and a local account are all refused before any
        // server call.
        if (account == null || account.isDemo() || account.isLocal()) {
            ToastUtils.show(this, R.string.you_do_not_have_this_permission);
            return;
        }
        // Read on the calling thread and captured as final for the worker.
        final String username = account.getmUsername();
        showLoading();
        // xmDeleteAccount returns its answer directly rather than through a callback, so it is
        // called off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                xmDeleteAccount request = new xmDeleteAccount();
                request.setUserName(username);
                boolean deleted = xmSystem.xmDeleteAccount(request);
                if (!deleted) {
                    dismissLoading();
                    ToastUtils.show(DeleteAccountExplainActivity.this, R.string.operate_err);
                    return;
                }
                // The account is gone from the SDK's server; the store's answer only goes to the
                // log.
                Boolean cancelled = CloudStoreUtil.deleteAccount(username, false);
                Logger2.d("DeleteAccountExplainActivityTAG", "cloud store cancellation:" + cancelled);
                // The locally saved copy of the account is removed by name; when none was saved,
                // queryByName gives null and the step is skipped.
                IAccountDao dao = DbAccessor.getAccountDao(DeleteAccountExplainActivity.this);
                DbXmAccount saved = dao.queryByName(username);
                if (saved != null) {
                    dao.deleteAccount(saved);
                }
                dismissLoading();
                // setResult and finish are posted to uiHandler so they run outside the worker
                // thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_DELETED);
                        finish();
                        overrideExitAnim();
                    }
                });
            }
        }).start();
    }
}
