/*
 * Carries out the actions offered on mail notifications on IntentService's worker thread, where
 * intents are handled one at a time. The action string selects the work. A delete intent is passed
 * straight on. A reply marks the message seen and opens the compose screen. A wearable voice reply
 * builds a complete MIME reply and sends it. Delete and mark-as-read act on every referenced
 * message. The voice reply runs through findMessageToReply, buildReplyMessage, buildReplyBody,
 * getSignature and toCidHtml in that order. Every branch that changes messages queues a
 * notification refresh through handleIntentAfterChanges, so the refresh runs after those changes.
 */
package com.onegravity.k10.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.a.a.notification.NotificationIntents;
import com.k10.lib.html.HtmlConverter;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Flag;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.k10.mail.compose.InlineAttachments;
import com.k10.mail.format.HtmlText;
import com.k10.mail.media.Audio;
import com.k10.mail.media.Image;
import com.k10.mail.media.Video;
import com.k10.mail.compose.InlineConstants;
import com.k10.mail.compose.K10MediaFactory;
import com.mail.core.message.BodyPart;
import com.mail.core.message.Part;
import com.mail.core.mime.MessageBuilder;
import com.mail.core.mime.MimeUtility;
import com.mail.core.mime.MultipartBuilder;
import com.mail.core.mime.TextBody;
import com.mail.core.mime.UserAgent;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.task.Task;
import com.mail.core.task.TaskQueue;
import com.k10.contacts.AppInfo;
import com.k10.contacts.ContactUtils;
import com.k10.contacts.Logger;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.MessageReference;
import com.onegravity.k10.activity.message.compose.ComposeHeaderComponent;
import com.onegravity.k10.activity.message.compose.ComposerFactory;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;
import com.onegravity.k10.activity.message.compose.QuoteSection;
import com.onegravity.k10.activity.message.compose.QuotedTextBuffer;
import com.onegravity.k10.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationActionService extends IntentService {

    public NotificationActionService() {
        // The name given to IntentService is used to name its worker thread.
        super("K-@ Mail Message Action");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any action not matched below falls into the last branch, which only acts on
        // "ACTION_DELETE" and "ACTION_MARK_AS_READ" and otherwise just refreshes the notification.
        String action = intent.getAction();
        if ("ACTION_DELETE_INTENT".equals(action)) {
            NotificationIntents.handleDeleteIntent(intent);
        } else if ("ACTION_REPLY".equals(action)) {
            // The compose screen opens only when exactly one message reference and exactly one
            // local id resolve. In every other case nothing is opened, but the notification is
            // still refreshed below.
            List<? extends MessageReference> messages = NotificationIntents.getMessages(intent, true);
            if (messages != null && messages.size() == 1) {
                final List<Long> ids = NotificationIntents.getLocalIds(messages);
                if (ids != null && ids.size() == 1) {
                    //  mark the message as seen
                    Account2 account = messages.get(0).getAccount();
                    Map<Account2, List<Long>> map = new HashMap<Account2, List<Long>>();
                    map.put(account, ids);
                    AccountRefresher.setFlags(AccountRefresher.instance, map, Flag.SEEN, true, false);

                    MessageReference message = messages.get(0);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context, which has no task of its own.
                    Intent replyIntent = MessageComposeActivity.createReplyIntent(this, message, false, null)
                                                               .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                                         Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(replyIntent);
                }
            }
            
            // This runs whether or not a reply screen was opened, so the notification always
            // reflects the seen flag queued above.
            handleIntentAfterChanges(intent);
            
        } else if ("ACTION_REPLY_WEARABLE".equals(action)) {
            // getResultsFromIntent gives null when the intent carries no remote-input results. In
            // that case text stays null and no reply is sent.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            CharSequence text = remoteInput != null 
                    ? remoteInput.getCharSequence("EXTRA_VOICE_REPLY") 
                    : null;

            String message = text != null ? text.toString() : null;
            EventContext messageToReply = findMessageToReply(intent);

            MessageBuilder messageBuilder = null;
            // Both the spoken text and the loaded message are needed. If either is missing,
            // nothing is sent and only the notification is updated.
            if (message != null && messageToReply != null) {
                try {
                    messageBuilder = buildReplyMessage(messageToReply, message);
                } catch (LocalStoreException e) {
                    Logger.error("K-@", e.getMessage(), e);
                }
                if (messageBuilder != null) {
                    Account2 account = messageToReply.getFolder().getAccount();
                    
                    //  Mark contacts as contacted.
                    try {
                        ContactUtils.markContactsAsContacted(messageBuilder.getRecipients(Message.RecipientType.TO));
                        ContactUtils.markContactsAsContacted(messageBuilder.getRecipients(Message.RecipientType.CC));
                        ContactUtils.markContactsAsContacted(messageBuilder.getRecipients(Message.RecipientType.BCC));
                    } catch (Exception e) {
                        Logger.error("K-@", "Failed to mark contact as contacted.", e);
                    }

                    AccountRefresher.sendMessage(AccountRefresher.instance, account, messageBuilder);
                }
                
            }

            // Unlike the other branches, this one refreshes the notification at once instead of
            // queuing the refresh behind the send.
            NotificationIntents.handleIntent(intent);
            
        } else {
            List<? extends MessageReference> messages = NotificationIntents.getMessages(intent, true);
            // With no references there is nothing to act on, and the method returns without
            // touching the notification.
            if (messages == null || messages.size() <= 0) {
                return;
            }
        
            // The account is taken from the first reference only, so all ids below are treated as
            // belonging to that account.
            Account2 account = messages.get(0).getAccount();
            final List<Long> ids = NotificationIntents.getLocalIds(messages);
            if (ids != null && ids.size() > 0) {
                if ("ACTION_DELETE".equals(action)) {
                    // The messages are marked read first when the global setting says so.
                    boolean markAsRead = K10Application.isMarkReadWhenDeleted();
                    AccountRefresher.deleteMessages(AccountRefresher.instance, 
                                                    account, 
                                                    ids, 
                                                    markAsRead, 
                                                    false, 
                                                    Task.Priority.BACKGROUND_LOW);
                } else if ("ACTION_MARK_AS_READ".equals(action)) {
                    Map<Account2, List<Long>> map = new HashMap<Account2, List<Long>>();
                    map.put(account, ids);
                    AccountRefresher.setFlags(AccountRefresher.instance, map, Flag.SEEN, true, false);
                }
            }
            
            handleIntentAfterChanges(intent);
        }
    }
    
    /**
     * Queued behind the flag and delete tasks this action queued (same queue, lowest priority), so
     * the notification is shown again with what is left once they are written.
     */
    private static void handleIntentAfterChanges(final Intent intent) {
        // Submitted as a database read-write task at BACKGROUND_LOW priority. It may run after
        // onHandleIntent has returned, on the task queue's thread rather than the service's
        // thread.
        TaskQueue.submit(new Task<Object>(AccountRefresher.instance, "Notification action done",
                                          Task.QueueType.DATABASE_READ_WRITE, Task.Priority.BACKGROUND_LOW, false) {
            @Override
            public Object execute() {
                NotificationIntents.handleIntent(intent);
                return null;
            }
        });
    }

    /**
     * Loads the single referenced message from the local folder, found by folder name and uid. If
     * the body is fully downloaded, the envelope and body are fetched into the message object at
     * once. If not, a fetch is requested from AccountRefresher, and its listener adds the message
     * to the shared found list only when the uid matches. The result is the first entry of found
     * at the moment the method returns, or null.
     */
    private EventContext findMessageToReply(Intent intent) {
        final List<EventContext> found = new ArrayList<EventContext>();

        List<? extends MessageReference> messageReferences = NotificationIntents.getMessages(intent, true);
        if (messageReferences != null && messageReferences.size() == 1) {
            final MessageReference messageReference = messageReferences.get(0);
            Account2 account = messageReference.getAccount();
            
            try {
                LocalFolder folder = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account),
                                                           messageReference.getFolderName(), true);
                folder.open(Folder.WriteMode.APPEND);
                EventContext message = folder.getMessageByUid(messageReference.getUid());
                if (message != null) {
                    // X_DOWNLOADED_FULL marks a message whose complete body is held locally, so a
                    // local ENVELOPE plus BODY fetch is enough to build a quote.
                    if (message.hasFlag(Flag.X_DOWNLOADED_FULL)) {
                        FetchProfile fetchProfile = new FetchProfile();
                        fetchProfile.add(FetchProfile.Item.ENVELOPE);
                        fetchProfile.add(FetchProfile.Item.BODY);
                        folder.fetch(Collections.singletonList(message), fetchProfile, null, null);
                        found.add(message);
                    } else {
                        final String uid = messageReference.getUid();
                        AccountRefresher.fetchMessage(AccountRefresher.instance, 
                                                      account, 
                                                      messageReference.getFolderName(), 
                                                      uid, 
                                                      new ConfirmListener() {
                                                              @Override
                                                              public void onConfirm(Account2 account, 
                                                                                    String folderName, 
                                                                                    String messageUid, 
                                                                                    EventContext message, 
                                                                                    boolean success) {
                                                                  if (uid.equals(messageUid)) {
                                                                      found.add(message);
                                                                  }
                                                              }
                                                          });
                    }
                }
            } catch (Exception e) {
                // Any failure while opening or reading the folder is logged, and the method then
                // returns null.
                Logger.error("K-@", "could not retrieve message to reply to", e);
            }
        }
        
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Builds the headers and body of the reply. From is the account's first identity. The reply
     * goes to the original Reply-To addresses when there are any, otherwise to From. If those
     * addresses are the account's own, as when replying to a sent message, the reply goes to the
     * original To recipients instead.
     */
    private static MessageBuilder buildReplyMessage(EventContext message, String text) throws LocalStoreException {
        MessageBuilder builder = new MessageBuilder();

        Account2 account = message.getFolder().getAccount();
        Identity identity = account.getIdentity(0);
        builder.setFrom(new EmailAddress(identity.getEmail(), identity.getName()));
        
        EmailAddress[] replyToAddresses = message.getReplyTo();
        boolean haveRecipients = replyToAddresses != null && replyToAddresses.length > 0;
        EmailAddress[] from = !haveRecipients ? message.getFrom() : replyToAddresses;
        EmailAddress[] to = account.isOwnAddress(from) ? message.getRecipients(Message.RecipientType.TO) : from;
        
        builder.setRecipients(Message.RecipientType.TO, to);
        
        String subject = message.getSubject();
        if (subject != null) {
            // Reply prefixes matched by REPLY_PREFIX_PATTERN are stripped first. "Re: " is then
            // added only when the original subject does not already start with "re:" in any case.
            // For example, "Lunch" becomes "Re: Lunch".
            String strippedSubject = ComposeHeaderComponent.REPLY_PREFIX_PATTERN.matcher(subject).replaceFirst("");
            if (!subject.toLowerCase(Locale.US).startsWith("re:")) {
                strippedSubject = "Re: " + strippedSubject;
            }
            subject = strippedSubject;
        } else {
            // A missing subject becomes empty and gets no "Re:" prefix.
            subject = "";
        }
        
        builder.setSubject(subject);
        builder.setSentDate(new Date());
        builder.addHeader("User-Agent", UserAgent.get());

        String replyToAddress = identity.getReplyTo();
        if (replyToAddress != null) {
            builder.setReplyTo(new EmailAddress[] { new EmailAddress(replyToAddress) });
        }

        String repliedToMessageId = null;
        String inReplyTo = null;
        String references = null;
        // Threading headers are set only when the original has a non-empty Message-ID. References
        // is the original References joined together, followed by a space and that Message-ID. If
        // the original has no References, it is the Message-ID alone.
        if (message.getMessageId() != null && message.getMessageId().length() > 0) {
            repliedToMessageId = message.getMessageId();
            String[] replyReferences = message.getReferences();
            if (replyReferences != null && replyReferences.length > 0) {
                references = TextUtils.join("", replyReferences) + " " + repliedToMessageId;
            } else {
                references = repliedToMessageId;
            }
            inReplyTo = repliedToMessageId;
        }

        if (inReplyTo != null) {
            // Generate an In-Reply-To header to reference the original message
            builder.addHeader("In-Reply-To", inReplyTo);
        }
        if (references != null) {
            // Generate a References header for the new message
            builder.setReferences(references);
        }

        // Despite its name, this flag chooses whether an HTML part is sent at all. TEXT gives
        // plain text only. HTML and any unlisted format give both parts. AUTO adds HTML only when
        // the original message has a text/html part.
        boolean signature = false;
        switch (account.getMessageFormat()) {
            case TEXT: {
                signature = false;
                break;
            }
            case HTML: {
                signature = true;
                break;
            }
            case AUTO:
                signature = MimeUtility.findFirstPartByMimeType(message, "text/html") != null;
                break;
            default:
                signature = true;
                break;
        }
        
        // The result is a multipart/alternative holding text/plain and then text/html. If the HTML
        // signature or quote produced inline parts, the HTML is wrapped in a multipart/related
        // together with those parts, so cid references resolve.
        if (signature) {
            // HTML/Related multipart
            
            MultipartBuilder multipartBuilder = new MultipartBuilder()
                .setType("alternative");

            //  plain text
            TextBody bodyPlain = buildReplyBody(message, account, text, false, null);
            BodyPart bodyPart = new BodyPart(bodyPlain, "text/plain");
            multipartBuilder.addBodyPart(bodyPart);

            //  HTML
            List<Part> inline = new ArrayList<Part>();
            // The inline list is filled as a side effect, by getSignature through toCidHtml and by
            // the quoted-text buffer.
            TextBody bodyHTML = buildReplyBody(message, account, text, true, inline);
            bodyPart = new BodyPart(bodyHTML, "text/html");
            if (inline.isEmpty()) {
                multipartBuilder.addBodyPart(bodyPart);
            } else {
                //  add inline images
                MultipartBuilder relatedBuilder = new MultipartBuilder()
                    .setType("related");
                relatedBuilder.addBodyPart(bodyPart);
                for (Part cid : inline) {
                    // The cast relies on every collected inline part being a BodyPart.
                    relatedBuilder.addBodyPart((BodyPart) cid);
                }
                multipartBuilder.addBodyPart(new BodyPart(relatedBuilder));
            }

            builder.setBody(multipartBuilder);
            
        } else {
            // Plain text body 

            TextBody body = buildReplyBody(message, account, text, false, null);
            builder.setBody(body);
        }
        
        return builder;
    }

    /**
     * Build the body of the message reply
     */
    private static TextBody buildReplyBody(EventContext message, 
                                           Account2 account, 
                                           String text, 
                                           boolean signature, 
                                           List<Part> inline) {
        // isPrefixAboveQuote is true unless the account replies after the quote, and the HEADER
        // quote style forces it true. The signature goes above the quote when the account asks for
        // that or when the reply sits below the quote. For example, reply-after-quote with a style
        // other than HEADER gives isPrefixAboveQuote false and isSignatureAboveQuote true.
        boolean includeQuotedText = account.isDefaultQuotedTextShown();
        boolean isPrefixAboveQuote = !account.isReplyAfterQuote();
        isPrefixAboveQuote = isPrefixAboveQuote || account.getQuoteStyle() == Account2.QuoteStyle.HEADER;
        boolean isSignatureAboveQuote = account.isSignatureBeforeQuotedText() || !isPrefixAboveQuote;

        // Here the signature parameter selects HTML output. false gives a plain-text body.
        if (signature) {
            // HTML
            StringBuffer sb = new StringBuffer();
            sb.append(HtmlConverter.toHtml(text.toString()));

            String htmlSignature = getSignature(account, true, inline);
            StringBuffer signatureHTML = new StringBuffer(htmlSignature != null ? htmlSignature : "");
            // A null or empty HTML signature counts as no signature.
            boolean hasSignatureHTML = signatureHTML.length() > 0;

            QuotedTextBuffer quoteBuffer = ComposerFactory.createQuotedTextBuffer(account, 
                                                                             MessageComposeActivity.Action.REPLY, 
                                                                             message, 
                                                                             inline, 
                                                                             null, 
                                                                             account.getQuoteStyle(), 
                                                                             false);
            // When quoting, the reply text with any above-quote signature is handed to the buffer
            // as the quote state's text. A signature meant for below the quote is inserted after
            // the quote. insertQuote then returns the combined HTML.
            if (includeQuotedText && quoteBuffer != null) {
                if (hasSignatureHTML && isSignatureAboveQuote) {
                    sb.append("<br/>").append(signatureHTML);
                }
                
                sb.append(isPrefixAboveQuote ? "<br><br>" : "<br clear=\"all\">");
                quoteBuffer.setQuoteState(isPrefixAboveQuote
                                            ? QuoteSection.QuotePosition.BEFORE_QUOTE 
                                            : QuoteSection.QuotePosition.AFTER_QUOTE);
                quoteBuffer.setQuote(sb);
                if (hasSignatureHTML && !isSignatureAboveQuote) {
                    signatureHTML.insert(0, "<br/>");
                    quoteBuffer.insertAfterQuote(signatureHTML.toString());
                }
                sb = new StringBuffer(quoteBuffer.insertQuote());
                
            } else {
                //  add signature without quotation
                signatureHTML.insert(0, "<br/>");
                sb.append(signatureHTML);
            }

            return new TextBody(sb.toString());
            
        } else {
            // Plain text
            StringBuffer sb = new StringBuffer();
            // The spoken text goes through HtmlConverter.toPlainText before the signature and
            // quote are added around it.
            sb.append(HtmlConverter.toPlainText(text.toString()));

            String signatureText = getSignature(account, false, null);
            boolean hasSignaturePlain = !StringUtils.isEmpty(signatureText);

            if (hasSignaturePlain && isSignatureAboveQuote) {
                sb.append("\n" + signatureText);
            }
            
            String quoteText = ComposerFactory.createQuoteText(account, 
                                                               MessageComposeActivity.Action.REPLY, 
                                                               message, 
                                                               null, 
                                                               account.getQuoteStyle(), 
                                                               false);

            // Append the quote below the text of the reply message, or insert it before the reply message.  
            if (includeQuotedText && !StringUtils.isEmpty(quoteText)) {
                // When the prefix goes above the quote, the quote follows the reply after a blank
                // line. Otherwise the quote and a newline go in front of everything built so far.
                // For example, reply "ok" with quote "> hi" gives "> hi\nok".
                if (isPrefixAboveQuote) {
                    sb.append("\n\n" + quoteText);
                } else {
                    sb.insert(0, quoteText + "\n");
                }
            }
            
            // The below-quote signature is appended last, so it ends up after the quote in either
            // layout.
            if (hasSignaturePlain && !isSignatureAboveQuote) {
                sb.append("\n" + signatureText);
            }

            return new TextBody(sb.toString());
        }
    }
    
    /**
     * Returns a formatted signature (HTML or Plain-Text)
     * @param account The account to get the signature for
     * @param html true: return a HTML signature / false: return a Plain-Text signature
     * @param inline This is a container List for attachments that are added as 
     *               part of the HTML signature. This only applies in case 
     *               a HTML signature is returned. This parameter can be null.
     */
    private static String getSignature(Account2 account, boolean html, List<Part> inline) {
        // Only the account's first identity is consulted. When AppInfo.isFree() is true, the
        // default signature resource is used whatever the identity's setting, and no inline parts
        // are produced for it. Otherwise the identity's signature is used only if it is enabled,
        // so a disabled signature gives null.
        String signature = null;
        Identity identity = account.getIdentity(0); 
        if (AppInfo.isFree()) {
            signature = K10Application.getResourceString(R.string.default_signature);
        } else if (identity.isSignatureEnabled()) {
            signature = identity.getSignature();
            // For HTML, image sources are rewritten to content-id references, and the matching
            // inline parts are added to the inline list.
            if (html) {
                K10MediaFactory mediaFactory = new K10MediaFactory(K10Application.getAppContext(), account);
                signature = InlineAttachments.addInlineParts(toCidHtml(signature, mediaFactory), inline);
            }
        }
        
        // The plain-text signature is always converted from HTML, including the default signature
        // resource.
        if (!html && signature != null) {
            signature = HtmlConverter.toPlainText(signature);
        }
        
        return signature;
    }
    
    /**
     * Group 1 runs from "<img" through the opening quote of src, group 2 is the source value, and
     * group 3 is the closing quote. For <img class="a" src="p.png">, group 2 is p.png. Values
     * containing either quote character do not match.
     */
    private static final Pattern IMG_SRC = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*[\"'])([^\"']*)([\"'])",
                                                           Pattern.CASE_INSENSITIVE);

    /**
     * The HTML with each image the media factory finds referenced by its content id, and those
     * images (addInlineParts makes their parts).
     */
    private static HtmlText<Image, Audio, Video> toCidHtml(String html, K10MediaFactory mediaFactory) {
        // For each matched image source, the media factory is asked for an image. If it gives one,
        // the image is collected and the source becomes its CID reference. If not, the original
        // source is kept. quoteReplacement stops a "$" or backslash in a URL from being read as a
        // group reference by appendReplacement.
        List<Image> images = new ArrayList<Image>();
        StringBuffer out = new StringBuffer();
        Matcher m = IMG_SRC.matcher(html);
        while (m.find()) {
            Image image = mediaFactory.createImageFromUri(m.group(2));
            String reference = m.group(2);
            if (image != null) {
                images.add(image);
                reference = image.getReference(InlineConstants.CID);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + reference + m.group(3)));
        }
        // appendTail copies the HTML after the last match, so text without images comes through
        // unchanged.
        m.appendTail(out);
        return new HtmlText<Image, Audio, Video>(InlineConstants.CID, out.toString(), images);
    }

}
