/*
 * Turns the outcome of a move or copy confirmation into a toast. It picks a copying or moving
 * plural string for the message count and folder label, or a fixed text when unsynced messages
 * were skipped. The toast is posted through the fragment's runOnUi by way of ToastRunnable.
 */
package com.onegravity.k10.activity.message;

import com.a.a.notification.ConfirmListener;
import com.onegravity.k10.free.R;

final class MoveCopyCallback extends ConfirmListener
{
    final MessageListFragment commands;
    final boolean copying;
    final String label;

    MoveCopyCallback(MessageListFragment commands, boolean copying, String label)
    {
        this.commands = commands;
        this.copying = copying;
        this.label = label;
    }

    @Override
    public final void onConfirmed(int count)
    {
        int id = copying ? R.plurals.copying_messages_toast : R.plurals.moving_messages_toast;
        // The count is passed twice, once to choose the plural form and once as a format argument,
        // followed by the label; for 3 messages and "Archive" the plural "other" form gets 3 and
        // "Archive".
        final String message = commands.getResources().getQuantityString(id, count, count, label);
        showToast(message);
    }

    @Override
    public final void onSkipped()
    {
        String message = commands.getString(R.string.move_copy_cannot_copy_unsynced_message);
        showToast(message);
    }

    private void showToast(final String message)
    {
        commands.runOnUi(new ToastRunnable(this, message));
    }
}
