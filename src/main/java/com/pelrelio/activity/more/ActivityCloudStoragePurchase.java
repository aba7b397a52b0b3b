/*
 * Shows a web store page for cloud storage, value-added services or 4G data for one camera, and
 * can start an in-app purchase from it. onCreate reads the camera and mode flags from the intent,
 * then sets the title, back button and web view clients before loadPurchasePage builds the URL and
 * parameters on a worker thread and loads them on the UI thread. When the page navigates to a
 * return URL carrying both "currency" and "price", handlePurchaseReturn extracts a product id and
 * order parameter, caches the order parameter per user and camera, and launches the billing flow
 * for the matching product. Back handling resets the camera's CloudOrder cache state and finishes
 * with result code 1.
 */
package com.pelrelio.activity.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.prefs.PrefsUtils;
import com.pelrelio.myview.AlertWebChromeClient;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.netconfig.ConfigQuery;
import com.pelrelio.netconfig.NetConfig;
import com.pelrelio.netconfig.NetConfigManager;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.DigestUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ThreadPoolHolder;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;


/**
 * 购买云存储
 */
public class ActivityCloudStoragePurchase extends BaseActivity {


    // 控件
    public static class WebViewHolder{
        private ImageButton backButton;
        private RelativeLayout titleLayout;
        private AutoFitTextView titleText;
        private ProgressBar progressBar;
        private WebView webView;

