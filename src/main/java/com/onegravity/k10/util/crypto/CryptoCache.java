package com.onegravity.k10.util.crypto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Results of decrypting and verifying messages (OpenPGP), kept while the main screen lives so a
 * message shown again is not decrypted again. The main screen clears it when it goes away.
 */
public final class CryptoCache {

    private static final Map<String, Object> RESULTS = new ConcurrentHashMap<String, Object>();

    private CryptoCache() {
    }

    public static void clear() {
        RESULTS.clear();
    }
}
