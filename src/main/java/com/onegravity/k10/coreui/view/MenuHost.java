/*
 * Declares the operations a menu-hosting view offers for its menu's visibility, contents and
 * background color.
 */
package com.onegravity.k10.coreui.view;

import android.view.Menu;

/** Host of a menu view */
public interface MenuHost {

    void showMenu();

    void hideMenu();

    void refreshMenu();

    void resetMenu();

    Menu wrapMenu(Menu menu);

    void setBackgroundColor(int color);

}
