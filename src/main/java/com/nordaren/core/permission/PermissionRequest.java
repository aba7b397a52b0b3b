package com.nordaren.core.permission;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmPermissonAction;

/**
 * Bundles the action, the account and an optional device for the checkers. It has no setters, so
 * its values are fixed once built. The two-argument constructor leaves device null.
 */
public class PermissionRequest {

    private XmPermissonAction action;
    private XmAccount account;
    private XmDevice device;

    public PermissionRequest() {

    }

    public PermissionRequest( XmPermissonAction action, XmAccount account) {
        this.action = action;
        this.account = account;
    }
    public PermissionRequest(XmPermissonAction action, XmAccount account, XmDevice device) {
        this.action = action;
        this.account = account;
        this.device = device;
    }

    public XmPermissonAction getAction() {
        return action;
    }

    public XmAccount getAccount() {
        return account;
    }

    public XmDevice getDevice() {
        return device;
    }
}
