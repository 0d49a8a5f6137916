/*
 * Does the service's startup work off the main thread, in order: CPU access, saved defaults,
 * preferences and night scheduling, radio restore, power mode, idle checker, screen receiver and
 * notification.
 */
package com.obmedor.powersaver;

import com.obmedor.CpuMaster.CpuControl;

public class ServiceStartupThread extends Thread {
	final PowerSaverService service; 
	public ServiceStartupThread(PowerSaverService service) {
		this.service = service;
	}
	
	public void run() {
		try {						
			
    		if (service.prefs.getBoolean("key_frequency", true)) {
    			CpuControl.ensureAccess(false);
    		}
            
            // With running set, the saved values come from preferences; otherwise they are
            // captured from the live system and stored. The flag is then cleared.
            if (PowerSaverService.running) {
            	PowerSettings.loadDefaults(service.prefs);
            } else {
            	PowerSettings.captureDefaults(PowerSaverService.instance.getApplicationContext(), service.prefs);
            }
            
            PowerSaverService.running = false;			
    		
            Preferences.loadSettings(service.getApplicationContext());
    		if (Preferences.isNightMode()) {
    			SleepScheduler.scheduleNext(service.getApplicationContext());
    		}
    		
    		// Radios switched off by disableAll are turned back on unless the sleep window is
    		// active.
    		if (service.prefs.getBoolean("disableAll", false) && !SleepScheduler.isSleepTime()) {
    			PowerSettings.restoreSettings(service.getApplicationContext());
    		}
    		
    		PowerSettings.applyPowerMode(service.getApplicationContext(), Preferences.getPowerLevel());
            
            
			service.refreshTask.arm();
			service.registerScreenReceiver();
            
			if (service.notifyType != 2)
				service.showNotification();
			
            
		} catch (Exception ex) {}    	        	
	}
};
