/*
 * Shows a centered message box with two buttons whose labels come from the caller. The box holds
 * either an image loaded from a URL or a text body with an optional title. initViews reads the
 * constructor fields once, in onCreate, so they must be set before the first show. Only the right
 * button reaches the ConfirmListener, and both buttons cancel the dialog.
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

public class MessageDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private ConfirmListener listener;
    private String leftText;
    private String rightText;
    /**
     * null selects text mode. Any non-null value switches the dialog to image mode.
     */
    private String imageUrl = null;
    private TextView contentText;
    private TextView titleView;
    private TextView subtitleView;
    private TextView footerView;
    private String content ="";
    private Button leftButton, rightButton;
    private LoadableImageView imageView; 
    private Activity activity;
    /**
     * Only the seven-argument constructor changes this. The six-argument one leaves it true.
     */
    private boolean showTitle = true;
    /**
     * Applied to the content text at the end of initViews.
     */
    private int gravity = Gravity.CENTER;
    
    public MessageDialog(Activity activity) {
        super(activity, R.style.MessageBox);
        this.activity = activity;
    }
    
    public MessageDialog(Context context) {
        super(context, R.style.MessageBox);
        this.context = context;
    }

    public MessageDialog(Context context, ConfirmListener listener, String content, String imageUrl, String leftText,
            String rightText, boolean showTitle) {
        this(context);
        this.context = context;
        this.content = content;
        this.imageUrl = imageUrl;
        this.leftText = leftText;
        this.rightText = rightText;
        this.listener = listener;
        this.showTitle = showTitle;
    }

    /**
     * Same as the seven-argument form, with showTitle left at true.
     */
    public MessageDialog(Context context, ConfirmListener listener, String content, String imageUrl, String leftText,
            String rightText) {
        this(context);
        this.context = context;
        this.content = content;
        this.imageUrl = imageUrl;
        this.leftText = leftText;
        this.rightText = rightText;
        this.listener = listener;
    }

    public void showDialog() {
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
        setContentView(R.layout.chat_view_dialog_info_show);
        initViews();
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.tv_dialog_content);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_right);
        imageView = (LoadableImageView)findViewById(R.id.img_dialog_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        // Text is set here in both modes, and text mode sets it again below.
        contentText.setText(content);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Image mode hides both the content text and the title, whatever showTitle holds.
        if (imageUrl != null){
            imageView.setImageUrl(imageUrl, true);
            imageView.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else{
            imageView.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            if (showTitle) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            contentText.setText(content);
        }
        // Runs in both modes, even when the content text is hidden.
        setContentGravity(gravity);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        
        if (leftButton == view) {
        } else if (rightButton == view) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
        // Uses cancel, so a cancel listener fires for either button.
        cancel();
    }
    
    /**
     * Only valid after onCreate. contentText is null until initViews runs, so an earlier call
     * throws NullPointerException. This call does not change the stored gravity field.
     */
    public void setContentGravity(int gravity) {
        contentText.setGravity(gravity);
    }
}
