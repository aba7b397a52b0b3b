/*
 * Maps a scrollable, zoomable span of time onto a horizontal pixel band and draws it on a Canvas
 * passed in by a host View. It draws tick marks with hour:minute labels, shaded rectangles for
 * recorded-file ranges and selected ranges, vertical lines for time points, an overshoot rectangle
 * past the present, and a red center pointer. setBounds must run first to fix the geometry and the
 * scale, and on its first call it also seeds the view at the current time. Scroll and zoom change
 * centerTime or zoom, rebuild the ticks through refreshTicks and recompute every rectangle's X
 * through refreshAll, so onDraw only reads precomputed coordinates. The lists are guarded by
 * static locks shared by all instances, and a background RestoreRunnable posts small backward
 * scrolls until the center is no longer past the present.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.nordaren.utils.DebugLog;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.net.NetTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every X coordinate here follows one model: x = centerX + (t - centerTime) * pixelsPerMs, so the
 * moment at centerTime always sits under the red pointer.
 */
public class TimeLineView {

    // 时间轴绘制的起始点X坐标
    private int leftX;
    /**
     * Right edge of the band; leftX and rightX together give width and the scale.
     */
    private int rightX;
    // 中心点X坐标
    private float centerX;
    // 背景时间轴顶部Y坐标
    private int top;
    // 背景时间轴底部Y坐标
    private int bottom;
    // 背景时间轴宽度
    private int width;
    /**
     * Band height; major tick labels are centered at top + height / 2.
     */
    private int height;
    // 当前画面中间时间点，单位：毫秒
    private long centerTime;
    /**
     * RestoreRunnable posts each scroll step through this handler rather than calling applyScroll
     * on its worker thread.
     */
    private WeakHandler<TimeLineView> handler;
    // 当前实际时间，单位：毫秒
    private long nowTime;
    // 时间轴每毫秒对应的 X坐标的像素数量
    private float pixelsPerMs;

    /**
     * 当前缩放倍数：时间轴屏幕上共显示 zoom 小时，默认值为 4，范围 1 ~ 48
     */
    public float zoom;

    /**
     * 绘制刻度线的画笔
     */
    private Paint tickPaint;

    /**
     * 绘制时间轴上下边框的画笔
     */
    private Paint borderPaint;
    /**
     * 创建显示时间的画笔
     */
    private TextPaint timeTextPaint;

    /**
     * 绘制时间轴选中区域的画笔
     */
    private Paint signRectPaint;

    /**
     * 绘制录像文件区域
     */
    private Paint fileRectPaint;

    /**
     * Fills the overshoot region between the present and the center when the center has been
     * dragged past now.
     */
    private Paint dragRectPaint;

    /**
     * 红色中心指针的画笔
     */
    private Paint centerLinePaint;

    /**
     * 绘制时间点竖线的画笔
     */
    private Paint pointRectPaint;

    /**
     * Receives the clamped query ranges built by notifyTimeRange.
     */
    private TimeRangeListener timeRangeListener;

    /**
     * 播放事件接口
     */
    private PlaybackListener playbackListener;
    /**
     * Called from checkPlayback when the pointer rests inside a selected range.
     */
    private EnterPlaybackListener enterPlaybackListener;
    /**
     * Called from checkPlayback when no file rectangle covers the pointer.
     */
    private NoFileListener noFileListener;

    /**
     * 绘制小刻度点的数组
     */
    private List<TimeTick> minorTicks = new ArrayList<>();

    /**
     * 绘制大刻度点的数组
     */
    private List<TimeTick> majorTicks = new ArrayList<>();

    /**
     * 每天零点的刻度点
     */
    private List<TimeTick> dayTicks = new ArrayList<>();

    /**
     * 标志选中时间段的数组
     */
    private List<SignRect> signRects = new ArrayList<>();
    /**
     * 录像文件时间
     */
    private List<SignRect> fileRects = new ArrayList<>();
    /**
     * Time-point markers; onDraw draws only their beginX, and endX serves only the visibility
     * test.
     */
    private List<SignRect> pointRects = new Vector<>();

    /**
     * Only its X coordinates are used; a beginX of 0 means hidden, which is what onDraw tests.
     */
    private SignRect dragRect = new SignRect();

    /**
     * 线程互斥锁
     */
    public static final ReentrantLock ticksLock = new ReentrantLock();
    /**
     * These locks are static, so every instance contends on the same four locks. Each one guards
     * the list of the same name, and ticksLock guards all three tick lists.
     */
    public static final ReentrantLock signRectsLock = new ReentrantLock();
    public static final ReentrantLock fileRectsLock = new ReentrantLock();
    public static final ReentrantLock pointRectsLock = new ReentrantLock();

    /**
     * Set by setCenterTime, so setBounds seeds the time and the open-ended file range only until a
     * center has been set.
     */
    private boolean initialized = false;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 整个view对象
     */
    private View view;

    /**
     * 回弹线程相关
     */
    private RestoreRunnable restoreRunnable = new RestoreRunnable();
    /**
     * Future of the running restore loop; scrollBy waits on it and the loop sets it back to null
     * when it ends.
     */
    NetTask.TaskFuture restoreTask;

