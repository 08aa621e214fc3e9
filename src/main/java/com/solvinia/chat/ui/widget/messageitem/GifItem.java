/*
 * Builds the row for an animated emoticon sent by another user, either reusing a recycled row
 * through its ViewHolder tag or inflating a new one. The emoticon is decoded from the message text
 * by EmoticonMessages.loadGif instead of being fetched from a URL. The author name is shown only
 * in group chats.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableImageView;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.chat.util.EmoticonMessages;
import com.huhoochat.R;

public class GifItem extends MessageItem {
    
    public GifItem(InstantMessage message, Context context, ChatMessagePresenter actionListener) {
        super(message, context, actionListener);
    }

    @Override
    public View getView(View convertView) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.chat_view_list_item_message_gif_rec, null);
            holder = new ViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.avatar.setSource(message.getAuthorAvatar());
        // Attached again on each bind so a recycled row reports its current message; nothing
        // happens when no listener was set.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(message);
                }
            }
        });
        if (holder.nameView != null) {
            holder.nameView.setText(this.message.getAuthorName());
            // GONE rather than INVISIBLE, so rows in one-to-one chats reserve no space for the
            // name.
            holder.nameView.setVisibility(message.isGroupMessage() ? View.VISIBLE : View.GONE);
        }
        bindHolder(holder);
        return convertView;
    }
    
    private void bindHolder(ViewHolder holder) {
        // The source is cleared first, so the view holds no URL of its own. The drawable built
        // from the message text is then set directly.
        holder.gifView.setSource((String) null);
        holder.gifView.setImageDrawable(EmoticonMessages.loadGif(this.message.getMessage()));
    }

    private static class ViewHolder {
        LoadableUserAvatar avatar;
        LoadableImageView gifView;
        TextView nameView;

        public void bindViews(View convertView) {
            avatar = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
            gifView = (LoadableImageView) convertView.findViewById(R.id.content_message_item_gif);
            nameView = (TextView) convertView.findViewById(R.id.id_name);
        }
    }
    
}
