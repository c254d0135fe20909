/*
 * Builds and posts the app's Android notifications for a mail account, and cancels them. It covers
 * new mail, sending progress and results, send and fetch failures, folder sync and last sync time,
 * and certificate errors. For new mail, notifyNewMail reads the matching messages through the
 * content resolver (loadNotificationBatch), builds a group summary with actions, and posts it. It
 * then posts up to 50 grouped per-message children and may read new events aloud with
 * text-to-speech. Four static maps carry state between calls: the last shown batch, the ids of
 * posted children, the last summary builder and the last content intent, each keyed per account.
 * Each notification kind is posted under the account's request code from NotificationType, so
 * posting again replaces the earlier one.
 */
package com.a.a.notification;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.google.android.gms.location.DetectedActivity;
import com.mail.core.store.AccountPollingHelper;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.Flag;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.provider.MessageColumn;
import com.mail.core.search.SearchQuery;
import com.draderix.core.search.SearchQueryFactory;
import com.draderix.core.search.SearchSpec;
import com.mail.core.settings.NotificationOptions;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.LocalStore;
import com.k10.core.mail.CertificateValidationException;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.ContactAvatarFactory;
import com.mail.core.util.SortType;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.message.MessageReference;
import com.onegravity.k10.free.R;
import com.onegravity.k10.setup.AccountSetupIncomingActivity;
import com.onegravity.k10.setup.AccountSetupOutgoingActivity;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All members are static, so every caller shares the four maps below. Each map is read and written
 * inside a synchronized block on the map itself, including the two plain HashMaps.
 */
@SuppressLint({"InlinedApi", "UseSparseArrays"})
public final class NotificationController {

    // Keyed by account number. It holds the last batch only for accounts that notify new messages
    // only. loadNotificationBatch reads its uids so that messages shown before stay in the next
    // batch. cancelNewMail removes the entry.
    private static Map<Integer, List<NotificationMessage>> messagesByAccount = new ConcurrentHashMap<>();

    // Message ids of the last batch, per account number. On the next notifyNewMail, any id missing
    // from the new batch has its child notification cancelled, using the same offset request code
    // it was posted under.
    private static Map<Integer, Set<Long>> notifiedIdsByAccount = new ConcurrentHashMap<>();

    // The last summary builder per account number. notifyNewMail stops early when a new builder
    // equals it, as judged by NotificationBuilder.equals. cancelNewMail removes the entry.
    private static Map<Integer, NotificationBuilder> notificationsByAccount = new HashMap<>();

    // The content Intent of the latest new-mail summary, keyed by account UUID. getNewMailIntent
    // needs it to look up the matching PendingIntent again.
    private static Map<String, Intent> intentsByAccount = new HashMap<>();

    /** re-display the new mail notification if one is currently showing */
    static void renotify(Account2 account) {
        // The result is non-null only while a PendingIntent for the summary still exists, which
        // means it was posted and has not been cancelled by cancelNewMail.
        PendingIntent intent = getNewMailIntent(account);
        if (intent != null) {
            // With null events there is no ticker and onlyAlertOnce is set. hasNewEvents stays
            // false, so no sound or vibration is added. The content PendingIntent is requested
            // with FLAG_NO_CREATE, so nothing is reposted if it has gone.
            notifyNewMail(account, (List<EventContext>) null);
        }
    }

    // events lists the messages that just arrived. It is null or empty when an existing
    // notification is only being refreshed, and that choice drives the ticker, the alerts and
    // text-to-speech. Steps run in order: load the batch, build the summary, compute alerts, skip
    // a duplicate, add actions and intents, post the summary, post the children, then speak.
    static void notifyNewMail(Account2 account, List<EventContext> events) {
        if (account == null) return;

        //--------------------------------------------------------------
        //------------------ new email notification --------------------

        Context context = K10Application.getAppContext();

        //------ notification data ------

        NotificationBatch batch = loadNotificationBatch(account, events);
        // messages may be filtered to new ones, while unread counts every row the search returned.
        // When only new messages are kept, unread can therefore be larger than count.
        List<NotificationMessage> messages = batch.messages;
        int count = messages.size();
        int unread = batch.unreadCount;
        boolean singleMessage = (count == 1);
        // An empty batch removes the summary and clears the cached list and builder, so a later
        // call starts fresh.
        if (count == 0) {
            cancelNewMail(account);
            return;
        }

        //------ notification basics ------

        NotificationMessage message = messages.get(0);
        if (message == null) return;

        NotificationBuilder builder;
        String title;
        CharSequence text;
        // With one message, the title is the sender and the text is the subject without a sender
        // prefix. With several, the title is a count built from unread, and the text is the first
        // message of the batch in query order with a bold sender prefix.
        if (singleMessage) {
            //----------------------- one new email -----------------------
            title = message.senderText;
            text = getNotificationTitle(message, false);

        } else {
            //--------------------- multiple new emails -------------------
            title = ActivityHelper.isJellyBeanOrNewer() ?
                    context.getString(R.string.notification_new_one_account_jb_fmt, unread) :
                    context.getString(R.string.notification_new_one_account_fmt, account.getDescription(), unread);

            text = getNotificationTitle(message, true);
        }

        // The summary is marked as the group summary under the account's group key, which the
        // per-message children below share.
        builder = NotificationBuilder.create()
                .withGroupSummary(true)
                .withGroup(GroupKey.groupKey(account));

        NotificationOptions opt = account.getNotificationOptions();
        boolean hasEvents = (events != null && events.size() > 0);

        //------------------------------------
        //------ notification content ------
        if (opt.isShowNotification()) {
            builder
                .withSmallIcon(R.drawable.ic_notification)
                .withColor(account.getChipColor())
                .withWhen(System.currentTimeMillis())
                .withTitle(title)
                .withText(text)
                .withSubText(account.getDescription() != null ? account.getDescription() : account.getEmail())
                .withInfo(String.valueOf(unread))
                .withOnlyAlertOnce(!hasEvents);
            if (hasEvents) {
                builder.withTicker(text);
            }
        }

        //------------------------------------
        //------ large icon (optional) -------

        if (singleMessage && K10Application.isNotificationShowContactPictures()) {
            Resources res = K10Application.getAppContext().getResources();
            int width = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            int height = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);

            Bitmap largeIcon = null;

            ContactAvatarFactory factory = new ContactAvatarFactory();
            EmailAddress sender = new EmailAddress(message.senderAddress, message.senderText);
            // The avatar is made at the smaller of the system's large-icon width and height, then
            // scaled to 75 percent of that without filtering. For 64 by 64 pixels, the icon
            // becomes 48 by 48.
            largeIcon = factory.createAvatar(sender, Math.min(width, height));

            int notificationSize = Math.round(Math.min(width, height) * 0.75f);
            if (largeIcon != null) {
                largeIcon = Bitmap.createScaledBitmap(largeIcon, notificationSize, notificationSize, false);
                builder.withLargeIcon(largeIcon);
            } else {
                // If no avatar could be made, the launcher icon is used instead. applyDefaultIcon
                // sets nothing on a watch.
                applyDefaultIcon(builder);
            }
        } else {
            applyDefaultIcon(builder);
        }

