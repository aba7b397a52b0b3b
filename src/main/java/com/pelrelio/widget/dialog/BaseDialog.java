/*
 * Base dialog that sets its layout and calls initViews from its constructor, so subclass views
 * exist before the subclass constructor body runs.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog extends Dialog {
    protected int layoutRes;

    public BaseDialog(Context context, int themeResId,int layoutRes) {
        super(context, themeResId);
        this.layoutRes = layoutRes;
        inflateLayout();
    }

    private void inflateLayout() {
        setContentView(layoutRes);
        initViews();
    }

    public abstract void initViews();
}
