/*
 * Fills each field marked @ViewInject with the view whose id the annotation holds, looking it up
 * by reflection under a root view. The activity form first applies the @ContentView layout when
 * the class has one, then uses the window's decor view as the root. The other form takes any
 * object and root view.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Fills the @ViewInject fields of an activity, fragment or holder with the views of those ids.
 */
public class ViewUtils {

    /**
     * Sets the layout named by the activity's @ContentView, if any, then fills its fields from it.
     */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        // The decor view is the window's top view, so every view of the layout set above lies
        // under it.
        injectFields(activity, activity.getWindow().getDecorView());
    }

    /**
     * Fills the target's fields with views found under view.
     */
    public static void inject(Object target, View view) {
        injectFields(target, view);
    }

    private static void injectFields(Object target, View root) {
        // Walks from the runtime class up through each superclass short of Object, so annotated
        // fields declared in a base class are filled too; getDeclaredFields alone returns only one
        // class's own fields.
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    // Needed because the annotated fields are usually private, as in the play
                    // activity.
                    field.setAccessible(true);
                    // When root holds no view with that id, findViewById returns null and the
                    // field is set to null rather than left as it was.
                    field.set(target, root.findViewById(inject.value()));
                } catch (Throwable e) {
                    // A failure on one field, such as a view of the wrong type for the field, is
                    // logged and the loop goes on with the next field.
                    LogUtils.e(e.getMessage(), e);
                }
            }
        }
    }
}
