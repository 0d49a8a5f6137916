/*
 * Writes a CPU frequency cap through JNILIB on its own thread: after an access check and a
 * one-time HTC module install, it may raise the cap on some Samsung kernels, lowers the minimum if
 * needed, then sets the maximum. setFrequencyRange must come before start because it clears
 * cancelled.
 */
package com.obmedor.powersaver;

import android.content.Context;
import android.os.Build;

import com.obmedor.CpuMaster.CpuControl;
import com.obmedor.CpuMaster.HtcSupport;
import com.obmedor.CpuMaster.JNILIB;

class CpuFrequencyThread extends Thread {
	private int capFreq = 0;
	private int maxFreq = 0;
	private boolean cancelled = false;
	private Context context = null;

	private final int defaultFrequency = 1000000;

	/**
	 * Returns the first available frequency that is positive and at least JNILIB.getMinDef(), or
	 * getMinDef() itself when none qualifies or listing throws.
	 */
	private int findMinFreq() {
		int minimumFreq = JNILIB.getMinDef();
		try {
	        for(Integer f: CpuControl.getAvailableFrequencies()) {
	        	if (f >= minimumFreq && f > 0) {
	        		minimumFreq = f; 
	        		break;
	        	}	        	
	        }
		} catch (Exception e) {}
		return minimumFreq;
	}

	/**
	 * Returns the first available frequency at or above defaultFrequency, or defaultFrequency when
	 * none qualifies.
	 */
	private int findHighFreq() {
		int highFreq = defaultFrequency;
		try {
	        for(Integer f: CpuControl.getAvailableFrequencies()) {
	        	if (f >= defaultFrequency) {
	        		highFreq = f; 
	        		break;
	        	}	        	
	        }
		} catch (Exception e) {}
		return highFreq;
	}
	

	public void cancel() {
		cancelled = true;
	}

	public void setFrequencyRange(int capFreq, int maxFreq) {
		this.capFreq = capFreq;
		this.maxFreq = maxFreq;
		cancelled = false;
	}


	public void setContext(Context context) {
		this.context = context;
	}
	
	
	@Override
	public void run() {
		try {
						
			if (capFreq <= 0 || !CpuControl.ensureAccess(false) || cancelled)
				return;
			
			try {
				// The flag is static in PowerSettings, so once it is set the install is skipped
				// for the rest of the process; with a null context nothing happens and the flag
				// stays false.
				if (!PowerSettings.htcInitialized && context != null) {
					if (Build.MANUFACTURER.equals("HTC")) {
						HtcSupport.installPerfLockModule(context);
					}
					PowerSettings.htcInitialized = true;
				}				
			} catch (Exception e) {}


			// Checked again so that a cancel arriving during the HTC step still stops the writes.
			if (cancelled)
				return;

			int maxCpuFreq = capFreq;
			// on Samsung devices with a 3.x kernel, a limit below 1000000 is raised to the first frequency of at least 1000000
			if (capFreq < defaultFrequency && maxFreq > defaultFrequency && Build.VERSION.SDK_INT > 14
					&& Build.MANUFACTURER.equalsIgnoreCase("samsung") && JNILIB.getKernelInfo().contains("Linux version 3.")) {

				maxCpuFreq = Math.min(findHighFreq(), JNILIB.getMaxFreq());

			}

			int minimumFrequency = findMinFreq();
			// Only lowers the minimum; a current minimum at or below the found value is kept.
			if (JNILIB.getMinFreq() > minimumFrequency) {
				JNILIB.setMinFreq(minimumFrequency);
			}

			// set max range
			if (JNILIB.getMaxFreq() != maxCpuFreq) {
				JNILIB.setMaxFreq(maxCpuFreq);
			}
		} catch (Exception e) { } 
	}
};
