/*
 * On boot completion, copies the stored is_power_on flag into Preferences. If the flag is set, it
 * marks the service as running and starts PowerSaverService by explicit component. Other actions
 * do nothing.
 */
package com.obmedor.powersaver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StartupReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			//当系统启动时开启模式切换的Service类
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				
				Preferences.setPowerOn(prefs.getBoolean("is_power_on",false));//根据参数决定是否打开模式切换Service
				if (Preferences.isPowerOn())
				{
					//启动模式切换Service
					Intent i = new Intent();
					i.setComponent(new ComponentName(context.getPackageName(),
							PowerSaverService.class.getName()));
					
					PowerSaverService.setRunning(true);
					context.startService(i);
				}
			}
			
		} catch (Exception e) {
		}
		
	}

}
