/*
 * Validates a new diary entry's title and content, then posts it to the diary-create endpoint
 * through ResponsePresenter with an uploading dialog shown. On success it shows a toast and calls
 * finish().
 */
package com.solvinia.chat.ui.diary;

import android.text.TextUtils;

import com.solvinia.android.http.UploadEndpoint;
import com.solvinia.chat.http.request.EndpointConfig;
import com.solvinia.chat.ui.fragment.diary.DiaryCreateFragment;
import com.solvinia.chat.ui.group.ResponsePresenter;
import com.solvinia.oa.diary.bean.OpReplyResult;
import com.huhoochat.R;

import java.util.HashMap;
import java.util.Map;

public class DiaryCreateControl extends ResponsePresenter<OpReplyResult, DiaryCreateFragment> {

    public void createDiary(String title, String content, String caseId, String cId, String wId) {
        // An empty title or empty content stops here with a toast, and no request is sent. The
        // title is checked first, so when both are empty only the title message appears.
        if (TextUtils.isEmpty(title)) {
            showToastRes(R.string.not_null_diary_title);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            showToastRes(R.string.not_null_diary_content);
            return;
        }
        showDialogById(R.string.uploading);
        // The keys are the request's field names. caseId, cId and wId are put in the map
        // unchecked, even when they are null or empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("cot", content);
        params.put("cid", cId);
        params.put("wid", wId);
        params.put("solvinia_caseid", caseId);
        executeRequest(EndpointConfig.DIARY_CREATE, null, params, null, OpReplyResult.class);
    }

    @Override
    protected int getErrorMessageId() {
        // String resource the base presenter uses for a failed request.
        return R.string.create_diary_fail;
    }

    @Override
    protected boolean isProgressShown() {
        // Returning true asks the base presenter to show progress for this request.
        return true;
    }

    /**
     * Runs only when the create request succeeds. It shows a toast and then closes through
     * finish().
     */
    @Override
    protected void onSuccess(UploadEndpoint endpoint,
                                   OpReplyResult responseObject, Object postData) {
        showToastRes(R.string.create_diary_success);
        finish();
    }
}
