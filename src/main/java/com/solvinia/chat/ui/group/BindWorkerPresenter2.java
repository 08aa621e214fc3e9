/*
 * Drives the bind-to-company screen by invite code. bindWorkerUser opens a progress dialog and
 * asks CorpProcessor to bind the session user, passing this presenter as the reply target.
 * onResponseReceived closes the dialog and reports the outcome with a toast. checkInviteCode
 * separately asks over HTTP whether the account has invite codes, and CheckInviteCodeHandler then
 * either fills the fragment with company names or hides its description.
 */
package com.solvinia.chat.ui.group;

import android.widget.Toast;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.CheckHasInviteCodeRes;
import com.solvinia.chat.bean.InviteCodeBean;
import com.solvinia.chat.bean.auth.BindWorkerUserRes;
import com.solvinia.chat.processor.CorpProcessor;
import com.solvinia.chat.ui.fragment.JoinCorpFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.util.List;

import org.apache.http.Header;

public class BindWorkerPresenter2 extends BaseController<JoinCorpFragment> {

	public void bindWorkerUser(final String inviteCode) {
		showDialogById(R.string.bind_desc);
		// The user id comes from the session singleton, and passing this routes the server reply
		// to onResponseReceived below.
		ProcessorRegistry.getOrCreateProcessor(CorpProcessor.class).bindWorkerUser(
				inviteCode, UserSession.getInstance().getUserId(), this);
	}

	@Override
	protected void onResponseReceived(Message2 msg) throws Exception {
		super.onResponseReceived(msg);
		// Dismissed before the switch, so the dialog closes on every reply, including commands
		// other than 61, which are otherwise ignored.
		dismissDialog();

		switch (msg.getCmd()) {
		case 61:
			BindWorkerUserRes result = JsonUtil.fromJson(msg.getData(), BindWorkerUserRes.class);

			// Success needs both a parsed body and the BindWorkerUserCode_None code; data that
			// parses to null takes the failure toast.
			if(result != null && result.getCode() == BindWorkerUserRes.BindWorkerUserCode_None) {

				Toast.makeText(getContext(), R.string.bind_success, Toast.LENGTH_LONG).show();
				// The listener is used only when the fragment is embedded and has one; an embedded
				// fragment without a listener still finishes its activity.
				if (getFragment().isEmbedded()&&getFragment().getListener()!=null) {
					getFragment().getListener().onFinished();
				} else {
					getFragment().getActivity().finish();
				}
			} else {
				Toast.makeText(getContext(), R.string.bind_fail, Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}

	@Override
	protected void onStringResult(String result, int errCode) {
		// String results only go through the base error-code handling; no toast is shown here.
		handleErrorCode(errCode);
	}
	
	public void checkInviteCode() {
		BaseHttpApi.checkHasInviteCode(getContext(), UserSession.getInstance().getAccount(), new CheckInviteCodeHandler(getFragment()));
    }
	
	class CheckInviteCodeHandler extends
			HttpResponseHandlerFragment<JoinCorpFragment> {

		public CheckInviteCodeHandler(JoinCorpFragment fragment) {
			super(fragment);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// Decoded with the platform default charset.
			String json = new String(responseBody);
			// Any exception while parsing or updating the fragment is caught and dropped, leaving
			// the screen as it was.
			try {
				CheckHasInviteCodeRes res = JsonUtil.fromJson(
						json, CheckHasInviteCodeRes.class);
				// Both fields are compared as strings with "1": result "1" with code "1" shows the
				// companies, result "1" with any other code hides the description, and a code "1"
				// reply with an empty list changes nothing.
				if(res != null && res.getResult().equals("1")) {
					if(res.getCode().equals("1")) {
						List<InviteCodeBean> ics = res.getExtendObject();
						if(!CollectionUtils.isEmpty(ics)) {
							getFragment().configure(false, ics, null);
							getFragment().showCorpNames();
						}
					} else {
						getFragment().hideDescription();
					}
				} else {
					getFragment().hideDescription();
				}
			} catch(Exception e) {
				
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}


}
