/*
 * Closes the search bar when the keyboard's search action or an Enter key press comes from the
 * search field, and consumes that action; other editor actions are left to default handling.
 */
package com.onegravity.k10.activity.folder;

import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
    final FolderListFragment2 fragment;
    final MenuItem item;

    EditorActionListener(FolderListFragment2 fragment, MenuItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event may be null when no key press caused the action, so it is checked before its
        // key code is read.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            item.collapseActionView();
            return true;
        } else {
            return false;
        }
    }
}
