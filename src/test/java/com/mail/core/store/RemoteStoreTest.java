/*
 * Tests the remote store and the SMTP transport against a GreenMail server that is started and
 * stopped for each test. The tests cover settings checks with right and wrong passwords, sending
 * to To and Bcc recipients, and listing and fetching a delivered message before storing it in the
 * local store. account() builds the store and transport URIs the way the code's comment describes
 * setup doing it, with the password URL-encoded in the userinfo.
 */
package com.mail.core.store;

import static com.onegravity.k10.TestMail.startGreenMail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.core.lib.mime.MimeMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.k10.core.mail.AuthenticationException;
import com.k10.core.transport.Transport;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Folder;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.Message;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.mime.TextBody;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteStoreTest {

    private GreenMail greenMail;

    @Before
    public void startServer() {
        greenMail = startGreenMail();
        // The colon in this password would otherwise be read as the separator between user and
        // password, so the account URIs must carry it encoded.
        greenMail.setUser("alice@example.com", "alice", "s3cr:t");
        greenMail.setUser("bob@example.com", "bob", "secret");
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    /** An account with URIs as AccountSetup builds them (user and password URL-encoded). */
    private Account2 account(String storeScheme, int storePort, String password) throws Exception {
        Account2 account = Preferences.getInstance().newAccount();
        account.setEmail("alice@example.com");
        // URLEncoder turns the colon into %3A, leaving the colon after the user name as the only
        // raw one.
        String userInfo = "alice:" + java.net.URLEncoder.encode(password, "UTF-8");
        account.setStoreUri(new URI(storeScheme, userInfo, "127.0.0.1", storePort, null, null, null).toString());
        // The transport uses the same credentials on the server's SMTP port; the test decides only
        // the store scheme and port.
        account.setTransportUri(new URI("smtp", userInfo, "127.0.0.1", greenMail.getSmtp().getPort(),
                null, null, null).toString());
        return account;
    }

    @Test
    public void checkSettingsAcceptsGoodCredentialsAndRefusesWrongPassword() throws Exception {
        Account2 good = account("imap", greenMail.getImap().getPort(), "s3cr:t");
        // Logs into the store; any failure throws and ends the test.
        Capabilities.getInstance(good).checkSettings();
        Transport transport = Transport.getInstance(good);
        transport.checkSettings();
        transport.close();

        Account2 bad = account("imap", greenMail.getImap().getPort(), "wrong");
        try {
            // Only AuthenticationException counts as the expected refusal; any other exception
            // propagates and fails the test, and a success reaches fail.
            Capabilities.getInstance(bad).checkSettings();
            fail("store login with a wrong password succeeded");
        } catch (AuthenticationException expected) {
        }
        try {
            Transport.getInstance(bad).checkSettings();
            fail("SMTP login with a wrong password succeeded");
        } catch (AuthenticationException expected) {
        }
    }

    @Test
    public void sentMessageArrivesAtItsRecipients() throws Exception {
        MimeMessage message = new MimeMessage();
        message.setFrom(new EmailAddress("alice@example.com", "Alice"));
        message.setRecipients(Message.RecipientType.TO, new EmailAddress[] { new EmailAddress("bob@example.com") });
        // The Bcc recipient has no user set up in startServer, yet the loop below expects that
        // address to have an inbox holding one message.
        message.setRecipients(Message.RecipientType.BCC, new EmailAddress[] { new EmailAddress("carol@example.com") });
        message.setSubject("Lunch");
        message.setHeader("Content-Type", "text/plain; charset=utf-8");
        message.setBody(new TextBody("See you at noon."));

        Transport transport = Transport.getInstance(account("imap", greenMail.getImap().getPort(), "s3cr:t"));
        transport.sendMessage(message);
        transport.close();

        // Waits up to 5000 ms for two deliveries, one per recipient.
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        for (jakarta.mail.internet.MimeMessage m : greenMail.getReceivedMessages()) {
            assertEquals("Lunch", m.getSubject());
            assertEquals("See you at noon.", GreenMailUtil.getBody(m).trim());
            // No delivered copy may carry a Bcc header, so the blind recipient stays hidden.
            assertNull(m.getHeader("Bcc"));
        }
        for (String recipient : new String[] { "bob@example.com", "carol@example.com" }) {
            GreenMailUser user = greenMail.getUserManager().getUserByEmail(recipient);
            // Each recipient's inbox holds exactly one message.
            assertEquals(1, greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount());
        }
    }

    @Test
    public void deliveredMessageIsListedAndFetched() throws Exception {
        // sendTextEmail takes the recipient first, so this goes to the account's user, from the
        // second user.
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello Alice", "Body text",
                greenMail.getSmtp().getServerSetup());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));

        Account2 account = account("imap", greenMail.getImap().getPort(), "s3cr:t");
        RemoteStore store = (RemoteStore) Capabilities.getInstance(account);
        RemoteFolder inbox = store.getFolder("INBOX");
        inbox.open(Folder.ReadMode.READ_WRITE);
        assertEquals(1, inbox.getMessageCount());
        // Takes message numbers 1 through 1; no listener is passed.
        List<? extends Message> messages = inbox.getMessagesInRange(1, 1, null);
        assertEquals(1, messages.size());
        String uid = messages.get(0).getUid();
        GreenMailUser alice = greenMail.getUserManager().getUser("alice");
        // The uid the folder reports must equal the server's IMAP UID for the first inbox message,
        // written in decimal.
        assertEquals(Long.toString(greenMail.getManagers().getImapHostManager().getInbox(alice).getMessageUids()[0]), uid);
        assertNotNull(inbox.getMessageByUid(uid));

        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.ENVELOPE);
        fp.add(FetchProfile.Item.BODY);
        // Fetching the envelope and the body fills in subject, sender and body text, which the
        // local append below stores.
        inbox.fetch(messages, fp, null, null);
        Message message = messages.get(0);
        assertEquals("Hello Alice", message.getSubject());
        assertEquals("bob@example.com", message.getFrom()[0].getAddress());
        inbox.close();

        LocalFolder local = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "INBOX", true);
        local.create();
        local.open(Folder.ReadMode.READ_WRITE);
        // Stores the fetched remote messages locally; they are read back by the same uid.
        local.appendMessages(messages);
        EventContext stored = local.getMessageByUid(uid);
        assertEquals("Hello Alice", stored.getSubject());
        assertEquals("bob@example.com", stored.getFrom()[0].getAddress());
        assertEquals("Body text", stored.getTextBody().trim());
    }
}
