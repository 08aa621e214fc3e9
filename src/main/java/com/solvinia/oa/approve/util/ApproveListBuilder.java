package com.solvinia.oa.approve.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.DateUtil;
import com.solvinia.oa.approve.bean.ApproveItemJson;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.approve.bean.ApproveSeachItemJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Turns the rows of an approval list reply into the items the lists show. A "bean list" is the
 * rows as the server sent them; a "UI list" has the display values filled in as well: the date
 * text from create_time, the proposer as "[department]name" and the proposer's avatar, both looked
 * up among the current corp's workers by name.
 */
public class ApproveListBuilder {

	/**
	 * The rows of reply as a UI list; empty for a null reply or a reply without rows.
	 */
	public static ArrayList<ApproveListItemUIBean> buildApproveList(ApproveItemJson reply, Context context) {
		return builderApproveUIList(builderApproveBeanList(reply, context));
	}

	/**
	 * The rows of reply as sent; empty for a null reply or a reply without rows.
	 */
	public static ArrayList<ApproveListItemUIBean> builderApproveBeanList(ApproveItemJson reply, Context context) {
		return reply == null ? new ArrayList<ApproveListItemUIBean>() : toList(reply.getRs());
	}

	/**
	 * Fills in the display values of each item and returns the same list.
	 */
	public static ArrayList<ApproveListItemUIBean> builderApproveUIList(ArrayList<ApproveListItemUIBean> beans) {
		if (beans == null) {
			return new ArrayList<ApproveListItemUIBean>();
		}
		for (ApproveListItemUIBean bean : beans) {
			bean.setDate(toDateText(bean.getCreate_time()));
			String name = bean.getAuthor() == null ? "" : bean.getAuthor();
			WorkerInfo worker = findWorker(name);
			String dept = worker == null ? null : lastDept(worker.getDeptNames());
			bean.setDeptsNName(TextUtils.isEmpty(dept) ? name : "[" + dept + "]" + name);
			bean.setIconPath(worker == null ? null : worker.getUserAvatar());
		}
		return beans;
	}

	/**
	 * The rows of a keyword search matched by title, as a UI list.
	 */
	public static ArrayList<ApproveListItemUIBean> buildTitleList(ApproveSeachItemJson reply, Context context) {
		return builderApproveUIList(builderAbstractApproveBeanList(reply, context));
	}

	/**
	 * The rows of a keyword search matched by proposer, as a UI list.
	 */
	public static ArrayList<ApproveListItemUIBean> buildCreatorList(ApproveSeachItemJson reply, Context context) {
		return builderApproveUIList(builderProposerApproveBeanList(reply, context));
	}

	/**
	 * The rows of a keyword search matched by title, as sent.
	 */
	public static ArrayList<ApproveListItemUIBean> builderAbstractApproveBeanList(ApproveSeachItemJson reply, Context context) {
		if (reply == null || reply.getRs() == null) {
			return new ArrayList<ApproveListItemUIBean>();
		}
		return toList(reply.getRs().getTitle());
	}

	/**
	 * The rows of a keyword search matched by proposer, as sent.
	 */
	public static ArrayList<ApproveListItemUIBean> builderProposerApproveBeanList(ApproveSeachItemJson reply, Context context) {
		if (reply == null || reply.getRs() == null) {
			return new ArrayList<ApproveListItemUIBean>();
		}
		return toList(reply.getRs().getCreator());
	}

	/**
	 * A new list with each approval (same id) once, at its first place.
	 */
	public static ArrayList<ApproveListItemUIBean> removeDuplicates(ArrayList<ApproveListItemUIBean> items) {
		if (items == null) {
			return new ArrayList<ApproveListItemUIBean>();
		}
		return new ArrayList<ApproveListItemUIBean>(new LinkedHashSet<ApproveListItemUIBean>(items));
	}

	/**
	 * Makes a list inside a scrolling page as tall as all its rows, so it shows them all without
	 * scrolling itself.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	private static ArrayList<ApproveListItemUIBean> toList(List<ApproveListItemUIBean> rows) {
		ArrayList<ApproveListItemUIBean> list = new ArrayList<ApproveListItemUIBean>();
		if (rows != null) {
			for (ApproveListItemUIBean row : rows) {
				if (row != null) {
					list.add(row);
				}
			}
		}
		return list;
	}

	/**
	 * create_time as display text. It may come as seconds or milliseconds since the epoch or as
	 * "yyyy-MM-dd HH:mm:ss"; anything else is shown as sent.
	 */
	private static String toDateText(String createTime) {
		if (TextUtils.isEmpty(createTime)) {
			return "";
		}
		Date date = null;
		if (TextUtils.isDigitsOnly(createTime)) {
			long time = Long.parseLong(createTime);
			date = new Date(time < 100000000000L ? time * 1000 : time);
		} else {
			date = DateUtil.parseDate(createTime, "yyyy-MM-dd HH:mm:ss");
			if (date == null) {
				date = DateUtil.parseDate(createTime, "yyyy-MM-dd HH:mm");
			}
		}
		return date == null ? createTime : DateUtil.toDisplayText(date);
	}

	/**
	 * The worker of the current corp with this name, or null.
	 */
	private static WorkerInfo findWorker(String name) {
		if (TextUtils.isEmpty(name) || AppState.currentCorp == null) {
			return null;
		}
		WorkerInfo worker = null;
		Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.WORKER_USER_URI, null,
				"_name=? AND _corp_id=?", new String[] { name, String.valueOf(AppState.currentCorp.getCorpId()) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				worker = (WorkerInfo) new WorkerInfo().readFromCursor(cursor);
			}
			cursor.close();
		}
		return worker;
	}

	/**
	 * The last department of a "a/b/c" path.
	 */
	private static String lastDept(String depts) {
		if (TextUtils.isEmpty(depts)) {
			return null;
		}
		if (depts.endsWith("/")) {
			depts = depts.substring(0, depts.length() - 1);
		}
		return depts.substring(depts.lastIndexOf("/") + 1);
	}
}
