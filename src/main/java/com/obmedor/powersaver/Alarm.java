/*
 * Represents a daily alarm time with an enabled flag and a WeekMask of repeat days. It computes
 * the next matching Calendar moment and travels through a Parcel as four ints.
 */
package com.obmedor.powersaver;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class Alarm implements Parcelable {
	private int hour = 0;
	private int minute = 0;

	private int enabledFlag = 0;
	
	WeekMask repeat = null;

	/**
	 * time is packed as hour*100+minute, so 730 gives 07:30. Out-of-range parts wrap: 2575 gives
	 * hour 1 and minute 15.
	 */
	public Alarm(int time, int days, int enabled) {
		minute = time % 100 % 60;
		hour = time / 100 % 24;
		enabledFlag = enabled;
		repeat = new WeekMask(days);
	}

	/**
	 * Reads fields in the same order writeToParcel writes them: hour, minute, enabled flag, days.
	 */
	public Alarm(Parcel p) {
		hour = p.readInt();
		minute = p.readInt();
		enabledFlag = p.readInt();
		repeat = new WeekMask(p.readInt());
	}
  
	public boolean isEnabled() {		
		return enabledFlag != 0;
	}

	public Calendar nextTrigger() {
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(System.currentTimeMillis());

		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);

		// A time equal to the current minute counts as already passed, so the alarm moves to
		// tomorrow.
		if (hour < nowHour || hour == nowHour && minute <= nowMinute) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}

		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		// With the flag at zero and an hour before noon, the repeat check sees the previous day;
		// the date is restored afterwards, so only the weekday given to daysUntilNext shifts.
		if (enabledFlag == 0 && hour < 12) {
			c.add(Calendar.DATE, -1);
		}

		int d = repeat.daysUntilNext(c);

		// A positive result pushes the date that many days ahead; zero keeps it.
		if (d > 0) {
			c.add(Calendar.DAY_OF_WEEK, d);
		}

		if (enabledFlag == 0 && hour < 12) {
			c.add(Calendar.DATE, 1);
		}

		return c;
	}

	/**
	 * Unlike nextTrigger, this keeps today's date even when the time has already passed.
	 */
	public Calendar getAlarmTime() {
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(System.currentTimeMillis());

		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return String.format("%02d:%02d", hour, minute);
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(hour);
		p.writeInt(minute);
		p.writeInt(enabledFlag);
		p.writeInt(repeat.getDays());
	}

}
