/*
 * Global settings fragment whose content comes from a GlobalSettingsConfigurator2; it takes no
 * arguments and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.GlobalSettingsConfigurator2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsCoreFragment extends SettingsFragment {

    public static GlobalSettingsCoreFragment newInstance() {
        return new GlobalSettingsCoreFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new GlobalSettingsConfigurator2();
    }
}
