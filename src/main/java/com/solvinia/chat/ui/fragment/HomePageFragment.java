/*
 * Home screen that loads the user's companies from the chat content provider through a loader,
 * picks a current company (the one remembered in static fields or else the first), and publishes
 * it to AppState with the worker row id found for the current user. For a company of corpType 1 it
 * shows a draggable grid of installed apps and an auto-scrolling announcement pager. Both are
 * first filled from JSON cached in PreferenceStore under keys ending in the corp id, then
 * refreshed by the two static HTTP handler classes, which write the cache back. Any other corpType
 * swaps in an InstitutionHomeLayout instead. Static fields carry the selection, counts and the
 * banner-hidden flag across fragment instances. Auto-scroll runs on a single-thread scheduler that
 * only posts messages to a Handler, and the Handler changes the page.
 */
package com.solvinia.chat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvinia.android.SolviniaApplication;
import com.solvinia.android.app.AppConfig;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.android.view.SolviniaViewPager;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.adapter.AddItemAdapter;
import com.solvinia.chat.ui.adapter.AppGridAdapter;
import com.solvinia.chat.ui.group.BlankControl;
import com.solvinia.chat.ui.widget.InstitutionHomeLayout;
import com.solvinia.chat.ui.widget.RoundImageView;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.common.config.AppState;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.HomePageSettings;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.annoucement.activity.ActAnnList;
import com.solvinia.oa.annoucement.bean.AnnListItem;
import com.solvinia.oa.annoucement.bean.AnnListWrapper;
import com.solvinia.oa.annoucement.http.AnnouncementApi;
import com.solvinia.oa.approve.activity.ActSolviniaApproveMain;
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.AppInfo;
import com.solvinia.oa.approve.bean.InstalledAppsInfoWrapper;
import com.solvinia.oa.checkin.activity.ActPunchMain;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.common.widget.CorpDropdownAdapter;
import com.solvinia.oa.common.widget.DragGridView;
import com.solvinia.oa.common.widget.PopupWindows;
import com.solvinia.oa.costcontrol.activity.AppApproval;
import com.solvinia.oa.diary.activity.AppDiary;
import com.solvinia.oa.joint.activity.AppJoint;
import com.solvinia.oa.pwp.activity.CalendarDayActivity;
import com.solvinia.oa.task.activity.TaskActivity;
import com.huhoochat.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/***
 * 
 * @description 首页Fragment
 */
public class HomePageFragment extends ControlFragment implements View.OnClickListener, AddItemAdapter.OnAddItemClickListener {

	/**
	 * Position of the selected company in the latest corp list. It is static, so it survives
	 * recreation of the fragment, and it is reused as the highlighted row of the company dropdown.
	 */
	public static int selectedCorpIndex;
	/**
	 * Full name of the selected company. showCorps matches it against the loaded list to recover
	 * selectedCorpIndex and falls back to the first corp when nothing matches.
	 */
	public static String selectedCorpName;

	/**
	 * Size of the corp list last passed to showCorps. updateCompanyArrow shows the dropdown arrow
	 * only when it is above 1.
	 */
	public static int corpCount;
	/**
	 * Number of announcements last loaded. onResume hides the pager while it is 0, and
	 * applyCorpTypeLayout resets it before reloading.
	 */
	public static int annCount;

	/**
	 * Container for the app grid and announcement area. It is visible only for corpType 1, and for
	 * other types institutionLayout is shown in its place.
	 */
	private LinearLayout companyLayout;
	private LinearLayout institutionLayout;
	/**
	 * Created lazily by applyCorpTypeLayout and reused across company switches.
	 */
	private InstitutionHomeLayout institutionView;

	 /**
	  * One hour: 1000 * 60 * 60 = 3,600,000 ms. The cache is refetched only when the last recorded
	  * refresh is older than this.
	  */
	 public static final int ANN_REFRESH_INTERVAL_MS = 1000*60*60;
	 
	 /**
	  * Type of the selected corp. The value 1 selects the app grid and announcements, and any
	  * other value selects the institution layout with no add button.
	  */
	 public static int corpType;
	 /**
	  * Set when the user dismisses the announcement banner. While true, the pager stays hidden
	  * even when new announcements arrive, and picking another company resets it.
	  */
	 public static boolean annHidden = false;

