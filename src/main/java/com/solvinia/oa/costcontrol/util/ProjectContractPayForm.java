/*
 * Fills an already inflated contract-payment approval layout with the values of one record and
 * registers the workers who took part in its approval. The constructor unwraps the record's ext
 * payload, has initView copy each value into the TextView found by its resource id, then builds a
 * worker list and stores it on the shared GlobalData singleton, replacing whatever list was there.
 * Every field on this form is display-only; no listeners are attached.
 */
package com.solvinia.oa.costcontrol.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.oa.common.bean.Worker;
import com.solvinia.oa.costcontrol.GlobalData;
import com.solvinia.oa.costcontrol.activity.AppApproval;
import com.solvinia.oa.costcontrol.table.CasePayJsonTableSix;
import com.solvinia.oa.costcontrol.table.CasePayTableSix;
import com.solvinia.oa.costcontrol.table.FormsDone;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectContractPayForm {

	private LayoutInflater mInflater;
	private CasePayJsonTableSix op;
	private LinearLayout view;
	private Context context;

	private TextView titleTV;
	private TextView appleNameTV;
	private TextView departmentTV;
	private TextView companyTV;
	private TextView projectNameTV;
	private TextView projectKindTV;

	private TextView contractNameTV;
	private TextView contractNumTV;
	private TextView contractAllMoneyTV;
	private TextView theirCompanyTV;
	private TextView contractDurationTV;
	private TextView contractFaSongTV;
	private TextView payThisTV;
	private TextView cardBankTV;
	private TextView cardNumTV;
	private TextView statusTV;
	private TextView remarkTV;

	private Map<String, EditText> map = new HashMap<String, EditText>();
	DecimalFormat df = new DecimalFormat("0.00");

	public ProjectContractPayForm() {
		super();
	}

	/**
	 * The third argument must be a CasePayTableSix, or the cast throws ClassCastException. op is
	 * assigned before initView because every line there reads it.
	 */
	public ProjectContractPayForm(Context context2, 
			LinearLayout view2, Object casePayJsonTableSix) {
		super();
		this.context = context2;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = view2;
		this.op =((CasePayTableSix)casePayJsonTableSix).ext;
		initView();
		List<Worker> list = new ArrayList();

		// The record's initiator goes first, built from both id and name, followed by one entry
		// per formsdone_line record in list order; a null or empty formsdone_line leaves the
		// initiator as the only entry.
		list.add(GlobalData.getGlobalData().workerMap(op.fl_wid,op.fl_wid_name));
		if (op.formsdone_line != null && op.formsdone_line.size() > 0) {
			for (FormsDone form : op.formsdone_line) {
				list.add(GlobalData.getGlobalData().workerMap(form.fd_wid));
			}
		}
		// Replacing the shared list means the most recently constructed form decides which workers
		// GlobalData holds.
		GlobalData.getGlobalData().workerList=list;
	}
	
	private void initView() {
		titleTV = (TextView) view.findViewById(R.id.contractPay_textView_formBrief_formTitle);
		titleTV.setText(op.fl_title);
		
		appleNameTV = (TextView) view.findViewById(R.id.contractPay_name);
		appleNameTV.setText(op.fl_wid_name);
		
		departmentTV = (TextView) view.findViewById(R.id.contractPay_editText_formBrief_department);
		// The department id is shown as the text AppApproval.getDept returns for it, not as the
		// raw id.
		departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));
		companyTV = (TextView) view.findViewById(R.id.contractPay_editText_formBrief_branch);
		companyTV.setText(op.citycorp_name);
		projectNameTV = (TextView) view.findViewById(R.id.contractPay_editText_formBrief_projectName);
		projectNameTV.setText(op.project_name);
		projectKindTV = (TextView) view.findViewById(R.id.contractPay_editText_formBrief_type);
		// Parent and child finance category names are joined by a hyphen, e.g. Costs and Labour
		// show as Costs-Labour.
		projectKindTV.setText(op.finance_upname+"-"+op.finance_name);
		
		//合同信息详情
		contractNameTV = (TextView) view.findViewById(R.id.contractPay_textView_contractName);
		contractNameTV.setText(op.contract_name);
		contractNumTV = (TextView) view.findViewById(R.id.contractPay_textView_contractNum);
		contractNumTV.setText(op.contract_no);
		contractAllMoneyTV = (TextView) view.findViewById(R.id.contractPay_textView_contractOverallMoney);
		// Amounts arrive as strings; each is parsed and formatted to exactly two decimals, so 1500
		// shows as 1500.00 and 12.3 as 12.30. A null or non-numeric string makes parseDouble
		// throw, and the constructor fails with it. This df uses the default locale's symbols, so
		// the decimal separator follows the device.
		contractAllMoneyTV.setText(df.format(Double.parseDouble(op.contract_amount)));
		theirCompanyTV = (TextView) view.findViewById(R.id.contractPay_textView_theirCompany);
		theirCompanyTV.setText(op.payee_name);
		contractDurationTV = (TextView) view.findViewById(R.id.contractPay_textView_contractDuration);
		// Start and end times are shown as one text, joined by a fixed separator character.
		contractDurationTV.setText(op.contract_start_time+"至"+op.contract_end_time);
		contractFaSongTV = (TextView) view.findViewById(R.id.contractPay_textView_contractFasonghe);
		contractFaSongTV.setText(df.format(Double.parseDouble(op.contract_actual_amount)));
		payThisTV = (TextView) view.findViewById(R.id.contractPay_textView_paymentThisTime);
		payThisTV.setText(df.format(Double.parseDouble(op.payable_amount)));
		cardBankTV = (TextView) view.findViewById(R.id.contractPay_textView_issueBankTime);
		cardBankTV.setText(op.bank_name);
		cardNumTV = (TextView) view.findViewById(R.id.contractPay_textView_bankAccountTime);
		cardNumTV.setText(op.bank_account);
		statusTV = (TextView) view.findViewById(R.id.contractPay_textView_contractState);
		// is_payoff equal to 1 selects the first label; any other value, including 0, selects the
		// second.
		statusTV.setText(op.is_payoff==1?"结清":"未结清");
		remarkTV = (TextView) view.findViewById(R.id.contractPay_textView_note);
		remarkTV.setText(op.remark);
	}
	
	
}
