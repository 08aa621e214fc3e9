/*
 * Builds the chat-list row for a received voice message. getView reuses or inflates the row, binds
 * the avatar and author name, and hands playback to a LoadableVoiceView. bindVoice picks idle and
 * playing artwork from the message direction and sizes the bubble from the duration through
 * bindVoiceWidth. It also gives the view the voice URL and the caller's playback listener. Tapping
 * the bubble container toggles playback, and tapping the avatar reports the message to the item
 * listener.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.chat.ui.widget.load.LoadableVoiceView;
import com.solvinia.common.util.ScreenUtils;
import com.solvinia.common.util.ToastUtils;
import com.huhoochat.R;

public class ReceiveVoiceItem extends MessageItem {
    /**
     * Playback listener from the caller. It is set on the voice view at every bind, so a recycled
     * row reports to this item's listener.
     */
    LoadableVoiceView.PlaybackListener voiceListener;

    public ReceiveVoiceItem(InstantMessage message, Context context, ChatMessagePresenter actionListener,
            LoadableVoiceView.PlaybackListener voiceListener) {
        super(message, context, actionListener);

        this.voiceListener = voiceListener;
    }

    @Override
    public View getView(View convertView) {
        final VoiceViewHolder holder;
        // A recycled row must come from this same layout, since its tag is cast to
        // VoiceViewHolder.
        if (convertView != null) {
            holder = (VoiceViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_message_voice_rec, null);
            holder = new VoiceViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        }

        holder.avatar.setSource(message.getAuthorAvatar());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while no item listener is set.
                if (listener != null) {
                    listener.onItemClick(message);
                }
            }
        });

        // If the layout has no id_name view, findViews leaves nameView null and the name is
        // skipped.
        if (holder.nameView != null) {
            holder.nameView.setText(message.getAuthorName());
            // 群聊显示名字 单聊不显示
            holder.nameView.setVisibility(message.isGroupMessage() ? View.VISIBLE : View.GONE);
        }

        final VoiceViewHolder viewHolder = holder;
        holder.voiceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.voiceView.togglePlay();
            }
        });

        bindVoice(holder);

        return convertView;
    }

    private void bindVoice(VoiceViewHolder holder) {
        // Direction 1 selects the receive artwork; any other value selects the send artwork.
        boolean isReceive = message.getDirection() == 1;

        holder.voiceView.setListener(voiceListener);
        holder.voiceView.setImageResource(isReceive ? R.drawable.ic_play_rec_voice_3 : R.drawable.ic_play_send_voice_3);
        // The negated test with swapped branches picks the same drawable as the line above, so the
        // idle image matches the initial one.
        holder.voiceView.setDefaultResId(!isReceive ? R.drawable.ic_play_send_voice_3 : R.drawable.ic_play_rec_voice_3);
        holder.voiceView.setPlayingResId(isReceive ? R.anim.anim_play_rec_voice : R.anim.anim_play_send_voice);
        // The duration is truncated to a whole number by the int cast before it sizes the bubble.
        bindVoiceWidth(actionListener.getFragment().getActivity(), (int) (message.getVoiceDuration()), holder.voiceContainer);
        // Shows the duration followed by two apostrophes, so 5 is shown as 5''.
        holder.durationView.setText(message.getVoiceDuration() + "\'\'");
        holder.voiceView.setVoiceUrl(message.getVoiceUrl());
    }

    private void bindVoiceWidth(Activity activity, int duration, LinearLayout voiceContainer) {
        int MAX_DURATION = 20;
        // Example, assuming a 1080 px screen at 3 px per dp: maxWidth = 1080 - 300 = 780 and
        // minWidth = 780 / 20 = 39. A duration of 5 gives 39 * 5 + 30 = 225 px, and any duration
        // of 20 or more gets the full 780 px.
        int maxWidth = (int) (ToastUtils.getScreenWidth(activity) - ScreenUtils.dpToPx(100, context));
        int minWidth = maxWidth / MAX_DURATION;
        // Only the minimum width is set, so content wider than this still widens the container.
        voiceContainer.setMinimumWidth(duration < MAX_DURATION ? (int) (minWidth * duration + ScreenUtils.dpToPx(10, context)) : maxWidth);
    }

    private static class VoiceViewHolder {
        LoadableUserAvatar avatar;
        LoadableVoiceView voiceView;
        TextView durationView;
        LinearLayout voiceContainer;
        TextView nameView;

        public void findViews(View convertView) {
            avatar = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
            voiceView = (LoadableVoiceView) convertView.findViewById(R.id.id_content_message_voice);
            durationView = (TextView) convertView.findViewById(R.id.id_content_message_voice_duration);
            voiceContainer = (LinearLayout) convertView.findViewById(R.id.voice_container);
            nameView = (TextView) convertView.findViewById(R.id.id_name);
        }
    }
}
