/*
 * Holds a time of day as a "HH:mm" string in memory. The dialog's TimePicker starts from the held
 * time, and a confirmed choice replaces it if the change listener accepts it.
 */
package com.onegravity.k10.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A preference holding a time of day as "HH:mm", chosen with a TimePicker dialog.
 */
public class TimePickerPreference extends DialogPreference {

    private String time = "00:00";

    private TimePicker picker;

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A non-null default becomes the held time as its toString(); null leaves the held time as it
     * is.
     */
    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        if (defaultValue != null) {
            time = defaultValue.toString();
        }
    }

    public String getTime() {
        return time;
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        // The held time must be "<hours>:<minutes>"; anything else makes the split or parseInt
        // throw here, when the dialog is built.
        String[] parts = time.split(":");
        picker.setCurrentHour(Integer.parseInt(parts[0]));
        picker.setCurrentMinute(Integer.parseInt(parts[1]));
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Zero-padded 24-hour form, e.g. 7 hours and 5 minutes give "07:05"; Locale.US keeps
            // the digits ASCII. A listener that returns false keeps the old time.
            String newTime = String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
            if (callChangeListener(newTime)) {
                time = newTime;
            }
        }
    }
}
