/*
 * Robolectric tests of the upgrade dialog that the home screen shows from the fetched
 * configuration's app version. setUp records WebStub's current config version and logs in;
 * tearDown closes all screens and restores that version, so a test that changes it does not affect
 * the others. The first test follows the dialog's OK button to the About screen. The second steps
 * through versions 1.9, 1.10 and 1.11 using restartHome, which clears NetConfigManager's singleton
 * and waits for a fresh upgrade check. shown finds a visible dialog by its title.
 */
package com.pelrelio.netconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.webstub.WebStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The app-upgrade notes of the configuration the app fetches, on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {
    /**
     * Matched against each dialog's title view by shown.
     */
    private static final String TITLE = "New app version";
    /**
     * The server's config version before each test: tearDown restores it and the first test builds
     * its expected message from it.
     */
    private String version;

    @Before
    public void setUp() throws Exception {
        AppWorld.start();
        version = WebStub.start().configVersion();
        String account = AppWorld.register("secret12");
        AppWorld.login(account, "secret12");
    }

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
        WebStub.start().setConfigVersion(version);
    }

    @Test
    public void newerVersionShowsUpgradeDialogLeadingToAbout() throws Exception {
        V2MainActivity main = home();
        AppWorld.waitFor("the upgrade dialog", () -> shown(TITLE) != null);
        Dialog dialog = shown(TITLE);
        assertEquals("Version " + version + " of the app is out.\r\nGet it from the store.",
                ((TextView) dialog.findViewById(R.id.dialog_content_id)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        // The OK click starts About directly, and getNextStartedActivity returns that intent.
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAbout.class.getName(), about.getComponent().getClassName());
        // With a default of 0, a missing extra fails the check against 1.
        assertEquals(1, about.getIntExtra("Upgrade_FROM_MAIN", 0));
    }

    /** Each new version's notes show once; "don't remind me again" ends them. */
    @Test
    public void notesShowOncePerNewerVersion() throws Exception {
        WebStub.start().setConfigVersion("1.9");
        home();
        AppWorld.waitFor("the 1.9 notes", () -> shown(TITLE) != null);
        // Dismissed without a choice, so only the once-per-version rule keeps it from showing
        // again.
        shown(TITLE).dismiss();

        restartHome();
        // No wait is needed here, because restartHome has already waited for the check to finish.
        assertNull("same version", shown(TITLE));

        // As plain text "1.10" sorts before "1.9", so the dialog expected below shows that
        // versions are compared by number, part by part.
        WebStub.start().setConfigVersion("1.10");
        restartHome();
        Dialog dialog = shown(TITLE);
        assertEquals("Version 1.10 of the app is out.\r\nGet it from the store.",
                ((TextView) dialog.findViewById(R.id.dialog_content_id)).getText().toString());
        // After cancel even the newer 1.11 shows nothing, which makes cancel the "don't remind me
        // again" choice.
        dialog.findViewById(R.id.dialog_cancel).performClick();

        WebStub.start().setConfigVersion("1.11");
        restartHome();
        assertNull("not reminded again", shown(TITLE));
    }

    /** The app starts again (its configuration client is the process's) and opens the home screen, which asks for the notes. */
    private static void restartHome() throws Exception {
        // Clearing the private static instance makes getInstance build a new client, as a new
        // process would.
        ReflectionHelpers.setStaticField(NetConfigManager.class, "instance", null);
        home();
        final CompletableFuture<Boolean> fetched = new CompletableFuture<>();
        // This check serves only to learn when a fetch has ended; its result is ignored.
        NetConfigManager.getInstance(AppWorld.app(), "CN").checkAppUpgradeInfo(new NetConfig.UpgradeCallback() {
            @Override
            public void onResult(boolean needChange, String title, String content) {
                fetched.complete(needChange);
            }

            @Override
            public void onError() {
                // Completes with null, so an error also ends the wait instead of running to the
                // timeout.
                fetched.complete(null);
            }
        });
        // Waits at most 20 s; a TimeoutException fails the test.
        fetched.get(20, TimeUnit.SECONDS);
        // Gives the home screen 200 ms of idle time to put up its own dialog.
        AppWorld.idleFor(200);
    }

    /** The home screen as the login screen opens it. */
    private static V2MainActivity home() {
        return Screens.build(V2MainActivity.class, new Intent(AppWorld.app(), V2MainActivity.class)).get();
    }

    /** The dialog showing with that title, else null. */
    static Dialog shown(String title) {
        // getShownDialogs includes dialogs already dismissed, so isShowing is checked as well.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.dialog_title);
            // contentEquals compares against the title's CharSequence, which need not be a String.
            if (d.isShowing() && t != null && title.contentEquals(t.getText())) {
                return d;
            }
        }
        return null;
    }
}
