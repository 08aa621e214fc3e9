/*
 * Builds a screen for creating a joint record from a title, a content text, a set of chosen
 * workers and optional image attachments, then posts it through JointApi.createJoint. Workers come
 * back from a picker activity and are kept both as a comma-joined id string for the request and as
 * an id array sent back to the picker on the next pick. Each attached image is uploaded as soon as
 * it is taken or chosen, and the returned file id is appended to attachIds. An attachment reaches
 * the create request only if its upload finished before submit is tapped. One loading dialog,
 * created in initViews, is shared by the upload and submit handlers.
 */
package com.solvinia.oa.joint.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.chat.util.UriUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.common.bean.UploadResult;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.joint.api.JointApi;
import com.solvinia.oa.task.widget.HeadImagePopupWindow;
import com.huhoochat.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建协同
 */
public class AddNewJointActivity extends ActSolviniaFragmentBase implements View.OnClickListener{

    /**
     * Request code for the worker picker; it is distinct from the literal codes 1 (camera) and 3
     * (gallery) that onActivityResult also dispatches on.
     */
    public static final int REQUEST_PICK_WORKERS = 20;

    private EditText titleEdit = null, contentEdit = null;
    private TextView peopleNameView = null;
    private LinearLayout addPeopleLayout = null;
    private RelativeLayout attachLayout = null;
    private Button submitButton = null;
    private ScrollView scrollView;

