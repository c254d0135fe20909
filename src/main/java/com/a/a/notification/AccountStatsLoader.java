package com.a.a.notification;

import com.k10.mail.message.LocalStoreException;
import com.mail.core.stats.AccountStats;
import com.mail.core.stats.FolderStats;
import com.a.a.cache.CacheManager;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.LocalStore;
import com.mail.core.task.Task;
import com.mail.core.task.Task.Priority;
import com.mail.core.task.Task.QueueType;
import com.mail.core.task.TaskQueue;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Code for loading Account stats, and caching them.
 */
final class AccountStatsLoader {

    /**
     * Guarded by locking on the set itself. A request stays here until all of its accounts are
     * done.
     */
    private static final Set<PendingStatsRequest> pendingRequests = new HashSet<PendingStatsRequest>();

    /*
     * Request stats for AccountItems. Stats that can't be served right away are computed in a background task.
     *
     * @param items AccountItems to get stats for.
     *        If an Item isAccount(), just stats for that Account are obtained.
     *        Otherwise, stats for all Accounts are obtained.
     *        The same Account could be present twice, under various Items.
     * @param forceRefresh If true, always recompute the stats in the background.
     * @param listener Where to send the stats.
     */
    static void requestAccountStats(List<? extends AccountItem> items, boolean forceRefresh, ConfirmListener listener) {

        // Checked before the items, so a null listener throws even when there are no items.
        if (listener == null) {
            throw new IllegalArgumentException("getAccountStats() needs a listener that isn't null");
        }

        // A null or empty list returns without ever calling the listener.
        if (items == null || items.size() <= 0) {
            return;
        }

        PendingStatsRequest request = new PendingStatsRequest(items, listener, forceRefresh);

        // Registered before processing, so the background task can find the request when an
        // account finishes.
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }

        Set<Account2> accounts = new HashSet<Account2>();
        List<Account2> allAccounts = Preferences.getInstance().getAccounts();

