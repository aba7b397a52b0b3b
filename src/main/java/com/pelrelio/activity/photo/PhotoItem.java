/*
 * Mutable state for one ShakePhotoAdapter cell: the image to show, whether it is locked or
 * loading, its load progress, and an animate flag that the adapter clears after playing the show
 * animation once. Every field starts at its Java default (null, false, 0).
 */
package com.pelrelio.activity.photo;

import android.graphics.drawable.Drawable;

public class PhotoItem {
    private Drawable drawable;
    private boolean locked;
    private boolean animate;
    private boolean loading;
    private int progress;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isAnimate() {
        return animate;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getProgress() {
        return progress;
    }
}
