/*
 * Qt-based main activity that records whether it is started, offers static helpers to other code
 * and holds a Custom Tabs service binding while it is visible. onStart sets the live flag, stores
 * itself as the shared context and binds; onStop clears the flag and unbinds. The static methods
 * read m_context, so they rely on onStart having run at least once.
 */
package com.belsaria.weducmobile.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import org.qtproject.qt5.android.bindings.QtActivity;

public class WeducActivity extends QtActivity
{
	/**
	 * True between onStart and onStop; the push listener service reads it to decide whether to
	 * post a notification.
	 */
	private static boolean m_activityIsLive;
	private static Context m_context;
	private CustomTabsClient m_customTabsClient = null;
	private CustomTabsServiceConnection m_customTabService = null;

	@Override
	protected void onStart() 
	{
		Log.d("weduc", "Activity start");
		super.onStart();
		m_activityIsLive = true;
		m_context = this;
		chromeTabsInit();
	}
	
	@Override
	protected void onStop() 
	{
		Log.d("weduc", "Activity stop");
		super.onStop();
		m_activityIsLive = false;
		if (m_customTabService != null)
		{
			unbindService(m_customTabService);
			m_customTabService = null;
		}
	}

	public static boolean activityIsActive()
	{
		return m_activityIsLive;
	}

	public static boolean darkModeIsActive()
	{
		return (m_context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}
	
	private void chromeTabsInit()
	{
		CustomTabsServiceConnection customTabService = new CustomTabsServiceConnection(){
			@Override
			public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client)
			{
				m_customTabsClient = client;
				// Warmup asks the connected service to get ready before browseUrl launches a tab.
				m_customTabsClient.warmup(0L);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		};

		// Binds only to the Chrome package. If that binding never connects, m_customTabsClient
		// stays null. A binding that succeeds is released in onStop.
		if (CustomTabsClient.bindCustomTabsService(WeducActivity.this, "com.android.chrome", customTabService))
		{
			m_customTabService = customTabService;
		}
	}
	
	public static void browseUrl(String url)
	{
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		CustomTabsIntent customTabsIntent = builder.build();
		customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
				Uri.parse("android-app://" + m_context.getPackageName()));
		customTabsIntent.launchUrl(m_context, Uri.parse(url));
	}
}
