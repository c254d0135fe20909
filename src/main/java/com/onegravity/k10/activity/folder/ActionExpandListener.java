/*
 * Lets the search bar expand and collapse freely, and on collapse takes focus away from the search
 * field so it no longer takes input once the bar is hidden.
 */
package com.onegravity.k10.activity.folder;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.widget.EditText;

final class ActionExpandListener implements MenuItemCompat.OnActionExpandListener {
    final FolderListFragment2 fragment;
    final EditText text;

    ActionExpandListener(FolderListFragment2 fragment, EditText text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        text.clearFocus();
        return true;
    }
}
