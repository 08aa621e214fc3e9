/*
 * Circular progress view that draws a grey full circle when no background drawable is set, then a
 * translucent secondary arc and an opaque primary arc. Each arc sweeps clockwise from 12 o'clock
 * in proportion to its value over maxProgress. PaintSet holds the paints and the arc rectangle,
 * and onSizeChanged recomputes that rectangle from the stroke width and padding. AnimTimer can
 * fill the primary arc over a number of seconds: a java.util.Timer thread posts a tick every 50 ms
 * to a Handler that advances the progress. While it runs, it temporarily replaces maxProgress with
 * the tick count.
 */
package com.solvinia.common.wediget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.huhoochat.R;

import java.util.Timer;
import java.util.TimerTask;

public class CircleProgress extends View {

	private static final int DEFAULT_MAX = 100;
	private static final int DEFAULT_STROKE_WIDTH = 10;
	private static final int DEFAULT_COLOR = 0xffffcc00;
	private static final boolean DEFAULT_FILLED = true;
	private static final int DEFAULT_START_OFFSET = 0;

	private int maxProgress;
	private int progress;
	private int secondaryProgress;

	private Drawable background;

	private PaintSet paints;
	private AnimTimer animTimer;

	public CircleProgress(Context context) {
		super(context);
		this.initState();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initState must run before the attributes are read, because it creates the PaintSet
		// written to below; the XML values then override its defaults.
		this.initState();
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.circleprogress);

		this.maxProgress = styledAttributes.getInteger(R.styleable.circleprogress_maxProgress, DEFAULT_MAX);
		boolean progressFilled = styledAttributes.getBoolean(R.styleable.circleprogress_progressFilled, DEFAULT_FILLED);
		int progressWidth = styledAttributes.getInt(R.styleable.circleprogress_progressWidth, DEFAULT_STROKE_WIDTH);

		this.paints.setFilled(progressFilled);
		// Stroke width matters only for the STROKE style, so it is applied only when the arc is
		// not filled; a filled arc keeps width 0.
		if (!progressFilled) {
			this.paints.setStrokeWidth(progressWidth);
		}

		int paintColor = styledAttributes.getColor(R.styleable.circleprogress_progressColor, DEFAULT_COLOR);
		Log.i("", "paintColor = " + Integer.toHexString(paintColor));
		this.paints.setColor(paintColor);

		// A non-zero pathPadding replaces the view's own padding when updateBounds computes the
		// arc rectangle.
		this.paints.padding = styledAttributes.getInt(R.styleable.circleprogress_pathPadding, 0);

