/*
 * Controls the signed-in user's profile edit screen. On restore it loads the user's own row,
 * merging _user_info with _workers to get department names, and binds it to ProfileChangeFragment.
 * Dialogs and launched activities change the avatar, gender, birthday, signature or nickname. Each
 * change updates the cached userInfo, builds a new UserInfo carrying the other current fields, and
 * hands it to updateUserInfo. Avatar changes pass from camera or gallery to a crop activity and
 * then to a saved file upload, with onActivityResult dispatching on request codes 103 to 107.
 */
package com.solvinia.chat.ui.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.DatePicker;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.http.client2.RequestDispatcher;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.chat.bean.UploadFile;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActSolviniaEdit;
import com.solvinia.chat.ui.fragment.ProfileChangeFragment;
import com.solvinia.chat.util.TimeFormatter;
import com.huhoochat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileEditFragment extends LoaderController<ProfileChangeFragment> {

	/**
	 * Local copy of the loaded profile; edits land here first so the screen can be rebound before
	 * the server replies. Null until the first load finishes.
	 */
	private UserInfo userInfo;
	/**
	 * Department names taken from the worker row and rebound alongside every profile update.
	 */
	private String deptNames;

	/**
	 * Sent to the edit activity as the input length cap for nicknames.
	 */
	private static final int MAX_NICKNAME_LENGTH = 46;
	private static final int MAX_SIGNATURE_LENGTH = 50;

	/**
	 * The avatar and gender dialogs are built once and reused; the birthday dialog is rebuilt on
	 * each show.
	 */
	private AlertDialog avatarDialog;
	private AlertDialog genderDialog;
	private DatePickerDialog birthdayDialog;
	/**
	 * Camera output file; onActivityResult crops it for code 103, and choosing the gallery sets it
	 * to null.
	 */
	private File captureFile;

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		initLoader(R.id.id_loader_user_info_single, null, userInfoLoaderCallbacks);
	}

	private LoaderCallbacks<Cursor> userInfoLoaderCallbacks = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Always queries the session's own user id.
			String userId = String.valueOf(UserSession.getInstance().getUserId());
			// Union of worker-led and user-led joins so the profile is found whether the id has a
			// worker row, a user row or both; GROUP BY _q_id keeps one row.
			String sql = "SELECT * FROM ( "
					+ " SELECT w._w_user_id as _q_id, w._parent_dep_ids, w._corp_id, u.* from _workers w LEFT JOIN _user_info u ON w._w_user_id = u._id WHERE w._w_user_id = ? "
					+ " UNION  "
					+ "SELECT u._id as _q_id, w._parent_dep_ids, w._corp_id, u.* from _user_info u LEFT JOIN _workers w ON w._w_user_id = u._id WHERE u._id = ? "
					+ " ) GROUP BY _q_id";
			return new CursorLoader(getContext(),
					ChatUris.RAW_SQL_URI, null,
					sql,
					new String[] { String.valueOf(userId), String.valueOf(userId)},
					null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// An empty UserInfo is bound even when no row exists, so userInfo is non-null after
			// the first load, while deptNames keeps its previous value in that case.
			userInfo = new UserInfo();
			if (cursor != null && cursor.moveToFirst()) {
				WorkerInfo workerInfo = (WorkerInfo) new WorkerInfo().readFromCursor(cursor);
				userInfo = (UserInfo) userInfo.readFromCursor(cursor);
				deptNames = workerInfo.getDeptNames();
			}
			getFragment().bindUserInfo(userInfo, deptNames);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	public void showAvatarDialog() {
		getAvatarDialog().show();
	}

	public void showGenderDialog() {
		getGenderDialog().show();
	}

	public void showBirthdayDialog() {
		DatePickerDialog dialog = getBirthdayDialog();
		dialog.show();
	}

	@Override
	public void onPause() {
		// Closes any open dialog so none stays showing while the screen is paused.
		dismissAvatarDialog();
		dismissGenderDialog();
		dismissBirthdayDialog();
	}

	/**
	 * 打开相机
	 */
	public void openCamera() {
		Intent getImageByCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is written to a file in the external storage root, named from the current time
		// by createImageFileName.
		captureFile = new File(Environment.getExternalStorageDirectory(), createImageFileName());
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
		// Code 103 is matched in onActivityResult, which crops the captured file.
		startActivityForResult(getImageByCamera, 103);
	}

	/**
	 * 打开相册
	 */
	public void openGallery() {
		//从系统图库里选择照片
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Code 104 returns the picked image's Uri, which is then cropped.
		startActivityForResult(intent, 104);
	}

	private Dialog getAvatarDialog() {
		if (avatarDialog == null) {
			avatarDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.change_avatar)
					.setItems(new String[] { getContext().getString(R.string.send_pic_camera), getContext().getString(R.string.send_pic_gallery) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (which == 0) {
										// The camera opens only when a timestamped file can be
										// created; openCamera then replaces captureFile with its
										// own file.
										captureFile = AppConfig.createTimestampedFile("img_", ".jpg");
										if(captureFile!=null) {
											openCamera();									  
										}
								   } else {
										captureFile = null;
										openGallery();
									}
								}
							}).setNegativeButton(getContext().getString(R.string.cancle), null).create();
		}
		return avatarDialog;
	}

	private void dismissAvatarDialog() {
		if (avatarDialog != null && avatarDialog.isShowing())
			avatarDialog.dismiss();
	}

	private Dialog getGenderDialog() {
		if (genderDialog == null) {
			genderDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.change_gender)
					.setItems(new String[] { getContext().getString(R.string.gender_male), getContext().getString(R.string.gender_female) },
							new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Index 0 sets gender 0 and index 1 sets gender 1. A request
									// is sent either way once the profile has loaded.
									if (userInfo == null) {
										return;
									}
									if (which == 0 && userInfo != null) {//男
										userInfo.setGender(0);
									} else if (which == 1 && userInfo != null) {//女
										userInfo.setGender(1);
									}
									// Copies every editable field, so the update sends the full
									// current profile rather than the gender alone.
									UserInfo nUserInfo = new UserInfo();
									nUserInfo.setGender(userInfo.getGender());
									nUserInfo.setBirthday(userInfo.getBirthday());
									nUserInfo.setRealName(userInfo.getRealName());
									nUserInfo.setNickName(userInfo.getName());
									nUserInfo.setSignature(userInfo.getSignature());
									updateUserInfo(nUserInfo, "gender");
								}
							}).setNegativeButton(getContext().getString(R.string.cancle), null).create();
		}
		return genderDialog;
	}

	/**
	 * Rebinds the screen with the locally changed userInfo before sending, evicting the cached
	 * photo for the avatar path first on avatar changes so the new image shows. Avatar updates are
	 * sent by RequestDispatcher with the file attached as an UploadFile of type 6; other keys go
	 * to UserInfoProcessor.setUserInfo, with the key naming the changed field.
	 */
	private void updateUserInfo(UserInfo nInfo, String updateKey) {
		if (userInfo != null) {
			if ("avatar".equals(updateKey)) {
				PhotoLoader.getInstance().evict(userInfo.getAvatar());
			}
			getFragment().bindUserInfo(userInfo, deptNames);
		}
		// The server request always targets the session user.
		nInfo.setUserId(UserSession.getInstance().getUserId());
		if ("avatar".equals(updateKey)) {
			UploadFile upload = new UploadFile();
			upload.setFilePath(userInfo.getAvatar());
			upload.setFileType(6);
			List<Object> list = new ArrayList<Object>();
			list.add(upload);
			RequestDispatcher.getInstance().send(nInfo, list);
		} else {
			ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).setUserInfo(nInfo, updateKey);
		}
	}

	private void dismissGenderDialog() {
		if (genderDialog != null && genderDialog.isShowing())
			genderDialog.dismiss();
	}

	/**
	 * Builds a fresh dialog on every call, preset to today's date.
	 */
	private DatePickerDialog getBirthdayDialog() {
		Calendar c = Calendar.getInstance();
		birthdayDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month, int day) {
				birthdayDialog.dismiss();
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);
				// DatePicker and Calendar both count months from 0, so picking day 5 in the month
				// at index 2 formats as yyyy-03-05.
				String birthday = TimeFormatter.format(c.getTimeInMillis(), "yyyy-MM-dd");
				userInfo.setBirthday(birthday);

				UserInfo nUserInfo = new UserInfo();
				nUserInfo.setBirthday(birthday);
				nUserInfo.setRealName(userInfo.getRealName());
				nUserInfo.setNickName(userInfo.getName());
				nUserInfo.setSignature(userInfo.getSignature());
				nUserInfo.setGender(userInfo.getGender());
				updateUserInfo(nUserInfo, "birthday");
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		birthdayDialog.setTitle(R.string.select_birthday);
		return birthdayDialog;
	}

	private void dismissBirthdayDialog() {
		if (birthdayDialog != null && birthdayDialog.isShowing())
			birthdayDialog.dismiss();
	}

	/**
	 * 截取用户头像
	 * @param uri 图片地址
	 */
	public void cropImage(Uri uri) {
		// Requests a square 200x200 crop returned inline (return-data) as a Bitmap under the data
		// extra, which saveCroppedAvatar reads; the result arrives as code 107.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 107);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 104) {
				if (data != null) {
					Uri uri = data.getData();
					cropImage(uri);
				}
			} else if (requestCode == 103) {
				// Camera results need mounted external storage, because the capture file lives
				// there.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					showToast("手机没空间了");
					return;
				}
				if (null != captureFile) {
					if (captureFile.exists()) {
						Uri uri = Uri.fromFile(captureFile);
						cropImage(uri);
					}
				} else {
					showToast("遇到点麻烦,请重试!");
				}
			} else if (requestCode == 107) {
				// Any failure while saving or sending the avatar is logged and a retry message is shown.
				try {
					// An empty path means the crop result had no extras, and nothing is sent.
					String fle = saveCroppedAvatar(data);
					if (!TextUtils.isEmpty(fle)) {
						if (userInfo != null) {
							userInfo.setAvatar(fle);
						}
						UserInfo nUserInfo = new UserInfo();
						// The fragment's real name, or its nickname when the real name is null, is
						// sent as both real name and nickname.
						nUserInfo.setRealName(getFragment().getUserInfo().getRealName() == null ? getFragment().getUserInfo().getNickName() : getFragment().getUserInfo().getRealName());
						nUserInfo.setNickName(getFragment().getUserInfo().getRealName() == null ? getFragment().getUserInfo().getNickName() : getFragment().getUserInfo().getRealName());
						nUserInfo.setSignature(getFragment().getUserInfo().getSignature());
						nUserInfo.setGender(userInfo.getGender());
						nUserInfo.setBirthday(userInfo.getBirthday());
						updateUserInfo(nUserInfo, "avatar");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("遇到点麻烦,请重试!");
				}
			} else if (105 == requestCode) {
				// Codes 105 and 106 come from ActSolviniaEdit, which returns the edited text under
				// edit_result.
				String editText = data.getStringExtra("edit_result");
				if (userInfo != null) {
					userInfo.setSignature(editText);
				}
				UserInfo nUserInfo = new UserInfo();
				nUserInfo.setSignature(editText);
				// The other fields are copied only when the fragment holds a profile.
				if (getFragment().getUserInfo() != null) {
					nUserInfo.setRealName(getFragment().getUserInfo().getRealName() == null ? getFragment().getUserInfo().getNickName() : getFragment().getUserInfo().getRealName());
					nUserInfo.setNickName(getFragment().getUserInfo().getRealName() == null ? getFragment().getUserInfo().getNickName() : getFragment().getUserInfo().getRealName());
					nUserInfo.setGender(userInfo.getGender());
					nUserInfo.setBirthday(userInfo.getBirthday());
				}
				updateUserInfo(nUserInfo, "signature");
			} else if (106 == requestCode) {
				// A nickname edit sets both the real name and the nickname to the same text.
				String nickname = data.getStringExtra("edit_result");
				if (userInfo != null) {
					userInfo.setRealName(nickname);
					userInfo.setNickName(nickname);
				}
				UserInfo nUserInfo = new UserInfo();
				nUserInfo.setRealName(nickname);
				nUserInfo.setNickName(nickname);
				if (getFragment().getUserInfo() != null) {
					nUserInfo.setSignature(getFragment().getUserInfo().getSignature());
					nUserInfo.setGender(userInfo.getGender());
					nUserInfo.setBirthday(userInfo.getBirthday());
				}
				updateUserInfo(nUserInfo, "nickname");
			}
		}
	}

	public void editSignature() {
		if (userInfo != null) {
			Intent solviniaEdit = new Intent(getContext(), ActSolviniaEdit.class);
			solviniaEdit.putExtra("back_title", getContext().getString(R.string.back));
			// edit_lenght caps the input at MAX_SIGNATURE_LENGTH, and the input type adds the
			// multi-line IME flag to plain text.
			solviniaEdit.putExtra("edit_lenght", MAX_SIGNATURE_LENGTH);
			solviniaEdit.putExtra("edit_text", userInfo.getSignature());
			solviniaEdit.putExtra("edit_input_type", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
			startActivityForResult(solviniaEdit, 105);
		}
	}

	public void editNickname() {
		if (userInfo != null) {
			Intent solviniaEdit = new Intent(getContext(), ActSolviniaEdit.class);
			solviniaEdit.putExtra("back_title", getContext().getString(R.string.back));
			solviniaEdit.putExtra("edit_lenght", MAX_NICKNAME_LENGTH);
			// Prefills the editor with the real name, which a nickname edit also overwrites.
			solviniaEdit.putExtra("edit_text", userInfo.getRealName());
			startActivityForResult(solviniaEdit, 106);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String createImageFileName() {
		Date t = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, so names are IMG_ followed by date and time digits, plus the
		// .jpg suffix added below.
		SimpleDateFormat dateformat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateformat.format(t) + ".jpg";
	}

	/**
	 * Writes the crop's inline bitmap as a JPEG at quality 100 to a fixed head.png path in
	 * external storage, replacing it each time, and returns that path; returns an empty string
	 * when the intent has no extras.
	 */
	private String saveCroppedAvatar(Intent data) throws Exception {
		String fle = "";
		Bundle extras = data.getExtras();
		if (extras == null) {
			return fle;
		}
		Bitmap photo = (Bitmap) extras.get("data");
		fle = Environment.getExternalStorageDirectory() + "/head.png";
		File file = new File(fle);
		Log.i("fle", fle);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fle;
	}

}
