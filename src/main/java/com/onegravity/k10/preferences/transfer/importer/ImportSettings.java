package com.onegravity.k10.preferences.transfer.importer;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Reads the .k10s files SettingsExporter writes (see there for the format) and imports the
 * global settings and the chosen accounts. An imported account gets a new uuid if its own is taken,
 * a new description if its own is taken, and waits for its passwords (needsActivation).
 */
public class ImportSettings {

    private static final String GLOBAL_PREFIX = "global.";
    private static final String ACCOUNT_PREFIX = "account.";

    public static class ImportAccount implements Serializable {
        public final String id;
        public final String name;

        public ImportAccount(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class ImportContents implements Serializable {
        public final boolean globalSettings;
        public final List<ImportAccount> accounts;

        public ImportContents(boolean globalSettings, List<ImportAccount> accounts) {
            this.globalSettings = globalSettings;
            this.accounts = accounts;
        }
    }

    public static class ImportResultEntry implements Serializable {
        public final ImportAccount original;
        public final ImportAccount imported;

        public ImportResultEntry(ImportAccount original, ImportAccount imported) {
            this.original = original;
            this.imported = imported;
        }
    }

    public static class ImportResults implements Serializable {
        public final boolean globalSettings;
        public final List<ImportResultEntry> importedAccounts;

        public ImportResults(boolean globalSettings, List<ImportResultEntry> importedAccounts) {
            this.globalSettings = globalSettings;
            this.importedAccounts = importedAccounts;
        }
    }

    /**
     * What the file holds: whether it has global settings, and its accounts (uuid, description).
     * A file that holds neither is not a settings file (IOException).
     */
    public static ImportContents readContents(InputStream inputStream) throws IOException {
        Properties file = read(inputStream);
        boolean global = false;
        List<ImportAccount> accounts = new ArrayList<ImportAccount>();
        for (Map.Entry<String, Map<String, String>> account : accounts(file).entrySet()) {
            accounts.add(new ImportAccount(account.getKey(), value(account.getValue().get("description"))));
        }
        for (String key : file.stringPropertyNames()) {
            global |= key.startsWith(GLOBAL_PREFIX);
        }
        if (!global && accounts.isEmpty()) {
            throw new IOException("no settings in the file");
        }
        return new ImportContents(global, accounts);
    }

    /**
     * Imports the global settings (if includeGlobal) and the accounts with the given uuids (all of
     * them when no selection was made).
     */
    public static ImportResults importFrom(InputStream inputStream, boolean includeGlobal, List<String> accountUuids,
                                           boolean selectionLoaded) throws IOException {
        Properties file = read(inputStream);
        Preferences prefs = Preferences.getInstance();
        SharedPreferences storage = prefs.getSharedPreferences();
        SharedPreferences.Editor editor = storage.edit();

        boolean global = false;
        if (includeGlobal) {
            for (String key : file.stringPropertyNames()) {
                if (key.startsWith(GLOBAL_PREFIX)) {
                    put(editor, key.substring(GLOBAL_PREFIX.length()), file.getProperty(key));
                    global = true;
                }
            }
        }

        List<String> uuids = new ArrayList<String>();
        String stored = storage.getString(Preferences.ACCOUNT_UUIDS, "");
        for (String uuid : TextUtils.split(stored, ",")) {
            uuids.add(uuid);
        }
        List<String> descriptions = new ArrayList<String>();
        for (Account2 account : prefs.getAccounts()) {
            descriptions.add(account.getDescription());
        }

        List<ImportResultEntry> imported = new ArrayList<ImportResultEntry>();
        for (Map.Entry<String, Map<String, String>> account : accounts(file).entrySet()) {
            String uuid = account.getKey();
            if (selectionLoaded && (accountUuids == null || !accountUuids.contains(uuid))) {
                continue;
            }
            String description = value(account.getValue().get("description"));
            String newUuid = uuids.contains(uuid) ? UUID.randomUUID().toString() : uuid;
            String newDescription = description;
            for (int i = 2; newDescription != null && descriptions.contains(newDescription); i++) {
                newDescription = description + " (" + i + ")";
            }
            for (Map.Entry<String, String> setting : account.getValue().entrySet()) {
                put(editor, newUuid + "." + setting.getKey(), setting.getValue());
            }
            editor.putString(newUuid + ".description", newDescription);
            // the passwords were not exported
            editor.putBoolean(newUuid + ".pending", true);
            uuids.add(newUuid);
            descriptions.add(newDescription);
            imported.add(new ImportResultEntry(new ImportAccount(uuid, description), new ImportAccount(newUuid, newDescription)));
        }
        editor.putString(Preferences.ACCOUNT_UUIDS, TextUtils.join(",", uuids));
        editor.commit();

        if (global) {
            K10Application.loadGlobalSettings(storage);
        }
        prefs.setAccountsChanged(true);
        return new ImportResults(global, imported);
    }

    private static Properties read(InputStream inputStream) throws IOException {
        Properties file = new Properties();
        file.load(inputStream);
        return file;
    }

    /**
     * The file's accounts: uuid -> (setting name -> encoded value), in the order of the uuids.
     */
    private static Map<String, Map<String, String>> accounts(Properties file) {
        Map<String, Map<String, String>> accounts = new LinkedHashMap<String, Map<String, String>>();
        for (String key : new java.util.TreeSet<String>(file.stringPropertyNames())) {
            if (key.startsWith(ACCOUNT_PREFIX)) {
                String rest = key.substring(ACCOUNT_PREFIX.length());
                int dot = rest.indexOf('.');
                if (dot > 0) {
                    String uuid = rest.substring(0, dot);
                    if (!accounts.containsKey(uuid)) {
                        accounts.put(uuid, new LinkedHashMap<String, String>());
                    }
                    accounts.get(uuid).put(rest.substring(dot + 1), file.getProperty(key));
                }
            }
        }
        return accounts;
    }

    private static String value(String encoded) {
        return encoded == null || encoded.length() < 2 ? null : encoded.substring(2);
    }

    private static void put(SharedPreferences.Editor editor, String key, String encoded) {
        String value = value(encoded);
        if (value == null) {
            return;
        }
        switch (encoded.charAt(0)) {
            case 'b':
                editor.putBoolean(key, Boolean.parseBoolean(value));
                break;
            case 'i':
                editor.putInt(key, Integer.parseInt(value));
                break;
            case 'l':
                editor.putLong(key, Long.parseLong(value));
                break;
            case 'f':
                editor.putFloat(key, Float.parseFloat(value));
                break;
            default:
                editor.putString(key, value);
        }
    }
}