        //------------------------------------------
        //------ notification style ------
        if (ActivityHelper.isJellyBeanOrNewer()) {
            // Here this is the same test as !singleMessage.
            if (messages.size() != 1) {

                //--- inbox style (at most six lines) ---
                NotificationCompat.InboxStyle inbox = builder.newInboxStyle();
                // ct starts at 6 and drops after each added line, and the loop breaks when it
                // reaches 0. With 10 messages only indexes 0 to 5 are listed; with 3 messages all
                // three are.
                for (int ct = 6,  i = 0, ie = messages.size(); i < ie; ++i) {
                    inbox.addLine(getNotificationTitle(messages.get(i), true));
                    if (--ct == 0) break;
                }
                inbox.setSummaryText(account.getDescription());
                builder.withStyle(inbox);

            } else {

                //--- big text style ---
                NotificationCompat.BigTextStyle bigText = builder.newBigTextStyle();
                // The big text is the subject line plus the preview, unless privacy mode hides the
                // preview.
                applyBigText(bigText, messages.get(0));
            }
        }

        //-------------------------------------------------------------
        //------------------ events notification ----------------------

        boolean hasNewEvents = false;
        // hasNewEvents is true only while the account's notified flag is still clear. Setting it
        // here means later calls with events do not sound or vibrate again until the flag is
        // cleared.
        if (hasEvents) {
            hasNewEvents = !account.isNotified();
            account.setNotified(true);
        }

        //--------------------------------
        //------ vibrate / sound / light ------


        applyAlerts(
                builder,
                opt.isRingEnabled() ? opt.getRingtone() : null,
                opt.isVibrateEnabled() ? NotificationOptions.getVibrationPattern(opt.getVibratePattern(), opt.getVibrateTimes()) : null,
                opt.isLedEnabled() ? account.getChipColor() : null,
                0,
                hasNewEvents,
                hasNewEvents);

        //------------------------------------------------------------------------
        //------------------ do not display duplicate notifications --------------

        synchronized (notificationsByAccount) {
            // The builder stored is the same object that is completed below, so the cached entry
            // also ends up holding the actions and intents added afterwards. An equal builder
            // returns here, which skips the summary, the children and text-to-speech.
            NotificationBuilder oldBuilder = notificationsByAccount.get(account.getAccountNumber());
            if (oldBuilder != null && oldBuilder.equals(builder)) return;
            notificationsByAccount.put(account.getAccountNumber(), builder);
        }

        //------------------------------------------------------------------------
        //------------------ new messages notification : common part -------------

        android.support.v4.app.NotificationCompat.WearableExtender wearableExtender
                = new android.support.v4.app.NotificationCompat.WearableExtender();

        //------ delete intent ------
        builder.withDeleteIntent(NotificationIntents.createDeleteIntent(
                account, NotificationType.DELETE_INTENT.requestCode(account)));

        //------ actions ------
        if (!isKeyguardLocked()) {

            //--- delete action ---
            if (ActivityHelper.isJellyBeanOrNewer()) {
                // The delete goes through the confirmation activity when the setting asks for a
                // confirmation (of one message, or of several); otherwise straight to the service.
                boolean allowMultiDelete = messages.size() > 1 ? K10Application.isConfirmDeleteList() : K10Application.isConfirmDelete();
                String msg = K10Application.getResourceString(R.string.delete_action);

                // The phone action uses the confirmation setting. The wearable action below passes
                // false instead.
                builder.withAction(R.drawable.ic_delete_white_24dp, msg,
                        NotificationIntents.deleteAction(
                                NotificationType.ACTION_DELETE.requestCode(account),
                                messages, allowMultiDelete));

                // wearable: delete action
                int wearRequestCode = NotificationType.ACTION_DELETE_WEARABLE.requestCode(account);
                PendingIntent wearableDeleteIntent
                        = NotificationIntents.deleteAction(wearRequestCode, messages, false);
                // Wear actions use separate request codes, so their PendingIntents do not replace
                // the phone actions with the same target.
                android.support.v4.app.NotificationCompat.Action newAction = new android.support.v4.app.NotificationCompat.Action.Builder(
                        R.drawable.ic_delete_white_24dp, msg, wearableDeleteIntent)
                        .build();
                wearableExtender.addAction(newAction);
            }

            //--- mark as read ---
            if (ActivityHelper.isJellyBeanOrNewer()) {
                String msg = K10Application.getResourceString(R.string.mark_as_read_notification_action);

                builder.withAction(R.drawable.ic_drafts_white_24dp, msg,
                        NotificationIntents.markReadAction(
                                NotificationType.ACTION_MARK_READ.requestCode(account),
                                messages));

                // wearable: mark as read
                PendingIntent wearableDeleteIntent = NotificationIntents.markReadAction(
                        NotificationType.ACTION_MARK_READ_WEARABLE.requestCode(account), messages);
                android.support.v4.app.NotificationCompat.Action newAction
                        = new android.support.v4.app.NotificationCompat.Action.Builder(
                        R.drawable.ic_drafts_white_24dp, msg, wearableDeleteIntent)
                        .build();
                wearableExtender.addAction(newAction);
            }

            //--- reply ---
            if (ActivityHelper.isJellyBeanOrNewer()) {
                // Reply is offered only for a single message, because there is no one message to
                // reply to in a batch.
                if (messages.size() == 1) {
                    String msg = K10Application.getResourceString(R.string.reply_action);

                    builder.withAction(R.drawable.ic_reply_white_24dp, msg,
                            NotificationIntents.replyAction(
                                    NotificationType.ACTION_REPLY.requestCode(account),
                                    messages));

                    // wearable: reply
                    RemoteInput remoteInput = new RemoteInput.Builder("EXTRA_VOICE_REPLY")
                            .setLabel(msg)
                            .build();
                    PendingIntent wearableReplyIntent
                            = NotificationIntents.wearableReplyAction(
                            NotificationType.ACTION_REPLY_WEARABLE.requestCode(account), messages);
                    android.support.v4.app.NotificationCompat.Action newAction = new android.support.v4.app.NotificationCompat.Action.Builder(
                            R.drawable.ic_reply_white_24dp,
                            msg,
                            wearableReplyIntent)
                            .addRemoteInput(remoteInput)
                            .build();
                    wearableExtender.addAction(newAction);
                }
            }
        }

