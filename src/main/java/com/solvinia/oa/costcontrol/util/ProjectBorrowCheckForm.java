/*
 * Fills a borrow-check approval layout from the ext part of a ReturnTableNine response: the header
 * fields plus the lent, reimbursed and returned amounts, each formatted to two decimals. It has no
 * detail rows and no editable fields. As in the other forms, the constructor runs initView first
 * and then replaces GlobalData.workerList with the applicant followed by the worker of each
 * formsdone_line entry.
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
import com.solvinia.oa.costcontrol.table.ReturnJsonTableNine;
import com.solvinia.oa.costcontrol.table.ReturnTableNine;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectBorrowCheckForm {

    private LinearLayout view;
    private LayoutInflater mInflater;
    private Context context;
    private ReturnJsonTableNine op;
    /**
     * Default-locale formatting; these amounts are only displayed and never parsed back.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    private TextView titleTV, appleNameTV, companyTV, departmentTV, projectNameTV, projectKindTV, borrowAmountTV,
            reimbsermentAmountTV, returnMoneyTV, remarkTV;

    public ProjectBorrowCheckForm() {

    }

    public ProjectBorrowCheckForm(Context context, LinearLayout view, Object o) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = view;
        // o must be a ReturnTableNine, or the cast throws ClassCastException.
        op = ((ReturnTableNine) o).ext;
        initView();

        // The applicant is always first; completed steps follow in formsdone_line order, and a
        // null or empty formsdone_line adds nothing.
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
        titleTV = (TextView) view.findViewById(R.id.borrowcheck_textView_formBrief_formTitle);
        titleTV.setText(op.fl_title);

        appleNameTV = (TextView) view.findViewById(R.id.borrowcheck_name);
        appleNameTV.setText(op.fl_wid_name);

        departmentTV = (TextView) view.findViewById(R.id.borrowcheck_editText_formBrief_department);
        departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));

        companyTV = (TextView) view.findViewById(R.id.borrowcheck_editText_formBrief_branch);
        companyTV.setText(op.citycorp_name);

        projectNameTV = (TextView) view.findViewById(R.id.borrowcheck_editText_formBrief_projectName);
        projectNameTV.setText(op.project_name);

        projectKindTV = (TextView) view.findViewById(R.id.borrowcheck_editText_formBrief_type);
        projectKindTV.setText(op.finance_upname + "-" + op.finance_name);

        borrowAmountTV = (TextView) view.findViewById(R.id.borrowCheck_textView_borrowAmount);
        // Each amount string is parsed and formatted again, e.g. "1500" shows as 1500.00. A null
        // or non-numeric value makes parseDouble throw out of the constructor.
        borrowAmountTV.setText(df.format(Double.parseDouble(op.lend_amount)));

        reimbsermentAmountTV = (TextView) view.findViewById(R.id.borrowCheck_textView_reimbsermentAmount);
        reimbsermentAmountTV.setText(df.format(Double.parseDouble(op.reimburse_amount)));

        // The view with id borrowCheck_textView_returnDate receives return_amount, formatted as
        // money like the two amounts above.
        returnMoneyTV = (TextView) view.findViewById(R.id.borrowCheck_textView_returnDate);
        returnMoneyTV.setText(df.format(Double.parseDouble(op.return_amount)));

        remarkTV = (TextView) view.findViewById(R.id.borrowCheck_textView_note);
        remarkTV.setText(op.remark);
    }
}
