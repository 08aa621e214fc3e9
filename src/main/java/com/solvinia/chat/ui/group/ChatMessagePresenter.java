/*
 * Drives one chat screen: local messages are read page by page through a cursor loader, time
 * separator rows are inserted, and the list is handed to the fragment. Server history is requested
 * through MsgHistoryProcessor once the WebSocket is connected, with a single loadingHistory flag
 * that blocks overlapping loads until a response or string result clears it. Input widget
 * callbacks build messages for MessageProcessor, and voice and image messages also go to
 * RequestDispatcher with an upload. A long-press popup offers copy, forward, save or delete, and
 * resend, and reads state that showPopupMenu writes into static fields. onRestoreState registers
 * the listeners and starts the first loads.
 */
package com.solvinia.chat.ui.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.http.client2.RequestDispatcher;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.Logger;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.GroupMemberInfo;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.bean.UploadFile;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.bean.chat.MsgContact;
import com.solvinia.chat.bean.chat.MsgItem;
import com.solvinia.chat.message.ChatMessage;
import com.solvinia.chat.processor.LoadDir;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.processor.MsgHistoryProcessor;
import com.solvinia.chat.processor.RecentContactProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActSolviniaChatForward;
import com.solvinia.chat.ui.fragment.ConversationFragment;
import com.solvinia.chat.ui.widget.MsgSendWidget;
import com.solvinia.chat.util.EmoticonMessages;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.ScreenUtils;
import com.huhoochat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主要负责对聊天界面与消息相关的操作，特别是Loader的引用，以及消息的控制管理。
 */
