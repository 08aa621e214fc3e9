/*
 * Image view that downloads a voice clip on demand and plays it, showing either an idle image or a
 * playing animation. setVoiceUrl binds a URL, prefixed with voice/ when relative, and resets the
 * view to idle. togglePlay either stops the current AudioPlayer or discards it and requests the
 * file from DownloadManager with this view as the listener. onLoaded for the bound URL starts
 * playback, callbacks for any other URL fall back to idle, and completion also returns to idle. An
 * optional PlaybackListener is told when playback starts and stops.
 */
package com.solvinia.chat.ui.widget.load;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.http.download.DownloadManager;
import com.solvinia.android.http.download.LoadListener;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.audio.AudioPlayer;
import com.huhoochat.R;

import java.io.File;

/**
 * 语音加载组件
 */
public class LoadableVoiceView extends ImageView implements
		MediaPlayer.OnCompletionListener, LoadListener<File> {

	/**
	 * startPlayback notifies it before play begins, and stopPlayback notifies it before the player
	 * is stopped and released.
	 */
	public static interface PlaybackListener {

		void onPlaybackStopped(LoadableVoiceView view, AudioPlayer player);

		void onPlaybackStarted(LoadableVoiceView view, AudioPlayer player);
	}

	private static final String TAG = LoadableVoiceView.class.getSimpleName();
	// 音频的本地路径
	private static final String VOICE_DIR = "voice/";

	/** 空闲 */
	public static final int STATE_IDLE = 1;

	/** 加载中 */
	public static final int STATE_LOADING = 2;

	/** 错误 */
	public static final int STATE_ERROR = 3;

	/** 正在播放 */
	public static final int STATE_PLAYING = 4;

	private int state = STATE_IDLE;

	private String voiceUrl = null;

	private AudioPlayer player = null;

	private PlaybackListener listener;

	/**
	 * Set through setDefaultResId and setPlayingResId and 0 until then; the playing ID must name
	 * an AnimationDrawable.
	 */
	private int idleResId;
	private int playingResId;

	public LoadableVoiceView(Context context) {
		super(context);
	}

	public LoadableVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public LoadableVoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置语音地址。
	 * 
	 * <br/>
	 * 若地址不含协议前缀，则加上语音目录前缀；地址变化时重置为空闲状态。
	 * 
	 * @param voiceUrl
	 */
	public void setVoiceUrl(String voiceUrl) {
		if (!TextUtils.isEmpty(voiceUrl)
				&& !voiceUrl.contains(PhotoLoader.PREFIX)) {
			voiceUrl = VOICE_DIR + voiceUrl;
		}

		// Binding the same URL again keeps the current state, so the image of a clip that is
		// playing is not reset.
		if (TextUtils.isEmpty(this.voiceUrl)
				|| !this.voiceUrl.equals(voiceUrl)) {
			this.voiceUrl = voiceUrl;
			updateState(STATE_IDLE);
		}
	}

	/**
	 * 开始播放音频<br/>
	 * 若未缓存，则启动缓存操作
	 */
	public void togglePlay() {
		// Only a playing player is stopped here. Any other player is stopped and dropped first, so
		// startPlayback creates a new AudioPlayer for each play.
		if (!TextUtils.isEmpty(voiceUrl) && player != null && player.isPlaying()) {
			stopPlayback();
		} else {
			if(player != null){
				player.stop();
				player = null;
			}
			DownloadManager.getInstance().download(this.voiceUrl, this);
		}
	}

	@Override
	public boolean onLoaded(String url, File target) {
		// Returns false, after resetting to idle, when the loaded URL is not the bound one.
		boolean valid = true;
		if (!TextUtils.isEmpty(voiceUrl) && voiceUrl.equals(url)) {
			startPlayback(target);
		} else {
			updateState(STATE_IDLE);
			valid = false;
		}
		return valid;
	}

	@Override
	public void onError(String url, Exception e) {
		if (!TextUtils.isEmpty(voiceUrl) && voiceUrl.equals(url)) {
			updateState(STATE_ERROR);
			if (!AppContextHolder.isSdcardAvailable()) {			
				Toast.makeText(AppContextHolder.getContext(),
						AppContextHolder.getContext().getString(
								R.string.no_sdcard), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(
						AppContextHolder.getContext(),
						AppContextHolder.getContext().getString(
								R.string.string_download_fail), Toast.LENGTH_SHORT)
						.show();
			}
			
		} else {
			updateState(STATE_IDLE);
		}

	}

	@Override
	public void onProgress(String url, int progress) {
		// Progress is not displayed; a mismatched URL only resets the image to idle.
		if (TextUtils.isEmpty(voiceUrl) || !voiceUrl.equals(url)) {
			updateState(STATE_IDLE);
		}
	}

	@Override
	public void onStart(String url) {
		if (!TextUtils.isEmpty(voiceUrl) && voiceUrl.equals(url)) {
			updateState(STATE_LOADING);
		} else {
			updateState(STATE_IDLE);
		}
	}

	private void startPlaying() {
		updateState(STATE_PLAYING);
	}

	private void showIdle() {
		updateState(STATE_IDLE);
	}
	
	private void updateState(int state) {
		this.state = state;
		// Only the playing state shows the animation; idle, loading and error all show the idle
		// image.
		switch (this.state) {
		case STATE_PLAYING:
			playAnimation(playingResId);
			break;
		default:
			setImageResource(idleResId);
			break;
		}
	}

	public void playAnimation(int resId) {
		this.setImageResource(resId);
		// The cast requires the resource to be an AnimationDrawable.
		AnimationDrawable animation = (AnimationDrawable) this.getDrawable();
		animation.start();
	}

	@Override
	public String getUrl() {
		return this.voiceUrl;
	}

	@Override
	public void finalize() throws Throwable {
		try {
			// Unregisters from the download manager when the view is collected; errors are logged,
			// and super.finalize runs in every case.
			DownloadManager.getInstance().removeListener(this);
		} catch (Throwable e) {
			Logger.error(TAG, "Finalize: " + e.toString());
		} finally {
			super.finalize();
		}
	}

	private void startPlayback(File file) {
		if(player == null){
			player = new AudioPlayer();
		}
		// The listener is told before play is called and receives the player that will be used.
		if (listener != null) {
			listener.onPlaybackStarted(this, player);
		}
		player.play(file.getPath(), this);
		startPlaying();
	}

	public void stopPlayback() {
		showIdle();
		if (listener != null) {
			listener.onPlaybackStopped(this, player);
		}
		// Requires a non-null player; togglePlay calls this only after player.isPlaying() returns
		// true.
		player.stop();
		player = null;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Completion only resets the image; the player is kept until the next toggle stops and
		// discards it.
		showIdle();
	}

	/**
	 * 获取当前播放的位置
	 * 
	 * @return
	 */
	public int getCurrentPosition() {
		// Returns -1 when no player exists.
		return player == null ? -1 : player.getCurrentPosition();
	}

	/**
	 * 获取播放总时长
	 * 
	 * @return
	 */
	public int getDuration() {
		return player == null ? -1 : player.getDuration();
	}
	
	public void setDefaultResId(int id) {
		idleResId = id;
	}
	
	public void setPlayingResId(int id) {
		playingResId = id;
	}

	public AudioPlayer getPlayer() {
		return player;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public PlaybackListener getListener() {
		return listener;
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}
}
