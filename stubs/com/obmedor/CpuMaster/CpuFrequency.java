/*
 * Stand-in for the maker's native CPU library: the frequency choices for the settings screen,
 * from CpuControl's file reads.
 */
package com.obmedor.CpuMaster;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CpuFrequency {

	public static boolean isAdjustable() {
		return CpuControl.getAvailableFrequencies().size() > 1 && CpuControl.ensureAccess(false);
	}

	public static List<String> getFrequencies() {
		List<String> result = new ArrayList<String>();
		for (Integer f : CpuControl.getAvailableFrequencies()) {
			result.add(f.toString());
		}
		return result;
	}

	/** The values in kHz as MHz names, in the same order. */
	public static List<String> getFrequencyNames(Context context, List<String> frequencies) {
		List<String> result = new ArrayList<String>();
		for (String f : frequencies) {
			result.add(Integer.parseInt(f) / 1000 + " MHz");
		}
		return result;
	}
}
