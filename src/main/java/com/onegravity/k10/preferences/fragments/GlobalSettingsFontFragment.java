/*
 * Shows the global font settings with a new configurator each time the fragment is created; it
 * takes no arguments and has no account.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.preferences.configurator.GlobalSettingsFontConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class GlobalSettingsFontFragment extends SettingsFragment {

    public static GlobalSettingsFontFragment newInstance() {
        return new GlobalSettingsFontFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new GlobalSettingsFontConfigurator();
    }
}
