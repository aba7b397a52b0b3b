package com.pelrelio.netconfig;

/**
 * Contract for update checks, store and manual links, purchase query strings, and the bind jump
 * lookup.
 */
public interface NetConfig {
    interface JumpCallback {
        void onResult(boolean jump, String urlCn, String urlEn);

        void onError();
    }

    interface UpgradeCallback {
        void onResult(boolean needChange, String title, String content);

        void onError();
    }

    void checkUpgradeInfo(UpgradeCallback callback);

    /**
     * The app's own upgrade notes from the same configuration ("applog"), answered as
     * checkUpgradeInfo answers the camera firmware's ("devlog").
     */
    void checkAppUpgradeInfo(UpgradeCallback callback);

    String getStoreUrl();

    String getIntroUrl(String region);

    String getStoreUrlForRegion(String region);

    String getPurchaseUrl(ConfigQuery query);

    String getManualUrl();

    /**
     * Implementations may block on the network, so callers should not invoke this from the UI
     * thread.
     */
    void queryBindJumpLink(String mac, JumpCallback callback);
}
