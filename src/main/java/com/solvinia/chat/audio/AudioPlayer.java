/*
 * Plays one audio file at a time through a single MediaPlayer kept in a static field, so every
 * AudioPlayer instance and the static pauseAll share it. play reuses or creates that player and
 * prepares it synchronously. stop releases it, while pauseAll stops it and raises a shared flag
 * that the next play clears.
 */
package com.solvinia.chat.audio;

import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {

	/**
	 * Shared by all instances; null until the first play and again after stop.
	 */
	private static MediaPlayer player = null;
	private static boolean stoppedByUser = false;
	private String dataSource = null;

	public boolean play(String path, MediaPlayer.OnCompletionListener listener) {
		if (player != null) {
			player.reset();
		} else {
			player = new MediaPlayer();
		}
		player.setOnCompletionListener(listener);
		stoppedByUser = false;
		player.setLooping(false);
		try {
			dataSource = path;
			player.setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			// prepare blocks until the source is ready; on failure the method returns false and
			// the player is never started.
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		player.start();

		return true;
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.release(); // 释放掉MediaPlayer的实例，其所占用的mediaserver也会相应被释放。
			player = null;
		}
	}

	public boolean isPlaying() {
		return player == null ? false : player.isPlaying();
	}

	public String getDataSource() {
		return dataSource;
	}

	public int getDuration() {
		return player == null ? -1 : player.getDuration();
	}

	public int getCurrentPosition() {
		return player == null ? -1 : player.getCurrentPosition();
	}

	public static void pauseAll() {
		if (player != null) {

			if (player.isPlaying()) {
				// Uses stop, not pause, so playing again means calling play, whose reset returns
				// the player to a fresh state.
				player.stop();
				stoppedByUser = true;
			}

		}
	}

	public static boolean isStoppedByUser() {
		return stoppedByUser;
	}
}
