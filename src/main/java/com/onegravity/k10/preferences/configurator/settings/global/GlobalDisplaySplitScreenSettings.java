/*
 * Maps the global split screen options onto checkbox settings backed by K10Application: a master
 * switch, a vertical split flag per orientation, and a dual pane flag per pane pair and
 * orientation. Each pane setting pairs isDualPaneEnabled with setDualPaneEnabled on one
 * DualPaneType, passing true as the orientation argument for the portrait key and false for the
 * landscape key. No setting uses its Account2 argument. ALL_SETTINGS collects them, and
 * GlobalDisplaySettings.SPLITSCREEN_SIZE links here through TASKER_SETTING.
 */
package com.onegravity.k10.preferences.configurator.settings.global;

import com.k10.core.pane.DualPaneType;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

public class GlobalDisplaySplitScreenSettings {

    /**
     * Tasker entry for this group; GlobalDisplaySettings.SPLITSCREEN_SIZE hands it over to open
     * these settings.
     */
    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_global_splitscreen", R.string.splitscreen_settings_title) {};

    /**
     * Master switch, stored through setUseSplitScreen; the setters in this file do not touch one
     * another, so changing it leaves the per pane flags below unchanged.
     */
    public static BaseSetting SPLITSCREEN = new CheckboxSetting("use_splitscreen") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isUseSplitScreen();
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setUseSplitScreen(value);
        }
    };

    /**
     * Portrait and landscape each keep their own vertical split flag, read and written through
     * separate K10Application accessors.
     */
    public static BaseSetting SPLITSCREEN_VERTICALLY_PORT = new CheckboxSetting("splitscreen_vertically_port") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isSplitScreenVerticallyPortrait();
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setSplitScreenVerticallyPortrait(value);
        }
    };

    public static BaseSetting SPLITSCREEN_VERTICALLY_LAND = new CheckboxSetting("splitscreen_vertically_land") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isSplitScreenVerticallyLandscape();
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setSplitScreenVerticallyLandscape(value);
        }
    };

    /**
     * The second argument true marks portrait; every getter here fixes its third argument at true,
     * while the setter takes the checkbox value in that position.
     */
    public static BaseSetting SPLITSCREEN_ACCOUNT_FOLDER_PORT = new CheckboxSetting("use_splitscreen_account_folder_port") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isDualPaneEnabled(DualPaneType.ACCOUNT_FOLDER_LIST, true, true);
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setDualPaneEnabled(DualPaneType.ACCOUNT_FOLDER_LIST, true, value);
        }
    };

    /**
     * Landscape twin of the entry above: same DualPaneType, orientation argument false. Unticking
     * it calls setDualPaneEnabled(ACCOUNT_FOLDER_LIST, false, false) and leaves the portrait flag
     * as it was.
     */
    public static BaseSetting SPLITSCREEN_ACCOUNT_FOLDER_LAND = new CheckboxSetting("use_splitscreen_account_folder_land") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isDualPaneEnabled(DualPaneType.ACCOUNT_FOLDER_LIST, false, true);
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setDualPaneEnabled(DualPaneType.ACCOUNT_FOLDER_LIST, false, value);
        }
    };

    /**
     * Folder and message list pair, portrait; its landscape twin follows with false in the same
     * position.
     */
    public static BaseSetting SPLITSCREEN_FOLDER_MESSAGE_PORT = new CheckboxSetting("use_splitscreen_folder_message_port") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isDualPaneEnabled(DualPaneType.FOLDER_MESSAGE_LIST, true, true);
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setDualPaneEnabled(DualPaneType.FOLDER_MESSAGE_LIST, true, value);
        }
    };

    public static BaseSetting SPLITSCREEN_FOLDER_MESSAGE_LAND = new CheckboxSetting("use_splitscreen_folder_message_land") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isDualPaneEnabled(DualPaneType.FOLDER_MESSAGE_LIST, false, true);
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setDualPaneEnabled(DualPaneType.FOLDER_MESSAGE_LIST, false, value);
        }
    };

    /**
     * Message list and message pair, following the same true for portrait, false for landscape
     * pattern as the pairs above.
     */
    public static BaseSetting SPLITSCREEN_MESSAGELIST_MESSAGE_PORT = new CheckboxSetting("use_splitscreen_messagelist_message_port") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isDualPaneEnabled(DualPaneType.MESSAGE_LIST_MESSAGE, true, true);
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setDualPaneEnabled(DualPaneType.MESSAGE_LIST_MESSAGE, true, value);
        }
    };

    public static BaseSetting SPLITSCREEN_MESSAGELIST_MESSAGE_LAND = new CheckboxSetting("use_splitscreen_messagelist_message_land") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isDualPaneEnabled(DualPaneType.MESSAGE_LIST_MESSAGE, false, true);
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setDualPaneEnabled(DualPaneType.MESSAGE_LIST_MESSAGE, false, value);
        }
    };

    /**
     * Settings screen pair; a new pane type needs one portrait and one landscape entry like these,
     * and both must be added to ALL_SETTINGS.
     */
    public static BaseSetting SPLITSCREEN_SETTINGS_PORT = new CheckboxSetting("use_splitscreen_settings_port") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isDualPaneEnabled(DualPaneType.SETTINGS, true, true);
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setDualPaneEnabled(DualPaneType.SETTINGS, true, value);
        }
    };

    public static BaseSetting SPLITSCREEN_SETTINGS_LAND = new CheckboxSetting("use_splitscreen_settings_land") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isDualPaneEnabled(DualPaneType.SETTINGS, false, true);
        }

        @Override
        protected final void saveValue(Account2 account, boolean value) {
            K10Application.setDualPaneEnabled(DualPaneType.SETTINGS, false, value);
        }
    };

    /**
     * Twelve entries: the Tasker entry, the master switch, two vertical flags and eight pane
     * flags; declared after all fields so none is null, and the trailing comma is legal Java.
     */
    public static final BaseSetting[] ALL_SETTINGS = {
        TASKER_SETTING,
        
        SPLITSCREEN,
        
        SPLITSCREEN_VERTICALLY_PORT,
        SPLITSCREEN_VERTICALLY_LAND,
        
        SPLITSCREEN_ACCOUNT_FOLDER_PORT,
        SPLITSCREEN_ACCOUNT_FOLDER_LAND,
        
        SPLITSCREEN_FOLDER_MESSAGE_PORT,
        SPLITSCREEN_FOLDER_MESSAGE_LAND,
        
        SPLITSCREEN_MESSAGELIST_MESSAGE_PORT,
        SPLITSCREEN_MESSAGELIST_MESSAGE_LAND,
        
        SPLITSCREEN_SETTINGS_PORT,
        SPLITSCREEN_SETTINGS_LAND,
    };
}