        //------ content intent ------

        Intent contentIntent;
        // A single message opens that message directly. Several messages open the message list of
        // the first message's folder.
        if (singleMessage) {
            contentIntent = DualPaneActivity.createMessageIntent(context, message, true);
        } else {
            contentIntent = DualPaneActivity.createMessageListIntent(
                                                context,
                                                account,
                                                message.getFolderName(),
                                                -1,
                                                true);
        }

        // Cached so that getNewMailIntent can find this PendingIntent again by request code and
        // intent.
        synchronized(intentsByAccount) {
            intentsByAccount.put(account.getUuid(), contentIntent);
        }

        int requestCode = NotificationType.NEW_MAIL.requestCode(account);
        // With events, FLAG_UPDATE_CURRENT creates the PendingIntent or refreshes its extras.
        // Without events, FLAG_NO_CREATE returns null unless one still exists, so a refresh only
        // reposts while the earlier summary has not been cancelled.
        PendingIntent pendingContentIntent = PendingIntent.getActivity(
                context,
                requestCode,
                contentIntent,
                PendingIntent.FLAG_IMMUTABLE | (hasEvents ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE));

        // Returning here skips posting, the children and text-to-speech, but the builder cache
        // above has already been updated.
        if ( pendingContentIntent == null ) return;
        builder.withContentIntent(pendingContentIntent);
        builder.extend(wearableExtender);

        //------ send ------

        postNotification(requestCode, builder);

        //------------------------------------------------------------------
        //------ grouped notification for each new email ------

        if (opt.isShowNotification()) {
            // At most 50 children are posted. For example, 72 messages give 50 and 3 messages give
            // 3.
            int maxGroupSize = Math.min(50, messages.size());
            // The id set is replaced on every pass, even when grouping is not used. A message that
            // left the batch always has its child cancelled, and the set then holds exactly the
            // current batch.
            synchronized(notifiedIdsByAccount) {

                // get all message ids...
                Set<Long> messageIds = new HashSet<>();
                for (NotificationMessage m : messages) {
                    messageIds.add(m.messageId);
                }

                // ...and cancel the notifications of messages that are no longer listed
                Set<Long> currentIds = notifiedIdsByAccount.get(account.getAccountNumber());
                if (currentIds != null) {
                    for (Long id : currentIds) {
                        if (!messageIds.contains(id)) {
                            cancelNotification(NotificationType.NEW_MAIL.requestCodeWithOffset(account, id));
                        }
                    }
                }
                notifiedIdsByAccount.put(account.getAccountNumber(), messageIds);
            }

            //----- only use grouping on SDKs that support it ------

            if (ActivityHelper.isGroupingSupported() && maxGroupSize > 1) {

                //------------------------------------------------------------------
                //------------------ new messages notification: preparations -------

                Context ctxt = K10Application.getAppContext();

                //------ notification basics ------

                String accountTitle = account.getDescription() != null ? account.getDescription() : account.getEmail();
                int color = account.getChipColor();
                String notificationGroupKey = GroupKey.groupKey(account);

                // The loop runs from the last index down to 0, so the first message of the batch
                // is posted last. For 3 messages the order is 2, 1, 0.
                for (int i = maxGroupSize - 1; i >= 0; --i) {
                    message = messages.get(i);

                    // The child id is derived from the account and the message row id. The
                    // stale-child cancel above uses the same value, and it is passed to the wear
                    // actions below as well.
                    int mthRequestCode = NotificationType.NEW_MAIL.requestCodeWithOffset(account, message.messageId);

                    //------------------------------------
                    //------ message specific info -------
                    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                    applyBigText(bigText, message);

                    // Children get no alert settings and no content intent. Sound, vibration and
                    // lights come only from the summary.
                    NotificationBuilder b = NotificationBuilder.create()
                        .withSmallIcon(R.drawable.ic_notification)
                        .withColor(color)
                        .withTitle(message.senderText)
                        .withText(getNotificationTitle(message, false))
                        .withSubText(accountTitle)
                        .withGroupSummary(false)
                        .withGroup(notificationGroupKey)

                        .withStyle(bigText);

                    //------------------------------------
                    //---  actions ------

                    android.support.v4.app.NotificationCompat.WearableExtender extender
                            = new android.support.v4.app.NotificationCompat.WearableExtender();
                    // NotificationMessage is a MessageReference, so one message can be handed to
                    // the intent builders as a one-element list.
                    List<MessageReference> list = Collections.singletonList(message);

                    //--- delete wear action ---
                    String delete = ctxt.getString(R.string.delete_action);
                    // The child's own id is passed along, so the action intent carries which child
                    // notification it came from.
                    PendingIntent deleteIntent2
                            = NotificationIntents.deleteActionWithId(
                            NotificationType.ACTION_DELETE_WEARABLE.requestCodeWithOffset(account, message.messageId),
                            list,
                            mthRequestCode,
                            false);
                    android.support.v4.app.NotificationCompat.Action n2 = new android.support.v4.app.NotificationCompat.Action.Builder(
                            R.drawable.ic_delete_white_24dp, delete, deleteIntent2)
                            .build();
                    extender.addAction(n2);

                    //--- mark as read wear action ---
                    String markRead = ctxt.getString(R.string.mark_as_read_action);
                    PendingIntent markReadIntent2
                            = NotificationIntents.markReadActionWithId(
                            NotificationType.ACTION_MARK_READ_WEARABLE.requestCodeWithOffset(account, message.messageId),
                            list,
                            mthRequestCode);
                    android.support.v4.app.NotificationCompat.Action n3 = new android.support.v4.app.NotificationCompat.Action.Builder(
                            R.drawable.ic_drafts_white_24dp, markRead, markReadIntent2)
                            .build();
                    extender.addAction(n3);

                    //--- reply wear action ---
                    String replyLabel = K10Application.getResourceString(R.string.reply_action);
                    RemoteInput remoteInput = new RemoteInput.Builder("EXTRA_VOICE_REPLY")
                            .setLabel(replyLabel)
                            .build();
                    PendingIntent wearableReplyIntent
                            = NotificationIntents.wearableReplyAction(
                            NotificationType.ACTION_REPLY_WEARABLE.requestCodeWithOffset(account, message.messageId), list);
                    android.support.v4.app.NotificationCompat.Action newAction = new android.support.v4.app.NotificationCompat.Action.Builder(
                            R.drawable.ic_reply_white_24dp, replyLabel, wearableReplyIntent)
                            .addRemoteInput(remoteInput)
                            .build();
                    extender.addAction(newAction);

                    //------ notify ------

                    b.extend(extender);

                    // Each child is posted under its offset id, so a message that is posted again
                    // replaces its own child.
                    postNotification(mthRequestCode, b);
                }
            }
        }

