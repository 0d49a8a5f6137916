/*
 * Test helpers that let app work finish inside Robolectric: they wait for the app's own threads,
 * launch the Bluetooth helper activities the app requested, pin local time near noon, and build a
 * temporary cpufreq folder. Every cpufreq read and write goes through the folder named by the
 * cpufreq.dir system property. The power tests call device first and read results back with
 * readCpu.
 */
package com.obmedor.powersaver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.TimeZone;

/** Runs what the app hands to the system: its threads, and the helper activities it starts. */
class AppRunner {

	static void joinAppThreads() throws InterruptedException {
		// Threads are picked by the package of their class, so only app-defined Thread subclasses
		// are waited for, each for at most 10 s, and DelayedSettingsThread is never joined; the
		// idle that follows delivers what they posted to the main looper.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.obmedor") && !(t instanceof DelayedSettingsThread))
				t.join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches each BluetoothActivity the app asked for, in the order it asked. */
	static void runBluetoothActivities() {
		LinkedList<Intent> started = new LinkedList<Intent>();
		Intent next;
		// Robolectric hands back the most recent start first, so addFirst rebuilds request order;
		// draining also discards every start that is not a BluetoothActivity.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			started.addFirst(next);
		for (Intent intent : started) {
			if (intent.getComponent().getClassName().equals(BluetoothActivity.class.getName()))
				Robolectric.buildActivity(BluetoothActivity.class, intent).create();
		}
	}

	/** Makes local time about 12:00 today, whatever the machine's clock says. */
	static void setLocalNoon() {
		// The epoch count has no time zone, so this is the UTC minute of the day; at 09:00 UTC it
		// is 540, the offset is 180, and GMT+03:00 reads 12:00.
		long minute = System.currentTimeMillis() / 60000 % 1440;
		// Java's % keeps the sign of the left operand, so 720 - 930 = -210 at 15:30 UTC becomes
		// 1230 after adding 1440 and taking the modulo again, and GMT+20:30 also reads 12:00.
		long offset = ((720 - minute) % 1440 + 1440) % 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
	}

	/** A cpufreq folder as cpu0 has it, named by cpufreq.dir for the CpuMaster stand-in. */
	static void cpufreqDir(String available, int max, int min) throws Exception {
		// Each call makes a new temporary folder and repoints the property, so cpuFile and readCpu
		// follow the latest folder.
		File dir = Files.createTempDirectory("cpufreq").toFile();
		Files.writeString(new File(dir, "scaling_available_frequencies").toPath(), available);
		Files.writeString(new File(dir, "scaling_max_freq").toPath(), "" + max);
		Files.writeString(new File(dir, "scaling_min_freq").toPath(), "" + min);
		// cpuinfo_min_freq starts equal to the scaling minimum; PowerRulesTest rewrites it to test
		// how the minimum is lowered.
		Files.writeString(new File(dir, "cpuinfo_min_freq").toPath(), "" + min);
		System.setProperty("cpufreq.dir", dir.getPath());
	}

	/** The device the power tests run on: a cpufreq folder, and brightness 200. */
	static void device() throws Exception {
		cpufreqDir("300000 600000 800000 1000000 1200000", 1200000, 300000);
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
	}

	static File cpuFile(String name) {
		return new File(System.getProperty("cpufreq.dir"), name);
	}

	static int readCpu(String name) throws Exception {
		return Integer.parseInt(Files.readString(cpuFile(name).toPath()).trim());
	}
}
