package com.solvinia.oa.task.api;

import android.content.Context;

import com.solvinia.common.config.AppState;
import com.solvinia.common.util.ViewUtil;
import com.huhoochat.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solvinia.oa.common.http.BaseHttpApi;

/**
 * Static request builders for the task service. Each call joins R.string.task_root_url with an
 * API_PREFIX path and tags the request with the task case id.
 */
public class TaskApi extends BaseHttpApi{
	
	/**
	 * Key passed to AppState.getAppCaseId. The id it returns is sent as solvinia_caseid with every
	 * request here.
	 */
	public static final String  TASK_CASE_NAME = "任务";
	/**
	 * Appended directly after R.string.task_root_url, so that string must end with "/".
	 */
	public static final String  API_PREFIX = "index.php/interface/";
	
	/**
	 * 获取任务/项目列表
	 * */
	public static final String  GET_LIST_PATH = API_PREFIX +"getList";
	
	/**
	 * 获取某一任务/项目 
	 * */
	public static final String  GET_TASK_PATH = API_PREFIX +"getTask";
	/**
	 * 添加反馈 
	 * */
	public static final String  ADD_FEEDBACK_PATH = API_PREFIX +"addFeedback";

	/**
	 * 添加抄送 
	 * */
	public static final String  ADD_CC_PATH = API_PREFIX +"addCc";
	
	/**
	 * 添加任务
	 * */
	public static final String  ADD_TASK_PATH = API_PREFIX +"addTask";

	/**
	 * 结束任务 
	 * */
	public static final String  END_TASK_PATH = API_PREFIX +"endTask";
	
	/**
	 * 更新进度 
	 * */
	public static final String  UPDATE_PROGRESS_PATH = API_PREFIX +"updateProgress";
	
	/**
	 * 编辑任务 
	 * */
	public static final String  EDIT_TASK_PATH = API_PREFIX +"editTask";
	
	
	/**
	 * 获取列表
	 * @param listType 获取的列表类型
	 * @param state 任务状态过滤
	 */
	public static void  getTaskList(Context context, final long from, final long cid, final int listType, final int state, final String search
			, final int offset, final int listNum, final String limitName, final String limitValue, final String limitOrder, final AsyncHttpResponseHandler handler){

		// uid, cid, listType, state, offset and listNum are always sent. search and the three
		// limit fields are sent only when not blank.
		final RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(from));
		params.put("cid", String.valueOf(cid));
		params.put("listType",String.valueOf(listType));
		params.put("state",String.valueOf(state));
		if(!ViewUtil.isBlank(search)) {
			params.put("search", search);
		}
		params.put("offset", String.valueOf(offset));
		params.put("listNum", String.valueOf(listNum));
		if(!ViewUtil.isBlank(limitName)) {
			params.put("limitName", limitName);
		}
		if(!ViewUtil.isBlank(limitValue)) {
			params.put("limitValue", limitValue);
		}
		if(!ViewUtil.isBlank(limitOrder)) {
			params.put("limitOrder", limitOrder);
		}
		// The case id is added with b() rather than a(), the same as in every other request in
		// this class. Keep that when adding calls.
		params.add("solvinia_caseid", AppState.getAppCaseId(TASK_CASE_NAME));
		
