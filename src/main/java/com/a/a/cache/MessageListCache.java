/*
 * Caches each account's folder list loaded from the local store, keyed by account UUID.
 * getMessages loads a missing list from the database and returns a copy of it. addMessage,
 * updateMessage and removeMessage change a loaded list in place and do nothing when no list is
 * loaded. clearAccount drops the list, so the next getMessages queries again. All map and set
 * access holds the messagesByAccount lock, while the database query runs outside it.
 */
package com.a.a.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Folder;
import com.app.mail.storage.Database;
import com.mail.core.local.LocalFolder;
import com.app.mail.store.FolderColumns;
import com.mail.core.store.LocalStore;
import com.k10.contacts.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Per-account cache of the folder list loaded from the local store.
 */
public final class MessageListCache {

    /**
     * Keyed by account UUID. A missing key means the list is not loaded, so the next getMessages
     * queries the database. A TreeSet needs LocalFolder to be comparable, and it drops folders that
     * compare equal.
     */
    private static final Map<String, TreeSet<LocalFolder>> messagesByAccount = new HashMap<String, TreeSet<LocalFolder>>();

    List<LocalFolder> getMessages(final LocalStore store) {
        String accountUuid = store.getAccountUuid();
        TreeSet<LocalFolder> messages = null;

        synchronized (messagesByAccount) {
            messages = messagesByAccount.get(accountUuid);
        }

        // Not cached: the query runs without the lock, so two threads that both miss load the list
        // twice, and the later put replaces the earlier one.
        if (messages == null) {
            try {
                messages = store.getDatabase().execute(false, new Database.Callback<TreeSet<LocalFolder>>() {
                    @Override
                    public TreeSet<LocalFolder> doWork(SQLiteDatabase db) {
                        TreeSet<LocalFolder> messages = new TreeSet<LocalFolder>();
                        Cursor cursor = null;
                        try {
                            // Each row gives a folder name, read from the column at
                            // FolderColumns.NAME's ordinal. LocalFolder.getFolder with true then
                            // gives the folder, which is opened for appending before it joins the
                            // set.
                            cursor = db.rawQuery(FolderColumns.selectAllQuery(), null);
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(FolderColumns.NAME.ordinal());
                                LocalFolder folder = LocalFolder.getFolder(store, name, true);
                                folder.open(Folder.WriteMode.APPEND);
                                messages.add(folder);
                            }
                        } catch (LocalStoreException e) {
                            // The checked exception is wrapped so it can leave the callback, and
                            // it is unwrapped in the catch below, so callers see the
                            // LocalStoreException.
                            throw new Database.WrappedException(e);
                        } finally {
                            ActivityHelper.closeQuietly(cursor);
                        }

                        return messages;
                    }
                });

                synchronized (messagesByAccount) {
                    messagesByAccount.put(accountUuid, messages);
                }
            } catch (Database.WrappedException e) {
                throw (LocalStoreException) e.getCause();
            }
        }

        // Copying under the lock gives the caller a snapshot in TreeSet order that later add,
        // update or remove calls do not change.
        List<LocalFolder> result = new ArrayList<LocalFolder>();
        synchronized (messagesByAccount) {
            if (messages != null) {
                result.addAll(messages);
            }
        }
        return result;
    }

    public static void addMessage(LocalStore store, LocalFolder message) {
        String accountUuid = store.getAccountUuid();

        synchronized (messagesByAccount) {
            TreeSet<LocalFolder> messages = messagesByAccount.get(accountUuid);
            // When no list is loaded, the folder is not stored here.
            if (messages != null) {
                messages.add(message);
            }
        }
    }

    public static void updateMessage(LocalStore store, long id) {
        // Looked up before the lock is taken; a null result leaves the list unchanged.
        LocalFolder message = LocalFolder.getById(store, id);
        String accountUuid = store.getAccountUuid();

        synchronized (messagesByAccount) {
            TreeSet<LocalFolder> messages = messagesByAccount.get(accountUuid);
            if (messages != null && message != null) {
                // Removing by id first keeps a single entry per id even when the fresh LocalFolder is a
                // different object. If the id was not cached, it is still added. The lock is
                // reentrant, so this nested call does not block.
                removeMessage(store, id);
                messages.add(message);
            }
        }
    }

    public static void removeMessage(LocalStore store, long id) {
        String accountUuid = store.getAccountUuid();

        synchronized (messagesByAccount) {
            TreeSet<LocalFolder> messages = messagesByAccount.get(accountUuid);
            if (messages != null) {
                // Linear scan by id. The break right after remove is needed, because continuing
                // the for-each after changing the TreeSet would throw
                // ConcurrentModificationException. Only the first match is removed.
                for (LocalFolder message : messages) {
                    if (message.getId() == id) {
                        messages.remove(message);
                        break;
                    }
                }
            }
        }
    }

    public static void clearAccount(LocalStore store) {
        String accountUuid = store.getAccountUuid();
        synchronized (messagesByAccount) {
            messagesByAccount.remove(accountUuid);
        }
    }

}
