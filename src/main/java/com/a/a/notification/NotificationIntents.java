/*
 * Builds the intents that notification actions fire, for deleting, marking read, replying and
 * dismissing, and reads their extras back when they arrive. Each intent carries the account uuid,
 * the message references and an optional notification id. Most go to NotificationActionService,
 * while a delete may instead open NotificationActionActivity. Lists of more than 50 references
 * stay in the static pendingMessages map and only a key travels in the intent, so getMessages must
 * run in the same process that built the intent. handleIntent and handleDeleteIntent either
 * re-post the account's notifications or cancel one by id.
 */
package com.a.a.notification;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.LocalStore;
import com.k10.mail.message.Folder;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.MessageReference;
import com.onegravity.k10.activity.message.NotificationActionActivity;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.service.NotificationActionService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NotificationIntents
{
   private static final String EXTRA_MSG_REFS = "EXTRA_MSG_REFS";

   // Key of a message list kept in pendingMessages instead of the intent itself.
   private static final String EXTRA_MSG_REFS_KEY = "EXTRA_MSG_REFS_KEY";

   private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

   private static final String EXTRA_ID = "EXTRA_ID";

   /**
    * Shared by every intent builder, and each access synchronizes on the map itself. Entries leave
    * only when getMessages is called with retrieveAndRemove true.
    */
   @SuppressLint("UseSparseArrays")
   private static final Map<Long, List<? extends MessageReference>> pendingMessages =
            new HashMap<Long, List<? extends MessageReference>>();


   public static PendingIntent createDeleteIntent(Account2 account, int requestCode)
   {
      return serviceIntent("ACTION_DELETE_INTENT",
                           account, requestCode, null, null);
   }

   /**
    * A dismissed notification makes the controller re-notify for the account named in the intent,
    * which is null if none was stored.
    */
   public static void handleDeleteIntent(Intent intent)
   {
      Account2 account = getAccount(intent);
      NotificationController.renotify(account);
   }

   public static PendingIntent deleteAction(int requestCode,
                                            List<? extends MessageReference> messages, boolean useActivity)
   {
      return deleteActionWithId(requestCode, messages, null, useActivity);
   }

   /**
    * The account comes from the first message, so a null or empty list writes no account extra. A
    * null id leaves out EXTRA_ID.
    */
   public static PendingIntent deleteActionWithId(int requestCode,
                                                  List<? extends MessageReference> messages, Integer id,
                                                  boolean useActivity)
   {
      Account2 account = null;

      if (messages != null && messages.size() > 0)
      {
         account = messages.get(0).getAccount();
      }

      PendingIntent pendingPending = null;
      // The activity path carries the same extras as the service path but starts
      // NotificationActionActivity in a new task with FLAG_ACTIVITY_CLEAR_TOP.
      if (useActivity)
      {
         Intent i = new Intent("ACTION_DELETE", null, K10Application.getAppContext(),
                               NotificationActionActivity.class);
         i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         putAccount(i, account);
         putMessages(i, messages);
         putId(i, id);

         pendingPending = PendingIntent.getActivity(K10Application.getAppContext(),
                                                    requestCode, i,
                                                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      }
      else
      {
         pendingPending = serviceIntent("ACTION_DELETE",
                                        account, requestCode, messages, id);
      }

      return pendingPending;
   }

   /**
    * Returns the service Intent itself instead of a PendingIntent.
    */
   public static Intent deleteIntent(List<? extends MessageReference> messages,
                                     Integer id)
   {
      Account2 account = null;

      if (messages != null && messages.size() > 0)
      {
         account = messages.get(0).getAccount();
      }

      return buildIntent("ACTION_DELETE",
                         account, messages, id);
   }

   public static PendingIntent markReadAction(int requestCode,
                                              List<? extends MessageReference> messages)
   {
      return markReadActionWithId(requestCode, messages, null);
   }

   public static PendingIntent markReadActionWithId(int requestCode,
                                                    List<? extends MessageReference> messages, Integer id)
   {
      Account2 account = null;

      if (messages != null && messages.size() > 0)
      {
         account = messages.get(0).getAccount();
      }

      return serviceIntent("ACTION_MARK_AS_READ",
                           account, requestCode, messages, id);
   }

   public static PendingIntent replyAction(int requestCode,
                                           List<? extends MessageReference> messages)
   {
      Account2 account = null;

      if (messages != null && messages.size() > 0)
      {
         account = messages.get(0).getAccount();
      }

      return serviceIntent("ACTION_REPLY",
                           account, requestCode, messages, null);
   }

   /**
    * Same as replyAction but with the wearable action, which is the only one given a mutable
    * PendingIntent.
    */
   public static PendingIntent wearableReplyAction(int requestCode,
                                                   List<? extends MessageReference> messages)
   {
      Account2 account = null;

      if (messages != null && messages.size() > 0)
      {
         account = messages.get(0).getAccount();
      }

      return serviceIntent("ACTION_REPLY_WEARABLE",
                           account, requestCode, messages, null);
   }

   private static PendingIntent serviceIntent(final String action,
                                              final Account2 account,
                                              final int requestCode, final List<? extends MessageReference> messages,
                                              final Integer id)
   {

      Intent i = buildIntent(action,
                             account, messages, id);

      // FLAG_CANCEL_CURRENT drops any earlier PendingIntent matching this one with the same
      // request code, so the new extras are used. Only ACTION_REPLY_WEARABLE is mutable, which
      // lets the sender fill in data such as a reply; all others are immutable.
      return PendingIntent.getService(K10Application.getAppContext(), requestCode, i,
                                      PendingIntent.FLAG_CANCEL_CURRENT | ("ACTION_REPLY_WEARABLE".equals(action) ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE));
   }


   private static Intent buildIntent(final String action,
                                     Account2 account, List<? extends MessageReference> messages,
                                     Integer id)
   {

      // Explicit intent to NotificationActionService; the action string is what the service sees.
      Intent result = new Intent(action,
                                 null, K10Application.getAppContext(), NotificationActionService.class);

      putAccount(result, account);
      putMessages(result, messages);
      putId(result, id);
      return result;
   }

   private static void putAccount(Intent intent, Account2 account)
   {
      if (account != null)
      {
         intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
      }
   }

   /**
    * Returns null when the intent holds no account uuid; otherwise returns the lookup result from
    * Preferences.
    */
   private static Account2 getAccount(Intent intent)
   {
      Account2 result = null;
      String accountUuid = intent.getStringExtra(EXTRA_ACCOUNT);
      if (accountUuid != null)
      {
        result = Preferences.getAccount(accountUuid);
      }
      return result;
   }

   /**
    * Puts a list of message references into an Intent. Lists of up to 50
    * entries go into the Intent directly; longer lists are kept in memory and
    * only their key is put into the Intent. A null list adds nothing.
    *
    * @param intent
    *       The intent to put the references into.
    * @param messages
    *       The list of messages to put into the intent.
    */
   private static void putMessages(final Intent intent,
                                   List<? extends MessageReference> messages)
   {
      if (messages != null && messages.size() <= 50)
      {
         intent.putExtra(EXTRA_MSG_REFS, (Serializable)messages);
      }
      else if (messages != null)
      {
         // Random key spread over the positive long range, stored under the lock so concurrent
         // callers do not corrupt the map.
         long key = Math.round(Math.random() * Long.MAX_VALUE);

         synchronized (pendingMessages)
         {
            pendingMessages.put(key, messages);
         }

         // Save key in Intent
         intent.putExtra(EXTRA_MSG_REFS_KEY, key);
      }
   }

   /**
    * Inline references win over a key. A key missing from the map, such as one already removed,
    * gives null rather than an empty list; only an intent with neither extra gives an empty list.
    */
   public static List<? extends MessageReference> getMessages(final Intent intent,
                                                              final boolean retrieveAndRemove)
   {
      Bundle extras = intent.getExtras();
      List<? extends MessageReference> result;

      if (extras != null && extras.containsKey(EXTRA_MSG_REFS))
      {
         result = (List<? extends MessageReference>)extras.getSerializable(EXTRA_MSG_REFS);
      }
      else if (extras != null && extras.containsKey(EXTRA_MSG_REFS_KEY))
      {
         // -1 is only the fallback, since containsKey has just confirmed a value.
         long key = extras.getLong(EXTRA_MSG_REFS_KEY, -1);
         synchronized (pendingMessages)
         {
            if (retrieveAndRemove)
            {
               result = pendingMessages.remove(key);
            }
            else
            {
               result = pendingMessages.get(key);
            }
         }
      }
      else
      {
         result = Collections.emptyList();
      }

      return result;
   }

   /**
    * Opens each message's folder in the local store and collects the ids of messages found by uid;
    * a uid with no local message is skipped. Any exception discards the partial list and returns
    * null, and a null input list also ends in null through the caught exception.
    */
   public static List<Long> getLocalIds(List<? extends MessageReference> messages)
   {
      List<Long> result = null;
      try
      {
         result = new ArrayList<Long>();
         for (MessageReference message : messages)
         {
            LocalStore localStore = AccountPollingHelper.getLocalStore(message.getAccount());
            LocalFolder folder = LocalFolder.getFolder(localStore, message.getFolderName(), true);
            folder.open(Folder.WriteMode.APPEND);
            EventContext msg = folder.getMessageByUid(message.getUid());
            if (msg != null)
            {
               result.add(msg.getId());
            }
         }
      }
      catch (Exception e)
      {
         result = null;
      }
      return result;
   }

   private static void putId(final Intent intent, Integer id)
   {
      if (id != null)
      {
         intent.putExtra(EXTRA_ID, id);
      }
   }

   /**
    * Returns null when no EXTRA_ID was put, so callers can tell an absent id from zero.
    */
   public static Integer getId(Intent intent)
   {
      Bundle extras = intent.getExtras();
      if (extras.containsKey(EXTRA_ID))
      {
         return extras.getInt(EXTRA_ID);
      }
      else
      {
         return null;
      }
   }

   /**
    * With no id, the whole account's notifications are re-posted; with an id, only that
    * notification is cancelled.
    */
   public static void handleIntent(Intent intent)
   {
      Integer id = getId(intent);
      if (id == null)
      {
         Account2 account = getAccount(intent);
         NotificationController.renotify(account);
      }
      else
      {
         AccountRefresher.cancelNotification(id);
      }
   }
}
