/*
 * Builds the display data for one wave around a DBWave, which holds the parsed wave and its
 * abstract, plus the sender's user info. Type, picture count, picture URLs and top comments are
 * each worked out from the DBWave on first request and then cached in fields. The caches are not
 * cleared by setDbWave, so setting a new DBWave after those getters have run leaves stale values.
 * topComments is transient, so after deserialization it is rebuilt from WaveCommentDao on first
 * access.
 */
package com.solvinia.circle.bean.ui;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.circle.bean.db.DBWave;
import com.solvinia.circle.bean.db.UserInfoWithAllName;
import com.solvinia.circle.cache.WaveCommentDao;
import com.solvinia.circle.net.CircleHttp;

import solvinia.protobuf.circle.Circle;
import solvinia.protobuf.circle.Circle.PBFetchWaveIdsResp.PBWaveAbstract;
import solvinia.protobuf.circle.Circle.PBRedPacket;
import solvinia.protobuf.circle.Circle.PBWave;
import solvinia.protobuf.circle.Circle.PBWaveBody;
import solvinia.protobuf.circle.Circle.PBWaveBody.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 包含一条Wave的各种显示信息
 * 
 */
public class WaveInfo implements Serializable {

	private static final long serialVersionUID = 7448658643334062616L;
	
	/**
	 * -1 means not resolved yet; getType fills it from the wave on first use.
	 */
	private int type = -1;
	
	private DBWave dbWave;
	private UserInfoWithAllName userInfo;
	private transient List<WaveComment> topComments;
	/**
	 * -1 means not counted yet; also the value countPictures returns when there is no wave, which
	 * makes getPictureCount recount on each call in that case.
	 */
	private int pictureCount = -1;
	private ArrayList<String> pictureUrls = null;
	private ArrayList<String> thumbnailUrls = null;
	
	
	
	public WaveInfo() {
		
	}
	
	/**
	 * Wraps a red packet in an otherwise empty wave with no abstract, so it can be shown through
	 * the same WaveInfo paths as a real wave.
	 */
	public WaveInfo(PBRedPacket redPacket) {
		PBWave.Builder wb = PBWave.newBuilder();
		wb.setRedPacket(redPacket);
		this.setDbWave(new DBWave(wb.build(), null));
	}
	
	public int getType() {
		if (type == -1 && dbWave != null && dbWave.getWave() != null) {
			type = dbWave.getWave().getType().getNumber();
		}
		
		return type;
	}
	
	public static List<WaveInfo> fromCursor(Cursor cursor) {
		List<WaveInfo> list = new ArrayList<WaveInfo>();
		// Reads every remaining row; a row whose blob is missing or fails to parse is dropped, and
		// the loop goes on with the next row.
		while (cursor.moveToNext()) {
			WaveInfo w = new WaveInfo();
			try {
				w.userInfo = UserInfoWithAllName.fromCursor(cursor);
				byte[] waveData = cursor.getBlob(cursor.getColumnIndex("_wave"));
				PBWave wave = null;
				if (waveData != null) {
					wave = PBWave.parseFrom(waveData);
				}
				PBWaveAbstract abstr = DBWave.abstractFromCursor(cursor);
				DBWave dbWave = new DBWave(wave, abstr);
				w.setDbWave(dbWave);
				// Only rows for which the DBWave reports a wave are kept, so a null or unparsable
				// "_wave" column never reaches the list.
				if (dbWave.getWave() != null) {
					list.add(w);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	/**
	 * Counts body items whose picture URL is non-empty; text items do not count. Example: items
	 * with URLs "a", "" and "b" give 2. Returns -1 when there is no wave, and 0 when the body has
	 * no picture items.
	 */
	public static int countPictures(DBWave dbWave) {
		int pictureCount = -1;
		if (dbWave != null && dbWave.getWave() != null) {
			PBWaveBody body = dbWave.getWave().getBody();
			if (body != null) {
				pictureCount = 0;
				for (Item item : body.getItemsList()) {
					pictureCount = TextUtils.isEmpty(item.getPictureUrl()) ? pictureCount : pictureCount + 1;
				}
			}
		}
		
		return pictureCount;
	}
	
	/**
	 * URLs are the file service download URL plus the stored picture id, with "_thumbnail"
	 * appended when isThumbnail is true. Returns null, not an empty list, when there is no wave or
	 * body, so callers must check for null.
	 */
	public static ArrayList<String> collectPictureUrls(DBWave dbWave, boolean isThumbnail) {
		ArrayList<String> urls = new ArrayList<String>();
		if (dbWave != null && dbWave.getWave() != null) {
			PBWaveBody body = dbWave.getWave().getBody();
			if (body != null) {
				for (Item item : body.getItemsList()) {
					if (!TextUtils.isEmpty(item.getPictureUrl())) {
						if (isThumbnail) {
							urls.add(CircleHttp.downloadUrl + item.getPictureUrl() + "_thumbnail");
						} else {
							urls.add(CircleHttp.downloadUrl + item.getPictureUrl());
						}
					}
				}
			} else {
				urls = null;
			}
		} else {
			urls = null;
		}
		
		return urls;
	}
	
	public int getPictureCount() {
		if (pictureCount == -1) {
			pictureCount = countPictures(dbWave);
		}
		
		return pictureCount;
	}
	
	public ArrayList<String> getPictureUrls() {
		// A null result from collectPictureUrls is not cached, so the lookup repeats on each call
		// until a wave is present.
		if (pictureUrls == null) {
			pictureUrls = collectPictureUrls(dbWave, false);
		}
		
		return pictureUrls;
	}
	
	public ArrayList<String> getThumbnailUrls() {
		if (thumbnailUrls == null) {
			thumbnailUrls = collectPictureUrls(dbWave, true);
		}
		
		return thumbnailUrls;
	}
	
	public boolean hasYouLikeComment(long passportId) {
		boolean has = false;
		if (this.getDbWave() != null && this.getDbWave().getWaveAbstract() != null) {
			long likeId = this.getDbWave().getWaveAbstract().getYouLikeCommentId();
			// Any like comment id above zero in the abstract counts as a like; 0 or a negative id
			// means none.
			has = likeId > 0;
		}
		
		return has;
	}
	
	public DBWave getDbWave() {
		return dbWave;
	}

	public void setDbWave(DBWave dbWave) {
		this.dbWave = dbWave;
	}

	public UserInfoWithAllName getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoWithAllName userInfo) {
		this.userInfo = userInfo;
	}

	public boolean isSystemWave() {
		// A wave counts as a system wave only if its system sender has a positive id.
		return this.dbWave != null 
				&& this.dbWave.getWave() != null
				&& this.dbWave.getWave().getSystemSender() != null
				&& this.dbWave.getWave().getSystemSender().getId() > 0;
	}
	
	public List<WaveComment> getTopComments() {
		if (this.topComments == null) {
			this.topComments = new ArrayList<WaveComment>();
			if (this.dbWave != null && this.dbWave.getWaveAbstract() != null) {
				
				Circle.PBFetchWaveIdsResp.PBWaveAbstract waveAbstract = this.dbWave.getWaveAbstract();
				if (waveAbstract != null) {
					// Looks up each top text comment id in the local comment cache; ids that are
					// not cached or whose comment failed to parse are left out, so the list can be
					// shorter than the id list.
					for (Long waveCommentId : waveAbstract.getTopTextCommentIdsList()) {
						WaveComment comment = WaveCommentDao.getCommentById(waveCommentId);
						if (comment != null && comment.getComment() != null) {
							this.topComments.add(comment);
						}
					}
				}
			}
		}
		
		return this.topComments;
	}
}
