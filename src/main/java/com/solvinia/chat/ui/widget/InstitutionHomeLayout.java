/*
 * Builds the institution home screen from one of two layouts chosen by screen width and turns six
 * entry tiles into press-animated launchers. Each tile is an item LinearLayout whose touches go
 * through onTouch. A press shrinks the tile's inner FrameLayout with animateItemScale and, through
 * enableOnlyItem, leaves only that tile listening. A release grows the frame back. When that 300
 * ms animation ends, all tiles are re-enabled and onItemClick receives the frame, whose id picks
 * the page to open. The state shared by these methods is which of the six items currently hold
 * this layout as touch listener.
 */
package com.solvinia.chat.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvinia.chat.ui.activity.ActSolviniaPrivilegeService;
import com.solvinia.common.config.AppState;
import com.solvinia.oa.institution.activity.ActSolviniaInstitutionEvent;
import com.solvinia.oa.institution.activity.ActSolviniaInstitutionGroup;
import com.solvinia.oa.institution.activity.ActSolviniaInstitutionNews;
import com.solvinia.oa.institution.activity.ActSolviniaSearchInstiMember;
import com.huhoochat.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 机构聊天主页面布局
 */
public class InstitutionHomeLayout extends LinearLayout implements View.OnTouchListener {
	
	/**
	 * Kept as given because openActivity casts it to Activity, so the layout must be built with an
	 * Activity context.
	 */
	private Context context;

	// 界面元素
	private LinearLayout groupItem; // 群item
	private FrameLayout groupFrame; // 群frame
	
	private LinearLayout specialServiceItem; // 特色服务item
	private FrameLayout specialServiceFrame; // 特色服务frame

	private LinearLayout findItem; // 发现item
	private FrameLayout findFrame; // 发现frame
	
	private LinearLayout messageItem; // 消息item
	private FrameLayout messageFrame; // 消息frame
	
	private LinearLayout actionItem; // 活动item
	private FrameLayout actionFrame; // 活动frame
	
	private LinearLayout shareItem; // 分享item
	private FrameLayout shareFrame; // 分享frame
	
	// 各入口的序号
    private int currentIndex = 0;
    /**
     * Indexes 1 to 6 each name one entry for enableOnlyItem; 0 matches none of them and so reaches
     * its branch that re-enables every entry.
     */
    private final int groupIndex = 1;
    private final int specialServiceIndex = 2;
    private final int findIndex = 3;
    private final int messageIndex = 4;
    private final int actionIndex = 5;
    private final int shareIndex = 6;
    
    // 根据屏幕宽度加载的根布局
	private ViewGroup rootView;
	private LayoutInflater inflater;
	
	private boolean pressed;

