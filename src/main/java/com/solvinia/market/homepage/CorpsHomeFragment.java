/*
 * Drives the company home page fragment: it loads the company list from the content provider,
 * finds the current user's worker row for the current company, and keeps the header background
 * current. The header first shows the URL saved in preferences while the server is asked for the
 * latest. A newer version replaces the saved URL and version, drops cached copies and reloads the
 * header.
 */
package com.solvinia.market.homepage;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.util.PrefKeys;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.common.config.AppState;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.AppBackgroundRes;
import com.solvinia.market.ui.CorpHomeFragment;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * 企业首页
 */
public class CorpsHomeFragment extends LoaderController<CorpHomeFragment> {

	/**
	 * Loads every row of ChatUris.CORPS_URI with no projection, filter or sort, converts the rows
	 * to Corp objects and hands them to the fragment.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(getContext(), ChatUris.CORPS_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
			final List<Corp> corps = BaseBeanDB.readListFromCursor(c, new Corp());
			// The fragment is updated only while attached, so a load that finishes after it is
			// detached is dropped.
			if (getFragment().isAdded())
				getFragment().updateCorpList(corps);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);

		initLoader(R.id.id_loader_corps_homepage, null, loaderCallbacks);

	}

	public void onRequestFinished() {
		// Looks up the worker row matching the current company id and the session user id.
		// AppState.currentCorp must be set before this call.
		final Cursor c = AppContextHolder.getContentResolver().query(ChatUris.WORKERS_URI, null, "_corp_id=? AND _w_user_id=?",
				new String[] { String.valueOf(AppState.currentCorp.getCorpId()),
						String.valueOf(UserSession.getInstance().getUserId()) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Stores the matched worker row's _id, not the company id. With no match,
				// selectedCorpId keeps its previous value.
				AppState.selectedCorpId = c.getLong(c.getColumnIndex("_id"));
			}

			c.close();
		}

	}

	/**
	 * 显示已保存的头部背景，并请求最新的背景。
	 */
	public void isProgressShown() {
		if (getFragment() != null) {
			// Shows the saved image at once, and if the request fails, that image stays.
			String url = PreferenceStore.getInstance(AppContextHolder.getContext()).getString(PrefKeys.appBgUrl);
			if (!TextUtils.isEmpty(url))
				getFragment().loadHeadBg(url);
			MarketApi.loadClientBackground(new BackgroundHandler(getFragment()));
		}
	}

	/**
	 * 删除图片缓存
	 * @param url
	 */
	public void deleteCachedImage(String url) {

		try {
			// Clears the whole memory cache, not only this URL, then deletes the disc file for the
			// URL. Any exception, such as a missing disc entry, is swallowed so the refresh
			// continues.
			ImageOptionsManager.getInstance().getImageLoader().clearMemoryCache();
			new File(ImageOptionsManager.getInstance().getImageLoader().getDiscCache().get(url).getPath()).delete();
		} catch (Exception e) {
		}
	}

	class BackgroundHandler extends HttpResponseHandlerFragment<CorpHomeFragment> {

		public BackgroundHandler(CorpHomeFragment f) {
			super(f);
		}

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			super.onSuccess(statusCode, headers, response);
			int version = PreferenceStore.getInstance(AppContextHolder.getContext()).getInt(PrefKeys.appBgVersion);

			PreferenceStore.getInstance(AppContextHolder.getContext()).getString(PrefKeys.appBgUrl);

			if (response != null) {
				AppBackgroundRes res = JsonUtils.fromJson(new String(response), AppBackgroundRes.class);
				// Requires decimal version text greater than the saved version and a non-empty
				// picture URL. Saved 3 with server "5" updates, server "3" does nothing, and
				// non-numeric text makes parseInt throw.
				if (res != null && !TextUtils.isEmpty(res.getVerson()) && version < Integer.parseInt(res.getVerson())
						&& !TextUtils.isEmpty(res.getPicurl())) {// 如果本地版本低于服务器版本或者本地版本为初始值（0）
					int serverVersion = Integer.parseInt(res.getVerson());
					String bgUrl = res.getPicurl();// 图片地址
					PreferenceStore.getInstance(AppContextHolder.getContext()).putString(PrefKeys.appBgUrl, bgUrl); // 保存图片地址
					PreferenceStore.getInstance(AppContextHolder.getContext()).putInt(PrefKeys.appBgVersion, serverVersion); // 保存背景版本号
					// Deleting cached copies first makes loadHeadBg fetch the image again even
					// when the server reuses the same URL for new content.
					deleteCachedImage(bgUrl); // 删除旧的图片缓存
					getFragment().loadHeadBg(bgUrl);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			super.onFailure(statusCode, headers, response, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

}
