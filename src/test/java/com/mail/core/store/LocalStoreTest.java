/*
 * Exercises an account's local store through LocalFolder and EventContext. Appended messages must
 * read back with their headers, flags, body text and attachments. A flag change made at store
 * level by message id must reach the folder's unread count. getFolderUidMap must group ids by
 * folder name, and clear must remove messages but keep the folders. folder() creates a folder and
 * opens it for appending; message() parses a raw message with a fixed header block and gives it a
 * uid.
 */
package com.mail.core.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.core.lib.mime.MimeMessage;
import com.k10.mail.message.Flag;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.onegravity.k10.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private LocalStore store;

    @Before
    public void openStore() {
        // Opens the local store of a newly created account before each test.
        store = AccountPollingHelper.getLocalStore(Preferences.getInstance().newAccount());
    }

    @Test
    public void storedMessageReadsBackAndFlagByIdChangesUnreadCount() throws Exception {
        LocalFolder inbox = folder("INBOX");
        // The body starts with "--b", so message() declares multipart/mixed with boundary b,
        // giving one text part and one PDF attachment.
        MimeMessage message = message("7", "Lunch?", "--b\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n"
                + "See you at noon.\r\n--b\r\nContent-Type: application/pdf; name=menu.pdf\r\n"
                + "Content-Disposition: attachment; filename=menu.pdf\r\n\r\n%PDF\r\n--b--\r\n");
        // The flag is set before appending, so the stored flags come from the message itself.
        message.setFlag(Flag.FLAGGED, true);
        inbox.appendMessages(Collections.singletonList(message));

        // Read through a new folder lookup, so the values come from the store, not from the
        // appended object.
        EventContext stored = LocalFolder.getFolder(store, "INBOX", false).getMessageByUid("7");
        assertEquals("Lunch?", stored.getSubject());
        assertEquals("alice@example.com", stored.getFrom()[0].getAddress());
        assertTrue(stored.hasFlag(Flag.FLAGGED));
        assertFalse(stored.hasFlag(Flag.SEEN));
        assertEquals("See you at noon.", stored.getTextBody().trim());
        assertEquals(1, stored.getAttachments().size());
        // The message counts as unread because SEEN was never set.
        assertEquals(1, inbox.getUnreadMessageCount());

        // Flags are changed at store level by database id; the folder's count must follow without
        // being reopened.
        store.setFlags(Collections.singletonList(stored.getId()), Flag.SEEN, true);
        assertEquals(0, inbox.getUnreadMessageCount());
        assertTrue(inbox.getMessageById(stored.getId()).hasFlag(Flag.SEEN));
        // With the create argument false, a folder that was never created comes back as null.
        assertNull(LocalFolder.getFolder(store, "Archive", false));
    }

    @Test
    public void folderUidMapGroupsUidsByFolderAndClearEmptiesTheStore() throws Exception {
        LocalFolder inbox = folder("INBOX");
        LocalFolder sent = folder("Sent");
        // Bodies such as "x" do not start with "--b", so these messages are text/plain.
        inbox.appendMessages(Arrays.asList(message("1", "a", "x"), message("2", "b", "y")));
        sent.appendMessages(Collections.singletonList(message("3", "c", "z")));
        List<Long> ids = Arrays.asList(inbox.getMessageByUid("2").getId(), sent.getMessageByUid("3").getId());

        Map<String, List<String>> map = store.getFolderUidMap(ids, false);
        assertEquals(2, map.size());
        // Only the uids of the ids passed in appear, so uid 1 in INBOX is left out.
        assertEquals(Collections.singletonList("2"), map.get("INBOX"));
        assertEquals(Collections.singletonList("3"), map.get("Sent"));

        store.clear();
        assertEquals(0, inbox.getMessageTotal());
        assertEquals(0, sent.getMessageTotal());
        // clear empties the folders but does not delete them.
        assertTrue(sent.exists());
    }

    private LocalFolder folder(String name) {
        // true lets the lookup return a folder that does not exist yet; create then stores it, and
        // APPEND mode allows appendMessages.
        LocalFolder folder = LocalFolder.getFolder(store, name, true);
        folder.create();
        folder.open(LocalFolder.WriteMode.APPEND);
        return folder;
    }

    private static MimeMessage message(String uid, String subject, String body) throws Exception {
        // The body's first characters choose between a multipart/mixed header with boundary b and
        // plain text.
        boolean multipart = body.startsWith("--b");
        // Message-ID is built from the uid, so each message gets a distinct one.
        String raw = "From: Alice <alice@example.com>\r\nTo: bob@example.com\r\nSubject: " + subject + "\r\n"
                + "Date: Mon, 2 Mar 2026 10:00:00 +0000\r\nMessage-ID: <" + uid + "@example.com>\r\n"
                + (multipart ? "Content-Type: multipart/mixed; boundary=b\r\n" : "Content-Type: text/plain\r\n")
                + "\r\n" + body;
        MimeMessage message = new MimeMessage(new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)));
        message.setUid(uid);
        return message;
    }
}
