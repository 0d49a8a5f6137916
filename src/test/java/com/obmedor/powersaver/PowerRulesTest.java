/*
 * Checks the numbers PowerSettings, PowerSaverService and CpuFrequencyThread produce on the device
 * AppRunner builds: five frequency steps up to 1200000, a minimum of 300000 and brightness 200.
 * Results are read back from the temporary cpufreq files and from Settings.System.
 */
package com.obmedor.powersaver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PowerRulesTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void device() throws Exception {
		AppRunner.device();
	}

	private void write(String name, int value) throws Exception {
		// Rewrites one file in the current cpufreq folder in place, so a test can move one value
		// without building a new folder.
		Files.writeString(AppRunner.cpuFile(name).toPath(), "" + value);
	}

	@Test
	public void savingEstimateGrowsWithLevelAndChoices() throws Exception {
		Robolectric.buildService(PowerSaverService.class).create();
		AppRunner.joinAppThreads();
		Preferences.setPowerLevel(2);
		// With level 2 and the default choices the estimate for 80 is +24; setting airplane and
		// turning brightness and frequency off lowers it to +16.
		assertEquals(" (+24) ", PowerSaverService.formatSavingPercent(80));
		prefs.edit().putBoolean("key_airplane", true).putBoolean("key_brightness", false)
				.putBoolean("key_frequency", false).commit();
		assertEquals(" (+16) ", PowerSaverService.formatSavingPercent(80));
	}

	@Test
	public void frequencyCapIsFirstListedAtOrAboveModeShare() throws Exception {
		// Defaults are captured first so that mode 1 has stored values to work from; a
		// key_def_frequency of 1000000 then gives a cap of 800000, one of the listed steps.
		PowerSettings.captureDefaults(app, prefs);
		prefs.edit().putString("key_def_frequency", "1000000").commit();
		PowerSettings.applyPowerMode(app, 1);
		AppRunner.joinAppThreads();
		assertEquals(800000, AppRunner.readCpu("scaling_max_freq"));

		// A new two-step folder with key_def_frequency removed must cap at 900000, a value that is
		// not among the listed steps.
		AppRunner.cpufreqDir("600000 1200000", 1200000, 300000);
		prefs.edit().remove("key_def_frequency").commit();
		PowerSettings.applyPowerMode(app, 1);
		AppRunner.joinAppThreads();
		assertEquals(900000, AppRunner.readCpu("scaling_max_freq"));
	}

	@Test
	public void frequencyThreadOnlyLowersMinimumAndHonoursCancel() throws Exception {
		write("scaling_min_freq", 600000);
		CpuFrequencyThread thread = new CpuFrequencyThread();
		thread.setFrequencyRange(800000, 1200000);
		// run is called directly, so the work happens on the test thread and needs no join.
		thread.run();
		// The minimum drops from 600000 to the cpuinfo_min_freq of 300000, and the maximum becomes
		// the range's first value, 800000.
		assertEquals(300000, AppRunner.readCpu("scaling_min_freq"));
		assertEquals(800000, AppRunner.readCpu("scaling_max_freq"));

		// Raising cpuinfo_min_freq to 600000, above the current 300000, leaves the minimum alone
		// because the thread only lowers it.
		write("cpuinfo_min_freq", 600000);
		thread.setFrequencyRange(1000000, 1200000);
		thread.run();
		assertEquals(300000, AppRunner.readCpu("scaling_min_freq"));
		assertEquals(1000000, AppRunner.readCpu("scaling_max_freq"));

		thread.setFrequencyRange(800000, 1200000);
		// After cancel, run must write nothing, so the maximum stays at the earlier 1000000 rather
		// than 800000.
		thread.cancel();
		thread.run();
		assertEquals(1000000, AppRunner.readCpu("scaling_max_freq"));
	}

	@Test
	public void brightnessPercentOnlyLowersTheCapturedLevel() {
		PowerSettings.captureDefaults(app, prefs);
		// A request of 50 percent against the captured 200 writes 135, and the later requests of
		// 150 and 0 percent both leave 135 in place.
		PowerSettings.setBrightnessPercent(app, 50);
		assertEquals(135, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		PowerSettings.setBrightnessPercent(app, 150);
		PowerSettings.setBrightnessPercent(app, 0);
		assertEquals(135, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
	}
}
