// Replaces the maker's colour picker library (com.onegravity.colorpicker), which no registry
// serves: a preference holding one ARGB colour, chosen in a dialog by its hex value.
package com.onegravity.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Keeps one ARGB colour, shown as eight-digit hex; a click opens a text dialog, and a value
 * Color.parseColor reads and the change listener accepts replaces it.
 */
public class ColorPickerPreference extends Preference {

    private int color;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        setSummary(String.format("#%08X", color));
    }

    @Override
    protected void onClick() {
        final EditText input = new EditText(getContext());
        input.setText(String.format("#%08X", color));
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            int newColor = Color.parseColor(input.getText().toString().trim());
                            if (callChangeListener(newColor)) {
                                setColor(newColor);
                            }
                        } catch (IllegalArgumentException e) {
                            // not a colour: keep the old one
                        }
                    }
                }).show();
    }
}
