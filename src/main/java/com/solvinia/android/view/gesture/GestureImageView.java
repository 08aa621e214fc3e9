package com.solvinia.android.view.gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view whose image is fitted to the view and can be zoomed by pinching (up to MAX_ZOOM
 * times the fitted size) and dragged while zoomed.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix matrix;
	private ScaleGestureDetector scaleDetector;
	/** Scale that fits the whole image into the view. */
	private float fitScale = 1f;
	private float lastFocusX, lastFocusY;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may set a drawable before init has run.
		if (matrix != null) {
			fitImage();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the image to fit the view and centres it.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable == null || viewWidth == 0 || viewHeight == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		fitScale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((viewWidth - imageWidth * fitScale) / 2f,
				(viewHeight - imageHeight * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Keeps the image on screen: an axis smaller than the view is centred, a larger one may not
	 * leave a gap at either edge.
	 */
	private void keepInBounds() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(boundsOffset(rect.left, rect.right, getWidth()),
				boundsOffset(rect.top, rect.bottom, getHeight()));
	}

	private static float boundsOffset(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);

		// The focus is the mean of the pointers that stay down, so adding or lifting a finger does
		// not make the image jump.
		int skipIndex = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skipIndex) {
				sumX += event.getX(i);
				sumY += event.getY(i);
				count++;
			}
		}
		float focusX = count > 0 ? sumX / count : lastFocusX;
		float focusY = count > 0 ? sumY / count : lastFocusY;

		boolean zoomed = getCurrentScale() > fitScale * 1.01f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// While zoomed the image takes the drag, e.g. from a surrounding view pager.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(zoomed);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zoomed) {
				matrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
				keepInBounds();
				setImageMatrix(matrix);
			}
			break;
		default:
			break;
		}
		lastFocusX = focusX;
		lastFocusY = focusY;
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float current = getCurrentScale();
			float target = Math.max(fitScale, Math.min(current * detector.getScaleFactor(), fitScale * MAX_ZOOM));
			float factor = target / current;
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			keepInBounds();
			setImageMatrix(matrix);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
	}
}
