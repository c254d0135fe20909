/*
 * Synchronizes the parts of an account that span folders. sync first makes sure the device has
 * folders, copying the server's list when there are none, then hands queued actions to
 * ActionSender, then sends the Outbox. refreshFolders creates a local folder for each server
 * folder, plus the inbox and the Outbox, and returns the device's folder list. sendPendingMessages
 * sends each Outbox message through the account's Transport. It moves each sent message to the
 * Sent folder and queues an APPEND for the server, and it reports start, progress, completion or
 * failure to listeners and notifications.
 */
package com.a.a.notification;

import com.core.lib.mime.MimeMessage;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.k10.core.transport.Transport;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Flag;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.LocalStore;
import com.mail.core.store.RemoteFolder;
import com.onegravity.k10.Account2;

import java.util.Collections;
import java.util.List;

/**
 * The part of synchronizing an account that is not about one folder: the folders on the device
 * (taken from the server if there are none yet), the changes waiting for the server, and the
 * messages waiting in the Outbox.
 */
final class AccountSyncer {

    private AccountSyncer() {
    }

    /**
     * @param show tell the listener if there is nothing to send
     */
    static void sync(long syncId, Account2 account, ConfirmListener listener, boolean show) {
        // A failure here is logged and checked as a certificate error on the incoming server
        // (true). Pending actions and the Outbox are still processed afterwards.
        try {
            if (AccountPollingHelper.getLocalStore(account).getFolders(false).isEmpty()) {
                refreshFolders(account, false);
            }
        } catch (LocalStoreException e) {
            AccountRefresher.reportError(account, "Couldn't get the folders of the server", e);
            NotificationController.notifyCertificateError(e, account, true);
        }
        ActionSender.process(account);
        sendPendingMessages(syncId, account, listener, show);
    }

    /**
     * Makes a local folder for each folder of the server, and the inbox and the Outbox.
     *
     * @return the local folders
     */
    static List<LocalFolder> refreshFolders(Account2 account, boolean forceListAll) throws LocalStoreException {
        LocalStore store = AccountPollingHelper.getLocalStore(account);
        for (RemoteFolder remoteFolder : AccountPollingHelper.getRemoteStore(account).getFolders(forceListAll)) {
            // Local folders are keyed by the server folder's display name. create is called on
            // each one, including folders the device may already have.
            LocalFolder.getFolder(store, remoteFolder.getDisplayName(), true).create();
        }
        // The inbox and Outbox are created even when the server's list leaves them out.
        LocalFolder.getFolder(store, account.getInboxFolderName(), true).create();
        LocalFolder.getFolder(store, Account2.getOutboxFolderName(), true).create();
        return store.getFolders(false);
    }

