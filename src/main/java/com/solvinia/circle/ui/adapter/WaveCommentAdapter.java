/*
 * Renders a wave's comments and handles taps on them. Each row shows the author, and for replies
 * the replied-to user, both read from the local user table. A user missing there is requested from
 * UserInfoProcessor and shows no name until a later bind. Tapping your own comment asks for
 * confirmation and then calls WaveApi.deleteWaveComments, whose reply DeleteCommentHandler writes
 * to the wave and comment caches. Tapping anyone else's comment opens a CommentDialog for a reply,
 * and waveId from the constructor is used only by that handler.
 */
package com.solvinia.circle.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.dialog.ConfirmListener;
import com.solvinia.chat.ui.dialog.MessageDialog;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.circle.bean.db.UserInfoWithAllName;
import com.solvinia.circle.bean.ui.WaveComment;
import com.solvinia.circle.cache.WaveCommentDao;
import com.solvinia.circle.cache.WaveDao;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.circle.ui.widget.CommentDialog;
import com.solvinia.circle.util.TimeFormatter;
import com.solvinia.circle.util.WaveTextParser;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import solvinia.protobuf.Frame;
import solvinia.protobuf.circle.Circle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WaveCommentAdapter extends BaseListAdapter<WaveComment> {

	/**
	 * Holds the last reply dialog opened; each tap on another user's comment replaces it.
	 */
	private CommentDialog commentDialog;
	private long waveId;

	public WaveCommentAdapter(List<WaveComment> items, Context context, long waveId) {
		super(items, context);
		this.waveId = waveId;
	}

	private class CommentViewHolder {
		TextView authorName;
		TextView createTime;
		TextView commentContent;
		LoadableUserAvatar avatar;
		View tagView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final WaveComment data = this.getItem(position);
		final Circle.PBWaveComment comment = data.getComment();
		final CommentViewHolder viewHolder;

		View view = convertView;

		if (view == null) {
			view = LayoutInflater.from(this.getContext()).inflate(
					R.layout.circle_view_comment_item, null);
			viewHolder = new CommentViewHolder();
			viewHolder.authorName = (TextView) view
					.findViewById(R.id.author_name);
			viewHolder.createTime = (TextView) view
					.findViewById(R.id.create_time);
			viewHolder.commentContent = (TextView) view
					.findViewById(R.id.comment_content);
			viewHolder.avatar = (LoadableUserAvatar) view
					.findViewById(R.id.id_avatar);
			viewHolder.tagView =  view.findViewById(R.id.text_tag);
			view.setTag(viewHolder);
		} else {
			viewHolder = (CommentViewHolder) view.getTag();
		}

		// Only the first row shows the tag; INVISIBLE keeps its space in the other rows.
		if (position == 0) {
			viewHolder.tagView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tagView.setVisibility(View.INVISIBLE);
		}

		UserInfoWithAllName author = DbQueries
				.getUserInfoWithAllName(comment.getFromPassportId());
		if (author != null) {
			viewHolder.avatar.setSource(author.getAvatar());
		}

		String authorNameStr = "";
		// Ids of 0 or less add nothing and request nothing. A lookup miss leaves the name empty
		// and asks UserInfoProcessor for the user.
		if (comment.getFromPassportId() > 0) {
			if (author != null) {
				authorNameStr = authorNameStr + author.getDisplayName();
			} else {
				ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class)
						.getUserInfos(comment.getFromPassportId(), null);
			}
		}

		// A reply appends its target as " @ name", so a reply from A to B reads "A @ B", or " @ B"
		// while A is not yet stored.
		if (comment.getToPassportId() > 0) {
			UserInfoWithAllName replyAuthor = DbQueries
					.getUserInfoWithAllName(comment.getToPassportId());
			if (replyAuthor != null) {
				authorNameStr = authorNameStr + " @ "
						+ replyAuthor.getDisplayName();
			} else {
				ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class)
						.getUserInfos(comment.getToPassportId(), null);
			}
		}

		viewHolder.authorName.setText(authorNameStr);

		viewHolder.createTime.setText(TimeFormatter.formatRelative(comment
				.getCreatedAt()));

		SpannableStringBuilder ss = WaveTextParser.toSpannable(comment
				.getBody().getItemsList());
		viewHolder.commentContent.setText(ss);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A comment is your own when its sender id equals the signed-in user's id.
				// Confirming sends a delete request for that one id.
				if(comment.getFromPassportId() == UserSession.getInstance().getUserId()) {
					new MessageDialog(getContext(),new ConfirmListener(){
						@Override
						public void onConfirm() {
							 List<Long> ids = new ArrayList<Long>();
							 ids.add(comment.getId());
							 WaveApi.deleteWaveComments(ids,new DeleteCommentHandler());
						}
					}, "是否删除该条评论",null,"取消","删除",false).showDialog();
				
				} else {
					
					// Replies target the comment's own wave id and its sender, not the adapter's
					// waveId.
					commentDialog = new CommentDialog(getContext(), data
							.getComment().getWaveId(),data
							.getComment().getFromPassportId());
					UserInfoWithAllName replyTo = DbQueries.getUserInfoWithAllName(comment.getFromPassportId());
					// The hint carries the sender's display name, or nothing after the prefix when
					// the user is not stored locally.
					commentDialog.setHint("回复:" + (replyTo != null ? replyTo.getDisplayName() : ""));
					commentDialog.show();
				}
			}
		});

		return view;
	}
	
	private class DeleteCommentHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Frame.PBFrame frame = ProtoCodec.parseFrame(responseBody,
					Circle.deleteWaveCommentResp);
			// A reply that does not parse into a frame changes nothing.
			if (frame != null) {
				Circle.PBDeleteWaveCommentResp resp = frame
						.getExtension(Circle.deleteWaveCommentResp);
				List<Long> deletedCommentIds = resp.getDeletedWaveCommentIdsList();
				// The adapter's list is not edited here; the changes go through the DAOs with
				// these URIs.
				if (deletedCommentIds != null) {
					// URIs notified of the change
			        List<Uri> dbUris = new ArrayList<Uri>();
			        dbUris.add(ChatUris.COMMENT_URI);
			        dbUris.add(ChatUris.COMMENT_USERINFO_URI);
			        dbUris.add(ChatUris.WAVE_URI);
			        dbUris.add(ChatUris.WAVE_USERINFO_URI);
			        
			        // Ids of every comment now in the adapter, skipping rows with no comment,
			        // minus the deleted ones. With rows 11, 12 and 13 and 12 deleted, the
			        // remaining top list is 11, 13.
			        List<Long> topCommentIds =new ArrayList<Long>();
			        for(WaveComment comment:WaveCommentAdapter.this.getItems()) {
					  if(comment.getComment()!=null)topCommentIds.add(comment.getComment().getId());
					}
					
					topCommentIds.removeAll(deletedCommentIds);
					// Top comments are rewritten before the comment rows are deleted, and both
					// calls notify the same four URIs.
					WaveDao.updateTopComments(deletedCommentIds, waveId, topCommentIds, dbUris);
					WaveCommentDao.deleteComments(deletedCommentIds, dbUris); 
				}
			}
        }
        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            // A failure is only logged, and only when a Throwable is given; the comment stays and
            // no message is shown.
            if(error!=null) Logger.error("Rowan CircleTimeLineFragment",error.getMessage()); 
        }
	}
}
