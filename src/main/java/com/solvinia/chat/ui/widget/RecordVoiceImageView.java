/*
 * Press-and-hold record button. Pressing starts a VoiceRecorder and an animation, sliding the
 * finger more than half the button's width from its center switches to a cancel state, and lifting
 * either stops and reports the recording or discards it. TouchHandler moves the state field
 * through idle, recording and cancel, telling StateListener at each change, while start, finish
 * and cancel go to RecordListener with the sample path. One recorder, created in init, serves
 * every press.
 */
package com.solvinia.chat.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.audio.VoiceRecorder;
import com.huhoochat.R;

import java.io.IOException;

public class RecordVoiceImageView extends ImageView {
	private class TouchHandler implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// captureStartPoint runs first, so the reference point and cancel distance match
				// the button's current position and size.
				captureStartPoint();
				startRecording(v);
				playRecordAnimation();
				state = STATE_RECORDING;
				if (stateListener != null) {
					stateListener.onRecordStateChanged(state);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				Point p = new Point((int) event.getRawX(), (int) event.getRawY());
				// Example: a 200 px wide button gives cancelDistance 100. A finger 120 px from the
				// center switches to cancel, and moving back within 100 px resumes recording;
				// listeners hear only real transitions.
				if (distance(p, startPoint) > cancelDistance) {
					if (state == STATE_RECORDING) {
						setImageResource(R.drawable.ic_record_voice_cancel);
						state = STATE_CANCEL;
						if (stateListener != null) {
							stateListener.onRecordStateChanged(state);
						}
					}
				} else {
					if (state == STATE_CANCEL) {
						playRecordAnimation();
						state = STATE_RECORDING;
						if (stateListener != null) {
							stateListener.onRecordStateChanged(state);
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A system cancel of the gesture is treated like a slide-off, so the recording is
				// discarded rather than sent.
				if (state == STATE_RECORDING) {
					state = STATE_CANCEL;
				}
				// fall through
			case MotionEvent.ACTION_UP:
				if (state == STATE_CANCEL) {
					cancelRecording(v);
				}
				if (state == STATE_RECORDING) {
					stopRecording(v);
				}
				state = STATE_IDLE;
				if (stateListener != null) {
					stateListener.onRecordStateChanged(state);
				}
				setImageResource(R.drawable.ic_record_voice_normal);
				break;
			}
			// Consuming every event keeps MOVE and UP coming to this view after DOWN.
			return true;
		}
	};

	public static interface RecordListener {
		/**
		 * 录音开始
		 */
		void onRecordStart(View v);

		/**
		 * 取消录音
		 */
		void onRecordCancel(View v, String sampleFilePath);

		/**
		 * 完成录音
		 */
		void onRecordFinish(View v, String sampleFilePath, int duration);
	}
	public static interface StateListener{
		void onRecordStateChanged(int state);
	}

	public static final int STATE_IDLE = 0;
	public static final int STATE_RECORDING = 1;
	public static final int STATE_CANCEL = 2;

	private RecordListener recordListener;
	private StateListener stateListener;
	private VoiceRecorder recorder;
	Point startPoint = null;
	/**
	 * Cancel threshold in px; 60 holds only until the first press replaces it with half the width.
	 */
	int cancelDistance = 60;
	int state = STATE_IDLE;

	public RecordVoiceImageView(Context context) {
		super(context);
		init(context);
	}

	public RecordVoiceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordVoiceImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setImageResource(R.drawable.ic_record_voice_normal);
		setOnTouchListener(new TouchHandler());
		recorder = new VoiceRecorder();
	}

	public double distance(Point a, Point b) {
		// Euclidean distance: points 3 px and 4 px apart on the two axes are 5 px apart.
		return Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
	}

	private void captureStartPoint() {
		int[] rawPointer = new int[2];
		getLocationInWindow(rawPointer);
		startPoint = new Point(rawPointer[0] + getWidth() / 2, rawPointer[1] + getHeight() / 2);
		cancelDistance = getWidth() / 2;
	}

	private void playRecordAnimation() {
		this.setImageResource(R.drawable.anim_record_voice);
		AnimationDrawable ad = (AnimationDrawable) this.getDrawable();
		ad.start();
	}

	
	private void startRecording(View v) {
		Logger.info("record_image", "start record");
		if(recorder == null){
			recorder = new VoiceRecorder();
		}
		// Each press records to a new timestamped AMR-NB file.
		recorder.startRecording(AppConfig.createTimestampedFile("voice_", ".amr"), MediaRecorder.OutputFormat.AMR_NB, getContext());
		if (recordListener != null) {
			recordListener.onRecordStart(v);
		}
	}

	private void stopRecording(View v) {
		recorder.stopAll();
		int duration;
		Logger.info("record_image", "stop record");
		try {
			
			duration = recorder.getSampleDuration();
		} catch (IllegalStateException e) {
			Logger.info("record_image", e.getMessage());
			e.printStackTrace();
			// If the duration cannot be read, the recording is reported as cancelled and nothing is sent.
			if (recordListener != null) {
				recordListener.onRecordCancel(v, recorder.getSamplePath());
			}
			return;
		} catch (IOException e) {
			Logger.info("record_image", e.getMessage());
			e.printStackTrace();
			if (recordListener != null) {
				recordListener.onRecordCancel(v, recorder.getSamplePath());
			}
			return;
		}
		Logger.info("record_image", duration+"");
		// A zero duration shows the too-short toast and reports neither finish nor cancel.
		if (duration == 0) {
			Toast.makeText(getContext(), R.string.record_time_low, Toast.LENGTH_SHORT).show();
		} else {
			String sampleFilePath = recorder.getSamplePath();
			if (recordListener != null) {
				recordListener.onRecordFinish(v, sampleFilePath, duration);
			}
		}
	}

	private void cancelRecording(View v) {
		// Deleting the sample is left to the listener, which MsgSendWidget does in onRecordCancel.
		recorder.stopAll();
		Logger.info("record_image", "cancel record");
		if (recordListener != null) {
			recordListener.onRecordCancel(v, recorder.getSamplePath());
		}
	}

	public RecordListener getRecordListener() {
		return recordListener;
	}

	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}

	public StateListener getStateListener() {
		return stateListener;
	}

	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	public void stopRecorder() {
		// MsgSendWidget.resetVoiceInput calls this to halt the recorder from outside the touch
		// flow.
		recorder.stopAll();
	}
}
