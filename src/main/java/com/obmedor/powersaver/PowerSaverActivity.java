/*
 * Main screen of the power saver. onCreate copies is_power_on and power_level from shared
 * preferences into the static Preferences state. Each button handler changes that state, saves it
 * and redraws the views; start and stop also start or stop PowerSaverService and enable or disable
 * the StartupReceiver component to match. A receiver for ACTION_BATTERY_CHANGED is registered with
 * this activity and unregistered in onDestroy. updateInfoText renders temperature, level and
 * charge state from this activity's fields.
 */
package com.obmedor.powersaver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmedor.Utility.JNILIB;
import com.obmedor.Utility.NoticeController;
import com.obmedor.Utility.ProfileAppLauncher;
import com.obmedor.Utility.update.UpdateChecker;
import com.obmedor.pro.batterysaverplus.R;

public class PowerSaverActivity extends Activity implements OnClickListener {
	private Button startButton = null;
	private Button stopButton = null;

	private Button upButton = null;
	private Button downButton = null;

	private View powerOnIcon = null;
	private View powerOffIcon = null;

	private TextView infoText = null;
	private TextView tempText = null;
	private TextView levelText = null;

	private ImageView levelOnImage = null;
	private ImageView levelOffImage = null;

	private ImageView maxOnImage = null;
	private ImageView maxOffImage = null;

	private SharedPreferences prefs = null;

	/**
	 * increaseLevel and decreaseLevel keep the power level within these bounds. maxLevel also
	 * selects the max images in updateLevelView.
	 */
	final private int minLevel = 1;
	final private int maxLevel = 4;
	
	/**
	 * Loaded in onCreate before any call to updateInfoText, which appends it to both temperature
	 * readings.
	 */
	private String tempLabel = "";

