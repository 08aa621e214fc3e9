/*
 * Full-screen popup with take-photo, local-picture and cancel buttons over a translucent dark
 * backdrop. All three buttons report to the one listener the caller passes in, which has to tell
 * them apart by view id. A touch released above the pop_layout panel dismisses the window.
 */
package com.solvinia.oa.task.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.huhoochat.R;

public class HeadImagePopupWindow extends PopupWindow {

	private View contentView;
	private Button takePhotoButton;
	private Button localPicButton;
	private Button cancelButton;

	public HeadImagePopupWindow(Activity ctx, View.OnClickListener listener) {
		super(ctx);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.oa_view_headimg_popwindow_dialog, null);
		takePhotoButton = (Button) contentView.findViewById(R.id.takephoto);
		localPicButton = (Button) contentView.findViewById(R.id.localpic);
		cancelButton = (Button) contentView.findViewById(R.id.handle_cancel);
		takePhotoButton.setOnClickListener(listener);
		localPicButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);

		this.setContentView(contentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Translucent black at alpha 0xB0 out of 0xFF, drawn behind the panel across the whole
		// window.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);

		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch y and pop_layout's top are both relative to contentView, so a release
				// above the panel counts as a tap on the dimmed area. Returning true consumes
				// every touch, including presses inside the panel.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

}
