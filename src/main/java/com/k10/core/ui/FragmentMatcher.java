package com.k10.core.ui;

import android.app.Fragment;

/**
 * Implemented by the activity that hosts pane fragments. It tells a fragment whether it is in
 * charge of the action bar (title, action mode, refresh state).
 * <p>
 * Pane 1 is the primary pane, pane 2 the secondary one. With a single pane every fragment counts
 * as primary.
 */
public interface FragmentMatcher {

    /**
     * True when every fragment of the host counts as primary (single pane host).
     */
    boolean isPrimary();

    /**
     * True when the host has a secondary pane (two pane host).
     */
    boolean isSecondary();

    /**
     * True while the primary pane (pane 1) is visible.
     */
    boolean hasResult();

    /**
     * True while the secondary pane (pane 2) is visible.
     */
    boolean hasExtraResult();

    /**
     * True when the fragment is the one shown in the given pane (1 or 2).
     */
    boolean matches(Fragment fragment, int paneId);
}
