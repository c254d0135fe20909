/*
 * Keeps changes made on the device in a pending_actions table of the account's local store, and
 * later replays them against the remote store. send stores a request as its action name plus a
 * JSON array of its parameters, and flush queues process as a task. process reads every row in id
 * order, hands each request through execute to the method for its type, and deletes the row once
 * the request is done or refused. A connection problem stops the run and leaves that row, and
 * every later one, in the table. moveOrCopy and append can rename local messages through changeUid
 * to the uid the server gave them.
 */
package com.a.a.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.mail.storage.Database;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.k10.core.mail.AuthenticationException;
import com.k10.core.mail.CertificateValidationException;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Flag;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.LocalStore;
import com.mail.core.store.RemoteFolder;
import com.mail.core.store.RemoteStore;
import com.mail.core.task.Task;
import com.mail.core.task.Task.Priority;
import com.mail.core.task.Task.QueueType;
import com.mail.core.task.TaskQueue;
import com.onegravity.k10.Account2;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Carries changes made on the device to the server. Each {@link ActionRequest} is kept in the
 * account's store until the server has it, so nothing is lost while the server can't be reached;
 * they are carried out in the order they came. An action that fails for the connection stays (with
 * the ones after it) for the next try; one the server refuses is dropped.
 */
final class ActionSender {

    /**
     * Uids with this prefix belong to messages that exist only on the device, so they are never
     * looked up on the server.
     */
    private static final String LOCAL_UID_PREFIX = "K10LOCAL:";

    /**
     * This runs before every insert and every read, so the table exists whenever either is first
     * used for an account.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS pending_actions (id INTEGER PRIMARY KEY, action TEXT, params TEXT)";

    private ActionSender() {
    }

    /**
     * Keeps the request for the server.
     *
     * @param flush carry out the account's waiting requests now
     */
    static void send(long requestId, Account2 account, ActionRequest request, boolean flush) {
        try {
            final ContentValues values = new ContentValues();
            values.put("action", request.getAction().name());
            // Params are stored as one JSON array string, and process rebuilds them element by
            // element. For example {"INBOX","true","SEEN","12"} is stored as
            // ["INBOX","true","SEEN","12"].
            values.put("params", new JSONArray(Arrays.asList(request.getParams())).toString());
            AccountPollingHelper.getLocalStore(account).getDatabase().execute(true, new Database.Callback<Void>() {
                @Override
                public Void doWork(SQLiteDatabase db) {
                    db.execSQL(CREATE_TABLE);
                    db.insertOrThrow("pending_actions", null, values);
                    return null;
                }
            });
        } catch (LocalStoreException e) {
            // A request that can't be stored is reported and dropped, and no flush follows.
            AccountRefresher.reportError(account, "Couldn't keep " + request + " for the server", e);
            return;
        }
        if (flush) {
            flush(requestId, account);
        }
    }

    /**
     * Carries out the account's waiting requests in the background.
     */
    static void flush(long requestId, final Account2 account) {
        String name = AccountRefresher.buildTaskName("Process Pending Actions", null, account);
        TaskQueue.submit(new Task<Object>(requestId, name, QueueType.REMOTE, Priority.BACKGROUND_HIGH, true) {
            @Override
            public Object execute() {
                process(account);
                return null;
            }
        });
    }

