/*
 * Runs as a queued task that optionally marks one message as seen, loads the given messages from
 * the account's local store and hands them to AccountRefresher.runWithListener. Its listener
 * checks each list it receives, reports to the ConfirmListener and calls
 * MessageMover.moveOrCopyMessageSynchronous. The remote name of the folder passed to the listener
 * becomes the source folder.
 */
package com.a.a.notification;

import com.mail.core.local.EventContext;
import com.mail.core.store.LocalStore;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.task.Task;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;

import java.util.List;

final class MoveMessagesTask extends Task<Object>
{

   final EventContext message;
   final long id;
   final Account2 account;
   final List messages;
   final boolean markRead;
   final ConfirmListener confirmListener;
   final String destFolder;
   final boolean isCopy;

   @Override
   public final Object execute()
   {
      // A null message skips marking; a marking failure is only logged.
      if (message != null)
      {
         try
         {
            FlagSync.markSeen(id, account, message, true);
         }
         catch (LocalStoreException e)
         {
            Logger.error("K-@", "Could not mark message as read", e);
         }
      }

      LocalStore localStore = null;
      List<EventContext> messagesList = null;
      try
      {
         localStore = AccountPollingHelper.getLocalStore(account);
         // markRead is passed to the local store lookup. A LocalStoreException leaves the list
         // null, and the task then returns without moving anything.
         messagesList = localStore.getMessagesByIds(messages, markRead);
      }
      catch (LocalStoreException e)
      {
         Logger.error("K-@", "Couldn't get LocalStore instance", e);
         messagesList = null;
      }

      if (messagesList != null)
      {
         AccountRefresher.runWithListener(messagesList, new AccountRefresher.MessageListener()
         {

            @Override
            public void onMessages(Account2 account, Folder folder, List<EventContext> messages)
            {
               for (Message message : messages)
               {
                  // One local-only message skips the whole list: onSkipped is called once, and the
                  // return leaves only this callback, not execute.
                  if (!MessageMover.isNotLocalMessage(message))
                  {
                     if (MoveMessagesTask.this.confirmListener != null)
                     {
                        MoveMessagesTask.this.confirmListener.onSkipped();
                     }
                     return;
                  }
               }

               // onConfirmed gets the list size before the move runs, so it is reported even if
               // the move then throws.
               if (MoveMessagesTask.this.confirmListener != null)
               {
                  MoveMessagesTask.this.confirmListener.onConfirmed(messages.size());
               }
               MessageMover
                  .moveOrCopyMessageSynchronous(id, account, folder.getRemoteName(), messages, destFolder, isCopy, confirmListener);
            }

         });
      }

      return null;
   }

   MoveMessagesTask(long requestId, String name, Task.QueueType queueType, Task.Priority priority, EventContext message, long id,
                          Account2 account, List messages, boolean markRead, ConfirmListener confirmListener, String destFolder, boolean isCopy)
   {
      super(requestId, name, queueType, priority, true);
      this.message = message;
      this.id = id;
      this.account = account;
      this.messages = messages;
      this.markRead = markRead;
      this.confirmListener = confirmListener;
      this.destFolder = destFolder;
      this.isCopy = isCopy;
   }
}
