/*
 * Receives a fragment's result, or null with cancelled set, from BaseDialogFragment and
 * TaskProgressDialog.
 */
package com.onegravity.k10.coreui.regular;

import android.app.Fragment;

public interface ResultListener {
    boolean onResult(Fragment fragment, Object result, boolean cancelled);
}
