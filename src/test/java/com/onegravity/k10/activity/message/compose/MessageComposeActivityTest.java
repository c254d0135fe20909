/*
 * End-to-end tests of MessageComposeActivity against a GreenMail server with three users, one of
 * which is the account under test. Each test builds the screen from an intent: compose, reply,
 * forward, edit-draft, share or mailto. It fills fields by view id and triggers menu items through
 * Robolectric's shadow. It then inspects what GreenMail received, the account's local folders, or
 * the latest toast. Incoming messages are built with Jakarta Mail, put directly into the account's
 * server mailbox and pulled into the local store with checkMail. Ref turns a stored message's uid
 * into the reference that reply, forward and draft intents take. receivedBy and messagesOf match
 * received messages by the text of their recipients, and plainText extracts the first text/plain
 * part.
 */
package com.onegravity.k10.activity.message.compose;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.message.MessageReference;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;
import java.util.concurrent.Callable;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Compose and send through GreenMail: new message, reply, forward, drafts, mailto, a bad address.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageComposeActivityTest {

    private GreenMail greenMail;
    private Account2 account;

    /** a reference to a stored message, as the lists hand it over */
    static final class Ref extends MessageReference {
        /**
         * Sets the reference's account, folder and uid fields directly, without any lookup, the
         * same way the message lists hand a reference over.
         */
        Ref(String accountUuid, String folderName, String uid) {
            this.accountUuid = accountUuid;
            this.folderName = folderName;
            this.uid = uid;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The account's own user plus two more users, whose mailboxes show what was sent to them.
        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
        greenMail.setUser("bob@example.com", "bob", "secret");
        greenMail.setUser("carol@example.com", "carol", "secret");

        account = account(greenMail, "alice@example.com", "alice");
        account.setName("Alice");
        // Saved so that the stored account carries the display name that appears in the From
        // header.
        Preferences.getInstance().saveAccount(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /**
     * setup takes the activity through creation, start and resume, so menus and fields are ready
     * when the test uses them.
     */
    private MessageComposeActivity start(Intent intent) {
        ActivityController<MessageComposeActivity> controller = Robolectric.buildActivity(MessageComposeActivity.class, intent);
        return controller.setup().get();
    }

    private static void type(MessageComposeActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(MessageComposeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until at least count received messages list the address among their recipients, then
     * returns the last of them; with a count of 2, the caller gets the second message sent to that
     * address.
     */
    private MimeMessage receivedBy(final String address, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messagesOf(address).length >= count;
            }
        });
        MimeMessage[] messages = messagesOf(address);
        // The last message in the order GreenMail lists them.
        return messages[messages.length - 1];
    }

    private MimeMessage[] messagesOf(String address) {
        java.util.List<MimeMessage> result = new java.util.ArrayList<MimeMessage>();
        for (MimeMessage message : greenMail.getReceivedMessages()) {
            try {
                for (jakarta.mail.Address to : message.getAllRecipients()) {
                    // A substring match, so an address wrapped in a display name still counts. A
                    // message that names the address in more than one recipient entry is added
                    // once per match.
                    if (to.toString().contains(address)) {
                        result.add(message);
                    }
                }
            } catch (Exception e) {
                // Wrapped in an unchecked exception so that messagesOf can be called from the
                // Callable in receivedBy, whose call method declares no exceptions.
                throw new IllegalStateException(e);
            }
        }
        return result.toArray(new MimeMessage[0]);
    }

    /** the decoded text/plain part of the message */
    private static String plainText(jakarta.mail.Part part) throws Exception {
        // A depth-first search that returns the first text/plain part found, so in a
        // multipart/alternative message the plain part wins over HTML. A message with no plain
        // part gives null.
        if (part.isMimeType("text/plain")) {
            return (String) part.getContent();
        }
        if (part.isMimeType("multipart/*")) {
            jakarta.mail.Multipart multipart = (jakarta.mail.Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                String text = plainText(multipart.getBodyPart(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private LocalFolder localFolder(String name) throws Exception {
        return LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), name, false);
    }

    /** bob's "Hello" to alice (with a PNG), synced into the local inbox */
    private EventContext receiveHello() throws Exception {
        return receiveHello(false);
    }

    /** @param ccCarol with carol in Cc (she gets a copy of the original too) */
    private EventContext receiveHello(boolean ccCarol) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("bob@example.com", "Bob"));
        message.setRecipients(jakarta.mail.Message.RecipientType.TO, "alice@example.com");
        if (ccCarol) {
            message.setRecipients(jakarta.mail.Message.RecipientType.CC, "carol@example.com");
        }
        message.setSubject("Hello");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        // The body ends with a signature block after a "-- " line; the quote tests check whether
        // that block is quoted or left out.
        text.setText("How are you?\n-- \nBob", "utf-8");
        multipart.addBodyPart(text);
        MimeBodyPart png = new MimeBodyPart();
        png.setDataHandler(new jakarta.activation.DataHandler(
                new jakarta.mail.util.ByteArrayDataSource(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, "image/png")));
        png.setFileName("smile.png");
        png.setDisposition(jakarta.mail.Part.ATTACHMENT);
        multipart.addBodyPart(png);
        message.setContent(multipart);
        message.saveChanges();
        // Delivered straight into the server mailbox of the account's own user, without going
        // through SMTP.
        GreenMailUser alice = greenMail.getUserManager().getUser("alice");
        alice.deliver(message);

        checkMail(account);
        // Takes the first stored inbox message, which is the only one in these tests because each
        // receives a single message this way.
        EventContext stored = localFolder("INBOX").getMessages().get(0);
        // Called for the effect of reading the body into the stored message; the returned text is
        // not used.
        stored.getTextBody();
        return stored;
    }

    /** A message from Bob to alice; its content is still to be set. */
    private static MimeMessage fromBob(String subject) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("bob@example.com", "Bob"));
        message.setRecipients(jakarta.mail.Message.RecipientType.TO, "alice@example.com");
        message.setSubject(subject);
        return message;
    }

    /** Delivers the message to alice and returns it as synced into her inbox. */
    private EventContext receive(MimeMessage message) throws Exception {
        // saveChanges sets headers such as Message-ID before delivery; the reply test compares
        // In-Reply-To with that ID.
        message.saveChanges();
        greenMail.getUserManager().getUser("alice").deliver(message);
        checkMail(account);
        return localFolder("INBOX").getMessages().get(0);
    }

    /** The quote of a reply to the message, in the prefix style. */
    private String replyQuote(EventContext stored) throws Exception {
        // Builds the reply quote directly through ComposerFactory, without a compose screen, using
        // the prefix quote style.
        return ComposerFactory.createQuotedTextBuffer(account, MessageComposeActivity.Action.REPLY, stored, null,
                null, Account2.QuoteStyle.PREFIX, false).getText();
    }

    @Test
    public void newMessageIsDeliveredWithBccAndSignatureAndCopiedToSent() throws Exception {
        // The always-Bcc address must receive a copy even though it is typed in no field.
        account.setAlwaysBcc("carol@example.com");
        MessageComposeActivity activity = start(MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account));
        type(activity, R.id.to, "Bob <bob@example.com>, ");
        type(activity, R.id.subject, "Lunch");
        type(activity, R.id.message_text, "Noon at the usual place?");
        shadowOf(activity).clickMenuItem(R.id.send);
        // Sending closes the screen at once; delivery is waited for afterwards.
        assertTrue(activity.isFinishing());

        MimeMessage received = receivedBy("bob@example.com", 1);
        assertEquals("Lunch", received.getSubject());
        assertEquals("Alice <alice@example.com>", received.getFrom()[0].toString());
        String body = plainText(received);
        assertTrue(body, body.contains("Noon at the usual place?"));
        // the free version always signs with the default signature
        String signature = android.text.Html.fromHtml(RuntimeEnvironment.getApplication().getString(R.string.default_signature)).toString().trim();
        assertTrue(body, body.contains(signature));
        // the account's always-Bcc got it as well
        receivedBy("carol@example.com", 1);

        // The Sent copy can appear after delivery, and the folder may not exist yet at first, so
        // both conditions are polled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                LocalFolder sent = localFolder("Sent");
                return sent.exists() && sent.getMessages().size() == 1;
            }
        });
        assertEquals("Lunch", localFolder("Sent").getMessages().get(0).getSubject());
        // The outbox is empty again once the message has gone out.
        assertEquals(0, localFolder(Account2.getOutboxFolderName()).getMessages().size());
    }

    @Test
    public void typedToAndCcAreBothSent() throws Exception {
        MessageComposeActivity activity = start(MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account));
        type(activity, R.id.to, "bob@example.com");
        // The Cc field is only used after add_cc_bcc is clicked.
        shadowOf(activity).clickMenuItem(R.id.add_cc_bcc);
        type(activity, R.id.cc, "carol@example.com");
        type(activity, R.id.subject, "Both");
        shadowOf(activity).clickMenuItem(R.id.send);
        assertTrue(activity.isFinishing());

        assertEquals("Both", receivedBy("bob@example.com", 1).getSubject());
        assertEquals("carol@example.com", receivedBy("carol@example.com", 1).getHeader("Cc")[0]);
        // Without the read-receipt setting, no Disposition-Notification-To header is added.
        assertNull(receivedBy("bob@example.com", 1).getHeader("Disposition-Notification-To"));
    }

    @Test
    public void readReceiptIsAskedForWhenTheAccountAsksForIt() throws Exception {
        account.setMessageReadReceipt(true);
        MessageComposeActivity activity = start(MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account));
        type(activity, R.id.to, "bob@example.com");
        type(activity, R.id.subject, "Receipt");
        shadowOf(activity).clickMenuItem(R.id.send);

        // With the setting on, the header carries the sending account's address.
        assertEquals("alice@example.com", receivedBy("bob@example.com", 1).getHeader("Disposition-Notification-To")[0]);
    }

    @Test
    public void messageGoesFromTheIdentityChosenOfAnotherAccount() throws Exception {
        // A second account, whose identity becomes a second entry in the sender spinner; choosing
        // index 1 sends from it.
        Account2 carol = account(greenMail, "carol@example.com", "carol");
        carol.getIdentity(0).setName("Carol");
        Preferences.getInstance().saveAccount(carol);
        MessageComposeActivity activity = start(MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account));
        android.widget.Spinner from = (android.widget.Spinner) activity.findViewById(R.id.identity);
        assertEquals(2, from.getCount());
        from.setSelection(1);
        // Idling lets the spinner's selection take effect before the fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.to, "bob@example.com");
        type(activity, R.id.subject, "From Carol");
        shadowOf(activity).clickMenuItem(R.id.send);

        assertEquals("Carol <carol@example.com>", receivedBy("bob@example.com", 1).getFrom()[0].toString());
    }

    @Test
    public void replyQuotesTheOriginalAndRefersToIt() throws Exception {
        EventContext hello = receiveHello();
        MessageComposeActivity activity = start(MessageComposeActivity.createReplyIntent(RuntimeEnvironment.getApplication(),
                new Ref(account.getUuid(), "INBOX", hello.getUid()), false, null));
        // The subject and the To field are filled in from the original message.
        assertEquals("Re: Hello", text(activity, R.id.subject));
        assertTrue(text(activity, R.id.to).contains("bob@example.com"));
        type(activity, R.id.message_text, "Fine, thanks!");
        shadowOf(activity).clickMenuItem(R.id.send);

        MimeMessage reply = receivedBy("bob@example.com", 1);
        assertEquals("Re: Hello", reply.getSubject());
        // In-Reply-To must equal the original's Message-ID, which saveChanges set before delivery.
        assertEquals(hello.getMessageId(), reply.getHeader("In-Reply-To")[0]);
        String body = plainText(reply);
        assertTrue(body, body.contains("Fine, thanks!"));
        // The quoted line carries the ">" prefix, and the attribution line names the original
        // sender.
        assertTrue(body, body.contains(">How are you?"));
        assertTrue(body, body.contains("Bob <bob@example.com> wrote:"));
    }

    @Test
    public void replyQuoteIsStillSentAfterTheScreenIsRecreated() throws Exception {
        EventContext hello = receiveHello();
        ActivityController<MessageComposeActivity> controller = Robolectric.buildActivity(MessageComposeActivity.class,
                MessageComposeActivity.createReplyIntent(RuntimeEnvironment.getApplication(),
                        new Ref(account.getUuid(), "INBOX", hello.getUid()), false, null)).setup();
        // recreate destroys and rebuilds the screen, so the quote reaches the sent message only if
        // it survives in the saved state.
        controller.recreate();
        shadowOf(controller.get()).clickMenuItem(R.id.send);

        String body = plainText(receivedBy("bob@example.com", 1));
        assertTrue(body, body.contains(">How are you?"));
    }

    @Test
    public void replyQuoteLeavesTheSignatureOutUnlessTheAccountKeepsIt() throws Exception {
        EventContext hello = receiveHello();
        Ref reference = new Ref(account.getUuid(), "INBOX", hello.getUid());
        shadowOf(start(MessageComposeActivity.createReplyIntent(RuntimeEnvironment.getApplication(), reference, false, null)))
                .clickMenuItem(R.id.send);
        String body = plainText(receivedBy("bob@example.com", 1));
        // By default the signature is stripped: the quoted body is present but the signature's
        // name line is not.
        assertTrue(body, body.contains(">How are you?") && !body.contains(">Bob"));

        // With stripping off, a second reply is sent. The wait looks through every message to the
        // recipient, since the first reply lacks the signature line.
        account.setStripSignature(false);
        shadowOf(start(MessageComposeActivity.createReplyIntent(RuntimeEnvironment.getApplication(), reference, false, null)))
                .clickMenuItem(R.id.send);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (MimeMessage reply : messagesOf("bob@example.com")) {
                    if (plainText(reply).contains(">Bob")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void htmlReplyQuoteEndsBeforeASignatureThatFollowsAClosingTag() throws Exception {
        MimeMessage message = fromBob("Hello");
        MimeMultipart alternative = new MimeMultipart("alternative");
        MimeBodyPart text = new MimeBodyPart();
        // Plain and HTML alternatives. In the HTML one, the "-- " marker follows a closing </p>
        // tag, and the signature runs on to a "Corp" line.
        text.setText("Body line\n-- \nBob\nCorp", "utf-8");
        alternative.addBodyPart(text);
        MimeBodyPart html = new MimeBodyPart();
        html.setContent("<p>Body line</p>-- <br>Bob<br>Corp", "text/html; charset=utf-8");
        alternative.addBodyPart(html);
        message.setContent(alternative);
        EventContext stored = receive(message);
        String quote = replyQuote(stored);
        // The quote keeps the body line and ends before the signature, so "Corp" must not appear.
        assertTrue(quote, quote.contains("Body line") && !quote.contains("Corp"));
    }

    @Test
    public void htmlReplyQuoteKeepsTheBodyWhoseLettersGrowWhenLowerCased() throws Exception {
        MimeMessage message = fromBob("İstanbul");
        // Each dotted capital letter becomes two chars when Java lower-cases it, so the
        // lower-cased text is ten chars longer than the original. The whole paragraph must still
        // be quoted, with the blockquote closed right after it.
        message.setContent("<html><body><p>Greetings from İİİİİİİİİİ</p></body></html>", "text/html; charset=utf-8");
        EventContext stored = receive(message);
        String quote = replyQuote(stored);
        assertTrue(quote, quote.contains("<p>Greetings from İİİİİİİİİİ</p></blockquote>"));
    }

    @Test
    public void forwardCarriesTheAttachments() throws Exception {
        EventContext hello = receiveHello();
        MessageComposeActivity activity = start(MessageComposeActivity.createForwardIntent(RuntimeEnvironment.getApplication(),
                new Ref(account.getUuid(), "INBOX", hello.getUid())));
        assertEquals("Fwd: Hello", text(activity, R.id.subject));
        type(activity, R.id.to, "carol@example.com");
        shadowOf(activity).clickMenuItem(R.id.send);

        MimeMessage forward = receivedBy("carol@example.com", 1);
        assertEquals("Fwd: Hello", forward.getSubject());
        // The raw source includes the attachment part's headers, so the file name can be searched
        // for in it.
        String raw = GreenMailUtil.getWholeMessage(forward);
        assertTrue(raw, raw.contains("smile.png"));
        // The forward's body carries the original-message separator line.
        assertTrue(raw, raw.contains("-------- Original Message --------"));
    }

    @Test
    public void draftIsSavedAndOpensAgain() throws Exception {
        // A second identity, chosen at spinner index 1; the draft must keep it through saving,
        // reopening and sending.
        com.onegravity.k10.Identity work = new com.onegravity.k10.Identity();
        work.setName("Alice at work");
        work.setEmail("work@example.com");
        account.getIdentities().add(work);
        Preferences.getInstance().saveAccount(account);
        MessageComposeActivity activity = start(MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account));
        ((android.widget.Spinner) activity.findViewById(R.id.identity)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.to, "bob@example.com, ");
        type(activity, R.id.subject, "Plans");
        type(activity, R.id.message_text, "Half done");
        // save_draft stores the message in the local Drafts folder; nothing is sent to the server.
        shadowOf(activity).clickMenuItem(R.id.save_draft);

        LocalFolder drafts = localFolder("Drafts");
        assertEquals(1, drafts.getMessages().size());
        // a tap on the draft in the Drafts folder's list opens it in compose
        DualPaneActivity list = Robolectric.buildActivity(DualPaneActivity.class, DualPaneActivity.createMessageListIntent(
                RuntimeEnvironment.getApplication(), account, "Drafts", -1, false)).setup().get();
        final ListView rows = (ListView) list.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
            }
        });
        // The item id is taken from the adapter, as a real tap would pass it.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(list).getNextStartedActivity();
        while (edit != null && !MessageComposeActivity.class.getName().equals(edit.getComponent().getClassName())) {
            edit = shadowOf(list).getNextStartedActivity(); // e.g. the permission asked at the start
        }
        assertNotNull(edit);
        MessageComposeActivity again = start(edit);
        assertEquals("Plans", text(again, R.id.subject));
        assertTrue(text(again, R.id.to).contains("bob@example.com"));
        assertTrue(text(again, R.id.message_text).contains("Half done"));

        shadowOf(again).clickMenuItem(R.id.send);
        MimeMessage sent = receivedBy("bob@example.com", 1);
        assertEquals("Plans", sent.getSubject());
        assertEquals("Alice at work <work@example.com>", sent.getFrom()[0].toString());
        // Sending the reopened draft removes it from Drafts.
        assertEquals(0, localFolder("Drafts").getMessages().size());
    }

    @Test
    public void backKeepsAChangedMessageAsDraft() throws Exception {
        // A screen left untouched saves no draft on back, and the Drafts folder may not even exist
        // yet.
        MessageComposeActivity untouched = start(MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account));
        untouched.onBackPressed();
        LocalFolder drafts = localFolder("Drafts");
        assertTrue(drafts == null || drafts.getMessages().isEmpty());

        ActivityController<MessageComposeActivity> controller = Robolectric.buildActivity(MessageComposeActivity.class,
                MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account)).setup();
        MessageComposeActivity activity = controller.get();
        type(activity, R.id.subject, "Later");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The lifecycle is run to the end before Drafts is read, and the changed subject must then
        // be stored there.
        controller.pause().stop().destroy();
        assertEquals("Later", localFolder("Drafts").getMessages().get(0).getSubject());
    }

    @Test
    public void draftStaysOnTheScreenWhenTheStoreCannotKeepIt() throws Exception {
        // The parent of the first body file's path is where the store writes message files;
        // replacing that directory with an ordinary file makes storing the draft fail.
        java.io.File bodies = AccountPollingHelper.getLocalStore(account).getBodyFile(0).getParentFile();
        bodies.delete(); // none is stored yet
        // The parent is created first so that createNewFile can succeed.
        bodies.getParentFile().mkdirs();
        assertTrue(bodies.createNewFile()); // the message files cannot go where the store puts them
        MessageComposeActivity activity = start(MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account));
        type(activity, R.id.subject, "Later");
        activity.onBackPressed();
        // When the save fails, back keeps the screen open and shows the not-saved toast.
        assertTrue(!activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_compose_draft_not_saved),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draftAttachmentIsStillSentAfterTheScreenIsRecreated() throws Exception {
        java.io.File notes = java.io.File.createTempFile("notes", ".txt");
        java.nio.file.Files.write(notes.toPath(), "shopping list".getBytes("UTF-8"));
        // The share carries one file, a recipient and a subject; a draft is saved from it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes))
                .putExtra(Intent.EXTRA_EMAIL, new String[] { "bob@example.com" }).putExtra(Intent.EXTRA_SUBJECT, "Files");
        share.setClass(RuntimeEnvironment.getApplication(), MessageComposeActivity.class);
        shadowOf(start(share)).clickMenuItem(R.id.save_draft);

        String uid = localFolder("Drafts").getMessages().get(0).getUid();
        // The draft is reopened through the edit-draft intent and recreated before sending, so the
        // attachment must survive both the draft store and the saved state.
        ActivityController<MessageComposeActivity> controller = Robolectric.buildActivity(MessageComposeActivity.class,
                MessageComposeActivity.createEditDraftIntent(RuntimeEnvironment.getApplication(),
                        new Ref(account.getUuid(), "Drafts", uid), false)).setup();
        controller.recreate();
        shadowOf(controller.get()).clickMenuItem(R.id.send);

        String raw = GreenMailUtil.getWholeMessage(receivedBy("bob@example.com", 1));
        // The temporary file's name in the raw message shows that the attachment went along.
        assertTrue(raw, raw.contains(notes.getName()));
    }

    @Test
    public void fileThatCannotBeReadIsTakenOffTheAttachments() throws Exception {
        // A stream whose file does not exist.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File("/nonexistent/notes.txt")));
        share.setClass(RuntimeEnvironment.getApplication(), MessageComposeActivity.class);
        final android.widget.LinearLayout list = (android.widget.LinearLayout) start(share).findViewById(R.id.attachments);
        // The row may be added first and removed later, so the wait is for an empty list; the
        // toast then names the file.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 0;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("notes.txt"));
    }

    @Test
    public void mailtoLinkFillsTheScreen() {
        // Cc, subject and body come from the mailto query, and the %20 sequences must be decoded
        // to spaces.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@example.com?cc=carol@example.com&subject=Hi%20there&body=See%20you"));
        intent.setClass(RuntimeEnvironment.getApplication(), MessageComposeActivity.class);
        MessageComposeActivity activity = start(intent);
        assertTrue(text(activity, R.id.to).contains("bob@example.com"));
        assertTrue(text(activity, R.id.cc).contains("carol@example.com"));
        assertEquals("Hi there", text(activity, R.id.subject));
        assertEquals("See you", text(activity, R.id.message_text));
    }

    @Test
    public void shareOfSeveralFilesAttachesThemAll() throws Exception {
        // Two temporary files are shared together with ACTION_SEND_MULTIPLE; EXTRA_TEXT becomes
        // the message text.
        java.util.ArrayList<android.os.Parcelable> streams = new java.util.ArrayList<android.os.Parcelable>();
        for (String name : new String[] { "first", "second" }) {
            java.io.File file = java.io.File.createTempFile(name, ".txt");
            java.nio.file.Files.write(file.toPath(), name.getBytes("UTF-8"));
            streams.add(Uri.fromFile(file));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams).putExtra(Intent.EXTRA_TEXT, "Two files");
        share.setClass(RuntimeEnvironment.getApplication(), MessageComposeActivity.class);
        MessageComposeActivity activity = start(share);
        assertEquals(2, ((android.widget.LinearLayout) activity.findViewById(R.id.attachments)).getChildCount());
        assertEquals("Two files", text(activity, R.id.message_text));
    }

    @Test
    public void invalidRecipientIsRefused() {
        MessageComposeActivity activity = start(MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account));
        // An address with nothing after the "@".
        type(activity, R.id.to, "bob@");
        type(activity, R.id.subject, "Oops");
        shadowOf(activity).clickMenuItem(R.id.send);
        assertTrue(!activity.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("bob@"));
        // The refused message never reaches the server.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void filesArePickedSharedAndRemoved() throws Exception {
        java.io.File notes = java.io.File.createTempFile("notes", ".txt");
        java.nio.file.Files.write(notes.toPath(), "shopping list".getBytes("UTF-8"));
        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        java.nio.file.Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });

        // a share hands over one stream
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes))
                .putExtra(Intent.EXTRA_EMAIL, new String[] { "bob@example.com" }).putExtra(Intent.EXTRA_SUBJECT, "Files");
        share.setClass(RuntimeEnvironment.getApplication(), MessageComposeActivity.class);
        MessageComposeActivity activity = start(share);
        android.widget.LinearLayout list = (android.widget.LinearLayout) activity.findViewById(R.id.attachments);
        assertEquals(1, list.getChildCount());
        assertEquals(notes.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.attachment_name)).getText().toString());

        // the system picker (ACTION_GET_CONTENT) adds another
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        // Registers an activity for the openable GET_CONTENT intent of any type, so the package
        // manager resolves it when the attachment chooser is built.
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.example.files";
        picker.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), picker);
        shadowOf(activity).clickMenuItem(R.id.add_attachment);
        // The started activity is a chooser that carries the GET_CONTENT intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        // The result for the chooser carries the second file's Uri, which adds a second row.
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(2, list.getChildCount());

        // the first is removed again
        list.getChildAt(0).findViewById(R.id.attachment_delete).performClick();
        // Deleting the first row, the shared file, leaves only the picked one.
        assertEquals(1, list.getChildCount());

        shadowOf(activity).clickMenuItem(R.id.send);
        MimeMessage received = receivedBy("bob@example.com", 1);
        assertEquals("Files", received.getSubject());
        String raw = GreenMailUtil.getWholeMessage(received);
        assertTrue(raw, raw.contains(photo.getName()));
        // Only the picked file remains in the sent message.
        assertTrue(raw, !raw.contains(notes.getName()));
    }

    @Test
    public void replyAllWithoutQuote() throws Exception {
        // Copying the third user makes her receive the original as well, so the reply is her
        // second message and receivedBy asks for a count of 2.
        EventContext hello = receiveHello(true);
        MessageComposeActivity activity = start(MessageComposeActivity.createReplyIntent(RuntimeEnvironment.getApplication(),
                new Ref(account.getUuid(), "INBOX", hello.getUid()), true, null));
        assertTrue(text(activity, R.id.cc).contains("carol@example.com"));
        type(activity, R.id.message_text, "See you both");
        ((android.widget.CheckBox) activity.findViewById(R.id.quote_checkbox)).setChecked(false);
        shadowOf(activity).clickMenuItem(R.id.send);

        // The reply keeps the typed text but not the original, because the quote box was cleared.
        String body = plainText(receivedBy("carol@example.com", 2));
        assertTrue(body, body.contains("See you both"));
        assertTrue(body, !body.contains("How are you?"));
        assertEquals("Re: Hello", receivedBy("bob@example.com", 1).getSubject());
    }

    @Test
    public void replyAllGoesToTheSenderAsWellAsToTheReplyToAddress() throws Exception {
        MimeMessage message = fromBob("Hello");
        // A Reply-To that differs from the sender; reply-all must address both.
        message.setReplyTo(new InternetAddress[] { new InternetAddress("list@example.com") });
        message.setText("How are you?", "utf-8");
        EventContext stored = receive(message);
        MessageComposeActivity activity = start(MessageComposeActivity.createReplyIntent(RuntimeEnvironment.getApplication(),
                new Ref(account.getUuid(), "INBOX", stored.getUid()), true, null));
        String to = text(activity, R.id.to);
        assertTrue(to, to.contains("list@example.com") && to.contains("bob@example.com"));
    }

    @Test
    public void editedQuoteInPlainTextIsSent() throws Exception {
        // In plain-text format the reply is a single text/plain message, so getContent returns a
        // String.
        account.setMessageFormat(Account2.MessageFormat.TEXT);
        EventContext hello = receiveHello();
        MessageComposeActivity activity = start(MessageComposeActivity.createReplyIntent(RuntimeEnvironment.getApplication(),
                new Ref(account.getUuid(), "INBOX", hello.getUid()), false, null));
        // quote_edit opens the quote for editing; the typed text replaces the original quote, so
        // the original line must not be sent.
        activity.findViewById(R.id.quote_edit).performClick();
        type(activity, R.id.quote_content, "> just the gist");
        shadowOf(activity).clickMenuItem(R.id.send);

        MimeMessage reply = receivedBy("bob@example.com", 1);
        assertTrue(reply.isMimeType("text/plain"));
        String body = (String) reply.getContent();
        assertTrue(body, body.contains("> just the gist"));
        assertTrue(body, !body.contains("How are you?"));
    }
}
