/*
 * Turns a schedule-reminder broadcast into a status-bar notification that plays the default sound
 * and shows the intent's title and content, with the time extra as its timestamp. The numeric id
 * extra is used as both the notification id and the PendingIntent request code. A repeat broadcast
 * with the same id therefore replaces the earlier notification instead of adding a second one.
 */
package com.solvinia.oa.pwp.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huhoochat.R;

/**
 * 日程提醒广播接收器
 * 
 */
public class CallAlarm extends BroadcastReceiver {
	private NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String id = intent.getExtras().getString("id");
		// A missing or empty id posts nothing. Otherwise the id must be a decimal integer, because
		// parseInt throws on anything else.
		if(!"".equals(id) && id != null){
			int notificationId =Integer.parseInt(id);
			//创建通知
			String content=intent.getExtras().getString("content");
			String title = intent.getExtras().getString("title");
			intent.putExtra("content",content);
			intent.putExtra("id", id);
			intent.putExtra("time", intent.getExtras().getLong("time"));
			long time = intent.getExtras().getLong("time");
            // The time extra becomes the notification timestamp; Bundle.getLong gives 0 when that
            // extra is absent.
            Notification notification = new Notification(R.drawable.ic_launcher,"日程提醒",time);
            notification.defaults = Notification.DEFAULT_SOUND;
            // Tapping the notification opens the app's launch activity, carrying the content, id
            // and time extras.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.putExtras(intent.getExtras());
            // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent for this id,
            // so tapping the notification opens the newest content.
            PendingIntent contentItent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            /* FLAG_AUTO_CANCEL 可以在通知被点击以后，自动删除它 */
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(context,title, content, contentItent);
            /* 发送通知 */
            notificationManager.notify(notificationId, notification);
		}
	}

}
