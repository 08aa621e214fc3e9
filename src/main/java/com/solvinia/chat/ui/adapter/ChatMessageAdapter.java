/*
 * Feeds a chat list in which each row is built by MessageItemFactory from the message at that
 * position. The row kind comes from the message type and, for most types, from whether the author
 * is the session user. The adapter also remembers the voice view that last started playing, so
 * starting another clip stops the earlier one. Clicking an item opens the author's profile unless
 * the author is customer service. setChatCallback must be called before the first getView, because
 * getView dereferences chatCallback and casts its fragment to ConversationFragment.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solvinia.android.app.UserSession;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.bean.InstantMessage.MessageType;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.audio.AudioPlayer;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.chat.ui.fragment.ConversationFragment;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableVoiceView;
import com.solvinia.chat.ui.widget.messageitem.MessageItem;
import com.solvinia.chat.ui.widget.messageitem.MessageItemFactory;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.oa.institution.activity.ActSolviniaContactUs;

import java.util.List;

public class ChatMessageAdapter extends
		BaseListAdapter<InstantMessage> implements
		LoadableVoiceView.PlaybackListener, MessageItem.OnItemClickListener {

	/**
	 * Values 0 to 11 are row kinds, and TYPE_LAST (12) is the count returned by getViewTypeCount,
	 * so any new kind must sit below TYPE_LAST and TYPE_LAST must grow with it.
	 */
	private static final int TYPE_TEXT_SELF = 0;
	private static final int TYPE_TEXT_OTHER = 1;
	private static final int TYPE_IMAGE_SELF = 2;
	private static final int TYPE_IMAGE_OTHER = 3;
	private static final int TYPE_VOICE_SELF = 4;
	private static final int TYPE_VOICE_OTHER = 5;
	private static final int TYPE_FILE_SELF = 6;
	private static final int TYPE_FILE_OTHER = 7;
	private static final int TYPE_TIME = 8;
	private static final int TYPE_BROADCAST = 9;
	private static final int TYPE_GIF_SELF = 10;
	private static final int TYPE_GIF_OTHER = 11;
	private static final int TYPE_LAST = 12;

	/**
	 * The voice view last reported as started, or null once that same view reports a stop.
	 */
	private LoadableVoiceView playingVoiceView;
	private ChatMessagePresenter chatCallback;

	public ChatMessageAdapter(List<InstantMessage> messages, Context context) {
		super(messages, context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The adapter is passed to the factory twice. The row from the factory renders with the
		// same convertView it was given, so recycling is decided by the factory and by
		// getItemViewType.
		return MessageItemFactory.create(getItem(position), convertView, getContext(),
				chatCallback, ChatMessageAdapter.this,
				((ConversationFragment) chatCallback.getFragment()).messageItemTask, this).getView(convertView);
	}

	@Override
	public int getItemViewType(int position) {
		// BROADCAST and TIME are tested first and get one kind each whatever the author. Every
		// other type splits on author, so a voice message whose author id equals the session user
		// id gives TYPE_VOICE_SELF (4), and otherwise TYPE_VOICE_OTHER (5).
		InstantMessage msg = getItem(position);
		if(msg.getMessageType().equals(MessageType.BROADCAST)){
			return TYPE_BROADCAST;
		}else if(msg.getMessageType().equals(MessageType.TIME)){
			return TYPE_TIME;
		}else if (msg.getMessageType().equals(MessageType.VIOCE)) {
			return msg.getAuthorId() == UserSession.getInstance().getUserId() ? TYPE_VOICE_SELF
					: TYPE_VOICE_OTHER;
		} else if(msg.getMessageType().equals(MessageType.FILE)){
			return msg.getAuthorId() == UserSession.getInstance().getUserId() ? TYPE_FILE_SELF
					: TYPE_FILE_OTHER;
		} else if (msg.getMessageType().equals(MessageType.TEXT)) {
			return msg.getAuthorId() == UserSession.getInstance().getUserId() ? TYPE_TEXT_SELF
					: TYPE_TEXT_OTHER;
		} else if (msg.getMessageType().equals(MessageType.GIF)) {
			return msg.getAuthorId() == UserSession.getInstance().getUserId() ? TYPE_GIF_SELF
					: TYPE_GIF_OTHER;
		} else if (msg.getMessageType().equals(MessageType.IMAGE)) {
			return msg.getAuthorId() == UserSession.getInstance().getUserId() ? TYPE_IMAGE_SELF
					: TYPE_IMAGE_OTHER;
		}
		// A message type not matched above falls back to TYPE_TEXT_SELF.
		return TYPE_TEXT_SELF;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_LAST;
	}

	public void setChatCallback(ChatMessagePresenter chatCallback) {
		this.chatCallback = chatCallback;
	}

	@Override
	public void onPlaybackStopped(LoadableVoiceView voiceBtn, AudioPlayer player) {
		// 停止播放
		if (playingVoiceView == voiceBtn) {
			// The field is cleared only when the stopping view is the tracked one, so a late stop
			// from an older clip cannot drop the clip now playing.
			playingVoiceView = null;
		}
	}

	@Override
	public void onPlaybackStarted(LoadableVoiceView voiceBtn, AudioPlayer player) {
		// The previous clip is stopped before the new view is recorded, which leaves at most one
		// tracked clip playing.
		if (playingVoiceView != null && playingVoiceView.isPlaying()) {
			playingVoiceView.stopPlayback();
		}
		playingVoiceView = voiceBtn;
	}

	@Override
	public void onItemClick(InstantMessage msg) {
		// Authors that count as customer service get no profile screen; the click does nothing.
		if (!ActSolviniaContactUs.isCustomerService(String.valueOf(msg.getAuthorId()))) {
			// 查看头像
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(msg.getAuthorId());
			// The real name is copied only when the message carries user info; otherwise the
			// profile gets just the id and avatar.
			if(!msg.isNoUserInfo()){
				userInfo.setRealName(msg.getAuthorName());
			}
			userInfo.setAvatar(msg.getAuthorAvatar());

			Intent intent = new Intent(getContext(), ActSolviniaProfile.class);
			intent.putExtra("user_info", userInfo);
			intent.putExtra("handle_roster_req", true);

			getContext().startActivity(intent);
		}
	}
	
    /**
     * The reference is stopped but not cleared here.
     */
    public void stopPlayingVoice() {
        if (playingVoiceView != null && playingVoiceView.isPlaying()) {
            playingVoiceView.stopPlayback();
        }
    }

}
