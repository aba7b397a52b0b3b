/*
 * Test helpers that drive the IoT screens the way a user would, from the device list to the
 * screens it opens and back. socketAndLamp must run first, main() then builds the main activity,
 * and the open and tap steps each end by running the main looper (AppWorld.idle or waitFor) so the
 * next step sees settled views. started() takes the next started Intent from Robolectric's shadow
 * queue and builds that activity with the same Intent, so its extras arrive as the app sent them.
 * find() and rows() search the shown view tree and the list rows in order.
 */
package com.pelrelio.activity.iot;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrelio.AppWorld;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.HomeWorld;
import com.pelrelio.activity.main.V2MainActivity;

import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/**
 * The IoT tests' world (AppWorld: an account with the socket and the lamp of stubs/devices.json
 * bound) and the steps from the device list to the screens it opens and back (opened through
 * Screens: the tests close them with Screens.closeAll).
 */
class IotWorld {
    /**
     * Passed to AppWorld.bindIot; the list rows are found by display name ("Lamp"), not by these
     * ids.
     */
    static final String SOCKET = "PWIOT5A6B7C8D9E0F";
    static final String LAMP = "PWIOT1A2B3C4D5E6F";

    /** A registered account logged in, the socket and the lamp bound to it. */
    static void socketAndLamp() throws Exception {
        // Called before AppWorld.start, so whatever it sets is in place when the app starts.
        HomeWorld.onWifi();
        // a phone used by touch: no view holds the focus until touched
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AppWorld.start();
        // The returned account and the same password are passed straight to login.
        String account = AppWorld.register("secret12");
        AppWorld.login(account, "secret12");
        AppWorld.bindIot(SOCKET);
        AppWorld.bindIot(LAMP);
    }

    /**
     * Built through Screens so that Screens.closeAll closes it; the list fills after the build,
     * and returning earlier would leave find() with no "Lamp" row in openFromList.
     */
    static V2MainActivity main() throws Exception {
        final V2MainActivity main = Screens.build(V2MainActivity.class, new Intent(AppWorld.app(), V2MainActivity.class)).get();
        AppWorld.waitFor("the device list", () -> find(main.getWindow().getDecorView(), "Lamp") != null);
        return main;
    }

    /** The lamp's control screen opened from the device list, on its white-light page. */
    static IotControlActivity lampScreen(V2MainActivity main) throws Exception {
        // Waits until the tagged fragment is visible and laid out with a nonzero width, so views
        // inside it can be tapped at once.
        IotControlActivity lamp = openFromList(main, "Lamp", IotControlActivity.class);
        shown(lamp, "IotLampBrightFragment");
        return lamp;
    }

    /** Renames the device through its settings screen's rename dialog. */
    static void rename(IotSettingActivity settings, String name) throws Exception {
        // The click opens a dialog, so ShadowDialog's latest dialog is that rename dialog; an
        // earlier dialog would be returned if the click opened none.
        settings.findViewById(com.pelrelio.R.id.vRename).performClick();
        android.app.Dialog rename = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) rename.findViewById(com.pelrelio.R.id.vDeviceName)).setText(name);
        rename.findViewById(com.pelrelio.R.id.vOk).performClick();
        // The rename is applied asynchronously, so the settings label is polled until it shows the
        // new name.
        AppWorld.waitFor("the new name", () -> name.contentEquals(
                ((TextView) settings.findViewById(com.pelrelio.R.id.vDeviceName)).getText()));
    }

    /** The shown view holding exactly that text, else null. */
    static TextView find(View v, String text) {
        // isShown is false for every view under a hidden parent, so a hidden subtree is skipped
        // entirely.
        if (!v.isShown()) {
            return null;
        }
        // contentEquals compares characters, so styled (Spanned) text matches as well as a plain
        // String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth first in child order: if the text appears twice, the earlier one in the tree
            // wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The list row of that device name, clicked as a user taps it; the screen it opened. */
    static <T extends Activity> T openFromList(V2MainActivity main, String name, Class<T> screen) {
        View row = find(main.getWindow().getDecorView(), name);
        assertNotNull(name + " not in the list", row);
        // The matched label may not handle clicks itself, so the walk climbs to the enclosing
        // dev_play view; without such an ancestor it runs past the decor view and the cast fails.
        while (row.getId() != com.pelrelio.R.id.dev_play) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppWorld.idle();
        return started(main, screen);
    }

    /** The screen `from` started last, created and shown with the Intent it got. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so each call sees the
        // following start, or null once none is left.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        // The assertion message is the class that was actually started.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(screen.getName()));
        T opened = Screens.build(screen, next).get();
        AppWorld.idle();
        return opened;
    }

    /** Hands a finished screen's result back to the screen that started it for result. */
    static void returnTo(Activity parent, Activity child) {
        // child.isFinishing() is true only after the child called finish(), which is when its
        // result is set.
        assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
        ShadowActivity s = shadowOf(child);
        // The child was built with the Intent the parent started, so passing child.getIntent()
        // lets the shadow match it to the parent's request and deliver the child's result code and
        // data.
        shadowOf(parent).receiveResult(child.getIntent(), s.getResultCode(), s.getResultIntent());
        AppWorld.idle();
    }

    /** A finger put down and lifted at (x, y) of that view, then the time a single tap waits for. */
    static void tap(View v, float x, float y) {
        // Both events share downTime t, and the up comes 50 ms after the down, as a quick finger
        // would.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the looper clock 400 ms so that delayed single-tap callbacks run before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A tap in the middle of that view. */
    static void tap(View v) {
        // The centre in view coordinates: a 480 by 80 view is tapped at (240, 40).
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** The fragment of that tag, once it is shown. */
    static Fragment shown(final FragmentActivity activity, final String tag) throws Exception {
        AppWorld.waitFor(tag, () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isVisible() && f.getView() != null && f.getView().getWidth() > 0;
        });
        // The fragment is looked up again after idling, so the instance returned is the one under
        // the tag at that moment.
        AppWorld.idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The window of the dialog fragment shown under that tag. */
    static View dialog(FragmentActivity activity, String tag) {
        AppWorld.idle();
        // The cast fails if the tag names a fragment that is not a DialogFragment; a null lookup
        // fails the assertion below.
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, d);
        return d.getDialog().getWindow().getDecorView();
    }

    /** Taps the row at that position of the list in that window (rows' vItemAll). */
    static void tapRow(View window, int position) {
        androidx.recyclerview.widget.RecyclerView list = window.findViewById(com.pelrelio.R.id.vRecyclerView);
        // The position counts in adapter order, as returned by rows().
        rows(list).get(position).findViewById(com.pelrelio.R.id.vItemAll).performClick();
        AppWorld.idle();
    }

    /** Sets that hour and minute in the time dialog under that tag and confirms it. */
    static void pickTime(FragmentActivity activity, String tag, int hour, int minute) {
        View window = dialog(activity, tag);
        // Hour and minute are set on the picker directly, with no typing, before OK is clicked.
        android.widget.TimePicker picker = window.findViewById(com.pelrelio.R.id.vTimePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        window.findViewById(com.pelrelio.R.id.vOk).performClick();
        AppWorld.idle();
    }

    /** The rows of a list, laid out all at once, in their order. */
    static List<View> rows(androidx.recyclerview.widget.RecyclerView list) {
        // Exact 480 by 4000 px specs lay out every row that fits in 4000 px; with 50 rows of 100
        // px, rows past the 40th would get no view holder and the loop below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }
}
