/*
 * Shows an approval record with one editable approved amount per detail row, keeping a running
 * total and a percentage of the finance quota current as amounts change. The constructor unwraps
 * the ext payload and runs initView, which stores the record id in GlobalData, fills the header,
 * sums the rounded row amounts, builds one row per item with an EditTextChangeListener on its
 * amount field, and computes the percentage. Row ids and live amount fields go to GlobalData.maps
 * and the approval workers to GlobalData.workerList. The watchers update the shared all,
 * overAllMoney and prencentTV after each edit.
 */
package com.solvinia.oa.costcontrol.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.oa.common.bean.Worker;
import com.solvinia.oa.costcontrol.GlobalData;
import com.solvinia.oa.costcontrol.activity.AppApproval;
import com.solvinia.oa.costcontrol.table.FormsDone;
import com.solvinia.oa.costcontrol.table.QingkuangItemSeven;
import com.solvinia.oa.costcontrol.table.QingkuangJsonTableSeven;
import com.solvinia.oa.costcontrol.table.QingkuangTableSeven;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProjectQingkuanForm {
	
	private LayoutInflater mInflater;
	private QingkuangJsonTableSeven op;
	private LinearLayout view;
	private Context context;

	private TextView titleTV;
	private TextView appleNameTV;
	private TextView departmentTV;
	private TextView companyTV;
	private TextView projectNameTV;
	private TextView projectKindTV;
	
	private TextView overAllMoney;
	private TextView prencentTV;
	private TextView nameTV;
	private TextView moneyTV;
	private EditText doubleCheck;
	private TextView remarkTV;
	
	/**
	 * Running total of the rows' sp_amount values, seeded in initView and then shifted by each
	 * watcher's differences.
	 */
	private double all = 0.00;
	private Map<String, Object> map = new HashMap<String, Object>();
	DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	
	public ProjectQingkuanForm() {
		super();
	}

	public ProjectQingkuanForm(Context context2, LinearLayout view2,
			Object qingkuangTableSeven) {
		super();
		this.context = context2;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = view2;
		// A non-QingkuangTableSeven argument makes this cast throw; op must be set before initView
		// reads it.
		this.op = ((QingkuangTableSeven) qingkuangTableSeven).ext;
		initView();
		List<Worker> list = new ArrayList();
		// The initiator comes first, then one entry per formsdone_line record in order; the list
		// replaces the shared one in GlobalData.
		list.add(GlobalData.getGlobalData().workerMap(op.fl_wid,
				op.fl_wid_name));
		if (op.formsdone_line != null && op.formsdone_line.size() > 0) {
			for (FormsDone form : op.formsdone_line) {
				list.add(GlobalData.getGlobalData().workerMap(form.fd_wid));
			}
		}
		GlobalData.getGlobalData().workerList = list;
	}
	
	private void initView() {
		// The record id is put on the shared GlobalData before any view is filled.
		GlobalData.getGlobalData().fl_id = op.fl_id;
		titleTV = (TextView) view.findViewById(R.id.qingkuangdang_textView_formBrief_formTitle);
		titleTV.setText(op.fl_title);
		appleNameTV = (TextView) view.findViewById(R.id.qingkuangdang_name);
		appleNameTV.setText(op.fl_wid_name);
		departmentTV = (TextView) view.findViewById(R.id.qingkuangdang_editText_formBrief_department);
		departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));
		companyTV = (TextView) view.findViewById(R.id.qingkuangdang_editText_formBrief_branch);
		companyTV.setText(op.citycorp_name);
		projectNameTV = (TextView) view.findViewById(R.id.qingkuangdang_editText_formBrief_projectName);
		projectNameTV.setText(op.project_name);
		projectKindTV = (TextView) view.findViewById(R.id.qingkuangdang_editText_formBrief_type);
		projectKindTV.setText(op.finance_upname +"-"+op.finance_name);
		//item内容
		if(op != null && op.detail!= null){
			for (QingkuangItemSeven items : op.detail) {
				// Rounded to two decimals before adding, so the total matches the formatted values
				// the fields show.
				all += Double.parseDouble(df.format(Double.parseDouble(items.sp_amount)));				
			}
		}
		LinearLayout itemLay = (LinearLayout) view.findViewById(R.id.qingkuangdang_layout_itemContanter);
		
		if(op != null && op.detail!= null){
			int i =0;
			for (QingkuangItemSeven itme : op.detail) {
				String id =itme.id;
				LinearLayout UserItem = (LinearLayout) mInflater.inflate(
						R.layout.oa_view_cost_form_project_qingkuangdang_detail_item,
						null);
				UserItem.setTag("");
				itemLay.addView(UserItem);  
				
				nameTV = (TextView) UserItem.findViewById(R.id.qingkuangdang_textView_itemName);
				// Row views are reassigned each pass; after the loop these fields refer to the
				// last row.
				nameTV.setText(itme.charge_name);
				moneyTV = (TextView) UserItem.findViewById(R.id.qingkuangdang_textView_replyItemBody);
				moneyTV.setText(df.format(Double.parseDouble(itme.applying_amount)));
				doubleCheck  = (EditText) UserItem.findViewById(R.id.qingkuangdang_textView_replyItemName);
				doubleCheck.setText(id);
				// Both setText calls come before the watcher is attached, so neither changes all;
				// the field ends up showing the formatted sp_amount.
				doubleCheck.setText(df.format(Double.parseDouble(itme.sp_amount)));
				
				// Seeded with the same rounded value that was added to all.
				ProjectQingkuanForm.EditTextChangeListener listener =new ProjectQingkuanForm.EditTextChangeListener(Double.parseDouble
						(doubleCheck.getText().toString()));
				doubleCheck.addTextChangedListener(listener);
				// Row i yields detail[i][extid] with the item id and detail[i][sp_amount] with the
				// EditText itself, so the amount read later is whatever the field holds then.
				map.put("detail["+i+"][extid]", itme.id);
				map.put("detail["+i+"][sp_amount]", doubleCheck);
				i++;
			}
			GlobalData.getGlobalData().maps = map;
		}
		overAllMoney = (TextView) view.findViewById(R.id.qingkuangdang_textView_overall);
		overAllMoney.setText(df.format(all));
		prencentTV = (TextView) view.findViewById(R.id.qingkuangdang_textView_percentage);
		// Percentage is (finance_amount + all) / finance_quota × 100, shown with two decimals.
		// Example: amount 3000, total 1000 and quota 8000 give 4000 / 8000 × 100 = 50.00%. A quota
		// of 0 shows -- instead of dividing.
		if(Double.parseDouble(op.finance_quota) != 0){
			prencentTV.setText(df.format((Double.parseDouble(op.finance_amount)+all)/Double.parseDouble(op.finance_quota)*100) +"%");
		}else {
			prencentTV.setText("--");
		}
		remarkTV = (TextView) view.findViewById(R.id.qingkuangdang_textView_note);
		remarkTV.setText(op.remark);
	}
	

	class EditTextChangeListener implements TextWatcher {

		
		// 修改前的值
		private double initValue;
		// 修改后的值
		private double modifyValue;
		// 两次修改的差异
		private double difValue;
		public EditTextChangeListener(double initValue) {
			super();
			this.initValue = initValue;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty or non-numeric text (such as a lone "." or "-") counts as 0.
			if(s.toString().equals("")){
				this.modifyValue = 0;
			}else{
				try {
					this.modifyValue = Double.parseDouble(s.toString());
				} catch (NumberFormatException e) {
					this.modifyValue = 0;
				}
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the change since the value last counted goes into all; e.g. 200.00 edited to
			// 150 lowers all by 50 and sets initValue to 150.
			difValue = modifyValue - initValue;
			initValue = modifyValue;
			all = all + difValue;
			overAllMoney.setText(df.format(all));
			// Recomputes the percentage from the new total by the same formula as initView, so
			// total and percentage agree after each edit.
			if(Double.parseDouble(op.finance_quota) != 0){
				prencentTV.setText(df.format((Double.parseDouble(op.finance_amount) + all) / Double.parseDouble(op.finance_quota) * 100)
						+"%");
			}else {
				prencentTV.setText("--");
		}
		}
	}
}
