/*
 * Checks where the main screen's buttons and menu items lead. Each test builds PowerSaverActivity
 * with automatic update checks off, reads the activity intents it starts, and follows them into
 * the About, root help and profile targets.
 */
package com.obmedor.powersaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.PopupMenu;

import com.obmedor.pro.batterysaverplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private PowerSaverActivity main;

	@Before
	public void open() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("auto_update", false).commit();
		main = Robolectric.buildActivity(PowerSaverActivity.class).setup().get();
	}

	private Intent chooseMenu(int id) {
		// A PopupMenu with no anchor only supplies an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(main, null).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(id));
		// Only the most recent start is returned; earlier starts stay queued.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aboutOpensAfterUpgradeAndFromMenu() {
		// The first launch after an upgrade starts AboutActivity by itself.
		Intent first = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), first.getComponent().getClassName());
		// Started intents are recorded for the whole application, so the null below shows that a
		// second launch did not open About again.
		Robolectric.buildActivity(PowerSaverActivity.class).setup();
		assertNull(shadowOf(main).getNextStartedActivity());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, chooseMenu(R.id.menu_about)).setup().get();
		// The title joins app_name_long with the version, here 1.0.
		assertEquals(main.getString(R.string.app_name_long) + " v1.0", about.getTitle().toString());
	}

	@Test
	public void batteryUseOpensSystemScreen() {
		assertEquals("com.android.settings.fuelgauge.PowerUsageSummary",
				chooseMenu(R.id.menu_battery_use).getComponent().getClassName());
	}

	@Test
	public void rootHelpOpensPageForCountry() {
		main.findViewById(R.id.btn_root).performClick();
		Intent root = shadowOf(main).getNextStartedActivity();
		// The qualifiers change before RootActivity is built, so it loads zh-rCN resources and its
		// OK button opens the page for that locale.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		RootActivity help = Robolectric.buildActivity(RootActivity.class, root).setup().get();
		help.findViewById(R.id.button_ok).performClick();
		assertEquals("http://www.007sj.com/wap/phonechs.htm", shadowOf(help).getNextStartedActivity().getDataString());
	}

	@Test
	public void profileOpensAppOrItsStorePage() {
		main.findViewById(R.id.btn_profile).performClick();
		// With nothing installed under the profile package, there is no launch intent and
		// ProfileAppLauncher falls back to the store URI.
		assertEquals("market://details?id=com.obmedor.profile", shadowOf(main).getNextStartedActivity().getDataString());

		ComponentName launcher = new ComponentName("com.obmedor.profile", "com.obmedor.profile.Main");
		// Registering an activity with a MAIN/LAUNCHER filter gives the package a launch intent,
		// so the second click starts that component directly.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		main.findViewById(R.id.btn_profile).performClick();
		assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
	}
}
