/*
 * Screen that edits an account's signature as rich text. onCreate reads the account id from saved
 * state or the intent and finishes when the account is unknown. Otherwise it attaches the editor
 * and its toolbar and loads the stored signature. Saving from the menu or pressing back writes the
 * editor's HTML to the account, while cancel finishes without saving. onDestroy passes whether the
 * last action was a save to the editor helper's release.
 */
package com.onegravity.k10.preferences;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.k10.mail.compose.ActivityMediaFactory;
import com.k10.mail.compose.InlineAttachments;
import com.k10.mail.compose.RestrictedRichTextEditor;
import com.k10.lib.format.TextFormat;
import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.h;

/**
 * Settings for the signature of an account.
 */
public class AccountSettingsSignatureActivity extends K10Activity {

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate does not call super.onCreate directly; setupActivity with the layout is called
        // instead, hence the suppressed lint warning.
        super.setupActivity(savedInstanceState, R.layout.edit_signature);

        // On recreation the id stored by onSaveInstanceState is used; on first start it comes from
        // the intent extra of the same key.
        if (savedInstanceState != null) {
            account = savedInstanceState.getString("EXTRA_ACCOUNT");
        } else {
            Intent intent = getIntent();
            account = intent.getStringExtra("EXTRA_ACCOUNT");
        }

        Account2 acct = Preferences.getAccount(account);
        if (acct == null) {
            // we cannot change the signature if the account doesn't exist
            finish();
        } else {
            // customize toolbar
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(acct.getName());
            // The subtitle is the email of the account's first identity.
            actionBar.setSubtitle(acct.getIdentity(0).getEmail());

            // setup rte

            final boolean EDIT_ENABLED = true;
            
            editor = (RTEditText) findViewById(R.id.signature);
            ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.rte_toolbar_container);
            h toolbar = (h) findViewById(R.id.rte_toolbar);

            // The saved state is handed to the helper so it can restore what it wrote in
            // onSaveInstanceState.
            rteHelper = new RestrictedRichTextEditor<>(this, new ActivityMediaFactory(this, acct), savedInstanceState);
            rteHelper.attach(editor, EDIT_ENABLED);
            rteHelper.attachToolbar(toolbarContainer, toolbar);

            editor.setText(InlineAttachments.createSpannable(getSignature()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rteHelper != null) {
            // Receives true after a save, and false after cancel or when the screen closes without
            // saving.
            rteHelper.release(saved);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (account != null) {
            outState.putString("EXTRA_ACCOUNT", account);
        }
        if (rteHelper != null) {
            rteHelper.saveState(outState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_signature, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.save) {
            saveSignature();
            finish();
        } else if (itemId == R.id.cancel) {
            // Cancel leaves the stored signature unchanged.
            saved = false;
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back saves the signature as well, so only the cancel item discards edits.
        saveSignature();
        super.onBackPressed();
    }

    protected String getSignature() {
        Account2 acct = Preferences.getAccount(account);
        // Called only after onCreate found the account; an account removed meanwhile gives null
        // here.
        return acct.getSignature();
    }

    protected void saveSignature() {
        Account2 acct = Preferences.getAccount(account);

        // The signature is stored as HTML taken from the editor.
        acct.setSignature(editor.getText(TextFormat.HTML));

        acct.save();

        saved = true;
    }

    /**
     * Account2 id, kept across restarts under "EXTRA_ACCOUNT".
     */
    protected String account;
    protected RTEditText editor;
    
    /**
     * False at first and after cancel, true after saveSignature; given to the editor helper on
     * destroy.
     */
    protected boolean saved;

    private RestrictedRichTextEditor rteHelper;
}
