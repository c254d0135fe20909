/*
 * Builds the global display settings: theme, the dark message toggle, three bar colours, round
 * contact pictures, compact composition, and links to the split screen and font size groups. Each
 * entry maps its key to a getter and setter on K10Application and ignores the account argument.
 * The theme entry also attaches ThemeChangeListener, which on a new theme choice rewrites the
 * three colour pickers on the open screen with that theme's colours; themeFromName and
 * THEME.getValue convert between the stored strings and Theme values in both directions.
 */
package com.onegravity.k10.preferences.configurator.settings.global;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.mail.core.cache.UriBitmapCache;
import com.onegravity.colorpicker.ColorPickerPreference;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.K10Application.Theme;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.ColorSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.PreferenceScreenSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

public class GlobalDisplaySettings {

    /**
     * Tasker entry for the display group, titled with the display preferences string.
     */
    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_global_display", R.string.display_preferences) {};
    
    // updates the color preferences to the defaults of the newly selected theme
    final static class ThemeChangeListener implements OnPreferenceChangeListener {
        /**
         * Supplies the account for building preference keys, the activity for resolving theme
         * attributes, and findPreference for locating the colour pickers.
         */
        private final PreferenceContext context;
        
        ThemeChangeListener(PreferenceContext context) {
            this.context = context;
        }

        /**
         * Resolves the chosen theme, reads its colours and pushes them into the pickers for
         * ACTIONBAR_TOP_COLOR, ACTIONBAR_BOTTOM_COLOR and HEADERBG_COLOR; returning true lets the
         * list preference accept the new value.
         */
        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            Account2 account = context.getAccount();
            String themeName = (String) newValue;
            Theme theme = themeFromName(themeName);

            // Top and bottom both read colorPrimary from the chosen theme, so after a theme change
            // the two pickers show the same colour.
            int actionBarTopColor = K10Application.themeColor(context.getActivity(), theme, android.support.design.R.attr.colorPrimary);
            int actionBarBottomColor = K10Application.themeColor(context.getActivity(), theme, android.support.design.R.attr.colorPrimary);
            int headerBG = K10Application.themeColor(context.getActivity(), theme, R.attr.k10_setupHeaderBGColor);

            ColorPickerPreference colorPref;
            // Keys come from the same ColorSetting objects that store these colours, built with
            // the current account, so the pickers found here are the ones those settings load and
            // save.
            colorPref = (ColorPickerPreference) context.findPreference(ACTIONBAR_TOP_COLOR.getKey(account)); 
            colorPref.setColor(actionBarTopColor);

            colorPref = (ColorPickerPreference) context.findPreference(ACTIONBAR_BOTTOM_COLOR.getKey(account)); 
            colorPref.setColor(actionBarBottomColor);

            colorPref = (ColorPickerPreference) context.findPreference(HEADERBG_COLOR.getKey(account)); 
            colorPref.setColor(headerBG);

