/*
 * Global settings fragment whose content comes from a GlobalDisplayFontSizeConfigurator; it takes
 * no arguments and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.GlobalDisplayFontSizeConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsFontFragment extends SettingsFragment {

    public static GlobalSettingsFontFragment newInstance() {
        return new GlobalSettingsFontFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new GlobalDisplayFontSizeConfigurator();
    }
}