        //-----------------------------------------------------------------
        //------------------ audible and visual notification --------------

        boolean ringMode;
        // Any non-idle call state, ringing or off-hook, counts as being on a call. If the
        // telephony lookup throws, the phone is treated as idle.
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean ring = (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
            ringMode = ring;
        } catch (Exception e) {
            ringMode = false;
        }
        // Everything visible has been posted by now, so this return only suppresses text-to-speech
        // during a call or quiet time.
        if (ringMode || K10Application.isQuietTime()) return;

        //-----------------------------------------------------------
        //------------------ text to speach -------------------------

        if (!hasNewEvents) return;

        DetectedActivity activity = K10Application.getDetectedActivity();
        // No detected activity gives confidence 0. The existing threshold means 35 maps to UNKNOWN
        // and 36 or more keeps the reported type.
        int activityConfidence = activity == null ? 0 : activity.getConfidence();
        // a detected activity is only trusted above this confidence
        int activityType = activity != null && activityConfidence > 35
                ? activity.getType() : DetectedActivity.UNKNOWN;

            // When speech is not set to always, it runs only if the ring volume is above 0. A
            // ringer volume of 0 keeps ttsAdjusted false and so mutes speech.
            boolean ttsAdjusted = false;
        if (K10Application.isTtsEnabled()) {
            boolean ttsMuteChecked = !K10Application.isTtsAlwaysEnabled();
            if (ttsMuteChecked) {
                AudioManager audioManager = (AudioManager)K10Application.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                ttsAdjusted = audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0;
            }
        }

        boolean ttsSelected = (K10Application.isSpeakSender() || K10Application.isSpeakRecipient() || K10Application.isSpeakSubject());
        boolean ttsOn = false;
        // Speech needs text-to-speech enabled, the volume or always condition, and at least one of
        // sender, recipient or subject selected.
        if (K10Application.isTtsEnabled() && (ttsAdjusted || K10Application.isTtsAlwaysEnabled()) && ttsSelected) {
            boolean ttsActivityChecked = K10Application.isActivityRecognition();
            boolean noActivity = !ttsActivityChecked;
            // When activity recognition is off, any activity allows speech.
            if (noActivity) {
                ttsOn = true;
            } else {
                // With recognition on, each activity has its own setting, and TILTING shares the
                // unknown setting. Any other type, such as walking or running, leaves ttsOn false.
                switch (activityType) {
                    case DetectedActivity.IN_VEHICLE: ttsOn = K10Application.isActivityVehicle(); break;
                    case DetectedActivity.ON_BICYCLE: ttsOn = K10Application.isActivityBicycle(); break;
                    case DetectedActivity.ON_FOOT: ttsOn = K10Application.isActivityFoot(); break;
                    case DetectedActivity.STILL: ttsOn = K10Application.isActivityStill(); break;
                    case DetectedActivity.UNKNOWN:
                    case DetectedActivity.TILTING: ttsOn = K10Application.isActivityUnknown(); break;
                }
            }
        }

