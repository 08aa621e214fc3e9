/*
 * Builds the top header of a timeline list, showing an avatar, a name and a notification banner,
 * and lets the list change its height while the user pulls. Heights are kept in dp in static
 * fields and converted to pixels on each getter call with ScreenUtils.dpToPx. TimelineListView
 * grows or shrinks the header with setVisibleHeight during a drag, then compares getVisibleHeight
 * against getContentHeight and getMaxHeight to decide whether a release triggers a refresh.
 * Tapping the banner opens the notification screen and hides the banner.
 */
package com.solvinia.circle.ui.widget.homepagelistview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.circle.ui.activity.ActSolviniaCircleNotification;
import com.solvinia.circle.ui.widget.homepagelistview.TimelineListView.CircleListViewState;
import com.solvinia.common.util.ScreenUtils;
import com.huhoochat.R;

public class CircleHomepageHeader extends LinearLayout {

    /**
     * Resting height in dp. The header is inflated at this height, and the reset animation in the
     * list returns the header to it.
     */
    public static int contentHeight = 250;

    /**
     * Extra pull in dp beyond the resting height that arms a refresh. It is also the divisor for
     * the pull-progress percentage in the list.
     */
    public static int readyHeight = 80;

    /**
     * Computed once at class load from the two fields above, so 250 + 80 gives 330 dp. Assigning
     * contentHeight or readyHeight later does not update this value.
     */
    public static int maxHeight = contentHeight + readyHeight;

    private ViewGroup headerView;

    private View contentView;

    private Animation rotateAnimation;

    private CircleListViewState state = CircleListViewState.STATE_NORMAL;

    private LoadableUserAvatar avatar;

    private TextView nameView;

    public CircleHomepageHeader(Context context) {
        super(context);
        init(context);
    }

    public CircleHomepageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated with no parent, so its size comes only from the LayoutParams
        // passed to addView below.
        headerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.circle_homepage_header, null);

        this.contentView = headerView.findViewById(R.id.content);

        this.avatar = (LoadableUserAvatar) headerView.findViewById(R.id.id_avatar);
        this.nameView = (TextView) headerView.findViewById(R.id.name);
        this.notificationContainer = headerView.findViewById(R.id.notificaiont_container);
        this.notificationCount = (TextView) headerView.findViewById(R.id.notification_count);

        // The header starts at the full resting height, converted from dp to pixels.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) ScreenUtils.dpToPx(contentHeight, context));
        this.addView(headerView, lp);

        this.setGravity(Gravity.BOTTOM);

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // After starting the notification activity, the banner is hidden until showNotification is
        // called again.
        this.notificationContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ActSolviniaCircleNotification.class);
                getContext().startActivity(i);
                notificationContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Takes a height in pixels and clamps negative values to 0, so -12 becomes 0. It resizes only
     * the inflated child, not this layout.
     */
    public void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }

        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    public int getContentHeight() {
        return (int) ScreenUtils.dpToPx(contentHeight, getContext());
    }

    public int getReadyHeight() {
        return (int) ScreenUtils.dpToPx(readyHeight, getContext());
    }

    /**
     * Returns the last measured height, so a new value from setVisibleHeight is seen here only
     * after the next layout pass.
     */
    public int getVisibleHeight() {
        return headerView.getHeight();
    }

    /**
     * Only records the state. Repeating the current state returns early.
     */
    public void setHeaderState(CircleListViewState state) {
        if (state == this.state) {
            return;
        }

        this.state = state;
    }

    public View getView() {
        return this;
    }

    public int getMaxHeight() {
        return (int) ScreenUtils.dpToPx(maxHeight, getContext());
    }

    /**
     * INVISIBLE hides the content but keeps its space, so hiding it does not change the header
     * height.
     */
    public void setContentVisible(boolean visible) {
        if (visible) {
            this.contentView.setVisibility(View.VISIBLE);
        } else {
            this.contentView.setVisibility(View.INVISIBLE);
        }
    }

    public void setName(String name) {
        this.nameView.setText(name);
    }

    public void setAvatarUrl(String url) {
        this.avatar.setSource(url);
    }

    public void setAvatarClickListener(View.OnClickListener listener) {
        this.avatar.setOnClickListener(listener);
    }

    private View notificationContainer;

    private TextView notificationCount;

    /**
     * The count is inserted into a fixed message and the banner is made visible.
     */
    public void showNotification(int count) {
        this.notificationContainer.setVisibility(View.VISIBLE);
        this.notificationCount.setText("您有" + count + "条新消息");
    }

    public void hideNotification() {
        this.notificationContainer.setVisibility(View.GONE);
    }

}
