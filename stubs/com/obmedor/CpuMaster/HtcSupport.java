/*
 * Plain stand-in for a device step: installing HTC's perflock kernel module, which only an HTC
 * phone has. Nothing to do here.
 */
package com.obmedor.CpuMaster;

import android.content.Context;

public class HtcSupport {

	public static void installPerfLockModule(Context context) {
	}
}
