/*
 * Builds a vertical view listing at most maxCount comments as rich text in the form "sender @
 * receiver: body". Sender and receiver names come from the local database and become UserLinkSpans
 * that open that user's profile; when a user is not stored yet, a fetch is requested from
 * UserInfoProcessor and the name is left out of this build. Thin dividers separate the rows, and a
 * "more" footer is added once the limit is reached.
 */
package com.solvinia.circle.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.circle.bean.ui.WaveComment;
import com.solvinia.circle.util.WaveTextParser;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.ScreenUtils;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

import java.util.List;

public class CommentListBuilder {
	Context context;
	List<WaveComment> comments;
	/**
	 * The 10 is always replaced, because the only constructor sets this field from its argument.
	 */
	int maxCount = 10;

	public CommentListBuilder(Context context, List<WaveComment> comments, int maxCount) {
		this.context = context;
		this.maxCount = maxCount;
		this.comments = comments;
	}

	public View buildView() {
		LinearLayout commentListLayout = new LinearLayout(context);
		commentListLayout.setOrientation(LinearLayout.VERTICAL);
		commentListLayout.setBackgroundResource(R.color.transparent);
		if (comments != null) {
			// Example: 15 comments with maxCount 10 give 10 rows, 9 dividers and a footer; 3
			// comments give 3 rows and 2 dividers.
			int count = comments.size() > maxCount ? maxCount : comments.size();
			for (int i = 0; i < count; i++) {
				WaveComment comment = comments.get(i);
				View parent = LayoutInflater.from(context).inflate(R.layout.circle_view_comment_list_simple, null);
				TextView textPart = (TextView) parent.findViewById(R.id.comment_content);
				textPart.setText(buildCommentText(comment), TextView.BufferType.SPANNABLE);
				// A LinkMovementMethod is needed for the name spans to receive clicks.
				textPart.setMovementMethod(LinkMovementMethod.getInstance());
				commentListLayout.addView(parent);
				if (i != count - 1) {
					ImageView divider = new ImageView(context);
					divider.setImageResource(R.color.divider);
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					// One pixel high and full width, inset 4dp on each side.
					layoutParam.setMargins((int) ScreenUtils.dpToPx(4.0F, context), 0, (int) ScreenUtils.dpToPx(4.0F, context), 0);
					commentListLayout.addView(divider, layoutParam);
				}
				
			}
			// The footer also appears when the list holds exactly maxCount comments, and with
			// maxCount 0 it appears even for an empty list.
			if (count >= maxCount) {
				View footer = LayoutInflater.from(context).inflate(R.layout.circle_view_comment_more_section, null);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int)ScreenUtils.dpToPx(20.0F, context));
				commentListLayout.addView(footer, layoutParam);
			}

		}
		return commentListLayout;
	}

	private SpannableStringBuilder buildCommentText(WaveComment comment) {
		Circle.PBWaveComment waveComment = comment.getComment();
		SpannableStringBuilder commentText = new SpannableStringBuilder();
		// Only positive ids are looked up, so a zero or negative sender id adds no name.
		if (waveComment.getFromPassportId() > 0) {
			UserInfo userInfo = DbQueries.getUserInfo(waveComment.getFromPassportId());
			if (userInfo != null) {
				SpannableString fromText = new SpannableString(userInfo.getName());
				UserLinkSpan linkSpan = new UserLinkSpan(userInfo.getUserId(),context);
				fromText.setSpan(linkSpan, 0, userInfo.getName().length(), 0);
				commentText.append(fromText);
			} else {
				UserInfoProcessor userInfoProcessor = ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class);
				// The fetch is requested with a null callback, so this build has no sender name
				// and its text begins with ": ".
				userInfoProcessor.getUserInfos(waveComment.getFromPassportId(), null);
			}
		}
		if (waveComment.getToPassportId() > 0) {
			// query user
			UserInfo userInfo = DbQueries.getUserInfo(waveComment.getToPassportId());
			if (userInfo != null) {
				SpannableString toText = new SpannableString(userInfo.getName());
				UserLinkSpan linkSpan = new UserLinkSpan(userInfo.getUserId(),context);
				toText.setSpan(linkSpan, 0, userInfo.getName().length(), 0);
				// " @ " is added only when the receiver name is found, so a missing receiver
				// leaves no dangling marker.
				commentText.append(" @ ");
				commentText.append(toText);
			} else {
				UserInfoProcessor userInfoProcessor = ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class);
				userInfoProcessor.getUserInfos(waveComment.getToPassportId(), null);
			}
		}

		SpannableStringBuilder commentBody = WaveTextParser.toSpannable(waveComment.getBody().getItemsList());
		// The separator is always added, e.g. "Ann @ Bob: hi", or just ": hi" when neither name is
		// available.
		commentText.append(": ");
		commentText.append(commentBody);
		return commentText;
	}
}
