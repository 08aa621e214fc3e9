/*
 * Custom view that draws a ring track with a coloured arc, a filled centre circle and centred
 * lines of text, either as an endless spinner or as a fixed progress sweep. The constructor copies
 * styled attributes into size, colour and timing fields. Attaching to a window turns those fields
 * into rectangles and paints, and onDraw renders from them. A Handler drives spinning:
 * startSpinning posts one message, and each message redraws and, while spinning is true, advances
 * angle and reposts itself. stopSpinning removes pending messages, while setProgress and setAngle
 * clear the flag so the loop ends after one redraw.
 */
package com.solvinia.android.ui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.huhoochat.R;

/**
 * 有渐变色的Loading，用来做正在加载的动态提示
 */
public class ProgressWheel extends View {

	// Sizes (with defaults)
	private int radius = 100;
	private int circleRadius = 80;
	private int spinSweep = 60;
	private int barWidth = 20;
	private int rimWidth = 20;
	private int textSize = 20;

	// Padding (with defaults)
	private int topPadding = 5;
	private int bottomPadding = 5;
	private int leftPadding = 5;
	private int rightPadding = 5;

	// Colors (with defaults)
	private int arcColor = 0xFFFE6500;
	private int centerColor = 0xFE6500;
	private int trackColor = 0xFFFE6500;
	private int textColor = 0xFFFE6500;

	// Paints
	private Paint arcPaint = new Paint();
	private Paint centerPaint = new Paint();
	private Paint trackPaint = new Paint();
	private Paint textPaint = new Paint();

	// Rectangles
	private RectF outerRect = new RectF();
	private RectF arcRect = new RectF();