	public InstitutionHomeLayout(Context context) {
		super(context);
		this.context = context;
		
		this.inflater = LayoutInflater.from(context);
		
		WindowManager wm = (WindowManager)context .getSystemService(Context.WINDOW_SERVICE);
		// Widths above 480 px get the normal layout and others get the small one; for example, 720
		// uses oa_frag_institution_home_page and 480 uses the _small variant.
		int width = wm.getDefaultDisplay().getWidth();
        // 根据屏幕宽度，显示不同大小的布局。
		if(width > 480){
			// Inflating with this as parent attaches the layout to this view and returns this view
			// itself, so rootView is this layout and later findViewById calls search the inflated
			// tree.
			this.rootView = (ViewGroup) this.inflater.inflate(R.layout.oa_frag_institution_home_page, this);
		}else{
			this.rootView = (ViewGroup) this.inflater.inflate(R.layout.oa_frag_institution_home_page_small, this);
		}
		
		// Makes this layout fill its parent in both directions.
		this.rootView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		initViews();
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {

		// Item views receive touches, while their frames are what animates and what onItemClick
		// identifies by id.
		this.groupItem = (LinearLayout) this.rootView.findViewById(R.id.ll_ins_group);
		this.groupFrame = (FrameLayout) this.rootView.findViewById(R.id.fl_institution_group);
		
		this.specialServiceItem = (LinearLayout) this.rootView.findViewById(R.id.ll_ins_special_service);
		this.specialServiceFrame = (FrameLayout) this.rootView
				.findViewById(R.id.fl_institution_special_service);
		
		this.findItem = (LinearLayout) this.rootView.findViewById(R.id.ll_ins_find);
		this.findFrame = (FrameLayout) this.rootView.findViewById(R.id.fl_institution_find);
		
		this.messageItem = (LinearLayout) this.rootView.findViewById(R.id.ll_ins_message);
		this.messageFrame = (FrameLayout) this.rootView.findViewById(R.id.fl_institution_message);
		
		this.actionItem = (LinearLayout) this.rootView.findViewById(R.id.ll_ins_action);
		this.actionFrame = (FrameLayout) this.rootView.findViewById(R.id.fl_institution_action);
		
		this.shareItem = (LinearLayout) this.rootView.findViewById(R.id.ll_ins_share);
		this.shareFrame = (FrameLayout) this.rootView.findViewById(R.id.fl_institution_share);
		
		// Every entry starts enabled, which is the same state that enableOnlyItem(0) later returns
		// to.
		this.groupItem.setOnTouchListener(this);
		this.specialServiceItem.setOnTouchListener(this);
		this.findItem.setOnTouchListener(this);
		this.messageItem.setOnTouchListener(this);
		this.actionItem.setOnTouchListener(this);
		this.shareItem.setOnTouchListener(this);
		
	}
	
	/**
	 * 点击事件
	 */
	public void onItemClick(View v) {
		// Cases match the frame ids, not the item ids, because animateItemScale passes the
		// animated frame here; an item id or any other view matches no case and nothing happens.
		switch (v.getId()) {
		case R.id.fl_institution_group:
			openActivity(ActSolviniaInstitutionGroup.class);
			break;
		case R.id.fl_institution_special_service:
			openActivity(ActSolviniaPrivilegeService.class);
			break;
		case R.id.fl_institution_find:
			// 将当前机构信息带入到机构成员查找页面。
			Intent intent = new Intent(getContext(), ActSolviniaSearchInstiMember.class);
			// The member-search entry carries AppState.currentCorp under the key "corp" and starts
			// without the slide transition that openActivity adds.
			intent.putExtra("corp", AppState.currentCorp);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			break;
		case R.id.fl_institution_message:
			openActivity(ActSolviniaInstitutionNews.class);
			break;
		case R.id.fl_institution_action:
			openActivity(ActSolviniaInstitutionEvent.class);
			break;
		case R.id.fl_institution_share:
			// The share entry opens nothing and only shows a short toast.
			Toast.makeText(this.context, "正在努力开发中，敬请期待", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	public void animateItemScale(final View view, float start, float end,
			final boolean restoreOnEnd) {
		// Animates from start to end over 300 ms; the update listener applies each value to alpha,
		// scaleX and scaleY, so a press at 0.98 also leaves the frame 2% translucent.
		ObjectAnimator va = ObjectAnimator.ofFloat(view, "zz", start, end)
				.setDuration(300);
		va.start();
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// On API levels below Honeycomb the frame keeps its look, but the end listener
				// still runs and still opens the target.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					float value = (Float) animation.getAnimatedValue();
					view.setAlpha(value);
					view.setScaleX(value);
					view.setScaleY(value);
				}
			}
		});
		va.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
			}
			
