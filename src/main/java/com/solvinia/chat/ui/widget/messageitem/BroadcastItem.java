/*
 * Renders a broadcast-style notice: a plain row that shows only the message text, with no avatar,
 * name or click handling.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.huhoochat.R;

public class BroadcastItem extends MessageItem {
    
    public BroadcastItem(InstantMessage message, Context context, ChatMessagePresenter actionListener) {
        super(message, context, actionListener);
    }

    @Override
    public View getView(View convertView) {
        // A new layout is inflated on every call and convertView is ignored, so no ViewHolder tag
        // is read or set for this row.
        View view = LayoutInflater.from(this.context).inflate(R.layout.chat_view_list_item_message_broad_cast, null);
        TextView contentView = (TextView) view.findViewById(R.id.id_content_message_txt);
        contentView.setText(this.message.getMessage());
        return view;
    }
    
}
