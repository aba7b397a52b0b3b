/*
 * Draws a stack of barCount filled bars centred in the view, each 5 px wider than the one below
 * it, with the lowest volumeLevel bars white and the rest gray. setmVolumeDB turns a dB value into
 * that bar count, but the setters do not invalidate, so the new level shows only on the next draw.
 * Both WaveTarget methods do nothing here.
 */
package com.nordaren.core.view.widget.talkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nordaren.utils.LogUtil;

/**
 * 录音
 */
public class XmPwTalkView extends View implements WaveTarget {
    private int viewWidth, viewHeight;
    private Paint paint;

    private int volumeLevel = 0;
    private int volumeDb = 0;

    private int barCount = 7;
    private int barHeight = 4;
    private int barWidth = 13;
    private int barSpacing = 7;
    private int barStep = 5;

    private int[] volumeSteps = new int[] {20,30,40,50,60,70,80,90,100};

    public XmPwTalkView(Context context) {
        this(context, null);
    }

    public XmPwTalkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XmPwTalkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.argb(255, 255, 255, 255));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtil.Logger2.d("onMeasure", "mWid:" + viewWidth + ", mHei:" + viewHeight);
    }

    /**
     * Overwritten at the start of each draw, then moved upward bar by bar.
     */
    int originX, originY;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas);
    }

    private void drawBars(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        // With the defaults, the stack starts (13 + 6*5)/2 = 21 px left of centre and (7*4 +
        // 6*7)/2 = 35 px below centre, and each bar sits 4 + 7 = 11 px above the one before.
        originX = getWidth()/2 - (barWidth + (barCount-1)*barStep)/2;
        originY = getHeight()/2 + (barCount*barHeight + (barCount-1)*barSpacing)/2;
        LogUtil.Logger2.d("onMeasure", "mX:" + originX + ", mY:" + originY);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < barCount; i++) {
            // White is set only before the loop, so once i reaches volumeLevel every later bar
            // stays gray.
            if (i >= volumeLevel) {
                paint.setColor(Color.GRAY);
            }
            // Bar i is 13 + 5i px wide, so the top bar of the default seven is 43 px.
            Rect rect = new Rect(originX, originY, originX + (barWidth + i*barStep), originY + barHeight);
            originX = originX;
            originY = originY - (barHeight + barSpacing);
            canvas.drawRect(rect, paint);
        }
    }


    @Override
    public void setWaveColor(int color) {

    }

    @Override
    public void pushSample(float volume) {
    }

    public int getmVolumeValue() {
        return volumeLevel;
    }

    public void setmVolumeValue(int mVolumeValue) {
        this.volumeLevel = mVolumeValue;
    }

    public void setmVolumeDB(int mVolumeDB) {
        LogUtil.Logger2.d("XmPwTalkView", "mVolumeDB:" + mVolumeDB);
        this.volumeDb = mVolumeDB;
        // Integer scaling: 50 gives 350/100 = 3 white bars and 100 gives 7; values above 100 light
        // every bar.
        volumeLevel = mVolumeDB*7/100;
    }
}
