/*
 * Global settings fragment whose content comes from a GlobalNotificationConfigurator; it takes no
 * arguments and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.GlobalNotificationConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsNotificationFragment extends SettingsFragment {

    public static GlobalSettingsNotificationFragment newInstance() {
        return new GlobalSettingsNotificationFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new GlobalNotificationConfigurator();
    }
}