        if (ttsOn && !ringMode) {
            // The engine is delivered asynchronously in onInit, so the speaking happens after
            // notifyNewMail has returned.
            K10Application.initTextToSpeech(false, new K10Application.TtsInitListener() {
                @Override
                public void onInit(TextToSpeech tts) {
                    // queue behind anything that is already being spoken
                    boolean speaking = tts.isSpeaking();
                    // Only the first utterance can flush, and only when the engine is idle. Every
                    // later utterance is queued after it. For example, the sender label flushes,
                    // then the sender name, the account and the subject all queue behind it.
                    int queueMode = speaking ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH;

                    for (EventContext event : events) {
                        // This is the account of each event's folder, not the method's parameter.
                        // Events from accounts with text-to-speech turned off are skipped.
                        Account2 account = event.getFolder().getAccount();
                        if (!account.isText2Speech()) continue;

                        if (K10Application.isSpeakSender()) {
                            String msg = K10Application.getResourceString(R.string.global_settings_text2speech_sender_title);
                            tts.speak(msg, queueMode, null);
                            queueMode = TextToSpeech.QUEUE_ADD;

                            // The event's from addresses are spoken with or without correspondent
                            // names, following the global setting.
                            CharSequence text = EmailAddress.toDisplayText(event.getFrom(),
                                    K10Application.isShowCorrespondentNames());
                            tts.speak(text.toString(), queueMode, null);
                        }
                        if (K10Application.isSpeakRecipient()) {
                            String msg = K10Application.getResourceString(R.string.global_settings_text2speech_recipient_title);
                            tts.speak(msg, queueMode, null);
                            queueMode = TextToSpeech.QUEUE_ADD;

                            // The recipient is spoken as the account description, not as an
                            // address from the message.
                            CharSequence accountName = account.getDescription();
                            tts.speak(accountName.toString(), queueMode, null);
                        }
                        if (K10Application.isSpeakSubject()) {
                            String text = event.getSubject();
                            tts.speak(text, queueMode, null);
                            queueMode = TextToSpeech.QUEUE_ADD;
                        }
                    }
                }
            });
        }
    }

    // Runs the account's default search and turns each row into a NotificationMessage. In
    // notify-only-new mode, rows are kept only when their uid was in the last shown batch or in
    // the new events. Otherwise every row is kept. The whole load runs under the messagesByAccount
    // lock, so concurrent loads are serialized.
    private static NotificationBatch loadNotificationBatch(Account2 account, List<EventContext> events) {
        List<NotificationMessage> messages = new LinkedList<>();
        Set<String> affectedUids = new HashSet<>();
        boolean displayNewMessagesOnly = account.isNotifyOnlyNew();

        synchronized(messagesByAccount) {
            // Old uids and event uids are combined, so messages already shown stay listed beside
            // the new ones. Messages that were neither shown nor just arrived are left out.
            if (displayNewMessagesOnly) {
                if (messagesByAccount.containsKey(account.getAccountNumber())) {
                    List<NotificationMessage> oldMessages = messagesByAccount.get(account.getAccountNumber());
                    for (NotificationMessage oldMessage : oldMessages) {
                        String uid = oldMessage.getUid();
                        affectedUids.add(uid);
                    }
                }
                if (events != null) {
                    for (EventContext event : events) {
                        String uid = event.getUid();
                        affectedUids.add(uid);
                    }
                }
            } else {
                // null means that no uid filter applies.
                affectedUids = null;
            }

            int unreadMessageCount = 0;
            SortType sortType = SortType.SORT_DATE;
            long filter = -1;
            SearchSpec spec = SearchSpec.fromSource(account, K10Application.searchDefaultFolderOnly());
            // The search is sorted by date and uses filter -1. Only the first returned query is
            // run.
            List<SearchQuery> query = SearchQueryFactory.buildSearchEntries(spec.getCriteria(), MessageColumn.projection(), sortType, false, false, filter);

            Cursor cursor = null;
            try {
                // The local store is used only to resolve each row's folder id to a display name.
                LocalStore localStore = AccountPollingHelper.getLocalStore(account);
                ContentResolver contentResolver = K10Application.getAppContext().getContentResolver();
                cursor = contentResolver.query(
                        query.get(0).uri,
                        query.get(0).projection,
                        query.get(0).whereClause.selection,
                        query.get(0).whereClause.selectionArgs,
                        query.get(0).sortOrder);

                // Every row is counted, including rows the uid filter drops below, which is why
                // unreadCount can be larger than the list size.
                while (cursor.moveToNext()) {
                    unreadMessageCount += 1;

                    String uid = cursor.getString(MessageColumn.UID.ordinal());
                    if (affectedUids == null || affectedUids.contains(uid)) {
                        NotificationMessage message = new NotificationMessage();
                        message.messageId = cursor.getLong(MessageColumn.ID.ordinal());
                        message.setUid(uid);
                        message.subject = cursor.getString(MessageColumn.SUBJECT.ordinal());
                        long folderId = cursor.getLong(MessageColumn.FOLDER_ID.ordinal());
                        // If the folder is not found, the folder name stays unset on the message.
                        LocalFolder folder = LocalFolder.getById(localStore, folderId);
                        if (folder != null) {
                            message.setFolderName(folder.getDisplayName());
                        }
                        String serializedSenders = cursor.getString(MessageColumn.SENDER_LIST.ordinal());
                        EmailAddress[] senders = EmailAddress.deserialize(serializedSenders);
                        // The first deserialized sender is used. An empty sender list gives empty
                        // strings, not null.
                        message.senderAddress = senders.length > 0 ? senders[0].getAddress() : "";
                        message.senderText = senders.length > 0 ? senders[0].getDisplayText(false).toString() : "";
                        message.setAccountUuid(account.getUuid());
                        message.preview = cursor.getString(MessageColumn.PREVIEW.ordinal());
                        messages.add(message);
                    }
                }

            } catch (LocalStoreException e) {
                // ignore
            } finally {
                // The cursor is closed on every path, including after an exception.
                ActivityHelper.closeQuietly(cursor);
            }

            // The batch is cached only in notify-only-new mode. In the other mode an earlier
            // cached entry is left untouched.
            if (displayNewMessagesOnly) {
                messagesByAccount.put(account.getAccountNumber(), messages);
            }

            return new NotificationBatch(unreadMessageCount, messages);
        }
    }

    // Precedence runs in order: privacy-locked, then sender prefix, then plain subject. A locked
    // screen always gets the generic bold title. includeSender with sender "Ann" and subject "Hi"
    // gives a bold "Ann: " followed by plain "Hi". Otherwise the subject is bold, or the generic
    // title when the subject is empty.
    private static CharSequence getNotificationTitle(NotificationMessage m, boolean includeSender) {
        Context ctxt = K10Application.getAppContext();

        CharSequence title;

        String subject = m.subject;
        // A null subject is replaced by the no-subject text, so an empty subject can only come
        // from the row itself.
        if (subject == null) {
            subject = ctxt.getString(R.string.general_no_subject);
        }

        String sender = m.senderText;

        if (isKeyguardLocked()) {
            title = makeBold(ctxt.getString(R.string.notification_new_title));
        } else if (includeSender && sender != null) {
            title = new SpannableStringBuilder(makeBold(sender + ": ")).append(subject);
        } else {
            if (!StringUtils.isEmpty(subject)) {
                title = makeBold(subject);
            } else {
                title = makeBold(ctxt.getString(R.string.notification_new_title));
            }
        }

        return title;
    }

    private static boolean isKeyguardLocked() {
        KeyguardManager keyguardService = (KeyguardManager)
                K10Application.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);

        // Both conditions must hold. With privacy mode off this is always false, even on a locked
        // screen.
        return K10Application.isPrivacyMode() && keyguardService.inKeyguardRestrictedInputMode();
    }

    private static CharSequence makeBold(CharSequence message) {
        SpannableString boldFrom = new SpannableString(message);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // The bold span covers the whole text. An empty string gets a zero-length span.
        boldFrom.setSpan(styleSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return boldFrom;
    }

    private static void applyBigText(NotificationCompat.BigTextStyle bigText, NotificationMessage m) {
        CharSequence msg = getNotificationTitle(m, false);
        SpannableStringBuilder big = new SpannableStringBuilder(msg);

        if (!isKeyguardLocked() && !StringUtils.isEmpty(m.preview)) {
            // The preview goes on a new line. It is left out when the screen is privacy-locked or
            // when the preview is null or empty.
            big.append("\n" + m.preview);
        }
        bigText.bigText(big);
    }

    // Returns whether one synced message should raise a new-mail notification. The checks run in
    // order and the first one that fails returns false.
    static boolean shouldNotify(Account2 account, LocalFolder folder, Message message) {
        if ((account == null) ||
            (account.getStoreUri() == null) ||
            !account.isNotifyNewMail() ||
            message.hasFlag(Flag.SEEN) ||
            account.getStoreProtocol().startsWith("pop3") &&
                    message.isOlderThan(new Date(account.getLastCheckedMillis()))) {
            return false;
        }
        // mail from one of the account's own identities only if the account notifies it
        if (!account.isNotifySelf() && Identity.findIdentity(account, message.getFrom()) != null) {
            return false;
        }

        // no notification for drafts, outbox, spam and trash unless that folder is the inbox
        Folder folder1 = message.getFolder();
        if (folder1 != null) {
            String folderName = folder1.getDisplayName();
            // A folder whose display name matches the inbox always passes this test, even if it
            // also matches one of the special folder names. Names are compared ignoring case.
            if (!account.getInboxFolderName().equalsIgnoreCase(folderName) &&
                    (account.getDraftsFolderName().equalsIgnoreCase(folderName) ||
                        account.getOutboxFolderName().equalsIgnoreCase(folderName) ||
                        account.getSpamFolderName().equalsIgnoreCase(folderName) ||
                        account.getTrashFolderName().equalsIgnoreCase(folderName))) {
                return false;
            }
        }

        // A numeric uid at or below the folder's synced uid was already seen. With a synced uid of
        // 120, "118" returns false and "121" continues. A non-numeric uid skips this check.
        if (message.getUid() != null && folder.getSyncedUid() != null) {
            try {
                int i = Integer.valueOf(message.getUid());
                int j = folder.getSyncedUid();
                if (i <= j) return false;
            } catch (NumberFormatException ignored) {
            }
        }
        // From here it returns true for the inbox, and for the other synchronized folders unless
        // the global setting limits notifications to the inbox.
        return account.getInboxFolderName().equalsIgnoreCase(message.getFolderName()) || !K10Application.isNotifyInboxOnly();
    }

    // Removes the summary, then cancels its PendingIntent so that later FLAG_NO_CREATE lookups
    // return null. That stops renotify and refreshes without events. The batch cache and builder
    // cache are cleared, while the intent map and the child id set are kept.
    static void cancelNewMail(Account2 account) {
        if (account == null) return;
        // cancel unseen - email notification
        cancelNotification(NotificationType.NEW_MAIL.requestCode(account));

        PendingIntent unseenContentIntent = getNewMailIntent(account);
        if (unseenContentIntent != null) unseenContentIntent.cancel();

        int accountNumber = account.getAccountNumber();
        synchronized(messagesByAccount) {
            messagesByAccount.remove(accountNumber);
        }
        synchronized(notificationsByAccount) {
            notificationsByAccount.remove(accountNumber);
        }
    }

    // title and ct are shown as a progress pair. title 2 and ct 5 give the info text "2/5" and
    // feed the ticker string. accountDescription becomes the big text.
    static void notifySending(Account2 account, String accountDescription, int title, int ct) {
        if (account != null && account.isNotifySending()) {
            Context context = K10Application.getAppContext();

            int requestCode = NotificationType.SENDING.requestCode(account);

            String inboxFolderName = account.getInboxFolderName();
            Intent openFolder = DualPaneActivity.createMessageListIntent(
                    context, account, inboxFolderName, -1, true);
            // Without FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code
            // and an equal intent is reused as it is.
            PendingIntent pendingOpenFolder = PendingIntent.getActivity(context, requestCode, openFolder, PendingIntent.FLAG_IMMUTABLE);

            String ticker = context.getString(R.string.notification_bg_send_ticker, title, ct, account.getDescription());
            String summary = accountDescription;

            NotificationBuilder b = NotificationBuilder.create()
                    .withSmallIcon(R.drawable.ic_notification)
                    .withColor(account.getChipColor())
                    .withPriority(NotificationCompat.PRIORITY_LOW)
                    .withWhen(System.currentTimeMillis())
                    .withTicker(ticker)
                    .withTitle(context.getString(R.string.notification_bg_send_title))
                    .withText(ticker)
                    .withInfo(title + "/" + ct)
                    .withContentIntent(pendingOpenFolder);

            applyDefaultIcon(b);

            if (ActivityHelper.isJellyBeanOrNewer()) {
                NotificationCompat.BigTextStyle bigText = b.newBigTextStyle();
                bigText.bigText(summary);
                bigText.setSummaryText(account.getDescription());
                b.withStyle(bigText);
            }

            // Each call replaces the account's single sending notification, because the SENDING
            // request code is the notification id.
            postNotification(requestCode, b);
        }
    }

    static void notifySent(Account2 account, int count) {
        if (account != null) {
            // The sending notification is cleared first, whatever follows.
            cancelNotification(NotificationType.SENDING.requestCode(account));
        }

        // A sent notification appears only when it is enabled and at least one message went out.
        // Otherwise a leftover one is cancelled.
        if (account != null && account.isNotifySent() && count > 0 ) {
            Context context = K10Application.getAppContext();

            //-------------------------------------
            //------ sent notification -----------

            String ticker = context.getString(R.string.notification_bg_sent_ticker, count, account.getDescription());

            NotificationBuilder b = NotificationBuilder.create()
                    .withSmallIcon(R.drawable.ic_notification)
                    .withColor(account.getChipColor())
                    .withPriority(NotificationCompat.PRIORITY_LOW)
                    .withWhen(System.currentTimeMillis())
                    .withTicker(ticker)
                    .withTitle(context.getString(R.string.notification_bg_sent_title))
                    .withText(ticker)
                    .withInfo(String.valueOf(count))
                    .withAutoCancel();

            applyDefaultIcon(b);

            //------ sent sound ------

            String ringtone = account.getSentRingtone();
            // The sent sound is set directly rather than through applyAlerts, so the quiet time
            // and ringer mode checks there do not apply to it.
            if (!TextUtils.isEmpty(ringtone)) {
                Uri uri = Uri.parse(ringtone);
                b.withSound(uri);
            }

            int requestCode = NotificationType.SENT.requestCode(account);

            //------ content intent ------
            String inboxFolderName = account.getInboxFolderName();
            Intent openFolder = DualPaneActivity.createMessageListIntent(
                    context, account, inboxFolderName, -1, true);
            PendingIntent pendingOpenFolder = PendingIntent.getActivity(context, requestCode, openFolder, PendingIntent.FLAG_IMMUTABLE);
            b.withContentIntent(pendingOpenFolder);

            postNotification(requestCode, b);

        } else if (account != null) {
            cancelNotification(NotificationType.SENT.requestCode(account));
        }
    }

    static void notifySendFailure(Account2 account, Exception e) {
        // One variant takes the outbox name from Account2 itself, the other takes it from the
        // given account. Both then post the same failure notification.
        String folderName = Account2.getOutboxFolderName();
        showSendFailure(account, e, folderName);
    }

    static void notifySendFailureForAccount(Account2 account, Exception e) {
        String folderName = account.getOutboxFolderName();
        showSendFailure(account, e, folderName);
    }

    // Posts one notification per account under SEND_FAILED, opening the given folder. applyAlerts
    // gets no sound and no vibration, so only a fast red LED is added, and nothing at all during
    // quiet time.
    private static void showSendFailure(Account2 account, Exception e, String folderName) {
        Context context = K10Application.getAppContext();

        int requestCode = NotificationType.SEND_FAILED.requestCode(account);

        Intent i = DualPaneActivity.createMessageListIntent(context, account, folderName, -1, true);
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, i, PendingIntent.FLAG_IMMUTABLE);

        String errorMsg = AccountRefresher.getErrorMessage(e);

        NotificationBuilder b = NotificationBuilder.create()
                .withPriority(NotificationCompat.PRIORITY_MAX)
                .withSmallIcon(R.drawable.ic_notification)
                .withColor(account.getChipColor())
                .withWhen(System.currentTimeMillis())
                .withTicker(context.getString(R.string.send_failure_subject))
                .withTitle(context.getString(R.string.send_failure_subject))
                .withText(errorMsg)
                .withAutoCancel()
                .withContentIntent(pi);

        applyDefaultIcon(b);

        if (ActivityHelper.isJellyBeanOrNewer()) {
            NotificationCompat.BigTextStyle bigText = b.newBigTextStyle();
            bigText.bigText(errorMsg);
            bigText.setSummaryText(account.getDescription());
            b.withStyle(bigText);
        }
        // ledSpeed 1 selects the fast 100 ms blink. The two booleans have no effect here because
        // sound and vibration are null.
        applyAlerts(b, null, null, Color.RED, 1, true, true);

        postNotification(requestCode, b);
    }

    static void cancelSendFailure(Account2 account) {
        if (account == null) return;
        // Removes the failure notice posted under the account's SEND_FAILED request code.
        cancelNotification(NotificationType.SEND_FAILED.requestCode(account));
    }

    // Shown only when fetch notifications are enabled. Each folder sync replaces the previous one
    // under the FETCHING code, and notifyLastSync removes it.
    static void notifyFolderSync(Account2 account, Folder folder) {
        if (account != null && account.isNotifyFetching()) {
            Context context = K10Application.getAppContext();

            String accountName = account.getDescription();

            NotificationBuilder b = NotificationBuilder.create()
                    .withPriority(NotificationCompat.PRIORITY_LOW)
                    .withSmallIcon(R.drawable.ic_sync_black_24dp)
                    .withColor(account.getChipColor())
                    .withWhen(System.currentTimeMillis())
                    .withTicker(context.getString(R.string.notification_bg_sync_ticker, account.getDescription(), folder.getDisplayName()))
                    .withTitle(context.getString(R.string.notification_bg_sync_title))
                    .withText(accountName + ":" + folder.getDisplayName());

            applyDefaultIcon(b);

            int requestCode = NotificationType.FETCHING.requestCode(account);

            Intent i = DualPaneActivity.createMessageListIntent(
                    context, account, account.getInboxFolderName(), -1, true);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this code before creating a
            // new one.
            PendingIntent pi = PendingIntent.getActivity(
                    context, requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            b.withContentIntent(pi);

            postNotification(requestCode, b);
        }
    }

    // Clears the sync-in-progress notice if fetch notifications are enabled. If sync time display
    // is enabled, it then posts the current time as the last sync.
    static void notifyLastSync(Account2 account) {
        if (account != null && account.isNotifyFetching()) {
            cancelNotification(NotificationType.FETCHING.requestCode(account));
        }

        if (account != null && account.isNotifySyncTime()) {
            Context context = K10Application.getAppContext();

            Date lastSyncDate = new Date();
            String lastSync = ActivityHelper.formatDate(lastSyncDate);

            NotificationBuilder b = NotificationBuilder.create()
                    .withPriority(NotificationCompat.PRIORITY_LOW)
                    .withSmallIcon(R.drawable.ic_sync_black_24dp)
                    .withColor(account.getChipColor())
                    .withWhen(System.currentTimeMillis())
                    .withTitle(context.getString(R.string.notification_last_sync_title))
                    .withText(context.getString(R.string.notification_last_sync_content,
                              account.getDescription(), lastSync));

            applyDefaultIcon(b);

            // This shares FETCH_TIME_OR_FAILED with notifyFetchFailure, so the last sync notice
            // and a fetch failure replace each other. cancelFetchFailure removes either one.
            int requestCode = NotificationType.FETCH_TIME_OR_FAILED.requestCode(account);

            Intent i = DualPaneActivity.createMessageListIntent(context, account, null, -1, true);

            // FLAG_ONE_SHOT lets the content intent be sent only once.
            PendingIntent pi = PendingIntent.getActivity(
                    context, requestCode, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            b.withContentIntent(pi);

            postNotification(requestCode, b);
        }
    }

    // Posts a max-priority fetch error with the error message as text. It opens the failing folder
    // and adds a fast red LED.
    static void notifyFetchFailure(Account2 account, Exception e, String folderName) {
        Context context = K10Application.getAppContext();

        NotificationBuilder b = NotificationBuilder.create()
                .withPriority(NotificationCompat.PRIORITY_MAX)
                .withSmallIcon(R.drawable.ic_notification)
                .withColor(account.getChipColor())
                .withWhen(System.currentTimeMillis())
                .withTicker(context.getString(R.string.fetch_failure_ticker_title))
                .withTitle(context.getString(R.string.fetch_failure_ticker_title, account.getDescription()))
                .withText(AccountRefresher.getErrorMessage(e))
                .withAutoCancel();

        applyDefaultIcon(b);

        int requestCode = NotificationType.FETCH_TIME_OR_FAILED.requestCode(account);

        Intent i = DualPaneActivity.createMessageListIntent(context, account, folderName, -1, true);

        PendingIntent pi = PendingIntent.getActivity(context, requestCode, i, PendingIntent.FLAG_IMMUTABLE);
        b.withContentIntent(pi);

        applyAlerts(b, null, null, Color.RED, 1, true, true);

        postNotification(requestCode, b);
    }

    static void cancelFetchFailure(Account2 account) {
        if (account != null) {
            // This code is shared with the last sync notice, so that notice is removed as well.
            cancelNotification(NotificationType.FETCH_TIME_OR_FAILED.requestCode(account));
        }
    }


    // Acts only on a CertificateValidationException whose certificate is invalid. Any other
    // exception posts nothing.
    static void notifyCertificateError(Exception e, final Account2 account, final boolean incoming) {
        if (e instanceof CertificateValidationException) {
            CertificateValidationException cve = (CertificateValidationException) e;
            if (!cve.isCertificateInvalid()) return;

            Context context = K10Application.getAppContext();

            // Incoming and outgoing errors use different request codes, so both can be shown at
            // once and be cancelled separately.
            int requestCode = incoming
                    ? NotificationType.CERTIFICATE_EXCEPTION_INCOMING.requestCode(account)
                    : NotificationType.CERTIFICATE_EXCEPTION_OUTGOING.requestCode(account);

            // Tapping opens the incoming or outgoing server setup screen for the account.
            Intent i = incoming ?
                    AccountSetupIncomingActivity.createIntent(
                            context, account, account.getStoreUri(), true, null) :
                    AccountSetupOutgoingActivity.createIntent(
                            context, account, account.getStoreUri(), null, null, true, null);
            PendingIntent pi = PendingIntent.getActivity(
                    context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String title = context.getString(
                    R.string.notification_certificate_error_title, account.getDescription());

            NotificationBuilder b = NotificationBuilder.create()
                    .withPriority(NotificationCompat.PRIORITY_MAX)
                    .withSmallIcon(R.drawable.ic_notification)
                    .withColor(account.getChipColor())
                    .withWhen(System.currentTimeMillis())
                    .withAutoCancel()
                    .withTicker(title)
                    .withTitle(title)
                    .withText(context.getString(R.string.notification_certificate_error_text))
                    .withContentIntent(pi);

            applyDefaultIcon(b);

            applyAlerts(b, null, null, Color.RED, 1, true, true);

            postNotification(requestCode, b);
        }
    }

    static void cancelCertificateError(final Account2 account, final boolean incoming) {
        // Must pick the same request code that notifyCertificateError used for the same incoming
        // flag.
        int requestCode = incoming
                ? NotificationType.CERTIFICATE_EXCEPTION_INCOMING.requestCode(account)
                : NotificationType.CERTIFICATE_EXCEPTION_OUTGOING.requestCode(account);
        cancelNotification(requestCode);
    }

    //=========================================================================
    //===== NotificationBuilder helpers =======================================
    //=========================================================================

    private static void applyAlerts(NotificationBuilder b, String sound, long[] vibrate, Integer light, int ledSpeed, boolean once, boolean soundAndVibration) {
        // Adds lights, sound and vibration to a builder. Quiet time returns before anything is
        // set, so nothing is added then.
        if (K10Application.isQuietTime()) return;

        //------ light ------

        if (light != null) {
            int ledOn, ledOff;

            final int LED_ON_SLOW = 500;
            final int LED_OFF_SLOW = 2 * 1000;
            final int LED_ON_FAST = 100;
            final int LED_OFF_FAST = 100;

            // ledSpeed 0 blinks 500 ms on and 2000 ms off. Any other value blinks 100 ms on and
            // 100 ms off.
            if (ledSpeed == 0) {
                ledOn = LED_ON_SLOW;
                ledOff = LED_OFF_SLOW;
            } else {
                ledOn = LED_ON_FAST;
                ledOff = LED_OFF_FAST;
            }

            b.withLights(light, ledOn, ledOff);
        }

        //------ sound ------

        AudioManager audioManager =
                (AudioManager)K10Application.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        boolean ring = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        // Sound is added only in normal ringer mode, when once is true and the sound is non-empty.
        if (ring && once && !TextUtils.isEmpty(sound)) {
            b.withSound(Uri.parse(sound));
        }

        //------ vibrate ------

        audioManager =
                (AudioManager)K10Application.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        boolean vibrateOn;
        // With the vibrate-or-ring setting, vibration happens only in vibrate mode. Otherwise it
        // happens in normal and vibrate modes but never in silent. Either way it also needs
        // soundAndVibration and a pattern.
        if (K10Application.isVibrateOrRing()) {
            vibrateOn = audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
        } else {
            vibrateOn = audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
        }
        if (vibrateOn && soundAndVibration && vibrate != null) {
            b.withVibrate(vibrate);
        }
    }

    private static PendingIntent getNewMailIntent(Account2 account) {
        // Returns the existing new-mail PendingIntent or null. Lookups with FLAG_NO_CREATE never
        // create one.
        if (account == null) return null;

        PendingIntent pendingIntent = null;
        synchronized(intentsByAccount) {
            Intent intent = intentsByAccount.get(account.getUuid());

            if (intent != null) {
                Context context = K10Application.getAppContext();
                // A match needs the same request code and an intent that is equal for
                // PendingIntent purposes. Extras are not compared.
                pendingIntent = PendingIntent.getActivity(
                                    context,
                                    NotificationType.NEW_MAIL.requestCode(account),
                                    intent,
                                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            }
        }

        return pendingIntent;
    }

    /**
     * post the message to the notification manager
     * @param requestCode
     *      the request code used to create the notification
     */
    private static void postNotification(int requestCode, NotificationBuilder notification) {
        Context context = K10Application.getAppContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Notification notify = notification.build();
        // Clearing defaults keeps the platform's default sound, vibration and lights off, so only
        // what applyAlerts or withSound set is used.
        notify.defaults = 0;
        // requestCode is the notification id, so posting with an id already in use replaces that
        // notification.
        notificationManager.notify(requestCode, notify);
    }

    public static void cancelNotification(int requestCode) {
        NotificationManager notificationManager =
                (NotificationManager)K10Application.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification whose id equals requestCode. This works for summaries, children
        // and the status notices alike.
        notificationManager.cancel(requestCode);
    }

    private static void applyDefaultIcon(NotificationBuilder b) {
        boolean watchDevice = ActivityHelper.isWatchDevice();
        // On a watch, no large icon is set at all.
        if (watchDevice) return;

        // The launcher icon is chosen by whether the full version is installed.
        int id = K10Application.isFullVersion() ? R.drawable.ic_launcher_pro : R.drawable.ic_launcher_free;
        b.withLargeIconResource(id);
    }

    static final class GroupKey {
        static String groupKey(Account2 account) {
            // Summary and per-message notifications of one account share this key. Account2 number
            // 3 gives "group_key_emails3".
            return "group_key_emails" + account.getAccountNumber();
        }
    }

    //=========================================================================
    //===== Data classes ======================================================
    //=========================================================================

    private static final class NotificationBatch {
        /**
         * Counts every row the search returned, including rows left out of messages.
         */
        private final int unreadCount;
        /**
         * Only the rows that passed the uid filter, in query order.
         */
        private final List<NotificationMessage> messages;

        private NotificationBatch(int unreadCount, List<NotificationMessage> messages) {
            this.unreadCount = unreadCount;
            this.messages = messages;
        }
    }

    // Extends MessageReference so that one object can feed both the notification text and the
    // intent builders. The setters write the inherited uid, folderName and accountUuid fields.
    private static final class NotificationMessage extends MessageReference {

        /**
         * The row id of the message. It becomes the offset in the child request codes and fills
         * notifiedIdsByAccount.
         */
        private long messageId;

        private String subject;

        private String senderAddress;

        /**
         * Display text of the first sender, or "" when the row had no senders.
         */
        private String senderText;

        /**
         * Read directly from the row and may be null. applyBigText leaves out a null or empty
         * preview.
         */
        private String preview;

        private void setUid(String uid) {
            this.uid = uid;
        }

        private void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        private void setAccountUuid(String accountUuid) {
            this.accountUuid = accountUuid;
        }
    }
}
