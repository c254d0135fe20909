package com.a.a.notification;

import com.mail.core.local.EventContext;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.task.Task;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;

import java.util.List;

/**
 * Task that can mark one message seen and then moves the given messages; isCopy is always false
 * here, so it never copies.
 */
final class MessageMover$1 extends Task<Object>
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
            // A failure to mark the message read is only logged, and the move still runs.
            FlagSync.markSeen(id, account, message, true);
         }
         catch (LocalStoreException e)
         {
            Logger.error("K-@", "Could not mark message as read", e);
         }
      }

      // No confirm listener is passed, and exceptions from the move propagate out of execute.
      MessageMover.moveOrCopyMessageSynchronous(id, account, sourceFolder, messages, destFolder, isCopy, null);
      return null;
   }

   MessageMover$1(long i, String s, Task.QueueType queuetype, Task.Priority priority, boolean flag, long l, Account2 account1,
                          EventContext eventcontext, String s1, List list, String s2)
   {
      super(i, s, queuetype, priority, true);
      markRead = flag;
      id = l;
      account = account1;
      message = eventcontext;
      sourceFolder = s1;
      messages = list;
      destFolder = s2;
      isCopy = false;
   }
}
