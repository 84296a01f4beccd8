/*
 * Preference row that shows a seek bar bound to an int stored under the preference key. Limits,
 * step, offset, display type and indicator title come from custom XML attributes. Each time the
 * view is created it is built from the stored value, the value label follows the bar while
 * dragging, and the value is written back when the user releases the bar.
 */
package com.fenteza.sysmon.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenteza.sysmon.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {	
	private TextView valueView = null;
	private String indicatorTitle = null;
	private int currentValue = 10;
	private int offset = 0;
	private int min = 10;
	private int max = 100;
	private int stepValue = 1;
	/**
	 * Display format for the value label; values other than 1 and 3 leave the label as inflated.
	 */
	int dataType = 0;
	SeekBar seekBar = null;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}
	
	/**
	 * Read attributes from xml
	 */
	protected void readAttributes(AttributeSet attrs) {
		// Prefs attributes
		indicatorTitle = attrs.getAttributeValue("http://schemas.android.com/apk/gen/com.fenteza.sysmon", "indicatorTitle");
		if (indicatorTitle == null) {
			indicatorTitle = "";
		}
		// Attributes missing from the XML fall back to these defaults (min 1, max 10, currentValue
		// 10), replacing the field initializers.
		dataType = attrs.getAttributeIntValue("http://schemas.android.com/apk/gen/com.fenteza.sysmon", "data_type", 1);
		min = attrs.getAttributeIntValue("http://schemas.android.com/apk/gen/com.fenteza.sysmon", "min", 1);
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/gen/com.fenteza.sysmon", "max", 10);
		stepValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/gen/com.fenteza.sysmon", "stepValue", 1);
		offset = attrs.getAttributeIntValue("http://schemas.android.com/apk/gen/com.fenteza.sysmon", "offset", 0);
		currentValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/gen/com.fenteza.sysmon", "currentValue", 10);
	}
	
	/**
	 * Create seek bar view
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
        return createSeekBarView(getContext());
	}
	
	/**
	 * Create view with a seek bar
	 */
	protected View createSeekBarView(Context context) {
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.seekbar_preference_layout, null, false);
        ((TextView)layout.findViewById(android.R.id.title)).setText(getTitle());
        ((TextView)layout.findViewById(R.id.title)).setText(indicatorTitle);
        // set current value
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		int storedValue = p.getInt(getKey(), currentValue);
		currentValue = storedValue;
		// A stored value below min is raised to min for display only; the stored preference is not
		// rewritten here.
		if (currentValue < min) { 
			currentValue = min;
		}
        seekBar = (SeekBar)layout.findViewById(R.id.seekBar);
        // The bar itself still runs from 0 to max, so the user can drag below min; only saveValue
        // applies the floor.
        seekBar.setMax(max);
        seekBar.setProgress(currentValue);
        // add change listener
        seekBar.setOnSeekBarChangeListener(this);
        
        valueView = (TextView)layout.findViewById(R.id.value);
        // show current value: 1 = plain number, 3 = number in points
        if (dataType == 1) {
	        valueView.setText(String.format("%d", Math.round(currentValue * stepValue)));
        } else if (dataType == 3) {
        	// Example: offset 5, stepValue 2 and value 7 show 19pt.
        	valueView.setText(String.format("%dpt", Math.round(offset + currentValue * stepValue)));
        }
        return layout;
	}
	
	/**
	 * Methods from OnSeekBarChangeListener interface
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// set progress view
        if (dataType == 1) {
	        valueView.setText(String.format("%d", Math.round(progress * stepValue)));
        } else if (dataType == 3) {
	        valueView.setText(String.format("%dpt", Math.round(offset + progress * stepValue)));
        }
        valueView.invalidate();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// store the new seek bar value and notify listeners
		currentValue = this.seekBar.getProgress();
		// currentValue keeps the raw progress even when min is stored instead; with min 5 and
		// progress 2, the stored value is 5 and currentValue stays 2.
		saveValue(currentValue, min);
		// The value is committed before notifyChanged, so any refresh it triggers sees the new
		// value.
		notifyChanged();
		this.seekBar.clearFocus();
	}
	
	/**
	 * Save selected value to preferences, never below the minimum
	 */
	private void saveValue(int newValue, int min) {
        SharedPreferences.Editor editor = getEditor();
		if (newValue >= min) {
            editor.putInt(getKey(), newValue);
		} else {
	        editor.putInt(getKey(), min);
		}
        // commit writes synchronously and returns after the value is stored.
        editor.commit();
	}
}
