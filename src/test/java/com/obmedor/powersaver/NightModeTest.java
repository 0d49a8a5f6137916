/*
 * Tests the sleep schedule with local time pinned near noon. Ranges are packed HHMMHHMM under
 * time_sleep for weekdays and weekend_sleep for weekends, SleepScheduler keeps one alarm in
 * AlarmManager, and deliverScheduledAlarm replays that alarm to AlarmReceiver, so radios switch
 * off at a range's start and back on at its end. Other tests cover airplane mode in place of the
 * radios, isSleepTime for ordinary, wrapping and empty ranges, and the day and hour an Alarm next
 * fires.
 */
package com.obmedor.powersaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Captured when the test object is built, before setLocalNoon changes the JVM-wide default, so
	 * restoreZone can put it back for later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void noon() {
		AppRunner.setLocalNoon();
		Settings.System.putString(app.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, "network");
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private void setRanges(int weekday, int weekend) {
		prefs.edit().putInt("time_sleep", weekday).putInt("weekend_sleep", weekend).commit();
	}

	private void deliverScheduledAlarm() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The scheduler must leave exactly one pending alarm.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// The PendingIntent's saved intent is the broadcast AlarmManager would send; broadcasting
		// it by hand and idling the looper runs AlarmReceiver now instead of at the alarm time.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records activity starts, so any BluetoothActivity the receiver asked
		// for is launched here.
		AppRunner.runBluetoothActivities();
	}

	@Test
	public void sleepRangeTurnsRadiosOffAndItsEndTurnsThemBackOn() throws Exception {
		AppRunner.device();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().enable();
		// 13:00–14:00 lies ahead of noon, so creating the service leaves the pending alarm at that
		// range's start.
		setRanges(13001400, 13001400);
		Robolectric.buildService(PowerSaverService.class).create();
		AppRunner.joinAppThreads();
		AppRunner.runBluetoothActivities();

		// The ranges change before delivery: the 13:00 start turns the radios off, and the
		// reschedule inside AlarmReceiver then finds noon inside 11:00–12:30, so the next alarm is
		// that range's end, which turns them back on.
		setRanges(11001230, 11001230);
		deliverScheduledAlarm();
		assertFalse(wifi.isWifiEnabled());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(prefs.getBoolean("disableAll", false));

		deliverScheduledAlarm();
		assertTrue(wifi.isWifiEnabled());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertFalse(prefs.getBoolean("disableAll", true));
	}

	@Test
	public void airplaneModeReplacesRadiosWhenSet() {
		// With key_airplane set, disableAll sets AIRPLANE_MODE_ON instead; each getInt default is
		// the opposite of the expected value, so an unwritten setting fails.
		prefs.edit().putBoolean("key_airplane", true).commit();
		PowerSettings.disableAll(app);
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		PowerSettings.restoreSettings(app);
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1));
	}

	private boolean sleepTimeWith(int weekday, int weekend) {
		setRanges(weekday, weekend);
		// isSleepTime is read only after the new ranges are loaded and the next alarm is
		// scheduled.
		Preferences.loadSettings(app);
		SleepScheduler.scheduleNext(app);
		return SleepScheduler.isSleepTime();
	}

	@Test
	public void sleepTimeIsInsideTodaysRange() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
		// At noon, 11:00–13:00 counts only for the kind of day it is stored under, and a 0 range
		// gives the other kind no sleep time.
		assertEquals(!weekend, sleepTimeWith(11001300, 0));
		assertEquals(weekend, sleepTimeWith(0, 11001300));
		// 13:00–14:00 has not begun and 10:00–11:00 is over; 11:00–10:00 wraps past midnight and
		// holds noon, while 13:00–11:00 wraps but leaves out 11:00–13:00, noon included.
		assertFalse(sleepTimeWith(13001400, 13001400));
		assertFalse(sleepTimeWith(10001100, 10001100));
		assertTrue(sleepTimeWith(11001000, 11001000));
		assertFalse(sleepTimeWith(13001100, 13001100));
	}

	private void assertStartsOn(Alarm start, int hour, int... days) {
		Calendar c = start.nextTrigger();
		long ahead = c.getTimeInMillis() - System.currentTimeMillis();
		// The trigger must lie in the future but no more than seven days ahead, exactly on the
		// given hour.
		assertTrue(ahead > 0 && ahead <= 7 * 24 * 3600 * 1000L);
		assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, c.get(Calendar.MINUTE));
		boolean listed = false;
		for (int day : days)
			listed |= day == c.get(Calendar.DAY_OF_WEEK);
		assertTrue(listed);
	}

	@Test
	public void morningStartsFireAfterTheEveningsTheirMaskNames() {
		// A 01:00 start with mask 0x30 must fall on Saturday or Sunday, and a 00:00 start with
		// mask 0x4f on Monday to Friday.
		assertStartsOn(new Alarm(100, 0x30, 0), 1, Calendar.SATURDAY, Calendar.SUNDAY);
		assertStartsOn(new Alarm(0, 0x4f, 0), 0, Calendar.MONDAY, Calendar.TUESDAY,
				Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY);
	}
}
