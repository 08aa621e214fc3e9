/*
 * Chat screen for one conversation: it shows messages through a list presenter and adapter, routes
 * sending through the input widget, and manages the title and add-member button. The conversation
 * must be set with setConversation before creation, or restored from saved state in onCreate,
 * because setUpView reads it directly. onResume starts a send-timeout checker on a single-thread
 * executor and creates a fresh refresh handler, and onPause stops both. Pull-to-refresh loads
 * older messages, and showMessages keeps the reading position using the count recorded before the
 * refresh. For a group chat with no name, a background thread requests the group and onResponse
 * sets the title through a handler.
 */
package com.solvinia.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.bean.group.GetGroupsRes;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.GroupProcessor;
import com.solvinia.chat.processor.LoadDir;
import com.solvinia.chat.ui.activity.ActSolviniaGroupCreate;
import com.solvinia.chat.ui.activity.ActSolviniaGroupDetail;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.adapter.ChatMessageAdapter;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.MsgSendWidget;
import com.solvinia.chat.ui.widget.messageitem.SendTimeoutChecker;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.institution.activity.ActSolviniaContactUs;
import com.huhoochat.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天会话页面
 * 
 */
public class ConversationFragment extends ControlFragment implements PushHandler.Callback,
		ResponseCallback,PullListView.PullListListener  {

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them; state
	 * arrives through setConversation or saved state instead.
	 */
	public ConversationFragment() {
	}

	/**
	 * Pull list with pull-to-refresh on and load-more off, as configured in setUpView.
	 */
	private com.solvinia.common.wediget.pulllistview.PullListView messageList;

	/**
	 * Created in onCreate and set as this fragment's control; it also becomes the adapter's chat
	 * callback and the send widget's send listener.
	 */
	private ChatMessagePresenter listPresenter;
	private ChatMessageAdapter messageAdapter;

	/**
	 * Recreated and started on every resume, and stopped on pause.
	 */
	public SendTimeoutChecker messageItemTask;
	/**
	 * Holds the fragment only weakly so queued messages cannot keep it alive; replaced on every
	 * resume.
	 */
	public AdapterRefreshHandler handler = new AdapterRefreshHandler(this);
	/**
	 * A new single-thread executor per resume, shut down on pause.
	 */
	private ExecutorService executor;

	private MsgSendWidget sendWidget;
	/**
	 * Restored from saved state and handed to the send widget when the view is built.
	 */
	private File cameraFile;
	private Conversation conversation;

	private View backView;
	private TextView titleView;
	private LinearLayout titleContainer;

	private View addMemberView;

	private TextView memberCountView;
	/**
	 * When true, setUpView hides the add-member button even for ordinary named targets; it only
	 * takes effect if set before the view is built.
	 */
	private boolean hideAddMember;
	/**
	 * True means new data jumps to the last row; onRefresh clears it so prepended older messages
	 * do not yank the list to the bottom.
	 */
	private boolean autoScroll = true;
	/**
	 * Adapter count at the start of a pull refresh; showMessages uses it to find how many rows
	 * were prepended.
	 */
	private int messageCountBeforeRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the saved conversation replaces any set earlier; on first creation the one
		// from setConversation is kept.
		if (savedInstanceState != null) {
			cameraFile = (File) savedInstanceState
					.getSerializable("camera_file");
			conversation = (Conversation) savedInstanceState
					.getSerializable("conversation");
		}

		// The presenter exists before setUpView runs, so it can be attached to the adapter and
		// send widget there.
		listPresenter = new ChatMessagePresenter();
		listPresenter.setConversation(conversation);
		this.setControl(listPresenter);
	}

	@Override
	public void onResume() {
		super.onResume();
		startReceiving();
	}

	@Override
	public void onPause() {
		super.onPause();
		sendWidget.resetVoiceInput();
		messageAdapter.stopPlayingVoice();
		stopReceiving();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The widget is null if state is saved before the view was built; the camera file is
		// stored through the widget.
		if (sendWidget != null) {
			sendWidget.saveCameraFile(outState);
		}
		outState.putSerializable("conversation", conversation);
	}

	@Override
	protected void setUpView(View rootView) {

		messageList = (com.solvinia.common.wediget.pulllistview.PullListView) rootView.findViewById(R.id.id_message_list);
		// The adapter outlives view recreation, so reattaching keeps loaded messages; it starts
		// empty and is filled by showMessages.
		if (messageAdapter == null) {
			messageAdapter = new ChatMessageAdapter(
					new ArrayList<InstantMessage>(), getActivity());
			messageAdapter.setChatCallback(listPresenter);
		}

		messageList.setAdapter(messageAdapter);
		messageList.setPullListener(this);
		messageList.setPullRefreshEnable(true);
		messageList.setPullLoadEnable(false);
		titleContainer = (LinearLayout) rootView
				.findViewById(R.id.title_container);
		backView = rootView.findViewById(R.id.id_back);
		titleView = (TextView) rootView.findViewById(R.id.id_title);
		addMemberView = rootView.findViewById(R.id.id_add_member);

		memberCountView = (TextView) rootView
				.findViewById(R.id.group_member_num);

		sendWidget = (MsgSendWidget) rootView
				.findViewById(R.id.id_msg_send_widget);
		sendWidget.setFragment(this);
		// Whenever the input widget reports a layout change, the list scrolls to the last message
		// after a short delay.
		sendWidget.setStateChangeListener(new MsgSendWidget.StateChangeListener() {

			@Override
			public void onLayoutChanged() {
				scrollToBottomDelayed();
			}
		});

		if (cameraFile != null) {
			sendWidget.setCameraFile(cameraFile);
		}
		// A group with no name fetches it asynchronously and leaves the button as laid out; a
		// named target shows the button unless its id is a customer-service id, hideAddMember is
		// set, or the name contains the fixed literal. conversation must be non-null here.
		if (conversation.getTargetName() == null
				&& conversation.isGroupMessage()) {
			fetchGroupName();
		} else if (conversation.getTargetName() != null) {
			if (!ActSolviniaContactUs.isCustomerService(String
					.valueOf(conversation.getTargetId()))
					&& !hideAddMember
					&& !conversation.getTargetName().contains("虎虎客服")) {
				addMemberView.setVisibility(View.VISIBLE);
			} else {
				addMemberView.setVisibility(View.INVISIBLE);
			}
		}

		/** 群聊：打开群详情； 私聊：以当前联系人创建群 */
		addMemberView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (conversation != null) {
					// Chat type 2 opens group details with request 102; any other type opens group
					// creation seeded with this contact, request 101. onActivityResult handles
					// both codes.
					if (conversation.getChatType() == 2) {
						Intent intent = new Intent(getActivity(),
								ActSolviniaGroupDetail.class);
						Group group = new Group();
						group.setGroupId(conversation.getTargetId());
						group.setName(conversation.getTargetName());
						group.setType(conversation.getGroupType());
						intent.putExtra("group",
								group);
						startActivityForResult(intent,
								102);
					} else {
						Intent intent = new Intent(getActivity(),
								ActSolviniaGroupCreate.class);
						UserInfo userInfo = new UserInfo();
						userInfo.setUserId(conversation.getTargetId());
						userInfo.setRealName(conversation.getTargetName());
						userInfo.setAvatar(conversation.getTargetAvatar());
						intent.putExtra("user_info", userInfo);
						startActivityForResult(intent,
								101);
					}
				}
			}
		});

		sendWidget.setSendListener(listPresenter);

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the host activity and reopens the main screen with the social flag set.
				finishActivity();
				openMainActivity();
			}
		});
		titleView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// Reserves 150 px in the container for the other title views: with
								// a container of 600 and a title of 500, 650 > 600, so the title
								// is narrowed to 450. Runs on every layout pass.
								if (titleView.getWidth() + 150 > titleContainer
										.getWidth()) {
									titleView.setWidth(titleContainer
											.getWidth() - 150);
								}
							}
						});
		// Named targets get their title now; an unnamed group is titled later by titleHandler.
		if (conversation != null && titleView != null
				&& conversation.getTargetName() != null) {
			titleView.setText(conversation.getTargetName());
		}

	}

	/**
	 * 回到主页面的社交页
	 */
	public void openMainActivity() {
		Intent intent = new Intent(getActivity(), ActSolviniaMain.class);
		// CLEAR_TOP closes activities above an existing main activity in the task instead of
		// stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("if_show_SOCIAL", true);
		startActivity(intent);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_message_list;
	}

	/**
	 * Must be called before onCreate, which passes the conversation to the presenter; setUpView
	 * dereferences it.
	 */
	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	public void showMessages(List<InstantMessage> messageList) {
		// Replaces the adapter's items with the full list, then restores a scroll position.
		messageAdapter.setItems(messageList);

		if (autoScroll) {
			// Posted so the selection runs after the list has laid out the new items.
			this.messageList.post(new Runnable() {

				@Override
				public void run() {
					ConversationFragment.this.messageList
							.setSelection(ConversationFragment.this.messageList
									.getCount() - 1);
				}
			});
		} else {
			// Number of rows prepended by the refresh: with 20 before and 35 now the result is 15,
			// so row 14, the newest prepended message, is selected and the old first message sits
			// just below it. Auto-scroll turns back on only if rows were added.
			final int index = messageList.size() - messageCountBeforeRefresh;
			this.messageList.post(new Runnable() {

				@Override
				public void run() {
					if (index > 0) {
						ConversationFragment.this.messageList
								.setSelection(index - 1);
						autoScroll = true;
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 102 (group details): a returned group_name retitles the screen; no data or no
		// name finishes this screen regardless of result code.
		if (requestCode == 102) {
			if (data != null && data.hasExtra("group_name")) {
				String name = data.getStringExtra("group_name");
				if (conversation != null) {
					conversation.setTargetName(name);
					if (conversation != null && titleView != null) {
						titleView.setText(conversation.getTargetName());
					}
					titleView.setMaxWidth(300);
				}
			} else {
				finishActivity();
			}
		} else {
			// All other requests need RESULT_OK; 101 (group created from this contact) finishes
			// this screen, and any other code is passed to the send widget.
			if (resultCode != Activity.RESULT_OK)
				return;

			if (requestCode == 101) {
				finishActivity();
			} else {
				if (sendWidget != null)
					sendWidget.handleActivityResult(requestCode, resultCode,
						data);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The widget is null if the view was never built.
		if (sendWidget != null)
			sendWidget.reset();

		super.onDestroy();
	}

	/**
	 * 加载未来的消息
	 */
	public void loadFutureMessages() {
		listPresenter.loadMessagesFrom(LoadDir.LOAD_FUTURE);
	}

	/**
	 * Scans from the top and returns the first nonzero message id: ids [0, 0, 57, 60] give 57.
	 * Returns 0 when the adapter is empty or every id is 0.
	 */
	public long getFirstMessageId() {
		long firstMsgId = 0;
		for (int i = 0; i < messageAdapter.getCount(); i++) {
			if (messageAdapter.getItem(i).getMessageId() != 0) {
				firstMsgId = messageAdapter.getItem(i).getMessageId();
				break;
			}
		}

		return firstMsgId;
	}

	public void setMemberCount(int size) {
		// Shown in parentheses, so 8 becomes "(8)".
		memberCountView.setText("(" + size + ")");
	}

	public Conversation getConversation() {
		return conversation;
	}

	/**
	 * Runs on each resume: a new checker is started, submitted to a fresh executor, and a new
	 * refresh handler replaces the old one.
	 */
	private void startReceiving() {

		messageItemTask = new SendTimeoutChecker(this);
		messageItemTask.start();

		executor = Executors.newSingleThreadExecutor();
		executor.submit(messageItemTask);
		/* Refresh list view handler */
		handler = new AdapterRefreshHandler(this);

	}

	/**
	 * Reverses startReceiving; removeCallbacksAndMessages(null) drops every pending refresh
	 * message and runnable.
	 */
	private void stopReceiving() {

		if (handler != null) {
			messageItemTask.stop();
		}

		if (executor != null) {
			executor.shutdown();
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Static and weakly referencing the fragment so pending messages do not keep a destroyed
	 * fragment alive; every message, whatever its content, just redraws the adapter.
	 */
	public static class AdapterRefreshHandler extends Handler {

		private WeakReference<ConversationFragment> fragmentRef;

		public AdapterRefreshHandler(ConversationFragment fragment) {
			fragmentRef = new WeakReference<ConversationFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ignores the message when the fragment has been collected or has no adapter yet.
			if (fragmentRef == null || fragmentRef.get() == null
					|| fragmentRef.get().messageAdapter == null) {
				return;
			}
			fragmentRef.get().messageAdapter.notifyDataSetChanged();
		}
	}

	public void scrollToBottomDelayed() {
		// The 500 ms delay makes the jump happen after the resized layout, not before.
		this.messageList.postDelayed(new Runnable() {

			@Override
			public void run() {
				messageList.setSelection(messageList.getCount() - 1);
			}
		}, 500);
	}

	@Override
	public void onReceive(Message2 msg) {
		// Only command 16 is parsed, as a chat message; a sender other than the current target
		// returns early, and nothing further is done here.
		if (msg.getCmd() == 16) {
			com.solvinia.chat.bean.chat.Message message = JsonUtil.fromJson(msg.getData(),
					com.solvinia.chat.bean.chat.Message.class);
			if (message.getFromContactor().getId() != conversation
					.getTargetId()) {
				return;
			}
		}
	}

	public void setHideAddMember(boolean hideAddMember) {
		this.hideAddMember = hideAddMember;
	}

	public boolean isAutoScroll() {
		return autoScroll;
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	public void finishLoading() {
		messageList.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Normal transcript mode scrolls to new rows only when the list is already at the bottom;
		// auto-scroll is turned off and the count recorded before older messages are requested.
		messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		autoScroll = false;
		messageCountBeforeRefresh = messageAdapter.getCount();
		if(listPresenter!=null){
			listPresenter.loadOlderMessages();
		}
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onError(String event, Object data, int sequence) {

	}

	/* fetching a group info for group conversations */
	Handler titleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			titleView.setText(conversation.getTargetName());
		}
	};

	@Override
	public void onResponse(Message2 msg) throws Exception {
		// Applies only when the response holds exactly one group with a non-empty name; otherwise
		// the title stays unchanged.
		GetGroupsRes getGroupsRes = JsonUtil
				.fromJson(msg.getData(), GetGroupsRes.class);
		if (getGroupsRes != null && getGroupsRes.getGroupList() != null
				&& !getGroupsRes.getGroupList().isEmpty()
				&& getGroupsRes.getGroupList().size() == 1) {
			Group group = getGroupsRes.getGroupList().get(0);
			String fetchedName = group.getName();
			if (fetchedName != null && !fetchedName.isEmpty()) {
				conversation.setTargetName(fetchedName);
				titleHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * On a new thread, loops until the socket reports connected, then sends one request for this
	 * group id with this fragment as callback; if no connection appears within 60 s it stops
	 * without requesting.
	 */
	public void fetchGroupName() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Long> groupIds = new ArrayList<Long>();
				groupIds.add(conversation.getTargetId());

				boolean isFinished = false;
				long fetchStart = System.currentTimeMillis();
				while (!isFinished) {

					if (WebSocketManager.getInstance().isConnected()) {
						GroupProcessor groupProcessor = ProcessorRegistry
								.getOrCreateProcessor(GroupProcessor.class);
						groupProcessor.requestGroupsWithCallback(groupIds,
								ConversationFragment.this);
						isFinished = true;
					}

					/* timeout after 1 minute */
					if (System.currentTimeMillis() - fetchStart > 60000) {
						isFinished = true;
					}
				}
			}
		}).start();

	}

}
