/*
 * Builds request parameters for the cost-control approval screens and sends them through
 * MessageSender, which returns the response as an instance of the class each method passes in.
 * Every public request method fills a String map, hands it with cid and wid to
 * CheckInApi.signParams, converts it to ValuePart entries with getParamEnties and posts it to an
 * EndpointConfig endpoint. The four list methods share getApproval and differ only in the tab
 * value and result class. The detail, reply, handle and superior requests each target their own
 * endpoint.
 */
package com.solvinia.oa.costcontrol.http;

import android.content.Context;
import android.text.TextUtils;

import com.solvinia.android.util.Logger;
import com.solvinia.android.http.entity.part.ValuePart;
import com.solvinia.android.db.MessageSender;
import com.solvinia.chat.http.request.EndpointConfig;
import com.solvinia.oa.checkin.api.CheckInApi;
import com.solvinia.oa.costcontrol.model.opRapproval;
import com.solvinia.oa.costcontrol.model.opRapprovalcc;
import com.solvinia.oa.costcontrol.model.opRapprovalmine;
import com.solvinia.oa.costcontrol.model.opRapprovalperson;
import com.solvinia.oa.costcontrol.model.opRapprovalreplys;
import com.solvinia.oa.costcontrol.model.opreturncode;
import com.solvinia.oa.costcontrol.table.AgentTableTen;
import com.solvinia.oa.costcontrol.table.BudgetTableZero;
import com.solvinia.oa.costcontrol.table.CasePayTableSix;
import com.solvinia.oa.costcontrol.table.ContractTableFive;
import com.solvinia.oa.costcontrol.table.ProAppleMoneyTableThree;
import com.solvinia.oa.costcontrol.table.ProBorrowTableEight;
import com.solvinia.oa.costcontrol.table.ProIncomeTableOne;
import com.solvinia.oa.costcontrol.table.ProRefundTableTwo;
import com.solvinia.oa.costcontrol.table.ProReimbersementTableFour;
import com.solvinia.oa.costcontrol.table.QingkuangTableSeven;
import com.solvinia.oa.costcontrol.table.ReturnTableNine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SolviniaAppServiceImpl {

	/**
	 * 代办待审批列表
	 * 
	 */
	public static opRapproval getApprovalTodo(long cid, long wid, int offset, int rowsofpage)
			throws Exception {
		// Only the tab value and the result class tell the four list methods apart; all of them
		// share getApproval and the COST_CONTROL_LIST endpoint.
		return getApproval(cid, wid, offset, rowsofpage, opRapproval.class, "taskswait");
	}

	/**
	 * 代办已经审批列表
	 * 
	 */
	public static opRapproval getApprovalDone(long cid, long wid, int offset, int rowsofpage)
			throws Exception {
		return getApproval(cid, wid, offset, rowsofpage, opRapproval.class, "tasksreceive"); // 待办-已审批
	}

	/**
	 * 待办我的列表
	 * 
	 */
	public static opRapprovalmine getApprovalMine(long cid, long wid, int offset, int rowsofpage)
			throws Exception {
		return getApproval(cid, wid, offset, rowsofpage, opRapprovalmine.class, "minewait"); // 待办我的
	}

	/**
	 * 待办抄送的列表
	 * 
	 */
	public static opRapprovalcc getApprovalCC(long cid, long wid, int offset, int rowsofpage)
			throws Exception {
		return getApproval(cid, wid, offset, rowsofpage, opRapprovalcc.class, "minecctome"); // 待办抄送
	}

	/**
	 * offset is sent only when it is positive, so offset 0 leaves the key out, while tab and
	 * rowsofpage are always sent; e.g. offset 20 and rowsofpage 10 send offset=20, tab and
	 * rowsofpage=10, plus whatever signParams adds.
	 */
	private static <T> T getApproval(long cid, long wid, int offset, int rowsofpage,
			Class<T> clazz, String tab) throws Exception {
		Logger.e("taskswait1", "taskswait1");
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (offset > 0) {
			paramsMap.put("offset", String.valueOf(offset));
		}
		paramsMap.put("tab", tab);
		paramsMap.put("rowsofpage", String.valueOf(rowsofpage));
		// signParams runs after every request field is in the map, so the map it sees is complete,
		// and getParamEnties then copies any entries it added.
		CheckInApi.signParams(paramsMap, cid, wid);
		List<ValuePart> paramList = getParamEnties(paramsMap);
		return (T) MessageSender.requestParams(EndpointConfig.COST_CONTROL_LIST, null,
				(List) null, paramList, clazz);
	}

	/**
	 * 详情：根据 type（0-10）决定返回的申请单据类型
	 * */

	public static Object getApprovalDetails(long cid, long wid, int flid, int type)
			throws Exception {
		Logger.e("taskswait11", "taskswait1");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("flid", String.valueOf(flid));
		CheckInApi.signParams(paramsMap, cid, wid);
		List<ValuePart> paramList = getParamEnties(paramsMap);

		// 返回类型 需要根据type类型返回不同的类别
		Class<?> clazz = null;
		// type picks only the response class; the request is the same for every type. E.g. type 4
		// parses the reply as ProReimbersementTableFour. Any value outside 0–10 returns null
		// without sending a request, so callers must handle null and cast the Object to the class
		// that matches the type they passed.
		switch (type) {
		case 0:
			clazz = BudgetTableZero.class;
			break;
		case 1:
			clazz = ProIncomeTableOne.class;
			break;
		case 2:
			clazz = ProRefundTableTwo.class;
			break;
		case 3:
			clazz = ProAppleMoneyTableThree.class;
			break;
		case 4:
			clazz = ProReimbersementTableFour.class;
			break;
		case 5:
			clazz = ContractTableFive.class;
			break;
		case 6:
			clazz = CasePayTableSix.class;
			break;
		case 7:
			clazz = QingkuangTableSeven.class;
			break;
		case 8:
			clazz = ProBorrowTableEight.class;
			break;
		case 9:
			clazz = ReturnTableNine.class;
			break;
		case 10:
			clazz = AgentTableTen.class;
			break;
		default:
			return null;
		}
		return MessageSender.requestParams(EndpointConfig.COST_CONTROL_FORM_VIEW, null,
				(List) null, paramList, clazz);

	}

	/**
	 * 表单应用个人回复列表
	 * 
	 * */
	public static opRapprovalreplys getApprovalReplys(long cid, long wid, int sqid)
			throws Exception {
		// The sqid argument is sent under the key sqid.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sqid", String.valueOf(sqid));
		CheckInApi.signParams(paramsMap, cid, wid);
		List<ValuePart> paramList = getParamEnties(paramsMap);
		return MessageSender.requestParams(EndpointConfig.COST_CONTROL_COMMENT, null,
				(List) null, paramList, opRapprovalreplys.class);
	}

	/**
	 * 提交审批处理结果
	 * 
	 * @param postmap
	 *            附加提交的参数
	 * 
	 * */
	public static opreturncode ApprovalHandle(Context co, long cid, long wid, String act, String id,
			String flId, String towid, String fmmsg, String type, Map<String, String> postmap)
			throws Exception {
		// fl_ccwid and fl_towid are added only for non-empty strings, so null or "" leaves the key
		// out instead of sending an empty value. act, fl_id, fm_msg and fd_result are always put,
		// even when null.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("act", act);
		paramsMap.put("fl_id", id);
		if (!TextUtils.isEmpty(flId)) {
			paramsMap.put("fl_ccwid", flId);
		}
		if (!TextUtils.isEmpty(towid)) {
			paramsMap.put("fl_towid", towid);
		}
		paramsMap.put("fm_msg", fmmsg);
		paramsMap.put("fd_result", type);
		// postmap is merged after the fixed fields, so a key it shares with them (e.g. fm_msg)
		// replaces the fixed value. It must not be null, because HashMap.putAll throws
		// NullPointerException on null. The merge comes before signParams, so the extra fields are
		// already in the map when signParams runs.
		paramsMap.putAll(postmap);
		CheckInApi.signParams(paramsMap, cid, wid);
		List<ValuePart> paramList = getParamEnties(paramsMap);

		return MessageSender.requestParams(EndpointConfig.COST_CONTROL_FORM, null,
				(List) null, paramList, opreturncode.class);
	}

	/**
	 * 获取上级
	 * 
	 * */
	public static Object getAppPrevPerson(long cid, long wid, int flId) throws Exception {

		Map<String, String> paramsMap = new HashMap<String, String>();
		// The flId argument is sent under the key sqid, the same key the reply list uses. The
		// result is typed Object but is requested as opRapprovalperson.
		paramsMap.put("sqid", String.valueOf(flId));
		CheckInApi.signParams(paramsMap, cid, wid);
		List<ValuePart> paramList = getParamEnties(paramsMap);
		return MessageSender.requestParams(EndpointConfig.COST_CONTROL_PRE_PERSON, null,
				(List) null, paramList, opRapprovalperson.class);
	}

	/**
	 * 将参数map转换为请求参数列表
	 * 
	 */
	public static List<ValuePart> getParamEnties(Map<String, String> paramsMap) {
		// Turns each map entry into a ValuePart named by its key, with its value as content.
		// HashMap iteration order is unspecified, so the order of the parts is not fixed. A null
		// map, or any exception during conversion (printed, then swallowed), gives null instead of
		// a list, and the callers here pass that null straight on to requestParams.
		List<ValuePart> paramList = null;
		try {
			if (paramsMap == null) {
				return null;
			}
			paramList = new ArrayList<ValuePart>();
			Iterator<String> iter = paramsMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				ValuePart p = new ValuePart();
				p.setName(key);
				p.setContent(paramsMap.get(key));
				paramList.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return paramList;
	}
}
