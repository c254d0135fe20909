/*
 * Global settings fragment whose content comes from a GlobalSplitScreenConfigurator; it takes no
 * arguments and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.GlobalSplitScreenConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsSplitscreenFragment extends SettingsFragment {

    public static GlobalSettingsSplitscreenFragment newInstance() {
        return new GlobalSettingsSplitscreenFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new GlobalSplitScreenConfigurator();
    }
}
