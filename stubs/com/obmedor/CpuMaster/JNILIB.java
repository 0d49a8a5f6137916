/*
 * Stand-in for the maker's native CPU library, which can't be had: plain reads and writes of
 * cpu0's cpufreq files, in the folder named by the system property cpufreq.dir.
 */
package com.obmedor.CpuMaster;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

public class JNILIB {

	static File cpufreqFile(String name) {
		return new File(System.getProperty("cpufreq.dir", "/sys/devices/system/cpu/cpu0/cpufreq"), name);
	}

	static String readFile(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath())).trim();
		} catch (Exception e) {
			return "";
		}
	}

	private static int readInt(File file) {
		try {
			return Integer.parseInt(readFile(file));
		} catch (Exception e) {
			return -1;
		}
	}

	private static void writeInt(String name, int value) {
		try (FileWriter out = new FileWriter(cpufreqFile(name))) {
			out.write(Integer.toString(value));
		} catch (Exception e) {
		}
	}

	public static int getMaxFreq() {
		return readInt(cpufreqFile("scaling_max_freq"));
	}

	public static int getMinFreq() {
		return readInt(cpufreqFile("scaling_min_freq"));
	}

	public static void setMaxFreq(int freq) {
		writeInt("scaling_max_freq", freq);
	}

	public static void setMinFreq(int freq) {
		writeInt("scaling_min_freq", freq);
	}

	/** The hardware minimum. */
	public static int getMinDef() {
		return readInt(cpufreqFile("cpuinfo_min_freq"));
	}

	public static String getKernelInfo() {
		return readFile(new File("/proc/version"));
	}

	/** -1 when the level can't be read. */
	public static int getBatteryLevel() {
		return readInt(new File("/sys/class/power_supply/battery/capacity"));
	}
}
