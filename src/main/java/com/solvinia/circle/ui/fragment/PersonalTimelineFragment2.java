/*
 * Shows one user's timeline in a pull-to-refresh list, with the title and the background URL shown
 * in the list header. The `SystemWaveFragment` presenter is created in `onCreate` and registered
 * with `setControl`. `setUpView` calls its `refresh`, and it is called again for each
 * pull-to-refresh or load-more request from the list. `setWaves` and `appendWaves` replace or
 * extend the adapter's items. `onPullProgress`, `showProgress` and `hideProgress` drive the shared
 * `CircleProgress` indicator.
 */
package com.solvinia.circle.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.presenter.SystemWaveFragment;
import com.solvinia.circle.ui.adapter.WaveTimelineAdapter;
import com.solvinia.circle.ui.widget.homepagelistview.TimelineListView;
import com.solvinia.common.wediget.CircleProgress;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalTimelineFragment2 extends ControlFragment implements TimelineListView.PullListener, TimelineListView.RefreshListener {

	private TimelineListView timelineList;
	
	private WaveTimelineAdapter timelineAdapter;
	
	private SystemWaveFragment control;
	
	private long userId;
	
	private String backgroundUrl;
	
	private String title;
	
	private CircleProgress progressBar;
	
	private TextView titleView;
	
	private Animation rotateAnimation;
	
	/**
	 * True until the first `showProgress` call, so the rotating indicator is skipped for the
	 * initial load and shown for every later one.
	 */
	private boolean firstLoad = true;

	/**
	 * The values are set on the instance and kept in the arguments, and are read in setUpView.
	 */
	public static PersonalTimelineFragment2 newInstance(long userId, String backgroundurl, String title) {
		PersonalTimelineFragment2 fragment = new PersonalTimelineFragment2();
		Bundle args = new Bundle();
		args.putLong("userId", userId);
		args.putString("backgroundUrl", backgroundurl);
		args.putString("title", title);
		fragment.setArguments(args);
		fragment.userId = userId;
		fragment.backgroundUrl = backgroundurl;
		fragment.title = title;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			userId = args.getLong("userId");
			backgroundUrl = args.getString("backgroundUrl");
			title = args.getString("title");
		}
		// Created here so it exists before setUpView calls refresh.
		control = new SystemWaveFragment();
		setControl(control);
	}
	
	@Override
	protected int getInflateLayout() {
		return R.layout.circle_fragment_personal_timeline;
	}

	@Override
	protected void setUpView(View view) {
		// Load-more starts disabled and stays off until `setPullEnabled(true)`. Refresh is enabled
		// so that a pull reaches `onRefresh`.
		setBackButton(view.findViewById(R.id.id_back));
		timelineList = (TimelineListView) view.findViewById(R.id.lv_circle_home);
		progressBar = (CircleProgress) view.findViewById(R.id.circle_pregress_bar);
		titleView = (TextView) view.findViewById(R.id.id_title);
		timelineAdapter = new WaveTimelineAdapter(new ArrayList<WaveInfo>(), getActivity());
		timelineList.setAdapter(timelineAdapter);
		timelineList.setRefreshListener(this);
		timelineList.setLoadMoreEnabled(false);
		timelineList.setRefreshEnabled(true);
		timelineList.setHeaderDividersEnabled(false);
		timelineList.setPullListener(this);
		timelineList.setDividerHeight(0);
		titleView.setText(title);
		timelineList.getHeader().setName(title);
		// The background URL is passed to the header's avatar setter.
		timelineList.getHeader().setAvatarUrl(backgroundUrl);
		rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refreshing_progress_bar_rotate);
		rotateAnimation.setInterpolator(new LinearInterpolator());// 匀速变换
		
		// Starts the initial load. `control` must already exist, which `onCreate` guarantees.
		control.refresh();
	}
	
	/**
	 * Replaces every adapter item with the given list.
	 */
	public void setWaves(List<WaveInfo> waves) {
		timelineAdapter.setItems(waves);
	}
	
	/**
	 * Adds the given items to those already in the adapter.
	 */
	public void appendWaves(List<WaveInfo> waves) {
		timelineAdapter.addItems(waves);
	}

	@Override
	public void onRefresh() {
		control.refresh();
	}

	@Override
	public void onLoadMore() {
		control.loadMore();
	}

	@Override
	public void onPullProgress(int progress) {
		// Caps the pull progress at 94, so a pull reporting 120 shows 94. Zero or a negative value
		// hides the indicator instead.
		progress = progress > 94 ? 94:progress;
		if (progress > 0) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullCancel() {
		// Resets the drawn progress to 0 but leaves the indicator's visibility unchanged.
		progressBar.setProgress(0);
	}
	
	public void showProgress() {
		// On the first call this only clears `firstLoad`. From the second call on, it starts the
		// rotation and shows the indicator.
		if (!firstLoad) {
			progressBar.startAnimation(rotateAnimation);
			progressBar.setVisibility(View.VISIBLE);
		}
		firstLoad = false;
	}
	
	public void hideProgress() {
		// Ends the list's refreshing state, then hides the indicator and stops its rotation,
		// undoing `showProgress`.
		timelineList.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
		progressBar.clearAnimation();
	}
	
	/**
	 * Only the list's load-more switch is toggled here.
	 */
	public void setPullEnabled(boolean enable) {
		timelineList.setLoadMoreEnabled(enable);
	}

	public long getUserId() {
		return userId;
	}
}
