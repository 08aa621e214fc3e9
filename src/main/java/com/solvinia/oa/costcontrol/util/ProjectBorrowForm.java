/*
 * Fills an already-inflated borrow-request layout with the values of a ProBorrowTableEight record,
 * then publishes the workers tied to that record. The constructor keeps the record's ext part in
 * op. initView writes each field of op into its TextView. The constructor then builds a worker
 * list with the applicant first, followed by each formsdone_line worker in order, and puts it in
 * GlobalData.workerList in place of any earlier list.
 */
package com.solvinia.oa.costcontrol.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.oa.common.bean.Worker;
import com.solvinia.oa.costcontrol.GlobalData;
import com.solvinia.oa.costcontrol.activity.AppApproval;
import com.solvinia.oa.costcontrol.table.FormsDone;
import com.solvinia.oa.costcontrol.table.ProBorrowJsonTableEight;
import com.solvinia.oa.costcontrol.table.ProBorrowTableEight;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectBorrowForm {

	// 标题
	private TextView titleTV;
	// 申请人
	private TextView appleNameTV;
	private TextView departmentTV;
	// 公司
	private TextView companyTV;
	// 项目名称
	private TextView projectNameTV;
	// 类型
	private TextView projectKindTV;
	// 借款金额
	private TextView borrowAmountTV;
	// 还款时间
	private TextView returnDateTV;
	// 备注
	private TextView remarkTV;
	//小数点
	DecimalFormat df = new DecimalFormat("0.00");
	// 上下文
	private Context context;
	// 视图生产类
	private LayoutInflater mInflater;

	private LinearLayout view;

	public ProjectBorrowForm() {

	}

	private ProBorrowJsonTableEight op;

	/**
	 * ob must be a ProBorrowTableEight, or the cast throws ClassCastException; op must be set
	 * before initView, which reads every field from it.
	 */
	public ProjectBorrowForm(Context context, LinearLayout view, Object ob) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = view;

		op = ((ProBorrowTableEight) ob).ext;
		initView();
		List<Worker> list = new ArrayList<Worker>();
		// The applicant is built from both id and name, so it is always the first entry of the
		// worker list.
		list.add(GlobalData.getGlobalData().workerMap(op.fl_wid, op.fl_wid_name));
		// A null or empty formsdone_line leaves the applicant as the only worker.
		if (op.formsdone_line != null && op.formsdone_line.size() > 0) {
			for (FormsDone f : op.formsdone_line) {
				list.add(GlobalData.getGlobalData().workerMap(f.fd_wid));
			}
		}
		GlobalData.getGlobalData().workerList = list;
	}

	private void initView() {

		titleTV = (TextView) view
				.findViewById(R.id.borrow_textView_formBrief_formTitle);
		titleTV.setText(op.fl_title);
		appleNameTV = (TextView) view.findViewById(R.id.borrow_name);
		appleNameTV.setText(op.fl_wid_name);
		departmentTV = (TextView) view
				.findViewById(R.id.borrow_editText_formBrief_department);
		departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));
		companyTV = (TextView) view
				.findViewById(R.id.borrow_editText_formBrief_branch);
		companyTV.setText(op.citycorp_name);
		projectNameTV = (TextView) view
				.findViewById(R.id.borrow_editText_formBrief_projectName);
		projectNameTV.setText(op.project_name);
		projectKindTV = (TextView) view
				.findViewById(R.id.borrow_editText_formBrief_type);
		// The type shows the parent finance name and the finance name joined by a hyphen, such as
		// "Travel-Hotel".
		projectKindTV.setText(op.finance_upname + "-"+ op.finance_name);

		// 金额
		borrowAmountTV = (TextView) view
				.findViewById(R.id.borrow_textView_borrowAmount);
		// lend_amount is text; a null or non-numeric value makes parseDouble throw, and then the
		// return date and remark are never filled.
		borrowAmountTV
				.setText(df.format(Double.parseDouble(op.lend_amount)));

		// 时间
		returnDateTV = (TextView) view
				.findViewById(R.id.borrow_textView_returnDate);
		returnDateTV.setText(op.payback_day);

		// 备注
		remarkTV = (TextView) view.findViewById(R.id.borrow_textView_note);
		remarkTV.setText(op.reason);
	}

}
