/*
 * Shows the global notification settings; the configurator built here is loaded in
 * SettingsFragment.onCreate and saved from onPause.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.preferences.configurator.GlobalSettingsNotificationConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class GlobalSettingsNotificationFragment extends SettingsFragment {

    public static GlobalSettingsNotificationFragment newInstance() {
        return new GlobalSettingsNotificationFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new GlobalSettingsNotificationConfigurator();
    }
}
