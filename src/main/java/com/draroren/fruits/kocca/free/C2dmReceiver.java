/*
 * Posts a system notification for each push that GvC2dmReceiver hands over, whose tap launches the
 * intent it was given (targetIntent). The title, sender and message extras become the
 * notification's texts. A fresh id from the inherited notifyCount keys both the notification and
 * its PendingIntent. On Android 8 and later the channel is created before the builder needs it.
 */
package com.draroren.fruits.kocca.free;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.rentevo.lib.GvC2dmReceiver;

/**
 * The game's push receiver: GvC2dmReceiver handles registration and incoming pushes, this posts
 * the notification whose tap opens the target (the launcher, or the push's callback link).
 */
public class C2dmReceiver extends GvC2dmReceiver {

	/**
	 * Creating a channel that already exists keeps the user's settings for it, so this id is
	 * registered on every push without resetting anything.
	 */
	private static final String CHANNEL_ID = "rentevo_push";

	@Override
	public void onNotification(Context context, Intent targetIntent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null)
			return;

		CharSequence title = targetIntent.getCharSequenceExtra("title");
		CharSequence sender = targetIntent.getCharSequenceExtra("sender");
		CharSequence message = targetIntent.getCharSequenceExtra("message");

		// Pre-incrementing gives each push its own id, used as notification id and request code.
		// Each notification then keeps its own PendingIntent, where FLAG_UPDATE_CURRENT would
		// otherwise overwrite an earlier one's extras.
		int id = ++notifyCount;
		// A receiver's Context is not an Activity, so starting an activity from it needs NEW_TASK.
		targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23; newer platforms reject a PendingIntent that states no
		// mutability.
		if (Build.VERSION.SDK_INT >= 23)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, targetIntent, flags);

		Notification.Builder builder;
		// Channels exist from API 26; from then on a notification without a channel is not shown.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(message)
				.setSubText(sender)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());

		nm.notify(id, builder.build());
	}
}
