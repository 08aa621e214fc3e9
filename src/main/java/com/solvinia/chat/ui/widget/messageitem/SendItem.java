/*
 * Base for rows of messages the user sends. It works out a send state from the message itself: a
 * non-negative message id means the message was sent, and otherwise the age of the message time
 * decides between sending and failed. scheduleTimeout registers a still-sending item with the
 * shared SendTimeoutChecker, and showResendDialog builds a confirm dialog for resending.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solvinia.android.util.Logger;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.huhoochat.R;

public abstract class SendItem extends MessageItem {
    /**
     * Thirty seconds, counted from the message's own time stamp.
     */
    public static final int SEND_TIMEOUT_MS = 30 * 1000;
    protected SendTimeoutChecker timeoutChecker;
    protected MessageState messageState;
    /**
     * Holds the runtime subclass's simple name, so log lines name the concrete row type.
     */
    public String tag = this.getClass().getSimpleName();

    enum MessageState {
        SEND_ING, SEND_FAILURE, SEND_SUCCESS
    };
    
    public SendItem(InstantMessage message, Context context, ChatMessagePresenter actionListener, SendTimeoutChecker timeoutChecker) {
        super(message, context, actionListener);
        this.timeoutChecker = timeoutChecker;
    }
    
    public MessageState getSendState() {
        MessageState state;
        if (this.message == null) {
            state = MessageState.SEND_FAILURE;
            Logger.d(tag, "instant message has not been inited!");
        } else if (this.message.getMessageId() >= 0) {
            state = MessageState.SEND_SUCCESS;
        } else {
            long current = System.currentTimeMillis();
            state = current - this.message.getTime() > SEND_TIMEOUT_MS 
                    ? MessageState.SEND_FAILURE 
                    : current - this.message.getTime() <= SEND_TIMEOUT_MS ? MessageState.SEND_ING : MessageState.SEND_FAILURE;
        }
        
        return state;
    }
    
    protected void scheduleTimeout(MessageState state) {
        if (state == MessageState.SEND_ING) {
            // The deadline is the message time plus 30 s, not now plus 30 s, so a row bound again
            // 20 s after sending waits only 10 s more.
            timeoutChecker.add(new SendTimeoutChecker.PendingSend(this, this.message.getTime() + SEND_TIMEOUT_MS));
        }
    }
    
    /**
     * The dialog is returned without being shown, so the caller must call show(). Cancel only
     * dismisses it, while confirm runs just the caller's listener, which has to dismiss the dialog
     * itself.
     */
    Dialog showResendDialog(View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MessageBox);
        dialog.getWindow().setWindowAnimations(R.style.centerDialogWindowAnim);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.chat_view_dialog_info_show, null);
        dialog.setContentView(dialogView);

        TextView titleView = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView contentView = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
        Button leftBtn = (Button) dialogView.findViewById(R.id.btn_dialog_left);
        Button rightBtn = (Button) dialogView.findViewById(R.id.btn_dialog_right);

        titleView.setVisibility(View.GONE);
        contentView.setText("是否重发？");
        leftBtn.setText("取消");
        rightBtn.setText("确定");

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rightBtn.setOnClickListener(listener);
        return dialog;
    }

}
