/*
 * Sends text, voice or image messages to a list of user IDs, building one message per target. Each
 * message goes through MessageProcessor.updateMessage; voice and image messages also get a
 * one-file upload list passed to RequestDispatcher, so the same file is sent once per target. An
 * empty target list sends nothing.
 */
package com.solvinia.chat.ui.group;

import android.text.TextUtils;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.http.client2.RequestDispatcher;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.bean.UploadFile;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.bean.chat.MsgItem;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.ui.fragment.ForwardFragment;
import com.solvinia.chat.util.EmoticonMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageSender extends BaseController<ForwardFragment> {

	public void sendTexts(List<Long> targets, String message) {
		for (long userId : targets) {
			// A null or empty message is skipped for every target, so nothing at all is sent.
			if (!TextUtils.isEmpty(message)) {
				Message msg = EmoticonMessages.buildMessage(userId, InstantMessage.MessageType.TEXT.ordinal(), message, null, null);
				ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).updateMessage(msg, false);
			}
		}
	}

	public void sendVoices(List<Long> targets, String voicePath, long duration) {
		for (long userId : targets) {
			MsgItem msgItem = new MsgItem(4, voicePath);
			// The cast keeps only the low 32 bits, so a duration above Integer.MAX_VALUE wraps
			// around.
			msgItem.setVoiceDuration((int) duration);
			Message msg = EmoticonMessages.buildMessage(userId, InstantMessage.MessageType.VIOCE.ordinal(), msgItem, null, null);
			ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).updateMessage(msg, true);
			// The upload entry uses the same path and type number as the message item.
			UploadFile uFile = new UploadFile();
            uFile.setFilePath(voicePath);
            uFile.setFileType(4);
            List<Object> files = new ArrayList<Object>();
            files.add(uFile);
            RequestDispatcher.getInstance().send(msg, files);
		}
	}

	public void sendImages(List<Long> targets, File file) {
		for (long userId : targets) {
			// file must be non-null; its absolute path is used both for the message item and for
			// the upload.
			MsgItem msgItem = new MsgItem(2, file.getAbsolutePath());
            Message msg = EmoticonMessages.buildMessage(userId, InstantMessage.MessageType.IMAGE.ordinal(), msgItem, null, null);
            ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).updateMessage(msg, true);
            UploadFile uFile = new UploadFile();
            uFile.setFilePath(file.getAbsolutePath());
            uFile.setFileType(2);
            List<Object> files = new ArrayList<Object>();
            files.add(uFile);
            RequestDispatcher.getInstance().send(msg, files);
		}
	}

}