        for (AccountItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.isAccount()) {
                accounts.add((Account2) item);
            } else {
                // A non-account item stands for every account. The set removes duplicates when the
                // same account appears under several items.
                accounts.addAll(allAccounts);
            }
        }

        // Only a request completed on this thread is removed here. Otherwise the background task
        // removes it.
        boolean done = processRequest(request, accounts);
        if (done) {
            synchronized (pendingRequests) {
                pendingRequests.remove(request);
            }
        }
    }

    /*
     * Compute the stats for an Account synchronously, updating the last sync.
     */
    static AccountStats getStats(Account2 account, boolean enabledOnly) {
        // updateSync and forceRefresh are both true, so the last sync is set from the store
        // version.
        return computeStats(account, enabledOnly, true, true);
    }

    static void clearCaches() {
        StatsCache.clear();
    }

    private static final class StatsCache {

        // cache for enabled AccountStats, maps uuid -> enabled AccountStats
        private static ConcurrentHashMap<String, AccountStats> enabledStats = new ConcurrentHashMap<String, AccountStats>();

        // cache for disabled AccountStats, maps uuid -> disabled AccountStats
        private static ConcurrentHashMap<String, AccountStats> disabledStats = new ConcurrentHashMap<String, AccountStats>();

        // per-account enabled AccountStats used to build the aggregate totals, maps account uuid -> enabled AccountStats
        private static ConcurrentHashMap<String, AccountStats> enabledTotals = new ConcurrentHashMap<String, AccountStats>();

        // per-account disabled AccountStats used to build the aggregate totals, maps account uuid -> disabled AccountStats
        private static ConcurrentHashMap<String, AccountStats> disabledTotals = new ConcurrentHashMap<String, AccountStats>();

        /**
         * The aggregate keys (the account list's and the title spinner's rows): getStats fills each
         * of them with the same summed totals.
         */
        private static AccountManager2[] folderTypes = { AccountManager2.getInstance(), AccountManager2.getOverviewAccount(),
                AccountManager2.getUnifiedFlagged() };

        static synchronized void put(Account2 account, AccountStats enabled, AccountStats disabled) {
            String key = account.getUuid();

            // The same stats object goes into the per-item map and the totals map for this
            // account.
            mergeStats(enabledStats, enabled, key);
            mergeStats(disabledStats, disabled, key);
            mergeStats(enabledTotals, enabled, key);
            mergeStats(disabledTotals, disabled, key);
        }

        static synchronized AccountStats getStats(AccountItem item) {
            boolean showEnabled = K10Application.isEnabledStatsDefault();

            AccountStats stats = null;

            // aggregate accounts are a special case
            if (item.isSearchAccount()) {
                /*
                 * Regenerate the cached aggregate stats total for each aggregate folder type every
                 * time this function is called, by summing up the per-account totals.
                 */
                int newEnabledCount, newEnabledTotal, newEnabledSize, newEnabledUnread;
                newEnabledCount = newEnabledTotal = newEnabledSize = newEnabledUnread = 0;
                for (AccountStats ac : enabledTotals.values()) {
                    newEnabledCount += ac.getCount();
                    newEnabledTotal += ac.getTotal();
                    newEnabledSize += ac.getSize();
                    newEnabledUnread += ac.getUnreadCount();
                }
                int newDisabledCount, newDisabledTotal, newDisabledSize, newDisabledUnread;
                newDisabledCount = newDisabledTotal = newDisabledSize = newDisabledUnread = 0;
                for (AccountStats ac : disabledTotals.values()) {
                    newDisabledCount += ac.getCount();
                    newDisabledTotal += ac.getTotal();
                    newDisabledSize += ac.getSize();
                    newDisabledUnread += ac.getUnreadCount();
                }

                // Every aggregate key gets the same sums. For example, two accounts with 3 and 5
                // unread give 8 unread under both keys. Cached entries are changed in place.
                for (AccountManager2 folderType : folderTypes) {
                    String key = folderType.getUuid();

                    AccountStats as = enabledStats.get(key);
                    if (as == null) {
                        as = new AccountStats(true);
                    }

                    as.setCount(newEnabledCount);
                    as.setTotal(newEnabledTotal);
                    as.setSize(newEnabledSize);
                    as.setUnread(newEnabledUnread);
                    enabledStats.put(key, as);

                    AccountStats ds = disabledStats.get(key);
                    if (ds == null) {
                        ds = new AccountStats(false);
                    }

                    ds.setCount(newDisabledCount);
                    ds.setTotal(newDisabledTotal);
                    ds.setSize(newDisabledSize);
                    ds.setUnread(newDisabledUnread);
                    disabledStats.put(key, ds);
                }

                // the current aggregate item always shows the enabled stats
                if (((AccountManager2) item).isUnifiedInbox()) {
                    // Overrides the application default only for the current aggregate.
                    showEnabled = true;
                }
            }

            // Returns null when nothing is cached for the item's uuid.
            if (showEnabled) {
                stats = enabledStats.get(item.getUuid());
            } else {
                stats = disabledStats.get(item.getUuid());
            }
            return stats;
        }

        static synchronized void clear() {
            enabledStats.clear();
            disabledStats.clear();
            enabledTotals.clear();
            disabledTotals.clear();
        }

        private static void mergeStats(ConcurrentHashMap<String, AccountStats> cache, AccountStats newStats, String key) {

            // Keeps a known last sync. For example, a cached value of 1200 and a new value of 0
            // give the new stats 1200.
            AccountStats cachedStats = cache.get(key);

            // If the new stats does not have a registered sync then update
            // it with the cached last-sync.
            if (cachedStats != null && cachedStats.getLastSync() > 0 //
                    && newStats != null && newStats.getLastSync() <= 0) {
                newStats.setLastSync(cachedStats.getLastSync());
            }

            cache.put(key, newStats);
        }
    }

    /*
     * Keeps track of a stats request that is waiting for Accounts to be computed.
     * Each request gets its own PendingStatsRequest instance.
     */
    private static final class PendingStatsRequest {

        /**
         * Kept as passed in, so the same account may appear more than once. The listener gets one
         * stats entry per item.
         */
        private final List<? extends AccountItem> accounts;

        /**
         * Guarded by this request's monitor. Every access goes through synchronized methods or
         * synchronized (request).
         */
        private final Set<Account2> pendingAccounts = new HashSet<Account2>();

        private final boolean forceRefresh;

        private final ConfirmListener listener;

        private PendingStatsRequest(List<? extends AccountItem> accounts, ConfirmListener listener, boolean forceRefresh) {
            this.accounts = accounts;
            this.forceRefresh = forceRefresh;
            this.listener = listener;
        }

        private synchronized void addPending(Account2 account) {
            pendingAccounts.add(account);
        }

        // Remove the Account from the pending list, and send the stats to the listener if all is now ready.
        // Return true if the stats were sent, false otherwise.
        private synchronized boolean onAccountDone(Account2 account) {
            // Called for every waiting request, not only those waiting on this account. Removing
            // an absent account does nothing.
            pendingAccounts.remove(account);
            return tryComplete(false);
        }

        // If no Account is pending, send the cached stats to the listener and return true.
        // Otherwise, return false and do nothing.
        // The flag is handed on to the listener for a single item.
        private synchronized boolean tryComplete(boolean force) {
            boolean done = false;
            if (pendingAccounts.isEmpty()) {
                List<AccountStats> stats = new Vector<AccountStats>();
                for (AccountItem item : accounts) {
                    stats.add(StatsCache.getStats(item));
                }

                // A single item goes to onStatsReady with the flag. Several items go to
                // onAllStatsReady, with stats in the same order as the items.
                if ((accounts.size() == 1) && (stats.size() == 1)) {
                    listener.onStatsReady(accounts.get(0), stats.get(0), force);
                } else {
                    listener.onAllStatsReady(accounts, stats);
                }
                done = true;
            }
            return done;
        }
    }

    /*
     * Serve the request from valid stats where possible; otherwise queue a task that computes the
     * pending Accounts' stats. Returns true if the request was completed right away.
     */
    private static boolean processRequest(final PendingStatsRequest request, final Set<? extends Account2> accounts) {
        // Loop through all accounts and record those whose stats are scheduled for an update
        for (Account2 account : accounts) {
            // A forced refresh skips the synchronous computation and leaves every account to the
            // background task.
            if (request.forceRefresh) {
                request.addPending(account);
            } else {
                // updateSync is false here, so no last sync is written on the caller's thread.
                AccountStats allStats = computeStats(account, true, request.forceRefresh, false);
                AccountStats unreadStats = computeStats(account, false, request.forceRefresh, false);
                // Missing or invalid stats of either kind send the account to the background task.
                if (allStats == null || unreadStats == null || !allStats.isValid() || !unreadStats.isValid()) {
                    request.addPending(account);
                } else {
                    // Cache the stats on the same thread as the caller of this function
                    StatsCache.put(account, allStats, unreadStats);
                }
            }
        }

        // true marks a request completed on the caller's thread. Completions from the background
        // task pass false.
        boolean done = request.tryComplete(true);
        if (done) {
            return true;
        }

        // Copy the pending accounts so the background task works on a stable set.
        final Set<Account2> pending;
        // Locked on the request because addPending and onAccountDone synchronize on it.
        synchronized (request) {
            pending = new HashSet<Account2>(request.pendingAccounts);
        }

        final String taskName = AccountRefresher
                .buildTaskName("Get Account Stats", null, null, new Object[] { request.forceRefresh });
        TaskQueue.submit(new Task<Object>(AccountRefresher.instance, taskName, QueueType.DATABASE_READ, Priority.NORMAL,
                false) {

            @Override
            public Object execute() {
                for (Account2 account : pending) {
                    boolean forceRefresh = request.forceRefresh;

                    // updateSync is true here, so a forced refresh also records the store version
                    // as the last sync.
                    AccountStats allStats = computeStats(account, true, forceRefresh, true);
                    AccountStats unreadStats = computeStats(account, false, forceRefresh, true);

                    StatsCache.put(account, allStats, unreadStats);

                    // Check whether all update requests are satisfied, if so remove stats request from wait list
                    synchronized (pendingRequests) {
                        for (Iterator<PendingStatsRequest> iter = pendingRequests.iterator(); iter.hasNext();) {
                            PendingStatsRequest pendingRequest = iter.next();
                            if (pendingRequest.onAccountDone(account)) {
                                // Completed requests are dropped so they are not notified again.
                                iter.remove();
                            }
                        }
                    }
                }

                return null;
            }
        });

        // we're not done yet
        return false;
    }

    /*
     * Compute stats for an Account synchronously.
     * Returns null if the Account is unavailable or its store can't be read.
     */
    private static AccountStats computeStats(Account2 account, boolean enabledOnly, boolean forceRefresh, boolean updateSync) {
        // Declared outside the try because the last-sync step below reads it.
        LocalStore store;
        AccountStats result;
        try {
            // An unavailable account yields null. Callers treat that as not ready.
            if (!account.isAvailable()) {
                return null;
            }

            store = AccountPollingHelper.getLocalStore(account);

            result = new AccountStats(enabledOnly);

            Account2 writableAccount = store.getAccount();

            if (enabledOnly) {
                // Enabled stats cover the inbox only.
                LocalFolder inbox = LocalFolder.getFolder(store, writableAccount.getInboxFolderName(), updateSync);
                FolderStats folderStats = null;
                if (inbox != null) {
                    folderStats = CacheManager.getStats(store, inbox.getId(), updateSync);
                }

                result.addFolderStats(folderStats);
                // A missing inbox or missing inbox stats reset the result to empty.
                if (folderStats == null) {
                    result.clear();
                }
            } else {
                // Folders are skipped by name. The inbox name comes from Account2 itself, not from
                // the account.
                List<String> ignores = new ArrayList<String>();
                ignores.add(writableAccount.getDraftsFolderName());
                ignores.add(writableAccount.getInboxFolderName());
                ignores.add(writableAccount.getSentFolderName());
                ignores.add(writableAccount.getTrashFolderName());
                ignores.add(writableAccount.getSpamFolderName());
                ignores.add(writableAccount.getOutboxFolderName());

                for (LocalFolder folder : store.getFolders(true)) {
                    if (!ignores.contains(folder.getDisplayName())) {
                        FolderStats folderStats = CacheManager.getStats(store, folder.getId(), updateSync);
                        result.addFolderStats(folderStats);
                        if (folderStats == null) {
                            result.clear();
                        }
                    }
                }
            }
        } catch (LocalStoreException e) {
            return null;
        }

        // Only update the last sync on refresh.
        if (updateSync && forceRefresh) {
            try {
                result.setLastSync(store.getVersion());
            } catch (LocalStoreException e) {
                // Any last sync already in the result is kept, and the result is still returned.
                return result;
            }
        }

        return result;
    }
}
