package com.k10.core.pane;

import com.onegravity.k10.free.R;

/**
 * The screens that show two adjacent panes of the quad pane layout (panes 1 to 4: accounts,
 * folders, message list, message). Each type names the pair of panes it uses, the containers of
 * its two fragments and the prefix of its stored preferences (e.g. the splitter position).
 */
public enum DualPaneType {

    /** Accounts (pane 1) and folders (pane 2). */
    ACCOUNT_FOLDER_LIST(1, R.id.fragment1, R.id.fragment2),

    /** Folders (pane 2) and message list (pane 3). */
    FOLDER_MESSAGE_LIST(2, R.id.fragment2, R.id.fragment3),

    /** Message list (pane 3) and message (pane 4). */
    MESSAGE_LIST_MESSAGE(3, R.id.fragment3, R.id.fragment4_container),

    /** Settings list and the settings of the chosen entry, in the first pair of panes. */
    SETTINGS(1, R.id.fragment1, R.id.fragment2);

    /**
     * The pane pair as QuadPaneLayout.PaneType: 1 = panes 1 and 2, 2 = panes 2 and 3, 3 = panes 3
     * and 4.
     */
    private final int layoutId;
    private final int leftPaneId;
    private final int rightPaneId;

    DualPaneType(int layoutId, int leftPaneId, int rightPaneId) {
        this.layoutId = layoutId;
        this.leftPaneId = leftPaneId;
        this.rightPaneId = rightPaneId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getLeftPaneId() {
        return leftPaneId;
    }

    public int getRightPaneId() {
        return rightPaneId;
    }

    /**
     * Prefix of the preference keys stored per type, e.g. "FOLDER_MESSAGE_LIST_".
     */
    public String getKeyPrefix() {
        return name() + "_";
    }
}