	// animation vars
	private int spinStep = 2;
	private int spinDelay = 0;
	/**
	 * Each message triggers one redraw; only while spinning does it add spinStep to angle and
	 * repost after spinDelay ms. With step 2, angle goes 358, 360, 362, and 362 is reset to 0, so
	 * 360 is drawn once before wrapping.
	 */
	private Handler spinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
			if (spinning) {
				angle += spinStep;
				if (angle > 360) {
					angle = 0;
				}
				spinHandler.sendEmptyMessageDelayed(0, spinDelay);
			}
		};
	};

	// other vars
	int angle = 0;
	boolean spinning = false;
	private String text = "";
	private String[] lines = new String[0];

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are copied into fields before recycle, so nothing reads the TypedArray after
		// this constructor returns.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		readAttributes(attributes);
		attributes.recycle();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rectangles and paints are built only here, so size, colour and width setters called
		// after attaching show only after the view is next attached.
		applyBounds();
		applyPaints();
		invalidate();
	}

	private void applyPaints() {
		arcPaint.setColor(arcColor);
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(barWidth);

		trackPaint.setColor(trackColor);
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(rimWidth);

		centerPaint.setColor(centerColor);
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL);

		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
	}

	/**
	 * Geometry comes from the layout params' width and height rather than the measured size. With
	 * width 100, padding 5 and bar 20, arcRect spans 25 to 75 on each axis.
	 */
	private void applyBounds() {
		// getPadding* are overridden below to return these same fields, so these assignments keep
		// the current field values rather than reading the View's own padding.
		topPadding = getPaddingTop();
		bottomPadding = getPaddingBottom();
		leftPadding = getPaddingLeft();
		rightPadding = getPaddingRight();

		/*
		 * Create a circle of thin underling rim by creating a rect connecting
		 * edges and add each padding item
		 */
		outerRect = new RectF(leftPadding, topPadding,
				this.getLayoutParams().width - rightPadding,
				this.getLayoutParams().height - bottomPadding);

		/*
		 * Create the main arc rect by shifting outer rect inward by the bar
		 * width.
		 */
		arcRect = new RectF(leftPadding + barWidth, topPadding + barWidth,
				this.getLayoutParams().width - rightPadding - barWidth,
				this.getLayoutParams().height - bottomPadding - barWidth);

		// Continuing the example: radius is (100 - 5 - 20) / 2 = 37 and circleRadius is 37 - 20 +
		// 1 = 18.
		radius = (this.getLayoutParams().width - rightPadding - barWidth) / 2;
		circleRadius = radius - barWidth + 1;
	}

	// reads the attributes by their index in R.styleable.ProgressWheel
	private void readAttributes(TypedArray attributes) {
		// Indices map as 0 text, 1 text colour, 2 text size, 3 arc colour, 4 track colour, 5 rim
		// width, 6 spin step, 7 spin delay, 8 centre colour, 9 bar width, 10 spin sweep; each
		// falls back to the current field value when absent.
		barWidth = (int) attributes.getDimension(9, barWidth);
		rimWidth = (int) attributes.getDimension(5, rimWidth);

		// getDimension converts dimension units to pixels; the result is truncated to int.
		spinStep = (int) attributes.getDimension(6, spinStep);
		spinDelay = attributes.getInteger(7, spinDelay);
		// A negative delay is raised to 0, so the spin message reposts with no wait.
		if (spinDelay < 0) {
			spinDelay = 0;
		}

		arcColor = attributes.getColor(3, arcColor);
		spinSweep = (int) attributes.getDimension(10, spinSweep);

		textSize = (int) attributes.getDimension(2, textSize);
		textColor = attributes.getColor(1, textColor);
		// Without a text attribute lines stays empty and onDraw draws no text.
		if (attributes.hasValue(0)) {
			setText(attributes.getString(0));
		}

		trackColor = attributes.getColor(4, trackColor);
		centerColor = attributes.getColor(8, centerColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw progress arc
		canvas.drawArc(arcRect, 360, 360, false, trackPaint);
		if(spinning){
			// The -90 offset puts angle 0 at the top; with angle 90 and sweep 60 the arc spans
			// from 0 to 60 degrees, the right side.
			canvas.drawArc(arcRect, angle - 90, spinSweep, false, arcPaint);
		}else{
			// Not spinning, angle is the sweep itself, drawn clockwise from the top.
			canvas.drawArc(arcRect, -90, angle, false, arcPaint);
		}

		// Draw center circle
		canvas.drawCircle(arcRect.width() / 2 + rimWidth + leftPadding, arcRect.height() / 2 + rimWidth + topPadding, circleRadius, centerPaint);

		// Draw text
		int i = 0;
		for (String line : lines) {
			float width = textPaint.measureText(line);
			// Lines are stacked about the vertical centre: with height 100, text size 20 and two
			// lines, baselines land at 50 - 10 = 40 and 60.
			canvas.drawText(line, getWidth() / 2 - width / 2,
					(getHeight() / 2 + textSize * i) - ((lines.length - 1) * (textSize / 2)),
					textPaint);
			i++;
		}
	}

	// ----------------------------------
	// Animation stuff
	// ----------------------------------

	/**
	 * Sets the progress to 0
	 */
	public void reset() {
		// spinning is left as it is, so a running spin keeps advancing from 0.
		angle = 0;
		setText("0%");
		invalidate();
	}

	/**
	 * Stops the spinning
	 */
	public void stopSpinning() {
		spinning = false;
		angle = 0;
		// No redraw is queued here; the view keeps its last frame until something else invalidates
		// it.
		spinHandler.removeMessages(0);
	}

	/**
	 * Puts the view on spin mode
	 */
	public void startSpinning() {
		spinning = true;
		spinHandler.sendEmptyMessage(0);
	}

	/**
	 * You can set the progress to a specific value
	 */
	public void setProgress(int i) {
		spinning = false;
		// Integer division: 33 gives 33 * 360 / 100 = 118 degrees, and 25 gives 90.
		angle = i * 360 / 100;
		setText(i + "%");
		// With spinning false the handler redraws once and does not repost.
		spinHandler.sendEmptyMessage(0);
	}
	
	public void setAngle(int angle) {
		spinning = false;
		this.angle = angle;
		spinHandler.sendEmptyMessage(0);
	}

	// ----------------------------------
	// Getters + setters
	// ----------------------------------

	public void setText(String text) {
		this.text = text;
		// split drops trailing empty strings, so "a\nb\n" gives two lines, while "" gives one
		// empty line.
		lines = this.text.split("\n");
	}
	
	public int getCircleRadius() {
		return circleRadius;
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}

	public int getSpinSweep() {
		return spinSweep;
	}

	public void setSpinSweep(int spinSweep) {
		this.spinSweep = spinSweep;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	
	/**
	 * Returns the field, so callers, including applyBounds, see the default of 5 or the value from
	 * setTopPadding, not the View's padding.
	 */
	@Override
	public int getPaddingTop() {
		return topPadding;
	}

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	@Override
	public int getPaddingBottom() {
		return bottomPadding;
	}

	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	@Override
	public int getPaddingLeft() {
		return leftPadding;
	}

	public void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
	}

	@Override
	public int getPaddingRight() {
		return rightPadding;
	}

	public void setRightPadding(int rightPadding) {
		this.rightPadding = rightPadding;
	}

	public int getArcColor() {
		return arcColor;
	}

	/**
	 * The colour only reaches arcPaint in applyPaints, which runs on attach.
	 */
	public void setArcColor(int arcColor) {
		this.arcColor = arcColor;
	}

	public int getCenterColor() {
		return centerColor;
	}

	public void setCenterColor(int centerColor) {
		this.centerColor = centerColor;
	}

	public int getTrackColor() {
		return trackColor;
	}

	public void setTrackColor(int trackColor) {
		this.trackColor = trackColor;
	}

	public Shader getTrackShader() {
		return trackPaint.getShader();
	}

	public void setTrackShader(Shader shader) {
		// Set on the paint directly, so it applies from the next onDraw.
		trackPaint.setShader(shader);
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getSpinStep() {
		return spinStep;
	}

	public void setSpinStep(int spinStep) {
		this.spinStep = spinStep;
	}

	public int getRimWidth() {
		return rimWidth;
	}

	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
	}
	
	public int getSpinDelay() {
		return spinDelay;
	}
	
	public void setSpinDelay(int spinDelay) {
		this.spinDelay = spinDelay;
	}
}
