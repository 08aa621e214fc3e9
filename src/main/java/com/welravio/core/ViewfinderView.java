/*
 * Paints a viewfinder over the camera preview. On each redraw it asks the CameraManager for its
 * framing rectangle, shades everything around that rectangle with a translucent fill and strokes
 * the rectangle's border. drawViewfinder only invalidates the view, so painting happens in onDraw.
 * Nothing is drawn until a CameraManager is set and reports a rectangle.
 */
package com.welravio.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.welravio.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens everything outside the framing
 * rectangle and outlines it.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xffffffff;
	private static final int FRAME_WIDTH = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// Four bands cover the outside without overlapping. The top and bottom strips span the
		// full width, and the left and right strips are only as tall as the frame, so no area is
		// darkened twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(FRAME_WIDTH);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}
}
