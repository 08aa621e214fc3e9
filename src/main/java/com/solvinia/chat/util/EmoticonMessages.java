/*
 * Converts chat text to and from emoticon form using the tables in EmoticonRegistry. A single
 * bracket pattern finds tokens such as "[smile]". For display, toSpannable lays matching drawables
 * over the text as ImageSpans. For sending, splitToMsgItems breaks the text into text, emoticon
 * and gif items, buildMessage wraps such item lists in an outgoing Message from the current user,
 * and fromInstantMessage maps each InstantMessage type onto one of those builders.
 */
package com.solvinia.chat.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.bean.chat.MsgContact;
import com.solvinia.chat.bean.chat.MsgItem;
import com.huhoochat.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 表情消息的封装和解析
 */
public class EmoticonMessages {

	/**
	 * Matches '[', then one or more characters that are none of '[', ']', '|' or '^', then ']'. So
	 * "a[b]c" yields "[b]", and "[[x]" yields only "[x]". The brackets are part of group(), and
	 * group() is what the lookups compare against.
	 */
	private static Pattern emoticonPattern = Pattern.compile("\\[([^\\[|^\\]]+)\\]");

	/**
	 * 解析短消息中的表情
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            表情对应的文字
	 * @param span
	 *            {@link SpannableString}
	 * @param smallIcon
	 *            是否显示小图标
	 * @return 解析后的spannable
	 */
	public static SpannableString toSpannable(
			String text, Context context, SpannableString span, boolean smallIcon) {
		
		// Empty or null text gives a fresh empty span and drops any span that was passed in.
		if (TextUtils.isEmpty(text)) {
			span = new SpannableString("");
		} else {
			// A span passed in is reused and gets the image spans added to it; the offsets come
			// from text, so that span must hold the same text.
			if (null == span){
				span = new SpannableString(text);
			}
			applyEmoticons(context, text, span, smallIcon);
		}
		return span;
	}

