/*
 * Fills an apply-money approval layout from the ext part of a ProAppleMoneyTableThree response and
 * lets the approver edit each row's approved amount. initView adds the approved amounts
 * (sp_amount) into all, inflates one row per detail item showing the applied amount and an
 * editable approved amount, then shows all and its share of the finance quota. Each row's
 * EditTextChangeListener changes all by the difference whenever its text changes, so the total and
 * the percentage follow edits as they happen. The row ids and EditText views are published in
 * GlobalData.maps, and the constructor then replaces GlobalData.workerList with the applicant
 * followed by each completed step's worker.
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
import com.solvinia.oa.costcontrol.table.ProAppleMoneyItemThree;
import com.solvinia.oa.costcontrol.table.ProAppleMoneyJsonTableThree;
import com.solvinia.oa.costcontrol.table.ProAppleMoneyTableThree;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProjectApplyMoneyForm {

    private LinearLayout view;
    private LayoutInflater mInflater;
    private Context context;
    private ProAppleMoneyJsonTableThree op;
    /**
     * Total of the approved amounts currently shown. initView sets it, and after that only the row
     * listeners change it; they all share this one field.
     */
    private double all = 0;
    /**
     * Locale.US keeps the decimal separator a '.', which matters because formatted strings are
     * parsed back with Double.parseDouble, both for the sum and for each listener's starting
     * value.
     */
    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private TextView tiTextView, appleNameTV, companyTV, departmentTV, projectNameTV, projectKindTV, overAllMoney, nameTV, moneyTV, prencentTV;
    private EditText doubleCheck;
    private TextView remarkTV;

    /**
     * Submission keys for the detail rows. Each value is either an id String or the row's
     * EditText.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    public ProjectApplyMoneyForm() {

    }

    public ProjectApplyMoneyForm(Context context, LinearLayout view, Object o) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = view;
        op = ((ProAppleMoneyTableThree) o).ext;
        initView();

        List<Worker> workers = new ArrayList<Worker>();
        workers.add(GlobalData.getGlobalData().workerMap(op.fl_wid, op.fl_wid_name));
        if (op.formsdone_line != null && op.formsdone_line.size() > 0) {
            for (FormsDone temp : op.formsdone_line) {
                Worker w = GlobalData.getGlobalData().workerMap(temp.fd_wid);
                workers.add(w);
            }
        }
        GlobalData.getGlobalData().workerList = workers;
    }

    private void initView() {

        tiTextView = (TextView) view.findViewById(R.id.applyMoney_textView_formBrief_formTitle);
        tiTextView.setText(op.fl_title);

        appleNameTV = (TextView) view.findViewById(R.id.applyMoney_name);
        appleNameTV.setText(op.fl_wid_name);

        departmentTV = (TextView) view.findViewById(R.id.applyMoney_editText_formBrief_department);
        departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));

        companyTV = (TextView) view.findViewById(R.id.applyMoney_editText_formBrief_branch);
        companyTV.setText(op.citycorp_name);

        projectNameTV = (TextView) view.findViewById(R.id.applyMoney_editText_formBrief_projectName);
        projectNameTV.setText(op.project_name);

        projectKindTV = (TextView) view.findViewById(R.id.applyMoney_editText_formBrief_type);
        projectKindTV.setText(op.finance_upname + "-" + op.finance_name);

        if (op != null && op.detail != null) {
            for (ProAppleMoneyItemThree temp : op.detail) {
                // Each amount is rounded to two places before it is added, so the total equals the
                // sum of the displayed rows; e.g. "10.456" adds 10.46.
                all += Double.parseDouble(df.format(Double.parseDouble(temp.sp_amount)));
            }
        }

        LinearLayout itemContanter = (LinearLayout) view.findViewById(R.id.applyMoney_layout_itemContanter);
        // This second pass over detail builds the rows; the total it needs was already computed by
        // the first pass.
        if (op != null && op.detail != null) {
            int i = 0;
            for (ProAppleMoneyItemThree temp : op.detail) {
                String id = temp.id;
                LinearLayout agentFormDetailItem = (LinearLayout) mInflater.inflate(R.layout.oa_view_cost_form_project_apply_money_detail_item, null);
                agentFormDetailItem.setTag("");
                itemContanter.addView(agentFormDetailItem);

                nameTV = (TextView) agentFormDetailItem.findViewById(R.id.applyMoney_textView_itemName);
                nameTV.setText(temp.charge_name);

                moneyTV = (TextView) agentFormDetailItem.findViewById(R.id.applyMoney_textView_replyItemBody);
                moneyTV.setText(df.format(Double.parseDouble(temp.applying_amount)));

                doubleCheck = (EditText) agentFormDetailItem.findViewById(R.id.applyMoney_textView_replyItemName);
                doubleCheck.setText(df.format(Double.parseDouble(temp.sp_amount)));

                // The listener starts from the formatted value read back from the field, so the
                // first edit is measured from the figure shown. It is attached after setText, so
                // filling the field does not trigger it.
                EditTextChangeListener etl = new EditTextChangeListener(Double.parseDouble(doubleCheck.getText().toString()));
                doubleCheck.addTextChangedListener(etl);

                // The same index i links a row's extid entry to its sp_amount entry; e.g. the
                // first row gives detail[0][extid] and detail[0][sp_amount]. The EditText itself
                // is stored rather than its text, so a later reader gets the amount as it stands
                // at that time.
                map.put("detail[" + i + "][extid]", temp.id);
                map.put("detail[" + i + "][sp_amount]", doubleCheck);
                i++;
            }
            // Replaced only when there are detail items; otherwise GlobalData.maps keeps its
            // previous value.
            GlobalData.getGlobalData().maps = map;
        }

        overAllMoney = (TextView) view.findViewById(R.id.applyMoney_textView_overall);
        overAllMoney.setText(df.format(all));

        prencentTV = (TextView) view.findViewById(R.id.applyMoney_textView_percentage);
        // The percentage is (finance_amount + all) / finance_quota × 100; e.g. amount 500, all 250
        // and quota 1000 give "75.00%". A zero quota shows "--" instead of dividing by zero.
        if (Double.parseDouble(op.finance_quota) != 0) {
            prencentTV.setText(df.format(((Double.parseDouble(op.finance_amount) + all) / Double.parseDouble(op.finance_quota) * 100)) + "%");
        } else {
            prencentTV.setText("--");
        }

        remarkTV = (TextView) view.findViewById(R.id.applyMoney_textView_note);
        remarkTV.setText(op.remark);
    }

    // 审批金额修改后，按差值更新合计与百分比
    class EditTextChangeListener implements TextWatcher {

        /**
         * initValue is the amount this row last added to all, modifyValue is the amount
         * onTextChanged just parsed, and difValue is their difference.
         */
        private double initValue, modifyValue, difValue;

        public EditTextChangeListener(double value) {
            this.initValue = value;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Android calls onTextChanged before afterTextChanged, so modifyValue already holds
            // the new text here. Only the difference goes into all, and the baseline moves to the
            // new value, so successive edits add up correctly; e.g. changing 100.00 to 80
            // subtracts 20, and clearing the field later subtracts the remaining 80.
            difValue = modifyValue - initValue;
            initValue = modifyValue;
            all += difValue;
            overAllMoney.setText(df.format(all));

            // Uses the same formula as initView, so the percentage matches whether it was computed
            // at start-up or after an edit.
            if (Double.parseDouble(op.finance_quota) != 0) {
                prencentTV.setText(df.format(((Double.parseDouble(op.finance_amount) + all) / Double.parseDouble(op.finance_quota) * 100)) + "%");
            } else {
                prencentTV.setText("--");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // An empty field counts as 0, so clearing a row subtracts its amount. Text that is not
            // a complete number also counts as 0.
            if (sequence.toString().equals("")) {
                modifyValue = 0;
            } else {
                try {
                    modifyValue = Double.parseDouble(sequence.toString());
                } catch (NumberFormatException e) {
                    modifyValue = 0;
                }
            }
        }

    }
}
