/*
 * Builds the row for a text message from another user. getView reuses or inflates the row and
 * binds the avatar and author name. bindHolder renders the text with emoticons and wires up the
 * long-press menu. It also replaces each URLSpan with a SendTextItem.UrlConfirmSpan over the same
 * range, so a tap on a link goes through that span.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.chat.util.EmoticonMessages;
import com.huhoochat.R;

public class TextItem extends MessageItem {
    
    public TextItem(InstantMessage message, Context context, ChatMessagePresenter actionListener) {
        super(message, context, actionListener);
    }

    @Override
    public View getView(View convertView) {
        final ViewHolder holder;
        
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_message_text_rec, null);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }
        
        holder.avatar.setSource(message.getAuthorAvatar());
        // Attached again on each bind so a recycled row reports its current message; with no
        // listener set, taps do nothing.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(message);
                }
            }
        });
        bindHolder(holder);
        if (holder.nameView != null) {
            holder.nameView.setText(message.getAuthorName());
            // Shown only for group messages; GONE keeps one-to-one rows from reserving space for
            // the name.
            holder.nameView.setVisibility(message.isGroupMessage() ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
    
    private void bindHolder(final ViewHolder holder) {
        // Converted with the application context from AppContextHolder rather than the row's
        // context.
        SpannableString span = EmoticonMessages.toSpannable(message.getMessage(), AppContextHolder.getContext(), null, false);
        holder.contentView.setText(span);
        holder.contentView.setTextColor(Color.BLACK);
        holder.contentView.setGravity(Gravity.CENTER_VERTICAL);
        holder.contentView.invalidate();
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // These static presenter fields are set before the menu opens: image mode is
                // turned off and the image URL is emptied. Returning true consumes the press, so
                // no click follows it.
                ChatMessagePresenter.imageMode = false;
                ChatMessagePresenter.imageUrl = "";
                actionListener.showPopupMenu(context, v, message, true);
                return true;
            }
        });
        // LinkMovementMethod is what lets link spans in the text react to taps; without it, the
        // confirm spans set below would not respond.
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        
        CharSequence text = holder.contentView.getText();
        // If the text read back is not Spannable, it keeps whatever links it has and no spans are
        // replaced.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) holder.contentView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The builder copies the text together with its span objects, so removeSpan(url) finds
            // the same URLSpan; start and end are read from sp because they match in both.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan url : urls) {
                SendTextItem.UrlConfirmSpan urlConfirmSpan = new SendTextItem.UrlConfirmSpan(url.getURL(), context);
                style.removeSpan(url);
                // Example: a link covering characters 6 to 25 gets a UrlConfirmSpan over exactly 6
                // to 25, carrying the same URL.
                style.setSpan(urlConfirmSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.contentView.setText(style);
        }
    }
    
    private static class ViewHolder {
        LoadableUserAvatar avatar;
        TextView contentView;
        TextView nameView;
        
        public void bindViews(View convertView) {
            avatar = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
            contentView = (TextView) convertView.findViewById(R.id.id_content_message_txt);
            nameView = (TextView) convertView.findViewById(R.id.id_name);
        }
    }
    
}
