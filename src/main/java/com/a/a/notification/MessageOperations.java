/*
 * Queues message deletion, trash emptying and expunge work for one account as tasks on the shared
 * TaskQueue. deleteMessages can first mark messages seen, then registers them as pending and
 * submits a read-write database task. That task loads the messages and, for each folder handed
 * back by AccountRefresher.runWithListener, flags them deleted or moves them to the trash. It then
 * reports unread counts to listeners and queues remote actions chosen by the account's delete
 * policy. deleteMessage checks the inbox before delegating, while emptyTrash and expunge each send
 * one remote action from their own tasks.
 */
package com.a.a.notification;

import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.LocalStore;
import com.k10.mail.message.Flag;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.storage.StorageException;
import com.mail.core.storage.StorageUnavailableException;
import com.mail.core.task.Task;
import com.mail.core.task.TaskQueue;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageOperations {
    /**
     * Passed to toArray only to fix the result type; when the list is empty, as in emptyTrash,
     * toArray hands back this shared zero-length array itself, and a non-empty list gets a new
     * array.
     */
    static final String[] EMPTY_ARRAY = new String[0];

    /**
     * Returns as soon as the task is queued; only the optional SEEN flagging and the pending
     * registration run on the caller's thread, before any deletion happens.
     */
    static void deleteMessages(final long requestId, final Account2 account, final List<Long> messageIds, boolean markAsRead, final boolean ignoreSyncLoop, final Task.Priority priority) {
        if (markAsRead) {
            HashMap<Account2, List<Long>> messageIdMap = new HashMap<Account2, List<Long>>();
            messageIdMap.put(account, messageIds);
            FlagSync.setFlagsForMap(requestId, messageIdMap, Flag.SEEN, true, ignoreSyncLoop);
        }
        // Registered before submission, so the ids are already pending with AccountRefresher while
        // the task waits in the queue.
        AccountRefresher.markPending(account, messageIds);
        boolean allowGrouping = true;
        String name = AccountRefresher.buildTaskName("Delete Messages", null, messageIds, account);
        TaskQueue.submit(new Task<Object>(requestId, name, Task.QueueType.DATABASE_READ_WRITE, priority, allowGrouping) {
            @Override
            public final Object execute() {
                List<EventContext> msgs = null;
                try {
                    LocalStore store = AccountPollingHelper.getLocalStore(account);
                    // If the store can't be obtained, the error is only logged, msgs stays null
                    // and the task finishes without deleting anything.
                    msgs = store.getMessagesByIds(messageIds, ignoreSyncLoop);
                } catch (LocalStoreException e2) {
                    Logger.error("K-@", "Couldn't get LocalStore instance", e2);
                }
                if (msgs != null) {
                    AccountRefresher.runWithListener(msgs, new AccountRefresher.MessageListener() {
                        @Override
                        public void onMessages(final Account2 account, final Folder folder, List<EventContext> events) {
                            // A raw cast treats the events as Message objects; element types are
                            // only checked when the loop reads them.
                            List<Message> msgs = (List<Message>) (List) events;
                            final String folderName = folder.getDisplayName();
                            LocalFolder folder2 = null;
                            LocalFolder trashFolder = null;
                            Map<String, String> uidMap = null;
                            try {
                                // These are source-folder uids, collected before the local move,
                                // and the remote actions below address messages by them.
                                List<String> uids = new ArrayList();
                                for (Message msg : msgs) {
                                    uids.add(msg.getUid());
                                }
                                LocalStore localStore = AccountPollingHelper.getLocalStore(account);
                                folder2 = LocalFolder.getFolder(localStore, folderName, true);
                                // Messages in the trash (or without a trash folder) are flagged as deleted, others are moved to the trash
                                if (folderName.equals(account.getTrashFolderName()) || "-NONE-".equals(account.getTrashFolderName())) {
                                    folder2.setFlags(msgs, new Flag[]{Flag.DELETED}, true);
                                } else {
                                    trashFolder = LocalFolder.getFolder(localStore, account.getTrashFolderName(), true);
                                    // The second exists check covers a failed create: uidMap then
                                    // stays null and the messages are not moved locally, though
                                    // the remote branches still run.
                                    if (!trashFolder.exists()) {
                                        trashFolder.create();
                                    }
                                    if (trashFolder.exists()) {
                                        uidMap = folder2.moveMessages(msgs, trashFolder);
                                    }
                                }
                                // Each listener gets the source folder's unread count, plus the
                                // trash count only when a move was tried; deleting inside the
                                // trash yields just one callback per listener.
                                for (ConfirmListener listener : AccountRefresher.listenersOf(null)) {
                                    listener.onMessageCountChanged(account, folderName, folder2.getUnreadMessageCount());
                                    if (trashFolder != null) {
                                        listener.onMessageCountChanged(account, account.getTrashFolderName(), trashFolder.getUnreadMessageCount());
                                    }
                                }
                                // Drafts are handled first whatever the delete policy: one APPEND
                                // action per message, with the trash folder name and uid as
                                // params, then a single flush.
                                if (folderName.equals(account.getDraftsFolderName())) {
                                    for (Message msg2 : msgs) {
                                        ActionSender.send(requestId, account, new ActionRequest().setAction(ActionRequest.ActionType.APPEND).setParams(new String[]{account.getTrashFolderName(), msg2.getUid()}), false);
                                    }
                                    ActionSender.flush(requestId, account);
                                } else if (account.getDeletePolicy() == 2) {
                                    if (folderName.equals(account.getTrashFolderName())) {
                                        FlagSync.setFlagBulkRemote(requestId, account, folderName, Boolean.toString(true), Flag.DELETED.toString(), uids);
                                    } else {
                                        MessageMover.sendMoveOrCopyBulk(requestId, account, folderName, account.getTrashFolderName(), false, uids, uidMap);
                                    }
                                    ActionSender.flush(requestId, account);
                                } else if (account.getDeletePolicy() == 3) {
                                    FlagSync.setFlagBulkRemote(requestId, account, folderName, Boolean.toString(true), Flag.SEEN.toString(), uids);
                                    ActionSender.flush(requestId, account);
                                }
                            } catch (StorageUnavailableException e2) {
                                Logger.info("K-@", "Failed to delete message because storage is not available - trying again later.");
                                throw new StorageException(e2);
                            } catch (LocalStoreException e3) {
                                AccountRefresher.reportError(account, null, e3);
                                throw new RuntimeException("Error deleting message from local store.", e3);
                            } finally {
                                // Either folder may still be null here, for example trashFolder on
                                // the flag-only path.
                                ActivityHelper.closeQuietly(folder2);
                                ActivityHelper.closeQuietly(trashFolder);
                            }
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * Only the inbox is searched, so an id held in any other folder is silently ignored. A found
     * message is deleted without marking it read, with ignoreSyncLoop false and FOREGROUND_HIGH
     * priority.
     */
    static void deleteMessage(long requestId, Account2 account, long messageId) {
        LocalFolder folder = null;
        try {
            LocalStore localStore = AccountPollingHelper.getLocalStore(account);
            folder = LocalFolder.getFolder(localStore, account.getInboxFolderName(), true);
            if (folder.getMessageById(messageId) != null) {
                deleteMessages(requestId, account, Collections.singletonList(Long.valueOf(messageId)), false, false, Task.Priority.FOREGROUND_HIGH);
            }
        } catch (LocalStoreException e) {
            // Store errors are reported rather than thrown, so callers can't tell a failed lookup
            // from a missing message.
            AccountRefresher.reportError(account, null, e);
        } finally {
            ActivityHelper.closeQuietly(folder);
        }
    }

    static void emptyTrash(final long requestId, final Account2 account) {
        boolean allowGrouping = true;
        String name = AccountRefresher.buildTaskName("Empty Trash", null, account, new Object[0]);
        // Queued at NORMAL priority on the same read-write database queue as deletions.
        TaskQueue.submit(new Task<Object>(requestId, name, Task.QueueType.DATABASE_READ_WRITE, Task.Priority.NORMAL, allowGrouping) {
            @Override
            public final Object execute() {
                LocalFolder folder = null;
                try {
                    LocalStore localStore = AccountPollingHelper.getLocalStore(account);
                    folder = (LocalFolder) localStore.getFolder(account.getTrashFolderName());
                    folder.open(Folder.ReadMode.READ_WRITE);
                    // The trash is cleared locally by permanently flagging its messages DELETED,
                    // and listeners are told before the remote EMPTY_TRASH action is queued.
                    folder.setPermanentFlags(new Flag[]{Flag.DELETED});
                    for (ConfirmListener listener : AccountRefresher.listenersOf(null)) {
                        listener.onEmptied(account);
                    }
                    List<String> params = new ArrayList();
                    // No params are needed; the final true differs from the false used in
                    // deleteMessages, where ActionSender.flush is called separately afterwards.
                    ActionSender.send(requestId, account, new ActionRequest().setAction(ActionRequest.ActionType.EMPTY_TRASH).setParams((String[]) params.toArray(MessageOperations.EMPTY_ARRAY)), true);
                } catch (StorageUnavailableException e2) {
                    Logger.info("K-@", "Failed to empty trash because storage is not available - trying again later.");
                    throw new StorageException(e2);
                } catch (Exception e22) {
                    Logger.error("K-@", "emptyTrash failed", e22);
                    AccountRefresher.reportError(account, null, e22);
                } finally {
                    ActivityHelper.closeQuietly(folder);
                }
                return null;
            }
        });
    }

    static void expunge(final long requestId, final Account2 account, final String folderName) {
        boolean allowGrouping = true;
        String name = AccountRefresher.buildTaskName("Expunge", null, account, folderName);
        // Runs at BACKGROUND_LOW and touches no local data; its only effect is one EXPUNGE action
        // whose sole param is the folder name.
        TaskQueue.submit(new Task<Object>(requestId, name, Task.QueueType.DATABASE_READ_WRITE, Task.Priority.BACKGROUND_LOW, allowGrouping) {
            @Override
            public final Object execute() {
                List<String> params = new ArrayList();
                params.add(folderName);
                ActionSender.send(requestId, account, new ActionRequest().setAction(ActionRequest.ActionType.EXPUNGE).setParams((String[]) params.toArray(MessageOperations.EMPTY_ARRAY)), true);
                return null;
            }
        });
    }
}
