/*
 * Models one chat entry for display and builds it from two sources. readFromCursor turns a
 * database row into one object. transformFromDBMessage turns a ChatMessage into a list that may
 * hold several entries. Both paths decode the stored buffer into a MsgBody and walk its items,
 * mapping each item type code to a MessageType, a summary text and media fields such as image,
 * voice or file data. Flags for group, sent, notice and sending are derived from chatType,
 * direction and messageId rather than stored.
 */
package com.solvinia.chat.bean;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.serial.ProtoSerializer;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.chat.bean.chat.MsgBody;
import com.solvinia.chat.bean.chat.MsgFile;
import com.solvinia.chat.bean.chat.MsgItem;
import com.solvinia.chat.bean.group.GroupChangedMessage;
import com.solvinia.chat.bean.group.GroupChangedNotification;
import com.solvinia.chat.message.ChatMessage;
import com.solvinia.chat.util.Emoticon;
import com.solvinia.chat.util.EmoticonRegistry;
import com.solvinia.common.util.ViewUtil;
import com.huhoochat.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 会话信息
 * com.solvinia.chat.bean.InstantMessage
 */
public class InstantMessage extends BaseBeanDB implements Serializable {

	private static final long serialVersionUID = 8989748250991524034L;

	public static String TAG = "InstantMessage";

	public static String IMAGE_PRE = "img/";

	/**
	 * A messageId of exactly -1 marks a roster notice row; readFromCursor then uses the raw buffer
	 * as plain text instead of decoding it.
	 */
	public static final int ID_REOSTER_NOTICE = -1;
	/**
	 * isSending returns true only for ids below this bound, so -101 counts as sending but -100 and
	 * -1 do not.
	 */
	public static final int ID_LOCAL_MIN = -100;

	/**
	 * Set while parsing items: NONE for an empty body, TEXT by default, otherwise the type of the
	 * last media item seen.
	 */
	private MessageType messageType;

	public enum MessageType {
		NONE, TEXT, GIF, IMAGE, VIOCE, FILE, TIME, BROADCAST,
	}

	private long messageId;
	
	/**
	 * isGroupMessage treats the value 2 as a group chat; any other value is not a group.
	 */
	private int chatType;//会话类型（群聊，私聊等分类）

	private String message;

	private long authorId;// 发送这个会话的UserID

	private int authoTerminal;

	private String authorName;

	private String authorAvatar;

	private long time;

	private String imageUrl;

	private String voiceUrl;

	private long voiceDuration;

	// file
	private String fileName;

	private String fileUrl;

	private long fileSize;

	private boolean noUserInfo;// 认为改用户不存在

	/**
	 * isSendMessage treats 0 as sent by this side; every other value counts as received.
	 */
	private int direction;// 消息发送和接收

	private long from;

	private long to;

