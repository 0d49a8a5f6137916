/*
 * A dialog preference that edits a packed sleep range with a TimePickerView and stores it as one
 * int in hhmmHHMM form. A new picker is built each time the dialog opens. On OK, its value is
 * persisted, shown as the summary and passed to the change listener.
 */
package com.obmedor.powersaver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.obmedor.powersaver.widget.TimePickerView;

public class TimesPreference extends DialogPreference {

	private final Context context;
	private TimePickerView picker = null;
	
	String summaryText = "";

	public TimesPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

		// With no stored value, the XML default is written at once so later getPersistedInt calls
		// find it.
		int value = restoreValue ? getPersistedInt(0) : (Integer) defaultValue;

		if (!restoreValue)
			persistInt(value);
		
	}
	
	public String formatTimeRange()
	{
		int value = getPersistedInt(0);
		
		// For example, 2300700 gives 02:30 ~ 07:00.
		return String.format("%02d:%02d ~ %02d:%02d", value / 1000000, value / 10000 % 100, value / 100 % 100, value % 100);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		picker = new TimePickerView(this.context);
		picker.setValue(getPersistedInt(0));
		picker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		builder.setView(picker);
		builder.setTitle(getTitle());
		super.onPrepareDialogBuilder(builder);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		if(positiveResult)
		{
	        persistInt(picker.getValue());
	        
	        setSummary(formatTimeRange());
			// Called after persisting, so a listener that reloads from prefs sees the new range.
			getOnPreferenceChangeListener().onPreferenceChange(this, getPersistedInt(0));
		}
	}

}