            return true;
        }
    };

    // dark names map to the classic dark theme, light names to the classic light theme, anything else to the default
    private static Theme themeFromName(String name) {
        // Exactly five names map to a theme; anything else, null included, yields
        // K10Application.DEFAULT_THEME, since each test calls equals on the literal. For example
        // "classic_dark" gives THEME_CLASSIC_DARK and "blue" gives the default.
        return "dark".equals(name) ? Theme.THEME_DARK
                : "light".equals(name) ? Theme.THEME_LIGHT
                : "color".equals(name) ? Theme.THEME_COLOR
                : "classic_dark".equals(name) ? Theme.THEME_CLASSIC_DARK
                : "classic_light".equals(name) ? Theme.THEME_CLASSIC_LIGHT
                : K10Application.DEFAULT_THEME;
    }
    
    /**
     * Stored as one of the five strings themeFromName accepts; getValue and saveValue convert
     * through Theme, so saving "color" and reading it back returns "color".
     */
    public static ListSetting THEME = new ListSetting("theme") {
        // Fills the list from the current app theme, shows the chosen entry's label as the
        // summary, and installs a fresh ThemeChangeListener bound to this context.
        @Override
        protected final void loadValue(PreferenceContext context, Preference p) {
            Account2 account = context.getAccount();
            ListPreference pref = (ListPreference) p;
            String value = getValue(account);
            pref.setValue(value);
            pref.setSummary(pref.getEntry());
            setOnPreferenceChangeListener(pref, new ThemeChangeListener(context));
        }

        // Variant used when a Bundle is available: the value under this setting's key wins, and
        // the current app theme is the fallback when that key is absent.
        @Override
        protected final void loadValue(PreferenceContext context, Preference preference, Bundle bundle) {
            Account2 account = context.getAccount();
            ListPreference pref = (ListPreference) preference;
            String key = getKey(account);
            String defValue = getValue(account);
            String value = bundle.getString(key, defValue);
            pref.setValue(value);
            pref.setSummary(pref.getEntry());
            setOnPreferenceChangeListener(pref, new ThemeChangeListener(context));
        }

        @Override
        protected final String getValue(Account2 account) {
            String value = null;
            // There is no default branch, so a theme outside these five cases leaves value null.
            switch (K10Application.getAppTheme()) {
            case THEME_LIGHT:
                value = "light";
                break;
            case THEME_DARK:
                value = "dark";
                break;
            case THEME_COLOR:
                value = "color";
                break;
            case THEME_CLASSIC_LIGHT:
                value = "classic_light";
                break;
            case THEME_CLASSIC_DARK:
                value = "classic_dark";
                break;
            }
            return value;
        }

        @Override
        protected final void saveValue(Account2 account, String value) {
            // Any string other than the five known names is saved as DEFAULT_THEME.
            K10Application.setAppTheme(themeFromName(value));
        }
    };

    public static BaseSetting SHOW_DARK_MSG = new CheckboxSetting("show_dark_message") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isShowDarkMessage();
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setShowDarkMessage(value);
        }
    };

    public static BaseSetting ACTIONBAR_TOP_COLOR = new ColorSetting("actionbar_top_color") {
        @Override
        protected final int getValue(Account2 account) {
            return K10Application.getActionBarTopColor();
        }

        @Override
        protected final void saveValue(Account2 account, int value) {
            K10Application.setActionBarTopColor(value);
        }
    };

    public static BaseSetting ACTIONBAR_BOTTOM_COLOR = new ColorSetting("actionbar_bottom_color") {
        @Override
        protected final int getValue(Account2 account) {
            return K10Application.getActionBarBottomColor();
        }

        @Override
        protected final void saveValue(Account2 account, int value) {
            K10Application.setActionBarBottomColor(value);
        }
    };

    public static BaseSetting HEADERBG_COLOR = new ColorSetting("headerbg_color") {
        @Override
        protected final int getValue(Account2 account) {
            return K10Application.getHeaderColor();
        }

        @Override
        protected final void saveValue(Account2 account, int value) {
            K10Application.setHeaderBgColor(value);
        }
    };

    public static BaseSetting ROUND_CONTACT_PICTURES = new CheckboxSetting("round_contact_pictures") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isRoundContactPictures();
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            // Only a real change does anything: the contact picture cache is cleared first, then
            // the flag is stored, so bitmaps cached under the old setting are dropped; saving the
            // same value leaves both cache and flag untouched.
            if (K10Application.isRoundContactPictures() != value) {
                UriBitmapCache.getInstance(K10Application.getAppContext()).clear();
                K10Application.setRoundContactPictures(value);
            }
        }
    };

    public static BaseSetting COMPACT_COMPOSITION = new CheckboxSetting("compact_message_composition") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isCompactComposition();
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setCompactComposition(value);
        }
    };

    /**
     * Opens the split screen group through that class's Tasker entry; FONT_SIZE below does the
     * same for the font size group.
     */
    public static BaseSetting SPLITSCREEN_SIZE = new PreferenceScreenSetting("splitscreen_preferences", GlobalDisplaySplitScreenSettings.TASKER_SETTING) {};

    public static BaseSetting FONT_SIZE = new PreferenceScreenSetting("font_preferences", GlobalDisplayFontSizeSettings.TASKER_SETTING) {};

    /**
     * The Tasker entry comes first, then the nine settings in the order listed; declared last, so
     * every field it reads is already set.
     */
    public static final BaseSetting[] ALL_SETTINGS = {
            TASKER_SETTING,
            THEME,
            SHOW_DARK_MSG,
            ACTIONBAR_TOP_COLOR,
            ACTIONBAR_BOTTOM_COLOR,
            HEADERBG_COLOR,
            ROUND_CONTACT_PICTURES,
            COMPACT_COMPOSITION,
            SPLITSCREEN_SIZE,
            FONT_SIZE
    };
}
