/*
 * Global settings fragment whose content comes from a GlobalMessageListConfigurator; it takes no
 * arguments and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.GlobalMessageListConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsMessageListFragment extends SettingsFragment {

    public static GlobalSettingsMessageListFragment newInstance() {
        return new GlobalSettingsMessageListFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new GlobalMessageListConfigurator();
    }
}
