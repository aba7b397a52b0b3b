package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * What a person does on the app's screens, for the tests of every area: open the screen an Intent
 * names, follow the screen one starts, type, tap a dialog's button, read the latest toast; the
 * login screen with the region chosen, and logging in there. The screens a test opens here are
 * closed after it (closeAll).
 */
public class Screens {
    /**
     * This list is static, so it outlives each test; closeAll must empty it or the next test would
     * close these screens again.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Creates, starts and resumes that screen with that Intent; closeAll closes it after the test. */
    public static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume. Recording the controller is
        // what lets closeAll end the screen.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    /** Creates, starts and resumes the screen the Intent names, with that Intent. */
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The Intent must name a component. The class is loaded from that name, so only explicit
        // Intents can be opened here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) build(cls, intent).get();
        // Idles so that what the screen posts while resuming has run before the caller looks at
        // it.
        AppWorld.idle();
        return activity;
    }

    /**
     * After a test (@After of every test that opens screens through build/open): the background
     * work its screens queued on the app's serial executor (NetTask.execute, e.g. the device list's
     * cloud query 1.5 s after a refresh) ends while they are up, the screens close as the system
     * ends them, and what closing queued ends too, so that nothing of the test runs in the next one.
     */
    public static void closeAll() throws Exception {
        try {
            // Drains first, so tasks queued while the screens were up end before the screens are
            // destroyed under them.
            drainTasks();
            // Screens close newest first, so a screen goes before the one that opened it.
            for (int i = opened.size() - 1; i >= 0; i--) {
                opened.get(i).close();
            }
            // Closing can queue more work, so the executor is drained a second time.
            drainTasks();
        } finally {
            // Cleared in finally, so a failing close does not leave controllers for the next test.
            opened.clear();
        }
    }

    private static void drainTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order. Once this countDown has run, every
        // task queued before it has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        AppWorld.waitFor("the screens' background tasks", () -> done.getCount() == 0);
    }

    /** The next screen the app started (from any screen), skipping Intents with no component; fails when none. */
    public static Intent started(Class<? extends Activity> expected) {
        Intent intent;
        // Intents with no component are skipped. A started Intent without a class cannot be the
        // screen expected.
        do {
            intent = shadowOf(AppWorld.app()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertNotNull("no screen started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the app starts a screen (with a component); returns its Intent, else fails. */
    public static Intent waitStarted(Class<? extends Activity> expected) throws Exception {
        // A one-slot array carries the Intent out of the lambda, which can capture only
        // effectively final locals.
        final Intent[] got = new Intent[1];
        AppWorld.waitFor(expected.getSimpleName() + " started", () -> {
            Intent i = shadowOf(AppWorld.app()).getNextStartedActivity();
            // Each check uses up the Intents it reads, so those without a component are not seen
            // again.
            while (i != null && i.getComponent() == null) {
                i = shadowOf(AppWorld.app()).getNextStartedActivity();
            }
            got[0] = i;
            return i != null;
        });
        assertEquals(expected.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    /** Hands the result a finished screen set to the screen that started it with that Intent. */
    public static void returnResult(Activity finished, Activity caller, Intent started) {
        assertTrue(finished.isFinishing());
        // The finished screen's result code and Intent are delivered to the caller, as the system
        // would on return.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppWorld.idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so that the work the click posted to the main looper runs before the caller
        // checks.
        AppWorld.idle();
    }

    /** Taps OK on the dialog shown last. */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Only a dialog whose layout has R.id.dialog_ok can be confirmed here.
        dialog.findViewById(R.id.dialog_ok).performClick();
        AppWorld.idle();
    }

    /** True when a shown TextView under that view has exactly that text. */
    public static boolean shows(View v, String text) {
        // isShown is false when this view or any parent is not visible, so hidden text never
        // counts.
        if (v == null || !v.isShown()) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of the toast shown last, or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        // A toast built with its own view has no text in ShadowToast. The text is then read from
        // that view, or from its android.R.id.message child.
        if (text == null && toast.getView() != null) {
            View v = toast.getView();
            TextView tv = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(android.R.id.message);
            text = tv == null ? null : tv.getText().toString();
        }
        return text;
    }

    /** Waits until the latest toast shows that string. */
    public static void waitToast(final int res) throws Exception {
        final String want = AppWorld.app().getString(res);
        // The description is built once, before the wait, so it names the toast shown when the
        // wait began.
        AppWorld.waitFor("toast \"" + want + "\" (latest: " + toast() + ")", () -> want.equals(toast()));
    }

    /**
     * The login screen as the guide or splash opens it, on a phone whose region (China) was
     * chosen on an earlier start (ActivityCountryChoice keeps it under this key), and where the
     * home screen's app-upgrade notes were answered "not remind again".
     */
    public static LoginActivity loginScreen() throws Exception {
        // commit writes before returning, so the login screen reads these values when it is
        // created.
        AppWorld.app().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit()
                .putString("keyCountryPolitical", "CN").putBoolean("UPGRADE_APP", true).commit();
        return open(new Intent(AppWorld.app(), LoginActivity.class));
    }

    /** Logs in on the login screen with that account and password; returns the home screen it opens. */
    public static V2MainActivity logIn(LoginActivity login, String account, String password) throws Exception {
        type(login, R.id.et_login_account, account);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login_login);
        return open(waitStarted(V2MainActivity.class));
    }

    /** Tries to log in with that account and password; waits for the toast that refuses it. */
    public static void logInRefused(LoginActivity login, String account, String password, int toast) throws Exception {
        type(login, R.id.et_login_account, account);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login_login);
        waitToast(toast);
        // the SDK's login task logs its end after the toast
        AppWorld.idleFor(500);
    }
}
