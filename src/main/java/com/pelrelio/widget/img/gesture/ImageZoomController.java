/*
 * Lets the user pinch, drag and double-tap to zoom an ImageView's picture by drawing it through a
 * matrix built from two parts: baseMatrix fits the picture into the padded view, and suppMatrix
 * holds the user's zoom and pan on top of it in view coordinates. Every change to suppMatrix,
 * whether from the scale detector, a one-finger drag, setScale or update, ends in
 * checkAndDisplayMatrix. That method pulls the picture back into place and pushes base followed by
 * supp to the view. The constructor takes over the view's scale type, touch listener and layout
 * listener, so a touch listener set on the view later would replace this one.
 */
package com.pelrelio.widget.img.gesture;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView: the picture is fitted to the view, pinched between the minimum
 * and maximum scale, dragged within its bounds, and double taps cycle the zoom through
 * ZoomGestureListener. Call update() after the view's picture changes.
 */
public class ImageZoomController implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnImageTapListener {
        void onImageTap(View view, float x, float y);

        void onOutsideImageTap();
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Bounds of the zoom on top of the fitted picture; onScale clamps each pinch step into them
     * and setScale ignores targets outside them.
     */
    private float minScale = 1.0f;
    private float mediumScale = 1.75f;
    private float maxScale = 3.0f;

    private final ImageView imageView;
    /**
     * Fitted picture only: scales and centres the picture in the padded view, rebuilt by update().
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after baseMatrix in view coordinates; only uniform scales and
     * translations are posted to it, so its X scale is the whole zoom.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix refilled by getDrawMatrix on every call.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused on every call: getDisplayRect returns this object itself, so a caller that keeps the
     * rectangle must copy it before the next call overwrites it.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnImageTapListener imageTapListener;
    private OnViewTapListener viewTapListener;
    /**
     * Pointer position at the previous touch event, used to turn each move into a drag delta.
     */
    private float lastTouchX;
    private float lastTouchY;

    public ImageZoomController(ImageView imageView) {
        this.imageView = imageView;
        // MATRIX scale type makes the view draw with the matrix that checkAndDisplayMatrix passes
        // to setImageMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so scale times factor stays in range: at scale 2.5 a factor of
                // 1.6 would reach 4.0, so with maxScale 3 it becomes 3 / 2.5 = 1.2.
                float scale = getScale();
                float factor = detector.getScaleFactor();
                if (scale * factor > maxScale) {
                    factor = maxScale / scale;
                } else if (scale * factor < minScale) {
                    factor = minScale / scale;
                }
                // Scaling about the fingers' focus keeps the point under them still on screen.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        // The plain listener only lets the detector run; double taps go to ZoomGestureListener,
        // which is given this controller.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new ZoomGestureListener(this));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public OnImageTapListener getImageTapListener() {
        return imageTapListener;
    }

    public OnViewTapListener getViewTapListener() {
        return viewTapListener;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    /** The zoom on top of the fitted picture; 1 is the fitted size. */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Fits the current picture to the view again and drops any zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        // Size inside the padding, which is the area the image matrix maps into.
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // Without a picture, or before layout while the size is still zero, baseMatrix stays
        // identity; a later size change calls update again through onLayoutChange.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            // CENTER keeps the aspect ratio: a 2000×1000 picture in a 1000×1000 area scales by 0.5
            // to 1000×500 and is placed from y 250 to 750.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        // Dropping suppMatrix brings the scale back to 1, the fitted size.
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    /** Where the picture is drawn in the view, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the picture's own bounds through base and then supp, giving its edges in view
        // coordinates.
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /** Zooms to scale around the focal point (view coordinates), in steps when animate is true. */
    public void setScale(final float scale, final float focalX, final float focalY, boolean animate) {
        // Targets outside the range are dropped with no change and no animation.
        if (scale < minScale || scale > maxScale) {
            return;
        }
        if (!animate) {
            zoomTo(scale, focalX, focalY);
            return;
        }
        // Animates the absolute scale over 200 ms; each frame zoomTo turns it into a step from the
        // current scale, so the end value is reached whatever the frame count.
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((Float) animation.getAnimatedValue(), focalX, focalY);
            }
        });
        animator.start();
    }

    private void zoomTo(float scale, float focalX, float focalY) {
        // Relative step, e.g. going from 1.5 to 2.0 posts a factor of 1.333; the focal point stays
        // fixed on screen.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        // postConcat applies suppMatrix after baseMatrix, so zoom and pan act in view coordinates
        // rather than picture coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Keeps the picture centred where it is smaller than the view and its edges at the view's edges otherwise. */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // Example with a 1000 px wide area and a 600 px picture at left 100: dx = (1000 − 600)
            // / 2 − 100 = 100, moving it to left 200. A wider picture is only moved so that no gap
            // opens at either side, so left 50 gives dx = −50.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into suppMatrix itself, so later gestures start from the
            // corrected place.
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event; the switch below handles only the one-finger drag.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch in progress; the last position is still
                // updated, so the drag resumes without a jump after a pinch.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    suppMatrix.postTranslate(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    checkAndDisplayMatrix();
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the other finger's position (index 1 if index 0 left, else
                // 0) becomes the reference, so the next move is measured from where a finger still
                // is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits the picture, which also drops any zoom; a move alone keeps
        // it.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
