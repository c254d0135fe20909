package com.onegravity.k10.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The account store. It keeps the accounts in the app's SharedPreferences: the ordered list of
 * account uuids (key "accountUuids", comma separated), the uuid of the default account (key
 * "defaultAccountUuid") and the settings of each account (written by Account2.save()). The
 * accounts are loaded on first use and kept in memory.
 */
public class Preferences {

    /**
     * The key of the comma separated, ordered list of account uuids.
     */
    public static final String ACCOUNT_UUIDS = "accountUuids";

    private static final String DEFAULT_ACCOUNT_UUID = "defaultAccountUuid";

    private static Preferences instance;

    private final SharedPreferences storage;

    /**
     * The accounts in list order; null until loaded.
     */
    private List<Account2> accounts;

    /**
     * Set when the stored account list changed elsewhere; the next access reloads it.
     */
    private boolean accountsChanged;

    private Preferences(Context context) {
        storage = context.getSharedPreferences("K10", Context.MODE_PRIVATE);
    }

    /**
     * Sets up the account store of the starting application.
     */
    public static synchronized void init(Context context) {
        instance = new Preferences(context);
    }

    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences(K10Application.getAppContext());
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return storage;
    }

    /**
     * Loads the account list from the SharedPreferences. Without force, accounts already in memory
     * are kept as they are and only the list (its members and order) is read again; with force,
     * every account is read again from its stored settings.
     */
    public synchronized void load(boolean force) {
        List<Account2> loaded = new ArrayList<Account2>();
        for (String uuid : TextUtils.split(storage.getString(ACCOUNT_UUIDS, ""), ",")) {
            Account2 account = force ? null : find(uuid);
            loaded.add(account != null ? account : new Account2(uuid));
        }
        accounts = loaded;
        accountsChanged = false;
    }

    private Account2 find(String uuid) {
        if (accounts != null) {
            for (Account2 account : accounts) {
                if (account.getUuid().equals(uuid)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * All accounts in list order.
     */
    public synchronized List<Account2> getAccounts() {
        if (accounts == null || accountsChanged) {
            load(false);
        }
        return new ArrayList<Account2>(accounts);
    }

    /**
     * The accounts whose storage is available.
     */
    public synchronized List<Account2> getAvailableAccounts() {
        List<Account2> available = new ArrayList<Account2>();
        for (Account2 account : getAccounts()) {
            if (account.isAvailable()) {
                available.add(account);
            }
        }
        return available;
    }

    /**
     * The account with this uuid, null if there is none.
     */
    public static Account2 getAccount(String uuid) {
        Preferences preferences = getInstance();
        synchronized (preferences) {
            preferences.getAccounts();
            return uuid == null ? null : preferences.find(uuid);
        }
    }

    /**
     * The default account; when none is set, or it no longer exists, the first account becomes
     * the default. Null without accounts.
     */
    public synchronized Account2 getDefaultAccount() {
        List<Account2> all = getAccounts();
        Account2 account = find(storage.getString(DEFAULT_ACCOUNT_UUID, ""));
        if (account == null && !all.isEmpty()) {
            account = all.get(0);
            setDefaultAccount(account);
        }
        return account;
    }

    public synchronized void setDefaultAccount(Account2 account) {
        storage.edit().putString(DEFAULT_ACCOUNT_UUID, account.getUuid()).commit();
    }

    /**
     * A new account with default settings. It is in the account list from now on, and stored
     * once it is saved.
     */
    public synchronized Account2 newAccount() {
        getAccounts();
        Account2 account = new Account2();
        accounts.add(account);
        return account;
    }

    /**
     * Stores the account and makes it the default account.
     */
    public synchronized void saveAccount(Account2 account) {
        account.save();
        setDefaultAccount(account);
    }

    /**
     * Removes the account and all its stored settings; the default account moves to the first
     * account left.
     */
    public synchronized void deleteAccount(Account2 account) {
        getAccounts();
        accounts.remove(account);
        List<String> uuids = new ArrayList<String>();
        for (Account2 other : accounts) {
            uuids.add(other.getUuid());
        }
        SharedPreferences.Editor editor = storage.edit();
        for (String key : storage.getAll().keySet()) {
            if (key.startsWith(account.getUuid() + ".")) {
                editor.remove(key);
            }
        }
        editor.putString(ACCOUNT_UUIDS, TextUtils.join(",", uuids));
        if (account.getUuid().equals(storage.getString(DEFAULT_ACCOUNT_UUID, null))) {
            editor.remove(DEFAULT_ACCOUNT_UUID);
        }
        editor.commit();
    }

    public synchronized boolean hasAccounts() {
        return !getAccounts().isEmpty();
    }

    /**
     * The first setup is done once there is an available account that needs no activation.
     */
    public synchronized boolean isSetupDone() {
        for (Account2 account : getAvailableAccounts()) {
            if (!account.needsActivation()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the stored account list as changed (accounts added, removed or moved elsewhere), so
     * the next access reads it again.
     */
    public synchronized void setAccountsChanged(boolean changed) {
        accountsChanged = changed;
    }
}