			@Override
			public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
				// Only the release animation passes restoreOnEnd as true, so the target opens once
				// the frame is back at full size; the press and cancel animations end with no
				// further effect.
				if (restoreOnEnd) {
					// 恢复所有入口的触摸响应
					enableOnlyItem(0);
					onItemClick(view);
				}
			}
			
			@Override
			public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
			}
		});
	}
	
	/**
	 * Starts cls with FLAG_ACTIVITY_NEW_TASK and then slides it in from the right over the current
	 * page; the cast requires the constructor's context to be an Activity.
	 */
	public void openActivity(Class<?> cls) {
		Intent intent = new Intent(this.context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.transition_in_from_right,
				R.anim.transition_out_to_left);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN shrinks the entry's frame to 0.98 and disables the other entries so a second
		// finger cannot start another one; ACTION_UP grows it back to 1.0 and then opens the
		// target. ACTION_CANCEL grows it back and re-enables every entry without opening anything.
		// Other actions change nothing.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 释放动画结束前不再响应该入口，结束时 enableOnlyItem(0) 恢复
			v.setOnTouchListener(null);
		}
		// Each case repeats the same three-action pattern for one item with its own frame and
		// index, so a new entry needs a case here, in enableOnlyItem and in onItemClick.
		switch (v.getId()) {
		case R.id.ll_ins_group:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				enableOnlyItem(groupIndex);
				
				animateItemScale(groupFrame, 1.0f, 0.98f, false);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				animateItemScale(groupFrame, 0.98f, 1.0f,
						true);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Cancel restores the listeners at once rather than at animation end, because no
				// page is opened.
				enableOnlyItem(0);
				animateItemScale(groupFrame, 0.98f, 1.0f, false);
			}			
			break;
		case R.id.ll_ins_special_service:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				enableOnlyItem(specialServiceIndex);
				
				animateItemScale(specialServiceFrame, 1.0f, 0.98f, false);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				animateItemScale(specialServiceFrame, 0.98f, 1.0f,
						true);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				enableOnlyItem(0);
				animateItemScale(specialServiceFrame, 0.98f, 1.0f, false);
			}			
			break;
		case R.id.ll_ins_find:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				enableOnlyItem(findIndex);
				
				animateItemScale(findFrame, 1.0f, 0.98f, false);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				animateItemScale(findFrame, 0.98f, 1.0f, true);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				enableOnlyItem(0);
				animateItemScale(findFrame, 0.98f, 1.0f, false);
			}			
			break;
		case R.id.ll_ins_message:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				enableOnlyItem(messageIndex);
				
				animateItemScale(messageFrame, 1.0f, 0.98f, false);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				animateItemScale(messageFrame, 0.98f, 1.0f,
						true);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				enableOnlyItem(0);
				animateItemScale(messageFrame, 0.98f, 1.0f, false);
			}			
			break;
		case R.id.ll_ins_action:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				enableOnlyItem(actionIndex);
				
				animateItemScale(actionFrame, 1.0F, 0.98F,
						false);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				animateItemScale(actionFrame, 0.98F, 1.0f,
						true);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				enableOnlyItem(0);
				animateItemScale(actionFrame, 0.98F, 1.0f, false);
			}			
			break;
		case R.id.ll_ins_share:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				enableOnlyItem(shareIndex);
				
				animateItemScale(shareFrame, 1.0f, 0.98f, false);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				animateItemScale(shareFrame, 0.98f, 1.0f,
						true);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				enableOnlyItem(0);
				animateItemScale(shareFrame, 0.98f, 1.0f, false);
			}			
			break;
		
		default:
			break;
		}
		// Returning true consumes ACTION_DOWN, which is what lets the same item receive the later
		// UP or CANCEL of the gesture.
		return true;
	}
	
	/**
	 * Sets the listener on all six items: the one named by index keeps this layout as listener and
	 * the rest get null, so enableOnlyItem(findIndex) leaves only findItem responsive; any other
	 * value, such as 0, gives every item the listener.
	 */
	public void enableOnlyItem(int index) {
		switch (index) {
		case groupIndex:
			groupItem.setOnTouchListener(this);
			specialServiceItem.setOnTouchListener(null);
			findItem.setOnTouchListener(null);
			messageItem.setOnTouchListener(null);
			actionItem.setOnTouchListener(null);
			shareItem.setOnTouchListener(null);
			break;
		case specialServiceIndex:
			groupItem.setOnTouchListener(null);
			specialServiceItem.setOnTouchListener(this);
			findItem.setOnTouchListener(null);
			messageItem.setOnTouchListener(null);
			actionItem.setOnTouchListener(null);
			shareItem.setOnTouchListener(null);
			break;
		case findIndex:
			groupItem.setOnTouchListener(null);
			specialServiceItem.setOnTouchListener(null);
			findItem.setOnTouchListener(this);
			messageItem.setOnTouchListener(null);
			actionItem.setOnTouchListener(null);
			shareItem.setOnTouchListener(null);
			break;
		case messageIndex:
			groupItem.setOnTouchListener(null);
			specialServiceItem.setOnTouchListener(null);
			findItem.setOnTouchListener(null);
			messageItem.setOnTouchListener(this);
			actionItem.setOnTouchListener(null);
			shareItem.setOnTouchListener(null);
			break;
		case actionIndex:
			groupItem.setOnTouchListener(null);
			specialServiceItem.setOnTouchListener(null);
			findItem.setOnTouchListener(null);
			messageItem.setOnTouchListener(null);
			actionItem.setOnTouchListener(this);
			shareItem.setOnTouchListener(null);
			break;
		case shareIndex:
			groupItem.setOnTouchListener(null);
			specialServiceItem.setOnTouchListener(null);
			findItem.setOnTouchListener(null);
			messageItem.setOnTouchListener(null);
			actionItem.setOnTouchListener(null);
			shareItem.setOnTouchListener(this);
			break;

		default:	
			groupItem.setOnTouchListener(this);
			specialServiceItem.setOnTouchListener(this);
			findItem.setOnTouchListener(this);
			messageItem.setOnTouchListener(this);
			actionItem.setOnTouchListener(this);
			shareItem.setOnTouchListener(this);
			break;
		}
	}

}
