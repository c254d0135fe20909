/*
 * Shows the global display settings; no account is involved, so the inherited getAccountUuid stays
 * null and saving skips the account existence check.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.preferences.configurator.GlobalSettingsDisplayConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class GlobalSettingsDisplayFragment extends SettingsFragment {

    public static GlobalSettingsDisplayFragment newInstance() {
        return new GlobalSettingsDisplayFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new GlobalSettingsDisplayConfigurator();
    }
}
