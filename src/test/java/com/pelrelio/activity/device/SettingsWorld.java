package com.pelrelio.activity.device;

import static com.pelrelio.activity.main.HomeWorld.row;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaren.core.model.XmDevice;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.HomeWorld;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.MonitorFactory;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings screens' world: an account that has bound cameras of stubs/devices.json, the device
 * list's monitor built as the main screen builds it after login (V2MainActivity
 * loadDeviceListFromServer), and the screens reached as the app reaches them: the hub with the
 * extras the device list passes (DeviceListFragment.openDeviceSetting), the others from their rows.
 */
public class SettingsWorld {
    public static final String PASSWORD = "secret123";
    /** Cameras of stubs/devices.json: an older one, a newer one with a lamp, one with PIR (combined alarm), a low-power one, the base station. */
    public static final String HALL = "PWCAM0A1B2C3D4E5F";
    public static final String PORCH = "PWCAM1A2B3C4D5E6F";
    public static final String YARD = "PWCAM2B3C4D5E6F7A";
    public static final String SHED = "PWCAM3C4D5E6F7A8B";
    public static final String BASE_STATION = "PWBS0123456789AB";

    /** Each screen opened from another: the request that started it, for handing its result back. */
    private static final Map<Activity, ShadowActivity.IntentForResult> requests = new IdentityHashMap<>();
    public static String account;

    /** A fresh account that has bound these cameras, and the list's monitor; returns the first camera id. */
    public static int screens(String... uuids) throws Exception {
        int first = own(uuids);
        listMonitor();
        return first;
    }

    /** A fresh account, logged in, that has bound these cameras; returns the first camera id. */
    public static int own(String... uuids) throws Exception {
        AppWorld.start();
        account = AppWorld.register(PASSWORD);
        AppWorld.login(account, PASSWORD);
        int first = 0;
        for (String uuid : uuids) {
            int id = AppWorld.bindCamera(uuid);
            first = first == 0 ? id : first;
        }
        return first;
    }

    /** The device list's monitor, as V2MainActivity registers it from the account's device list. */
    public static DeviceMonitor listMonitor() throws Exception {
        AppWorld.Answer<List<XmDevice>> got = new AppWorld.Answer<>();
        AppWorld.sdk().xmGetDeviceListParall(got);
        @SuppressWarnings("unchecked")
        List<XmDevice> devs = (List<XmDevice>) got.await();
        DeviceMonitor.saveDeviceListLocal(AppWorld.app(), devs);
        DeviceMonitor mon = new DeviceMonitor(DeviceMonitor.buildDeviceList(AppWorld.app(), devs), AppWorld.app());
        MonitorFactory.register("TAG_DEV_MONITOR", mon);
        return mon;
    }

    public static DeviceMonitor monitor() {
        return MonitorFactory.get("TAG_DEV_MONITOR");
    }

    /** The home screen as the login screen opens it, once its device list shows that many rows. */
    public static V2MainActivity home(final int rows) throws Exception {
        final V2MainActivity main = open(V2MainActivity.class, new Intent(AppWorld.app(), V2MainActivity.class));
        AppWorld.waitFor(rows + " rows in the device list", () -> HomeWorld.list(main).getChildCount() == rows);
        return main;
    }

    /** The hub that the settings action of that camera's row opens. */
    public static DeviceSettingActivity hubFromList(final V2MainActivity main, final String name) throws Exception {
        AppWorld.waitFor(name + " online", () -> row(main, name) != null
                && "Online".contentEquals(((TextView) row(main, name).findViewById(R.id.dev_online_text)).getText()));
        row(main, name).findViewById(R.id.vSetting).performClick();
        return started(main, DeviceSettingActivity.class);
    }

    /** The camera hub with the extras DeviceListFragment.openDeviceSetting passes. */
    public static DeviceSettingActivity hub(int cameraId) throws Exception {
        Intent intent = new Intent(AppWorld.app(), DeviceSettingActivity.class);
        Bundle data = new Bundle();
        data.putInt("device_camera_id", cameraId);
        intent.putExtras(data);
        DeviceSettingActivity hub = open(DeviceSettingActivity.class, intent);
        settle();
        return hub;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Screens.build(type, intent).get();
    }