    /**
     * 构造时间轴
     *
     * @param context 上下文
     * @param view    TimeLine
     */
    public TimeLineView(Context context, View view) {
        // Four hours across the band.
        zoom = 4.0f;
        this.view = view;
        this.context = context;
        handler = new WeakHandler<>(this);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // onDraw uses half of this width as the offset where tick lines start, so they begin at
        // the border's inner edge.
        borderPaint.setStrokeWidth(4);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.argb(255, 188, 188, 188));
        tickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tickPaint.setStrokeWidth(2);

        timeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(Color.WHITE);
        timeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float textSizeSp = 16;
        // The 16 sp size becomes pixels through the display metrics, so labels follow the device
        // density and font scale.
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                textSizeSp, context.getResources().getDisplayMetrics());
        timeTextPaint.setTextSize(textSizePx);

        signRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        signRectPaint.setColor(Color.argb(153, 99, 184, 255));
        signRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        fileRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fileRectPaint.setColor(Color.argb(125, 125, 125, 125));
        fileRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        dragRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dragRectPaint.setColor(Color.argb(125, 255, 160, 58));
        dragRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerLinePaint.setColor(Color.argb(255, 188, 0, 0));
        centerLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        centerLinePaint.setStrokeWidth(3);

        pointRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointRectPaint.setColor(Color.argb(255, 255, 165, 0));
        pointRectPaint.setStrokeWidth(3);
    }

    public void setPointRectColor(int color) {
        dragRectPaint.setColor(color);
    }

    /**
     * 设置播放区域颜色
     */
    public void setSignRectColor(int color) {
        signRectPaint.setColor(color);
    }

    // 监听录像播放范围变化
    void setTimeRangeListener(TimeRangeListener listener) {
        timeRangeListener = listener;
    }

    // 设置中心时间
    public void setCenterTime(long curTimeMils) {
        // Marks the view as seeded, so a later setBounds does not reset the center. Only the ticks
        // are rebuilt here; rectangle X values wait for the next refreshAll or layout call.
        initialized = true;
        centerTime = curTimeMils;
        nowTime = curTimeMils;
        refreshTicks();
    }

    /**
     * 初始化开始时间以及录像录像文件信息
     */
    public void setBounds(int left, int right, int top, int bottom) {
        // Stores the band geometry, then derives the scale and the center X. refreshTicks later
        // reads width, leftX and pixelsPerMs, so these must be set before setCenterTime runs
        // below.
        leftX = left;
        this.top = top;
        rightX = right;
        this.bottom = bottom;
        // 获取背景时间轴宽度
        width = right - left;
        height = bottom - top;
        // 获取时间轴每毫秒对应的 X坐标的像素数
        updateScale();
        // 获取中心点X坐标
        centerX = left + width / 2.0f;

        // On the first layout only: center on the device clock and add one file rectangle with a
        // null begin that ends now. The whole past then shows as recorded until setFileRects
        // replaces it.
        if (!initialized) {
            Time ttt = new Time();
            ttt.setToNow();
            // 设置录像开始时间
            setCenterTime(ttt.toMillis(false));
            // 添加录像播放时间区域
            SignRect rec = new SignRect();
            rec.timeRange.beginTime = null;
            rec.timeRange.endTime = new Time();
            rec.timeRange.endTime.set(nowTime);
            fileRectsLock.lock();
            fileRects.add(rec);
            fileRectsLock.unlock();

            refreshAll();
            // 请求录像播放接口
            notifyTimeRange(0, ttt.toMillis(false));
        }
    }


    /**
     * 更新下ms对应的 X 对标尺的像素数
     */
    private void updateScale() {
        // zoom is in hours and 3.6E6 is milliseconds per hour, so the band always spans zoom
        // hours.
        pixelsPerMs = (rightX - leftX) / (zoom * 3.6E6f);
    }

    // 监听录像播放
    void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    // 检测当前选中时间对应录像状态
    void setEnterPlaybackListener(EnterPlaybackListener enterPlaybackListener) {
        this.enterPlaybackListener = enterPlaybackListener;
    }

    void setNoFileListener(NoFileListener noFileListener) {
        this.noFileListener = noFileListener;
    }

    /**
     * 回调函数缩放：
     *
     * @param scale : 用户当前两个手指的缩放因子，>1：放大，<1：缩小
     */
    public boolean setZoom(float scale) {
        // Dividing by the gesture factor means spreading two fingers (scale 2) turns 4 hours into
        // 2, showing more detail; the result is clamped to 1..48 hours.
        zoom /= scale;
        if (zoom < 1) {
            zoom = 1;
        } else if (zoom > 48) {
            zoom = 48;
        }
        // Thins tick strokes as more hours are shown. Zoom 1 or 2 gives ww >= 1 and width 2; zoom
        // 3 gives ww 0.67, doubled to 1.33; zoom 8 gives 0.25, doubled to 0.5, which is below 1
        // and so becomes width 1.
        float ww = 2.0f / zoom;
        if (ww < 1) {
            ww *= 2;
            if (ww < 1) {
                tickPaint.setStrokeWidth(1);
            } else {
                tickPaint.setStrokeWidth(ww);
            }
        } else {
            tickPaint.setStrokeWidth(2);
        }
        // The scale must be updated first because refreshTicks and the layout methods read
        // pixelsPerMs.
        updateScale();
        refreshTicks();
        refreshAll();
        return true;
    }

    /**
     * 时间点相对中心时间的 X 偏移像素数
     */
    public float timeToX(long time) {
        // Returns an offset from centerX, not an absolute X; callers add centerX. One hour after
        // the center at 0.000075 px/ms is 270 px.
        return (time - centerTime) * pixelsPerMs;
    }

    public float durationToX(long duration) {
        return duration * pixelsPerMs;
    }

    public boolean scrollBy(float distX) {
        // Stops any running restore loop and blocks until it has exited, so the finger's scroll
        // does not compete with the loop's scroll steps. Errors from the wait are printed and
        // ignored.
        restoreRunnable.setStopped(true);
        try {
            if (restoreTask != null) {
                restoreTask.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return applyScroll(distX);
    }

    private boolean applyScroll(float distX) {
        long now = System.currentTimeMillis();
        // A positive distX moves the center later in time by distX / pixelsPerMs milliseconds.
        long deltaTime = (long) (distX / pixelsPerMs);
        long centerTime1 = this.centerTime + deltaTime;
        // 20像素对应的时间
        long timeLapsed20Pixels = (long) (20.0f / pixelsPerMs);
        Time ttt = new Time();
        ttt.setToNow();
        // The present is re-read on every scroll, so the limit moves with the clock.
        nowTime = ttt.toMillis(false);
        // Clamp case: the center stops 20 px past now. lastX becomes centerX - 20, and the
        // mirrored endX becomes centerX + 20, so the overshoot rectangle is centered on the
        // pointer. The false return tells the caller the scroll was limited.
        if (!(centerTime1 < nowTime + timeLapsed20Pixels)) {
            // 超出当前时间,未来最多允许20像素对应的时间
            this.centerTime = nowTime + timeLapsed20Pixels;
            refreshTicks();
            float lastX = centerX + (nowTime - centerTime) * pixelsPerMs;
            dragRect.beginX = lastX;
            dragRect.endX = centerX + centerX - lastX;// 有回弹效果
            refreshAll();
            return false;
        } else if (centerTime1 < nowTime) {
            centerTime = centerTime1;
            refreshTicks();
            dragRect.beginX = 0;
            dragRect.endX = 0;
        } else {
            centerTime = centerTime1;
            refreshTicks();
            float lastX = centerX + (nowTime - centerTime) * pixelsPerMs;
            dragRect.beginX = lastX;
            dragRect.endX = centerX + centerX - lastX;
        }
        refreshAll();
        return true;
    }

    // X坐标转换为时间
    private long xToTime(float x) {
        // Inverse of timeToX plus centerX: the pixel offset from the pointer divided by the scale,
        // added to centerTime.
        long t = (long) (centerTime + (x - centerX) / pixelsPerMs);
        return t;
    }

    private void notifyTimeRange(long beginMs, long endMs) {
        if (timeRangeListener != null) {
            // A begin of 0 means an open start, so the request becomes the 24 hours ending at
            // endMs. A range of 24 hours or more is cut to the first 24 hours from beginMs. A
            // range shorter than one minute (e.g. 10:00:00 to 10:00:30) is dropped without a
            // callback.
            long rangeM = endMs - beginMs;
            int requestTime1 = 24 * 60 * 60 * 1000;
            int requestTime6 = 60 * 1000;
            if (beginMs == 0) {
                beginMs = endMs - requestTime1;
            } else if (rangeM >= requestTime1) {
                endMs = beginMs + requestTime1;
            } else if (rangeM < requestTime6) {
                return;
            }
            Time start = new Time();
            Time end = new Time();
            start.set(beginMs);
            end.set(endMs);
            timeRangeListener.onTimeRangeChanged(start, end);
        }
    }

    /**
     * 定位录像位置
     */
    public void checkPlayback() {
        // Run after a gesture ends, using the X coordinates from the last layout, to choose which
        // listener reacts to the pointer's position.
        long nowM = nowTime;
        // The pointer is past the present: report it and start the restore loop on a NetTask
        // worker instead of entering playback.
        if (centerTime > nowM) {
            // 中心时间超过当前时间，回弹到当前时间
            if (playbackListener != null) {
                playbackListener.onScrollBeyondNow();
            }
            restoreRunnable.setStopped(false);
            restoreTask = NetTask.submit(restoreRunnable);
            return;
        }
        // 查询是在回放录像 还是实时视频转到录像回放界面
        TimeRange mTimeRange = null;
        signRectsLock.lock();
        // Finds a selected range under the pointer, and if several match, the last one in list
        // order wins. A null begin counts as time 0; pos is computed only for the log line.
        for (int i = 0; i < signRects.size(); i++) {
            SignRect signRec = signRects.get(i);
            if (centerX >= signRec.beginX && centerX <= signRec.endX) {
                float pos = (centerTime - (signRec.timeRange.beginTime == null ? 0 : signRec.timeRange.beginTime.toMillis(false)))
                        * 1.0f
                        / (signRec.timeRange.endTime.toMillis(false) - (signRec.timeRange.beginTime == null ? 0 : signRec.timeRange.beginTime.toMillis(false)));
                mTimeRange = signRects.get(i).timeRange;

                LogUtil.d("AAAAAQQQQQ", "mCenterX:" + centerX + ",signRec.beginX:" + signRec.beginX + ",signRec.endX:"
                        + signRec.endX + ",mCenterTimeMs:" + centerTime + ",signRec.timeRect.BeginTime:"
                        + (signRec.timeRange.beginTime == null ? 0 : signRec.timeRange.beginTime.toMillis(false)) + ",signRec.timeRect.EndTime:"
                        + signRec.timeRange.endTime.toMillis(false) + ",pos:" + pos);
            }
        }
        signRectsLock.unlock();
        LogUtil.d("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback ================");
        // A selected range under the pointer ends the check here, even when no enter-playback
        // listener is set.
        if (mTimeRange != null) {
            if (enterPlaybackListener != null) {
                LogUtil.d("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback");
                enterPlaybackListener.onEnterPlayback(mTimeRange, centerTime);
            }
            return;
        }
        LogUtil.d("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback ================");
        // 实时播放到录像回放界面切换
        boolean hasFile = false;
        fileRectsLock.lock();
        // Records whether any file rectangle covers the pointer, for the no-file callback at the
        // end.
        for (int i = 0; i < fileRects.size(); i++) {
            SignRect signRec = fileRects.get(i);
            if (centerX >= signRec.beginX && centerX <= signRec.endX) {
                hasFile = true;
            }
        }
        fileRectsLock.unlock();
        // 计算当前可见的录像文件区间
        long rangeBegin = -1;
        long rangeEnd = -1;
        fileRectsLock.lock();
        // Builds the query range from file rectangles that touch the visible band. Each visible
        // rectangle overwrites the previous values, so only the last one in list order is
        // requested.
        for (int i = 0; i < fileRects.size(); i++) {
            if ((fileRects.get(i).beginX > rightX) || (fileRects.get(i).endX < leftX)) {
                continue;
            }
            SignRect signRec = fileRects.get(i);
            rangeBegin = signRec.timeRange.beginTime == null ? 0 : signRec.timeRange.beginTime.toMillis(false);
            rangeEnd = signRec.timeRange.endTime == null ? 0 : signRec.timeRange.endTime.toMillis(false);
            // An open-begin rectangle that runs past the right edge has its end cut to the time
            // shown at rightX. Its begin stays 0, which notifyTimeRange turns into the 24 hours
            // ending there.
            if (signRec.timeRange.beginTime == null) {
                if (signRec.endX > rightX) {
                    rangeEnd = (long) (centerTime + (rightX - centerX) / pixelsPerMs);
                }
            }
            // A rectangle covering the whole band starts its request at the time shown at leftX,
            // not at its own begin.
            if (signRec.beginX < leftX && signRec.endX > rightX) {
                rangeBegin = xToTime(leftX);
            }
        }
        fileRectsLock.unlock();
        if (rangeBegin != -1 && rangeEnd != -1) {
            notifyTimeRange(rangeBegin, rangeEnd);// 刷新录像回放
        }
        if (!hasFile) {
            if (noFileListener != null) {
                // 当前时间没有录像文件
                Time t = new Time();
                t.set(centerTime);
                LogUtil.d("AAAAAEEEEE", "mEnterNoFilePointLis.onNoFile(time)");
                noFileListener.onNoFile(t);
            }
        }
    }

    /**
     * 重新计算刻度
     */
    private boolean refreshTicks() {
        long lStart = System.currentTimeMillis();
        try {
            // The three tick lists are cleared under ticksLock; if the lock is not obtained within
            // 200 ms the clearing is skipped. false is returned only when the wait is interrupted.
            if (ticksLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                minorTicks.clear();
                majorTicks.clear();
                dayTicks.clear();
                ticksLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        int dt;
        // Tick spacing grows with the span shown: 6 minutes below 6 hours, 12 below 12, 24 below
        // 24, and 48 up to 48.
        if (zoom < 6.0f) {
            dt = (int) 3600000 / 10;
        } else if (zoom < 12) {
            dt = (int) 3600000 / 5;
        } else if (zoom < 24) {
            dt = (int) 3600000 * 2 / 5;
        } else if (zoom <= 48) {
            dt = (int) 3600000 * 4 / 5;
        } else {
            dt = 3600000;
        }
        long centerTime = this.centerTime;
        // Time shown at the left edge, i.e. half the band width converted to milliseconds before
        // the center.
        long beginTime = centerTime - (long) (width / (2.0f * pixelsPerMs));
        // First multiple of dt, counted from the epoch, strictly after beginTime. E.g. with dt
        // 360000 and beginTime % dt = 100000, the first tick comes 260000 ms after the edge. An
        // edge already on a multiple moves to the next one.
        long time = (beginTime + (dt - (beginTime % dt)));
        // X of that first tick; each step then adds dt * pixelsPerMs until the right edge.
        float centerX1 = leftX + (time - beginTime) * pixelsPerMs;
        while (centerX1 < rightX) {
            addTick(time, centerX1);
            time += dt;
            centerX1 += dt * pixelsPerMs;
        }
        return true;
    }

    /**
     * 添加一个刻度点
     * <p>
     * addTick 更改mTicks的minorTicks，majorTicks，dayTicks三个
     */
    private boolean addTick(long timeMs, float x) {
        try {
            if (ticksLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                boolean big = false;
                Time tt = new Time();
                try {
                    tt.set(timeMs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tt.second == 0) {
                    if (tt.minute == 0) {
                        if (zoom < 6.0f) {
                            majorTicks.add(new TimeTick(x, timeMs, tt));
                            big = true;
                        } else if (zoom < 12) {
                            if (tt.hour % 2 == 0) {
                                majorTicks.add(new TimeTick(x, timeMs, tt));
                                big = true;
                            }
                        } else if (zoom < 24) {
                            if (tt.hour % 4 == 0) {
                                majorTicks.add(new TimeTick(x, timeMs, tt));
                                big = true;
                            }
                        } else if (zoom <= 48) {
                            if (tt.hour % 8 == 0) {
                                majorTicks.add(new TimeTick(x, timeMs, tt));
                                big = true;
                            }
                        }
                        if (!big) {
                            minorTicks.add(new TimeTick(x, timeMs, tt));
                        }
                        // A local midnight goes into dayTicks and is always placed in majorTicks,
                        // added there here when the zoom branch did not already do so.
                        if (tt.hour == 0) {
                            dayTicks.add(new TimeTick(x, timeMs, tt));
                            if (!big) {
                                majorTicks.add(new TimeTick(x, timeMs, tt));
                            }
                        }
                    } else {
                        minorTicks.add(new TimeTick(x, timeMs, tt));
                    }
                }
                ticksLock.unlock();
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取当前时间轴中心时间
     */
    public Time getCenterTime() {
        // Returns a new Time, so a caller changing it does not move the timeline.
        Time ret = new Time();
        ret.set(centerTime);
        return ret;
    }

    /**
     * 获取所有天
     */
    public List<TimeTick> getDayTicks() {
        // Returns a copy, so callers may iterate it while ticks are rebuilt.
        List<TimeTick> res = new ArrayList<>();
        res.addAll(dayTicks);
        return res;
    }

    private void drawTickLabel(Canvas canvas, Time time, int x, int y) {
        // Formats the label as HH:mm, e.g. hour 7 and minute 5 give "07:05".
        String text = twoDigits(time.hour) + ":" + twoDigits(time.minute);
        float textLength = timeTextPaint.measureText(text);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = timeTextPaint.getFontMetrics();
        // Adding half the font box height and subtracting its bottom centers the text box
        // vertically on y.
        canvas.drawText(text, x, y + (fm.bottom - fm.top) / 2 - fm.bottom, timeTextPaint);
    }

    /**
     * Draws each rectangle that reaches into the band, inset 2 px from the borders. Partly visible
     * rectangles are drawn unclipped and left to the canvas bounds. Callers hold the list's lock.
     */
    private void drawRects(Canvas canvas, List<SignRect> signRects, Paint rectPaint) {
        for (int i = 0; i < signRects.size(); i++) {
            final SignRect signRec = signRects.get(i);
            if (signRec.endX <= leftX) {
                continue;
            }
            if (signRec.beginX >= rightX) {
                continue;
            }
            final RectF rect;
            rect = new RectF(signRec.beginX, top + 2, signRec.endX, bottom - 2);
            canvas.drawRect(rect, rectPaint);
        }
    }

    /**
     * Left-pads with a zero, e.g. 7 becomes "07" and 12 stays "12".
     */
    private String twoDigits(int num) {
        if (num <= 9)
            return "0" + num;
        else
            return "" + num;
    }

    /**
     * Draws in layers from back to front: ticks, file ranges, selected ranges over them, time
     * points, overshoot, pointer, and the borders last. A layer whose lock is not obtained in time
     * is skipped for this frame. An interrupt while waiting aborts the rest of the frame, except
     * in the point layer, where it is ignored.
     */
    public void onDraw(Canvas canvas) {
        float lineOffset = borderPaint.getStrokeWidth() / 2.0f;
        try {
            // 绘制刻度和刻度时间
            if (ticksLock.tryLock(50, TimeUnit.MILLISECONDS)) {
                for (int i = 0; i < majorTicks.size(); i++) {
                    final TimeTick tick = majorTicks.get(i);
                    // Major ticks are 27 px tall and carry a label at mid-height; minor ticks are
                    // 15 px and unlabeled.
                    canvas.drawLine(tick.x, top + lineOffset, tick.x, top + 27, tickPaint);
                    drawTickLabel(canvas, tick.time, (int) tick.x, top + (int) (height / 2.0f));
                }
                for (int i = 0; i < minorTicks.size(); i++) {
                    final TimeTick tick = minorTicks.get(i);
                    canvas.drawLine(tick.x, top + lineOffset, tick.x, top + 15, tickPaint);
                }
                ticksLock.unlock();
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            return;
        }
        // 绘制录像的区域
        try {
            if (fileRectsLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                drawRects(canvas, fileRects, fileRectPaint);
                fileRectsLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        try {
            if (signRectsLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                drawRects(canvas, signRects, signRectPaint);
                signRectsLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        try {
            // 绘制时间轴上的时间点
            if (pointRectsLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                for (int i = 0; i < pointRects.size(); i++) {
                    final SignRect signRec = pointRects.get(i);
                    if (signRec.endX <= leftX) {
                        continue;
                    }
                    if (signRec.beginX >= rightX) {
                        continue;
                    }
                    // A time point is drawn as a line from the border's inner edge to the bottom
                    // at its begin X.
                    canvas.drawLine(signRec.beginX, top + lineOffset, signRec.beginX, bottom, pointRectPaint);
                }
                pointRectsLock.unlock();
            }
        } catch (InterruptedException e) {
        }

        // 绘制滑动的时间
        if (dragRect.beginX != 0) {
            // Drawn only when applyScroll has set a nonzero beginX.
            canvas.drawRect(dragRect.beginX, top + 2, dragRect.endX, bottom - 2, dragRectPaint);
        }
        // 绘制中心红色竖线
        float cx = centerX;
        canvas.drawLine(cx, top, cx, bottom, centerLinePaint);
        // 绘制时间轴的上边
        canvas.drawLine(leftX, top, rightX, top, borderPaint);
        // 绘制时间轴的底边
        canvas.drawLine(leftX, bottom, rightX, bottom, borderPaint);
    }

    /**
     * 清空所有区域
     */
    public void clearAll() {
        // Each list is cleared only if its lock is obtained within 200 ms. Nothing is laid out or
        // redrawn here, so the host must invalidate.
        boolean locked;
        try {
            locked = signRectsLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            locked = false;
        }
        if (locked) {
            signRects.clear();
            signRectsLock.unlock();
        }
        try {
            locked = fileRectsLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (locked) {
            fileRects.clear();
            fileRectsLock.unlock();
        }
        try {
            locked = pointRectsLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (locked) {
            pointRects.clear();
            pointRectsLock.unlock();
        }
    }

    /**
     * One tick: its pixel X, its epoch milliseconds, and the broken-down local time used for the
     * label.
     */
    public static class TimeTick {
        float x;
        long timeMs;
        Time time;

        TimeTick(float x, long timeMs, Time tt) {
            this.x = x;
            this.timeMs = timeMs;
            this.time = tt;
        }
    }

    /**
     * 时间段及其在时间轴上的X坐标
     */
    public static class SignRect {
        TimeRange timeRange;
        float beginX;
        float endX;

        public SignRect() {
            // Both ends null; this form is used for dragRect and for the seeded open file range.
            timeRange = new TimeRange(null, null);
        }

        public SignRect(TimeRange rng) {
            this.timeRange = rng;
        }
    }

    /**
     * 刷新录像文件
     */
    public void addSignRects(List<TimeRange> timeRanges) {
        List<SignRect> temp = new ArrayList<>();
        timeRanges = mergeOverlappingRanges(timeRanges);
        signRectsLock.lock();
        if (timeRanges != null) {
            for (TimeRange tr : timeRanges) {
                SignRect signRect = new SignRect(tr);
                if (!insertSignRect(signRect)) {
                    temp.add(signRect);
                }
            }
        }
        this.signRects.addAll(temp);
        signRectsLock.unlock();
        layoutSignRects();
    }

    /**
     * Appends without any overlap handling, then lays out.
     */
    public void appendSignRects(List<TimeRange> timeRanges) {
        List<SignRect> temp = new ArrayList<>();
        signRectsLock.lock();
        if (timeRanges != null) {
            for (TimeRange tr : timeRanges) {
                SignRect signRect = new SignRect(tr);
                temp.add(signRect);
            }
        }
        this.signRects.addAll(temp);
        signRectsLock.unlock();
        layoutSignRects();
    }

    /**
     * 刷新某天的录像回放
     */
    public void replaceSignRectsForDay(Time day, List<TimeRange> timeRanges) {
        // Compares local calendar days as yyyyMMdd. For today's data, stored ranges starting at or
        // after today's midnight are dropped first, so a refreshed day does not duplicate them;
        // other days are simply appended.
        String monthFormate = formatDate(day.toMillis(false));
        String curDate = formatDate(System.currentTimeMillis());
        // 处理当前时间
        if (monthFormate.equals(curDate)) {
            clearSignRectsFrom(day);
        }

        List<SignRect> temp = new ArrayList<>();
        signRectsLock.lock();
        if (timeRanges != null) {
            for (TimeRange tr : timeRanges) {
                SignRect signRect = new SignRect(tr);
                temp.add(signRect);
            }
        }
        this.signRects.addAll(temp);
        signRectsLock.unlock();
        LogUtil.d("AAAAAEEEEE", "mTimeSignRects.size3:" + signRects.size());
        layoutSignRects();
    }

    /**
     * Replaces all time points. A null or empty list clears them and returns without a layout.
     */
    public void setPointRects(List<TimeRange> timeRanges) {
        pointRectsLock.lock();
        pointRects.clear();
        if (timeRanges == null || timeRanges.isEmpty()) {
            pointRectsLock.unlock();
            return;
        }
        List<SignRect> rangesList = new ArrayList<>();
        for (TimeRange tr : timeRanges) {
            SignRect signRect = new SignRect(tr);
            rangesList.add(signRect);
        }
        pointRects.addAll(rangesList);
        pointRectsLock.unlock();
        layoutPointRects();
    }

    private void clearSignRectsFrom(Time day) {
        LogUtil.d("AAAAAEEEEE", "mTimeSignRects.size1:" + signRects.size());
        Time midNight = new Time();
        // Local midnight at the start of the given day.
        midNight.set(0, 0, 0, day.monthDay, day.month, day.year);
        signRectsLock.lock();
        for (int i = 0; i < signRects.size(); i++) {
            long ts = signRects.get(i).timeRange.beginTime.toMillis(false);
            if (ts >= midNight.toMillis(false)) {
                // Stepping i back re-examines the element that shifted into the removed slot.
                signRects.remove(i);
                i--;
            }
        }
        signRectsLock.unlock();
        LogUtil.d("AAAAAEEEEE", "mTimeSignRects.size2:" + signRects.size());
    }

    private String formatDate(long now) {
        // yyyyMMdd in the default time zone, used only to test whether two instants fall on the
        // same day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate;
        String time;
        Log.d("XmTimeLineFragment", "IntTransToDatetr: systime " + System.currentTimeMillis());
        Log.d("XmTimeLineFragment", "IntTransToDatetr:time" + now);
        curDate = new Date(now);
        curDate.setTime(now);
        Log.d("XmTimeLineFragment", "IntTransToDatetr: curDate:" + curDate.toString());
        time = formatter.format(curDate);
        Log.d("XmTimeLineFragment", "IntTransToDatetr: after format time:" + time);
        return time;
    }

    /**
     * Returns the live list, not a copy; it is mutated under signRectsLock.
     */
    public List<SignRect> getSignRects() {
        return signRects;
    }

    /**
     * 设置录像文件区域
     */
    public void setFileRects(List<TimeRange> timeRanges) {
        // A null list keeps the current file ranges; otherwise they are replaced, then laid out.
        List<SignRect> rangesList = new ArrayList<>();
        if (timeRanges != null) {
            fileRects.clear();
            for (TimeRange tr : timeRanges) {
                SignRect signRect = new SignRect(tr);
                rangesList.add(signRect);
            }
        }
        fileRectsLock.lock();
        fileRects.addAll(rangesList);
        fileRectsLock.unlock();
        layoutFileRects();
    }

    /**
     * Pairwise pass that removes containment and trims partial overlaps in place, treating a null
     * begin as 0. With A 10:00-12:00 and B 11:00-13:00, B starts inside A and ends later, so A's
     * end becomes 11:00, giving A 10:00-11:00 and B 11:00-13:00.
     */
    private List<TimeRange> mergeOverlappingRanges(List<TimeRange> timeRanges) {
        for (int i = 0; i < timeRanges.size(); i++) {
            for (int j = i + 1; j < timeRanges.size(); j++) {
                TimeRange tr1 = timeRanges.get(i);
                TimeRange tr2 = timeRanges.get(j);
                long t1begin = tr1.beginTime == null ? 0 : tr1.beginTime.toMillis(false);
                long t2begin = tr2.beginTime == null ? 0 : tr2.beginTime.toMillis(false);
                long t1end = tr1.endTime.toMillis(false);
                long t2end = tr2.endTime.toMillis(false);
                // i starts inside j. If i also ends inside j, i is contained and removed; the
                // break with i-- restarts the inner loop for the element now at i. If i runs past
                // j with the same begin, j is contained and removed. Otherwise i's begin moves to
                // j's end.
                if (t1begin >= t2begin && t1begin < t2end) {
                    if (t1end <= t2end) {
                        timeRanges.remove(i);
                        i--;
                        break;
                    } else if (t1end > t2end) {
                        if (t1begin == t2begin) {
                            timeRanges.remove(j);
                            j--;
                        } else {
                            tr1.beginTime = new Time();
                            tr1.beginTime.set(tr2.endTime.toMillis(false));
                        }
                        continue;
                    }
                }
                // j starts inside i. A contained j is removed; an equal begin with j longer
                // removes i; otherwise i's end is cut back to j's begin.
                if (t2begin >= t1begin && t2begin < t1end) {
                    if (t2end <= t1end) {
                        timeRanges.remove(j);
                        j--;
                    } else if (t2end > t1end) {
                        if (t2begin == t1begin) {
                            timeRanges.remove(i);
                            i--;
                            break;
                        } else {
                            tr1.endTime = new Time();
                            tr1.endTime.set(tr2.beginTime.toMillis(false));
                        }
                    }
                }
            }
        }
        return timeRanges;
    }

    /**
     * Fits a new range against the stored ones, called with signRectsLock held. true means an
     * existing range already covers it and the caller drops it. Stored ranges inside it are
     * removed. Partial overlaps trim the new range, e.g. stored 10:00-12:00 and new 11:00-13:00
     * make the new one 12:00-13:00. An exception is printed and returns false, so the range is
     * still added.
     */
    private boolean insertSignRect(SignRect rec) {
        try {
            for (int i = 0; i < signRects.size(); i++) {
                SignRect otr = signRects.get(i);
                long t1begin = otr.timeRange.beginTime == null ? 0 : otr.timeRange.beginTime.toMillis(false);
                long t1end = otr.timeRange.endTime.toMillis(false);
                long t2begin = rec.timeRange.beginTime == null ? 0 : rec.timeRange.beginTime.toMillis(false);
                long t2end = rec.timeRange.endTime.toMillis(false);
                if (t1begin >= t2begin && t1begin < t2end) {
                    if (t1end <= t2end) {
                        signRects.remove(i);
                        i--;
                        continue;
                    } else if (t1end > t2end) {
                        if (t1begin == t2begin) {
                            return true;
                        } else {
                            // A stored range starting inside the new one and ending later: the new
                            // range now ends where it begins.
                            rec.timeRange.endTime = new Time();
                            rec.timeRange.endTime.set(otr.timeRange.beginTime.toMillis(false));
                        }
                        continue;
                    }
                }
                if (t2begin >= t1begin && t2begin < t1end) {
                    if (t2end <= t1end) {
                        return true;
                    } else if (t2end > t1end) {
                        if (t1begin == t2begin) {
                            signRects.remove(i);
                            i--;
                        } else {
                            // The new range starts inside a stored one and ends later: it now
                            // begins where the stored one ends.
                            rec.timeRange.beginTime = new Time();
                            rec.timeRange.beginTime.set(otr.timeRange.endTime.toMillis(false));
                        }
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Recomputes the X of all three rectangle lists after the center or scale changes; ticks are
     * rebuilt separately by refreshTicks.
     */
    private void refreshAll() {
        layoutSignRects();
        layoutFileRects();
        layoutPointRects();
    }

    /**
     * Places each selected range with x = centerX + timeToX(t). A null begin uses time 0 offset
     * from leftX, which lands far off the left edge, so the range appears open to the left. If the
     * lock is not obtained in 300 ms, the old coordinates stay until the next layout.
     */
    private void layoutSignRects() {
        long start = System.currentTimeMillis();
        try {
            if (!signRectsLock.tryLock(300, TimeUnit.MILLISECONDS)) {
                return;
            }
            for (int i = 0; i < signRects.size(); i++) {
                final SignRect sr = signRects.get(i);
                {
                    long sb = sr.timeRange.beginTime == null ? 0 : sr.timeRange.beginTime.toMillis(false);
                    float beginFileX = timeToX(sb);
                    sr.beginX = (sr.timeRange.beginTime == null ? leftX : centerX) + beginFileX;
                }
                {
                    long eb = sr.timeRange.endTime.toMillis(false);
                    float endFileX = timeToX(eb);
                    sr.endX = (sr.timeRange.endTime == null ? rightX : centerX) + endFileX;
                }
            }
            signRectsLock.unlock();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            long end = System.currentTimeMillis();
        }
    }

    /**
     * Same placement as layoutSignRects, but it waits on the lock without a time limit.
     */
    private void layoutPointRects() {
        pointRectsLock.lock();
        for (int i = 0; i < pointRects.size(); i++) {
            final SignRect sr = pointRects.get(i);
            {
                long sb = sr.timeRange.beginTime == null ? 0 : sr.timeRange.beginTime.toMillis(false);
                float beginFileX = timeToX(sb);
                sr.beginX = (sr.timeRange.beginTime == null ? leftX : centerX) + beginFileX;
            }
            {
                long eb = sr.timeRange.endTime.toMillis(false);
                float endFileX = timeToX(eb);
                sr.endX = (sr.timeRange.endTime == null ? rightX : centerX) + endFileX;
            }

        }
        pointRectsLock.unlock();
    }

    /**
     * Same placement as layoutSignRects with the offset written out inline; it gives up after 300
     * ms without the lock.
     */
    private void layoutFileRects() {
        long start = System.currentTimeMillis();
        try {
            if(!fileRectsLock.tryLock(300, TimeUnit.MILLISECONDS)) {
                return;
            }
            for (int i = 0; i < fileRects.size(); i++) {
                final SignRect sr = fileRects.get(i);
                {
                    long sb = sr.timeRange.beginTime == null ? 0 : sr.timeRange.beginTime.toMillis(false);
                    sr.beginX = (sr.timeRange.beginTime == null ? leftX : centerX) + (sb-centerTime)*pixelsPerMs;
                }
                {
                    long eb = sr.timeRange.endTime.toMillis(false);
                    sr.endX = (sr.timeRange.endTime == null ? rightX : centerX) + (eb-centerTime)*pixelsPerMs;
                }
            }
            fileRectsLock.unlock();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            long end = System.currentTimeMillis();
        }
    }

    /**
     * 回弹到当前时间的线程
     */
    private class RestoreRunnable implements Runnable {
        /**
         * volatile so a stop set by scrollBy on another thread is seen by the loop.
         */
        private volatile boolean stopped;

        void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            DebugLog.log("timeline mRestoreRunnable thread");
            do {
                if (centerTime > nowTime) {
                    if (stopped) {
                        break;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyScroll(-2.0f);
                            // Asks the host view to redraw with the new coordinates.
                            view.postInvalidate();
                        }
                    });
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            } while (true);
            // Cleared so scrollBy no longer waits on a finished loop.
            restoreTask = null;
        }
    }
}
