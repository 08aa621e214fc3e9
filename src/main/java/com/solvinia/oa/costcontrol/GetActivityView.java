/*
 * Picks one of eleven cost forms by a numeric code, inflates that form's layout and constructs the
 * matching form object over the layout and the caller's data. It then appends the layout to the
 * caller's LinearLayout. Each form object is created only for the effect of its constructor,
 * because no reference to it is kept. Calling getView several times on the same container stacks
 * several forms in it.
 */
package com.solvinia.oa.costcontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solvinia.oa.costcontrol.util.ProjectAgentForm;
import com.solvinia.oa.costcontrol.util.ProjectApplyMoneyForm;
import com.solvinia.oa.costcontrol.util.ProjectBorrowCheckForm;
import com.solvinia.oa.costcontrol.util.ProjectBorrowForm;
import com.solvinia.oa.costcontrol.util.ProjectBudgetForm;
import com.solvinia.oa.costcontrol.util.ProjectContractCheckForm;
import com.solvinia.oa.costcontrol.util.ProjectContractPayForm;
import com.solvinia.oa.costcontrol.util.ProjectIncomeForm;
import com.solvinia.oa.costcontrol.util.ProjectQingkuanForm;
import com.solvinia.oa.costcontrol.util.ProjectRefundForm;
import com.solvinia.oa.costcontrol.util.ProjectReimbersementForm;
import com.huhoochat.R;

public class GetActivityView {

    /**
     * Codes map as follows: 0 budget, 1 income, 2 refund, 3 apply money, 4 reimbersement, 5
     * contract check, 6 contract pay, 7 qingkuan, 8 borrow, 9 borrow check, 10 agent. The returned
     * String is always null.
     */
    public static String getView(Context context, LinearLayout linearLayout, int code, Object data) {
        // Stays null for a code outside 0 to 10. addView then receives null, which ViewGroup
        // rejects by throwing, so callers must pass a code in that range.
        LinearLayout layout = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        switch (code) {
            case 0:
                // Inflated with no parent, so the layout_ attributes on the XML root are not
                // applied; the view gets linearLayout's default layout parameters when it is
                // added.
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_budget, null);
                // Every form gets the same context, its freshly inflated layout and the caller's
                // data object passed through unchanged as Object.
                ProjectBudgetForm budget = new ProjectBudgetForm(context, layout, data);
                break;
            case 1:
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_project_income, null);
                ProjectIncomeForm income = new ProjectIncomeForm(context, layout, data);
                break;
            case 2:
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_project_refund, null);
                ProjectRefundForm refund = new ProjectRefundForm(context, layout, data);

                break;
            case 3:
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_project_apply_money, null);
                ProjectApplyMoneyForm applymoney = new ProjectApplyMoneyForm(context, layout, data);
                break;
            case 4:
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_project_reimbersement, null);
                ProjectReimbersementForm reimbersement = new ProjectReimbersementForm(context, layout, data);
                break;
            case 5:
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_project_contract_check, null);
                ProjectContractCheckForm contract_check = new ProjectContractCheckForm(context, layout, data);
                break;
            case 6:
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_project_contract_pay, null);
                ProjectContractPayForm contract_pay = new ProjectContractPayForm(context, layout, data);
                break;
            case 7:
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_project_qingkuangdang, null);
                ProjectQingkuanForm qingkuangdang = new ProjectQingkuanForm(context, layout, data);
                break;
            case 8:
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_project_borrow, null);
                ProjectBorrowForm project_borrow = new ProjectBorrowForm(context, layout, data);
                break;
            case 9:
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_project_borrow_check, null);
                ProjectBorrowCheckForm project_borrow_check = new ProjectBorrowCheckForm(context, layout, data);
                break;
            case 10:
                layout = (LinearLayout) mInflater.inflate(
                        R.layout.oa_view_cost_form_agent, null);
                ProjectAgentForm agent = new ProjectAgentForm(context, layout, data);
                break;
        }
        // Appends after any existing children and does not replace them.
        linearLayout.addView(layout);
        return null;
    }

    public static String getObjectToJson(Object data) {
        return null;
    }

    public static Object getJsonToObject(String data) {
        return null;
    }

}
