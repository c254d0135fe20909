/*
 * Checks that the unified inbox comes back ordered by date across accounts when it is built from
 * one content-provider query per account. Two accounts each get two messages written straight into
 * their local inbox. The search entries for the combined criteria give one query per account, and
 * each is run through the app's content resolver. A SortedMergeCursor then interleaves the
 * per-account cursors with the date comparator, and the test reads subject and account from each
 * merged row.
 */
package com.onegravity.k10.provider;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.core.lib.mime.MimeMessage;
import com.draderix.core.search.SearchQueryFactory;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.Folder;
import com.mail.core.local.LocalFolder;
import com.mail.core.mime.TextBody;
import com.mail.core.provider.MessageColumn;
import com.mail.core.search.MessageComparators;
import com.mail.core.search.SearchQuery;
import com.mail.core.search.SortedMergeCursor;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.util.SortType;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class K10ContentProviderTest {

    /**
     * The account is saved through Preferences so that later lookups of accounts, including the
     * search criteria built in the test, can include it.
     */
    private static Account2 account(String email) {
        Account2 account = Preferences.getInstance().newAccount();
        account.setEmail(email);
        Preferences.getInstance().saveAccount(account);
        return account;
    }

    /**
     * Stores one plain-text message in the account's local inbox without any server; date is in
     * milliseconds since the epoch and becomes the sent date that the date sort uses.
     */
    private static void store(Account2 account, String uid, String subject, long date) throws Exception {
        MimeMessage message = new MimeMessage();
        message.setUid(uid);
        message.setFrom(new EmailAddress("carol@example.com"));
        message.setRecipients(MimeMessage.RecipientType.TO, new EmailAddress[] { new EmailAddress(account.getEmail()) });
        message.setSubject(subject);
        message.setSentDate(new Date(date));
        message.setHeader("Content-Type", "text/plain; charset=utf-8");
        message.setBody(new TextBody("text of " + subject));
        LocalFolder inbox = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), account.getInboxFolderName(), true);
        // The inbox is created only by the first store for an account; the second call for the
        // same account finds it existing.
        if (!inbox.exists()) {
            inbox.create();
        }
        inbox.open(Folder.ReadMode.READ_WRITE);
        inbox.appendMessages(Collections.singletonList(message));
    }

    @Test
    public void unifiedInboxMergesTheInboxesOfTwoAccountsByDate() throws Exception {
        Account2 alice = account("alice@example.com");
        Account2 bob = account("bob@example.com");
        // The dates alternate between the accounts (1,000,000 to 4,000,000 ms), so simply
        // appending one account's cursor after the other's would fail the final check.
        store(alice, "a1", "Alice old", 1000000L);
        store(bob, "b1", "Bob middle", 2000000L);
        store(alice, "a2", "Alice new", 3000000L);
        store(bob, "b2", "Bob newest", 4000000L);

        List<SearchQuery> queries = SearchQueryFactory.buildSearchEntries(AccountManager2.getInstance().getSearchCriteria(),
                MessageColumn.projection(), SortType.SORT_DATE, false, false, -1L);
        assertEquals(2, queries.size());
        List<Cursor> cursors = new ArrayList<Cursor>();
        for (SearchQuery query : queries) {
            cursors.add(RuntimeEnvironment.getApplication().getContentResolver().query(query.uri, query.projection,
                    query.whereClause.selection, query.whereClause.selectionArgs, query.sortOrder));
        }
        // SortedMergeCursor takes each next row from whichever cursor comes first under the
        // comparator; with these arguments the expected result is newest first.
        Cursor merged = new SortedMergeCursor(cursors, MessageComparators.getComparator(SortType.SORT_DATE, false, SortType.SORT_DATE, false));

        List<String> subjects = new ArrayList<String>();
        while (merged.moveToNext()) {
            // Columns are read by MessageColumn ordinal, which matches the order of
            // MessageColumn.projection() used in the queries; the account uuid column shows which
            // cursor a row came from.
            subjects.add(merged.getString(MessageColumn.SUBJECT.ordinal()) + "/"
                    + (merged.getString(MessageColumn.ACCOUNT_UUID.ordinal()).equals(alice.getUuid()) ? "alice" : "bob"));
        }
        merged.close();
        // Traced by date: 4,000,000 (bob), 3,000,000 (alice), 2,000,000 (bob), 1,000,000 (alice).
        assertEquals("[Bob newest/bob, Alice new/alice, Bob middle/bob, Alice old/alice]", subjects.toString());
    }
}
