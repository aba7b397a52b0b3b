/*
 * Draws a given code string onto a 165 by 52 gray bitmap one character at a time, each with a
 * random color, boldness, skew and position, then adds random colored lines. generate stores the
 * code, so getCode returns the last string drawn. getInstance hands out one shared instance, and
 * all drawing state, including the random source and the current position, lives in fields reused
 * between calls.
 */
package com.pelrelio.myutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class CaptchaGenerator {

    private static CaptchaGenerator instance;

    public static CaptchaGenerator getInstance() {
        if (null == instance) {
            instance = new CaptchaGenerator();
        }
        return instance;
    }

    private static final char[] CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * 宽度
     */
    private int width = 165;

    /**
     * 高度
     */
    private int height = 52;
    /**
     * 默认字符间间隔
     */
    private int margin = 15;
    /**
     * 文字间顺机间距间隔范围
     */
    private int anger = 15;

    /**
     * y坐标基准点
     */
    private int y = 30;
    /**
     * 文字坐标偏移范围
     */
    private int angerY = 20;

    private int anX = 6;
    private String code;

    /**
     * 干扰线数量
     */
    private int interCount = 5;
    /**
     * 文字大小
     */
    private int textSize = 30;
    /**
     * 随机
     */
    private Random random = new Random();
    /**
     * 当前坐标
     */
    private int currentX = 0;
    private int currentY = 0;

    public Bitmap generate(String code) {
        // Resetting x makes each call start at the left edge; currentY needs no reset because
        // randomPadding sets it fresh for each character.
        currentX = 0;
        Canvas canvas;
        //创建Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        this.code = code;
        // 设置背景颜色
        canvas.drawColor(Color.GRAY);
        // 设置文字字体大小
        Paint paint = new Paint();
        paint.setTextSize(textSize);

        // 逐个绘制验证码字符
        for (int ii = 0; ii < code.length(); ii++) {
            randomTextStyle(paint);
            randomPadding();
            canvas.drawText(code.charAt(ii) + "", currentX, currentY,
                    paint);
        }
        // 生成随机干扰线
        for (int number = 0; number < interCount; number++) {
            drawInterLine(canvas, paint);
        }

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    public String getCode() {
        return code;
    }

    /**
     * 生成随机干扰线
     *
     * @param canvas
     * @param paint
     */
    private void drawInterLine(Canvas canvas, Paint paint) {
        int lineColor = randomColor();
        // Both ends can fall anywhere in the bitmap, because nextInt(width) and nextInt(height)
        // cover 0 to size minus 1.
        int startX = random.nextInt(width);
        int startY = random.nextInt(height);
        int stopX = random.nextInt(width);
        int stopY = random.nextInt(height);
        paint.setStrokeWidth(1);
        paint.setColor(lineColor);
        canvas.drawLine(startX, startY, stopX, stopY, paint);

    }

    /**
     * 生成随机颜色
     *
     * @return
     */
    private int randomColor() {
        return randomColor(1);
    }

    /**
     * Dividing each channel by rate darkens the color; rate 1 keeps the full 0 to 255 range.
     */
    private int randomColor(int rate) {
        int red = random.nextInt(256) / rate;
        int green = random.nextInt(256) / rate;
        int blue = random.nextInt(256) / rate;
        return Color.rgb(red, green, blue);
    }

    /**
     * 生成随机文字样式，包括颜色，粗体，斜体等
     */
    private void randomTextStyle(Paint paint) {
        int color = randomColor();
        paint.setColor(color);
        paint.setFakeBoldText(random.nextBoolean());  //true为粗体，false为非粗体
        float skewX = random.nextInt(11) / 10;
        skewX = random.nextBoolean() ? skewX : -skewX;
        paint.setTextSkewX(skewX); //float类型参数，负数表示右斜，整数左斜
    }

    /**
     * 随机偏移下一个字符的位置
     */
    private void randomPadding() {
        // The baseline y is 30 plus 0 to 19, so the text sits between 30 and 49 within the
        // 52-pixel height.
        currentX += margin + random.nextInt(anger);
        currentY = y + random.nextInt(angerY);
    }
}
