/*
 * FrameLayout that masks its children with the shape of a drawable resource. setBackgroundShape
 * picks the drawable, and onSizeChanged renders it into a bitmap of the view's size. dispatchDraw
 * then paints that bitmap over the already drawn children with the DST_IN paint set up on attach,
 * so children show only where the shape is opaque. The bitmap is freed on detach and rebuilt on
 * each resize.
 */
package com.pelrelio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

//可以从drawable资源中生成一形状作为遮盖层
public class ClipViewGroup extends FrameLayout{
    Paint paint = new Paint();
    Bitmap clipBitmap;
    int backgroundShape;
    PorterDuffXfermode xfermode;
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();

    public ClipViewGroup(Context context) {
        super(context);
    }

    public ClipViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // DST_IN keeps the pixels already drawn, scaled by the mask's alpha, so transparent parts
        // of the shape erase the children there.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
    }

    /**
     * Width and height must be above zero, as Bitmap.createBitmap rejects zero sizes.
     */
    public static Bitmap createBitmapFromDrawable(Drawable drawable,int width,int height) {
        //drawable转成bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return output;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);
        recycleBitmap();
        // backgroundShape must hold a valid drawable id before the first layout, or getDrawable
        // throws.
        clipBitmap = createBitmapFromDrawable(getResources().getDrawable(backgroundShape),w,h);
        srcRect.set(0,0,clipBitmap.getWidth(),clipBitmap.getHeight());
        // The source covers the whole bitmap and the destination the whole view, so the mask is
        // drawn one to one.
        dstRect.set(0,0,w,h);
    }

    public void setBackgroundShape(int backgroundShape) {
        this.backgroundShape = backgroundShape;
    }

    public void recycleBitmap() {
        if (clipBitmap != null) {
            clipBitmap.recycle();
            clipBitmap = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        try{//clipBitmap可能为null或已回收
            canvas.drawBitmap(clipBitmap,srcRect,dstRect,paint);
        }catch (Exception e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
