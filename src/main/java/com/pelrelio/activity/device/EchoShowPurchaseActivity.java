/*
 * Shows a web page for a device's value-added service purchase. onCreate reads the camera id from
 * the intent and picks a NetConfig for the login country, falling back to "CN". It then wires the
 * title, back button and WebView before starting the request. postPurchaseUrl builds the parameter
 * string on the network thread pool via onLoadCancel, which gathers device, account and
 * online-state fields into a ConfigQuery. It then posts the result back through uiHandler, where
 * the WebView POSTs it to PURCHASE_URL. The page's load progress drives the progress bar.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.netconfig.ConfigQuery;
import com.pelrelio.netconfig.NetConfig;
import com.pelrelio.netconfig.NetConfigManager;
import com.nordaren.core.model.XmDevice;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ThreadPoolHolder;


public class EchoShowPurchaseActivity extends BaseActivity {

    /**
     * Built in onCreate from the decor view; every setup method dereferences it, so it must exist
     * before any of them run.
     */
    ViewHolder views;
    /**
     * Taken from the "device_camera_id" extra, 0 when absent; used to find the device both in
     * xmSystem and in the device monitor list.
     */
    private int cameraId;
    private int purchaseType;
    private NetConfig purchaseHelper;
    private String PURCHASE_URL="https://paycn.vendor.example:20001/Index/Vas_index";


    /**
     * Caches the title, back button, progress bar and WebView, found once by id from the root view
     * passed in.
     */
    public static class ViewHolder {

        private RelativeLayout titleLayout;

        private ImageButton leftButton;

        private AutoFitTextView middleText;
        private ProgressBar progressBar;
        private WebView webView;

        public ViewHolder(View view) {

            titleLayout = (RelativeLayout) view.findViewById(R.id.vTitle);
            leftButton = (ImageButton) view.findViewById(R.id.vLeft);
            middleText = (AutoFitTextView) view.findViewById(R.id.vMiddle);
            progressBar=(ProgressBar) view.findViewById(R.id.vProgress);
            webView = (WebView) view.findViewById(R.id.vWebView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echo_show_purchase);

        Intent intent=getIntent();

        cameraId = intent.getIntExtra("device_camera_id", 0);
        // Must come before setupTitle, setupBackButton and setupWebView, which all read fields of
        // views.
        views=new ViewHolder(getWindow().getDecorView());

        String country = xmSystem.xmGetUserLoginCountry();
        // Covers both a null and an empty login country.
        if(TextUtils.isEmpty(country)) {
            country = "CN";
        }

        purchaseHelper = NetConfigManager.getInstance(getActivityContext(),country);
        setupTitle();
        setupBackButton();
        setupWebView();
        // Runs last so the WebView already has JavaScript enabled and its clients attached when
        // the POST page starts loading.
        postPurchaseUrl();


    }

    private void postPurchaseUrl() {
        // The query is built on the network pool because it calls into xmSystem and the device
        // monitor; only the WebView call is posted back through uiHandler, since a WebView must be
        // used from the UI thread.
        ThreadPoolHolder.NetTask.submit(new Runnable() {
            @Override
            public void run() {
                final String purchaseParam=onLoadCancel();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The built parameter string is sent as the POST body in the default
                        // charset.
                        views.webView.postUrl(PURCHASE_URL, purchaseParam.getBytes());
                        LogUtil.Logger2.print("AAAAAEEEEE","postUrl:"+PURCHASE_URL+"====puachaseParam:"+purchaseParam);
                    }
                });
            }
        });

    }


    /**
     * Collects device type, server code, account UID, OS type, page sign, online flag, uuid and
     * name into a ConfigQuery and lets purchaseHelper turn it into the POST parameter string. When
     * the device isn't found, device type stays empty and the server code falls back to "sh".
     */
    private String onLoadCancel() {

        XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
        String deviceType = "";
        String macAddress = "";
        if (xmDevice != null) {
            deviceType = xmDevice.getmDevPara();

            // The two prefix checks run in sequence, so "00000" then "01111" can both be removed:
            // "0000001111X" becomes "01111X", then "X".
            if (deviceType.startsWith("00000")) {
                deviceType = deviceType.substring(5);
            }
            if (deviceType.startsWith("01111")) {
                deviceType = deviceType.substring(5);
            }
            macAddress = xmDevice.getmServerCode();
        }
        // An empty or missing server code is replaced by "sh" before it goes into the query.
        if (!StringUtil.isNotEmpty(macAddress)) {
            macAddress = "sh";
        }

        ConfigQuery query = new ConfigQuery();
        query.setId(cameraId);
        query.setDeviceType(deviceType);
        query.setName(xmSystem.xmGetPlatformUIDForCurUsername());

        query.setAppId(xmSystem.getOSType());
        query.setPageSign(purchaseType);
        query.setMacAddress(macAddress);
        query.setRegion("CN");
        // The online flag is the device item's checked state (1 or 0); if the camera isn't in the
        // monitor list, setOnline is never called and the query keeps its own default.
        DeviceItem deviceItem = ((DeviceList) MonitorFactory.get("TAG_DEV_MONITOR")).getDeviceByCameraId(cameraId);
        if (deviceItem != null) {
            query.setOnline(deviceItem.isChecked() ? 1 : 0);
        }
        if (xmDevice != null) {
            query.setMac(xmDevice.getmUuid());
            query.setDeviceName(xmDevice.getmName());
        }
        String purchaseUrl = purchaseHelper.getPurchaseUrl(query);
        return purchaseUrl;
    }

    /**
     * Enables JavaScript and lets scripts open windows; shouldOverrideUrlLoading defers to the
     * default, so links load inside this WebView rather than in another app.
     */
    private void setupWebView() {
        WebSettings webSettings = views.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        views.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is copied straight into the bar.
                views.progressBar.setProgress(newProgress);

            }
        });
        views.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.Logger2.d("AAAAAEEEEE","onPageFinished");

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.Logger2.d("AAAAAEEEEE","onReceivedError");
            }
        });

    }


    private void setupBackButton() {
        views.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupTitle() {
            views.middleText.setText(R.string.value_added_service);
    }

}
