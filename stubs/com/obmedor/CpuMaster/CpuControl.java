/*
 * Stand-in for the maker's native CPU library: the available frequencies are read from cpu0's
 * scaling_available_frequencies (see JNILIB for the folder).
 */
package com.obmedor.CpuMaster;

import java.util.ArrayList;
import java.util.List;

public class CpuControl {

	/** An empty list when the file can't be read, never null. */
	public static List<Integer> getAvailableFrequencies() {
		List<Integer> result = new ArrayList<Integer>();
		for (String f : JNILIB.readFile(JNILIB.cpufreqFile("scaling_available_frequencies")).split("\\s+")) {
			try {
				result.add(Integer.valueOf(f));
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/** True when scaling_max_freq can be written. */
	public static boolean ensureAccess(boolean askRoot) {
		return JNILIB.cpufreqFile("scaling_max_freq").canWrite();
	}
}
