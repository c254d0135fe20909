/*
 * Global settings fragment whose content comes from an EventConfigurator; it takes no arguments
 * and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.EventConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsOverviewFragment extends SettingsFragment {

    public static GlobalSettingsOverviewFragment newInstance() {
        return new GlobalSettingsOverviewFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new EventConfigurator();
    }
}
