/*
 * ImageView that strips color filters while FeatureFlags.supportsShare() returns false: each
 * setColorFilter(ColorFilter) call then sets null, and the attribute-set constructor also clears
 * any filter and image tint left by inflation. When the flag is true, filters pass through
 * unchanged.
 */
package com.pelrelio.widget.Image;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.pelrelio.base.FeatureFlags;

/**
 *图片控件封装
  *
 */
public class XmImageView extends BaseImageView {
    public XmImageView(Context context) {
        super(context);
    }

    public XmImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs after the super constructor has applied the XML attributes, so a filter or tint set
        // there is cleared here.
        if (!FeatureFlags.supportsShare()) {
            setColorFilter(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setImageTintList(null);
            }
        }
    }

    public XmImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置ImageView图片着色，
     * @param colorFilter
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (!FeatureFlags.supportsShare()) {
            super.setColorFilter(null);
        } else {
            super.setColorFilter(colorFilter);
        }

    }
    @Override
    public void setImageTintList(ColorStateList tint){
        super.setImageTintList(tint);
    }
}
