/*
 * Shows a vertical wheel of text items, with the selected one centred and the others shrinking and
 * fading with distance. The selected item stays at index size / 2. Scrolling and setSelected
 * rotate the list itself, moving the first item to the end or the last to the front, instead of
 * moving the index. A drag adds to scrollOffset, and past half the item spacing the list rotates
 * one place and the offset wraps. On release, a Timer ticks every 10 ms and posts to a Handler,
 * which steps the offset back toward zero and then reports the selected item.
 */
package com.pelrelio.widget.myScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerScrollView extends View {

    private List<PickerItem> items;
    private int viewHeight;  //控件高度
    private int viewWidth;
    /**
     * This starting value is replaced by a quarter of the view height in onMeasure.
     */
    private float itemHeight = 40; //item高度
    private int selectedIndex; //选中item索引
    private Paint paint;
    private float halfItemHeight = 20;
    private float maxAlpha = 255; //中心item透明度
    private float minAlpha = 120; //远离中心item透明度
    private int textColor = 0x333333; //item字颜色
    /**
     * onTouchMove keeps this within half the item spacing, which is 0.7 * itemHeight either way.
     */
    private float scrollOffset = 0; //中心item距离控件中心偏移
    private float lastTouchY; //最后一次触摸点Y
    /**
     * The timer runs the settle ticks on its own thread, and handler moves each tick back to the
     * thread that created the view.
     */
    private Timer timer;
    private RefreshTask scrollTask; //滚动item定时器
    private boolean layoutDone = false; //布局是否完成
    private OnItemSelectListener selectListener; //滑动停止后获得回调

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 设置选中监听器
     * @param selectListener
     */
    public void setOnSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * 通知回调选中item
     */
    private void notifySelected() {
        if(this.selectListener != null) {
            this.selectListener.onItemSelected( items.get(selectedIndex));
        }
    }

    /**
     * 设置数据
     * @param items
     */
    public void setData(List<PickerItem> items) {
        this.items = items;
        // For example, 5 items select index 2 and 4 items also select index 2. The list is kept by
        // reference, so later rotations reorder the caller's list.
        selectedIndex = items.size() / 2; //选中中间数据
        invalidate();
    }

    /**
     * 设置选中
     * @param pos
     */
    public void setSelected(int pos) {
        selectedIndex = pos;
        // Example: with 5 items and pos 4, offset is 2 - 4 = -2. Two first-to-end moves shift that
        // item from index 4 to index 2, and selectedIndex follows it to 2.
        int offset = items.size() / 2 - (selectedIndex);
        if(offset < 0) {
            for(int i = 0 ; i < -offset; i++) {
                moveFirstToEnd();
                selectedIndex--;
            }
        }
        else if(offset > 0) {
            for(int i = 0 ; i < offset; i++) {
                moveLastToFront();
                selectedIndex++;
            }
        }
        invalidate();
    }
    public void setSelected(String s) {
        for(int i = 0 ;i < items.size(); i++) {
            // Takes the first match, and TextUtils.equals also counts two nulls as equal. With no
            // match nothing changes.
            if(TextUtils.equals(items.get(i).getText(), s)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * 将第一个数据移动到列表底部
     */
    private void moveFirstToEnd() {
        PickerItem itemSelected = items.get(0);
        items.remove(0);
        items.add(itemSelected);
    }

    //将最后一个数据移动到列表顶部
    private void moveLastToFront() {
        PickerItem itemSelected = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, itemSelected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // init value
        itemHeight = viewHeight / 4F;
        halfItemHeight = itemHeight / 2;
        layoutDone = true;
        invalidate();
    }

    private void init() {
        timer = new Timer();
        items = new ArrayList<PickerItem>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制item
        if (layoutDone && !items.isEmpty())
            drawItems(canvas);
    }

    private void drawItems(Canvas canvas) {
        // The centre item's distance from the middle is scrollOffset. Scale 1 gives text size
        // itemHeight and alpha 255, while scale 0 gives halfItemHeight and alpha 120.
        float scale = computeScale(viewHeight / 4F, scrollOffset);
        paint.setTextSize(halfItemHeight + ((itemHeight - halfItemHeight) * scale));
        paint.setAlpha((int) (minAlpha + ((maxAlpha - minAlpha) * scale)));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Subtracting the mean of the font's top and bottom centres the glyphs vertically on y
        // rather than sitting them on it.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex).getText(), x, baseline, paint); //绘制中间item
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int i, int type) {
        // Example: a view height of 400 gives itemHeight 100 and spacing 140. With i = 1 and no
        // offset, top is 140 and the scale is clamped to 0 because (140 / 100)^2 > 1. With offset
        // 60 and type -1, top is 80, the scale is 0.36 and the text size is 50 + 50 * 0.36 = 68.
        float top = (halfItemHeight * 2.8F * i) + (scrollOffset * type);
        float itemLondTop = viewHeight / 4F;
        float scale = computeScale(itemLondTop, top);
        paint.setTextSize(halfItemHeight + ((itemHeight - halfItemHeight) * scale));
        paint.setAlpha((int) (minAlpha + ((maxAlpha - minAlpha) * scale)));
        float y = (float) (viewHeight / 2.0 + type * top);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + type * i).getText(), (float) (viewWidth / 2.0), baseline, paint);
    }

    private float computeScale(float itemLondTop, float absoluteTop) {
        // Squaring makes the scale the same above and below the centre, and it reaches 0 at a
        // quarter of the view height from the middle.
        float scale = (float) (1.0 - Math.pow((absoluteTop)/ (itemLondTop), 2));
        return scale < 0 ? 0 : scale  ;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:

                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        float moveLength = event.getY() - lastTouchY;
        scrollOffset += moveLength;
        // Example with spacing 140: an offset that grows past 70 moves the last item to the front
        // and drops by 140, so 75 becomes -65. The item that was above the centre is now at index
        // size / 2.
        if (scrollOffset > (halfItemHeight * 2.8F / 2)) {
            moveLastToFront();
            scrollOffset -= halfItemHeight * 2.8F;
        } else if (scrollOffset < -(halfItemHeight * 2.8F / 2)) {
            moveFirstToEnd();
            scrollOffset += halfItemHeight * 2.8F;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A negligible offset is zeroed with no animation and no callback.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new RefreshTask(handler);
        // Starts at once and repeats every 10 ms until the handler cancels it.
        timer.schedule(scrollTask, 0, 10);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Steps 2 px toward zero, using scrollOffset / |scrollOffset| as the sign. Example: 7
            // becomes 5, then 3, then 1, which is under 2 and so is zeroed.
            if (Math.abs(scrollOffset) < 2) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    // Nulling scrollTask first means the callback fires once per settle. A new
                    // touch-down cancels the task, so an interrupted settle does not report.
                    notifySelected();
                }
            } else {
                // 逐步回到中心
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 2;
            }
            invalidate();
        }
    };

    class RefreshTask extends TimerTask {
        Handler handler;

        public RefreshTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and only posts an empty message, so the offset changes and
            // invalidation happen on the handler's thread.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(PickerItem i);
    }
}
