/*
 * Fills a refund approval form from the ext payload of a ProRefundTableTwo. initView writes its
 * header fields into the given layout, inflates one row per detail item and totals the rows'
 * cwhd_amount values. The constructor then publishes the submitter plus each formsdone_line worker
 * to GlobalData.workerList. Each row's amount sits in an editable EditText whose
 * EditTextChangeListener adds the change in its value to the shared field all and rewrites the
 * overall total, so the total follows edits without re-summing. The EditTexts themselves, not
 * their values, are published through GlobalData.maps under indexed detail keys.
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
import com.solvinia.oa.costcontrol.table.ProRefundItemTwo;
import com.solvinia.oa.costcontrol.table.ProRefundJsonTableTwo;
import com.solvinia.oa.costcontrol.table.ProRefundTableTwo;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProjectRefundForm {

	private TextView tiTextView;
	private TextView appleNameTV;
	private TextView departmentTV;
	private TextView companyTV;
	private TextView projectNameTV;

	private ProRefundJsonTableTwo op;

	private TextView overAllMoney;
	/**
	 * Running total of all row amounts; initView sets it, and every row listener then adjusts it
	 * in place, so all rows share it.
	 */
	private double all = 0;

	private LayoutInflater mInflater;

	private Context context;
	private LinearLayout view;

	/**
	 * Keys follow detail[i][extid] and detail[i][cwhd_amount], with i the row position from 0; the
	 * values are the item id string and that row's EditText.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	public ProjectRefundForm() {
	}

	public ProjectRefundForm(Context context, LinearLayout view, Object object) {

		this.context = context;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.view = view;

		// Throws ClassCastException if object is not a ProRefundTableTwo; op must be set before
		// initView, which reads it throughout.
		op = ((ProRefundTableTwo) object).ext;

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

		tiTextView = (TextView) view
				.findViewById(R.id.refund_textView_formBrief_formTitle);
		tiTextView.setText(op.fl_title);
		appleNameTV = (TextView) view.findViewById(R.id.refund_appleName);
		appleNameTV.setText(op.fl_wid_name);
		departmentTV = (TextView) view
				.findViewById(R.id.refund_editText_formBrief_department);
		departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));
		companyTV = (TextView) view
				.findViewById(R.id.refund_editText_formBrief_branch);
		companyTV.setText(op.citycorp_name);
		projectNameTV = (TextView) view
				.findViewById(R.id.refund_editText_formBrief_projectName);
		projectNameTV.setText(op.project_name);

		if (op != null && op.detail != null) {

			for (ProRefundItemTwo prit : op.detail) {

				// The starting total is the sum of the two-decimal cwhd_amount values the rows show.
				all += Double.parseDouble(df.format(Double.parseDouble(prit.cwhd_amount)));
			}
		}

		// 详细
		LinearLayout itemContanter = (LinearLayout) view
				.findViewById(R.id.projectRefundDetail_layout_itemContanter);

		if (op != null && op.detail != null) {

			int i=0;
			for (ProRefundItemTwo prit : op.detail) {

				String id = prit.id;
				LinearLayout item = (LinearLayout) mInflater.inflate(
						R.layout.oa_view_cost_form_project_refund_detail_item,
						null);
				item.setTag("");
				itemContanter.addView(item);

				// These row fields are overwritten on each pass, so after the loop they point into
				// the last row only.
				nameTV = (TextView) item
						.findViewById(R.id.projectRefundDetailItem_textView_title);
				nameTV.setText(prit.client_name);

				phoneNumTV = (TextView) item
						.findViewById(R.id.projectRefundDetailItem_textView_phoneNum);
				phoneNumTV.setText(prit.client_telephone);

				receiptTV = (TextView) item
						.findViewById(R.id.projectRefundDetailItem_textView_receiptNum);

				receiptTV.setText(prit.receipt_no);

				posNumTV = (TextView) item
						.findViewById(R.id.projectRefundDetailItem_textView_posNum);
				posNumTV.setText(prit.poss_no);

				cardBankTV = (TextView) item
						.findViewById(R.id.projectRefundDetailItem_textView_cardBank);
				cardBankTV.setText(prit.bank_name);

				cardMonryTV = (TextView) item
						.findViewById(R.id.projectRefundDetailItem_textView_cardNum);
				cardMonryTV.setText(prit.bank_card_no);

				teamMoneyTV = (TextView) item
						.findViewById(R.id.projectRefundDetailItem_textView_receivedMoney);
				teamMoneyTV.setText(df.format(Double
						.parseDouble(prit.received_groupbuy_amount)));

				refundMoneyTV = (TextView) item
						.findViewById(R.id.projectRefundDetailItem_textView_refundMoney);
				refundMoneyTV.setText(df.format(Double
						.parseDouble(prit.return_amount)));

				doubleCheck = (EditText) item
						.findViewById(R.id.projectRefundDetailItem_textView_doubleCheck);
				doubleCheck.setText(df.format(Double
						.parseDouble(prit.cwhd_amount)));
				
				// The listener is attached after setText so that filling in the initial value does
				// not fire it; its baseline is the formatted value, e.g. 3.46 for an amount of
				// 3.456, which matches what was added to all.
				EditTextChangeListener l = new EditTextChangeListener(
						Double.parseDouble(doubleCheck.getText().toString()));
				doubleCheck.addTextChangedListener(l);

				map.put("detail["+i+"][extid]", prit.id);
				// The EditText is stored rather than its text, so whoever reads GlobalData.maps
				// later gets the value as edited at that moment.
				map.put("detail["+i+"][cwhd_amount]", doubleCheck);
				i++;
			}
			// Set only when detail is present; otherwise GlobalData.maps keeps whatever it held
			// before.
			GlobalData.getGlobalData().maps = map;
		}

		overAllMoney = (TextView) view
				.findViewById(R.id.projectRefundDetail_textView_overall);
		overAllMoney.setText(df.format(all));
	}

	private TextView nameTV;
	private TextView phoneNumTV;
	private TextView receiptTV;
	private TextView posNumTV;
	private TextView cardBankTV;
	private TextView cardMonryTV;
	private TextView teamMoneyTV;
	private TextView refundMoneyTV;
	private EditText doubleCheck;

	/**
	 * Field initializers run before the constructor body, so df is ready when initView uses it;
	 * Locale.US keeps a dot as the decimal separator, so the formatted text parses back with
	 * Double.parseDouble.
	 */
	DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

	/**
	 * Holds in init the value last counted for one row, and each edit adds modify - init to all;
	 * for example, changing 12.50 to 15.00 adds 2.50 to the total.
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
			// Empty or unparseable text, such as a lone "-", counts as 0, so clearing a row takes
			// its amount out of the total.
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
			// overAllMoney is assigned at the end of initView, before any user edit can reach this
			// method.
			difValue = modify - init;
			init = modify;
			all += difValue;
			overAllMoney.setText(df.format(all));
		}

	}

}
