/*
 * Keeps an ongoing status-bar notification that shows battery level, charge state, temperature and
 * an estimated saving figure, with battery and screen broadcasts delivered to a
 * ServiceEventReceiver. onCreate reads the power level and display choices from the default shared
 * prefs, creates the IdleChecker and publishes itself as the static instance. Static helpers such
 * as refreshAll and reloadSettings act only through that instance. resetState uses notifyType to
 * choose between registering the receiver and arming the checker, or disarming it and cancelling
 * the notification. showNotification builds its text through buildNotifyText and
 * formatSavingPercent. onDestroy undoes alarms, settings and the notification before it clears the
 * instance.
 */
package com.obmedor.powersaver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.obmedor.CpuMaster.CpuFrequency;
import com.obmedor.CpuMaster.JNILIB;
import com.obmedor.pro.batterysaverplus.R;

/**
 * Posts an ongoing battery notification. The static instance lets activities and receivers reach
 * its prefs and state, and is null until onCreate runs and again after onDestroy.
 */
public class PowerSaverService extends Service{

	static boolean running=false;//是否在手机中运行
	static PowerSaverService instance=null;//当前实例
	
	/**
	 * Worked example with brightness on, an adjustable CPU, power level 2 and battery 50: rate =
	 * 9*2+3 = 21, then 21/100+0.1 = 0.31, and (int)(50*0.31) gives " (+15) ". Any exception, such
	 * as there being no running instance to read prefs from, returns an empty string.
	 */
	static public String formatSavingPercent(int level)
	{
		String del = "";//del为百分比的附加值
		try
		{
			boolean airplane = false;
			boolean frequency = true;
			boolean brightness = true;
			
				airplane = instance.prefs.getBoolean("key_airplane", false);
				frequency = instance.prefs.getBoolean("key_frequency", true);
				brightness = instance.prefs.getBoolean("key_brightness", true);
			
			del = "";
			double rate = 0;
			double base = 0;
			
			//airplane默认为不勾选，如果勾选了，节省会额外增加8%。默认不勾选所有的省电优化首先自动增加3%,brightness默认是打开的，如果打开会额外增加3%。如果frequency默认是打开的，而且频率可以调，频率调低时候会多节省6%
			if (airplane)
				base += 8;
			base += 3;
			
			if (brightness)
				rate += 3;
			
			if (frequency)
				if (CpuFrequency.isAdjustable())
					rate += 6;
			
			//rate值随运行模式的不同而不同，运行模式越高，值就越大
			rate = rate*Preferences.getPowerLevel();
			rate += base;
			rate = rate/100 + 0.1;	
			int p = (int)(level*rate);
			del = " (+" + p + ") ";
			
		} catch (Exception e) {
			}
		return del;
	}
	
	/**
	 * Reapplies the current power mode and then reloads the display settings; when no instance
	 * exists, both steps are skipped.
	 */
	static public void refreshAll()
	{
		try
		{
			if (instance!=null)
			{
				PowerSettings.applyPowerMode(instance.getApplicationContext(),Preferences.getPowerLevel());
				reloadSettings();
			}
				
		} catch (Exception e) {}
	}
	
	static public void setRunning(boolean r)
	{
		running = r;
	}
	
	Handler handler = new Handler();	
	IdleChecker refreshTask = null;//系统休眠计时器
	SharedPreferences prefs = null;//共享参数，包含手机上所有节能模式的设置参数
	
	static public void reloadSettings()
	{
		try
		{
			if (instance==null) 
				return;
			// A non-numeric stored value throws here, and the catch then skips resetState and
			// showNotification.
			instance.notifyType = Integer.valueOf(instance.prefs.getString("key_notify_type", "0"));
			instance.tempType = Integer.valueOf(instance.prefs.getString("key_temp_type", "0"));
			// resetState runs first so the cached level is cleared and the receiver is registered
			// before the notification is rebuilt from fresh values.
			instance.resetState();
			instance.showNotification();
			
		} catch (Exception e) {}
	}
	
	private ServiceEventReceiver screenReceiver = null;
	
