/*
 * Volume meter image that polls a VoiceRecorder's amplitude about every 70 ms while it records and
 * shows one of seven level images. The loop lives in the overridden setImageResource: each call
 * reposts updateRunnable while the recorder is in STATE_RECORDING, and the runnable calls
 * setImageResource again. setRecorder sets the first image through super, so polling starts only
 * on a later setImageResource call.
 */
package com.solvinia.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solvinia.android.util.Logger;
import com.solvinia.chat.audio.VoiceRecorder;
import com.huhoochat.R;

public class SpeakerView extends ImageView {
	static final long POLL_INTERVAL_MS = 70;
	private VoiceRecorder recorder;
	private int minLevel = 0;
	private int maxLevel = 6;
	private int lastResId = -1;
	private Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			if (recorder != null) {
				long volume = recorder.getAmplitude();
				Logger.debug("SpeakerView", "SpeakerView:"+volume);
				// Scales the amplitude to 0..6. For example, 16384 gives 16384 * 6 / 32768 = 3
				// (amp4) and 32767 gives 5 (amp6); only 32768 or more reaches the default amp7.
				int ratio = (int) (volume * ((maxLevel - minLevel) * 1.0) / 32768.0);
				int resId;
				switch (ratio) {
				case 0:
					resId = R.drawable.ic_volum_amp1;
					break;
				case 1:
					resId = R.drawable.ic_volum_amp2;
					break;
				case 2:
					resId = R.drawable.ic_volum_amp3;
					break;
				case 3:
					resId = R.drawable.ic_volum_amp4;
					break;
				case 4:
					resId = R.drawable.ic_volum_amp5;
					break;
				case 5:
					resId = R.drawable.ic_volum_amp6;
					break;
				default:
					resId = R.drawable.ic_volum_amp7;
					break;
				}
				setImageResource(resId);
			}
		}
	};

	public SpeakerView(Context context) {
		super(context);
	}

	public SpeakerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpeakerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageResource(int resId) {
		// An unchanged image is not reloaded, but the poll is still reposted, so the loop keeps
		// running at a steady level.
		if (lastResId != resId) {
			lastResId = resId;
			super.setImageResource(resId);
		}
		if (recorder != null && recorder.getState() == VoiceRecorder.STATE_RECORDING) {
			postDelayed(updateRunnable, POLL_INTERVAL_MS);
		}
	}

	public void setRecorder(VoiceRecorder recorder) {
		this.recorder = recorder;
		super.setImageResource(R.drawable.ic_volum_amp1);
	}
}
