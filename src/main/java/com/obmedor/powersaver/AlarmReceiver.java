/*
 * Rebuilds an Alarm from the raw Parcel bytes in the intent and switches power settings by its
 * enabled flag, then reloads preferences and schedules the next alarm; an exception ends the
 * handling without effect.
 */
package com.obmedor.powersaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

/**
 * Receives the alarm that SleepScheduler schedules: a range's end (enabled) restores the radios,
 * its start turns them off. Then the next alarm is scheduled.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			byte[] raw = intent.getByteArrayExtra("intent.extra.alarm_raw");
			Parcel in = Parcel.obtain();
			in.unmarshall(raw, 0, raw.length);
			// unmarshall leaves the position at the end of the data, and Alarm(in) reads from the
			// current position, so it is rewound to 0 first.
			in.setDataPosition(0);
			Alarm alarm = new Alarm(in);
			in.recycle();

			if (alarm.isEnabled()) {
				PowerSettings.restoreSettings(context);
			} else {
				PowerSettings.disableAll(context);
			}
			// Settings are reloaded before scheduling, so the next alarm comes from the ranges
			// stored now; NightModeTest changes the ranges between two deliveries and relies on
			// this.
			Preferences.loadSettings(context);
			SleepScheduler.scheduleNext(context);
		} catch (Exception e) {
		}
	}
}