public class ChatMessagePresenter extends LoaderController<ConversationFragment> implements
		PushHandler.Callback, MsgSendWidget.SendListener {
	/**
	 * Callbacks for the local message list; created by the first loadPage and reused on every
	 * restart.
	 */
	private MessageListLoader messagesLoader;
	/**
	 * Highest page index that the last loaded list fills; -1 before any load, so the first
	 * loadPage(0) is never skipped.
	 */
	private int currentPage = -1;
	private GroupMemberCountLoader groupMembersLoader;
	/**
	 * Rebuilt on every loadHistory call, because the direction and page index live in its
	 * constructor.
	 */
	private HistoryMessageLoader historyLoader;
	/**
	 * Set by loadHistory and cleared only in finishHistoryLoad.
	 */
	private boolean loadingHistory; // 正处于加载历史记录中
	
	private Conversation conversation;

	public void setConversation(Conversation conversation){ this.conversation = conversation; }

	private static final String TAG = ChatMessagePresenter.class.getSimpleName();

	/**
	 * Five minutes in milliseconds (300000); a larger gap between messages produces a time row.
	 */
	private static final long TIME_INTERVAL = 5 * 60 * 1000;
	/**
	 * Loader limits are (pageIndex + 1) * PAGE_SIZE, so page 2 asks for 60 rows.
	 */
	private static final int PAGE_SIZE = 20;
	
	private InstantMessage selectedMessage;
    private AlertDialog copyDialog;
	/**
	 * Static, so the values are shared by every presenter instance; showPopupMenu writes imageUrl
	 * or copyText according to imageMode, and the menu listener and save task read them later.
	 */
	public static boolean imageMode;
	public static String imageUrl;
	public static String copyText;
	private  PopupWindow popupWindow;
	private TextView copyButton;
	private TextView translateButton;
	private TextView saveButton;
	private TextView unusedButton;
	private TextView divider;
	private InstantMessage currentMessage;
	private RelativeLayout resendLayout;
	
	/**
	 * Dispatches on view identity against the buttons bound by the latest showPopupMenu, and
	 * dismisses the popup after any click.
	 */
	private OnClickListener menuClickListener = new OnClickListener() {
		public void onClick(View v) {

			if (v == translateButton) {
				openForward();
				
			} else if (v == saveButton) {
				// The save button also serves as delete; the label set in showPopupMenu picks
				// which action runs.
				if (saveButton.getText().toString().equals("保存")){
					// The file copy runs off the main thread, and its result comes back through
					// saveImageHandler.
					new Thread(saveImageTask).start();
				} else {
					ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).removeMessageById(currentMessage.getMessageId());
				}
			} else if (v == copyButton) {
				// Text copying only applies in text mode; an image popup does nothing here.
				if (!imageMode){
					ClipboardManager cmb = (ClipboardManager) getFragment().getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
					if (!copyText.isEmpty()) cmb.setText(copyText);  
				}
			} else if (v == resendLayout) {
				// Rebuilds a sendable message from the displayed one; nothing is resent when
				// conversion yields null.
				Message sourceMsg = EmoticonMessages.fromInstantMessage(currentMessage);
				if (sourceMsg != null) {
					resendMessage(sourceMsg, false);
				}
			}
			popupWindow.dismiss();
		}
	};

	Runnable saveImageTask = new Runnable() {

		@Override
		public void run() {
			if (TextUtils.isEmpty(imageUrl)) {
				return;
			}
			// Only images that are not local are saved, fetched from their server address. For
			// example, url "a.jpg" is fetched from the download path plus "/img/a.jpg".
			if (!imageUrl.contains(PhotoLoader.LOCAL_TAG)) {
				String tempImgPath = "img/" + imageUrl;

				// The path always begins with "img/", so the slash branch always runs and "a.jpg"
				// becomes the download path plus "/img/a.jpg".
				String sourcePath = AppConfig.getDownloadPath() + (tempImgPath.charAt(0) != '/' ? ("/" + tempImgPath) : tempImgPath);

				// The target name uses the current time in milliseconds, so each save produces a
				// new file.
				FileUtil.copyFile(sourcePath, FileUtil.getSaveDir(getFragment().getActivity()),
						"/acme_" + System.currentTimeMillis() + ".jpg", saveImageHandler);
			}
		}
	};

	/**
	 * Receives the copy result from FileUtil: what == 1 means success with obj holding the saved
	 * path, and any other value is reported as a failure.
	 */
	Handler saveImageHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				showToast("已保存到手机");
				String imgPath = msg.obj.toString();
				// The media scanner broadcast takes a file URI, so the new image shows up to other
				// apps that read the media store.
				Uri data = Uri.parse("file://" + imgPath);
				getFragment().getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

			} else {
				showToast("图片保存失败!");
			}
		}

	};
	
	/**
	 * Hands the message and its picture flag to MessageProcessor.removeMessage; the log line only
	 * records the message id.
	 */
	public void resendMessage(Message message, boolean isPicture) {
		Logger.debug("Robin MessageControl", "resend msg id:" + message.getId());
		ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).removeMessage(message, isPicture);
	}

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);

		// This local comes from the fragment, while the loaders and send callbacks read the field
		// set through setConversation.
		Conversation conversation = getFragment().getConversation();
		ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).addListener(this);
		// 2: group chat
		if (conversation.getChatType() == 2) {
			groupMembersLoader = new GroupMemberCountLoader(
					String.valueOf(conversation.getTargetId()));
			initLoader(R.id.id_loader_group_members, null, groupMembersLoader);
		}
		/**
		 * 界面显示不能依赖心跳或其它状态，一进来就直接加载第一页
		 */
		loadPage(0);

		/**
		 * 直接加载第一页历史消息
		 */
		if (WebSocketManager.getInstance().isConnected()) {
			loadHistory(0, LoadDir.LOAD_FUTURE);
		} else {
			// When offline, this presenter waits as a WebSocket listener; onDataReady later loads
			// the history and unregisters.
			WebSocketManager.getInstance().addListener(this);
		}
		
		//加载会话信息
		loadConversationInfo();
		
	}

	@Override
	protected void onDataReady() {
		super.onDataReady();
		// Unregistering first means a second ready event does not start another load; if one is
		// already running, loadHistory returns false and nothing starts.
		WebSocketManager.getInstance().removeListener(this);
		loadHistory(0, LoadDir.LOAD_FUTURE);

	}
	
	@Override
	protected void onCodeReceived(int code) {
		super.onCodeReceived(code);
		// Any code reply also ends the wait for the connection.
		WebSocketManager.getInstance().removeListener(this);
	}

	/**
	 * A request for the page already shown is ignored; the first call creates the loader and later
	 * calls restart it so onCreateLoader reads the new page_index.
	 */
	private void loadPage(int pageIndex) {
		if (currentPage != pageIndex) {
			Bundle args = new Bundle();
			args.putInt("page_index", pageIndex);
			if (messagesLoader == null) {
				messagesLoader = new MessageListLoader();
				initLoader(R.id.id_loader_messages, args, messagesLoader);
			} else {
				restartLoader(R.id.id_loader_messages, args, messagesLoader);
			}
		}
	}

	/**
	 * 按加载方向请求历史消息
	 * 
	 * @param dir
	 *            加载方向
	 */
	public void loadMessagesFrom(LoadDir dir) {
		// Newer history is fetched with no callback and a zero anchor, while older history passes
		// this presenter and the oldest shown message id so the fetch continues before it.
		if (dir == LoadDir.LOAD_FUTURE) {
			ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).loadHistory(new MsgContact(conversation.getTargetId(),
							conversation.getChatType()), dir, PAGE_SIZE, null ,0 , 0);
		} else if (dir == LoadDir.LOAD_PRE) {
			ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).loadHistory(new MsgContact(conversation.getTargetId(),
					conversation.getChatType()), dir, PAGE_SIZE, this ,0 , getFragment().getFirstMessageId());
		}
	}

	/**
	 * @param pageIndex
	 *            新的页数
	 */
	private void setCurrentPage(int pageIndex) {
		this.currentPage = pageIndex;
	}

	/**
	 * Only one history load runs at a time, and the method returns false while one is running. The
	 * flag is cleared only by finishHistoryLoad.
	 */
	private boolean loadHistory(int pageIndex, LoadDir dir) {
		if (loadingHistory) {
			return false;
		} else {
			loadingHistory = true;
			Logger.info(TAG, "startLoadMsgHistory, intentIndex:" + pageIndex + ", dir:" + dir);
			// A new callbacks object is passed on restart too, because the loader manager builds
			// the loader from the callbacks it is given.
			if (historyLoader == null) {
				historyLoader = new HistoryMessageLoader(dir, pageIndex);
				initLoader(R.id.id_loader_msg_history, null, historyLoader);
			} else {
				historyLoader = new HistoryMessageLoader(dir, pageIndex);
				restartLoader(R.id.id_loader_msg_history, null, historyLoader);
			}
		}
		return true;
	}

	public boolean loadOlderMessages() {
		// Asks for the page after the current one in the older direction; with currentPage 1 this
		// requests page 2, covering 60 rows.
		return loadHistory(currentPage + 1, LoadDir.LOAD_PRE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops connection events from starting history loads while the screen is paused.
		WebSocketManager.getInstance().removeListener(this);
	}

	private class MessageListLoader implements LoaderCallbacks<Cursor> {
		private int pageIndex;

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Kept so onLoadFinished can tell whether the page was filled.
			pageIndex = args.getInt("page_index");

			// Newest rows come first and the limit grows with the page index, so each reload
			// covers all earlier pages too; a null conversation queries with "0" arguments.
			return new CursorLoader(getContext(), ChatUris.MESSAGES_INSTANT_URI, null,
					"_target_id = ? AND _chat_type=?", new String[] { String.valueOf(conversation!=null?conversation.getTargetId():0), String.valueOf(conversation!=null?conversation.getChatType():0) },
					"_stamp DESC Limit " + (pageIndex + 1) * PAGE_SIZE);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

			List<InstantMessage> messages = toMessages(cursor);
			// A short result sets the page from the row count: 45 rows for page 2 gives ceil(45 /
			// 20) - 1 = 2, and 0 rows gives -1.
			if (messages.size() < (pageIndex + 1) * PAGE_SIZE) {
				setCurrentPage((int) Math.ceil(messages.size() / ((float) PAGE_SIZE)) - 1);
			} else {
				setCurrentPage(pageIndex);
			}

			// FIXME: Process time in database.
			long lastTime = -1;
			// The list is oldest first, and lastTime moves only when a time row is added, so gaps
			// are measured from the last time row, not the previous message. Times 0, 3 and 10
			// minutes after the first give time rows before the first and the 10-minute message.
			// An inserted row shifts the message to i + 1, where its zero gap adds no second row.
			for (int i = 0; i < messages.size(); ++i) {
				InstantMessage message = messages.get(i);
				long t = message.getTime();
				if (t - lastTime > TIME_INTERVAL) {
					lastTime = message.getTime();
					message = new InstantMessage();
					message.setMessageType(InstantMessage.MessageType.TIME);
					message.setTime(lastTime);
					messages.add(i, message);
				}
			}
			
			getFragment().showMessages(messages);

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		/**
		 * Walks the cursor from last to first, reversing the newest-first query into oldest-first
		 * order; one database row may expand into several InstantMessage entries.
		 */
		private List<InstantMessage> toMessages(Cursor cursor) {
			List<InstantMessage> messages = new ArrayList<InstantMessage>();
			if (cursor != null) {
				if (cursor.moveToLast()) {
					messages.addAll(InstantMessage.transformFromDBMessage(ChatMessage.fromCursor(cursor)));
					while (cursor.moveToPrevious()) {
						messages.addAll(InstantMessage.transformFromDBMessage(ChatMessage.fromCursor(cursor)));
					}
				}
			}
			return messages;
		}
	}

	@Override
	public void onTextSend(String content) {
		// Empty text, or no conversation set, sends nothing.
		if (!TextUtils.isEmpty(content) && conversation != null) {
			Message sourceMsg = EmoticonMessages.buildMessage(conversation.getTargetId(), conversation.getChatType(), content, null, null);
			ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).updateMessage(sourceMsg, false);
		}
	}

	@Override
	public void onVoiceSent(String filePath, long duration) {
		// The same code 4 is used for the message item and for the upload's file type.
		MsgItem voiceMsg = new MsgItem(4, filePath);
		voiceMsg.setVoiceDuration((int)duration);
		Message sourceMsg = EmoticonMessages.buildMessage(conversation.getTargetId(), conversation.getChatType(), voiceMsg, null, null);
		// The message is stored locally with the flag set to true before the file is uploaded with
		// it as an attachment.
		ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).updateMessage(sourceMsg, true);

		UploadFile uploadFile = new UploadFile();
		uploadFile.setFilePath(filePath);
		uploadFile.setFileType(4);
		List<Object> attachments = new ArrayList<Object>();
		attachments.add(uploadFile);

		RequestDispatcher.getInstance().send(sourceMsg, attachments);
	}

	@Override
	public void onImageSelected(File file) {

		MsgItem imageMsg = new MsgItem(2, file.getAbsolutePath());
		Message sourceMsg = EmoticonMessages.buildMessage(conversation.getTargetId(), conversation.getChatType(), imageMsg, null, null);
		ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).updateMessage(sourceMsg, true);

		UploadFile uploadFile = new UploadFile();
		uploadFile.setFilePath(file.getAbsolutePath());
		uploadFile.setFileType(2);
		List<Object> attachments = new ArrayList<Object>();
		attachments.add(uploadFile);

		RequestDispatcher.getInstance().send(sourceMsg, attachments);

	}

	@Override
	public void onPasteSend(String content) {
		// The pasted content becomes the path of an image item (code 2) and is stored with the
		// flag false, and no upload is sent.
		MsgItem imageMsg = new MsgItem(2, content);
		Message sourceMsg = EmoticonMessages.buildMessage(conversation.getTargetId(), conversation.getChatType(), imageMsg, null, null);
		ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).updateMessage(sourceMsg, false);
	}

	@Override
	public void onReceive(Message2 response) {
		getFragment().scrollToBottomDelayed();
	}
	
	@Override
	protected void onResponseReceived(Message2 response) throws Exception {
		// Command 20 ends the history load and command 16 scrolls the list; other commands are
		// ignored.
		if (response.getCmd() == 20) {
			 finishHistoryLoad();
		} else if (response.getCmd() == 16) {
			getFragment().scrollToBottomDelayed();
		}
	}
	@Override
	protected void onStringResult(String text, int code) {
		 // Any string result also ends the history load, so the flag cannot stay set on that path.
		 finishHistoryLoad();
	}
	
	 /**
	  * The only place loadingHistory is cleared; it also tells the fragment that loading has
	  * finished.
	  */
	 private void finishHistoryLoad() {
		 loadingHistory = false;
			getFragment().finishLoading();
	 }

	/**
	 * Counts group members by appending a group-by to the selection, so each _user_id counts once.
	 */
	private class GroupMemberCountLoader implements LoaderCallbacks<Cursor> {
		String groupId;

		public GroupMemberCountLoader(String groupId) {
			this.groupId = groupId;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// xxx:Here uses "?" but not sql expression
			// :with clause,and loader not supports group by.
			// when the final solution founded.repaired here.
			return new CursorLoader(getContext(),
					ChatUris.GROUPS_MEMBER_URI, null, "_id=? group by _user_id ", new String[] { groupId }, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<GroupMemberInfo> groupMemberInfos = BaseBeanDB
					.readListFromCursor(data, new GroupMemberInfo());
			// A null list from the cursor reader counts as zero members.
			int count = groupMemberInfos != null ? groupMemberInfos.size() : 0;
			getFragment().setMemberCount(count);

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

	}

	/**
	 * Reads stored history rows for the conversation, then asks the server for more in the set
	 * direction, and loads the local page once every row has a body.
	 */
	private class HistoryMessageLoader implements LoaderCallbacks<Cursor> {
		private LoadDir loadDir;
		private int pageIndex;

		public HistoryMessageLoader(LoadDir loadDir, int pageIndex) {
			this.loadDir = loadDir;
			this.pageIndex = pageIndex;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Matches history rows on _other_id and _other_type, newest _id first, with the same
			// growing page limit as the message list.
			return new CursorLoader(getContext(),
					ChatUris.MESSAGES_HISTORY_URI, null,
					"_other_id = ? AND _other_type=?",
					new String[] {
							String.valueOf(conversation != null ? conversation
									.getTargetId() : 0),
							String.valueOf(conversation != null ? conversation
									.getChatType() : 0) }, "_id DESC "
							+ "Limit " + (pageIndex + 1) * PAGE_SIZE);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (data != null) {
				if (loadDir == LoadDir.LOAD_FUTURE) {
					loadMessagesFrom(LoadDir.LOAD_FUTURE);
				} else if (loadDir == LoadDir.LOAD_PRE) {
					/**
					 * 首次获取数据插入到数据表后，加载数据库更多消息。
					 */
					loadMessagesFrom(LoadDir.LOAD_PRE);
				}
				// Resetting to LOAD_NONE means a later delivery to this same loader, such as after
				// a data change, does not trigger another server fetch.
				loadDir = LoadDir.LOAD_NONE;
				/**
				 * load extra message for detail.
				 */
				List<Long> unrenderedIds = new ArrayList<Long>();
				// Rows with a null _stamp have no rendered message yet; their ids are gathered so
				// their bodies can be requested.
				data.moveToFirst();
				while (!data.isAfterLast()) {
					String stamp = data.getString(data.getColumnIndex("_stamp"));
					if (stamp == null) {
						unrenderedIds.add(data.getLong(data.getColumnIndex("_id")));
					}
					data.moveToNext();
				}
				// With nothing missing, the local page reloads and the load ends; otherwise
				// MessageProcessor fetches the bodies and this presenter's response callbacks end
				// the load.
				if (unrenderedIds.isEmpty()) {
					loadPage(pageIndex);
					finishHistoryLoad();// 拉完历史消息，可以把状态变回去了，不要闷着了。
				} else {
					ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).getMessageBodies(unrenderedIds, ChatMessagePresenter.this);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}
	
	/**
	 * Clears the unread count for this conversation; runs on restore and on every resume, and does
	 * nothing without a conversation.
	 */
	private void loadConversationInfo() {
		if (conversation!=null){
			ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).clearUnreadByTarget(conversation.getTargetId(), conversation.getChatType());
		}
	}
	
	/**
	 * A null message shows no dialog.
	 */
	public void showCopyDialog(InstantMessage message) {
        if (message != null) {
            Dialog copyMenuDialog = buildCopyDialog(message);
            copyMenuDialog.show();
        }
    }

    /**
     * The dialog is built once and reused; selectedMessage is updated on each call so the copy
     * item always copies the message last passed in, and the title is refreshed to its author.
     */
    private Dialog buildCopyDialog(InstantMessage message) {
    	selectedMessage = message;
        if (copyDialog == null) {
        	copyDialog = new AlertDialog.Builder(getContext()).setItems(new String[] { getContext().getString(R.string.copy_text)}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ClipboardManager clpboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clpboard.setText(selectedMessage.getMessage());
                        }
                    }).create();
        }

        copyDialog.setTitle(message.getAuthorName());
        return copyDialog;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		loadConversationInfo();
		// History starts here only if no history loader exists yet; remove before add so repeated
		// resumes do not stack registrations.
		if (historyLoader == null) {
			if (WebSocketManager.getInstance().isConnected()) {
				loadHistory(0, LoadDir.LOAD_FUTURE);
			} else {
				WebSocketManager.getInstance().removeListener(this);
				WebSocketManager.getInstance().addListener(this);
			}
		}
	}

	      /**
	       * Captures the image URL or the text according to the static imageMode, then inflates a
	       * popup above the view when its top is below y = 80 px, below it when more than 48 dp
	       * remain under it, and otherwise centred. For a view at y = 300 on a density-3 screen,
	       * btnHeight is 144 px and the popup opens at y = 156.
	       */
	      public void showPopupMenu(Context context, View v, InstantMessage message, boolean isRigth){
			if (context != null && v != null && message != null){
				    currentMessage = message;
					if (imageMode) {
						imageUrl = message.getImageUrl();
						
					} else {
						copyText=message.getMessage();
					}
					
				int[] location = new int[2];     
				//获取在整个屏幕内的绝对坐标    
				v.getLocationOnScreen(location);     
				int btnHeight = (int) ScreenUtils.dpToPx(48, context);
					
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					int [] screenSize = ScreenUtils.getScreenSize(context);
						
					View popupwindow_view;
					if (location[1] > 80) {
						popupwindow_view = inflater.inflate(R.layout.chat_view_copy_paste_pop, null);
						
					} else if (screenSize[1] - (v.getHeight() + location[1])> btnHeight){
						popupwindow_view = inflater.inflate(R.layout.chat_view_copy_paste_pop_down, null);
						
					} else {
						popupwindow_view = inflater.inflate(R.layout.chat_view_copy_paste_pop, null);
					}
						
					copyButton = (TextView) popupwindow_view.findViewById(R.id.tv_copy);
					translateButton = (TextView) popupwindow_view.findViewById(R.id.tv_translate);
					saveButton = (TextView) popupwindow_view.findViewById(R.id.tv_save);
					resendLayout = (RelativeLayout) popupwindow_view.findViewById(R.id.rl_resend);
					
					divider = (TextView) popupwindow_view.findViewById(R.id.line_2);
					
					// A new popup and new button references are made on every call, so the menu
					// listener always acts on the latest popup.
					popupWindow = new PopupWindow(popupwindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					popupWindow.setFocusable(true);//解决没焦点的问题
					popupWindow.setOutsideTouchable(true);
					// A background drawable is set so outside touches can dismiss the popup.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置PopupWindow弹出窗体的背景
					
					copyButton.setOnClickListener(menuClickListener);
					translateButton.setOnClickListener(menuClickListener);
					saveButton.setOnClickListener(menuClickListener);
					resendLayout.setOnClickListener(menuClickListener);
					
					// When isRigth is false, resend is shown and the save button becomes delete.
					// Otherwise resend is hidden; text mode hides save and its divider and
					// restyles forward as the last button, and image mode shows save labelled for
					// saving.
					if (!isRigth) {
						resendLayout.setVisibility(View.VISIBLE);
						saveButton.setVisibility(View.VISIBLE);
						saveButton.setText("删除");
						
					} else {
						resendLayout.setVisibility(View.GONE);
						if (!imageMode) {
							saveButton.setVisibility(View.GONE);
							divider.setVisibility(View.GONE);
							translateButton.setBackground(context.getResources().getDrawable(R.drawable.pop_right));
							translateButton.setPadding((int) ScreenUtils.dpToPx(20, context), 0, (int) ScreenUtils.dpToPx(20, context), 0);
						} else {
							translateButton.setBackground(context.getResources().getDrawable(R.color.pop_bg));
							saveButton.setVisibility(View.VISIBLE);
							divider.setVisibility(View.VISIBLE);
							saveButton.setText("保存");
						}
					}
						
					// Placement follows the same three cases as the layout choice above, so the
					// arrow layout matches the position.
					if (location[1] > 80) {
						popupWindow.showAtLocation(v, Gravity.TOP|Gravity.LEFT, location[0], location[1] - btnHeight);
					} else if (screenSize[1] - (v.getHeight() + location[1]) > btnHeight) {
						popupWindow.showAsDropDown(v);
					} else {
						popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
					}
				}
			}
        
			/**
			 * Opens the forward screen with the home source type and a slide-from-right
			 * transition.
			 */
			public void openForward() {
				Intent intent = new Intent(getContext(), ActSolviniaChatForward.class);
				intent.putExtra("type", ActSolviniaChatForward.SOURCE_TYPE.FORWORD_HOME);
				getFragment().startActivity(intent);
	    	  	getFragment().getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
		}
		   
}
