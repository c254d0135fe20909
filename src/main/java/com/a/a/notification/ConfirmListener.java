package com.a.a.notification;

import com.k10.mail.message.Folder;
import com.mail.core.local.EventContext;
import com.mail.core.stats.AccountStats;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.util.List;

/**
 * Hears what the mail controller ({@link AccountRefresher}) does. Listeners added with
 * {@link AccountRefresher#addListener} hear of every account; a listener passed with a request
 * hears of that request. Every callback does nothing here: subclasses override the ones they need.
 * Callbacks come on the controller's threads.
 */
public class ConfirmListener {

    // the folder being synchronized, or the sending in progress; null when idle
    private String status;

    /**
     * The operation in progress as a subtitle, or idle when there is none.
     */
    public String getSubtitle(String idle) {
        String current = status;
        return current != null ? current : idle;
    }

    private void setStatus(String status) {
        this.status = status;
        onStatusChanged();
    }

    /**
     * The operation in progress (see {@link #getSubtitle}) changed.
     */
    public void onStatusChanged() {
    }

    /**
     * An account was activated (or deactivated).
     */
    public void onAccountActivated(Account2 account, boolean active) {
    }

    // ----- checking mail (one account, or null for all of them) -----

    public void onSyncStarted(Account2 account) {
    }

    public void onSyncFailed(Account2 account, String message) {
    }

    public void onSyncFinished(Account2 account) {
    }

    // ----- synchronizing one folder with the server -----

    public void synchronizeMailboxStarted(Account2 account, String folder) {
        setStatus(K10Application.getResourceString(R.string.status_syncing_fmt, folder));
    }

    /**
     * @param total the number of messages of the folder on the server
     * @param newMessages the number of messages new to the device
     */
    public void synchronizeMailboxFinished(Account2 account, String folder, int total, int newMessages) {
        setStatus(null);
    }

    public void synchronizeMailboxFailed(Account2 account, String folder, String message) {
        setStatus(null);
    }

    // ----- listing the folders of an account -----

    public void listFoldersStarted(Account2 account) {
    }

    public void listFolders(Account2 account, List<? extends Folder> folders) {
    }

    public void listFoldersFailed(Account2 account, String message) {
    }

    /**
     * @param refreshed true if the list was read from the server
     */
    public void listFoldersFinished(Account2 account, boolean refreshed) {
    }

    // ----- sending the messages of the Outbox -----

    public void sendPendingMessagesStarted(Account2 account) {
        setStatus(K10Application.getResourceString(R.string.status_sending));
    }

    public void sendPendingMessagesCompleted(Account2 account) {
        setStatus(null);
    }

    /**
     * @param show true if the user asked to send and there was nothing to send (exception null)
     */
    public void sendPendingMessagesFailed(Account2 account, Exception exception, boolean show) {
        setStatus(null);
    }

    // ----- changes of messages, folders and the store -----

    /**
     * The messages of a folder changed (flags, moves, deletes, new mail).
     */
    public void onMessageCountChanged(Account2 account, String folder, int count) {
    }

    public void onMessageMoved(Account2 account, String folder, String uid, EventContext message) {
    }

    public void onEmptied(Account2 account) {
    }

    /**
     * The local store was compacted, cleared or made anew.
     */
    public void onDatabaseChanged(Account2 account, long oldVersion, long newVersion) {
    }

    public void onAccountSetup(Account2 account, boolean firstAccount) {
    }

    // ----- statistics -----

    public void onStatsReady(AccountItem item, AccountStats stats, boolean force) {
    }

    /**
     * @param stats in the order of the items
     */
    public void onAllStatsReady(List<? extends AccountItem> items, List<AccountStats> stats) {
    }

    // ----- answers to one request -----

    /**
     * The moves or copies asked for go ahead, for that many messages.
     */
    public void onConfirmed(int count) {
    }

    /**
     * Nothing was moved or copied: a message is on the device only.
     */
    public void onSkipped() {
    }

    /**
     * The message asked for was fetched from the server and stored (success), or it could not be
     * (message null).
     */
    public void onConfirm(Account2 account, String folderName, String uid, EventContext message, boolean success) {
    }
}
