/*
 * Runs background mail checking as an Android service. The static entry points start it with an
 * action, and onStartCommand hands each action to a background task that runs handle. Depending on
 * the action, handle checks mail and re-arms the single wake-up alarm at the shortest account
 * interval, only reschedules, or restarts one IDLE thread per pushed folder. A caller's wake lock
 * reaches the task through a static id map and is released when the task ends. The static pushers
 * map is shared by the task threads and onDestroy, and the service stops itself after a task only
 * while that map is empty, so it stays alive as long as push threads run.
 */
package com.onegravity.k10.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.a.a.notification.AccountRefresher;
import com.k10.contacts.Logger;
import com.k10.core.mail.ServerConfig;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.RemoteStore;
import com.mail.core.task.Task;
import com.mail.core.task.Task.Priority;
import com.mail.core.task.Task.QueueType;
import com.mail.core.task.TaskQueue;
import com.melbeno.WakeLocks.WakeLock;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;

import org.eclipse.angus.mail.iap.ProtocolException;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.protocol.IMAPProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.event.MessageCountAdapter;
import jakarta.mail.event.MessageCountEvent;

/**
 * Checks mail in the background: an alarm wakes the service at the shortest check interval of the
 * accounts to check them, and the folders set to push are watched (IMAP IDLE) for new mail. All of
 * it runs only while the global background setting allows it (always, never, or with the system's
 * auto-sync).
 */
public class MailService extends Service {

    private static final String ACTION_CHECK_MAIL = "com.onegravity.k10.service.MailService.CHECK_MAIL";
    private static final String ACTION_RESET = "com.onegravity.k10.service.MailService.RESET";
    private static final String ACTION_RESCHEDULE_POLL = "com.onegravity.k10.service.MailService.RESCHEDULE_POLL";
    private static final String ACTION_RESTART_PUSHERS = "com.onegravity.k10.service.MailService.RESTART_PUSHERS";

    private static final String EXTRA_WAKE_LOCK_ID = "com.onegravity.k10.service.MailService.wakeLockId";

    /** A broken push connection is tried again after this long. */
    private static final long PUSH_RETRY_MILLIS = 60 * 1000L;

    /**
     * A WakeLock object cannot travel inside an Intent, so reset stores it here under a fresh id
     * and puts only the id in the intent. The id starts at 1, so the default 0 that getIntExtra
     * returns for a missing extra never matches an entry.
     */
    private static final AtomicInteger wakeLockIds = new AtomicInteger();
    private static final Map<Integer, WakeLock> wakeLocks = new ConcurrentHashMap<Integer, WakeLock>();

    /**
     * Push threads keyed by account UUID. An account only gets an entry once at least one of its
     * folders has a pusher.
     */
    private static final Map<String, List<Pusher>> pushers = new ConcurrentHashMap<String, List<Pusher>>();

    /**
     * Schedules the checks anew and restarts push, e.g. after the background setting changed.
     *
     * @param wakeLock released once that is done (may be null)
     */
    public static void reset(Context context, WakeLock wakeLock) {
        Intent intent = new Intent(context, MailService.class).setAction(ACTION_RESET);
        if (wakeLock != null) {
            int id = wakeLockIds.incrementAndGet();
            wakeLocks.put(id, wakeLock);
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
        }
        context.startService(intent);
    }

    /**
     * Schedules the next check anew, e.g. after an account's check interval changed.
     */
    public static void reschedulePoll(Context context) {
        context.startService(new Intent(context, MailService.class).setAction(ACTION_RESCHEDULE_POLL));
    }

