/*
 * ImageButton that ignores color filters while FeatureFlags.supportsShare() returns false, setting
 * null instead. While the flag is false, the attribute-set constructor also clears the filter and
 * any image tint left by inflation.
 */
package com.pelrelio.widget.ImageButton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.pelrelio.base.FeatureFlags;

/**
 *
 * 根据开关决定是否使用着色的按钮
  *
 */
public class XmImageButton extends BaseImageButton {

    public XmImageButton(Context context) {
        super(context);
    }

    public XmImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!FeatureFlags.supportsShare()) {
            setColorFilter(null);

            // setImageTintList exists only from API 21 (LOLLIPOP), hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setImageTintList(null);
            }
        }
    }

    public XmImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The flag is read on every call, so a filter passed while it is false is dropped, not
        // deferred.
        if (!FeatureFlags.supportsShare()) {
            super.setColorFilter(null);
        } else {
            super.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setImageTintList(ColorStateList tint) {
        super.setImageTintList(tint);
    }
}
