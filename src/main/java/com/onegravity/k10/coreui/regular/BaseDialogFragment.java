/*
 * Gives dialog fragments one result channel: while attached to an activity that implements
 * ResultListener, that activity receives each result and cancellation. Subclasses build the dialog
 * in createDialog and call notifyListener.
 */
package com.onegravity.k10.coreui.regular;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog fragment that reports its result to the attached activity if that activity
 * implements {@link ResultListener}.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected ResultListener listener;

    /**
     * Guards listener so that attach, detach and notification do not interleave.
     */
    private final Object lock = new Object();

    @Override public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ResultListener) {
            synchronized (lock) {
                listener = (ResultListener) activity;
            }
        }
    }

    @Override public final void onDetach() {
        super.onDetach();
        synchronized (lock) {
            listener = null;
        }
    }

    /**
     * Create the dialog.
     */
    @Override public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(getActivity(), savedInstanceState);
    }

    /**
     * Create the dialog.
     */
    protected abstract Dialog createDialog(Context context, Bundle savedInstanceState);

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel reaches the listener as a null result with cancelled set.
        notifyListener(null, true);
    }

    /**
     * Does nothing when detached or when the host is not a ResultListener, so a result delivered
     * then is dropped.
     */
    protected final void notifyListener(Object result, boolean cancelled) {
        synchronized (lock) {
            if (listener != null) {
                listener.onResult(this, result, cancelled);
            }
        }
    }

}
