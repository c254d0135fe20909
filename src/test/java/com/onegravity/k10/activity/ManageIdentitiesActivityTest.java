/*
 * Stores an account with a second identity, opens its identities list, and through the fragment's
 * action mode moves that identity to the top and then removes it. After each step it reads the
 * account back from Preferences, so both changes must be stored without leaving the screen. The
 * list adapter must shrink along with the stored list.
 */
package com.onegravity.k10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.widget.ListView;

import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageIdentitiesActivityTest {

    @Test
    public void movingAndRemovingAnIdentityIsSavedWithTheAccount() {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        account.setEmail("alice@example.com");
        account.setName("Alice");
        Identity work = new Identity();
        work.setDescription("Work");
        work.setName("Alice Smith");
        work.setEmail("alice@work.example.com");
        // Adding to getIdentities() before saving puts "Work" after the account's own identity, at
        // position 1.
        account.getIdentities().add(work);
        prefs.saveAccount(account);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageIdentitiesActivity.class)
                .putExtra("EXTRA_ACCOUNT", account.getUuid());
        ManageIdentitiesActivity screen = Robolectric.buildActivity(ManageIdentitiesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ManageIdentitiesFragment fragment = (ManageIdentitiesFragment) screen.findFragment(R.id.fragment);
        ListView list = fragment.getListView();
        // Two rows: the account's own identity and Work.
        assertEquals(2, list.getAdapter().getCount());

        // long press the second identity, then "move up" in its action mode
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        ActionMode mode = fragment.startActionMode();
        assertTrue(mode.getMenu().performIdentifierAction(R.id.move_up, 0));

        Account2 stored;
        prefs.setAccountsChanged(true);
        stored = Preferences.getAccount(account.getUuid());
        // After the move, the two addresses have swapped places in the stored order.
        assertEquals("alice@work.example.com", stored.getIdentities().get(0).getEmail());
        assertEquals("alice@example.com", stored.getIdentities().get(1).getEmail());

        // the moved identity stays selected: remove it
        assertTrue(fragment.startActionMode().getMenu().performIdentifierAction(R.id.remove_identity, 0));
        prefs.setAccountsChanged(true);
        stored = Preferences.getAccount(account.getUuid());
        // The removed identity was Work, now at index 0, so only the account's own address is left
        // in storage and in the adapter.
        assertEquals(1, stored.getIdentities().size());
        assertEquals("alice@example.com", stored.getIdentities().get(0).getEmail());
        assertEquals(1, list.getAdapter().getCount());
    }
}
