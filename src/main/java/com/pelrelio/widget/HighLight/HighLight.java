/*
 * Lays a dimmed FrameLayout over an anchor ViewGroup, clears rectangular holes over the registered
 * targets and inflates a guide layout beside each hole. Targets are queued by addHighLight, either
 * as a whole view or as an id plus a rect inside that view. show then measures each target's
 * screen position against the anchor and stores the hole rect in its ViewPosInfo. It asks the
 * target's OnPosCallback for margins and turns those margins into the guide's gravity. The inner
 * view's onDraw reads the same viewRects list to paint the mask and holes. The overlay leaves the
 * screen through reset, which is silent, or through a tap when autoRemove is on, which notifies
 * the remove listener.
 */
package com.pelrelio.widget.HighLight;

import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide overlay: darkens the anchor view (the activity's content by default) except for holes
 * over the highlighted views, and places a guide layout beside each hole. A guide is placed by
 * its OnPosCallback from the hole's distance to the anchor's right and bottom edges.
 */
public class HighLight {

    /**
     * Only one line type exists. onDraw draws a border only when the type is FULL_LINE and the
     * border width is above zero.
     */
    public enum BorderLineType {
        FULL_LINE
    }

    /**
     * rightMargin and bottomMargin are the gaps from the hole's right and bottom edges to the
     * anchor's right and bottom edges. The callback writes the guide's margins into marginInfo.
     */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface OnClickCallback {
        void onClick();
    }

    public interface OnRemoveListener {
        void onRemove();
    }

    /**
     * A nonzero rightMargin or bottomMargin switches the guide's gravity to RIGHT or BOTTOM.
     * Otherwise it stays LEFT or TOP.
     */
    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * A target is set either by view, or by viewId with rectInView. show fills rectF and
     * marginInfo, and onDraw skips entries whose rectF is still null.
     */
    private static class ViewPosInfo {
        View view;
        int viewId;
        RectF rectInView;
        int layoutId;
        OnPosCallback onPosCallback;
        RectF rectF;
        MarginInfo marginInfo;
    }

    /**
     * A black mask at alpha 0xCC, which is 204 of 255.
     */
    private static final int MASK_COLOR = 0xCC000000;

    private final Context context;
    private View anchor;
    private final List<ViewPosInfo> viewRects = new ArrayList<>();
    private boolean intercept;
    private boolean shadow;
    private boolean autoRemove;
    private BorderLineType borderLineType = BorderLineType.FULL_LINE;
    private float borderWidth;
    private int borderColor;
    private OnClickCallback clickCallback;
    private OnRemoveListener removeListener;
    /**
     * This is non-null only while an overlay is shown. show returns at once while it is set.
     */
    private HighLightView highLightView;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /** Whether the overlay takes the touches (the screen below is blocked while it shows). */
    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /** Whether the holes get a soft edge. */
    public HighLight shadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    /** Whether a tap on the overlay removes it. */
    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight borderLineType(BorderLineType type) {
        this.borderLineType = type;
        return this;
    }

    /** Width of the line drawn round each hole, in dp; 0 draws none. */
    public HighLight borderWidth(float width) {
        this.borderWidth = width;
        return this;
    }

    public HighLight borderColor(int color) {
        this.borderColor = color;
        return this;
    }

    public void setClickCallback(OnClickCallback callback) {
        this.clickCallback = callback;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.removeListener = listener;
    }

    public HighLight addHighLight(View view, int decorLayoutId, OnPosCallback onPosCallback) {
        ViewPosInfo info = new ViewPosInfo();
        info.view = view;
        info.layoutId = decorLayoutId;
        info.onPosCallback = onPosCallback;
        viewRects.add(info);
        return this;
    }

    /** Highlights the part rect (in the view's own coordinates) of the view with id viewId. */
    public HighLight addHighLight(int viewId, RectF rect, int decorLayoutId, OnPosCallback onPosCallback) {
        ViewPosInfo info = new ViewPosInfo();
        info.viewId = viewId;
        info.rectInView = new RectF(rect);
        // The rect is copied, so changing the caller's RectF later does not move the hole.
        info.layoutId = decorLayoutId;
        info.onPosCallback = onPosCallback;
        viewRects.add(info);
        return this;
    }

    /** Takes the overlay off the screen (without calling the remove listener) and forgets the callbacks. */
    public void reset() {
        if (highLightView != null && highLightView.getParent() instanceof ViewGroup) {
            ((ViewGroup) highLightView.getParent()).removeView(highLightView);
        }
        highLightView = null;
        clickCallback = null;
        removeListener = null;
    }

    public void clearHighLights() {
        viewRects.clear();
    }

    public void show() {
        if (highLightView != null) {
            return;
        }
        // Without an explicit anchor, an Activity context uses its content frame.
        if (anchor == null && context instanceof Activity) {
            anchor = ((Activity) context).findViewById(android.R.id.content);
        }
        // The overlay must be added as a child, so an anchor that is not a ViewGroup, including a
        // null one, makes show do nothing.
        if (!(anchor instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) anchor;
        highLightView = new HighLightView(context);
        ViewLocator locator = new ViewLocator(context instanceof Activity ? (Activity) context : null);
        for (ViewPosInfo info : viewRects) {
            View target = info.view != null ? info.view : parent.findViewById(info.viewId);
            if (target == null) {
                continue;
            }
            // The position is read from the current screen positions and measured sizes, so show
            // belongs after the targets are laid out.
            Rect r = locator.getLocationInParent(parent, target);
            RectF rect = new RectF(r);
            if (info.rectInView != null) {
                rect = new RectF(info.rectInView);
                // Example: a target at (100,200) with rectInView (10,10,50,40) gives the hole
                // (110,210,150,240).
                rect.offset(r.left, r.top);
            }
            info.rectF = rect;
            info.marginInfo = new MarginInfo();
            // Example: a 1080x1920 anchor and a hole with right 150 and bottom 240 pass 930 and
            // 1680. Each added target needs a non-null callback here.
            info.onPosCallback.getPos(parent.getWidth() - rect.right, parent.getHeight() - rect.bottom, rect, info.marginInfo);
            View tip = LayoutInflater.from(context).inflate(info.layoutId, highLightView, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) info.marginInfo.leftMargin;
            lp.topMargin = (int) info.marginInfo.topMargin;
            lp.rightMargin = (int) info.marginInfo.rightMargin;
            lp.bottomMargin = (int) info.marginInfo.bottomMargin;
            // Example: margins of left 0, top 250, right 930 and bottom 0 give RIGHT|TOP. The
            // casts above drop any fractions.
            lp.gravity = (lp.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
                    | (lp.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
            highLightView.addView(tip, lp);
        }
        highLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
                if (autoRemove) {
                    remove();
                }
            }
        });
        // setOnClickListener has just made the view clickable, so this line must come after it.
        // With intercept off, the overlay takes no taps, and neither the click callback nor
        // autoRemove runs.
        highLightView.setClickable(intercept);
        // It is added last, so it draws above the anchor's other children and covers the anchor
        // fully.
        parent.addView(highLightView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike reset, this keeps the callbacks and notifies the remove listener after the view is
     * gone.
     */
    private void remove() {
        if (highLightView == null) {
            return;
        }
        if (highLightView.getParent() instanceof ViewGroup) {
            ((ViewGroup) highLightView.getParent()).removeView(highLightView);
        }
        highLightView = null;
        if (removeListener != null) {
            removeListener.onRemove();
        }
    }

    private class HighLightView extends FrameLayout {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HighLightView(Context context) {
            super(context);
            setWillNotDraw(false);
            // A software layer gives the view its own bitmap, so the CLEAR paint erases only this
            // view's mask pixels, and the blur mask filter is drawn.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (shadow) {
                // The SOLID blur with radius 15 keeps the rect cleared and softens the area around
                // its edges.
                clearPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID));
            }
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            // Converts the width from dp to pixels. For example, 2 dp at density 3 gives a 6 px
            // stroke.
            borderPaint.setStrokeWidth(borderWidth * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The mask must be painted before the holes, because the CLEAR rects erase from it.
            canvas.drawColor(MASK_COLOR);
            for (ViewPosInfo info : viewRects) {
                if (info.rectF == null) {
                    continue;
                }
                canvas.drawRect(info.rectF, clearPaint);
                if (borderWidth > 0 && borderLineType == BorderLineType.FULL_LINE) {
                    canvas.drawRect(info.rectF, borderPaint);
                }
            }
        }
    }
}
