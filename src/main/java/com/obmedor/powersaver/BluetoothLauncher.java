/*
 * Starts BluetoothActivity with an extra asking it either to switch Bluetooth or to report its
 * state; FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an activity.
 */
package com.obmedor.powersaver;

import android.content.Context;
import android.content.Intent;

public class BluetoothLauncher {
	public static void sendBluetoothChange(Context context, boolean enable) {
		try {
			Intent intent = new Intent(context, BluetoothActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("changeBluetooth", enable);
			context.startActivity(intent);
		} catch (Exception e) { }
    }

	public static boolean requestBluetoothState(Context context) {
		try {
			Intent intent = new Intent(context, BluetoothActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("getBluetoothState", true);
			context.startActivity(intent);
		} catch (Exception e) { }
    	// The state is not read here, so every path returns false.
    	return false;
    }
}
