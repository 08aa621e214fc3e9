/*
 * Builds the market home screen for the signed-in user and the selected organisation: the user's
 * avatar and name, an organisation picker, an app grid and a list of recommended products.
 * Organisation state is shared through the static AppState.currentCorp and AppState.appInfos
 * fields and the static selectedCorpIndex, so the picker, the app loaders and other screens all
 * see the same selection. App lists and recommendations are read from PreferenceStore caches
 * first, then replaced by network replies. Replies arrive in handler classes that write back into
 * this fragment's fields. Type 1 organisations show the app grid; any other type shows the
 * institution layout instead.
 */
package com.solvinia.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvinia.android.SolviniaApplication;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.ui.adapter.AddItemAdapter;
import com.solvinia.chat.ui.widget.InstitutionHomeLayout;
import com.solvinia.chat.ui.widget.RoundImageView;
import com.solvinia.chat.util.PrefKeys;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.common.config.AppState;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.common.wediget.pulllistview.CustomPullListView;
import com.solvinia.market.adapter.RecommendAdapter;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.ServiceProductBean;
import com.solvinia.market.homepage.CorpsHomeFragment;
import com.solvinia.market.ui.widget.AppInforPagerLayout;
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.AppInfo;
import com.solvinia.oa.approve.bean.InstalledAppsInfoWrapper;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.common.widget.CorpDropdownAdapter;
import com.solvinia.oa.common.widget.PopupWindows;
import com.solvinia.oa.institution.MxxBlurView;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 首页（公司）
 */
public class CorpHomeFragment extends ControlFragment implements View.OnClickListener, AddItemAdapter.OnAddItemClickListener {
	
	public static final int ONE_HOUR_MS = 60 * 60 * 1000;
	
	/**
	 * Position of AppState.currentCorp in corpList. It is static, so it is shared by every
	 * instance. updateCorpList resets it to 0, and a picker tap sets it to the tapped row;
	 * showCorpPopup uses it to mark that row.
	 */
	public static int selectedCorpIndex = 0;

	/**
	 * Organisations from the last non-empty updateCorpList call; it stays null until then, and
	 * showCorpPopup does nothing while it is null or empty.
	 */
	private List<Corp> corpList;

	/** 热门推荐列表 */
	public CustomPullListView recommendList;

	/** 公司名称 */
	private TextView companyNameText;

	private TextView nameText, personCenterText;
	private RoundImageView avatarView;
	private LinearLayout companyLayout;
	private RelativeLayout companyNameLayout;
	private ImageView companyArrowImage;
	private PopupWindow companyPopup;

	private Context appContext;

	private View todayRecommendView;

	/** 热门推荐适配器 */
	private RecommendAdapter recommendAdapter;

	// 热门推荐数据
	private List<ServiceProductBean> serviceProducts;

	private RelativeLayout appInfoLayout;

	private AppInforPagerLayout appInfoView;

	/**
	 * Apps shown in the grid, in display order. It is cleared and refilled in place by
	 * loadCachedApps and InstalledAppsHandler, and the map AppState.appInfos is rebuilt from it.
	 */
	public List<AppInfo> installedApps = new ArrayList<AppInfo>();

	private PopupWindow appPopup;
	
	private CorpHomeFragment homeFragment;

	private ContentObserver contentObserver;
	
	private MxxBlurView blurView;

	private CorpsHomeFragment productControl;
	
	private ImageView headBgImage;
	
	private Dialog loadingDialog;
	
	private LinearLayout companyContainer, institutionContainer;
	
	private InstitutionHomeLayout institutionWidget;
	
	private RelativeLayout topLayout;
	
	private RefreshListener callback;
	
	/**
	 * Read once when the class is first loaded, so AppContextHolder must already hold a context by
	 * then.
	 */
	public static final String BG_IMAGE_URL = AppContextHolder.getContext().getString(R.string.market_bg_image_url);
	
	public void setCallback(RefreshListener callback) {
		this.callback = callback;
	}

