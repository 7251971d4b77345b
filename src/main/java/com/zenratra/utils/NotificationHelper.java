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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("default", "default",
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder = new NotificationCompat.Builder(context, "default");
		} else {
			builder = new NotificationCompat.Builder(context, null);
		}

	}

	private void applyCommonSettings(PendingIntent contentIntent, int smallIconResId, Bitmap largeIcon, String title,
			String text, String subText, boolean sound, boolean vibrate, boolean lights) {
		builder.do__5(contentIntent);
		builder.do__6(largeIcon);
		builder.do__3(smallIconResId);
		builder.for_(title);
		builder.do__4(text);
		builder.if_(subText);
		builder.do_(System.currentTimeMillis());
		builder.if__5(true);
		builder.int_(2);

		int defaults = sound ? Notification.DEFAULT_SOUND : 0;
		if (vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.for__3(defaults);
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

		style.do__5(picture);
		style.if__3(LargeIcon);
		style.do__4(text);
		style.if__2(subText);
		builder.do__13(style);

		postNotification();
	}

	private void postNotification() {
		try {
			Notification notification = builder.if__6();
			int id = (int) System.currentTimeMillis() / 1000;
			notificationManager.notify(id, notification);
		} catch (Exception e) {

		}
	}

}
