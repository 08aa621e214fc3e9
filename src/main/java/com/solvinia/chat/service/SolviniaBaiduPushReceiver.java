/*
 * Handles Baidu push callbacks for the chat client. onMessage drops pushes while the user is not
 * logged in or the app is not started. Otherwise it parses the JSON into a PushWrapper and passes
 * it to PushNotificationTask, which looks up the conversation target's name off the main thread
 * and then posts a single replaceable notification. onBind sets the session's pending flag, which
 * SolviniaBaiduPushService.startBaiduPush reads. On success, onBind sends the Baidu user id and
 * channel id to the server through UserInfoProcessor, waiting for the WebSocket connection when it
 * is not yet up.
 */
package com.solvinia.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.solvinia.android.SolviniaApplication;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.net.ConnectionListener;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.ui.lifecycle.BackgroundManager;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.chat.PushMessage;
import com.solvinia.chat.bean.chat.PushWrapper;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import java.util.List;

/**
 * 百度SDK
 */
public class SolviniaBaiduPushReceiver extends FrontiaPushMessageReceiver
{
    /**
     * Log tag used by this receiver and by PushNotificationTask.
     */
    public static final String TAG = SolviniaBaiduPushReceiver.class.getSimpleName();

    /**
     * 推送消息
     * 
     * @param context
     *            Context
     * @param message
     *            消息内容
     * @param customContent
     *            自定义内容
     */
    @Override
    public void onMessage(Context context, String message, String customContent)
    {
        // Both the login and app-started checks must pass. A rejected push is returned before it
        // is logged or parsed, so it is lost rather than queued.
        if (!UserSession.getInstance().isLoginPass() || !SolviniaApplication.getInstance().isAppStarted())
        {
            // 未登录或程序未启动时不处理推送
            return;
        }
        Log.v("kkk", "来自服务器的消息:" + message);
        PushWrapper pushWrapper = JsonUtil.fromJson(message, PushWrapper.class);
        // Only a parsed wrapper with custom content reaches the task, so the task can read
        // wrapper.getCustom_content() without a null wrapper.
        if (pushWrapper == null || pushWrapper.getCustom_content() == null)
        {
            return;
        }

        // AsyncTask runs queryTargetName in doInBackground off the main thread, then
        // showNotification in onPostExecute on the main thread.
        new PushNotificationTask(pushWrapper).execute();
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
            String customContentString)
    {
        // Only logs the click. Notifications posted by this receiver open their screen through
        // their own PendingIntent instead.
        Logger.info(TAG, "来自服务器的通知--->title:" + title + "\t description:" + description);
    }

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId)
    {
        Logger.debug("LOG_TAG", "errorCode:" + errorCode + ", userId:" + userId
                + ", channelId:" + channelId);
        // Records that a bind result has arrived, whether it succeeded or not.
        // SolviniaBaiduPushService.startBaiduPush reads this flag to choose between starting push and
        // resuming it.
        UserSession.getInstance().setPending(true);
        // Only errorCode 0 leads to account registration. Any other code is logged, but the
        // pending flag above is still set.
        if (errorCode == 0)
        {
            this.bindAccount(userId, channelId);
        }
        else
        {
            Logger.error(TAG, "BaiDuPush Error");
        }
    }

    /**
     * account is the Baidu userId from onBind. If the socket is already connected, registration
     * happens at once. Otherwise a one-shot listener waits for the next connect.
     */
    public void bindAccount(final String account, final String channelId)
    {
        if (WebSocketManager.getInstance().isConnected())
        {
            this.registerPushChannel(account, channelId);
        }
        else
        {
            // 连接建立后再注册推送通道
            WebSocketManager.getInstance().addListener(new ConnectionListener()
            {

                @Override
                public void onDisconnected(int code)
                {
                    // The listener removes itself on a disconnect that comes before any connect,
                    // so this bind's ids are not sent on a later connection.
                    WebSocketManager.getInstance().removeListener(this);
                }

                @Override
                public void onConnected()
                {
                    // Removing the listener before registering means a later reconnect does not
                    // send the ids again.
                    WebSocketManager.getInstance().removeListener(this);
                    registerPushChannel(account, channelId);
                }
            });
        }
    }

    private void registerPushChannel(final String account, final String channelId)
    {
        // Sends the push account and channel to the server so it can target this device.
        ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).sendPushInfo(account,
                channelId);
        // Once the push channel is registered, any pending background check from BackgroundManager
        // is cancelled.
        BackgroundManager.cancelBackgroundCheck();
    }

    /**
     * Tag and unbind callbacks are required by FrontiaPushMessageReceiver but do nothing here.
     */
    @Override
    public void onSetTags(Context arg0, int arg1, List<String> arg2, List<String> arg3, String arg4)
    {
    }

    @Override
    public void onDelTags(Context arg0, int arg1, List<String> arg2, List<String> arg3, String arg4)
    {
    }

    @Override
    public void onListTags(Context arg0, int arg1, List<String> arg2, String arg3)
    {
    }

    @Override
    public void onUnbind(Context arg0, int arg1, String arg2)
    {
    }

    /**
     * The task is static, so it holds no reference to the receiver. Its only state is the wrapper
     * given at construction.
     */
    private static class PushNotificationTask extends AsyncTask<Void, Void, String>
    {
        private PushWrapper wrapper;

        private PushNotificationTask(PushWrapper wrapper)
        {
            this.wrapper = wrapper;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // The params are passed along but not read by queryTargetName.
            return this.queryTargetName(params);
        }

        @Override
        protected void onPostExecute(String targetName)
        {
            this.showNotification(targetName);
        }

        protected String queryTargetName(Void... params)
        {
            String targetName = null;
            PushMessage pushMessage = wrapper.getCustom_content();
            if (pushMessage != null && pushMessage.contact != null)
            {
                // The contact map carries the chat type under "t" and the target id under "id".
                // Type 1 is a private chat and type 2 a group. Any other type leaves the name
                // null. For example, a contact of t=2, id=35 queries GROUPS_URI with _id "35".
                int type = pushMessage.contact.get("t").intValue();
                long targetId = pushMessage.contact.get("id").intValue();
                if (type == 1)
                {
                    // private 区分通讯录来源
                    Cursor cursor = AppContextHolder
                            .getContentResolver()
                            .query(
                                    ChatUris.WORKER_USER_URI,
                                    null,
                                    "_w_user_id=?",
                                    new String[] { targetId + "" },
                                    null);
                    // The roster lookup runs when the worker table gives no name. A non-null
                    // cursor is closed whether or not it has a row.
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                            WorkerInfo workerInfo = (WorkerInfo) new WorkerInfo()
                                    .readFromCursor(cursor);
                            targetName = workerInfo.getFullname();
                        }
                        cursor.close();
                    }
                    // A private target with no row in the worker table, or a null worker name,
                    // falls back to the roster, looked up by the id as a string.
                    if (targetName == null)
                    {
                        Roster roster = DbQueries.getRoster(String.valueOf(targetId));
                        if (roster != null)
                        {
                            targetName = roster.getRosterDisplayName();
                        }
                    }
                }
                else if (type == 2)
                {
                    // group
                    Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.GROUPS_URI, null,
                            "_id=?",
                            new String[] { String.valueOf(targetId) }, null);
                    // A missing cursor or an empty result leaves the group name null. A non-null
                    // cursor is closed either way.
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                            final Group group = (Group) new Group().readFromCursor(cursor);
                            if (group != null)
                            {
                                targetName = group.getName();
                            }
                        }

                        cursor.close();
                    }
                }
            }
            // The result is null when there is no contact, the type is unknown, or no name was
            // found. The notification is still posted, with a null target name in the
            // conversation.
            return targetName;
        }

        protected void showNotification(String targetName)
        {
            // Calls the base AsyncTask onPostExecute before building the notification.
            super.onPostExecute(targetName);
            Logger.info(TAG, "targetName:" + targetName);
            Context context = AppContextHolder.getContext();
            PushMessage pushMessage = wrapper.getCustom_content();
            String title = wrapper.getTitle();
            String description = wrapper.getDescription();
            NotificationManager nm = (NotificationManager) AppContextHolder.getContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification();
            notification.icon = R.drawable.ic_launcher;
            notification.tickerText = title;
            notification.defaults = Notification.DEFAULT_SOUND;
            // -1 is the value of Notification.STREAM_DEFAULT, so the default sound plays on the
            // default stream.
            notification.audioStreamType = -1;
            Intent intent;
            // With a contact, tapping opens the chat screen. It receives a Conversation built from
            // the push's type, id and looked-up name, plus "from_notice" set to true. Without a
            // contact, tapping opens the main screen.
            if (pushMessage != null && pushMessage.contact != null)
            {
                int type = pushMessage.contact.get("t").intValue();
                long targetId = pushMessage.contact.get("id").intValue();
                intent = new Intent(context, ActSolviniaChat.class);
                Conversation conversation = new Conversation();
                conversation.setTargetId(targetId);
                conversation.setChatType(type);
                conversation.setTargetName(targetName);
                intent.putExtra("from_notice", true);
                intent.putExtra("conversation", conversation);
            }
            else
            {
                intent = new Intent(context, ActSolviniaMain.class);
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.setLatestEventInfo(context, context.getString(R.string.app_name), description,
                    pendingIntent);
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The fixed tag "conversation" and id R.string.app_name mean each push replaces the
            // previous one. At most one such notification is shown at a time.
            nm.cancel("conversation", R.string.app_name);
            nm.notify("conversation", R.string.app_name, notification);
        }

    }
}
