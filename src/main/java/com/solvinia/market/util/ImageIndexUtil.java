/*
 * Draws a row of indicator bitmaps, one per image, marking the slot given by setCurrentIndex.
 * setCount sizes the view from the bitmap size and the spacing. onDraw then places each bitmap
 * left to right, centred vertically. Both constructors load default bitmaps and setBitmapResources
 * swaps them; because sizes come from the pointlight bitmap, it should be called before setCount.
 */
package com.solvinia.market.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.huhoochat.R;

public class ImageIndexUtil extends View {
	
	private int width ;
	private int height;
	private int imgCount;
	private int viewWidth;
	private int viewHeight;
	private int currentIndex = 0;
	private int spacing = 8;
	private Bitmap dotBitmap;
	private Bitmap pointlightBitmap;
	private Canvas canvas;
	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	Paint paint = new Paint();
	private Context context;
	
	public ImageIndexUtil(Context context) {
		super(context);
		this.context = context;
		initBitmaps(context);
	}

	public ImageIndexUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initBitmaps(context);
	}
	
	public void setBitmapResources(int pointlightResId, int dotResId) {
		this.dotBitmap = BitmapFactory.decodeResource(context.getResources(), dotResId);
		this.pointlightBitmap = BitmapFactory.decodeResource(context.getResources(), pointlightResId);
		// The cell size comes from the pointlight bitmap only; both bitmaps are laid out on this
		// one cell size.
		this.width = this.pointlightBitmap.getWidth();
		this.height = this.pointlightBitmap.getHeight();
		setLayoutParams(layoutParams);
	}
	
	private void initBitmaps(Context context) {
		this.dotBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_point);
		this.pointlightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_pointlight);
		this.width = this.pointlightBitmap.getWidth();
		this.height = this.pointlightBitmap.getHeight();
		setLayoutParams(layoutParams);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		viewWidth = getWidth();
		viewHeight = getHeight();
		drawIndicators(currentIndex);
	}

	private void drawIndicators(int index) {
		for (int i = 0; i < imgCount; i++) {
			// The current index is drawn with dotBitmap and every other slot with
			// pointlightBitmap. Slot i starts at x = (width + spacing) * i, so 20px bitmaps with
			// spacing 8 put slot 2 at x = 56.
			if (i == index) {
				canvas.drawBitmap(dotBitmap, (width + spacing) * i, (viewHeight - height)/2, paint);
			}else {
				canvas.drawBitmap(pointlightBitmap, (width + spacing) * i, (viewHeight - height)/2, paint);
			}
		}
	}
	
	public void setCount(int count) {
		imgCount = count;
		// The width fits count bitmaps plus count-1 gaps: 3 bitmaps 20px wide with spacing 8 give
		// 76. The height is twice the bitmap height, which leaves half a bitmap above and below.
		viewWidth = width * imgCount + spacing * (imgCount - 1);
		viewHeight = height * 2;
		layoutParams.width = viewWidth;
		layoutParams.height = viewHeight;
		setLayoutParams(layoutParams);
	}
	
	public int getCount() {
		return imgCount;
	}
	
	public void setCurrentIndex(int index) {
		currentIndex = index;
		invalidate();
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	/**
	 * The value is only stored and the layout width is not recomputed, so call this before
	 * setCount.
	 */
	public void setSpacing(int spacePx) {
		spacing = spacePx;
	}
}
