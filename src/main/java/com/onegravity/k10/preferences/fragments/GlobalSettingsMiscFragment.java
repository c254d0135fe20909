/*
 * Shows the global miscellaneous settings through the misc configurator; loading, once-per-resume
 * saving and titles all come from SettingsFragment.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.preferences.configurator.GlobalSettingsMiscConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class GlobalSettingsMiscFragment extends SettingsFragment {

    public static GlobalSettingsMiscFragment newInstance() {
        return new GlobalSettingsMiscFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new GlobalSettingsMiscConfigurator();
    }
}
