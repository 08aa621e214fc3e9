/*
 * Chooses the MessageItem subclass for a message from its type. For voice, file, text, GIF and
 * image messages, it also checks whether the author is the signed-in user. Sending variants get
 * the shared timeout checker and voice variants get the playback listener. Every item returned
 * carries the given click listener.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.content.Context;
import android.view.View;

import com.solvinia.android.app.UserSession;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableVoiceView;

public class MessageItemFactory {

    public static MessageItem create(InstantMessage message, View convertView, Context context, 
            ChatMessagePresenter actionListener, LoadableVoiceView.PlaybackListener voiceViewPlaybackListener,
            SendTimeoutChecker scheduledTimeoutChecker, MessageItem.OnItemClickListener listener) {
        MessageItem messageItem = null;
        
        // Broadcast and time rows are created without any check of the author.
        if (message.getMessageType().equals(InstantMessage.MessageType.BROADCAST)) {
            messageItem = new BroadcastItem(message, context, actionListener);
        } else if (message.getMessageType().equals(InstantMessage.MessageType.TIME)) {
            messageItem = new TimeItem(message, context, actionListener);
        } else if (message.getMessageType().equals(InstantMessage.MessageType.VIOCE)) {
            // A message counts as the user's own when its author id equals the user id in
            // UserSession; an own voice message also gets the checker that tracks send timeouts.
            if (message.getAuthorId() == UserSession.getInstance().getUserId()) {
                messageItem = new SendVoiceItem(message, context, actionListener, 
                        scheduledTimeoutChecker, voiceViewPlaybackListener);
            } else {
                messageItem = new ReceiveVoiceItem(message, context, actionListener, voiceViewPlaybackListener);
            }
        } else if (message.getMessageType().equals(InstantMessage.MessageType.FILE)) {
            // File, text, GIF and image follow the same split: own messages get a Send variant,
            // and every Send variant except SendFileItem also gets the timeout checker.
            if (message.getAuthorId() == UserSession.getInstance().getUserId()) {
                messageItem = new SendFileItem(message, context, actionListener);
            } else {
                messageItem = new FileItem(message, context, actionListener);
            }
        } else if (message.getMessageType().equals(InstantMessage.MessageType.TEXT)) {
            if (message.getAuthorId() == UserSession.getInstance().getUserId()) {
                messageItem = new SendTextItem(message, context, actionListener, scheduledTimeoutChecker);
            } else {
                messageItem = new TextItem(message, context, actionListener);
            }
        } else if (message.getMessageType().equals(InstantMessage.MessageType.GIF)) {
            if (message.getAuthorId() == UserSession.getInstance().getUserId()) {
                messageItem = new SendGifItem(message, context, actionListener, scheduledTimeoutChecker);
            } else {
                messageItem = new GifItem(message, context, actionListener);
            }
        } else if (message.getMessageType().equals(InstantMessage.MessageType.IMAGE)) {
            if (message.getAuthorId() == UserSession.getInstance().getUserId()) {
                messageItem = new SendImageItem(message, context, actionListener, scheduledTimeoutChecker);
            } else {
                messageItem = new ImageItem(message, context, actionListener);
            }
        } else {
            // A type not matched above gets a new broadcast message with fixed placeholder text,
            // so the list still shows a row; the original message is not passed on.
            InstantMessage bcMessage;
            bcMessage = new InstantMessage();
            bcMessage.setMessage("该条信息未能显示");
            bcMessage.setMessageType(InstantMessage.MessageType.BROADCAST);
            messageItem = new BroadcastItem(bcMessage, context, actionListener);
        }
        
        // Applied after the whole chain, so every branch, the fallback included, gets the same
        // listener.
        messageItem.setListener(listener);
        return messageItem;
    }
    
}
