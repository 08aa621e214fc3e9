/*
 * Builds the chat-list row for an outgoing GIF emoticon and shows its send status. getView binds
 * the avatar and the GIF drawable loaded from the message text. updateState then swaps a status
 * view into the first slot of stateContainer: a spinning icon while sending, or a resend button
 * after failure. While the message is still sending, getView also schedules the inherited send
 * timeout. Confirming the resend dialog rebuilds a chat Message from the stored message and hands
 * it back to the presenter.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableImageView;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.chat.util.EmoticonMessages;
import com.huhoochat.R;

public class SendGifItem extends SendItem {
	
	public SendGifItem(InstantMessage message, Context context, ChatMessagePresenter actionListener, SendTimeoutChecker timeoutChecker) {
		super(message, context, actionListener, timeoutChecker);
	}

	@Override
	public View getView(View convertView) {
		final GifViewHolder holder;
		// A recycled row's tag is cast to GifViewHolder, so the row must have been inflated by
		// this class.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_message_gif_send, null);
			holder = new GifViewHolder();
			holder.findViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GifViewHolder) convertView.getTag();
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

		bindGif(holder);

		MessageState state = updateState(holder);

		// Only messages still sending get a timeout; sent and failed ones need none.
		if (state == MessageState.SEND_ING) {
			scheduleTimeout(state);
		}

		return convertView;
	}

	private MessageState updateState(GifViewHolder holder) {
        // A status view added by an earlier bind sits at index 0, and more than one child means
        // one is present. It is stopped and removed before a new one is added, so recycled rows
        // never stack indicators.
        if (holder.stateContainer.getChildCount() > 1) {
            View sendingView = holder.stateContainer.getChildAt(0);
            sendingView.clearAnimation();
            holder.stateContainer.removeViewAt(0);
        }

		// Sent messages match no case below and leave the container without a status view.
		MessageState state = getSendState();

		switch (state) {
			case SEND_ING: {
				ImageView sendingView = new ImageView(context);

				sendingView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_message_sending));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.stateContainer.addView(sendingView, 0, lp);

				Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_bar_rotate);
				// A linear interpolator keeps the rotation at constant speed instead of easing at
				// each turn.
				rotateAnimation.setInterpolator(new LinearInterpolator());
				sendingView.startAnimation(rotateAnimation);
			}
			break;
			case SEND_FAILURE: {
				ImageView resendView = new ImageView(context);

				resendView.setImageResource(R.drawable.btn_message_resend);
				resendView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog comes from the inherited showResendDialog, and its confirm
						// listener calls resend.
						showResendDialog(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								resend();
							}
						}).show();
					}
				});

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.stateContainer.addView(resendView, 0, lp);
			}
		}
		return state;
	}

	private void resend() {
		Message chatMessage = EmoticonMessages.fromInstantMessage(message);
		// The false flag matches what SendImageItem passes for images whose URL is not a local
		// path.
		actionListener.resendMessage(chatMessage, false);
	}

	private void bindGif(GifViewHolder holder) {
		// The String cast selects the setSource(String) overload; the null source is set before
		// the GIF drawable replaces the image.
		holder.gifView.setSource((String) null);
		holder.gifView
				.setImageDrawable(EmoticonMessages.loadGif(message
						.getMessage()));
	}

	private static class GifViewHolder {
		LoadableUserAvatar avatar;
		LinearLayout stateContainer;
		LoadableImageView gifView;

		public void findViews(View convertView) {
			avatar = (LoadableUserAvatar) convertView
					.findViewById(R.id.id_avatar);
			gifView = (LoadableImageView) convertView
					.findViewById(R.id.content_message_item_gif);
			stateContainer = (LinearLayout) convertView.findViewById(R.id.state_contaienr);
		}
	}
}
