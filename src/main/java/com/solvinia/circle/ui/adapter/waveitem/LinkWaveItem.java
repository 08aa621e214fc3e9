/*
 * Renders a full link-type wave row: author avatar and name, relative time, a caption, a link
 * card, like and comment counters, and up to three preview comments. getView either inflates the
 * layout or recycles it, keeping a LinkViewHolder under the R.id.id_view_holder tag. It then calls
 * bindActions, bindAuthor, bindLinkContent and bindComments, each guarded by null checks on the
 * stored wave and its abstract. Taps open a web view for the link or a personal home page for the
 * author, or go to the inherited like and comment handlers with the shared waveInfo and context.
 */
package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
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
import com.solvinia.circle.ui.activity.ActSolviniaCircleWebView;
import com.solvinia.circle.ui.activity.ActSolviniaPersonalHomePage;
import com.solvinia.circle.util.TimeFormatter;
import com.solvinia.circle.util.WaveTextParser;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;
import solvinia.protobuf.circle.Circle.PBWave;

import java.util.List;

/**
 * Holder fields are filled once per inflated view and every later getView rebinds onto them, so
 * whatever a bind step shows must be set again or hidden for the next wave.
 */
public class LinkWaveItem extends AbstractWaveItem {
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups; the three
	 * comment rows and three dividers are toggled only by hideCommentViews and bindComments.
	 */
	private class LinkViewHolder {
		TextView linkTitle;
		ImageView linkImage; // 链接图片
		ImageView avatar; // 头像
		TextView authorName; // 名字
		TextView timeText; // 时间
		TextView textContent;
		View likeContainer; // 赞
		View commentContainer;// 评
		ImageView likeTag; // 赞按钮
		TextView likeCount; // 赞计数
		TextView commentCount; // 评计数
		LinearLayout commentList;
		View linkContainer;
		TextView commentText1;
		TextView commentText2;
		View moreCommentView;
		TextView commentText3;
		View divider1;
		View divider2;
		View divider3;
	}

	public LinkWaveItem(WaveInfo info, Context context) {
		super(info, context);
	}

	@Override
	public View getView(View convertView) {
		final LinkViewHolder holder;
		if (convertView != null) {
			// A recycled row still shows the previous wave's comment rows. They are hidden first
			// because bindComments only ever turns rows visible, so a row that showed three
			// comments would otherwise keep them under a wave with one.
			holder = (LinkViewHolder) convertView.getTag(R.id.id_view_holder);
			hideCommentViews(holder);
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_view_link_wave_item, null);
			holder = new LinkViewHolder();
			holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
			holder.linkImage = (ImageView) convertView.findViewById(R.id.link_image);
			holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.id_avatar);
			holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
			holder.timeText = (TextView) convertView.findViewById(R.id.wave_time);
			holder.likeCount = (TextView) convertView.findViewById(R.id.like_count);
			holder.commentList = (LinearLayout) convertView.findViewById(R.id.comment_listview);
			holder.textContent = (TextView) convertView.findViewById(R.id.text_content);
			holder.likeTag = (ImageView) convertView.findViewById(R.id.like_tag);
			holder.likeContainer = convertView.findViewById(R.id.like_container);
			holder.commentContainer = convertView.findViewById(R.id.make_comment_container);
			holder.linkContainer = convertView.findViewById(R.id.link_container);

			holder.commentText1 = (TextView) convertView.findViewById(R.id.comment_content_1);
			holder.commentText2 = (TextView) convertView.findViewById(R.id.comment_content_2);
			holder.commentText3 = (TextView) convertView.findViewById(R.id.comment_content_3);
			holder.moreCommentView = convertView.findViewById(R.id.comment_more);

			holder.divider1 = convertView.findViewById(R.id.iv_divider_1);
			holder.divider2 = convertView.findViewById(R.id.iv_divider_2);
			holder.divider3 = convertView.findViewById(R.id.iv_divider_3);

