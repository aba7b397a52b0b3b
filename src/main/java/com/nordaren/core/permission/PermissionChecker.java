/*
 * Chain of checkers: check runs this link's rule and then passes the request to the next link. The
 * first refusal ends the chain with false.
 */
package com.nordaren.core.permission;

/**
 * 权限验证器
 */

public abstract class PermissionChecker {

    protected abstract boolean checkPermission(PermissionRequest request);

    private PermissionChecker next = null;

    /**
     * Returns the argument, not this, so a.setNext(b).setNext(c) builds the chain a→b→c.
     */
    public PermissionChecker setNext(PermissionChecker next) {
        this.next = next;
        return next;
    }

    public boolean check(PermissionRequest  request) {
        if (!checkPermission(request)) {
            return false;
        }
        if (next != null)
        {
            return  next.check(request);
        }
        return true;
    }
}
