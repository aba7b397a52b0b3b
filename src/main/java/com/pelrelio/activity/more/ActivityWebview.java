/*
 * Opens a page inside a WebView by POSTing a caller-supplied body to a caller-supplied address,
 * with a bar that tracks load progress. onCreate reads the flag, url and param extras and closes
 * the screen when url or param is empty. Only after these checks pass does initViews build the
 * WebView and its clients and then start the load through onLoadCancel. The load runs as a NetTask
 * job that posts back to the UI thread through uiHandler, so webView must already be set up when
 * that job fires.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.net.NetTask;

public class ActivityWebview extends BaseActivity{
    private WebView webView;
    private ProgressBar progressBar;
    private int flag=0;
    private String url,param;

    private static String primaryUrl = "https://203.0.113.10:20443/Phone/Show_AppManual";
    private static String backupUrl = "https://203.0.113.11/Phone/Show_AppManual";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Absent extras give 0 for the flag and null for the strings; flag 1 also sets the
        // transfer_order title later.
        flag =getIntent().getIntExtra("KEY_CODE_FLAG",0);
        url =getIntent().getStringExtra("KEY_CODE_URL");
        param =getIntent().getStringExtra("KEY_CODE_PARAM");
        xmSystem.xmGetUserLoginCountry();

        if(flag ==0){
            finish();
        }

        // TextUtils.isEmpty treats null and "" alike, so either missing string ends the screen
        // before any view is touched, and the return keeps initViews from running.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(param)){
            finish();
            return;
        }

        Logger2.d("ActivityWebviewTAG","mFlag:"+flag+", mUrl:"+url+", mParam:"+param);
        initViews();
    }

    private void initViews(){
        if(flag ==1){
            setTitleRes(R.string.transfer_order);
        }

        // The bar's back button routes through onBackPressed, so it behaves like the system Back
        // key.
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_redeemcode);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages may open new windows from script.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Both overloads keep the default behaviour; this string overload only logs the
            // address first.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.d("ActivityWebviewTAG","shouldOverrideUrlLoading url:"+url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        onLoadCancel();
    }

    private void onLoadCancel() {
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The body is param encoded with getBytes in the platform default charset.
                        webView.postUrl(url, param.getBytes());
                    }
                });
            }
        });
    }
}
