package com.mail.core.settings;

import android.provider.Settings;

/**
 * An account's notification settings: whether a notification shows in the notification bar, the
 * ringtone, the vibration (pattern and number of repeats) and the LED.
 */
public class NotificationOptions {

    /**
     * The vibration patterns the settings offer, by index: pairs of vibrate and pause time in
     * milliseconds.
     */
    private static final long[][] VIBRATION_PATTERNS = {
            {300, 200},     // 0: default
            {100, 200},     // 1: short
            {100, 500},     // 2: short, long pause
            {200, 200},     // 3: medium
            {300, 400},     // 4: medium, long pause
            {500, 500},     // 5: long
    };

    private boolean showNotification = true;

    private boolean ringEnabled = true;

    private String ringtone = Settings.System.DEFAULT_NOTIFICATION_URI.toString();

    private boolean vibrateEnabled = false;

    private int vibratePattern = 0;

    private int vibrateTimes = 5;

    private boolean ledEnabled = true;

    /**
     * Builds the pattern handed to the Vibrator: a start delay of 0, then the pattern's vibrate
     * time, and its pause and vibrate time once more for every further repeat. For example pattern
     * 0 twice gives {0, 300, 200, 300}. An unknown pattern index uses pattern 0, and fewer than one
     * repeat counts as one.
     */
    public static long[] getVibrationPattern(int pattern, int times) {
        long[] selected = pattern >= 0 && pattern < VIBRATION_PATTERNS.length
                ? VIBRATION_PATTERNS[pattern] : VIBRATION_PATTERNS[0];
        int repeats = Math.max(1, times);
        long[] result = new long[repeats * 2];
        for (int i = 0; i < repeats; i++) {
            result[2 * i] = i == 0 ? 0 : selected[1];
            result[2 * i + 1] = selected[0];
        }
        return result;
    }

    /**
     * Whether the account's notifications show in the notification bar.
     */
    /**
     * Whether the account's notifications show in the notification bar.
     */
    public synchronized boolean isShowNotification() {
        return showNotification;
    }

    public synchronized void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public synchronized boolean isRingEnabled() {
        return ringEnabled;
    }

    public synchronized void setRingEnabled(boolean ringEnabled) {
        this.ringEnabled = ringEnabled;
    }

    /**
     * The ringtone's URI as a string; null plays no sound.
     */
    public synchronized String getRingtone() {
        return ringtone;
    }

    public synchronized void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public synchronized boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public synchronized void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    /**
     * Index of the vibration pattern, see {@link #getVibrationPattern(int, int)}.
     */
    public synchronized int getVibratePattern() {
        return vibratePattern;
    }

    public synchronized void setVibratePattern(int vibratePattern) {
        this.vibratePattern = vibratePattern;
    }

    /**
     * How many times the vibration pattern plays.
     */
    public synchronized int getVibrateTimes() {
        return vibrateTimes;
    }

    public synchronized void setVibrateTimes(int vibrateTimes) {
        this.vibrateTimes = vibrateTimes;
    }

    public synchronized boolean isLedEnabled() {
        return ledEnabled;
    }

    public synchronized void setLedEnabled(boolean ledEnabled) {
        this.ledEnabled = ledEnabled;
    }
}
