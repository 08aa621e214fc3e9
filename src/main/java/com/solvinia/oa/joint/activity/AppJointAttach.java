/*
 * Lists the attachments of a collaboration item and opens one on tap. onCreate reads the parallel
 * filenames and attachUrls lists and the header fields from the launching intent's extras. It
 * builds one row per file name, with an icon chosen by extension. A tap shows a loading dialog and
 * starts a worker thread that keeps the file inside the download directory, downloads it if needed
 * and opens it. The thread reports through handler, which dismisses the dialog and shows a toast
 * on failure.
 */
package com.solvinia.oa.joint.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.constants.FileIconConstants;
import com.solvinia.common.util.DateUtil;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.common.FileOpenUtils;
import com.solvinia.oa.common.ViewUtils;
import com.huhoochat.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class AppJointAttach extends ActSolviniaFragmentBase {
    public static File storageDir = Environment.getExternalStorageDirectory();

	// data
	ListView attachList;
	ProgressDialog progressDialog;

	Intent intent;
	Bundle extras;
	/**
	 * Shown in openAttachment and dismissed by handler once the worker thread reports.
	 */
	Dialog loadingDialog;
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog. A what of 1 means the file opened; any other value means failure.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				} 
			} else {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				} 
				ToastUtils.showToast("打开失败");
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oa_act_joint_attach);

		setBackButton(findViewById(R.id.id_back));

		TextView textView = (TextView) findViewById(R.id.id_title);
		textView.setText("协同详情");

		// bind data/form to the UI
		intent = getIntent();

		// Bundle包含了本Activity所需的所有数据
		extras = intent.getExtras();

		// 取出附件列表
		final ArrayList<CharSequence> filenames = extras.getCharSequenceArrayList("filenames");
		// Matched to filenames by position in the click listener, so both lists need the same
		// order and length.
		final ArrayList<CharSequence> attachUrls = extras.getCharSequenceArrayList("attachUrls");
		
		attachList = (ListView) findViewById(R.id.lv_joint_attach);
		
		HashMap<String,Integer> icons = FileIconConstants.getIconMap(); //读取文件后缀对应图标的映射
		
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = null;
	
		// A missing or empty list gives an empty attachment list.
		if (filenames != null && filenames.size()>0) {
			for (CharSequence cs : filenames) {
				String name = cs.toString();
				item = new HashMap<String, Object>();
				item.put("name", name);
				int icon = R.drawable.ic_attach_default;
				// Looks up the lowercased text after the last dot, so report.PDF uses key pdf. A
				// name with no dot is looked up whole, and unmatched names keep the default icon.
				if (icons.get(name.substring(name.lastIndexOf(".") + 1).toLowerCase())!=null) {
					icon = icons.get(name.substring(name.lastIndexOf(".") + 1).toLowerCase());
				}
				item.put("icon",icon);
				data.add(item);
			}
		}
		
		// View UI
		ViewUtils.setTextViewText(this,R.id.jointAttachTitle,extras.getString("title"));
		ViewUtils.setTextViewText(this,R.id.jointAttachAuthor,extras.getString("author"));
        // The time extra has to follow the pattern yyyy-MM-dd HH:mm:ss to be parsed before it is
        // reformatted.
        ViewUtils.setTextViewText(this,R.id.jointAttachTime,DateUtil.formatDate(DateUtil.parseDate(extras.getString("time"),"yyyy-MM-dd HH:mm:ss")));
        ImageView headImg = (ImageView)findViewById(R.id.jointAttachsHead);
        String pic = extras.getString("pic");
        String wId = String.valueOf(extras.getInt("wid"));
        if (!ViewUtil.isBlank(pic)) {
        	ImageOptionsManager.getInstance().getImageLoader().displayImage(pic, headImg, ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
        }
		//attach list
        
        
		SimpleAdapter adapter = new SimpleAdapter( this, data,
												   R.layout.oa_listitem_joint_attach,
												   new String[] { "name", "icon" },
												   new int[] { R.id.joint_attach_name, R.id.iV_attach_icon } );
		attachList.setAdapter(adapter);
		attachList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openAttachment((String) attachUrls.get(position), (String) filenames.get(position));
			}
		});
		
	}

	
	private void openAttachment(final String url, final String fileName) {
		// Not closed by an outside touch, so the user waits until the worker reports.
		loadingDialog = LoadingDialog.show(AppJointAttach.this, "正在加载");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (FileOpenUtils.isOpenable(fileName)) {
					try {
						//检测文件存在
						String path = FileUtil.getDownloadDir(AppJointAttach.this);
						// Files are cached by name in the download directory, so one already
						// present is opened without downloading again.
						File f = new File(path + "/" + fileName);
						// Rejects names whose canonical path leaves the download directory, such
						// as ../other.pdf.
						if (!isInsideDir(new File(path), f)) {
							handler.sendEmptyMessage(0);
							return;
						}
						if (!f.exists()) {
							// When downloadFile returns false, a failure is reported and nothing
							// is opened.
							if (!FileUtil.downloadFile(url,path,fileName)) {
								handler.sendEmptyMessage(0);
								return;
							}
						}
						FileOpenUtils.openFile(AppJointAttach.this,f);
						// Success is reported after openFile returns; any exception on the way
						// sends 0 instead.
						handler.sendEmptyMessage(1);
					} catch(Exception e) {
						handler.sendEmptyMessage(0);
						e.printStackTrace();
						
					}

				} else {
					// Files that FileOpenUtils cannot open are reported as failures without
					// downloading.
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
				
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as /dl2/a.pdf from passing as inside /dl.
		// The directory itself also fails the test.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	
	/**
	 * 点击左上角返回 协同主界面
	 * 
	 * @param v
	 */
	public void iBjoint_attach_Back_Click(View v) {
		Intent intent = new Intent(this, AppJoint.class);
		// CLEAR_TOP finishes the activities stacked above an existing AppJoint and returns to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 点击系统返回键 协同主界面
	 */
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so back leads to the joint list through the same
		// CLEAR_TOP intent.
		Intent intent = new Intent(this, AppJoint.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
