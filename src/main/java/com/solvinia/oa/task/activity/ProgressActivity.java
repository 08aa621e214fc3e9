/*
 * Lets the user set a completion percentage and a note for one task, posts them to the server, and
 * closes on success. onCreate reads the "taskId" extra and wires the views. The percentage dialog
 * stores its choice in selectedIndex. The confirm click sends selectedIndex times ten through
 * TaskApi.updateProgress. ProgressResultHandler parses the reply into the result field and
 * dismisses the progress dialog the click showed.
 */
package com.solvinia.oa.task.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.task.api.TaskApi;
import com.solvinia.oa.task.bean.AllResult;
import com.huhoochat.R;

import java.io.IOException;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ProgressActivity extends ActSolviniaFragmentBase implements View.OnClickListener{
	
	/**
	 * Equals the number of entries in percentOptions.
	 */
	public static final int OPTION_COUNT = 11;
	
	private ImageView backButton;
	
	private Button sureButton;
	
	private EditText signEdit;
	
	private LinearLayout repeatLayout;
	
	private TextView percentText;
	
	/**
	 * Index i stands for i times 10 percent, so multiplying the index by ten gives the value sent:
	 * index 7 gives 70.
	 */
	private String[] percentOptions = {"0%", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"};
    private int selectedIndex = 0;
    
    private int taskId;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_task_progress);
		intent = getIntent();
	    extras = intent.getExtras();
	    
	    // The caller must pass extras, since extras is dereferenced here; a missing "taskId" key
	    // gives 0.
	    taskId = extras.getInt("taskId");
		
		bindViews();
		bindListeners();
		
		repeatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list always opens with 0% checked, whatever was picked before, and the
				// choice takes effect only through 确定.
				new AlertDialog.Builder(ProgressActivity.this)
				.setTitle("提醒类型")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setSingleChoiceItems(percentOptions, 0, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	// Both selectedIndex and the label wait for 确定.
				            }
				         }
				  )
				   .setPositiveButton("确定", new DialogInterface.OnClickListener() 
				      {
				          public void onClick(DialogInterface dialog, int which)
				          {
				        	  // Reads the checked row from the dialog's ListView because which
				        	  // here identifies the pressed button, not the row.
				        	  selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				        	  percentText.setText(percentOptions[selectedIndex]);
				          }
				      }
				    )
				    .setNegativeButton("取消",new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int whichButton) {}
				    }).create().show();
			}
		});	
	}
    
    private void bindViews(){
    	backButton = (ImageView)findViewById(R.id.id_back);
		((TextView)findViewById(R.id.id_title)).setText("更新进度");
    	sureButton = (Button)findViewById(R.id.task_progress_sure);
    	signEdit = (EditText)findViewById(R.id.task_sign);
    	repeatLayout = (LinearLayout)findViewById(R.id.repeatLayout);
    	percentText = (TextView)findViewById(R.id.task_prencent);
    }
    
    private void bindListeners(){
    	backButton.setOnClickListener(this);
    	sureButton.setOnClickListener(this);
    }
    
    public static final int RESULT_SUCCESS = 1;
    Intent intent;
    Bundle extras;
    AllResult result;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.id_back:
			finish();
			break;
		case R.id.task_progress_sure:
		    // A new progress dialog is shown for each tap; the handler dismisses it on every
		    // outcome, whether success, error reply or failure.
		    progressDialog = new ProgressDialog(ProgressActivity.this);
            progressDialog.setMessage("提交中...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Sends the selected corp id, the current corp's id, the task id, the percentage (0 to
            // 100) and the note text.
            TaskApi.updateProgress(ProgressActivity.this, 
                               AppState.selectedCorpId, 
                               AppState.currentCorp.getCorpId().longValue(), 
                               taskId, 
                               selectedIndex * 10, 
                               signEdit.getText().toString(), 
                               new ProgressResultHandler(ProgressActivity.this));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Being static, it reaches the screen only through getActivity() from ActivityResponseHandler.
	 */
	private static class ProgressResultHandler extends
        ActivityResponseHandler<ProgressActivity> {
        
        public ProgressResultHandler(ProgressActivity aCls) {
            super(aCls);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int aStatusCode, Header[] aHeaders, byte[] aBody) {
            super.onSuccess(aStatusCode, aHeaders, aBody);
            ObjectMapper mapper = new ObjectMapper();
            try {
                // The body is decoded with the platform default charset and mapped to AllResult; a
                // Jackson or IO exception is printed and leaves result unchanged, null unless an
                // earlier submit set it.
                getActivity().result = mapper.readValue(new String(aBody), AllResult.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (getActivity().result!=null) {
                // result.result is a numeric string, and parseInt throws otherwise. A value of 1
                // toasts success and closes the screen; any other value shows an error.
                if (Integer.parseInt(getActivity().result.result) == RESULT_SUCCESS) {
                    ToastUtils.show("提交成功");
                    if (getActivity().progressDialog != null && getActivity().progressDialog.isShowing()) {
                        getActivity().progressDialog.dismiss();
                    }
                    // No result is set, so the caller receives RESULT_CANCELED even on success.
                    getActivity().finish();
                } else {
                    ToastUtils.show("出错啦，请重试");
                    if (getActivity().progressDialog != null && getActivity().progressDialog.isShowing()) {
                        getActivity().progressDialog.dismiss();
                    }
                }
            }else{
                ToastUtils.show("出错啦，请重试");
                if (getActivity().progressDialog != null && getActivity().progressDialog.isShowing()) {
                    getActivity().progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onFailure(int aStatusCode, Header[] aHeaders, byte[] aBody,
            Throwable aError) {
            super.onFailure(aStatusCode, aHeaders, aBody, aError);
            // Network or HTTP failures show the same message as a non-success reply.
            ToastUtils.show("出错啦，请重试");
            if (getActivity().progressDialog != null && getActivity().progressDialog.isShowing()) {
                getActivity().progressDialog.dismiss();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