	int batteryLevel = -1;//当前电池电量
	int chargeState = -1;//充电状态
	int notifyType = 0;//图标显示方式 0为显示系统图标 1为电池电量图 2为隐藏
	private int tempType = 0;//温度显示方式
	/**
	 * Held in tenths of a degree Celsius, since buildNotifyText divides it by 10.
	 */
	int temperature = 0;
	
	boolean notifyEnabled = false;
	long lastUpdateTime = 0;
	long lastNotifyTime = 0;

	private String tempUnit = "";//温度计量单位(摄氏度/华氏度)
	private String ticker = "";
	
	/**
	 * Joins the parts as "level (+n)%  status temp". When isShow is false, the level is dropped
	 * but the saving figure and % stay. An exception returns an empty string.
	 */
	private String buildNotifyText(boolean isShow) {
		String result = "";
		try
		{
			String strPercent = "";
			String strStatus = "";
			String del = "";
			
			String strTemp = "";
			
			double celsius = temperature / 10.0;
				
			// Converts tenths of °C to °F rounded to one decimal: 305 gives 305*1.8+320 = 869,
			// plus 0.5 truncates to 869, which becomes 86.9.
			double fahrenheit = (int)(temperature * 1.8 + 320 + 0.5) / 10.0;
			
			switch (tempType)
			{
			// Any tempType other than 1 to 4, including the default 0, shows °F only for US
			// locales. Type 4 leaves the temperature out.
			default:
				//默认根据语言进行选择
				if (getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("US"))
					strTemp = fahrenheit + tempUnit + "F";
				else 
					strTemp = celsius + tempUnit +"C";
				break;
			case 1:
				strTemp = celsius + tempUnit + "C";
				break;
			case 2:
				strTemp = fahrenheit + tempUnit + "F";
				break;
			case 3:
				strTemp = celsius + tempUnit + "C/" + fahrenheit + tempUnit + "F";
				break;
			case 4:
				break;
			}
				
			// A chargeState outside 0 to 2, such as the -1 set by resetState, leaves the status
			// blank.
			if (chargeState == 0)
			{
				strStatus = getString(R.string.discharging);
			}
			else if (chargeState == 1)
			{
				strStatus = getString(R.string.charging);
			}
			else if (chargeState == 2)
			{
				strStatus = getString(R.string.charged);
			}
				if (isShow)
				{
					strPercent = batteryLevel + "";
				}
				
				else
				{
					strPercent = "";
				}
				
			
			del = formatSavingPercent(batteryLevel);
				
			result = strPercent + del + "%" + "  " + strStatus
				+ " " + strTemp;
			
		} catch (Exception e) {}
		return result;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
	
		return null;
	}
	
