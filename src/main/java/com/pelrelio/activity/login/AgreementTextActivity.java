/*
 * Shows a server-hosted text document, such as the software agreement, privacy policy, cloud terms
 * or voice-access terms, in a WebView. onCreate calls onLoadCancel, which works out the server URL
 * and the query values, configures the WebView, and then calls loadAgreement to fetch the page.
 * The host names saved in shared preferences replace the built-in URLs. The choice between the
 * domestic and global URL comes from the login country, or from the device language when no login
 * country is set. The "from_key" intent extra selects both the title and the file type. TLS errors
 * go to handleSslError: the load continues only when the presented certificate matches the bundled
 * server.cert asset; otherwise a blocking dialog lets the user cancel it.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.internal.platform.Platform;
import okhttp3.OkHttpClient;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AlertWebChromeClient;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class AgreementTextActivity extends BaseActivity {

    private WebView webView;
    private String serverUrl = "";
    /**
     * Default document URLs, overwritten in onLoadCancel when the saved preference JSON supplies
     * the webcn and weben hosts.
     */
    private String cnFileUrl = "https://203.0.113.10:20443/Index/showFile";
    private String globalFileUrl = "https://203.0.113.20/Index/showFile";
    private String fileType = "";
    private ProgressBar progressBar;
    private String country = "";
    private TextView agreementText;
    private String language = "";
    private int appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_text);
        onLoadCancel();
    }

    /**
     * Joins the four values without URL encoding. For example, fileType "provision", country "cn",
     * language "en" and appId 33 give "filetype=provision&nation=cn&lan=en&appid=33". A null
     * country is appended as the text "null".
     */
    private String buildQuery() {
        StringBuffer sb = new StringBuffer();
        sb.append("filetype=").append(fileType).append("&nation=").append(country).append("&lan=").append(language).append("&appid=").append(appId);
        return sb.toString();
    }

    private void onLoadCancel() {
        setClickableById(R.id.btn_bar_back);
        agreementText = (TextView) findViewById(R.id.agreement_text);
        // The preference file name is the fixed prefix plus the app tag, so each app tag reads its
        // own saved host JSON.
        SharedPreferences sp = getSharedPreferences("__XM_SDK_SP" + AppUtils.getAppTag(this), MODE_PRIVATE);
        String jsonStr = sp.getString("__XM_SDK_IP_SP", "");

        // An empty string means no hosts were saved, so the default URLs stay in place.
        if(!TextUtils.isEmpty(jsonStr)){
            try{
                JSONObject json = new JSONObject(jsonStr);
                String webcn = json.getString("webcn");
                String weben = json.getString("weben");
                cnFileUrl = "https://" + webcn + "/Index/showFile";
                globalFileUrl = "https://" + weben + "/Index/showFile";
            }catch (Exception e){
                // If the JSON fails to parse or lacks either key, the stored value is cleared
                // synchronously, so later launches skip the bad data and use the defaults.
                sp.edit().putString("__XM_SDK_IP_SP", "").commit();
            }
        }

        // The login country is compared case-insensitively with "cn"; only when it is null does
        // the device language decide, with any language containing "zh" choosing the domestic URL.
        if (xmSystem.xmGetUserLoginCountry() != null) {
            if (xmSystem.xmGetUserLoginCountry().toLowerCase().equals("cn")) {
                this.serverUrl = this.cnFileUrl;
            } else {
                this.serverUrl = this.globalFileUrl;
            }
        } else {
            LogUtil.Logger2.d("LoginActivityTAG", "Locale Language:" + Locale.getDefault().getLanguage());
            if (Locale.getDefault().getLanguage().contains("zh")) {
                this.serverUrl = this.cnFileUrl;
            } else {
                this.serverUrl = this.globalFileUrl;
            }
        }
        country = xmSystem.xmGetUserLoginCountry();
        String server = xmSystem.xmGetServerCode();
        language = this.getResources().getConfiguration().locale.getLanguage();
        String app = "33";
        // appId is parsed from the string "33" and sent as the appid query parameter.
        appId = Integer.valueOf(app);
        Intent intent = getIntent();
        String value = intent.getStringExtra("from_key");
        // An unrecognised or missing "from_key" leaves fileType empty and the title unchanged, and
        // the request is still sent with "filetype=".
        if ("from_agreement".equals(value)) {
            setTitleRes(R.string.software_agreement);
            this.fileType = "provision";
        } else if ("from_privacy".equals(value)) {
            setTitleRes(R.string.privacy_policies);
            this.fileType = "pravicy";
        } else if ("cloudterms".equals(value)) {
            setTitleRes(R.string.cloud_introduction);
            this.fileType = "cloudterms";
        } else if ("echo".equals(value) || "google".equals(value) || "tmall".equals(value)) {
            setTitleRes(R.string.voice_access);
            this.fileType = value;
        }
        LogUtil.Logger2.d("AAAAAEEEEE", "canshu:" + fileType + ", " + country + ", " + server + ", " + language + ", " + app);

        final ScrollView agreememtTxt = (ScrollView) findViewById(R.id.sl_text);
        LinearLayout agreementWeb = (LinearLayout) findViewById(R.id.ll_webview);
        // The plain-text ScrollView is hidden and the web container shown, so the document is
        // shown only through the WebView.
        agreememtTxt.setVisibility(View.GONE);
        agreementWeb.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new AlertWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //动态的获取到加载的进度进行网页加载动画
                progressBar.setProgress(newProgress);
                LogUtil.Logger2.d("AAAAAEEEEE", "setWebChromeClient view.getUrl:" + view.getUrl() + ",newProgress:" + newProgress);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LogUtil.Logger2.d("webview", message + " -- From line " + lineNumber + " of " + sourceID);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links are reloaded in this WebView with serverUrl as the Referer
                // header. Any other scheme is handed to the system as an ACTION_VIEW intent, and a
                // failure such as no matching app is ignored. Returning true in both cases stops
                // the WebView from loading the URL on its own.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    LogUtil.Logger2.d("AAAAAEEEEE", "setWebViewClient url:" + url);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Referer", serverUrl);
                    view.loadUrl(url, map);
                    return true;
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    LogUtil.Logger2.d("AAAAAEEEEE", "setWebViewClient url:" + url);
                    startActivity(intent);
                }catch (Exception e){

                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.Logger2.d("AAAAAEEEEE", "setWebViewClient view.getUrl:" + view.getUrl());
                handleSslError(handler, view.getUrl(), error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                // These callbacks can run off the main thread, so logging of view.getUrl() is
                // posted to uiHandler, because WebView methods must be called on the UI thread.
                // Returning the superclass result lets the request proceed normally.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            LogUtil.Logger2.d("AAAAAEEEEE", "shouldInterceptRequest -> WebView:" + view.getUrl() + ",WebResourceRequest:" + String.valueOf(request));
                        }
                    }
                });
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            LogUtil.Logger2.d("AAAAAEEEEE", "shouldInterceptRequest -> WebView:" + view.getUrl() + ",url:" + url);
                        }
                    }
                });
                return super.shouldInterceptRequest(view, url);
            }
        });

        loadAgreement();
    }

    private void loadAgreement() {
        // The worker thread only posts to uiHandler, so buildQuery and loadUrl both run on the UI
        // thread, after onCreate has set every query field.
        Thread reqThread = new Thread(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String url = serverUrl;
                        String query = buildQuery();
                        LogUtil.Logger2.d("AAAAAEEEEE", "GET:" + serverUrl + "?" + query);
                        webView.loadUrl(serverUrl + "?" + query);
                    }
                });
            }
        });
        reqThread.start();
    }

    /**
     * The builder is non-null whenever server.cert opens, because configureSsl returns it even
     * when its own setup fails. The actual accept decision therefore rests on
     * isBundledCertificate.
     */
    private void handleSslError(final SslErrorHandler handler, String url, SslError error) {
        // Check for server.cert
        OkHttpClient.Builder builder = null;
        try {
            InputStream is1 = getAssets().open("server.cert");
            // Build SSL context
            InputStream[] is = {is1};
            builder = configureSsl(new OkHttpClient.Builder(), is);
        } catch (IOException e) {
        }
        if (builder != null && isBundledCertificate(error)) {
            handler.proceed();
        } else {
            // The dialog cannot be dismissed by back or outside touch and has only a cancel
            // button, so the pending load stays paused until the user cancels it.
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setCancelable(false);
            dialog.setMessageRes(R.string.notification_error_ssl_cert_invalid);
            dialog.setCancelButton(R.string.cancel, new CancelCallback() {
                @Override
                public void onCancel() {
                    handler.cancel();
                }
            });
            uiHandler.post(new Runnable() {
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    // Only the certificate shipped in the assets is accepted without asking the user
    private boolean isBundledCertificate(SslError error) {
        // SslCertificate.getX509Certificate exists only from Android Q (API 29), so older devices
        // never accept the error and always get the dialog.
        if (error == null || error.getCertificate() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        X509Certificate presented = error.getCertificate().getX509Certificate();
        if (presented == null) {
            return false;
        }
        try (InputStream is = getAssets().open("server.cert")) {
            // Certificate.equals compares the encoded forms, so only a byte-identical copy of the
            // bundled certificate passes.
            return presented.equals(CertificateFactory.getInstance("X.509").generateCertificate(is));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a PKCS12 key store from the Bouncy Castle provider, adds each stream as a trusted
     * certificate under the aliases "0", "1" and so on, closes each stream, and installs a TLS
     * socket factory backed by that store on the builder. Any exception is printed, and the
     * builder is returned without the socket factory.
     */
    private OkHttpClient.Builder configureSsl(OkHttpClient.Builder builder, InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            // Loading with a null stream initialises an empty key store, which is required before
            // entries can be added.
            keyStore.load(null);

            // load the certificates
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                try {
                    if (certificate != null) certificate.close();
                } catch (IOException e) {
                }
            }

            // Create an SSL context to use the certificates
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            SSLSocketFactory factory = sslContext.getSocketFactory();
            builder.sslSocketFactory(factory, Platform.get().trustManager(factory));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder;
    }

    @Override
    public void onClick(View v) {
        // The back button in the title bar behaves like the system back key.
        if (v.getId() == R.id.btn_bar_back) {
            onBackPressed();
        }
    }
}
