/*
 * Shows the image drawable cropped to a circle, with an optional grey-tinted lock icon or a white
 * right-pointing triangle on top. onDraw rebuilds the bitmap shader when a setImage override has
 * cleared it or the measured size differs from the last drawn size. toBitmap turns the drawable
 * into a bitmap, and updateShader scales it so its shorter side fills the view's shorter side,
 * setting centerX, centerY and radius. onDraw then shifts the canvas so that centre lands on the
 * view centre and fills a circle through the shader. The flags come from the two setters, and
 * recordDisplayable can also come from an XML attribute.
 */
package com.pelrelio.widget.img;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrelio.R;

public class RoundImgView extends ImageView {
	private Paint shaderPaint;
	private boolean recordDisplayable;
	private Bitmap sourceBitmap;
	private int centerX;
	private int centerY;
	private float radius;
	private int lastWidth=0;
	private int lastHeight=0;
	private boolean secured;
	private Drawable lockIcon;
	public RoundImgView(Context context) {
		super(context);
	}
	public RoundImgView(Context context,AttributeSet attrs){
		super(context, attrs);
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.PwRoundImage);
		// Reads index 0 of the PwRoundImage styleable, defaulting to false; the other two
		// constructors leave the flag false.
		recordDisplayable=a.getBoolean(0, false);
	}
	public RoundImgView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
	}
	Bitmap toBitmap(Drawable d) {
		if(d==null){
			return null;
		}else if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			return bd.getBitmap();
		}

		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		// A drawable with no intrinsic size, such as a ColorDrawable reporting -1, is rendered at
		// 30 by 30 px.
		w = w > 0 ? w : 30;
		h = h > 0 ? h : 30;

		// RGB_565 has no alpha channel, so it is used only when the drawable reports itself
		// opaque.
		Bitmap.Config config = d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bm = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bm);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);
		return bm;
	}
	@Override
	public void setImageResource(int resId) {
		// Clearing the paint makes the next onDraw rebuild the bitmap and shader from the new
		// image.
		shaderPaint = null;
		super.setImageResource(resId);
	}
	@Override
	public void setImageDrawable(Drawable drawable) {
		shaderPaint = null;
		super.setImageDrawable(drawable);
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		shaderPaint = null;
		super.setImageBitmap(bm);
	}
	private void updateShader() {
		if (sourceBitmap == null) {
			return;
		}
		shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(sourceBitmap, TileMode.CLAMP,
				TileMode.CLAMP);
		
		int len = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
		if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
			float curlen = Math.min(getMeasuredWidth(), getMeasuredHeight());
			// Example: a 400x300 bitmap in a 150x200 view gives len 300, curlen 150, scale 0.5,
			// centerX 100, centerY 75 and radius 75.
			float scale = 1.0f * curlen / len;
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			centerX = (int) (sourceBitmap.getWidth() * scale / 2);
			centerY = (int) (sourceBitmap.getHeight() * scale / 2);
			shader.setLocalMatrix(matrix);
			radius = curlen / 2;
		} else {
			// Before measurement the bitmap is used unscaled, with the circle inscribed in its
			// shorter side.
			centerX = sourceBitmap.getWidth() / 2;
			centerY = sourceBitmap.getHeight() / 2;
			radius = len / 2.0f;
		}
		shaderPaint.setShader(shader);
	}
	private boolean isSizeChanged(){
		return getMeasuredWidth()!=lastWidth||getMeasuredHeight()!=lastHeight;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The size check makes a resize rebuild the scale even when the image itself is unchanged.
		if (shaderPaint == null||isSizeChanged()) {
			sourceBitmap = toBitmap(this.getDrawable());
			updateShader();
		}
		// With no drawable, toBitmap returns null and updateShader leaves the paint null, so
		// nothing is drawn.
		if(shaderPaint==null){
			return ;
		}
		// With the 400x300 example in a 150x200 view, the shift is 75-100 = -25 and 100-75 = 25,
		// putting the circle centre at (75, 100).
		float originX=getMeasuredWidth()/2.0f-centerX;
		float originY=getMeasuredHeight()/2.0f-centerY;
		canvas.translate(originX, originY);
		// Recording the size here keeps later draws at the same size from rebuilding the shader.
		lastHeight=getMeasuredHeight();
		lastWidth=getMeasuredWidth();

		canvas.drawCircle(centerX, centerY, radius, shaderPaint);
		if(secured){
			lockIcon=getResources().getDrawable(R.drawable.file_locked);
			lockIcon.setColorFilter(getResources().getColor(R.color.color_primary_grey), PorterDuff.Mode.SRC_IN);
			// Lock bounds use the translated canvas coordinates, so the icon is centred on the
			// circle centre.
			int left=centerX-lockIcon.getIntrinsicWidth()/2;
			int right=lockIcon.getIntrinsicWidth()+left;
			int top=centerY-lockIcon.getIntrinsicHeight()/2;
			int bottom=top+lockIcon.getIntrinsicHeight();
			lockIcon.setBounds(left,top,right, bottom);
			lockIcon.draw(canvas);			
		}
		if(recordDisplayable){
			Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.WHITE);
			int minMeasure=Math.min(getMeasuredWidth(), getMeasuredHeight());
			int spareSize=minMeasure/3;
			// With a 150 px shorter side, spareSize is 50 and lineLen is about 14.43, so shift is
			// 14 and the triangle spans from centerX-14 to centerX+28 and is 50 px tall.
			double lineLen=spareSize/(Math.sqrt(3)*2);
			int shift=(int)lineLen;
			Path path=new Path();
			path.moveTo(centerX-shift,centerY-spareSize/2);
			path.lineTo(centerX-shift, centerY+spareSize/2);
			path.lineTo(centerX+shift*2, centerY);
			path.close();
			canvas.drawPath(path, p);
		}

	}
	public void setRecordIsDisplayable(boolean res){
		this.recordDisplayable=res;
	}
	public void setIsSecurotyFile(boolean res){
		this.secured=res;
	}
	
	

}
