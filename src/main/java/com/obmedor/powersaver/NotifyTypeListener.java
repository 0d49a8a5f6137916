/*
 * Saves a changed notification type under key_notify_type as a string, then has PowerSaverService
 * reload its settings.
 */
package com.obmedor.powersaver;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.preference.PreferenceManager;

class NotifyTypeListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;
	
	NotifyTypeListener(Preferences preferences) {
		this.preferences = preferences;
	}
	
	

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(preferences.getApplicationContext());
		Editor editor = settings.edit();
		editor.putString("key_notify_type", newValue.toString());
		// Committed synchronously before reloadSettings so the reload reads the new value;
		// returning true lets the preference keep the change as well.
		editor.commit();

		PowerSaverService.reloadSettings();
		return true;
	}

};
