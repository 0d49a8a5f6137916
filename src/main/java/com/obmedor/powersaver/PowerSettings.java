/*
 * Keeps the device's normal brightness, maximum CPU frequency and radio states in static fields
 * mirrored to shared preferences. captureDefaults or loadDefaults fills them. applyPowerMode dims
 * the screen and caps the CPU, and restoreSavedState undoes both. disableAll snapshots the radios
 * and then turns them off or enables airplane mode, and restoreSettings turns back on whatever was
 * on. The changeFreq and disableAll preference flags record which state is in effect, so the
 * matching restore still works after a process restart.
 */
package com.obmedor.powersaver;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.obmedor.CpuMaster.CpuControl;
import com.obmedor.CpuMaster.JNILIB;

import java.lang.reflect.Method;
import java.util.List;

public class PowerSettings {
	/**
	 * Zero in savedBrightness or savedMaxFreq means nothing is saved; setScreenBrightness ignores
	 * a target of 0.
	 */
	private static int savedBrightness = 0;
	private static int savedMaxFreq = 0;
	private static boolean savedGps = false;
    private static boolean savedWifi = false;
    private static boolean savedWifiHotspot = false;
    private static boolean savedAirplane = false;
    private static boolean savedBluetooth = false;
    private static CpuFrequencyThread cpuThread = null;
    /**
     * Set by CpuFrequencyThread after its HTC step, so that step runs once per process.
     */
    static boolean htcInitialized = false;
	
    private static final float brightnessToFloat(int value) {
        return value / 255.0f;
    }
 
    /**
     * Converts a percent to a 0-255 setting through percentToScale, e.g. 70 gives 0.7 × 0.9 + 0.08
     * = 0.71, times 255 = 181.05, rounded to 181.
     */
    private static final int brightnessValue(int value) {
        return Math.round(percentToScale(value) * 255.0f);
    }
    private static final float percentToScale(int percent) {
        return (percent / 100.0f * 0.90000004f) + 0.08f;
    }     
    
