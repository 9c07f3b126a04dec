/*
 * Launches an activity each time the service is started, then stops the service. It uses the
 * component named by the intent's "packageName" and "className" extras, or the default IPTV
 * activity when those extras are absent. The launch runs on a new thread so that onStart returns
 * at once.
 */
package com.huawei.iptv.stb;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class IPTVRestartService extends Service
{
    private static final String TAG = "IPTVAPP_IPTVRestartService";

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means clients cannot bind to this service; it only runs when started.
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onStart(final Intent copyIntent, int startId)
    {
        Log.d(TAG, "onStart");

        new Thread()
        {
            @Override
            public void run()
            {
                // The system may deliver a null intent when it restarts the service, so a null
                // intent falls through to the default activity.
                Bundle b = (copyIntent != null) ? copyIntent.getExtras() : null;
                // Only "packageName" is checked here; "className" is read as is and passed
                // straight to setClassName.
                if ((b != null) && (b.getString("packageName") != null))
                {
                    String packageName = b.getString("packageName");
                    String className = b.getString("className");
                    Log.d(TAG, "begin to start---------------------------------" + packageName);
                    Intent startIntent = new Intent();
                    startIntent.setClassName(packageName, className);
                    // NEW_TASK is needed because a service context has no activity task to launch
                    // into.
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startIntent);
                }
                else
                {
                    Log.d(TAG, "restart iptv---------------------------------");

                    Intent startIntent = new Intent();
                    startIntent.setClassName("com.huawei.iptv.stb", "com.huawei.iptv.stb.IPTVAPPActivity");
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startIntent);
                }

                // The service stops itself once it has launched the activity, so every start
                // request launches exactly one activity.
                IPTVRestartService.this.stopSelf();
            }
        }.start();

    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
    }
}