    /**
     * Carries out the account's waiting requests, in order, on this thread.
     */
    static void process(Account2 account) {
        final LocalStore store;
        // ids and requests are filled in step, so ids.get(i) is the row of requests.get(i).
        final List<Long> ids = new ArrayList<Long>();
        final List<ActionRequest> requests = new ArrayList<ActionRequest>();
        try {
            store = AccountPollingHelper.getLocalStore(account);
            store.getDatabase().execute(false, new Database.Callback<Void>() {
                @Override
                public Void doWork(SQLiteDatabase db) {
                    db.execSQL(CREATE_TABLE);
                    // ORDER BY id replays the requests in the order send inserted them, since the
                    // INTEGER PRIMARY KEY grows with each insert.
                    Cursor cursor = db.rawQuery("SELECT id, action, params FROM pending_actions ORDER BY id",
                            LocalStore.EMPTY_ARGS);
                    try {
                        while (cursor.moveToNext()) {
                            JSONArray array = new JSONArray(cursor.getString(2));
                            String[] params = new String[array.length()];
                            for (int i = 0; i < params.length; i++) {
                                params[i] = array.getString(i);
                            }
                            ids.add(cursor.getLong(0));
                            // An unknown action name makes valueOf throw IllegalArgumentException.
                            // Like the wrapped JSONException, it ends the whole read in the catch
                            // below, and nothing is carried out.
                            requests.add(new ActionRequest()
                                    .setAction(ActionRequest.ActionType.valueOf(cursor.getString(1)))
                                    .setParams(params));
                        }
                    } catch (JSONException e) {
                        // doWork declares no checked exceptions, so the JSONException is wrapped
                        // in this unchecked exception to leave the callback.
                        throw new Database.WrappedException(e);
                    } finally {
                        ActivityHelper.closeQuietly(cursor);
                    }
                    return null;
                }
            });
        } catch (RuntimeException e) {
            // A failed read is reported, and the run ends before any request is carried out.
            AccountRefresher.reportError(account, "Couldn't read the actions waiting for the server", e);
            return;
        }

        // Each row is deleted right after its own request finishes, so a run cut short leaves only
        // the rows not yet done.
        for (int i = 0; i < requests.size(); i++) {
            ActionRequest request = requests.get(i);
            try {
                Logger.info("K-@", "Processing " + request + " for " + account.getDescription());
                execute(account, store, request);
            } catch (LocalStoreException e) {
                // Connection problems return before remove, so this row and all rows after it
                // stay. The next process starts again from this one, which keeps the order.
                if (isConnectionProblem(e)) {
                    AccountRefresher.reportError(account, "Server unreachable, " + request + " stays for later", e);
                    return;
                }
                // A refusal is only reported. It then falls through to remove, so a request the
                // server won't take doesn't hold back the ones after it.
                AccountRefresher.reportError(account, "The server refused " + request, e);
            }
            remove(store, ids.get(i));
        }
    }

    private static void remove(LocalStore store, final long id) {
        store.getDatabase().execute(false, new Database.Callback<Void>() {
            @Override
            public Void doWork(SQLiteDatabase db) {
                db.delete("pending_actions", "id=?", new String[] { Long.toString(id) });
                return null;
            }
        });
    }

