package com.zalvafen.mediarender.itv.dmr.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Play control for the Mihua DMR app, started by the player where the area supports Mihua. The
 * app drives playback through XMPPHelper.
 */
public class MihuaService extends Service {

	private static String tag = "IPTV_APK " + MihuaService.class.getName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(tag, "onStartCommand");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(tag, "onBind " + intent);
		return null;
	}
}
