/*
 * Shared like and comment behaviour for wave list items. A comment tap opens a comment dialog for
 * the wave's id. A like tap flips the heart icon and animates it at once, then either sends a like
 * request or asks the server to delete the current user's existing like comment. The two response
 * handlers parse the protobuf frame, write the confirmed result into the local DAOs and pass
 * content URIs so observers of those URIs are notified. The liked state travels in the like
 * ImageView's tag as a Boolean, which a subclass must set while binding.
 */
package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.cache.WaveCommentDao;
import com.solvinia.circle.cache.WaveDao;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.circle.ui.widget.CommentDialog;
import com.solvinia.circle.ui.widget.LikeAnimator;
import com.huhoochat.R;

import solvinia.protobuf.Frame;
import solvinia.protobuf.circle.Circle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public abstract class AbstractWaveItem extends WaveItem {

	/**
	 * Cap on comment rows shown inline. WaveTextItem compares both the top-comment list size and
	 * the total count against it. It is public, static and non-final, so a change applies to every
	 * item.
	 */
	public static int maxVisibleComments = 3;

	public AbstractWaveItem(WaveInfo waveInfo, Context context) {
		super(waveInfo, context);
	}

	protected void onCommentClicked(WaveInfo info) {
		showCommentDialog(info);
	}

	/**
	 * Nothing is shown unless the wave abstract is present, because the dialog is built from the
	 * abstract's wave id.
	 */
	protected void showCommentDialog(WaveInfo info) {

		if (info != null && info.getDbWave() != null
				&& info.getDbWave().getWaveAbstract() != null) {
			long waveId = info.getDbWave().getWaveAbstract().getWaveId();
			CommentDialog commentDialog = new CommentDialog(context, waveId,
					null);
			commentDialog.show();
		}
	}

	/**
	 * Expects the tag of likeTag to hold a Boolean, as WaveTextItem.bindActions sets it.
	 */
	protected void onLikeClicked(WaveInfo info, ImageView likeTag) {

		// The icon and tag flip before any request is sent, so the UI shows the new state
		// immediately; SendCommentHandler.onFailure can revert it for the like path.
		boolean likeFlag = (Boolean) likeTag.getTag();
		if (!likeFlag) {
			likeTag.setImageResource(R.drawable.ic_liked_count_tag);
		} else {
			likeTag.setImageResource(R.drawable.ic_like_hollow_tag);
		}
		likeTag.setTag(!likeFlag);

		LikeAnimator animator = new LikeAnimator(1.0f, 1.5f, likeTag);
		animator.playAnimation();

		// Like versus unlike is chosen from WaveInfo's own record for the current user, not from
		// the tag just flipped. For example, a wave this user already liked leads to a delete
		// request for the stored like comment id.
		if (!info.hasYouLikeComment(UserSession.getInstance().getUserId())) {
			WaveApi.likeWave(info.getDbWave().getWave().getId(),
					new SendCommentHandler(likeTag));
		} else {
			if (info.getDbWave() != null
					&& info.getDbWave().getWaveAbstract() != null) {

				// An id of zero or less means no like comment id is known, so no delete request is
				// sent.
				if (info.getDbWave().getWaveAbstract().getYouLikeCommentId() > 0) {
					long waveCommentId = info.getDbWave().getWaveAbstract()
							.getYouLikeCommentId();
					List<Long> allWaveCommentsIds = new ArrayList<Long>();
					allWaveCommentsIds.add(waveCommentId);
					WaveApi.deleteWaveComments(allWaveCommentsIds,
							new DeleteCommentHandler(info.getDbWave().getWaveAbstract()
									.getWaveId()));
				}
			}
		}
	}
	
	/**
	 * Asks the user-info processor to fetch info for this user id; the null second argument is
	 * passed as it stands. WaveTextItem calls this when no display name is available yet.
	 */
	protected void notifyChatProcessor(long uid) {
		UserInfoProcessor processor = ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class);
		processor.getUserInfos(uid, null);
	}

	/**
	 * Handles the like response. A frame with empty detail counts as success: the returned comment
	 * is stored and the wave row updated from it. A non-empty detail is shown to the user as a
	 * toast, and a null frame is ignored.
	 */
	protected class SendCommentHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

		private ImageView likeTag;

		/**
		 * Leaves likeTag null, so onFailure has no icon to revert.
		 */
		public SendCommentHandler() {
		}

		public SendCommentHandler(ImageView likeTag) {
			this.likeTag = likeTag;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

			Frame.PBFrame frame = ProtoCodec.parseFrame(binaryData, Circle.sendWaveCommentResp);
			if (frame != null && TextUtils.isEmpty(frame.getDetail())) {
				Circle.PBSendWaveCommentResp resp = frame
						.getExtension(Circle.sendWaveCommentResp);
				if (resp != null && resp.getComment() != null) {

					List<Circle.PBWaveComment> comments = new ArrayList<Circle.PBWaveComment>();
					comments.add(resp.getComment());
					// The same URI list goes to both DAO writes, so observers of waves and of wave
					// user info refresh after either change.
					List<Uri> notifyUris = new ArrayList<Uri>();
					notifyUris.add(ChatUris.WAVE_USERINFO_URI);
					notifyUris.add(ChatUris.WAVE_URI);
					WaveCommentDao.insertWaveComments(comments, notifyUris);

					WaveDao.updateWaveFromComment(resp.getComment(),
							notifyUris);
				}

			} else if (frame != null && !TextUtils.isEmpty(frame.getDetail())) {
				Toast.makeText(context, frame.getDetail(), Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable e) {
			// Reverts only when the tag says liked, i.e. after a like flip. Example: tag true
			// leads to the hollow icon and the tag set to false.
			if (likeTag != null && Boolean.TRUE.equals(likeTag.getTag())) {
				likeTag.setImageResource(R.drawable.ic_like_hollow_tag);
				likeTag.setTag(false);
			}
			if (e != null)
				Logger.error("Devon CircleTimeLineFragment", e.getMessage());
		}
	}

	/**
	 * Handles removal of the user's like comment; waveId is kept so the wave's own like marker can
	 * be cleared once the server confirms.
	 */
	protected class DeleteCommentHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

		private long waveId;

		public DeleteCommentHandler(long waveId) {
			this.waveId = waveId;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			Frame.PBFrame frame = ProtoCodec.parseFrame(binaryData, Circle.deleteWaveCommentResp);
			// Deleted ids are read from the response, not the request, so only what the server
			// reports is removed locally. On failure the handler only logs and the icon is not
			// restored.
			if (frame != null && TextUtils.isEmpty(frame.getDetail())) {
				Circle.PBDeleteWaveCommentResp resp = frame
						.getExtension(Circle.deleteWaveCommentResp);
				List<Long> deletedWaveCommentIdsList = resp
						.getDeletedWaveCommentIdsList();
				if (deletedWaveCommentIdsList != null) {
					List<Uri> notifyUris = new ArrayList<Uri>();
					notifyUris.add(ChatUris.COMMENT_URI);
					notifyUris.add(ChatUris.COMMENT_USERINFO_URI);
					notifyUris.add(ChatUris.WAVE_URI);
					notifyUris.add(ChatUris.WAVE_USERINFO_URI);

					WaveCommentDao.deleteComments(
							deletedWaveCommentIdsList, notifyUris);
					WaveDao.clearYourLike(waveId, notifyUris);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable e) {
			if (e != null)
				Logger.error("Devon CircleTimeLineFragment", e.getMessage());
		}
	}
}
