package com.pelrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaren.core.netconfig.ThisMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program under Robolectric: the manifest's Application, then one screen (the launcher
 * by default), and prints the text the screen shows. Not part of the suite (its name matches no
 * surefire pattern); run it with
 *   mvn -q test -Dtest=ScreenRunner [-Dactivity=com.pelrelio.activity.login.LoginActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRunner {
    @Test
    public void run() throws Exception {
        String name = System.getProperty("activity", "com.pelrelio.activity.login.V2SpalshActivity");
        ThisMachine.pointServersHere(RuntimeEnvironment.getApplication());
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== " + name);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View v) {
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
