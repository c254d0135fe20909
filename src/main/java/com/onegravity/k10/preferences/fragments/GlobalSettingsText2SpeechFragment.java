/*
 * Shows the global text-to-speech settings; the fragment takes no arguments and inherits all
 * lifecycle, save and title handling from SettingsFragment.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.preferences.configurator.GlobalSettingsText2SpeechConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class GlobalSettingsText2SpeechFragment extends SettingsFragment {

    public static GlobalSettingsText2SpeechFragment newInstance() {
        return new GlobalSettingsText2SpeechFragment();
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new GlobalSettingsText2SpeechConfigurator();
    }

}