    /**
     * Watches the folders that are set to push anew.
     */
    public static void restartPushers(Context context) {
        context.startService(new Intent(context, MailService.class).setAction(ACTION_RESTART_PUSHERS));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The system restarts a sticky service with a null intent. That case, and an intent
        // without an action, is treated as a reset, which reschedules the checks and restarts
        // push.
        final String action = intent != null && intent.getAction() != null ? intent.getAction() : ACTION_RESET;
        // The entry is removed rather than read, so the map does not grow with each reset call.
        final WakeLock wakeLock = intent != null && intent.hasExtra(EXTRA_WAKE_LOCK_ID)
                ? wakeLocks.remove(intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0)) : null;
        // onStartCommand returns at once, and the work runs later on the task queue's REMOTE
        // queue.
        TaskQueue.submit(new Task<Object>(AccountRefresher.instance, "MailService " + action + " " + startId,
                QueueType.REMOTE, Priority.BACKGROUND_HIGH, false) {
            @Override
            public Object execute() {
                try {
                    handle(action);
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                    if (pushers.isEmpty()) {
                        // stopSelf(startId) has no effect if a newer start request has arrived
                        // since, so a later task decides whether the service stops.
                        stopSelf(startId);
                    }
                }
                return null;
            }
        });
        // If the process is killed, Android recreates the service and calls this with a null
        // intent, which leads to a reset.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopPushers();
        super.onDestroy();
    }

    private void handle(String action) {
        boolean enabled = isBackgroundAllowed();
        Logger.info("K-@", "MailService " + action + (enabled ? "" : " (background sync off)"));
        // The alarm fires only once, so every check has to arm the next one. With background sync
        // off, reschedule only cancels the pending alarm.
        if (ACTION_CHECK_MAIL.equals(action)) {
            if (enabled) {
                AccountRefresher.checkMail(AccountRefresher.instance, null, false, true, null);
            }
            reschedule(enabled);
        } else if (ACTION_RESCHEDULE_POLL.equals(action)) {
            reschedule(enabled);
        } else if (ACTION_RESTART_PUSHERS.equals(action)) {
            restartPushers(enabled);
        } else {
            reschedule(enabled);
            restartPushers(enabled);
        }
    }

    private static boolean isBackgroundAllowed() {
        switch (K10Application.getBackgroundOps()) {
            case NEVER:
                return false;
            case ALWAYS:
                return true;
            default:
                // Any other setting follows the system's global auto-sync switch.
                return ContentResolver.getMasterSyncAutomatically();
        }
    }

    /**
     * Sets the alarm for the next check at the shortest check interval of the accounts, or
     * cancels it if no account is checked periodically.
     */
    private void reschedule(boolean enabled) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, MailService.class).setAction(ACTION_CHECK_MAIL);
        // The same intent and request code 0 give back the same PendingIntent, so cancel removes
        // an alarm that an earlier call set.
        PendingIntent pi = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pi);

        // -1 means that no account is checked periodically. For available accounts with intervals
        // 15, 0 and 5, the loop skips the 0 and ends with 5.
        int shortest = -1;
        for (Account2 account : Preferences.getInstance().getAccounts()) {
            int minutes = account.getAutomaticCheckIntervalMinutes();
            if (account.isAvailable() && minutes > 0 && (shortest == -1 || minutes < shortest)) {
                shortest = minutes;
            }
        }
        if (!enabled || shortest == -1) {
            Logger.info("K-@", "No mail check scheduled");
            return;
        }
        // The int product of shortest and 60 is widened by 1000L, so the result is computed in
        // long. For example, 5 minutes gives 300000 ms.
        long next = System.currentTimeMillis() + shortest * 60 * 1000L;
        // RTC_WAKEUP wakes the device from sleep when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, next, pi);
        Logger.info("K-@", "Next mail check in " + shortest + " minutes");
    }

    private static void restartPushers(boolean enabled) {
        // Stops the old pushers first in every case, so turning background sync off also ends
        // push.
        stopPushers();
        if (!enabled) {
            return;
        }
        for (Account2 account : Preferences.getInstance().getAccounts()) {
            if (!account.isAvailable() || !account.isPushEnabled()) {
                continue;
            }
            try {
                RemoteStore remoteStore = AccountPollingHelper.getRemoteStore(account);
                if (!remoteStore.isPushCapable()) {
                    continue;
                }
                List<Pusher> list = new ArrayList<Pusher>();
                for (LocalFolder folder : AccountPollingHelper.getLocalStore(account).getFolders(false)) {
                    // Caps the folders pushed per account. With a maximum of 2, the third
                    // qualifying folder ends the loop, and with a maximum of 0, no folder is
                    // pushed.
                    if (list.size() >= account.getMaxPushFolders()) {
                        break;
                    }
                    if (!AccountRefresher.isExcluded(account.getFolderPushMode(), folder.getPushMode())
                            && !AccountRefresher.isExcluded(account.getFolderDisplayMode(), folder.getDisplayClass())
                            // a folder of the device only (like the Outbox) has nothing to push
                            && remoteStore.getFolder(folder.getDisplayName()).exists()) {
                        Pusher pusher = new Pusher(account, folder.getDisplayName());
                        list.add(pusher);
                        pusher.start();
                        // Putting the same list again is harmless, and it registers the account
                        // only after its first pusher has started.
                        pushers.put(account.getUuid(), list);
                    }
                }
            } catch (Exception e) {
                // A failure for one account is logged and does not stop the other accounts from
                // being set up.
                Logger.error("K-@", "Couldn't start push for " + account.getDescription(), e);
            }
        }
    }

    private static void stopPushers() {
        for (List<Pusher> list : pushers.values()) {
            for (Pusher pusher : list) {
                // shutdown does not wait for the thread to end, so an old thread can still be
                // closing while new pushers start.
                pusher.shutdown();
            }
        }
        pushers.clear();
    }

    /**
     * Keeps an IMAP connection of its own in IDLE on one folder and checks the account when new
     * messages come.
     */
    private static final class Pusher extends Thread {

        private final Account2 account;
        private final String folderName;
        /**
         * These fields are volatile because shutdown, the renewal timer and the thread's own loop
         * read and write them from different threads.
         */
        private volatile boolean running = true;
        private volatile Store store;
        private volatile Timer renewal;

        Pusher(Account2 account, String folderName) {
            super("Pusher " + account.getDescription() + ":" + folderName);
            this.account = account;
            this.folderName = folderName;
            // As a daemon, the thread never keeps the process's JVM alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            // The outer loop reconnects after each failure until shutdown clears running.
            while (running) {
                try {
                    // The store URI is decoded again on each connect, so a reconnect uses the
                    // account's current settings.
                    ServerConfig config = ServerConfig.decode(account.getStoreUri(), true);
                    Session session = config.createSession(account, true);
                    // the connection waits in IDLE as long as the server lets it
                    session.getProperties().remove("mail." + config.getProtocol() + ".timeout");
                    store = session.getStore(config.getProtocol());
                    store.connect(config.host, config.port, config.username, config.password);
                    final IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
                    folder.open(jakarta.mail.Folder.READ_ONLY);
                    // Runs when the server reports new messages in the open folder, and then
                    // checks mail for this account only.
                    folder.addMessageCountListener(new MessageCountAdapter() {
                        @Override
                        public void messagesAdded(MessageCountEvent e) {
                            AccountRefresher.checkMail(AccountRefresher.instance, account, true, true, null);
                        }
                    });
                    // Picks up mail that arrived while the connection was down.
                    if (account.isPushPollOnConnect()) {
                        AccountRefresher.checkMail(AccountRefresher.instance, account, true, true, null);
                    }
                    // the IDLE is renewed every idle refresh period: a NOOP ends it and the loop
                    // starts it again
                    long period = account.getIdleRefreshMinutes() * 60 * 1000L;
                    // Each connection gets its own daemon timer, and close cancels it before the
                    // next attempt.
                    renewal = new Timer(getName() + " IDLE refresh", true);
                    renewal.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                folder.doCommand(new IMAPFolder.ProtocolCommand() {
                                    @Override
                                    public Object doCommand(IMAPProtocol protocol) throws ProtocolException {
                                        protocol.noop();
                                        return null;
                                    }
                                });
                            } catch (MessagingException e) {
                                Logger.warn("K-@", "IDLE refresh of " + getName() + " failed", e);
                            }
                        }
                    }, period, period);
                    while (running) {
                        // idle() returns once IDLE ends, and the loop enters it again.
                        folder.idle();
                    }
                } catch (Exception e) {
                    // After shutdown, the error from the closed store is expected, so the thread
                    // neither logs it nor waits.
                    if (running) {
                        Logger.warn("K-@", "Push connection of " + getName() + " broke", e);
                        try {
                            Thread.sleep(PUSH_RETRY_MILLIS);
                        } catch (InterruptedException ie) {
                            // An interrupt from shutdown ends the thread instead of waiting out
                            // the retry.
                            return;
                        }
                    }
                } finally {
                    // Cancels the timer and closes the store after each attempt, so a reconnect
                    // never leaves the old connection open.
                    close();
                }
            }
        }

        void shutdown() {
            // The order matters. Clearing the flag first makes the loops and the catch block see
            // the shutdown, closing the store breaks the blocking idle(), and the interrupt cuts
            // short a retry sleep.
            running = false;
            close();
            interrupt();
        }

        private void close() {
            // Local copies of the volatile fields keep the null check and the use on the same
            // object.
            Timer t = renewal;
            if (t != null) {
                t.cancel();
            }
            Store s = store;
            if (s != null) {
                try {
                    // Errors while closing are ignored because the connection is being dropped
                    // anyway.
                    s.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
