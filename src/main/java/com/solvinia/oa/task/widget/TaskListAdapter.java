/*
 * List adapter that draws task rows in one of four layouts, picked once by viewType: 1
 * bindTodoView, 2 bindFinishedView, 3 bindTodoDetailView, 4 bindCcListView. It keeps the caller's
 * list instead of copying it; setTasks, addTasks and removeTask change that list in place and then
 * call notifyDataSetChanged. Each bind method inflates its layout only when no row is recycled,
 * keeps the child views in a ViewHolder tag and fills them from a TaskItem. Avatars go through the
 * shared image loader to FadeInImageListener, which fades an image in only the first time its URL
 * finishes loading.
 */
package com.solvinia.oa.task.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.BitmapUtil;
import com.solvinia.common.util.DateUtil;
import com.solvinia.oa.task.bean.TaskItem;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 工作平台界面的 公用适配器
 * 
 */
public class TaskListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Fixed for the adapter's lifetime; a value outside 1 to 4 makes getView return null.
	 */
	private final int viewType;

	/**
	 * The same list object the constructor received, public and changed in place, so the caller
	 * sees every edit. setTasks, removeTask and getView throw on a null list; getCount and getTask
	 * guard against it.
	 */
	public ArrayList<TaskItem> tasks;

	public Object getItem(int position) {
		return getTask(position);
	}

	public TaskListAdapter(ArrayList<TaskItem> _tasks, Context context, int viewType) {
		this.tasks = _tasks;
		this.context = context;
		this.viewType = viewType;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 删除 指定的任务
	 * 
	 * @param taskId
	 *            任务Id
	 */
	public boolean removeTask(String taskId) {

		// Removes only the first item whose taskId matches. Returning right after remove keeps the
		// for-each loop from throwing ConcurrentModificationException. An empty id matches
		// nothing, and a null id throws.
		if (!taskId.equals("")) {

			for (TaskItem item : tasks) {

				if (item.taskId.equals(taskId)) {
					tasks.remove(item);

					this.notifyDataSetChanged();
					return true;
				}

			}
		}
		return false;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never asks getView for one.
		return tasks == null ? 0 : tasks.size();
	}

	public TaskItem getTask(int position) {
		// Returns null for a null list, but a position outside the list throws
		// IndexOutOfBoundsException.
		return tasks == null ? null : tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after a removal and are not stable across changes.
		return position;
	}

	public void setTasks(ArrayList<TaskItem> taskList) {
		if (taskList != null) {
			// The copy is taken before clear because taskList may be the same object as tasks;
			// clearing first would empty both and leave nothing to add back.
			ArrayList<TaskItem> copy = new ArrayList<TaskItem>(taskList);
			tasks.clear();
			tasks.addAll(copy);
			this.notifyDataSetChanged();
		}
	}

	public void addTasks(ArrayList<TaskItem> taskList) {
		if (taskList != null) {
			// Appends without removing duplicates; a null argument is ignored.
			tasks.addAll(taskList);
			this.notifyDataSetChanged();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		TaskItem task = tasks.get(position);

		// viewType never changes, so every recycled convertView was built by the same bind method
		// and carries the ViewHolder that method expects.
		if (viewType == 1) {
			return bindTodoView(convertView, task);
		} else if (viewType == 2) {
			return bindFinishedView(convertView, task);
		} else if (viewType == 3) {
			return bindTodoDetailView(convertView, task);
		} else if (viewType == 4) {
			return bindCcListView(convertView, task);
		}

		return null;

	}

	/**
	 * Row for viewType 4. It fills the same fields as bindTodoView but uses the cc-list layout and
	 * takes the charger name view from the authorName_text id.
	 */
	private View bindCcListView(View convertView, TaskItem task) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.oa_view_task_cclist_item, null);
			holder = new ViewHolder();
			holder.headerImage = (ImageView) convertView.findViewById(R.id.taskTodoList_header_image);
			holder.titleText = (TextView) convertView.findViewById(R.id.taskTodoList_title_text);
			holder.lastCommentText = (TextView) convertView.findViewById(R.id.taskTodoList_lastComment_text);
			holder.countdownText = (TextView) convertView.findViewById(R.id.taskTodoList_dueCountdown_text);
			holder.progressText = (TextView) convertView.findViewById(R.id.taskTodoList_progressPercent_text);
			holder.urgentFlag = (ImageView) convertView.findViewById(R.id.taskTodoList_urgentFlag_image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.taskToDoList_progressBar);
			holder.chargerText = (TextView) convertView.findViewById(R.id.taskToDoList_authorName_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleText.setText(task.title);
		holder.lastCommentText.setText(task.lastFeedback);
		// deadline holds seconds as a decimal string. It is parsed, multiplied by 1000 and turned
		// back into a string for formatCountdown, so "3600" becomes "3600000". A null or
		// non-numeric deadline throws here.
		holder.countdownText.setText(DateUtil.formatCountdown(String.valueOf(Long.parseLong(task.deadline) * 1000)));
		// progress must parse as an integer, or Integer.valueOf throws. The same string plus "%"
		// becomes the label, so "40" shows as "40%".
		holder.progressBar.setProgress(Integer.valueOf(task.progress));
		holder.progressText.setText(task.progress + "%");
		// The longer label is checked first because any degree containing 非常紧急 also contains 紧急;
		// reversing the checks would show the inportant icon for very urgent tasks. Each branch
		// sets visibility again because a recycled row may have been hidden.
		if (task.degree.contains("非常紧急")) {
			holder.urgentFlag.setVisibility(View.VISIBLE);
			holder.urgentFlag.setImageResource(R.drawable.urgent);
		} else if (task.degree.contains("紧急")) {
			holder.urgentFlag.setVisibility(View.VISIBLE);
			holder.urgentFlag.setImageResource(R.drawable.inportant);
		} else {
			holder.urgentFlag.setVisibility(View.GONE);
		}
		holder.chargerText.setText("负责人:" + task.chargerName);
		// Builds a new listener for each call, but the record of URLs already seen is static and
		// shared by every row and adapter.
		ImageOptionsManager.getInstance().getImageLoader()
				.displayImage(DbQueries.getAvatar(task.charger), holder.headerImage, ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInImageListener());
		return convertView;
	}

	/**
	 * Caches only the title, comment and countdown views, and this adapter's rows never go to
	 * another bind method. The countdown slot shows updateTime, also seconds times 1000, formatted
	 * as a date.
	 */
	private View bindFinishedView(View convertView, TaskItem task) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.oa_view_task_finishedlist_item, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.taskTodoList_title_text);
			holder.lastCommentText = (TextView) convertView.findViewById(R.id.taskTodoList_lastComment_text);
			holder.countdownText = (TextView) convertView.findViewById(R.id.taskTodoList_dueCountdown_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleText.setText(task.title);
		holder.lastCommentText.setText(task.lastFeedback);
		holder.countdownText.setText(DateUtil.formatDate(Long.parseLong(task.updateTime) * 1000));
		return convertView;
	}

	/**
	 * Row for viewType 1, using the to-do layout and taking the charger name view from the
	 * chargerName_text id.
	 */
	private View bindTodoView(View convertView, TaskItem task) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.oa_view_task_todolist_item, null);
			holder = new ViewHolder();
			holder.headerImage = (ImageView) convertView.findViewById(R.id.taskTodoList_header_image);
			holder.titleText = (TextView) convertView.findViewById(R.id.taskTodoList_title_text);
			holder.lastCommentText = (TextView) convertView.findViewById(R.id.taskTodoList_lastComment_text);
			holder.countdownText = (TextView) convertView.findViewById(R.id.taskTodoList_dueCountdown_text);
			holder.progressText = (TextView) convertView.findViewById(R.id.taskTodoList_progressPercent_text);
			holder.urgentFlag = (ImageView) convertView.findViewById(R.id.taskTodoList_urgentFlag_image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.taskToDoList_progressBar);
			holder.chargerText = (TextView) convertView.findViewById(R.id.taskTodoList_chargerName_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleText.setText(task.title);
		holder.lastCommentText.setText(task.lastFeedback);
		holder.countdownText.setText(DateUtil.formatCountdown(String.valueOf(Long.parseLong(task.deadline) * 1000)));
		holder.progressBar.setProgress(Integer.valueOf(task.progress));
		holder.progressText.setText(task.progress + "%");
		holder.chargerText.setText("负责人:" + task.chargerName);
		if (task.degree.contains("非常紧急")) {
			holder.urgentFlag.setVisibility(View.VISIBLE);
			holder.urgentFlag.setImageResource(R.drawable.urgent);
		} else if (task.degree.contains("紧急")) {
			holder.urgentFlag.setVisibility(View.VISIBLE);
			holder.urgentFlag.setImageResource(R.drawable.inportant);
		} else {
			holder.urgentFlag.setVisibility(View.GONE);
		}

		ImageOptionsManager.getInstance().getImageLoader()
				.displayImage(DbQueries.getAvatar(task.charger), holder.headerImage, ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInImageListener());
		return convertView;
	}

	/**
	 * Uses the to-do layout but moves the data around: the last-comment slot shows the deadline
	 * countdown and the countdown slot shows updateTime as a date, so lastFeedback is not shown.
	 */
	private View bindTodoDetailView(View convertView, TaskItem task) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.oa_view_task_todolist_item, null);
			holder = new ViewHolder();
			holder.headerImage = (ImageView) convertView.findViewById(R.id.taskTodoList_header_image);
			holder.titleText = (TextView) convertView.findViewById(R.id.taskTodoList_title_text);
			holder.lastCommentText = (TextView) convertView.findViewById(R.id.taskTodoList_lastComment_text);
			holder.countdownText = (TextView) convertView.findViewById(R.id.taskTodoList_dueCountdown_text);
			holder.progressText = (TextView) convertView.findViewById(R.id.taskTodoList_progressPercent_text);
			holder.urgentFlag = (ImageView) convertView.findViewById(R.id.taskTodoList_urgentFlag_image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.taskToDoList_progressBar);
			holder.chargerText = (TextView) convertView.findViewById(R.id.taskTodoList_chargerName_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleText.setText(task.title);
		holder.lastCommentText.setText(DateUtil.formatCountdown(String.valueOf(Long.parseLong(task.deadline) * 1000)));
		holder.countdownText.setText(DateUtil.formatDate(Long.parseLong(task.updateTime) * 1000));
		holder.progressBar.setProgress(Integer.valueOf(task.progress));
		holder.progressText.setText(task.progress + "%");
		holder.chargerText.setText("负责人:" + task.chargerName);
		if (task.degree.contains("非常紧急")) {
			holder.urgentFlag.setVisibility(View.VISIBLE);
			holder.urgentFlag.setImageResource(R.drawable.urgent);
		} else if (task.degree.contains("紧急")) {
			holder.urgentFlag.setVisibility(View.VISIBLE);
			holder.urgentFlag.setImageResource(R.drawable.inportant);
		} else {
			holder.urgentFlag.setVisibility(View.GONE);
		}
		ImageOptionsManager.getInstance().getImageLoader()
				.displayImage(DbQueries.getAvatar(task.charger), holder.headerImage, ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInImageListener());
		return convertView;
	}

	/**
	 * Child views cached as the row's tag, so findViewById runs only when a row is first inflated.
	 * Fields that a bind method never looks up stay null.
	 */
	private class ViewHolder {
		ImageView headerImage;
		TextView titleText;
		TextView lastCommentText;
		TextView countdownText;
		TextView progressText;
		ImageView urgentFlag;
		ProgressBar progressBar;
		TextView chargerText;
	}

	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it records URLs across all instances; URLs are never removed, and contains is
		 * a linear scan over every distinct avatar URL loaded so far.
		 */
		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
			// The first completion for a URL fades in over 500 ms; later ones, such as the same
			// avatar in another row or after scrolling back, appear at once. Every loaded bitmap
			// passes through BitmapUtil.toAvatarBitmap before it is set on the view.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
				imageView.setImageBitmap(BitmapUtil.toAvatarBitmap(loadedImage));
			}
		}
	}
}
