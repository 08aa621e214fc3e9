/*
 * Shows a project-income approval record whose detail rows each carry an editable amount, and
 * keeps a running total of those amounts current as they are edited. The constructor unwraps the
 * ext payload and runs initView, which fills the header, sums the rounded row amounts into all,
 * inflates one row per detail item and attaches a focus listener and an EditTextChangeListener to
 * each row's amount field. Each row's id and live EditText are published through GlobalData.maps,
 * and the approval workers through GlobalData.workerList. The watchers share the all field and the
 * overAllMoney view with initView.
 */
package com.solvinia.oa.costcontrol.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.oa.common.bean.Worker;
import com.solvinia.oa.costcontrol.GlobalData;
import com.solvinia.oa.costcontrol.activity.AppApproval;
import com.solvinia.oa.costcontrol.table.FormsDone;
import com.solvinia.oa.costcontrol.table.ProIncomeItemOne;
import com.solvinia.oa.costcontrol.table.ProIncomeJsonTableOne;
import com.solvinia.oa.costcontrol.table.ProIncomeTableOne;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProjectIncomeForm {

	private LayoutInflater mInflater;
	private ProIncomeJsonTableOne op;
	private LinearLayout view;
	private Context context;

	private TextView tiTextView;
	private TextView appleNameTV;
	private TextView departmentTV;
	private TextView companyTV;
	private TextView projectNameTV;

	/**
	 * Running total of the row amounts; initView seeds it, and each row's EditTextChangeListener
	 * then shifts it by differences.
	 */
	private double all=0.00;
	private TextView overAllMoney;
	private TextView NameTV;
	private TextView receiptTV;
	private TextView posNumTV;
	private TextView cardMonryTV;
	private TextView cashTV;
	private TextView confirmMoneyTV;
	private EditText doubleCheck;
	
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Locale.US fixes the decimal separator to a dot, so text produced here can be fed back into
	 * Double.parseDouble.
	 */
	DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	
	public ProjectIncomeForm() {
		super();
	}

	public ProjectIncomeForm(Context context2, LinearLayout view2,
			Object incomeTableOne) {

		super();
		this.context = context2;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = view2;
		// A non-ProIncomeTableOne argument makes this cast throw; op must be set before initView
		// reads it.
		this.op = ((ProIncomeTableOne) incomeTableOne).ext;
		initView();
		List<Worker> list = new ArrayList();
		// The initiator comes first, then one entry per formsdone_line record in order; the
		// finished list replaces the shared one in GlobalData.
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
		tiTextView = (TextView) view
				.findViewById(R.id.projectIncome_textView_formBrief_formTitle);
		tiTextView.setText(op.fl_title);
		appleNameTV = (TextView) view.findViewById(R.id.projectIncome_appleName);
		appleNameTV.setText(op.fl_wid_name);
		departmentTV = (TextView) view
				.findViewById(R.id.projectIncome_editText_formBrief_department);
		departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));
		companyTV = (TextView) view
				.findViewById(R.id.projectIncome_editText_formBrief_branch);
		companyTV.setText(op.citycorp_name);
		projectNameTV = (TextView) view
				.findViewById(R.id.projectIncome_editText_formBrief_projectName);
		projectNameTV.setText(op.project_name);
		LinearLayout itemLay = (LinearLayout) view.findViewById(R.id.projectIncomeDetail_layout_itemContanter);
		//item内容
		if(op != null && op.detail!= null){
			for (ProIncomeItemOne items : op.detail) {
				// Each amount is rounded to two decimals before being added, so the starting total
				// equals the sum of the values the fields show: 10.456 and 5.004 add as 10.46 plus
				// 5.00, giving 15.46.
				all += Double.parseDouble(df.format(Double.parseDouble(items.cwhd_amount)));
			}
		}
		if(op != null && op.detail!= null){
			int i =0;
			for (ProIncomeItemOne itme : op.detail) {
				String id =itme.id;
				// Rows are inflated without a parent and added to the container right after.
				LinearLayout UserItem = (LinearLayout) mInflater.inflate(
						R.layout.oa_view_cost_form_project_income_detail_item,
						null);
				UserItem.setTag("");
				itemLay.addView(UserItem);  
				
				// These row view fields are reassigned on every pass, so after the loop they point
				// at the last row's views.
				NameTV = (TextView) UserItem.findViewById(R.id.projectInComeDetailItem_textView_title);
				NameTV.setText(itme.client_name);
				receiptTV = (TextView) UserItem.findViewById(R.id.projectInComeDetailItem_textView_receiptNum);
				receiptTV.setText(itme.receipt_no);
				posNumTV = (TextView) UserItem.findViewById(R.id.projectInComeDetailItem_textView_posNum);
				posNumTV.setText(itme.poss_no);
				cardMonryTV = (TextView) UserItem.findViewById(R.id.projectInComeDetailItem_textView_cardMoney);
				cardMonryTV.setText(df.format(Double.parseDouble(itme.card_charge_amount)));
				cashTV = (TextView) UserItem.findViewById(R.id.projectInComeDetailItem_textView_cash);
				cashTV.setText(df.format(Double.parseDouble(itme.cash_amount)));
				confirmMoneyTV = (TextView) UserItem.findViewById(R.id.projectInComeDetailItem_textView_confirmMoney);
				confirmMoneyTV.setText(df.format(Double.parseDouble(itme.confirmed_amount)));
				doubleCheck = (EditText) UserItem.findViewById(R.id.projectInComeDetailItem_textView_doubleCheck);
				// The amount is set before any watcher is attached, so this setText leaves all
				// unchanged.
				doubleCheck.setText(df.format(Double.parseDouble(itme.cwhd_amount)));
				// On focus gain a "0.00" field is cleared for typing; losing focus with the field
				// empty puts back initStr. Each setText here also fires the row's TextWatcher, so clearing
				// takes that row out of the total until text returns.
				doubleCheck.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					String initStr = doubleCheck.getText().toString();

					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						// act on the field this listener belongs to, not the last one created
						EditText editText = (EditText) arg0;
						if(arg1 && editText.getText().toString().equals("0.00")){
							editText.setText("");
						}else if(!arg1 && editText.getText().toString().equals("")){
							editText.setText(initStr);
						}
					}
				});
				// The watcher starts from the field's formatted value, the same rounded number
				// already counted in all, so its first difference is measured from what the total
				// includes.
				ProjectIncomeForm.EditTextChangeListener listener =new ProjectIncomeForm.EditTextChangeListener(Double.parseDouble
						(doubleCheck.getText().toString()));
				doubleCheck.addTextChangedListener(listener);
				// Keys are indexed by row position: row 0 yields detail[0][extid] and
				// detail[0][cwhd_amount]. The amount entry holds the EditText itself, so whoever
				// reads the map later gets the text current at that time.
				map.put("detail["+i+"][extid]", itme.id);
				map.put("detail["+i+"][cwhd_amount]", doubleCheck);
				i++;
			}
			// The map is published only when detail is non-null; otherwise GlobalData.maps keeps
			// its previous value.
			GlobalData.getGlobalData().maps = map;
		}
		// overAllMoney is assigned after the watchers are added; they write to it only on later
		// edits, by which time it is set.
		overAllMoney = (TextView) view.findViewById(R.id.projectIncomeDetail_textView_overall);
		overAllMoney.setText(df.format(all));
	}
	/**
	 * Keeps one field's share of all in step with its text; initValue holds the value last counted
	 * for that field.
	 */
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
			// Empty text counts as 0; other non-numeric text, such as "." alone, also counts
			// as 0.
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
			// Only the change since the last counted value is applied. Example: a field at 10.00
			// edited to 12.5 gives a difference of 2.5, all rises by 2.5 and initValue becomes
			// 12.5; clearing the field afterwards subtracts 12.5.
			difValue = modifyValue - initValue;
			initValue = modifyValue;
			all = all + difValue;
			overAllMoney.setText(df.format(all));
		}
	}
}
