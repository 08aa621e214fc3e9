/*
 * Fills an already inflated agent-commission approval layout from the ext part of an AgentTableTen
 * detail response. initView sets the header texts, inflates one detail row per item into the item
 * container and adds each commission to the overall total. The constructor then rebuilds the
 * shared GlobalData worker list, with the applicant first and then the worker of each
 * formsdone_line entry, replacing any list that was there before.
 */
package com.solvinia.oa.costcontrol.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.oa.common.bean.Worker;
import com.solvinia.oa.costcontrol.GlobalData;
import com.solvinia.oa.costcontrol.activity.AppApproval;
import com.solvinia.oa.costcontrol.table.AgentItemTen;
import com.solvinia.oa.costcontrol.table.AgentJsonTableTen;
import com.solvinia.oa.costcontrol.table.AgentTableTen;
import com.solvinia.oa.costcontrol.table.FormsDone;
import com.huhoochat.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectAgentForm {

    private LinearLayout view;
    private LayoutInflater mInflater;
    private Context context;
    private AgentJsonTableTen op;
    /**
     * Uses the default locale's symbols; its output is only displayed and never parsed back.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    private TextView titleTV, appleNameTV, companyNameTV, departmentTV, overAllMoney;
    private TextView cityCompanyTV, projectNameTV, typeTV, commissionTV;

    public ProjectAgentForm() {

    }

    public ProjectAgentForm(Context context, LinearLayout view, Object o) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = view;
        // o must be an AgentTableTen, or the cast throws ClassCastException. op must be set here
        // because initView reads it.
        op = ((AgentTableTen) o).ext;
        initView();

        // The list order is the applicant, then the completed steps in formsdone_line order. A
        // null or empty formsdone_line leaves just the applicant.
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
        titleTV = (TextView) view.findViewById(R.id.agent_textView_formBrief_formTitle);
        titleTV.setText(op.fl_title);

        appleNameTV = (TextView) view.findViewById(R.id.agent_name);
        appleNameTV.setText(op.fl_wid_name);

        departmentTV = (TextView) view.findViewById(R.id.agent_editText_formBrief_department);
        departmentTV.setText(AppApproval.getDept(op.fl_wid_dept));

        LinearLayout itemContanter = (LinearLayout) view.findViewById(R.id.agent_layout_itemContanter);
        // Running sum of every row's commission, shown in agent_textView_overall after the loop.
        // It stays 0 and shows "0.00" when there are no detail items.
        double totalMoney = 0;

        if (op != null && op.detail != null) {
            for (AgentItemTen item : op.detail) {
                LinearLayout agentFormDetailItem = (LinearLayout) mInflater.inflate(R.layout.oa_view_cost_form_agent_detail_item, null);
                agentFormDetailItem.setTag("");
                itemContanter.addView(agentFormDetailItem);

                // The row view fields are reused for each row, so after the loop they refer only
                // to the last row's views.
                cityCompanyTV = (TextView) agentFormDetailItem.findViewById(R.id.agentDetailItem_textView_cityCompany);
                cityCompanyTV.setText(item.citycorp_name);

                projectNameTV = (TextView) agentFormDetailItem.findViewById(R.id.agentDetailItem_textView_projectName);
                projectNameTV.setText(item.project_name);

                typeTV = (TextView) agentFormDetailItem.findViewById(R.id.agentDetailItem_textView_type);
                typeTV.setText(item.finance_upname + "-" + item.finance_name);

                commissionTV = (TextView) agentFormDetailItem.findViewById(R.id.agentDetailItem_textView_commission);
                // Each commission string is parsed twice, once for display and once for the sum;
                // e.g. items "100" and "25.5" show 100.00 and 25.50 and a total of 125.50. A null
                // or non-numeric value makes parseDouble throw out of the constructor.
                commissionTV.setText(df.format(Double.parseDouble(item.agent_commission)));
                totalMoney += Double.parseDouble(item.agent_commission);

                companyNameTV = (TextView) agentFormDetailItem.findViewById(R.id.agentDetailItem_textView_companyName);
                companyNameTV.setText(item.agent_name);
            }
        }
        overAllMoney = (TextView) view.findViewById(R.id.agent_textView_overall);
        overAllMoney.setText(df.format(totalMoney));
    }
}
