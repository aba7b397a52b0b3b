/*
 * Draws a red frame for marking an area: a 7-pixel stroked rectangle over the whole measured size,
 * then four filled pie wedges centred on the corners. The paint is recreated on every draw, so it
 * keeps no state between draws.
 */
package com.pelrelio.widget.img;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AreaSetView extends View {
	private Paint paint;
	public AreaSetView(Context context) {
		super(context);	}
	public AreaSetView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);		
	}
	public AreaSetView(Context context,AttributeSet attrs){
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint=new Paint();
		int width=this.getMeasuredWidth();
		int height=this.getMeasuredHeight();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(7.0f);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
		
		canvas.drawRect(new Rect(0, 0, width, height), paint);
		paint.setStyle(Style.FILL);
		// The corner wedge radius is a twenty-fifth of the height, e.g. 500 px gives 20; integer
		// division makes it 0 for heights under 25, so no wedges show.
		int tmH=height/25;
		int tmW=tmH;
		// Each oval is centred on a corner, so only the part inside the view's bounds shows.
		canvas.drawArc(new RectF(-tmW, -tmW, tmW, tmH),0, 90, true, paint);
		canvas.drawArc(new RectF(width-tmW,-tmW , width+tmW, tmH), 90, 180, true, paint);
		canvas.drawArc(new RectF(-tmW, height-tmH, tmW, height+tmH), 180, 270, true, paint);
		canvas.drawArc(new RectF(width-tmW,height-tmH,width+tmW,height+tmH), 270, 360, true, paint);
		
	}
	
}
