/*
 * Builds the list row for a text message the local user sent. getView recycles or inflates the row
 * and binds the avatar. bindText then renders emoticons and swaps each web link for a
 * UrlConfirmSpan that asks before opening it. refreshStateIcon shows a spinning icon while sending
 * or a resend button on failure, and a row still sending also schedules the inherited timeout
 * check. The resend button's dialog is kept in a field so resend can dismiss it after handing the
 * message back to the presenter.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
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

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.chat.util.EmoticonMessages;
import com.huhoochat.R;

/**
 * 发送消息
 */
public class SendTextItem extends SendItem {

	/**
	 * Resend confirmation last shown by the failure icon; resend dismisses it, and it is always
	 * assigned before its button can call resend.
	 */
	private Dialog dialog;

	public SendTextItem(InstantMessage message, Context context, ChatMessagePresenter actionListener, SendTimeoutChecker listener) {
		super(message, context, actionListener, listener);
	}

	@Override
	public View getView(View convertView) {
		TextHolder holder;
		// View holder pattern: a recycled row carries its TextHolder as its tag, so findViewById
		// runs only when a row is first inflated; new rows are inflated without a parent.
		if (convertView != null) {
			holder = (TextHolder) convertView.getTag();
		} else {
			holder = new TextHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_message_text_send, null);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		}

		holder.avatar.setSource(message.getAuthorAvatar());
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the avatar forwards the message to the inherited listener, only if one
				// is set.
				if (listener != null) {
					listener.onItemClick(message);
				}
			}
		});

		bindText(holder);

		// Only a row still sending schedules a timeout; failed or sent rows need no timer.
		MessageState sendState = refreshStateIcon(holder);
		if (sendState == MessageState.SEND_ING) {
			scheduleTimeout(sendState);
		}

		return convertView;
	}

	private void bindText(TextHolder holder) {

		// The raw message text becomes a SpannableString with emoticon images, built against the
		// application context rather than the item's context.
		SpannableString content = EmoticonMessages.toSpannable(message.getMessage(), AppContextHolder.getContext(), null, false);

		holder.content.setText(content);
		holder.content.setTextColor(Color.WHITE);
		holder.content.setGravity(Gravity.CENTER_VERTICAL);

		// Web URL auto-linking is enabled so the text can carry URLSpans; the loop below then
		// replaces them with confirming spans.
		holder.content.setAutoLinkMask(Linkify.WEB_URLS);
		holder.content.invalidate();
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Static presenter state is reset to a non-image mode and an empty URL before the
				// popup opens, so values left by an earlier long press do not carry over.
				ChatMessagePresenter.imageMode = false;
				ChatMessagePresenter.imageUrl = "";
				// The last popup argument is false while sending or after failure and true only
				// once sent; returning true consumes the long press so no ordinary click follows
				// it.
				switch (getSendState()) {
				case SEND_ING:
				case SEND_FAILURE:
					actionListener.showPopupMenu(context, v, message, false);
					break;
				case SEND_SUCCESS:
					actionListener.showPopupMenu(context, v, message, true);
					break;
				}
				return true;
			}
		});

		// LinkMovementMethod lets ClickableSpans in the TextView receive taps; without it the
		// confirm spans would never fire.
		holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = holder.content.getText();
		// Each URLSpan is removed from a builder copy and replaced over the same start and end by
		// a UrlConfirmSpan; for example, a link spanning characters 6 to 20 keeps that range but
		// now opens a dialog first. Text that is not Spannable carries no spans and is left as
		// set.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) holder.content.getText();
			URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);

			// 用带确认对话框的链接替换默认的 URLSpan 点击行为
			int size = urlSpans.length;
			for (int i = 0; i < size; i++) {
				URLSpan span = urlSpans[i];
				style.removeSpan(span);
				style.setSpan(new UrlConfirmSpan(span.getURL(), context), sp.getSpanStart(span), sp.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.content.setText(style);
		}

	}

	/**
	 * Returns the current send state after swapping the state icon: a spinner for SEND_ING, a
	 * resend button for SEND_FAILURE, and nothing for SEND_SUCCESS.
	 */
	private MessageState refreshStateIcon(TextHolder holder) {

		// With more than one child, the first child is taken as the previous state icon; its
		// animation is cleared and it is removed, so a recycled row does not stack icons before
		// the new one goes in at index 0.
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
			// A LinearInterpolator keeps the spinner turning at a steady speed.
			rotateAnimation.setInterpolator(new LinearInterpolator());
			refreshView.startAnimation(rotateAnimation);
			break;

		case SEND_FAILURE:

			ImageView failView = new ImageView(context);
			failView.setImageResource(R.drawable.btn_message_resend);
			failView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The failure icon opens the inherited resend dialog; its button calls resend,
					// which dismisses the dialog stored here.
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
		// The stored InstantMessage is rebuilt as a Message; if that yields null nothing is
		// resent, but the dialog is still dismissed.
		Message sendMessage = EmoticonMessages.fromInstantMessage(message);
		if (sendMessage != null) {
			actionListener.resendMessage(sendMessage, false);
		}
		dialog.dismiss();
	}

	/**
	 * Caches the row's avatar, text and state container views so recycled rows skip the view
	 * lookups.
	 */
	private static class TextHolder {

		LoadableUserAvatar avatar;
		TextView content;
		LinearLayout stateContainer;

		public void bindViews(View parent) {

			avatar = (LoadableUserAvatar) parent.findViewById(R.id.id_avatar);
			content = (TextView) parent.findViewById(R.id.id_content_message_txt);
			stateContainer = (LinearLayout) parent.findViewById(R.id.state_contaienr);
		}
	}

	/**
	 * Link span that shows a confirmation dialog before opening its URL with an ACTION_VIEW
	 * intent.
	 */
	public static class UrlConfirmSpan extends ClickableSpan {
		private String url;
		private Context context;

		// 设置跳转链接
		UrlConfirmSpan(String url, Context context) {
			this.url = url;
			this.context = context;
		}

		@Override
		public void onClick(View v) {

			// Confirming parses the stored URL and starts an ACTION_VIEW intent through the span's
			// context; the cancel button's handler is empty, so cancelling only closes the dialog.
			new AlertDialog.Builder(context).setTitle("打开链接").setMessage("是否打开当前链接？").setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					context.startActivity(intent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create().show();

		}

	}
}
