/*
 * Runs a Task on a background thread behind a cancellable progress dialog and hands the outcome to
 * the host's ResultListener on the UI thread. The fragment is retained, so started keeps onStart
 * from launching a second thread after the activity is recreated, while onStop clears running and
 * interrupts the worker. Each cancel path (the negative button, onCancel and both onClick methods)
 * sets cancelled and interrupts the worker. finish then reports a cancellation, a result if the
 * dialog is still running, or nothing.
 */
package com.onegravity.k10.coreui.regular;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.free.R;

public class TaskProgressDialog extends BaseDialogFragment implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, View.OnClickListener {
    private static final String TAG = TaskProgressDialog.class.getSimpleName();

    /**
     * Default until setTask is called: null title, message and result.
     */
    private Task task = new Task() {
        @Override public final String getTitle() { return null; }
        @Override public final String getMessage() { return null; }
        @Override public final Object execute(TaskProgressDialog dialog) { return null; }
    };

    /**
     * True from thread start until finish runs on the UI thread.
     */
    private boolean started;

    public final TaskProgressDialog setTask(Task task) {
        this.task = task;
        return this;
    }

    private Thread thread;

    private TextView messageView;

    private boolean running;

    private boolean cancelled;

    /**
     * Set by the first finish and never cleared, so the listener hears at most one outcome per
     * instance.
     */
    private boolean finished;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across activity recreation so the thread and its flags survive a rotation.
        setRetainInstance(true);
    }

    @Override public void onStart() {
        super.onStart();

        final Thread newThread = new Thread(new Runnable() { @Override public final void run() {
            Object result = null;
            try {
                // The task runs only if running is set and cancelled is not when the thread
                // begins; a thrown exception is reported as a null result.
                result = running && !cancelled ? task.execute(TaskProgressDialog.this) : null;
            } catch (Exception e) {
                result = null;
            } finally {
                finish(result);
                try {
                    // Dismissal errors, such as no dialog being attached, are ignored.
                    getDialog().dismiss();
                } catch (Exception e) {
                }
            }
        }}, "K-@_MAIL_" + getClass().getSimpleName() + "_thread");

        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (this) {
            // Set on every start, so a restart after onStop lets a result be delivered again; the
            // thread itself is launched only when none is outstanding.
            running = true;
            if (!started) {
                cancelled = false;
                started = true;
                thread = newThread;
                thread.start();
            }
        }
    }

    @Override protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
        View view = ActivityHelper.inflate(context);
        messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(task.getMessage());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(task.getTitle())
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .create();
        // The back key still cancels through onCancel; only outside touches are ignored.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override public void onStop() {
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (this) {
            running = false;
            // Interrupting only stops a task that checks for interruption; a result whose finish
            // runs while running is false is not reported.
            thread.interrupt();
        }
        super.onStop();
    }

    @Override public void onDestroyView() {
        // The retained dialog is closed with the old activity: its dismissal must not remove the
        // fragment that the new activity shows again.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Gives a cancelled task one more report while the host is still there; finished keeps it
        // from being sent twice.
        if (cancelled) {
            finish(null);
        }
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        cancel();
    }

    @Override public void onClick(View view) {
        cancel();
    }

    /**
     * Does not call super, so BaseDialogFragment's null-result notification is replaced by the
     * cancel path.
     */
    @Override public void onCancel(DialogInterface dialog) {
        cancel();
    }

    private void cancel() {
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (this) {
            // Example: the user taps cancel, the message switches and the button is disabled on
            // the UI thread, the worker is interrupted, and when it ends its finish reports
            // cancelled.
            showMessage(R.string.asynctask_canceling);
            postToUi(new Runnable() { @Override public final void run() {
                try {
                    ((AlertDialog) TaskProgressDialog.this.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                } catch (Exception e) {
                    // nothing we can do about that...
                }
            }});
            cancelled = true;
            thread.interrupt();
        }
    }

    /**
     * Callable from the task's thread through the dialog passed to execute; failures such as a
     * missing message view are swallowed.
     */
    public final void showMessage(final int messageResId) {
        postToUi(new Runnable() { @Override public final void run() {
            try {
                messageView.setText(messageResId);
            } catch (Exception e) {
            }
        }});
    }

    private void finish(final Object result) {
        postToUi(new Runnable() { @Override public final void run() {
            try { //noinspection SynchronizationOnLocalVariableOrMethodParameter
                synchronized (this) {
                    if (!finished) {
                        finished = true;
                        if (listener != null) {
                            // Cancellation wins over a result. If the dialog is neither cancelled
                            // nor running, the result is dropped but started is still reset.
                            if (cancelled) {
                                listener.onResult(TaskProgressDialog.this, null, true);
                            } else if (running) {
                                listener.onResult(TaskProgressDialog.this, result, false);
                            }
                        }
                        started = false;
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
            }
        }});
    }

    private void postToUi(final Runnable r) {
        try {
            // Throws and is logged when the fragment has no activity, so the posted work is lost.
            getActivity().runOnUiThread(r);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    public static interface Task {
        public String getTitle();
        public String getMessage();
        /**
         * Runs on the background thread; its return value becomes the reported result.
         */
        public Object execute(TaskProgressDialog dialog);
    }

}
