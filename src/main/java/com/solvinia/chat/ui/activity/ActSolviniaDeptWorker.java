/*
 * Lists the active workers of a department and all its descendant departments. onCreate reads the
 * dept id, corp id and dept name from extras, with the ids defaulting to -1. It loads every worker
 * of the corp from the content provider and gathers the department subtree through recursive
 * lookups in DbQueries. It then keeps the ids of matching workers and hands them, with the
 * department name, to a WorkerListFragment.
 */
package com.solvinia.chat.ui.activity;

import android.database.Cursor;
import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.corp.Dept;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.oa.institution.picker.WorkerListFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class ActSolviniaDeptWorker extends ActSolviniaFragmentBase {

	private long deptId;
	private long corpId;
	private String deptName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		deptId = getIntent().getLongExtra("dept_id", -1);
		corpId = getIntent().getLongExtra("corp_id", -1);
		deptName = getIntent().getStringExtra("dept_name");

		// Keeps workers in the department or any of its descendants, with a positive user id and
		// status 1. The outer loop runs over departments; a worker in two matched departments
		// is added once.
		List<WorkerInfo> allWorkers = queryWorkers(corpId);
		// Example: if dept 5 has children 7 and 8, and 7 has child 9, this returns [5, 7, 8, 9],
		// one tree level after another.
		List<Long> deptIds = collectDeptIds(corpId, deptId);
		List<Long> workerIds = new ArrayList<Long>();
		for (long id : deptIds) {
			for (WorkerInfo worker : allWorkers) {
				long workerId = worker.getWorkerid();
				List<Long> ids = worker.getDeptIdList();
				if (ids != null) {
					for (Long i : ids) {
						if (i.longValue() == id && worker.getUserId() > 0
								&& worker.getStatus() == 1) {
							// workerId is autoboxed, and Long.equals compares values, so contains
							// finds a worker already added for an earlier department.
							if (!workerIds.contains(workerId)) {
								workerIds.add(workerId);
							}
							break;
						}
					}
				}

			}
		}

		WorkerListFragment fragment = WorkerListFragment.newInstance(
				deptName, workerIds, false, true);
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
	}

	private List<WorkerInfo> queryWorkers(long corpId) {
		Cursor cursor = getContentResolver().query(ChatUris.WORKER_USER_URI, 
				null, "_corp_id=?", new String[] {String.valueOf(corpId)}, null);
		return WorkerInfo.readListFromCursor(cursor, new WorkerInfo());
	}

	private List<Long> collectDeptIds(long corpId, long deptId) {
		List<Long> children = new ArrayList<Long>();
		children.add(deptId);
		// Seeded with the starting id so that the first recursion level finds its direct children.
		children.addAll(collectSubDeptIds(corpId, children));
		return children;
	}

	// Recursively collects the ids of all descendant departments
	private List<Long> collectSubDeptIds(Long corpId, List<Long> deptIds) {
		List<Long> children = new ArrayList<Long>();
		for (Long id : deptIds) {
			children.addAll(listChildDeptIds(corpId, id));
		}

		// Recursion ends when a level finds no children, so the parent links must form a tree; a
		// cycle would never end.
		if (children.size() > 0) {
			children.addAll(collectSubDeptIds(corpId, children));
		}
		return children;
	}

	private List<Long> listChildDeptIds(Long corpId, Long deptId) {
		// Loads every department of the corp on each call, once for each id at each level.
		List<Dept> allDepts = DbQueries.getDepts(corpId);
		List<Long> children = new ArrayList<Long>();
		for (Dept dept : allDepts) {
			if (dept.getParentDId() == deptId.longValue()) {
				children.add(dept.getDeptId());
			}
		}
		return children;
	}

}
