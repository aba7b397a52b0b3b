package com.pelrelio.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device-list, alarm, album and push tests' world: an account logged in through the SDK with
 * the cameras it names bound, on a phone with the wall clock, an SD card, Wi-Fi and storage
 * permission; the home screen (V2MainActivity) opened as the login screen opens it (through
 * Screens: the tests close it with Screens.closeAll).
 */
public class HomeWorld {
    /**
     * These uuids are bound by the device-list tests. The list names HALL "Hall" and BASE_STATION
     * "Base station".
     */
    public static final String HALL = "PWCAM0A1B2C3D4E5F";
    public static final String BASE_STATION = "PWBS0123456789AB";
    public static final String DOOR = "PWCAM5E6F7A8B9C0D";
    public static final String POND = "PWCAM6F7A8B9C0D1E";
    public static final String PASSWORD = "secret12";
    public String account;
    /** The camera ids of the bound cameras, in the order given. */
    public List<Integer> cameraIds = new ArrayList<>();
    public ActivityController<V2MainActivity> controller;
    public V2MainActivity main;

    public HomeWorld(String... uuids) throws Exception {
        // The phone's clock is set to the JVM's wall clock, so times the app stamps and file dates
        // fall on the real today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The external storage has 1,000,000 blocks, 500,000 of them free and available: half the
        // card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // Network and permissions are set before AppWorld.start, so the app sees them from the
        // start.
        onWifi();
        shadowOf(AppWorld.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppWorld.start();
        account = AppWorld.register(PASSWORD);
        AppWorld.login(account, PASSWORD);
        for (String uuid : uuids) {
            // Ids are added in the order of uuids, so cameraIds.get(0) belongs to the first uuid
            // given.
            cameraIds.add(AppWorld.bindCamera(uuid));
        }
    }

    /** The phone is on Wi-Fi (Robolectric's default network is mobile data). */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) AppWorld.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state, type Wi-Fi, subtype 0, available, state connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the home screen on its device list and waits until the list shows that many rows. */
    public V2MainActivity open(final int rows) throws Exception {
        // It is built through Screens, so Screens.closeAll finishes it.
        controller = Screens.build(V2MainActivity.class, new Intent(AppWorld.app(), V2MainActivity.class));
        main = controller.get();
        // the phone's task list has the home screen on top (Robolectric's ActivityManager reports no task)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main, V2MainActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // This polls laid-out children, not the adapter count, so the rows are drawn when it
        // returns.
        AppWorld.waitFor(rows + " rows in the device list", () -> list().getChildCount() == rows);
        return main;
    }

    public RecyclerView list() {
        return list(main);
    }

    public static RecyclerView list(V2MainActivity main) {
        return main.findViewById(R.id.vAlarmList);
    }

    /** The device list's row that shows that name, else null. */
    public View row(String name) {
        return row(main, name);
    }

    /** The device list's row of that home screen that shows that name, else null. */
    public static View row(V2MainActivity main, String name) {
        RecyclerView list = list(main);
        // Only laid-out children are searched. A row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.dev_name);
            // name must not be null. contentEquals compares with the CharSequence as shown.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger pulls that home screen's device list down from its top and lets go: its pull-to-refresh. */
    public static void pullToRefresh(V2MainActivity main) throws Exception {
        SuperSwipeRefreshLayout pull = main.findViewById(R.id.vRefreshLayout);
        // The pull begins only once no refresh is running, so each pull starts from an idle list.
        AppWorld.waitFor("the last refresh done", () -> !pull.isRefreshing());
        // Events 50 ms apart at x 100: down at y 10, then a drag of 390 px to y 400, held there,
        // then up.
        float[] ys = {10, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
        }
        // Idling lets the refresh the release starts begin running.
        AppWorld.idle();
    }

    /** Taps the home screen's tab of that index (0 cameras, 1 album, 2 alarms, 3 me). */
    public void openTab(int index) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(index).performClick();
        AppWorld.idle();
    }

    /** The first shown view under v with that id whose subtree shows that text (text null: any), else null. */
    public static View find(View v, int id, String text) {
        // Hidden views are skipped with their whole subtree. The search is depth-first in child
        // order.
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v.getId() == id && (text == null || Screens.shows(v, text))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the dialog shown last shows that string; returns it. */
    public static Dialog waitDialog(int res) throws Exception {
        final String text = AppWorld.app().getString(res);
        AppWorld.waitFor("a dialog \"" + text + "\"", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A dialog that is shown last but already dismissed does not count.
            return d != null && d.isShowing() && Screens.shows(d.getWindow().getDecorView(), text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the app starts a screen; returns its Intent. */
    public static Intent waitStarted(Class<?> screen) throws Exception {
        final Intent[] got = new Intent[1];
        AppWorld.waitFor(screen.getSimpleName() + " started", () -> {
            Intent i;
            // This drains the started-activity queue. Intents for other screens or with no
            // component are consumed and lost to later calls.
            do {
                i = shadowOf(AppWorld.app()).getNextStartedActivity();
            } while (i != null && (i.getComponent() == null || !screen.getName().equals(i.getComponent().getClassName())));
            got[0] = i;
            return i != null;
        });
        return got[0];
    }

    /** The stored alarms of that camera for the logged-in account. */
    public static List<DbXmAlarm> storedAlarms(int cameraId) {
        List<DbXmAlarm> list = DbAccessor.getAlarmDao(AppWorld.app()).queryAllByUserIdAndCameraId(AppWorld.sdk().xmGetCurAccount().getmUserId(), cameraId);
        // A null from the DAO becomes an empty list, so callers can iterate without a check.
        return list == null ? new ArrayList<DbXmAlarm>() : list;
    }
}
