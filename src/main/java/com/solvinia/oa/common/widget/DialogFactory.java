/*
 * Static builders for the app's small dialogs. Each one inflates a layout into a Dialog styled
 * with R.style.Dialog, routes its buttons to a caller-supplied listener interface declared beside
 * it, then edits the window's layout params; most pin a full-width panel to the bottom with the
 * AnimBottom animation. Only buildSettingsDialog shows its dialog, so the caller calls show() on
 * the rest. The register, punch, comment and message-menu dialogs never dismiss themselves from
 * their buttons, so their listeners must do it, while the approve-order, photo and delete dialogs
 * dismiss on their own clicks.
 */
package com.solvinia.oa.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.solvinia.common.util.ToastUtils;
import com.huhoochat.R;

public class DialogFactory {

	/**
	 * Builds and at once shows a titled AlertDialog: the negative button dismisses it and the
	 * positive one hands the context to ToastUtils.openSettings. The returned dialog is already on
	 * screen.
	 */
	public static AlertDialog buildSettingsDialog(final Context context, String title) {
		return new AlertDialog.Builder(context).setTitle(title).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("\u5f00\u542f", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ToastUtils.openSettings(context);
			}
		}).show();
	}

	/**
	 * 注册对话框
	 */
	public static Dialog buildRegisterDialog(final Context context, final RegisterListener registerListener) {
		// Bottom sheet with company, person and cancel buttons; each click only forwards to
		// registerListener, and none of them dismisses the dialog, so the listener owns closing
		// it.
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.chat_view_register_dialog, null);
		Button companyRegisterButton = (Button) contentView.findViewById(R.id.btn_company_register);
		Button personRegisterButton = (Button) contentView.findViewById(R.id.btn_person_register);
		Button cancelButton = (Button) contentView.findViewById(R.id.btn_register_cancel);

		companyRegisterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerListener.onCompanyRegister();
			}
		});

		personRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerListener.onPersonRegister();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerListener.onCancel();
			}
		});
		dialog.setContentView(contentView);

		// The params are edited and then written back with setAttributes so the window applies
		// them; MATCH_PARENT width with LEFT|BOTTOM gravity stretches the panel along the bottom
		// edge, and alpha 1.0 keeps it fully opaque.
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setWindowAnimations(R.style.AnimBottom);
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	/**
	 * One callback per button of the register sheet; any dismissing has to happen inside these
	 * callbacks.
	 */
	public interface RegisterListener {

		void onPersonRegister();

		void onCompanyRegister();

		void onCancel();
	}

	/**
	 * Same bottom-sheet setup as the register dialog, with punch-in, punch-out and cancel buttons.
	 * Because it is cancelable, a back press or outside touch closes it without calling
	 * punchListener.onCancel, which only the cancel button reaches.
	 */
	public static Dialog buildPunchDialog(final Context context, final PunchListener punchListener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.oa_view_punch_dialog, null);
		Button punchInButton = (Button) contentView.findViewById(R.id.btn_punch_in);
		Button punchOutButton = (Button) contentView.findViewById(R.id.btn_punch_out);
		Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

		punchInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				punchListener.onPunchIn();
			}
		});

		punchOutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				punchListener.onPunchOut();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				punchListener.onCancel();
			}
		});

		dialog.setContentView(contentView);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setWindowAnimations(R.style.AnimBottom);
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public interface PunchListener {

		void onPunchIn();

		void onPunchOut();

		void onCancel();
	}

	/**
	 * Bottom-anchored input panel whose send button passes the field's current text to
	 * commentListener.onSend. The text is neither checked nor cleared, the dialog stays open, and
	 * unlike the sibling sheets no window animation is set.
	 */
	public static Dialog buildCommentDialog(final Context context, final CommentListener commentListener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.oa_view_commment, null);
		Button sendButton = (Button) contentView.findViewById(R.id.sendBtn);
		final EditText commentText = (EditText) contentView.findViewById(R.id.editText);

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commentListener.onSend(commentText.getText().toString());
			}
		});

		dialog.setContentView(contentView);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	/**
	 * Receives the field's text on each tap of send; since the field isn't cleared, repeated taps
	 * deliver the same text again.
	 */
	public interface CommentListener {
		void onSend(String content);
	}

	/**
	 * Bottom sheet with copy, forward, save and cancel actions, each forwarded to
	 * messageMenuListener without dismissing; back press and outside touches still close it
	 * because it is cancelable.
	 */
	public static Dialog buildMessageMenuDialog(final Context context, final MessageMenuListener messageMenuListener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.msg_view_menu_dialog, null);
		Button copyButton = (Button) contentView.findViewById(R.id.btn_copy);
		Button forwardButton = (Button) contentView.findViewById(R.id.btn_forward);
		Button saveButton = (Button) contentView.findViewById(R.id.btn_save);
		Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancle);
		copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messageMenuListener.onCopy();
			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messageMenuListener.onForward();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messageMenuListener.onSave();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messageMenuListener.onCancel();
			}
		});

		dialog.setContentView(contentView);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setWindowAnimations(R.style.AnimBottom);
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public interface MessageMenuListener {
		void onCopy();

		void onForward();

		void onSave();

		void onCancel();
	}

	/**
	 * Two-choice dialog: selectIndex 0 pre-checks the new-order radio button, and any other value,
	 * such as 1 or -1, pre-checks the old one.
	 */
	public static Dialog buildApproveOrderDialog(final Context context, final ApproveOrderListener listener, int selectIndex) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.oa_view_approve_order_dialog, null);
		final RadioButton newRadioButton = (RadioButton) contentView.findViewById(R.id.cb_approve_order_new);
		final RadioButton oldRadioButton = (RadioButton) contentView.findViewById(R.id.cb_approve_order_old);
		final RelativeLayout newOrderRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_order_new);
		final RelativeLayout oldOrderRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_order_old);
		// With the radio buttons not clickable, taps go to their enclosing rows, whose handlers
		// report the choice and dismiss; the checked states are never changed here, only the
		// callback carries the pick.
		newRadioButton.setClickable(false);
		oldRadioButton.setClickable(false);
		if (selectIndex == 0) {
			newRadioButton.setChecked(true);
			oldRadioButton.setChecked(false);
		} else {
			oldRadioButton.setChecked(true);
			newRadioButton.setChecked(false);
		}
		newOrderRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onSelectNew();
				dialog.dismiss();
			}
		});
		oldOrderRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onSelectOld();
				dialog.dismiss();
			}
		});

		dialog.setContentView(contentView);
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		// Width is 80% of the screen, so a 1080-pixel-wide screen gives 864; the cast requires an
		// Activity context, and with no gravity set the window keeps its default placement.
		lp.width = (int) (ToastUtils.getScreenWidth((Activity) context) * 0.8);
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * onSelectNew matches the row pre-checked for selectIndex 0, onSelectOld the row pre-checked
	 * for any other value.
	 */
	public interface ApproveOrderListener {
		void onSelectNew();

		void onSelectOld();
	}

	/**
	 * Bottom sheet offering gallery pick or camera. Both actions call the listener and then
	 * dismiss, while cancel only dismisses, which is why PhotoMenuListener has no cancel callback.
	 */
	public static Dialog buildPhotoMenuDialog(Context context, final PhotoMenuListener photoMenuListener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.select_photo_menu_dialog, null);
		Button pickPhotoButton = (Button) contentView.findViewById(R.id.btn_pick_photo);
		Button cameraPhotoButton = (Button) contentView.findViewById(R.id.btn_camera_photo);
		Button cancleButton = (Button) contentView.findViewById(R.id.btn_cancle);

		pickPhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoMenuListener.onPickPhoto();
				dialog.dismiss();
			}
		});

		cameraPhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoMenuListener.onCamera();
				dialog.dismiss();
			}
		});

		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(contentView);
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setWindowAnimations(R.style.AnimBottom);
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public interface PhotoMenuListener {

		void onPickPhoto();

		void onCamera();

	}

	/**
	 * Confirmation sheet: on delete the dialog is dismissed first, then deleteListener receives
	 * the delete button as the clicked view; cancel only dismisses.
	 */
	public static Dialog buildDeleteDialog(Context context, final OnClickListener deleteListener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.circle_view_delete_dialog, null);
		Button deleteButton = (Button) contentView.findViewById(R.id.btn_delete);
		Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteListener.onClick(v);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setWindowAnimations(R.style.AnimBottom);
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		return dialog;
	}

}
