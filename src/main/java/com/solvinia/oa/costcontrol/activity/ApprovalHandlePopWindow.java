/*
 * Bottom popup offering approval actions: five action buttons forward clicks to the caller's
 * listener, and cancel only dismisses. It fills the width, takes focus, has a translucent dark
 * background, and closes when a touch is released above the inner pop_layout area. GlobalData's
 * tag, read once at construction, chooses the set: tag 1 leaves only the reply button beside
 * cancel, and any other value hides reply.
 */
package com.solvinia.oa.costcontrol.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solvinia.oa.costcontrol.GlobalData;
import com.huhoochat.R;

/**
 * 专门处理审批
 */
public class ApprovalHandlePopWindow extends PopupWindow {

	private Button btn_agree_end;
	private Button btn_agree_next;
	private Button btn_disagree;
	private Button btn_back;
	private Button btn_cancel;
	private Button btn_repls;
	/**
	 * Inflated root; both the touch test and every button lookup go through it.
	 */
	private View mMenuView;

	public ApprovalHandlePopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.oa_view_handle_popwindow_dialog, null);
		btn_agree_end = (Button) mMenuView.findViewById(R.id.handle_agree_end);
		btn_agree_next = (Button) mMenuView.findViewById(R.id.handle_agree_next);
		btn_disagree = (Button) mMenuView.findViewById(R.id.handle_dissagree);
		btn_back = (Button) mMenuView.findViewById(R.id.handle_back);
		btn_repls = (Button) mMenuView.findViewById(R.id.handle_repls);
		btn_cancel = (Button) mMenuView.findViewById(R.id.handle_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// One listener serves all five actions, so the caller tells them apart by view id.
		btn_agree_end.setOnClickListener(itemsOnClick);
		btn_agree_next.setOnClickListener(itemsOnClick);
		btn_disagree.setOnClickListener(itemsOnClick);
		btn_back.setOnClickListener(itemsOnClick);
		btn_repls.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB colour: alpha 0xb0 (176 of 255) over black, about 69% opaque.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		View.OnTouchListener ol = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// pop_layout's top and the event's y are both in mMenuView's coordinates, so y
				// below that top means the touch lies above the buttons.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consumes every touch, including those that do not dismiss.
				return true;
			}
		};
		mMenuView.setOnTouchListener(ol);
		GlobalData gd = GlobalData.getGlobalData();
		// Later changes to the tag do not affect a popup that is already built.
		int tag = gd.tag;
		if (tag == 1) {
			btn_repls.setVisibility(View.VISIBLE);
			btn_agree_end.setVisibility(View.GONE);
			btn_agree_next.setVisibility(View.GONE);
			btn_disagree.setVisibility(View.GONE);
			btn_back.setVisibility(View.GONE);
		} else{
			btn_repls.setVisibility(View.GONE);
		}
	}
}
