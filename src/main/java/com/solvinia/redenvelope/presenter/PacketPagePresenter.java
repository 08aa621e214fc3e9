/*
 * Drives the red packet list screen. refresh and onRequestFinished both send a fetch request for
 * the fragment's current page, and each request carries a handler tagged with a load action. The
 * handler decodes the protobuf reply and reports to the fragment whether more pages exist. It then
 * passes the packets with the server timestamp, using true for a refresh and false for a
 * load-more, and sets the unread count from the ticket count. Failure and finish both stop the
 * list view's refresh and load-more indicators and close the dialog.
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
import com.solvinia.redenvelope.ui.RedEnvelopeListFragment;

import solvinia.protobuf.Frame;
import solvinia.protobuf.circle.Circle;

import java.util.List;

import org.apache.http.Header;

public class PacketPagePresenter extends BaseController<RedEnvelopeListFragment> {
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Restoring state starts a full refresh that shows the progress dialog.
        refresh(true);
    }

    /**
     * With hasProgress false, no dialog is shown but the request is still sent, and onFinish calls
     * dismissDialog either way.
     */
    public void refresh(boolean hasProgress) {
        if (hasProgress)
            showDialogText("正在获取福利...");
        // page is read from the fragment at the moment of the call. Passing null as circleId
        // leaves the nested sender message without an id.
        RedEnvelopeRequests.fetchRedPacket(getFragment().page, null,
                new PacketPageResponseHandler(getFragment(), HttpResponseHandlerFragment.LOAD_ACTION.ONREFRESH));
    }

    /**
     * Sends the load-more request for the fragment's current page, with no dialog. Because the
     * handler is tagged LOADERMORE, showPackets receives false.
     */
    public void onRequestFinished() {
        RedEnvelopeRequests.fetchRedPacket(getFragment().page, null,
                new PacketPageResponseHandler(getFragment(), HttpResponseHandlerFragment.LOAD_ACTION.LOADERMORE));
    }

    class PacketPageResponseHandler extends
            HttpResponseHandlerFragment<RedEnvelopeListFragment> {

        /**
         * The constructor sets this and onSuccess branches on it. Any value other than ONREFRESH
         * or LOADERMORE skips showPackets but still reports hasMore and sets the unread count.
         */
        public LOAD_ACTION loadAction;

        public PacketPageResponseHandler(RedEnvelopeListFragment fragment,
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
                        Circle.fetchRedPacketResp);
                if (frame != null)
                    Logger.e("kkk", frame.toString());

                if (frame != null && TextUtils.isEmpty(frame.getDetail())) {
                    Circle.PBFetchRedPacketResp packets = frame
                            .getExtension(Circle.fetchRedPacketResp);
                    // hasMore reaches the fragment before the packets do, so the list knows
                    // whether more pages exist when it draws them.
                    getTarget().onDataLoaded(packets
                            .getHasMore());

                    // After the list is drawn, the unread count is set for any load action, from
                    // the ticket count.
                    List<Circle.PBRedPacket> redPackets = packets.getRedPacketsList();
                    if (loadAction == HttpResponseHandlerFragment.LOAD_ACTION.ONREFRESH)
                        getTarget().showPackets(redPackets,
                                frame.getServerTimestamp(), true);
                    else if (loadAction == HttpResponseHandlerFragment.LOAD_ACTION.LOADERMORE)
                        getTarget().showPackets(redPackets,
                                frame.getServerTimestamp(), false);

                    getTarget().setUnreadCount(packets
                            .getMyTicketCount());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                      Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            Toast.makeText(AppContextHolder.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
            // Both indicators are stopped because the handler does not track which one was
            // running. onFinish stops them again.
            getTarget().listView.stopLoadMore();
            getTarget().listView.stopRefresh();
            PacketPagePresenter.this.dismissDialog();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            PacketPagePresenter.this.dismissDialog();
            getTarget().listView.stopRefresh();
            getTarget().listView.stopLoadMore();
        }
    }
}
