/*
 * Builds the account page and routes each action button to the controller created in onCreate. The
 * controller pushes the user's avatar, name and department names back through setUserInfo.
 * Clearing history asks for confirmation first, while binding and logout act at once.
 */
package com.solvinia.chat.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.group.BindWorkerPresenter;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

/**
 * Account page of the controller BindWorkerPresenter: the signed-in user's avatar, name and
 * departments, binding to a company worker number, clearing the chat history and logging out.
 */
public class BindWorkerFragment extends ControlFragment implements View.OnClickListener {

	private BindWorkerPresenter control;

	private LoadableUserAvatar avatarView;

	private TextView nameView;

	private TextView deptView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, before setUpView runs, so the click handlers always find a
		// controller.
		control = new BindWorkerPresenter();
		setControl(control);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_bind_worker;
	}

	@Override
	protected void setUpView(View contentView) {
		setBackButton(contentView.findViewById(R.id.id_back));
		avatarView = (LoadableUserAvatar) contentView.findViewById(R.id.id_avatar);
		nameView = (TextView) contentView.findViewById(R.id.id_name);
		deptView = (TextView) contentView.findViewById(R.id.tv_dept);
		contentView.findViewById(R.id.bindcompany).setOnClickListener(this);
		contentView.findViewById(R.id.id_clear_msg_history).setOnClickListener(this);
		contentView.findViewById(R.id.id_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bindcompany) {
			control.createBindDialog(getActivity()).show();
		} else if (v.getId() == R.id.id_clear_msg_history) {
			// Clearing runs only from the positive button; the negative button just closes the
			// dialog.
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.clear_chat_history_confirm)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// the controller's clear-history request
							control.clearChatHistory();
						}
					})
					.setNegativeButton(R.string.cancle, null).show();
		} else if (v.getId() == R.id.id_exit) {
			// the controller's logout
			control.logout();
		}
	}

	public void setUserInfo(UserInfo userInfo, String deptNames) {
		// The controller may answer before the view exists; then the avatar and text views are
		// still null, so the data is dropped.
		if (getView() == null) {
			return;
		}
		avatarView.setSource(userInfo.getAvatar());
		nameView.setText(userInfo.getName());
		deptView.setText(deptNames);
	}
}
