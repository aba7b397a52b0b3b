/*
 * Turns confirmed single taps and double taps into calls on an ImageZoomController, which it asks
 * for the image view, the tap listeners, the display rect and the scale levels. A tap inside the
 * display rect is reported as fractions of that rect; every other tap goes to the view tap
 * listener. Double taps step the scale up through medium and maximum, then back to minimum.
 */
package com.pelrelio.widget.img.gesture;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomGestureListener implements GestureDetector.OnDoubleTapListener {
	private ImageZoomController imgViewController;

	public ZoomGestureListener(ImageZoomController controller) {
		this.setController(controller);
	}

	public void setController(ImageZoomController controller) {
		this.imgViewController = controller;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (imgViewController == null) {
			return false;
		}
		ImageView img = imgViewController.getImageView();
		if (imgViewController.getImageTapListener()!=null) {
			RectF displayRect = imgViewController.getDisplayRect();
			if (null != displayRect) {
				float x = e.getX(), y = e.getY();
				if (displayRect.contains(x, y)) {
	
					// The tap is reported as a fraction of the rect, e.g. left 100, width 400 and
					// x 300 give 0.5.
					float xResult = (x - displayRect.left)
							/ displayRect.width();
					float yResult = (y - displayRect.top)
							/ displayRect.height();
					imgViewController.getImageTapListener().onImageTap(img, xResult,
							yResult);
					// Returning here means an in-image tap never reaches the view tap listener; an
					// outside tap does.
					return true;
				} else {
					imgViewController.getImageTapListener().onOutsideImageTap();
				}
			}
		}

		if (imgViewController.getViewTapListener() != null) {
			imgViewController.getViewTapListener().onViewTap(img,e.getX(), e.getY());
		}

		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {
		if (imgViewController == null) {
			return false;
		}
		try {
			float scale = imgViewController.getScale();
			float x = e.getX();
			float y = e.getY();

			// Scales below medium go to medium, scales from medium up to below maximum go to
			// maximum, and anything else goes back to minimum, each passing the tap point.
			if (scale < imgViewController.getMediumScale()) {
				imgViewController.setScale(imgViewController.getMediumScale(), x, y, true);
			} else if (scale >= imgViewController.getMediumScale()
					&& scale < imgViewController.getMaximumScale()) {
				imgViewController.setScale(imgViewController.getMaximumScale(), x, y, true);
			} else {
				imgViewController.setScale(imgViewController.getMinimumScale(), x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e2) {
			
		}

		// With a controller set, the double tap is reported as handled even when the exception was
		// caught.
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

}
