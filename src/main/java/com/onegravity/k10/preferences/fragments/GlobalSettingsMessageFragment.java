/*
 * Shows the global message settings, building the message configurator in
 * SettingsFragment.onCreate; with no account UUID, getAccount yields null.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.preferences.configurator.GlobalSettingsMessageConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class GlobalSettingsMessageFragment extends SettingsFragment {

    public static GlobalSettingsMessageFragment newInstance() {
        return new GlobalSettingsMessageFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new GlobalSettingsMessageConfigurator();
    }
}
