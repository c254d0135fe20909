/*
 * Drives the main dual-pane activity under Robolectric from different stored states and checks
 * where each one lands. With no account the activity finishes and the test walks the setup chain
 * by building each next activity from the intent the previous one started. With one account the
 * activity shows that account in the first pane. From there the account's unread list opens in the
 * third pane, and back leaves it. A startup preference sends the activity straight to a message
 * list. Accounts and settings go into the Preferences singleton before the activity is built, and
 * the main looper is idled so posted start-up work has run before anything is asserted.
 */
package com.onegravity.k10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.onegravity.k10.TestMail.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draderix.core.search.SearchSpec;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.account.AccountListFragment;
import com.onegravity.k10.activity.message.MessageListFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.setup.AccountSetupBasicsActivity;
import com.onegravity.k10.setup.InitialSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DualPaneActivityTest {

    /** Stores the account of Alice, as a finished setup leaves it. */
    private static Account2 saveAlice() {
        Account2 account = Preferences.getInstance().newAccount();
        account.setEmail("alice@example.com");
        account.setName("Alice");
        account.setDescription("Alice at work");
        // Saving before any activity is built matters: every test that calls this builds
        // DualPaneActivity only afterwards.
        Preferences.getInstance().saveAccount(account);
        return account;
    }

    @Test
    public void startWithoutAccountReachesTheSetupScreen() {
        // With nothing stored, setup() ends with the activity finishing, and the intent it started
        // is read from its shadow to continue the chain.
        Activity main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent initial = shadowOf(main).getNextStartedActivity();
        assertEquals(InitialSetupActivity.class.getName(), initial.getComponent().getClassName());

        Activity setup = Robolectric.buildActivity(InitialSetupActivity.class, initial).setup().get();
        // Idling runs the work InitialSetupActivity posted, and only after that is its next
        // started intent read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent basics = shadowOf(setup).getNextStartedActivity();
        assertEquals(AccountSetupBasicsActivity.class.getName(), basics.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(AccountSetupBasicsActivity.class, basics).setup().get();
        // The email field and the next button being visible is what this test takes as having
        // reached the setup screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.account_email).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void startWithOneAccountShowsTheAccountList() {
        Account2 account = saveAlice();

        DualPaneActivity main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        // Idling runs work posted during start-up before the fragment and its rows are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        // fragment1 is the pane that holds the account list.
        AccountListFragment accounts = (AccountListFragment) main.findFragment(R.id.fragment1);
        assertNotNull(accounts);
        ListView list = accounts.getListView();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only the rows laid out as children of the ListView are scanned, so the account must be
        // among them; shown becomes true when any row's account_name text equals the account name,
        // and rows lacking that view are skipped by the null check.
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.account_name);
            shown |= name != null && account.getName().contentEquals(name.getText());
        }
        assertTrue(shown);
    }

    @Test
    public void theUnreadListOfAnAccountNamesItInTheTitleAndBackReturnsToTheAccountList() throws Exception {
        Account2 account = saveAlice();
        final DualPaneActivity main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the account's unread count, as its button hands the click on
        SearchSpec unread = SearchSpec.fromSource(account, K10Application.searchDefaultFolderOnly());
        ((AccountListFragment) main.findFragment(R.id.fragment1)).onFolderClicked(unread.getId(), unread.getName(), unread.getCriteria());
        // The title check is handed to TestMail.waitFor because every assertion below reads text
        // from the action bar's custom view.
        TestMail.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(android.support.design.R.id.title);
                return title != null && title.getVisibility() == View.VISIBLE;
            }
        });
        View spinner = main.getSupportActionBar().getCustomView();
        // In this list the title carries the account description "Alice at work" and the subtitle
        // the search's name, while fragment3 is the pane that shows the messages.
        assertEquals("Alice at work", ((TextView) spinner.findViewById(android.support.design.R.id.title)).getText().toString());
        assertEquals(unread.getName(), ((TextView) spinner.findViewById(R.id.subtitle)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment3).getVisibility());

        // Back has to undo every part: the account pane shows again, the message pane is gone, and
        // the action bar is back to the plain accounts title with DISPLAY_SHOW_TITLE set.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment3).getVisibility());
        // The display options are a bit mask, so the title flag is tested with a bitwise and.
        assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
        assertEquals(main.getString(R.string.accounts_title), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void startWithTheCombinedInboxHiddenOpensTheDefaultAccountsMessageList() throws Exception {
        // Both settings are made before the account is stored and the activity built. The combined
        // inbox is chosen as the start screen but special accounts are hidden, and the test
        // expects the single account's own message list instead.
        K10Application.setStartupScreen(K10Application.StartupScreen.COMBINED_INBOX.name());
        K10Application.setHideSpecialAccounts(true);
        Account2 account = saveAlice();

        // No explicit idle here; the wait on the title below covers the start-up work.
        final DualPaneActivity main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        TestMail.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(android.support.design.R.id.title);
                return title != null && title.getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(main.isFinishing());
        assertTrue(find(main, MessageListFragment.class).getView().isShown());
        View spinner = main.getSupportActionBar().getCustomView();
        // Here the title is the account name "Alice", not the description the unread list above
        // showed.
        assertEquals("Alice", ((TextView) spinner.findViewById(android.support.design.R.id.title)).getText().toString());
    }
}
