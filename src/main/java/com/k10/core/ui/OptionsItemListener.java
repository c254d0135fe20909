package com.k10.core.ui;

import android.view.MenuItem;

/**
 * Receives the options menu and toolbar item clicks.
 */
public interface OptionsItemListener {

    /**
     * @return true if the item was handled
     */
    boolean onOptionsItemSelected(MenuItem item);
}
