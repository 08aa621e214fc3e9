/*
 * Lists wave notifications from the local notification table, highest notification id first, and
 * fetches the parts that are missing. Each row carries a serialized comment and a serialized wave.
 * Rows where both parse become WaveRecords handed to setItems. A row missing its comment queues an
 * id for CommentFetchHandler, and a row with a comment but no wave queues an id for
 * WavesFetchHandler. Both handlers write their results back through the DAOs with watchedUris, and
 * rows whose blobs fail to parse are skipped.
 */
package com.solvinia.circle.presenter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.circle.bean.db.UserInfoWithAllName;
import com.solvinia.circle.bean.ui.WaveComment;
import com.solvinia.circle.bean.ui.WaveRecord;
import com.solvinia.circle.cache.WaveCommentDao;
import com.solvinia.circle.cache.WaveDao;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.circle.ui.fragment.NotificationFragment;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import solvinia.protobuf.Frame;
import solvinia.protobuf.circle.Circle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WaveNotificationFragment extends LoaderController<NotificationFragment> {
	/**
	 * Holds only the notification URI, added in onRestoreState after the loader is set up. It is
	 * handed to the DAO inserts in both fetch handlers.
	 */
	private List<Uri> watchedUris = new ArrayList<Uri>();
	
	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		initLoader(R.id.id_loader_wave_notification, null, new NotificationLoaderCallbacks());
		watchedUris.add(ChatUris.NOTIFICATION_INFO_URI);
	}
	
	private class NotificationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// No selection is given, so every notification row is read, highest _notification_id
			// first.
			return new CursorLoader(getContext(), ChatUris.NOTIFICATION_INFO_URI, null, null, null, "_notification_id DESC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// A null cursor leaves the view untouched, while an empty cursor sends an empty list
			// to setItems.
			if(null != cursor) {
				List<WaveRecord> records = new ArrayList<WaveRecord>();
				List<Long> commentNotFetchIds = new ArrayList<Long>();
				List<Long> waveNotFetchids = new ArrayList<Long>();
				while(cursor.moveToNext()) { 
					try {
						byte[] commentBuf = cursor.getBlob(cursor.getColumnIndex("_comment"));
						byte[] waveBuf = cursor.getBlob(cursor.getColumnIndex("_wave"));
						WaveRecord record = new WaveRecord();
						record.setRecordId(cursor.getLong(cursor.getColumnIndex("_notification_id")));
						// Only the value 1 counts as read. 0 or any other value marks the record
						// unread.
						record.setRead((cursor.getInt(cursor.getColumnIndex("_is_readed")) == 1));
						WaveComment comment = parseComment(cursor, commentBuf);
						Circle.PBWave wave = parseWave(waveBuf);
						// A missing comment blob queues this row's notification id and skips the
						// row without looking at its wave.
						if(null == comment) {
							commentNotFetchIds.add(record.getRecordId());
							continue;
						}
						// When the comment is present but there is no wave blob, the wave id from
						// the parsed comment is queued instead.
						if(null == wave) {
							waveNotFetchids.add(comment.getComment().getWaveId());
							continue;
						}
						record.setComment(comment);
						record.setWave(wave);
						records.add(record);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					} 
				}
				// The list is set before any fetch starts, so incomplete rows are absent from it.
				getFragment().setItems(records);
				// Each fetch is sent only when its id list is non-empty.
				if(!CollectionUtils.isEmpty(commentNotFetchIds)) {
					WaveApi.fetchWaveComments(commentNotFetchIds, new CommentFetchHandler());
				}
				if(!CollectionUtils.isEmpty(waveNotFetchids)) {
					WaveApi.fetchWaves(waveNotFetchids, new WavesFetchHandler());
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		/**
		 * Returns null for a null blob, so a missing wave can be told apart from a corrupt one,
		 * which throws.
		 */
		public Circle.PBWave parseWave(byte[] waveBuf)
				throws InvalidProtocolBufferException {
			Circle.PBWave wave = null;
			if(null != waveBuf) {
				wave = Circle.PBWave.parseFrom(waveBuf);
			}
			return wave;
		}

		/**
		 * The user info is read from the cursor's current row, so this must be called while the
		 * cursor still points at the row the blob came from.
		 */
		public WaveComment parseComment(Cursor cursor, byte[] commentBuf)
				throws InvalidProtocolBufferException {
			WaveComment comment = null;
			if(null != commentBuf) {
				comment = new WaveComment();
				Circle.PBWaveComment pbComment = Circle.PBWaveComment.parseFrom(commentBuf);
				UserInfoWithAllName userInfo = UserInfoWithAllName.fromCursor(cursor);
				comment.setComment(pbComment);
				comment.setUserInfo(userInfo);
			}
			return comment;
		}
	}
	
	/**
	 * Inserts fetched comments, or shows a server error detail as a toast. Transport failures are
	 * ignored.
	 */
	private class CommentFetchHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			Frame.PBFrame frame = ProtoCodec.parseFrame(bytes,
    				Circle.fetchWaveCommentResp);
			if(null != frame && TextUtils.isEmpty(frame.getDetail())) {
				Circle.PBFetchWaveCommentResp resp = frame.getExtension(Circle.fetchWaveCommentResp);
				WaveCommentDao.insertWaveComments(resp.getCommentsList(), watchedUris);
			}else if(null != frame && !TextUtils.isEmpty(frame.getDetail())) {
				Toast.makeText(getContext(), frame.getDetail(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable error) {
		}
	}
	
	/**
	 * Only logs and stores waves. Failures and error details produce nothing on screen.
	 */
	public class WavesFetchHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			Frame.PBFrame frame = ProtoCodec.parseFrame(bytes,
    				Circle.fetchWavesResp);
			if(null != frame) {
				Logger.debug("protobuf", frame.toString());
			}
			if(null != frame && TextUtils.isEmpty(frame.getDetail())) {
				Circle.PBFetchWavesResp resp = frame.getExtension(Circle.fetchWavesResp);
				WaveDao.insertWaves(resp.getWavesList(), watchedUris);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable error) {
		}
	}

}
