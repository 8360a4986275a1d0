/*
 * Delivers push messages to WeducListenerService as service starts and checks the badge broadcast,
 * the notification and the forwarding to the native listener. The setup registers a home app whose
 * package also answers the badge action, makes Custom Tabs unbindable so the activity can start
 * without Chrome, and starts then stops WeducActivity so that it is not live. deliver() packs
 * key/value pairs into the message extras. badges() keeps only the broadcasts with the badge
 * action, and forwards() counts the log lines under the ListenerService tag, one for each message
 * passed on.
 */
package com.belsaria.weducmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.belsaria.weducmobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WeducListenerServiceTest
{
	private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private final Application m_app = RuntimeEnvironment.getApplication();
	private final NotificationManager m_notifications = m_app.getSystemService(NotificationManager.class);

	/**
	 * Both entries share one package under different class names, so the home activity and the
	 * badge receiver belong to one launcher app.
	 */
	private static ResolveInfo homeApp(String name)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.home";
		info.activityInfo.name = name;
		return info;
	}

	@Before
	public void launcherCountsBadges()
	{
		ShadowPackageManager packages = shadowOf(m_app.getPackageManager());
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), homeApp("Home"));
		packages.addResolveInfoForIntent(new Intent(BADGE_ACTION), homeApp("BadgeReceiver"));
		shadowOf(m_app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
		setActivityLive(false);
	}

	/**
	 * Each call builds a fresh activity. Stopping it leaves it not live; leaving it started makes
	 * it live, and the second test expects no notification then.
	 */
	private void setActivityLive(boolean live)
	{
		ActivityController<WeducActivity> controller = Robolectric.buildActivity(WeducActivity.class).setup();
		if (!live)
		{
			controller.stop();
		}
	}

	private void deliver(String... pairs)
	{
		Bundle data = new Bundle();
		// Arguments are read two at a time as key then value, so an odd count would index past the
		// end; with none, an empty Bundle is sent.
		for (int i = 0; i < pairs.length; i += 2)
		{
			data.putString(pairs[i], pairs[i + 1]);
		}
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(data);
		// Flags 0 and start id 1. The service's onStartCommand turns the extras into exactly one
		// message and stops that start.
		Robolectric.buildService(WeducListenerService.class, intent).create().startCommand(0, 1);
	}

	private List<Intent> badges()
	{
		return shadowOf(m_app).getBroadcastIntents().stream().filter(intent -> BADGE_ACTION.equals(intent.getAction())).collect(Collectors.toList());
	}

	private int forwards()
	{
		return ShadowLog.getLogsForTag("ListenerService").size();
	}

	@Test
	public void messageSetsBadgeNotifiesAndReachesTheNativeListener()
	{
		deliver("title", "Homework", "body", "Maths for Monday", "badge", "3");
		// The string "3" is expected to arrive as the integer extra 3, with the activity class
		// named as the badge target.
		assertEquals(3, badges().get(0).getIntExtra("badge_count", -1));
		assertEquals(WeducActivity.class.getName(), badges().get(0).getStringExtra("badge_count_class_name"));
		Notification shown = shadowOf(m_notifications).getAllNotifications().get(0);
		assertEquals("Homework", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Maths for Monday", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.notification, shown.getSmallIcon().getResId());
		assertEquals("Weduc", shown.getChannelId());
		NotificationChannel channel = m_notifications.getNotificationChannel("Weduc");
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		// The channel sound is the raw notificationsound resource, addressed by the package name
		// and the resource id.
		assertEquals(Uri.parse("android.resource://com.belsaria.weducmobile/" + R.raw.notificationsound), channel.getSound());
		assertEquals(WeducActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// Exactly one log line means the message was forwarded once.
		assertEquals(1, forwards());
	}

	@Test
	public void noNotificationForAnEmptyTitleOrWhileTheActivityIsLive()
	{
		// An empty title gives no notification but still a badge and a forward. The next message
		// arrives while the activity is live, so it too only badges and forwards. Totals: 0
		// notifications, 2 badges, 2 forwards.
		deliver("title", "", "body", "Maths for Monday", "badge", "1");
		setActivityLive(true);
		deliver("title", "Homework", "body", "Maths for Monday", "badge", "2");
		assertEquals(0, shadowOf(m_notifications).size());
		assertEquals(2, badges().size());
		assertEquals(2, forwards());
	}

	@Test
	public void negativeBadgeIsNotSentAndAMessageWithNoDataIsDropped()
	{
		// A badge of -1 sends no broadcast, but the notification still shows. The empty delivery
		// produces nothing at all, so the totals stay at one notification and one forward.
		deliver("title", "Homework", "body", "Maths for Monday", "badge", "-1");
		deliver();
		assertEquals(0, badges().size());
		assertEquals(1, shadowOf(m_notifications).size());
		assertEquals(1, forwards());
	}
}
