package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.group.CreateGroupFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Group chat creation (ActSolviniaWorkersPick, intent_type 2): the worker picker in multiple
 * choice; confirm hands the user ids of the checked people to the controller
 * CreateGroupFragment, which needs at least two and sends the create-group request.
 */
public class CreateGroupView extends WorkerPickFragment {

	private CreateGroupFragment groupControl;

	public CreateGroupView() {
		setMode(AbsListView.CHOICE_MODE_MULTIPLE);
		setSelectAll(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupControl = new CreateGroupFragment();
		setControl(groupControl);
	}

	@Override
	protected void initExtraViews(View view) {
		super.initExtraViews(view);
		TextView title = (TextView) view.findViewById(R.id.id_title);
		title.setText("发起群聊");
		view.findViewById(R.id.id_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Long> members = getCheckedUserIds();
				if (members.size() < 2) {
					showShortToast("请至少选择两个人");
				} else {
					groupControl.createGroup(members);
				}
			}
		});
	}

	/**
	 * User ids of the checked rows (section rows skipped), each once.
	 */
	private List<Long> getCheckedUserIds() {
		List<Long> userIds = new ArrayList<Long>();
		ListView listView = (ListView) getAdapterView();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; checked != null && i < checked.size(); i++) {
			if (!checked.valueAt(i)) {
				continue;
			}
			Object item = listView.getAdapter().getItem(checked.keyAt(i));
			if (item instanceof WorkerInfo && ((WorkerInfo) item).getSectionType() != 1) {
				Long userId = ((WorkerInfo) item).getUserId();
				if (!userIds.contains(userId)) {
					userIds.add(userId);
				}
			}
		}
		return userIds;
	}
}
