/*
 * Reuses the account signature editor to edit a signature stored in a Tasker bundle rather than in
 * the account itself. The bundle comes from saved state or the launching intent. The editor starts
 * from the bundle's value for the account's signature key, and saving writes the HTML text back
 * into the bundle and returns it in the result intent.
 */
package com.onegravity.k10.util.tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.k10.lib.format.TextFormat;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.AccountSettingsSignatureActivity;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.configurator.settings.account.AccountSendSettings;

public class TaskerAccountSettingsSignatureActivity extends AccountSettingsSignatureActivity {

    private Bundle taskerBundle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bundle is read before super.onCreate, so it is already in place for any superclass
        // code that runs during creation.
        if (savedInstanceState != null) {
            taskerBundle = savedInstanceState.getBundle("com.twofortyfouram.locale.intent.extra.BUNDLE");
        } else {
            taskerBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (taskerBundle != null) {
            outState.putBundle("com.twofortyfouram.locale.intent.extra.BUNDLE", taskerBundle);
        }
    }

    @Override
    protected final String getSignature() {
        Account2 current = Preferences.getAccount(account);
        String key = AccountSendSettings.SIGNATURE.getKey(current);
        // Falls back to the account's stored signature when there is no bundle or the bundle lacks
        // this account's key.
        return taskerBundle != null
                ? taskerBundle.getString(key, current.getSignature())
                : current.getSignature();
    }

    @Override
    protected final void saveSignature() {
        Account2 current = Preferences.getAccount(account);
        String key = AccountSendSettings.SIGNATURE.getKey(current);
        String signature = editor.getText(TextFormat.HTML);
        if (taskerBundle == null) {
            taskerBundle = new Bundle();
        }
        taskerBundle.putString(key, signature);
        Intent intent = getIntent();
        intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", taskerBundle);
        setResult(Activity.RESULT_OK, intent);
        saved = true;
    }

}
