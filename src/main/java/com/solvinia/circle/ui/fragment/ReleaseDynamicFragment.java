/*
 * Composes and publishes a post ("wave") made of text of at most `maxTextLength` characters and up
 * to `maxPhotoCount` photos. Photos come from a picker (request 104) or the camera (request 103).
 * `onActivityResult` compresses each photo into a file and rebuilds the grid adapter. Publishing
 * uploads every photo through its own `UploadPhotoHandler`, and the last successful upload sends
 * the wave with the collected picture URLs. A text-only post is sent at once. `uploadStatus`,
 * `pendingUploads` and `progressDialog` are shared by all the handlers, and `SendWaveHandler`
 * caches the returned wave and closes the activity.
 */
package com.solvinia.circle.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.FileUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.bean.PhotoSelectBean;
import com.solvinia.chat.bean.PhotoSelectList;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActPhotoSelect;
import com.solvinia.chat.ui.dialog.ConfirmListener;
import com.solvinia.chat.ui.dialog.MessageDialog;
import com.solvinia.circle.bean.ui.PostWavePhotoBean;
import com.solvinia.circle.cache.WaveDao;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.circle.ui.activity.ActSolviniaImageGallery;
import com.solvinia.circle.ui.adapter.PostWavePhotoAdapter;
import com.solvinia.oa.common.widget.DialogFactory;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import solvinia.protobuf.Frame.PBFrame;
import solvinia.protobuf.circle.Circle;
import solvinia.protobuf.circle.Circle.PBWave;
import solvinia.protobuf.circle.Circle.PBWaveBody.Item.Picture;
import solvinia.protobuf.file.File.PBUploadFileResp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ReleaseDynamicFragment extends ControlFragment implements OnClickListener {

	private View leftTitle;

	private TextView rightTitle;

	private EditText contentEdit;

	private TextView leftNumText;

	private TextView picCountText;

	private GridView photoGrid;
	
	/**
	 * Number of photos currently in the grid. It is set from the rebuilt list in
	 * `onActivityResult` and decremented by `removePhoto`. It drives the remaining-photo counter
	 * and the add limit.
	 */
	int selectedCount = 0;

	/**
	 * Updated by the text watcher. Together with `selectedCount` it decides whether leaving needs
	 * a confirmation.
	 */
	int textLength = 0;

	private Dialog pictureDialog;

	private PostWavePhotoAdapter photoAdapter;
	
	public static int maxPhotoCount = 9;
	
	public static int maxTextLength = 140;

	private Dialog progressDialog;
	
	/**
	 * Maps each photo of the current publish attempt to whether its upload has succeeded. It is
	 * cleared at the start of each attempt.
	 */
	private Map<PhotoSelectBean, Boolean> uploadStatus = new HashMap<PhotoSelectBean, Boolean>();
	
	/**
	 * Number of uploads started and not yet finished.
	 */
	private int pendingUploads = 0;
	
	/**
	 * Target file of a pending camera capture. `onActivityResult` treats a non-null, existing file
	 * as a camera result, so it is reset to null after use or on cancel.
	 */
	private File cameraFile;

	@Override
	protected int getInflateLayout() {
		return R.layout.circle_release_dynamic_main;
	}

	@Override
	protected void setUpView(View view) {
		leftTitle = view.findViewById(R.id.tv_left_title);
		rightTitle = (TextView) view.findViewById(R.id.tv_right_title);
		contentEdit = (EditText) view.findViewById(R.id.et_release_text);
		leftNumText = (TextView) view.findViewById(R.id.tv_left_num_conut);
		photoGrid = (GridView) view.findViewById(R.id.gv_photo_selected);
		picCountText = (TextView) view.findViewById(R.id.tv_left_pic_conut);
		picCountText.setText(String.valueOf(maxPhotoCount));
		leftNumText.setText(String.valueOf(maxTextLength));
		// With no photos and no text the activity closes immediately. Otherwise the user must
		// confirm discarding the edit.
		leftTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectedCount == 0 && textLength == 0) {
					finishActivity();
					return;
				}
				new MessageDialog(getActivity(), new ConfirmListener() {
	
					@Override
					public void onConfirm() {
						finishActivity();
					}
				}, "退出此次编辑?", null, "取消", "确定", false).show();
				
			}
		});
		addTextWatcher();
		initPhotoGrid();
		rightTitle.setOnClickListener(this);
	}

	public void initPhotoGrid() {
		photoAdapter = new PostWavePhotoAdapter(new ArrayList<PostWavePhotoBean>(), getActivity(),
				PostWavePhotoAdapter.MODE_VIEW, this);
		photoGrid.setAdapter(photoAdapter);
		// The tapped bean's mode picks the action: open the full-size gallery, toggle delete mode,
		// or add photos.
		photoGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PostWavePhotoBean bean = photoAdapter.getItem(position);
				switch (bean.getMode()) {
				case PostWavePhotoBean.MODE_PHOTO: {
					//显示在大图
					Intent intent = new Intent(getActivity(), ActSolviniaImageGallery.class);
					List<PostWavePhotoBean> list = photoAdapter.getSelectedBeans();
					ArrayList<String> urlList = new ArrayList<String>();
					for (PostWavePhotoBean b : list) {
						urlList.add("file://" + b.getPhoto().getUri());
					}
					
					intent.putExtra("image_uris", urlList);
					intent.putExtra("current_index", position);
					startActivity(intent);
					break;
				}
				case PostWavePhotoBean.MODE_FOR_REMOVE: {
					// Delete mode is toggled by building a new adapter over the same beans in the
					// other mode and installing it on the grid.
					if (photoAdapter.getMode() == PostWavePhotoAdapter.MODE_VIEW) {
						photoAdapter = new PostWavePhotoAdapter(photoAdapter.getSelectedBeans(), getActivity(),
								PostWavePhotoAdapter.MODE_DELETE, ReleaseDynamicFragment.this);
						photoGrid.setAdapter(photoAdapter);
					} else if (photoAdapter.getMode() == PostWavePhotoAdapter.MODE_DELETE) {
						photoAdapter = new PostWavePhotoAdapter(photoAdapter.getSelectedBeans(), getActivity(),
								PostWavePhotoAdapter.MODE_VIEW, ReleaseDynamicFragment.this);
						photoGrid.setAdapter(photoAdapter);
					}
					break;
				}
				case PostWavePhotoBean.MODE_FOR_ADD: {
					// Adding is allowed only below the limit. With 7 photos selected, the picker
					// is opened with `max_pic` 2.
					if (selectedCount < maxPhotoCount) {
						if (getActivity() != null) {
							pictureDialog = DialogFactory.buildPhotoMenuDialog(getActivity(),
									new DialogFactory.PhotoMenuListener() {
	
										@Override
										public void onPickPhoto() {
											Intent intent = new Intent(getActivity(), ActPhotoSelect.class);
											intent.putExtra("max_pic", maxPhotoCount - selectedCount);
											intent.putExtra("right_btn_text", "确定");
											startActivityForResult(intent, 104);
										}
	
										@Override
										public void onCamera() {
											// If no timestamped file can be created, the camera is
											// not launched.
											cameraFile = AppConfig.createTimestampedFile("img_", ".jpg");
											if (cameraFile != null) {
												startCamera(cameraFile);
											}
										}
									});
							pictureDialog.show();
						}
						
					} else {
						showShortToast("最多发布九张图片");
					}
					break;
				}
				default:
					break;
				}
			}
		});
	}
	
	public void startCamera(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // `onActivityResult` does not check this code. It tells camera from picker results by
        // `cameraFile`.
        startActivityForResult(intent, 103);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_title:
			// When there are photos, nothing is sent here. Each photo is uploaded first and the
			// text is sent from `UploadPhotoHandler` once all of them succeed.
			List<PhotoSelectBean> pictures = photoAdapter.getSelectedPhotos();
			boolean isEmptyText = TextUtils.isEmpty(contentEdit.getText().toString().trim());
			boolean isEmptyPic = (pictures.size() > 0 ? false : true);
			if (isEmptyText && isEmptyPic) {
				Toast.makeText(getActivity(), "不能发布空动态", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (!isEmptyPic) {
					uploadStatus.clear();
					for (PhotoSelectBean photo : pictures) {
						uploadStatus.put(photo, false);
						// Each started upload increments the counter, and each
						// `UploadPhotoHandler.onFinish` decrements it to decide when the loading
						// dialog closes.
						pendingUploads++;
						WaveApi.uploadFile(photo.getUri(), new UploadPhotoHandler(photo));
					}
				} else {
					if (!isEmptyText) {
						WaveApi.sendWave(contentEdit.getText().toString().trim(), null, new SendWaveHandler());
					}
				}
			}
			
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The new list starts from the beans already in the grid, so new photos are appended
			// rather than replacing the earlier ones.
			List<PostWavePhotoBean> photoList = new ArrayList<PostWavePhotoBean>();
			photoList.addAll(photoAdapter.getSelectedBeans());
			if (cameraFile != null && cameraFile.exists()) {
				// A camera photo is compressed in place, overwriting the captured file.
				FileUtil.compressImageFile(getActivity(), cameraFile, cameraFile);
				PostWavePhotoBean bean = new PostWavePhotoBean();
				PhotoSelectBean p = new PhotoSelectBean();
				bean.setPhoto(p);
				String uri = cameraFile.getAbsolutePath();
				bean.getPhoto().setUri(uri);
				photoList.add(bean);
				cameraFile = null;
			} else if (data != null && data.getSerializableExtra("list") != null) {
				// Only entries still marked selected are kept. Each is compressed into a new
				// timestamped file, and the bean's URI is replaced by that file's path.
				for (PhotoSelectBean bean : ((PhotoSelectList) data.getSerializableExtra("list")).getList()) {
					if (bean.isSelected()) {
						File file = AppConfig.createTimestampedFile("img_", ".jpg");
						if (file != null) {
							String uri = bean.getUri();
							// strip the "file://" prefix
							String path = uri.substring(7, uri.length());
							if (TextUtils.isEmpty(path)) {
								showShortToast(R.string.photo_error);
								continue;
							}
							FileUtil.compressImageFile(getActivity(), new File(path), file);
							bean.setUri(file.getAbsolutePath());
							PostWavePhotoBean pBean = new PostWavePhotoBean();
							pBean.setPhoto(bean);
							photoList.add(pBean);
						} else {
							// If no target file can be created, the whole result is dropped and
							// the grid and counters stay as they were.
							return;
						}
					}
				}
			}
			// With 3 photos in the list, the counter shows 6 remaining out of 9.
			selectedCount = photoList.size();
			picCountText.setText(String.valueOf(maxPhotoCount - selectedCount));
			photoAdapter = new PostWavePhotoAdapter(photoList, getActivity(), PostWavePhotoAdapter.MODE_VIEW, this);
			photoGrid.setAdapter(photoAdapter);
		} else {
			// A cancelled or failed result clears any pending camera file, so a later picker
			// result is not mistaken for a camera capture.
			cameraFile = null;
		}
	}

	public void addTextWatcher() {
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			CharSequence lastText;
			
			int cursor;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				this.lastText = s;
			}
                 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
                 
			@Override
			public void afterTextChanged(Editable s) {
				textLength = s.length();
				int leftNum = maxTextLength - textLength;
				// The counter can briefly show a negative number, such as -5 at 145 characters.
				// After the trim, the `setText` below fires the watcher again and shows 0.
				leftNumText.setText(String.valueOf(leftNum));
				
				// Trims text past the limit. Example: 145 characters with the cursor at the end
				// deletes 140..145 and moves the cursor to 140. With the cursor earlier, only the
				// tail is cut and the cursor stays, or moves back to the limit if it was past it.
				// On the re-entrant pass the length equals the
				// limit, so this does not repeat.
				if (lastText.length() > maxTextLength) {
					showShortToast("输入字数不得超过" + maxTextLength);
					cursor = contentEdit.getSelectionEnd();
					if (cursor == s.length()) {
						s.delete(maxTextLength, cursor);
						cursor = maxTextLength;
					} else {
						s.delete(maxTextLength, s.length());
						cursor = Math.min(cursor, maxTextLength);
					}
					contentEdit.setText(s);
					contentEdit.setSelection(cursor);
				}
			}
		});
	}
	
	
	public void removePhoto() {
		// Decrements the photo count and refreshes the remaining-photo counter. With 4 photos, the
		// counter goes from 5 to 6.
		selectedCount = selectedCount - 1;
		picCountText.setText(String.valueOf(maxPhotoCount - selectedCount));
	}
	
	/**
	 * One instance per uploaded photo. It records the server URL on its own `PhotoSelectBean` and
	 * flags it in `uploadStatus`.
	 */
	public class UploadPhotoHandler extends AsyncHttpResponseHandler {
		
		private PhotoSelectBean photo;
		
		@Override
		public void onStart() {//开始调用
			super.onStart();
			// All the concurrent uploads and the send share the single `progressDialog`. A new
			// dialog is opened only when none is showing.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = LoadingDialog.show(getActivity(), "正在提交...");
				progressDialog.show();
			}
		}

		public UploadPhotoHandler(PhotoSelectBean photo) {
			this.photo = photo;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			PBUploadFileResp p = ProtoCodec.parseUploadResponse(response);
			if (p != null) {
				Logger.log("protobuf", p.toString());
			}
			if (p != null) {
				// The server's relative URL is kept in the bean's thumbnail path and later becomes
				// the picture URL of the wave.
				photo.setThumbnailPath(p.getFile().getRelativeUrl());
				uploadStatus.put(photo, true);
				// The wave is sent only by the upload whose success leaves no `false` entry. If
				// any upload fails, its entry stays `false` and no send happens.
				boolean allUploaded = true;
				for (PhotoSelectBean pp : uploadStatus.keySet()) {
					if (!uploadStatus.get(pp)) {
						allUploaded = false;
						break;
					}
				}
				if (allUploaded) {
					// Pictures are built in the adapter's photo order, not in the order the
					// uploads complete.
					List<PhotoSelectBean> selectedPhotos = photoAdapter.getSelectedPhotos();
					List<Picture> list = new ArrayList<Picture>();
					for (PhotoSelectBean pp : selectedPhotos) {
						if (uploadStatus.get(pp) == true) {
							int width;
							int height;
							BitmapFactory.Options options = new BitmapFactory.Options();
				            // `inJustDecodeBounds` reads only the image dimensions into `outWidth`
				            // and `outHeight`, without decoding any pixels.
				            options.inJustDecodeBounds = true;    
				            BitmapFactory.decodeFile(pp.getUri(),options);    
				            width = options.outWidth;    
				            height = options.outHeight;
				            Picture picture = Picture.newBuilder().setPictureUrl(pp.getThumbnailPath()).setHeight(height).setWidth(width).build();
				            list.add(picture);
						}
					}
					WaveApi.sendWave(contentEdit.getText().toString().trim(), list, new SendWaveHandler());
				}
			} else {
				showShortToast("动态发布失败");
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
				Throwable e) {
			showShortToast("动态发布失败");
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// The dialog is dismissed only when the last outstanding upload finishes, whether it
			// succeeded or failed.
			pendingUploads--;
			if (pendingUploads <= 0 && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	public class SendWaveHandler extends AsyncHttpResponseHandler {
		
		@Override
		public void onStart() {
			super.onStart();
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = LoadingDialog.show(getActivity(), "正在提交...");
				progressDialog.show();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			PBFrame frame = ProtoCodec.parseFrame(response, Circle.sendWaveResp);
			if (frame != null) {
				Logger.log("protobuf", frame.toString());
			}
			// The server's response must carry a `sendWaveResp` with a wave. Otherwise nothing is
			// cached and the screen stays open.
			if (frame != null && frame.getExtension(Circle.sendWaveResp) != null
					&& frame.getExtension(Circle.sendWaveResp).getWave() != null) {
				List<PBWave> list = new ArrayList<Circle.PBWave>();
				list.add(frame.getExtension(Circle.sendWaveResp).getWave());
				List<Uri> uris = new ArrayList<Uri>();
				uris.add(ChatUris.WAVE_URI);
				uris.add(ChatUris.WAVE_USERINFO_URI);
				// The returned wave is inserted into the local wave cache together with the two
				// wave content URIs.
				WaveDao.insertWaves(list, uris);
				ReleaseDynamicFragment.this.getActivity().finish();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response,
				Throwable e) {
			// With an exception the failure is only logged. The toast appears only when no
			// exception is supplied.
			if (e != null) {
				Logger.log("Robin CircleReleaseDynamicFragment", e.getMessage());
			} else {
				showShortToast("图片上传失败");
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// Closes the shared dialog however the send ended.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