    /**
     * workerIdList and attachIds hold comma-joined ids without a leading comma, for example "7,9",
     * and start empty so the first append needs no separator.
     */
    private String workerIdList = "", jointTitle = "", jointContent = "", attachIds = "", peopleNames = "";
    /**
     * Stays null until the first non-empty pick, so the first picker launch carries a null extra.
     */
    private String[] workerIdArray;
    private Dialog progressDialog;
    private UploadResult uploadResult;
    /**
     * Set just before the camera is launched and read back when request 1 returns, because the
     * photo's location comes from here and not from the returned intent.
     */
    private String photoPath = "";
    /**
     * A new popup is created on each showAttachMenu call; the menu listener dismisses whichever
     * one was created last.
     */
    private HeadImagePopupWindow attachPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_act_joint_create);
        // initViews must run first, because bindListeners registers listeners on the fields it
        // assigns.
        initViews();
        bindListeners();
    }
    
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_back) {
            finish();
        } else if (view.getId() == R.id.ll_joint_people_add) {
            // The current selection is sent under the same key the picker returns, and multiple
            // choice lets several workers come back at once.
            Intent intent = new Intent(this, ActSolviniaWorkersPick.class);
            intent.putExtra("worker_info_list", workerIdArray);
            intent.putExtra("corp", AppState.currentCorp);
            intent.putExtra("choice_mode",
                    ListView.CHOICE_MODE_MULTIPLE);
            startActivityForResult(intent, REQUEST_PICK_WORKERS);

        } else if (view.getId() == R.id.rl_joint_attach) {
            showAttachMenu();
            
        } else if(view.getId() == R.id.btn_sure){
            submitJoint();
            
        }

    }
    
    /**
     * Checks title, content and chosen people in that order and shows only the first failure;
     * title and content are trimmed only after the blank checks pass.
     */
    private void submitJoint(){
        if(ViewUtil.isBlank(titleEdit.getText().toString())){
            ToastUtils.showToast("协同标题不能为空");
        }else if(ViewUtil.isBlank(contentEdit.getText().toString())){
            ToastUtils.showToast("协同内容不能为空");
        }else if(ViewUtil.isBlank(peopleNameView.getText().toString())){
            ToastUtils.showToast("协同人不能为空");
        }else{
            jointTitle = titleEdit.getText().toString().trim();
            jointContent = contentEdit.getText().toString().trim();
            
            // Passes AppState.selectedCorpId in the wid slot and the current corp's id as cid,
            // with need_reply fixed at 0 and attachIds holding only uploads that have already
            // succeeded.
            JointApi.createJoint(AddNewJointActivity.this, new SubmitHandler(
                    AddNewJointActivity.this), AppState.selectedCorpId,
                    AppState.currentCorp.getCorpId(), workerIdList, jointTitle, jointContent, 0, attachIds);
        }
    }
    
    /**
     * The soft keyboard is hidden first so the popup, anchored at the bottom centre of the scroll
     * view, is not covered.
     */
    private void showAttachMenu(){
        ToastUtils.hideSoftKeyboard(AddNewJointActivity.this);
        attachPopup = new HeadImagePopupWindow(this, attachMenuListener);
        attachPopup.showAtLocation(scrollView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View.OnClickListener attachMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every branch dismisses the popup, including the two that start another activity.
            switch (v.getId()) {
                case R.id.takephoto:
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    String path = FileUtil.getPhotoDir(AddNewJointActivity.this);
                    // Ensure that the directory exists.
                    File file = new File(path);
                    if (! file.exists()) {
                        file.mkdirs();
                    }
    
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    // The name follows the form attach_<yyyyMMdd_HHmmss>_.jpg, so two photos taken
                    // within the same second map to the same file.
                    String fileName = "attach_" + format.format(new Date()) + "_" + ".jpg";
                    file = new File(file, fileName);
                    photoPath = file.getPath();
                    // EXTRA_OUTPUT asks the camera to write to this file, and the result handler
                    // later uploads from the saved photoPath.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    startActivityForResult(intent, 1);
                    attachPopup.dismiss();
                    break;
                case R.id.localpic:
                    Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");  
                    startActivityForResult(intent2, 3);
                    attachPopup.dismiss();
                    break;
                case R.id.handle_cancel:
                    attachPopup.dismiss();
                    break;
            }
        }
    };

    private void initViews() {
        setBackButton(findViewById(R.id.id_back));
        ((TextView) findViewById(R.id.id_title)).setText("新建协同");
        titleEdit = (EditText) findViewById(R.id.et_joint_title);
        contentEdit = (EditText) findViewById(R.id.et_joint_content);
        peopleNameView = (TextView) findViewById(R.id.tv_joint_people_name);
        addPeopleLayout = (LinearLayout) findViewById(R.id.ll_joint_people_add);
        attachLayout = (RelativeLayout) findViewById(R.id.rl_joint_attach);
        submitButton = (Button)findViewById(R.id.btn_sure);
        scrollView = (ScrollView)findViewById(R.id.sv_joint);
        // The dialog is created here once and reused for every upload and for submit; the handlers
        // dismiss it only when it is showing.
        progressDialog = LoadingDialog.show(this, "正在提交");
    }

    private void bindListeners() {
        addPeopleLayout.setOnClickListener(this);
        attachLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * The branch is chosen by requestCode; the camera branch also requires RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_PICK_WORKERS:
                
                int i = 0;

                // Without the expected extra, the earlier selection stays unchanged.
                if (data != null && data.hasExtra("worker_info_list")) {
                    ArrayList<WorkerInfo> selected = (ArrayList<WorkerInfo>) data
                            .getSerializableExtra("worker_info_list");

                    // An empty or null list returns at once, which keeps the earlier selection and
                    // also skips the super call at the end of this method.
                    if(CollectionUtils.isEmpty(selected)){
                        return;
                    }
                    
                    // Both strings are reset so a new pick replaces the earlier one instead of
                    // adding to it.
                    workerIdList = "";
                    peopleNames = "";
                    
                    workerIdArray = new String[selected.size()];
                    for (WorkerInfo worker : selected) {

                        // For workers 7 (A) and 9 (B), this loop builds ",7,9", the array
                        // {"7","9"} and ",A,B".
                        workerIdList += "," + (worker.getWorkerid());
                        workerIdArray[i] = String.valueOf(worker.getWorkerid());
                        
                        peopleNames += "," + worker.getFullname();
                        
                        i++;

                    }

                    // Drops the leading comma added by the loop, turning ",7,9" into "7,9".
                    if (!ViewUtil.isBlank(workerIdList)) {
                        workerIdList = workerIdList.substring(1);
                    }
                    if (!ViewUtil.isBlank(peopleNames)){
                        peopleNames = peopleNames.substring(1);
                    }
                    peopleNameView.setText(peopleNames);
                }

                break;
                
            case 1:
                // path is declared here but is in scope for the whole switch, so case 3 assigns it
                // before use.
                String path = photoPath;
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // A camera result whose photoPath is blank only shows a toast.
                if (! ViewUtil.isBlank(path)) {
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    JointApi.uploadFile(AddNewJointActivity.this, new UploadHandler(this), path);    
                } else {
                    ToastUtils.showToast("获取不到图片路径");
                }
                break;
            case 3:
                // On KitKat and later, the URI returned by the picker is resolved with
                // getRealPath; earlier versions use getContentPath.
                if(data != null) {
                    Log.v("sendpir", "8");
                    Uri uri = data.getData();
      
                    // Android 4.4 (KitKat) and later
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        path = UriUtils.getRealPath(AddNewJointActivity.this, uri);
                    } else {
                        path = UriUtils.getContentPath(uri);
                    }
                    
                    // The upload starts only when the picker returned a URI and it resolved to a
                    // non-blank path.
                    if (data.getData() != null) {
                        if (! ViewUtil.isBlank(path)) {
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            JointApi.uploadFile(AddNewJointActivity.this, new UploadHandler(this), path);    
                        } else {
                            ToastUtils.showToast("获取不到图片路径");
                        }
                    }
                } 
                break;
        }

        // Reached by every branch except the empty worker pick.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the reply to one attachment upload, and on success appends the first uploaded
     * file's id to the activity's attachIds.
     */
    private static class UploadHandler extends ActivityResponseHandler<AddNewJointActivity> {

        public UploadHandler(AddNewJointActivity target) {
            super(target);
        }

        @Override
        public void onStart() {
            super.onStart();
            getTarget().progressDialog.setCanceledOnTouchOutside(false);
            getTarget().progressDialog.show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A body that Jackson cannot map leaves uploadResult null, which leads to the generic
            // retry toast below.
            ObjectMapper objectMapper = new ObjectMapper();
            getTarget().uploadResult = null;
            try {
                // If parsing throws, uploadResult stays null.
                getTarget().uploadResult = objectMapper.readValue(new String(responseBody),
                        UploadResult.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (getTarget().uploadResult != null) {

                if (isUploadSuccess(getTarget().uploadResult)) {

                    // The separator is added only when ids already exist: "" becomes "12", then
                    // "12" becomes "12,15".
                    if (! ViewUtil.isBlank(getTarget().attachIds)) {
                        getTarget().attachIds += "," + getTarget().uploadResult.uploadedFiles.get(0).id;
                    } else {
                        getTarget().attachIds += getTarget().uploadResult.uploadedFiles.get(0).id;
                    }
                    ToastUtils.showToast("上传附件成功");
                    
                    // The dialog is dismissed here only on success; the other outcomes rely on
                    // onFinish.
                    if (getTarget().progressDialog != null && getTarget().progressDialog.isShowing()) {
                        getTarget().progressDialog.dismiss();
                    }
                } else {
                    ToastUtils.showToast("上传附件失败");
                }

            } else {
                ToastUtils.showToast("出错啦，请重试");
            }

        }

        /**
         * Success requires result to parse as the integer 1 and at least one uploaded file; a null
         * or non-numeric result makes parseInt throw NumberFormatException, which yields false.
         */
        private static boolean isUploadSuccess(UploadResult result) {
            try {
                return Integer.parseInt(result.result) == 1
                        && result.uploadedFiles != null && !result.uploadedFiles.isEmpty();
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /**
         * A transport or HTTP failure adds no id, so attachIds keeps only earlier uploads.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                Throwable error) {
            ToastUtils.showToast("上传附件失败");
            if (getTarget().progressDialog != null && getTarget().progressDialog.isShowing()) {
                getTarget().progressDialog.dismiss();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (getTarget().progressDialog != null && getTarget().progressDialog.isShowing()) {
                getTarget().progressDialog.dismiss();
            }
        }

    }
    
    /**
     * Receives the reply to the create request and closes the screen only when the server reports
     * result "1".
     */
    private static class SubmitHandler extends ActivityResponseHandler<AddNewJointActivity> {
        public SubmitHandler(AddNewJointActivity target) {
            super(target);
        }
        @Override
        public void onStart() {
            super.onStart();
            
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            String string = new String(responseBody);
            System.out.println("ZLOVE---" + string);
            // Starts empty, so a JSON error or a missing result leaves submitted false.
            String resultString = "";
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                System.out.println("ZLOVE----" + jsonObject.toString());
                resultString = jsonObject.getString("result");
            } catch (JSONException e) {
                ToastUtils.showToast("提交失败!");
                e.printStackTrace();
            }

            boolean submitted = resultString.equals("1");
            // Any result other than "1" shows no toast and leaves the form open, so it can be
            // submitted again.
            if (submitted) {
                ToastUtils.showToast("提交成功!");

            }

            if (getTarget().progressDialog != null && getTarget().progressDialog.isShowing()) {
                getTarget().progressDialog.dismiss();
            }

            // The activity finishes only when the result value is "1".
            if (submitted) {
                getTarget().finish();
            }
        }
        /**
         * Only the base class handles a failed submit; nothing here shows a message.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
        }
        @Override
        public void onFinish() {
            super.onFinish();
            if (getTarget().progressDialog != null && getTarget().progressDialog.isShowing()) {
                getTarget().progressDialog.dismiss();
            }
        }
        
    }

}