		// Only the two read calls, list and detail, use GET. Every call that changes data uses
		// POST.
		BaseHttpApi.get(context, context.getResources().getString(R.string.task_root_url)+ GET_LIST_PATH,params, handler);
	}
	
	/**
	 * 获取详情
	 * @param from 操作人id
	 * @param cid 企业id
	 * @param taskId 任务/项目id
	 */
	public static void  getTask(Context context, final long from, final long cid, final int taskId, final AsyncHttpResponseHandler handler){
		final RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(from));
		params.put("cid", String.valueOf(cid));
		// The id goes under the key taskId, the same key used by the feedback, cc, end and
		// progress calls.
		params.put("taskId",String.valueOf(taskId));
		params.add("solvinia_caseid", AppState.getAppCaseId(TASK_CASE_NAME));
		
		BaseHttpApi.get(context,context.getResources().getString(R.string.task_root_url)+  GET_TASK_PATH, params, handler);
	}
	
	/**
	 * 新增反馈
	 * @param from 操作人id
	 * @param cid 企业id
	 * @param id 任务/项目id
	 * @param content 反馈内容
	 * @param fileIds 附件id列表
	 */
	public static void  addFeedback(Context context, final long from, final long cid, final int id, final String content, final String fileIds, final AsyncHttpResponseHandler handler){
		final RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(from));
		params.put("cid", String.valueOf(cid));
		params.put("taskId",String.valueOf(id));
		// content and fileIds are sent as given, even when blank. addTask and editTask drop a
		// blank fileIds. fileIds is a comma-separated id list, as FeedbackActivity builds it.
		params.put("content", content);
		params.put("fileIds", fileIds);
		params.add("solvinia_caseid", AppState.getAppCaseId(TASK_CASE_NAME));
		
		BaseHttpApi.post(context, context.getResources().getString(R.string.task_root_url)+  ADD_FEEDBACK_PATH, params, handler);
	}
	
	/**
	 * 抄送
	 * @param from 操作人id
	 * @param cid 企业id
	 * @param id 任务/项目id
	 * @param ccIds 抄送人员列表
	 */
	public static void  addCc(Context context, final long from, final long cid, final int id, final String ccIds, final AsyncHttpResponseHandler handler){
		final RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(from));
		params.put("cid", String.valueOf(cid));
		params.put("taskId", String.valueOf(id));
		params.put("ccIds", ccIds);
		params.add("solvinia_caseid", AppState.getAppCaseId(TASK_CASE_NAME));
		
		BaseHttpApi.post(context, context.getResources().getString(R.string.task_root_url)+  ADD_CC_PATH, params, handler);
	}
	
	/**
	 * 结束任务
	 * @param from 操作人id
	 * @param cid 企业id
	 * @param id 任务/项目id
	 * @param state 结束状态
	 * @param evaluateType 评价类型
	 * @param content 评价内容
	 */
	public static void  endTask(Context context, final long from, final long cid, final int id, final int state, final int evaluateType, final String content, final AsyncHttpResponseHandler handler){
		final RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(from));
		params.put("cid", String.valueOf(cid));
		params.put("taskId", String.valueOf(id));
		params.put("state",String.valueOf(state));
		params.put("evaluateType",String.valueOf(evaluateType));
		params.put("content", content);
		params.add("solvinia_caseid", AppState.getAppCaseId(TASK_CASE_NAME));
		
		BaseHttpApi.post(context, context.getResources().getString(R.string.task_root_url)+  END_TASK_PATH, params, handler);
	}


	/**
	 * 更新进度
	 * @param from 操作人id
	 * @param cid 企业id
	 * @param id 任务/项目id
	 * @param progress 更新进度
	 * @param feedback 进度反馈
	 */
	public static void  updateProgress(Context context, final long from, final long cid, final int id, final int progress, final String feedback, final AsyncHttpResponseHandler handler){
		final RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(from));
		params.put("cid", String.valueOf(cid));
		params.put("taskId", String.valueOf(id));
		params.put("progress",String.valueOf(progress));
		// The feedback text is sent under the key content, not feedback.
		params.put("content", feedback);
		params.add("solvinia_caseid", AppState.getAppCaseId(TASK_CASE_NAME));
		
		BaseHttpApi.post(context, context.getResources().getString(R.string.task_root_url)+  UPDATE_PROGRESS_PATH, params, handler);
	}
	
	/**
	 * 添加新任务/项目
	 * @param from 操作人id
	 * @param cid 企业id
	 * @param title 任务/项目标题
	 * @param pId 父项目id，-1 时不提交
	 * @param description 任务/项目说明
	 * @param deadline 截止时间 time long
	 * @param degree 紧急程度
	 * @param charger 负责人
	 * @param partners 参与人
	 * @param ccIds 抄送人
	 * @param fileIds 附件id列表
	 */
	public static void  addTask(Context context, final long from, final long cid, final String title, final int pId, final String description
			, final long deadline, final int degree, final String charger, final String partners, final String ccIds, final String fileIds, final AsyncHttpResponseHandler handler){
		
		final RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(from));
		params.put("cid", String.valueOf(cid));
		params.put("title", title);
		// -1 means no parent project, and then pId is left out of the request.
		if(pId != -1) {
			params.put("pId", String.valueOf(pId));
		}
		params.put("description", description);
		// deadline is sent as the decimal text of the long value.
		params.put("deadline", String.valueOf(deadline));
		params.put("degree",String.valueOf(degree));
		params.put("charger",charger);
		params.put("partners",partners);
		params.put("ccIds", ccIds);
		// Only a blank fileIds is dropped. title, description, charger, partners and ccIds are
		// always sent.
		if(!ViewUtil.isBlank(fileIds)) {
			params.put("fileIds", fileIds);
		}
		params.add("solvinia_caseid", AppState.getAppCaseId(TASK_CASE_NAME));
		
		BaseHttpApi.post(context, context.getResources().getString(R.string.task_root_url)+  ADD_TASK_PATH, params, handler);
	}
	

	/**
	 * 编辑任务/项目
	 * @param from 操作人id
	 * @param cid 企业id
	 * @param title 任务/项目标题
	 * @param taskId 任务/项目id，-1 时不提交
	 * @param description 任务/项目说明
	 * @param deadline 截止时间 time long
	 * @param degree 紧急程度
	 * @param charger 负责人
	 * @param partners 参与人
	 * @param ccIds 抄送人
	 * @param fileIds 附件id列表
	 */
	public static void  editTask(Context context, final long from, final long cid, final String title, final int taskId, final String description
			, final long deadline, final int degree, final String charger, final String partners, final String ccIds, final String fileIds, final AsyncHttpResponseHandler handler){
		
		final RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(from));
		params.put("cid", String.valueOf(cid));
		params.put("title", title);
		// With -1, taskId is left out, the same way addTask treats pId. All other fields are sent
		// exactly as in addTask.
		if(taskId != -1) {
			params.put("taskId", String.valueOf(taskId));
		}
		params.put("description", description);
		params.put("deadline", String.valueOf(deadline));
		params.put("degree",String.valueOf(degree));
		params.put("charger",charger);
		params.put("partners",partners);
		params.put("ccIds", ccIds);
		if(!ViewUtil.isBlank(fileIds)) {
			params.put("fileIds", fileIds);
		}
		params.add("solvinia_caseid", AppState.getAppCaseId(TASK_CASE_NAME));
		
		BaseHttpApi.post(context, context.getResources().getString(R.string.task_root_url)+  EDIT_TASK_PATH, params, handler);
	}
	

	/**
	 * Uploads a task attachment (a photo of a new or edited task) to the file server; the reply is
	 * an UploadResult whose uploadedFiles ids go into fileIds.
	 */
	public static void uploadAttachment(Context context, AsyncHttpResponseHandler handler, String path){
		uploadFile(context, handler, path);
	}
}
