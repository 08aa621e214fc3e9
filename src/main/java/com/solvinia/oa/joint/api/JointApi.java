/*
 * Wraps the joint module's HTTP endpoints as static calls that each build RequestParams and send
 * them, through the inherited get or post helper, to the joint_root_url string resource followed
 * by a relative path. Only postComment and createJoint use POST; the list, detail and comment
 * reads use GET. The waiting, over and mine list calls forward to loadList and differ only in the
 * flag value.
 */
package com.solvinia.oa.joint.api;

import android.content.Context;

import com.solvinia.common.config.AppState;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class JointApi extends BaseHttpApi {
    public static final String MODULE_NAME = "协同";
    /**
     * Relative paths, appended directly to joint_root_url.
     */
    private static String LIST_PATH = "api/list";
    private static String VIEW_PATH = "api/view";
    private static String COMMENTS_PATH = "api/comments";
    private static String COMMENT_PATH = "api/comment";
    private static String CREATE_PATH = "api/create";
    
    
    
    /** 获取协同列表
     * @param olderThan 加载更老的记录
     * @param newerThan 加载更新的记录
     * @param rowsOfPage 每页条数
     * @param flag 协同列表标记：mine: 自己发出的协同；wait: 待办协同；over: 已办协同
     */
    public static void loadList(Context context, AsyncHttpResponseHandler responseHandler,
            int olderThan, int newerThan, int rowsOfPage, String cid, String wid, String flag) {

        RequestParams params = new RequestParams();
        // Both paging bounds are sent as decimal strings; what values the server reads as "no
        // bound" is not defined here.
        params.put("older_than", String.valueOf(olderThan));
        params.put("newer_than", String.valueOf(newerThan));
        params.put("rowsofpage", String.valueOf(rowsOfPage));
        params.put("flag", flag);
        params.put("cid", cid);
        params.put("wid", wid);
        // solvinia_caseid is looked up by MODULE_NAME. createJoint is the only request here that does
        // not send it.
        params.add("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));

        get(context, context.getResources().getString(R.string.joint_root_url) + LIST_PATH, params,
                responseHandler);
    }
    
    /** 获取待办协同列表 */
    public static void loadWaitingList(Context context, AsyncHttpResponseHandler responseHandler,
            int olderThan, int newerThan, int rowsOfPage, String cid, String wid) {
        // Sends the list request with the flag fixed to "wait"; the other two wrappers do the same
        // with "over" and "mine".
        loadList(context, responseHandler, olderThan, newerThan, rowsOfPage, cid, wid, "wait");
    }
    
    /** 获取已办协同列表 */
    public static void loadOverList(Context context, AsyncHttpResponseHandler responseHandler,
            int olderThan, int newerThan, int rowsOfPage, String cid, String wid) {
        loadList(context, responseHandler, olderThan, newerThan, rowsOfPage, cid, wid, "over");
    }
    
    /** 获取我的协同列表 */
    public static void loadMineList(Context context, AsyncHttpResponseHandler responseHandler,
            int olderThan, int newerThan, int rowsOfPage, String cid, String wid) {
        loadList(context, responseHandler, olderThan, newerThan, rowsOfPage, cid, wid, "mine");
    }
    
    
    /** 查看协同详情
     * @param cotId 协同id
     */
    public static void loadDetail(Context context, AsyncHttpResponseHandler responseHandler,
            String cotId, String cid, String wid) {
        // Detail and comments share the same cot_id, cid and wid parameters and differ only in the
        // path.
        RequestParams params = new RequestParams();
        params.put("cot_id", cotId);
        params.put("cid", cid);
        params.put("wid", wid);
        params.add("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));

        get(context, context.getResources().getString(R.string.joint_root_url) + VIEW_PATH, params,
                responseHandler);
    }
    
    
    /** 查看协同评论
     * @param cotId 协同id
     */
    public static void loadComments(Context context, AsyncHttpResponseHandler responseHandler,
            String cotId, String cid, String wid) {
        RequestParams params = new RequestParams();
        params.put("cot_id", cotId);
        params.put("cid", cid);
        params.put("wid", wid);
        params.add("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));

        get(context, context.getResources().getString(R.string.joint_root_url) + COMMENTS_PATH, params,
                responseHandler);
    }
    
    /**
     * 发表评论
     * 
     * @param cotId 协同id
     * @param content 评论
     */
    public static void postComment(Context context, AsyncHttpResponseHandler responseHandler,
            String cotId, String cid, String wid, String content) {
        // Same identifying parameters as loadComments plus the comment text, sent by POST.
        RequestParams params = new RequestParams();
        params.put("cot_id", cotId);
        params.put("cid", cid);
        params.put("wid", wid);
        params.put("content", content);
        params.add("solvinia_caseid", AppState.getAppCaseId(MODULE_NAME));
        
        post(context, context.getResources().getString(R.string.joint_root_url) + COMMENT_PATH, params, responseHandler);
    }
    
    /**创建新协同
     * @param wid 用户ID
     * @param cid 企业ID
     * @param towids　协同人
     * @param title 协同标题
     * @param content 协同内容
     * @param need_reply 是否允许回复
     * @param attaches 附件id
     */
    public static void createJoint(Context context, AsyncHttpResponseHandler responseHandler,
            long wid, long cid, String towids, String title, String content, int need_reply, String attaches){
        // Every value travels under its own cot_ prefixed key beside wid and cid; towids and
        // attaches are the comma-joined id strings that AddNewJointActivity builds.
        RequestParams params = new RequestParams();
        params.put("wid", wid);
        params.put("cid", cid);
        params.put("cot_towids", towids);
        params.put("cot_title", title);
        params.put("cot_content", content);
        params.put("cot_need_reply", need_reply);
        params.put("cot_attaches", attaches);
        
        // Posted to CREATE_PATH, and the handler receives the server's JSON reply.
        post(context, context.getResources().getString(R.string.joint_root_url) + CREATE_PATH, params, responseHandler);
        
    }
    
}
