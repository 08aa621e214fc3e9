/*
 * Lets the user pick one or more workers from a sectioned list and forward to them. A header adds
 * search, a no-result hint and an entry for picking a group instead. Item clicks keep
 * selectedCount and the confirm button's label, colour and clickability in step with the list's
 * checked positions. Confirming finishes the live ActSolviniaChatForward. It then opens a new one
 * with the comma-joined user ids when several workers are checked, or starts a chat with the
 * single checked worker. GroupCountPresenter is installed as the controller.
 */
package com.solvinia.chat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.activity.ActSolviniaChatForward;
import com.solvinia.chat.ui.activity.ActSolviniaSelectGroup2forward;
import com.solvinia.chat.ui.adapter.WorkerPickAdapter;
import com.solvinia.chat.ui.group.GroupCountPresenter;
import com.solvinia.chat.util.ChatActions;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class WorkersPickFragment extends WorkerListFragment2 implements
		WorkerPickAdapter.WorkerFilterListener {

	/**
	 * The button is grey and not clickable until the first worker is checked.
	 */
	private Button confirmButton;

	// 搜索
	private EditText searchEditText;
	private TextView noResultView;// 没有搜索结果的提示
	private ImageView clearButton;

	// 搜索到展示
	private LinearLayout midLayout;

	private LinearLayout groupSelectLayout;
	private TextView groupTitleView;

	private GroupCountPresenter presenter;

	// 选择类型
	private int choiceMode = ListView.CHOICE_MODE_MULTIPLE;

	// 已选择的
	private int selectedCount = 0;

	@Override
	protected BaseAdapter createAdapter(AdapterView adapterView) {
		return obtainAdapter((ListView) adapterView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new GroupCountPresenter();
		this.setControl(presenter);
	}

	@Override
	protected void initExtraViews(View root) {
		TextView tv = (TextView) root.findViewById(R.id.id_title);
		tv.setText("选择联系人");
		setBackButton(root.findViewById(R.id.id_back));
		confirmButton = (Button) root.findViewById(R.id.id_confirm);
		confirmButton.setTextColor(getActivity().getResources().getColor(
				R.color.grey));
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setClickable(false);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Checked positions count the header row. ListView.getAdapter() returns the
				// header-wrapping adapter, so keyAt(i) maps to the right worker through it.
				final SparseBooleanArray checkedItems = ((ListView) getAdapterView())
						.getCheckedItemPositions();
				ArrayList<WorkerInfo> list = new ArrayList<WorkerInfo>();
				if (checkedItems != null) {
					for (int i = 0; i < checkedItems.size(); i++) {
						if (checkedItems.valueAt(i)) {
							list.add((WorkerInfo) ((ListView) getAdapterView())
									.getAdapter().getItem(
											checkedItems.keyAt(i)));
						}
					}
				}
				// Requires a live ActSolviniaChatForward instance, since this runs before either
				// branch.
				ActSolviniaChatForward.instance.finish();
				
				// Two or more workers are forwarded as a group.
				if (!list.isEmpty() && list.size() > 1) {
					List<Long> ids = new ArrayList<Long>();
					StringBuilder sb = new StringBuilder();
					String str = "";
					for (WorkerInfo info : list) {
						ids.add(Long.valueOf(info.getUserId()));
						sb.append(info.getUserId());
						sb.append(",");
					}
					// Drops the trailing comma; ids 12 and 34 build "12,34," and end as "12,34".
					int index = sb.lastIndexOf(",");
					str = sb.deleteCharAt(index).toString();

					Intent intent = new Intent(getActivity(),
							ActSolviniaChatForward.class);
					intent.putExtra("type",
							ActSolviniaChatForward.SOURCE_TYPE.FORWORD_HOME);
					intent.putExtra("ids", str);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_bottom_in, R.anim.push_bottom_out);

					// The picker activity closes after the forward screen is started.
					getActivity().finish();
				} else if (!list.isEmpty() && list.size() == 1) {
					// A single worker opens a direct chat through ChatActions instead.
					new ChatActions(getActivity()).sendToContact(Long
							.valueOf(list.get(0).getUserId()), list.get(0)
							.getFullname(), false);
				}
			}
		});
		confirmButton.setClickable(false);
	}

	@Override
	protected ArrayAdapter<WorkerInfo> obtainAdapter(ListView listView) {
		// setChoiceMode only takes effect if it is called before the adapter is obtained, because
		// the mode is applied here.
		listView.setChoiceMode(choiceMode);
		((PinnedSectionListView) listView).setShadowVisible(false);
		return super.obtainAdapter(listView);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_workers_pick_new;
	}

	public void setChoiceMode(int choiceMode) {
		this.choiceMode = choiceMode;
	}

	@Override
	public void initViews() {
		super.initViews();

		ListView listView = (ListView) getAdapterView();

		View searchingView = LayoutInflater.from(getActivity()).inflate(
				R.layout.oa_view_pickworkerheader_pickgroup_item_forward, null);

		searchEditText = (EditText) searchingView
				.findViewById(R.id.listview_header_editText_searching);
		groupSelectLayout = (LinearLayout) searchingView
				.findViewById(R.id.ll_select_group);
		groupTitleView = (TextView) searchingView.findViewById(R.id.tv_group);
		midLayout = (LinearLayout) searchingView.findViewById(R.id.ll_mid);
		noResultView = (TextView) searchingView.findViewById(R.id.tv_no_res);

		clearButton = (ImageView) searchingView
				.findViewById(R.id.key_del_imageView);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the search text also hides the no-result hint.
				searchEditText.setText("");
				noResultView.setVisibility(View.GONE);
			}
		});

		// 选择群组
		groupSelectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens group selection as an alternative to picking individual workers.
				Intent intent = new Intent(getActivity(),
						ActSolviniaSelectGroup2forward.class);
				startActivity(intent);
			}
		});

		searchEditText.addTextChangedListener(new SearchWatcher(noResultView,
				clearButton, midLayout));

		listView.addHeaderView(searchingView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the search header, so position - 1 indexes the adapter. Section
				// rows of type 1 are ignored.
				if (position == 0 || ((ArrayAdapter<WorkerInfo>) getAdapter())
						.getItem(position - 1).getSectionType() == 1) {
					return;
				} else {
					// ListView toggles the checked state before calling onItemClick, so true means
					// this click just checked the row. With 2 selected, unchecking one gives
					// "确定(1)" in green, and unchecking the last resets the button to grey and not
					// clickable.
					if (((ListView) getAdapterView()).getCheckedItemPositions()
							.get(position, false)) {
						selectedCount++;
						if (selectedCount == 0) {
							confirmButton.setText("确定");
							confirmButton.setTextColor(getActivity()
									.getResources().getColor(R.color.grey));
						} else {
							confirmButton.setClickable(true);
							confirmButton
									.setText("确定" + "(" + selectedCount + ")");
							confirmButton.setTextColor(getActivity()
									.getResources().getColor(
											R.color.main_green_color));
						}
					} else {
						selectedCount--;
						if (selectedCount == 0) {
							confirmButton.setText("确定");
							confirmButton.setTextColor(getActivity()
									.getResources().getColor(R.color.grey));
							confirmButton.setClickable(false);
						} else {
							confirmButton.setClickable(true);
							confirmButton
									.setText("确定" + "(" + selectedCount + ")");
							confirmButton.setTextColor(getActivity()
									.getResources().getColor(
											R.color.main_green_color));
						}
					}
				}
			}
		});
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// On selection changes the label is rebuilt from the number of checked item ids.
				confirmButton.setText("确定"
						+ "("
						+ ((ListView) parent).getCheckedItemIds().length
						+ ")");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * A count of 0 shows "群组", and 3 shows "群组 ( 3 )".
	 */
	public void updateGroupTitle(int count) {
		if (count == 0) {
			groupTitleView.setText("群组");
		} else {
			groupTitleView.setText("群组" + " ( " + count + " )");
		}
	}
}
