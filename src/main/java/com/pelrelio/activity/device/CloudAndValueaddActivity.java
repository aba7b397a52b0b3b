/*
 * Shows a cloud-storage or value-added service page for one camera by POSTing form parameters
 * straight into a WebView, with no login step. onCreate reads the source flag, camera id, cloud
 * information and online state from the launching intent, and closes at once if a required one is
 * missing. setupViews wires the back button, a progress bar and the WebView clients. It then
 * builds the request body on a NetTask thread and hands it back through uiHandler, so postUrl runs
 * on the main thread. Back presses move through the WebView history before leaving the activity.
 */
package com.pelrelio.activity.device;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import http.SslUtil;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AlertWebChromeClient;
import com.pelrelio.myview.PinnedWebViewClient;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.DigestUtils;
import com.nordaren.utils.log.Logger;
import com.nordaren.utils.net.NetTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;


/**
 * @说明 云存储详情和增值服务页面(特殊： 不做登录，打开页面直接post数据)
 */

public class CloudAndValueaddActivity extends BaseActivity {

    /**
     * Chooses which body the page load sends: 1 builds the full device and account string, any
     * other non-zero value sends only the page number, and 0 (the extra was absent) closes the
     * activity.
     */
    private int sourceFlag;//由intent过来的flag
    private ProgressBar progressBar;
    private WebView webView;
    private XmCloudInformation cloudInfo;
    private int cameraId;
    /**
     * Sent as online=1 or online=0 by buildPostParams, and stays false when the intent does not
     * carry the extra.
     */
    private boolean isOnline = false; // 设备的在线状态

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_cloud_and_valueadd);
        sourceFlag = getIntent().getIntExtra("CloudAndValueaddActivityFlag", 0);
        cameraId = getIntent().getIntExtra("CloudAndValueaddActivityCameraid", 0);
        cloudInfo = (XmCloudInformation) getIntent().getSerializableExtra("CloudAndValueaddActivityDate");
        isOnline = getIntent().getBooleanExtra("CloudAndValueaddActivityIsOnline", false);

        // Zero and null are what the getIntExtra and getSerializableExtra defaults give, so this
        // catches a launch without the required extras; returning here keeps setupViews from
        // running with a null cloudInfo.
        if(sourceFlag == 0 || cameraId == 0 || cloudInfo == null) {
            finish();
            return;
        }

        setupViews();
    }

    private void setupViews() {
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.vProgress);

        webView = (WebView) findViewById(R.id.vWebView);

        webView.getSettings().setJavaScriptEnabled(true);

        // The chrome client keeps the AlertWebChromeClient behaviour through the super call and
        // also mirrors load progress into the bar.
        webView.setWebChromeClient(new AlertWebChromeClient(this) {
           @Override
           public void onProgressChanged(WebView view, int newProgress) {
               super.onProgressChanged(view, newProgress);
               // WebChromeClient reports progress from 0 to 100, and each value is written
               // straight to the bar with no scaling.
               progressBar.setProgress(newProgress);
               Logger.debug("WebProgress", "newProgress " + newProgress + " thread " + DebugLog.threadInfo());
           }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Logger.info("AAAAAEEEEE", "setWebViewClient view.getUrl:"+view.getUrl());
                handleSslError(handler,view.getUrl());
            }
        });


        // Its onCancel callback closes the activity and plays the exit animation, so cancelling
        // from this client leaves the page entirely rather than just stopping the load.
        final PinnedWebViewClient pinnedClient = new PinnedWebViewClient(this, new PinnedWebViewClient.WebViewCallback() {
            @Override
            public void onCancel() {
                finish();
                overrideExitAnim();
            }

            @Override
            public void onUrlOverride(String url) {

            }
        });
        // Calling setWebViewClient again replaces the client set above, so requests are handled by
        // pinnedClient from here on.
        webView.setWebViewClient(pinnedClient);

        // 加载页面
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                // Reading the URL and building the parameters reads account and device data
                // through xmSystem, and this is done on the NetTask thread; the WebView itself is
                // only touched in the runnable posted to uiHandler below.
                final String postUrl = cloudInfo.getURL();
                final String postParam;
                // Example: with flag 1 and URL_set 2 the full string is sent with pageSign=2,
                // while flag 2 with URL_set 2 sends just page=2.
                if (sourceFlag == 1) {
                    postParam = buildPostParams(cloudInfo.getURL_set());
                } else {
                    postParam = buildPageParam(cloudInfo.getURL_set());
                }
                Logger.info("CloudAndValueaddActivityTAG", "url:" + postUrl + ", param:" + postParam);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // postUrl sends the parameter bytes as the body of a POST to the cloud
                        // URL, and the WebView loads the page that the server returns.
                        webView.postUrl(postUrl, postParam.getBytes());
                    }
                });
            }
        });
    }

    private void handleSslError(final SslErrorHandler handler, String url) {
        //组装证书信息
        SslUtil.Builder sslBuilder = null;
        try {
            sslBuilder = installCertificates(new SslUtil.Builder(), getAssets().open("server.cert"));
        } catch (IOException e) {
        }

        if(sslBuilder != null) {
            handler.proceed();
        }
        else {
            //证书无效，弹出一个对话框，需要用户确认
            final MessageDialog dialog = new MessageDialog(this);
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

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    /**
     * Reads each stream as an X.509 certificate into an empty in-memory PKCS12 key store from the
     * BC provider. It closes every stream after reading it, then sets a TLS socket factory on the
     * builder, using trust managers that are built over that store.
     */
    private SslUtil.Builder installCertificates(SslUtil.Builder sslBuilder, InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            // Loading with null creates an empty store; a KeyStore must be loaded before
            // setCertificateEntry can be called on it.
            keyStore.load(null);

            int index = 0;
            for(int mi = 0, count = certificates.length; mi < count ; ++mi) {
                InputStream certificate = certificates[mi];
                // Aliases are the position in the argument list, so three streams are stored under
                // "0", "1" and "2".
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                try {
                    if(certificate != null) {
                        certificate.close();
                    }
                } catch (IOException closeError) {
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            sslBuilder.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sslBuilder;
    }

    /**
     * 构建获取云存储和增值服务URL所需的参数
     */
    private String buildPostParams(int pageSign) {
        // 用户
        String name = xmSystem.xmGetCurAccount().getmUsername();
        // 设备ID
        int id = cameraId;
        // 设备型号
        String devType = xmSystem.xmFindDevice(cameraId).getmDevPara();
        // 去掉前5位
        if (devType.startsWith("00000")) {
            // Each check removes the first five characters, so 00000XYZ becomes XYZ. Both checks
            // run in turn, so 0000001111XYZ loses the first prefix, then the second, and ends as
            // XYZ.
            devType = devType.substring(5);
        }
        if (devType.startsWith("01111")) {
            devType = devType.substring(5);
        }
        // 语言
        String language = Locale.getDefault().getLanguage();
        // 在线状态
        int status = isOnline ? 1 : 0;
        // 用户国家
        String userCountry = xmSystem.xmGetUserLoginCountry();
        // MAC地址，用作uuid
        String mac = xmSystem.xmFindDevice(cameraId).getmUuid();
        // 设备名字
        String devName = xmSystem.xmFindDevice(cameraId).getmName();
        // 时区
        int zone = TimeZone.getDefault().getRawOffset() / 1000;
        // 加密key
        String key = DigestUtils.currentHourKey();

        // Gives Android.33.001; the same "33" literal is also sent as the partner value.
        String apiVersion = String.format("Android.%1$s.001", "33");

        String param = null;

        try {
            // Only name and devicename are URL-encoded in UTF-8; the other eleven values go into
            // the body unchanged, in the order of their numbered %n$s slots.
            param = String
                    .format("name=%1$s&id=%2$s&devicetype=%3$s&partner=%4$s&l=%5$s&pageSign=%6$s&online=%7$s&region=%8$s&mac=%9$s&devicename=%10$s&zone=%11$s&key=%12$s&api_version=%13$s",
                            URLEncoder.encode(name, "UTF-8"), id, devType,
                            "33", language, pageSign, status, userCountry, mac,
                            URLEncoder.encode(devName, "UTF-8"), zone, key, apiVersion);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The result is null only when encoding throws, because param is assigned solely inside
        // the try.
        return param;
    }
    /**
     * Builds the short body used when sourceFlag is not 1; for example, page 3 gives page=3.
     */
    private String buildPageParam(int page) {
        String param = String.format("page=%s",page);
        return param;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key first steps back through pages the WebView has visited, and only leaves the
        // activity once there is no history left.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is still null when onCreate finished before setupViews ran, hence the check;
        // destroy releases the WebView's resources when the activity goes away.
        if(webView != null) {
            webView.destroy();
        }
    }
}
