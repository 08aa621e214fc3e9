/*
 * Shows one user's own waves as a growing list, read from the local wave table with the highest
 * wave id first. refresh and loadMore ask the server for wave abstracts, and WaveIdsHandler
 * handles the reply. It prunes and saves local rows, then starts follow-up fetches through
 * PersonalWavesHandler for full waves and PersonalCommentHandler for top comments that are not
 * cached yet. When the id request finishes, the cursor loader is restarted with a row limit of
 * PAGE_SIZE times page, and the rows reach the view through setWaves. lastWaveId and page are
 * shared by every handler, and loadMore relies on an earlier successful response having set
 * lastWaveId.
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

import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.circle.bean.db.DBWave;
import com.solvinia.circle.bean.ui.WaveComment;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.cache.WaveCommentDao;
import com.solvinia.circle.cache.WaveDao;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.circle.ui.fragment.PersonalTimelineFragment;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import solvinia.protobuf.Frame;
import solvinia.protobuf.circle.Circle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PersonalHomeFragment extends LoaderController<PersonalTimelineFragment> {
	
	/**
	 * URIs handed to every save and insert call on the DAOs. It is filled once in onRestoreState
	 * with the wave user-info URI, which is the same URI the loader queries.
	 */
	private List<Uri> watchedUris = new ArrayList<Uri>();
	/**
	 * Wave id of the last abstract in the most recent non-empty id response. loadMore sends it as
	 * the continuation point, and it stays 0 until such a response arrives.
	 */
	private long lastWaveId = 0;
	/**
	 * Number of PAGE_SIZE windows the loader keeps. It is 1 after a refresh and goes up by one
	 * after each successful load-more, so page 3 keeps 60 rows.
	 */
	private int page = 1;
	private static int PAGE_SIZE = 20;
	
	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// The loader has to exist before any request finishes, because onFinish restarts it under
		// this same id.
		initLoader(R.id.id_loader_circle_personal_homepage, null, new WaveLoaderCallbacks());
		watchedUris.add(ChatUris.WAVE_USERINFO_URI);
	}

	/**
	 * A null continuation id asks for the head of the list. The refresh type then makes the
	 * handler prune the table and reset page.
	 */
	public void refresh() {
		WaveApi.fetchWaveIdsBySender(null, null,
				getFragment().getUserId(), new WaveIdsHandler(
						WaveIdsHandler.TYPE_REFRESH));
	}

	/**
	 * Continues from lastWaveId, the last abstract seen so far. If no response has arrived yet,
	 * this sends 0.
	 */
	public void loadMore() {
		WaveApi.fetchWaveIdsBySender(null, lastWaveId,
				getFragment().getUserId(), new WaveIdsHandler(
						WaveIdsHandler.TYPE_LOAD_MORE));
	}

	public void getErrorMessageId() {

	}	
	
	/**
	 * Handles one wave-id request. Each call creates a new instance, so requestType and loaded
	 * stay separate between a refresh and a load-more that are both in flight.
	 */
	public class WaveIdsHandler extends AsyncHttpResponseHandler {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_LOAD_MORE = 2;

		private int requestType;
		/**
		 * Set only when the response parses with an empty detail. onFinish reads it to decide
		 * whether a load-more may grow page.
		 */
		private boolean loaded;

		public WaveIdsHandler(int type) {
			requestType = type;
		}

		@Override
		public void onStart() {
			super.onStart();
			getFragment().showProgress();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			Frame.PBFrame frame = ProtoCodec.parseFrame(bytes,
					Circle.fetchWaveIdsResp);
			if (null != frame) {
				Logger.debug("protobuf", frame.toString());
			}
			// A non-empty detail means the server reported an error. In that case nothing is
			// saved, loaded stays false and the pull state is left alone.
			if (null != frame && TextUtils.isEmpty(frame.getDetail())) {
				Circle.PBFetchWaveIdsResp resp = frame
						.getExtension(Circle.fetchWaveIdsResp);
				loaded = true;
				// Pull-to-load stays enabled only while the server says more waves exist.
				getFragment().setPullEnabled(resp.getHasMore());
				List<Circle.PBFetchWaveIdsResp.PBWaveAbstract> abstracts = resp.getAbstractsList();
				if (!CollectionUtils.isEmpty(abstracts)) {
					lastWaveId =  abstracts.get(abstracts.size() - 1).getWaveId();
				}
				// 当自己完全刷新时，先把表中的自己删除再插入
				if (requestType == WaveIdsHandler.TYPE_REFRESH) {
					// With no abstracts the cut point passed to deleteWavesAfter is "0". Otherwise
					// it is the first abstract's id, and the call is limited to this user's own
					// waves (SENT_BY_USER).
					if(CollectionUtils.isEmpty(abstracts)) {
						WaveDao.deleteWavesAfter("0", String.valueOf(getFragment().getUserId()), DBWave.SENT_BY_USER);
					}else {
						WaveDao.deleteWavesAfter(String.valueOf(abstracts
								.get(0).getWaveId()), String.valueOf(getFragment().getUserId()), DBWave.SENT_BY_USER);
					}
				}
				// Only on the final page (hasMore false) with a non-empty list is
				// deleteWavesBefore called, using the last abstract's id. An empty list has no
				// last id, so this step is skipped.
				if (!resp.getHasMore() && !CollectionUtils.isEmpty(abstracts)) {
					WaveDao.deleteWavesBefore(String.valueOf(abstracts.get(
							abstracts.size() - 1).getWaveId()), String.valueOf(getFragment().getUserId()), DBWave.SENT_BY_USER);
				}
				// The user id goes in the first id slot here; SystemWaveFragment passes it in the
				// second. The returned ids are the waves whose full content still has to be
				// fetched.
				List<Long> waveNotFetchIds = WaveDao.saveWaveAbstracts(resp, getFragment().getUserId(), null, watchedUris);
				if (!CollectionUtils.isEmpty(waveNotFetchIds)) {
					WaveApi.fetchWaves(waveNotFetchIds,
							new PersonalWavesHandler());
				}
				
				// A top text comment is queued when it is missing from the cache, or cached
				// without its comment body. For example, with ids 7 and 9 where 7 is fully cached
				// and 9 is absent, only 9 is sent.
				List<Long> commentNotFetchIds = new ArrayList<Long>();
				for(Circle.PBFetchWaveIdsResp.PBWaveAbstract waveAbstract : resp.getAbstractsList()){
					for (Long commentId : waveAbstract.getTopTextCommentIdsList()) {
						WaveComment comment = WaveCommentDao.getCommentById(commentId);
						if (null == comment) {
							commentNotFetchIds.add(commentId);
						} else if (null == comment.getComment()) {
							commentNotFetchIds.add(commentId);
						}
					}
				}
				// The comment request goes out on every successful id response, whatever the size
				// of the list.
				WaveApi.fetchWaveComments(commentNotFetchIds, new PersonalCommentHandler());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable error) {
			// A failed load-more turns pull back on so the user can try again. A failed refresh
			// leaves pull as it was.
			if (requestType == WaveIdsHandler.TYPE_LOAD_MORE) {
				getFragment().setPullEnabled(true);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// This runs after both success and failure. Load-more advances page only when it
			// succeeded. Only refresh resets page to 1. Both hide the progress that onStart showed.
			if (requestType == WaveIdsHandler.TYPE_LOAD_MORE) {
				// For example, after two successful load-mores page is 3 and the restarted loader
				// keeps 60 rows. A failed load-more restarts the loader with the same limit.
				if (loaded)
					page++;
				// A restart makes onCreateLoader run again, which is how the new page value
				// reaches the LIMIT text.
				restartLoader(R.id.id_loader_circle_personal_homepage, null, new WaveLoaderCallbacks());
			} else {
				page = 1;
				restartLoader(R.id.id_loader_circle_personal_homepage, null, new WaveLoaderCallbacks());
			}
			getFragment().hideProgress();
		}
		
	}
	
	/**
	 * Stores the full waves fetched for ids that saveWaveAbstracts reported as missing. Server
	 * errors and transport failures are dropped without telling the user.
	 */
	public class PersonalWavesHandler extends AsyncHttpResponseHandler {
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
	
	/**
	 * Stores fetched comments. Unlike the wave handler, it shows a server error detail as a short
	 * toast.
	 */
	private class PersonalCommentHandler extends AsyncHttpResponseHandler {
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
	
	private class WaveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Selects this user's rows whose _deleted_at is zero or less, highest wave id first.
			// The LIMIT is appended to the sort text because CursorLoader takes no separate limit
			// argument, so page 2 gives "Limit 40".
			return new CursorLoader(getContext(), ChatUris.WAVE_USERINFO_URI, null, 
					"_author_id=" + getFragment().getUserId() + " AND " 
					+ "_deleted_at<=0", 
					null, "_wave_id DESC Limit " + PAGE_SIZE * page);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// The whole list is replaced on each load, so the view holds every row from the top
			// down to the current limit.
			List<WaveInfo> waves = WaveInfo.fromCursor(cursor);
			getFragment().setWaves(waves);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
		
	}

}
