/*
 * Records microphone audio as AMR narrowband at 8000 Hz into the path given to start; stop then
 * finishes and releases the recorder. The path is kept in a static field shared by all instances.
 * getFileDuration measures that file in whole seconds through VoiceRecorder and returns 0 if the
 * file cannot be read.
 */
package com.solvinia.chat.audio;

import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecorder {

	private static final String TAG = "RecordVoice";
	private MediaRecorder recorder = null;
	private static String outputPath = null;

	public boolean start(String path) {

		if (path == null) {
			return false;
		}

		if (recorder != null) {
			recorder.reset();
		} else {
			recorder = new MediaRecorder();
			if (recorder == null) {
				return false;
			}
		}

		outputPath = path;

		// MediaRecorder needs this order: source, then format, then encoder and output file, then
		// prepare before start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setAudioSamplingRate(8000);

		recorder.setOutputFile(outputPath);

		try {
			recorder.prepare();
		} catch (SecurityException e) {
			return false;
		} catch (Exception e) {
			Log.e(TAG, "Could not prepare MediaRecorder: " + e.toString());
			return false;
		}

		// If start throws, the recorder is kept, so the next call to start resets and reuses it.
		try {
			recorder.start();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Returns false when no recorder exists or stop throws; in both of those paths the recorder is
	 * released and cleared.
	 */
	public boolean stop() {
		if (recorder != null) {
			try {
				recorder.stop();
				recorder.release();
				Log.e(TAG, "Recorded from MediaRecorder.AudioSource.MIC");
			} catch (SecurityException e) {
				recorder.release();
				recorder = null;
				return false;
			} catch (Exception e) {
				recorder.release();
				recorder = null;
				return false;
			}

			recorder = null;
			return true;
		}

		return false;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public int getFileDuration() {
		return VoiceRecorder.getFileDuration(outputPath);
	}
}
