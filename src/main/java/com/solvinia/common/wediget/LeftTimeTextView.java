/*
 * TextView that counts down once a second by posting itself as a Runnable to its own message
 * queue. Each run() first subtracts one second, then either calls the finish listener, shows the
 * expired text, or shows the remaining time and posts the next run. Starting a new countdown
 * cancels any pending run, and pause() only stops the next repost.
 */
package com.solvinia.common.wediget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LeftTimeTextView extends TextView implements Runnable {

	private long days;
	private long hours;
	private long minutes;
	private long seconds;
	
	private OnCountdownFinishListener listener;
	private boolean running = false;
	
	private String expiredText;

	private int displayMode = 0;
	private boolean paused = false;

	public LeftTimeTextView(Context context) {
		super(context);
	}

	public LeftTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftTimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The first display already shows one second less than requested: startCountdown(1, 0, l)
	 * shows "00分59秒", and startCountdown(0, 1, l) calls onFinish at once without showing any time.
	 */
	public void startCountdown(long minutes, long seconds, OnCountdownFinishListener listener) {
		this.days = 0;
		this.hours = 0;
		this.minutes = minutes;
		this.seconds = seconds;
		this.listener = listener;
		// A tick still posted by an earlier countdown is dropped, so only one chain runs, and a
		// pause() of that countdown does not stop this one.
		removeCallbacks(this);
		this.paused = false;
		this.run();
	}
	
	public void startCountdownWithHours(long hours, long minutes, long seconds, OnCountdownFinishListener listener,int displayMode){
		this.days = 0;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.listener = listener;
		// displayMode 1 adds hours to the text; any other value shows only minutes and seconds.
		// startCountdown does not reset the mode.
		this.displayMode = displayMode;
		removeCallbacks(this);
		this.paused = false;
		this.run();
	}
	
	public void setExpiredText(String expiredText){
		this.expiredText = expiredText;
	}
	
	public boolean isRunning(){
		return running;
	}

	@Override
	public void run() {
		running = true;
		this.tick();
		if (this.hours == 0 && this.minutes == 0 && this.seconds == 0) {
			// Reaching 0:00:00 calls the listener, which must not be null at that point, and no
			// further run is posted.
			this.listener.onFinish();
			running = false;
		} else if(days < 0){
			setText(expiredText);
		} else {
			if(this.displayMode == 1)
				setText(String.format("%02d", hours)+"时"+String.format("%02d", minutes)+"分"+String.format("%02d", seconds)+"秒");
			else
				setText(String.format("%02d", minutes)+"分"+String.format("%02d", seconds)+"秒");
			// After pause(), this run still shows its text but posts no next run; the only way to
			// resume is to start a new countdown.
			if(!paused)postDelayed(this, 1000);
		}
	}

	/**
	 * Borrows downward like a clock, so 1:00:00 becomes 0:59:59. When days drops below 0, all
	 * fields are zeroed, so stepping down from 0:00:00 stays at 0:00:00.
	 */
	private void tick() {
		this.seconds -= 1;
		if (this.seconds < 0) {
			this.minutes -= 1;
			this.seconds = 59;
			if (this.minutes < 0) {
				this.minutes = 59;
				this.hours -= 1;
				if (this.hours < 0) {
					this.hours = 59;
					this.days -= 1;
					if (this.days < 0) {
						this.hours = 0;
						this.minutes = 0;
						this.seconds = 0;
					}
				}
			}
		}
	}
	
	public void pause(){
		this.paused = true;
	}

	/**
	 * Clears hours, minutes and seconds but neither days nor a pending run. A pending run then
	 * steps down from 0:00:00 and finishes.
	 */
	public void reset() {
		this.hours = 0L;
		this.minutes = 0L;
		this.seconds = 0L;
	}

	public interface OnCountdownFinishListener {
		void onFinish();
	}

}
