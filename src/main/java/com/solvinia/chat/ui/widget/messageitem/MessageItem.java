/*
 * Base for every chat row. It keeps the message, context and presenter handed to the constructor,
 * plus an optional item-click listener, and each subclass supplies getView, which builds or
 * recycles the row's view.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.content.Context;
import android.view.View;

import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.ui.group.ChatMessagePresenter;

import java.lang.ref.WeakReference;

public abstract class MessageItem {
    protected Context context;
    protected InstantMessage message;
    protected View convertView;
    protected ChatMessagePresenter actionListener;
    protected WeakReference<View> viewRef;
    /**
     * Set by MessageItemFactory after construction; the rows null-check it before each use, so it
     * may stay unset.
     */
    protected OnItemClickListener listener;
        
    public static interface OnItemClickListener {
        public void onItemClick(InstantMessage message);
    }

    public MessageItem(InstantMessage message, Context context, ChatMessagePresenter actionListener) {
        super();
        this.message = message;
        this.context = context;
        this.actionListener = actionListener;
    }
    
    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public abstract View getView(View convertView);
    
}
