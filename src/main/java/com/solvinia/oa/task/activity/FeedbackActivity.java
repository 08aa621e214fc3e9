/*
 * A feedback screen for one task: it reads the task id from the launching Intent, lets the user
 * attach images from the camera or the gallery, and posts the typed text with the attachment ids.
 * Each picked image is uploaded at once through TaskApi.uploadFile. UploadHandler appends the
 * returned id to the shared fileIds string, which the submit click later sends through
 * TaskApi.addFeedback. Both flows use the progressDialog field, and SubmitHandler closes the
 * screen once the submit request finishes.
 */
package com.solvinia.oa.task.activity;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.util.UriUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.common.bean.UploadResult;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.task.api.TaskApi;
import com.solvinia.oa.task.bean.AllResult;
import com.solvinia.oa.task.widget.HeadImagePopupWindow;
import com.huhoochat.R;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class FeedbackActivity extends ActSolviniaFragmentBase implements View.OnClickListener{

    private ImageView backView;
    private Button submitButton;
    private EditText contentEdit;
    private LinearLayout repeatLayout, rootLayout;
    private int taskId;
    
    private HeadImagePopupWindow photoPopup;
    /**
     * Empty until the camera is launched. The camera result reads it back, so it must be set
     * before startActivityForResult, and a blank value means no path is known.
     */
    private String capturePath = "";
    
    private ProgressDialog progressDialog;
    
    /**
     * The reply of the latest upload, written by UploadHandler.
     */
    UploadResult uploadResult;
    
    AllResult submitResult;
    
    TextView statusText;
    
    /**
     * Comma-separated ids of uploaded attachments, grown by UploadHandler and sent as is on
     * submit: after uploads returning ids 12 and then 15 it holds "12,15"; empty means no
     * attachment.
     */
    String fileIds = "";
    
    Intent mIntent;
    
    Bundle mExtras;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, since findViewById searches it; initListeners
        // comes last because it uses the views that initViews found.
        setContentView(R.layout.oa_act_task_feedback);  
        
        mIntent = getIntent();
        mExtras = mIntent.getExtras();
        
        // Bundle.getInt gives 0 when the key is absent.
        taskId = mExtras.getInt("taskId");
        
        initViews();
        
        initListeners();
        
    }
	
	private void initViews(){
		backView = (ImageView) findViewById(R.id.id_back);
        ((TextView) findViewById(R.id.id_title)).setText("任务反馈");
        
        submitButton = (Button) findViewById(R.id.task_progress_sure);
        contentEdit = (EditText) findViewById(R.id.task_sign1);
        repeatLayout = (LinearLayout) findViewById(R.id.repeatLayout1);
        rootLayout = (LinearLayout) findViewById(R.id.linear);
        statusText = (TextView) findViewById(R.id.TextView01);
	}
	
	private void initListeners(){
		backView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		repeatLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.id_back:
				finish();
				break;
			case R.id.task_progress_sure:
				// Each operation makes a new dialog in the shared field, and the handler's
				// onFinish dismisses whichever dialog the field holds at that moment.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("上传中...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// Sends fileIds as it stands now, so an upload still in progress is not part of
				// this feedback.
				TaskApi.addFeedback(this, AppState.selectedCorpId, AppState.currentCorp.getCorpId(), taskId, contentEdit.getText().toString()
						, fileIds, new SubmitHandler(this));
				break;
			case R.id.repeatLayout1:
				ToastUtils.hideSoftInput(this);
				// The popup reports its button clicks to popupClickListener, which dismisses it
				// through this field.
				photoPopup = new HeadImagePopupWindow(this, popupClickListener);
				photoPopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
		}
	}
	
	private View.OnClickListener popupClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            
            switch(v.getId()) {
                case R.id.handle_cancel:
                    photoPopup.dismiss();
                    break;
                case R.id.takephoto:
                    // The photo file is named after the current time in milliseconds, inside the
                    // app's photo directory, so each capture gets a new name.
                    capturePath = FileUtil.getPhotoDir(FeedbackActivity.this) + "/"+ System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write to that file, so the result needs only
                    // capturePath, not the returned Intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
                    // Request code 1 is matched by the camera branch of onActivityResult, and code
                    // 3 below by the gallery branch.
                    FeedbackActivity.this.startActivityForResult(intent, 1);
                    photoPopup.dismiss();
                    break;
                case R.id.localpic:
                    Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, null);
                    String IMAGE_UNSPECIFIED = "image/*";
                    intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent2, 3);
                    photoPopup.dismiss();
                    break;
            }
        }
        
    };
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request 1 uploads the path chosen when the camera was launched, unless the capture was cancelled.
        switch (requestCode) {
            case 1://拍照返回
                if (resultCode != RESULT_OK) {
                    break;
                }
                
                if(!ViewUtil.isBlank(capturePath)) {
                	progressDialog = new ProgressDialog(this);
    				progressDialog.setMessage("上传中...");
    				progressDialog.setCanceledOnTouchOutside(false);
    				progressDialog.show();
                    TaskApi.uploadFile(this, new UploadHandler(this), capturePath);
                }else {
                    ToastUtils.show("获取不到图片路径");
                }
                break;
            // A cancelled pick arrives with null data and is ignored; resultCode is not checked on
            // this path.
            case 3://相册返回
                if (data != null) {
                    Log.v("sendpir", "8");
                    Uri vFile = data.getData();
                    String targetPath =null;
                    // From KITKAT on, the Uri is resolved by getRealPath, and before that by
                    // getContentPath; either must give a file path for the upload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						targetPath = UriUtils.getRealPath(this, vFile);
					}else {
						targetPath = UriUtils.getContentPath(vFile);
					}
                    
                    // An Intent without a Uri ends handling here, before any dialog is shown.
                    if(data.getData() == null)
                        return;
                    
                    // A blank path shows a toast and uploads nothing.
                    if(!ViewUtil.isBlank(targetPath)) {
                    	progressDialog = new ProgressDialog(this);
        				progressDialog.setMessage("上传中...");
        				progressDialog.setCanceledOnTouchOutside(false);
        				progressDialog.show();
                        TaskApi.uploadFile(this, new UploadHandler(this), targetPath);
                    }else {
                        ToastUtils.show("获取不到图片路径");
                    }
                }
              break;  
        }
    }
    
    /**
     * Handles one attachment upload and reaches the activity's fields through getActivity().
     */
    private static class UploadHandler extends ActivityResponseHandler<FeedbackActivity> {

        public UploadHandler(FeedbackActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
        }
        
        /**
         * Parse errors are only printed. uploadResult is cleared first, so it stays null when
         * this body cannot be parsed.
         */
        @Override
        public void onSuccess(int status, Header[] headers, byte[] body) {
			ObjectMapper mapper = new ObjectMapper();
			getActivity().uploadResult = null;
			try {
				getActivity().uploadResult = mapper.readValue(new String(body), UploadResult.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(getActivity().uploadResult == null) {
				ToastUtils.show("出错啦，请重试");
				return;
			}
			// Only a result of 1 counts as success; any other value leaves fileIds unchanged and
			// shows no message.
			if(Integer.parseInt(getActivity().uploadResult.result) == 1) {
				if(!ViewUtil.isBlank(getActivity().fileIds)) {
					// Only the first entry of uploadedFiles is added: with fileIds "12" and a new
					// id 15 this gives "12,15", and with fileIds empty it gives "15".
					getActivity().fileIds = getActivity().fileIds + "," + getActivity().uploadResult.uploadedFiles.get(0).id ;
				}else {
					getActivity().fileIds = getActivity().fileIds + getActivity().uploadResult.uploadedFiles.get(0).id ;
				}
				ToastUtils.show("上传附件成功");
			}
        }
        
        @Override
        public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
        	ToastUtils.show("上传附件失败");
        }
        
        @Override
        public void onFinish() {
            super.onFinish();
            // Dismisses the dialog after success and failure alike.
            if (getActivity().progressDialog != null && getActivity().progressDialog.isShowing()) {
            	getActivity().progressDialog.dismiss();
            }
        }
    }
    
    /**
     * Handles the addFeedback reply and ends the screen.
     */
    private static class SubmitHandler extends ActivityResponseHandler<FeedbackActivity> {

        public SubmitHandler(FeedbackActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
        }
        
        @Override
        public void onSuccess(int status, Header[] headers, byte[] body) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				// submitResult is not cleared first, but it starts null, so an unparsable first
				// reply reaches the retry toast below.
				getActivity().submitResult = mapper.readValue(new String(body), AllResult.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(getActivity().submitResult == null) {
				ToastUtils.show("出错啦，请重试");
				return;
			}
			// A result other than 1 shows no message.
			if(Integer.parseInt(getActivity().submitResult.result) == 1) {
				ToastUtils.show("提交成功");
			}
        }
        
        @Override
        public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
        	ToastUtils.show("提交失败");
        }
        
        @Override
        public void onFinish() {
            super.onFinish();
            if (getActivity().progressDialog != null && getActivity().progressDialog.isShowing()) {
            	getActivity().progressDialog.dismiss();
            }
            // The screen closes after every submit outcome, success or failure, so the typed text
            // and fileIds go with it.
            getActivity().finish();
        }
    }
}
