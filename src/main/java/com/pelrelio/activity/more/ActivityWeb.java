/*
 * Shows a web page in a WebView whose load progress drives a progress bar, with the mode chosen by
 * the integer extra "Flag_Key". onCreate reads the flag, then initViews builds the views and
 * clients, onLoadCancel sets the target address and body, and loadUrlAsync loads it. This order
 * matters because loading reads url, params and webView, which the earlier steps set. Back key
 * presses walk the WebView history before leaving the screen, and the WebView is destroyed with
 * the activity.
 */
package com.pelrelio.activity.more;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AlertWebChromeClient;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.Logger2;

public class ActivityWeb extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String url,params;

    private int flag = 0;//0 Normal, 1 Help Video

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        // When the extra is absent this yields 0, the normal mode.
        flag = getIntent().getIntExtra("Flag_Key",0);
        initViews();
        onLoadCancel();
        loadUrlAsync();
    }

    private void initViews(){
        if(flag == 1){
            setTitleResWithBack(R.string.video_help);
        }
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.root_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The chrome client is extended only to copy the 0 to 100 load progress into the bar and
        // to trace each step with the calling thread.
        webView.setWebChromeClient(new AlertWebChromeClient(this){

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                Logger2.trace("WebProgress", "newProgress " + newProgress + " thread " + DebugLog.getThreadInfo());
            }
        });

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient(){
        });
    }

    /**
     * Only flag 1 sets a target, with an empty body; for any other flag url and params stay null.
     */
    private void onLoadCancel(){
        if(flag == 1){
            url = "https://youtu.be/wvWEn7jxoNA";
            params="";
            return;
        }

    }


    private void loadUrlAsync(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread does nothing but hop back to the UI thread, because the
                // WebView must be called there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Build.VERSION.SDK_INT >= 5){
                            // Flag 1 issues a plain GET; any other flag POSTs params as the body,
                            // and this is skipped when either is null, so with flag 0 nothing
                            // loads.
                            if(flag == 1){
                                webView.loadUrl(url);
                            }else if(url != null && params != null){
                                webView.postUrl(url,params.getBytes());
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back is consumed while the page has history; otherwise the activity handles it as usual.
        if(keyCode == KeyEvent.KEYCODE_BACK &&  webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView != null) {
            webView.destroy();
        }
    }
}
