/*
 * Static helpers for the red packet service calls. Each method fills a protobuf request builder
 * and wraps the result with ProtoCodec.buildFrame under a command code and the matching request
 * extension. It then sends the frame through CircleHttp with the application context and the
 * caller's response handler. The methods keep no state: the handler passed in receives the async
 * result, and callers decode the reply with the matching response extension. robRedPacket and
 * fetchRedPacketTickets also stamp the request with the logged-in user's id from UserSession.
 */
package com.solvinia.redenvelope.request;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.circle.net.CircleHttp;
import com.solvinia.circle.net.ProtoCodec;
import com.loopj.android.http.AsyncHttpResponseHandler;

import solvinia.protobuf.Frame;
import solvinia.protobuf.circle.Circle;

public class RedEnvelopeRequests {
    /**
     * 获取波动圈组
     */
    public static void fetchWaveIds(Integer page, Long circleId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        Circle.PBFetchWaveIdsReq.Builder builder = Circle.PBFetchWaveIdsReq.newBuilder();
        // A null page or circleId leaves that field unset, and circleId goes into the request's
        // system sender id field.
        if (page != null) {
            builder.setPage(page);
        }
        if (circleId != null) {
            builder.setSystemSenderId(circleId);
        }
        Frame.PBFrame frame = ProtoCodec.buildFrame(
                Frame.PBFrame.Cmd.Cmd_FetchWaveIds,
                Circle.fetchWaveIdsReq, builder.build());
        CircleHttp.sendFrame(frame, AppContextHolder.getContext(), asyncHttpResponseHandler);
    }

    /**
     * 获取红包
     */
    public static void fetchRedPacket(Integer page, Long circleId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        Circle.PBFetchRedPacketReq.Builder builder = Circle.PBFetchRedPacketReq
                .newBuilder();
        // circleId is set on a nested sender message rather than on the request. The sender
        // message is attached even when circleId is null, and then it carries no id.
        Circle.PBSystemSender.Builder senderBuilder = Circle.PBSystemSender.newBuilder();
        if (page != null) {
            builder.setPage(page);
        }
        if (circleId != null) {
            senderBuilder.setId(circleId);
        }
        // isSystemSender is sent as false on every call.
        builder.setIsSystemSender(false);
        builder.setSystemSender(senderBuilder.build());
        Frame.PBFrame frame = ProtoCodec.buildFrame(
                Frame.PBFrame.Cmd.Cmd_FetchRedPacket,
                Circle.fetchRedPacketReq, builder.build());
        CircleHttp.sendFrame(frame, AppContextHolder.getContext(),
                asyncHttpResponseHandler);
    }

    // 抢红包
    public static void robRedPacket(Long packetId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        Circle.PBRobRedPacketReq.Builder builder = Circle.PBRobRedPacketReq.newBuilder();
        // With a null packetId, the request is sent without a packet id.
        if (packetId != null) {
            builder.setRedPacketId(packetId);// 红包id
        }
        // The user id is read from the session at send time, so the request names whoever is
        // logged in at that moment.
        builder.setPassportId(UserSession.getInstance().getUserId());// 抢到红包的人id
        Frame.PBFrame frame = ProtoCodec.buildFrame(
                Frame.PBFrame.Cmd.Cmd_RobRedPacket, Circle.robRedPacketReq,
                builder.build());
        CircleHttp.sendFrame(frame, AppContextHolder.getContext(), asyncHttpResponseHandler);
    }

    // 获取个人福利
    public static void fetchRedPacketTickets(long page, Long packetId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        Circle.PBFetchRedPacketTicketReq.Builder builder = Circle.PBFetchRedPacketTicketReq.newBuilder();
        builder.setOwnerPassportId(UserSession.getInstance().getUserId());
        // page is a primitive, so values of -1 or lower mean no page. For example, 0 is set, while
        // -1 is left out.
        if (page > -1) {
            builder.setPage(page);
        }
        Frame.PBFrame frame = ProtoCodec.buildFrame(Frame.PBFrame.Cmd.Cmd_FetchRedPacketTicket, Circle.fetchRedPacketTicketReq, builder.build());
        CircleHttp.sendFrame(frame, AppContextHolder.getContext(), asyncHttpResponseHandler);
    }

    // 获取红包的详细信息
    public static void fetchRedPackets(Long packetId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        Circle.PBFetchRedPacketsReq.Builder builder = Circle.PBFetchRedPacketsReq.newBuilder();
        if (packetId != null) {
            // At most one id is added to the id list, so a null packetId sends an empty list.
            builder.addPackectIds(packetId);
        }
        Frame.PBFrame frame = ProtoCodec.buildFrame(Frame.PBFrame.Cmd.Cmd_FetchRedPackets, Circle.fetchRedPacketsReq, builder.build());
        CircleHttp.sendFrame(frame, AppContextHolder.getContext(), asyncHttpResponseHandler);
    }

    // 获取福利个数
    public static void fetchRedPacketCount(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        Circle.PBFetchRedPacketCountReq.Builder builder = Circle.PBFetchRedPacketCountReq.newBuilder();
        // The client type is fixed to mobile, and this request takes no other input.
        builder.setType(Circle.PBFetchRedPacketCountReq.ClientType.Type_mobile);
        Frame.PBFrame frame = ProtoCodec.buildFrame(Frame.PBFrame.Cmd.Cmd_FetchRedPacketCount, Circle.fetchRedPacketsCountReq, builder.build());
        CircleHttp.sendFrame(frame, AppContextHolder.getContext(), asyncHttpResponseHandler);
    }
}
