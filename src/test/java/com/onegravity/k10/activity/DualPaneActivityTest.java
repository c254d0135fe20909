package com.onegravity.k10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.account.AccountListFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.setup.AccountSetupBasicsActivity;
import com.onegravity.k10.setup.InitialSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DualPaneActivityTest {

    @Test
    public void startWithoutAccountReachesTheSetupScreen() {
        Activity main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent initial = shadowOf(main).getNextStartedActivity();
        assertEquals(InitialSetupActivity.class.getName(), initial.getComponent().getClassName());

        Activity setup = Robolectric.buildActivity(InitialSetupActivity.class, initial).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent basics = shadowOf(setup).getNextStartedActivity();
        assertEquals(AccountSetupBasicsActivity.class.getName(), basics.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(AccountSetupBasicsActivity.class, basics).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.account_email).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void startWithOneAccountShowsTheAccountList() {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        account.setEmail("alice@example.com");
        account.setName("Alice");
        account.setDescription("Alice at work");
        prefs.saveAccount(account);

        DualPaneActivity main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        AccountListFragment accounts = (AccountListFragment) main.findFragment(R.id.fragment1);
        assertNotNull(accounts);
        ListView list = accounts.getListView();
        assertEquals(View.VISIBLE, list.getVisibility());
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.account_name);
            shown |= name != null && account.getName().contentEquals(name.getText());
        }
        assertTrue(shown);
    }
}
