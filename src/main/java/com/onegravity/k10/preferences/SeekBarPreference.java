/*
 * Preference that picks a percentage with a seek bar in steps of 5 between a minimum and a
 * maximum. The value is shown as summary text drawn at the font size it stands for. The seek bar
 * is found when the view is created and set up on bind, and user drags update the value and the
 * summary.
 */
package com.onegravity.k10.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.onegravity.k10.free.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    public SeekBarPreference(Context context) {
        super(context);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        if (view instanceof ViewGroup) {
            // The layout must have a view with id seekbar; without one, onBindView returns before
            // setting anything up.
            seekBar = (SeekBar) ((ViewGroup) view).findViewById(R.id.seekbar);
            summaryView = (TextView) ((ViewGroup) view).findViewById(android.R.id.summary);
        }
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Do we have the seekbar?
        if (seekBar == null) {
            return;
        }

        setRange(minimum, maximum);
        // each step of the seekbar is 5 percent
        seekBar.setProgress((value - minimum) / 5);
        seekBar.setOnSeekBarChangeListener(this);
        
        updateSummary();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The change listener is handed the step index, not the percentage; if it refuses, the
        // value stays.
        if (callChangeListener(progress)) {
            if (fromUser) {
                seekBar.setProgress(progress);

                // Example: progress 12 with minimum 50 gives 110.
                value = progress * 5 + minimum;
                updateSummary();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        updateSummary();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateSummary();
    }

    public final void setValue(int value) {
        // Only updates the field and the summary; nothing is persisted here.
        if (this.value != value) {
            this.value = value;
            updateSummary();
        }
    }

    public final int getValue() {
        return value;
    }

    public final void setRange(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;

        if (seekBar != null) {
            // Example: a range of 50 to 200 gives a maximum progress of 30 steps.
            seekBar.setMax((maximum - minimum) / 5);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        super.onGetDefaultValue(a, index);
        // Default taken from the XML attribute, falling back to the current value.
        return a.getInt(index, value);
    }

    private void updateSummary() {
        setSummary(value + "%");
        if (summaryView != null) {
            // use a fallback if no value has been set yet
            int size = (value > 0) ? value : FontSizes.sizeToPercent(14);
            // The summary is drawn at the size the percentage maps to, as a preview of it.
            summaryView.setTextSize(FontSizes.percentToSize(size));
        }
    }

    private int minimum = 0;
    private int maximum = 100;
    private int value;

    private SeekBar seekBar;
    private TextView summaryView;

}
