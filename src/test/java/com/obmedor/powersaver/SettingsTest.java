/*
 * Drives the Preferences screen under Robolectric. It checks that the frequency list mirrors the
 * values handed to AppRunner.cpufreqDir, then opens the sleep-time dialog, sets both pickers and
 * confirms. It then asserts the stored int, the new summary and that an alarm was scheduled.
 * findPicker digs the TimePickerView out of the dialog's view tree, and its first two children
 * serve as the from and to pickers.
 */
package com.obmedor.powersaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.obmedor.powersaver.widget.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Depth-first search in child order; returns the first TimePickerView met, or null when the
	 * tree holds none.
	 */
	private static TimePickerView findPicker(View view) {
		if (view instanceof TimePickerView)
			return (TimePickerView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TimePickerView found = findPicker(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void setTime(TimePicker picker, int hour, int minute) {
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	@Test
	public void timeRangeDialogStoresPackedRangeAndShowsIt() throws Exception {
		AppRunner.cpufreqDir("300000 600000 1200000", 1200000, 300000);
		Preferences.setPowerOn(true);
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		ListPreference frequencies = (ListPreference) settings.findPreference("key_def_frequency");
		assertArrayEquals(new CharSequence[] { "300000", "600000", "1200000" }, frequencies.getEntryValues());
		// Entry 1 is 600000 kHz, shown as 600000 / 1000 = 600 MHz.
		assertEquals("600 MHz", frequencies.getEntries()[1]);

		TimesPreference sleep = (TimesPreference) settings.findPreference("time_sleep");
		assertEquals("00:00 ~ 07:00", sleep.getSummary());
		// Clicking item 0 opens the sleep preference's dialog, so the test relies on time_sleep
		// being listed first.
		settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
		AlertDialog dialog = (AlertDialog) sleep.getDialog();
		TimePickerView picker = findPicker(dialog.getWindow().getDecorView());
		TimePicker from = (TimePicker) picker.getChildAt(0);
		TimePicker to = (TimePicker) picker.getChildAt(1);
		assertEquals(7, (int) to.getCurrentHour());
		setTime(from, 22, 30);
		setTime(to, 6, 30);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work queued on the main looper before the stored value is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The two times are packed as HHMMHHMM digits: 22:30 and 06:30 give 22*1000000 + 30*10000
		// + 6*100 + 30 = 22300630.
		assertEquals(22300630, PreferenceManager.getDefaultSharedPreferences(settings).getInt("time_sleep", 0));
		assertEquals("22:30 ~ 06:30", sleep.getSummary());
		assertNotNull(shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}
}
