/*
 * Builds the list row for a voice message the local user sent. getView recycles or inflates the
 * row and binds the avatar. bindVoice then sets the play icons, a bubble width that follows the
 * duration, and the voice URL, and tapping the bubble toggles playback, which reports through the
 * shared PlaybackListener. refreshStateIcon shows a spinner while sending or a resend button on
 * failure, and a row still sending schedules the inherited timeout. resend both asks the presenter
 * to resend and dispatches the voice file as an upload alongside the message.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.http.client2.RequestDispatcher;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.bean.UploadFile;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.chat.ui.widget.load.LoadableVoiceView;
import com.solvinia.common.util.ScreenUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.chat.util.EmoticonMessages;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送的语音信息
 */
public class SendVoiceItem extends SendItem {

	/**
	 * Resend dialog last shown by the failure icon; resend dismisses it.
	 */
	Dialog dialog;
	/**
	 * Playback callbacks given to every bound voice view.
	 */
	LoadableVoiceView.PlaybackListener voiceListener;


	public SendVoiceItem(InstantMessage message, Context context, ChatMessagePresenter actionListener, SendTimeoutChecker presenter, LoadableVoiceView.PlaybackListener voiceListener) {
		super(message, context, actionListener, presenter);
		this.voiceListener = voiceListener;
	}

	@Override
	public View getView(View convertView) {
		 VoiceHolder holder;
		// View holder pattern: a recycled row keeps its VoiceHolder as its tag, so views are
		// looked up only on first inflation.
		if (convertView != null) {
			holder = (VoiceHolder) convertView.getTag();
		} else {
			holder = new VoiceHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_message_voice_send, null);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		}

		holder.avatar.setSource(message.getAuthorAvatar());
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(message);
				}
			}
		});

		bindVoice(holder);

		MessageState sendState = refreshStateIcon(holder);
		// Only a row still sending schedules a timeout.
		if (sendState == MessageState.SEND_ING) {
			scheduleTimeout(sendState);
		}
		
		// A final copy lets the anonymous click listener reach the holder's voice view.
		final VoiceHolder holder2 = holder;
		holder.voiceContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder2.voiceView.togglePlay();
			}
		});
		return convertView;
	}

	private MessageState refreshStateIcon(VoiceHolder holder) {

		// More than one child means the first is the old state icon; it is stopped and removed so
		// recycled rows do not accumulate icons.
		if (holder.stateContainer.getChildCount() > 1) {
			View view = holder.stateContainer.getChildAt(0);
			view.clearAnimation();
			holder.stateContainer.removeViewAt(0);
		}

		MessageState sendState = getSendState();
		switch (sendState) {
		case SEND_ING:

			ImageView refreshView = new ImageView(context);
			refreshView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_message_sending));

			RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			holder.stateContainer.addView(refreshView, 0, loadingLayoutParams);
			Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_bar_rotate);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			refreshView.startAnimation(rotateAnimation);
			break;

		case SEND_FAILURE:

			ImageView failView = new ImageView(context);
			failView.setImageResource(R.drawable.btn_message_resend);
			failView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog = showResendDialog(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							resend();
						}
					});
					dialog.show();
				}
			});

			RelativeLayout.LayoutParams failLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			holder.stateContainer.addView(failView, 0, failLayoutParams);
			break;

		case SEND_SUCCESS:
			break;
		}
		return sendState;
	}

	private void resend() {
		// Resends through the presenter with the flag set to true, then separately dispatches the
		// same message with one UploadFile whose path is the voice URL and whose file type is 4;
		// the dialog is dismissed last.
		Message sendMessage = EmoticonMessages.fromInstantMessage(message);
		actionListener.resendMessage(sendMessage, true);
		UploadFile uploadFile = new UploadFile();
		uploadFile.setFilePath(message.getVoiceUrl());
		uploadFile.setFileType(4);
		List<Object> container = new ArrayList<Object>();
		container.add(uploadFile);
		
		RequestDispatcher.getInstance().send(sendMessage, container);
		dialog.dismiss();
	}

	private void bindVoice(VoiceHolder holder) {

		// Direction 1 selects the received-voice drawables and animation; any other value selects
		// the sent ones.
		boolean isFromOther = message.getDirection() == 1;

		holder.voiceView.setListener(voiceListener);
		holder.voiceView.setImageResource(isFromOther ? R.drawable.ic_play_rec_voice_3 : R.drawable.ic_play_send_voice_3);
		holder.voiceView.setDefaultResId(isFromOther ? R.drawable.ic_play_rec_voice_3 : R.drawable.ic_play_send_voice_3);
		holder.voiceView.setPlayingResId(isFromOther ? R.anim.anim_play_rec_voice : R.anim.anim_play_send_voice);
		// The duration is cast to int for the width calculation, dropping any fraction; the label
		// shows the duration followed by two single quotes.
		setVoiceBubbleWidth(actionListener.getFragment().getActivity(), (int) message.getVoiceDuration(), holder.voiceContainer);
		
		holder.durationText.setText(message.getVoiceDuration() + "''");
		holder.voiceView.setVoiceUrl(message.getVoiceUrl());
		
	}
	
	// 语音气泡宽度随时长增长，20 秒及以上取最大宽度
	private void setVoiceBubbleWidth(Activity context, int seconds, LinearLayout voiceContainer) {

		// Worked example: a 1080 px screen at 3x density gives maxWidth 1080 - 300 = 780 and step
		// 39, so 5 seconds gives 39 * 5 + 30 = 225 px and 19 seconds gives 771 px, while 20
		// seconds or more uses 780. Screen width comes from the activity, dp conversion from the
		// item's context.
		int maxWidth = (int) (ToastUtils.getScreenWidth(context) - ScreenUtils.dpToPx(100.0F, this.context));
		int step = maxWidth / 20;

		int result = seconds < 20 ? ((int) (step * seconds + ScreenUtils.dpToPx(10.0F, this.context))) : maxWidth;
		voiceContainer.setMinimumWidth(result);
	}

	/**
	 * Caches the row's avatar, voice view, duration label, state container and bubble container
	 * across recycles.
	 */
	private static class VoiceHolder {
		LoadableUserAvatar avatar;
		LoadableVoiceView voiceView;
		TextView durationText;
		LinearLayout stateContainer;
		LinearLayout voiceContainer;

		public void bindViews(View parent) {

			avatar = (LoadableUserAvatar) parent.findViewById(R.id.id_avatar);
			voiceView = (LoadableVoiceView) parent.findViewById(R.id.id_content_message_voice);
			durationText = (TextView) parent.findViewById(R.id.id_content_message_voice_duration);
			stateContainer = (LinearLayout) parent.findViewById(R.id.state_contaienr);
			voiceContainer = (LinearLayout) parent.findViewById(R.id.voice_container);

		}
	}
}