			// LinkMovementMethod lets clickable spans inside the formatted comment text receive
			// taps; it is set once here because the holder's views are reused across binds.
			holder.commentText1.setMovementMethod(LinkMovementMethod.getInstance());
			holder.commentText2.setMovementMethod(LinkMovementMethod.getInstance());
			holder.commentText3.setMovementMethod(LinkMovementMethod.getInstance());

			// Stored under a resource key rather than the plain tag, unlike the timeline card,
			// which uses setTag without a key.
			convertView.setTag(R.id.id_view_holder, holder);
		}

		// Each bind step runs only when the parts it reads exist: counters need the abstract,
		// time, author and link need the wave, and comments need both.
		if (waveInfo.getDbWave() != null) {
			if (waveInfo.getDbWave().getWaveAbstract() != null) {
				bindActions(holder, waveInfo.getDbWave().getWaveAbstract());
			}
			if (waveInfo.getDbWave().getWave() != null) {
				holder.timeText.setText(TimeFormatter.formatRelative(waveInfo.getDbWave().getWave().getCreatedAt()));
				bindAuthor(holder, waveInfo);
				bindLinkContent(holder, waveInfo);
				if (waveInfo.getDbWave().getWaveAbstract() != null) {
					bindComments(holder, waveInfo.getTopComments(), waveInfo.getDbWave().getWaveAbstract().getTextCommentCount());
				}
			}
		}
		return convertView;
	}

	/**
	 * Resets all three comment rows, the more-comments view and all three dividers to GONE;
	 * getView calls it for recycled rows before bindComments decides again what to show.
	 */
	public void hideCommentViews(LinkViewHolder holder) {
		holder.commentText1.setVisibility(View.GONE);
		holder.commentText2.setVisibility(View.GONE);
		holder.moreCommentView.setVisibility(View.GONE);
		holder.commentText3.setVisibility(View.GONE);
		holder.divider1.setVisibility(View.GONE);
		holder.divider2.setVisibility(View.GONE);
		holder.divider3.setVisibility(View.GONE);
	}

	private void bindLinkContent(LinkViewHolder holder, WaveInfo info) {
		// Only type 1 and 3 set a caption; any other value clears textContent.
		holder.textContent.setText("");
		if (info.getType() == PBWave.Type.Type_News_VALUE) {
			holder.textContent.setText("发布了一条新闻");
		}
		if (info.getType() == PBWave.Type.Type_Notice_VALUE) {
			holder.textContent.setText("发布了一条公告");
		}

		if (info != null && info.getDbWave() != null && info.getDbWave().getWave() != null && info.getDbWave().getWave().getBody() != null) {
			// Only the first link among the body items is shown; when none is found the title and
			// picture are cleared so a recycled row shows no stale card.
			final Circle.PBWaveBody.Item.Link link = WaveTextParser.findFirstLink(info.getDbWave().getWave().getBody().getItemsList());
			if (link != null) {
				if (link.getTitle() != null) {
					holder.linkTitle.setText(link.getTitle());
				}
				if (link.getPictureUrl() != null) {
					ImageOptionsManager.getInstance().getImageLoader().displayImage(link.getPictureUrl(), holder.linkImage, ImageOptionsManager.getInstance().getCircleLinkOptions(), new PlainFadeImageListener());
				}
			} else {
				holder.linkTitle.setText(null);
				holder.linkImage.setImageDrawable(null);
			}
			// The listener captures this bind's link, so each bind replaces the previous wave's
			// target; with no link a tap does nothing.
			holder.linkContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (link == null) {
						return;
					}
					Intent intent = new Intent(LinkWaveItem.this.context, ActSolviniaCircleWebView.class);
					// type=1 is appended as an extra query parameter, e.g. a link url ending in
					// ?id=7 is opened as ?id=7&type=1.
					intent.putExtra("URL", link.getUrl() + "&type=1");
					LinkWaveItem.this.context.startActivity(intent);

				}
			});
		}
	}

	/**
	 * Picks the avatar and name source by wave kind: system waves read the wave's system sender,
	 * user waves read the loaded user info. If a user wave has no user info or an empty display
	 * name, notifyChatProcessor gets the sender's passport id, and the avatar and name stay empty
	 * for this bind.
	 */
	private void bindAuthor(LinkViewHolder holder, final WaveInfo info) {
		String avatar = "";
		String name = "";

		if (info.isSystemWave()) {
			final Circle.PBSystemSender sender = info.getDbWave().getWave().getSystemSender();
			if (sender != null) {
				avatar = sender.getAvatarUrl();
				name = sender.getName();
			}
		} else {
			if (info.getUserInfo() != null && !TextUtils.isEmpty(info.getUserInfo().getDisplayName())) {
				avatar = info.getUserInfo().getAvatar();
				name = info.getUserInfo().getDisplayName();
			} else if (info.getDbWave() != null && info.getDbWave().getWave() != null) {
				notifyChatProcessor(info.getDbWave().getWave().getSenderPassportId());
			}

		}

		// System senders and users are loaded with different image options from
		// ImageOptionsManager.
		if (info.isSystemWave()) {
			ImageOptionsManager.getInstance().getImageLoader().displayImage(avatar, holder.avatar, ImageOptionsManager.getInstance().getDefaultOptions(), new PlainFadeImageListener());
		} else {
			ImageOptionsManager.getInstance().getImageLoader().displayImage(avatar, holder.avatar, ImageOptionsManager.getInstance().getAvatarOptions(), new PlainFadeImageListener());
		}

		// A null name from the sender is shown as empty text instead.
		if (name != null) {
			holder.authorName.setText(name);
		} else {
			holder.authorName.setText("");
		}

		// The avatar and name listeners are the same: both read info again at tap time. A user
		// wave opens the home page with the passport id and TYPE_USER; a system wave passes the
		// system sender's id, avatar url and name with TYPE_SYSTEM.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!info.isSystemWave()) {
					Intent i = new Intent(LinkWaveItem.this.context, ActSolviniaPersonalHomePage.class);
					i.putExtra("author_id", info.getDbWave().getWave().getSenderPassportId());
					i.putExtra("type", ActSolviniaPersonalHomePage.TYPE_USER);
					LinkWaveItem.this.context.startActivity(i);
				} else {
					Intent i = new Intent(LinkWaveItem.this.context, ActSolviniaPersonalHomePage.class);
					i.putExtra("author_id", info.getDbWave().getWave().getSystemSender().getId());
					i.putExtra("system_avatar", info.getDbWave().getWave().getSystemSender().getAvatarUrl());
					i.putExtra("system_name", info.getDbWave().getWave().getSystemSender().getName());
					i.putExtra("type", ActSolviniaPersonalHomePage.TYPE_SYSTEM);
					LinkWaveItem.this.context.startActivity(i);
				}
			}
		});

		// Same target as the avatar tap, so a change to one handler must be mirrored in the other.
		holder.authorName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!info.isSystemWave()) {
					Intent i = new Intent(LinkWaveItem.this.context, ActSolviniaPersonalHomePage.class);
					i.putExtra("author_id", info.getDbWave().getWave().getSenderPassportId());
					i.putExtra("type", ActSolviniaPersonalHomePage.TYPE_USER);
					LinkWaveItem.this.context.startActivity(i);
				} else {
					Intent i = new Intent(LinkWaveItem.this.context, ActSolviniaPersonalHomePage.class);
					i.putExtra("author_id", info.getDbWave().getWave().getSystemSender().getId());
					i.putExtra("system_avatar", info.getDbWave().getWave().getSystemSender().getAvatarUrl());
					i.putExtra("system_name", info.getDbWave().getWave().getSystemSender().getName());
					i.putExtra("type", ActSolviniaPersonalHomePage.TYPE_SYSTEM);
					LinkWaveItem.this.context.startActivity(i);
				}
			}
		});
	}

	/**
	 * Fills the like and comment counters from the wave abstract. It also wires the two action
	 * containers to the inherited onLikeClicked and showCommentDialog, which both receive the
	 * shared waveInfo.
	 */
	private void bindActions(final LinkViewHolder holder, final Circle.PBFetchWaveIdsResp.PBWaveAbstract pbwa) {
		// A count of zero or below shows the label text instead of a number; e.g. 4 likes shows
		// "4".
		if (pbwa.getLikeCommentCount() > 0) {
			holder.likeCount.setText(String.valueOf(pbwa.getLikeCommentCount()));
		} else {
			holder.likeCount.setText("赞");
		}

		// The Boolean tag records whether the signed-in user has liked the wave and travels with
		// likeTag into onLikeClicked; the icon below is chosen from the same check.
		holder.likeTag.setTag(waveInfo.hasYouLikeComment(UserSession.getInstance().getUserId()));
		if (waveInfo.hasYouLikeComment(UserSession.getInstance().getUserId())) {
			holder.likeTag.setImageResource(R.drawable.ic_liked_count_tag);
		} else {
			holder.likeTag.setImageResource(R.drawable.ic_like_hollow_tag);
		}

		// Same rule as likes: a positive comment count shows the number, otherwise the label text.
		if (pbwa.getTextCommentCount() > 0) {
			holder.commentCount.setText(String.valueOf(pbwa.getTextCommentCount()));
		} else
			holder.commentCount.setText("评");

		holder.likeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLikeClicked(waveInfo, holder.likeTag);
			}
		});

		holder.commentContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentDialog(waveInfo);
			}
		});
	}

	/**
	 * Shows up to three of the top comments. count is the total text comment count from the
	 * abstract and only decides whether the more-comments view appears. divider1 and divider2 sit
	 * between rows, and divider3 sits above the more view.
	 */
	private void bindComments(LinkViewHolder holder, List<WaveComment> comments, int count) {
		if (comments == null) {
			holder.commentList.setVisibility(View.GONE);
		} else if (comments.size() <= 0) {
			holder.commentList.setVisibility(View.GONE);
		} else {
			holder.commentList.setVisibility(View.VISIBLE);
			// A single comment fills only the first row, with no dividers.
			if (comments.size() == 1) {
				holder.commentText1.setVisibility(View.VISIBLE);
				if (comments.get(0).getFormattedText() != null) {
					// The SPANNABLE buffer type keeps the text as a Spannable, which the
					// LinkMovementMethod set in getView needs to handle span clicks.
					holder.commentText1.setText(comments.get(0).getFormattedText(), TextView.BufferType.SPANNABLE);
				}
			} else if (comments.size() == 2) {
				holder.commentText1.setVisibility(View.VISIBLE);
				holder.commentText2.setVisibility(View.VISIBLE);

				holder.divider1.setVisibility(View.VISIBLE);
				if (comments.get(0).getFormattedText() != null) {
					holder.commentText1.setText(comments.get(0).getFormattedText(), TextView.BufferType.SPANNABLE);
				}
				if (comments.get(1).getFormattedText() != null) {
					holder.commentText2.setText(comments.get(1).getFormattedText(), TextView.BufferType.SPANNABLE);
				}
			} else if (comments.size() >= maxVisibleComments) {
				holder.commentText1.setVisibility(View.VISIBLE);
				holder.commentText2.setVisibility(View.VISIBLE);
				holder.commentText3.setVisibility(View.VISIBLE);

				holder.divider1.setVisibility(View.VISIBLE);
				holder.divider2.setVisibility(View.VISIBLE);
				// The more view appears only when the total exceeds the limit: with a limit of 3
				// and three top comments, a total of 5 shows divider3 and the more view, while a
				// total of 3 leaves them hidden by hideCommentViews.
				if (count > maxVisibleComments) {
					holder.divider3.setVisibility(View.VISIBLE);
					holder.moreCommentView.setVisibility(View.VISIBLE);
				}

				if (comments.get(0).getFormattedText() != null) {
					holder.commentText1.setText(comments.get(0).getFormattedText(), TextView.BufferType.SPANNABLE);
				}
				if (comments.get(1).getFormattedText() != null) {
					holder.commentText2.setText(comments.get(1).getFormattedText(), TextView.BufferType.SPANNABLE);
				}
				if (comments.get(2).getFormattedText() != null) {
					holder.commentText3.setText(comments.get(2).getFormattedText(), TextView.BufferType.SPANNABLE);
				}
			}
		}
	}
}
