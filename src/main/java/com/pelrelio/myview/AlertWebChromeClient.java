/*
 * Shows page JavaScript alert() calls in the app's own MessageDialog instead of WebView's built-in
 * alert, and logs each page title; progress updates pass straight to the default handling. Every
 * dialog is built with the Context given to the constructor.
 */
package com.pelrelio.myview;

import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;

import com.nordaren.utils.Logger2;

public class AlertWebChromeClient extends WebChromeClient {
    Context context;
    public AlertWebChromeClient(Context context){
        this.context = context;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        Logger2.info("WebProgress","===title "+title);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        // Returning true below tells WebView the alert is handled here, so the page's alert call
        // does not return until one of the two buttons confirms or cancels result.
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessageText(message);
        dialog.setOkButton(null, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                result.confirm();
            }
        });
        dialog.setCancelButton(null, new CancelCallback() {
            @Override
            public void onCancel() {
                result.cancel();
            }
        });
        dialog.show();
        return true;
    }



}
