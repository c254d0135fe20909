/*
 * Shows the global split-screen settings; a save result asking for a restart makes
 * SettingsFragment post a DualPaneRequestEvent.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.preferences.configurator.GlobalSettingsSplitscreenConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class GlobalSettingsSplitscreenFragment extends SettingsFragment {

    public static GlobalSettingsSplitscreenFragment newInstance() {
        return new GlobalSettingsSplitscreenFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new GlobalSettingsSplitscreenConfigurator();
    }

}
