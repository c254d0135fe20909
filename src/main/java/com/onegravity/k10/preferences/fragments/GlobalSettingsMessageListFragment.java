/*
 * Shows the global message-list settings; the fragment carries no arguments and relies on
 * SettingsFragment to load and save through its configurator.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.preferences.configurator.GlobalSettingsMessageListConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class GlobalSettingsMessageListFragment extends SettingsFragment {

    public static GlobalSettingsMessageListFragment newInstance() {
        return new GlobalSettingsMessageListFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new GlobalSettingsMessageListConfigurator();
    }
}
