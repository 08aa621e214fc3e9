/*
 * Logs the user out on a background AsyncTask: a text dialog is shown first and
 * UserInfoProcessor.logout runs off the main thread. The login activity then opens in a fresh task
 * with the "_modify_pwd" extra set to true, and the current activity finishes.
 */
package com.solvinia.chat.ui.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;

import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.fragment.ModifyPasswordFragment;

public class LogoutControl extends BaseController<ModifyPasswordFragment>
{


    public void logout()
    {
        new LogoutTask().execute();
    }

    private class LogoutTask extends AsyncTask<Void, Void, Void>
    {
        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... params)
        {
            doLogout();
            return null;
        }

        @Override
        protected void onPostExecute(Void res)
        {
            navigateToLogin();
        }

        @Override
        protected void onPreExecute()
        {

            showDialogText("请重新登录!");
        }

        @SuppressLint("NewApi")
        protected Void doLogout(Void... params)
        {

            UserInfoProcessor.logout();

            return null;
        }

        protected void navigateToLogin()
        {
            dismissDialog();

            Intent intent = new Intent(getActivity(), ActSolviniaLogin.class);
            // CLEAR_TASK takes effect only together with NEW_TASK, added below; the pair clears
            // the existing task before the login activity starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("_modify_pwd", true);
            startActivity(intent);

            getActivity().finish();
        }
    }
}
