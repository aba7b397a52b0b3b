package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordaren.core.view.widget.timeline.TimeLineView;
import com.nordaren.core.view.widget.timeline.TimeRange;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.main.devicelist.DeviceListFragment;
import com.pelrelio.monitor.MonitorFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The play tests' world: a phone on Wi-Fi with the wall clock and an SD card, storage and
 * microphone allowed; an account logged in with one camera bound (Hall unless named); the app's
 * home screen opened on its device list.
 */
class PlayWorld {
    static final String HALL = "PWCAM0A1B2C3D4E5F";
    /** A camera whose firmware has cloud storage (V3.08.10 on). */
    static final String GARAGE = "PWCAM7A8B9C0D1E2F";
    String account;
    int cameraId;
    V2MainActivity main;
    /**
     * Every controller open() built, in opening order. close() ends them newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    PlayWorld() throws Exception {
        this(HALL);
    }

    PlayWorld(String camera) throws Exception {
        // Sets the device's wall clock to the host's time, so System.currentTimeMillis agrees with
        // it when the tests work out days and alarm times.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // 1,000,000 blocks with 500,000 free and available, so the card is half empty.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        ConnectivityManager cm = (ConnectivityManager) AppWorld.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi, subtype 0, available and connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppWorld.start();
        // Register, log in, then bind: the camera is bound to the account that was just logged in.
        account = AppWorld.register("secret1");
        AppWorld.login(account, "secret1");
        cameraId = AppWorld.bindCamera(camera);
        // Granted before any screen opens, so capture, record and talk find the permissions
        // already held.
        shadowOf(AppWorld.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the main screen and waits until the device list shows the camera as online (R.string.online) or offline. */
    View openDeviceList(int state) throws Exception {
        // Kept in main: tapCamera reuses it, and close() waits on its list and monitor.
        main = open(V2MainActivity.class, null);
        final String text = main.getString(state);
        // One-element array, so the lambda can hand the found view out.
        final View[] play = new View[1];
        AppWorld.waitFor("the camera in the list, " + text, () -> {
            View root = main.getWindow().getDecorView();
            View status = find(root, R.id.dev_online_text);
            play[0] = find(root, R.id.vPlay);
            // Ready only when the play button is shown and the status reads the wanted text.
            return play[0] != null && status instanceof TextView && text.contentEquals(((TextView) status).getText());
        });
        return play[0];
    }

