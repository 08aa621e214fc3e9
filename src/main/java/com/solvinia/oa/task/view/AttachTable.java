/*
 * Shows a task's attachments as rows appended to a given container and opens an attachment when
 * its row is tapped. The constructor stores its inputs and builds every row at once; each row
 * shows an icon chosen by file extension, the name, and the size when there is one. A tap shows a
 * loading dialog and starts a thread that checks the file type, downloads the file to the download
 * directory unless it is already there, and opens it. The thread reports back through a Handler
 * with what = 1 for success or 0 for failure; the Handler closes the dialog and, on failure, also
 * shows a toast.
 */
package com.solvinia.oa.task.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.common.constants.FileIconConstants;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.common.FileOpenUtils;
import com.solvinia.oa.task.bean.Files;
import com.huhoochat.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttachTable {
	public static File externalDir = Environment.getExternalStorageDirectory();
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> items;
	Context context;
	Dialog loadingDialog;
	LinearLayout container;
	LinearLayout attachLayout;
	List<Files> files;
	private TextView fileNameView;
	private TextView fileSizeView;
	private ImageView fileIconView;
	ProgressDialog progressDialog;
	DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
	HashMap<String, Integer> iconMap;
	/**
	 * Created without a looper argument, so it is bound to the thread that builds this object;
	 * build it on the main thread so the dialog and toast calls run there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} else {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public AttachTable() {
	}

	public AttachTable(Context context, int submiteFlag,
			LinearLayout container, List<Files> files) {
		super();

		this.context = context;
		this.container = container;
		this.files = files;
		this.iconMap = FileIconConstants.getIconMap();
		buildViews();
	}

	private void buildViews() {
		items = new ArrayList<HashMap<String, Object>>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (files != null && files.size() > 0) {
			for (final Files attach : files) {
				LinearLayout itemLayout = (LinearLayout) inflater.inflate(
						R.layout.oa_view_listitem_task_attach, null);
				// These view fields are reassigned for each row, so after the loop they refer only
				// to the last row.
				fileIconView = (ImageView) itemLayout.findViewById(R.id.task_attach_pic);
				fileNameView= (TextView)itemLayout.findViewById(R.id.task_attach_name);
				fileSizeView= (TextView)itemLayout.findViewById(R.id.task_attach_size);
				
				// With no dot, lastIndexOf gives -1, so the whole lower-cased name becomes the
				// key; Report.PDF gives pdf.
				int id = R.drawable.ic_attach_default;
				String fileName = attach.fileName;

				// icon chosen by the lower-cased file extension
				if (iconMap.get(fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase()) != null) {
					id = iconMap.get(fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase());
				}
			
				fileIconView.setImageResource(id);
				fileNameView.setText(fileName);
				if(!ViewUtil.isBlank(attach.fileSize)){
					fileSizeView.setText(attach.fileSize);
				}
				
				
				// The row id is the numeric file id. A non-numeric fileId throws
				// NumberFormatException and stops the build at this row.
				itemLayout.setId(Integer.parseInt(attach.fileId));

				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Each listener captures its own attachment through the final loop
						// variable.
						openAttachment(attach.filePath, attach.fileName);

					}
				});

				container.addView(itemLayout);
			}
		}
	}
	private void openAttachment(final String filePath, final String fileName) {
		// Shown before the thread starts. The handler dismisses it in every case, because each
		// branch of the thread sends a message.
		loadingDialog = LoadingDialog.show(context,"正在加载");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		// downloads the file if it is not cached yet, then opens it; result goes to handler
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (FileOpenUtils.isOpenable(fileName)) {
					try {
						String path = FileUtil.getDownloadDir(context);
						File f = new File(path + "/" + fileName);

						// Refuses any name whose canonical path falls outside the download
						// directory, e.g. one containing ../, before anything is downloaded.
						if (!isInsideDir(new File(path), f)) {
							Message readedMessage = new Message();
							readedMessage.what = 0;
							handler.sendMessage(readedMessage);
							return;
						}

						// A file already in the directory is opened without downloading it again.
						if (!f.exists()) {
							if (!FileUtil.downloadFile(filePath, path, fileName)) {
								Message readedMessage = new Message();
								readedMessage.what = 0;
								handler.sendMessage(readedMessage);
								return;
							}
						}
						FileOpenUtils.openFile(context, f);

						Message readedMessage = new Message();
						readedMessage.what = 1;
						handler.sendMessage(readedMessage);
					} catch (Exception e) {
						Message readedMessage = new Message();
						readedMessage.what = 0;
						handler.sendMessage(readedMessage);
						e.printStackTrace();
					}
				} else {
					Message readedMessage = new Message();
					readedMessage.what = 0;
					handler.sendMessage(readedMessage);
				}
			}
		}).start();

	}

	/**
	 * Compares canonical paths with a trailing separator added to the base, so /dl/a.txt is inside
	 * /dl but /dl2/a.txt is not. Canonicalisation can throw IOException, which openAttachment
	 * catches and treats as a failure.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}
