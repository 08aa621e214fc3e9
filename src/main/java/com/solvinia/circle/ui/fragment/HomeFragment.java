/*
 * Shows the signed-in user's wave timeline in a pull-to-refresh list and hands all loading to a
 * WaveListPresenter, which is created in onCreate and registered through setControl. setUpView
 * wires the list, its header and the edit button, then starts a first refresh. Pull gestures from
 * the list come back through onPullProgress and onPullCancel and drive the circular progress view.
 * onRefresh and onLoadMore forward to the presenter. The public methods setWaves, showProgress,
 * hideProgress, finishRefresh, setPullEnabled and setNotificationCount are the hooks through which
 * results reach the view; this class never calls them itself.
 */
package com.solvinia.circle.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.circle.bean.db.UserInfoWithAllName;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.presenter.WaveListPresenter;
import com.solvinia.circle.ui.activity.ActSolviniaPersonalHomePage;
import com.solvinia.circle.ui.activity.ActSolviniaPostWave;
import com.solvinia.circle.ui.adapter.WaveListAdapter;
import com.solvinia.circle.ui.widget.homepagelistview.TimelineListView;
import com.solvinia.circle.ui.widget.homepagelistview.TimelineListView.PullListener;
import com.solvinia.circle.ui.widget.homepagelistview.TimelineListView.RefreshListener;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.wediget.CircleProgress;
import com.solvinia.redenvelope.RedEnvelopeHelper;
import com.solvinia.redenvelope.ui.ActShakeForRedEnvelope;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ControlFragment implements OnClickListener, PullListener, RefreshListener {

    private TimelineListView timelineList;

    private WaveListAdapter adapter;

    private ImageView editButton;

    private WaveListPresenter control;

    private CircleProgress progressBar;

    private Animation refreshAnimation;

    private boolean firstLoad = true;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpView and every list callback dereference control, so it has to be set before any of
        // them runs.
        control = new WaveListPresenter();
        setControl(control);
    };

    @Override
    protected int getInflateLayout() {
        return R.layout.circle_home;
    }

    @Override
    protected void setUpView(View view) {
        setBackButton(view.findViewById(R.id.id_back));
        editButton = (ImageView) view.findViewById(R.id.iv_edit);
        timelineList = (TimelineListView) view.findViewById(R.id.lv_circle_home);
        progressBar = (CircleProgress) view.findViewById(R.id.circle_pregress_bar);

        editButton.setOnClickListener(this);

        // The list starts empty; content arrives later through setWaves, which hands a new list to
        // the adapter.
        adapter = new WaveListAdapter(new ArrayList<WaveInfo>(), getActivity());
        timelineList.setAdapter(adapter);
        timelineList.setRefreshListener(this);
        // Paging stays off until setPullEnabled(true) turns load-more on; pull-to-refresh is
        // available from the start.
        timelineList.setLoadMoreEnabled(false);
        timelineList.setRefreshEnabled(true);
        timelineList.setPullListener(this);
        timelineList.setHeaderDividersEnabled(false);
        // Only the avatar is set here; the header name is set in onResume, so it is read again
        // each time the fragment comes back to the foreground.
        timelineList.getHeader().setAvatarUrl(UserSession.getInstance().getUserAvatar());
        timelineList.getHeader().setAvatarClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActSolviniaPersonalHomePage.class);
                // Opens the personal page for the current session's own user id, passed under the
                // "author_id" extra.
                intent.putExtra("author_id", UserSession.getInstance().getUserId());
                startActivity(intent);
            }
        });

        // Loaded once and reused by every later showProgress call; the linear interpolator keeps
        // the rotation speed even instead of easing in and out.
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refreshing_progress_bar_rotate);
        refreshAnimation.setInterpolator(new LinearInterpolator());

        // This is the first load, and showProgress skips the spinner on its first call because
        // firstLoad starts true.
        control.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the shake guide has been shown, the rows are redrawn and HAS_ROB_PACKET_KEY is
        // stored as false.
        if (RedEnvelopeHelper.isShakeGuideShown()) {
            adapter.notifyDataSetChanged();
            PreferenceStore.getInstance(getActivity()).putBooleanValue(ActShakeForRedEnvelope.HAS_ROB_PACKET_KEY, false);
        }

        // The display name is read from the local database on every resume, so a name changed
        // elsewhere shows up on return.
        UserInfoWithAllName userInfo = DbQueries.getUserInfoWithAllName(UserSession.getInstance().getUserId());
        timelineList.getHeader().setName(userInfo.getDisplayName());
    }

    public void setWaves(List<WaveInfo> waves) {
        adapter.setItems(waves);
    }

    @Override
    public void onRefresh() {
        control.refresh();
    }

    @Override
    public void onLoadMore() {
        control.loadMore();
    }

    /**
     * Ends only the list's load-more state; the pull-refresh state is ended by hideProgress.
     */
    public void finishRefresh() {
        timelineList.onLoadMoreComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_edit:
            startActivity(new Intent(getActivity(), ActSolviniaPostWave.class));
            break;
        default:
            break;
        }
    }

    @Override
    public void onPullProgress(int progress) {
        // Pull progress is clamped at 94, so 120 becomes 94 and 30 stays 30; a value of 0 or less
        // hides the bar instead of drawing it.
        progress = progress > 94 ? 94 : progress;
        if (progress > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        // The first call, made for the initial load, shows no spinner. Only later calls, such as
        // pull refreshes, start the rotation. firstLoad is cleared either way.
        if (!firstLoad) {
            progressBar.startAnimation(refreshAnimation);
            progressBar.setVisibility(View.VISIBLE);
        }
        firstLoad = false;
    };
    
    public void hideProgress() {
        // Ends the list's refresh state, then hides the bar and removes the rotation that
        // showProgress started.
        timelineList.onRefreshComplete();
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    @Override
    public void onPullCancel() {
        // Resets progress but leaves visibility as it was; the next onPullProgress with 0 or less
        // hides the bar.
        progressBar.setProgress(0);
    }

    public void setPullEnabled(boolean enabled) {
        timelineList.setLoadMoreEnabled(enabled);
    }
    
    public void setNotificationCount(int count) {
        // A count of zero or less hides the header badge.
        if (count > 0) {
            timelineList.getHeader().showNotification(count);
        } else {
            timelineList.getHeader().hideNotification();
        }
    }

}
