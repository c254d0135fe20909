/*
 * Global settings fragment whose content comes from a GlobalText2SpeechConfigurator; it takes no
 * arguments and is tied to no account.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.GlobalText2SpeechConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class GlobalSettingsText2SpeechFragment extends SettingsFragment {

    public static GlobalSettingsText2SpeechFragment newInstance() {
        return new GlobalSettingsText2SpeechFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh configurator on each call.
        return new GlobalText2SpeechConfigurator();
    }
}
