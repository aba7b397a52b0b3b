/*
 * Animates a three-stroke wave from volume samples. pushSample queues samples in a 30-slot queue;
 * a SamplePoller thread started on each attach paces itself by how full the queue is, takes one
 * sample or 0 if none comes, and posts it through WaveHandler to the UI thread. There the sample
 * is shifted into sampleHistory and the view is invalidated, and onDraw turns the six-sample
 * history into weighted, sign-alternating heights drawn at full, 0.66 and 0.33 amplitude.
 */
package com.nordaren.core.view.widget.talkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.nordaren.utils.handler.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class XmTalkView extends View implements WaveTarget {

    /**
     * 点的坐标
     */
    public float[] targetHeights;

    /**
     * 采样历史
     */
    public float[] sampleHistory;

    /**
     * 曲线上各段的权重
     */
    public final static float[] WAVE_WEIGHTS = new float[]{0.05f, 0.2f, 0.35f, 0.25f, 0.1f, 0.05f};

    private Paint paint;
    private Object lock = new Object();

    /**
     * Its size and remaining capacity set how long the poller sleeps between samples.
     */
    private BlockingQueue<Float> sampleQueue = new ArrayBlockingQueue<Float>(30);

    private WeakHandler<XmTalkView> handler = new WaveHandler(this);

    /**
     * Set on detach; the poller exits when it sees it.
     */
    private boolean detached = false;
    private SamplePoller poller = new SamplePoller(this);

    public XmTalkView(Context context) {
        this(context, null);
    }

    public XmTalkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XmTalkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        // Both arrays have WAVE_WEIGHTS' length of 6; drawCurve reads index i+1 for each even i,
        // so the length must stay even.
        targetHeights = new float[WAVE_WEIGHTS.length];
        sampleHistory = new float[WAVE_WEIGHTS.length];

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.argb(255, 255, 160, 58));
    }

    @Override
    public void setWaveColor(int color) {
        paint.setColor(color);
    }

    /**
     * 将采样值加入队列，由后台线程取出后刷新波形
     */
    @Override
    public void pushSample(float volume) {
        // Waits at most 20 ms for space and then drops the sample; an interrupt is swallowed.
        try {
            sampleQueue.offer(volume, 20, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
    }

    /**
     * Shifts left and appends, so index 5 holds the newest sample and index 0 the oldest of the
     * last six.
     */
    public void pushHistory(float volume) {
        for (int i = 0; i < sampleHistory.length - 1; i++) {
            sampleHistory[i] = sampleHistory[i + 1];
        }
        sampleHistory[sampleHistory.length - 1] = volume;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Ends the current poller's loop at its next check.
        poller.cancelled = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new poller thread with a fresh poller runs on each attach; detach cancels the previous
        // poller, so only one thread feeds the wave.
        detached = false;
        poller = new SamplePoller(this);
        Thread thread = new Thread(poller);
        thread.start();
    }

    /**
     * Flips between -1 and 1 on each computeTargets call, so successive frames mirror the wave.
     */
    private int direction = -1;

    /**
     * Reverses history into targets: targetHeights[k] uses sampleHistory[5-k], so the newest
     * sample drives the left segment. E.g. maxHeight 300, sample 50 and weight 0.35 give
     * 50*300/100*0.35 = 52.5 px, signed by index parity and direction.
     */
    private void computeTargets(float maxHeight) {

        int end = targetHeights.length - 1;

        for (int i = end; i >= 0; i--) {
            int flag = (i % 2 == 0) ? direction : direction * (-1);
            float height = flag * Math.abs(sampleHistory[i]) * maxHeight / 100;
            targetHeights[end - i] = height * WAVE_WEIGHTS[end - i];
        }

        direction *= -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Draws one cubic per segment pair (0–1, 2–3, 4–5), each starting and ending on centerY; the
     * weights add up to 1.0, so the three arcs span the whole width. E.g. width 1000: the first
     * arc runs from 0 to 250 with control points at x 25 and 150.
     */
    private void drawCurve(Canvas canvas, float percent, float width, float centerY, float lineWidth) {

        float startX = 0;

        for (int i = 0; i < WAVE_WEIGHTS.length; i++) {
            if (i % 2 == 0) {
                Path path = new Path();
                float controlY1 = centerY + targetHeights[i] * percent;
                float controlY2 = centerY + targetHeights[i + 1] * percent;

                path.moveTo(startX, centerY);
                path.cubicTo(
                        startX + WAVE_WEIGHTS[i] * width / 2,
                        controlY1,
                        startX + WAVE_WEIGHTS[i] * width + WAVE_WEIGHTS[i + 1] * width / 2,
                        controlY2,
                        startX + WAVE_WEIGHTS[i] * width + WAVE_WEIGHTS[i + 1] * width,
                        centerY
                );

                startX += WAVE_WEIGHTS[i] * width + WAVE_WEIGHTS[i + 1] * width;

                paint.setStrokeWidth(lineWidth);
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A sample of 100 at weight 0.35 gives a control offset of 1.05 times the view height.
        computeTargets(height * 3);

        float w = width;
        float h = height;
        float centerY = h / 2;

        drawCurve(canvas, 1, w, centerY, 2);
        drawCurve(canvas, 0.66F, w, centerY, 1);
        drawCurve(canvas, 0.33F, w, centerY, 1);
    }

    private static class WaveHandler extends WeakHandler<XmTalkView> {
        WaveHandler(XmTalkView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(XmTalkView owner, Message msg) {
            // Only message 100 is handled; msg.obj is the sample as a Float, 0 when the poller got
            // none.
            if (msg.what == 100) {
                owner.pushHistory((Float) msg.obj);

                owner.invalidate();//执行onDraw
            }
        }
    }

    /**
     * Holds the view weakly so this thread does not keep it alive; the loop ends on cancel, a
     * cleared reference or detach.
     */
    private static class SamplePoller implements Runnable {

        private WeakReference<XmTalkView> viewRef;
        private volatile boolean cancelled = false;

        SamplePoller(XmTalkView view) {
            viewRef = new WeakReference<XmTalkView>(view);
        }

        @Override
        public void run() {

            while (!cancelled) {
                if (viewRef.get() == null || viewRef.get().detached) {
                    break;
                }

                try {
                    // 获取当前队列大小
                    int largin = viewRef.get().sampleQueue.size();
                    // 获取队列总容量
                    int side = viewRef.get().sampleQueue.remainingCapacity() + largin;
                    // 推送动画速率
                    int v = 100 - (int) (largin * 150f / side);

                    if (v >= 0) {
                        try {
                            Thread.sleep(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Float vol = null;
                    try {
                        // Retrieves and removes the head of this queue
                        vol = viewRef.get().sampleQueue.poll(20, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Message msg = viewRef.get().handler.obtainMessage(100);
                    // An empty poll posts 0, so the wave flattens while nothing is pushed.
                    msg.obj = vol == null ? 0 : vol;
                    msg.sendToTarget();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
