/*
 * Hands out tagged wake lock wrappers, each with a process-unique id. Each wrapper keeps its own
 * reference count and held flag under its own monitor. Only state changes reach MasterWakeLock,
 * which tracks expiries by id: the first acquire and the last release, or every call once counting
 * is disabled. With counting on, calling release more often than acquire throws.
 */
package com.melbeno;

import com.k10.contacts.Logger;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.K10Application;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps the platform wake lock. Every {@link WakeLock} registers its timeout with the single,
 * static master wake lock (see {@link MasterWakeLock}), which is held until the latest of
 * these timeouts has passed.
 */

public final class WakeLocks {
         
    /**
     * Ids start at 0 and serve as the key under which MasterWakeLock stores each wrapper's expiry.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    public static WakeLock newWakeLock(String tag) {
        WakeLock wakeLock = new WakeLock(tag);
        return wakeLock;
    }

    private static Timer mTimer = null;

    public static final class WakeLock {

        private final String mTag;
        private final int mId;

        private int mRefCount;
        private boolean mRefCounted = true;
        private boolean mHeld;

        /**
         * Stay -1 until the first registration; read only by the debug log in release, which skips
         * the duration while it is -1.
         */
        private volatile long mAcquiredAt = -1;
        private volatile long mTimeout = -1;

        WakeLock(String tag) {
            mTag = tag;
            mId = idCounter.getAndIncrement();
        }

        /**
         * Calls release() once; with counting on this frees the master entry only if exactly one
         * reference remains.
         */
        @Override
        protected final void finalize() {
            synchronized (this) {
                if (mHeld) {
                    Logger.warn("K-@", "Finalizing while still held: " + this);
                    release();
                }
            }

        }

        final int getId() {
            return mId;
        }

        /**
         * After this call every acquire() and release() acts on its own, without counting references.
         */
        public final void disableRefCounting() {
            synchronized (this) {
                mRefCounted = false;
            }
        }

        public final void acquire(long timeout) {
            synchronized (this) {
                // Counted mode registers only on the 0 to 1 transition, so acquire(10000) twice
                // gives count 2 and one 10 s registration; uncounted mode re-registers each call,
                // replacing the expiry.
                if (!mRefCounted || mRefCount++ == 0) {
                    if (K10Application.DEBUG) {
                        Logger.info("K-@WL", "Acquiring: " + this + ", " + "timeout = " + StringUtils.formatDuration(timeout)); 
                    }
                    
                    MasterWakeLock.acquire(this, timeout);
                    mAcquiredAt = System.currentTimeMillis();
                    mTimeout = timeout;

                    mHeld = true;
                }
            }

        }

        public final void release() {
            synchronized (this) {
                // Counted mode decrements on every call and frees the master entry only when the
                // count reaches zero while held; uncounted mode frees on any call while held.
                if ((!mRefCounted || --mRefCount == 0) && mHeld) {
                    if (K10Application.DEBUG) {
                        String duration = (mAcquiredAt != -1 ? (", after " + StringUtils.formatDuration(System.currentTimeMillis() - mAcquiredAt)) : "");
                        Logger.info("K-@WL", "Releasing: " + this + ", " + "timeout = " + StringUtils.formatDuration(mTimeout) + duration);
                    }

                    MasterWakeLock.release(this);
                    mHeld = false;
                }
                // Only counted mode can get here, since short-circuiting leaves the count
                // untouched when counting is off.
                if (mRefCount < 0) {
                    throw new RuntimeException("WakeLock under-locked: " + toString());
                }
            }
        }

        @Override
        public final String toString() {
            synchronized (this) {
                return "K10WakeLock {" + mTag + ", id = " + mId + ", " + "held = "
                        + mHeld + ", refCount = " + mRefCount + "}";
            }
        }
    }
}
