package com.pelrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaren.core.netconfig.ThisMachine;
import com.pelrelio.netconfig.WebServicesHere;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the program under Robolectric: the manifest's Application, then one screen (the launcher
 * by default), and prints the text the screen shows; then it lets the clock run a few seconds and
 * follows each screen that one starts, the same way (up to -Dscreens=N screens, default 3). Not
 * part of the suite (its name matches no surefire pattern); run it with
 *   mvn -q test -Dtest=ScreenRunner [-Dactivity=com.pelrelio.activity.login.LoginActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRunner {
    @Test
    public void run() throws Exception {
        String name = System.getProperty("activity", "com.pelrelio.activity.login.V2SpalshActivity");
        // Falls back to 3 when the property is unset or not a number.
        int screens = Integer.getInteger("screens", 3);
        Application app = RuntimeEnvironment.getApplication();
        ThisMachine.pointServersHere(app);
        WebServicesHere.start(app);
        Intent intent = new Intent(app, Class.forName(name));
        // Ends after that many screens, or earlier when a screen starts nothing.
        for (int i = 0; i < screens && intent != null; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("=== " + cls.getName());
            print(activity.getWindow().getDecorView());
            // Three seconds of looper time lets delayed work the screen posted run, so a screen it
            // starts on a timer is caught.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(app).getNextStartedActivity();
            // An intent without a component cannot be built as an activity here, so it is skipped.
            // A null ends the loop.
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    private static void print(View v) {
        // A hidden view is skipped along with its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println(t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }
}
