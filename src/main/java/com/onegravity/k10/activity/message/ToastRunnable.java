/*
 * Runnable that shows its text as a short toast through the fragment held by a MoveCopyCallback,
 * so the toast can be queued onto the UI thread.
 */
package com.onegravity.k10.activity.message;

import android.widget.Toast;

final class ToastRunnable implements Runnable
{
    final MoveCopyCallback callback;
    final String text;

    ToastRunnable(MoveCopyCallback callback, final String text)
    {
        this.callback = callback;
        this.text = text;
    }

    @Override
    public final void run()
    {
        callback.commands.showToast(text, Toast.LENGTH_SHORT);
    }
}
