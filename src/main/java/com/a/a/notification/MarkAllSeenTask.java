package com.a.a.notification;

import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.LocalStore;
import com.k10.mail.message.Folder;
import com.k10.mail.message.Flag;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.task.Task;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marks every message in one folder as seen, locally and on the server.
 */
final class MarkAllSeenTask extends Task<Object> {

    final Account2 account;
    final String folderName;
    /**
     * Kept apart from the task's own id and handed to FlagSync for the queued server actions.
     */
    final long taskId;

    MarkAllSeenTask(long id, String name, QueueType queueType, Priority priority,
            Account2 account, String folderName, long taskId) {
        super(id, name, queueType, priority, true);
        this.account = account;
        this.folderName = folderName;
        this.taskId = taskId;
    }

    @Override
    public Object execute() {
        try {
            LocalStore localStore = AccountPollingHelper.getLocalStore(account);
            LocalFolder folder = (LocalFolder) localStore.getFolder(folderName);
            folder.open(Folder.WriteMode.APPEND);
            List<EventContext> messages = folder.getMessages();
            List<Long> messageIds = new ArrayList<Long>();
            List<String> uids = new ArrayList<String>();
            // Ids and UIDs are gathered in the same order from one message list.
            for (EventContext message : messages) {
                messageIds.add(message.getId());
                uids.add(message.getUid());
            }

            // Every message comes from this folder, so a one-entry map spares FlagSync a
            // per-message folder lookup.
            Map<String, List<String>> map = new HashMap<String, List<String>>();
            // An empty folder still maps to an empty list, so a bulk request carrying only folder,
            // state and flag is still sent.
            map.put(folderName, uids);

            AccountRefresher.notifyFlagsChanged(account, messageIds, Flag.SEEN, true, false);
            FlagSync.setFlagsLocally(taskId, account, messageIds, Flag.SEEN, true, false, map);
        } catch (LocalStoreException ex) {
            Logger.error("K-@", "Couldn't mark all messages as read in local database", ex);
        }
        return null;
    }

}
