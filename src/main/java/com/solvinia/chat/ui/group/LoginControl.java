/*
 * Signs a user in by storing the credentials in the session, listening on the shared WebSocket
 * manager and starting the push service with its connect action. Once the socket reports data
 * ready, the controller stops listening and requests the current user's info. That reply starts
 * the sync action, opens the main activity and finishes the login screen. Connection codes and
 * error replies dismiss the progress dialog and go to handleErrorCode.
 */
package com.solvinia.chat.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.util.Logger;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.service.SolviniaBaiduPushService;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.fragment.LoginFragment;
import com.huhoochat.R;

public class LoginControl extends BaseController<LoginFragment>
{

    private static final String TAG = "LoginControl";

    @Override
    public void onRestoreState(Bundle savedInstanceState)
    {
        super.onRestoreState(savedInstanceState);
    }

    public void login(String email, String pwd)
    {
        showDialogById(R.string.signing);

        UserSession.getInstance().setAccount(email, pwd);
        // The listener is registered before the service is started, so the connect outcome reaches
        // onDataReady or onCodeReceived.
        WebSocketManager.getInstance().addListener(this);

        startPushService(getContext());
    }

    public static void startPushService(Context context)
    {
        Intent intent = new Intent(context, SolviniaBaiduPushService.class);
        intent.setAction("com.solvinia.android.action_start_ws_connect");
        context.startService(intent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        dismissDialog();
    }

    @Override
    public void onDataReady()
    {
        // Both connection callbacks unregister first, so each login attempt handles a single
        // connection result.
        WebSocketManager.getInstance().removeListener(this);
        Logger.log(TAG, "Connected");

        UserInfoProcessor processor = createProcessor(UserInfoProcessor.class);
        UserSession userSession = UserSession.getInstance();
        // A null return means no request went out, so the dialog is closed and the attempt is
        // treated as unanswered instead of waiting.
        if (null == processor.getUserInfos(userSession.getUserId(), this))
        {
            dismissDialog();
            handleNoResponse();
        }
    }

    @Override
    public void onCodeReceived(int errorCode)
    {
        WebSocketManager.getInstance().removeListener(this);
        dismissDialog();
        Logger.log(TAG, "DisConnected:" + errorCode);
        handleErrorCode(errorCode);
    }

    @Override
    protected void onResponseReceived(Message2 msg) throws Exception
    {
        super.onResponseReceived(msg);
        dismissDialog();
        Logger.log(TAG, "onReceive User Info");

        Intent intent = new Intent(getContext(), SolviniaBaiduPushService.class);
        intent.setAction("com.solvinia.android.action_start_sync");
        startService(intent);

        startMainActivity(getContext());

        // Finishing after starting the main activity keeps back navigation from returning to the
        // login screen.
        getActivity().finish();
    }

    public static void startMainActivity(Context context)
    {
        final Intent intent = new Intent(context, ActSolviniaMain.class);
        context.startActivity(intent);
    }

    @Override
    protected void onStringResult(String errorMsg, int code)
    {
        super.onStringResult(errorMsg, code);

        dismissDialog();
        handleErrorCode(code);

        // When an error reply arrives after authentication passed, the flag is reset and the
        // socket is closed with WebSocket close code 1000, normal closure.
        if (UserSession.getInstance().isAuthPass())
        {
            UserSession.getInstance().setAuthPass(false);
            WebSocketManager.getInstance().close(1000, "need reconnect");
        }
    }

}
