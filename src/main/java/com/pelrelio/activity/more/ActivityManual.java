/*
 * Shows the help manual in a WebView. onCreate picks the title from the "index" intent extra and
 * resolves a NetConfig for the login country. It then builds the manual URL and a form-style
 * parameter string on a background thread and posts them to the WebView through uiHandler. On a
 * TLS error the page continues at once only when the server certificate matches, or is signed by,
 * a certificate in the server.cert asset; otherwise handleSslError asks the user. The back key
 * walks WebView history first, and loadCertificates builds an OkHttp socket factory that trusts
 * the given certificate streams.
 */
package com.pelrelio.activity.more;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import okhttp3.internal.platform.Platform;
import okhttp3.OkHttpClient;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AlertWebChromeClient;
import com.pelrelio.netconfig.NetConfigManager;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.utils.DigestUtils;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.Logger2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class ActivityManual extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Assigned in onCreate before the loader thread starts; getHelpUrl reads it from that thread,
     * so the order in onCreate must be kept.
     */
    private com.pelrelio.netconfig.NetConfig manualConfig;

    /**
     * Holds the "index" intent extra and can be null after onCreate, so each use checks for null;
     * it selects the title, the URL fragment and the index parameter.
     */
    private String index = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        index = getIntent().getStringExtra("index");
        if (index != null && index.equals("Add_Device")) {
            setTitleResWithBack(R.string.video_help);
        } else {
            setTitleResWithBack(R.string.help_manual);
        }

        // Falls back to "CN" when the login country is null or empty, so NetConfigManager always
        // gets a country code.
        String country = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(country)) {
            country = "CN";
        }
        manualConfig = NetConfigManager.getInstance(getActivityContext(),country);

        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.root_webview);
        // The AlertWebChromeClient subclass forwards page progress (0 to 100) to the progress bar
        // and logs the thread that reports it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new AlertWebChromeClient(this) {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                Logger2.trace("WebProgress", "newProgress " + newProgress + " thread " + DebugLog.getThreadInfo());
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger2.d("ActivityManualTAG", "setWebViewClient view.getUrl:" + view.getUrl());
                // The handler must be answered: proceed at once for a bundled or bundled-signed
                // certificate, otherwise the dialog later calls proceed or cancel.
                if (isBundledCertificate(error)) {
                    handler.proceed();
                } else {
                    handleSslError(handler, view.getUrl());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger2.d("ActivityManualTAG", "shouldOverrideUrlLoading request:" + request.getUrl());
                // Only logs, then returns the default result so the WebView loads the link itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger2.d("ActivityManualTAG", "shouldInterceptRequest url:" + url);
                // Returning the default null keeps the WebView's normal network loading; the
                // override only logs.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Logger2.d("ActivityManualTAG", "shouldInterceptRequest request:" + request.getUrl());
                return super.shouldInterceptRequest(view, request);
            }
        });
        // The URL and parameters are built off the main thread, and the load is posted back
        // through uiHandler because WebView methods must run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String manualurl;
                final String manualparam;
                // Examples: "Wireless_mode" gives the manual URL plus "#Wireless_mode" and
                // index=Wireless_mode; "Add_Device" gives the plain URL with index=Add_Device;
                // null, empty or any other value gives the plain URL with an empty index. support
                // is "all" in every case.
                if (index == null || index.equals("")) {
                    manualurl = getHelpUrl();
                    manualparam = buildParams("", "all");
                } else if (index.equals("Wireless_mode")) {
                    manualurl = getHelpUrl() + "#Wireless_mode";
                    manualparam = buildParams(index, "all");
                } else if (index.equals("Add_Device")) {
                    manualurl = getHelpUrl();
                    manualparam = buildParams(index, "all");
                } else {
                    manualurl = getHelpUrl();
                    manualparam = buildParams("", "all");
                }

                Logger2.d("ActivityManualTAG", "mIndex:" + (index != null ? index : ""));
                Logger2.d("ActivityManualTAG", "manualurl:" + manualurl);
                Logger2.d("ActivityManualTAG", "manualparam:" + manualparam);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 5) {
                            // postUrl sends the parameter string as a POST body, encoded with the
                            // platform default charset by getBytes().
                            webView.postUrl(manualurl, manualparam.getBytes());
                        }
                    }
                });

            }
        }).start();

    }

    private String getHelpUrl() {
        return manualConfig.getManualUrl();
    }

    /**
     * Fills seven positional values into a query-string layout without URL-encoding them; e.g.
     * index "Add_Device", language "en" and country "US" give "appname=33&key=<hour
     * key>&lan=en&api_version=Android.33.001&index=Add_Device&support=all&region=US".
     */
    private String buildParams(String index, String support) {
        return String.format("appname=%1$s&key=%2$s&lan=%3$s&api_version=%4$s&index=%5$s&support=%6$s&region=%7$s"
                , "33"
                , DigestUtils.currentHourKey()
                , Locale.getDefault().getLanguage()
                , String.format(String.format("Android.%1$s.001", "33"))
                , index
                , support
                , Locale.getDefault().getCountry());
    }

    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back first steps through the WebView's page history; only when there is none does the
        // default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that stopped before the WebView was found.
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Returns whether the server certificate is the bundled server certificate or is signed by it.
     */
    private boolean isBundledCertificate(SslError error) {
        // A missing error or certificate means nothing can be compared, so the answer is false.
        SslCertificate sslCertificate = error == null ? null : error.getCertificate();
        if (sslCertificate == null) {
            return false;
        }
        InputStream in = null;
        try {
            // The encoded X.509 bytes are read from the state bundle under "x509-certificate";
            // without them the certificate cannot be rebuilt, so the result is false.
            byte[] encoded = SslCertificate.saveState(sslCertificate).getByteArray("x509-certificate");
            if (encoded == null) {
                return false;
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate server = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
            in = getAssets().open("server.cert");
            // server.cert may hold several certificates; each is tried in turn, and the first
            // exact match, or the first whose public key verifies the server certificate while
            // that certificate is within its validity dates, gives true.
            for (Certificate bundled : factory.generateCertificates(in)) {
                if (bundled.equals(server)) {
                    return true;
                }
                // A failed signature check or an expired server certificate throws here and is
                // swallowed, so the loop moves on to the next bundled certificate.
                try {
                    server.verify(bundled.getPublicKey());
                    server.checkValidity();
                    return true;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        } finally {
            // The asset stream is closed on every path, including the early returns from inside
            // the loop.
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Lets the user decide whether to continue with a server certificate that is not the bundled one.
     */
    private void handleSslError(final SslErrorHandler handler, final String loadUrl) {
        {
            // The dialog cannot be dismissed without a choice, so the handler always gets either
            // cancel or proceed from one of the two buttons.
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
            // Showing is posted to uiHandler so the dialog appears on the UI thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }


    /**
     * Sets a socket factory on the builder that trusts the given certificates.
     */
    private OkHttpClient.Builder loadCertificates(OkHttpClient.Builder builder,
                                          InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // An empty PKCS12 store from the "BC" provider; load(null) initialises it with no
            // entries.
            KeyStore keystore = KeyStore.getInstance("PKCS12","BC");
            keystore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Aliases are "0", "1", … in the order the streams are given, and each stream is
                // closed once its certificate is read.
                String certificateAlias = Integer.toString(index++);
                keystore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            SSLContext context = SSLContext.getInstance("TLS");
            // The trust managers are built from this keystore alone, so only the given
            // certificates act as trust anchors for the returned factory.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keystore);
            context.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            SSLSocketFactory socketFactory = context.getSocketFactory();

            // Platform.get().trustManager pulls the trust manager back out of the socket factory,
            // as OkHttp's builder needs both.
            builder.sslSocketFactory(socketFactory, Platform.get().trustManager(socketFactory));
        } catch (Exception e) {
            // On any failure the stack trace is printed and the builder is returned without the
            // new factory.
            e.printStackTrace();
        }
        return builder;

    }
}
