/*
 * Process-wide entry point that forwards every NetConfig call to one NetConfigClient. getInstance
 * builds it on first use, so the context and country code of that first call stay in effect and
 * later arguments are ignored. Every call except queryBindJumpLink runs on the caller's thread.
 * queryBindJumpLink is moved to a NetTask so its blocking posts do not hold up the caller.
 */
package com.pelrelio.netconfig;

import android.content.Context;

import com.nordaren.utils.net.NetTask;

import java.util.HashMap;

public class NetConfigManager implements NetConfig {
    private static NetConfigManager instance;

    private NetConfig delegate;

    /**
     * Fixed app store links keyed by region and app; only the "cn_360" and "en_360" entries are
     * read here, as the fallback on error.
     */
    private static HashMap<String, String> urlMap = new HashMap<>();

    static {
        urlMap.put("cn_360", "http://a.app.qq.com/o/simple.jsp?pkgname=com.ipc360");
        urlMap.put("en_360", "https://play.google.com/store/apps/details?id=com.ipc360");
        urlMap.put("cn_sm", "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelrelio");
        urlMap.put("en_sm", "https://play.google.com/store/apps/details?id=com.pelrelio");
    }

    private NetConfigManager(Context ctx, String countryCode) {
        delegate = new NetConfigClient(ctx, countryCode);
    }

    public static synchronized NetConfigManager getInstance(Context ctx, String countryCode) {
        if (instance == null) {
            instance = new NetConfigManager(ctx, countryCode);
        }
        return instance;
    }

    @Override
    public void checkUpgradeInfo(UpgradeCallback callback) {
        delegate.checkUpgradeInfo(callback);
    }

    @Override
    public void checkAppUpgradeInfo(UpgradeCallback callback) {
        delegate.checkAppUpgradeInfo(callback);
    }

    @Override
    public String getStoreUrl() {
        return delegate.getStoreUrl();
    }

    @Override
    public String getStoreUrlForRegion(String region) {
        return delegate.getStoreUrlForRegion(region);
    }

    @Override
    public String getPurchaseUrl(ConfigQuery query) {
        return delegate.getPurchaseUrl(query);
    }

    @Override
    public String getIntroUrl(String region) {
        return delegate.getIntroUrl(region);
    }

    @Override
    public String getManualUrl() {
        return delegate.getManualUrl();
    }

    @Override
    public void queryBindJumpLink(final String mac, final JumpCallback callback) {
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                // The caller's callback runs on the NetTask thread, not on the thread that called
                // this method.
                delegate.queryBindJumpLink(mac, new JumpCallback() {
                    @Override
                    public void onResult(boolean jump, String urlCn, String urlEn) {
                        if (callback != null) {
                            callback.onResult(jump, urlCn, urlEn);
                        }
                    }

                    @Override
                    public void onError() {
                        // An error is reported as a no-jump result carrying the fallback links, so
                        // callers never receive onError; a null callback is skipped.
                        if (callback != null) {
                            callback.onResult(false, urlMap.get("cn_360"), urlMap.get("en_360"));
                        }
                    }
                });
            }
        });
    }
}
