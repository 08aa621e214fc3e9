/*
 * Hosts two tabs of a corporation's contacts, titled by TAB_TITLES in index order. createFragment
 * builds tab 0 as a CommonContactFragment and tab 1 as a CorpWorkerListFragment, and both depend
 * on the corp given through setCorp. That call therefore has to happen before any tab is created.
 */
package com.solvinia.chat.ui.fragment;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.android.ui.TabFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.provider.ChatUris;
import com.huhoochat.R;

public class CorpContactPagerFragment extends TabFragment {

	private static int[] TAB_TITLES = new int[] {
		R.string.common_contact, R.string.all_contact
	};

	private CommonContactFragment deptFragment;
	private CorpWorkerListFragment workerFragment;

	private Corp corp;

	@Override
	protected int[] getTitleResIds() {
		return TAB_TITLES;
	}

	@Override
	protected Fragment createFragment(int id) {
		// Any id other than 0 or 1 returns null.
		PlainListFragment f = null;
		switch (id) {
			case 1:
				f = this.workerFragment = new CorpWorkerListFragment();
				this.workerFragment.setCorp(corp);
				break;
			case 0:
				deptFragment = new CommonContactFragment();
				String deptId = "";
				// Looks up the signed-in user's worker row in this corp. The department id handed
				// to the tab is that row's _id. It stays an empty string when no row matches or
				// the query returns null.
				Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.WORKERS_URI, null,
						"_corp_id=? AND _w_user_id=?",
						new String[] {
								String.valueOf(corp.getCorpId()),
								String.valueOf(UserSession.getInstance().getUserId())
						}, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						deptId = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
					}
					// The cursor is closed here because only the first row's value is needed.
					cursor.close();
				}
				deptFragment.setDepartmentId(deptId);
				deptFragment.setCorpId(corp.getCorpId());
				f = deptFragment;
				break;
		}
		return f;
	}

	@Override
	protected void setUpView(View v) {
		super.setUpView(v);
	}

	public void setCorp(Corp corp) {
		this.corp = corp;
	}
}
