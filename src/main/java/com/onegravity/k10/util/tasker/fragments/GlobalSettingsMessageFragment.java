/*
 * Global settings fragment whose content comes from a GlobalMessageConfigurator; it takes no
 * arguments and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.GlobalMessageConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsMessageFragment extends SettingsFragment {

    public static GlobalSettingsMessageFragment newInstance() {
        return new GlobalSettingsMessageFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new GlobalMessageConfigurator();
    }
}
