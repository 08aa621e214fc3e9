/*
 * Keeps the websocket session alive and restarts it when conditions change. The constructor
 * registers three broadcast receivers: network changes, the keep-alive alarm action and screen
 * on/off. It also prepares a partial wake lock. WebSocketManager registers this object as a
 * ConnectionListener. On each connect it holds the wake lock and schedules a repeating alarm, and
 * each alarm broadcast runs keepAliveTick, which either sends a heartbeat or reopens a closed
 * socket. On disconnect the alarm is cancelled and the wake lock released, so reconnection then
 * depends on network-change or screen-on events. unregisterReceivers undoes the constructor's
 * registrations.
 */
package com.solvinia.android.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.NetworkUtils;

public class WebSocketClientDaemon implements ConnectionListener {

    // for HeartBeat
    private static final int HEARTBEAT_INTERVAL = 60 * 3 * 1000;
    // for Reconnect
    private static final int INITIAL_RECONNECT_DELAY = 3 * 1000;
    /**
     * 60 * 3 * 1000 = 180000 ms, so while connected a heartbeat alarm fires every three minutes.
     */
    private static final int MAX_RECONNECT_DELAY = 5 * 60 * 1000;

    private static final String TAG = "WebSocketMgr";

    private Context context = null;
    private NetworkChangeReceiver networkReceiver = null;
    private BroadcastReceiver screenReceiver;
    private int reconnectDelay = INITIAL_RECONNECT_DELAY;
    private PowerManager.WakeLock wakeLock;

    private ConnectivityManager connectivityManager = null;

