package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.main.devicelist.DeviceListFragment;
import com.pelrelio.widget.qrcode.core.QRCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test support for the add-device flows: the app opened on the device list of a logged-in account,
 * and the screens that one screen starts opened in turn, each screen's result handed back to the
 * one that started it as the system would.
 */
public class AddFlow {
    public static final String PASSWORD = "secret12";
    /**
     * Each screen opened by next() maps to three things: the screen that started it, its request
     * code or null, and its controller. back() and returnTo() read these.
     */
    private static final Map<Activity, Object[]> callers = new HashMap<>();

    /** The home Wi-Fi of stubs/devices.json ("wifi"). */
    public static final String HOME = "home";
    public static final String HOME_PASSWORD = "homepass1";

    /** A fresh account logged in (with the cameras of those uuids bound) and the app opened on its device list; the phone on the home Wi-Fi, location on, camera and location allowed. */
    public static V2MainActivity main(String... bound) throws Exception {
        // Cleared so screens left from an earlier test get no results.
        callers.clear();
        // The network, permissions and location are set before the SDK starts and the screen is
        // built, so both see them from their first check.
        phoneOn(HOME, "02:00:00:00:aa:01", "192.0.2.1");
        shadowOf(AppWorld.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LocationManager location = (LocationManager) AppWorld.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppWorld.start();
        String account = AppWorld.register(PASSWORD);
        AppWorld.login(account, PASSWORD);
        for (String uuid : bound) {
            AppWorld.bindCamera(uuid);
        }
        // the country the user confirmed at the app's first start (ChoiseCountryCode)
        AppWorld.app().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putString("keyCountryPolitical", "CN").commit();
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        // Half a second on both clocks lets the list's first loading run.
        AppWorld.idleFor(500);
        return main;
    }

    /**
     * The phone joins that Wi-Fi (access point BSSID, router address): what the system reports
     * from then on, and the connectivity broadcast it sends.
     */
    public static void phoneOn(String ssid, String bssid, String gateway) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(gateway.substring(0, gateway.lastIndexOf('.')) + ".23"));
        shadowOf(info).setMacAddress("02:00:00:00:bb:01");
        WifiManager wifi = (WifiManager) AppWorld.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ip(gateway);
        // The phone's own address, in the same packed form as the Wi-Fi info.
        dhcp.ipAddress = info.getIpAddress();
        dhcp.netmask = ip("255.255.255.0");
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) AppWorld.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(net);
        // Sent after every manager is set, so receivers that read them see the new network.
        AppWorld.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppWorld.idle();
    }

    /** An IPv4 address packed in an int as Android does (first byte lowest). */
    public static int ip(String address) {
        String[] b = address.split("\\.");
        return Integer.parseInt(b[0]) | Integer.parseInt(b[1]) << 8 | Integer.parseInt(b[2]) << 16 | Integer.parseInt(b[3]) << 24;
    }

    /** The fragment of that class the screen shows, once it is there. */
    public static <T extends Fragment> T shown(final FragmentActivity screen, final Class<T> cls) throws Exception {
        final Object[] f = new Object[1];
        AppWorld.waitFor(cls.getSimpleName(), () -> {
            for (Fragment x : screen.getSupportFragmentManager().getFragments()) {
                // Only a resumed fragment counts. The last match in the manager's list is kept.
                if (cls.isInstance(x) && x.isResumed()) {
                    f[0] = x;
                }
            }
            return f[0] != null;
        });
        return cls.cast(f[0]);
    }

    /** Waits for a shown dialog holding that view (the rename prompt: R.id.vDeviceName), the latest such. */
    public static Dialog dialogWith(final int id) throws Exception {
        final Dialog[] found = new Dialog[1];
        AppWorld.waitFor("dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // The dialog must still be showing, and the last shown match is kept.
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for a shown dialog that says that text. */
    public static Dialog dialogSaying(final String text) throws Exception {
        final Dialog[] found = new Dialog[1];
        AppWorld.waitFor("dialog saying " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of the latest toast (the app's toasts show it in their own layout). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        if (t.getView() != null) {
            // Collects whether or not the toast's views count as shown.
            texts(t.getView(), texts, false);
        }
        // Falls back to the toast's plain text when its view holds no TextView.
        return texts.isEmpty() ? ShadowToast.getTextOfLatestToast() : texts.get(0);
    }

    /** Runs the main looper until the condition holds; fails after that many seconds. */
    public static void waitUpTo(int seconds, String what, Callable<Boolean> condition) throws Exception {
        // The 1000L keeps the product in long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppWorld.idleFor(50);
        }
    }

    /** Names the device in the rename prompt that ends every bind. */
    public static void name(String name) throws Exception {
        name(name, 10);
    }

    /** The same, for a bind that may take that many seconds to find its device (a 4G camera's key search starts after 15 s). */
    public static void name(String name, int seconds) throws Exception {
        // Waits the given seconds for the prompt. dialogWith then only fetches it, so its own 10 s
        // limit does not cut a longer bind short.
        waitUpTo(seconds, "rename prompt", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.vDeviceName) != null) {
                    return true;
                }
            }
            return false;
        });
        Dialog d = dialogWith(R.id.vDeviceName);
        ((EditText) d.findViewById(R.id.vDeviceName)).setText(name);
        click(d, R.id.vOk);
    }

    public static DeviceListFragment deviceList(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment) {
                return (DeviceListFragment) f;
            }
        }
        throw new AssertionError("no device list");
    }

    /** The device list's "+", its region prompt confirmed: the device-type choice. */
    public static AddDevice_ChoiceTypeActivity plus(V2MainActivity main) throws Exception {
        deviceList(main).getView().findViewById(R.id.v2_tv_addlayout).performClick();
        AppWorld.idle();
        // The "+" first shows the region prompt, and its OK leads on to the type choice.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
        return next(main, AddDevice_ChoiceTypeActivity.class);
    }

    /** The screen of that class that was started last (waits for it), created and shown. */
    public static <T extends Activity> T next(Activity caller, final Class<T> cls) throws Exception {
        final Intent[] found = new Intent[1];
        final List<String> seen = new ArrayList<>();
        AppWorld.waitFor(cls.getSimpleName(), () -> {
            Intent i;
            // Drains every started intent and keeps the last one of that class, so earlier starts
            // do not linger for the next call.
            while ((i = shadowOf(AppWorld.app()).getNextStartedActivity()) != null) {
                seen.add(String.valueOf(i.getComponent()));
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // the request code it was started under (for a result), if any
        Integer code = null;
        ShadowActivity.IntentForResult r;
        // The caller's for-result starts are drained separately. The last matching request code is
        // kept, and it stays null for a plain start.
        while ((r = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(cls.getName())) {
                code = r.requestCode;
            }
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, found[0]).setup();
        // Recorded so back() can hand the result to the caller and returnTo() can drive this
        // controller.
        callers.put(c.get(), new Object[]{caller, code, c});
        AppWorld.idle();
        return c.get();
    }

    /**
     * The phone's camera sees a QR code of that text: a preview frame (NV21, the camera's preview
     * size) with the code drawn in its middle, handed to the scanning view's own decode path.
     */
    public static void cameraSees(QRCodeView view, String text) throws Exception {
        Field field = QRCodeView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        assertNotNull("camera not open", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // Half the shorter side. For 640x480 the code is 240 px square.
        int side = Math.min(w, h) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds w*h luma bytes, then w*h/2 interleaved chroma bytes. 640x480 gives 460800
        // bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // A white picture (luma 255) with neutral chroma (128), so only the code's dark modules
        // carry contrast.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Dark modules set luma 0, offset to centre the code. For 640x480 and side
                    // 240, the offset is column 200, row 120.
                    frame[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
                }
            }
        }
        view.onPreviewFrame(frame, camera);
        AppWorld.idle();
    }

    /** The user leaves the screen (for another app, e.g. the system settings) and comes back to it. */
    public static void returnTo(Activity screen) {
        // Only screens opened by next() are in callers. Any other screen throws
        // NullPointerException here.
        ActivityController<?> c = (ActivityController<?>) callers.get(screen)[2];
        // The lifecycle of leaving and coming back, so the screen's restart and resume checks run
        // again.
        c.pause().stop().restart().start().resume();
        AppWorld.idle();
    }

    /** Waits until the screen has finished, hands its result to the screen that started it, and ends it. */
    public static void back(final Activity screen) throws Exception {
        AppWorld.waitFor(screen.getClass().getSimpleName() + " finishing", screen::isFinishing);
        Object[] c = callers.remove(screen);
        // The request code is unboxed to int, so back() needs a screen that was started for a
        // result. A null code throws here.
        shadowOf((Activity) c[0]).callOnActivityResult((Integer) c[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ((ActivityController<?>) c[2]).pause().stop().destroy();
        AppWorld.idle();
    }

    /** back() for that screen and each screen that started it, as each one finishes, down to the one the test opened itself. */
    public static void backAll(Activity screen) throws Exception {
        // Stops at the screen the test opened itself, which has no entry in callers.
        while (screen != null && callers.containsKey(screen)) {
            Activity caller = (Activity) callers.get(screen)[0];
            back(screen);
            screen = caller;
        }
    }

    /** Clicks the row of a list at that position (the row's own clickable view, by id, when given). */
    public static void clickRow(final RecyclerView list, int position, int id) throws Exception {
        // Waits until the row is bound and, for a non-zero id, holds that view. An id of 0 clicks
        // the whole row.
        AppWorld.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                && (id == 0 || list.findViewHolderForAdapterPosition(position).itemView.findViewById(id) != null));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        AppWorld.idle();
    }

    public static void click(Dialog dialog, int id) {
        assertNotNull("no dialog", dialog);
        assertTrue("dialog not shown", dialog.isShowing());
        dialog.findViewById(id).performClick();
        AppWorld.idle();
    }

    /** True when a shown TextView under v holds exactly that text. */
    public static boolean shows(View v, String text) {
        if (!v.isShown()) {
            return false;
        }
        // Matches the whole text, not a substring.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the device list shows that name. */
    public static void listShows(final V2MainActivity main, final String name) throws Exception {
        try {
            AppWorld.waitFor("device list shows " + name, () -> shows(deviceList(main).getView(), name));
        } catch (AssertionError e) {
            List<String> texts = new ArrayList<>();
            texts(deviceList(main).getView(), texts, true);
            System.out.println(e.getMessage() + "; it shows " + texts);
            throw new AssertionError(e.getMessage() + "; it shows " + texts);
        }
    }

    private static void texts(View v, List<String> into, boolean shownOnly) {
        if (v instanceof TextView && (v.isShown() || !shownOnly)) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into, shownOnly);
            }
        }
    }
}
