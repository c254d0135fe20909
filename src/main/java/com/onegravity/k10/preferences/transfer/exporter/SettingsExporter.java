/*
 * Exports the app's SharedPreferences as a java.util.Properties file. A key whose part before the
 * first dot is a listed account uuid is exported only if that account was chosen, as "account."
 * plus the full key. Its storeUri and transportUri are decoded, stripped of the password and
 * encoded again. Every other non-null key except the uuid list goes out as "global." plus the key
 * when globals are chosen. Every value is type-tagged by encode, and the file gets a timestamped
 * name in the target directory.
 */
package com.onegravity.k10.preferences.transfer.exporter;

import android.content.SharedPreferences;
import android.net.Uri;

import com.common.android.error.ExportException;
import com.k10.core.transport.Transport;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.preferences.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Writes the settings to a .k10s file: a properties file with the global settings under
 * "global.&lt;key&gt;" and each chosen account's settings under "account.&lt;uuid&gt;.&lt;name&gt;".
 * Each value is "&lt;type&gt;:&lt;value&gt;" (s string, b boolean, i int, l long, f float). The server
 * passwords are left out: an imported account asks for them before it is used.
 */
public class SettingsExporter {

    static final String GLOBAL_PREFIX = "global.";
    static final String ACCOUNT_PREFIX = "account.";

    /**
     * Exports into the given directory; returns the path of the written file.
     */
    public static String export(boolean exportGlobals, Set<String> accountUuids, Uri directory) throws ExportException {
        SharedPreferences storage = Preferences.getInstance().getSharedPreferences();
        Set<String> allUuids = new java.util.HashSet<String>();
        // The stored uuid list tells account keys apart from global keys that happen to contain a
        // dot.
        for (String uuid : storage.getString(Preferences.ACCOUNT_UUIDS, "").split(",")) {
            allUuids.add(uuid);
        }

        Properties out = new Properties();
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // For example, "abc.name" with abc in the list yields uuid "abc". A key with no dot,
            // or starting with a dot, counts as global.
            int dot = key.indexOf('.');
            String uuid = dot > 0 ? key.substring(0, dot) : null;
            if (uuid != null && allUuids.contains(uuid)) {
                // A null set of chosen uuids exports no account settings.
                if (accountUuids != null && accountUuids.contains(uuid)) {
                    String name = key.substring(dot + 1);
                    // Only the password is dropped. The rest of the server URI is kept, so the
                    // import still knows host, user and the other settings.
                    if ("storeUri".equals(name) && value != null) {
                        value = AccountPollingHelper.createUri(AccountPollingHelper.decodeUri((String) value).withPassword(null));
                    } else if ("transportUri".equals(name) && value != null) {
                        value = Transport.createUri(Transport.decodeUri((String) value).withPassword(null));
                    }
                    out.setProperty(ACCOUNT_PREFIX + key, encode(value));
                }
            } else if (exportGlobals && !Preferences.ACCOUNT_UUIDS.equals(key) && value != null) {
                out.setProperty(GLOBAL_PREFIX + key, encode(value));
            }
        }

        // The name is built from local date and time to the second, so exports in different
        // seconds don't overwrite each other.
        String name = "settings_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".k10s";
        File file = new File(directory.getPath(), name);
        OutputStream stream = null;
        try {
            file.getParentFile().mkdirs();
            stream = new FileOutputStream(file);
            out.store(stream, "settings");
        } catch (IOException e) {
            // A failure to create, write or store the file is passed on as ExportException.
            // Failing to close the stream afterwards is ignored.
            throw new ExportException(e.getMessage(), e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file.getAbsolutePath();
    }

    private static String encode(Object value) {
        // Prefixes the value with its type, e.g. true gives "b:true" and 5 gives "i:5". Any type
        // not listed, strings included, is written as "s:" plus its toString().
        String type = value instanceof Boolean ? "b" : value instanceof Integer ? "i"
                : value instanceof Long ? "l" : value instanceof Float ? "f" : "s";
        return type + ":" + value;
    }
}
