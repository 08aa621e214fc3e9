/*
 * Builds one row per subtask into a given container, showing the charger's avatar, the title, the
 * latest feedback, the formatted deadline and the progress percentage. All rows are built once, in
 * the constructor, and are appended after any views the container already holds.
 */
package com.solvinia.oa.task.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.task.bean.SubTask;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubTaskTable {
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> items;
	Context context;
	LinearLayout container;
	LinearLayout subTaskLayout;
	private TextView titleText;
	private TextView lastFeedbackText;
	private TextView timeText;
	private TextView progressText;
	private ImageView chargerImage;
	List<SubTask> subTasks;
	ProgressDialog progressDialog;

	public SubTaskTable() {
	}

	public SubTaskTable(Context context, int submiteFlag,
			LinearLayout container, List<SubTask> subTasks) {
		super();
		this.context = context;
		this.container = container;
		this.subTasks = subTasks;
		buildViews();
	}

	private void buildViews() {
		items = new ArrayList<HashMap<String, Object>>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (subTasks != null && subTasks.size() > 0) {
			for (SubTask subTask : subTasks) {
				LinearLayout itemLayout = (LinearLayout) inflater.inflate(
						R.layout.oa_view_task_subtask_list_item, null);
				
				// These view fields are reused for each row and refer to the last row after the
				// loop.
				chargerImage = (ImageView) itemLayout.findViewById(R.id.subtask_pic);
				
				// The avatar URL is looked up locally by charger id and loaded asynchronously with
				// rounded options.
				String avatarPic = DbQueries.getAvatar(subTask.charger);
				ImageOptionsManager
						.getInstance()
						.getImageLoader()
						.displayImage(
								avatarPic,
								chargerImage,
								ImageOptionsManager.getInstance()
										.getRoundedOptions(),
								new FadeInOnceImageListener());
				
				titleText = (TextView)itemLayout.findViewById(R.id.subtask_title);
				titleText.setText(subTask.title);

				lastFeedbackText = (TextView)itemLayout.findViewById(R.id.subtask_lastfeed);
				lastFeedbackText.setText(subTask.lastFeedback);
		
				// deadline is in seconds; append "000" to get milliseconds
				String deadline = DateUtil.formatDeadline((subTask.deadline+"000"));
				timeText = (TextView)itemLayout.findViewById(R.id.subtask_time);
				timeText.setText(deadline);
				
				progressText = (TextView)itemLayout.findViewById(R.id.subtask_prcent);
				// Progress is shown as given: 40 gives 执行进度40%.
				progressText.setText("执行进度"+subTask.progress+"%");
				
				container.addView(itemLayout);
			}
		}
	}
}