        /**
         * Looks up the title bar, back button, title text, progress bar and web view by id under
         * the given container; onCreate passes the window's decor view.
         */
        public WebViewHolder(View container) {
            titleLayout = container.findViewById(R.id.vTitle);
            backButton = container.findViewById(R.id.vLeft);
            titleText = container.findViewById(R.id.vMiddle);
            progressBar = container.findViewById(R.id.vProgress);
            webView = container.findViewById(R.id.vWebView);
        }
    }
    WebViewHolder viewHolder;
    List<com.android.billingclient.api.QueryProductDetailsParams.Product> productList = new ArrayList<>();
    /**
     * Products that findProductDetails scans by SKU when the store page returns a purchase URL.
     */
    List<com.android.billingclient.api.SkuDetails> productDetails;
    /**
     * Used by handlePurchaseReturn to launch the billing flow; onDestroy ends its connection only
     * when it is ready.
     */
    BillingClient billingClient;
    /**
     * Provides the intro, store, regional store and purchase URLs; created in onCreate for the
     * login country.
     */
    private NetConfig urlProvider;
    private int cameraId;
    /**
     * Passed on as the page sign in the device parameters; the 4G parameters always send 0
     * instead.
     */
    private int cloudSign;
    /**
     * When set, the intro URL is chosen and, outside the echoShow and mall4G modes, loaded by GET
     * with the parameters as a query string.
     */
    private boolean needGuide = false;
    private boolean echoShow = false;
    /**
     * Selects the 4G data store: it decides the title and URL ahead of echoShow and switches the
     * parameters to buildCloudParams.
     */
    private boolean mall4G = false;
    /**
     * IMSI and CGSN extras; only buildCloudParams uses them, as imsi and modulesn.
     */
    private String imsi;
    private String cgsn;
    private boolean online;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_purchase);

        // Without a current account no parameters can be built, so the activity closes before any
        // view is touched.
        if(xmSystem.xmGetCurAccount()==null){
            finish();
            return;
        }

        viewHolder=new WebViewHolder(getWindow().getDecorView());

        // Missing extras fall back to camera id 0, page sign 0 and every mode flag false.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        cloudSign = getIntent().getIntExtra("sp_key_cloud_sign", 0);
        needGuide = getIntent().getBooleanExtra("needGuide", false);
        echoShow = getIntent().getBooleanExtra("echoshow", false);
        mall4G = getIntent().getBooleanExtra("Mall_4G", false);
        imsi = getIntent().getStringExtra("IMSI");
        cgsn = getIntent().getStringExtra("CGSN");
        online = getIntent().getBooleanExtra("OnLine",false);

        String country = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(country)) {
            //地域编号
            country = "CN";
        }
        urlProvider = NetConfigManager.getInstance(getActivityContext(),country);

        // The web view's clients are installed before loadPurchasePage runs, so the first
        // navigation already goes through them.
        onLoadCancel();
        setupBackButton();
        setupWebView();
        initPage();
    }

    private void initPage() {

        loadPurchasePage();

    }

    /**
     * Later checks overwrite earlier ones, so the title is the 4G title when mall4G is set, else
     * the value-added title when echoShow is set, else the cloud purchase title.
     */
    private void onLoadCancel(){
        viewHolder.titleText.setText(R.string.cloud_buy);
        if(echoShow) {
            viewHolder.titleText.setText(R.string.value_added_service);//增值服务
        }
        if(mall4G) {
            viewHolder.titleText.setText(R.string.macket_4g);
        }
    }

    private void setupBackButton(){
        viewHolder.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The camera's CloudOrder cache state is reset on leaving, and the caller gets
                // result code 1 with the camera id under KEY_RETURN_CAMERAID.
                xmSystem.xmGetInfoManager(cameraId).xmResetCacheState(XmInfoCacheState.CloudOrder);
                Intent intent = new Intent();
                intent.putExtra("KEY_RETURN_CAMERAID", cameraId);
                setResult(1,intent);
                onBackPressed();
            }
        });
    }

    private void setupWebView(){
        WebSettings webSettings = viewHolder.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 在JS中调用window.open，设定为可用
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        viewHolder.webView.setWebChromeClient(new AlertWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The page load progress, reported from 0 to 100, is mirrored directly into the
                // progress bar.
                viewHolder.progressBar.setProgress(newProgress);
            }

            @Override
            public void onConsoleMessage(String msg, int lineNumber, String sourceID) {
                LogUtil.d("webview", msg + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }
        });
        viewHolder.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.log("setWebViewClient shouldOverrideUrlLoading url:"+url);
                // Web URLs are always handled here and return true, so the web view never follows
                // them itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (url.contains("currency") && url.contains("price")) {
                        AppLog.log("Cloud_Purchase:return url:"+url);
                        handlePurchaseReturn(url);
                    } else {
                        if(echoShow) {
                            loadUrlWithReferer(view,url);
                        } else {
                            loadUrlWithReferer(view,url);
                        }
                    }
                    return true;
                }

                Intent intent;
                try {
                    // Any other scheme is parsed as an intent URI; a parse failure shows a toast
                    // and returns false, leaving the URL to the web view.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                    ToastUtils.show(self, "can not parse uri");
                    return false;
                }

                // to avoid intent scheme attack
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Only a URL that resolves to an activity accepting the browsable category is
                // started; otherwise a toast is shown and false is returned.
                if (getPackageManager().resolveActivity(intent, 0) == null) {
                    ToastUtils.show(self, "not install necessary app");
                    return false;
                }

                // An explicit component is kept only for android-app URIs; for other schemes it is
                // cleared so that intent resolution picks the target.
                if (!url.startsWith("android-app://")) {
                    // it is not from Android. so, just remove component value to avoid intent scheme attack
                    intent.setComponent(null);
                }
                try {
                    // Request code -1 asks for no result; true is returned whether or not an
                    // activity was started, unless none is found.
                    if (startActivityIfNeeded(intent, -1)) {
                        return true;
                    }
                } catch (ActivityNotFoundException ex) {
                    ToastUtils.show(self, "not install necessary app");
                    return false;
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.d("AAAAAEEEEE","setWebViewClient setWebViewClient view.getUrl:"+view.getUrl());
                // The current page URL is passed along, but handleSslError decides only from the
                // user's choice.
                handleSslError(handler, view.getUrl());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                // These callbacks run off the main thread, so reading the web view's URL for the
                // log is posted through uiHandler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(view!=null){
                            LogUtil.d("AAAAAEEEEE","setWebViewClient shouldInterceptRequest -> WebView:"+view.getUrl()+",WebResourceRequest:"+request);
                        }
                    }
                });
                // Returning the default response lets the web view load every resource itself.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(view!=null){
                            LogUtil.d("AAAAAEEEEE","setWebViewClient shouldInterceptRequest -> WebView:"+view.getUrl()+",url:"+url);
                        }
                    }
                });

                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    private void loadUrlWithReferer(WebView view,String url){
        Map<String, String> extraHeaders = new HashMap<>();
        // Each navigation within the store sends the general store URL as its Referer.
        extraHeaders.put("Referer", urlProvider.getStoreUrl());
        view.loadUrl(url, extraHeaders);
    }

    public void handlePurchaseReturn(String url){
        // 处理返回的参数
        String[] paramArray = url.split("http");
        if(paramArray.length > 1){
            String realUrl = paramArray[1];
            // The parameter order is fixed: the first pair holds the product id and the fourth the
            // order parameter, so "abc" and "xyz" come out of the example.
            String[] params = realUrl.split("&");
            // Fewer than four pairs, or a pair without "=", ends the method with no order cached
            // and no billing started.
            if (params.length < 4) {
                return;
            }
            String[] productPair = params[0].split("=");
            String[] orderPair = params[3].split("=");
            if (productPair.length < 2 || orderPair.length < 2) {
                return;
            }
            String productId = productPair[1];
            String orderParam = orderPair[1];

            // 缓存服务器返回的参数
            int userId = XmSystemImpl.getInstance().xmGetCurAccount().getmUserId();
            // The order parameter is stored per user and camera, e.g. SP_KEY_LAST_ORDER_PARAM_42_7
            // for user 42 and camera 7, before any purchase is attempted.
            PrefsUtils.putString(self,"SP_KEY_LAST_ORDER_PARAM_"+ userId+"_"+cameraId,orderParam);
            // 调用谷歌支付
            com.android.billingclient.api.SkuDetails productDetails = findProductDetails(productId);
            // If no product matches, the cached order parameter stays but no billing flow is
            // started.
            if (productDetails == null) {

                return;
            }

            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(productDetails)
                    .build();

            billingClient.launchBillingFlow(self,billingFlowParams);
        }
    }

    private com.android.billingclient.api.SkuDetails findProductDetails(String id) {
        // A null or empty id returns null without scanning; otherwise the first product whose SKU
        // equals the id exactly is returned.
        if (id == null || id.isEmpty()) {
            return null;
        }
        /* 找对应的商品出来 */
        for (com.android.billingclient.api.SkuDetails productDetails : productDetails) {
            String productId = productDetails.getSku();
            if (productId != null && productId.equals(id)) {
                return productDetails;
            }
        }
        return null;
    }



    private void loadPurchasePage() {
        AppLog.log("Cloud_Purchase:load");
        ThreadPoolHolder.execute(new Runnable() {
            @Override
            public void run() {
                // Device lookup and parameter building run on the worker thread; only the load
                // itself is posted back through uiHandler.
                String serverCode =xmSystem.xmFindDevice(cameraId).getmServerCode();
                LogUtil.d("AAAAAEEEEE","=====serverCode=====:"+serverCode);
                String storeUrl = "";
                // The intro URL or the regional store URL is picked by server code, then echoShow
                // and mall4G replace it in that order, so mall4G wins when both are set.
                if (needGuide){
                    storeUrl=urlProvider.getIntroUrl(serverCode);
                } else {
                    storeUrl = urlProvider.getStoreUrlForRegion(serverCode);
                }

                if(echoShow) {
                    storeUrl = "https://store.example:20001/Index/Vas_index";//增值服务
                }

                if(mall4G) {
                    storeUrl = "https://store.example:20001/Index/DCP_index";//4G流量
                }
                // Built here on the worker thread, the parameters become the POST body or, for the
                // intro page, the query string.
                String purchaseParam = buildPurchaseParams();

                final String finalUrl = storeUrl;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The value-added and 4G stores, and the regular store without the guide,
                        // all receive the parameters as a POST body.
                        if(echoShow)
                        {
                            LogUtil.i("AAAAAEEEEE","EchoShowPurchase postUrl:"+finalUrl+"====puachaseParam:"+purchaseParam);
                            viewHolder.webView.postUrl(finalUrl, purchaseParam.getBytes());
                        }
                        else if(mall4G)
                        {
                            LogUtil.i("AAAAAEEEEE","Mall4G postUrl:"+finalUrl+"====puachaseParam:"+purchaseParam);
                            viewHolder.webView.postUrl(finalUrl, purchaseParam.getBytes());

                        }
                        else
                        {
                            if(needGuide){
                                // 引导页面装备url
                                viewHolder.webView.loadUrl(finalUrl+"?"+purchaseParam);

                            } else{
                                LogUtil.d("AAAAAEEEEE","===mWebview.postUrl===");
                                viewHolder.webView.postUrl(finalUrl, purchaseParam.getBytes());
                            }

                            LogUtil.i("AAAAAEEEEE","postUrl:"+finalUrl+"====puachaseParam:"+purchaseParam);
                        }

                    }
                });

            }
        });

    }

    // 证书错误时由用户决定是否继续
    private void handleSslError(final SslErrorHandler handler, String url) {
        final MessageDialog dialog = new MessageDialog(this);
        // The dialog cannot be dismissed, so the SSL request waits until one of its two buttons
        // either cancels or proceeds.
        dialog.setCancelable(false);
        dialog.setMessageRes(R.string.notification_error_ssl_cert_invalid);
        dialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                handler.cancel();
            }
        });

        dialog.setOkButton(R.string.add_device_continue, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                handler.proceed();
            }
        });
        // The dialog is shown through uiHandler, while the handler is settled by the button
        // callbacks.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private String buildPurchaseParams() {
        // The 4G mode sends the flat 15-field query string; every other mode gets the string that
        // the URL provider builds from a ConfigQuery.
        if (mall4G)
            return buildCloudParams();
        else
            return buildDeviceParams();
    }

    // 拼接购买参数
    private String buildCloudParams() {
        String sn =XmSystemImpl.getInstance().xmGetCurAccount().getmUsername();
        int id=cameraId;
        String mDevPara = XmSystemImpl.getInstance().xmFindDevice(cameraId).getmDevPara();
        // 去掉脏数据
        if (mDevPara.startsWith("00000")) {
            mDevPara = mDevPara.substring(5);
        }
        if (mDevPara.startsWith("01111")) {
            mDevPara = mDevPara.substring(5);
        }
        String devicetype =mDevPara;
        String appId="33";
        String l= Locale.getDefault().getLanguage();
        int pagesign=0;
        // Online is sent as 1 or 0 from the OnLine extra; the page sign is always 0 here.
        int online=this.online?1:0;
        String region=XmSystemImpl.getInstance().xmGetUserLoginCountry();
        String uuid=XmSystemImpl.getInstance().xmFindDevice(cameraId).getmUuid();
        String devicename=XmSystemImpl.getInstance().xmFindDevice(cameraId).getmName();
        // The zone is the default time zone's raw offset in seconds, e.g. 28800 for UTC+8
        // (28800000 ms / 1000).
        String zone=(TimeZone.getDefault().getRawOffset() / 1000)+"";
        String imsi=this.imsi;
        String modulesn=this.cgsn;
        String key= DigestUtils.hourKey();
        int user_id=XmSystemImpl.getInstance().xmGetCurAccount().getmUserId();
        // Positional indexes keep the 15 values in fixed order; a missing IMSI or CGSN extra is
        // formatted as "null".
        return String.format("name=%1$s&id=%2$s&devicetype=%3$s&app_id=%4$s&l=%5$s&pageSign=%6$s&online=%7$s&region=%8$s&UUID=%9$s&devicename=%10$s&zone=%11$s&imsi=%12$s&modulesn=%13$s&key=%14$s&user_id=%15$s",
                sn,id,devicetype
                ,appId,l,pagesign
                ,online,region
                ,uuid,devicename,
                zone,imsi,modulesn,key,user_id);
    }

    private String buildDeviceParams() {
        // 设备
        String dev="";
        String code="";
        XmDevice dev2 = xmSystem.xmFindDevice(cameraId);
        // If the camera is not found, the device type stays empty and the server code falls back
        // to "sh".
        if(dev2!=null)
        {
            dev=dev2.getmDevPara();
            // 去掉脏数据
            if (dev.startsWith("00000")) {
                dev = dev.substring(5);
            }
            if (dev.startsWith("01111")){
                dev = dev.substring(5);
            }

            code=dev2.getmServerCode();
        }
        // 服务器编码;若获取不到，传固定字符sh
        if (!StringUtil.isNotEmpty(code)) {
            code = "sh";
        }

        ConfigQuery params= new ConfigQuery();
        params.setId(cameraId);
        params.setDeviceType(dev);
        params.setName(xmSystem.xmGetPlatformUIDForCurUsername());
        params.setAppId(xmSystem.getOSType());
        params.setPageSign(cloudSign);
        // 服务器编码
        params.setMacAddress(code);
        params.setRegion("CN");

        DeviceItem xmDevice = ((DeviceList) MonitorFactory.get("TAG_DEV_MONITOR")).getDeviceByCameraId(cameraId);
        // Online is set only when the monitored device list knows the camera, as 1 when its item
        // is checked and 0 otherwise.
        if (xmDevice != null){
            params.setOnline(xmDevice.isChecked()?1:0);
        }

        params.setMac(dev2.getmUuid());
        params.setDeviceName(dev2.getmName());

        // The URL provider turns the query into the string that loadPurchasePage posts or appends.
        return urlProvider.getPurchaseUrl(params);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is released when the activity is destroyed, and the billing connection is
        // ended only if it reports ready.
        if(viewHolder.webView!=null) {
            viewHolder.webView.destroy();
            viewHolder.webView.stopLoading();
            viewHolder.webView.removeAllViews();
        }

        if(billingClient!= null && billingClient.isReady()){
            billingClient.endConnection();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key down is consumed while the web view has history and otherwise left unhandled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(viewHolder.webView.canGoBack()){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every back key release resets the camera's CloudOrder cache state, sets result 1 and
        // leaves; all key-up events are reported as handled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            xmSystem.xmGetInfoManager(cameraId).xmResetCacheState(XmInfoCacheState.CloudOrder);
            setResult(1);
            onBackPressed();
        }
        return true;
    }
}
