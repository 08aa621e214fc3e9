package com.solvinia.common.util;

import android.content.Context;

import com.solvinia.android.util.Logger;
import com.huhoochat.R;
import com.google.protobuf.MessageLite;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.ByteArrayEntity;

import solvinia.protobuf.Phpframe.PBPHPFrame;
import solvinia.protobuf.Phpframe.PBPHPFrame.Cmd;

/**
 * Sends an attendance (kq) command: the request message is wrapped in a PBPHPFrame with its
 * command and posted as raw protobuf bytes to the check-in server. The reply bytes (a
 * PBPHPFrame too) go to the handler; ProtoUtils reads them.
 */
public class RequestSender {

	private static final String CONTENT_TYPE = "application/octet-stream";

	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	public static void send(Cmd cmd, MessageLite message, Context context, AsyncHttpResponseHandler handler) {
		PBPHPFrame frame = PBPHPFrame.newBuilder()
				.setCmd(cmd)
				.setBody(message.toByteString())
				.build();
		Logger.debug("protobuf", cmd + " " + message);
		String url = context.getResources().getString(R.string.check_in_root_url);
		httpClient.post(context, url, new ByteArrayEntity(frame.toByteArray()), CONTENT_TYPE, handler);
	}
}
