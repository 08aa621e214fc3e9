/*
 * Presents the current user's name and avatar along with settings entries, and routes each tap
 * through onClick to another screen, a dialog or the AccountSettingsTask control. The profile
 * stays current in two ways: a ContentObserver on the users-info URI, and the result returned by
 * the profile screen. In debug builds an admin area shows the WebSocket connection state through
 * the ConnectionListener callbacks and can export the database. The observer and the listener
 * registered in setUpView are removed in onDestroyView, and a running update check is cancelled in
 * onDestroy.
 */
package com.solvinia.chat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.SolviniaApplication;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.db.MessageSender;
import com.solvinia.android.http.entity.part.ValuePart;
import com.solvinia.android.net.ConnectionListener;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.FileUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.bean.VersionBean;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.http.request.EndpointConfig;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.Act2DCode;
import com.solvinia.chat.ui.activity.ActSolviniaAbout;
import com.solvinia.chat.ui.activity.ActSolviniaProfileChange;
import com.solvinia.chat.ui.group.AccountSettingsTask;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.circle.ui.activity.ActSolviniaCircleTimeline;
import com.solvinia.oa.institution.activity.ActSolviniaContactUs;
import com.huhoochat.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The setting fragment is presenting account information and setup items.
 */
public class SettingFragment extends ControlFragment implements
		View.OnClickListener,ConnectionListener {

	private TextView nameView;
	private LoadableUserAvatar avatarView;
	private ContentObserver userInfoObserver;
	/**
	 * Kept as a field so that the click handlers and the clear-history dialog call logout,
	 * createBindDialog and clearChatHistory on the same control that was passed to setControl.
	 */
	private AccountSettingsTask settingController;
	private TextView connectStateView;
	/**
	 * Holds the latest update check so that a second tap does not start another check while one is
	 * still running.
	 */
	private CheckUpdateTask updateTask;
	/**
	 * Built on first use and reused for later taps.
	 */
	private AlertDialog clearHistoryDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingController = new AccountSettingsTask();
		setControl(settingController);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_setting;
	}

	@Override
	protected void setUpView(View contentView) {
		setBackButton(contentView.findViewById(R.id.id_back));
		nameView = (TextView) contentView.findViewById(R.id.id_name);
		avatarView = (LoadableUserAvatar) contentView
				.findViewById(R.id.id_avatar);
		View userView = contentView.findViewById(R.id.id_user_info);
		View aboutUsView = contentView.findViewById(R.id.id_about_us);
		View clearHistoryView = contentView
				.findViewById(R.id.id_clear_msg_history);
		View checkUpdateView = contentView.findViewById(R.id.id_check_update);
		View exitView = contentView.findViewById(R.id.id_exit);
		View bindCompany = contentView.findViewById(R.id.bindcompany);
		View twoDCode = contentView.findViewById(R.id.barcode_card);
		View ll_join_us = contentView.findViewById(R.id.ll_join_us);
		View moment = contentView.findViewById(R.id.moment);
		View momentInterfaceView = contentView.findViewById(R.id.moment_interface);
        refreshProfile();

		userView.setOnClickListener(this);
		aboutUsView.setOnClickListener(this);
		clearHistoryView.setOnClickListener(this);
		checkUpdateView.setOnClickListener(this);
		exitView.setOnClickListener(this);
		bindCompany.setOnClickListener(this);
		twoDCode.setOnClickListener(this);
		ll_join_us.setOnClickListener(this);
		moment.setOnClickListener(this);
		momentInterfaceView.setOnClickListener(this);

		// nameView.getHandler() is null if the view is not yet attached. A ContentObserver with no
		// handler delivers onChange on the notifying thread, which is why refreshProfile posts its
		// work to the view.
		userInfoObserver = new ContentObserver(nameView.getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
                refreshProfile();
			}
		};

		// notifyForDescendants is false, so only changes notified on this exact URI trigger a
		// refresh.
		getActivity().getContentResolver().registerContentObserver(
                ChatUris.USERS_INFO_URI, false, userInfoObserver);
		setUpAdminArea(contentView);
	}

    /**
     * Posting to avatarView runs the update on the UI thread even when it is called from the
     * observer. The null check skips the update before setUpView has found the views.
     */
    private void refreshProfile() {
        if (avatarView != null) {
            avatarView.post(new Runnable() {
                public void run() {
                    avatarView.setSource(UserSession.getInstance()
                            .getUserAvatar());
                    nameView.setText(UserSession.getInstance()
                            .getUserName());
                }

            });
        }
    }

	private void setUpAdminArea(View contentView) {
		// The is_debug boolean resource decides whether the admin area is shown. When it is
		// hidden, connectStateView stays null and the connection callbacks do nothing.
		if (!getResources().getBoolean(R.bool.is_debug)) {
			contentView.findViewById(R.id.id_admin_area).setVisibility(View.GONE);
		} else {
			contentView.findViewById(R.id.id_admin_area).setVisibility(
					View.VISIBLE);
			connectStateView = (TextView) contentView
					.findViewById(R.id.id_connect_state);
			contentView.findViewById(R.id.id_admin_export_db).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new ExportDatabaseTask().execute();
						}
					});
			// The boolean returned by addListener picks the initial label: true shows connected,
			// and false shows disconnected with error 0.
			if(WebSocketManager.getInstance().addListener(this)){
				onConnected();
			}else{
				onDisconnected(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_user_info) {
			// Request code 108 is the code that onActivityResult checks for the updated profile.
			startActivityForResult(new Intent(getActivity(),
                    ActSolviniaProfileChange.class), 108);
		} else if (v.getId() == R.id.id_about_us) {
			startActivity(new Intent(getActivity(), ActSolviniaAbout.class));
		} else if (v.getId() == R.id.id_clear_msg_history) {
			buildClearHistoryDialog().show();
		} else if (v.getId() == R.id.id_check_update) {
			// A new check starts only when none exists or the last one has finished; a tap during
			// a running check is ignored.
			if (updateTask == null
					|| updateTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateTask = new CheckUpdateTask(getActivity(), true);
				updateTask.execute();
			}
		} else if (v.getId() == R.id.id_exit) {
			settingController.logout();
		} else if (v.getId() == R.id.bindcompany) {
			settingController.createBindDialog(getActivity()).show();
		} else if (v.getId() == R.id.barcode_card) {
			startActivity(new Intent(getActivity(), Act2DCode.class));
		} else if(v.getId() == R.id.ll_join_us){
			startActivity(new Intent(getActivity(),ActSolviniaContactUs.class));
		} else if(v.getId() == R.id.moment){
			startActivity(new Intent(getActivity(),ActSolviniaCircleTimeline.class));
		} else if(v.getId() == R.id.moment_interface){
			startActivity(new Intent(getActivity(), ActSolviniaCircleTimeline.class));
		}
	}

	private Dialog buildClearHistoryDialog() {
		if (clearHistoryDialog == null) {
			clearHistoryDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.setting)
                    .setMessage(R.string.clear_chat_history_confirm)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    settingController.clearChatHistory();
                                }
                            })
                    .setNegativeButton(R.string.cancle, null).create();
		}
		return clearHistoryDialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the profile screen that carries a user_info extra updates
		// the avatar here. The name is not touched here.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 108
				&& data != null) {
			UserInfo info = (UserInfo) data.getSerializableExtra("user_info");
			if (info != null && avatarView != null) {
                avatarView.setSource((String)null);
                avatarView.setSource(info.getAvatar());
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering here pairs with the registration in setUpView, so the observer and the
		// connection listener do not outlive the views they update.
		getActivity().getContentResolver().unregisterContentObserver(
				userInfoObserver);
		WebSocketManager.getInstance().removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Cancelling with interruption stops a check that is still running, and AsyncTask then
		// skips onPostExecute, so no toast or dialog follows.
		if (updateTask != null
				&& updateTask.getStatus() != AsyncTask.Status.FINISHED) {
			updateTask.cancel(true);
		}
		super.onDestroy();
	}
	
	
	
	@Override
	public void onConnected() {
		if (connectStateView != null) {
			// Posting keeps the text change on the view's UI thread, whichever thread the callback
			// runs on.
			connectStateView.post(new Runnable() {
				@Override
				public void run() {
					connectStateView.setText("Connected:");
				}
			});
		}
	}

	@Override
	public void onDisconnected(final int error) {
		if (connectStateView != null) {
			connectStateView.post(new Runnable() {
				@Override
				public void run() {
					connectStateView.setText("DisConnected:" + error);
				}
			});
		}
	}
	
	/**
	 * Asks the server for the latest client version and, if it is newer than the installed one,
	 * shows a dialog that links to the download. manualCheck turns on the progress and up-to-date
	 * toasts; an automatic check stays silent unless an update is found. The class is static and
	 * reaches the Activity only through its field.
	 */
	public static class CheckUpdateTask extends AsyncTask<Void, Void, VersionBean> {

		private Activity activity;
		private boolean manualCheck;
		/**
		 * Set when the request throws, so a failed check does not report that the version is
		 * current.
		 */
		private boolean failed;

		public CheckUpdateTask(Activity activity, boolean manualCheck) {
			this.activity = activity;
			this.manualCheck = manualCheck;
		}

		@Override
		protected void onPreExecute() {
			
			if (manualCheck) {
				Toast.makeText(AppContextHolder.getContext(), R.string.checking_update, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected VersionBean doInBackground(Void... param) {
			List<ValuePart> list = new ArrayList<ValuePart>();
			ValuePart part = new ValuePart();
			part.setName("system");
			part.setContent("android");
			list.add(part);
			VersionBean versionBean;
			try {
				// The request sends a single form part, system=android.
				versionBean = MessageSender.requestParams(EndpointConfig.CLIENT_VERSION, new HashMap<String, String>(), null, list, VersionBean.class);
				Logger.e("TW", "code:" + versionBean.getVersionCode() + "   " + AppContextHolder.getVersionCode(AppContextHolder.getContext()));
				// A version is returned only when the server's code parses as an integer higher
				// than the installed code. For example, "42" against an installed 41 returns the
				// bean, while "41" gives null. A code that does not parse throws
				// NumberFormatException, which is caught below and marks the check as failed.
				if (versionBean != null && !TextUtils.isEmpty(versionBean.getVersionCode()) && (Integer.valueOf(versionBean.getVersionCode()) > AppContextHolder.getVersionCode(AppContextHolder.getContext()))) {
					return versionBean;
				}
			} catch (Exception e) {
				failed = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(VersionBean version) {
			showResult(version);
		}

		protected void showResult(VersionBean version) {
			if (version == null) {
				if (manualCheck && !failed) {
					Toast.makeText(AppContextHolder.getContext(), R.string.version_is_new, Toast.LENGTH_SHORT).show();
				}
			} else {
				// The dialog needs a live window, so it is skipped while the activity is
				// finishing.
				if (!activity.isFinishing()) {
					showUpdateDialog(version);
				}
			}
		}

		private void showUpdateDialog(final VersionBean bean) {
			// The message starts with the formatted release version and adds each description
			// entry on its own line. A null or empty description list leaves only the first line.
			StringBuilder builder = new StringBuilder(AppContextHolder.getContext().getString(R.string.update_desc_formate, bean.getReleaseVersion()));
			if (bean.getReleaseDescription() != null && !bean.getReleaseDescription().isEmpty()) {
				for (String desc : bean.getReleaseDescription()) {
					builder.append("\n").append(desc);
				}
			}

			new AlertDialog.Builder(activity)
					.setTitle(R.string.app_update)
					.setMessage(builder.toString())
					.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_VIEW with the download URL passes the link to whichever app
                            // handles it.
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(bean.getPackageDownloadUrl()));

                            activity.startActivity(i);
                        }
                    })
					.setNegativeButton(R.string.update_later, null).create().show();
		}
	}

	/**
	 * Copies the app database file to the root of external storage as "copy_" followed by the
	 * database name, and reports the start and the outcome with toasts.
	 */
	private static class ExportDatabaseTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground finishes.
		 */
		private boolean failed;

		@Override
		protected void onPreExecute() {
			Toast.makeText(SolviniaApplication.getInstance(), "Export Begin...",
					Toast.LENGTH_SHORT).show();
		}

		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... params) {
			File dbFile = SolviniaApplication.getInstance().getDatabasePath(
					DatabaseHelper.getInstance().getDatabaseName());
			File exportDir = Environment.getExternalStorageDirectory();
			File file = new File(exportDir.getAbsolutePath(), "copy_"
					+ DatabaseHelper.getInstance().getDatabaseName());
			try {
				FileUtil.copyFile(dbFile, file);
			} catch (IOException e) {
				failed = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showExportComplete(result);
		}

		/**
		 * result is always null, so only failed decides which message is shown.
		 */
		protected void showExportComplete(Void result) {
			Toast.makeText(SolviniaApplication.getInstance(),
					failed ? "Export Failed" : "Export Complete",
					Toast.LENGTH_SHORT).show();
		}
	}

}
