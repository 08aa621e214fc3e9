/*
 * Hosts two swipeable tabs of diary lists and a plus button that opens AppDiaryCreate. Each tab is
 * a DiaryListFragment whose title argument selects the "dept" or "mine" query in loadDiaries.
 * DiaryListResponseHandler parses each response and either replaces the adapter's items (mode 1)
 * or appends to them (mode 2). It also enables pull-to-load-more only when a full page came back.
 * When the create screen returns RESULT_OK with the refresh action, the activity switches to the
 * second tab and reloads it.
 */
package com.solvinia.oa.diary.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.adapter.TitledFragmentPagerAdapter;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.diary.adapter.DiaryListAdapter;
import com.solvinia.oa.diary.api.DiaryApi;
import com.solvinia.oa.diary.bean.OpDiary;
import com.solvinia.oa.diary.bean.OpRDiary;
import com.huhoochat.R;
import com.solvinia.common.config.AppState;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.apache.http.Header;

public class AppDiary extends ActSolviniaFragmentBase {

	/**
	 * These titles are the page titles and also the keys that loadDiaries compares against, so
	 * their order matters: index 0 sends "dept" and index 1 sends "mine".
	 */
	public static final String[] tabTitles = { "部门日志", "我的日志" };

	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private DiaryPagerAdapter pagerAdapter;
	private ImageView plusButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the indicator styles apply when the
		// layout is inflated.
		this.setTheme(R.style.StyledIndicators);
		setContentView(R.layout.oa_act_diarylist);
		setBackButton(findViewById(R.id.id_back));
		((TextView) findViewById(R.id.id_title)).setText("日志");
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new DiaryPagerAdapter(getSupportFragmentManager(),
				tabTitles);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);

		// 加号
		plusButton = (ImageView) findViewById(R.id.id_plus);
		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(AppDiary.this,
						AppDiaryCreate.class);
				// Both ids are sent as strings under "cid" and "wid", which AppDiaryCreate reads
				// back with getStringExtra.
				intent.putExtra("cid",
						String.valueOf(AppState.currentCorp.getCorpId()));
				intent.putExtra("wid",
						String.valueOf(AppState.selectedCorpId));
				// The request code is not checked later; onActivityResult filters only on the
				// result code and the "action" extra.
				startActivityForResult(intent, 0);

			}
		});

	}

	/**
	 * 收到发表成功的结果后，重新加载当前页的日志。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null
				&& data.hasExtra("action")
				&& (ActResultAction) data.getSerializableExtra("action") == ActResultAction.refresh) {
			// Selecting index 1 first makes getCurrentItem return 1, so the reload below goes to
			// the second tab's fragment.
			viewPager.setCurrentItem(1);
			DiaryListFragment fragment = (DiaryListFragment) pagerAdapter.instantiateItem(
					viewPager, viewPager.getCurrentItem());
			if (fragment != null) {
				fragment.reload();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class DiaryPagerAdapter extends TitledFragmentPagerAdapter {
		public DiaryPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm, titles);
		}

		@Override
		public Fragment createFragment(int position) {
			// The page title becomes the fragment's argument, which is how the fragment later
			// decides which list to request.
			return DiaryListFragment.newInstance((String) getPageTitle(position));
		}
	}

	public static class DiaryListFragment extends Fragment implements
			PullListView.PullListListener {

		/**
		 * This is the number of entries requested per load. It is also the threshold for more
		 * pages: a response shorter than this disables load-more.
		 */
		private static final int PAGE_SIZE = 10;
		private View rootView;
		private String title;
		private DiaryListAdapter adapter;
		private PullListView listView;
		private ArrayList<OpDiary> diaries;

		/**
		 * The title travels in the arguments Bundle rather than a field, so onCreateView can read
		 * it after the framework recreates the fragment.
		 */
		public static DiaryListFragment newInstance(String title) {
			final DiaryListFragment fragment = new DiaryListFragment();
			final Bundle args = new Bundle();
			args.putString("title", title);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			title = getArguments().getString("title");
			rootView = inflater.inflate(R.layout.oa_frag_refreshable_list,
					null);
			listView = (PullListView) rootView.findViewById(R.id.pull_listview);

			// The list and adapter are created only once per fragment instance, so items already
			// loaded survive when only the view is rebuilt.
			if (diaries == null || adapter == null) {
				diaries = new ArrayList<OpDiary>();
				adapter = new DiaryListAdapter(diaries,
						getActivity());
			}

			listView.setPullListener(this);
			listView.setAdapter(adapter);

			// Load-more starts off and is switched on later by onResume when the content fills the
			// list, or by a response with a full page.
			listView.setPullLoadEnabled(false);
			listView.setPullRefreshEnabled(true);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The selected OpDiary is passed whole as the "item" extra, so it must be
					// Serializable or Parcelable.
					OpDiary select = (OpDiary) listView
							.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(),
							DiaryMainContainer.class);
					intent.putExtra("item", select);
					startActivity(intent);
				}
			});

			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();

			// Pull-to-load is offered only when the rows are at least as tall as the list view,
			// meaning the list is full enough to scroll.
			if (ViewUtil.getListViewHeight(listView) >= listView.getHeight()) {
				listView.setPullLoadEnabled(true);
			} else {
				listView.setPullLoadEnabled(false);
			}

			// A fetch happens on resume only while nothing is loaded; later resumes keep the
			// existing items.
			if (CollectionUtils.isEmpty(diaries)) {
				reload();
			}
		}

		/**
		 * The mode is handed to the response handler (1 replaces, 2 appends), and start and offset
		 * are passed straight to the API. A title matching neither tab sends no request.
		 */
		private void loadDiaries(int mode, int start, int offset) {
			if (title != null) {
				if (title.equals(tabTitles[0])) {
					DiaryApi.listDiaries(getActivity(),
							new DiaryListResponseHandler(this, mode), "dept",
							start, offset, PAGE_SIZE,
							String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
				} else if (title.equals(tabTitles[1])) {
					DiaryApi.listDiaries(getActivity(),
							new DiaryListResponseHandler(this, mode), "mine",
							start, offset, PAGE_SIZE,
							String.valueOf(AppState.currentCorp.getCorpId()),String.valueOf(AppState.selectedCorpId));
				}
			}
		}

		/**
		 * The handler is static and reaches the fragment only through getTarget, so the fields it
		 * touches belong to whichever fragment created it.
		 */
		private static class DiaryListResponseHandler extends
				HttpResponseHandlerFragment<DiaryListFragment> {
			int mode;

			public DiaryListResponseHandler(DiaryListFragment target, int mode) {
				super(target);
				this.mode = mode;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				OpRDiary opRDiary = JsonUtils.fromJson(new String(
						responseBody), OpRDiary.class);
				// An unparseable body, or a null or empty ext, disables load-more and leaves the
				// current items untouched.
				if (opRDiary == null) {
					setLoadMoreEnabled(false);
				} else {
					if (opRDiary.ext == null) {
						setLoadMoreEnabled(false);
					} else if (opRDiary.ext.size() <= 0) {
						setLoadMoreEnabled(false);
					} else {
						// For example, 7 entries (fewer than 10) means no further page is offered,
						// while exactly 10 keeps load-more enabled.
						if (opRDiary.ext.size() < PAGE_SIZE) {
							setLoadMoreEnabled(false);
						} else {
							setLoadMoreEnabled(true);
						}
						if (mode == 1) {
							getTarget().adapter.setItems(opRDiary.ext);
						} else if (mode == 2) {
							getTarget().adapter.addItems(opRDiary.ext);
						}
					}
				}
			}

			private void setLoadMoreEnabled(boolean enabled) {
				getTarget().listView.setPullLoadEnabled(enabled);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// The toast is shown only while the fragment is still attached to an activity.
				if (getTarget().getActivity() != null) {
					ToastUtils.show("网络不稳定");
				}
			}

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onFinish() {
				super.onFinish();
				// Both indicators are stopped after any load, whether it succeeded or failed,
				// because the handler does not track which gesture started the load.
				getTarget().listView.stopRefresh();
				getTarget().listView.stopLoadMore();
			}
		}

		@Override
		public void onRefresh() {
			reload();

		}

		@Override
		public void onLoadMore() {
			loadNextPage();

		}

		public void reload() {
			// Mode 1 with start 0 and offset 0 requests the first page and replaces the list.
			loadDiaries(1, 0, 0);
		}

		private void loadNextPage() {
			if (diaries != null && diaries.size() > 0) {
				// The next page is keyed on the log_id of the last entry in the list that the
				// adapter was given. For example, a last log_id of "153" sends offset 153. An
				// empty list sends no request at all.
				loadDiaries(
						2,
						0,
						Integer.valueOf(diaries.get(
								diaries.size() - 1).log_id).intValue());
			}
		}

	}
}
