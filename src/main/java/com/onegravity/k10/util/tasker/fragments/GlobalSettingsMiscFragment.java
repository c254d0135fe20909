/*
 * Global settings fragment whose content comes from a GlobalMiscConfigurator; it takes no
 * arguments and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.GlobalMiscConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsMiscFragment extends SettingsFragment {

    public static GlobalSettingsMiscFragment newInstance() {
        return new GlobalSettingsMiscFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new GlobalMiscConfigurator();
    }
}
