// Stand-in for Firebase's RemoteMessage: a push message made from a Bundle of its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
	private final Map<String, String> m_data = new HashMap<>();

	public RemoteMessage(Bundle bundle)
	{
		for (String key : bundle.keySet())
		{
			// Every key is kept here. Firebase's getData leaves out reserved keys such as "from".
			m_data.put(key, String.valueOf(bundle.get(key)));
		}
	}

	public Map<String, String> getData()
	{
		return m_data;
	}
}
