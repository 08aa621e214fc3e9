/*
 * Shows the chat conversation list with a search header, an unread badge and a popup menu behind
 * the plus button. onCreate installs a ConversationFragment as the controller. The lazily built
 * ConversationAdapter reports long clicks to that controller and reports empty filter results back
 * to this fragment. updateConversations is the entry point for fresh data: it replaces the adapter
 * contents and recomputes the badge. Menu, toolbar and header clicks all go through one onClick
 * switch, and a camera capture under request 103 comes back through onActivityResult, which hands
 * the saved photo to the worker picker.
 */
package com.solvinia.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welravio.core.CaptureActivity;
import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.ui.activity.ActSolviniaAddFriends;
import com.solvinia.chat.ui.activity.ActSolviniaContact;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.chat.ui.adapter.ConversationAdapter;
import com.solvinia.chat.ui.group.ConversationFragment;
import com.solvinia.chat.util.KeyboardUtils;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.ViewUtil;
import com.huhoochat.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表
 */
public class ConversationListFragment extends PlainListFragment implements
		View.OnClickListener, ConversationAdapter.EmptyResultListener {
	private TextView titleView;
	private ImageView plusButton;
	private TextView unreadCountView;
	private View contactButton;
	private PopupWindow moreMenu;
	/**
	 * Built once by getOrCreateAdapter and reused after that. updateConversations dereferences it,
	 * so data can only be pushed after the list has asked for its adapter.
	 */
	private ConversationAdapter conversationAdapter;
	/**
	 * Controller created in onCreate. It also receives long clicks from the adapter and carries
	 * out mark-all-as-read.
	 */
	private ConversationFragment presenter;
	private View topBar;

	// 搜索
	private EditText searchEditText;
	private TextView noResultView;// 没有搜索结果的提示
	private ImageView clearButton;

	/**
	 * Path the camera app is told to write to. It is kept in a field because onActivityResult gets
	 * no path back for request 103 and reads it from here.
	 */
	private String tempImagePath;

	@Override
	protected BaseAdapter createAdapter(AdapterView adapterView) {
		// Delegates to getOrCreateAdapter, so repeated calls return the same adapter instance.
		return getOrCreateAdapter((ListView) adapterView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getOrCreateAdapter passes this field to the adapter as its long-click listener, so it
		// has to be assigned before the adapter is first created.
		presenter = new ConversationFragment();
		setControl(presenter);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle bundle) {
		View v = super.onCreateView(layoutInflater, viewGroup, bundle);

		unreadCountView = (TextView) v.findViewById(R.id.id_unread_count);

		plusButton = (ImageView) v.findViewById(R.id.id_plus);
		topBar = v.findViewById(R.id.topbar);
		titleView = (TextView) v.findViewById(R.id.id_title);
		contactButton = v.findViewById(R.id.id_contact);
		titleView.setText("示例聊天");

		plusButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		((ListView) getAdapterView()).setHeaderDividersEnabled(false);

		// The popup is rebuilt each time the view is created, and its four items route their
		// clicks to this fragment's onClick.
		initMoreMenu();
		return v;
	}

	private void initMoreMenu() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.chat_view_converstion_more, null);
		// 菜单添加点击监听
		v.findViewById(R.id.start_group_chat).setOnClickListener(this);// 发起群聊
		v.findViewById(R.id.new_friends).setOnClickListener(this);// 添加好友
		v.findViewById(R.id.scan).setOnClickListener(this);// 扫一扫
		v.findViewById(R.id.mark_as_readed).setOnClickListener(this);// 把所有消息标记为已读

		// The popup is sized to its content and made focusable. A background drawable is set so it
		// can be dismissed with back or an outside touch, and the transparent colour keeps the
		// layout's own look.
		moreMenu = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		moreMenu.setOutsideTouchable(false);
		moreMenu.setTouchable(true);
		moreMenu.setFocusable(true);
		moreMenu.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_conversation_list;
	}

	@Override
	protected int getAdapterViewId() {
		return R.id.listview;
	}

	protected ConversationAdapter getOrCreateAdapter(ListView listView) {
		// Listeners are wired only on first creation, so later calls return the adapter unchanged.
		if (conversationAdapter == null) {
			conversationAdapter = new ConversationAdapter(getActivity());
			conversationAdapter.setLongClickListener(presenter);
			conversationAdapter.setEmptyResultListener(this);
		}
		return conversationAdapter;
	}

	public void updateConversations(List<Conversation> conversations) {
		replaceAll(conversations, conversationAdapter);
		conversationAdapter.setConversations(conversations);
		// Only conversations flagged as notice messages add to the badge. For example, notice
		// conversations with 3 and 4 unread plus a normal one with 9 give a badge of 7.
		long count = 0;
		// On a null or empty list the badge keeps whatever visibility and text it had before.
		if (!CollectionUtils.isEmpty(conversations)) {
			for (int i = 0; i < conversations.size(); i++) {
				if (conversations.get(i).isNoticeMessage()
						&& conversations.get(i).getUnreadCount() > 0) {
					count = count + conversations.get(i).getUnreadCount();
				}
			}
			if (count > 0) {
				unreadCountView.setVisibility(View.VISIBLE);
				unreadCountView.setText(String.valueOf(count));
			} else {
				unreadCountView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_contact:
			Intent contactIntent = new Intent(getActivity(),
					ActSolviniaContact.class);
			startActivity(contactIntent);
			break;
		case R.id.id_plus:
			KeyboardUtils.hideKeyboard(getActivity());
			// Guards against reopening a menu that is already showing.
			if (null != moreMenu && !moreMenu.isShowing()) {
				int[] location = new int[2];
				topBar.getLocationOnScreen(location);
				int y = location[1] + topBar.getHeight();
				// With TOP|RIGHT gravity the offsets count from the screen's top-right corner. A
				// 100 px plus button and an 80 px contact button give x = 20 + 80 = 100 px in from
				// the right edge, and y puts the menu's top at the top bar's bottom edge.
				int x = plusButton.getWidth() / 5 + contactButton.getWidth();
				moreMenu.showAtLocation(topBar, Gravity.TOP | Gravity.RIGHT, x,
						y);
			}
			break;
		case R.id.start_group_chat:// 发起群聊
			startGroupChat();
			// Each menu action starts its work first and then closes the popup.
			moreMenu.dismiss();
			break;
		case R.id.new_friends:// 添加好友
			startActivity(new Intent(getActivity(), ActSolviniaAddFriends.class));
			moreMenu.dismiss();
			break;
		case R.id.scan:// 扫一扫
			startScan();
			moreMenu.dismiss();
			break;
		case R.id.mark_as_readed:// 把所有消息标记为已读
			markAllAsRead();
			moreMenu.dismiss();
			break;
		// Clear button in the search header. Emptying the text re-runs the filter through
		// SearchTextWatcher with an empty string.
		case R.id.key_del_imageView:
			searchEditText.setText("");
			noResultView.setVisibility(View.GONE);
			break;
		}
	}
	
	private void markAllAsRead() {
		presenter.markAllAsRead();
	}

	// 打开相机
	private void openCamera() {
		// The result of this capture is handled under request code 103 in onActivityResult.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = FileUtil.getPhotoDir(getActivity());
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.CHINA);
		// File names follow TEMP_yyyyMMdd_HHmmss_.jpg inside the photo directory, whose folders
		// are created first if missing.
		String fileName = "TEMP_" + SDF.format(new Date()) + "_.jpg";
		File saveFile = new File(file, fileName);
		tempImagePath = saveFile.getPath();
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
		startActivityForResult(cameraIntent, 103);
	}

	// 扫一扫
	private void startScan() {
		showShortToast("初始化扫描中,请稍等...");
		Intent scanIntent = new Intent(getActivity(), CaptureActivity.class);
		
		startActivity(scanIntent);
	}

	// 点击后，发起群聊
	private void startGroupChat() {
		Intent intent = new Intent(getActivity(), ActSolviniaWorkersPick.class);
		// Opens the picker in multiple-choice mode for a group chat under request 101.
		// onActivityResult has no separate branch for 101 beyond the shared reset.
		intent.putExtra("intent_type", ActSolviniaWorkersPick.TYPE_GROUPS);
		intent.putExtra("choice_mode", ListView.CHOICE_MODE_MULTIPLE);
		startActivityForResult(intent, 101);
	}

	@Override
	public void initViews() {
		super.initViews();

		// This header is added above the conversations, so it occupies list position 0.
		View searchingView = LayoutInflater.from(getActivity()).inflate(
				R.layout.oa_view_cost_listview_header_searching, null);

		searchEditText = (EditText) searchingView
				.findViewById(R.id.listview_header_editText_searching);
		noResultView = (TextView) searchingView.findViewById(R.id.tv_no_res);
		clearButton = (ImageView) searchingView
				.findViewById(R.id.key_del_imageView);
		clearButton.setOnClickListener(this);
		searchEditText.setHint("搜索聊天标题");
		searchEditText.addTextChangedListener(new SearchTextWatcher());
		((ListView) getAdapterView()).addHeaderView(searchingView);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. The no-result hint is hidden for any successful
		// result, and super runs in every case.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 103) {
				// A blank path or a missing file shows a retry toast instead of opening the
				// picker.
				if (!ViewUtil.isBlank(tempImagePath)) {
					File f = new File(tempImagePath);
					if (f.exists()) {
						Intent intent = new Intent(getActivity(),
								ActSolviniaWorkersPick.class);
						// TYPE_FILE together with file_path passes the captured photo to the
						// worker picker.
						intent.putExtra("intent_type", ActSolviniaWorkersPick.TYPE_FILE);
						intent.putExtra("choice_mode",
								ListView.CHOICE_MODE_MULTIPLE);
						intent.putExtra("file_path", tempImagePath);

						startActivity(intent);
					} else {
						showShortToast("请重试");
					}
				} else {
					showShortToast("请重试");
				}
			}
			noResultView.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 分割线设置
	@Override
	protected Drawable createDivider() {
		return getActivity().getResources().getDrawable(
				R.drawable.conversation_list_divider);
	}

	@Override
	protected int getDividerHeight() {
		return (int) getActivity().getResources().getDimension(
				R.dimen.divider_height);
	}

	// 搜索框
	private class SearchTextWatcher implements TextWatcher {
		/**
		 * Each edit filters on the full current text, and an empty string runs through the same
		 * filter.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			((ConversationAdapter) getAdapter()).getFilter().filter(
					s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The hint is hidden before each change, so only the newest filter pass can show it
			// again through onEmptyResult.
			noResultView.setVisibility(View.GONE);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button is shown only while the box holds text.
			if (s.toString().length() == 0) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onEmptyResult() {
		// The adapter calls this through EmptyResultListener when a filter pass leaves no
		// conversations.
		noResultView.setVisibility(View.VISIBLE);
	}
}