		styledAttributes.recycle();
	}

	private void initState() {
		this.paints = new PaintSet();
		this.animTimer = new AnimTimer();

		this.maxProgress = DEFAULT_MAX;
		this.progress = 0;
		this.secondaryProgress = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The view is square, and its side comes from the width: the background drawable's minimum
		// width if one is set, otherwise the size from the width spec, then resolved against each
		// spec.
		this.background = getBackground();
		if (background != null) {
			measureWidth = background.getMinimumWidth();
			measureHeight = background.getMinimumHeight();
		}
		int d = measureWidth;
		setMeasuredDimension(resolveSize(d, widthMeasureSpec), resolveSize(d, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.paints.updateBounds(w, h);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Without a background drawable, a grey full circle stands in as the track.
		if (this.background == null) {
			canvas.drawArc(this.paints.bounds, 0, 360, this.paints.filled,
					this.paints.backgroundPaint);
		}

		// With secondaryProgress 50 and maxProgress 100, the arc sweeps 180 degrees. When filled
		// is set, drawArc's useCenter draws a pie wedge; otherwise it draws an outlined ring
		// segment.
		float secondarySweep = 360 * ((float) this.secondaryProgress / this.maxProgress);
		canvas.drawArc(this.paints.bounds, this.paints.startAngle, secondarySweep, this.paints.filled,
				this.paints.secondaryPaint);

		// The primary arc is drawn last, so it lies over the secondary arc.
		float sweep = 360 * ((float) this.progress / this.maxProgress);
		canvas.drawArc(this.paints.bounds, this.paints.startAngle, sweep, this.paints.filled,
				this.paints.progressPaint);
	}
	
	public synchronized void setProgress(int progress) {
		// Values are clamped to 0..maxProgress, so setProgress(150) with a max of 100 stores 100
		// and draws a full circle.
		this.progress = progress;
		if (this.progress < 0)
			this.progress = 0;
		if (this.progress > this.maxProgress)
			this.progress = this.maxProgress;
        invalidate();
    }

	public synchronized int getProgress() {
        return this.progress;
    }

	public synchronized void setSecondaryProgress(int secondaryProgress) {
		this.secondaryProgress = secondaryProgress;
		if (this.secondaryProgress < 0)
			this.secondaryProgress = 0;
		if (this.secondaryProgress > this.maxProgress)
			this.secondaryProgress = this.maxProgress;
        invalidate();
    }

	public synchronized int getSecondaryProgress() {
        return this.secondaryProgress;
    }

	public void startAnimation(int duration) {
		this.animTimer.start(duration);
	}

	public void stopAnimation() {
		this.animTimer.stop();
	}

	class AnimTimer {

        private static final int MSG_TICK = 16;

		/**
		 * The Handler is created without a Looper argument, so it is bound to the thread that
		 * builds the view. Progress updates and invalidate run on that thread, while the Timer
		 * thread only posts messages.
		 */
		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TICK:
					// A tick that was already queued when stop() ran is ignored here.
					if (!CircleProgress.this.animTimer.running)
						return;
					// Advance progress by one step and stop once the max is reached
					CircleProgress.this.animTimer.elapsed += 1f;
					CircleProgress.this.setProgress((int) CircleProgress.this.animTimer.elapsed);
					long now = System.currentTimeMillis();
					CircleProgress.this.animTimer.lastTickTime = now;
					// Once elapsed reaches the temporary max, stop() restores the original max and
					// clears both arcs back to 0.
					if (CircleProgress.this.animTimer.elapsed >= CircleProgress.this.maxProgress) {
						CircleProgress.this.animTimer.stop();
					}
					break;
				}
			}

		};
		public TickTask tickTask;
		private long lastTickTime;
		public boolean running = false;
		public Timer timer;
		/**
		 * savedMax holds the caller's maxProgress while the animation borrows that field; elapsed
		 * counts the ticks handled so far.
		 */
		public int savedMax = 0;
		public int frameDelay = 50;
		public float elapsed = 0f;

		public synchronized void start(int duration) {
			// Calls with a duration of 0 or less, or made while already running, do nothing.
			if (duration > 0 && !running) {
				lastTickTime = 0L;
				running = true;
				CircleProgress.this.setProgress(0);
				CircleProgress.this.setSecondaryProgress(0);
				savedMax = CircleProgress.this.maxProgress;
				// maxProgress becomes the number of 50 ms ticks in duration seconds. Duration 3
				// gives (1000 / 50) * 3 = 60 ticks, so the arc fills after about 3 s.
				CircleProgress.this.maxProgress = (1000 / frameDelay) * duration;
				elapsed = 0f;
				tickTask = new TickTask();
				if (timer == null)
					timer = new Timer();
				timer.schedule(tickTask, frameDelay,
						frameDelay);
			}
		}

		public synchronized void stop() {
			if (running) {
				running = false;
				// The max saved by start() is restored before progress is cleared, so setProgress
				// clamps against the caller's max again.
				CircleProgress.this.maxProgress = savedMax;
				CircleProgress.this.setProgress(0);
				CircleProgress.this.setSecondaryProgress(0);
				if (tickTask != null) {
					// The task and the Timer with its thread are released. A later start()
					// creates a new Timer and schedules again.
					tickTask.cancel();
					tickTask = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		}

		class TickTask extends TimerTask {

			@Override
			public void run() {
				handler.obtainMessage(AnimTimer.MSG_TICK).sendToTarget();
			}

		}

	}

	class PaintSet {
		public RectF bounds;
		public boolean filled;
		public int padding;
		public int strokeWidth;
		public int color;
		public int startAngle;
		public Paint progressPaint;
		public Paint secondaryPaint;
		public Paint backgroundPaint;

		public PaintSet() {
			this.bounds = new RectF();
			this.filled = DEFAULT_FILLED;
			this.padding = 0;
			this.strokeWidth = 0;
			this.color = DEFAULT_COLOR;
			this.startAngle = -90;

			this.progressPaint = new Paint();
			this.progressPaint.setAntiAlias(true);
			this.progressPaint.setStyle(Style.FILL);
			this.progressPaint.setStrokeWidth(this.strokeWidth);
			this.progressPaint.setColor(this.color);

			this.secondaryPaint = new Paint();
			this.secondaryPaint.setAntiAlias(true);
			this.secondaryPaint.setStyle(Style.FILL);
			this.secondaryPaint.setStrokeWidth(this.strokeWidth);
			this.secondaryPaint.setColor(this.color);

			this.backgroundPaint = new Paint();
			this.backgroundPaint.setAntiAlias(true);
			this.backgroundPaint.setStyle(Style.FILL);
			this.backgroundPaint.setStrokeWidth(this.strokeWidth);
			this.backgroundPaint.setColor(Color.GRAY);
		}

		/**
		 * Sets the paints and the strokeWidth field, which the inset in updateBounds reads.
		 */
		public void setStrokeWidth(int strokeWidth) {
			this.strokeWidth = strokeWidth;
			this.progressPaint.setStrokeWidth(strokeWidth);
			this.secondaryPaint.setStrokeWidth(strokeWidth);
			this.backgroundPaint.setStrokeWidth(strokeWidth);
		}

		public void setColor(int color) {
			this.progressPaint.setColor(color);
			// The secondary arc keeps the RGB of the given color with alpha forced to 0x66 (102 of
			// 255, about 40%), so 0xffffcc00 becomes 0x66ffcc00.
			this.secondaryPaint.setColor((color & 0x00FFFFFF) | 0x66000000);
		}

		public void setFilled(boolean filled) {
			this.filled = filled;
			if (filled) {
				this.progressPaint.setStyle(Style.FILL);
				this.secondaryPaint.setStyle(Style.FILL);
				this.backgroundPaint.setStyle(Style.FILL);
			} else {
				this.progressPaint.setStyle(Style.STROKE);
				this.secondaryPaint.setStyle(Style.STROKE);
				this.backgroundPaint.setStyle(Style.STROKE);
			}
		}

		/**
		 * The rectangle is inset by half the stroke width so that a stroked ring stays inside the
		 * view. With width 200, stroke 10 and no padding, the bounds are 5, 5, 195, 195.
		 */
		public void updateBounds(int width, int height) {
			if (this.padding != 0) {
				this.bounds.set(this.strokeWidth / 2 + this.padding, this.strokeWidth / 2 + this.padding, width
						- this.strokeWidth / 2 - this.padding, height
						- this.strokeWidth / 2 - this.padding);
			} else {
				int paddingLeft = getPaddingLeft();
				int paddingRight = getPaddingRight();
				int paddingTop = getPaddingTop();
				int paddingBottom = getPaddingBottom();

				this.bounds.set(paddingLeft + this.strokeWidth / 2, paddingTop
						+ this.strokeWidth / 2, width - paddingRight
						- this.strokeWidth / 2, height - paddingBottom
						- this.strokeWidth / 2);
			}
		}
	}
}
