/*
 * Launches the app's launcher activity under Robolectric and checks its lifecycle flag, its
 * dark-mode tracking and how it opens links. The setup binds the Custom Tabs service intent for
 * the Chrome package to a Binder that records the last transaction code and replies with the int
 * 1, so the tests can see whether the activity talked to Chrome. launch() finds the activity class
 * from the launcher intent, drives it through setup, and drains the main looper so that posted
 * work such as the service connection runs before any assertion.
 */
package com.belsaria.weducmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeducActivityTest
{
	private static final String TABS_ACTION = "android.support.customtabs.action.CustomTabsService";
	private final Application m_app = RuntimeEnvironment.getApplication();
	/**
	 * -1 means no transaction has reached the Chrome binder; the browseUrl test expects it to stay
	 * so.
	 */
	private int m_chromeCall = -1;

	@SuppressWarnings("unchecked")
	private ActivityController<Activity> launch() throws Exception
	{
		Intent intent = m_app.getPackageManager().getLaunchIntentForPackage(m_app.getPackageName());
		// The class comes from the launcher entry rather than being named, so the test starts
		// whichever activity the launcher would.
		Class<Activity> type = (Class<Activity>)Class.forName(intent.getComponent().getClassName());
		ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
		// Service connection callbacks are posted to the main looper; idling it lets the
		// connection and the warmup call happen before launch returns.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Before
	public void chromeAnswers()
	{
		Binder chrome = new Binder()
		{
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			{
				m_chromeCall = code;
				// No exception followed by 1 is read by the caller as a successful call that
				// returned true.
				reply.writeNoException();
				reply.writeInt(1);
				return true;
			}
		};
		shadowOf(m_app).setComponentNameAndServiceForBindServiceForIntent(new Intent(TABS_ACTION).setPackage("com.android.chrome"),
				new ComponentName("com.android.chrome", "Tabs"), chrome);
	}

	@Test
	public void launcherStartBindsChromeAndWarmsItUp() throws Exception
	{
		ActivityController<Activity> controller = launch();
		assertTrue(WeducActivity.activityIsActive());
		assertEquals(2, m_chromeCall); // ICustomTabsService's warmup
		controller.stop();
		assertFalse(WeducActivity.activityIsActive());
		// Stopping must also release the Chrome service connection.
		assertTrue(shadowOf(m_app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void darkModeFollowsTheLastStartedActivity() throws Exception
	{
		// Each launch builds a new activity under the current qualifiers, and the static flag is
		// expected to follow the most recent start.
		RuntimeEnvironment.setQualifiers("night");
		launch();
		assertTrue(WeducActivity.darkModeIsActive());
		RuntimeEnvironment.setQualifiers("notnight");
		launch();
		assertFalse(WeducActivity.darkModeIsActive());
	}

	@Test
	public void browseUrlOpensTheLinkWithTheAppAsReferrerEvenWhenChromeNeverConnects() throws Exception
	{
		// bindService now fails for the Custom Tabs action, so the link has to open through a
		// plain view intent.
		shadowOf(m_app).declareActionUnbindable(TABS_ACTION);
		ActivityController<Activity> controller = launch();
		assertTrue(WeducActivity.activityIsActive());
		WeducActivity.browseUrl("https://example.com/news?id=7");
		Intent opened = shadowOf(m_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/news?id=7", opened.getDataString());
		// The referrer is expected as an android-app URI built from the package name.
		assertEquals("android-app://com.belsaria.weducmobile", String.valueOf(opened.getExtras().get(Intent.EXTRA_REFERRER)));
		// Still -1, so no transaction reached Chrome.
		assertEquals(-1, m_chromeCall);
		controller.stop();
		assertFalse(WeducActivity.activityIsActive());
	}
}