	/**
	 * Shows the loading dialog as soon as the fragment is created. The dialog is dismissed only
	 * when an InstalledAppsHandler request finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		productControl = new CorpsHomeFragment();
		setControl(productControl);
		loadingDialog = LoadingDialog.show(getActivity(), "正在加载公司信息...");
		appContext = SolviniaApplication.getContext();
		this.homeFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * appInfoView is created in initHeaderView, so the views must already be set up before the
	 * first resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshHomeData();
		appInfoView.refreshPages();
	}
	
	/**
	 * Fills the header from UserSession and AppState, loads recommendations from cache or the
	 * network, and redraws the current organisation's cached apps. Cache reads and network calls
	 * go through PreferenceStore and the two handler classes.
	 */
	public void refreshHomeData() {
		ImageOptionsManager.getInstance().getImageLoader().displayImage(UserSession.getInstance().getUserAvatar(), avatarView, ImageOptionsManager.getInstance().getAvatarOptions(),
				new FadeInOnceImageListener());
		nameText.setText(UserSession.getInstance().getUserName());
		if (AppState.currentCorp != null && AppState.currentCorp.getFullName() != null) {
			companyNameText.setText(AppState.currentCorp.getFullName());
		}
		
		// The layout widths are read 300 ms later, when the views have usually been measured.
		// Example: a 400 px company layout with a 20 px arrow caps the name at 400 - (20 + 40) =
		// 340 px. Widths of 25 or less are ignored.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 计算最大宽度
				int maxWidth = companyLayout.getWidth();
				if (maxWidth > 25) {
					companyNameText.setMaxWidth(maxWidth - (companyArrowImage.getWidth() + 40));
				}
			}
		}, 300);
		
		// Recommendations are fetched only while the list is empty. Cached JSON is shown first.
		// Ads are requested when there is no cached JSON, or when the cache is from an earlier day
		// and the hour is past 8.
		if (CollectionUtils.isEmpty(serviceProducts)) {
			long recommendResTime = PreferenceStore.getInstance(AppContextHolder.getContext()).getLong(PrefKeys.recommendResTime);
			String recommendResData = PreferenceStore.getInstance(AppContextHolder.getContext()).getString(PrefKeys.recommendResData);
			if (!TextUtils.isEmpty(recommendResData)) {
				parseServiceProducts(recommendResData);
				
				// Example: data cached yesterday, checked at hour 9, triggers a reload; at hour 8
				// it does not. A timestamp of 0 with data present never triggers a reload.
				if (recommendResTime > 0) {
					boolean cachedToday = DateUtil.isToday(recommendResTime);
					if (Integer.parseInt(DateUtil.getCurrentHour()) > 8 && !cachedToday) {
						MarketApi.loadIndexAds(3, new ServiceProductsHandler(this));
					} 
				}
			} else {
				MarketApi.loadIndexAds(3, new ServiceProductsHandler(this));
			}
		}
		
		// Each organisation's app list is cached under "appInfors" followed by its corp id.
		if (AppState.currentCorp != null) {
			if (PreferenceStore.getInstance(appContext).getString("appInfors" + AppState.currentCorp.getCorpId()) != null) {
				loadCachedApps(PreferenceStore.getInstance(appContext).getString("appInfors" + AppState.currentCorp.getCorpId()));
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 通过反射将 mChildFragmentManager 置空
	 */
	@Override
	public void onDetach() {
	    super.onDetach();

	    // A failed lookup or write is rethrown unchecked. If the support Fragment class has no
	    // field of that name, every detach ends in a RuntimeException.
	    try {
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	@Override
	protected int getInflateLayout() {
		return R.layout.market_corp_home_page;
	}

	
	@Override
	protected void setUpView(View rootView) {
		headBgImage = (ImageView) rootView.findViewById(R.id.app_head_bg);
		recommendList = (CustomPullListView) rootView.findViewById(R.id.listview_recommend);
		// The list is not pulled to refresh; recommendations come only from refreshHomeData.
		recommendList.setPullEnabled(false);
		recommendList.setFooterDividersEnabled(false);

		nameText = (TextView) rootView.findViewById(R.id.id_name);
		avatarView = (RoundImageView) rootView.findViewById(R.id.id_avatar);
		companyLayout = (LinearLayout) rootView.findViewById(R.id.layout_company);
		companyNameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_company_name);
		companyNameText = (TextView) rootView.findViewById(R.id.tv_company_name);
		companyArrowImage = (ImageView) rootView.findViewById(R.id.iv_company);
		topLayout = (RelativeLayout) rootView.findViewById(R.id.ll_home_page_top);
		
		companyContainer = (LinearLayout) rootView.findViewById(R.id.company_layout);
		institutionContainer = (LinearLayout) rootView.findViewById(R.id.institution_layout);

		avatarView.setOnClickListener(this);
		companyNameLayout.setOnClickListener(this);

		personCenterText = (TextView) rootView.findViewById(R.id.textview_person_center);
		personCenterText.setOnClickListener(this);

		// 初始化 PageView
		initHeaderView();
		blurView = (MxxBlurView) rootView.findViewById(R.id.blur);
		
		// The returned value is discarded.
		productControl.isProgressShown();
	}
	
	/**
	 * 加载背景图片
	 * @param bgImgUrl
	 */
	public void loadHeadBg(String bgImgUrl) {
		// Once the image has loaded, BlurAfterLoadListener refreshes blurView so the blur matches
		// the new background.
		ImageOptionsManager.getInstance().getImageLoader().displayImage(bgImgUrl, headBgImage, ImageOptionsManager.getInstance().getHeadBgOptions(),
				new BlurAfterLoadListener());
	}

	/**
	 * 刷新公司列表*
	 * 
	 */
	public void updateCorpList(List<Corp> corps) {
		
		// With no organisations, a single schedule entry with app id 0 is shown. It goes through a
		// local list, so the installedApps field and corpList keep their earlier contents.
		if (CollectionUtils.isEmpty(corps)) {
			// 隐藏TextView 和 ImageView
			companyNameText.setVisibility(View.GONE);
			companyArrowImage.setVisibility(View.GONE);
			List<AppInfo> installedApps = new ArrayList<AppInfo>();
			AppInfo wrapper = new AppInfo();
			wrapper.setAppName("日程");
			wrapper.setAppId(0);
			installedApps.add(wrapper);
			appInfoView.setAppInfos(installedApps);
		} else {
			companyNameText.setVisibility(View.VISIBLE);
			if (corps.size() == 1) {
				// 如果只有一家公司，则不显示下拉图标
				companyArrowImage.setVisibility(View.GONE);
			} else {
				companyArrowImage.setVisibility(View.VISIBLE);
			}

			corpList = corps;

			// The first organisation always becomes current, whatever was selected before.
			selectDefaultCorp();

			productControl.onRequestFinished();
			// Cleared before the corp-type check, so for type 1 the branch below always reads the
			// cache or shows the dialog, then sends a request.
			installedApps.clear();

			// Type 1 is handled as a company and only loads apps here; the containers are not
			// switched on this path. Every other type goes to the institution layout through
			// switchDisplayMode.
			if (AppState.currentCorp.getCorpType() == 1) {
				// 获取应用
				if (!CollectionUtils.isEmpty(installedApps)) {
					appInfoView.setAppInfos(installedApps);
				} else {
					if (AppState.currentCorp != null) {

						if (PreferenceStore.getInstance(appContext).getString("appInfors" + AppState.currentCorp.getCorpId()) != null) {
							loadCachedApps(PreferenceStore.getInstance(appContext).getString("appInfors" + AppState.currentCorp.getCorpId()));
						} else {
							if (loadingDialog != null) {
								loadingDialog.show();
							}
						}

						// The request is sent even when cached apps were just shown.
						// InstalledAppsHandler then replaces them only if the set of app ids has
						// changed.
						ApproveApi.requestInstalledApps(getActivity(), String.valueOf(AppState.currentCorp.getCorpId()), new InstalledAppsHandler(this));
					}
				}
			} else {
				// 机构
				switchDisplayMode();
			}
			
			// The blur is redrawn after a 300 ms delay, following the same delay used for the
			// width calculation.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					blurView.refresh();
				}
			}, 300);
		}
	}

	/** 初始化默认第一个公司信息 */
	public void selectDefaultCorp() {

		// corpList must be non-empty here; get(0) throws on an empty list.
		AppState.currentCorp = corpList.get(0);
		selectedCorpIndex = 0;
		companyNameText.setText(AppState.currentCorp.getFullName());

	}

	/** 初始化头部View，显示模块列表 */
	public void initHeaderView() {
		View recommendHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.market_corp_home_listview_head, null);
		todayRecommendView = recommendHeadView.findViewById(R.id.ll_today_recommend);
		appInfoLayout = (RelativeLayout) recommendHeadView.findViewById(R.id.app_infor_relativelayout);
		appInfoView = new AppInforPagerLayout(getActivity());
		appInfoView.setFragment(this);
		appInfoLayout.addView(appInfoView);
		todayRecommendView.setOnClickListener(this);
		// This list is handed to RecommendAdapter by reference. parseServiceProducts refills it in
		// place and notifies the adapter, and never replaces the list object.
		serviceProducts = new ArrayList<ServiceProductBean>();
		recommendList.addHeaderView(recommendHeadView);

		recommendAdapter = new RecommendAdapter(serviceProducts, getActivity());
		recommendList.setAdapter(recommendAdapter);
	}

	/**
	 * With one organisation there is nothing to switch to, so a toast is shown instead of the
	 * dropdown. The arrow's open rotation has already started in onClick in that case.
	 */
	private void showCorpPopup() {
		if (corpList == null || corpList.size() == 0) {
			return;
		}

		if (corpList.size() == 1) {
			showShortToast(R.string.company_no_other);
		} else {
			CorpDropdownAdapter adapter = new CorpDropdownAdapter(corpList, getActivity());
			adapter.setSelectedIndex(selectedCorpIndex);
			// The popup is rebuilt on every open, so it reflects the current corpList and
			// selectedCorpIndex.
			companyPopup = PopupWindows.createListPopup(getActivity(), adapter, corpList.get(0).getFullName(), companyNameText, new CorpItemClickListener());

			// Rotates the arrow back when the popup closes, whether by a row tap or by touching
			// outside.
			companyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rote_close);
					anim.setInterpolator(new LinearInterpolator());
					anim.setFillAfter(true);
					companyArrowImage.startAnimation(anim);
				}
			});

			companyPopup.setAnimationStyle(R.style.AnimTop);
			// Drops 25 px below the company name.
			companyPopup.showAsDropDown(companyNameText, 0, 25);
		}
	}

	/**
	 * Makes the tapped organisation current. It then clears the shown apps and rebuilds the screen
	 * for that organisation's type.
	 */
	private class CorpItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedCorpIndex = position;
			// The Corp is taken from the adapter, so the row index and the current organisation
			// stay in step with what the dropdown showed.
			AppState.currentCorp = (Corp) parent.getAdapter().getItem(position);
			productControl.onRequestFinished();

			companyNameText.setText(AppState.currentCorp.getFullName());
			installedApps.clear();
			switchDisplayMode();
			companyPopup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_avatar) {
			// 点击头像不做处理
		} else if (v.getId() == R.id.rl_company_name) {
			// 获取公司列表
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rote);
			anim.setInterpolator(new LinearInterpolator());
			anim.setFillAfter(true);
			// The arrow's open rotation keeps its end state through setFillAfter. The dismiss
			// listener in showCorpPopup turns it back.
			companyArrowImage.startAnimation(anim);
			showCorpPopup();
		} else if (v.getId() == R.id.textview_person_center) {
			// 个人中心
			startActivity(new Intent(getActivity(), ActSolviniaSetting.class));
		} else if (v.getId() == R.id.ll_today_recommend) {
			startActivity(new Intent(getActivity(), ActSolviniaMarketProduct.class));
		}
	}

	/**
	 * Closes appPopup if it is open.
	 */
	@Override
	public void onItemClicked() {
		if (appPopup != null) {
			if (appPopup.isShowing()) {
				appPopup.dismiss();
			}
		}
	}
	
	/**
	 * Does nothing when no listener is set through setCallback.
	 */
	private void notifyCallback() {
		if (callback != null) {
			callback.onRefresh();
		}
	}
	
	/**
	 * Shows the company container and loads apps for type 1 organisations. Otherwise it puts the
	 * institution widget in its container. Does nothing when no organisation is current.
	 */
	private void switchDisplayMode() {
		if (AppState.currentCorp != null) {
			if (AppState.currentCorp.getCorpType() == 1) {
				institutionContainer.setVisibility(View.GONE);
				companyContainer.setVisibility(View.VISIBLE);
				
				// The cached list is shown at once when it exists. Otherwise the loading dialog
				// covers the wait for the request below.
				if (PreferenceStore.getInstance(appContext).getString("appInfors" + AppState.currentCorp.getCorpId()) != null) {
					loadCachedApps(PreferenceStore.getInstance(appContext).getString("appInfors" + AppState.currentCorp.getCorpId()));
				} else {
					if (loadingDialog != null) {
						loadingDialog.show();
					}
				}

				ApproveApi.requestInstalledApps(getActivity(), String.valueOf(AppState.currentCorp.getCorpId()), new InstalledAppsHandler(this));
			} else {
				// The institution widget is created once and then reused on later switches.
				if (institutionWidget == null) {
					institutionWidget = new InstitutionHomeLayout(getActivity());
				}
				
				// The view is detached from any earlier parent first, because Android refuses to
				// add a view that already has one.
				if (institutionWidget.getParent() != null) {
		        	LinearLayout parent = (LinearLayout) institutionWidget.getParent();
		        	parent.removeView(institutionWidget);
		        }
				
				institutionContainer.addView(institutionWidget);
				institutionContainer.setVisibility(View.VISIBLE);
				companyContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Turns a cached JSON array into AppInfo objects, puts them in installedApps and rebuilds
	 * AppState.appInfos by app name. The grid is then redrawn.
	 */
	private void loadCachedApps(String cachedApps) {
		installedApps.clear();
		// 1.将String转成List
		Type listType = new TypeToken<List<AppInfo>>() {
		}.getType();
		List<AppInfo> list = new Gson().fromJson(cachedApps, listType);
		// 2. 放入到installApps中
		installedApps.addAll(list);
		// 3. 同步更新AppState
		AppState.appInfos = new HashMap<String, AppInfo>();
		// Keyed by name, so when two apps share a name the later one replaces the earlier one in
		// the map.
		for (int i = 0; i < installedApps.size(); i++) {
			AppState.appInfos.put(installedApps.get(i).getAppName(), installedApps.get(i));
		}

		appInfoView.setAppInfos(installedApps);
	}
	
	/**
	 * Static, so it reaches the fragment only through getFragment(). It returns early when that
	 * fragment's activity is gone or no organisation is current.
	 */
	private static class InstalledAppsHandler extends HttpResponseHandlerFragment<CorpHomeFragment> {

		public InstalledAppsHandler(CorpHomeFragment object) {
			super(object);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			super.onSuccess(statusCode, headers, body);
			if (getFragment().getActivity() == null) {
				return;
			}
			if (AppState.currentCorp == null) {
				return;
			}
			
			if (PreferenceStore.getInstance(getFragment().appContext).getString("appInfors" + AppState.currentCorp.getCorpId()) != null) {
				// With a per-corp cache present, the reply is applied only if apps are already
				// shown. It counts as a change when the app count differs or a shown app id is
				// missing from the fresh list.
				if (getFragment().installedApps.size() > 0) {
					// The fresh list always starts with a schedule entry with app id 0. Apps named
					// "HOSS", "通讯录" or "知识库" are left out of both the grid and the cache.
					List<AppInfo> installedApps = new ArrayList<AppInfo>();

					InstalledAppsInfoWrapper wrapper = JsonUtils.fromJson(new String(body), InstalledAppsInfoWrapper.class);
					AppInfo scheduleApp = new AppInfo();
					scheduleApp.setAppName("日程");
					scheduleApp.setAppId(0);
					installedApps.add(scheduleApp);
					if (wrapper != null && wrapper.getExtendObject() != null && wrapper.getExtendObject().getAccessorInstalledAppCases() != null) {
						for (AppInfo ai : wrapper.getExtendObject().getAccessorInstalledAppCases()) {
							if (!ai.getAppName().equals("HOSS")) {
								if (!ai.getAppName().equals("通讯录")) {
									if (!ai.getAppName().equals("知识库")) {
										installedApps.add(ai);
									}
								}
							}
						}
					}

					List<Integer> freshAppIds = new ArrayList<Integer>();

					if (installedApps.size() > 0) {
						for (int j = 0; j < installedApps.size(); j++) {
							freshAppIds.add(installedApps.get(j).getAppId());
						}
					}

					// Example: shown ids [0, 5, 7] and fresh ids [0, 5, 9] have the same count,
					// but 7 is missing, so the grid is replaced. Shown [0, 5, 7] and fresh [9, 7,
					// 5, 0] give no change, because order is not compared.
					boolean appMismatch = installedApps.size() != getFragment().installedApps.size();	// 应用是否有变化
					for (int m = 0; m < getFragment().installedApps.size(); m++) {
						if (!freshAppIds.contains(getFragment().installedApps.get(m).getAppId())) {
							appMismatch = true;
							break;
						}
					}

					// A reply with no extendObject never replaces the shown apps, even when a
					// change was found.
					if (appMismatch && wrapper != null && wrapper.getExtendObject() != null) {
						// 应用数据更新。重新显示应用图标
						AppState.installedApps = wrapper.getExtendObject();

						AppState.appInfos = new HashMap<String, AppInfo>();
						getFragment().installedApps.clear();
						// 按应用顺序排序
						getFragment().sortAppsByOrder(installedApps);

						getFragment().installedApps.addAll(installedApps);

						for (int i = 0; i < getFragment().installedApps.size(); i++) {
							AppState.appInfos.put(getFragment().installedApps.get(i).getAppName(), getFragment().installedApps.get(i));
						}
						getFragment().appInfoView.setAppInfos(installedApps);

						// The new list, with orders assigned, is written back to this
						// organisation's cache key.
						String result = JsonUtils.toJson(getFragment().installedApps);
						PreferenceStore.getInstance(getFragment().appContext).putString("appInfors" + AppState.currentCorp.getCorpId(), result);
					}
				}
			} else {
				// Without a cache the reply is always applied, even when no apps are shown yet.
				if (getFragment().installedApps != null) {
					getFragment().installedApps.clear();
				} else {
					getFragment().installedApps = new ArrayList<AppInfo>();
				}
				
				InstalledAppsInfoWrapper wrapper = JsonUtils.fromJson(new String(body), InstalledAppsInfoWrapper.class);
				
				if (wrapper != null) {
					List<AppInfo> installedApps = new ArrayList<AppInfo>();
					AppState.installedApps = wrapper.getExtendObject();
					AppState.appInfos = new HashMap<String, AppInfo>();
					// In this branch the schedule entry gets no explicit app id and is not put
					// into AppState.appInfos. Only the filtered server apps are added to the map.
					AppInfo scheduleApp = new AppInfo();
					scheduleApp.setAppName("日程");
					installedApps.add(scheduleApp);
					if (AppState.installedApps != null && AppState.installedApps.getAccessorInstalledAppCases() != null) {
						StringBuilder s = new StringBuilder();
						for (AppInfo in : AppState.installedApps.getAccessorInstalledAppCases()) {
							if (!in.getAppName().equals("HOSS")) {
								if (!in.getAppName().equals("通讯录")) {
									if (!in.getAppName().equals("知识库")) {
										AppState.appInfos.put(in.getAppName(), in);
										installedApps.add(in);
									}
								}
							}
						}
					}

					// Sorted after the schedule entry has been added, so it takes its fixed place
					// among the other apps.
					getFragment().sortAppsByOrder(installedApps);
					getFragment().installedApps.addAll(installedApps);

					getFragment().appInfoView.setAppInfos(getFragment().installedApps);
					// 以Json保存应用图标信息
					String result = JsonUtils.toJson(getFragment().installedApps);
					// After this the per-corp cache exists, so later replies for this organisation
					// take the compare-first branch above.
					PreferenceStore.getInstance(getFragment().appContext).putString("appInfors" + AppState.currentCorp.getCorpId(), result);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
			super.onFailure(statusCode, headers, errorResponse, error);
		}

		/**
		 * The loading dialog is closed on success and on failure alike.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			if (getFragment().loadingDialog != null) {
				getFragment().loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Keeps the recommendation cache current and redraws the list from each successful reply.
	 */
	class ServiceProductsHandler extends HttpResponseHandlerFragment<CorpHomeFragment> {

		public ServiceProductsHandler(CorpHomeFragment object) {
			super(object);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
			super.onFailure(statusCode, headers, errorResponse, error);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			super.onSuccess(statusCode, headers, body);
			if (body != null) {
				// The time and the raw body are stored together before parsing.
				// parseServiceProducts removes both again if the body cannot be parsed.
				PreferenceStore.getInstance(AppContextHolder.getContext()).putLongAndString(PrefKeys.recommendResTime, System.currentTimeMillis(),
						PrefKeys.recommendResData, new String(body));
				parseServiceProducts(new String(body));
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
	
	/**
	 * Parses a JSON array of products into serviceProducts and refreshes the list.
	 */
	public void parseServiceProducts(String json) {
		Type listType = new TypeToken<List<ServiceProductBean>>() {}.getType();
		Gson gson = new Gson();
		try {
			List<ServiceProductBean> arrays = gson.fromJson(json, listType);
			// A JSON syntax error throws in fromJson, before this clear, so the old items stay. A
			// null result throws at addAll, after the clear; the list is then empty but the
			// adapter is not notified.
			serviceProducts.clear();
			serviceProducts.addAll(arrays);
			recommendAdapter.notifyDataSetChanged();
			recommendList.onLoadComplete();
		} catch (Exception e) {
			// On unparsable JSON the timestamp and the cached data are dropped, so the next
			// refresh reloads them. The list keeps its previous items.
			PreferenceStore.getInstance(AppContextHolder.getContext()).remove(PrefKeys.recommendResTime);
			PreferenceStore.getInstance(AppContextHolder.getContext()).remove(PrefKeys.recommendResData);
		}
	}
	
	/**
	 * Used by loadHeadBg. It refreshes the blur only when loading succeeds; a failed load leaves
	 * the blur unchanged.
	 */
	class BlurAfterLoadListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			blurView.refresh();
		}
	}
	

	/**
	 * 根据应用的 order 排序
	 * 
	 */
	public class AppOrderComparator implements Comparator {

		/**
		 * A raw Comparator; any element that is not an AppInfo fails with a ClassCastException.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareOrder((AppInfo) lhs, (AppInfo) rhs);
		}

		/**
		 * Ascending by order. Example: an approval app at 0 and the schedule app at 3 give 0 - 3 =
		 * -3, so approval comes first. Every comparison also prints the difference to standard
		 * output.
		 */
		public int compareOrder(AppInfo ap1, AppInfo ap2) {
			System.out.println(ap1.getOrder() - ap2.getOrder());
			return ap1.getOrder() - ap2.getOrder();
		}
	}

	/**
	 * Gives known app names fixed positions, 0 to 8, then sorts the list in place.
	 */
	public void sortAppsByOrder(List<AppInfo> appsInfo) {
		for (AppInfo app : appsInfo) {

			if (TextUtils.isEmpty(app.getAppName())) {
				continue;
			}

			// The three approval variants share order 0.
			if (app.getAppName().equals("审批") || app.getAppName().equals("审批Ⅱ") || app.getAppName().equals("审批Ⅲ")) {
				app.setOrder(0);
			} else if (app.getAppName().equals("任务")) {
				app.setOrder(1);
			} else if (app.getAppName().equals("日志")) {
				app.setOrder(2);
			} else if (app.getAppName().equals("日程")) {
				app.setOrder(3);
			} else if (app.getAppName().equals("协同")) {
				app.setOrder(4);
			} else if (app.getAppName().equals("公告")) {
				app.setOrder(5);
			} else if (app.getAppName().equals("CRM")) {
				app.setOrder(6);
			} else if (app.getAppName().equals("考勤")) {
				app.setOrder(7);
			} else if (app.getAppName().equals("成本")) {
				app.setOrder(8);
			}
		}
		// Collections.sort is stable, so apps with equal orders keep their order from the list.
		// Unnamed apps and unknown names keep whatever order value they already carried.
		Collections.sort(appsInfo, new AppOrderComparator());
	}
	
	/**
	 * Listener for setCallback. It is called through notifyCallback.
	 */
	public interface RefreshListener {
		public void onRefresh();
	}

}
