// Stand-in for Firebase C++'s ListenerService, which hands each message to the native app: here it logs the data.
package com.google.firebase.messaging.cpp;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ListenerService extends FirebaseMessagingService
{
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Log.d("ListenerService", "native message " + remoteMessage.getData());
	}
}
