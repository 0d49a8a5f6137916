/*
 * A bit mask of weekdays, from bit 0 for Monday to bit 6 for Sunday, that counts the days until
 * the next set day.
 */
package com.obmedor.powersaver;

import java.util.Calendar;

public class WeekMask {

	private int days;//按位表示的星期掩码
	
	public WeekMask(int days)
	{
		this.days = days;
	}

	/**
	 * 分别判断0~6的bit位
	 * @param day
	 */
	private boolean isDaySet(int day) {
		return (days & (1<<day)) > 0;
	}

	public int getDays() {
		return days;
	}
	
	/**
	 * Returns 0 when today is set and -1 for an empty mask. For example, on Saturday (5) with mask
	 * 0x1f it returns 2.
	 */
	public int daysUntilNext(Calendar calendar)
	{
		if (days == 0)
			return -1;
			
		int today = calendar.get(Calendar.DAY_OF_WEEK);
		today = (today + 5) % 7;
		
		int count = 0;
		while (count < 7) {
			if (isDaySet((today + count) % 7)){
				return count;
			}

			count++;
		}
		return count;
	}

}
