/*
 * Merges many timed wake lock requests into one shared Android partial wake lock. acquire stores
 * an absolute expiry for each wrapper id and release removes it. Both then call updateMasterLock,
 * which drops expiries that have passed. It then either releases the platform lock or re-acquires
 * it with a timeout that reaches the latest expiry, and at least six minutes from now. All static
 * state is guarded by one monitor, and ensureWakeLock must run before the platform lock is used.
 */
package com.melbeno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.k10.contacts.Logger;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.K10Application;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * This is the class managing the underlying Android WakeLock.
 * 
 *
 */

@SuppressLint("UseSparseArrays")
final class MasterWakeLock {

    /**
     * Single monitor guarding every static field; the public entry points and helpers all
     * synchronize on it.
     */
    private static final Object lock = new Object();
    private static PowerManager powerManager;
    private static android.os.PowerManager.WakeLock wakeLock;
    
    // wake lock statistics
    private static long masterAcquiredAt = 0;
    /**
     * Absolute time the current master hold ends; Long.MIN_VALUE means not held, so any pending
     * expiry is later than it and forces an acquire.
     */
    private static long masterExpiry = Long.MIN_VALUE;
    /**
     * Milliseconds the master lock has been held in total, added to on each release.
     */
    private static long masterHeldTotal = 0;
    
    /**
     * Wrapper id to absolute expiry in milliseconds; a second acquire for the same id overwrites
     * the earlier expiry.
     */
    private static Map<Integer, Long> timeoutsById = new HashMap<Integer, Long>();
    private static long masterLastExpiry = Long.MIN_VALUE;
    private static long masterTotalHeldTime = 0;
    private static Map<String, Long> tagExpiries = new TreeMap<String, Long>();
    private static Map<Integer, String> tagNames = new HashMap<Integer, String>();
    private static Map<Integer, Long> tagAcquiredAt = new HashMap<Integer, Long>();


    /**
     * The relative timeout becomes absolute, e.g. timeout 30000 at now 1000 stores 31000; a
     * timeout near Long.MAX_VALUE wraps negative and is pruned as expired on the next update.
     */
    static void acquire(WakeLocks.WakeLock wl, long timeout) {
        ensureWakeLock();
        synchronized (lock) {
            long now = System.currentTimeMillis();
            int id = wl.getId();
            timeout += now;
            timeoutsById.put(id, timeout);    
        }
        
        // Called outside the block; updateMasterLock takes the same monitor itself.
        updateMasterLock();
    }

    /**
     * Removing an id never shortens a running hold: if other ids remain, the master keeps its
     * existing expiry; only an empty map releases it.
     */
    static void release(WakeLocks.WakeLock wl) {
        ensureWakeLock();
        synchronized (lock) {
            long now = System.currentTimeMillis();
            int id = wl.getId();
            timeoutsById.remove(id);
        }
        
        updateMasterLock();
    }
    
    private static void ensureWakeLock() {
        synchronized (lock) {
            if (powerManager == null) {
                powerManager = (PowerManager) K10Application.getAppContext().getSystemService(
                        Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "K-@ Mail WakeLock");
                // Not reference counted, so one release() undoes any number of acquire() calls,
                // which updateMasterLock relies on when it replaces a shorter hold.
                wakeLock.setReferenceCounted(false);
            }
        }
    }
    
    @SuppressLint("Wakelock")
    private static void updateMasterLock() {
        synchronized (lock) {
            long now = System.currentTimeMillis();
            
            // Remove expired entries as well as find the latest timeout
            Iterator<Long> it = timeoutsById.values().iterator();
            long latest = Long.MIN_VALUE;
            while (it.hasNext()) {
                Long timeout = it.next();
                if (timeout < now) {
                    it.remove();
                } else {
                    latest = Math.max(latest, timeout);
                }
            }
            
            // Long.MIN_VALUE survives only when every entry was expired or the map was empty.
            if (latest == Long.MIN_VALUE) {
                // Release master lock if no wake lock is pending.
                releaseMasterLock(now);
                
            } else {
                // Only re-acquire if a timeout later than the current expiry exists
                if (latest > masterExpiry) {
                    // Releasing first adds the time held so far to the total and clears
                    // masterExpiry before the longer hold starts.
                    releaseMasterLock(now);
                    
                    // Hold the master wake lock until the latest timeout, but at least six minutes (360s).
                    masterExpiry = Math.max(latest, 360000 + now);
                    
                    // Acquire the master Wake lock
                    long timeout = masterExpiry - now;
                    // Example: at now 0 with latest 60000, masterExpiry = max(60000, 360000) =
                    // 360000; a later update at now 100000 with latest 500000 exceeds that, so
                    // expiry becomes 500000 and the timeout 400000.
                    Logger.info("K-@WL", "** Acquiring master wake lock, " + "timeout = " + StringUtils.formatDuration(timeout));                    
                    masterAcquiredAt = now;
                    wakeLock.acquire(timeout);
                }
            }
        }
    }
    
    /**
     * Does nothing unless the platform lock is still held, so a lock that already ran out on its
     * own adds no held time.
     */
    private static void releaseMasterLock(long now) {
        synchronized (lock) {
            if (wakeLock.isHeld()) {
                Logger.info("K-@WL", "** Releasing master wake lock after " + StringUtils.formatDuration(now - masterAcquiredAt));
                wakeLock.release();
                masterHeldTotal += now - masterAcquiredAt;
                // Reset so the next update with any pending expiry acquires again.
                masterExpiry = Long.MIN_VALUE;
            }
        }
    }
}
