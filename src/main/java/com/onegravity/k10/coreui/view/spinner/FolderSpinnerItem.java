/*
 * Spinner entry for a folder, labelled with its display name, never a header and without a color
 * chip.
 */
package com.onegravity.k10.coreui.view.spinner;

import com.onegravity.k10.activity.folder.FolderItem;

public final class FolderSpinnerItem extends SpinnerItem {

    private FolderItem folder;

    public FolderSpinnerItem(FolderItem folder) {
        super(false, false, folder.displayName);
        this.folder = folder;
    }

    public final FolderItem getFolder() {
        return folder;
    }

}