    /** Lets the SDK's tasks and the screen's handlers finish. */
    public static void settle() throws InterruptedException {
        AppWorld.idleFor(600);
    }

    /** Clicks the view of that id and opens the screen it starts; the screen must be of that type. */
    public static <T extends Activity> T click(final Activity from, int id, Class<T> type) throws Exception {
        View v = from.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        return started(from, type);
    }

    /** Clicks the view of that id inside a part of the screen (e.g. a list row); the screen starts the next one. */
    public static <T extends Activity> T click(View part, int id, Activity screen, Class<T> type) throws Exception {
        View v = part.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        return started(screen, type);
    }

    /** Opens the screen that activity has started (waits for it). */
    public static <T extends Activity> T started(final Activity from, Class<T> type) throws Exception {
        final ShadowActivity shadow = shadowOf(from);
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppWorld.waitFor(type.getSimpleName() + " started", () -> (next[0] = shadow.getNextStartedActivityForResult()) != null);
        assertTrue("started " + next[0].intent.getComponent(), next[0].intent.getComponent().getClassName().equals(type.getName()));
        T screen = open(type, next[0].intent);
        requests.put(screen, next[0]);
        settle();
        return screen;
    }

    /** Closes the screen with its back key and hands its result to the screen that opened it. */
    public static void back(Activity screen, Activity opener) throws Exception {
        screen.onBackPressed();
        settle();
        handOver(screen, opener);
    }

    /** Hands the result of a screen that has closed to the screen that opened it for a result. */
    public static void handOver(Activity screen, Activity opener) throws Exception {
        assertTrue(screen.getClass().getSimpleName() + " closed", screen.isFinishing());
        ShadowActivity.IntentForResult request = requests.remove(screen);
        if (opener != null && request != null && request.requestCode >= 0) {
            ShadowActivity s = shadowOf(screen);
            shadowOf(opener).receiveResult(request.intent, s.getResultCode(), s.getResultIntent());
            settle();
        }
    }

    /** A finger's tap at (x, y) of the view. */
    public static void tap(View v, float x, float y) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A tap in the middle of the view (a switch toggles). */
    public static void tap(View v) throws Exception {
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A tap on the dot of that level (0-based) of a level scroll. */
    public static void tapLevel(View levels, int level) throws Exception {
        tap(levels, dotX(levels, level), levels.getHeight() * 7 / 10f);
    }

    /** The centre of a level view's dot, as it draws it. */
    public static float dotX(View levels, int level) {
        int padding = ReflectionHelpers.getField(levels, "padding");
        int step = ReflectionHelpers.getField(levels, "stepWidth");
        int dot = ReflectionHelpers.getField(levels, "dotSize");
        return padding + (step + dot) * level;
    }

    /** The centre of a level view's indicator circle, as it draws it. */
    public static float indicatorX(View levels) {
        float left = ReflectionHelpers.getField(levels, "indicatorLeft");
        float right = ReflectionHelpers.getField(levels, "indicatorRight");
        return (left + right) / 2;
    }


    /** Every text the screen shows now, one per line. */
    public static String shown(Activity a) {
        StringBuilder b = new StringBuilder();
        texts(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    public static String shown(View v) {
        StringBuilder b = new StringBuilder();
        texts(v, b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog shown last, waiting for it. */
    public static Dialog dialog() throws Exception {
        AppWorld.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the latest (input) dialog and presses its OK button. */
    public static void answer(String input) throws Exception {
        Dialog d = dialog();
        if (input != null) {
            ((EditText) d.findViewById(R.id.dialog_content_id)).setText(input);
        }
        d.findViewById(R.id.dialog_ok).performClick();
        settle();
    }

    /** Ends what the world started for one test: the screens (and their background work). */
    public static void end() throws Exception {
        requests.clear();
        Screens.closeAll();
    }
}
