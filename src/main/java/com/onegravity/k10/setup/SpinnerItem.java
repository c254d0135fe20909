/*
 * Pairs a value with the label a spinner shows for it, and selects a spinner row by its value.
 */
package com.onegravity.k10.setup;

import android.widget.Spinner;

/**
 * Class representing values in a spinner.
 */
public final class SpinnerItem {

    private Object value;

    private String label;

    public SpinnerItem(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public final Object getValue() {
        return value;
    }

    @Override
    public final String toString() {
        // Adapters that display items through toString show the label.
        return label;
    }

    /**
     * Find a value in the spinner and if found select that item.
     */
    public static void selectValue(Spinner spinner, Object value) {
        // Every item must be a SpinnerItem with a non-null value; the first equal value is
        // selected, and if none matches the selection stays as it was.
        int count = spinner.getCount();
        for (int i = 0; i < count; i++) {
            SpinnerItem currentItem = (SpinnerItem) spinner.getItemAtPosition(i);
            if (currentItem.value.equals(value)) {
                spinner.setSelection(i, true);
                return;
            }
        }
    }

}
