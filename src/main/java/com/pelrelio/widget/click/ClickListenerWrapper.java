package com.pelrelio.widget.click;

import android.view.View;

/**
 * Gives a plain click listener the double-tap guard of SafeClickListener.
 */
public class ClickListenerWrapper extends SafeClickListener {
    private final View.OnClickListener listener;

    public ClickListenerWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSafeClick(View v) {
        // A null listener is allowed; clicks still pass the guard but then do nothing.
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
