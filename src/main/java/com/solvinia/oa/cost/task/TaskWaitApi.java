/*
 * Fetches one page of pending tasks from the cost-control list endpoint and returns the reply
 * parsed as a CostGroup. getTasksWait fixes the tab to "taskswait" and delegates to fetchTasks.
 * fetchTasks builds a query map, passes it to CheckInApi.signParams, converts it with
 * toNameValueList and hands the parts to MessageSender.requestParams.
 */
package com.solvinia.oa.cost.task;

import com.solvinia.android.db.MessageSender;
import com.solvinia.android.http.UploadEndpoint;
import com.solvinia.android.http.entity.part.ValuePart;
import com.solvinia.chat.http.request.EndpointConfig;
import com.solvinia.oa.checkin.api.CheckInApi;
import com.solvinia.oa.cost.model.CostGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 经费审批请求类
 */
public class TaskWaitApi {


    public static CostGroup getTasksWait(long corpId, long workerid, int offset, int rowsPerPage) throws Exception {
        return (CostGroup) fetchTasks(corpId, workerid, offset, rowsPerPage, CostGroup.class, "taskswait");
    }

    /**
     * Offset is sent only when positive, so a first page with offset 0 carries just tab and
     * rowsofpage. Signing runs after those keys are set, so anything signParams adds to the map
     * ends up in the same part list.
     */
    private static <T> T fetchTasks(long corpId, long workerid, int offset, int rowsPerPage, Class<T> classOfKey, String tabName) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        if (offset > 0) {
            params.put("offset", String.valueOf(offset));
        }
        params.put("tab", tabName);
        params.put("rowsofpage", String.valueOf(rowsPerPage));

        CheckInApi.signParams(params, corpId, workerid);
        UploadEndpoint url = EndpointConfig.COST_CONTROL_LIST;
        List<ValuePart> nvps = toNameValueList(params);
        return (T) MessageSender.requestParams(url, null, (List) null, nvps, classOfKey);
    }


    /**
     * MAP转化为NameValue形式
     **/
    public static List<ValuePart> toNameValueList(Map<String, String> params) {
        // A null map gives null. Each entry becomes one ValuePart, in HashMap iteration order. Any
        // exception is printed and yields null.
        if (params == null) {
            return null;
        }
        try {
            List<ValuePart> nvps = new ArrayList<ValuePart>();
            for (String name : params.keySet()) {
                ValuePart param = new ValuePart();
                param.setName(name);
                param.setContent(params.get(name));
                nvps.add(param);
            }
            return nvps;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
