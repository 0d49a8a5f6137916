/*
 * Stand-in for the maker's native utility library: applyDefaultSettings stores the defaults of a
 * preference XML through the Android API.
 */
package com.obmedor.Utility;

import android.content.Context;
import android.preference.PreferenceManager;

public class JNILIB {

	/** Stores the XML's default for every key that is not set yet. */
	public static void applyDefaultSettings(Context context, int xmlRes) {
		PreferenceManager.setDefaultValues(context, xmlRes, true);
	}
}
