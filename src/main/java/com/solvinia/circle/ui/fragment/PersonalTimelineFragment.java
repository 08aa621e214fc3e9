/*
 * Shows the waves of a single user, chosen by id at creation, in the same pull-to-refresh timeline
 * widget the home page uses. Loading goes through a PersonalHomeFragment presenter created in
 * onCreate and registered with setControl. When the id is the signed-in user's own, a header
 * button opens the notification screen. The pull progress and spinner work the same way as on the
 * home timeline. setWaves, showProgress, hideProgress and setPullEnabled are the hooks that push
 * results back into the view.
 */
package com.solvinia.circle.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.circle.bean.db.UserInfoWithAllName;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.circle.presenter.PersonalHomeFragment;
import com.solvinia.circle.ui.activity.ActSolviniaCircleNotification;
import com.solvinia.circle.ui.adapter.PersonalTimelineAdapter;
import com.solvinia.circle.ui.widget.homepagelistview.TimelineListView;
import com.solvinia.circle.ui.widget.homepagelistview.TimelineListView.PullListener;
import com.solvinia.circle.ui.widget.homepagelistview.TimelineListView.RefreshListener;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.wediget.CircleProgress;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalTimelineFragment extends ControlFragment implements PullListener, RefreshListener {

    private TimelineListView timelineList;
    private PersonalHomeFragment control;
    private long userId;
    private Button messageButton;

    private CircleProgress progressBar;

    private Animation refreshAnimation;

    private PersonalTimelineAdapter adapter;
    private TextView titleView;
    private boolean firstLoad = true;

    public static PersonalTimelineFragment newInstance(long userId) {
        PersonalTimelineFragment fragment = new PersonalTimelineFragment();
        // Kept in a plain field and in the arguments Bundle. The default of 0 applies when the
        // fragment is created by other means.
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        fragment.setArguments(args);
        fragment.userId = userId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Restores the id after recreation; the current field value is used as the default
            // when the key is absent.
            userId = getArguments().getLong("userId", userId);
        }
        control = new PersonalHomeFragment();
        setControl(control);
    };

    @Override
    protected int getInflateLayout() {
        return R.layout.circle_fragment_personal_timeline;
    }

    @Override
    protected void setUpView(View view) {
        setBackButton(view.findViewById(R.id.id_back));
        titleView = (TextView) view.findViewById(R.id.id_title);
        messageButton = (Button) view.findViewById(R.id.id_confirm);

        // For any other user the button is left as the layout defines it, with no text or listener
        // set here.
        if (userId == UserSession.getInstance().getUserId()) {
            messageButton.setText("消息");
            messageButton.setTextColor(Color.parseColor("#06bf04"));
            messageButton.setVisibility(View.VISIBLE);
            messageButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActSolviniaCircleNotification.class);
                    startActivity(intent);
                    // Comments are cleared right after the notification screen is started.
                    WaveApi.clearComments();
                }
            });
        }

        timelineList = (TimelineListView) view.findViewById(R.id.lv_circle_home);
        progressBar = (CircleProgress) view.findViewById(R.id.circle_pregress_bar);

        // Starts empty; setWaves replaces the items.
        adapter = new PersonalTimelineAdapter(new ArrayList<WaveInfo>(), getActivity());
        timelineList.setAdapter(adapter);
        timelineList.setRefreshListener(this);
        timelineList.setLoadMoreEnabled(false);
        timelineList.setRefreshEnabled(true);
        timelineList.setHeaderDividersEnabled(false);
        timelineList.setPullListener(this);
        // A divider height of 0 removes the visible dividers between rows.
        timelineList.setDividerHeight(0);

        // Title and header come from the local database. When the user is not stored, the title
        // falls back to "动态", and the header keeps its default name and avatar.
        UserInfoWithAllName userInfo = DbQueries.getUserInfoWithAllName(userId);
        if (userInfo != null) {
            titleView.setText(userInfo.getDisplayName());
            timelineList.getHeader().setName(userInfo.getDisplayName());
            timelineList.getHeader().setAvatarUrl(userInfo.getAvatar());
        } else {
            titleView.setText("动态");
        }

        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refreshing_progress_bar_rotate);
        refreshAnimation.setInterpolator(new LinearInterpolator());

        // This is the first load, and firstLoad makes showProgress skip the spinner for this call.
        control.refresh();
    }

    public void setWaves(List<WaveInfo> waves) {
        adapter.setItems(waves);
    }

    @Override
    public void onPullProgress(int progress) {
        // Clamped at 94, so 120 becomes 94; a value of 0 or less hides the bar.
        progress = progress > 94 ? 94 : progress;
        if (progress > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullCancel() {
        // Resets progress without hiding the bar; the next onPullProgress with 0 or less hides it.
        progressBar.setProgress(0);
    }

    @Override
    public void onRefresh() {
        control.refresh();
    }

    @Override
    public void onLoadMore() {
        control.loadMore();
    }

    public void showProgress() {
        // The first call, made for the initial load, shows no spinner; later calls start the
        // rotation. firstLoad is cleared either way.
        if (!firstLoad) {
            progressBar.startAnimation(refreshAnimation);
            progressBar.setVisibility(View.VISIBLE);
        }
        firstLoad = false;
    }

    public void hideProgress() {
        // Ends the list's refresh state and removes the rotation that showProgress started.
        timelineList.onRefreshComplete();
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    public long getUserId() {
        return userId;
    }

    public void setPullEnabled(boolean enabled) {
        // Toggles only load-more paging; pull-to-refresh stays enabled.
        timelineList.setLoadMoreEnabled(enabled);
    }

}
