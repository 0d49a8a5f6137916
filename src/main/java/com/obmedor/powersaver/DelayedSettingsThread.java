/*
 * Started on screen-on: it brings back radios if disableAll is set, records the time in minutes,
 * and at most every six hours reapplies the default settings after a ten-second wait.
 */
package com.obmedor.powersaver;

import com.obmedor.Utility.JNILIB;
import com.obmedor.pro.batterysaverplus.R;

public class DelayedSettingsThread extends Thread {
	final PowerSaverService service;
	
	public DelayedSettingsThread (PowerSaverService service) {
		this.service = service;
	}
	
	public void run() {
		// notifyEnabled marks the thread as busy; ServiceEventReceiver starts no new one while it
		// is true.
		service.notifyEnabled = true;
		try {
        	if (service.prefs.getBoolean("disableAll", false)) {
        		PowerSettings.restoreSettings(service.getApplicationContext());
			}
			long currentTime = (System.currentTimeMillis() / 1000 / 60);			
    		service.lastUpdateTime = currentTime;
    		
        	if (service.lastNotifyTime + 6*60 < currentTime) {
    			service.lastNotifyTime = currentTime;
    			sleep(10000L);
		    	JNILIB.applyDefaultSettings(service.getApplicationContext(), R.xml.default_settings);
			}
			
		} catch (Exception ex) {}
		service.notifyEnabled = false;
	}
};