	/**
	 * 显示与电池相关的消息提醒图标
	 */
	final void showNotification()
	{
		try 
		{
			int icon = R.drawable.icon_notify3;
			boolean isShowPercent = false;
			int powerLevel = Preferences.getPowerLevel();
			if (notifyType != 2)
			{
				String content = "";
				String title = ticker;
				
				if (PowerSaverActivity.webInfo!=null)
				{
					String adInfo = PowerSaverActivity.webInfo.getAdInfo();
					if (adInfo.length()>2)
					{
						title = adInfo;
						content = adInfo;
					}
				}
				
				Intent i = new Intent(this, PowerSaverActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
				
				// A negative level means none is known yet, so one is read through JNILIB.
				if (batteryLevel < 0)
				{
					batteryLevel = JNILIB.getBatteryLevel();
				}

				if (notifyType == 1)//使用电池电量图为通知栏的图标
				{
					if (batteryLevel < 0)
						return;
					else if (batteryLevel <= 100)
						icon = R.drawable.battery_level_000 + batteryLevel;	
				}
				else if (notifyType == 3)
				{
					//使用根据剩余电量变化的电池自定义图标
					if (batteryLevel < 0)
						return;
					else if (batteryLevel <= 100)
						icon = R.drawable.battery_custom_000 + batteryLevel;			
				}
				else if (notifyType == 0)//默认使用不同的电池/熄灭后的电池
				{
					// Power level 3 and any unlisted level keep the default icon_notify3. Only
					// this branch shows the percentage; types 1 and 3 leave it blank.
					switch (powerLevel)
					{
					case 1:
						icon = R.drawable.icon_notify1;
						isShowPercent = true;
						break;
					case 2:
						icon = R.drawable.icon_notify2;
						isShowPercent = true;
						break;
					case 3:
						isShowPercent = true;
						break;
					case 4:
						icon = R.drawable.icon_notify4;
						isShowPercent = true;
						break;
					default:
						isShowPercent = true;
						break;
					}	
				}
					
				Notification notification = new Notification(icon, content, 0);
				// FLAG_ONGOING_EVENT keeps the user from clearing the notification.
				notification.flags = Notification.FLAG_ONGOING_EVENT;

				notification.setLatestEventInfo(this, buildNotifyText(isShowPercent), title, contentIntent);
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// cancelNotification uses the same id 1897, and each call here replaces the
				// previous notification.
				nm.notify(1897,notification);//发送通知消息
				
				refreshTask.arm();

			}
			
		} catch (Exception e) {}
	}
	
	/**
	 * Unregisters any earlier receiver first, so repeated calls from resetState do not stack
	 * registrations. Battery broadcasts are requested only while the notification is shown; screen
	 * on and off are added on every call.
	 */
	final void registerScreenReceiver()
	{
		try
		{
			if (screenReceiver != null)
				unregisterReceiver(screenReceiver);
			
			IntentFilter screenFilter = new IntentFilter();
			if (notifyType != 2)
				screenFilter.addAction(Intent.ACTION_BATTERY_CHANGED);//在图标上显示电池电量
			screenFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenReceiver = new ServiceEventReceiver(this);
			registerReceiver(screenReceiver, screenFilter);
			
		} catch (Exception e) {
		}
	}
	
	public void cancelNotification()
	{
		try
		{		
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(1897);

		} catch (Exception e) {}
	}
	
	/**
	 * Clears the cached battery level and charge state to -1, so the next notification reads them
	 * afresh.
	 */
	public void resetState()
	{
		batteryLevel = -1;
		chargeState = -1;
		
		try
		{
			if (notifyType != 2)//定义为由不同的图标来显示电池电量
			{
				refreshTask.arm();
				registerScreenReceiver();				
			}
			else
			{
				refreshTask.disarm();
				cancelNotification();			
			}
			
		} catch (Exception e) {
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		try{
			
			// Set first so the static helpers can reach this service.
			instance = this;
			
			
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			Preferences.setPowerOn(true);
			// Falls back to power level 1 when none was saved.
			Preferences.setPowerLevel(prefs.getInt("power_level",1));//读取运行模式
			notifyType = Integer.valueOf(prefs.getString("key_notify_type", "0"));
			tempType = Integer.valueOf(prefs.getString("key_temp_type", "0"));
			
			refreshTask = new IdleChecker(this);
			
			tempUnit = getString(R.string.info_temp);
			ticker = getString(R.string.notify_ticker);
				
			(new ServiceStartupThread(this)).start();
		}catch (Exception e) {}
	}


	@Override
	public void onDestroy() {
		
		try{
			// Kept in its own try so a failure here does not skip the receiver removal and
			// restores below.
			handler.removeCallbacks(refreshTask);
			refreshTask.disarm();
		} catch (Exception e) {
		}
		
		try
		{
			if (screenReceiver != null)
			{
				this.unregisterReceiver(screenReceiver);
			}
			
			SleepScheduler.cancelAlarm(getApplicationContext());
			
			PowerSettings.restoreSettings(getApplicationContext());
			
			PowerSettings.restoreSavedState(getApplicationContext(),prefs);
			
			cancelNotification();
			
		} catch (Exception e) {
		}
		// Cleared only after the cleanup that uses prefs, so the static helpers stop acting on a
		// destroyed service.
		instance = null;
		super.onDestroy();
	}



	
}
