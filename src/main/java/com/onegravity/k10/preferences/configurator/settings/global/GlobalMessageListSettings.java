/*
 * Maps application-wide message-list options to preference keys: each static entry reads and
 * writes K10Application and ignores the account it is given. List entries convert between the
 * stored values and the string values of a list preference, and checkbox entries pass a boolean
 * straight through. Loading, binding and saving come from ListSetting and CheckboxSetting; the
 * entries here supply only the value conversion. ALL_SETTINGS gathers every entry, with the Tasker
 * setting first.
 */
package com.onegravity.k10.preferences.configurator.settings.global;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

public class GlobalMessageListSettings {

    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_global_messagelist", R.string.messagelist_preferences){};

    //
    // Settings
    //

    // Message list preview size
    public static BaseSetting MESSAGELIST_PREVIEW_LINES = new ListSetting("messagelist_preview_lines") {
        @Override
        protected final String getValue(Account2 account) {
            // The list value folds two stored settings into one, and "0" stands for preview off;
            // e.g. preview disabled with 2 lines stored gives "0", and preview enabled with 3
            // lines gives "3".
            int chars = K10Application.getPreviewLines();
            int lines = !K10Application.isMessageListPreview() ? 0 : chars;
            return Integer.toString(lines);
        }

        @Override
        protected final void saveValue(Account2 account, String newValue) {
            // parseInt throws NumberFormatException for a non-numeric value; "0" turns the preview
            // off and also stores 0 lines, so getValue reads it back as "0".
            int lines = Integer.parseInt(newValue);
            K10Application.setMessageListPreview(lines > 0);
            K10Application.setMessageListPreviewLines(lines);
        }
    };

    // Swipe to right action
    public static BaseSetting MESSAGELIST_SWIPE_TO_RIGHT = new ListSetting("messagelist_swipe_to_right") {
        @Override
        protected final String getValue(Account2 account) {
            return K10Application.getSwipeToRightAction().toString();
        }

        @Override
        protected final void saveValue(Account2 account, String newValue) {
            // valueOf needs the exact SwipeAction constant name, so the list values must match the
            // enum names or IllegalArgumentException is thrown.
            K10Application.SwipeAction action = K10Application.SwipeAction.valueOf(newValue);
            K10Application.setSwipeToRightAction(action);
        }
    };

    // Swipe to left action
    public static BaseSetting MESSAGELIST_SWIPE_TO_LEFT = new ListSetting("messagelist_swipe_to_left") {
        @Override
        protected final String getValue(Account2 account) {
            return K10Application.getSwipeToLeftAction().toString();
        }

        @Override
        protected final void saveValue(Account2 account, String newValue) {
            // Same conversion as the swipe-to-right entry; the two actions are stored separately
            // but share the SwipeAction names.
            K10Application.SwipeAction action = K10Application.SwipeAction.valueOf(newValue);
            K10Application.setSwipeToLeftAction(action);
        }
    };

    // Checkboxes
    public static BaseSetting MESSAGELIST_CHECKBOXES = new CheckboxSetting("messagelist_checkboxes") {
        // The checkbox entries below override only the getter and setter pair, one boolean each,
        // read and written through K10Application.
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMessageListCheckboxes();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMessageListCheckboxes(newValue);
        }
    };

    // Flags
    public static BaseSetting MESSAGELIST_FLAGS = new CheckboxSetting("messagelist_flags") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMessageListFlags();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMessageListFlags(newValue);
        }
    };

    // Threaded view
    public static BaseSetting MESSAGELIST_THREADING = new CheckboxSetting("threaded_view") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isThreadingEnabled();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setThreadedView(newValue);
        }
    };

    // Group messages by date/time
    public static BaseSetting MESSAGELIST_GROUP_BY = new CheckboxSetting("messagelist_group_by") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMessageListGroupBy();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMessageListGroupBy(newValue);
        }
    };

    // Read/Unread Display
    public static BaseSetting MESSAGELIST_INVERT_READ_UNREAD = new CheckboxSetting("invert_read_unread") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isInvertReadUnread();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setInvertReadUnread(newValue);
        }
    };

    // Group by text dates
    public static BaseSetting MESSAGELIST_GROUP_BY_TEXT_DATES = new CheckboxSetting("messagelist_group_by_text_dates") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isGroupByTextDates();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setGroupByTextDates(newValue);
        }
    };

    // Show Sender/Recipient Names
    public static BaseSetting MESSAGELIST_SHOW_CORRESPONDENT_NAMES = new CheckboxSetting("messagelist_show_correspondent_names") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isShowCorrespondentNames();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setShowCorrespondentNames(newValue);
        }
    };

    // Show Contact Name
    public static BaseSetting MESSAGELIST_SHOW_CONTACT_NAME = new CheckboxSetting("messagelist_show_contact_name") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isShowContactName();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setShowContactName(newValue);
        }
    };

    // Show Contact Picture
    public static BaseSetting MESSAGELIST_SHOW_CONTACT_PICTURES = new CheckboxSetting("messagelist_show_contact_pictures") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMessageListShowContactPictures();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMessageListShowContactPictures(newValue);
        }
    };

    // Use Volume Keys
    public static BaseSetting MESSAGELIST_VOLUMEKEY_NAVIGATION = new CheckboxSetting("messagelist_volumekey_navigation") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMessageListVolumeKeyNavigation();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMessageListVolumeKeyNavigation(newValue);
        }
    };

    /**
     * Every message-list entry of this class, with the Tasker setting first.
     */
    public static final BaseSetting[] ALL_SETTINGS = new BaseSetting[] {
            TASKER_SETTING,
            MESSAGELIST_PREVIEW_LINES,
            MESSAGELIST_SWIPE_TO_RIGHT,
            MESSAGELIST_SWIPE_TO_LEFT,
            MESSAGELIST_CHECKBOXES,
            MESSAGELIST_FLAGS,
            MESSAGELIST_THREADING,
            MESSAGELIST_GROUP_BY,
            MESSAGELIST_INVERT_READ_UNREAD,
            MESSAGELIST_GROUP_BY_TEXT_DATES,
            MESSAGELIST_SHOW_CORRESPONDENT_NAMES,
            MESSAGELIST_SHOW_CONTACT_NAME,
            MESSAGELIST_SHOW_CONTACT_PICTURES,
            MESSAGELIST_VOLUMEKEY_NAVIGATION
            };
}
