/*
 * Fragment base that holds a set of BaseController objects and forwards its lifecycle to them:
 * state save and restore, resume, pause, destroy and activity results. Controllers join through
 * setControl, which also gives them a back-reference to this fragment, and leave through
 * removeControl. The class also keeps one tip AlertDialog and one loading dialog, and tracks
 * result requests through BackgroundManager the same way the activity base does.
 */
package com.solvinia.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.solvinia.android.res.AppResourceIds;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.ui.lifecycle.BackgroundManager;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.AppContextHolder;

import java.util.HashSet;
import java.util.Set;

public abstract class ControlFragment extends SolviniaFragment {

    private Dialog loadingDialog;
    private AlertDialog alertDialog;
    /**
     * A HashSet, so a controller added twice is held once and controllers are called in no fixed
     * order.
     */
    private Set<BaseController<?>> controlSet = new HashSet<BaseController<?>>();

    public void removeControl(BaseController<?> controller) {
        controlSet.remove(controller);
    }

    protected void setControl(BaseController controller) {
        controller.setFragment(this);
        controlSet.add(controller);
    }

    @Override
    public void onSaveInstanceState(Bundle bag) {
        super.onSaveInstanceState(bag);

        if ( controlSet != null ) {
            for ( BaseController<?> controller : controlSet ) {
                controller.onSaveInstanceState(bag);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // savedInstanceState is null on a first creation, so onRestoreState receives null in that
        // case.
        if ( controlSet != null ) {
            for ( BaseController<?> controller : controlSet ) {
                controller.onRestoreState(savedInstanceState);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( controlSet != null ) {
            for ( BaseController<?> controller : controlSet ) {
                controller.onResume();
            }
        }

    }

    @Override
    public void onPause() {
        // Controllers pause before super.onPause and resume after super.onResume, so they only run
        // while the fragment is resumed.
        if ( controlSet != null ) {
            for ( BaseController<?> controller : controlSet ) {
                controller.onPause();
            }
        }

        super.onPause();

    }

    @Override
    public void onDestroy() {
        if ( controlSet != null ) {
            for ( BaseController<?> controller : controlSet ) {
                controller.onDestroy();
            }
        }
        // Dismisses the tip dialog so it does not stay on screen after the fragment is gone.
        dismissAlertDialog();

        super.onDestroy();
    }

    protected void finishActivity( ) {
        finishActivity(null);
    }

    /**
     * Finishes the host activity; a non-null intent is set as its RESULT_OK result.
     *
     * @param intent
     */
    protected void finishActivity (Intent intent) {
        Activity activity = null;
        // Exceptions are printed and swallowed, and a fragment with no activity does nothing.
        try {
            activity = this.getActivity();

            if ( activity != null ) {
                if ( intent != null ) {
                    activity.setResult(Activity.RESULT_OK, intent);
                }

                activity.finish();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (requestCode > 0) {
            BackgroundManager.setForResult(true);
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before forwarding; every controller then receives the result, whatever its
        // request code.
        BackgroundManager.setForResult(false);
        super.onActivityResult(requestCode, resultCode, data);

        if ( controlSet != null ) {
            for ( BaseController<?> controller : controlSet ) {
                controller.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

     public static String getStringInResArray(int resId, int index) {
        // A negative index returns an empty string, and an index past the end returns the last
        // item: for an array of three, index 5 gives the element at 2. An empty array makes that
        // index -1, which throws.
        if (index < 0) {
            return "";
        } else {
            String[] typeArray = AppContextHolder.getContext().getResources().getStringArray(resId);
            return typeArray.length > index ? typeArray[index] : typeArray[typeArray.length-1];
        }
     }

    /**
     * 只有一个按钮，点击后关闭
     * @param content Pop window window message content
     */
    public AlertDialog getTipDialog(int content) {
        return getTipDialog(getString(AppResourceIds.Strings.tip_dialog_title), getString(content));
    }


    public AlertDialog getTipDialog(String content) {
        return getTipDialog(getString(AppResourceIds.Strings.tip_dialog_title), content);
    }

    /**
     * 只有一个按钮，点击后关闭
     * @param dialogTitle 标题
     * @param content Pop window window message content
     */
    public AlertDialog getTipDialog(String dialogTitle, String content) {
        // Any showing tip dialog is dismissed first, so at most one is open and the field refers
        // to the newest.
        dismissAlertDialog();
        // The dialog is only built here; callers show the returned dialog themselves.
        alertDialog = new AlertDialog.Builder(getActivity())
        .setTitle(dialogTitle)
        .setMessage(content)
        .setPositiveButton(AppResourceIds.Strings.confirm, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        }).create();

        return alertDialog;
    }

    protected void dismissAlertDialog() {
        if ( alertDialog != null && alertDialog.isShowing() ) {
            alertDialog.dismiss();
        }
    }

    /**
     * 显示请求数据的小轮子
     * @param tip
     */
    public void showInteractingProgressDialog(String tip) {
        // Replaces the field, so dismissInteractingProgressDialog closes only the most recent
        // loading dialog.
        loadingDialog = LoadingDialog.show(getActivity(), tip);
        if (loadingDialog != null)
            loadingDialog.show();
    }

    /**
     * 隐藏请求数据的小轮子
     */
    public void dismissInteractingProgressDialog() {
        // The field is kept after dismissal, so a second call dismisses the same dialog again.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

}
