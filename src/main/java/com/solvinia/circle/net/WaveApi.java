/*
 * Builds each circle request the app sends, such as waves, comments, likes, deletes and fetches,
 * as a protobuf message. Each message is wrapped through ProtoCodec.buildFrame, which stamps it
 * with the current user's id, and posted through CircleHttp.sendFrame. Results come back only
 * through the caller's AsyncHttpResponseHandler; none of the methods here read a response. Text
 * goes through WaveTextParser into body items, and pictures become picture items. File upload is
 * the one path that goes to CircleHttp's multipart upload instead of a frame.
 */
package com.solvinia.circle.net;

import android.text.TextUtils;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.circle.util.WaveTextParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import solvinia.protobuf.Frame.PBFrame;
import solvinia.protobuf.circle.Circle;
import solvinia.protobuf.circle.Circle.PBDeleteWaveCommentReq;
import solvinia.protobuf.circle.Circle.PBDeleteWaveReq;
import solvinia.protobuf.circle.Circle.PBFetchAllWavesReq;
import solvinia.protobuf.circle.Circle.PBFetchWaveCommentIdsReq;
import solvinia.protobuf.circle.Circle.PBFetchWaveCommentReq;
import solvinia.protobuf.circle.Circle.PBFetchWaveIdsReq;
import solvinia.protobuf.circle.Circle.PBFetchWavesReq;
import solvinia.protobuf.circle.Circle.PBSendWaveCommentReq;
import solvinia.protobuf.circle.Circle.PBSendWaveReq;
import solvinia.protobuf.circle.Circle.PBSystemSender;
import solvinia.protobuf.circle.Circle.PBWave;
import solvinia.protobuf.circle.Circle.PBWaveBody;
import solvinia.protobuf.circle.Circle.PBWaveBody.Builder;
import solvinia.protobuf.circle.Circle.PBWaveBody.Item;
import solvinia.protobuf.circle.Circle.PBWaveBody.Item.Picture;
import solvinia.protobuf.circle.Circle.PBWaveComment;
import solvinia.protobuf.circle.Circle.PBWaveComment.Type;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WaveApi {

	/**
	 * A like is sent as a comment of type Type_Like whose body holds one empty item; unlike
	 * sendComment, no creation time is set.
	 */
	public static void likeWave(long waveId, AsyncHttpResponseHandler handler) {
		Item.Builder itemBuilder = PBWaveBody.Item.newBuilder();
		Builder bodyBuilder = PBWaveBody.newBuilder().addItems(itemBuilder);
		PBWaveComment.Builder cb = PBWaveComment.newBuilder();
		cb.setFromPassportId(UserSession.getInstance().getUserId());
		cb.setType(Type.Type_Like);
		cb.setWaveId(waveId);
		cb.setBody(bodyBuilder);
		PBSendWaveCommentReq req = PBSendWaveCommentReq.newBuilder().setComment(cb).build();
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_SendWaveComment, Circle.sendWaveCommentReq, req);
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}
	
	/**
	 * toPassportId is set only when given, so a plain comment leaves it unset and a reply names
	 * the user being answered.
	 */
	public static void sendComment(Long waveId, Long toPassportId, String text, AsyncHttpResponseHandler handler) {
		List<Item> items = textToItems(text);
		Builder bodyBuilder = PBWaveBody.newBuilder().addAllItems(items);
		PBWaveComment.Builder cb = PBWaveComment.newBuilder();
		cb.setFromPassportId(UserSession.getInstance().getUserId());
		cb.setType(Type.Type_Comment);
		// Stamped with the device clock in milliseconds at send time.
		cb.setCreatedAt(System.currentTimeMillis());
		cb.setWaveId(waveId);
		if (toPassportId != null) {
			cb.setToPassportId(toPassportId);
		}
		cb.setBody(bodyBuilder);
		PBSendWaveCommentReq req = PBSendWaveCommentReq.newBuilder().setComment(cb).build();
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_SendWaveComment, Circle.sendWaveCommentReq, req);
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}
	
	public static void deleteWaveComments(List<Long> commentIds, AsyncHttpResponseHandler handler) {
		PBDeleteWaveCommentReq.Builder builder = PBDeleteWaveCommentReq.newBuilder();
		builder.addAllWaveCommentIds(commentIds);
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_DeleteWaveComment, Circle.deleteWaveCommentReq, builder.build());
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}
	
	public static void deleteWaves(List<Long> waveIds, AsyncHttpResponseHandler handler) {
		PBDeleteWaveReq.Builder builder = PBDeleteWaveReq.newBuilder();
		builder.addAllWaveIds(waveIds);
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_DeleteWave, Circle.deleteWaveReq, builder.build());
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}
	
	public static void sendWave(String text, List<Picture> pictures, AsyncHttpResponseHandler handler) {
		Builder bodyBuilder = PBWaveBody.newBuilder();
		// Text items always come before picture items in the body, whatever order the user entered
		// them in.
		bodyBuilder.addAllItems(textToItems(text)); //添加文本节点
		bodyBuilder.addAllItems(pictureItems(pictures)); //添加图片节点
		PBWave.Builder waveBuilder = PBWave.newBuilder();
		waveBuilder.setBody(bodyBuilder);
		// Only the body and sender are set here; other wave fields are left for the server to
		// fill.
		waveBuilder.setSenderPassportId(UserSession.getInstance().getUserId());
		PBSendWaveReq req = PBSendWaveReq.newBuilder().setWave(waveBuilder).build();
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_SendWave, Circle.sendWaveReq, req);
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}

	/**
	 * If the file does not exist, or signing or reading it fails, nothing is sent and the handler
	 * is never called, so a caller waiting on it gets no callback.
	 */
	public static void uploadFile(String fileName, AsyncHttpResponseHandler handler) {
		File f = new File(fileName);

		if (f.exists()) {
			try {
				CircleHttp.uploadFile(f, UserSession.getInstance().getUserId(), AppContextHolder.getContext(),
						handler);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each optional argument is set only when non-null, so a null leaves that field unset in the
	 * request. beforeWaveId pages back from a known wave, and a park id is sent as a system sender
	 * of type Type_Park.
	 */
	public static void fetchWaveIdsInPark(Integer page, Long latestWaveId, Long parkId,
			AsyncHttpResponseHandler handler) {
		PBFetchWaveIdsReq.Builder b = PBFetchWaveIdsReq.newBuilder();
		if (latestWaveId != null) {
			b.setBeforeWaveId(latestWaveId);
		}
		if (page != null) {
			b.setPage(page);
		}
		if (parkId != null) {
			PBSystemSender.Builder sender = PBSystemSender.newBuilder();
			sender.setId(parkId);
			sender.setType(PBSystemSender.Type.Type_Park);
			b.setSystemSender(sender);
		}

		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_FetchWaveIds, Circle.fetchWaveIdsReq, b.build());
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}
	
	/**
	 * Same request as fetchWaveIdsInPark, but filtered by the sending user's passport id instead
	 * of by a park.
	 */
	public static void fetchWaveIdsBySender(Integer page, Long latestWaveId, Long senderPassportId,
			AsyncHttpResponseHandler handler) {
		PBFetchWaveIdsReq.Builder b = PBFetchWaveIdsReq.newBuilder();
		if (latestWaveId != null) {
			b.setBeforeWaveId(latestWaveId);
		}
		if (page != null) {
			b.setPage(page);
		}
		if (senderPassportId != null) {
			b.setSenderPassportId(senderPassportId);
		}
		
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_FetchWaveIds, Circle.fetchWaveIdsReq, b.build());
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}
	
	/**
	 * The system sender is always attached with type Type_Park; when parkId is null it goes with
	 * no id set.
	 */
	public static void fetchAllWaves(Integer page, Long parkId, AsyncHttpResponseHandler handler) {
		PBFetchAllWavesReq.Builder b = PBFetchAllWavesReq.newBuilder();
		PBSystemSender.Builder sender = PBSystemSender.newBuilder();
		if (parkId != null) {
			sender.setId(parkId);
		}
		sender.setType(PBSystemSender.Type.Type_Park);
		b.setSystemSender(sender);
		if (page != null) {
			b.setPage(page);
		}
		
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_FetchAllWaves, Circle.fetchAllWavesReq, b.build());
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}

	/**
	 * Fetches full waves for ids already obtained from one of the fetchWaveIds calls.
	 */
	public static void fetchWaves(List<Long> waveIds, AsyncHttpResponseHandler handler) {
		PBFetchWavesReq.Builder b = PBFetchWavesReq.newBuilder();
		b.addAllWaveIds(waveIds);
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_FetchWaves, Circle.fetchWavesReq, b.build());
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}

	/**
	 * Comments are paged by page number, by an anchor comment id, or by both, depending on which
	 * arguments are non-null.
	 */
	public static void fetchWaveCommentIds(Long waveId, Integer page, Long beforeTextCommentId,
			AsyncHttpResponseHandler handler) {
		PBFetchWaveCommentIdsReq.Builder b = PBFetchWaveCommentIdsReq.newBuilder();
		if (waveId != null) {
			b.setWaveId(waveId);
		}
		if (page != null) {
			b.setPage(page);
		}
		if (beforeTextCommentId != null) {
			b.setBeforeTextCommentId(beforeTextCommentId);
		}
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_FetchWaveCommentIds, Circle.fetchWaveCommentIdsReq,
				b.build());
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}

	public static void fetchWaveComments(List<Long> commentIds, AsyncHttpResponseHandler handler) {
		PBFetchWaveCommentReq.Builder b = PBFetchWaveCommentReq.newBuilder();
		b.addAllCommentIds(commentIds);
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_FetchWaveComment, Circle.fetchWaveCommentReq,
				b.build());
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), handler);
	}
	
	private static List<Item> textToItems(String text) {
		return WaveTextParser.parseText(text);
	}

	/**
	 * Pictures with an empty URL are dropped. Each item carries the URL both on itself and inside
	 * the attached Picture, and is marked Type_Picture.
	 */
	private static List<Item> pictureItems(List<Picture> pictures) {
		List<Item> l = new ArrayList<Item>();
		if (pictures != null) {
			for (Picture p : pictures) {
				if (!TextUtils.isEmpty(p.getPictureUrl())) {
					Item.Builder ib = PBWaveBody.Item.newBuilder();
					ib.setPictureUrl(p.getPictureUrl());
					ib.setType(Item.Type.Type_Picture);
					ib.setPicture(p);

					l.add(ib.build());
				}
			}
		}

		return l;
	}

	/**
	 * Ignores both success and failure, for requests whose result nothing waits on.
	 */
	private static class EmptyResponseHandler extends AsyncHttpResponseHandler {
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			
		}
		
	}
	
	/**
	 * Fire and forget: the frame carries only the command and user id, and any failure goes
	 * unseen.
	 */
	public static void clearComments() {
		PBFrame frame = ProtoCodec.buildFrame(PBFrame.Cmd.Cmd_ClearMyWaveComment, null, null);
		CircleHttp.sendFrame(frame, AppContextHolder.getContext(), new EmptyResponseHandler());
	}
	
}
