/*
 * Turns the weekday and weekend sleep ranges from Preferences into four alarms and sets the
 * nearest future one with AlarmManager as a wake-up broadcast. It also reports whether now falls
 * inside the current range. findNextAlarm rebuilds the static alarm list on each scheduleNext, so
 * isSleepTime returns false until scheduling has run once and then uses the times built at that
 * point. cancelAlarm and scheduleAlarm share one action and request code, so both address the same
 * pending broadcast.
 */
package com.obmedor.powersaver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SleepScheduler {
		
	private static List<Alarm> alarms = null;
	
	public static void cancelAlarm(Context context) {
        Intent intent = new Intent("com.obmedor.pro.batterysaverplus.ALARM_ALERT");
        PendingIntent sender =
                PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
		
    private static void scheduleAlarm(Context context, Alarm alarm) {
        Intent intent = new Intent("com.obmedor.pro.batterysaverplus.ALARM_ALERT");
        Parcel out = Parcel.obtain();
        alarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        // The alarm travels as raw Parcel bytes under intent.extra.alarm_raw. FLAG_UPDATE_CURRENT
        // swaps these extras into any pending broadcast.
        intent.putExtra("intent.extra.alarm_raw", out.marshall());
        PendingIntent sender = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	am.set(AlarmManager.RTC_WAKEUP, alarm.nextTrigger().getTimeInMillis(), sender);
    }
    
    // A start later than the end is a range that crosses midnight.
    private static boolean inRange(long now, long dateFrom, long dateTo) {
        // Endpoints are excluded. With 23:00 to 07:00, 02:00 is inside and 07:00 is not.
        return dateFrom > dateTo ? now > dateFrom || now < dateTo : now > dateFrom && now < dateTo;
    }

    public static boolean isSleepTime()
    {
    	try
    	{
    		if (alarms == null)
    			return false;
    		
        	Calendar cal = Calendar.getInstance();
        	int day = cal.get(Calendar.DAY_OF_WEEK);

        	//周一为0，周日为6
        	day = (day + 5) % 7;
        	
        	long now = System.currentTimeMillis();
        	//0x60为周六和周日
        	if (((1 << day) & 0x60) == 0)
        	{	
        		// In the weekday range, alarm 1 holds the start and alarm 0 holds the end, both
        		// taken from time_sleep.
        		long dateFrom = alarms.get(1).getAlarmTime().getTimeInMillis();
        		long dateTo = alarms.get(0).getAlarmTime().getTimeInMillis();

        		if (inRange(now, dateFrom, dateTo))
        			return true;
        	}
        	else
        	{
        		long dateFrom = alarms.get(3).getAlarmTime().getTimeInMillis();
        		long dateTo = alarms.get(2).getAlarmTime().getTimeInMillis();

        		if (inRange(now, dateFrom, dateTo))
        			return true;
        	}
        	
    	}catch (Exception e) {
			}
    	
    	return false;
    }
   
    public static void scheduleNext(Context context) {

        Alarm next = findNextAlarm(context);
        if (next != null) {
            scheduleAlarm(context, next);
        } else {
            cancelAlarm(context);                   
        }
    }
   
    private static Alarm findNextAlarm(Context context) {
    	Alarm nextAlarm = null;
    	try
    	{
    	 	alarms = new ArrayList<Alarm>();
    	 	
    	 	// Uses the lower four digits (range end) and the upper digits (range start) of the
    	 	// packed hhmmHHMM value. With Monday as bit 0, 0x1f is Monday to Friday, 0x4f is
    	 	// Monday to Thursday plus Sunday, 0x60 is Saturday and Sunday, and 0x30 is Friday and
    	 	// Saturday. isSleepTime depends on this order.
    	 	alarms.add(new Alarm(Preferences.getSleepTime()%10000, 0x1f,1));
    	 	alarms.add(new Alarm(Preferences.getSleepTime()/10000, 0x4f,0));
    	 	
    	 	alarms.add(new Alarm(Preferences.getWeekendSleepTime()%10000, 0x60,1));
    	 	alarms.add(new Alarm(Preferences.getWeekendSleepTime()/10000, 0x30,0));
    	 	
    	 	long earliestTime = Long.MAX_VALUE;
        	long now = System.currentTimeMillis();
        	
        	for (Alarm alarm : alarms)
        	{
        		// Only triggers strictly after now count, and the earliest wins. The result is
        		// null when none qualify or when building the list throws.
        		long nextTime = alarm.nextTrigger().getTimeInMillis();
        		if (nextTime <= now)
        			continue;
        		if (nextTime < earliestTime)
        		{
        			earliestTime = nextTime;
        			nextAlarm = alarm;
        		}
        	}
        	
    	}catch (Exception e) {
			}
        return nextAlarm;
    }
    
}
