package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmSecurityEvent;

/**
 * Security (stream password) events of a player.
 */
public interface OnSecurityListener {
    /**
     * Registered through INordaRenCtrl.xmAddSecurityListener on a player.
     */
    void onSecurityNotify(XmSecurityEvent event);
}
