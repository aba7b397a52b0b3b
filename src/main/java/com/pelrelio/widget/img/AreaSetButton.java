/*
 * Draws a round button: the Button's own drawing first, then a grey filled disc with a red outline
 * in the square whose side is the smaller measured dimension, anchored at the top-left, with a
 * label centred in it. Each constructor stores the context and calls initText, which loads the
 * label from a string resource and sets up a white, centred, anti-aliased text paint at 15 dp.
 * setText and setTextSize replace the label or its size and call invalidate so onDraw repaints
 * with the new values.
 */
package com.pelrelio.widget.img;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelrelio.R;
import com.nordaren.utils.ByteUtils;

public class AreaSetButton extends Button {
	private final String androidNamespace="http://schemas.android.com/apk/res/android";
	private Context context;
	private TextPaint textPaint;
	private String text=null;
	public AreaSetButton(Context context){
		super(context);
		this.context=context;
		initText();
	}
	/**
	 * Every constructor creates textPaint and the default text through initText.
	 */
	public AreaSetButton(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context=context;
		initText();
	}
	private void initText(){
		textPaint=new TextPaint();
		text=getResources().getString(R.string.done);
		textPaint.setStyle(Style.STROKE);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		// The size is given in dp and goes through ByteUtils.dpToPx, because setTextSize on a
		// Paint expects pixels.
		float fontSize=15;
		textPaint.setTextSize(ByteUtils.dpToPx(context, fontSize));
	}
	public AreaSetButton(Context context,AttributeSet attrs,int resId){
		super(context, attrs, resId);
		this.context=context;
		initText();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width=getMeasuredWidth();
		int height=getMeasuredHeight();
		//画灰背景
		Paint p=new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.FILL);
		p.setColor(Color.GRAY);
		FontMetrics metrics=textPaint.getFontMetrics();
		// The disc uses the shorter side, e.g. width 80 and height 120 give an 80 by 80 square at
		// the top-left.
		if(width<=height){
			RectF oval=new RectF(0, 0, width, width);
			canvas.drawRoundRect(oval, (float)height/2, (float)height/2, p);
			//红色边框
			p.setStyle(Style.STROKE);
			p.setColor(Color.RED);
			canvas.drawRoundRect(oval, (float)width/2, (float)width/2, p);
			// Puts the middle of the font's top-to-bottom box on the square's centre, e.g. top
			// -20, bottom 5, width 100 gives baseline 12.5 - 5 + 50 = 57.5, so the glyph box spans
			// 37.5 to 62.5.
			float dis=(metrics.bottom-metrics.top)/2-metrics.bottom+((float)width)/2;
			canvas.drawText(text, ((float)width)/2, dis, textPaint);
		}else{
			RectF oval=new RectF(0, 0, height, height);
			canvas.drawRoundRect(oval, (float)height/2, (float)height/2, p);
			//红色边框
			p.setStyle(Style.STROKE);
			p.setColor(Color.RED);
			canvas.drawRoundRect(oval, (float)height/2, (float)height/2, p);
			float dis=(metrics.bottom-metrics.top)/2-metrics.bottom+((float)height)/2;
			canvas.drawText(text, ((float)height)/2, dis, textPaint);
		}
		
		
	}
	/**
	 * This overload only changes the label that onDraw paints and does not pass the text to the
	 * underlying TextView.
	 */
	public void setText(String text){
		this.text=text;
		invalidate();
	}
	/**
	 * Unlike the TextView setter, the argument is taken as dp and converted before it reaches the
	 * paint.
	 */
	public void setTextSize(int dp){
		textPaint.setTextSize(ByteUtils.dpToPx(context, dp));
		invalidate();
	}
}
