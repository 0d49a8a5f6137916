/*
 * Shows a from picker above a to picker, both in 24-hour mode, and converts between them and one
 * int packed as HHMMHHMM.
 */
package com.obmedor.powersaver.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * Two 24-hour pickers, from and to, for a range packed HHMMHHMM as TimesPreference stores it.
 */
public class TimePickerView extends LinearLayout {
	private final TimePicker fromPicker;
	private final TimePicker toPicker;

	public TimePickerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		fromPicker = new TimePicker(context);
		toPicker = new TimePicker(context);
		fromPicker.setIs24HourView(true);
		toPicker.setIs24HourView(true);
		addView(fromPicker);
		addView(toPicker);
	}

	private static void setTime(TimePicker picker, int hhmm) {
		picker.setCurrentHour(hhmm / 100 % 24);
		// Hours wrap modulo 24 and minutes modulo 60, so 1300 shows 13:00 and a stray 2575 would
		// show 01:15.
		picker.setCurrentMinute(hhmm % 100 % 60);
	}

	private static int getTime(TimePicker picker) {
		return picker.getCurrentHour() * 100 + picker.getCurrentMinute();
	}

	public void setValue(int value) {
		setTime(fromPicker, value / 10000);
		setTime(toPicker, value % 10000);
	}

	public int getValue() {
		// Reverses setValue: 13:00 and 14:00 give 1300 * 10000 + 1400 = 13001400.
		return getTime(fromPicker) * 10000 + getTime(toPicker);
	}
}
