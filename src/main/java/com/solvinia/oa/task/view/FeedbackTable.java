/*
 * Builds one row per task feedback into a given container, showing the reply text, the creation
 * time, the author's name and a rounded avatar. All rows are built once, in the constructor, and a
 * status mark is shown only on rows written by the current user.
 */
package com.solvinia.oa.task.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.task.bean.Feedback;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackTable {
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> items;
	Context context;
	LinearLayout container;
	LinearLayout replyLayout;
	private TextView replyText;
	private TextView timeText;
	private TextView nameText;
	private ImageView headImage;
	private ImageView statusImage;
	List<Feedback> feedbacks;
	ProgressDialog progressDialog;
	/**
	 * Compared with each feedback's author id to decide whether the status mark is shown.
	 */
	private long currentUserId;

	public FeedbackTable() {
	}

	public FeedbackTable(Context context, long currentUserId, LinearLayout container,
			List<Feedback> feedbacks) {
		super();
		this.context = context;
		this.container = container;
		this.feedbacks = feedbacks;
		this.currentUserId = currentUserId;
		buildViews();
	}

	private void buildViews() {
		items = new ArrayList<HashMap<String, Object>>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (feedbacks != null && feedbacks.size() > 0) {
			for (Feedback feedback : feedbacks) {
				LinearLayout itemLayout = (LinearLayout) inflater.inflate(
						R.layout.oa_view_task_replys_list_item, null);

				// These view fields are reused for every row and refer to the last row once the
				// loop ends.
				replyText = (TextView) itemLayout
						.findViewById(R.id.tVapp_approval_reply_item_reply);
				statusImage = (ImageView) itemLayout
						.findViewById(R.id.tVapp_approval_reply_item_status);
				timeText = (TextView) itemLayout
						.findViewById(R.id.tVapp_approval_reply_item_time);
				nameText = (TextView) itemLayout
						.findViewById(R.id.tVapp_approval_reply_item_name);
				headImage = (ImageView) itemLayout
						.findViewById(R.id.iVapp_approval_reply_item_headpic);

				replyText.setText(feedback.content);
				// createTime is in seconds and times 1000 gives milliseconds, e.g. 1500000000
				// becomes 1500000000000.
				timeText.setText(DateUtil.formatDateTime(Long
						.parseLong(feedback.createTime) * 1000L));
				nameText.setText(feedback.createUserName);
				// the status mark is shown only on the current user's own replies
				if(currentUserId != Long.parseLong(feedback.createUser))
				{
					// Reached when the author differs. createUser is parsed as a long just above,
					// so a non-numeric author id throws before this branch and stops the remaining
					// rows.
					statusImage.setVisibility(View.GONE);
				}
				else
				{
					statusImage.setVisibility(View.VISIBLE);
				}
				
				Long userId = Long.valueOf(String.valueOf(feedback.createUser));

				// The avatar URL comes from the local database by author id and is loaded
				// asynchronously with rounded options and a fade-in listener.
				String avatarPic = DbQueries.getAvatar(feedback.createUser);
				ImageOptionsManager
						.getInstance()
						.getImageLoader()
						.displayImage(
								avatarPic,
								headImage,
								ImageOptionsManager.getInstance()
										.getRoundedOptions(),
								new FadeInOnceImageListener());
				container.addView(itemLayout);
			}

		}
	}
}
