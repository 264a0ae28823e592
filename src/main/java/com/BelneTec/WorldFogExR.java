package com.BelneTec;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WorldFogExR extends BroadcastReceiver
{
	/**
	 * After boot or unlock the recording service is started, so positions keep being recorded
	 * while the app is closed.
	 */
	@Override
	public void onReceive(Context con, Intent intent)
	{
		if(!isServiceRunning(con, WorldFogExS.class.getName()))
			con.startService(new Intent(con, WorldFogExS.class));
	}
	public static boolean isServiceRunning(Context con, String className)
	{
		ActivityManager am= (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE))
			if(info.service.getClassName().equals(className))
				return true;
		return false;
	}
};
