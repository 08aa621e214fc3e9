package com.solvinia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huhoochat.R;

/**
 * 提供正在加载时的等待提示信息
 *
 */
public class LoadingDialog {
	
	/**
	 * The dialog is built but not shown; the caller shows and dismisses it. The wheel spins
	 * while the dialog is on screen and stops when it is dismissed. A null message
	 * becomes empty text.
	 */
	public static Dialog show(Context context, String message) {
		Dialog dialog = new Dialog(context, R.style.loadingDialogTheme);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loadingLayout = inflater.inflate(R.layout.loadingDialog, null);

		TextView textView = (TextView) loadingLayout
				.findViewById(R.id.loadingText);
		ProgressWheel progressWheel = (ProgressWheel) loadingLayout
				.findViewById(R.id.loadingWheel);

		if (message != null) {
			textView.setText(message);
		} else {
			textView.setText("");
		}
		
		dialog.setContentView(loadingLayout);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// The window behind is dimmed only slightly, while the dialog itself stays fully opaque.
		lp.dimAmount = 0.1F;
		lp.alpha = 1.0F;
		dialog.getWindow().setAttributes(lp);
		progressWheel.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				((ProgressWheel) v).startSpinning();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				((ProgressWheel) v).stopSpinning();
			}
		});
		progressWheel.setVisibility(View.VISIBLE);
		
		return dialog;
	}
}