	/**
	 * Builds the HomePageSettings store, which holds the announcement refresh time and each
	 * company's app order, plus a BlankControl. The loading dialog is created here;
	 * AppListResponseHandler.onFinish dismisses it. appContext starts as the application context
	 * and setMainActivity may replace it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		refreshTimer = new HomePageSettings(getActivity());
		control = new BlankControl();
		setControl(control);

		loadingDialog = LoadingDialog.show(this.getActivity(), "正在加载公司信息...");
		appContext = SolviniaApplication.getAppContext();

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Layout inflation is left entirely to ControlFragment; getInflateLayout and setUpView
		// supply the layout and view binding.
		return super.onCreateView(inflater, container, savedInstanceState);
	};

	/**
	 * Rebinds avatar and name on every resume. The corp loader is restarted rather than
	 * initialised, so the company list is re-read each time, and showCorps then re-runs the
	 * selection and may issue new requests.
	 */
	@Override
	public void onResume() {
		Logger.log("ZLOVE", "HomePageFragment onResume");
		// appAdapter stays null until setupAppGrid runs from setUpView.
		if (appAdapter != null) {
			appAdapter.refreshApproveCount();
		}
		super.onResume();

		ImageOptionsManager.getInstance().getImageLoader().displayImage(UserSession.getInstance().getUserAvatar(), avatarView, ImageOptionsManager.getInstance().getAvatarOptions(),
				new FadeInOnceImageListener());
		nameView.setText(UserSession.getInstance().getUserName());

		// A null name means no company has been chosen yet, so the label is left for showCorps to
		// fill.
		if (selectedCorpName != null) {
			companyNameView.setText(selectedCorpName);
			// 扭转或则隐藏下拉箭头
			updateCompanyArrow();
		}

		// Only corpType 1 companies get the add button. For other types it stays hidden until
		// showCorps or applyCorpTypeLayout changes it.
		if (corpType != 1) {
			addOaButton.setVisibility(View.GONE);
		}
		if (annCount == 0) {
			announcementPager.setVisibility(View.GONE);
		}
		// 加载公司，显示所在公司等
		getActivity().getSupportLoaderManager().restartLoader(R.id.id_loader_corps_homepage, null, corpLoaderCallbacks);

		// Runs after 300 ms so the views have been measured. The name is capped to leave room for
		// the arrow plus 40 px: a container 400 px wide with a 24 px arrow gives 400 - 64 = 336. A
		// width of 25 or less, for example 0 before layout, leaves the name uncapped.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int max = companyContainer.getWidth();
				if (max > 25) {
					companyNameView.setMaxWidth(max - (companyArrow.getWidth() + 40));
				}
			}
		}, 300);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration at the end of setUpView, so a recreated view does not leave
		// the old observer attached to the resolver.
		if (corpObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(corpObserver);
		}
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		// Stops auto-scrolling while the screen is not visible. Nulling the field matters because
		// loadAnnouncements and AnnListResponseHandler.onFinish create a new scheduler only when
		// this is null.
		if (scrollExecutor != null) {
			scrollExecutor.shutdown();
			scrollExecutor = null;
		}

		super.onStop();
	}

	public void updateCompanyArrow() {
		// The arrow signals that another company can be picked, so it is shown only for two or
		// more companies.
		if (corpCount > 1) {
			companyArrow.setVisibility(View.VISIBLE);
		} else {
			companyArrow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空Fragment中的mChildFragmentManager
		try {
			// Clears the support Fragment's private child manager field after detach. The next
			// getChildFragmentManager call then builds a new manager instead of reusing one bound
			// to the old host. If the field is not found, the failure is rethrown as a
			// RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Backs the app grid and is handed to AppGridAdapter in setupAppGrid. It is persisted as JSON
	 * under "appInfors" plus the corp id after drags and server refreshes.
	 */
	public List<AppInfo> appInfos = new ArrayList<AppInfo>();
	/**
	 * Feeds the announcement pager from anns; its notifyDataSetChanged is called whenever anns is
	 * refilled.
	 */
	private AnnouncementPagerAdapter pagerAdapter;

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_fragment_home_page;
	}

	/**
	 * 首页UI
	 */
	private DragGridView appGrid;
	private TextView nameView;
	private RoundImageView avatarView;
	private TextView companyNameView;
	private LinearLayout companyContainer;
	private RelativeLayout companyNameLayout;
	private ImageView companyArrow;
	private Button addOaButton;

	private RelativeLayout topLayout;
	
	private AppGridAdapter appAdapter;

	/**
	 * Last list from the corp loader; showCompanyPicker builds its dropdown from it.
	 */
	private List<Corp> corps;
	
	private PopupWindow companyPopup;
	private PopupWindow addMenuPopup;
	private BlankControl control;
	
	/**
	 * Registered on USERS_INFO_URI in setUpView and unregistered in onDestroyView. Its onChange
	 * only calls the superclass.
	 */
	private ContentObserver corpObserver;
	
	private SolviniaViewPager announcementPager;
	private Dialog loadingDialog;
	/**
	 * Shared by the pager adapter, which reads size and items, and by scrollHandler. It is cleared
	 * and refilled in place, so the adapter's view of it stays current.
	 */
	private ArrayList<AnnListItem> anns = new ArrayList<AnnListItem>();
	/**
	 * At most one scheduler exists while this is non-null; it is shut down and nulled in onStop.
	 */
	private ScheduledExecutorService scrollExecutor;
	/**
	 * Pager position. PageChangeListener updates it on swipes and scrollHandler advances it, so
	 * auto-scroll continues from the page the user left.
	 */
	private int currentPage = 0;
	private Context appContext;
	/**
	 * HomePageSettings holding the last announcement request time (one value for all companies)
	 * and each company's saved app order.
	 */
	private HomePageSettings refreshTimer;

	/** 读取公司列表 */
	private LoaderManager.LoaderCallbacks<Cursor> corpLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Reads every row of CORPS_URI with no projection, selection or sort order. The
			// callbacks below turn the rows into Corp beans.
			return new CursorLoader(HomePageFragment.this.getActivity(), ChatUris.CORPS_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// The isAdded check skips the view updates in showCorps once the fragment is detached,
			// since they need its views and activity.
			List corpList = BaseBeanDB.readListFromCursor(cursor, new Corp());
			if (HomePageFragment.this.isAdded()) {
				showCorps(corpList);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	@Override
	protected void setUpView(View v) {
		// Binds the views, wires the pager and click listeners, builds the grid, and registers the
		// observer last.
		appGrid = (DragGridView) v.findViewById(R.id.gv_oa_drag);
		nameView = (TextView) v.findViewById(R.id.id_name);
		avatarView = (RoundImageView) v.findViewById(R.id.id_avatar);
		companyContainer = (LinearLayout) v.findViewById(R.id.ll_company);
		companyNameLayout = (RelativeLayout) v.findViewById(R.id.rl_company_name);
		companyNameView = (TextView) v.findViewById(R.id.tv_company_name);
		companyArrow = (ImageView) v.findViewById(R.id.iv_company);
		addOaButton = (Button) v.findViewById(R.id.btn_add_oa);
		topLayout = (RelativeLayout) v.findViewById(R.id.ll_home_page_top);
		announcementPager = (SolviniaViewPager) v.findViewById(R.id.vp_announcement);
		companyLayout = (LinearLayout) v.findViewById(R.id.company_layout);
		institutionLayout = (LinearLayout) v.findViewById(R.id.institution_layout);
		
		// Respects a dismissal made by an earlier instance, since annHidden is static.
		if(annHidden == true) {
			announcementPager.setVisibility(View.GONE);
		}
		// Pages are nested fragments, so the pager uses the child fragment manager rather than the
		// activity's.
		pagerAdapter = new AnnouncementPagerAdapter(getChildFragmentManager());
		announcementPager.setAdapter(pagerAdapter);
		announcementPager.setOnPageChangeListener(new PageChangeListener());

		avatarView.setOnClickListener(this);
		companyNameLayout.setOnClickListener(this);
		addOaButton.setOnClickListener(this);

		corpObserver = new ContentObserver(nameView.getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
			}
		};
		
		setupAppGrid();

		// The false argument means only USERS_INFO_URI itself is watched, not URIs beneath it.
		getActivity().getContentResolver().registerContentObserver(ChatUris.USERS_INFO_URI, false, corpObserver);
	}

	/** 保存所选公司 */
	public void saveCorpSelection(Corp corp, long workerId) {
		// Stores the worker row id under the name selectedCorpId, together with the corp. The rest
		// of the file reads these two AppState fields.
		AppState.selectedCorpId = workerId;
		AppState.currentCorp = corp;
	}

	public void showCorps(List<Corp> corpList) {
		// A null list changes nothing. An empty list hides the company name and add button.
		// Otherwise the current corp and worker id are resolved, then the corpType decides which
		// home content is loaded.
		if (corpList != null) {
			this.corps = corpList;
			corpCount = corpList.size();
			updateCompanyArrow();

			if (CollectionUtils.isEmpty(corpList)) {
				// 没有公司时隐藏公司名称和添加按钮
				companyNameView.setVisibility(View.GONE);
				addOaButton.setVisibility(View.GONE);
			} else {
				companyNameView.setVisibility(View.VISIBLE);
				addOaButton.setVisibility(View.VISIBLE);

				// 如果已经选了公司，就不重选了
				if (!TextUtils.isEmpty(selectedCorpName)) {
					companyNameView.setText(selectedCorpName);

					// corpType is assigned only in the fallback below. When the remembered name is
					// found, the static corpType already held is kept.
					if (corpList != null) {
						boolean findCorp = false;
						for (int i = 0; i < corpList.size(); i++) {
							// There is no break, so if two corps share a full name the later index
							// wins. Example: name "B" with list [A, B, C] gives index 1.
							if (selectedCorpName.equals(corpList.get(i).getFullName())) {
								HomePageFragment.selectedCorpIndex = i;
								findCorp = true;
							}
						}
						if (!findCorp) {
							AppState.currentCorp = corpList.get(0);
							HomePageFragment.selectedCorpName = corpList.get(0).getFullName();
							HomePageFragment.selectedCorpIndex = 0;
							HomePageFragment.corpType = corpList.get(0).getCorpType();
							companyNameView.setText(selectedCorpName);
							addOaButton.setVisibility(View.VISIBLE);
						} else {
							AppState.currentCorp = corpList.get(HomePageFragment.selectedCorpIndex);
						}
						// Looks up the worker row for this corp and the logged-in user. Its _id
						// becomes AppState.selectedCorpId, which is later sent as "wid" to the app
						// screens.
						Cursor workerCursor = AppContextHolder.getContentResolver().query(ChatUris.WORKERS_URI, null, "_corp_id=? AND _w_user_id=?", new String[] { String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(UserSession.getInstance().getUserId()) },
								null);
						// If no worker row matches, AppState.selectedCorpId keeps whatever value
						// it had before.
						if (workerCursor != null) {
							if (workerCursor.moveToFirst()) {
								AppState.selectedCorpId = workerCursor.getLong(workerCursor.getColumnIndex("_id"));
							}
							workerCursor.close();
						}
					}
				} else {
					if (CollectionUtils.isEmpty(corpList)) {
						companyNameView.setText("");
						addOaButton.setVisibility(View.GONE);
					} else {
						// No company remembered yet, so the first corp becomes current and its
						// name, index and type are stored statically.
						AppState.currentCorp = corpList.get(0);
						HomePageFragment.selectedCorpName = corpList.get(0).getFullName();
						HomePageFragment.selectedCorpIndex = 0;
						HomePageFragment.corpType = corpList.get(0).getCorpType();
						companyNameView.setText(HomePageFragment.selectedCorpName);
						addOaButton.setVisibility(View.VISIBLE);
						Cursor workerCursor = AppContextHolder.getContentResolver().query(ChatUris.WORKERS_URI, null, "_corp_id=? AND _w_user_id=?", new String[] { String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(UserSession.getInstance().getUserId()) },
								null);
						if (workerCursor != null) {
							if (workerCursor.moveToFirst()) {
								AppState.selectedCorpId = workerCursor.getLong(workerCursor.getColumnIndex("_id"));
							}
							workerCursor.close();
						}
					}
				}

				if (HomePageFragment.corpType == 1) {
					// Apps already in memory, for example on a later resume, are only re-rendered.
					// No installed-apps request is made on this path.
					if (!CollectionUtils.isEmpty(appInfos)) {
						appAdapter.notifyDataSetChanged();
						if (AppState.currentCorp != null) {
							// Cached announcements are shown first so the banner appears without
							// waiting for the network.
							if (PreferenceStore.getInstance(appContext).getString("annInfos" + AppState.currentCorp.getCorpId()) != null) {
								loadAnnouncements(PreferenceStore.getInstance(appContext).getString("annInfos" + AppState.currentCorp.getCorpId()));
							}
							// 超过一小时才重新请求公告
							if (PreferenceStore.getInstance(appContext).getString("annInfos" + AppState.currentCorp.getCorpId()) == null || (System.currentTimeMillis() - refreshTimer.getRefreshTime()) > ANN_REFRESH_INTERVAL_MS) {
								// The timestamp is stored before the request is sent. With a cache
								// present, a refresh recorded 30 minutes ago gives 1,800,000 ms,
								// which is not above 3,600,000, so no request is sent.
								refreshTimer.setRefreshTime(System.currentTimeMillis());
								// The response handler caches the returned list under "annInfos"
								// plus this corp id.
								AnnouncementApi.requestList(getActivity(), new AnnListResponseHandler(this), "0", "0", "3", String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
							}
						}
					} else if (AppState.currentCorp != null) {
						// Cached app JSON for this corp fills the grid at once. Without a cache,
						// the loading dialog stays up until AppListResponseHandler.onFinish.
						if (PreferenceStore.getInstance(appContext).getString("appInfors" + AppState.currentCorp.getCorpId()) != null) {
							loadAppInfos(PreferenceStore.getInstance(appContext).getString("appInfors" + AppState.currentCorp.getCorpId()));
						} else {
							if (loadingDialog != null) {
								loadingDialog.show();
							}
						}

						// Installed apps are requested even when a cache exists, so the handler
						// can replace a cache that no longer matches the server.
						ApproveApi.requestInstalledApps(getActivity(), String.valueOf(AppState.currentCorp.getCorpId()), new AppListResponseHandler(this));
						if (PreferenceStore.getInstance(appContext).getString("annInfos" + AppState.currentCorp.getCorpId()) != null) {
							loadAnnouncements(PreferenceStore.getInstance(appContext).getString("annInfos" + AppState.currentCorp.getCorpId()));
						}
						// 超过一小时才重新请求公告
						if (PreferenceStore.getInstance(appContext).getString("annInfos" + AppState.currentCorp.getCorpId()) == null || (System.currentTimeMillis() - refreshTimer.getRefreshTime()) > ANN_REFRESH_INTERVAL_MS) {
							refreshTimer.setRefreshTime(System.currentTimeMillis());
							AnnouncementApi.requestList(getActivity(), new AnnListResponseHandler(this), "0", "0", "3", String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
						}
					}
				} else {
					// Other corp types are handled entirely by the institution branch of
					// applyCorpTypeLayout.
					applyCorpTypeLayout();
				}
			}
		}
	}

	private void setupAppGrid() {
		// The adapter is given appInfos itself, so changes made in place show after
		// notifyDataSetChanged.
		appAdapter = new AppGridAdapter(getActivity(), appInfos);
		appGrid.setAdapter(appAdapter);
		appGrid.setDragListener(new DragGridView.OnDragListener() {

			@Override
			public void onPositionSwapped(int from, int to) {

				// Adjacent swaps move the dragged item from `from` to `to` and shift the items
				// between by one. From 0 to 2 on [A,B,C,D]: swap(0,1) gives [B,A,C,D], swap(1,2)
				// gives [B,C,A,D].
				AppInfo fromInfo = appInfos.get(from);
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(appInfos, i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(appInfos, i, i - 1);
					}
				}
				// After the swaps fromInfo is already at `to`, so this set leaves the list
				// unchanged.
				appInfos.set(to, fromInfo);
				String jsonString = JsonUtils.toJson(appInfos);
				// Persists the new order as the app cache for this corp, so the next cached load
				// shows the dragged order.
				PreferenceStore.getInstance(appContext).putString("appInfors" + AppState.currentCorp.getCorpId(), jsonString);
				appAdapter.notifyDataSetChanged();
				String appStr = "";
				for (AppInfo app : appInfos) {
					appStr = appStr + app.getAppId() + ",";
				}
				// Drops the trailing comma: ids 3, 5, 7 build "3,5,7," and this leaves "3,5,7".
				appStr = appStr.substring(0, appStr.length() - 1);
				// The order is keyed by company name, and AppListResponseHandler reads it back
				// with the same key through sortByAppOrder.
				refreshTimer.saveAppOrder(selectedCorpName, appStr);
			}

			@Override
			public void onDragStateChanged(boolean dragging) {
				// Tabs of the host, cast to ActSolviniaMain, are made unclickable for the whole
				// drag and re-enabled when it ends. The null check skips this once the fragment
				// has no activity.
				if (HomePageFragment.this.getActivity()!=null) {
					if (dragging) {
						((ActSolviniaMain)HomePageFragment.this.getActivity()).setTabsClickable(false);
					} else {
						((ActSolviniaMain)HomePageFragment.this.getActivity()).setTabsClickable(true);
					}
				}
			}
		});
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records usage for the tapped app, then clears its per-app preference. The key
				// joins corp id, worker id and app id with no separator: 12, 34 and 5 give
				// "12345".
				if (appAdapter != null) {
					appAdapter.updateAppCaseTime(position);
				}
				String appName = appInfos.get(position).getAppName();
				PreferenceStore.getInstance(HomePageFragment.this.getActivity()).putString("" + AppState.currentCorp.getCorpId() + AppState.selectedCorpId + String.valueOf(appInfos.get(position).getAppId()), "0");
				Logger.e("xxx", "key:" + appName);
				// All three names open the same approval screen with the corp and worker ids as
				// string extras.
				if (appName.equals("审批") || "审批Ⅱ".equals(appName) || "审批Ⅲ".equals(appName)) {
					Intent intent = new Intent(getActivity(), ActSolviniaApproveMain.class);
					intent.putExtra("cid", String.valueOf(AppState.currentCorp.getCorpId()));
					intent.putExtra("wid", String.valueOf(AppState.selectedCorpId));
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				} else if (appName.equals("任务")) {
					// The task screen is opened without corp or worker extras.
					Intent intent = new Intent(getActivity(), TaskActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				} else if (appName.equals("协同")) {
					Intent intent = new Intent(getActivity(), AppJoint.class);
					intent.putExtra("cid", String.valueOf(AppState.currentCorp.getCorpId()));
					intent.putExtra("wid", String.valueOf(AppState.selectedCorpId));
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				} else if (appName.equals("日志")) {
					Intent intent = new Intent(getActivity(), AppDiary.class);
					intent.putExtra("cid", String.valueOf(AppState.currentCorp.getCorpId()));
					intent.putExtra("wid", String.valueOf(AppState.selectedCorpId));
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				} else if (appName.equals("公告")) {
					Intent intent = new Intent(getActivity(), ActAnnList.class);
					intent.putExtra("cid", String.valueOf(AppState.currentCorp.getCorpId()));
					intent.putExtra("wid", String.valueOf(AppState.selectedCorpId));
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				} else if (appName.equals("日程")) {
					Intent intent = new Intent(getActivity(), CalendarDayActivity.class);
					intent.putExtra("cid", String.valueOf(AppState.currentCorp.getCorpId()));
					intent.putExtra("wid", String.valueOf(AppState.selectedCorpId));
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				} else if (appName.equals("考勤")) {
					Intent intent = new Intent(getActivity(), ActPunchMain.class);
					// This branch and the AppApproval branch put cid and wid as long extras,
					// unlike the string extras used by the others. Receivers must read the
					// matching type.
					intent.putExtra("cid", AppState.currentCorp.getCorpId());
					intent.putExtra("wid", AppState.selectedCorpId);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				} else if (appName.equals("CRM")) {
					// Opens a separate app through appAdapter.launchApp with the session's account
					// and password. When a corp is current it also passes the corp id and the case
					// id taken from AppState.appInfos by app name, and launchApp is given a
					// download path built from AppConfig.
					Bundle extras = new Bundle();
					extras.putString("account", UserSession.getInstance().getAccount());
					extras.putString("password", UserSession.getInstance().getPassword());
					if (AppState.currentCorp != null) {
						extras.putLong("key_corp_id", AppState.currentCorp.getCorpId());
						extras.putLong("key_case_id", AppState.appInfos.get(appName).getAppCaseId());
					}
					appAdapter.launchApp(getActivity(), "com.solvinia.droid.crm", extras, AppConfig.getDownloadPath() + "/client/download/android/SolviniaCRM.apk");
					getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				} else if (appName.equals("成本")) {
					Intent intent = new Intent(getActivity(), AppApproval.class);
					intent.putExtra("cid", AppState.currentCorp.getCorpId());
					intent.putExtra("wid", AppState.selectedCorpId);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				} else {
					// Any app name not matched above only shows a short toast.
					showShortToast("该功能尚未开通");
				}
			}
		});

	}

	private void showCompanyPicker() {
		// Without corps nothing happens, and with exactly one a toast is shown instead of a
		// dropdown.
		if (corps != null && corps.size() != 0) {
			if (corps.size() == 1) {
				// 目前只有一个公司，无需切换
				showShortToast(R.string.company_no_other);
			} else {
				final CorpDropdownAdapter adapter = new CorpDropdownAdapter(corps, getActivity());
				// Highlights the company currently selected.
				adapter.setSelectedIndex(selectedCorpIndex);

				companyPopup = PopupWindows.createListPopup(getActivity(), adapter, corps.get(0).getFullName(), companyNameView, new CompanyItemClickListener());
				// onClick starts the opening rotation of the arrow; dismissing the popup plays the
				// closing rotation, and setFillAfter keeps its final angle.
				companyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rote_close);
						LinearInterpolator lin = new LinearInterpolator();
						animation.setInterpolator(lin);
						animation.setFillAfter(true);
						companyArrow.startAnimation(animation);
					}
				});
				companyPopup.setAnimationStyle(R.style.AnimTop);
				// The dropdown is anchored under the whole top bar, not under the name label.
				companyPopup.showAsDropDown(topLayout);
			}
		}
	}
	
	private void showAddMenu() {

		// An empty app list shows no menu at all. Otherwise each remaining app gets a "新建" plus
		// name entry.
		List<String> addItems = new ArrayList<String>();
		if (appInfos.size() == 0) {
		} else {
			for (int index = 0; index < appInfos.size(); index++) {
				String appName = appInfos.get(index).getAppName();
				// The apps named here get no create entry in the menu.
				if (!appName.equals("公告") && !appName.equals("成本") && !appName.equals("CRM") && !appName.equals("考勤") && !appName.equals("通讯录")) {
					addItems.add("新建" + appInfos.get(index).getAppName());
				}
			}
			AddItemAdapter addItemAdapter = new AddItemAdapter(getActivity(), addItems,this);
			addMenuPopup = PopupWindows.createDropdownPopup(getActivity(), addItemAdapter);
			

			// The right-edge offset depends on screen width: 1080 px wide uses 50, 720 uses 35,
			// and 480 uses 15. The popup's top is placed just below the button.
			WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();

			int[] location = new int[2];
			addOaButton.getLocationOnScreen(location);
			// A non-positive screen position falls back to a plain drop-down under the button.
			if (location[0] > 0 && location[1] > 0) {
				if (width > 768) {
					addMenuPopup.showAtLocation(addOaButton, Gravity.RIGHT | Gravity.TOP, 50, location[1] + addOaButton.getHeight());
				} else if (width > 480) {
					addMenuPopup.showAtLocation(addOaButton, Gravity.RIGHT | Gravity.TOP, 35, location[1] + addOaButton.getHeight());
				} else {
					addMenuPopup.showAtLocation(addOaButton, Gravity.RIGHT | Gravity.TOP, 15, location[1] + addOaButton.getHeight());
				}
			} else {
				addMenuPopup.showAsDropDown(addOaButton);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. The company row rotates the arrow before the picker opens, and
		// the picker's dismiss listener rotates it back.
		if (v.getId() == R.id.id_avatar) {
			onAvatarClick();
		} else if (v.getId() == R.id.rl_company_name) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rote);
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
			animation.setFillAfter(true);
			companyArrow.startAnimation(animation);
			showCompanyPicker();
		} else if (v.getId() == R.id.btn_add_oa) {
			showAddMenu();
		} else if (v.getId() == R.id.btn_ann_del) {
			// Only sets the flag; the pager is hidden on the next load or response that checks it.
			annHidden = true;
		}
	}

	private void onAvatarClick() {
	}

	/** 解析缓存的公告JSON并刷新公告轮播 */
	private void loadAnnouncements(String jsonStr) {
		// Rebuilds anns from cached JSON with Gson and updates annCount. The pager is shown unless
		// it was dismissed, and auto-scroll starts if no scheduler is running.
		anns.clear();
		Type type = new TypeToken<List<AnnListItem>>() {
		}.getType();
		List<AnnListItem> app = (List<AnnListItem>) new Gson().fromJson(jsonStr, type);
		anns.addAll(app);
		annCount = anns.size();
		if(annHidden != true) {
			announcementPager.setVisibility(View.VISIBLE);
		}
		announcementPager.setSwipeEnabled(true);
		pagerAdapter.notifyDataSetChanged();
		if (scrollExecutor == null) {
			scrollExecutor = Executors.newSingleThreadScheduledExecutor();
			// The first tick comes after 1 second, then one every 5 seconds.
			scrollExecutor.scheduleAtFixedRate(new AutoScrollTask(), 1, 5, TimeUnit.SECONDS);
		}

	}

	/** 解析缓存的应用JSON并刷新应用列表 */
	private void loadAppInfos(String jsonStr) {
		// Replaces the grid contents from cached JSON and rebuilds AppState.appInfos as a
		// name-to-app map. If two apps share a name, the later one is kept.
		appInfos.clear();
		Type type = new TypeToken<List<AppInfo>>() {
		}.getType();
		List<AppInfo> app = (List<AppInfo>) new Gson().fromJson(jsonStr, type);
		appInfos.addAll(app);
		AppState.appInfos = new HashMap<String, AppInfo>();
		for (int index = 0; index < appInfos.size(); index++) {
			AppState.appInfos.put(appInfos.get(index).getAppName(), appInfos.get(index));

		}
		appAdapter.notifyDataSetChanged();
	}

	public void setMainActivity(ActSolviniaMain mainUI) {
		// The activity replaces the application context for PreferenceStore lookups and for the
		// window service used by showAddMenu.
		this.appContext = mainUI;
	};

	private class CompanyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Switching company hides the banner and forgets any earlier dismissal, so the new
			// company's announcements can show.
			announcementPager.setVisibility(View.GONE);
			annHidden = false;
			HomePageFragment.selectedCorpIndex = position;
			AppState.currentCorp = (Corp) parent.getAdapter().getItem(position);
			HomePageFragment.selectedCorpName = AppState.currentCorp.getFullName();
			HomePageFragment.corpType = AppState.currentCorp.getCorpType();
			// Resolves the worker row for the newly picked corp, as showCorps does; if none
			// matches, the previous worker id is kept.
			Cursor workerCursor = AppContextHolder.getContentResolver().query(ChatUris.WORKERS_URI, null, "_corp_id=? AND _w_user_id=?", new String[] { String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(UserSession.getInstance().getUserId()) }, null);
			if (workerCursor != null) {
				if (workerCursor.moveToFirst()) {
					AppState.selectedCorpId = workerCursor.getLong(workerCursor.getColumnIndex("_id"));
				}
				workerCursor.close();
			}
			companyNameView.setText(HomePageFragment.selectedCorpName);
			// 刷新公告
			anns.clear();
			appInfos.clear();
			AnnouncementApi.requestList(getActivity(), new AnnListResponseHandler(HomePageFragment.this), "0", "0", "3", String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
			// Reloads apps and the cached banner for the new corp, or switches to the institution
			// view.
			applyCorpTypeLayout();
			// Dismissing last triggers the arrow's closing rotation from the dismiss listener.
			companyPopup.dismiss();
		}
	}

	/**
	 * Static handler that reaches the fragment through getFragment(). It caches non-empty results
	 * under "annInfos" plus the current corp id.
	 */
	private static class AnnListResponseHandler extends HttpResponseHandlerFragment<HomePageFragment> {

		public AnnListResponseHandler(HomePageFragment fragment) {
			super(fragment);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A Jackson parse or mapping error leaves result null, which hides the pager.
			ObjectMapper mapper = new ObjectMapper();
			AnnListWrapper result = null;
			try {
				result = mapper.readValue(new String(responseBody), AnnListWrapper.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(annHidden == true) {
				getFragment().announcementPager.setVisibility(View.GONE);
			} else {
				if (result == null) {
					getFragment().announcementPager.setVisibility(View.GONE);
				} else {
					// An empty ext list leaves the previous anns untouched, so the pager keeps
					// showing them.
					if (!CollectionUtils.isEmpty(result.getExt())) {
						getFragment().anns.clear();
						getFragment().anns.addAll(result.getExt());
						annCount = getFragment().anns.size();

					}
					if (CollectionUtils.isEmpty(getFragment().anns)) {
						getFragment().announcementPager.setVisibility(View.GONE);
					} else {
						if(AppState.currentCorp!=null){
							String jsonStr = JsonUtils.toJson(getFragment().anns);
							// This cache is what showCorps and applyCorpTypeLayout load before
							// deciding whether to refetch.
							PreferenceStore.getInstance(getFragment().appContext).putString("annInfos" + AppState.currentCorp.getCorpId(), jsonStr);
							getFragment().announcementPager.setVisibility(View.VISIBLE);
							getFragment().announcementPager.setSwipeEnabled(true);
							getFragment().pagerAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		/**
		 * Starts auto-scroll after a request that left announcements to show. The handler class is
		 * static, so the task is created through the fragment instance.
		 */
		@Override
		public void onFinish() {
			if (!CollectionUtils.isEmpty(getFragment().anns)) {
				if (getFragment().scrollExecutor == null) {
					getFragment().scrollExecutor = Executors.newSingleThreadScheduledExecutor();
					getFragment().scrollExecutor.scheduleAtFixedRate(getFragment().new AutoScrollTask(), 1, 5, TimeUnit.SECONDS);
				}
				super.onFinish();
			}
		}
	}

	/**
	 * Static handler for the installed-apps request. Its result replaces appInfos, the AppState
	 * maps and the "appInfors" cache for the current corp.
	 */
	private static class AppListResponseHandler extends HttpResponseHandlerFragment<HomePageFragment> {

		public AppListResponseHandler(HomePageFragment fragment) {
			super(fragment);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (getFragment().getActivity() != null && AppState.currentCorp != null) {
				if (PreferenceStore.getInstance(getFragment().appContext).getString("appInfors" + AppState.currentCorp.getCorpId()) != null) {
					if (getFragment().appInfos.size() > 0) {
						List<AppInfo> tempAppInfors = new ArrayList<AppInfo>();
						InstalledAppsInfoWrapper result = JsonUtils.fromJson(new String(responseBody), InstalledAppsInfoWrapper.class);
						// Each candidate list starts with a fixed 日程 entry with app id 0, then
						// adds the server apps other than the two excluded names.
						AppInfo appInfor = new AppInfo();
						appInfor.setAppName("日程");
						appInfor.setAppId(0);
						tempAppInfors.add(appInfor);
						if (result != null && result.getExtendObject() != null && result.getExtendObject().getAccessorInstalledAppCases() != null) {
							for (AppInfo item : result.getExtendObject().getAccessorInstalledAppCases()) {
								if (!item.getAppName().equals("HOSS") && !item.getAppName().equals("通讯录"))
									tempAppInfors.add(item);
							}
						}
						List<Integer> appIdList = new ArrayList<Integer>();
						if (tempAppInfors.size() > 0) {
							for (int k = 0; k < tempAppInfors.size(); k++) {
								appIdList.add(tempAppInfors.get(k).getAppId());
							}
						}
						// Size catches added apps and the loop catches removed ones. Current ids
						// [0,3,5] against server ids 3, 5, 9 give candidates [0,3,5,9], and 4 != 3
						// makes it different.
						boolean isDifferent = appIdList.size() != getFragment().appInfos.size();
						for (int i = 0; i < getFragment().appInfos.size(); i++) {
							if (!appIdList.contains(getFragment().appInfos.get(i).getAppId())) {
								isDifferent = true;
								break;
							}
						}
						if (isDifferent == true) {
							if (result != null && result.getExtendObject() != null) {
								AppState.installedApps = result.getExtendObject();
								AppState.appInfos = new HashMap<String, AppInfo>();
								getFragment().appInfos.clear();

								getFragment().appInfos.addAll(tempAppInfors);
								// 重新排序并且合并排序id
								getFragment().appInfos = getFragment().refreshTimer.sortByAppOrder(selectedCorpName, getFragment().appInfos);
								for (int index = 0; index < getFragment().appInfos.size(); index++) {
									AppState.appInfos.put(getFragment().appInfos.get(index).getAppName(), getFragment().appInfos.get(index));
								}
								getFragment().appAdapter.notifyDataSetChanged();
								String jsonStr = JsonUtils.toJson(getFragment().appInfos);
								// Writes the merged list as the new cache, so the next cached load
								// matches the server.
								PreferenceStore.getInstance(getFragment().appContext).putString("appInfors" + AppState.currentCorp.getCorpId(), jsonStr);
							}
						}
						return;
					}
				} else {
					// The cache is absent here, so the list is rebuilt from the response alone.
					if (getFragment().appInfos != null) {
						getFragment().appInfos.clear();
					} else {
						getFragment().appInfos = new ArrayList<AppInfo>();
					}
					InstalledAppsInfoWrapper result = JsonUtils.fromJson(new String(responseBody), InstalledAppsInfoWrapper.class);
					if (result != null && result.getExtendObject() != null) {
						AppState.installedApps = result.getExtendObject();
						AppState.appInfos = new HashMap<String, AppInfo>();
						AppInfo appInfor = new AppInfo();
						appInfor.setAppName("日程");
						getFragment().appInfos.add(appInfor);
						if (AppState.installedApps.getAccessorInstalledAppCases() != null) {
							for (AppInfo item : AppState.installedApps.getAccessorInstalledAppCases()) {
								if (!item.getAppName().equals("HOSS") && !item.getAppName().equals("通讯录")) {
									// Only server apps go into AppState.appInfos on this path. The
									// leading 日程 entry appears only in the grid list.
									AppState.appInfos.put(item.getAppName(), item);
									getFragment().appInfos.add(item);
								}
							}
						}
						getFragment().appInfos = getFragment().refreshTimer.sortByAppOrder(selectedCorpName, getFragment().appInfos);
						getFragment().appAdapter.notifyDataSetChanged();
						String jsonStr = JsonUtils.toJson(getFragment().appInfos);
						PreferenceStore.getInstance(getFragment().appContext).putString("appInfors" + AppState.currentCorp.getCorpId(), jsonStr);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if(getFragment().loadingDialog!=null){
				getFragment().loadingDialog.dismiss();
			}
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps currentPage in step with manual swipes, so the next auto-scroll moves on from the
		 * page shown.
		 */
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
		}

	}

	/**
	 * Builds one announcement page per item in anns.
	 */
	private class AnnouncementPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

		public AnnouncementPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Ignores saved page state, so pages are always rebuilt from the current anns.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public int getCount() {
			// Reports zero pages when anns is null.
			return anns != null ? anns.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its item and a listener that hides the whole banner.
			return AnnouncementItemFragment.newInstance(anns.get(position), new AnnDismissClickListener());
		}

	}

	private class AnnDismissClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			annHidden = true;
			announcementPager.setVisibility(View.GONE);
			refreshTimer.setRefreshTime(System.currentTimeMillis());
		}

	}

	private class AutoScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (announcementPager) {
				scrollHandler.obtainMessage().sendToTarget(); // 通过Handler切换到下一条公告
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The empty check avoids a modulo by zero. With 3 items and currentPage 2, (2 + 1) % 3
			// = 0 wraps back to the first page.
			if (!anns.isEmpty()) {
				currentPage = (currentPage + 1) % anns.size();
				announcementPager.setCurrentItem(currentPage);// 切换到当前显示的公告
			}
		};
	};

	private void applyCorpTypeLayout() {
		// Does nothing until a current corp exists.
		if (AppState.currentCorp != null) {
			// The OA branch loads cached apps or shows the dialog, always requests installed apps,
			// then shows cached announcements and refetches them when stale.
			if (corpType == 1) {
				institutionLayout.setVisibility(View.GONE);
				addOaButton.setVisibility(View.VISIBLE);
				companyLayout.setVisibility(View.VISIBLE);
				if (PreferenceStore.getInstance(appContext).getString("appInfors" + AppState.currentCorp.getCorpId()) != null) {
					loadAppInfos(PreferenceStore.getInstance(appContext).getString("appInfors" + AppState.currentCorp.getCorpId()));
				} else {
					if (loadingDialog != null) {
						loadingDialog.show();
					}
				}
				ApproveApi.requestInstalledApps(getActivity(), String.valueOf(AppState.currentCorp.getCorpId()), new AppListResponseHandler(this));
				// Reset before the cached announcements, if any, set it again through
				// loadAnnouncements.
				annCount = 0;
				if (PreferenceStore.getInstance(appContext).getString("annInfos" + AppState.currentCorp.getCorpId()) != null) {
					loadAnnouncements(PreferenceStore.getInstance(appContext).getString("annInfos" + AppState.currentCorp.getCorpId()));
				}
				// 超过一小时才重新请求公告
				if (PreferenceStore.getInstance(appContext).getString("annInfos" + AppState.currentCorp.getCorpId()) == null || (System.currentTimeMillis() - refreshTimer.getRefreshTime()) > ANN_REFRESH_INTERVAL_MS) {
					refreshTimer.setRefreshTime(System.currentTimeMillis());
					AnnouncementApi.requestList(getActivity(), new AnnListResponseHandler(HomePageFragment.this), "0", "0", "3", String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(AppState.selectedCorpId));
				}
			} else {
				// Other corp types reuse one InstitutionHomeLayout. It is removed from any earlier
				// parent first, because a view that still has a parent cannot be added again.
				if (institutionView == null) {
					institutionView = new InstitutionHomeLayout(getActivity());
				}
				if(institutionView.getParent()!=null){
					((LinearLayout)institutionView.getParent()).removeView(institutionView);
				}
				institutionLayout.addView(institutionView);
				institutionLayout.setVisibility(View.VISIBLE);
				addOaButton.setVisibility(View.GONE);
				companyLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClicked() {
		if(addMenuPopup != null&& addMenuPopup.isShowing()){
			addMenuPopup.dismiss();
		}
	}
}
