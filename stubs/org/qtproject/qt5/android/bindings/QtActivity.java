// Stand-in for Qt's QtActivity, which loads the native app: here a plain Activity, so that the lifecycle runs.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
