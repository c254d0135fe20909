/*
 * Exercises the identity editor as a user reaches it from the identities list of a stored account.
 * A helper opens ManageIdentitiesActivity for the account's uuid, asks it to edit an identity,
 * checks the intent it started and builds EditIdentityActivity from that intent. Each test fills
 * the form, leaves through the save menu item or back, then reads the identity from Preferences to
 * see what was stored. The tests cover a bold signature made with the rich-text toolbar, a new
 * identity appended to the account, and a malformed email that keeps the screen open and leaves
 * the stored identity untouched.
 */
package com.onegravity.k10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.rteditor.RTEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditIdentityActivityTest {

    /**
     * Identity 0 of the saved account carries the email and name set here, which the invalid-email
     * test expects to find unchanged.
     */
    private static Account2 newAccount() {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        account.setEmail("alice@example.com");
        account.setName("Alice");
        prefs.saveAccount(account);
        return account;
    }

    /**
     * The editor is not started directly: the list activity builds the edit intent, which must
     * target EditIdentityActivity before the editor is built from it and the main looper idled.
     * The account goes in EXTRA_ACCOUNT as its uuid.
     */
    private static EditIdentityActivity openFromIdentityList(Account2 account, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageIdentitiesActivity.class)
                .putExtra("EXTRA_ACCOUNT", account.getUuid());
        ManageIdentitiesActivity list = Robolectric.buildActivity(ManageIdentitiesActivity.class, intent).setup().get();
        list.editIdentity(account, index, false);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditIdentityActivity.class.getName(), edit.getComponent().getClassName());
        EditIdentityActivity screen = Robolectric.buildActivity(EditIdentityActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals label. Nested
     * groups are searched as soon as they are met, so a match inside an earlier group wins over a
     * later sibling. It returns null when nothing matches, which the caller asserts against.
     */
    private static View findButton(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.Button && label.contentEquals(((android.widget.Button) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findButton((ViewGroup) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void editedIdentityWithBoldSignatureIsSavedIntoTheAccount() {
        Account2 account = newAccount();
        EditIdentityActivity screen = openFromIdentityList(account, 0);

        ((EditText) screen.findViewById(R.id.name)).setText("Alice Smith");
        ((EditText) screen.findViewById(R.id.email)).setText("alice@work.example.com");
        RTEditText signature = (RTEditText) screen.findViewById(R.id.signature);
        ((CheckBox) screen.findViewById(R.id.signature_use)).setChecked(true);
        // The signature field is checked for visibility only after its use checkbox is ticked.
        assertEquals(View.VISIBLE, signature.getVisibility());
        signature.setText("Best regards");
        // Focus and then a selection of characters 0 to 4, the word "Best", so the bold button
        // applies to that word only; the stored signature is expected to hold "<b>Best</b>
        // regards".
        signature.requestFocus();
        signature.setSelection(0, 4);
        View bold = findButton((ViewGroup) screen.findViewById(R.id.rte_toolbar), "B");
        assertNotNull(bold);
        bold.performClick();

        // A valid save finishes the screen; the invalid-email test below expects the opposite.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.save));
        assertTrue(screen.isFinishing());

        // The stored account is read back only after the accounts are flagged as changed, in each
        // test here.
        Preferences.getInstance().setAccountsChanged(true);
        Identity stored = Preferences.getAccount(account.getUuid()).getIdentity(0);
        assertEquals("Alice Smith", stored.getName());
        assertEquals("alice@work.example.com", stored.getEmail());
        assertTrue(stored.isSignatureEnabled());
        // The stored signature is passed as the failure message, so a mismatch shows the actual
        // markup.
        assertTrue(stored.getSignature(), stored.getSignature().contains("<b>Best</b> regards"));
    }

    @Test
    public void newIdentityFromTheListMenuIsAppendedToTheAccount() {
        Account2 account = newAccount();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageIdentitiesActivity.class)
                .putExtra("EXTRA_ACCOUNT", account.getUuid());
        ManageIdentitiesActivity list = Robolectric.buildActivity(ManageIdentitiesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The new-identity menu item of the list starts the editor, whose intent is taken from the
        // list's shadow.
        assertTrue(shadowOf(list).clickMenuItem(R.id.new_identity));
        Intent edit = shadowOf(list).getNextStartedActivity();
        EditIdentityActivity screen = Robolectric.buildActivity(EditIdentityActivity.class, edit).setup().get();
        // A new identity opens with an empty email field, unlike the editor opened on index 0.
        assertEquals("", ((EditText) screen.findViewById(R.id.email)).getText().toString());

        ((EditText) screen.findViewById(R.id.description)).setText("Club");
        ((EditText) screen.findViewById(R.id.email)).setText("alice@club.example.org");
        ((EditText) screen.findViewById(R.id.reply_to)).setText("");
        // Back alone stores the identity here; the test makes no save click.
        screen.onBackPressed();

        Preferences.getInstance().setAccountsChanged(true);
        Account2 stored = Preferences.getAccount(account.getUuid());
        // The new identity is appended at index 1, and index 0 keeps the account's own email.
        assertEquals(2, stored.getIdentities().size());
        assertEquals("alice@example.com", stored.getIdentity(0).getEmail());
        assertEquals("Club", stored.getIdentity(1).getDescription());
        assertEquals("alice@club.example.org", stored.getIdentity(1).getEmail());
        assertEquals(null, stored.getIdentity(1).getReplyTo());
    }

    @Test
    public void invalidEmailIsRefusedAndNothingIsSaved() {
        Account2 account = newAccount();
        EditIdentityActivity screen = openFromIdentityList(account, 0);

        EditText email = (EditText) screen.findViewById(R.id.email);
        // The text holds a space and ends with "@", so the save has to be refused.
        email.setText("not an address@");
        ((EditText) screen.findViewById(R.id.name)).setText("Mallory");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.save));

        // A refused save keeps the screen open and sets an error on the email field, and neither
        // the email nor the name reaches storage.
        assertTrue(!screen.isFinishing());
        assertNotNull(email.getError());
        Preferences.getInstance().setAccountsChanged(true);
        Identity stored = Preferences.getAccount(account.getUuid()).getIdentity(0);
        assertEquals("alice@example.com", stored.getEmail());
        assertEquals("Alice", stored.getName());
    }
}
