/*
 * Wraps one protobuf wave comment and turns it into column values for a comment table row. The
 * whole message is stored as a blob in _comment, next to separate columns for ids, the type
 * number, timestamps and the wave id.
 */
package com.solvinia.circle.bean.db;

import android.content.ContentValues;

import solvinia.protobuf.circle.Circle;

public class WaveCommentRecord {

	public WaveCommentRecord(Circle.PBWaveComment comment) {
		super();
		this.comment = comment;
	}
	private Circle.PBWaveComment comment;
	
	public Circle.PBWaveComment getComment() {
		return comment;
	}
	public void setComment(Circle.PBWaveComment comment) {
		this.comment = comment;
	}
	public ContentValues toContentValues(){
		ContentValues values = new ContentValues();
		// A null comment gives empty ContentValues.
		if(comment != null){
			Circle.PBWaveComment.Type type = comment.getType();
			values.put("_comment_id", comment.getId());
			// Stores the enum's numeric value, not its name.
			values.put("_comment_type", type.getNumber());
			values.put("_created_at", comment.getCreatedAt());
			values.put("_deleted_at", comment.getDeletedAt());
			values.put("_from_passport_id", comment.getFromPassportId());
			values.put("_to_passport_id", comment.getToPassportId());
			values.put("_updated_at", comment.getUpdatedAt());
			values.put("_wave_id", comment.getWaveId());
			values.put("_comment", comment.toByteArray());
		}
		return values;
	}

}
