/*
 * Global settings fragment whose content comes from a GlobalDisplayConfigurator; it takes no
 * arguments and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.GlobalDisplayConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsDisplayFragment extends SettingsFragment {

    public static GlobalSettingsDisplayFragment newInstance() {
        return new GlobalSettingsDisplayFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new GlobalDisplayConfigurator();
    }
}
