/*
 * Static factory for the app's PopupWindow variants. Each method builds or inflates a content view
 * and wires the caller's adapter or listeners into it. It then sets size, focus, touch handling,
 * background and animation, and returns the window unshown, so the caller decides where to display
 * it. Some popups close themselves from their own click or touch handlers: the head-image,
 * service-grid and comment ones. The only shared state is the static blurView, which the instance
 * method clearBlur refreshes.
 */
package com.solvinia.oa.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.common.constants.FileIconConstants;
import com.solvinia.common.util.ScreenUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.approve.bean.Attach;
import com.solvinia.oa.institution.MxxBlurView;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * 描述:小窗口
 * 
 */
public class PopupWindows {

	/**
	 * Static, so one blur view is shared by every PopupWindows instance; clearBlur refreshes it.
	 */
	static MxxBlurView blurView;

	/**
	 * 创建列表弹窗
	 * 
	 * @param activtiy
	 * @param adapter
	 * @param header
	 * @param emptyview
	 * @param listener
	 * @return PopupWindow
	 */
	public static PopupWindow createListPopup(Activity activtiy, BaseAdapter adapter, String header, TextView emptyview,
			AdapterView.OnItemClickListener listener) {
		ListView listView = new ListView(activtiy);
		// The cache color hint is fully transparent, so the list draws no solid fill behind rows
		// while scrolling over its white background.
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setDivider(activtiy.getResources().getDrawable(R.drawable.service_list_divider));
		listView.setDividerHeight(1);
		// A transparent selector means a tapped row shows no highlight.
		listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
		listView.setBackgroundColor(activtiy.getResources().getColor(R.color.white));
		// The item listener is optional: with null, rows are shown but taps on them do nothing.
		if (listener != null) {
			listView.setOnItemClickListener(listener);
		}

		// Full width, with height fitted to the rows; the window holds this same ListView, so
		// later changes to the caller's adapter show up in it.
		PopupWindow mPopupWindow = new PopupWindow(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mPopupWindow.setBackgroundDrawable(activtiy.getResources().getDrawable(R.drawable.ic_em_bg));
		// Focusable and outside-touchable with a non-null background lets a touch outside the
		// window or the back key close it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		return mPopupWindow;
	}

	/**
	 * 显示附件
	 * 
	 * @param list
	 * @param context
	 * @param listener
	 * @return PopupWindow
	 */
	public static PopupWindow createAttachPopup(ArrayList<Attach> list, Context context,
			OnClickListener listener) {
		// 获得文件和图片的映射表
		Map<String, Integer> fileMap = FileIconConstants.getIconMap();
		// A vertical LinearLayout rather than an adapter-backed list: one row view is inflated for
		// each attachment, all at once.
		LinearLayout listView = new LinearLayout(context);
		listView.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (Attach attach : list) {
			View view = layoutInflater.inflate(R.layout.oa_view_listitem_task_attach, null);
			ImageView pic = (ImageView) view.findViewById(R.id.task_attach_pic);
			// Lower-cased before the icon-map lookup, so an upper-case type finds the same icon as
			// its lower-case key.
			String fileType = attach.getFileType().toLowerCase();
			// A blank type skips this step and leaves the image as inflated. A type found in the
			// map gets its mapped icon, and a type not in the map gets ic_attach_default.
			if (!ViewUtil.isBlank(fileType)) {
				Integer iconId = Integer.valueOf(-1);
				iconId = fileMap.get(fileType);
				if (null != iconId) {
					pic.setImageDrawable(context.getResources().getDrawable(iconId));
				} else {
					pic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attach_default));
				}
			}

			TextView fileName = (TextView) view.findViewById(R.id.task_attach_name);
			TextView fileSize = (TextView) view.findViewById(R.id.task_attach_size);
			fileName.setText(attach.getFileName());
			fileSize.setText(attach.getFileSize());

			// The Attach goes into the row's tag so the one shared click listener can tell which
			// attachment was tapped by calling v.getTag().
			view.setTag(attach);
			view.setOnClickListener(listener);
			listView.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		// An empty attachment list still yields a window, holding an empty layout.
		PopupWindow mPopupWindow = new PopupWindow(listView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_em_bg));
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		return mPopupWindow;
	}

	/**
	 * Builds a full-screen popup for choosing the photo source, with take-photo, local-picture and
	 * cancel buttons. All three share the caller's listener, which tells them apart by view id. No
	 * handler here closes the window on those clicks, so that is left to the listener.
	 */
	public static PopupWindow createHeadImgPopup(final Context context, OnClickListener onOnClickListener) {
		final PopupWindow popupWindow = new PopupWindow();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.oa_view_headimg_popwindow_dialog,
				null);
		Button photoBtn = (Button) contentView.findViewById(R.id.takephoto);
		Button picBtn = (Button) contentView.findViewById(R.id.localpic);
		Button cancleBtn = (Button) contentView.findViewById(R.id.handle_cancel);
		// 设置按钮监听
		photoBtn.setOnClickListener(onOnClickListener);
		picBtn.setOnClickListener(onOnClickListener);
		cancleBtn.setOnClickListener(onOnClickListener);
		// 设置PopupWindow的View
		popupWindow.setContentView(contentView);
		// 设置PopupWindow弹出窗体的宽
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		// 设置PopupWindow弹出窗体的高
		popupWindow.setHeight(LayoutParams.FILL_PARENT);
		// 设置PopupWindow弹出窗体可点击
		popupWindow.setFocusable(true);
		// 设置PopupWindow弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置PopupWindow弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		//设置onTouch的区域?这样触摸空隙就会触发dismiss了
		contentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout marks where the button panel begins, and a release above
				// it counts as a tap on the dimmed area. For example, with the panel top at 1400
				// px, releasing at y = 900 dismisses, while releasing at y = 1500 does not.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Only the release is checked, so one tap closes the window once rather than on
				// every move event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				// Returning true claims the ACTION_DOWN; without that, the later ACTION_UP would
				// not be delivered to this listener.
				return true;
			}
		});

		return popupWindow;
	}

	/**
	 * 下拉列表弹窗
	 * 
	 * @param context
	 * @param adapter
	 * @return
	 */
	public static PopupWindow createDropdownPopup(Context context, BaseAdapter adapter) {
		// 创建透明层
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dropdownView = inflater.inflate(R.layout.common_view_dropdownwindow_bg, null);
		LinearLayout ll = (LinearLayout) dropdownView.findViewById(R.id.ll_pop);
		// 不同的屏幕加载不同的样式
		int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		 
		ListView listView = (ListView) dropdownView.findViewById(R.id.pop_lv);
		// The panel's minimum width is tiered by screen width in pixels: up to 480 px gives 180
		// dp, up to 1080 px gives 190 dp, and wider screens get 200 dp. A 720 px wide screen
		// therefore gets 190 dp.
		if (width <= 480) {
			ll.setMinimumWidth((int) ScreenUtils.dp2px(180, context));
		} else if (width <= 1080) {
			ll.setMinimumWidth((int) ScreenUtils.dp2px(190, context));
		} else {
			ll.setMinimumWidth((int) ScreenUtils.dp2px(200, context));
		}
		
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setDivider(new ColorDrawable(Color.parseColor("#4f575d")));
		listView.setDividerHeight(1);
		listView.setBackgroundResource(R.color.transparent);

		PopupWindow mPopupWindow = new PopupWindow(dropdownView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// An empty BitmapDrawable gives an invisible but non-null background, which older
		// PopupWindow versions need before an outside tap or the back key can dismiss the window.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		return mPopupWindow;
	}

	/**
	 * 服务类型网格弹窗
	 * 
	 * @param context
	 * @param adapter
	 * @param listener
	 * @param showBgColor
	 * @return PopupWindow
	 */
	public static PopupWindow createServiceGridPopup(final Context context, BaseAdapter adapter,
			AdapterView.OnItemClickListener listener, boolean showBgColor) {
		// 创建透明层
		View view = LayoutInflater.from(context).inflate(
				R.layout.oa_view_institution_privilege_service_gridview, null);
		GridView serviceGV = (GridView) view.findViewById(R.id.gv_service_type);
		// With showBgColor false, the grid keeps whatever background the layout gives it.
		if (showBgColor) {
			serviceGV.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		serviceGV.setAdapter(adapter);
		serviceGV.setOnItemClickListener(listener);
		// The window fills the screen; the rel_top view serves as a tap-to-close area.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体可点击
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置PopupWindow弹出窗体的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// A tap on rel_top dismisses the window. Taps on grid items go only to the caller's
		// listener, which has to close the window itself if it should close.
		view.findViewById(R.id.rel_top).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

	// 清除模糊效果
	public void clearBlur() {
		// Refreshes the shared static blur view; because the method is not static, it is called
		// through a PopupWindows instance.
		blurView.refresh();
	}

	/**
	 * 底部list弹窗
	 * 
	 * @param context
	 * @param adapter
	 * @param listener
	 * @return
	 */
	public static PopupWindow createBottomListPopup(Context context, BaseAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		// Same list setup as createListPopup, but with a light grey background, a list_divider
		// colored divider and the AnimBottom slide animation.
		ListView listView = new ListView(context);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);
		listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
		listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e7e7e7")));
		if (listener != null) {
			listView.setOnItemClickListener(listener);
		}

		PopupWindow mPopupWindow = new PopupWindow(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_em_bg));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		return mPopupWindow;
	}

	/**
	 * Callbacks for the comment popup: onPraise for the like/cancel row and onComment for the
	 * comment row. Each is called just before the window closes.
	 */
	public static interface CommentPopupListener {
		public void onPraise();

		public void onComment();
	}

	/**
	 * 评论弹出窗口
	 * 
	 * @param waveInfo
	 * @param context
	 * @param listener
	 * @param width
	 * @param height
	 * @return
	 */
	public static PopupWindow createCommentPopup(final WaveInfo waveInfo, Context context,
			final CommentPopupListener listener, int width, int height) {
		// Width and height come from the caller in pixels. The constructor's true flag already
		// makes the window focusable, and the setFocusable call below repeats that.
		View view = LayoutInflater.from(context).inflate(R.layout.comment_popwindow, null);
		// 点击视图外的窗口能够关闭
		final PopupWindow popupWindow = new PopupWindow(view, width, height, true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		// 设置PopupWindow弹出窗体可点击
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置PopupWindow弹出窗体的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView parise = (TextView) view.findViewById(R.id.tv_pop_parise);
		TextView comment = (TextView) view.findViewById(R.id.tv_pop_commentt);

		// The praise row's label depends on whether the current session user already liked this
		// wave: 点赞 ("like") if not, 取消 ("cancel") if so. The same onPraise callback fires in both
		// cases, so the listener must do the toggling.
		if (!waveInfo.hasYouLikeComment(UserSession.getInstance().getUserId())) {
			parise.setText("点赞");
		} else {
			parise.setText("取消");
		}
		parise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onPraise();
				popupWindow.dismiss();
			}
		});

		comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onComment();
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	/**
	 * 抢红包成功或失败弹窗
	 * 
	 * @param context
	 * @param isDraw
	 * @param msg
	 * @param onOnClickListener
	 * @return
	 */
	public static PopupWindow createRedEnvelopePopup(final Context context, final boolean isDraw, String msg,
			OnClickListener onOnClickListener) {
		final PopupWindow popupWindow = new PopupWindow();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.redenvelope_dialog,
				null);
		ImageView iv = (ImageView) contentView.findViewById(R.id.iv_grab_result);
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_grab_result_title);
		TextView tv_text = (TextView) contentView.findViewById(R.id.tv_grab_result_content);
		Button okBtn = (Button) contentView.findViewById(R.id.btn_ok);
		// The OK button gets only the caller's listener.
		okBtn.setOnClickListener(onOnClickListener);
		// 设置PopupWindow的View
		popupWindow.setContentView(contentView);
		// 设置PopupWindow弹出窗体的宽
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		// 设置PopupWindow弹出窗体的高
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		popupWindow.setFocusable(true);
		// Outside touches do not close this window and nothing here dismisses it, so the OK
		// listener is the way it gets closed.
		popupWindow.setOutsideTouchable(false);
		// 设置PopupWindow弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.popAnimTop);

		// isDraw true selects the failure look: 很遗憾! ("sorry"), the rob_falie image and a 确定
		// ("OK") button. false selects the success look: 恭喜您! ("congratulations"), rob_success and
		// 领取福利 ("claim reward").
		if (isDraw) {
			tv_title.setText("很遗憾!");
			iv.setImageResource(R.drawable.rob_falie);
			okBtn.setText("确定");
		} else {
			tv_title.setText("恭喜您!");
			iv.setImageResource(R.drawable.rob_success);
			okBtn.setText("领取福利");
		}
		// A null or empty msg leaves the content text that the layout already has.
		if (!TextUtils.isEmpty(msg)) {
			tv_text.setText(msg);
		}
		return popupWindow;
	}
}
