/*
 * Runs as a queued task that first marks one message as seen when markRead is set, then moves a
 * list of messages from the source folder to the destination through MessageMover. A failure to
 * mark the message is logged and does not stop the move, and execute always returns null.
 */
package com.a.a.notification;

import com.mail.core.local.EventContext;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.task.Task;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;

import java.util.List;

final class ArchiveMessageTask extends Task<Object>
{

   final boolean markRead;
   final long id;
   final Account2 account;
   final EventContext message;
   final String sourceFolder;
   final List messages;
   final String destFolder;
   final boolean isCopy;

   @Override
   public final Object execute()
   {
      if (markRead)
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

      MessageMover.moveOrCopyMessageSynchronous(id, account, sourceFolder, messages, destFolder, isCopy, null);
      return null;
   }

   ArchiveMessageTask(long requestId, String name, Task.QueueType queueType, Task.Priority priority, boolean markRead, long id,
                          Account2 account, EventContext message, String sourceFolder, List messages, String destFolder)
   {
      super(requestId, name, queueType, priority, true);
      this.markRead = markRead;
      this.id = id;
      this.account = account;
      this.message = message;
      this.sourceFolder = sourceFolder;
      this.messages = messages;
      this.destFolder = destFolder;
      // Always false here, so execute never copies; the messages are moved.
      isCopy = false;
   }
}
