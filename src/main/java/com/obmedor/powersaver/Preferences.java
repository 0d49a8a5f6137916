/*
 * Combines the settings screen with a static store of night mode, the sleep ranges, the power
 * level and the power-on flag, which other classes read. loadSettings refreshes the night-mode and
 * time fields from the default prefs. The service and boot receiver set the power level and
 * power-on flag. onCreate wires the screen's preferences, and onPreferenceChange reloads the
 * settings and then reschedules or cancels the sleep alarm.
 */
package com.obmedor.powersaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.obmedor.CpuMaster.CpuFrequency;
import com.obmedor.pro.batterysaverplus.R;

import java.util.List;

public class Preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	private static boolean nightMode = true;//是否为夜间模式
	private static int sleepTime = 0;//休眠时间
	private static int weekendSleepTime = 0;//周末休眠时间
	private static int powerLevel = 0;//运行模式
	private static boolean powerOn = false;//是否被打开
	
	private static int defaultLevel = 10;
	
	public static void setPowerLevel(int level){
		Preferences.powerLevel = level;
	}
	/**
	 * 读取电池共享参数内的系统参数信息
	 * @param context
	 */
	public static void loadSettings(Context context)
	{	
		SharedPreferences myPrefs= PreferenceManager.getDefaultSharedPreferences(context);
		nightMode = myPrefs.getBoolean("key_night_mode", true);
		sleepTime = myPrefs.getInt("time_sleep", 700);
		weekendSleepTime = myPrefs.getInt("weekend_sleep", 1000800);
	}
	
	public static void setPowerOn(boolean isOn){
		Preferences.powerOn = isOn;
	}
	
	public static boolean isNightMode(){
		return Preferences.nightMode;
	}
	
	public static boolean isPowerOn(){
		return Preferences.powerOn;
	}
	
	public static int getSleepTime(){
		return Preferences.sleepTime;
	}
	
	public static int getWeekendSleepTime(){
		return Preferences.weekendSleepTime;
	}
	
	public static int getPowerLevel(){
		return Preferences.powerLevel;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		
		// Summaries show the stored ranges. Change events from both time pickers and from night
		// mode go to onPreferenceChange below.
		TimesPreference tp = (TimesPreference) findPreference("time_sleep");	
		tp.setSummary(tp.formatTimeRange());
		tp.setOnPreferenceChangeListener(this);
		
		tp = (TimesPreference) findPreference("weekend_sleep");	
		tp.setSummary(tp.formatTimeRange());
		tp.setOnPreferenceChangeListener(this);
		
		CheckBoxPreference cb = (CheckBoxPreference) findPreference("key_night_mode");
		cb.setOnPreferenceChangeListener(this);
		
		ListPreference lp = (ListPreference) findPreference("key_def_frequency");//CPU频率
		// Values are the frequencies the CPU reports and entries are their display names, with
		// both arrays in the same order.
		List<String> entryValues = CpuFrequency.getFrequencies();
		List<String> entries = CpuFrequency.getFrequencyNames(this, entryValues);
		lp.setEntryValues(entryValues.toArray(new String[entryValues.size()]));
		lp.setEntries(entries.toArray(new String[entries.size()]));
		
		lp = (ListPreference) findPreference("key_notify_type");//改变图标
		lp.setOnPreferenceChangeListener(new NotifyTypeListener(this));
		
		lp = (ListPreference)findPreference("key_temp_type");//温度
		lp.setOnPreferenceChangeListener(new TempTypeListener(this));
		
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// The listener runs before the framework saves the new value, so night mode is written
		// here first; otherwise loadSettings would read the old flag. TimesPreference persists its
		// value before calling in, so time changes need no write.
		if(preference.getKey().equals("key_night_mode"))
		{
			SharedPreferences myPrefs= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			SharedPreferences.Editor editor = myPrefs.edit();
			editor.putBoolean("key_night_mode", (Boolean) newValue);
			editor.commit();
		}
		
		Preferences.loadSettings(this.getApplicationContext());
		// Scheduling is redone on every change, and the alarm is cancelled when the service is off
		// or night mode is disabled.
		if(Preferences.isPowerOn() && Preferences.isNightMode())
		{
			SleepScheduler.scheduleNext(this.getApplicationContext());
		}else {
			SleepScheduler.cancelAlarm(this.getApplicationContext());
		}
		// Returning true lets the framework persist the value as well.
		return true;
	}

}
