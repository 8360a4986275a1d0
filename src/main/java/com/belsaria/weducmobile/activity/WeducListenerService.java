/*
 * Handles incoming Firebase data messages: it updates the launcher badge count, posts a local
 * notification when the activity is not started, then hands the message to the base listener. A
 * message with an empty data map is ignored completely, including the base handling. notify
 * creates a high-importance channel on Android O and later, and builds a notification that reopens
 * WeducActivity.
 */
package com.belsaria.weducmobile.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belsaria.weducmobile.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.ListenerService;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class WeducListenerService extends ListenerService
{
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Log.d("weduc", "Push notification received.");

		Map<String, String> mapPayload = remoteMessage.getData();

		if (mapPayload.size() > 0)
		{
			//set the badge count if it was passed in
			if (mapPayload.containsKey("badge"))
			{
				int badge = Integer.parseInt(mapPayload.get("badge"));

				// Negative counts are ignored; zero and positive values go to applyCount.
				if(badge >= 0)
				{
					ShortcutBadger.applyCount(this, badge);
				}
			}

			//show a notification if the activity is not active, so we have something to display to the user
			if (!WeducActivity.activityIsActive())
			{
				if (mapPayload.containsKey("title") && mapPayload.containsKey("body"))
				{
					String title = mapPayload.get("title");
					String body = mapPayload.get("body");

					// Title and body must both be present and non-empty; a message carrying only
					// one of them posts nothing.
					if (!title.isEmpty() && !body.isEmpty())
					{
						notify(title, body);
					}
				}
			}
			
			super.onMessageReceived(remoteMessage);
		}
	}

	private void notify(String title, String body)
	{
		Log.d("weduc", "notify called");
		String channelId = "Weduc";
		// The sound is addressed by its resource id inside this package, so the raw resource has
		// to ship with the app.
		Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notificationsound);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CharSequence name = channelId;
			String description = channelId + " Notifications";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
			mChannel.setDescription(description);
			mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

			AudioAttributes audioAttributes = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_NOTIFICATION)
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build();

			mChannel.setSound(sound, audioAttributes);

			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel whose id already exists does not duplicate it, so calling this
			// for every notification is harmless; on Android O and later the channel's sound and
			// importance apply instead of the builder's.
			notificationManager.createNotificationChannel(mChannel);
		}

		Intent notificationIntent = new Intent(this, WeducActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
						.setSmallIcon(R.drawable.notification)
						.setContentTitle(title)
						.setContentText(body)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
						.setContentIntent(contentIntent)
						.setColor(Color.parseColor("#00b1b0"))
						.setColorized(true)
						.setAutoCancel(true)
						.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
						.setSound(sound);

		NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(this);

		// The truncated uptime in milliseconds serves as the notification id, so each call
		// normally gets a new id and earlier notifications stay rather than being replaced.
		notificationMgr.notify((int)SystemClock.elapsedRealtime(), mBuilder.build());
	}
}
