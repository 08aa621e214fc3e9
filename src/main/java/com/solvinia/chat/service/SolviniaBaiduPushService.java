/*
 * Extends the WebSocket service with push switching and Baidu push control, and supplies
 * ChatServiceRunner as its observer. When the intent carries "switch_jpush" true, connecting adds
 * a one-shot listener that reports device status 1 once the socket connects. Disconnecting while
 * connected first makes sure a bind result has arrived, then reports status 0, and only after the
 * server answers or errors calls the base disconnect. startBaiduPush and stopBaiduPush wrap
 * PushManager. startBaiduPush chooses start or resume from the UserSession pending flag set in
 * SolviniaBaiduPushReceiver.onBind.
 */
package com.solvinia.chat.service;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.net.ConnectionListener;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.service.SolviniaObserver;
import com.solvinia.android.service.SolviniaService;
import com.solvinia.android.util.Logger;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.processor.UserInfoProcessor;

public class SolviniaBaiduPushService extends SolviniaService
{
    public static final String TAG = SolviniaBaiduPushService.class.getSimpleName();

    @Override
    protected void connectWs(Intent intent)
    {
        if (intent != null
                && intent.getBooleanExtra("switch_jpush", false))
        {
            // The listener removes itself on the first connect or disconnect, so status 1 is sent
            // at most once per switch request.
            WebSocketManager.getInstance().addListener(
                    new ConnectionListener()
                    {
                        @Override
                        public void onDisconnected(int code)
                        {
                            WebSocketManager.getInstance().removeListener(this);
                        }

                        @Override
                        public void onConnected()
                        {
                            WebSocketManager.getInstance().removeListener(this);
                            ProcessorRegistry
                                    .getOrCreateProcessor(
                                            UserInfoProcessor.class)
                                    .setDevicesStatus(1, null);
                        }
                    });
        }
        // The base connect always runs, after the listener is registered, so the listener is in
        // place before the connection can report.
        super.connectWs(intent);
    }

    @Override
    protected void disconnectWs(final Intent intent)
    {
        if (intent != null
                && WebSocketManager.getInstance().isConnected()
                && intent.getBooleanExtra("switch_jpush", false))
        {
            // startBaiduPush returns true only when a bind result has already arrived. When it
            // returns false it has just called startWork, and neither the status report nor the
            // base disconnect follows here.
            if (this.startBaiduPush(this.getApplicationContext(), false))
            {
                startPushAfterSwitch(intent);
            }
        }
        else
        {
            super.disconnectWs(intent);
        }
    }

    private void startPushAfterSwitch(final Intent intent)
    {
        // Status 0 is reported before the socket closes. Both the response and the error path then
        // call the base disconnect, so the socket closes whichever way the server answers.
        ProcessorRegistry
                .getOrCreateProcessor(UserInfoProcessor.class)
                .setDevicesStatus(0,
                        new ResponseCallback()
                        {
                            @Override
                            public void onResponse(Message2 message)
                                    throws Exception
                            {
                                SolviniaBaiduPushService.super
                                        .disconnectWs(intent);
                            }

                            @Override
                            public void onError(String sessionId,
                                    Object extra, int errorCode)
                            {
                                SolviniaBaiduPushService.super
                                        .disconnectWs(intent);
                            }
                        });
    }

    /**
     * Holds the observer last made by createObserver.
     */
    private SolviniaObserver pushService;

    @Override
    protected SolviniaObserver createObserver()
    {
        pushService = new ChatServiceRunner(this.getApplicationContext());
        return pushService;
    }

    /**
     * If no bind result has arrived yet, it calls startWork and returns false. Otherwise it
     * returns true, and also calls resumeWork when resumeOrNot is true. For example,
     * ChatServiceRunner passes true and so resumes an already bound push. disconnectWs passes
     * false, so it never resumes.
     */
    public static boolean startBaiduPush(final Context ctx,
            final boolean resumeOrNot)
    {
        Logger.info(TAG,
                "startBaiduPush:" + UserSession.getInstance().isPending());
        if (!UserSession.getInstance().isPending())
        {
            PushManager.startWork(ctx, 0,
                    "YOUR_BAIDU_PUSH_API_KEY");
            return false;
        }
        else
        {
            if (resumeOrNot)
            {
                PushManager.resumeWork(ctx);
            }
            return true;
        }

    }

    /**
     * Always returns true after asking PushManager to stop.
     */
    public static boolean stopBaiduPush(final Context ctx)
    {
        PushManager.stopWork(ctx);
        return true;
    }

}
