/*
 * Draws a grey ring with a green arc over it for the progress, and the value with a percent sign
 * at its centre. setProgress posts a redraw, so it can be called from any thread, and every size
 * is worked out again from the view's smaller side on each draw.
 */
package com.solvinia.oa.task.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a task's progress (0-100) with the percentage in its centre.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.rgb(221, 221, 221));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.rgb(80, 186, 136));
		textPaint.setColor(Color.rgb(80, 186, 136));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Subtracting the stroke keeps the ring inside the view, since the stroke reaches half its
		// width beyond the radius. With size 120, the stroke is 10 and the radius 50, so the outer
		// edge sits at 55, leaving 5 px spare.
		float radius = size / 2 - stroke;
		ringPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeWidth(stroke);
		canvas.drawCircle(cx, cy, radius, ringPaint);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// A start angle of -90 is twelve o'clock; progress 25 sweeps 360*25/100 = 90 degrees,
		// clockwise to three o'clock.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
		textPaint.setTextSize(size / 5);
		// ascent is negative, so subtracting half of descent+ascent lowers the baseline until the
		// text's height is centred on cy.
		float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(progress + "%", cx, baseline, textPaint);
	}
}
