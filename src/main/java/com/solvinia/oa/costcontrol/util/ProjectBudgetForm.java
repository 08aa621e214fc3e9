/*
 * Renders a project budget approval form from a BudgetTableZero record: header fields, one row per
 * income item, and for each expense group a header plus one row per child, each row with a plan
 * amount, a share and an editable real amount. Real amounts drive the totals: allInValue holds the
 * income total and outChildAllMap holds each expense group's sum by finance_id. TextWatchers on
 * the edit fields shift these by the size of each edit and redraw the group total, total expense
 * and balance. Each edit field also goes into map, which initView hands to GlobalData.maps; the
 * constructor then replaces GlobalData.workerList.
 */
package com.solvinia.oa.costcontrol.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.oa.common.bean.Worker;
import com.solvinia.oa.costcontrol.GlobalData;
import com.solvinia.oa.costcontrol.Utils;
import com.solvinia.oa.costcontrol.activity.AppApproval;
import com.solvinia.oa.costcontrol.table.BudgetTableZero;
import com.solvinia.oa.costcontrol.table.FormsDone;
import com.solvinia.oa.costcontrol.table.InItem;
import com.solvinia.oa.costcontrol.table.One;
import com.solvinia.oa.costcontrol.table.OutItem;
import com.solvinia.oa.costcontrol.table.Three;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ProjectBudgetForm {

	// 上下文
	private Context context;
	// 视图生产类
	private LayoutInflater mInflater;

	// 标题
	private TextView titleNameTV;
	// 申请人
	private TextView appleNameTV;
	// 部门
	private TextView departmentTV;
	// 公司
	private TextView companyTV;
	// 项目名称
	private TextView projectNameTV;
	// 项目周期
	private TextView projectTimeTV;
	// 费用项目梗概
	private TextView groupMoneySchemeTV;

	private LinearLayout inLayout;

	private TextView itemAllTextView;

	private LinearLayout outLayout;

	TextView count;

	TextView outNameTextView;
	// 总支出
	private TextView overallExpense;
	// 总结余
	private TextView overallLeft;

	private LinearLayout view;

	/**
	 * Running income total of real amounts, each rounded to two decimals before adding;
	 * InEditTextChangeListener changes it on each edit, and both listeners divide by it.
	 */
	private double allInValue = 0;
	/**
	 * Maps finance_id to the sum of that group's child real amounts; two groups with the same
	 * finance_id share one entry, the later put winning.
	 */
	private Map<String, Double> outChildAllMap = new HashMap<String, Double>();
	TextView nameTV;
	TextView moneyTV;
	TextView prcentTV ;
	EditText realMoneyET;
	/**
	 * Holds "detail[n][extid]" to the row's sye_id and "detail[n][sy_real_quota]" to the EditText
	 * itself, so a reader of GlobalData.maps gets the field's text as it is at that moment.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	//保留两位小数
	DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	public ProjectBudgetForm() {

	}

	private One op;

	/**
	 * ob must be a BudgetTableZero; initView must run after op is set, since it builds all the
	 * state the listeners later read.
	 */
	public ProjectBudgetForm(Context context, LinearLayout view, Object ob) {

		this.context = context;
		this.view = view;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		op = ((BudgetTableZero) ob).ext;
		initView();

		List<Worker> list = new ArrayList<Worker>();
		list.add(GlobalData.getGlobalData().workerMap(op.fl_wid,
				op.fl_wid_name));
		if (op.formsdone_line != null && op.formsdone_line.size() > 0) {
			for (FormsDone f : op.formsdone_line) {
				list.add(GlobalData.getGlobalData().workerMap(f.fd_wid));
			}
		}
		// The worker list is the applicant followed by each formsdone_line worker, and it replaces
		// any list set by an earlier form.
		GlobalData.getGlobalData().workerList = list;

	}

	private void initView() {

		titleNameTV = (TextView) view
				.findViewById(R.id.budget_textView_formBrief_formTitle);
		titleNameTV.setText(op.fl_title);

		appleNameTV = (TextView) view.findViewById(R.id.budget_apple_name);
		appleNameTV.setText(op.fl_wid_name);

		departmentTV = (TextView) view
				.findViewById(R.id.budget_editText_formBrief_department);
		departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));

		companyTV = (TextView) view
				.findViewById(R.id.budget_editText_formBrief_branch);
		companyTV.setText(op.citycorp_name);

		projectNameTV = (TextView) view
				.findViewById(R.id.budget_editText_formBrief_projectName);
		projectNameTV.setText(op.project_name);

		projectTimeTV = (TextView) view
				.findViewById(R.id.budget_editText_formBrief_projectDuration);
		// The duration shows start and end joined by "至", for example "2020-01至2020-06".
		projectTimeTV.setText(op.project_start_time + "至" + op.project_end_time);

		groupMoneySchemeTV = (TextView) view
				.findViewById(R.id.budget_editText_formBrief_groupMoneyScheme);
		groupMoneySchemeTV.setText(op.project_remark);

		inLayout = (LinearLayout) view.findViewById(R.id.in_item_list);

		itemAllTextView = (TextView) view
				.findViewById(R.id.budgetDetail_textView_overallIncome);

		List<InItem> inItemList = op.detail.in;

		// Sums the income real amounts, as the rows show them, into allInValue, the running total
		// that the listeners later change. inAllValue below sums the plan amounts for the shares.
		// A null or empty sy_real_quota counts as 0, as on the expense rows.
		for (InItem io : inItemList) {
			allInValue = allInValue + Double.parseDouble(df.format(Utils.stringIsNullOrEmpty(io.sy_real_quota) ? 0.0 : Double.parseDouble(io.sy_real_quota)));
		}
		
		// Both maps use the row index as a string key, linking each row's plan amount to that
		// row's share TextView.
		Map<String, String> prcntMap = new HashMap<String, String>();
		Map<String,TextView> tvMap = new HashMap<String,TextView>();
		double inAllValue = 0;
		int num = 0;
		for (InItem item : inItemList) {
			LinearLayout view = (LinearLayout) mInflater.inflate(
					R.layout.oa_view_cost_item_three, null);
			// 第一个TV
			nameTV = (TextView) view
					.findViewById(R.id.item_three_name_tv);
			nameTV.setText(item.sy_finance_name);
			// 第二个TV
			moneyTV = (TextView) view
					.findViewById(R.id.item_three_money_tv);
			// Plan amounts are parsed with no null check, so a null or non-numeric sy_plan_quota
			// throws here.
			moneyTV.setText(df.format(Double.parseDouble(item.sy_plan_quota)));

			// 第三个TV
			prcentTV = (TextView) view
					.findViewById(R.id.item_three_precent_tv);
			prcntMap.put(num+"", item.sy_plan_quota);
			tvMap.put(num+"", prcentTV);
			// 第四个ET
			realMoneyET = (EditText) view
					.findViewById(R.id.item_three_real_et);
			realMoneyET.setText(df.format(Utils.stringIsNullOrEmpty(item.sy_real_quota) ? 0.0 : Double.parseDouble(item.sy_real_quota)));
			
			// 添加监听
			InEditTextChangeListener listener = new InEditTextChangeListener(
					Double.parseDouble(realMoneyET.getText().toString()));
			realMoneyET.addTextChangedListener(listener);
			
			
			inLayout.addView(view);

			// num numbers income rows from 0 and keeps counting through the expense rows, so each
			// row gets its own pair of keys.
			map.put("detail[" + num + "][extid]", item.sye_id);
			map.put("detail[" + num + "][sy_real_quota]", realMoneyET);
			// Income shares use plan amounts, while the income total shown uses real amounts.
			inAllValue = inAllValue + Double.parseDouble(item.sy_plan_quota);
			num++;
		}

		Set<Map.Entry<String, String>> sets = prcntMap.entrySet();
		for(Map.Entry<String, String> now:sets){
			Log.d("123456789", now.getKey() + ":" + now.getValue() + "\t");

			// 设置百分比
			if(inAllValue != 0){
				// Each share is plan × 100 / total plan: plans 300 and 700 give "30.00%" and
				// "70.00%"; a zero plan total shows "--" instead of dividing.
				tvMap.get(now.getKey()).setText(df.format((Double.parseDouble(now.getValue()) * 100) / inAllValue) + "%");
			}else{
				tvMap.get(now.getKey()).setText("--");
			}
		}
		
		// 设置整个的
		itemAllTextView.setText(df.format(allInValue));

		// 支出
		outLayout = (LinearLayout) view.findViewById(R.id.out_item_list);

		List<OutItem> out = op.detail.out;

		// 将第二级的TV赋值  key：finance_id   value：finance_id下面的所有 支出金额
		for (OutItem i : out) {
			double thrValueAll = 0;

			List<Three> thr = i.children;
			for(Three o : thr){
				double mayValue = 0.0;
				boolean useful = !Utils.stringIsNullOrEmpty(o.sy_real_quota);
				if(useful){
					// Each child is rounded to two decimals before summing, so the group total
					// equals the sum of the values its rows show.
					mayValue = Double.parseDouble(df.format(Double.parseDouble(o.sy_real_quota)));
				}else{
					mayValue = 0.0;
				}
				thrValueAll = thrValueAll + mayValue;
			}
			// The group sum is stored before any rows exist, so the group header and the listeners
			// can read it.
			outChildAllMap.put(i.finance_id, thrValueAll);
		}

		Map<String, String> btProcMap = new HashMap<String, String>();
		Map<String,TextView> btTvMap = new HashMap<String,TextView>();

		int outItemNum = 0;
		double outAll = 0;
		for (OutItem item : out) {
			LinearLayout view = (LinearLayout) mInflater.inflate(
					R.layout.oa_view_cost_item_two, null);

			outNameTextView = (TextView) view
					.findViewById(R.id.budgetDetail_textView_ads);

			outNameTextView.setText(item.finance_name);

			List<Three> thr = item.children;
			
			LinearLayout outContainAll = (LinearLayout) view.findViewById(R.id.item_contain_all);
			
			count = (TextView) view.findViewById(R.id.budgetDetail_textView_all);
			// The header of each group shows its real-amount sum from outChildAllMap, which the
			// group's listeners later update.
			count.setText(df.format(outChildAllMap.get(item.finance_id)));

			double outChildAll = 0;
			for (Three th : thr) {
				LinearLayout view1 = (LinearLayout) mInflater.inflate(
						R.layout.oa_view_cost_item_three, null);

				// 第一个
				nameTV = (TextView) view1
						.findViewById(R.id.item_three_name_tv);
				nameTV.setText(th.sy_finance_name);

				// 第二个
				moneyTV = (TextView) view1
						.findViewById(R.id.item_three_money_tv);
				moneyTV
						.setText(df.format(Double.parseDouble(th.sy_plan_quota)));

				// 第三个
				prcentTV = (TextView) view1
						.findViewById(R.id.item_three_precent_tv);
				// Expense shares use the real amount, with null or empty counted as "0", and are
				// keyed by outItemNum, which counts children across all groups.
				btProcMap.put(outItemNum + "", Utils.stringIsNullOrEmpty(th.sy_real_quota) ? "0" : th.sy_real_quota);
				btTvMap.put(outItemNum + "", prcentTV);

				// 第四个
				realMoneyET = (EditText) view1
						.findViewById(R.id.item_three_real_et);
				// A null or empty sy_real_quota counts as 0, as in the group sum above.
				realMoneyET.setText(df.format(Utils.stringIsNullOrEmpty(th.sy_real_quota) ? 0.0 : Double.parseDouble(th.sy_real_quota)));

				// Each child's listener gets the group's header TextView and finance_id; every
				// child in one group shares both, so an edit in any of them updates the same
				// total.
				OutEditTextChangeListener changeLsitener = 
						new OutEditTextChangeListener(
						Double.parseDouble(realMoneyET.getText().toString()), 
						outChildAllMap.get(item.finance_id),
						count,item.finance_id);
				
				realMoneyET.addTextChangedListener(changeLsitener);
				// 向布局添加控件
				outContainAll.addView(view1);
				
				//添加到Map中
				map.put("detail[" + num + "][extid]", th.sye_id);
				map.put("detail[" + num + "][sy_real_quota]", realMoneyET);
				
				num++;
				outItemNum++;
				outChildAll = outChildAll + Double.parseDouble(th.sy_plan_quota);
			}

			// outAll adds up the group real-amount sums, which makes it the total expense used for
			// the shares and overall figures.
			outAll = outAll + outChildAllMap.get(item.finance_id);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			outLayout.addView(view, params);
			
		}
		
		Set<Map.Entry<String, String>> sets1 = btProcMap.entrySet();
		for(Map.Entry<String, String> now:sets1){
			Log.d("123456789", now.getKey() + ":" + now.getValue() + "\t");

			// 设置百分比
			if(outAll != 0){
				// A child's share is its real amount × 100 / total expense: 50 of 400 gives
				// "12.50%"; a zero total shows "--".
				btTvMap.get(now.getKey()).setText(df.format((Double.parseDouble(now.getValue()) * 100) / outAll) + "%");
			}else{
				btTvMap.get(now.getKey()).setText("--");
			}
		}
		
		// 设置总支出
		overallExpense = (TextView) view
				.findViewById(R.id.budgetDetail_textView_overallExpense);
		// Total expense and balance are each shown as an amount plus a share of real income.
		// Income 1000 and expense 400 give "400.00    40.00%" and "600.00    60.00%".
		if(allInValue != 0){
			overallExpense.setText(df.format(outAll) + "    " + df.format((outAll / allInValue) * 100 ) + "%");
		}else{
			overallExpense.setText("--");
		}
		
		// 设置总结余
		overallLeft = (TextView) view
				.findViewById(R.id.budgetDetail_textView_overall);
		if(allInValue != 0){
			overallLeft.setText(df.format(allInValue-outAll) + "    " + df.format(((allInValue-outAll) / allInValue ) * 100 ) + "%");
		}else{
			overallLeft.setText("--");
		}
		// map, with its EditTexts, is handed over only once initView has added every row.
		GlobalData.getGlobalData().maps = map;

	}

	/**
	 * Watches one income field and keeps that field's last value; for each edit Android calls
	 * onTextChanged before afterTextChanged, so modifyValue already holds the new value when
	 * afterTextChanged applies it.
	 */
	class InEditTextChangeListener implements TextWatcher {
		private double initValue;
		private double modifyValue;
		private double difValue;

		public InEditTextChangeListener(double value) {
			this.initValue = value;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text counts as 0, and so does text that does not parse as a double, such
			// as "." or "-".
			if (s.toString().equals("")) {
				modifyValue = 0;
			} else {
				try {
					modifyValue = Double.parseDouble(s.toString());
				} catch (NumberFormatException e) {
					modifyValue = 0;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the change is added to the running total: a field going from 100.00 to 150 adds
			// 50 to allInValue, and initValue becomes 150 so the next edit is measured from there.
			difValue = modifyValue - initValue;
			initValue = modifyValue;
			allInValue = allInValue + difValue;
			itemAllTextView.setText(df.format(allInValue));

			// An income edit leaves expense unchanged, but the expense sum is read again because
			// both overall texts depend on allInValue.
			Set<String> set = outChildAllMap.keySet();
			Iterator<String> iter = set.iterator();
			double valueAll = 0;
			while (iter.hasNext()) {
				String iterKey = iter.next();
				valueAll += outChildAllMap.get(iterKey);
			}
			
			// A zero income total shows "--" for both figures instead of dividing by zero.
			if(allInValue == 0){
				overallExpense.setText("--");
				 overallLeft.setText("--");
			}else{
				// 设置总支出
				 overallExpense.setText(df.format(valueAll) + "    " + df.format(((valueAll) / allInValue) * 100 ) + "%");
				// 设置总结余
				 overallLeft.setText(df.format(allInValue-valueAll) + "    " + df.format(((allInValue - valueAll) / allInValue) * 100 ) + "%");
			}
			
		}

	}

	/**
	 * Watches one expense child field; it moves that child's group sum in outChildAllMap, redraws
	 * the group header and recomputes the overall expense and balance from all groups.
	 */
	class OutEditTextChangeListener implements TextWatcher {
		private double initValue;
		private double modifyValue;
		private double difValue;

		private double outChildAllValue;
		private TextView countInner;
		private String key;

		public OutEditTextChangeListener(double value, double valueAll,
				TextView countInner,String key) {
			this.initValue = value;
			this.outChildAllValue = valueAll;
			this.countInner = countInner;
			this.key = key;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.toString().equals("")) {
				modifyValue = 0;
			} else {
				try {
					modifyValue = Double.parseDouble(s.toString());
				} catch (NumberFormatException e) {
					modifyValue = 0;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// With a group sum of 400, a child going from 100 to 130 gives a difference of 30, so
			// the stored sum becomes 430 and the header shows "430.00".
			difValue = modifyValue - initValue;
			initValue = modifyValue;
			// The sum is read from the map, not from outChildAllValue, so edits already made in
			// sibling fields of the same group are kept.
			outChildAllValue = outChildAllMap.get(key) + difValue;
			
			outChildAllMap.put(key, outChildAllValue);
			
			countInner.setText(df.format(outChildAllValue));
			
			// Total expense is the sum over every group; the shares divide by allInValue, so an
			// expense edit moves expense and balance but not income.
			Set<String> set = outChildAllMap.keySet();
			Iterator<String> iter = set.iterator();
			
			double valueAll = 0;
			while (iter.hasNext()) {
				String iterKey = iter.next();
				valueAll += outChildAllMap.get(iterKey);
			}
			
			if(allInValue == 0){
				 overallExpense.setText("--");
				 overallLeft.setText("--");
			}else{
				// 设置总支出
				 overallExpense.setText(df.format(valueAll) + "    " + df.format(((valueAll) / allInValue) * 100 ) + "%");
				// 设置总结余
				 overallLeft.setText(df.format(allInValue-valueAll) + "    " + df.format(((allInValue - valueAll) / allInValue) * 100 ) + "%");
			}
		}

	}

}
