/*
 * Global settings fragment whose content comes from a GlobalGeneralConfigurator; it takes no
 * arguments and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.GlobalGeneralConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsGeneralFragment extends SettingsFragment {

    public static GlobalSettingsGeneralFragment newInstance() {
        return new GlobalSettingsGeneralFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new GlobalGeneralConfigurator();
    }
}
