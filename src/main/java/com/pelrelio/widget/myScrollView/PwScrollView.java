/*
 * A RelativeLayout whose content is scrolled by a Scroller using accelerate-decelerate timing.
 * Each smoothScrollBy starts from where the previous scroll was heading, not from the current
 * position. invalidate leads to a draw, which calls computeScroll, which applies the Scroller's
 * current position with scrollTo. That call posts another invalidate until the animation ends.
 * getScrollerX reports the target x, not the current one.
 */
package com.pelrelio.widget.myScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class PwScrollView extends RelativeLayout {

    private Scroller scroller;

    public PwScrollView(Context context) {
        super(context);
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        scroller.setFriction(10f);
    }

    public PwScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        scroller.setFriction(10f);
    }

    public PwScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        scroller.setFriction(10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 从上次滚动的终点继续滚动指定的距离
     * @param dx
     * @param dy
     */
    public void smoothScrollBy(int dx, int dy) {
        // Starting from the final position, not the current one, lets back-to-back calls add up.
        // Example: two calls with dx 100 end at x 200 even if the first had not finished.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
        invalidate();
    }

    public int getScrollerX() {
        return scroller.getFinalX();
    }

    @Override
    public void computeScroll() { //用于偏移 在draw()中调用
        // Returns false once the animation is done, which ends the redraw loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();  //刷新界面,触发onDraw()
        }
        super.computeScroll();
    }
}
