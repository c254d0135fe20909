package com.common.ui.settings;

import com.k10.contacts.ActivityHelper;

/**
 * The bottom toolbar (split action bar) is used where the action bar is narrow: on phones in
 * portrait.
 */
public final class ToolbarSettings {

    private ToolbarSettings() {
    }

    public static boolean isEnabled() {
        ActivityHelper.ScreenSize screenSize = ActivityHelper.getScreenSize();
        return screenSize.isPhone() && screenSize.isPortrait();
    }
}
