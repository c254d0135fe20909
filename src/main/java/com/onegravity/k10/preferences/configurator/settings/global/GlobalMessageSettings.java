/*
 * Maps application-wide message-view options to preference keys, each static entry reading and
 * writing K10Application and ignoring the account. The mobile-layout entry depends on
 * CommonWebView.isSingleColumnLayoutSupported: when it is unsupported, the preference is taken off
 * the screen and its value reads as false. The auto-advance entry folds two stored booleans into
 * one three-way list value and splits it again on save. The other entries pass one boolean
 * straight through, and ALL_SETTINGS gathers them all with the Tasker setting first.
 */
package com.onegravity.k10.preferences.configurator.settings.global;

import android.os.Bundle;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.view.CommonWebView;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

public class GlobalMessageSettings {

    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_global_message", R.string.messageview_preferences){};

    //
    // Settings
    //

    // Fixed header
    public static BaseSetting MESSAGEVIEW_FIXEDHEADER = new CheckboxSetting("messageview_fixedheader") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMessageViewFixedHeader();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMessageViewFixedHeader(newValue);
        }
    };

    // Single line subject
    public static BaseSetting MESSAGEVIEW_SINGLELINE_SUBJECT = new CheckboxSetting("messageview_singleline_subject") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMessageViewSingleLineSubject();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMessageViewSingleLineSubject(newValue);
        }
    };

    // Mobile layout
    // The preference is removed from the screen where the single column layout isn't supported
    public static BaseSetting MESSAGEVIEW_MOBILE_LAYOUT = new CheckboxSetting("messageview_mobile_layout") {
        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, Preference preference) {
            // When single-column layout is unsupported, nothing is loaded and the preference is
            // removed, so later code cannot count on finding it on the screen.
            if (CommonWebView.isSingleColumnLayoutSupported()) {
                super.loadValue(context, preference);
            } else {
                // Both loadValue overloads make the same check, so a restore from a bundle also
                // removes the preference instead of loading it.
                removeLayoutPreference(context);
            }
        }

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, Preference preference, Bundle savedInstanceState) {
            if (CommonWebView.isSingleColumnLayoutSupported()) {
                super.loadValue(context, preference, savedInstanceState);
            } else {
                removeLayoutPreference(context);
            }
        }

        private void removeLayoutPreference(final SettingsConfigurator.PreferenceContext context) {
            // Removes this setting's preference, looked up by its key, from the
            // "messageview_category" group.
            context.removePreferences("messageview_category", getKey(context.getAccount()));
        }

        @Override
        protected final boolean getValue(Account2 account) {
            // Reports false when the layout is unsupported, whatever flag is stored; saveValue
            // writes the flag without this check.
            return CommonWebView.isSingleColumnLayoutSupported() ? K10Application.isMobileLayout() : false;
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMobileLayout(newValue);
        }
    };

    // Auto-fit width
    public static BaseSetting MESSAGEVIEW_AUTOFIT_WIDTH = new CheckboxSetting("messageview_autofit_width") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isAutofitWidth();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setAutofitWidth(newValue);
        }
    };

    // Use fixed-width font for messages
    public static BaseSetting MESSAGEVIEW_FIXEDWIDTH = new CheckboxSetting("messageview_fixedwidth_font") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isFixedWidthFont();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setFixedWidthFont(newValue);
        }
    };

    // Swipe to navigate
    public static BaseSetting MESSAGEVIEW_SWIPE_TO_NAVIGATE = new CheckboxSetting("messageview_swipe_to_navigate") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isPagingEnabled();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMessageViewSwipeToNavigate(newValue);
        }
    };

    // Show Contact Picture
    public static BaseSetting MESSAGEVIEW_SHOW_CONTACT_PICTURES = new CheckboxSetting("messageview_show_contact_pictures") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMessageViewShowContactPictures();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMessageViewShowContactPictures(newValue);
        }
    };

    // Use Volume Keys
    public static BaseSetting MESSAGEVIEW_VOLUMEKEY_NAVIGATION = new CheckboxSetting("messageview_volumekey_navigation") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMessageViewVolumeKeyNavigation();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMessageViewVolumeKeyNavigation(newValue);
        }
    };

    // Auto-advance
    public static BaseSetting AUTO_ADVANCE = new ListSetting("messageview_auto_advance") {
        @Override
        protected final String getValue(Account2 account) {
            // Return-to-list takes precedence over show-next: both true gives "MSGLIST", show-next
            // alone gives "NEXT", and both false gives "PREVIOUS".
            return K10Application.isMessageViewReturnToList()
                ? "MSGLIST" : (K10Application.isMessageViewShowNext()
                    ? "NEXT" : "PREVIOUS");
        }

        @Override
        protected final void saveValue(Account2 account, String newValue) {
            // Any value other than "MSGLIST" or "NEXT", including "PREVIOUS", clears both flags,
            // and getValue then reads it back as "PREVIOUS"; e.g. "NEXT" sets return-to-list false
            // and show-next true.
            boolean msgList = "MSGLIST".equals(newValue);
            boolean next = "NEXT".equals(newValue);
            K10Application.setMessageViewReturnToList(msgList);
            K10Application.setMessageViewShowNext(next);
        }
    };

    /**
     * Every message-view entry of this class, with the Tasker setting first.
     */
    public static final BaseSetting[] ALL_SETTINGS = new BaseSetting[] {
            TASKER_SETTING,
            MESSAGEVIEW_FIXEDHEADER,
            MESSAGEVIEW_SINGLELINE_SUBJECT,
            MESSAGEVIEW_MOBILE_LAYOUT,
            MESSAGEVIEW_AUTOFIT_WIDTH,
            MESSAGEVIEW_FIXEDWIDTH,
            MESSAGEVIEW_SWIPE_TO_NAVIGATE,
            MESSAGEVIEW_SHOW_CONTACT_PICTURES,
            MESSAGEVIEW_VOLUMEKEY_NAVIGATION,
            AUTO_ADVANCE
    };
}
