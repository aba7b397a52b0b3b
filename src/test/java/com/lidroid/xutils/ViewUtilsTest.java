/*
 * Checks that ViewUtils.inject fills fields marked with @ViewInject by matching the annotation's
 * number to a view id. One test injects from a given root view into a plain holder object, and the
 * other injects from an Activity's own content view.
 */
package com.lidroid.xutils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    /**
     * The three fields cover three cases in one injection: an id that a view carries, an id that
     * no view carries (left null without failing), and a field with no annotation (left
     * untouched).
     */
    static class Holder {
        @ViewInject(101)
        TextView title;
        @ViewInject(102)
        TextView missing;
        TextView plain;
    }

    public static class Screen extends Activity {
        @ViewInject(201)
        TextView label;
    }

    @Test
    public void fillsAnnotatedFieldsFromAView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextView title = new TextView(activity);
        title.setId(101);
        root.addView(title);

        Holder holder = new Holder();
        ViewUtils.inject(holder, root);

        assertSame(title, holder.title);
        assertNull(holder.missing);
        assertNull(holder.plain);
    }

    @Test
    public void fillsActivityFieldsFromItsContent() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        TextView label = new TextView(screen);
        label.setId(201);
        screen.setContentView(label);

        ViewUtils.inject(screen);

        assertSame(label, screen.label);
    }
}
