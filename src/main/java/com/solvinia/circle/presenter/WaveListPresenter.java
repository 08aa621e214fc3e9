/*
 * Drives the wave timeline: one cursor loader lists non-deleted waves from the local provider and
 * another counts unread notifications. Refresh and load-more first fetch wave abstracts from the
 * server and trim stale local waves. They then hand the response to a background task that saves
 * abstracts and notifications and collects the wave and comment ids whose content must still be
 * fetched. Back on the main thread those ids are requested, and the results are inserted through
 * the DAOs. The callbacks share page, lastWaveId and providerUris with the loaders; providerUris
 * is filled in onRestoreState, which has to run before any request.
 */
package com.solvinia.circle.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.util.PrefKeys;
import com.solvinia.circle.bean.ui.WaveComment;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.cache.NotificationDao;
import com.solvinia.circle.cache.WaveCommentDao;
import com.solvinia.circle.cache.WaveDao;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.circle.ui.fragment.HomeFragment;
import com.solvinia.common.util.ToastUtils;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import solvinia.protobuf.Frame.PBFrame;
import solvinia.protobuf.circle.Circle;
import solvinia.protobuf.circle.Circle.PBFetchWaveCommentResp;
import solvinia.protobuf.circle.Circle.PBFetchWaveIdsResp;
import solvinia.protobuf.circle.Circle.PBFetchWaveIdsResp.PBWaveAbstract;
import solvinia.protobuf.circle.Circle.PBFetchWavesResp;
import solvinia.protobuf.circle.Circle.PBWave;
import solvinia.protobuf.circle.Circle.PBWaveComment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WaveListPresenter extends LoaderController<HomeFragment> {
	/**
	 * Id of the last abstract in the most recent response, passed by loadMore as the second
	 * argument; it stays 0 until a response has abstracts.
	 */
	private long lastWaveId = 0;
	private static int PAGE_SIZE = 20;
	/**
	 * Pages shown by the wave loader, whose limit is page times PAGE_SIZE, so page 2 gives "Limit
	 * 40".
	 */
	private int page = 1;
	/**
	 * Uri list handed to the DAO writes for abstracts, waves and comments; it holds
	 * WAVE_USERINFO_URI once onRestoreState has run.
	 */
	private List<Uri> providerUris = new ArrayList<Uri>();

	@Override
	public void onRestoreState(final Bundle state) {
		super.onRestoreState(state);
		initLoader(R.id.id_loader_circle, null, new WaveListLoader());
		initLoader(R.id.id_loader_wave_notification_count, null, new UnreadCountLoader());

		providerUris.add(ChatUris.WAVE_USERINFO_URI);
	}

	private class WaveListLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		@SuppressWarnings("deprecation")
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Waves with a _deleted_at of zero or less are listed, newest id first, with the limit
			// carried in the sort-order string.
			return new CursorLoader(getContext(), ChatUris.WAVE_USERINFO_URI, null, "_deleted_at<=0", null, "_wave_id DESC Limit " + page
					* PAGE_SIZE);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			List<WaveInfo> waves = WaveInfo.fromCursor(cursor);
			getFragment().setWaves(waves);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

	}

	private class UnreadCountLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		@SuppressWarnings("deprecation")
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Rows whose read flag is zero or NULL count as unread; only the cursor's row count is
			// used.
			return new CursorLoader(getContext(), ChatUris.NOTIFICATION_URI, null, "_is_readed=0 OR _is_readed IS NULL", null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (cursor != null) {
				getFragment().setNotificationCount(cursor.getCount());
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

	}

	/**
	 * 下拉刷新过程
	 */
	public void refresh() {
		// All three arguments are null, so the request has no starting wave id.
		WaveApi.fetchWaveIdsBySender(null, null, null, new FetchWaveIdsCallback(FetchWaveIdsCallback.TYPE_REFRESH));
	}

	/**
	 * 上拉，加载更多
	 */
	public void loadMore() {
		WaveApi.fetchWaveIdsBySender(null, lastWaveId, null, new FetchWaveIdsCallback(FetchWaveIdsCallback.TYPE_LOAD_MORE));
	}

	public class FetchWaveIdsCallback extends AsyncHttpResponseHandler {
		public static final int TYPE_REFRESH = 0x0001;
		public static final int TYPE_LOAD_MORE = 0x0002;
		private int mode;
		private boolean loaded;

		public FetchWaveIdsCallback(int mode) {
			this.mode = mode;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Paired with hideProgress in onFinish, which follows both success and failure.
			getFragment().showProgress();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			PBFrame frame = ProtoCodec.parseFrame(responseBody, Circle.fetchWaveIdsResp);
			if (frame != null) {
				Logger.d("Tomas", "success2 " + frame.toString());
			}
			// The response is used only when the detail is empty, and loaded records that outcome
			// for onFinish.
			if (frame != null && TextUtils.isEmpty(frame.getDetail())) {
				PBFetchWaveIdsResp pbResp = frame.getExtension(Circle.fetchWaveIdsResp);
				loaded = true;
				// Pulling for more stays enabled only while the server reports more waves.
				getFragment().setPullEnabled(pbResp.getHasMore());

				List<PBWaveAbstract> abstractList = pbResp.getAbstractsList();
				if (!CollectionUtils.isEmpty(abstractList)) {
					// The last abstract becomes the next load-more start, so for abstracts [120,
					// 110, 100], lastWaveId is 100.
					lastWaveId = abstractList.get(abstractList.size() - 1).getWaveId();

					// 保存圈子最新id
					PBWaveAbstract pbWaveAbstract = abstractList.get(0);
					SharedPreferences preferences = getFragment().getActivity().getSharedPreferences(PrefKeys.parkPrefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor de = preferences.edit();

					// The first abstract's id is stored under this key, and commit writes it
					// synchronously.
					de.putLong("park_local_circlest_id", pbWaveAbstract.getWaveId());
					de.commit();
				}

				if (mode == TYPE_REFRESH) {
					if (CollectionUtils.isEmpty(abstractList)) {
						// On refresh, deleteWavesAfterId gets the first abstract's id, or "0" when
						// the response has no abstracts.
						WaveDao.deleteWavesAfterId("0");
					} else {
						WaveDao.deleteWavesAfterId(String.valueOf(abstractList.get(0).getWaveId()));
					}
				}

				// deleteWavesBeforeId is given this response's abstract list, which may be empty.
				if (!pbResp.getHasMore())
					WaveDao.deleteWavesBeforeId(abstractList);

				// The DAO work moves to a background thread, and the follow-up fetches start from
				// its onPostExecute.
				new FetchWaveIdsTask().execute(pbResp);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// A failed load-more turns pulling back on; a failed refresh leaves it as it was.
			if (mode == TYPE_LOAD_MORE)
				getFragment().setPullEnabled(true);
		}

		@Override
		public void onFinish() {
			super.onFinish();

			// A successful load-more raises the limit by PAGE_SIZE, for example from 20 to 40.
			// Refresh drops it back to 20.
			if (mode == TYPE_LOAD_MORE) {
				if (loaded)
					page++;
				restartLoader(R.id.id_loader_circle, null, new WaveListLoader());
				getFragment().finishRefresh();
			} else {
				page = 1;
				restartLoader(R.id.id_loader_circle, null, new WaveListLoader());
			}
			getFragment().hideProgress();
		}
	}

	/**
	 * 保存所有的waveid, 并获得所有没有评论内容的评论ID
	 */
	private class FetchWaveIdsTask extends AsyncTask<PBFetchWaveIdsResp, Void, WaveIdResult> {

		@Override
		protected WaveIdResult doInBackground(PBFetchWaveIdsResp... params) {
			// Runs on the AsyncTask worker thread, so the DAO reads and writes in collectWaveIds
			// stay off the main thread.
			return collectWaveIds(params);
		}

		@Override
		protected void onPostExecute(WaveIdResult result) {
			// Runs on the main thread, where the fragment is updated and the network calls are
			// started.
			dispatchResult(result);
		}

		/**
		 * 保存所有的waveid, 并获得所有没有评论内容的评论ID
		 */
		protected WaveIdResult collectWaveIds(PBFetchWaveIdsResp... params) {
			final PBFetchWaveIdsResp resp = params[0];
			// The ids from the response's my-comment list are saved as new notifications before
			// the abstracts are saved.
			saveNotifications(resp.getMyCommentIdsList());

			// The DAO returns the wave ids that dispatchResult then fetches in full.
			List<Long> ids = WaveDao.saveWaveAbstracts(resp, null, null, providerUris);

			// 获取没有评论内容的评论ID
			List<Long> comments = new ArrayList<Long>();
			List<PBWaveAbstract> abstracts = resp.getAbstractsList();
			for (PBWaveAbstract waveAbstract : abstracts) {
				List<Long> commentIds = waveAbstract.getTopTextCommentIdsList();
				// An id is collected when no local comment exists or the stored one has no
				// content; with top ids [5, 6], where 5 has content and 6 is absent, only 6 is
				// added.
				for (final long id : commentIds) {
					final WaveComment comment = WaveCommentDao.getCommentById(id);
					if (comment == null) {
						comments.add(id);
					} else {
						if (comment.getComment() == null) {
							comments.add(id);
						}
					}
				}
			}

			WaveIdResult result = new WaveIdResult();
			result.waveIds = ids;
			result.commentIds = comments;
			return result;
		}

		private void saveNotifications(List<Long> ids) {
			// This local list shadows the field and names only the notification Uris.
			List<Uri> providerUris = new ArrayList<Uri>();
			providerUris.add(ChatUris.NOTIFICATION_INFO_URI);
			providerUris.add(ChatUris.NOTIFICATION_URI);
			NotificationDao.insertNewNotifications(ids, providerUris);
		}

		protected void dispatchResult(WaveIdResult result) {
			// AsyncTask's own onPostExecute does nothing, so this call does not change the result.
			super.onPostExecute(result);

			// With nothing to fetch, the progress is hidden here as well as in onFinish.
			if (CollectionUtils.isEmpty(result.waveIds) && CollectionUtils.isEmpty(result.commentIds)) {
				getFragment().hideProgress();
			}

			if (!CollectionUtils.isEmpty(result.waveIds)) {
				// Waves and comments are fetched in separate requests, which may complete in
				// either order.
				WaveApi.fetchWaves(result.waveIds, new FetchWavesCallback());
			}

			if (!CollectionUtils.isEmpty(result.commentIds)) {
				WaveApi.fetchWaveComments(result.commentIds, new FetchCommentsCallback());
			}

		}
	}

	private class WaveIdResult {
		/**
		 * Holder that carries both id lists from the worker thread to the main thread.
		 */
		List<Long> waveIds;
		List<Long> commentIds;
	}

	private class FetchCommentsCallback extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			PBFrame pbFrame = ProtoCodec.parseFrame(responseBody, Circle.fetchWaveCommentResp);

			if (pbFrame != null && TextUtils.isEmpty(pbFrame.getDetail())) {
				PBFetchWaveCommentResp resp = pbFrame.getExtension(Circle.fetchWaveCommentResp);
				List<PBWaveComment> comments = resp.getCommentsList();
				// Comments are written against the shared providerUris; a non-empty detail is
				// shown as a toast instead.
				WaveCommentDao.insertWaveComments(comments, providerUris);
			} else if (pbFrame != null && !TextUtils.isEmpty(pbFrame.getDetail())) {
				ToastUtils.show(pbFrame.getDetail());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

	public class FetchWavesCallback extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			PBFrame pbFrame = ProtoCodec.parseFrame(responseBody, Circle.fetchWavesResp);

			if (pbFrame != null) {
				Logger.d("protobuf", pbFrame.toString());
			}

			if (pbFrame != null && TextUtils.isEmpty(pbFrame.getDetail())) {
				PBFetchWavesResp resp = pbFrame.getExtension(Circle.fetchWavesResp);
				List<PBWave> waves = resp.getWavesList();
				// Full waves are written through the DAO using the shared Uri list.
				WaveDao.insertWaves(waves, providerUris);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}

	}

}
