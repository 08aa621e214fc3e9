/*
 * Renders a time separator row whose only content is the message time, formatted by TimeFormatter.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.util.TimeFormatter;
import com.huhoochat.R;

/**
 * 时间分隔条
 */
public class TimeItem extends MessageItem {

	public TimeItem(InstantMessage message, Context context, ChatMessagePresenter actionListener) {
		super(message, context, actionListener);
	}

	@Override
	public View getView(View convertView) {
		// A fresh row is inflated on every call and convertView is ignored, so no holder or tag is
		// kept.
		View view = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_message_time, null);
		TextView time = (TextView) view.findViewById(R.id.id_time);
		time.setText(TimeFormatter.format(Long.valueOf(message.getTime())));
		return view;
	}

}
