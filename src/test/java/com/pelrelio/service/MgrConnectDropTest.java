package com.pelrelio.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The manager connection drops and stays down: after a minute of retries the home screen asks to log in again. */
@RunWith(RobolectricTestRunner.class)
public class MgrConnectDropTest {
    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void dropBringsReLoginDialog() throws Exception {
        AppWorld.start();
        String account = AppWorld.register("secret12");
        AppWorld.login(account, "secret12");
        V2MainActivity main = Screens.build(V2MainActivity.class, new Intent(AppWorld.app(), V2MainActivity.class)).get();
        // The service is built from the intent the app itself started, so it runs with the app's
        // extras.
        Robolectric.buildService(XmMgrServerConnectService.class, ServiceWorld.started(XmMgrServerConnectService.class)).create();
        // This lets the service connect before the drop.
        AppWorld.idleFor(500);

        ShadowXmSysApi.setMgrReachable(false);
        AppWorld.waitFor("the drop", () -> !AppWorld.sdk().isXmMgrConnected());
        // the SDK's watcher signs in again each second; a minute later it gives up
        String text = main.getString(R.string.the_mgr_connect_out_of_time);
        // No dialog may show during the first 59 seconds of retries.
        for (int s = 0; s < 59; s++) {
            oneSecond();
            assertNull("dialog after " + s + " s", shown(text));
        }
        // Up to three more seconds of slack: the dialog must appear between 59 and 62 s.
        for (int s = 0; s < 3 && shown(text) == null; s++) {
            oneSecond();
        }
        Dialog dialog = shown(text);
        assertTrue(dialog != null);

        dialog.findViewById(R.id.dialog_ok).performClick();
        AppWorld.idle();
        // OK on the dialog logs out, leaving no current account.
        assertNull(AppWorld.sdk().xmGetCurAccount());
    }

    /** The dialog showing that text, else null. */
    static Dialog shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.dialog_content_id);
            // toString is needed because the message may be a spanned CharSequence.
            if (d.isShowing() && message != null && text.equals(message.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    /** A second of the clock, with the SDK's sign-in worker let run. */
    private static void oneSecond() throws InterruptedException {
        // Ten 100 ms steps of main-looper time. The 5 ms real sleep lets the SDK's worker thread,
        // which does not run on the looper, make its attempt.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }
}