    /**
     * Writes the system brightness and starts BrightensActivity with the same value as a 0-1
     * float. A target of 0, or one equal to the current setting, does nothing; unless forced, only
     * a value below savedBrightness is applied, so power modes can dim but not brighten.
     */
    private static void setScreenBrightness(Context context, int brightness, boolean forced) {
    	try {
    		if (brightness > 0) {
        		ContentResolver resolver = context.getContentResolver();
    			if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS) != brightness 
    					&& (forced || brightness < savedBrightness)) {
    		        Intent intent = new Intent(context, BrightensActivity.class);
    		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
	    		    intent.putExtra("screenBrightness", brightnessToFloat(brightness));
	    		    context.startActivity(intent);
        		}
    		}
    	} catch (Exception e) {}    
    }
    
    /**
     * Turns a percentage of the default frequency into a cap and hands it to a new
     * CpuFrequencyThread; the default comes from key_def_frequency, falling back to savedMaxFreq
     * when that value is missing, unparsable or not positive.
     */
    private static void applyFrequency(Context context, int usePerc, SharedPreferences prefs) {
		int maxFreq = savedMaxFreq;
		int capFreq = 200;
		int defFreq = 0;

		try {
			defFreq = Integer.valueOf(prefs.getString("key_def_frequency", "")); 
		} catch (Exception e) {
		}
		if (defFreq <= 0) {
			defFreq = savedMaxFreq;
		}
		
		// Example: a default of 1200000 at 70 percent gives 840000 - 60000 = 780000; any result
		// below 200 is lifted to 200.
		capFreq = (defFreq * usePerc / 100) - 60000;
		if (capFreq < 200)
			capFreq = 200;			
		
		// get maximum frequency and check available freqs
	    List<Integer> freqList = CpuControl.getAvailableFrequencies();
	    // With more than two listed frequencies, the cap becomes the first entry at or above it,
	    // or the default itself once an entry reaches the default. With 384000, 768000, 1024000
	    // and a cap of 780000, 1024000 is chosen; maxFreq only counts entries visited before the
	    // break.
	    if (freqList.size() > 2) {
	        for(Integer f: freqList) {
	        	maxFreq = Math.max(f, maxFreq);
	        	if (f >= defFreq) {
	        		capFreq = defFreq; 
	        		break;
	        	} else if (f >= capFreq) {
	        		capFreq = f;
	        		break;
	        	}
	        }
	    }
		
        if (cpuThread != null)
        	cpuThread.cancel();
    	cpuThread = new CpuFrequencyThread();
    	cpuThread.setContext(context);
    	cpuThread.setFrequencyRange(capFreq, maxFreq);
    	cpuThread.start();
    }
    
    /**
     * Calls setWifiApEnabled by reflection with a null configuration, and returns false if the
     * method is missing or the call throws.
     */
    private static boolean setHotspotEnabled(WifiManager wm, boolean enabled) {
    	boolean result = true;
    	try {
			Method method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			method.invoke(wm, (WifiConfiguration) null, enabled);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
    
    /**
     * Reads getWifiApState by reflection and returns 1 when that fails; snapshotState reads 0 and
     * 1 as hotspot off, and 2 and 3 as on.
     */
    private static int getWifiApState(WifiManager wm) {
    	int result = 1;
    	try {
			Method method = wm.getClass().getMethod("getWifiApState");
			result = (Integer) method.invoke(wm);
		} catch (Exception e) {
		}
		return result;	
    }

    /**
     * Sets the station state first, then changes the hotspot only when its state disagrees with
     * apState; a state of 4 always gets apState written.
     */
    private static void setWifiState(Context context, boolean wifiState, boolean apState) {
    	try {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            wm.setWifiEnabled(wifiState);
            
            int wasApState = getWifiApState(wm);
            if (apState && (wasApState == 1 || wasApState == 0)) {
            	setHotspotEnabled(wm, true);
            } else if (!apState && (wasApState == 3 || wasApState == 2)) {
            	setHotspotEnabled(wm, false);
            } else if (wasApState == 4) {
            	setHotspotEnabled(wm, apState);
            }
    	} catch (Exception e) { }
    }
    
    private static void sendGpsWidgetBroadcast(Context context) {
        try {        	
        	Intent intent = new Intent();
	        intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
	        intent.addCategory("android.intent.category.ALTERNATIVE");
	        intent.setData(Uri.parse("custom:3"));
	        context.sendBroadcast(intent);
        } catch (Exception e) {
        } 
    }
    
    /**
     * Sends the settings widget broadcast only when the GPS entry in the allowed-providers string
     * disagrees with enabled; a null string throws, and nothing is sent.
     */
    private static void setGpsEnabled(Context context, boolean enabled) {
    	try {
            ContentResolver resolver = context.getContentResolver();
            String allowedLocationProviders =
                    Settings.System.getString(resolver, Settings.System.LOCATION_PROVIDERS_ALLOWED);
            
            boolean inAllowed = allowedLocationProviders.contains(LocationManager.GPS_PROVIDER);
            if ((enabled && !inAllowed) || (!enabled && inAllowed)) {
            	sendGpsWidgetBroadcast(context);
            }
    	} catch (Exception e) {}
    }
    
    private static void setBluetoothSafe(Context context, boolean value) {
        try {
        	if (Build.VERSION.SDK_INT > 4) {
        		BluetoothLauncher.sendBluetoothChange(context, value);
        	}
        } catch (Exception e) {} 
    }
    
    /**
     * Writes AIRPLANE_MODE_ON and broadcasts ACTION_AIRPLANE_MODE_CHANGED with the new state, but
     * only when the current setting differs.
     */
    private static void setAirplaneMode(Context context, boolean enabling) {
    	try {
            ContentResolver resolver = context.getContentResolver();
    		boolean isEnabled = Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    		if (isEnabled != enabling) {
	    		int state = !enabling ? 0 : 1;
	    		Settings.System.putInt(resolver, Settings.System.AIRPLANE_MODE_ON, state);
	            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	            intent.putExtra("state", enabling);
	            context.sendBroadcast(intent);
    		}
    	} catch (Exception e) {}
    }

    
	/**
	 * Undoes applyPowerMode. It forces the saved brightness back and, if changeFreq is set, starts
	 * a thread that lifts the cap to savedMaxFreq, or to key_def_frequency when that value is
	 * positive. The saved values are then zeroed and stored with changeFreq cleared, so the next
	 * loadDefaults reads the kernel maximum again.
	 */
	public static void restoreSavedState(Context context, SharedPreferences settings) {
    	setScreenBrightness(context, savedBrightness, true);
    	
    	if (settings.getBoolean("changeFreq", false)) {
    		int defFreq = 0;
    		
    		try {
    			defFreq = Integer.valueOf(settings.getString("key_def_frequency", "")); 
    			if (defFreq > 0 && savedMaxFreq != defFreq) {
    				savedMaxFreq = defFreq;
    			}
    		} catch (Exception e) {
    		}
    		
    		// The thread's upper bound is the largest of savedMaxFreq and every available
    		// frequency.
    		int maxFreq = savedMaxFreq;
    		
    		// get maximum frequency
    	    List<Integer> freqList = CpuControl.getAvailableFrequencies();
    	    for(Integer f: freqList) {
    	    	maxFreq = Math.max(f, maxFreq);
    	    }    		
	        if (cpuThread != null)
	        	cpuThread.cancel();
    	    if (settings.getBoolean("key_frequency", true)) {
    	    	cpuThread = new CpuFrequencyThread();
    	    	cpuThread.setFrequencyRange(savedMaxFreq, maxFreq);
    	    	cpuThread.start();
    	    }
    	}
    	    	
    	savedMaxFreq = 0;
    	savedBrightness = 0;
    	
    	Editor editor = settings.edit();
    	editor.putInt("defMaxFreq", savedMaxFreq);
    	editor.putInt("defBrValue", savedBrightness);
    	editor.putBoolean("changeFreq", false);
    	editor.commit();
	}
	
    /**
     * Modes 1 to 4 dim to 70, 60, 50 or 40 percent and cap the CPU at 80, 70, 60 or 50 percent of
     * the default; any other mode leaves brightness alone, because -1 is ignored, and uses 100
     * percent.
     */
    public static void applyPowerMode(Context context, int powerMode) {
    	int useBr = -1; // leave brightness unchanged
    	int useF = 100; // max frequency
    	
    	switch (powerMode) {
    	case 1:
    		useBr = 70;
    		useF = 80;
    		break;
    	case 2:
    		useBr = 60;
    		useF = 70;
    		break;
    	case 3:
    		useBr = 50;
    		useF = 60;
    		break;
    	case 4:
    		useBr = 40;
    		useF = 50;
    		break;
    	}
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// change brightness
    	if (prefs.getBoolean("key_brightness", true)) {
    		setBrightnessPercent(context, useBr);
    	}
    	// change frequency
    	if (prefs.getBoolean("key_frequency", true)) {
    		applyFrequency(context, useF, prefs);
    		
    		// changeFreq tells restoreSavedState that a cap is in place and must be lifted.
    		if (!prefs.getBoolean("changeFreq", false)) {
    	    	Editor editor = prefs.edit();
    	    	editor.putBoolean("changeFreq", true);
    	    	editor.commit();
    		}
    	}
    }     
    
	/**
	 * Saves the current radio states, then either enables airplane mode or, when key_airplane is
	 * off, turns off GPS, Wi-Fi, hotspot and Bluetooth; the disableAll flag is set afterwards.
	 */
	public static void disableAll(Context context) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);    	
    	snapshotState(context, settings);
    	if (settings.getBoolean("key_airplane", false)) {
    		setAirplaneMode(context, true);
    	} else {
    		setGpsEnabled(context, false);
    		setWifiState(context, false, false);
    		setBluetoothSafe(context, false);
    	}
        Editor shared = settings.edit();
        shared.putBoolean("disableAll", true);
        shared.commit();		
	}
	
	private static void snapshotState(Context context, SharedPreferences settings) {
		// Skipped while disableAll is set, so a repeated disableAll does not record the already
		// switched-off radios as the states to restore.
		if(!settings.getBoolean("disableAll", false)) {
        	ContentResolver resolver = context.getContentResolver();
            String allowedLocationProviders =
                    Settings.System.getString(resolver, Settings.System.LOCATION_PROVIDERS_ALLOWED);
            
            savedGps = allowedLocationProviders.contains(LocationManager.GPS_PROVIDER);

            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            savedWifi = wm.isWifiEnabled();
            int apState = getWifiApState(wm);
            if (apState == 1 || apState == 0) {
            	savedWifiHotspot = false;
            } else if (apState == 3 || apState == 2) {
            	savedWifiHotspot = true;
            }
            savedAirplane = Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            // Bluetooth is not read here; savedBluetooth is written by setSavedBluetooth or
            // loadState, so defBluetooth is not part of this commit.
            if (Build.VERSION.SDK_INT > 4) {
            	BluetoothLauncher.requestBluetoothState(context);
            }
            
            Editor editor = settings.edit();
            editor.putBoolean("defGps", savedGps);
            editor.putBoolean("defWifi", savedWifi);
            editor.putBoolean("defWifiHS", savedWifiHotspot);
            editor.putBoolean("defAirplane", savedAirplane);
            editor.commit();
    	}
	}
	
	/**
	 * Reloads the saved states from preferences so it works after a restart, leaves airplane mode
	 * if key_airplane is set, and turns on only what was on; nothing is switched off. disableAll
	 * is then cleared.
	 */
	public static void restoreSettings(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		loadState(settings);
		if (settings.getBoolean("key_airplane", false)) {
			setAirplaneMode(context, false);
		}
        if (savedGps)
            setGpsEnabled(context, savedGps);

        // A running hotspot turns the Wi-Fi station off, so either saved state restores both.
        if (savedWifi || savedWifiHotspot)
            setWifiState(context, savedWifi, savedWifiHotspot);

        if (savedBluetooth)
            setBluetoothSafe(context, savedBluetooth);
        
        Editor editor = settings.edit();
        editor.putBoolean("disableAll", false);
        editor.commit();    		
	}
	
	/**
	 * Fills the saved values from preferences; a missing or non-positive defMaxFreq is replaced by
	 * the current kernel maximum, which is then stored.
	 */
	public static void loadDefaults(SharedPreferences settings) {
		try {
			loadState(settings);
        	savedMaxFreq = settings.getInt("defMaxFreq", 0);
        	if (savedMaxFreq <= 0) {
        		savedMaxFreq = JNILIB.getMaxFreq();
        		Editor editor = settings.edit();
        		editor.putInt("defMaxFreq", savedMaxFreq);
        		editor.commit();
        	}
        	savedBrightness = settings.getInt("defBrValue", 0);
		} catch (Exception e) { }
	}

	public static void loadState(SharedPreferences settings) {
		try {
			savedGps = settings.getBoolean("defGps", false);
        	savedWifi = settings.getBoolean("defWifi", false);
        	savedWifiHotspot = settings.getBoolean("defWifiHS", false);
        	savedAirplane = settings.getBoolean("defAirplane", false);
        	savedBluetooth = settings.getBoolean("defBluetooth", false);
		} catch (Exception e) { }
	}

	
    /**
     * Takes the live brightness and radio states and the stored or current maximum frequency, and
     * stores them; any exception skips the final commit.
     */
    public static void captureDefaults(Context context, SharedPreferences settings) {
        try {
        	
        	savedMaxFreq = settings.getInt("defMaxFreq", 0);
        	if (savedMaxFreq <= 0) {
        		savedMaxFreq = JNILIB.getMaxFreq();
        	}
            savedBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);    
            
            snapshotState(context, settings);
            Editor editor = settings.edit();
            editor.putInt("defMaxFreq", savedMaxFreq);
            editor.putInt("defBrValue", savedBrightness);
            editor.commit();
            
        } catch(Exception e) {
          
        } 
    }

    /**
     * Ignores percentages of 0 or below and clamps anything above 100 before converting to a 0-255
     * value.
     */
    public static void setBrightnessPercent(Context context, int percent) {
    	try {
	    	if (percent > 0) {
				if (percent > 100)
					percent = 100;
		        setScreenBrightness(context, brightnessValue(percent), false);
	    	}
    	} catch (Exception e) { }
	}

	public static void setSavedBluetooth(Context context, boolean enabled) {
		savedBluetooth = enabled;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean("defBluetooth", savedBluetooth);
		editor.commit();
	}
}
