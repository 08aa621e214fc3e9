/*
 * Sends the text or image held in ChatMessagePresenter's static copy state to a contact or group,
 * and saves a downloaded chat image to the device. sendToContact asks the user to confirm, then
 * chooses image or text from imageMode and imageUrl, sends it through the shared MessageProcessor,
 * and opens the chat screen for that target. saveImage copies the file on a worker thread and
 * reports back through saveHandler on the thread that built the object.
 */
package com.solvinia.chat.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.chat.MsgItem;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.dialog.ConfirmListener;
import com.solvinia.chat.ui.dialog.MessageDialog;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.android.util.FileUtil;

/**
 * 聊天相关操作
 * 
 */
public class ChatActions {
	/**
	 * Used to show the confirm dialog, to start the chat screen and to find the save directory.
	 */
	private Context context;

	private static ChatActions instance;

	// 保存图片
	Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(AppContextHolder.getContext(), "已保存到手机", Toast.LENGTH_SHORT).show();
				Uri uri = Uri.parse("file://" + msg.obj.toString());
				AppContextHolder.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			} else
				Toast.makeText(AppContextHolder.getContext(), "图片保存失败!", Toast.LENGTH_SHORT).show();
		}
	};

	public ChatActions(Context context) {
		this.context = context;
	}

	/**
	 * Shows a dialog with targetName and "否"/"是" buttons, and nothing is sent unless the user
	 * confirms. targetId must not be null, because it is unboxed in the comparisons.
	 */
	public void sendToContact(final Long targetId, final String targetName, final boolean isGroup) {
		new MessageDialog(context, new ConfirmListener() {

			@Override
			public void onConfirm() {

				// Image mode is used only when imageUrl is also non-empty; otherwise the copied
				// text is sent, and sendPlainText does nothing when there is no copied text.
				if (ChatMessagePresenter.imageMode && ChatMessagePresenter.imageUrl != null && !ChatMessagePresenter.imageUrl.equals("")) {
					sendItemMessage(targetId, isGroup);
				} else {
					sendPlainText(targetId, isGroup);
				}
				// The chat screen opens only for a positive id and a non-empty name, whether or
				// not anything was sent.
				if (targetId > 0 && !targetName.isEmpty()) {
					Conversation conversation = new Conversation();
					// 2：群聊，1：单聊
					int type = isGroup ? 2 : 1;
					conversation.setChatType(type);
					conversation.setTargetId(targetId);
					// A group name is cut at its first '(', so "Team(12)" becomes "Team".
					if (isGroup)
						conversation.setTargetName(targetName.substring(0, targetName.indexOf("(")));
					else
						conversation.setTargetName(targetName);
					conversation.setGroupType(1);
					Intent intent = new Intent(context, ActSolviniaChat.class);
					intent.putExtra("conversation", conversation);
					// CLEAR_TOP removes any activities above an existing chat screen in the back
					// stack rather than adding another on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			}
		}, targetName, null, "否", "是").showDialog();

	}

	/**
	 * 发送文本消息
	 * 
	 * @param targetId
	 *            群id或联系人id
	 * @param isGroupChat
	 *            是否是群消息
	 */
	public void sendPlainText(Long targetId, boolean isGroupChat) {
		if (!TextUtils.isEmpty(ChatMessagePresenter.copyText)) {
			// A zero id means there is no target, so nothing is built or sent.
			if (targetId.longValue() == 0) {
				return;
			}
			// The text goes through EmoticonMessages, so bracketed emoticon names become separate
			// items; 2 marks a group target and 1 a single chat.
			com.solvinia.chat.bean.chat.Message message = EmoticonMessages.buildMessage(targetId.longValue(), isGroupChat ? 2 : 1,
					ChatMessagePresenter.copyText, null, null);
			MessageProcessor processor = ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class);
			processor.updateMessage(message, false);
		}
	}

	/**
	 * 发送图片消息
	 * 
	 */
	public void sendItemMessage(Long targetId, boolean isGroupChat) {
		if (targetId.longValue() == 0) {
			return;
		}
		// The image is sent as a single item of type 2 that carries the image URL.
		MsgItem item = new MsgItem(2, ChatMessagePresenter.imageUrl);
		com.solvinia.chat.bean.chat.Message message = EmoticonMessages.buildMessage(targetId.longValue(), isGroupChat ? 2
				: 1, item, null, null);

		MessageProcessor processor = ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class);
		processor.updateMessage(message, false);
	}

	/**
	 * 保存图片
	 */
	public void saveImage(final String imageName) {
		// The fetch runs on a new thread, and its result comes back through saveHandler. Names
		// that contain PhotoLoader.URL_PREFIX are skipped. Example: "a.jpg" is fetched from
		// downloadPath + "/img/a.jpg" and saved as "chatapp_<millis>.jpg" in the save directory.
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(imageName) && !imageName.contains(PhotoLoader.URL_PREFIX)) {
					String savePath = "img/" + imageName;
					FileUtil.copyFile(AppConfig.getDownloadPath() + (savePath.charAt(0) == '/' ? savePath : "/" + savePath), FileUtil.getSaveDir(context), "/chatapp_" + System.currentTimeMillis() + ".jpg",
							saveHandler);
				}
			}
		};
		new Thread(myRunnable).start();

	}

}