    public WebSocketClientDaemon() {
        // Every receiver and system service below is tied to this application context, and the
        // receivers stay registered until unregisterReceivers runs.
        context = AppContextHolder.getContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // listen to network state change
        networkReceiver = new NetworkChangeReceiver();
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Assigns the field declared further down, next to its receiver class.
        connectionReceiver = new ConnectivityActionReceiver();
        IntentFilter keepAliveFilter = new IntentFilter();
        // The alarm intent uses this same action string. This filter, scheduleAlarm and
        // cancelAlarm must all use AppConfig.getKeepAliveAction() to match.
        keepAliveFilter.addAction(AppConfig.getKeepAliveAction());
        context.registerReceiver(connectionReceiver, keepAliveFilter);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        context.registerReceiver(screenReceiver, screenFilter);

        // keep CPU alive
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WebSocketClientDaemon.class.getCanonicalName());
        // Without reference counting, repeated acquire calls from repeated onConnected events do
        // not stack, and the single release in giveUpReconnect frees the lock.
        wakeLock.setReferenceCounted(false);

    }

    /**
     * Removes all three receivers registered in the constructor, and Android throws
     * IllegalArgumentException for a receiver that is no longer registered, so call this once.
     */
    public void unregisterReceivers() {
        context.unregisterReceiver(networkReceiver);
        context.unregisterReceiver(connectionReceiver);
        context.unregisterReceiver(screenReceiver);
    }

    /**
     * Runs on every open and also when WebSocketManager.connect finds the socket already open.
     * Rescheduling the alarm then replaces the earlier one, because the PendingIntent uses the
     * same action and request code.
     */
    @Override
    public void onConnected() {

        // Restart the reconnect delay interval
        reconnectDelay = INITIAL_RECONNECT_DELAY;

        // Keep CPU alive, I'm a smart phone not a toaster
        wakeLock.acquire();

        // Schedule heartbeat
        scheduleAlarm(HEARTBEAT_INTERVAL, true);
    }

    /**
     * The close code is ignored: any disconnect stops the heartbeat alarm and releases the CPU
     * lock.
     */
    @Override
    public void onDisconnected(int code) {

        giveUpReconnect();
    }

    /**
     * Safe to call when nothing is scheduled or held, because isHeld guards the release and
     * cancelling an unscheduled alarm has no effect.
     */
    private void giveUpReconnect() {

        Logger.info(TAG, "Give up reconnect to Server.");

        // Stop heartbeat timer
        cancelAlarm();

        // Release CPU wakelock
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void reconnect() {

        if (NetworkUtils.isConnected(AppContextHolder.getContext())) {

            // Schedule reconnect
            scheduleAlarm(reconnectDelay, false);

            // Double reconnect delay
            reconnectDelay *= 2;

            // If reconnect failed too many times -> give up
            if (reconnectDelay > MAX_RECONNECT_DELAY) {

                reconnectDelay = MAX_RECONNECT_DELAY;

                giveUpReconnect();// Give up forcibly
            }
        } else {
            giveUpReconnect();
        }
    }

    /**
     * interval is in milliseconds. An RTC alarm does not wake a sleeping device; it is delivered
     * when the device next wakes.
     */
    private void scheduleAlarm(long interval, boolean repeat) {

        Intent i = new Intent(AppConfig.getKeepAliveAction());
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (repeat) {

            Logger.info(TAG, "call start keep alive heart beat ...  " + interval);

            // The first tick comes one interval from now and then repeats every interval, for
            // example at +180000 ms, +360000 ms and so on for the heartbeat.
            alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pi);

        } else {

            Logger.info(TAG, "call start keep alive reconnect...  " + interval);

            alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + interval, pi);
        }
    }

    private void cancelAlarm() {

        Logger.info(TAG, "stop keep alive heart beat ...  ");

        // Rebuilds an intent and PendingIntent equal to the ones in scheduleAlarm (same action,
        // request code 0), so AlarmManager matches and removes the scheduled alarm.
        Intent i = new Intent(AppConfig.getKeepAliveAction());
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        alarmMgr.cancel(pi);
    }

    /**
     * use to mobile netWork type change
     *
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        public NetworkChangeReceiver() {

        }

        /**
         * The two NetworkInfo lookups only feed debug logs. The decision rests on login state,
         * current connectivity and whether the manager's socket is closed.
         */
        public void onReceive(final Context context, final Intent intent) {

            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (info != null) {
                Logger.debug(TAG, "Connectivity event: " + info.getState().toString() + " " + info.getTypeName());
            }

            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

            if (activeInfo != null) {
                Logger.debug(TAG, "Active: " + activeInfo.getState().toString() + " " + activeInfo.getTypeName());
            }

            if (!UserSession.getInstance().isLoginPass()) {
                Logger.info(TAG, "login was not passed");
            } else {

                if (NetworkUtils.isConnected(AppContextHolder.getContext())) {
                    // isClosed is false when no socket was ever created, so a network change never
                    // starts a first connection; it only reopens a socket that exists and is not
                    // open.
                    if (WebSocketManager.getInstance().isClosed()) {
                        WebSocketManager.getInstance().reconnect();
                    }
                }
            }
        }

    }

    private class ConnectivityActionReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Broadcasts without an action are ignored.
            if (action == null)
                return;
            if (action.equals(AppConfig.getKeepAliveAction())) {
                keepAliveTick();
            }
        }
    }

    private ConnectivityActionReceiver connectionReceiver;

    /**
     * Shared by the alarm and screen-on paths. A connected socket gets a heartbeat, and a socket
     * that exists but is not open is rebuilt. Otherwise, with no socket or one that is open but
     * not reported connected, it only logs.
     */
    private void keepAliveTick() {
        if (WebSocketManager.getInstance().isConnected()) {
            WebSocketManager.getInstance().sendHeartbeat();
        } else if (WebSocketManager.getInstance().isClosed()) {
            WebSocketManager.getInstance().reconnect();
        } else {
            Logger.debug(TAG, "Nothing for keep Alive");
        }
    }

    /**
     * use to listen screen off && screen on
     *
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Logger.debug(TAG, "Screen Off");
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Logger.debug(TAG, "Screen On");
                // Screen-on triggers a tick only while the app is in the foreground; screen-off
                // just logs.
                if (AppContextHolder.isAppForeground(AppContextHolder.getContext())) {
                    keepAliveTick();
                }
            }
        }
    }

}
