/*
 * Handles message 0 by asking the weakly held PowerSaverActivity to refresh its info text, so the
 * handler does not keep the activity alive.
 */
package com.obmedor.powersaver;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ActivityHandler extends Handler {
	WeakReference<PowerSaverActivity> activityRef;
	ActivityHandler(PowerSaverActivity activity) {
		super();
		activityRef = new WeakReference<PowerSaverActivity>(activity);
	}
	public void handleMessage(Message msg)
    {
		try {			
	        if (msg.what == 0)
	        {
	        	// If the activity has been collected, get() returns null and the resulting
	        	// exception is swallowed.
	        	activityRef.get().updateInfoText();
	        }
		} catch (Exception ex) {}
    }
}
