/*
 * Collapses the search menu item's action view when the search bar's cancel button is clicked,
 * which runs the collapse handling set on that item.
 */
package com.onegravity.k10.activity.folder;

import android.view.MenuItem;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final FolderListFragment2 fragment;
    final MenuItem item;

    CancelClickListener(FolderListFragment2 fragment, MenuItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        item.collapseActionView();
    }
}
