/*
 * Loading dialog with a spinning image whose content is inflated in onCreate, not in the
 * constructor. A hint resource or cancel listener set before the first show is kept in a field and
 * applied by bindViews; after that, the views are updated directly. The rotation restarts on every
 * later show, because show only calls startRotation once the image view exists. Releasing the back
 * key notifies the optional DismissListener before the default dialog handling runs.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;

public class LoadingDialog extends Dialog {

    private TextView hintView;
    private ImageView loadingImage;
    Context context;
    private RelativeLayout cancelLayout;
    private View.OnClickListener cancelListener;


    private int hintRes;

    private DismissListener dismissListener;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The listener runs before super handles the key, which closes the dialog when it is
        // cancelable.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dismissListener != null)
                dismissListener.onDismiss(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setDismissListener(DismissListener l) {
        dismissListener = l;
    }


    public interface DismissListener {
        public void onDismiss(LoadingDialog dialog);
    }

    /**
     * Forwards only the first onDismiss call. Later calls on the same instance are ignored.
     */
    public abstract static class OnceDismissListener implements DismissListener {
        private boolean dissmissed = false;

        public void onDismiss(LoadingDialog dialog) {
            if (dissmissed)
                return;
            // The flag is set before handleDismiss, so a handler that triggers onDismiss again
            // returns immediately instead of recursing.
            dissmissed = true;
            handleDismiss(dialog);
        }

        public abstract void handleDismiss(LoadingDialog dialog);
    }


    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        bindViews();
    }


    private void bindViews() {
        hintView = (TextView) findViewById(R.id.tv_load_hint);
        loadingImage = (ImageView) findViewById(R.id.img_load_pic);
        cancelLayout = (RelativeLayout) findViewById(R.id.btn_cancel_loading);
        // The cancel area starts hidden and is shown only if a listener was stored before
        // onCreate.
        cancelLayout.setVisibility(View.GONE);

        if (cancelListener != null) {
            cancelLayout.setVisibility(View.VISIBLE);
            cancelLayout.setOnClickListener(cancelListener);
        }

        // The first rotation starts here, because show skipped it while loadingImage was still
        // null.
        startRotation();

        // Zero means no hint resource was stored, so the layout's own text stays.
        if (hintRes != 0)
            hintView.setText(hintRes);
    }

    public void setHintRes(int hintRes) {
        this.hintRes = hintRes;
        // Before onCreate, hintView is null and only the stored hintRes takes effect later in
        // bindViews.
        if (hintView != null)
            hintView.setText(hintRes);
    }
    public void setHint(String hint) {
        // Takes effect only once onCreate has bound the views; the string is not stored for later.
        if (hintView != null)
            hintView.setText(hint);
    }

    private void startRotation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_rotate);
        loadingImage.startAnimation(animation);
    }

    @Override
    public void show() {
        if (loadingImage != null)
            startRotation();
        super.show();
    }
    public void setCancelListener(android.view.View.OnClickListener cancelListener) {
        // Before onCreate, the listener is only stored. After onCreate, it is applied directly and
        // not stored.
        if (cancelLayout == null) {
            this.cancelListener = cancelListener;
        } else {
            cancelLayout.setVisibility(View.VISIBLE);
            cancelLayout.setOnClickListener(cancelListener);
        }
    }
    public void hideCancel() {

        if (cancelLayout != null) {
            cancelLayout.setVisibility(View.GONE);
            cancelLayout.setOnClickListener(null);
        }
        // Clearing the stored listener keeps a later onCreate from showing the cancel area again.
        cancelListener = null;
    }
}
