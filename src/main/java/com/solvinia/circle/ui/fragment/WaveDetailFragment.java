/*
 * Shows one wave with its author, time, body, like and comment counts, names of likers and a paged
 * comment list, and reacts to taps on each of these. The wave and author ids arrive through
 * arguments. setUpView builds the list with three header views and starts presenter.refresh. After
 * that, results come in through the public methods bindWave, setCounts, setLikes and setComments
 * and the refresh and load-more completion methods. Like and comment counts exist twice, once in a
 * list header and once in a fixed bar that the scroll listener shows once the list scrolls down,
 * and bindWave and setCounts update both copies. Each like icon keeps its liked state as a Boolean
 * in its view tag, which toggleLike reads and flips.
 */
package com.solvinia.circle.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.ui.dialog.ConfirmListener;
import com.solvinia.chat.ui.dialog.MessageDialog;
import com.solvinia.circle.bean.db.DBWave;
import com.solvinia.circle.bean.ui.WaveComment;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.presenter.WaveDetailPresenter;
import com.solvinia.circle.ui.activity.ActSolviniaPersonalHomePage;
import com.solvinia.circle.ui.adapter.WaveCommentAdapter;
import com.solvinia.circle.ui.wavecontent.WaveContent;
import com.solvinia.circle.ui.wavecontent.WaveContentFactory;
import com.solvinia.circle.ui.widget.CommentDialog;
import com.solvinia.circle.ui.widget.LikeAnimator;
import com.solvinia.circle.ui.widget.UserLinkSpan;
import com.solvinia.circle.util.TimeFormatter;
import com.solvinia.circle.util.WaveTextParser;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.common.widget.DialogFactory;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;
import solvinia.protobuf.circle.Circle.PBWave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WaveDetailFragment extends ControlFragment implements PullListView.PullListListener {
    public static int pageSize = 20;

    private long waveId;
    private long authorId;

    private View moreButton;

    private PullListView commentListView;

    private ImageView avatarView;
    private TextView authorNameView;
    private TextView waveTimeView;
    private LinearLayout waveContentLayout;
    private TextView contentText;

    private View commentsCountContainer;
    private View headerCommentContainer;
    private View makeCommentContainer;
    private TextView commentCount;
    private TextView headerCommentCount;

    private View likeContainer;
    private View headerLikeContainer;
    private TextView likeCount;
    private TextView headerLikeCount;
    private ImageView likeTag;
    private ImageView headerLikeTag;

    private Animation loadingAnimation;

    private CommentDialog waveDialog;
    private WaveCommentAdapter commentAdapter;
    private WaveDetailPresenter presenter;
    private View headerView;
    private View countsHeaderView;
    private View likesHeaderView;
    private TextView likesText;

    private static final String ARG_WAVE_ID = "wave_id";
    private static final String ARG_AUTHOR_ID = "author_id";

    /**
     * The ids are kept in the arguments and read back into the fields in onCreate, so they are
     * set before the fragment's views are built.
     */
    public static WaveDetailFragment newInstance(long waveId, long authorId) {
        WaveDetailFragment fragment = new WaveDetailFragment();
        fragment.waveId = waveId;
        fragment.authorId = authorId;
        Bundle args = new Bundle();
        args.putLong(ARG_WAVE_ID, waveId);
        args.putLong(ARG_AUTHOR_ID, authorId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            waveId = args.getLong(ARG_WAVE_ID);
            authorId = args.getLong(ARG_AUTHOR_ID);
        }

        presenter = new WaveDetailPresenter();
        // The presenter is made here and handed to setControl, before setUpView calls refresh on
        // it.
        setControl(presenter);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.circle_fragment_wave_detail;
    }

    @Override
    protected void setUpView(View contentView) {
        setBackButton(contentView.findViewById(R.id.id_back));

        moreButton = contentView.findViewById(R.id.topbar_more);
        commentListView = (PullListView) contentView.findViewById(R.id.comment_listview);
        commentsCountContainer = contentView.findViewById(R.id.comments_count_container);

        makeCommentContainer = contentView.findViewById(R.id.make_comment_container);
        commentCount = (TextView) contentView.findViewById(R.id.comment_count);

        likeContainer = contentView.findViewById(R.id.like_container);
        likeCount = (TextView) contentView.findViewById(R.id.like_count);
        likeTag = (ImageView) contentView.findViewById(R.id.like_tag);

        // The header views are inflated without a parent because the list itself takes them as
        // headers further down.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_view_wave_detail_header, null);
        authorNameView = (TextView) headerView.findViewById(R.id.author_name);
        avatarView = (ImageView) headerView.findViewById(R.id.id_avatar);
        waveContentLayout = (LinearLayout) headerView.findViewById(R.id.wave_content);
        waveTimeView = (TextView) headerView.findViewById(R.id.wave_time);
        contentText = (TextView) headerView.findViewById(R.id.text_content);

        countsHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_view_wave_comment_counts,
                null);
        headerCommentContainer = countsHeaderView.findViewById(R.id.make_comment_container);
        headerCommentCount = (TextView) countsHeaderView.findViewById(R.id.comment_count);

        headerLikeContainer = countsHeaderView.findViewById(R.id.like_container);
        headerLikeCount = (TextView) countsHeaderView.findViewById(R.id.like_count);
        headerLikeTag = (ImageView) countsHeaderView.findViewById(R.id.like_tag);

        likesHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_view_likes_comments_header, null);
        likesText = (TextView) likesHeaderView.findViewById(R.id.likes);

        commentListView.setPullListListener(this);
        // The adapter starts empty and gets its rows through setComments. waveId has already been
        // read from the arguments in onCreate.
        commentAdapter = new WaveCommentAdapter(new ArrayList<WaveComment>(), getActivity(), waveId);
        commentListView.setAdapter(commentAdapter);

        // Headers appear above the comments in the order they are added: the wave itself, then the
        // counts row, then the likers line.
        commentListView.addHeaderView(headerView);
        commentListView.addHeaderView(countsHeaderView);
        commentListView.addHeaderView(likesHeaderView);
        // Load-more stays off until setLoadMoreEnabled(true) turns it on.
        commentListView.setPullLoadEnable(false);
        commentListView.setOnScrollListener(new ScrollListener());

        // The more button, which leads to deleting the wave, is shown only when the author id from
        // the arguments equals the signed-in user id.
        if (authorId != UserSession.getInstance().getUserId()) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }

        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refreshing_progress_bar_rotate);
        // A linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out.
        loadingAnimation.setInterpolator(new LinearInterpolator());

        // The public setters below dereference the view fields and the adapter. The first load
        // therefore starts only after all of them have been assigned.
        presenter.refresh();
    }

    /**
     * Fills the header from info and wires every tap handler that needs info. A null info or wave
     * record returns before any view changes. A null wave skips the time, body, content view and
     * delete handler. A null abstract skips the like and comment state and their handlers.
     */
    public void bindWave(final WaveInfo info) {
        if (info == null) {
            return;
        }

        DBWave dbWave = info.getDbWave();
        if (dbWave == null) {
            return;
        }

        final Circle.PBWave wave = dbWave.getWave();
        final Circle.PBFetchWaveIdsResp.PBWaveAbstract waveAbstract = dbWave.getWaveAbstract();

        // System waves take their avatar and name from the system sender and use the default image
        // options. User waves use the attached user info and avatar options.
        if (info.isSystemWave()) {
            if (info.getDbWave() != null && info.getDbWave().getWave() != null
                    && info.getDbWave().getWave().getSystemSender() != null) {
                String systemAvatar = info.getDbWave().getWave().getSystemSender().getAvatarUrl();
                String systemName = info.getDbWave().getWave().getSystemSender().getName();
                if (systemAvatar != null) {
                    ImageOptionsManager.getInstance().getImageLoader()
                            .displayImage(
                                    systemAvatar,
                                    avatarView,
                                    ImageOptionsManager.getInstance().getDefaultOptions(),
                                    new PlainFadeImageListener());
                }
                if (systemName != null) {
                    authorNameView.setText(systemName);
                }
            }
        } else { // 用户发布的朋友圈
            if (info.getUserInfo() != null) {
                String avatar = info.getUserInfo().getAvatar();
                String name = info.getUserInfo().getDisplayName();

                if (avatar != null) {
                    ImageOptionsManager.getInstance().getImageLoader()
                            .displayImage(
                                    avatar,
                                    avatarView,
                                    ImageOptionsManager.getInstance().getAvatarOptions(),
                                    new PlainFadeImageListener());
                }
                if (name != null) {
                    authorNameView.setText(name);
                }
            } else {
                // With no user info attached, a lookup is requested for the sender's passport id.
                // Its result is not handled here, so in this call the name and avatar views keep
                // their previous contents.
                if (info.getDbWave() != null && info.getDbWave().getWave() != null) {
                    long senderId = info.getDbWave().getWave().getSenderPassportId();
                    UserInfoProcessor userProcessor = ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class);
                    userProcessor.getUserInfos(senderId, null);
                }
            }
        }

            // Taps on the name and on the avatar do the same thing. For a user wave they open the
            // personal home page of the sender's passport id as TYPE_USER. For a system wave they
            // pass the system sender's id, avatar and name as TYPE_SYSTEM.
            authorNameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!info.isSystemWave()) {
                        Intent it = new Intent(getActivity(), ActSolviniaPersonalHomePage.class);
                        it.putExtra("author_id", info.getDbWave().getWave().getSenderPassportId());
                        it.putExtra("type", ActSolviniaPersonalHomePage.TYPE_USER);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(getActivity(), ActSolviniaPersonalHomePage.class);
                        it.putExtra("author_id", info.getDbWave().getWave().getSystemSender().getId());
                        it.putExtra("system_avatar", info.getDbWave().getWave().getSystemSender().getAvatarUrl());
                        it.putExtra("system_name", info.getDbWave().getWave().getSystemSender().getName());
                        it.putExtra("type", ActSolviniaPersonalHomePage.TYPE_SYSTEM);
                        startActivity(it);
                    }
                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!info.isSystemWave()) {
                        Intent it = new Intent(getActivity(), ActSolviniaPersonalHomePage.class);
                        it.putExtra("author_id", info.getDbWave().getWave().getSenderPassportId());
                        it.putExtra("type", ActSolviniaPersonalHomePage.TYPE_USER);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(getActivity(), ActSolviniaPersonalHomePage.class);
                        it.putExtra("author_id", info.getDbWave().getWave().getSystemSender().getId());
                        it.putExtra("system_avatar", info.getDbWave().getWave().getSystemSender().getAvatarUrl());
                        it.putExtra("system_name", info.getDbWave().getWave().getSystemSender().getName());
                        it.putExtra("type", ActSolviniaPersonalHomePage.TYPE_SYSTEM);
                        startActivity(it);
                    }
                }
            });

        if (waveAbstract != null) {
            int likeCommentCount = waveAbstract.getLikeCommentCount();
            int textCommentCount = waveAbstract.getTextCommentCount();

            // Both like icons get the same image and the same Boolean tag, so the first toggleLike
            // on either icon starts from the state the server reported.
            boolean liked = info.hasYouLikeComment(UserSession.getInstance().getUserId());
            if (liked) {
                headerLikeTag.setImageResource(R.drawable.ic_liked_count_tag);
                likeTag.setImageResource(R.drawable.ic_liked_count_tag);
            } else {
                headerLikeTag.setImageResource(R.drawable.ic_like_hollow_tag);
                likeTag.setImageResource(R.drawable.ic_like_hollow_tag);
            }
            headerLikeTag.setTag(liked);
            likeTag.setTag(liked);

            setCounts(likeCommentCount, textCommentCount);

            headerCommentContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCommentDialog(info);
                }
            });

            makeCommentContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCommentDialog(info);
                }
            });

            // Each like container toggles only its own icon. The other copy keeps the image and
            // tag it was given here.
            headerLikeContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleLike(info, headerLikeTag);
                }
            });

            likeContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleLike(info, likeTag);
                }
            });
        }

        if (wave != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.topbar_more) {
                        // A second ownership check against the wave's own sender id, separate from
                        // the visibility rule applied in setUpView.
                        if (wave.getSenderPassportId() != UserSession.getInstance().getUserId()) {
                            return;
                        }
                        // Deleting takes two steps: the delete dialog, then a confirm message. The
                        // wave is deleted only from onConfirm.
                        DialogFactory.buildDeleteDialog(getActivity(), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                new MessageDialog(getActivity(), new ConfirmListener() {

                                    @Override
                                    public void onConfirm() {
                                        presenter.deleteWave();
                                    }
                                }, "是否删除该条动态?", null, "取消", "删除", false).show();
                            }
                        }).show();
                    }
                }
            });

            waveTimeView.setText(TimeFormatter.formatRelative(wave.getCreatedAt()));

            // type 0 renders the body items as text and hides the view when the result is empty.
            // 1 and 3 show a fixed label in grey. Any other value leaves contentText as it was.
            if (info.getType() == PBWave.Type.Type_Normal_VALUE) {
                SpannableStringBuilder contentBuilder = WaveTextParser.toSpannable(info.getDbWave().getWave().getBody()
                        .getItemsList());

                if (!TextUtils.isEmpty(contentBuilder)) {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(contentBuilder);
                    contentText.setTextColor(Color.parseColor("#333333"));
                } else {
                    contentText.setVisibility(View.GONE);
                }
            } else {
                if (info.getType() == PBWave.Type.Type_News_VALUE) {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText("发布了一条新闻");
                    contentText.setTextColor(Color.parseColor("#bdbdbd"));
                }
                if (info.getType() == PBWave.Type.Type_Notice_VALUE) {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText("发布了一条公告");
                    contentText.setTextColor(Color.parseColor("#bdbdbd"));
                }
            }

            WaveContent waveContent = WaveContentFactory.create(info, getActivity());
            // Clearing the layout first stops the content views from piling up when bindWave runs
            // more than once.
            waveContentLayout.removeAllViews();
            waveContentLayout.addView(waveContent.createView());
        }
    }

    /**
     * Flips the tapped icon at once and stores the new state in its tag before telling the
     * presenter. For example, a tag of false becomes the filled icon and true. The counts are not
     * changed here.
     */
    private void toggleLike(WaveInfo info, ImageView tag) {
        boolean liked = (Boolean) tag.getTag();
        if (!liked) {
            tag.setImageResource(R.drawable.ic_liked_count_tag);
        } else {
            tag.setImageResource(R.drawable.ic_like_hollow_tag);
        }
        tag.setTag(!liked);
        // Plays the like animation on the tapped icon, built with the arguments 1 and 1.5f.
        new LikeAnimator(1, 1.5f, tag).playAnimation();

        presenter.toggleLike();
    }

    /**
     * Writes the same values to the header copy and the fixed-bar copy. A count of zero or below
     * shows a fixed label instead of a number. For example, likes 3 and comments 0 give "3" and
     * the comment label.
     */
    public void setCounts(int likes, int comments) {
        if (likes > 0) {
            headerLikeCount.setText(String.valueOf(likes));
            likeCount.setText(String.valueOf(likes));
        } else {
            headerLikeCount.setText("赞");
            likeCount.setText("赞");
        }

        if (comments > 0) {
            headerCommentCount.setText(String.valueOf(comments));
            commentCount.setText(String.valueOf(comments));
        } else {
            headerCommentCount.setText("评");
            commentCount.setText("评");
        }
    }

    /**
     * The dialog gets the wave id from the wave abstract, not from the waveId field. Returns
     * without showing anything if the wave info, wave record or abstract is null. Each call
     * replaces waveDialog with a new dialog.
     */
    private void showCommentDialog(WaveInfo info) {
        if (info == null || info.getDbWave() == null || info.getDbWave().getWaveAbstract() == null) {
            return;
        }

        final long waveId = info.getDbWave().getWaveAbstract().getWaveId();

        waveDialog = new CommentDialog(getActivity(), waveId, null);
        waveDialog.show();
    }

    public long getWaveId() {
        return waveId;
    }

    /**
     * Replaces all adapter rows. Pages are not appended here, so the caller passes the full list.
     */
    public void setComments(List<WaveComment> comments) {
        commentAdapter.setItems(comments);
    }

    /**
     * Builds one comma-separated line of liker names. An empty list clears the line. An entry
     * whose sender is the signed-in user switches both icons to the liked image but leaves their
     * tags as they are. For example, entries named A, B and A give "A, B".
     */
    public void setLikes(List<WaveComment> comments) {
        if (!CollectionUtils.isEmpty(comments)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // i counts every entry, including those skipped for a null comment or missing name.
            // Only the first name appended goes without a separator.
            int i = 0;
            for (WaveComment comment : comments) {
                if (comment.getComment() != null) {
                    if (comment.getComment().getFromPassportId() == UserSession.getInstance().getUserId()) {
                        headerLikeTag.setImageResource(R.drawable.ic_liked_count_tag);
                        likeTag.setImageResource(R.drawable.ic_liked_count_tag);
                    }

                    if (comment.getUserInfo() != null && !TextUtils.isEmpty(comment.getUserInfo().getDisplayName())) {
                        String name = comment.getUserInfo().getDisplayName();
                        SpannableString str = new SpannableString(name);
                        // The span covers the whole name and carries the liker's passport id.
                        str.setSpan(new UserLinkSpan(comment.getComment().getFromPassportId(), getActivity()), 0,
                                name.length(), 0);
                        if (builder.length() == 0) {
                            builder.append(str);
                        } else {
                            // Before appending, checks the name against the text built so far,
                            // split on the separator.
                            if (!Arrays.asList(builder.toString().split(", ")).contains(str.toString())) {
                                builder.append(", ");
                                builder.append(str);
                            }
                        }
                    } else {
                        // A liker with no user info or an empty name is left out of the line, and
                        // a lookup for that liker is requested instead.
                        UserInfoProcessor userProcessor = ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class);
                        userProcessor.getUserInfos(comment.getComment().getFromPassportId(), null);
                    }
                }

                i++;
            }
            likesText.setText(builder, TextView.BufferType.SPANNABLE);
            // LinkMovementMethod is what passes taps on the text to clickable spans. Without it,
            // the name spans would not react to taps.
            likesText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            likesText.setText("");
        }
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void onLoadMore() {
        presenter.loadMore();
    }

    /**
     * Ends the pull-to-refresh indicator.
     */
    public void refreshComplete() {
        commentListView.stopRefresh();
    }

    /**
     * Ends the load-more indicator.
     */
    public void loadMoreComplete() {
        commentListView.stopLoadMore();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        commentListView.setPullLoadEnable(enabled);
    }

    /**
     * Shows or hides the fixed counts bar from the index of the first visible list item alone. The
     * scroll state is ignored.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // show the floating counts bar once the list scrolls past the header views
            if (firstVisibleItem >= 2) {
                commentsCountContainer.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the bar's space in the layout while it is hidden, unlike GONE.
                commentsCountContainer.setVisibility(View.INVISIBLE);
            }
        }
    }// end of ScrollListener
}
