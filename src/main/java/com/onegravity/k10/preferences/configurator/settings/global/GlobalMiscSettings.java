/*
 * Defines the global miscellaneous settings as static anonymous BaseSetting subclasses. Each one
 * links a preference key to a getter and setter on K10Application, and ALL_SETTINGS gathers them
 * for the settings group. Most of them only pass values through. The external file manager setting
 * also saves its value on every click. The attachment path setting keeps the chosen path in an
 * instance field, which its load, save, fireAction and activity-result overrides all read and
 * write.
 */
package com.onegravity.k10.preferences.configurator.settings.global;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.k10.contacts.FolderPicker;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

import java.io.File;

public class GlobalMiscSettings {
    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_global_misc", R.string.miscellaneous_preferences) {
    };

    /**
     * The list preference works with strings, so the stored background-ops value is turned into a
     * string with toString for display, and the chosen string goes back to setBackgroundOps
     * unchanged.
     */
    public static BaseSetting BACKGROUND_SYNC = new ListSetting("background_ops") {
        @Override
        protected final String getValue(final Account2 account) {
            return K10Application.getBackgroundOps().toString();
        }

        @Override
        protected final void saveValue(final Account2 account, final String value) {
            K10Application.setBackgroundOps(value);
        }
    };

    public static BaseSetting DEBUG_LOGGING = new CheckboxSetting("debug_logging") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.DEBUG;
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setDebug(value);
        }
    };

    /**
     * Unlike DEBUG_LOGGING, which goes through setDebug, this setting writes the static
     * DEBUG_SENSITIVE field directly.
     */
    public static BaseSetting SENSITIVE_LOGGING = new CheckboxSetting("sensitive_logging") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.DEBUG_SENSITIVE;
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.DEBUG_SENSITIVE = value;
        }
    };
    
    public static BaseSetting NATIVE_CONTACTPICKER = new CheckboxSetting("native_contactpicker") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.useSystemContactPicker();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setUseNativeContactPicker(value);
        }
    };

    public static BaseSetting EXTERNAL_BROWSER = new CheckboxSetting("external_filemanager") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.useExternalFileManager();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setUseExternalFileManager(value);
        }

        @Override
        protected final void loadValue(final PreferenceContext context, Preference pref) {
            super.loadValue(context, pref);
            // After the base load, a click listener stores the checkbox state as soon as the user
            // clicks it. Returning true marks the click as handled.
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(final Preference preference) {
                    boolean checked = ((CheckBoxPreference) preference).isChecked();
                    saveValue(context.getAccount(), checked);
                    return true;
                }
            });
        }
    };

    /**
     * The field path holds the current choice between a load and the next save. There is a single
     * static instance, so every screen that uses this setting shares that one field.
     */
    public static BaseSetting ATTACHMENT_PATH = new BaseSetting("attachment_default_path") {
        // Request code passed to the folder picker in the activity case and matched again in
        // onActivityResult. Changing one without the other stops picked folders from being stored.
        public static final int ACTIVITY_DIALOG_OPEN_CONTENT_TREE = 32;
        private String path;

        @Override
        protected final void loadValue(final PreferenceContext context, final Preference pref) {
            Account2 account = context.getAccount();
            path = K10Application.getAttachmentDefaultPath();
            // The summary shows only the path part of the stored string. A content or file URI is
            // shortened by toPath, and a plain path stays the same.
            pref.setSummary(toPath(path));
            pref.setOnPreferenceClickListener(new FolderClickListener(context));
        }

        // Opens the folder picker at the current stored path. An activity context uses the request
        // code above, and a fragment context passes the fragment itself.
        final class FolderClickListener implements Preference.OnPreferenceClickListener {
            private PreferenceContext context;

            FolderClickListener(final PreferenceContext context) {
                this.context = context;
            }

            @Override
            public final boolean onPreferenceClick(final Preference preference) {
                final File startFolder = new File(K10Application.getAttachmentDefaultPath());
                if (context instanceof PreferenceActivity) {
                    FolderPicker.pickDirectory(context.getActivity(), startFolder, ACTIVITY_DIALOG_OPEN_CONTENT_TREE);
                } else {
                    FolderPicker.pickDirectory((PreferenceFragment) context, startFolder);
                }
                return true;
            }
        }

        @Override
        protected final void loadValue(final PreferenceContext context, final Preference pref, final Bundle bundle) {
            Account2 account = context.getAccount();
            // A value already in the bundle takes priority. If the key is missing, the
            // application's stored path is used instead.
            path = bundle.getString(getKey(account), K10Application.getAttachmentDefaultPath());
            pref.setSummary(toPath(path));
            pref.setOnPreferenceClickListener(new FolderClickListener(context));
        }

        private String toPath(final String contentUri) {
            try {
                return Uri.parse(contentUri).getPath();
            } catch (Exception e) {
                return contentUri;
            }
        }

        @Override
        protected final boolean saveValue(final PreferenceContext context, final Preference pref) {
            Account2 account = context.getAccount();
            // get the value before we save it
            String oldValue = K10Application.getAttachmentDefaultPath();
            // Writes the field to the application and reports whether it changed. A null on either
            // side counts as no change; for example, old "/a" and new "/b" give true.
            K10Application.setAttachmentDefaultPath(path);
            // return true if the path changed
            return oldValue != null && path != null && !oldValue.equals(path);
        }

        @Override
        protected final boolean saveValue(final PreferenceContext context, final Preference pref, final Bundle bundle) {
            Account2 account = context.getAccount();
            // get the value before we save it
            String oldValue = K10Application.getAttachmentDefaultPath();
            // The bundle variant writes only to the bundle and leaves the application value alone.
            // It still compares the field against the application's current path.
            bundle.putString(getKey(account), path);
            // return true if the path changed
            return oldValue != null && path != null && !oldValue.equals(path);
        }

        @Override
        protected final boolean fireAction(final Bundle bundle, final Account2 account) {
            // get the value before we save it
            String oldValue = K10Application.getAttachmentDefaultPath();
            // save new value and return
            String newValue = bundle.getString(getKey(account), oldValue);
            // The bundle value falls back to the current path, so a missing key writes the same
            // value again and the method returns false.
            K10Application.setAttachmentDefaultPath(newValue);
            // return true if the path changed
            return oldValue != null && newValue != null && !oldValue.equals(newValue);
        }

        /**
         * Stores the folder picked by the folder picker.
         */
        @Override
        protected final void onActivityResult(final PreferenceContext context, Preference pref, final int requestCode,
                                        final int resultCode, final Intent data) {
            // Only an OK result for the picker's own request code is handled, so a cancelled pick
            // leaves path unchanged. The stored value is the tree URI string itself, and it is
            // saved right away instead of waiting for saveValue.
            if (requestCode == ACTIVITY_DIALOG_OPEN_CONTENT_TREE && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri treeUri = data.getData();
                    if (treeUri != null) {
                        path = treeUri.toString();
                        pref.setSummary(toPath(path));
                        context.getAccount();
                        K10Application.setAttachmentDefaultPath(path);
                    }
                }
            }
        }
    };

    /**
     * A setting declared above but left out of this array is not part of the group's list.
     */
    public static final BaseSetting[] ALL_SETTINGS = {
            TASKER_SETTING, 
            BACKGROUND_SYNC, 
            DEBUG_LOGGING, 
            SENSITIVE_LOGGING,
            EXTERNAL_BROWSER,
            NATIVE_CONTACTPICKER,
            ATTACHMENT_PATH,
    };

}
