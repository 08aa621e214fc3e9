/*
 * Fills the contract-check approval layout from a ContractTableFive record: the header, the
 * contract fields, a payment-type label and one inflated row per payment plan item, numbered in
 * order. After initView, the constructor replaces GlobalData.workerList with the applicant
 * followed by each formsdone_line worker, in the same way as the other approval forms.
 */
package com.solvinia.oa.costcontrol.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.oa.common.bean.Worker;
import com.solvinia.oa.costcontrol.GlobalData;
import com.solvinia.oa.costcontrol.Utils;
import com.solvinia.oa.costcontrol.activity.AppApproval;
import com.solvinia.oa.costcontrol.table.ContractItemFive;
import com.solvinia.oa.costcontrol.table.ContractJsonTableFive;
import com.solvinia.oa.costcontrol.table.ContractTableFive;
import com.solvinia.oa.costcontrol.table.FormsDone;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectContractCheckForm {

	// 标题
	private TextView titleTV;
	// 申请人
	private TextView appleNameTV;
	// 部门
	private TextView departmentTV;
	// 公司
	private TextView companyTV;
	// 项目名称
	private TextView projectNameTV;
	// 类型
	private TextView projectKindTV;
	// 合同名称
	private TextView contractNameTV;
	// 合同编号
	private TextView contractNumTV;
	// 合同总金额
	private TextView contractAllMoneyTV;
	// 对方财务公司
	private TextView theirCompanyTV;
	// 合同周期
	private TextView contractDurationTV;
	// 合同梗概
	private TextView contractAbstTV;
	// 付款方式
	private TextView paymentKindTV;
	// 付款明细
	private TextView codeTV;
	private TextView timeTV;
	private TextView moneyTV;
	private Map<String, EditText> map = new HashMap<String, EditText>();

	/**
	 * Two-decimal formatter using the default locale's symbols, so "25000" shows as "25000.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	// 上下文
	private Context context;
	// 视图生产类
	private LayoutInflater mInflater;

	private LinearLayout view;

	public ProjectContractCheckForm() {

	}

	private ContractJsonTableFive op;

	/**
	 * ob must be a ContractTableFive, or the cast throws; op is set before initView, which reads
	 * every field from it.
	 */
	public ProjectContractCheckForm(Context context, LinearLayout view,
			Object ob) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = view;

		op = ((ContractTableFive) ob).ext;
		initView();
		List<Worker> list = new ArrayList<Worker>();
		list.add(GlobalData.getGlobalData().workerMap(op.fl_wid,
				op.fl_wid_name));
		if (op.formsdone_line != null && op.formsdone_line.size() > 0) {
			for (FormsDone f : op.formsdone_line) {
				list.add(GlobalData.getGlobalData().workerMap(f.fd_wid));
			}
		}
		// This list replaces any worker list set by an earlier form.
		GlobalData.getGlobalData().workerList = list;
	}

	private void initView() {
		// 标题
		if (op != null) {
			titleTV = (TextView) view
					.findViewById(R.id.contractCheck_textView_formBrief_formTitle);
			titleTV.setText(op.fl_title);

			appleNameTV = (TextView) view.findViewById(R.id.contractCheck_name);
			appleNameTV.setText(op.fl_wid_name);
			departmentTV = (TextView) view
					.findViewById(R.id.contractCheck_editText_formBrief_department);
			departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));

			companyTV = (TextView) view
					.findViewById(R.id.contractCheck_editText_formBrief_branch);
			companyTV.setText(op.citycorp_name);

			projectNameTV = (TextView) view
					.findViewById(R.id.contractCheck_editText_formBrief_projectName);
			projectNameTV.setText(op.project_name);

			projectKindTV = (TextView) view
					.findViewById(R.id.contractCheck_editText_formBrief_type);
			projectKindTV.setText(op.finance_upname + "-" + op.finance_name);

			contractNameTV = (TextView) view
					.findViewById(R.id.contractCheck_textView_contractName);
			contractNameTV.setText(op.contract_name);

			contractNumTV = (TextView) view
					.findViewById(R.id.contractCheck_textView_contractNum);
			contractNumTV.setText(op.contract_no);

			contractAllMoneyTV = (TextView) view
					.findViewById(R.id.contractCheck_textView_contractOverallMoney);
			if (op != null) {
				// A null contract_amount leaves the total field as the layout had it; non-numeric
				// text still makes parseDouble throw.
				if (op.contract_amount != null) {
					contractAllMoneyTV.setText(df.format(Double
							.parseDouble(op.contract_amount)));
				}
			}

			theirCompanyTV = (TextView) view
					.findViewById(R.id.contractCheck_textView_theirCompany);
			theirCompanyTV.setText(op.contractor_name);

			contractDurationTV = (TextView) view
					.findViewById(R.id.contractCheck_textView_contractDuration);
			// The contract period shows start and end joined by "至".
			contractDurationTV.setText(op.contract_start_time + "至"
					+ op.contract_end_time);

			contractAbstTV = (TextView) view
					.findViewById(R.id.contractCheck_textView_contractAbst);
			contractAbstTV.setText(op.contract_summary);

			paymentKindTV = (TextView) view
					.findViewById(R.id.contractCheck_textView_payment);
			// payment_lot 1 shows "一次付款" (single payment) and 2 shows "多次付款" (multiple payments);
			// null, empty, 0 or any other integer shows "未知"; text that is not an integer makes
			// Integer.parseInt throw.
			if (Utils.stringIsNullOrEmpty(op.payment_lot)) {
				paymentKindTV.setText("未知");
			} else if (Integer.parseInt(String.valueOf(op.payment_lot)) == 0) {
				paymentKindTV.setText("未知");
			} else if (Integer.parseInt(String.valueOf(op.payment_lot)) == 1) {
				paymentKindTV.setText("一次付款");
			} else if (Integer.parseInt(String.valueOf(op.payment_lot)) == 2) {
				paymentKindTV.setText("多次付款");
			} else {
				paymentKindTV.setText("未知");
			}

			// 加载付款计划的明细
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.contractCheck_layout_paymentTimes);

			// A null detail list adds no payment rows.
			if (op.detail != null) {
				// 此为 第几次付款
				int paymentTimes = 0;
				for (ContractItemFive tempCon : op.detail) {
					/****************加载视图*************************/
					paymentTimes++;
					String id = tempCon.id;
					LinearLayout inflaterView = (LinearLayout) mInflater
							.inflate(
									R.layout.oa_view_cost_form_project_contract_check_part_detail_item,
									null);
					inflaterView.setTag("");
					/****************设置值**************************/
					layout.addView(inflaterView);

					// codeTV, timeTV and moneyTV are set again on every pass, so after the loop
					// they point to the last row's views.
					codeTV = (TextView) inflaterView
							.findViewById(R.id.contractCheck_textView_itemCode);
					codeTV.setText("第" + paymentTimes + "次");
					// 从后台传的字段中接受
					timeTV = (TextView) inflaterView
							.findViewById(R.id.contractCheck_textView_itemTime);
					timeTV.setText(tempCon.payment_time);

					moneyTV = (TextView) inflaterView
							.findViewById(R.id.contractCheck_textView_replyItemBody);
					// payment_amount is parsed with no null check; null or non-numeric text throws
					// and stops the rows that follow.
					moneyTV.setText(df.format(Double
							.parseDouble(tempCon.payment_amount)));
				}
			}

		}
	}
}