    /**
     * Sends the messages of the Outbox through the account's SMTP server. A sent message goes to
     * the Sent folder (and is uploaded there), or is deleted if the account has none; one that
     * can't be sent stays, flagged as failed.
     */
    static void sendPendingMessages(long requestId, Account2 account, ConfirmListener listener, boolean show) {
        LocalFolder outbox = null;
        Transport transport = null;
        boolean started = false;
        int sent = 0;
        try {
            LocalStore store = AccountPollingHelper.getLocalStore(account);
            outbox = LocalFolder.getFolder(store, Account2.getOutboxFolderName(), false);
            // A missing Outbox counts as an empty list. The empty branch returns before outbox is
            // dereferenced, so the null case never reaches open.
            List<EventContext> messages = outbox != null ? outbox.getMessages() : Collections.<EventContext>emptyList();
            if (messages.isEmpty()) {
                // With show, listeners get sendPendingMessagesFailed with a null exception and
                // true for "nothing to send". Without show, an empty Outbox is silent.
                if (show) {
                    for (ConfirmListener l : AccountRefresher.listenersOf(listener)) {
                        l.sendPendingMessagesFailed(account, null, true);
                    }
                }
                return;
            }
            outbox.open(Folder.ReadMode.READ_WRITE);
            for (ConfirmListener l : AccountRefresher.listenersOf(listener)) {
                l.sendPendingMessagesStarted(account);
            }
            // started records that listeners heard sendPendingMessagesStarted. The catch only
            // reports failure to them after this point.
            started = true;

            String sentFolderName = account.getSentFolderName();
            LocalFolder sentFolder = null;
            // Both null and "-NONE-" mean the account has no Sent folder. In that case sent
            // messages are flagged DELETED in the Outbox instead of moved.
            if (sentFolderName != null && !"-NONE-".equals(sentFolderName)) {
                sentFolder = LocalFolder.getFolder(store, sentFolderName, true);
                sentFolder.create();
            }

            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(FetchProfile.Item.BODY);
            transport = Transport.getInstance(account);
            Exception lastFailure = null;
            int index = 0;
            for (EventContext message : messages) {
                // Progress is counted from one: with 3 messages the notification goes 1/3, 2/3,
                // 3/3.
                NotificationController.notifySending(account, account.getDescription(), ++index, messages.size());
                try {
                    outbox.fetch(Collections.singletonList(message), fp, null, null);
                    // X_SEND_IN_PROGRESS is set before the transport call. On success it is
                    // cleared together with any X_SEND_FAILED left by an earlier attempt.
                    outbox.setFlags(Collections.singletonList(message), new Flag[] { Flag.X_SEND_IN_PROGRESS }, true);
                    transport.sendMessage((MimeMessage) message);
                    outbox.setFlags(Collections.singletonList(message),
                            new Flag[] { Flag.X_SEND_IN_PROGRESS, Flag.X_SEND_FAILED }, false);
                    sent++;
                } catch (LocalStoreException e) {
                    Logger.error("K-@", "Failed to send message " + message.getUid(), e);
                    outbox.setFlags(Collections.singletonList(message), new Flag[] { Flag.X_SEND_IN_PROGRESS }, false);
                    outbox.setFlags(Collections.singletonList(message), new Flag[] { Flag.X_SEND_FAILED }, true);
                    lastFailure = e;
                    continue;
                }
                // A sent message is moved, marked SEEN, and an APPEND of its uid to the Sent
                // folder is queued for the server.
                if (sentFolder != null) {
                    outbox.moveMessages(Collections.singletonList(message), sentFolder);
                    sentFolder.setFlags(Collections.singletonList(message), new Flag[] { Flag.SEEN }, true);
                    ActionSender.send(requestId, account, new ActionRequest().setAction(ActionRequest.ActionType.APPEND)
                            .setParams(new String[] { sentFolderName, message.getUid() }), false);
                } else {
                    outbox.setFlags(Collections.singletonList(message), new Flag[] { Flag.DELETED }, true);
                }
            }
            // Updated counts go only to the added listeners (listenersOf(null)), not to the
            // request's own listener.
            for (ConfirmListener l : AccountRefresher.listenersOf(null)) {
                l.onMessageCountChanged(account, outbox.getDisplayName(), outbox.getUnreadMessageCount());
                if (sentFolder != null) {
                    l.onMessageCountChanged(account, sentFolderName, sentFolder.getUnreadMessageCount());
                }
            }
            // Processes the queued APPEND actions right away rather than waiting for the next
            // sync.
            if (sentFolder != null) {
                ActionSender.process(account);
            }
            // Rethrowing sends a partial failure to the catch after counts were reported and sent
            // messages moved. For example, if 1 of 3 fails, sent is 2 and notifySent(account, 2)
            // runs there.
            if (lastFailure != null) {
                throw lastFailure;
            }
            // removes the sending notification; tells how many went out
            NotificationController.notifySent(account, sent);
            for (ConfirmListener l : AccountRefresher.listenersOf(listener)) {
                l.sendPendingMessagesCompleted(account);
            }
        } catch (Exception e) {
            AccountRefresher.reportError(account, "Failed to send pending messages", e);
            NotificationController.notifyCertificateError(e, account, false);
            NotificationController.notifySendFailure(account, e);
            if (started) {
                NotificationController.notifySent(account, sent);
                for (ConfirmListener l : AccountRefresher.listenersOf(listener)) {
                    l.sendPendingMessagesFailed(account, e, false);
                }
            }
        } finally {
            // Transport and Outbox are closed on every path; closeQuietly receives a null outbox
            // when the Outbox did not exist.
            if (transport != null) {
                transport.close();
            }
            ActivityHelper.closeQuietly(outbox);
        }
    }
}
