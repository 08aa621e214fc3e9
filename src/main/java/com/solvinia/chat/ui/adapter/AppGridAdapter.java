package com.solvinia.chat.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.common.config.AppState;
import com.solvinia.oa.approve.bean.AppInfo;
import com.huhoochat.R;

import java.util.List;

/**
 * The app tiles of the home grid: icon, name and a badge with the app's count of new items. The
 * count is kept in PreferenceStore under corp id + selected worker id + app id, the key the grid
 * clears to "0" when a tile is opened; a missing or non-positive count hides the badge. The adapter
 * shows the list it was given, so callers change that list and call notifyDataSetChanged.
 */
public class AppGridAdapter extends BaseAdapter {

	private static final String KEY_APP_CASE_TIME = "app_case_time_";

	private Context context;
	private List<AppInfo> appInfos;

	public AppGridAdapter(Context context, List<AppInfo> appInfos) {
		this.context = context;
		this.appInfos = appInfos;
	}

	@Override
	public int getCount() {
		return appInfos == null ? 0 : appInfos.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_view_grid_item_app, null);
		}
		AppInfo app = getItem(position);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.id_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.id_name);
		TextView countView = (TextView) convertView.findViewById(R.id.id_unread_count);

		iconView.setImageResource(getIconResId(app.getAppName()));
		nameView.setText(app.getAppName());

		int count = getNewCount(app);
		if (count > 0) {
			countView.setVisibility(View.VISIBLE);
			countView.setText(count > 99 ? "99+" : String.valueOf(count));
		} else {
			countView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Re-reads the stored counts, e.g. after an app was opened and its count cleared.
	 */
	public void refreshApproveCount() {
		notifyDataSetChanged();
	}

	/**
	 * Records now as the time the tile's app case was last opened.
	 */
	public void updateAppCaseTime(int position) {
		AppInfo app = getItem(position);
		PreferenceStore.getInstance(context).putLong(KEY_APP_CASE_TIME + app.getAppCaseId(),
				System.currentTimeMillis());
	}

	/**
	 * Starts the installed app packageName with the extras, or, when it is not installed, opens
	 * apkUrl so the user can download it.
	 */
	public void launchApp(Activity activity, String packageName, Bundle extras, String apkUrl) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.putExtras(extras);
			activity.startActivity(intent);
		} else {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private int getNewCount(AppInfo app) {
		if (AppState.currentCorp == null) {
			return 0;
		}
		String value = PreferenceStore.getInstance(context).getString(
				"" + AppState.currentCorp.getCorpId() + AppState.selectedCorpId + String.valueOf(app.getAppId()));
		try {
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int getIconResId(String appName) {
		if ("审批".equals(appName) || "审批Ⅱ".equals(appName) || "审批Ⅲ".equals(appName)) {
			return R.drawable.ic_app_approve;
		} else if ("任务".equals(appName)) {
			return R.drawable.ic_app_task;
		} else if ("协同".equals(appName)) {
			return R.drawable.ic_app_joint;
		} else if ("日志".equals(appName)) {
			return R.drawable.ic_app_diary;
		} else if ("公告".equals(appName)) {
			return R.drawable.ic_app_announcement;
		} else if ("日程".equals(appName)) {
			return R.drawable.ic_app_calendar;
		} else if ("考勤".equals(appName)) {
			return R.drawable.ic_app_checkin;
		} else if ("CRM".equals(appName)) {
			return R.drawable.ic_app_crm;
		} else if ("成本".equals(appName)) {
			return R.drawable.ic_app_cost;
		}
		return R.drawable.ic_app_default;
	}
}
