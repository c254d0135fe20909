package com.a.a.notification;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.a.a.cache.CacheManager;
import com.a.a.cache.FolderStatsCache;
import com.k10.contacts.Logger;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Flag;
import com.k10.mail.message.Folder;
import com.k10.mail.message.Folder.FolderClass;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.mime.MessageBuilder;
import com.mail.core.stats.AccountStats;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.LocalStore;
import com.mail.core.store.RemoteFolder;
import com.mail.core.task.Task;
import com.mail.core.task.Task.Priority;
import com.mail.core.task.Task.QueueType;
import com.mail.core.task.TaskQueue;
import com.melbeno.WakeLocks;
import com.melbeno.WakeLocks.WakeLock;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Account2.FolderMode;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.provider.K10ContentProvider;
import com.onegravity.k10.provider.events.EventThrottle;
import com.onegravity.k10.service.MailService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The mail controller: every action on the mail of the accounts (checking mail, listing folders,
 * flags, moves, deletes, sending, statistics, the store itself) goes through here. The work runs
 * as {@link Task}s on {@link TaskQueue}; what happens is told to the {@link ConfirmListener}s, those
 * added with {@link #addListener} and the one passed with a request. The request id (a fragment's
 * id, or {@link #instance}) lets {@link #cancel(long)} drop the work still waiting.
 */
public final class AccountRefresher {

    /**
     * The request id of work that nobody cancels.
     */
    public static final long instance = -1L;

    /**
     * A check holds the device awake for at most this long.
     */
    private static final long CHECK_MAIL_WAKE_LOCK_TIMEOUT = 10 * 60 * 1000L;

    private static final Set<ConfirmListener> listeners = new CopyOnWriteArraySet<ConfirmListener>();

    static {
        // the cached counts of a folder are dropped once its messages changed
        listeners.add(new ConfirmListener() {
            @Override
            public void onMessageCountChanged(Account2 account, String folder, int count) {
                try {
                    LocalStore store = AccountPollingHelper.getLocalStore(account);
                    LocalFolder localFolder = LocalFolder.getFolder(store, folder, false);
                    if (localFolder != null) {
                        FolderStatsCache.removeStats(store, localFolder.getId());
                    }
                } catch (LocalStoreException e) {
                    Logger.warn("K-@", "Couldn't drop the counts of folder " + folder, e);
                }
                // the observers of the account's messages (widgets, lists), then the widgets,
                // badge, DashClock, notifications and the unread broadcast
                Context context = K10Application.getAppContext();
                Uri messages = Uri.withAppendedPath(K10ContentProvider.getContentUri(), "account/" + account.getUuid() + "/messages");
                context.getContentResolver().notifyChange(messages, null);
                context.getContentResolver().notifyChange(Uri.withAppendedPath(messages, "threaded"), null);
                EventThrottle.dispatchForAccountAndKey(context, account, folder);
            }

            @Override
            public void onEmptied(Account2 account) {
                dropCachedStats(account);
                EventThrottle.dispatchForAccount(K10Application.getAppContext(), account);
            }

            @Override
            public void onDatabaseChanged(Account2 account, long oldVersion, long newVersion) {
                dropCachedStats(account);
            }
        });
    }

    private AccountRefresher() {
    }

    /**
     * Gets the messages of a group of messages of one account and folder.
     */
    public interface MessageListener {
        void onMessages(Account2 account, Folder folder, List<EventContext> messages);
    }

    // ----- listeners -----

    public static void addListener(ConfirmListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(ConfirmListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return the listeners added, and the given one if not null
     */
    static Set<ConfirmListener> listenersOf(ConfirmListener listener) {
        Set<ConfirmListener> result = new LinkedHashSet<ConfirmListener>(listeners);
        if (listener != null) {
            result.add(listener);
        }
        return result;
    }

    /**
     * Hands the messages to the listener grouped by account and folder, in the order they come.
     */
    static void runWithListener(List<EventContext> messages, MessageListener listener) {
        Map<String, List<EventContext>> groups = new LinkedHashMap<String, List<EventContext>>();
        Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
        for (EventContext message : messages) {
            Folder folder = message.getFolder();
            String key = folder.getAccount().getUuid() + ":" + folder.getDisplayName();
            List<EventContext> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<EventContext>();
                groups.put(key, group);
                folders.put(key, folder);
            }
            group.add(message);
        }
        for (Map.Entry<String, List<EventContext>> entry : groups.entrySet()) {
            Folder folder = folders.get(entry.getKey());
            listener.onMessages(folder.getAccount(), folder, entry.getValue());
        }
    }

    /**
     * The name of a task: equal names mean the same work, so a task that allows grouping is not
     * queued twice.
     */
    static String buildTaskName(String tag, ConfirmListener listener, Object... args) {
        StringBuilder name = new StringBuilder(tag);
        if (listener != null) {
            name.append(" (").append(Integer.toHexString(System.identityHashCode(listener))).append(')');
        }
        for (Object arg : args) {
            name.append(':');
            if (arg instanceof Account2) {
                name.append(((Account2) arg).getUuid());
            } else if (arg instanceof Object[]) {
                name.append(Arrays.deepToString((Object[]) arg));
            } else {
                name.append(arg);
            }
        }
        return name.toString();
    }

    // ----- errors -----

    static void reportError(Account2 account, String subject, Exception e) {
        String message = subject != null ? subject : getErrorMessage(e);
        Logger.error("K-@", (account != null ? account.getDescription() + ": " : "") + message, e);
    }

    /**
     * @return the message of the innermost cause, or its class name if it has none
     */
    static String getErrorMessage(Exception e) {
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        String message = cause.getMessage();
        return message != null && message.length() > 0 ? message : cause.getClass().getSimpleName();
    }

    // ----- checking mail and folders -----

    /**
     * Synchronizes the folders of the account, or of every account if account is null.
     *
     * @param force check even if the account's check interval turns periodic checks off
     * @param useManualWakeLock hold the device awake while checking
     */
    public static void checkMail(long requestId, Account2 account, boolean force, boolean useManualWakeLock,
            ConfirmListener listener) {
        WakeLock wakeLock = null;
        if (useManualWakeLock) {
            wakeLock = WakeLocks.newWakeLock("AccountRefresher checkMail");
            wakeLock.acquire(CHECK_MAIL_WAKE_LOCK_TIMEOUT);
        }
        String name = buildTaskName("Check Mail", listener, account, force);
        TaskQueue.submit(new MailCheckTask(requestId, name, QueueType.REMOTE,
                force ? Priority.FOREGROUND_LOW : Priority.BACKGROUND_LOW, listener, account, requestId, force, wakeLock));
    }

    /**
     * True if folders of that class are left out by the account's mode.
     */
    public static boolean isExcluded(FolderMode mode, FolderClass folderClass) {
        return mode == FolderMode.NONE
                || (mode == FolderMode.FIRST_CLASS && folderClass != FolderClass.FIRST_CLASS)
                || (mode == FolderMode.FIRST_AND_SECOND_CLASS && folderClass != FolderClass.FIRST_CLASS
                        && folderClass != FolderClass.SECOND_CLASS)
                || (mode == FolderMode.NOT_SECOND_CLASS && folderClass == FolderClass.SECOND_CLASS);
    }

    /**
     * Tells the listener the folders of the account: those on the device, or (refreshRemote, or
     * none on the device yet) the server's list, which the device's list is brought up to.
     *
     * @param forceListAll list all folders of the server, not only the subscribed ones
     */
    public static void listFolders(final long requestId, final Account2 account, final boolean refreshRemote,
            final ConfirmListener listener, final Priority priority, final boolean forceListAll) {
        String name = buildTaskName("List Folders", listener, account, refreshRemote, forceListAll);
        TaskQueue.submit(new Task<Object>(requestId, name, QueueType.DATABASE_READ, priority, true) {
            @Override
            public Object execute() {
                for (ConfirmListener l : listenersOf(listener)) {
                    l.listFoldersStarted(account);
                }
                List<LocalFolder> folders = null;
                try {
                    folders = AccountPollingHelper.getLocalStore(account).getFolders(false);
                } catch (LocalStoreException e) {
                    listFoldersFailed(account, listener, e);
                    return null;
                }
                if (refreshRemote || folders.isEmpty()) {
                    refreshFolders(requestId, account, listener, priority, forceListAll);
                } else {
                    for (ConfirmListener l : listenersOf(listener)) {
                        l.listFolders(account, folders);
                        l.listFoldersFinished(account, false);
                    }
                }
                return null;
            }
        });
    }

    private static void refreshFolders(long requestId, final Account2 account, final ConfirmListener listener,
            Priority priority, final boolean forceListAll) {
        String name = buildTaskName("Refresh Folders", listener, account, forceListAll);
        TaskQueue.submit(new Task<Object>(requestId, name, QueueType.REMOTE, priority, true) {
            @Override
            public Object execute() {
                try {
                    List<LocalFolder> folders = AccountSyncer.refreshFolders(account, forceListAll);
                    for (ConfirmListener l : listenersOf(listener)) {
                        l.listFolders(account, folders);
                        l.listFoldersFinished(account, true);
                    }
                } catch (LocalStoreException e) {
                    listFoldersFailed(account, listener, e);
                }
                return null;
            }
        });
    }

    private static void listFoldersFailed(Account2 account, ConfirmListener listener, LocalStoreException e) {
        reportError(account, null, e);
        for (ConfirmListener l : listenersOf(listener)) {
            l.listFoldersFailed(account, getErrorMessage(e));
        }
    }

    /**
     * Drops the work of that request that is still waiting.
     */
    public static void cancel(long requestId) {
        TaskQueue.cancel(requestId);
    }

    // ----- statistics -----

    /**
     * Gets the stats of the item (an account or an aggregate) to the listener's onStatsReady.
     *
     * @param force compute them anew rather than use what is at hand
     */
    public static void refreshAccount(AccountItem item, boolean force, ConfirmListener listener) {
        AccountStatsLoader.requestAccountStats(Collections.singletonList(item), force, listener);
    }

    /**
     * Gets the stats of the items to the listener's onAllStatsReady (onStatsReady for one item).
     */
    public static void refreshAccountList(List<? extends AccountItem> items, boolean force, ConfirmListener listener) {
        // without a listener of its own, the stats go to the listeners added
        AccountStatsLoader.requestAccountStats(items, force, listener != null ? listener : new ConfirmListener() {
            @Override
            public void onStatsReady(AccountItem item, AccountStats stats, boolean force) {
                for (ConfirmListener l : listenersOf(null)) l.onStatsReady(item, stats, force);
            }

            @Override
            public void onAllStatsReady(List<? extends AccountItem> items, List<AccountStats> stats) {
                for (ConfirmListener l : listenersOf(null)) l.onAllStatsReady(items, stats);
            }
        });
    }

    /**
     * True if messages of the account can be moved, on the device and on the server.
     */
    public static boolean isEnabled(Account2 account) {
        return MessageMover.canMove(account);
    }

    // ----- flags, deleting -----

    public static void setFlags(long requestId, Map<Account2, List<Long>> messageIds, Flag flag, boolean set,
            boolean useUids) {
        FlagSync.setFlagsForMap(requestId, messageIds, flag, set, useUids);
    }

    /**
     * Moves (or copies) the messages with these ids to the folder of the account, on the device
     * and then on the server; the listener hears onConfirmed(count), or onSkipped if one of them
     * is not on the server yet.
     */
    public static void moveMessages(long requestId, Account2 account, List<Long> messageIds, String destFolder,
            boolean isCopy, ConfirmListener listener) {
        String name = buildTaskName(isCopy ? "Copy Messages" : "Move Messages", listener, account, messageIds, destFolder);
        TaskQueue.submit(new MoveMessagesTask(requestId, name, QueueType.DATABASE_READ_WRITE, Priority.NORMAL, null,
                requestId, account, messageIds, false, listener, destFolder, isCopy));
    }

    /**
     * Moves the messages with these ids to the archive folder of the account, on the device and
     * then on the server, each marked read first if markRead (the settings' mark read when
     * archived).
     */
    public static void archiveMessages(final long requestId, final Account2 account, final List<Long> messageIds,
            final String archiveFolder, final boolean markRead) {
        String name = buildTaskName("Archive Messages", null, account, messageIds, archiveFolder);
        TaskQueue.submit(new Task<Object>(requestId, name, QueueType.DATABASE_READ, Priority.NORMAL, true) {
            @Override
            public Object execute() {
                try {
                    for (EventContext message : AccountPollingHelper.getLocalStore(account).getMessagesByIds(messageIds, false)) {
                        String folder = message.getFolder().getRemoteName();
                        String moveName = buildTaskName("Archive Message", null, account, folder, message.getUid(), archiveFolder);
                        TaskQueue.submit(new ArchiveMessageTask(requestId, moveName, QueueType.DATABASE_READ_WRITE, Priority.NORMAL,
                                markRead, requestId, account, message, folder, Collections.singletonList(message), archiveFolder));
                    }
                } catch (LocalStoreException e) {
                    reportError(account, "Couldn't archive messages", e);
                }
                return null;
            }
        });
    }

    public static void markAllMessagesRead(long requestId, Account2 account, String folderName) {
        String name = buildTaskName("Mark All Read", null, account, folderName);
        TaskQueue.submit(new MarkAllSeenTask(requestId, name, QueueType.DATABASE_READ_WRITE, Priority.NORMAL,
                account, folderName, requestId));
    }

    /**
     * Deletes the messages: to the trash, or flagged deleted in the trash, as the account's delete
     * policy says.
     *
     * @param markAsRead mark them read first
     * @param useUids the ids are uids
     */
    public static void deleteMessages(long requestId, Account2 account, List<Long> messageIds, boolean markAsRead,
            boolean useUids, Priority priority) {
        MessageOperations.deleteMessages(requestId, account, messageIds, markAsRead, useUids, priority);
    }

    /**
     * Fetches the messages from the server's folder, whole (BODY) or their headers (ENVELOPE), and
     * stores them in the folder on the device with the flag that tells how far they are downloaded.
     */
    public static void storeMessages(RemoteFolder remoteFolder, LocalFolder localFolder, List<Message> messages,
            FetchProfile.Item item, Flag downloaded) throws LocalStoreException {
        FetchProfile fp = new FetchProfile();
        fp.add(item);
        remoteFolder.fetch(messages, fp, null, null);
        for (Message message : messages) {
            message.setFlag(downloaded, true);
        }
        localFolder.appendMessages(messages);
    }

    /**
     * Downloads the whole message from the server into the folder on the device, on the caller's
     * thread; the listener then hears onConfirm with the stored message (null if it could not be
     * fetched).
     */
    public static void fetchMessage(long requestId, Account2 account, String folderName, String uid,
            ConfirmListener listener) {
        EventContext stored = null;
        RemoteFolder remoteFolder = null;
        try {
            LocalFolder localFolder = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), folderName, true);
            remoteFolder = AccountPollingHelper.getRemoteStore(account).getFolder(folderName);
            remoteFolder.open(Folder.ReadMode.READ_ONLY);
            Message message = remoteFolder.getMessageByUid(uid);
            if (message != null) {
                localFolder.open(Folder.ReadMode.READ_WRITE);
                storeMessages(remoteFolder, localFolder, Collections.singletonList(message),
                        FetchProfile.Item.BODY, Flag.X_DOWNLOADED_FULL);
                stored = localFolder.getMessageByUid(uid);
            }
        } catch (LocalStoreException e) {
            reportError(account, "Couldn't fetch message " + uid, e);
        } finally {
            if (remoteFolder != null) {
                remoteFolder.close();
            }
        }
        if (listener != null) {
            listener.onConfirm(account, folderName, uid, stored, stored != null);
        }
    }

    /**
     * The flags of the messages are about to change on the device: the counts at hand are no
     * longer right.
     */
    static void notifyFlagsChanged(Account2 account, List<Long> messageIds, Flag flag, boolean set, boolean useUids) {
        dropCachedStats(account);
    }

    /**
     * The messages are about to be deleted: the counts at hand are no longer right.
     */
    static void markPending(Account2 account, List<Long> messageIds) {
        dropCachedStats(account);
    }

    public static void emptyTrash(long requestId, Account2 account) {
        MessageOperations.emptyTrash(requestId, account);
    }

    // ----- sending -----

    /**
     * Puts the message into the Outbox and sends the Outbox.
     */
    public static void sendMessage(final long requestId, final Account2 account, final MessageBuilder message) {
        String name = buildTaskName("Send Message", null, account, UUID.randomUUID());
        TaskQueue.submit(new Task<Object>(requestId, name, QueueType.DATABASE_READ_WRITE, Priority.FOREGROUND_HIGH, false) {
            @Override
            public Object execute() {
                try {
                    LocalStore store = AccountPollingHelper.getLocalStore(account);
                    LocalFolder outbox = LocalFolder.getFolder(store, Account2.getOutboxFolderName(), true);
                    outbox.create();
                    message.setUid("K10LOCAL:" + UUID.randomUUID());
                    message.setFlag(Flag.SEEN, true);
                    message.setFlag(Flag.X_DOWNLOADED_FULL, true);
                    outbox.appendMessages(Collections.singletonList(message));
                    for (ConfirmListener l : listenersOf(null)) {
                        l.onMessageCountChanged(account, outbox.getDisplayName(), outbox.getUnreadMessageCount());
                    }
                } catch (LocalStoreException e) {
                    reportError(account, "Couldn't put the message into the Outbox", e);
                    return null;
                }
                sendPendingMessages(requestId, account, null, false);
                return null;
            }
        });
    }

    /**
     * Sends the messages of the account's Outbox.
     *
     * @param show tell the listener (sendPendingMessagesFailed) if there is nothing to send
     */
    public static void sendPendingMessages(final long requestId, final Account2 account, final ConfirmListener listener,
            final boolean show) {
        String name = buildTaskName("Send Pending Messages", listener, account, show);
        TaskQueue.submit(new Task<Object>(requestId, name, QueueType.REMOTE, Priority.FOREGROUND_HIGH, true) {
            @Override
            public Object execute() {
                AccountSyncer.sendPendingMessages(requestId, account, listener, show);
                return null;
            }
        });
    }

    /**
     * Deletes the messages waiting in the account's Outbox.
     */
    public static void clearPendingMessages(final Account2 account) {
        String name = buildTaskName("Clear Pending Messages", null, account);
        TaskQueue.submit(new Task<Object>(instance, name, QueueType.DATABASE_READ_WRITE, Priority.NORMAL, true) {
            @Override
            public Object execute() {
                try {
                    LocalFolder outbox = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account),
                            Account2.getOutboxFolderName(), false);
                    if (outbox != null) {
                        outbox.clearAllMessages();
                        for (ConfirmListener l : listenersOf(null)) {
                            l.onMessageCountChanged(account, outbox.getDisplayName(), 0);
                        }
                    }
                    cancelNotification(NotificationType.SEND_FAILED.requestCode(account));
                } catch (LocalStoreException e) {
                    reportError(account, "Couldn't clear the Outbox", e);
                }
                return null;
            }
        });
    }

    // ----- the store -----

    public static void compactAccount(long requestId, Account2 account, ConfirmListener listener) {
        AccountCompactor.compactAccount(requestId, account, listener);
    }

    /**
     * Deletes the messages of the account from the device; the folders stay.
     */
    public static void clearAccount(long requestId, Account2 account, ConfirmListener listener) {
        String name = buildTaskName("Clear Account", listener, account);
        TaskQueue.submit(new ClearAccountTask(requestId, name, QueueType.DATABASE_READ_WRITE, Priority.BACKGROUND_HIGH,
                account, listener));
    }

    /**
     * Deletes the account's store on the device; it is made anew, empty.
     */
    public static void recreateAccount(long requestId, Account2 account, ConfirmListener listener) {
        String name = buildTaskName("Recreate Account", listener, account);
        TaskQueue.submit(new RecreateAccountTask(requestId, name, QueueType.DATABASE_READ_WRITE,
                Priority.BACKGROUND_HIGH, account, listener));
    }

    /**
     * Activates a pending account (one imported without its passwords) once its passwords are
     * set: it is saved as set up and the listeners hear of it.
     */
    public static AsyncTask<Object, Object, Object> setupAccount(Activity activity, Account2 account,
            ConfirmListener listener) {
        return new AccountSetupTask(account, listener, activity).execute();
    }

    /**
     * Removes the account from the device: its messages, its settings and its notifications.
     * The listeners hear of it as a deactivated account.
     */
    public static void deleteAccount(Context context, Account2 account, ConfirmListener listener) {
        try {
            AccountPollingHelper.getLocalStore(account).recreate();
        } catch (LocalStoreException e) {
            Logger.warn("K-@", "Couldn't delete the messages of " + account.getDescription(), e);
        }
        AccountPollingHelper.removeStores(account);
        cancelNotifications(account);
        cancelFailureNotifications(account);
        Preferences.getInstance().deleteAccount(account);
        MailService.reset(context, null);
        for (ConfirmListener l : listenersOf(listener)) {
            l.onAccountActivated(account, false);
        }
    }

    /**
     * The messages of the account are gone from the device: forgets what is cached of them and
     * their notification.
     */
    public static void clearMessages(Account2 account) {
        try {
            CacheManager.clearAccount(AccountPollingHelper.getLocalStore(account));
        } catch (LocalStoreException e) {
            Logger.warn("K-@", "Couldn't clear the caches of " + account.getDescription(), e);
        }
        AccountStatsLoader.clearCaches();
        cancelNotifications(account);
    }

    /**
     * Brings the account's folders on the device back to the server's list.
     */
    public static void resetAccount(Account2 account) {
        listFolders(instance, account, true, null, Priority.BACKGROUND_HIGH, false);
    }

    // ----- notifications -----

    /**
     * Removes the new-mail notification of the account.
     */
    public static void cancelNotifications(Account2 account) {
        NotificationController.cancelNewMail(account);
    }

    /**
     * Shows the new-mail notification of the account again (if one is showing) with what is
     * unread now.
     */
    public static void updateNotification(Account2 account) {
        NotificationController.renotify(account);
    }

    /**
     * Removes the notifications of failed sending and fetching of the account.
     */
    public static void cancelFailureNotifications(Account2 account) {
        NotificationController.cancelSendFailure(account);
        NotificationController.cancelFetchFailure(account);
    }

    /**
     * Removes the notification of a certificate error on the incoming (or outgoing) server.
     */
    public static void refresh(Account2 account, boolean incoming) {
        NotificationController.cancelCertificateError(account, incoming);
    }

    /**
     * Removes the notification posted with that request code.
     */
    public static void cancelNotification(int requestCode) {
        NotificationController.cancelNotification(requestCode);
    }

    private static void dropCachedStats(Account2 account) {
        try {
            FolderStatsCache.clearAccount(AccountPollingHelper.getLocalStore(account));
        } catch (LocalStoreException e) {
            Logger.warn("K-@", "Couldn't drop the counts of " + account.getDescription(), e);
        }
    }
}