    private static boolean isConnectionProblem(Exception e) {
        // Walks the cause chain. A MessagingException counts only when its direct cause is an
        // IOException, because && binds tighter than the || operators around it.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof IOException || t instanceof AuthenticationException
                    || t instanceof CertificateValidationException || t instanceof jakarta.mail.StoreClosedException
                    || t instanceof jakarta.mail.FolderClosedException || t instanceof jakarta.mail.MessagingException
                    && t.getCause() instanceof IOException) {
                return true;
            }
            // Stops at a throwable that is its own cause, which would otherwise loop forever.
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }

    private static void execute(Account2 account, LocalStore store, ActionRequest request) throws LocalStoreException {
        RemoteStore remoteStore = AccountPollingHelper.getRemoteStore(account);
        String[] params = request.getParams();
        switch (request.getAction()) {
            case SET_FLAG_BULK:
                // Params here are the folder, "true"/"false", the flag name, then the uids from
                // index 3 on. parseBoolean turns anything but "true" (ignoring case) into false.
                setFlags(account, remoteStore, params[0], Boolean.parseBoolean(params[1]), Flag.valueOf(params[2]),
                        Arrays.asList(params).subList(3, params.length));
                break;
            case MOVE_OR_COPY_BULK:
                moveOrCopy(account, store, remoteStore, params);
                break;
            case APPEND:
                append(store, remoteStore, params[0], params[1]);
                break;
            case EMPTY_TRASH:
                emptyTrash(account, remoteStore);
                break;
            case EXPUNGE:
                // A missing folder makes EXPUNGE do nothing, yet it still returns normally, so
                // process deletes its row.
                RemoteFolder folder = remoteStore.getFolder(params[0]);
                if (folder.exists()) {
                    try {
                        folder.open(Folder.ReadMode.READ_WRITE);
                        folder.expunge();
                    } finally {
                        folder.close();
                    }
                }
                break;
        }
    }

    private static void setFlags(Account2 account, RemoteStore remoteStore, String folderName, boolean set, Flag flag,
            List<String> uids) throws LocalStoreException {
        RemoteFolder folder = remoteStore.getFolder(folderName);
        // A missing folder, or a flag the server can't store, ends the request without error, and
        // process deletes it.
        if (!folder.exists() || !folder.supportsFlag(flag)) {
            return;
        }
        try {
            folder.open(Folder.ReadMode.READ_WRITE);
            // Uids with the local prefix, and uids the server no longer has, are left out, so
            // messages can be shorter than uids.
            List<Message> messages = remoteMessages(folder, uids);
            if (!messages.isEmpty()) {
                folder.setFlags(messages, new Flag[] { flag }, set);
                // With this policy, deleting on the server also expunges at once instead of
                // leaving the messages only flagged.
                if (flag == Flag.DELETED && set && "EXPUNGE_IMMEDIATELY".equals(account.getExpungePolicy())) {
                    folder.expunge();
                }
            }
        } finally {
            folder.close();
        }
    }

    /**
     * params: source, destination, isCopy, hasUidMap, then the uids, or the uids followed by the
     * local uids of the moved or copied messages in the destination.
     */
    private static void moveOrCopy(Account2 account, LocalStore store, RemoteStore remoteStore, String[] params)
            throws LocalStoreException {
        String source = params[0];
        String destination = params[1];
        boolean isCopy = Boolean.parseBoolean(params[2]);
        boolean hasUidMap = Boolean.parseBoolean(params[3]);
        // With a uid map the tail is split in half. For
        // ["INBOX","Archive","false","true","5","7","L1","L2"], count is (8 - 4) / 2 = 2, uids are
        // 5 and 7, and localUids are L1 and L2. Without the map, every param from index 4 on is a
        // uid.
        int count = hasUidMap ? (params.length - 4) / 2 : params.length - 4;
        List<String> uids = Arrays.asList(params).subList(4, 4 + count);
        List<String> localUids = hasUidMap ? Arrays.asList(params).subList(4 + count, params.length) : null;

        RemoteFolder sourceFolder = remoteStore.getFolder(source);
        if (!sourceFolder.exists()) {
            return;
        }
        try {
            sourceFolder.open(Folder.ReadMode.READ_WRITE);
            List<Message> messages = remoteMessages(sourceFolder, uids);
            // If none of the uids is found on the server, there is nothing to move or copy there.
            if (messages.isEmpty()) {
                return;
            }
            if (!remoteStore.supportsMove()) {
                // the server has no other folders (POP3): a moved message is deleted there
                if (!isCopy) {
                    sourceFolder.setFlags(messages, new Flag[] { Flag.DELETED }, true);
                    sourceFolder.expunge();
                }
                return;
            }
            RemoteFolder destinationFolder = remoteStore.getFolder(destination);
            // The destination is created on the server if needed, so a folder made only on the
            // device still receives the messages.
            if (!destinationFolder.exists()) {
                destinationFolder.create();
            }
            // The returned map goes from each source uid to its uid in the destination, and it may
            // be null.
            Map<String, String> remoteUids = isCopy ? sourceFolder.copyMessages(messages, destinationFolder)
                    : sourceFolder.moveMessages(messages, destinationFolder);
            if (localUids != null && remoteUids != null) {
                // uids and localUids line up by index, so localUids.get(i) is the device copy of
                // uids.get(i). Only the pairs the server mapped are renamed.
                for (int i = 0; i < uids.size(); i++) {
                    String remoteUid = remoteUids.get(uids.get(i));
                    if (remoteUid != null) {
                        changeUid(store, destination, localUids.get(i), remoteUid);
                    }
                }
            }
        } finally {
            sourceFolder.close();
        }
    }

    /**
     * Uploads the local message to the server's folder, unless the server has it already; the
     * message then takes the uid the server gave it.
     */
    private static void append(LocalStore store, RemoteStore remoteStore, String folderName, String uid)
            throws LocalStoreException {
        LocalFolder localFolder = LocalFolder.getFolder(store, folderName, false);
        // A message or folder no longer on the device leaves nothing to upload, and the request
        // counts as done.
        EventContext message = localFolder != null ? localFolder.getMessageByUid(uid) : null;
        if (message == null) {
            return;
        }
        RemoteFolder folder = remoteStore.getFolder(folderName);
        if (!folder.exists()) {
            folder.create();
        }
        try {
            folder.open(Folder.ReadMode.READ_WRITE);
            // A uid without the local prefix may already be on the server; if the server has it,
            // the message is not appended again.
            if (!uid.startsWith(LOCAL_UID_PREFIX) && folder.getMessageByUid(uid) != null) {
                return;
            }
            FetchProfile fp = new FetchProfile();
            // The body is fetched from the local folder first, so appendMessages has the full
            // content to upload.
            fp.add(FetchProfile.Item.BODY);
            localFolder.fetch(Collections.singletonList(message), fp, null, null);
            folder.appendMessages(Collections.singletonList(message));
            // appendMessages can change the message's uid. If it did, the local row is renamed so
            // that later syncs find it under the server's uid.
            if (!uid.equals(message.getUid())) {
                changeUid(store, folderName, uid, message.getUid());
            }
        } finally {
            folder.close();
        }
    }

    private static void emptyTrash(Account2 account, RemoteStore remoteStore) throws LocalStoreException {
        RemoteFolder folder = remoteStore.getFolder(account.getTrashFolderName());
        if (!folder.exists()) {
            return;
        }
        try {
            folder.open(Folder.ReadMode.READ_WRITE);
            // Marks messages 1 to count DELETED and then expunges them; with a count of 0 the
            // folder is left alone.
            int count = folder.getMessageCount();
            if (count > 0) {
                folder.setFlags(folder.getMessagesInRange(1, count, null), new Flag[] { Flag.DELETED }, true);
                folder.expunge();
            }
        } finally {
            folder.close();
        }
    }

    private static List<Message> remoteMessages(RemoteFolder folder, List<String> uids) throws LocalStoreException {
        // Only server uids are looked up, and uids the server doesn't have are skipped silently.
        List<Message> messages = new ArrayList<Message>();
        for (String uid : uids) {
            if (!uid.startsWith(LOCAL_UID_PREFIX)) {
                Message message = folder.getMessageByUid(uid);
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    /**
     * The local message of that folder takes the server's uid.
     */
    private static void changeUid(LocalStore store, String folderName, final String oldUid, final String newUid)
            throws LocalStoreException {
        // Without that local folder there is no row to rename, so nothing is done.
        LocalFolder folder = LocalFolder.getFolder(store, folderName, false);
        if (folder == null) {
            return;
        }
        final long folderId = folder.getId();
        store.getDatabase().execute(false, new Database.Callback<Void>() {
            @Override
            public Void doWork(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put("uid", newUid);
                // The row of that folder with the old uid takes the new uid; if no row matches,
                // the update changes nothing.
                db.update("messages", values, "folder_id=? AND uid=?",
                        new String[] { Long.toString(folderId), oldUid });
                return null;
            }
        });
    }
}
