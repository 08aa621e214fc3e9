/*
 * Shows a centered confirmation box with a message and two buttons. Only the right button calls
 * the ConfirmListener, and either button then cancels the dialog. The views are bound in onCreate,
 * so the message and listener must come through the constructor before the dialog is first shown.
 * showDialog applies the center animation, gravity and a transparent background, and then calls
 * show.
 */
package com.solvinia.chat.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solvinia.chat.ui.widget.load.LoadableImageView;
import com.huhoochat.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private ConfirmListener listener;
    /**
     * Defaults to empty, so the title view always gets text when no message is passed.
     */
    private String message = "";
    private String footer;
    private String subtitle;
    private TextView contentView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView footerView;
    private Button leftButton, rightButton;
    private LoadableImageView imageView; 
    private Activity activity;
    private int gravity = Gravity.CENTER;
    
    public ConfirmDialog(Activity activity) {
        super(activity, R.style.MessageBox);
        this.activity = activity;
    }
    
    public ConfirmDialog(Context context) {
        super(context, R.style.MessageBox);
        this.context = context;
    }

    /**
     * Chains to the Context constructor for the MessageBox style, then stores the message and
     * listener that initViews and onClick read later.
     */
    public ConfirmDialog(Context context, ConfirmListener listener, String message) {
        this(context);
        this.context = context;
        this.message = message;
        this.listener = listener;
    }

    public void showDialog() {
        // The window settings are applied before show(), so the first display already uses them.
        getWindow().setWindowAnimations(R.style.centerDialogWindowAnim);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_info_show);
        initViews();
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_right);
        imageView = (LoadableImageView)findViewById(R.id.img_dialog_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        // Both button labels are fixed here and cannot be set by the caller.
        leftButton.setText("取消");
        rightButton.setText("知道了");
        // The message goes into the title view. The content view keeps whatever the layout gives
        // it.
        titleView.setText(message);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        
        // The left button does nothing more than the cancel below.
        if (leftButton == view) {
        } else if (rightButton == view) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
        // Uses cancel rather than dismiss, so an attached cancel listener fires after either
        // button.
        cancel();
    }
}