	@Override
	public BaseBeanDB readFromCursor(Cursor cursor) {
		// Fills a fresh instance, so the receiver only acts as a row factory and is left
		// unchanged.
		return readFromCursor(cursor, new InstantMessage());
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public long getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(long voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public boolean isNoUserInfo() {
		return noUserInfo;
	}

	public void setNoUserInfo(boolean noUserInfo) {
		this.noUserInfo = noUserInfo;
	}

	public long getAuthorId() {
		return authorId;
	}

	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public int getAuthoTerminal() {
		return authoTerminal;
	}

	public void setAuthoTerminal(int authoTerminal) {
		this.authoTerminal = authoTerminal;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	// 2: 群聊
	@JsonIgnore
	public boolean isGroupMessage() {
		return chatType == 2;
	}

	// 0: 发送的消息
	@JsonIgnore
	public boolean isSendMessage() {
		return this.direction == 0;
	}

	@JsonIgnore
	public boolean isNoticeMessage() {
		return this.getMessageId() == ID_REOSTER_NOTICE;
	}

	@JsonIgnore
	public boolean isSending() {
		return this.getMessageId() < ID_LOCAL_MIN;
	}

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public long getTo() {
		return to;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * 从数据库读取ChatMessage，组合成InstantMessage。
	 */
	public BaseBeanDB readFromCursor(Cursor cursor, InstantMessage instantMessage) {
		int index;
		String workerName = null;
		// Each column is looked up by name and skipped when absent (index -1), so the reader works
		// on queries that select only some columns; absent fields keep their defaults.
		index = cursor.getColumnIndex("_id");
		if (index != -1) {
			instantMessage.setMessageId(cursor.getLong(index));
		}

		index = cursor.getColumnIndex("_chat_type");
		if (index != -1) {
			instantMessage.setChatType(cursor.getInt(index));
		}
		
		index = cursor.getColumnIndex("_from");
		if(index != -1) {
			instantMessage.setFrom(cursor.getLong(index));
		}
		
		index = cursor.getColumnIndex("_to");
		if(index != -1) {
			instantMessage.setTo(cursor.getLong(index));
		}

		index = cursor.getColumnIndex("_author_id");
		if (index != -1) {
			instantMessage.setAuthorId(cursor.getLong(index));
		}

		index = cursor.getColumnIndex("_author_terminal");
		if (index != -1) {
			instantMessage.setAuthoTerminal(cursor.getInt(index));
		}

		index = cursor.getColumnIndex("_stamp");
		if (index != -1) {
			instantMessage.setTime(cursor.getLong(index));
		}

		// The display name falls back in order through worker name, real name, nickname and
		// account. Each step runs only if the value so far is null or empty, and an account value
		// goes through ViewUtil.maskPhone before use.
		index = cursor.getColumnIndex("_worker_name");
		if (index != -1) {
			workerName = cursor.getString(index);
		}
		if (TextUtils.isEmpty(workerName)) {
			index = cursor.getColumnIndex("_real_name");
			if (index != -1) {
				workerName = cursor.getString(index);
			}
			if (TextUtils.isEmpty(workerName)) {
				index = cursor.getColumnIndex("_nick_name");
				if (index != -1) {
					workerName = cursor.getString(index);
				}
				if (TextUtils.isEmpty(workerName)) {
					index = cursor.getColumnIndex("_account");
					if (index != -1) {
						workerName = cursor.getString(index);
						if (workerName != null) {
							workerName = ViewUtil.maskPhone(workerName);
						}
					}
				}
			}
		}

		// 防止暂时取不到用户数据时，会话界面中显示的用户名字默认化
		workerName = TextUtils.isEmpty(workerName) ? AppContextHolder.getContext().getString(R.string.name_default_format, instantMessage.getAuthorId()) : workerName;
		// The default name is formatted with getAuthorId, which is why _author_id is read before
		// the name chain.
		instantMessage.setAuthorName(workerName);

		index = cursor.getColumnIndex("_user_id");
		if (index != -1) {
			// noUserInfo is true when _user_id holds null in this row.
			instantMessage.setNoUserInfo(cursor.getString(index) == null);
		}

		index = cursor.getColumnIndex("_avatar");
		if (index != -1) {
			instantMessage.setAuthorAvatar(cursor.getString(index));
		}

		index = cursor.getColumnIndex("_direction");
		if (index != -1) {
			instantMessage.setDirection(cursor.getInt(index));
		}

		index = cursor.getColumnIndex("_message_buf");
		String msgbuf = null;
		try {
			if (index != -1) {
				msgbuf = cursor.getString(index);
				// This test relies on _id having been read first. Notice rows keep plain text in
				// _message_buf, while all other rows hold an encoded MsgBody.
				if (instantMessage.isNoticeMessage()) {// broadcast like roster noti
					instantMessage.setMessage(msgbuf);
					instantMessage.setMessageType(MessageType.TEXT);
				} else {
					MsgBody body = ProtoSerializer.fromEncodedString(msgbuf, MsgBody.class);
					if (body != null) {
						// A null body leaves messageType and message unset rather than NONE.
						parseMessageItems(body.getMsgItemList(), instantMessage);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any decoding or parsing failure drops the whole row, so callers get null instead of
			// a partly filled object and must handle it.
			return null;
		}

		return instantMessage;
	}

	/**
	 * 排列属性组成业务对象
	 */
	public static void parseMessageItems(List<MsgItem> items, InstantMessage instantMessage) {
		// A null or empty list yields type NONE and leaves message unset.
		if (items == null || items.isEmpty()) {
			instantMessage.setMessageType(MessageType.NONE);
			return;
		}
		// TEXT is the default, and every later media item overwrites it. For example, the items
		// text, image, voice end as VIOCE.
		instantMessage.setMessageType(MessageType.TEXT);

		// All items are flattened into one summary string: text is kept as-is, and media items add
		// a localized placeholder.
		StringBuilder builder = new StringBuilder();
		Emoticon emoticon;
		for (MsgItem item : items) {
			switch (item.getItemType()) {
			case 1:// 文本
				builder.append(item.getData());
				break;
			case 2:// 图片
				instantMessage.setMessageType(MessageType.IMAGE);
				builder.append(AppContextHolder.getContext().getString(R.string.message_image));
				instantMessage.setImageUrl(item.getData());

				Log.i("sendimg", item.getData());

				break;
			case 3:// 表情
				// Emoticon codes missing from the registry add nothing. A known code appends its
				// text getCount times, so a count of 3 appends it three times.
				emoticon = EmoticonRegistry.emoticonMap.get(item.getData());
				if (emoticon != null) {
					for (int i = 0; i < item.getCount(); i++) {
						builder.append(emoticon.getText());
					}
				}

				break;
			case 4:// 语音
				instantMessage.setMessageType(MessageType.VIOCE);
				builder.append(AppContextHolder.getContext().getString(R.string.message_voice));
				instantMessage.setVoiceUrl(item.getData());
				instantMessage.setVoiceDuration(item.getVoiceDuration());
				break;
			case 5:// GIF
				instantMessage.setMessageType(MessageType.GIF);
				// An unknown GIF code still sets the type to GIF but appends no text.
				Emoticon gifEmoticon = EmoticonRegistry.gifMap.get(item.getData());
				if (gifEmoticon != null) {
					builder.append(gifEmoticon.getText());
				}
				break;
			case 6:// 文件
				instantMessage.setMessageType(MessageType.FILE);
				builder.append(AppContextHolder.getContext().getString(R.string.message_file));
				// The item data is JSON for a MsgFile; its name, size and URL are copied onto the
				// entry.
				MsgFile msgFileItems = JsonUtil.fromJson(item.getData(), MsgFile.class);
				instantMessage.setFileName(msgFileItems.getFileName());
				instantMessage.setFileSize(msgFileItems.getFileSize());
				instantMessage.setFileUrl(msgFileItems.getFileUrl());
				break;
			case 7:// 群成员变更通知
				instantMessage.setMessageType(MessageType.BROADCAST);
				GroupChangedMessage groupMessage = JsonUtil.fromJson(item.getData(), GroupChangedMessage.class);
				if (groupMessage != null) {
					// Only the Removed and Create change types append text. Other types leave the
					// type as BROADCAST with nothing added.
					if (groupMessage.getType() == GroupChangedNotification.GroupChangedType_Removed) {// 成员退出
						builder.append(AppContextHolder.getContext().getString(R.string.message_member_exit, groupMessage.getMessage()));
					} else if (groupMessage.getType() == GroupChangedNotification.GroupChangedType_Create) {// 成员加入
						builder.append(AppContextHolder.getContext().getString(R.string.message_member_enter, groupMessage.getMessage()));
					}
				}
				break;
			case -1:// 服务器广播
				instantMessage.setMessageType(MessageType.BROADCAST);
				builder.append(item.getData());
				break;
			}
		}

		instantMessage.setMessage(builder.toString());
	}

	/**
	 * 转换聊天消息db实例为会话信息。
	 */
	public static List<InstantMessage> transformFromDBMessage(final ChatMessage message) {
		List<InstantMessage> list = new ArrayList<InstantMessage>();
		// A pending message becomes one TEXT entry holding the raw buffer, without decoding or
		// header fields. Any other message is split into display entries.
		if (message.isPending()) {
			InstantMessage instantMessage = new InstantMessage();
			instantMessage.setMessage(message.getMessageBuf());
			instantMessage.setMessageType(MessageType.TEXT);
			list.add(instantMessage);
		} else {
			list.addAll(preParseMessageItems(message));
		}

		return list;
	}

	/**
	 * 转换聊天消息db实例为会话信息。
	 */
	private static List<InstantMessage> preParseMessageItems(final ChatMessage message) {

		// Unlike parseMessageItems, this splits one stored message into several entries that all
		// share its header fields. Consecutive text and emoticon items merge into one TEXT entry,
		// and each other item becomes its own entry. For example, text, emoticon, image, text
		// yields TEXT, IMAGE, TEXT.
		List<InstantMessage> list = new ArrayList<InstantMessage>();
		final String msgBuf = message.getMessageBuf();
		MsgBody msgBody = new MsgBody();
		Emoticon emoticon;
		try {
			msgBody = ProtoSerializer.fromEncodedString(msgBuf, MsgBody.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a null decoder result ends early with an empty list. If decoding throws, msgBody
		// keeps the freshly built instance and that instance's item list is walked instead.
		if (msgBody == null) {
			return list;
		}
		final List<MsgItem> items = msgBody.getMsgItemList();
		StringBuilder textBuilder = new StringBuilder();
		// isStringAdd tracks whether textBuilder holds an open text run. That run must be flushed
		// as a TEXT entry before any non-text entry so entries keep item order.
		boolean isStringAdd = false;
		for (MsgItem item : items) {
			switch (item.getItemType()) {
			case 1:// 文本
				if (!isStringAdd) {
					isStringAdd = true;
					// A new builder starts each run so that text after a media item is not joined
					// with earlier text.
					textBuilder = new StringBuilder();
				}
				textBuilder.append(item.getData());
				break;
			case 2:// 图片
				if (isStringAdd) {
					InstantMessage instantMessage = preConstructFromDBMessage(message);
					instantMessage.setMessage(textBuilder.toString());
					instantMessage.setMessageType(MessageType.TEXT);
					list.add(instantMessage);
					isStringAdd = false;
				}
				InstantMessage instantMessage = preConstructFromDBMessage(message);
				instantMessage.setMessageType(MessageType.IMAGE);
				instantMessage.setImageUrl(item.getData());
				// Here the placeholder is a fixed literal, whereas parseMessageItems uses a string
				// resource.
				instantMessage.setMessage("[图片]");
				Log.i("sendimg", item.getData());
				list.add(instantMessage);

				break;
			case 3:// 表情
				if (!isStringAdd) {
					isStringAdd = true;
					textBuilder = new StringBuilder();
				}
				emoticon = EmoticonRegistry.emoticonMap.get(item.getData());
				if (emoticon != null) {
					for (int i = 0; i < item.getCount(); i++) {
						textBuilder.append(emoticon.getText());
					}
				}

				break;
			case 4:// 语音
				if (isStringAdd) {
					instantMessage = preConstructFromDBMessage(message);
					instantMessage.setMessage(textBuilder.toString());
					instantMessage.setMessageType(MessageType.TEXT);
					list.add(instantMessage);
					isStringAdd = false;
				}
				instantMessage = preConstructFromDBMessage(message);
				instantMessage.setMessageType(MessageType.VIOCE);
				instantMessage.setVoiceUrl(item.getData());
				instantMessage.setVoiceDuration(item.getVoiceDuration());
				instantMessage.setMessage("[语音]");
				list.add(instantMessage);
				break;
			case 5:// GIF
				if (isStringAdd) {
					instantMessage = preConstructFromDBMessage(message);
					instantMessage.setMessageType(MessageType.TEXT);
					instantMessage.setMessage(textBuilder.toString());
					list.add(instantMessage);
					isStringAdd = false;
				}
				instantMessage = preConstructFromDBMessage(message);
				instantMessage.setMessageType(MessageType.GIF);
				Emoticon gifEmoticon = EmoticonRegistry.gifMap.get(item.getData());
				if (gifEmoticon != null) {
					// An unknown GIF code still adds a GIF entry, but with no message text.
					instantMessage.setMessage(gifEmoticon.getText());
				}
				list.add(instantMessage);
				break;
			case 6:// 文件
				if (isStringAdd) {
					instantMessage = preConstructFromDBMessage(message);
					instantMessage.setMessage(textBuilder.toString());
					instantMessage.setMessageType(MessageType.TEXT);
					list.add(instantMessage);
					isStringAdd = false;
				}
				instantMessage = preConstructFromDBMessage(message);
				instantMessage.setMessageType(MessageType.FILE);
				// The item data is JSON for a MsgFile, whose name, size and URL are copied onto
				// the entry.
				MsgFile msgFileItems = JsonUtil.fromJson(item.getData(), MsgFile.class);
				instantMessage.setFileName(msgFileItems.getFileName());
				instantMessage.setFileSize(msgFileItems.getFileSize());
				instantMessage.setFileUrl(msgFileItems.getFileUrl());
				instantMessage.setMessage("[文件]");
				list.add(instantMessage);
				break;
			case 7:// 群成员变更通知
				if (isStringAdd) {
					instantMessage = preConstructFromDBMessage(message);
					instantMessage.setMessage(textBuilder.toString());
					instantMessage.setMessageType(MessageType.TEXT);
					list.add(instantMessage);
					isStringAdd = false;
				}
				instantMessage = preConstructFromDBMessage(message);
				instantMessage.setMessageType(MessageType.BROADCAST);
				GroupChangedMessage groupMessage = JsonUtil.fromJson(item.getData(), GroupChangedMessage.class);
				if (groupMessage != null) {
					// A change type other than Removed or Create still adds a BROADCAST entry, but
					// with no message text.
					if (groupMessage.getType() == GroupChangedNotification.GroupChangedType_Removed) {// 成员退出
						instantMessage.setMessage(AppContextHolder.getContext().getString(R.string.message_member_exit, groupMessage.getMessage()));
					} else if (groupMessage.getType() == GroupChangedNotification.GroupChangedType_Create) {// 成员加入
						instantMessage.setMessage(AppContextHolder.getContext().getString(R.string.message_member_enter, groupMessage.getMessage()));
					}
				}
				list.add(instantMessage);
				break;
			case -1:// 服务器广播
				if (isStringAdd) {
					instantMessage = preConstructFromDBMessage(message);
					instantMessage.setMessage(textBuilder.toString());
					instantMessage.setMessageType(MessageType.TEXT);
					list.add(instantMessage);
					isStringAdd = false;
				}
				instantMessage = preConstructFromDBMessage(message);
				instantMessage.setMessageType(MessageType.BROADCAST);
				// A server broadcast carries its display text directly in the item data.
				instantMessage.setMessage(item.getData());
				list.add(instantMessage);
				break;
			}
		}

		// Flushes a trailing text run so that text after the last media item, or a message made
		// only of text, is kept.
		if (isStringAdd) {
			InstantMessage instantMessage = preConstructFromDBMessage(message);
			instantMessage.setMessage(textBuilder.toString());
			instantMessage.setMessageType(MessageType.TEXT);
			list.add(instantMessage);
		}

		return list;
	}

	/**
	 * 构造简单的会话信息
	 */
	private static InstantMessage preConstructFromDBMessage(final ChatMessage message) {
		// Copies only header fields, and callers set the type, message and media fields. Here
		// noUserInfo comes from isAnonymous, while the cursor path derives it from a null
		// _user_id.
		InstantMessage instantMessage = new InstantMessage();
		instantMessage.setAuthorAvatar(message.getAvatar());
		instantMessage.setAuthorId(message.getAuthorId());
		instantMessage.setAuthorName(message.getName());
		instantMessage.setAuthoTerminal(message.getAuthorTerminal());
		instantMessage.setChatType(message.getChatType());
		instantMessage.setDirection(message.getDirection());
		instantMessage.setFrom(message.getFromId());
		instantMessage.setMessageId(message.getId());
		instantMessage.setNoUserInfo(message.isAnonymous());
		instantMessage.setTime(message.getStamp());
		instantMessage.setTo(message.getToId());
		instantMessage.setDirection(message.getDirection());
		return instantMessage;
	}
}