    /** Taps the camera in the list (the home screen opened first if it is not yet); returns the screen it asked to start. */
    Intent tapCamera() throws Exception {
        // With no home screen yet, it opens one and waits for the camera to show online.
        View item = main == null ? openDeviceList(R.string.online) : find(main.getWindow().getDecorView(), R.id.vPlay);
        SystemClock.sleep(600); // a tap, not a double tap (SafeClickListener)
        item.performClick();
        AppWorld.idle();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
        // only newer starts.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Opens the live view as the device list starts it, and waits until it plays. */
    V2DevicePlayActivity openLiveView() throws Exception {
        Intent next = tapCamera();
        assertEquals(V2DevicePlayActivity.class.getName(), next.getComponent().getClassName());
        // The started screen is not run by itself here; it is built from the intent the list made.
        V2DevicePlayActivity play = open(V2DevicePlayActivity.class, next);
        AppWorld.waitFor("live play", () -> AppWorld.sdk().xmGetRealplayController().isPlaying());
        return play;
    }

    /** The screen the given one asked to start (waits for it). */
    static Intent started(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        AppWorld.waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Leaves a screen with the back key, as the user does, and lets it end. */
    void back(Activity screen) throws Exception {
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppWorld.waitFor("the screen finished", screen::isFinishing);
        // A finishing screen is taken through pause, stop and destroy here, so close() later skips
        // it as destroyed.
        for (ActivityController<?> c : opened) {
            if (c.get() == screen) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Opens a screen (with the intent its caller made); close() ends it. */
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * After a test: the play screens end (their play stops there), then the SDK's login ends (the
     * SDK's Java side is one for all tests of the JVM), which the home screen answers by dropping
     * its device monitor. The home screen is left finished, not destroyed: destroying it fails in
     * its list's detach (requests/base.md).
     */
    void close() throws Exception {
        if (main != null) {
            // the device list's cloud query (1.5 s after the list loads) reads the home screen and
            // the login: it must be through before they end (requests/devicelist.md)
            Object list = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof DeviceListFragment).findFirst().orElse(null);
            // A missing list fragment means there is nothing to wait for. cloudResults becoming
            // non-null marks the query as done.
            AppWorld.waitFor("the cloud query", () -> list == null || ReflectionHelpers.getField(list, "cloudResults") != null);
        }
        // Newest first. The home screen is skipped and left finished, as the class comment says.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.get(i).get() != main && !opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        // Lets the destroyed screens' posted work run before the logout.
        AppWorld.idleFor(200);
        // Logs out only if a login is still current.
        if (AppWorld.sdk().xmGetCurAccount() != null) {
            AppWorld.sdk().xmLogout();
        }
        if (main != null) {
            // Only an opened home screen drops the monitor, so without one there is nothing to
            // wait for.
            AppWorld.waitFor("the monitor dropped", () -> MonitorFactory.get("TAG_DEV_MONITOR") == null);
        }
    }

    /** True when a toast showed that text (a plain one, or one of the app's toast layout). */
    static boolean toasted(int resId) {
        String text = AppWorld.app().getString(resId);
        // Plain toasts are found by text. Custom-layout ones are checked below.
        if (ShadowToast.showedToast(text)) {
            return true;
        }
        for (Toast toast : shadowOf(AppWorld.app()).getShownToasts()) {
            View view = toast.getView();
            // The toast's view is either a TextView itself or holds one as android.R.id.message.
            // Toasts with no view are skipped.
            View message = view instanceof TextView ? view : view == null ? null : view.findViewById(android.R.id.message);
            if (message instanceof TextView && text.contentEquals(((TextView) message).getText())) {
                return true;
            }
        }
        return false;
    }

    static TimeLineView timeline(Activity screen) {
        // Reads the TimeLineView kept in XmTimeLineView's private field "timeline".
        return ReflectionHelpers.getField(screen.findViewById(R.id.play_timeline), "timeline");
    }

    /** The record ranges the screen's timeline shows, as {begin, end} in ms. */
    static List<long[]> ranges(Activity screen) {
        List<long[]> list = new ArrayList<>();
        // Held for the whole walk over getSignRects, and released in finally even if a field read
        // throws.
        TimeLineView.signRectsLock.lock();
        try {
            for (TimeLineView.SignRect r : timeline(screen).getSignRects()) {
                TimeRange range = ReflectionHelpers.getField(r, "timeRange");
                // Ranges with no begin time are skipped. toMillis(false) takes the Time's DST flag
                // into account.
                if (range.beginTime != null) {
                    list.add(new long[]{range.beginTime.toMillis(false), range.endTime.toMillis(false)});
                }
            }
        } finally {
            TimeLineView.signRectsLock.unlock();
        }
        return list;
    }

    static boolean shows(Activity screen, long ms) {
        for (long[] r : ranges(screen)) {
            // Both ends count as inside.
            if (r[0] <= ms && ms <= r[1]) {
                return true;
            }
        }
        return false;
    }

    /** Yesterday at that hour, local time. */
    static Calendar yesterdayAt(int hour) {
        Calendar day = Calendar.getInstance();
        // On the first of a month this falls in the last month, which is why pickDay handles that
        // month.
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Picks a day of this or the last month in the timeline's calendar. */
    static void pickDay(Activity screen, Calendar day) {
        screen.findViewById(R.id.vSelectTime).performClick();
        PopupWindow popup = shadowOf(AppWorld.app()).getLatestPopupWindow();
        pickDay((ViewGroup) popup.getContentView(), day);
    }

    /** Picks a day of this or the last month in a calendar. */
    static void pickDay(ViewGroup calendar, Calendar day) {
        // Compares months only. A day outside the current month is taken to be in the last one,
        // and the first child of the calendar's first child is clicked once before the day is
        // picked.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        }
        findDay(calendar, day.get(Calendar.DAY_OF_MONTH)).performClick();
    }

    private static View findDay(View v, int dayOfMonth) {
        // Day cells are TextViews tagged with an Integer day of the month. The first match, depth
        // first, wins.
        if (v instanceof TextView && Integer.valueOf(dayOfMonth).equals(v.getTag())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findDay(((ViewGroup) v).getChildAt(i), dayOfMonth);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view of that id under v, else null. */
    static View find(View v, int id) {
        // Depth-first search; the first shown view with the id wins.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
