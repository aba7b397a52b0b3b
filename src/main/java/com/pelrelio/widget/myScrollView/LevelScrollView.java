/*
 * Draws a horizontal track of levelCount + 1 dots, labelled minLevel to minLevel + levelCount,
 * with a larger filled circle on the dot at currentLevel. onMeasure turns the view width and
 * levelCount into the track geometry (padding, dotSize, stepWidth) and the indicator bounds, so
 * the setters request a new layout. Touch input runs ACTION_DOWN, then ACTION_MOVE, then
 * ACTION_UP. A down on another dot jumps straight to it. A down on the indicator starts a drag
 * that moves it with the finger, and the release snaps it to a dot. Each jump and each release
 * reports currentLevel to the listener.
 */
package com.pelrelio.widget.myScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrelio.R;
import com.nordaren.utils.ByteUtils;

public class LevelScrollView extends View {

    /**
     * 总级别数  0--levelCount之间
     */
    private int levelCount = 5;


    private Context context;
    private Paint linePaint;
    private int normalTextSize = 15;
    private int selectedTextSize = 18;
    private TextPaint normalTextPaint;
    private TextPaint selectedTextPaint;
    private TextPaint hintPaint;
    private int viewHeight;
    private int viewWidth;
    /**
     * 白色小原点大小
     */
    private int dotSize;
    /**
     * 淡绿色大圆点大小
     */
    private int padding;
    /**
     * 两个白色小原点之间的间距
     */
    private int stepWidth;
    /**
     * 当前深色大圆点横坐标
     */
    private float indicatorLeft;
    /**
     * The indicator bounds are always 2 * padding apart, and the circle is drawn at their
     * midpoint. For level L they are (stepWidth + dotSize) * L and that value plus 2 * padding, so
     * the midpoint is padding + L * (stepWidth + dotSize), the same x as the centre of dot L.
     */
    private float indicatorRight;
    private Paint indicatorPaint;
    /**
     * Index of the selected dot, from 0 to levelCount. The listener and getCurrentLevel report
     * this index, not the label drawn for it.
     */
    private int currentLevel = 0;

    /**
     * Only shifts the label text in onDraw, so dot i reads minLevel + i.
     */
    private int minLevel = 0;

    private OnLevelSelectListener selectListener;

