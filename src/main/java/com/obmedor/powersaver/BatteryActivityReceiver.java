/*
 * Copies each battery-changed broadcast into PowerSaverActivity fields, then sends message 0
 * through activity.helper so the screen redraws on the handler's thread; ActivityHandler reacts to
 * that message by calling updateInfoText.
 */
package com.obmedor.powersaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryActivityReceiver extends BroadcastReceiver {
	final PowerSaverActivity activity;
	
	BatteryActivityReceiver(PowerSaverActivity activity)
    {
        this.activity = activity;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED))
            {
                activity.batteryLevel = intent.getIntExtra("level", 0);
                activity.temperature = intent.getIntExtra("temperature", 0);
                int scale = intent.getIntExtra("scale", 100);
                int batteryStatus = intent.getIntExtra("status", 0);
                
                // The value -1 stays for any status not listed; charging maps to 1, full to 2, and
                // discharging and not charging both map to 0.
                activity.chargeState = -1;
                if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING)
                	activity.chargeState = 1;
                else if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL)
                	activity.chargeState = 2;
                else if (batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING)
                	activity.chargeState = 0;
                else if (batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
                	activity.chargeState = 0;

                // Turns the raw level into a percentage, e.g. level 45 with scale 50 gives 90; a
                // scale of 0 throws, the catch swallows it, and no message is sent.
                activity.batteryLevel = (activity.batteryLevel * 100) / scale;
                
                activity.helper.sendEmptyMessage(0);
            }        				
		} catch (Exception e) {}
	} 
}
