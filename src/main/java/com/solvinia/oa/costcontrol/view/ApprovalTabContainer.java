/*
 * Hosts an approval's detail, attachment and reply screens as embedded activities inside one
 * container, switched by three bottom buttons, plus a fourth button that opens a popup of handling
 * choices. The screen's own launch intent is kept in localIntent and reused, retargeted with
 * setClass, for every embedded screen and for the handler activity, so all of them receive the
 * same extras. setButtonClickable marks which tab is showing by disabling its button. onCreate
 * runs findViews before setListener and initData, since both read the button fields it fills.
 */
package com.solvinia.oa.costcontrol.view;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solvinia.chat.util.KeyboardUtils;
import com.solvinia.oa.costcontrol.activity.AppApprovalDetails;
import com.solvinia.oa.costcontrol.activity.AppApprovalHandler;
import com.solvinia.oa.costcontrol.activity.AppApprovalReplys;
import com.solvinia.oa.costcontrol.activity.ApprovalAttach;
import com.solvinia.oa.costcontrol.activity.ApprovalHandlePopWindow;
import com.huhoochat.R;

/**
 * 审批三员:审批详情与底部btn集合
 */
public class ApprovalTabContainer extends ActivityGroup {
	/**
	 * The first three buttons switch tabs and are toggled by setButtonClickable; handler only
	 * opens the popup and is never disabled here.
	 */
	private Button attach,detail,opinion,handler;
	private LinearLayout container;
	/**
	 * The intent this screen was started with; setClass changes this same object in place, so each
	 * use retargets it rather than making a new one.
	 */
	private Intent localIntent;
	private Bundle localBundle;
	/**
	 * Null until the handler button is first clicked; a new popup is built on every click.
	 */
	ApprovalHandlePopWindow popWind;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.oa_act_approval_buttomtab);
		findViews();
		setListener();
		initData();
		// Clearing first keeps exactly one embedded screen's view in the container.
		container.removeAllViews();
		container.addView(getLocalActivityManager().startActivity(
				"detail",
				localIntent.setClass(this, AppApprovalDetails.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
		// Detail is showing, so its button is disabled and the other two stay clickable.
		setButtonClickable(false, true, true);
	}

	private void initData() {
		localIntent = getIntent();
		localBundle = localIntent.getExtras();
		// getInt yields 0 when the extra is absent, so a launch without hasAttach shows 附件(0).
		attach.setText("附件("+ localBundle.getInt("hasAttach") +")");
	}

	private void setListener(){
		detail.setOnClickListener(listener);
		attach.setOnClickListener(listener);
		opinion.setOnClickListener(listener);
		handler.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.joint_left:
				container.removeAllViews();
				container.addView(getLocalActivityManager()
						.startActivity(
								"detail",
								localIntent
										.setClass(ApprovalTabContainer.this,
												AppApprovalDetails.class)
										.addFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				setButtonClickable(false, true, true);
				break;
			case R.id.joint_middle:
				container.removeAllViews();
				// Each tab uses its own id in the local activity manager, and the decor view of
				// the returned window is what gets placed in the container.
				container.addView(getLocalActivityManager()
						.startActivity(
								"attach",
								localIntent
										.setClass(ApprovalTabContainer.this,
												ApprovalAttach.class)
										.addFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				setButtonClickable(true, false, true);
				break;
			case R.id.joint_right:
				container.removeAllViews();
				container.addView(getLocalActivityManager()
						.startActivity(
								"reply",
								localIntent
										.setClass(ApprovalTabContainer.this,
												AppApprovalReplys.class)
										.addFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				setButtonClickable(true, true, false);
				break;
			case R.id.joint_single:
				// The keyboard is hidden before the popup is shown at the bottom centre, anchored
				// on the handler button.
				KeyboardUtils.hideKeyboard(ApprovalTabContainer.this);
				popWind = new ApprovalHandlePopWindow(
						ApprovalTabContainer.this, itemsOnClick);
				popWind.showAtLocation(handler,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.handle_agree_next://同意审批，并交下一级
				// Every choice reuses the launch intent with its extras and differs only in the
				// opinion code set before AppApprovalHandler starts.
				localIntent.putExtra("opinion", 0);
				localIntent.setClass(ApprovalTabContainer.this, AppApprovalHandler.class);
				startActivity(localIntent);
				break;
			case R.id.handle_agree_end://同意审批，并结单
				localIntent.putExtra("opinion", 3);
				localIntent.setClass(ApprovalTabContainer.this, AppApprovalHandler.class);
				startActivity(localIntent);
				break;
			case R.id.handle_dissagree://不同意
				localIntent.putExtra("opinion", 1);
				localIntent.setClass(ApprovalTabContainer.this, AppApprovalHandler.class);
				startActivity(localIntent);
				break;
			case R.id.handle_back://退单
				localIntent.putExtra("opinion", 2);
				localIntent.setClass(ApprovalTabContainer.this, AppApprovalHandler.class);
				startActivity(localIntent);
				break;
			case R.id.handle_repls://补充意见
				localIntent.putExtra("opinion", 4);
				localIntent.setClass(ApprovalTabContainer.this, AppApprovalHandler.class);
				startActivity(localIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// The popup is dismissed when the screen stops; the null check covers a stop before the
		// handler button was ever clicked.
		if (null != popWind) {
			popWind.dismiss();
		}
	}
	private void findViews(){
		container = (LinearLayout) this.findViewById(R.id._ll_joint_opinion);
		detail = (Button) this.findViewById(R.id.joint_left);
		attach = (Button) this.findViewById(R.id.joint_middle);
		opinion = (Button) this.findViewById(R.id.joint_right);
		handler = (Button) this.findViewById(R.id.joint_single);
	}

	/**
	 * 设置按钮可点，字体颜色改变
	 * @param detail00
	 * @param atta00
	 * @param opion00
	 */
	private void setButtonClickable(boolean detail00,boolean atta00,boolean opion00){
		// True means that tab is not showing, so it is enabled with back_title text; false marks
		// the current tab, disabled with white text. For example, (true, false, true) marks
		// attachments as current.
		detail.setEnabled(detail00);
		if(detail00) {
			detail.setTextColor(getResources().getColor(R.color.back_title));
		} else {
			detail.setTextColor(getResources().getColor(R.color.white));
		}

		attach.setEnabled(atta00);
		if(atta00) {
			attach.setTextColor(getResources().getColor(R.color.back_title));
		} else {
			attach.setTextColor(getResources().getColor(R.color.white));
		}

		opinion.setEnabled(opion00);
		if (opion00) {
			opinion.setTextColor(getResources().getColor(R.color.back_title));
		} else {
			opinion.setTextColor(getResources().getColor(R.color.white));
		}
	}
}
