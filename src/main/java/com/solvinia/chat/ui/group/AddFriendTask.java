/*
 * Sends a friend (roster) request built from the session user and the given fields, shows a
 * progress dialog, and when the reply carries a request id saves the request locally and closes
 * the screen with a result.
 */
package com.solvinia.chat.ui.group;

import android.content.Intent;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.roster.RosterRequest;
import com.solvinia.chat.processor.RosterRequestProcessor;
import com.solvinia.chat.ui.fragment.FriendRequestFragment;
import com.huhoochat.R;

public class AddFriendTask extends BaseController<FriendRequestFragment> {

	/**
	 * Kept from sendRequest until the reply, so the locally built request, not the parsed reply,
	 * is what gets saved.
	 */
	RosterRequest request;

	public void sendRequest(long userId, String remark, String group, String reason) {
		showDialogById(R.string.add_friend);
		request = new RosterRequest();
		request.setFromUserId(UserSession.getInstance().getUserId());
		request.setGroup(group);
		request.setRemark(remark);
		request.setToUserd(userId);
		request.setVerifyMessage(reason);
		ProcessorRegistry.getOrCreateProcessor(RosterRequestProcessor.class).sendRosterRequest(request, this);
	}

	@Override
	protected void onResponseReceived(Message2 response) throws Exception {
		super.onResponseReceived(response);
		dismissDialog();
		// An error reply carries no kept request (no rrid): the request is not saved and the screen stays.
		RosterRequest sent = JsonUtil.fromJson(response.getData(), RosterRequest.class);
		if (sent == null || sent.getRequestId() == 0) {
			handleNoResponse();
			return;
		}
		if (request != null) {
			ProcessorRegistry.getOrCreateProcessor(RosterRequestProcessor.class).save(request);
		}
		// An empty Intent is returned, so the caller only learns that the request went through.
		finishWithResult(new Intent());
	}

}