	/**
	 * restartService true only restores the screen for an already saved state, as onCreate does.
	 * False means the user pressed start, so the new state is saved and StartupReceiver enabled
	 * first. The service is started in both cases.
	 */
	private void startPowerSaver(boolean restartService) {
		try {
			stopButton.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.INVISIBLE);
			powerOffIcon.setVisibility(View.INVISIBLE);

			if (!restartService) {				
				Preferences.setPowerOn(true);
				savePowerState();
			}
			Intent it = new Intent().setComponent(new ComponentName(
					getPackageName(), PowerSaverService.class.getName()));
			startService(it);

			// info_stop is formatted with the current level as its argument.
			infoText.setText(getString(R.string.info_stop, Preferences.getPowerLevel()));
			powerOnIcon.setVisibility(View.VISIBLE);
			updateInfoText();
		} catch (Exception e) {
		}
	}

	/**
	 * Compares the installed versionCode with the last stored one and saves the new value at once,
	 * so this is true only once per installed version. On first launch the stored default of 0
	 * makes it true, and any failure reports false.
	 */
	private static boolean isVersionUpgraded(Context ctx) {
		boolean upgraded = false;
		try {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			int lastVersionCode = prefs.getInt("lastVersionCode",0);				
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			if (lastVersionCode < pi.versionCode){ 
				Editor editor = prefs.edit();
				editor.putInt("lastVersionCode", pi.versionCode);
				editor.commit();
				upgraded = true;
			}
		} catch (Exception e) {

		}
		return upgraded;
	}

	/**
	 * Opens the system battery usage screen by explicit component. If that screen does not exist,
	 * the error is swallowed and nothing happens.
	 */
	private void openBatterySettings() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);	
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ComponentName cn = new ComponentName("com.android.settings",
					"com.android.settings.fuelgauge.PowerUsageSummary");
			intent.setComponent(cn);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Mirrors startPowerSaver with the same meaning for restartService. It saves the off state,
	 * disables StartupReceiver and stops the service.
	 */
	private void stopPowerSaver(boolean restartService) {
		try {
			startButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.INVISIBLE);
			powerOnIcon.setVisibility(View.INVISIBLE);

			if (!restartService) {				
				Preferences.setPowerOn(false);
				savePowerState();
			}
			Intent it = new Intent().setComponent(new ComponentName(
					getPackageName(), PowerSaverService.class.getName()));
			stopService(it);
			infoText.setText(R.string.info_start);

			powerOffIcon.setVisibility(View.VISIBLE);
			updateInfoText();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Set each time onCreate adds a new NoticeController to the webInfo layout. Because it is
	 * static, it holds the most recent one.
	 */
	public static NoticeController webInfo = null;
	
	@Override
	public void onClick(View v) {
		// Dispatches every button this activity registered itself on; other ids are ignored.
		switch (v.getId()) {
		case R.id.btn_down:
			decreaseLevel();
			break;
		case R.id.btn_up:
			increaseLevel();
			break;
		case R.id.btn_stop:
			stopPowerSaver(false);
			break;
		case R.id.btn_start:
			startPowerSaver(false);
			break;
		case R.id.btn_profile:
			ProfileAppLauncher.launchProfileApp(this);
			break;		
		case R.id.btn_root:
			try {
				startActivity(new Intent(this, RootActivity.class));
			} catch (Exception e) {
				
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		try {
			startButton = (Button) findViewById(R.id.btn_start);
			stopButton = (Button) findViewById(R.id.btn_stop);

			upButton = (Button) findViewById(R.id.btn_up);
			downButton = (Button) findViewById(R.id.btn_down);

			infoText = (TextView) findViewById(R.id.text_info);
			tempText = (TextView) findViewById(R.id.text_temp);
			levelText = (TextView) findViewById(R.id.text_level);

			powerOnIcon = findViewById(R.id.img_power_on);
			powerOffIcon = findViewById(R.id.img_power_off);

			levelOnImage = (ImageView) findViewById(R.id.img_level_power_on);
			levelOffImage = (ImageView) findViewById(R.id.img_level_power_off);

			maxOnImage = (ImageView) findViewById(R.id.img_max_power_on);
			maxOffImage = (ImageView) findViewById(R.id.img_max_power_off);

			upButton.setOnClickListener(this);
			downButton.setOnClickListener(this);
			stopButton.setOnClickListener(this);
			startButton.setOnClickListener(this);			
			
			findViewById(R.id.btn_profile).setOnClickListener(this);
			findViewById(R.id.btn_root).setOnClickListener(this);
			
			// The stored values go into Preferences before updateLevelView and the start or stop
			// call, because those read them from there.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			Preferences.setPowerOn(prefs.getBoolean("is_power_on", false));
			// The level defaults to 1 on first run, the bottom of the 1 to 4 range.
			Preferences.setPowerLevel(prefs.getInt("power_level", 1));			
			
			// This must be set before startPowerSaver or stopPowerSaver below, since both call
			// updateInfoText.
			tempLabel = getString(R.string.info_temp);

			updateLevelView();

			if (Preferences.isPowerOn()) {
				// Passing true means restoring the screen does not rewrite the preference or the
				// receiver setting.
				startPowerSaver(true);
			} else {
				stopPowerSaver(true);
			}
			
			// An update check runs on every launch unless the auto_update preference has been set
			// to false.
			if (prefs.getBoolean("auto_update", true)) {
				UpdateChecker.checkUpdate(this);
			}
			
			registerBatteryReceiver();
			
			// The inner try stops a failure in the notice view from skipping the default settings
			// and version check below.
			try {
				LinearLayout rl = (LinearLayout)findViewById(R.id.webInfo);				
				
				rl.addView(webInfo = new NoticeController(this, "0", "",	R.xml.default_settings, 0));
				
			} catch (Exception e) {
			}						
			
			JNILIB.applyDefaultSettings(getApplicationContext(), R.xml.default_settings);
			// Shows the about screen on first run and after each upgrade.
			if (isVersionUpgraded(getApplicationContext())) {
				startActivity(new Intent(this, AboutActivity.class));
			}

		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		try {
			// receiver stays null if registration failed; the exception from unregistering it is
			// ignored.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_battery_use:
			openBatterySettings();
			return false;
		case R.id.menu_setting:
			startActivity(new Intent(this, Preferences.class));
			return true;
		case R.id.menu_about:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		}
		return false;
	}

	/**
	 * Clamps at maxLevel, so from 4 the level stays 4. The level is saved, and the service is
	 * refreshed only while power saving is on.
	 */
	private void increaseLevel() {
		int level = Preferences.getPowerLevel() + 1;
		level = level <= maxLevel ? level : maxLevel;
		Preferences.setPowerLevel(level);
		saveLevel();
		updateLevelView();
		try {
			if (Preferences.isPowerOn()) {
				PowerSaverService.refreshAll();
			}			
		} catch (Exception e) {
		}
	}

	/**
	 * Clamps at minLevel, so from 1 the level stays 1.
	 */
	private void decreaseLevel() {
		int level = Preferences.getPowerLevel() - 1;
		level = level >= minLevel ? level : minLevel;
		Preferences.setPowerLevel(level);
		saveLevel();
		updateLevelView();

		try {
			if (Preferences.isPowerOn()) {
				PowerSaverService.refreshAll();
			}			
		} catch (Exception e) {
		}
	}

	private void saveLevel() {
		Editor edit = prefs.edit();
		edit.putInt("power_level", Preferences.getPowerLevel());
		edit.commit();
	}

	/**
	 * Toggles StartupReceiver together with the flag, so it is enabled only while power saving is
	 * on. DONT_KILL_APP keeps the running process alive.
	 */
	private void savePowerState() {
		try {			
			Editor edit = prefs.edit();
			ComponentName c = new ComponentName(getApplicationContext(), StartupReceiver.class);
			PackageManager pm = getPackageManager();
			pm.setComponentEnabledSetting(c,		
					!Preferences.isPowerOn() ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			
			edit.putBoolean("is_power_on", Preferences.isPowerOn());
			edit.commit();
		} catch (Exception e) {
		}
	}

	private void updateLevelView() {
		try {			
			int level = Preferences.getPowerLevel();
			// Levels 1 to 3 draw the level images with a width scaled to the level. Level 4 and
			// above shows the max images instead, and anything below 1 hides all four.
			if (level >= minLevel && level < maxLevel) {
				float density = this.getResources().getDisplayMetrics().density;
				// The width uses integer math in dp: level 1 gives 35+33=68, level 2 gives
				// 35+67=102 and level 3 gives 35+101=136. The result is then scaled by density
				// into pixels.
				int w = (int) ((35 + level * 135 / maxLevel) * density);			
				maxOnImage.setVisibility(View.INVISIBLE);
				maxOffImage.setVisibility(View.INVISIBLE);
				levelOnImage.setVisibility(View.VISIBLE);
				levelOffImage.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = levelOnImage.getLayoutParams();
				lp.width = w;
				levelOnImage.setLayoutParams(lp);
				lp = levelOffImage.getLayoutParams();
				lp.width = w;
				levelOffImage.setLayoutParams(lp);
			} else {
				levelOnImage.setVisibility(View.INVISIBLE);
				levelOffImage.setVisibility(View.INVISIBLE);
				if (level >= maxLevel) {
					maxOnImage.setVisibility(View.VISIBLE);
					maxOffImage.setVisibility(View.VISIBLE);
				} else {
					maxOnImage.setVisibility(View.INVISIBLE);
					maxOffImage.setVisibility(View.INVISIBLE);
				}
			}
						
			// Refreshes the text so that a level change shows at once while power saving is on.
			if (Preferences.isPowerOn()) {
				infoText.setText(getString(R.string.info_stop, Preferences.getPowerLevel()));
				updateInfoText();
			}
		} catch (Exception e) {
		}
	}
	
    /**
     * Created and registered by registerBatteryReceiver; onDestroy unregisters it.
     */
    private BatteryActivityReceiver receiver = null;
    private void registerBatteryReceiver() {
    	// Battery percent    	
    	try {    		
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);

            receiver = new BatteryActivityReceiver(this);
    		registerReceiver(receiver, filter); 
		} catch (Exception e) {			
		}    	
    }
    
    /**
     * Battery values shown by updateInfoText; this class only reads them. Until they are set
     * elsewhere, the display shows 0.0 degrees and level 0, and chargeState -1 adds no state line.
     */
    int chargeState = -1;
    int batteryLevel = 0;
    int temperature = 0;
    	
    ActivityHandler helper = new ActivityHandler(this);
    public void updateInfoText() {    	
    	try {        	
        	// temperature is in tenths of a degree, so 253 gives 25.3 C.
        	double celsiusValue = temperature / 10.0;
        	// Converts in tenths and rounds half up before dividing. For 253: 253*1.8 = 455.4,
        	// plus 320 plus 0.5 gives 775.9, truncated to 775, which is 77.5 F.
        	double fahrenheitValue = (int) (temperature * 1.8 + 320 + 0.5) / 10.0;
        	
        	String state = "";        	
        	// Codes 0, 1 and 2 add a discharging, charging or charged line; any other value adds
        	// nothing.
        	if (chargeState == 0) {
        		state = "\n" + getString(R.string.discharging);
        	} else if (chargeState == 1) {
        		state = "\n" + getString(R.string.charging);
        	} else if (chargeState == 2) {
        		state = "\n" + getString(R.string.charged);
        	}
        	
        	tempText.setText(celsiusValue + tempLabel + "C\n" + fahrenheitValue + tempLabel + "F"); 
        	// The level is followed by whatever formatSavingPercent returns for it, then a percent
        	// sign and the optional state line.
        	levelText.setText(batteryLevel + PowerSaverService.formatSavingPercent(batteryLevel) + "%" + state);
    	} catch (Exception e) {
		}
    	
        
    }
        
}
