package com.nordaren.core.sysInterface;

/**
 * Audio switch and stream password of a player.
 */
public interface IXmPlayerCtrl {
    /**
     * Open and close report success, and isPlayAudioOpen gives the current state.
     */
    boolean openPlayAudio();

    boolean closePlayAudio();

    boolean isPlayAudioOpen();

    boolean setSecurityPsw(String securityPwd);

    boolean setOwnerAccount(int owner, String accountName);
}
