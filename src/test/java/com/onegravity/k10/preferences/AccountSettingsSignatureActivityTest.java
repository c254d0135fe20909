package com.onegravity.k10.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.k10.lib.format.TextFormat;
import com.k10.mail.effects.Effects;
import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;
import com.onegravity.rteditor.RTEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsSignatureActivityTest {

    private static Account2 newAccount(String signature) {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        account.setEmail("alice@example.com");
        account.setName("Alice");
        account.setSignature(signature);
        prefs.saveAccount(account);
        return account;
    }

    private static AccountSettingsSignatureActivity open(Account2 account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountSettingsSignatureActivity.class)
                .putExtra("EXTRA_ACCOUNT", account.getUuid());
        AccountSettingsSignatureActivity screen = Robolectric.buildActivity(AccountSettingsSignatureActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void clickToolbar(AccountSettingsSignatureActivity screen, String label) {
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.rte_toolbar)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            Button button = (Button) row.getChildAt(i);
            if (label.contentEquals(button.getText())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no toolbar button " + label);
    }

    @Test
    public void editedSignatureIsSavedAndShownOnReopening() {
        Account2 account = newAccount("<b>Old</b> signature");
        AccountSettingsSignatureActivity screen = open(account);
        RTEditText editor = (RTEditText) screen.findViewById(R.id.signature);
        assertEquals("Old signature", editor.getText(TextFormat.PLAIN_TEXT));
        assertTrue(editor.getText(TextFormat.HTML).contains("<b>Old</b>"));

        editor.setText("Kind regards, Alice");
        editor.requestFocus();
        editor.setSelection(0, 4);
        clickToolbar(screen, "I");
        // "Alice" in red and at size 28, chosen in the toolbar's dialogs
        editor.setSelection(14, 19);
        clickToolbar(screen, "Color");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        clickToolbar(screen, "Size");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.save));
        assertTrue(screen.isFinishing());

        Preferences.getInstance().setAccountsChanged(true);
        String saved = Preferences.getAccount(account.getUuid()).getSignature();
        assertTrue(saved, saved.contains("<i>Kind</i> regards, "));
        assertTrue(saved, saved.contains("color:#FF0000") && saved.contains("font-size:28px"));

        RTEditText reopened = (RTEditText) open(account).findViewById(R.id.signature);
        assertEquals("Kind regards, Alice", reopened.getText(TextFormat.PLAIN_TEXT));
        assertTrue(reopened.getText(TextFormat.HTML).contains("<i>Kind</i>"));
        assertEquals(Integer.valueOf(0xffff0000), Effects.FONT_COLOR.getValue(reopened.getText(), 15, 16));
        assertEquals(Integer.valueOf(28), Effects.FONT_SIZE.getValue(reopened.getText(), 15, 16));
        assertEquals(null, Effects.FONT_SIZE.getValue(reopened.getText(), 5, 6));
    }

    @Test
    public void restrictedEffectsShowTheUpgradeDialogAndCancelKeepsTheSignature() {
        Account2 account = newAccount("Plain");
        AccountSettingsSignatureActivity screen = open(account);
        RTEditText editor = (RTEditText) screen.findViewById(R.id.signature);
        editor.requestFocus();
        editor.setSelection(0, 5);
        String tag = K10Activity.class.getName() + "_UPGRADE";
        assertNull(screen.getFragmentManager().findFragmentByTag(tag));

        // a font family is a full-version effect: the text stays as it is
        clickToolbar(screen, "Mono");
        assertNotNull(screen.getFragmentManager().findFragmentByTag(tag));
        assertFalse(editor.getText(TextFormat.HTML).contains("<tt>"));

        assertTrue(shadowOf(screen).clickMenuItem(R.id.cancel));
        Preferences.getInstance().setAccountsChanged(true);
        assertEquals("Plain", Preferences.getAccount(account.getUuid()).getSignature());
    }
}
