/*
 * A TextView that shows the current time as HH:mm over a day background drawable rotated by the
 * current second. It tells a listener once when the hour is inside the day window and once when it
 * is outside. onDraw refreshes the time on the first draw, draws the rotated drawable under the
 * text, and posts tickRunnable one second later, which calls updateTime to set new text and angle.
 */
package com.solvinia.chat.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huhoochat.R;

import java.util.Calendar;

public class TimerWidget extends TextView {
	public static final int UPDATE_INTERVAL_MS = 1000;
	
	public static final int STATE_DAY = 1;
	public static final int STATE_NIGHT = 2;
	
	private Paint paint;
	
	private Drawable dayDrawable;
	
	private int secondAngle = 0;
	
	private boolean timeUpdated = false;
	
	private OnTimeStateListener listener;
	
	/**
	 * The day window is the hours from dayStartHour up to but not including dayEndHour: hour 6
	 * counts as day, while hours 17 and 5 count as night.
	 */
	private int dayEndHour = 17;
	private int dayStartHour = 6;
	
	/**
	 * These flags are never reset, so each state is reported at most once per widget instance.
	 */
	private boolean nightNotified = false;
	private boolean dayNotified = false;
	
	public TimerWidget(Context context) {
		super(context);
		init(context);
	}

	public TimerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public TimerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	private void init(Context context) {
		if (paint == null) {
			this.paint = new Paint();
			this.paint.setAntiAlias(true);
			this.paint.setFilterBitmap(true);
		}
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "time_fonts.otf");
		setTypeface(tf);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size comes from the dimension resource, or is 349 px in the layout editor
		// where resources may not resolve.
		int defaultWidth = 349, defaultHeight = 349;
		if (isInEditMode()) {
			defaultWidth = 349;
			defaultHeight = 349;
		} else {
			defaultWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_timer_widget);
			defaultHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_timer_widget);
		}
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	
	    int chosenWidth = defaultWidth;
	    int chosenHeight = defaultHeight;
	
	    // EXACTLY takes the given size, AT_MOST clamps the default to it (for example, a limit of
	    // 300 with a default of 349 gives 300), and UNSPECIFIED keeps the default.
	    if (widthMode == MeasureSpec.EXACTLY) {
	      chosenWidth = widthSize;
	    } else if (widthMode == MeasureSpec.AT_MOST) {
	      chosenWidth = Math.min(defaultWidth, widthSize);
	    }
	
	    if (heightMode == MeasureSpec.EXACTLY) {
	      chosenHeight = heightSize;
	    } else if (heightMode == MeasureSpec.AT_MOST) {
	      chosenHeight = Math.min(defaultHeight, heightSize);
	    }
	
	    setMeasuredDimension(chosenWidth, chosenHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (!this.timeUpdated) {
			updateTime();
		}
		
		canvas.save();
		// Rotating the canvas around the view's centre turns only the drawable; restore comes
		// before super.onDraw, so the text stays upright.
		canvas.rotate(this.secondAngle, getWidth() / 2, getHeight() / 2);
		getDayDrawable().draw(canvas);
		canvas.restore();
		super.onDraw(canvas);
		
		postDelayed(tickRunnable, UPDATE_INTERVAL_MS);
	}
	
	public Drawable getDayDrawable() {
		if (this.dayDrawable == null) {
			Resources resources = getContext().getResources();
			this.dayDrawable = resources.getDrawable(R.drawable.bg_timer_daytime);
			// Bounds are set once from the size at first use, which onDraw guarantees is after
			// layout; a later size change keeps the old bounds.
			this.dayDrawable.setBounds(0, 0, getWidth(), getHeight());
		}
		
		return this.dayDrawable;
	}
	
	private boolean updateTime() {
		boolean shouldUpdateState = true;
		this.timeUpdated = true;
		Calendar now = Calendar.getInstance();
		// 每秒旋转6度
		this.secondAngle = now.get(Calendar.SECOND) * 6;
		
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		setText(String.format("%02d:%02d", hour, minute));
		if (this.listener != null) {
			if (hour >= this.dayStartHour && hour < this.dayEndHour) {
				if (!this.dayNotified) {
					this.listener.onTimeStateChanged(STATE_DAY);
					this.dayNotified = true;
				}
			} else {
				if (!this.nightNotified) {
					this.listener.onTimeStateChanged(STATE_NIGHT);
					this.nightNotified = true;
					// Returns false only on the call that first reports night, and true otherwise.
					shouldUpdateState = false;
				}
			}
		}
		return shouldUpdateState;
	}
	
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			updateTime();
		}
	};
	
	public void setOnTimeStateListener(OnTimeStateListener l) {
		this.listener = l;
	}
	
	public interface OnTimeStateListener {
		void onTimeStateChanged(int state);
	}
}