    public LevelScrollView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public LevelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public LevelScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    public void setOnSelectListener(OnLevelSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    private void initPaints() {
        hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setColor(context.getResources().getColor(R.color.color_primary_grey));
        hintPaint.setTextSize(ByteUtils.dip2px(context, 12.0F));
        normalTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        normalTextPaint.setColor(Color.BLACK);
        normalTextPaint.setTextSize(ByteUtils.dip2px(context, normalTextSize));
        selectedTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        selectedTextPaint.setColor(Color.BLACK);
        selectedTextPaint.setTextSize(ByteUtils.dip2px(context, selectedTextSize));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(context.getResources().getColor(R.color.color_gray2));
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(context.getResources().getColor(R.color.color_secondary));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        //以下会进行适配
        //淡绿色大圆的直径
        padding = ByteUtils.dip2px(context, 15.0F);
        //白色小原点大小
        dotSize = (padding - ByteUtils.dip2px(context, 5.0F)) * 2;
        //设置两个白点之间的间距
        int areaWidth = viewWidth - (ByteUtils.dip2px(context, 5.0F) * 2
                );
        // Example: if dip2px gives 30 for 15 and 10 for 5, then padding is 30 and dotSize is (30 -
        // 10) * 2 = 40. A 500 px width leaves areaWidth 480, and levelCount 5 gives stepWidth (480
        // - 6 * 40) / 5 = 48. Dot centres then fall at 30 + 88 * i, so 30, 118 and so on up to
        // 470. Integer division drops any remainder, and levelCount must be above zero because it
        // is the divisor.
        stepWidth = (areaWidth - (levelCount + 1) * dotSize) / levelCount;

        //初始化当前深色大圆点位置
        indicatorLeft = stepWidth * currentLevel + dotSize * currentLevel;
        indicatorRight = stepWidth * currentLevel + dotSize * currentLevel + padding * 2;
    }

    /**
     * 设置最大等级
     * @param level
     */
    public void setLevel(int level) {
        // Dot spacing is derived from levelCount only in onMeasure, so the view is measured again.
        levelCount = level;
        requestLayout();
        invalidate();
    }

    /**
     * 设置当前进度
     * @param level
     */
    public void setCurrentLevel(int level) {
        // The indicator's place is derived from currentLevel in onMeasure, so the view is measured
        // again.
        currentLevel = level;
        requestLayout();
        invalidate();
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画基准线
        linePaint.setStrokeWidth(dotSize / 3);
        canvas.drawLine(padding, viewHeight * 7 / 10, viewWidth - padding, viewHeight * 7 / 10, linePaint);

        //画中间白色的点和等级字
        for (int i = 0; i < levelCount + 1; i++) {

            if (i == currentLevel) {
                // The label is shifted left of the dot centre by dip2px(5) and raised above the
                // line by padding + dip2px(7). The selected level uses the paint with the larger
                // text size.
                canvas.drawText(minLevel+i + "", padding + stepWidth * i + dotSize * i - ByteUtils.dip2px(context, 5.0F), viewHeight * 7 / 10 - padding - ByteUtils.dip2px(context, 7.0F), selectedTextPaint);
            }
            else {
                canvas.drawText(minLevel+i + "", padding + stepWidth * i + dotSize * i - ByteUtils.dip2px(context, 5.0F), viewHeight * 7 / 10 - padding - ByteUtils.dip2px(context, 7.0F), normalTextPaint);
            }

            // Dots share linePaint with the base line, and their radius is dotSize / 2.
            canvas.drawCircle(padding + stepWidth * i + dotSize * i , viewHeight * 7 / 10, dotSize / 2, linePaint);
        }

        //画淡绿色的大圆点
        canvas.drawCircle((indicatorRight + indicatorLeft) / 2, getHeight() * 7 / 10, padding, indicatorPaint);
        super.onDraw(canvas);
    }

    float lastX;
    float offsetX;  //当前大圆点中心的横坐标

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                float x = event.getX();
                float y = event.getY();
                lastX = x;
                // Returning false on ACTION_DOWN means the view gets no further events for that
                // gesture. A tap that jumps to another dot therefore ends there, a tap away from
                // the indicator is ignored, and only a down on the indicator leads to a drag.
                if (handleTap(x, y)) {

                }
                else {
                    return false;
                }

                // The drag starts from the centre of the currently selected dot, and onDrag adds
                // each finger delta to it.
                offsetX = padding + stepWidth * currentLevel + dotSize * currentLevel;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves at or left of padding, or beyond viewWidth - padding, are dropped without
                // updating lastX. The next in-range move then applies the whole distance since the
                // last handled point.
                if (isOutOfBounds(event)) {

                }
                else {
                    onDrag(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only ACTION_UP snaps the indicator and notifies the listener. ACTION_CANCEL
                // leaves the indicator wherever the drag left it.
                onRelease(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * 处理单击事件
     * @param x 单击的x坐标
     * @param y 单击的y坐标
     * @return 是否点中了当前选中的大圆点
     */
    private boolean handleTap(float x, float y) {
        int centerY = getHeight() * 7 / 10;
        int currentChoseCenterLeft = padding + stepWidth * currentLevel + dotSize * currentLevel; //当前选中的圆的中心的x坐标

        int selectTag = -1; //选中状态
        int selectedLevel = -1; //点中某等级

        //点击白色小圆点
        for (int i = 0; i < levelCount + 1; i++) {
            int centerLeft = padding + stepWidth * i + dotSize * i; //该圆的中心的x坐标
            //检查是否点中了另一个圆
            if (i != currentLevel) {
                if (x > centerLeft - dotSize / 2 && x < centerLeft + dotSize / 2) {
                    if (y > centerY - dotSize / 2 && y < centerY + dotSize / 2) {
                        selectTag = 0;
                        selectedLevel = i;
                        break;
                    }
                }
            }

        }

        if (selectTag == 0) { //点击了另一个小圆点

            currentLevel = selectedLevel;
            indicatorLeft = stepWidth * selectedLevel + dotSize * selectedLevel;
            indicatorRight = stepWidth * selectedLevel + dotSize * selectedLevel + padding * 2;
            invalidate();
            if (selectListener != null) {
                selectListener.onLevelSelected(currentLevel);
            }
            // Returns false after the jump, so the caller stops tracking this gesture and no drag
            // follows.
            return false;
        }

        //单击位置不在圆上面
        if (!(x > currentChoseCenterLeft - padding && x < currentChoseCenterLeft + padding)) {
            return false;
        }
        if (!(y > centerY - centerY && y < centerY + centerY)) {
            return false;
        }
        return true;
    }

    /**
     * 检查是否拖动超出滑动范围
     * @param event
     * @return
     */
    private boolean isOutOfBounds(MotionEvent event) {
        return event.getX() <= padding || event.getX() > (viewWidth - padding);
    }

    private void onDrag(MotionEvent event) {
        float currentX = event.getX();
        //位移量
        float deltaX = currentX - lastX;
        //位移后中心的位置
        offsetX += deltaX;
        // The indicator follows the finger freely. currentLevel changes separately below, only
        // when the finger comes near a dot.
        indicatorLeft = offsetX - padding;
        indicatorRight = offsetX + padding;
        invalidate();

        // Moving right, currentLevel advances by one once the finger is within padding of the next
        // dot's centre, and moving left mirrors this. Each move event changes the level by at most
        // one.
        if (deltaX > 0) {
            if (Math.abs(currentX - (padding + stepWidth * (currentLevel + 1) + dotSize * (currentLevel + 1))) > 0) {
                if (Math.abs(currentX - (padding + stepWidth * (currentLevel + 1) + dotSize * (currentLevel + 1))) < padding) {
                    currentLevel++;
                }
            }
        }
        if (deltaX < 0) {
            if (Math.abs(currentX - (padding + stepWidth * (currentLevel - 1) + dotSize * (currentLevel - 1))) > 0) {
                if (Math.abs(currentX - (padding + stepWidth * (currentLevel - 1) + dotSize * (currentLevel - 1))) < padding) {
                    currentLevel--;
                }
            }
        }
        lastX = currentX;
    }

    private void onRelease(MotionEvent event) {
        float offsetCurrentX = event.getX();
        //当前结束位置到中点位置
        float deltaOffsetX = offsetCurrentX - (padding + stepWidth * currentLevel + dotSize * currentLevel);
        indicatorLeft = stepWidth * currentLevel + dotSize * currentLevel;
        indicatorRight = stepWidth * currentLevel + dotSize * currentLevel + padding * 2;
        // Example with stepWidth 48 and padding 30: a release must land at least 24 + 30 = 54 px
        // right of the dot centre to advance, but only 24 px left of it to step back. A shorter
        // distance, or a release out of bounds, keeps the current level.
        if (deltaOffsetX > 0) {

            if (Math.abs(deltaOffsetX) >= (stepWidth / 2 + padding)) {
                if (isOutOfBounds(event)) {

                }
                else {
                    currentLevel++;
                    indicatorLeft = stepWidth * currentLevel + dotSize * currentLevel;
                    indicatorRight = stepWidth * currentLevel + dotSize * currentLevel + padding * 2;
                }

            } else {
                indicatorLeft = stepWidth * currentLevel + dotSize * currentLevel;
                indicatorRight = stepWidth * currentLevel + dotSize * currentLevel + padding * 2;


            }
        } else {
            if (Math.abs(deltaOffsetX) >= (stepWidth / 2)) {
                if (isOutOfBounds(event)) {

                }
                else {
                    currentLevel--;
                    indicatorLeft = stepWidth * currentLevel + dotSize * currentLevel;
                    indicatorRight = stepWidth * currentLevel + dotSize * currentLevel + padding * 2;
                }

            } else {
                indicatorLeft = stepWidth * currentLevel + dotSize * currentLevel;
                indicatorRight = stepWidth * currentLevel + dotSize * currentLevel + padding * 2;
            }
        }
        invalidate();
        // Fires on every release, even when the level did not change.
        if (selectListener != null) {
            selectListener.onLevelSelected(currentLevel);
        }

    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public interface OnLevelSelectListener {
        void onLevelSelected(int level);
    }
}
