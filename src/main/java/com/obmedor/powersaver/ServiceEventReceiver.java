/*
 * Feeds the service. Battery broadcasts update its level, charge state and temperature and refresh
 * the notification; screen-off stops the idle checker; screen-on re-arms it and may start a
 * DelayedSettingsThread.
 */
package com.obmedor.powersaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class ServiceEventReceiver extends BroadcastReceiver {
	final PowerSaverService service;

	ServiceEventReceiver(PowerSaverService service)
    {
        this.service = service;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		try {			
			String action = intent.getAction();			
        	if (action.equals(Intent.ACTION_BATTERY_CHANGED))
            {
				int batteryLevel = intent.getIntExtra("level", 0);
                int temperature = intent.getIntExtra("temperature", 0);
				int scale = intent.getIntExtra("scale", 100);
				int batteryStatus = intent.getIntExtra("status", 0);

				// Same mapping as the activity receiver: -1 unless the status is charging (1),
				// full (2), or discharging or not charging (0).
				int chargeState = -1;
                if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING)
                	chargeState = 1;
                else if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL)
                	chargeState = 2;
                else if (batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING)
                	chargeState = 0;
                else if (batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
                	chargeState = 0;

                // Level 45 with scale 50 gives 90; a scale of 0 throws, and the catch drops the
                // broadcast.
                batteryLevel = (batteryLevel * 100) / scale;
                
                // The notification is rebuilt only when one of the three values has changed.
                if (batteryLevel != service.batteryLevel || chargeState != service.chargeState || temperature != service.temperature) {
                	service.batteryLevel = batteryLevel;
                	service.chargeState = chargeState;
                	service.temperature = temperature;

                	service.showNotification();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (service.refreshTask != null)
                	service.refreshTask.disarm();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            	if(service.batteryLevel >= 0 && service.refreshTask != null) { 
            		service.refreshTask.arm();
            	}
            	// Times are whole minutes since the epoch. A new DelayedSettingsThread starts only
            	// when none is running (notifyEnabled is false), more than 10 minutes have passed
            	// since lastUpdateTime, and it is not sleep time.
            	if (!service.notifyEnabled && service.lastUpdateTime + 10 < (System.currentTimeMillis() / 1000 / 60)
            			&& !SleepScheduler.isSleepTime()) {
            		new DelayedSettingsThread(service).start();
            	}
            }			
        	
		} catch (Exception e) {}
	} 	
};
