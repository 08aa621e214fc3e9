/*
 * Chat module configuration for the app's processor registry. It opens the per-account
 * ChatConnection database, maps push message type bytes to the chat handler classes, and adds
 * upload tasks to the HTTP dispatcher. It also starts and stops the push connection by sending
 * commands to SolviniaBaiduPushService. onStart and onStop are the only callers of the two private
 * push helpers.
 */
package com.solvinia.chat.config;

import android.content.Context;
import android.content.Intent;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.http.client2.RequestDispatcher;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.http.request.MessageAttachmentUploadTask;
import com.solvinia.chat.http.request.UploadFileTask;
import com.solvinia.chat.http.request.UserAvatarUploadTask;
import com.solvinia.chat.message.ChatConnection;
import com.solvinia.chat.processor.CorpProcessor;
import com.solvinia.chat.processor.GroupProcessor;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.processor.RosterProcessor;
import com.solvinia.chat.processor.RosterRequestProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.service.SolviniaBaiduPushService;

import java.util.Map;

public class ChatAppConfig extends ProcessorRegistry {
	@Override
	public DatabaseHelper openDatabase(Context context, String accountId) {
		// Opens one ChatConnection database for each account id.
		return new ChatConnection(context, accountId);
	}

	@Override
	protected void registerProcessors(Map<Byte, Class<? extends PushHandler>> registry) {
		// The base entries are registered first, so a put below with the same key replaces the
		// base handler.
		super.registerProcessors(registry);
		// message type -> processor
		registry.put((byte) 2, UserInfoProcessor.class);
		registry.put((byte) 16, MessageProcessor.class);

		registry.put((byte) 64, CorpProcessor.class);
		registry.put((byte) 89, GroupProcessor.class);

		registry.put((byte) -122, RosterRequestProcessor.class);
		registry.put((byte) -118, RosterRequestProcessor.class);
		
		registry.put((byte) -124, RosterProcessor.class);
		
		registry.put((byte) 35, UserInfoProcessor.class);
	}

	@Override
	public RequestDispatcher createHttpClient() {
		// Extends the dispatcher built by the base class, not a new one, so base handlers stay
		// registered.
		RequestDispatcher exchange = super.createHttpClient();
		exchange.registerMsgHandler(new MessageAttachmentUploadTask());
		exchange.registerMsgHandler(new UserAvatarUploadTask());
		exchange.registerHandler(new UploadFileTask());
		
		return exchange;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isActive() {
		return true;
	}
	
	@Override
	public void onStart() {
		startPushConnection();
	}
	
	/**
	 * 停止
	 */
	@Override
	public void onStop() {
		stopPushConnection();
	}
	
	/**
	 * Start and stop send the same service intent and differ only in the action string. Both use
	 * startService, so stopping is also delivered as a command to the running service. The
	 * "switch_jpush" key matches IntentExtras.SWITCH_JPUSH.
	 */
	private void startPushConnection() {
		Intent jpush = new Intent(AppContextHolder.getContext(), SolviniaBaiduPushService.class);
		jpush.setAction("com.solvinia.android.action_start_ws_connect");
		jpush.putExtra("switch_jpush", true);
		AppContextHolder.getContext().startService(jpush);
	}
	
	private void stopPushConnection() {
		Intent jpush = new Intent(AppContextHolder.getContext(), SolviniaBaiduPushService.class);
		jpush.setAction("com.solvinia.android.action_stop_ws_connect");
		jpush.putExtra("switch_jpush", true);
		AppContextHolder.getContext().startService(jpush);
	}
}
