/*
 * Shows short or long toasts from a string resource or from text. The many public names are
 * aliases that end in one private show, which picks the thread, and in makeToast, which picks a
 * plain or custom layout. The layout set by setDefaultLayout is read when each toast is built, not
 * when it is requested, so a change applies to toasts still waiting on the main thread.
 */
package com.nordaren.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts by string resource or text. Callable from any thread: off the main thread the toast is
 * posted to it. After {@link #setDefaultLayout(int)} every toast shows that layout, with the
 * text in its TextView {@code @android:id/message} (or in the root if the root is a TextView).
 */
public class ToastUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 0 means no custom layout, and Toast.makeText is used.
     */
    private static int defaultLayout = 0;

    public static void setDefaultLayout(int layoutRes) {
        defaultLayout = layoutRes;
    }

    public static void show(Context context, int resId) {
        // The resource is turned into text here, on the caller's thread, before any posting.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * The names from here on each forward to one of the two short show overloads or to showLong,
     * and differ only in name.
     */
    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showShortToast(Context context, int resId) {
        show(context, resId);
    }

    public static void shortToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showTip(Context context, int resId) {
        show(context, resId);
    }

    public static void showInUiThread(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastOnUi(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showLong(Context context, int resId) {
        // Same path as the short form, but with Toast.LENGTH_LONG.
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        showLong(context, resId);
    }

    public static void showToastLong(Context context, int resId) {
        showLong(context, resId);
    }

    private static void show(Context context, final CharSequence text, final int duration) {
        // The toast and the posted Runnable hold the application context where one exists, rather
        // than the context the caller passed.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // On the main looper the toast shows at once. From any other thread it is queued, so it
        // appears only after the main thread's earlier messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(app, text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    makeToast(app, text, duration).show();
                }
            });
        }
    }

    private static Toast makeToast(Context context, CharSequence text, int duration) {
        if (defaultLayout == 0) {
            return Toast.makeText(context, text, duration);
        }
        View view = LayoutInflater.from(context).inflate(defaultLayout, null);
        TextView textView = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.message);
        textView.setText(text);
        // A Toast made with new has no view of its own, so setView must come before show.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
