/*
 * Wraps one stored wave comment for display, pairing the parsed protobuf comment with the
 * commenter's user info read from the same cursor row. listFromCursor turns each row into an
 * instance through fromCursor, and getFormattedText builds the styled text once through
 * WaveTextParser and keeps it.
 */
package com.solvinia.circle.bean.ui;

import android.database.Cursor;
import android.text.SpannableStringBuilder;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.circle.bean.db.UserInfoWithAllName;
import com.solvinia.circle.util.WaveTextParser;

import solvinia.protobuf.circle.Circle.PBWaveComment;

import java.util.ArrayList;
import java.util.List;

public class WaveComment {

	private PBWaveComment comment;
	/**
	 * Built on first getFormattedText call and never rebuilt, so a later setComment leaves the old
	 * text in place.
	 */
	private SpannableStringBuilder formattedText;
	private UserInfoWithAllName userInfo; //可以为空

	public WaveComment() {

	}

	public PBWaveComment getComment() {
		return comment;
	}

	public void setComment(PBWaveComment comment) {
		this.comment = comment;
	}

	public static WaveComment fromCursor(Cursor cursor) {
		WaveComment comment = new WaveComment();
		// Reads the serialized comment from the "_comment" column of the row the cursor currently
		// points at.
		byte[] commentData = cursor
				.getBlob(cursor.getColumnIndex("_comment"));
		PBWaveComment pbComment = null;
		if (commentData != null) {
			try {
				pbComment = PBWaveComment.parseFrom(commentData);
			} catch (InvalidProtocolBufferException e) {
				// A corrupt blob is only logged: the instance is still returned, with a null
				// comment but with user info set.
				e.printStackTrace();
			}
		}
		comment.setComment(pbComment);

		UserInfoWithAllName info = UserInfoWithAllName.fromCursor(cursor);
		comment.setUserInfo(info);

		return comment;
	}

	public static List<WaveComment> listFromCursor(Cursor c) {
		List<WaveComment> comments = new ArrayList<WaveComment>();
		if (c != null) {
			// Starts from the cursor's current position, so rows before it are skipped; a null
			// cursor gives an empty list.
			while (c.moveToNext()) {
				comments.add(fromCursor(c));
			}
		}

		return comments;
	}

	public SpannableStringBuilder getFormattedText() {
		if (this.formattedText == null) {
			this.formattedText = WaveTextParser.buildCommentText(this);
		}
		return this.formattedText;
	}

	public UserInfoWithAllName getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoWithAllName userInfo) {
		this.userInfo = userInfo;
	}
	
}
