/*
 * Makes a WebView fetch https resources itself over HttpsURLConnection, with a TLS context that
 * accepts a server chain only when every certificate is within its dates and verifies against the
 * public key of an X.509 certificate read from the server.cert asset. The constructor builds that
 * context before any request arrives. Both shouldInterceptRequest overloads hand URLs to
 * fetchResponse, which returns null for non-https so WebView loads them itself. One hard-coded URL
 * skips interception and goes to WebViewCallback on navigation. SSL errors that WebView reports
 * for its own loads open a dialog where the user cancels or proceeds.
 */
package com.pelrelio.myview;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;

import com.nordaren.utils.Logger2;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class PinnedWebViewClient extends WebViewClient {
    Context context;
    WebViewCallback callback;
    private SSLContext sslContext;
    /**
     * fetchResponse uses this method for every request; for POST it writes postBody as the request
     * body.
     */
    private String httpMethod = "GET";
    private String postBody = "";

    /**
     * Stays null if the asset cannot be read or parsed. checkServerTrusted then throws on
     * getPublicKey inside its try, which becomes a CertificateException, so no https fetch
     * completes.
     */
    private X509Certificate certificate;

    private void loadCertificate() {
        try {
            InputStream fromFile = new BufferedInputStream( context.getAssets().open("server.cert"));
            // Create a Certificate Factory for X.509
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // Generate a X509Certificate using the factory and the stream
            certificate = (X509Certificate) cf.generateCertificate(fromFile);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before fetchResponse, which reads sslContext. The null key-manager argument means
     * no client certificate is offered.
     */
    private void initSslContext() {
        // Load certificate
        loadCertificate();


        X509TrustManager x509TrustManager = new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // A null or empty chain throws IllegalArgumentException, not CertificateException.
                if (chain == null) {
                    throw new IllegalArgumentException("checkServerTrusted chain is null");
                }

                if (!(chain.length > 0)) {
                    throw new IllegalArgumentException("checkServerTrusted chain is empty");
                }

                // Every certificate in the chain must be in its validity period and carry a
                // signature that verifies with the pinned key. The first one that fails aborts the
                // check with a CertificateException wrapping the cause.
                for (X509Certificate cert : chain) {
                    try {
                        // Make sure that it hasn't expired.
                        cert.checkValidity();
                        // Verify it against the pinned certificate's public key.
                        final PublicKey key = certificate.getPublicKey();
                        Logger2.info("certKey","chain "+chain.length+" ====getPublicKey== "+key);
                        cert.verify(key);
                    } catch (final Exception e) {
                        // "chain" contains an invalid certificate
                        throw new CertificateException(e);
                    }
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };

        // If TLS setup fails, sslContext stays null. fetchResponse's getSocketFactory call then
        // throws inside its try and returns the empty response.
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new X509TrustManager[]{x509TrustManager}, new SecureRandom());
        } catch (Exception e) {
            sslContext = null;
            e.printStackTrace();
        }
    }

    public PinnedWebViewClient(Context context, WebViewCallback callback){
        this.context = context;
        this.callback = callback;
        initSslContext();
    }

    private WebResourceResponse fetchResponse(Uri url) {
        // Null here tells the caller to let WebView load the URL normally; both
        // shouldInterceptRequest overloads end up with that default for non-https URLs.
        if (!"https".equalsIgnoreCase(url.getScheme())) return null;
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url.toString()).openConnection();

            // Apply the context, with the pinned certificate
            connection.setSSLSocketFactory(sslContext.getSocketFactory());

            // Delegates to the platform default verifier, so the host name is still matched
            // against the server certificate.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String host, SSLSession session) {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(host, session);
                }
            };
            connection.setHostnameVerifier(hostnameVerifier);

            // For POST, output must be enabled before getOutputStream is called below, and
            // setRequestMethod must come before the connection is opened.
            if (httpMethod.equals("POST")) {
                connection.setDoOutput(true);
                connection.setDoInput(true);
            }
            // Only the connect phase is bounded, at 4000 ms; no read timeout is set here.
            connection.setConnectTimeout(4000);
            connection.setRequestMethod(httpMethod);

            if (httpMethod.equals("POST")) {
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                out.print(postBody);
                out.flush();
                out.close();
            }

            // HttpURLConnection throws here for error status codes, which lands in the generic
            // catch.
            InputStream stream = connection.getInputStream();

            String mime = connection.getContentType();
            String encoding = connection.getContentEncoding();

            // Example: "text/html; charset=UTF-8" becomes "text/html". The encoding passed on is
            // the Content-Encoding header, not the charset.
            if (mime != null) {
                if (mime.contains(";")) mime = mime.split(";")[0].trim(); // some times mime includes encoding
                Logger2.info("SSL_PINNING_WEBVIEWS", "Mime: " + mime);
                return new WebResourceResponse(mime, encoding, stream);
            }
        }
        catch (SSLHandshakeException ex) {
            ex.printStackTrace();
            Logger2.info("SSL_PINNING_WEBVIEWS", ex.getLocalizedMessage());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Logger2.info("SSL_PINNING_WEBVIEWS", ex.getLocalizedMessage());
        }

        // Any failure, and any response without a Content-Type, yields a response with null MIME
        // type, encoding and stream rather than null, so the caller's null check does not hand it
        // back to WebView.
        return new WebResourceResponse(null, null, null);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Logger2.debug("XmWebViewClientTAG", "shouldInterceptRequest url:" + url);
        // The hard-coded URL gets the default handling; every other string URL goes through
        // fetchResponse.
        if(url.equals("https://youtu.be/wvWEn7jxoNA")){
            return super.shouldInterceptRequest(view, url);
        }else{
            return fetchResponse(Uri.parse(url));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Logger2.debug("XmWebViewClientTAG", "shouldInterceptRequest request:" + request.getMethod() + " " +request.getUrl());
        // Headers are only logged; fetchResponse sends none of them and uses httpMethod rather
        // than request.getMethod().
        for (String key : request.getRequestHeaders().keySet()) {
            Logger2.debug("XmWebViewClientTAG", "key:" + key + " value:" + request.getRequestHeaders().get(key));
        }
        // On API 21 and above, every URL except the hard-coded one goes through fetchResponse, and
        // only a null result (non-https) falls back to the default.
        if(request.getUrl().toString().equals("https://youtu.be/wvWEn7jxoNA") || Build.VERSION.SDK_INT < 21){
            return super.shouldInterceptRequest(view, request);
        }else{
            WebResourceResponse response = fetchResponse(request.getUrl());
            return (response == null) ? super.shouldInterceptRequest(view, request) : response;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger2.debug("XmWebViewClientTAG", "shouldOverrideUrlLoading url:" + url);
        // Hands the hard-coded URL to the callback instead of loading it. callback is used without
        // a null check here, unlike the SSL cancel path.
        if(url.equals("https://youtu.be/wvWEn7jxoNA")){
            callback.onUrlOverride(url);
            return true;
        }else {
            Logger2.debug("WebViewCilient", "shouldOverrideUrlLoading url:" + url);
            webView.loadUrl(url);
            return true;//返回值是true的时候控制去WebView打开
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The request-based overload below is overridden empty and does not call super, so it
        // never forwards errors to this one.
        Logger2.info("WebProgress","===onReceivedError "+description+" "+errorCode);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        Logger2.info("SslError","==onReceivedClientCertRequest=== ");
        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // Only loads WebView makes itself reach here; fetchResponse failures end inside
        // HttpsURLConnection. setCancelable(false) is set so the handler gets resolved through one
        // of the two buttons.
        Logger2.info("SslError","===== "+error.getPrimaryError());
        MessageDialog dialog = new MessageDialog(context);
        dialog.setCancelable(false);
        dialog.setMessageRes(R.string.notification_error_ssl_cert_invalid);
        dialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                handler.cancel();
                if(callback!=null){
                    callback.onCancel();
                }
            }
        });
        dialog.setOkButton(R.string.add_device_continue, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                handler.proceed();
            }
        });
        dialog.show();
    }

    /**
     * Implemented by the host. onUrlOverride receives the hard-coded URL when the page navigates
     * to it, and onCancel runs after the user cancels the SSL error dialog.
     */
    public interface WebViewCallback{
        void onUrlOverride(String url);
        void onCancel();
    }


}
