/*
 * Fills a project reimbursement approval form from the ext payload of a ProReimbersementTableFour.
 * initView writes the header fields and inflates one row per detail item with an editable
 * sp_amount. It also shows the total and the share of the finance quota used. The constructor then
 * publishes the submitter plus each formsdone_line worker to GlobalData.workerList. Each row's
 * EditTextChangeListener adds the change in its value to the shared field all and recomputes both
 * the total and the percentage, while the row EditTexts are exposed through GlobalData.maps under
 * indexed detail keys.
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
import com.solvinia.oa.costcontrol.table.ProReimbersementItemFour;
import com.solvinia.oa.costcontrol.table.ProReimbersementJsonTableFour;
import com.solvinia.oa.costcontrol.table.ProReimbersementTableFour;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProjectReimbersementForm {

	private TextView titleTV;
	private TextView appleNameTV;
	private TextView departmentTV;
	private TextView companyTV;
	private TextView projectNameTV;
	private TextView projectKindTV;

	private ProReimbersementJsonTableFour op;

	/**
	 * Running total of the rows' sp_amount values, shared by every row listener and used in the
	 * quota percentage.
	 */
	private double all = 0;

	private LayoutInflater mInflater;

	private Context context;
	private LinearLayout view;
	/**
	 * Keys follow detail[i][extid] and detail[i][sp_amount], with i the row position from 0; the
	 * values are the item id string and that row's EditText.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	
	public ProjectReimbersementForm() {
	}

	public ProjectReimbersementForm(Context context, LinearLayout view,
			Object object) {

		this.context = context;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.view = view;

		// Throws ClassCastException if object is not a ProReimbersementTableFour; op must be set
		// before initView reads it.
		op = ((ProReimbersementTableFour) object).ext;

		initView();
		// The submitter comes first, then each formsdone_line worker in list order; this list
		// replaces GlobalData.workerList outright.
		List<Worker> list = new ArrayList<Worker>();
		list.add(GlobalData.getGlobalData().workerMap(op.fl_wid, op.fl_wid_name));
		if (op.formsdone_line != null && op.formsdone_line.size()>0) {				
			for (FormsDone fm : op.formsdone_line) {
				list.add(GlobalData.getGlobalData().workerMap(fm.fd_wid));
			}
		}		
		GlobalData.getGlobalData().workerList = list;
	}

	private void initView() {

		titleTV = (TextView) view
				.findViewById(R.id.reimbersement_textView_formBrief_formTitle);
		titleTV.setText(op.fl_title);
		appleNameTV = (TextView) view.findViewById(R.id.reimbersement_name);
		appleNameTV.setText(op.fl_wid_name);
		departmentTV = (TextView) view
				.findViewById(R.id.reimbersement_editText_formBrief_department);
		departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));
		companyTV = (TextView) view
				.findViewById(R.id.reimbersement_editText_formBrief_branch);
		companyTV.setText(op.citycorp_name);
		projectNameTV = (TextView) view
				.findViewById(R.id.reimbersement_editText_formBrief_projectName);
		projectNameTV.setText(op.project_name);
		projectKindTV = (TextView) view
				.findViewById(R.id.reimbersement_editText_formBrief_type);
		// Shows the parent finance name and the finance name joined by a hyphen.
		projectKindTV.setText(op.finance_upname + "-" + op.finance_name);

		if (op != null && op.detail != null) {

			for (ProReimbersementItemFour prit : op.detail) {

				// The starting total is the sum of the two-decimal sp_amount values the rows show.
				all += Double.parseDouble(df.format(Double.parseDouble(prit.sp_amount)));
			}
		}

		// 详细
		LinearLayout itemContanter = (LinearLayout) view
				.findViewById(R.id.reimbersement_layout_itemContanter);

		if (op != null && op.detail != null) {
			int i=0;
			for (ProReimbersementItemFour prit : op.detail) {

				String id = prit.id;
				LinearLayout item = (LinearLayout) mInflater.inflate(
						R.layout.oa_view_cost_form_project_reimbersement_detail_item,
						null);
				item.setTag("");
				itemContanter.addView(item);

				nameTV = (TextView) item
						.findViewById(R.id.reimbersement_textView_itemName);
				nameTV.setText(prit.charge_name);

				moneyTV = (TextView) item
						.findViewById(R.id.reimbersement_textView_replyItemBody);
				moneyTV.setText(df.format(Double
						.parseDouble(prit.applying_amount)));

				doubleCheck = (EditText) item
						.findViewById(R.id.reimbersement_textView_replyItemName);
				doubleCheck.setText(df.format(Double
						.parseDouble(prit.sp_amount)));
				// Attached after setText so the initial fill does not fire it; the baseline is the
				// two-decimal value already counted into all.
				EditTextChangeListener l = new EditTextChangeListener(
						Double.parseDouble(doubleCheck.getText().toString()));
				doubleCheck.addTextChangedListener(l);

				map.put("detail["+i+"][extid]", prit.id);
				// The EditText is stored rather than its text, so a later reader of
				// GlobalData.maps sees the edited amount.
				map.put("detail["+i+"][sp_amount]", doubleCheck);
				i++;
			}
			// Set only when detail is present; otherwise GlobalData.maps keeps its previous
			// contents.
			GlobalData.getGlobalData().maps = map;

		}

		overAllMoney = (TextView) view
				.findViewById(R.id.reimbersement_textView_overall);
		overAllMoney.setText(df.format(all));

		prencentTV = (TextView) view
				.findViewById(R.id.reimbersement_textView_percentage);

		// The percentage is (finance_amount + all) / finance_quota * 100; for example, 200 already
		// spent, 300 in this form and a quota of 1000 give 50.00%. A quota of 0 shows -- instead
		// of dividing.
		if (Double.parseDouble(op.finance_quota) != 0.00)
			prencentTV.setText(df.format((Double.parseDouble(op.finance_amount)+all)
					/ Double.parseDouble(op.finance_quota) * 100)
					+ "%");
		else
			prencentTV.setText("--");

		remarkTV = (TextView) view
				.findViewById(R.id.reimbersement_textView_note);
		remarkTV.setText(op.remark);

	}

	private TextView overAllMoney;
	private TextView prencentTV;
	private TextView remarkTV;

	/**
	 * Row fields overwritten on each pass of the loop, so afterwards they refer to the last row
	 * only.
	 */
	private TextView nameTV;
	private TextView moneyTV;
	private EditText doubleCheck;
	/**
	 * Initialized before the constructor body runs; Locale.US keeps a dot as the separator, so
	 * formatted amounts parse back with Double.parseDouble.
	 */
	DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

	/**
	 * Each edit adds modify - init to all and then moves init to modify, so repeated edits of one
	 * row never double count; for example, 40.00 changed to 35.00 takes 5.00 off the total.
	 */
	class EditTextChangeListener implements TextWatcher {
		public EditTextChangeListener(double init) {
			this.init = init;
		}

		private double modify;

		private double init;

		private double difValue;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty or unparseable text counts as 0, so a cleared row drops out of both the total
			// and the percentage.
			if (s.toString().equals("")) {
				modify = 0;
			} else {
				try {
					modify = Double.parseDouble(s.toString());
				} catch (NumberFormatException e) {
					modify = 0;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			difValue = modify - init;
			init = modify;
			all += difValue;
			overAllMoney.setText(df.format(all));
			
			// Same formula as in initView, recomputed with the updated all so the percentage
			// follows each edit.
			if (Double.parseDouble(op.finance_quota) != 0.00)
				prencentTV.setText(df.format((Double.parseDouble(op.finance_amount)+ all)/Double.parseDouble(op.finance_quota) * 100)
						+ "%");
			else
				prencentTV.setText("--");

		}
	}

}
