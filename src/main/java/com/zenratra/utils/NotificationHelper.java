/*
 * Posts status-bar notifications through one NotificationCompat.Builder that lives as long as the
 * helper. The constructor creates the channel on Android O and later. show and showWithBigPicture
 * fill the shared builder through applyCommonSettings, and postNotification then builds and posts
 * it. Because the builder is reused, settings from an earlier call, such as the big-picture style,
 * stay on it for later calls.
 */
package com.zenratra.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;

	public NotificationHelper(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O, where the builder is bound to the channel with id
		// "default"; older versions take no channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("default", "default",
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder = new NotificationCompat.Builder(context, "default");
		} else {
			builder = new NotificationCompat.Builder(context, (String) null);
		}

	}

	private void applyCommonSettings(PendingIntent contentIntent, int smallIconResId, Bitmap largeIcon, String title,
			String text, String subText, boolean sound, boolean vibrate, boolean lights) {
		builder.setContentIntent(contentIntent);
		builder.setLargeIcon(largeIcon);
		builder.setSmallIcon(smallIconResId);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setSubText(subText);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		// 2 is NotificationCompat.PRIORITY_MAX.
		builder.setPriority(2);

		// Sound and vibration are combined as bit flags, so both true gives DEFAULT_SOUND |
		// DEFAULT_VIBRATE, and both false clears the defaults to 0.
		int defaults = sound ? Notification.DEFAULT_SOUND : 0;
		if (vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setDefaults(defaults);
	}

	public void show(PendingIntent contentIntent, int smallIconResId, Bitmap largeIcon, String title, String text,
			String subText, boolean sound, boolean vibrate, boolean lights) {
		applyCommonSettings(contentIntent, smallIconResId, largeIcon, title, text, subText, sound, vibrate, lights);

		postNotification();
	}

	public void showWithBigPicture(PendingIntent contentIntent, int smallIconResId, Bitmap LargeIcon, Bitmap picture,
			String title, String text, String subText, boolean sound, boolean vibrate, boolean lights) {
		applyCommonSettings(contentIntent, smallIconResId, LargeIcon, title, text, subText, sound, vibrate, lights);

		NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = true;
		opts.inSampleSize = 2;

		style.bigPicture(picture);
		style.bigLargeIcon(LargeIcon);
		// The expanded view shows text as its title and subText as its summary.
		style.setBigContentTitle(text);
		style.setSummaryText(subText);
		builder.setStyle(style);

		postNotification();
	}

	private void postNotification() {
		try {
			Notification notification = builder.build();
			// The cast binds before the division, so the millisecond clock is truncated to an int
			// and then divided by 1000. Posting with an id that is already showing replaces that
			// notification.
			int id = (int) System.currentTimeMillis() / 1000;
			notificationManager.notify(id, notification);
		} catch (Exception e) {

		}
	}

}
