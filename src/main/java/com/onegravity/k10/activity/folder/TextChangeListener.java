/*
 * Passes each change of the search text to the folder adapter's filter, narrowing the folder list
 * as the user types; the before and after hooks do nothing.
 */
package com.onegravity.k10.activity.folder;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeListener implements TextWatcher {
    final FolderListFragment2 fragment;

    TextChangeListener(FolderListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int after) {
        // folderAdapter is set in onActivityCreated, so this relies on the search field being used
        // only after that point.
        fragment.folderAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
