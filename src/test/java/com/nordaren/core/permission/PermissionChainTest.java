package com.nordaren.core.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmPermissonAction;

import org.junit.Test;

/** The chain XmSystemImpl builds: the demo check first, then the shared-device owner check. */
public class PermissionChainTest {
    /**
     * Checks run in this order: the demo check first, then the owner check.
     */
    private final PermissionChecker chain = new DemoPermissionChecker();

    {
        chain.setNext(new OwnerPermissionChecker());
    }

    private boolean allowed(boolean demo, int ownerType, XmPermissonAction action) {
        // Only the demo flag and the owner type vary between cases; the other account values are
        // the same every time.
        XmAccount account = new XmAccount("user", "", 0, 0, 1);
        account.setDemo(demo);
        XmDevice device = new XmDevice();
        device.setmOwnerType(ownerType);
        return chain.check(new PermissionRequest(action, account, device));
    }

    @Test
    public void demoAccountsAndSharersAreRefusedTheirActions() {
        // A non-demo account on an owned device (owner type 0) may talk.
        assertTrue(allowed(false, 0, XmPermissonAction.Ctrl_Talk));
        // A demo account is refused talk even on an owned device.
        assertFalse(allowed(true, 0, XmPermissonAction.Ctrl_Talk));
        // shared with owner type 1: may talk, may not rename
        assertTrue(allowed(false, 1, XmPermissonAction.Ctrl_Talk));
        assertFalse(allowed(false, 1, XmPermissonAction.Set_ModifyDeviceName));
        // owner type 2 is refused talk too
        assertFalse(allowed(false, 2, XmPermissonAction.Ctrl_Talk));
    }
}
