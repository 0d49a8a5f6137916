/*
 * Goes from LoadActivity to the main screen as a user launch does, feeds it a battery broadcast,
 * and checks and prints what it shows: the info text, the level, the temperature in both scales
 * and whether start or stop is visible.
 */
package com.obmedor.powersaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.obmedor.pro.batterysaverplus.LoadActivity;
import com.obmedor.pro.batterysaverplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher reaches the main screen. Its output is what that screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	static String text(PowerSaverActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherOpensMainScreenWithBatteryInfo() {
		PowerSaverService.instance = null; // as in a new process: no service, so no saving estimate yet
		// Turning auto_update off keeps the main screen from starting an update check and showing
		// its toast.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("auto_update", false).commit();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// The main screen is built from the intent LoadActivity started, so any extras in that
		// intent reach it.
		Intent next = shadowOf(load).getNextStartedActivity();
		PowerSaverActivity main = Robolectric.buildActivity(PowerSaverActivity.class, next).setup().get();

		// Level 150 of scale 200 shows as 75%; temperature is in tenths, so 305 is 30.5°C and 30.5
		// × 9/5 + 32 = 86.9°F; status 2 is BatteryManager's charging state.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 150)
				.putExtra("scale", 200).putExtra("temperature", 305).putExtra("status", 2);
		main.sendBroadcast(battery);
		// The broadcast is delivered through the main looper, so it is idled before the views are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Main screen:\n  " + text(main, R.id.text_info) + "\n  level: "
				+ text(main, R.id.text_level).replace('\n', ' ') + "\n  temperature: "
				+ text(main, R.id.text_temp).replace('\n', ' ') + "\n  button shown: "
				+ (main.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE ? "Start" : "Stop"));
		assertEquals(main.getString(R.string.info_start), text(main, R.id.text_info));
		assertEquals("75%\n" + main.getString(R.string.charging), text(main, R.id.text_level));
		assertEquals("30.5°C\n86.9°F", text(main, R.id.text_temp));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_stop).getVisibility());
		// Opening the main screen must store "0" as key_temp_type when no value was set.
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(main).getString("key_temp_type", null));
	}
}
