/*
 * One Robolectric test, run under the Shanghai default zone, registers and logs in an account,
 * then calls CloudStoreUtil.deleteAccount for an unregistered account and for the real one. It
 * checks that the deletion reached the SDK's shadow, and that logging in again then fails with an
 * XmErrInfo. tearDown puts back the zone saved when the test instance was built.
 */
package com.pelrelio.biz.cloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.util.AccountNameCodec;
import com.pelrelio.AppWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The pay server's cancellation behind deleting the account (the "Me" tab's way: UserCenterTest). */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void payServerCancellationRetriesWithTheOtherKey() throws Exception {
        // the phone keeps China time: the pay server refuses its first key
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        AppWorld.start();
        String account = AppWorld.register("secret12");
        AppWorld.login(account, "secret12");

        // An account that was never registered yields false, so the true on the next line is not
        // returned for every call.
        assertFalse(CloudStoreUtil.deleteAccount("nobody@example.com", false));
        assertTrue(CloudStoreUtil.deleteAccount(account, false));
        assertFalse(ShadowXmSysApi.hasAccount(AccountNameCodec.encode(account)));
        // Logged out first, so the login below is a fresh attempt with the deleted account's
        // credentials.
        AppWorld.sdk().xmLogout();
        AppWorld.Answer<XmAccount> login = new AppWorld.Answer<>();
        AppWorld.sdk().xmAmazonLogin(account, "secret12", null, 0, login);
        // await blocks until the login answers; an XmErrInfo rather than an XmAccount means the
        // account is gone.
        assertTrue(login.await() instanceof XmErrInfo);
    }
}
