/*
 * Moves or copies messages between folders of an account in the local store, then queues a
 * matching bulk request for the server. moveOrCopyMessageSynchronous does the local work, tells
 * confirm listeners about moved messages and changed unread counts, and ends by calling
 * sendMoveOrCopyBulk. canMove and canCopy report whether both the local and the remote store of an
 * account support the operation. Messages whose uid starts with K10LOCAL: are left out of the
 * lookup.
 */
package com.a.a.notification;

import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.LocalStore;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Flag;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.Capabilities;
import com.mail.core.storage.StorageException;
import com.mail.core.storage.StorageUnavailableException;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class MessageMover
{
   /**
    * True only when both the local and the remote store report move support; a LocalStoreException
    * is logged and yields false.
    */
   static boolean canMove(Account2 account)
   {
      boolean result = false;
      try
      {
         Capabilities caps = AccountPollingHelper.getLocalStore(account);
         Capabilities remoteCaps = AccountPollingHelper.getRemoteStore(account);
         if (caps.supportsMove() && remoteCaps.supportsMove())
         {
            result = true;
         }
      }
      catch (LocalStoreException e)
      {
         Logger.error("K-@", "Exception while ascertaining move capability", e);
      }
      return result;
   }

   /**
    * Same check as canMove, for copy support.
    */
   static boolean canCopy(Account2 account)
   {
      boolean result = false;
      try
      {
         Capabilities caps = AccountPollingHelper.getLocalStore(account);
         Capabilities remoteCaps = AccountPollingHelper.getRemoteStore(account);
         if (caps.supportsCopy() && remoteCaps.supportsCopy())
         {
            result = true;
         }
      }
      catch (LocalStoreException e)
      {
         Logger.error("K-@", "Exception while ascertaining copy capability", e);
      }
      return result;
   }

   /**
    * Works on the calling thread. An unavailable store surfaces as StorageException; any other
    * local store failure is reported for the account and rethrown as a RuntimeException.
    */
   static void moveOrCopyMessageSynchronous(final long id, final Account2 account, final String sourceFolder, final List messages,
                                                    final String destFolder, final boolean isCopy, final ConfirmListener confirmListener)
   {
      try
      {
         Map<String, EventContext> removeMessagesMap = new HashMap<String, EventContext>();
         LocalStore localStore = AccountPollingHelper.getLocalStore(account);
         Capabilities remoteCaps = AccountPollingHelper.getRemoteStore(account);
         // Only the remote store's capability is checked here. When it lacks the requested
         // operation, the method returns without touching any folder or sending a request.
         if (((isCopy == false && remoteCaps.supportsMove()) ||  /* move */
               (isCopy == true && remoteCaps.supportsCopy())))  /* copy */
         {
            LocalFolder srcFolder = LocalFolder.getFolder(localStore, sourceFolder, true);
            LocalFolder destFol = LocalFolder.getFolder(localStore, destFolder, true);
            // A missing destination is created locally; the server's is made when the move is sent.
            if (!destFol.exists())
            {
               destFol.create();
            }

            // Uids with the K10LOCAL: prefix are left out of the lookup, but any message that is
            // not seen still sets unreadCount, even a local one. The flag only decides whether
            // unread counts are sent to listeners afterwards.
            List<String> uidList = new LinkedList<String>();
            boolean unreadCount = false;
            for (Message msg : (List<Message>)messages)
            {
               String uid = msg.getUid();
               if (uid.startsWith("K10LOCAL:") == false)
               {
                  uidList.add(uid);
               }
               if (unreadCount == false && msg.hasFlag(Flag.SEEN) == false)
               {
                  unreadCount = true;
               }
            }
            // If none of the uids are found in the source folder, nothing is moved, copied or
            // sent.
            List<EventContext> messagesList = srcFolder.getMessagesByUids(uidList);
            if (messagesList.size() > 0)
            {
               // Keyed by uid, so the listener calls and the uid list sent to the server hold each
               // uid once.
               Map<String, EventContext> messageMap = new HashMap<String, EventContext>();
               for (EventContext message : messagesList)
               {
                  messageMap.put(message.getUid(), message);
               }

               Logger.info("K-@", "moveOrCopyMessageSynchronous: source folder = " + sourceFolder + ", " + messagesList.size() + " messages, " +
                           ", destination folder = " + destFolder + ", isCopy = " + isCopy);
               Map<String, String> uidMap = null;
               if (isCopy == true)
               {
                  // Envelope and body are fetched into the messages before they are copied.
                  FetchProfile fp = new FetchProfile();
                  fp.add(FetchProfile.Item.ENVELOPE);
                  fp.add(FetchProfile.Item.BODY);
                  srcFolder.fetch(messagesList, fp, null, null);

                  uidMap = srcFolder.copyMessages(messagesList, destFol);

                  if (unreadCount == true)
                  {
                     // On copy only the destination's unread count can change, so only that folder
                     // is reported.
                     int messageCount = destFol.getUnreadMessageCount();
                     for (ConfirmListener l : AccountRefresher.listenersOf(confirmListener))
                     {
                        l.onMessageCountChanged(account, destFolder, messageCount);
                     }
                  }
               }
               else
               {
                  uidMap = srcFolder.moveMessages(messagesList, destFol);

                  // Each listener hears of every moved message before the unread counts of both
                  // folders are reported.
                  for (Map.Entry<String, EventContext> entry : messageMap.entrySet())
                  {
                     String uid = entry.getKey();
                     EventContext message = entry.getValue();
                     for (ConfirmListener l : AccountRefresher.listenersOf(confirmListener))
                     {
                        l.onMessageMoved(account, sourceFolder, uid, message);
                     }
                  }
                  if (unreadCount == true)
                  {
                     int chgMessageCount = srcFolder.getUnreadMessageCount();
                     int destMessageCount = destFol.getUnreadMessageCount();
                     for (ConfirmListener l : AccountRefresher.listenersOf(confirmListener))
                     {
                        l.onMessageCountChanged(account, sourceFolder, chgMessageCount);
                        l.onMessageCountChanged(account, destFolder, destMessageCount);
                     }
                  }
               }

               // For the server, the map returned by the move or copy call is sent when it has
               // entries; otherwise the plain uid list is sent.
               sendMoveOrCopyBulk(id, account, sourceFolder, destFolder, isCopy, new ArrayList(messageMap.keySet()), uidMap);
            }
         }
      }
      catch (StorageUnavailableException e)
      {
         Logger.info("K-@", "Failed to move/copy message because storage is not available - trying again later.");
         // Rethrown wrapped in StorageException after the log line, leaving any retry to the
         // caller.
         throw new StorageException(e);
      }
      catch (LocalStoreException e)
      {
         AccountRefresher.reportError(account, null, e);

         throw new RuntimeException("Error moving message", e);
      }
   }

   /**
    * True for any uid that lacks the K10LOCAL: prefix, the same test used when building the uid
    * list.
    */
   static boolean isNotLocalMessage(Message message)
   {
      return !message.getUid().startsWith("K10LOCAL:");
   }

   /**
    * Builds one MOVE_OR_COPY_BULK request and passes it to ActionSender; nothing is sent when the
    * source is the outbox folder. The params start with source folder, destination folder, isCopy
    * and a flag telling whether the rest is a uid map.
    */
   static void sendMoveOrCopyBulk(long id, Account2 account, String sourceFolder, String destFolder, boolean isCopy, List<String> uids, Map<String, String> uidMap)
   {
      if (Account2.getOutboxFolderName().equals(sourceFolder) == false)
      {
         ActionRequest req = null;
         if (uidMap != null && uidMap.isEmpty() == false)
         {
            // Example: a map with two entries gives 4 + 2 + 2 = 8 params, with the keys at 4 and
            // 5, the values at 6 and 7, and the flag true. The pairing relies on keySet and values
            // of one unchanged HashMap iterating in the same order.
            String[] args = new String[4 + uidMap.keySet().size() + uidMap.values().size()];
            args[0] = sourceFolder;
            args[1] = destFolder;
            args[2] = Boolean.toString(isCopy);
            args[3] = Boolean.toString(true);
            System.arraycopy(uidMap.keySet().toArray(), 0, args, 4, uidMap.keySet().size());
            System.arraycopy(uidMap.values().toArray(), 0, args, 4 + uidMap.keySet().size(), uidMap.values().size());
            req = new ActionRequest().setAction(ActionRequest.ActionType.MOVE_OR_COPY_BULK).setParams(args);
         }
         else
         {
            // With a null or empty map, each uid follows the four leading params and the flag is
            // false; three uids give seven params.
            String[] args = new String[4 + uids.size()];
            args[0] = sourceFolder;
            args[1] = destFolder;
            args[2] = Boolean.toString(isCopy);
            args[3] = Boolean.toString(false);
            int i = 0;
            for (String uid : uids)
            {
               args[4 + i++] = uid;
            }
            req = new ActionRequest().setAction(ActionRequest.ActionType.MOVE_OR_COPY_BULK).setParams(args);
         }
         ActionSender.send(id, account, req, true);
      }
   }
}
