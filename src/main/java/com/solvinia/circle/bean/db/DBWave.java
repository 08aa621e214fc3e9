/*
 * Stores a protobuf wave together with its abstract as one row of a local wave table. fromCursor
 * reads rows back: it parses the wave blob and rebuilds the abstract from its own columns through
 * abstractFromCursor. toContentValues does the reverse and flattens both parts into those same
 * column names for writing. getType works out a display category from the wave body items and
 * caches it, and setWave clears that cache so the category is worked out again for the new wave.
 */
package com.solvinia.circle.bean.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import solvinia.protobuf.circle.Circle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DBWave implements Serializable {

	private static final long serialVersionUID = 9023356852587999140L;
	/**
	 * Category codes that getType returns; getType returns -1 instead when there is no wave or no
	 * body.
	 */
	public static int TYPE_NONE = 0;
	public static int TYPE_TEXT = 1;
	public static int TYPE_LINK = 2;
	/**
	 * Values written to the _is_sended_by_system column by toContentValues.
	 */
	public static int SENT_BY_USER = 0;
	public static int SENT_BY_SYSTEM = 1;

	/**
	 * Cached result of getType, where -1 means not computed yet; setWave sets it back to -1.
	 */
	private int type = -1;
	private Circle.PBWave wave;
	private Circle.PBFetchWaveIdsResp.PBWaveAbstract waveAbstract;

	public DBWave(Circle.PBWave wave,
			Circle.PBFetchWaveIdsResp.PBWaveAbstract waveAbstract) {
		super();
		this.wave = wave;
		this.waveAbstract = waveAbstract;
	}

	public Circle.PBWave getWave() {
		return wave;
	}

	/**
	 * Reads every remaining row from the cursor's current position. A row whose blob fails to
	 * parse is printed and skipped, while a null blob still adds an entry whose wave is null.
	 */
	public static List<DBWave> fromCursor(Cursor cur) {
		List<DBWave> items = new ArrayList<DBWave>();
		while (cur.moveToNext()) {
			byte[] waveData = cur.getBlob(cur.getColumnIndex("_wave"));
			Circle.PBWave wave = null;
			try {
				if (waveData != null) {
					wave = Circle.PBWave.parseFrom(waveData);
				}
				Circle.PBFetchWaveIdsResp.PBWaveAbstract waveAbs = abstractFromCursor(cur);
				items.add(new DBWave(wave, waveAbs));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Rebuilds the abstract from separate count and id columns. For example "12,34" in
	 * _comment_ids becomes ids [12, 34], and a null or empty string gives an empty list.
	 */
	public static Circle.PBFetchWaveIdsResp.PBWaveAbstract abstractFromCursor(Cursor cur) {
		Circle.PBFetchWaveIdsResp.PBWaveAbstract.Builder waveAbstractBuilder = Circle.PBFetchWaveIdsResp.PBWaveAbstract
				.newBuilder();
		waveAbstractBuilder.setLikeCommentCount(cur.getInt(cur.getColumnIndex("_like_count")));
		waveAbstractBuilder.setTextCommentCount(cur.getInt(cur.getColumnIndex("_comment_count")));
		waveAbstractBuilder.setWaveId(cur.getLong(cur.getColumnIndex("_wave_id")));
		waveAbstractBuilder.setYouLikeCommentId(cur.getLong(cur.getColumnIndex("_your_like_id")));
		// comment ids are stored comma-separated
		String commentsStr = cur.getString(cur.getColumnIndex("_comment_ids"));
		List<Long> commentsIds = new ArrayList<Long>();
		if (!TextUtils.isEmpty(commentsStr)) {
			String[] comments = commentsStr.split(",");
			for (String comment : comments) {
				commentsIds.add(Long.valueOf(comment));
			}
		}
		waveAbstractBuilder.addAllTopTextCommentIds(commentsIds);
		return waveAbstractBuilder.build();
	}

	/**
	 * Returns -1 when there is no wave or body; otherwise it returns the cached category,
	 * computing it on the first call.
	 */
	public int getType() {

		if (getWave() == null) {
			return -1;
		}

		Circle.PBWaveBody body = getWave().getBody();

		if (body == null) {
			return -1;
		}

		// computed once from the body items and cached
		if (type == -1) {
			type = TYPE_NONE;
			List<Circle.PBWaveBody.Item> items = body.getItemsList();

			boolean hasvoice = false, hasvideo = false, hastext = false, haspic = false, haslink = false;
			// Each flag stays true once set, so the result depends only on which kinds of item
			// appear anywhere in the body, not on their order or count.
			for (Circle.PBWaveBody.Item item : items) {
				if (!hastext) {
					hastext = item.hasText();
				}
				if (!haspic) {
					haspic = item.hasPictureUrl();
				}
				if (!hasvoice) {
					hasvoice = item.hasVoice();
				}
				if (!haslink) {
					haslink = item.hasLink();
				}
				hasvideo = hasvideo == false ? item.hasVideo() : hasvideo;
			}
			// Traced cases: text plus a picture gives TYPE_TEXT, and a link with text gives
			// TYPE_LINK. Any voice or video, or an empty item list, leaves TYPE_NONE.
			if (hasvoice == false && haslink == false && hasvideo == false) {
				if (haspic == true || hastext == true) {
					type = TYPE_TEXT;
				}
			}
			if (hasvoice == false && haslink == true && hasvideo == false) {
				type = TYPE_LINK;
			}
		}
		return type;
	}

	/**
	 * Writes only the parts that are non-null. When both are set, the abstract's wave id is put
	 * second, so it replaces the one taken from the wave.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		if (wave != null) {
			values.put("_wave_id", wave.getId());
			values.put("_created_at", wave.getCreatedAt());
			values.put("_deleted_at", wave.getDeletedAt());
			values.put("_updated_at", wave.getUpdatedAt());
			values.put("_wave", wave.toByteArray());
			// A system sender with a positive id marks the row as system-sent and becomes the
			// author; otherwise the sender passport id is the author.
			if (wave.getSystemSender() != null && wave.getSystemSender().getId() > 0) {
				values.put("_is_sended_by_system", SENT_BY_SYSTEM);
				values.put("_author_id", wave.getSystemSender().getId());
			} else {
				values.put("_is_sended_by_system", SENT_BY_USER);
				values.put("_author_id", wave.getSenderPassportId());
			}
		}
		if (waveAbstract != null) {
			values.put("_wave_id", waveAbstract.getWaveId());
			values.put("_comment_count", waveAbstract.getTextCommentCount());
			values.put("_like_count", waveAbstract.getLikeCommentCount());
			values.put("_your_like_id", waveAbstract.getYouLikeCommentId());
			if (waveAbstract.getTopTextCommentIdsList() != null) {
				// Joins the ids in the comma format that abstractFromCursor splits, so [12, 34]
				// becomes "12,34" and an empty list becomes "".
				String cmtids = "";
				for (long cmtid : waveAbstract.getTopTextCommentIdsList()) {
					cmtids = TextUtils.isEmpty(cmtids) ? String.valueOf(cmtid) : cmtids + "," + cmtid;
				}
				values.put("_comment_ids", cmtids);
			}
		}
		return values;
	}

	public Circle.PBFetchWaveIdsResp.PBWaveAbstract getWaveAbstract() {
		return waveAbstract;
	}

	public void setWaveAbstract(Circle.PBFetchWaveIdsResp.PBWaveAbstract waveAbstract) {
		this.waveAbstract = waveAbstract;
	}

	public void setWave(Circle.PBWave wave) {
		this.wave = wave;
		this.type = -1;
	}

}
