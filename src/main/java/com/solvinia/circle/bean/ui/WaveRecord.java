package com.solvinia.circle.bean.ui;

import solvinia.protobuf.circle.Circle.PBWave;

/**
 * Plain holder for a wave, a record id, a comment and a read flag. Nothing here is derived or checked.
 */
public class WaveRecord {
	private PBWave wave;
	private long recordId;
	private WaveComment comment;
	private boolean read;

	public WaveRecord() {

	}

	public PBWave getWave() {
		return wave;
	}

	public void setWave(PBWave wave) {
		this.wave = wave;
	}

	public WaveComment getComment() {
		return comment;
	}

	public void setComment(WaveComment comment) {
		this.comment = comment;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
