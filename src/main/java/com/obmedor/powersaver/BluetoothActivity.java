/*
 * Performs one Bluetooth action from intent extras, then finishes at once. With getBluetoothState,
 * it records the current adapter state through PowerSettings. Otherwise, it switches the adapter
 * to match changeBluetooth.
 */
package com.obmedor.powersaver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

public class BluetoothActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();		
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			int state = btAdapter.getState();
			if (intent.getBooleanExtra("getBluetoothState", false)) {				
				// Transitional states count as their destination, so TURNING_OFF is saved as off
				// and TURNING_ON as on.
				if (state == BluetoothAdapter.STATE_TURNING_OFF
						|| state == BluetoothAdapter.STATE_OFF) {
					PowerSettings.setSavedBluetooth(getApplicationContext(),
							false);
				} else if (state == BluetoothAdapter.STATE_ON
						|| state == BluetoothAdapter.STATE_TURNING_ON) {
					PowerSettings.setSavedBluetooth(getApplicationContext(),
							true);
				}
			} else {
				// Without this extra the value reads false, which turns Bluetooth off.
				boolean enabled = intent
						.getBooleanExtra("changeBluetooth", false);
				if (enabled) {
					// It acts only when the adapter is not already on or heading toward the
					// target, so no repeated enable or disable calls are made.
					if (state == BluetoothAdapter.STATE_OFF
							|| state == BluetoothAdapter.STATE_TURNING_OFF) {
						btAdapter.enable();
					}
				} else {
					if (state == BluetoothAdapter.STATE_ON
							|| state == BluetoothAdapter.STATE_TURNING_ON) {
						btAdapter.disable();
					}
				}
			}
		} catch (Exception e) {
		}

		// This is reached even when the device has no adapter or a call throws, so the activity
		// never stays open.
		finish();
	}
}
