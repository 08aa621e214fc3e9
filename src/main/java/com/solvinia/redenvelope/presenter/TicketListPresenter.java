/*
 * Runs the same fetch-and-display flow as the packet list, but for the logged-in user's tickets.
 * refresh and onRequestFinished request the fragment's page of tickets, with handlers tagged
 * ONREFRESH or LOADERMORE. The handler decodes the ticket reply and reports hasMore. It then
 * passes the tickets to the fragment with true for a refresh and false for a load-more. Unlike the
 * packet list, no unread count is set. Failure shows a toast, and failure and finish both stop the
 * list indicators and close the dialog.
 */
package com.solvinia.redenvelope.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.Logger;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.redenvelope.request.RedEnvelopeRequests;
import com.solvinia.redenvelope.ui.MyRedEnvelopeFragment;

import solvinia.protobuf.Frame;
import solvinia.protobuf.circle.Circle;

import java.util.List;

import org.apache.http.Header;

public class TicketListPresenter extends BaseController<MyRedEnvelopeFragment> {
	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// Restoring state starts a refresh that shows the loading dialog.
		refresh(true);
	}

	public void refresh(boolean hasProgress) {
		if (hasProgress)
			showDialogText("正在获取福利...");
		// page goes out as a long, and fetchRedPacketTickets sets it only when it is above -1. For
		// example, page 0 is sent, but page -1 leaves the field unset.
		RedEnvelopeRequests
				.fetchRedPacketTickets(
						getFragment().page,
						null,
						new TicketListPresenter.TicketResponseHandler(
								getFragment(),
								HttpResponseHandlerFragment.LOAD_ACTION.ONREFRESH));
	}

	/**
	 * Sends the load-more request for the fragment's current page without a dialog.
	 */
	public void onRequestFinished() {
		RedEnvelopeRequests.fetchRedPacketTickets(
				getFragment().page, null,
				new TicketListPresenter.TicketResponseHandler(getFragment(),
						HttpResponseHandlerFragment.LOAD_ACTION.LOADERMORE));
	}

	class TicketResponseHandler extends
			HttpResponseHandlerFragment<MyRedEnvelopeFragment> {

		/**
		 * The constructor sets this once, and onSuccess reads it to choose the flag passed to
		 * showPackets.
		 */
		public LOAD_ACTION loadAction;

		public TicketResponseHandler(MyRedEnvelopeFragment fragment,
				LOAD_ACTION loadAction) {
			super(fragment);
			this.loadAction = loadAction;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (responseBody != null) {
				Frame.PBFrame frame = ProtoCodec.parseFrame(responseBody,
						Circle.fetchRedPacketTicketResp);
				if (frame != null)
					Logger.e("kkk", frame.toString());

				if (frame != null && TextUtils.isEmpty(frame.getDetail())) {
					Circle.PBFetchRedPacketTicketResp tickets = frame
							.getExtension(Circle.fetchRedPacketTicketResp);

					getTarget().onDataLoaded(tickets
							.getHasMore());

					// A load action other than the two tested here leaves the list unchanged,
					// although hasMore has already been reported.
					List<Circle.PBRedPacketTicket> packets = tickets.getTicketsList();
					if (loadAction == HttpResponseHandlerFragment.LOAD_ACTION.ONREFRESH)
						getTarget().showPackets(packets, true);
					else if (loadAction == HttpResponseHandlerFragment.LOAD_ACTION.LOADERMORE)
						getTarget()
								.showPackets(packets, false);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			Toast.makeText(AppContextHolder.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			getTarget().listView.stopLoadMore();
			getTarget().listView.stopRefresh();
			TicketListPresenter.this.dismissDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// This repeats the cleanup from onFailure, so a successful load also closes the dialog
			// and stops both indicators.
			TicketListPresenter.this.dismissDialog();
			getTarget().listView.stopRefresh();
			getTarget().listView.stopLoadMore();
		}
	}
}
