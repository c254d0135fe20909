/*
 * Shows the top-level global settings page; without an account UUID, SettingsFragment's getAccount
 * returns null for the configurator.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.preferences.configurator.GlobalSettingsConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class GlobalSettingsFragment extends SettingsFragment {

    public static GlobalSettingsFragment newInstance() {
        return new GlobalSettingsFragment();
    }
    
    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new GlobalSettingsConfigurator();
    }

}
