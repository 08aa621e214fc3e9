/*
 * Renders a full wave card: author avatar and name, relative time, body text, a picture grid
 * through WaveImagesDisplayer, like and comment counters, and up to three inline comments. Because
 * it extends AbstractWaveItem, taps on the like and comment areas use the shared like, unlike and
 * comment-dialog logic. getView reuses rows through a holder stored under the id_view_holder tag
 * key. Each bind step runs only when the parts of the stored wave it reads are present. When no
 * display name is known for the author, a user-info request is sent instead.
 */
package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.circle.bean.ui.WaveComment;
import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.ui.activity.ActSolviniaPersonalHomePage;
import com.solvinia.circle.util.TimeFormatter;
import com.solvinia.circle.util.WaveTextParser;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

import java.util.List;

public class WaveTextItem extends AbstractWaveItem {

	public WaveTextItem(WaveInfo wave, Context context) {
		super(wave, context);
	}

	@Override
	public View getView(View convertView) {

		ViewHolder holder;
		// Recycled rows hide every comment row, divider and the more indicator first, because
		// bindComments only turns on what the current wave needs.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag(R.id.id_view_holder);
			hideCommentViews(holder);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_view_image_wave_item, null);

			holder = new ViewHolder();

			holder.authorName = (TextView) convertView
					.findViewById(R.id.author_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.id_avatar);
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.comment_count);
			holder.waveTime = (TextView) convertView
					.findViewById(R.id.wave_time);
			holder.likeCount = (TextView) convertView
					.findViewById(R.id.like_count);

			holder.commentListView = (LinearLayout) convertView
					.findViewById(R.id.comment_listview);

			holder.textContent = (TextView) convertView
					.findViewById(R.id.text_content);
			holder.likeTag = (ImageView) convertView.findViewById(R.id.like_tag);
			holder.likeContainer = convertView.findViewById(R.id.like_container);
			holder.imageDisplayer = (WaveImagesDisplayer) convertView
					.findViewById(R.id.image_displayer);
			holder.makeCommentContainer = convertView
					.findViewById(R.id.make_comment_container);

			holder.commentContent1 = (TextView) convertView
					.findViewById(R.id.comment_content_1);
			holder.commentContent2 = (TextView) convertView
					.findViewById(R.id.comment_content_2);
			holder.commentContent3 = (TextView) convertView
					.findViewById(R.id.comment_content_3);
			holder.commentMore = convertView.findViewById(R.id.comment_more);
			holder.divider1 = convertView.findViewById(R.id.iv_divider_1);
			holder.divider2 = convertView.findViewById(R.id.iv_divider_2);
			holder.divider3 = convertView.findViewById(R.id.iv_divider_3);

			// LinkMovementMethod makes clickable spans in the comment text respond to taps; it is
			// set once, at inflation.
			holder.commentContent1.setMovementMethod(LinkMovementMethod
					.getInstance());
			holder.commentContent2.setMovementMethod(LinkMovementMethod
					.getInstance());
			holder.commentContent3.setMovementMethod(LinkMovementMethod
					.getInstance());

			convertView.setTag(R.id.id_view_holder, holder);
		}

		// bindActions needs only the abstract; time, author and text need the wave; comments need
		// both.
		if (waveInfo.getDbWave() != null) {
			if (waveInfo.getDbWave().getWaveAbstract() != null) {
				bindActions(holder, waveInfo.getDbWave().getWaveAbstract());
			}
			if (waveInfo.getDbWave().getWave() != null) {
				holder.waveTime.setText(TimeFormatter.formatRelative(waveInfo
						.getDbWave().getWave().getCreatedAt()));
				bindAuthor(holder, waveInfo);
				bindText(holder, waveInfo.getDbWave().getWave());
				
				// The total text-comment count from the abstract decides whether the comment list
				// shows and whether the more indicator appears.
				if (waveInfo.getDbWave().getWaveAbstract() != null)
					bindComments(holder, waveInfo.getTopComments(),
							waveInfo.getDbWave().getWaveAbstract().getTextCommentCount());
			}
		}
		
		return convertView;
	}

	/**
	 * After the text, the picture grid receives thumbnail URLs to load and full picture URLs for
	 * the gallery.
	 */
	private void bindText(ViewHolder holder, Circle.PBWave wave) {
		SpannableStringBuilder ssb = WaveTextParser.toSpannable(wave.getBody()
				.getItemsList());

		if (!TextUtils.isEmpty(ssb)) {
			holder.textContent.setVisibility(View.VISIBLE);
			holder.textContent.setText(ssb);
		} else {
			holder.textContent.setVisibility(View.GONE);
		}
		holder.imageDisplayer.setImages(waveInfo.getThumbnailUrls(), waveInfo.getPictureUrls());
	}

	/**
	 * The author comes first from the system sender for system waves, then from cached user info
	 * with a non-empty display name. Otherwise a user-info request is sent through
	 * notifyChatProcessor, and this bind leaves the avatar URL and name empty.
	 */
	private void bindAuthor(ViewHolder holder, final WaveInfo info) {
		String avatarUrl = "";
		String name = "";
		if (info.isSystemWave()) {
			Circle.PBSystemSender sender = info.getDbWave().getWave().getSystemSender();
			if (sender != null) {
				avatarUrl = sender.getAvatarUrl();
				name = sender.getName();
			}
		} else if (info.getUserInfo() != null
				&& !TextUtils.isEmpty(info.getUserInfo().getDisplayName())) {
			avatarUrl = info.getUserInfo().getAvatar();
			name = info.getUserInfo().getDisplayName();
		} else if (info.getDbWave() != null
				&& info.getDbWave().getWave() != null) {
			notifyChatProcessor(info.getDbWave().getWave().getSenderPassportId());
		}

		// System senders load with the default image options, while users load with the avatar
		// options.
		if (info.isSystemWave()) {
			ImageOptionsManager
					.getInstance()
					.getImageLoader()
					.displayImage(
							avatarUrl,
							holder.avatar,
							ImageOptionsManager.getInstance()
									.getDefaultOptions(),
							new PlainFadeImageListener());
		} else {
			ImageOptionsManager
					.getInstance()
					.getImageLoader()
					.displayImage(
							avatarUrl,
							holder.avatar,
							ImageOptionsManager.getInstance()
									.getAvatarOptions(),
							new PlainFadeImageListener());
		}

		if (name != null) {
			holder.authorName.setText(name);
		} else {
			holder.authorName.setText("");
		}

		// A user wave passes the sender passport id with TYPE_USER; a system wave passes the
		// system sender's id, avatar URL and name with TYPE_SYSTEM.
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!info.isSystemWave()) {
					Intent intent = new Intent(context,
							ActSolviniaPersonalHomePage.class);
					intent.putExtra("author_id", info
							.getDbWave().getWave().getSenderPassportId());
					intent.putExtra("type",
							ActSolviniaPersonalHomePage.TYPE_USER);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ActSolviniaPersonalHomePage.class);
					intent.putExtra("author_id", info
							.getDbWave().getWave().getSystemSender().getId());
					intent.putExtra("system_avatar",
							info.getDbWave().getWave().getSystemSender()
									.getAvatarUrl());
					intent.putExtra("system_name",
							info.getDbWave().getWave().getSystemSender().getName());
					intent.putExtra("type",
							ActSolviniaPersonalHomePage.TYPE_SYSTEM);
					context.startActivity(intent);
				}
			}
		});

		// Same navigation as the avatar listener, so tapping the name or the avatar behaves alike.
		holder.authorName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!info.isSystemWave()) {
					Intent intent = new Intent(context,
							ActSolviniaPersonalHomePage.class);
					intent.putExtra("author_id", info
							.getDbWave().getWave().getSenderPassportId());
					intent.putExtra("type",
							ActSolviniaPersonalHomePage.TYPE_USER);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ActSolviniaPersonalHomePage.class);
					intent.putExtra("author_id", info
							.getDbWave().getWave().getSystemSender().getId());
					intent.putExtra("system_avatar",
							info.getDbWave().getWave().getSystemSender()
									.getAvatarUrl());
					intent.putExtra("system_name",
							info.getDbWave().getWave().getSystemSender().getName());
					intent.putExtra("type",
							ActSolviniaPersonalHomePage.TYPE_SYSTEM);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Positive counts are shown as numbers; zero or less shows the fixed placeholder label
	 * instead. The like tag receives the Boolean like state that onLikeClicked reads and flips,
	 * and the icon is set to match it. This has to run before any like tap on the row.
	 */
	private void bindActions(final ViewHolder holder, Circle.PBFetchWaveIdsResp.PBWaveAbstract abs) {

		if (abs.getLikeCommentCount() > 0) {
			holder.likeCount.setText(String.valueOf(abs.getLikeCommentCount()));
		} else {
			holder.likeCount.setText("赞");
		}

		holder.likeTag.setTag(waveInfo.hasYouLikeComment(UserSession
				.getInstance().getUserId()));

		if (waveInfo.hasYouLikeComment(UserSession.getInstance().getUserId())) {
			holder.likeTag.setImageResource(R.drawable.ic_liked_count_tag);
		} else {
			holder.likeTag.setImageResource(R.drawable.ic_like_hollow_tag);
		}

		if (abs.getTextCommentCount() > 0) {
			holder.commentCount.setText(String.valueOf(abs
					.getTextCommentCount()));
		} else {
			holder.commentCount.setText("评");
		}

		// Listeners are recreated on every bind, so a recycled row acts on the wave it currently
		// shows.
		holder.likeContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLikeClicked(waveInfo, holder.likeTag);
			}
		});

		holder.makeCommentContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCommentClicked(waveInfo);
			}
		});

	}

	/**
	 * A null list or a total of zero or less hides the list. Otherwise rows are shown for a list
	 * of one, two, or at least maxVisibleComments items. Example: three top comments with a total
	 * of 5 show three rows, dividers 1 to 3 and the more indicator; with a total of 3 the third
	 * divider and the more indicator stay hidden.
	 */
	private void bindComments(ViewHolder holder, List<WaveComment> comments,
			int totalCommentCount) {

		if (comments == null) {
			holder.commentListView.setVisibility(View.GONE);
		} else {
			if (totalCommentCount <= 0) {
				holder.commentListView.setVisibility(View.GONE);
				return;
			}
			holder.commentListView.setVisibility(View.VISIBLE);

			if (comments.size() == 1) {
				holder.commentContent1.setVisibility(View.VISIBLE);
				holder.commentContent1.setText(comments.get(0)
						.getFormattedText(), TextView.BufferType.SPANNABLE);
			} else if (comments.size() == 2) {
				holder.commentContent1.setVisibility(View.VISIBLE);
				holder.commentContent2.setVisibility(View.VISIBLE);
				holder.divider1.setVisibility(View.VISIBLE);

				holder.commentContent1.setText(comments.get(0)
						.getFormattedText(), TextView.BufferType.SPANNABLE);
				holder.commentContent2.setText(comments.get(1)
						.getFormattedText(), TextView.BufferType.SPANNABLE);
			} else if (comments.size() >= maxVisibleComments) {
				holder.commentContent1.setVisibility(View.VISIBLE);
				holder.commentContent2.setVisibility(View.VISIBLE);
				holder.commentContent3.setVisibility(View.VISIBLE);
				holder.divider1.setVisibility(View.VISIBLE);
				holder.divider2.setVisibility(View.VISIBLE);

				if (totalCommentCount > maxVisibleComments) {
					holder.divider3.setVisibility(View.VISIBLE);
					holder.commentMore.setVisibility(View.VISIBLE);
				}

				holder.commentContent1.setText(comments.get(0)
						.getFormattedText(), TextView.BufferType.SPANNABLE);
				holder.commentContent2.setText(comments.get(1)
						.getFormattedText(), TextView.BufferType.SPANNABLE);
				holder.commentContent3.setText(comments.get(2)
						.getFormattedText(), TextView.BufferType.SPANNABLE);
			}
		}
	}

	/**
	 * Restores the collapsed state of the rows; the visibility of commentListView itself is set in
	 * bindComments.
	 */
	private void hideCommentViews(ViewHolder holder) {

		holder.commentContent1.setVisibility(View.GONE);
		holder.commentContent2.setVisibility(View.GONE);
		holder.commentMore.setVisibility(View.GONE);
		holder.commentContent3.setVisibility(View.GONE);

		holder.divider1.setVisibility(View.GONE);
		holder.divider2.setVisibility(View.GONE);
		holder.divider3.setVisibility(View.GONE);
	}

	/**
	 * Cached once per inflated row under id_view_holder; comment rows 1 to 3 pair with dividers 1
	 * to 3.
	 */
	private class ViewHolder {

		TextView authorName;
		TextView waveTime;
		TextView textContent;
		ImageView likeTag;
		ImageView avatar;

		View likeContainer;
		View makeCommentContainer;

		TextView likeCount;
		TextView commentCount;
		WaveImagesDisplayer imageDisplayer;

		LinearLayout commentListView;
		TextView commentContent1;
		TextView commentContent2;
		View commentMore;
		TextView commentContent3;

		View divider1;
		View divider2;
		View divider3;
	}
}
