package com.solvinia.oa.common.http;

import com.solvinia.android.util.AppContextHolder;
import com.huhoochat.R;

/**
 * request urls
 */
public class ApiUrls {
    /**
     * 公告
     */
    public static final String ANNOUNCEMENT_ROOT_URL = AppContextHolder.getContext().getString(R.string.annoucement_root_url);
    /**
     * 公告查看
     */
    public static final String ANNOUNCEMENT_VIEW_URL = ANNOUNCEMENT_ROOT_URL + "api/view/";
    /**
     * 公告列表
     */
    public static final String ANNOUNCEMENT_LIST_URL = ANNOUNCEMENT_ROOT_URL + "api/list/";

    /**
     * 任务
     */
    public static final String TASK_ROOT_URL = AppContextHolder.getContext().getString(R.string.task_root_url) + "index.php/interface/";
    /**
     * 任务列表
     */
    public static final String TASK_LIST_URL = TASK_ROOT_URL + "getList";
    /**
     * 任务详情
     */
    public static final String TASK_GET_URL = TASK_ROOT_URL + "getTask";

    /**
     * 添加任务回复
     */
    public static final String TASK_ADD_FEEDBACK_URL = TASK_ROOT_URL + "addFeedback";

    /**
     * 添加任务抄送
     */
    public static final String TASK_ADD_CC_URL = TASK_ROOT_URL + "addCc";

    /**
     * 添加任务
     */
    public static final String TASK_ADD_URL = TASK_ROOT_URL + "addTask";

    /**
     * 完成任务
     */
    public static final String TASK_END_URL = TASK_ROOT_URL + "endTask";
    /**
     * 更新任务进度
     */
    public static final String TASK_UPDATE_PROGRESS_URL = TASK_ROOT_URL + "updateProgress";

    /**
     * 编辑任务
     */
    public static final String TASK_EDIT_URL = TASK_ROOT_URL + "editTask";
}
