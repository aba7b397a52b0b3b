package com.nordaren.core.sysInterface;

/**
 * Play state, stop and security listeners shared by the real play and playback controllers.
 */
public interface INordaRenCtrl extends IXmPlayerCtrl, IXmSecurityPlayCtrl {
    boolean xmStop(int playId);

    boolean isPlaying();

    boolean isPlayProcessing();

    /**
     * Pass the same listener object to remove as was added.
     */
    boolean xmAddSecurityListener(OnSecurityListener listener);

    boolean xmRemoveSecurityListener(OnSecurityListener listener);

    void clearSecurityPsw();
}
