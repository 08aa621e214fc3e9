/*
 * Builds the profile page, whose rows call the controller's editors, dialogs and avatar picker,
 * except the password row, which starts its screen directly. The controller fills the page through
 * bindUserInfo, which also keeps the profile so exitPage can return it. Both the back button and
 * exitPage finish through the same path, so the caller receives the latest profile whenever one
 * was bound.
 */
package com.solvinia.chat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActParkModifyPwd;
import com.solvinia.chat.ui.group.ProfileEditFragment;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

/**
 * The signed-in user's own profile: avatar, nickname, gender, birthday and signature, each row
 * opening the matching editor of the controller ProfileEditFragment, and the password change
 * (ActParkModifyPwd). Leaving the page returns the shown profile as "user_info" (read by
 * SettingFragment, request 108).
 */
public class ProfileChangeFragment extends ControlFragment implements View.OnClickListener {

	private ProfileEditFragment control;

	private UserInfo userInfo;

	private LoadableUserAvatar avatarView;

	private TextView nicknameView;

	private TextView accountView;

	private TextView genderView;

	private TextView birthdayView;

	private TextView signatureView;

	private TextView deptView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before setUpView so every row click finds a controller.
		control = new ProfileEditFragment();
		setControl(control);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_profile_change;
	}

	@Override
	protected void setUpView(View contentView) {
		// Uses this fragment's listener instead of a plain back button, so leaving goes through
		// exitPage and returns the profile.
		contentView.findViewById(R.id.id_back).setOnClickListener(this);
		TextView title = (TextView) contentView.findViewById(R.id.id_title);
		title.setText("个人信息");
		avatarView = (LoadableUserAvatar) contentView.findViewById(R.id.id_avatar);
		nicknameView = (TextView) contentView.findViewById(R.id.tv_nickname);
		accountView = (TextView) contentView.findViewById(R.id.tv_account);
		genderView = (TextView) contentView.findViewById(R.id.tv_gender);
		birthdayView = (TextView) contentView.findViewById(R.id.tv_birthday);
		signatureView = (TextView) contentView.findViewById(R.id.tv_signature);
		deptView = (TextView) contentView.findViewById(R.id.tv_dept);
		contentView.findViewById(R.id.rl_avatar).setOnClickListener(this);
		contentView.findViewById(R.id.rl_nickname).setOnClickListener(this);
		contentView.findViewById(R.id.rl_gender).setOnClickListener(this);
		contentView.findViewById(R.id.rl_birthday).setOnClickListener(this);
		contentView.findViewById(R.id.rl_signature).setOnClickListener(this);
		contentView.findViewById(R.id.rl_modify_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.id_back) {
			exitPage();
		} else if (id == R.id.rl_avatar) {
			// the controller's avatar dialog (camera / gallery)
			control.showAvatarDialog();
		} else if (id == R.id.rl_nickname) {
			control.editNickname();
		} else if (id == R.id.rl_gender) {
			// the controller's gender dialog
			control.showGenderDialog();
		} else if (id == R.id.rl_birthday) {
			// the controller's birthday dialog
			control.showBirthdayDialog();
		} else if (id == R.id.rl_signature) {
			control.editSignature();
		} else if (id == R.id.rl_modify_pwd) {
			// Not routed through the controller; the password screen returns nothing to this page.
			startActivity(new Intent(getActivity(), ActParkModifyPwd.class));
		}
	}

	public void bindUserInfo(UserInfo userInfo, String deptNames) {
		// Stored before the view check, so exitPage can return a profile bound before the view
		// existed.
		this.userInfo = userInfo;
		if (getView() == null) {
			return;
		}
		avatarView.setSource(userInfo.getAvatar());
		nicknameView.setText(userInfo.getName());
		accountView.setText(userInfo.getAccount());
		// Any gender other than the female constant, unknown values included, is shown as male.
		genderView.setText(userInfo.getGender() == UserInfo.GENDER_FEMALE ? R.string.gender_female : R.string.gender_male);
		birthdayView.setText(userInfo.getBirthday());
		signatureView.setText(userInfo.getSignature());
		deptView.setText(deptNames);
	}

	/**
	 * The last profile passed to bindUserInfo, or null if none has been bound yet.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Finishes the page; once the profile is loaded it is handed back as "user_info".
	 */
	public void exitPage() {
		if (userInfo != null) {
			Intent data = new Intent();
			data.putExtra("user_info", userInfo);
			finishActivity(data);
		} else {
			// Without a bound profile the page closes with no result data.
			finishActivity();
		}
	}
}
