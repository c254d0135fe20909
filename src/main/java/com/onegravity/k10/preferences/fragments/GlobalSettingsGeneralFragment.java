/*
 * Shows the global general settings; newInstance sets no arguments, and the inherited null account
 * UUID lets saveSettings proceed without an account check.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.preferences.configurator.GlobalSettingsGeneralConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class GlobalSettingsGeneralFragment extends SettingsFragment {

    public static GlobalSettingsGeneralFragment newInstance() {
        return new GlobalSettingsGeneralFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new GlobalSettingsGeneralConfigurator();
    }
}