	/**
	 * Each match is looked up through a probe Emoticon that carries only the matched text, and
	 * List.indexOf compares it by Emoticon.equals. An unknown token keeps resId -1, and a resId of
	 * 0 is also skipped, so only known emoticons get a span and every other token stays as plain
	 * text. Gif names are not looked up here.
	 */
	private static void applyEmoticons(Context context, String text,
			SpannableString span, boolean smallIcon) {

		Matcher matcher = emoticonPattern.matcher(text);
		while (matcher.find()) {
			Emoticon emoticon = new Emoticon(null, matcher.group(), -1);
			int index = EmoticonRegistry.emoticonList.indexOf(emoticon);
			if (index != -1) {
				emoticon = EmoticonRegistry.emoticonList.get(index);
			}
			int drawableId = emoticon.getResId();
			if (drawableId != 0 && drawableId != -1) {
				ImageSpan imgSpan = createResourceSpan(context, drawableId,
						smallIcon);
				// SPAN_EXCLUSIVE_EXCLUSIVE covers exactly the bracketed token, so the drawable is
				// shown in its place while the underlying characters stay unchanged.
				span.setSpan(imgSpan, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	/**
	 * Looks the token up in gifList only and returns null when the token is unknown or the
	 * resource cannot be read, so callers must handle null.
	 */
	public static GifDrawable loadGif(String msg) {
		Emoticon emotion = new Emoticon(null, msg, -1);
		int index = EmoticonRegistry.gifList.indexOf(emotion);
		if (index != -1) {
			Emoticon emoticon = EmoticonRegistry.gifList.get(index);
			try {
				GifDrawable gifDrawable = new GifDrawable(AppContextHolder.getContext().getResources(), emoticon.getResId());
				gifDrawable.setFilterBitmap(true);
				return gifDrawable;
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static ImageSpan createResourceSpan(Context context, int resId,
			boolean smallIcon) {

		Drawable sticker = context.getResources().getDrawable(resId);
		return createDrawableSpan(context, sticker, smallIcon);
	}

	/**
	 * Sets square bounds from one of two dimension resources, so a 20px dimension gives a 20x20
	 * drawable. The drawable passed in is changed in place.
	 */
	public static ImageSpan createDrawableSpan(Context context,
			Drawable drawable, boolean smallIcon) {

		int size = (smallIcon ? context.getResources().getDimensionPixelSize(
				R.dimen.in_text_emoticons_small) : context.getResources()
				.getDimensionPixelSize(R.dimen.in_text_emoticons));
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable);
	}

	/**
	 * 将短消息转换为message item集合
	 * <p>
	 * 如果短消息中包含表情，根据表情分割短消息，表情部分为单独的表情项
	 * </p>
	 * 
	 * @param emoticonText
	 *            短消息
	 * @param valueType
	 *            文本部分的消息项类型
	 * @return 解析后的集合
	 */
	public static List<MsgItem> splitToMsgItems(String emoticonText,
			byte valueType) {
		
		List<MsgItem> messageItems = new ArrayList<MsgItem>();
		Matcher matcher = emoticonPattern.matcher(emoticonText);
		// offset marks the end of the last known token consumed; any text between it and the next
		// known token becomes a text item.
		int offset = 0;
		MsgItem messageItem;
		while (matcher.find()) {
			boolean hasEmoticon = false;
			Emoticon emoticon = new Emoticon(null, matcher.group(), -1);
			int index = EmoticonRegistry.emoticonList.indexOf(emoticon);
			if (index != -1) {
				emoticon = EmoticonRegistry.emoticonList.get(index);
				// 3：表情
				messageItem = new MsgItem(3,
						emoticon.getCode());
				messageItem.setCount((byte) 1);
				messageItems.add(messageItem);
				hasEmoticon = true;
			} else {
				// Gif tokens are tried only when the token is not a normal emoticon.
				index = EmoticonRegistry.gifList.indexOf(emoticon);
				if (index != -1) {
					emoticon = EmoticonRegistry.gifList.get(index);
					// 5：gif
					messageItem = new MsgItem(5, emoticon.getCode());
					messageItem.setCount((byte) 1);
					messageItems.add(messageItem);
					hasEmoticon = true;
				}
			}

			// The text before the token is inserted just ahead of the emoticon item added a moment
			// earlier, which keeps the order. For "hi[a]yo" with "[a]" known, the emoticon at 2..5
			// is added, "hi" is inserted before it, offset becomes 5, and the tail step adds "yo",
			// giving text, emoticon, text. An unknown token leaves offset unchanged, so it stays
			// inside the surrounding text.
			if (hasEmoticon) {
				int matcherStart = matcher.start();
				int patchLength = matcherStart - offset;
				if ((patchLength) != 0) {
					messageItem = new MsgItem(valueType,
							emoticonText.substring(offset, matcherStart));
					messageItem.setCount((byte) 1);
					int idx = messageItems.size() - 1;
					messageItems.add(idx, messageItem);
				}
				offset = matcher.end();
			}
		}

		// Empty text gives an empty list, and text with no known tokens gives one text item.
		if (offset < emoticonText.length()) {
			messageItem = new MsgItem(valueType, emoticonText.substring(offset,
					emoticonText.length()));
			messageItems.add(messageItem);
		}

		return messageItems;
	}

	/**
	 * 生成消息体
	 * 
	 * @param targetId
	 *            目标接收人或群组id
	 * @param targetType
	 *            目标类型
	 * @param msgItemList
	 *            消息体
	 * @param msgId
	 *            消息id
	 * @param msgTime
	 *            发送时间
	 * @return 消息对象
	 */
	public static Message buildMessage(long targetId, int targetType,
			List<MsgItem> msgItemList, Long msgId, Long msgTime) {
		// The sender is the logged-in user with contactor type 1, and it is both author and
		// from-contactor. The receiver carries targetId with targetType, which ChatActions passes
		// as 2 for a group or 1 for a single chat.
		MsgContact sender = new MsgContact();
		sender.setContactorType(1);
		sender.setId(UserSession.getInstance().getUserId());

		MsgContact receiver = new MsgContact();
		receiver.setId(targetId);
		receiver.setContactorType(targetType);

		Message message = new Message();
		message.setAuthor(sender);
		message.setToContactor(receiver);
		message.setFromContactor(sender);
		message.setAuthorTerminal(3);

		// An explicit msgTime is kept. Otherwise the stamp is local time plus the session's server
		// time offset, so local 1000 with an offset of 50 gives 1050.
		if (msgTime != null) {
			message.setStamp(msgTime);
		} else {
			message.setStamp(System.currentTimeMillis()
					+ UserSession.getInstance().getServerTimeOffset());
		}
		// Without msgId, the id is drawn from a Random seeded with the current time and then
		// negated.
		if (msgId != null) {
			message.setId(msgId);
		} else {
			message.setId(-(new Random(System.currentTimeMillis())
					.nextInt((Integer.MAX_VALUE - 1)) + 100));
		}
		message.setMsgFragList(msgItemList);
		return message;
	}

	public static Message buildMessage(long targetId, int targetType,
			MsgItem msgItem, Long msgId, Long msgTime) {
		// Collections.singletonList cannot be changed, so adding fragments to this message's list
		// later throws UnsupportedOperationException.
		return buildMessage(targetId, targetType,
				Collections.singletonList(msgItem), msgId, msgTime);
	}

	public static Message buildMessage(long targetId, int targetType,
			String emoticonText, Long msgId, Long msgTime) {
		// Text parts get item type 1 by default.
		return buildMessage(targetId, targetType, emoticonText,
				(byte) 1, msgId, msgTime);
	}

	public static Message buildMessage(long targetId, int targetType,
			String emoticonText, byte valueType, Long msgId, Long msgTime) {
		return buildMessage(targetId, targetType,
				splitToMsgItems(emoticonText, valueType), msgId, msgTime);
	}

	/**
	 * 将即时消息转换为服务器消息
	 * 
	 * @param instantMessage
	 *            即时消息
	 * @return 服务器消息
	 */
	public static Message fromInstantMessage(InstantMessage instantMessage) {
		// Types not listed fall to default, which returns a blank Message with no target or items.
		Message result = new Message();
		switch (instantMessage.getMessageType()) {
		// TEXT and GIF both go through text splitting, so gif tokens in the text become type 5
		// items.
		case TEXT:
		case GIF:
			result = EmoticonMessages.buildMessage(instantMessage.getTo(),
					instantMessage.getChatType(),
					instantMessage.getMessage(),
					instantMessage.getMessageId(), null);
			break;
		case VIOCE:
			MsgItem msgItem = new MsgItem(4,instantMessage.getVoiceUrl());
			// The duration is narrowed to int.
			msgItem.setVoiceDuration((int) instantMessage.getVoiceDuration());
			result = EmoticonMessages.buildMessage(instantMessage.getTo(),
					instantMessage.getChatType(), msgItem, instantMessage.getMessageId(),null);
			break;
		case IMAGE:
			MsgItem msgItemImg = new MsgItem(2,instantMessage.getImageUrl());
			result = EmoticonMessages.buildMessage(instantMessage.getTo(),
					instantMessage.getChatType(), msgItemImg,
					instantMessage.getMessageId(), null);
			break;
		default:
			break;
		}
		return result;
	}
}
