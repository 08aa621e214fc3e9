/*
 * Shows one wave's detail screen from the local provider and keeps that cache in step with the
 * server. Three cursor loaders, started in onRestoreState, read the wave row, its text comments
 * and its likes, and hand them to the fragment. The network callbacks never set the fragment's
 * lists; they write results through the DAOs, whose tables the loaders query. Refresh and
 * load-more fetch comment ids first, then fetch the bodies of the ids the DAO returns, and finally
 * restart the comments loader with a limit of page times PAGE_SIZE. The last wave the detail
 * loader returned is kept in a field for the like toggle.
 */
package com.solvinia.circle.presenter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.circle.bean.ui.WaveComment;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.cache.WaveCommentDao;
import com.solvinia.circle.cache.WaveDao;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.circle.ui.fragment.WaveDetailFragment;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import solvinia.protobuf.Frame.PBFrame;
import solvinia.protobuf.circle.Circle;
import solvinia.protobuf.circle.Circle.PBDeleteWaveCommentResp;
import solvinia.protobuf.circle.Circle.PBDeleteWaveResp;
import solvinia.protobuf.circle.Circle.PBFetchWaveCommentIdsResp;
import solvinia.protobuf.circle.Circle.PBFetchWaveCommentResp;
import solvinia.protobuf.circle.Circle.PBSendWaveCommentResp;
import solvinia.protobuf.circle.Circle.PBWaveComment;
import solvinia.protobuf.circle.Circle.PBWaveCommentIds;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WaveDetailPresenter extends LoaderController<WaveDetailFragment> {
	/**
	 * Id of the last text comment in the most recent id response, passed by loadMore as the third
	 * argument to fetchWaveCommentIds; it stays 0 until a response carries text comment ids.
	 */
	private long lastCommentId = 0;
	public static final int PAGE_SIZE = 20;
	/**
	 * Number of pages the comments loader shows: its row limit is page times PAGE_SIZE, so page 3
	 * gives "Limit 60". Refresh sets it back to 1 and a successful load-more adds one.
	 */
	private int page = 1;
	/**
	 * Last wave row delivered by the detail loader; it is null until that loader has returned a
	 * row, and toggleLike does nothing while it is null.
	 */
	private WaveInfo wave;

	@Override
	public void onRestoreState(final Bundle state) {
		super.onRestoreState(state);

		// All three loaders filter on the fragment's wave id, so the fragment must know that id by
		// the time state is restored.
		initLoader(R.id.id_loader_wave_detail, null, new WaveDetailLoader());
		initLoader(R.id.id_loader_wave_detail_comments, null, new CommentsLoader());
		initLoader(R.id.id_loader_wave_detail_likes, null, new LikesLoader());
	}

	/**
	 * 获得详情信息
	 */
	private class WaveDetailLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		@SuppressWarnings("deprecation")
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String waveId = String.valueOf(getFragment().getWaveId());
			// The limit rides on the sort-order string because the CursorLoader constructor has no
			// separate limit parameter; with it, only the newest row for this wave is returned.
			return new CursorLoader(getContext(), ChatUris.WAVE_USERINFO_URI, null, "_wave_id=" + waveId, null, "_created_at DESC Limit 1");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// An empty cursor or a null first element leaves both the field and the fragment
			// unchanged.
			List<WaveInfo> waves = WaveInfo.fromCursor(cursor);
			if (!CollectionUtils.isEmpty(waves)) {
				WaveInfo wave = waves.get(0);
				if (wave != null) {
					WaveDetailPresenter.this.wave = wave;
					getFragment().bindWave(wave);
				}
			}

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

	}

	/**
	 * 获得文字评论
	 */
	private class CommentsLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		@SuppressWarnings("deprecation")
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String waveId = String.valueOf(getFragment().getWaveId());
			// Type 2 rows are handed to the fragment as text comments; the limit grows with page,
			// so after two successful load-more calls it is 60 rows, newest comment id first.
			return new CursorLoader(getContext(), ChatUris.COMMENT_USERINFO_URI, null, "_wave_id=" + waveId + " AND _comment_type=2",
					null, "_comment_id DESC Limit " + page * PAGE_SIZE);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			List<WaveComment> waves = WaveComment.listFromCursor(cursor);
			getFragment().setComments(waves);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

	}

	/**
	 * 获取最新评论
	 */
	public void refresh() {
		// Both later arguments are null, so the request carries no starting comment id; refresh
		// mode also makes the callback write the wave's counts and likes.
		WaveApi.fetchWaveCommentIds(getFragment().getWaveId(), null, null, new CommentIdsCallback(CommentIdsCallback.TYPE_REFRESH));
	}

	public void sendLike() {
		// Likes unconditionally, unlike toggleLike, which first checks whether the current user
		// already likes the wave.
		WaveApi.likeWave(getFragment().getWaveId(), new SendCommentCallback());
	}

	/**
	 * 加载更多评论
	 */
	public void loadMore() {
		WaveApi.fetchWaveCommentIds(getFragment().getWaveId(), null, lastCommentId, new CommentIdsCallback(CommentIdsCallback.TYPE_LOAD_MORE));
	}

	/**
	 * 获取评论id
	 */
	private class CommentIdsCallback extends AsyncHttpResponseHandler {
		/**
		 * mode decides whether onFinish resets page to 1 or advances it, and whether onSuccess
		 * also writes counts and like ids.
		 */
		public static final int TYPE_REFRESH = 0x0001;
		public static final int TYPE_LOAD_MORE = 0x0002;
		private int mode;
		/**
		 * Set only when the response parses with an empty detail, so a failed or rejected
		 * load-more does not advance the page.
		 */
		private boolean loaded;

		public CommentIdsCallback(int mode) {
			this.mode = mode;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			PBFrame frame = ProtoCodec.parseFrame(responseBody, Circle.fetchWaveCommentIdsResp);
			// A non-empty detail leaves every field and the cache unchanged.
			if (frame != null && TextUtils.isEmpty(frame.getDetail())) {
				PBFetchWaveCommentIdsResp resp = frame.getExtension(Circle.fetchWaveCommentIdsResp);
				loaded = true;
				PBWaveCommentIds wcsIds = resp.getIds();
				// Load-more stays enabled only while the server reports more comments.
				getFragment().setLoadMoreEnabled(resp.getHasMore());

				// The last id in the list becomes the next load-more start; for ids [90, 85, 80],
				// lastCommentId becomes 80.
				if (!CollectionUtils.isEmpty(wcsIds.getTextCommentIdsList()))
					lastCommentId = wcsIds.getTextCommentIds(wcsIds.getTextCommentIdsCount() - 1);

				if (mode == TYPE_REFRESH) {
					List<Uri> providers = new ArrayList<Uri>();
					providers.add(ChatUris.WAVE_URI);
					providers.add(ChatUris.WAVE_USERINFO_URI);

					// The like count stored is the number of like comment ids in this response,
					// while the comment count comes from the server's total field.
					int likeCount = wcsIds.getLikeCommentIdsCount();
					List<Long> likeIds = wcsIds.getLikeCommentIdsList();

					int commentCount = resp.getTotalTextCommentCount();

					WaveDao.updateWaveCounts(getFragment().getWaveId(), likeCount, commentCount, providers);
					// The DAO returns a list of ids; only a non-empty one triggers a fetch of
					// those comments' bodies.
					List<Long> result = WaveCommentDao.saveCommentIds(likeIds, getFragment().getWaveId());
					if (!CollectionUtils.isEmpty(result))
						WaveApi.fetchWaveComments(result, new FetchWaveCommentCallback());
				}

				// Runs in both modes: the text comment ids are saved and any ids the DAO returns
				// are fetched, with the bodies written by FetchWaveCommentCallback.
				List<Long> result = WaveCommentDao.saveTopCommentIds(wcsIds.getTextCommentIdsList(), getFragment().getWaveId());
				if (!CollectionUtils.isEmpty(result))
					WaveApi.fetchWaveComments(result, new FetchWaveCommentCallback());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (error != null)
				Logger.d("Tomas", error.getMessage());
		}

		@Override
		public void onFinish() {
			// onFinish follows both success and failure, so the matching spinner is closed and the
			// loader is rerun with the current page even when nothing new arrived.
			super.onFinish();

			if (mode == TYPE_LOAD_MORE) {
				getFragment().loadMoreComplete();
				if (loaded)
					page++;
				// The query is built from page when the loader is created, which is why page has
				// to change before this call.
				restartLoader(R.id.id_loader_wave_detail_comments, null, new CommentsLoader());
			} else {
				getFragment().refreshComplete();
				// Refresh shrinks the visible list back to one page, for example from 60 rows to
				// 20.
				page = 1;
				restartLoader(R.id.id_loader_wave_detail_comments, null, new CommentsLoader());
			}
		}

	}

	private class FetchWaveCommentCallback extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			PBFrame pbFrame = ProtoCodec.parseFrame(responseBody, Circle.fetchWaveCommentResp);
			if (pbFrame != null && TextUtils.isEmpty(pbFrame.getDetail())) {
				PBFetchWaveCommentResp resp = pbFrame.getExtension(Circle.fetchWaveCommentResp);
				List<Uri> providers = new ArrayList<Uri>();
				providers.add(ChatUris.COMMENT_USERINFO_URI);
				// COMMENT_USERINFO_URI is the Uri that both comment loaders query.
				WaveCommentDao.insertWaveComments(resp.getCommentsList(), providers);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}

	}

	/**
	 * 删除朋友圈消息
	 */
	public void deleteWave() {
		List<Long> ids = new ArrayList<Long>();
		// The API takes a list, so the single wave id is wrapped in one.
		ids.add(getFragment().getWaveId());

		WaveApi.deleteWaves(ids, new DeleteWaveCallback());
	}

	private class DeleteWaveCallback extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			// The progress dialog stays up until onFinish() dismisses it.
			showDialogText("正在删除...");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			PBFrame pbFrame = ProtoCodec.parseFrame(bytes, Circle.deleteWaveResp);

			if (pbFrame != null && TextUtils.isEmpty(pbFrame.getDetail())) {
				PBDeleteWaveResp resp = pbFrame.getExtension(Circle.deleteWaveResp);
				// The server returns the ids it actually deleted, and only those rows are removed
				// locally.
				List<Long> deletedWaveIds = resp.getDeletedWaveIdsList();
				if (deletedWaveIds != null) {
					List<Uri> providers = new ArrayList<Uri>();
					providers.add(ChatUris.WAVE_USERINFO_URI);
					providers.add(ChatUris.WAVE_URI);
					WaveDao.deleteWavesByIds(deletedWaveIds, providers);
				}
				// The screen closes only on a parsed response with an empty detail; any other
				// outcome leaves it open once the dialog is dismissed.
				getFragment().getActivity().finish();
			} else if (pbFrame != null && pbFrame.getDetail() != null) {
			}


		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish follows both success and failure, so the dialog shown in onStart is
			// dismissed either way.
			dismissDialog();
		}

	}

	/**
	 * 赞
	 */
	public void toggleLike() {
		if (wave != null) {
			// The check compares the current user id from UserSession against the wave held in the
			// field, so it reflects the last load rather than the server.
			if (!wave.hasYouLikeComment(UserSession.getInstance().getUserId())) {
				WaveApi.likeWave(wave.getDbWave().getWave().getId(), new SendCommentCallback());
			} else {
				// Unliking needs the id of the user's own like comment; when that is missing or
				// not positive, nothing is sent.
				if (wave.getDbWave() != null && wave.getDbWave().getWaveAbstract() != null && wave.getDbWave().getWaveAbstract().getYouLikeCommentId() > 0) {
					long id = wave.getDbWave().getWaveAbstract().getYouLikeCommentId();
					List<Long> ids = new ArrayList<Long>();
					ids.add(id);

					// The wave id is captured now so the callback can clear the like flag on that
					// wave after the deletion.
					WaveApi.deleteWaveComments(ids, new DeleteCommentCallback(wave.getDbWave().getWaveAbstract().getWaveId()));
				}
			}
		}
	}

	private class DeleteCommentCallback extends AsyncHttpResponseHandler {

		/**
		 * Wave whose like flag is cleared once the comment deletion succeeds.
		 */
		private long waveId;

		public DeleteCommentCallback(long waveId) {
			this.waveId = waveId;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			PBFrame frame = ProtoCodec.parseFrame(bytes, Circle.deleteWaveCommentResp);

			// The response is read only when the detail field is empty.
			if (frame != null && TextUtils.isEmpty(frame.getDetail())) {
				PBDeleteWaveCommentResp resp = frame.getExtension(Circle.deleteWaveCommentResp);
				List<Long> deletedCommentIds = resp.getDeletedWaveCommentIdsList();
				if (deletedCommentIds != null) {
					List<Uri> providers = new ArrayList<Uri>();
					providers.add(ChatUris.COMMENT_URI);
					providers.add(ChatUris.COMMENT_USERINFO_URI);
					providers.add(ChatUris.WAVE_URI);
					providers.add(ChatUris.WAVE_USERINFO_URI);
					// The same four Uris go to both writes, covering the comment and wave Uris and
					// the user-info Uris that the loaders query.
					WaveCommentDao.deleteComments(deletedCommentIds, providers);

					// Runs only when the server returned a deleted-id list, and only after the
					// comment rows are removed.
					WaveDao.clearYourLike(Long.valueOf(waveId), providers);
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Failures are only logged; the local like state is left as it was.
			if (error != null)
				Logger.d("Tomas CircleTimeLineFragment", error.getMessage());

		}
	}

	private class SendCommentCallback extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			// This callback serves likes sent by sendLike and toggleLike, and the response carries
			// the stored comment.
			PBFrame pbFrame = ProtoCodec.parseFrame(bytes, Circle.sendWaveCommentResp);

			if (pbFrame != null && TextUtils.isEmpty(pbFrame.getDetail())) {

				PBSendWaveCommentResp resp = pbFrame.getExtension(Circle.sendWaveCommentResp);
				if (resp != null && resp.getComment() != null) {
					List<PBWaveComment> comments = new ArrayList<PBWaveComment>();
					comments.add(resp.getComment());

					List<Uri> providers = new ArrayList<Uri>();
					providers.add(ChatUris.COMMENT_URI);
					providers.add(ChatUris.COMMENT_USERINFO_URI);
					providers.add(ChatUris.WAVE_URI);
					providers.add(ChatUris.WAVE_USERINFO_URI);

					// The comment row is inserted first, then the wave row is updated from the
					// same comment, both against the four Uris.
					WaveCommentDao.insertWaveComments(comments, providers);
					WaveDao.updateWaveFromComment(resp.getComment(), providers);
				}
			} else if (pbFrame != null && pbFrame.getDetail() != null) {
			}


		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Puts the flipped like icon back to the stored state.
			if (wave != null)
				getFragment().bindWave(wave);
		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

	}

	/**
	 * 获取点赞评论
	 */
	private class LikesLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		@SuppressWarnings("deprecation")
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String waveId = String.valueOf(getFragment().getWaveId());
			// Type 1 rows are handed to the fragment as likes; with no limit or sort order, every
			// like for the wave is returned in the provider's default order.
			return new CursorLoader(getContext(), ChatUris.COMMENT_USERINFO_URI, null, "_wave_id=" + waveId + " AND _comment_type=1",
					null, null);

		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			List<WaveComment> waves = WaveComment.listFromCursor(cursor);
			getFragment().setLikes(waves);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

	}
}
