/*
 * Drives PowerSaverService through the main screen, boot, preference changes and the Bluetooth
 * helper, and checks what it leaves behind: stored flags, the StartupReceiver enabled state,
 * brightness, the cpufreq maximum and notification 1897. Each test starts from AppRunner.device
 * with automatic update checks off. startService creates the service and waits for the app threads
 * it started, so the results are in place before the assertions.
 */
package com.obmedor.powersaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.obmedor.pro.batterysaverplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;


@RunWith(RobolectricTestRunner.class)
public class PowerServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	@Before
	public void device() throws Exception {
		AppRunner.device();
		prefs.edit().putBoolean("auto_update", false).commit();
	}

	private int brightness() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	private Notification notification() {
		// Reads the notification by the id the service posts under; null means none is showing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1897);
	}

	private ServiceController<PowerSaverService> startService(Intent intent) throws Exception {
		ServiceController<PowerSaverService> service = Robolectric.buildService(PowerSaverService.class, intent).create();
		// Creation can leave app threads running, so they are joined before the caller asserts.
		AppRunner.joinAppThreads();
		return service;
	}

	@Test
	public void startAndStopFromMainScreen() throws Exception {
		PowerSaverActivity main = Robolectric.buildActivity(PowerSaverActivity.class).setup().get();
		// Start must store is_power_on, enable StartupReceiver so that boot can restart the
		// service, show info_stop for level 1 and reveal the stop button.
		main.findViewById(R.id.btn_start).performClick();
		assertTrue(prefs.getBoolean("is_power_on", false));
		ComponentName boot = new ComponentName(app, StartupReceiver.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
		assertEquals(main.getString(R.string.info_stop, 1), ((TextView) main.findViewById(R.id.text_info)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_stop).getVisibility());

		// The service is built from the intent the click started; at level 1 brightness drops from
		// 200 to 181 and the cpufreq maximum from 1200000 to 1000000, under an ongoing
		// notification.
		ServiceController<PowerSaverService> service = startService(shadowOf(main).getNextStartedService());
		assertEquals(181, brightness());
		assertEquals(1000000, AppRunner.readCpu("scaling_max_freq"));
		assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue(PowerSettings.htcInitialized);

		// Stop clears the flag, disables StartupReceiver and stops the service; destroying the
		// service then puts back brightness 200 and the 1200000 maximum and removes the
		// notification.
		main.findViewById(R.id.btn_stop).performClick();
		assertFalse(prefs.getBoolean("is_power_on", true));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
		assertEquals(PowerSaverService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		AppRunner.joinAppThreads();
		assertEquals(200, brightness());
		assertEquals(1200000, AppRunner.readCpu("scaling_max_freq"));
		assertNull(notification());
		// reloadSettings after destruction must not post the notification again.
		PowerSaverService.reloadSettings();
		assertNull(notification());
	}

	@Test
	public void levelButtonsStoreLevelAndReapplyMode() throws Exception {
		// With is_power_on already true, opening the main screen starts the service itself;
		// earlier activity starts are cleared, so the next one read comes from the level change.
		prefs.edit().putBoolean("is_power_on", true).commit();
		PowerSaverActivity main = Robolectric.buildActivity(PowerSaverActivity.class).setup().get();
		startService(shadowOf(main).getNextStartedService());
		shadowOf(app).clearNextStartedActivities();

		// One press moves level 1 to 2: the level image widens to 102 dp, converted to pixels by
		// density, brightness becomes 158, BrightensActivity gets 158/255 as a 0–1 fraction, and
		// the maximum becomes 800000.
		main.findViewById(R.id.btn_up).performClick();
		AppRunner.joinAppThreads();
		assertEquals(2, prefs.getInt("power_level", 0));
		float density = main.getResources().getDisplayMetrics().density;
		assertEquals((int) (102 * density), main.findViewById(R.id.img_level_power_on).getLayoutParams().width);
		assertEquals(158, brightness());
		Intent brighten = shadowOf(app).getNextStartedActivity();
		assertEquals(BrightensActivity.class.getName(), brighten.getComponent().getClassName());
		assertEquals(158 / 255f, brighten.getFloatExtra("screenBrightness", 0), 0.001);
		assertEquals(800000, AppRunner.readCpu("scaling_max_freq"));

		// Three more presses would reach 5, but the level stops at 4 and the max image shows; four
		// presses down would reach 0, but the level stops at 1.
		for (int i = 0; i < 3; i++)
			main.findViewById(R.id.btn_up).performClick();
		assertEquals(4, prefs.getInt("power_level", 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_max_power_on).getVisibility());
		for (int i = 0; i < 4; i++)
			main.findViewById(R.id.btn_down).performClick();
		assertEquals(1, prefs.getInt("power_level", 0));
	}

	@Test
	public void notificationFollowsBatteryAndDisplaySettings() throws Exception {
		// The notify and temperature types are set before the service starts, so its first
		// notification already uses them.
		prefs.edit().putString("key_notify_type", "1").putString("key_temp_type", "1").commit();
		startService(null);
		// Level 80 of 100, 30.5°C and status 3, BatteryManager's discharging state, must give the
		// battery_level_080 icon and the title checked below.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
				.putExtra("scale", 100).putExtra("temperature", 305).putExtra("status", 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.battery_level_080, notification().icon);
		assertEquals(" (+17) %  Discharging 30.5°C", shadowOf(notification()).getContentTitle().toString());

		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		Preference notifyType = settings.findPreference("key_notify_type");
		// The listeners are called directly, as the settings screen would on a change: notify type
		// 0 swaps in icon_notify1, temperature type 4 drops the degree reading, and notify type 2
		// removes the notification.
		notifyType.getOnPreferenceChangeListener().onPreferenceChange(notifyType, "0");
		assertEquals(R.drawable.icon_notify1, notification().icon);
		Preference tempType = settings.findPreference("key_temp_type");
		tempType.getOnPreferenceChangeListener().onPreferenceChange(tempType, "4");
		assertFalse(shadowOf(notification()).getContentTitle().toString().contains("°"));
		notifyType.getOnPreferenceChangeListener().onPreferenceChange(notifyType, "2");
		assertNull(notification());
	}

	@Test
	public void bootRestartsServiceOnlyWhenPowerWasOn() throws Exception {
		// A boot with is_power_on unset starts nothing; once it is stored as true, the same
		// broadcast starts PowerSaverService, which then posts its notification.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		prefs.edit().putBoolean("is_power_on", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PowerSaverService.class.getName(), started.getComponent().getClassName());
		startService(started);
		assertTrue(notification() != null);
	}

	@Test
	public void bluetoothHelperSwitchesOrRecordsState() {
		// Each intent extra selects one action: changeBluetooth true or false switches the
		// adapter, and getBluetoothState stores the current state as defBluetooth.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.disable();
		Robolectric.buildActivity(BluetoothActivity.class, new Intent().putExtra("changeBluetooth", true)).create();
		assertTrue(adapter.isEnabled());
		Robolectric.buildActivity(BluetoothActivity.class, new Intent().putExtra("getBluetoothState", true)).create();
		assertTrue(prefs.getBoolean("defBluetooth", false));
		Robolectric.buildActivity(BluetoothActivity.class, new Intent().putExtra("changeBluetooth", false)).create();
		assertFalse(adapter.isEnabled());
	}
}
