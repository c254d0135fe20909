package com.onegravity.k10.coreui.regular;

import android.os.Bundle;

import com.onegravity.k10.K10Application;

/**
 * A K10Activity in the dialog theme of the app theme. It has no layout of its own: it shows its
 * dialogs and task progress dialogs over the screen below (showDialog, showOptionsDialog).
 */
public abstract class K10DialogActivity extends K10Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(K10Application.getAppTheme().getDialogThemeResId());
        super.onCreate(savedInstanceState);
    }
}
