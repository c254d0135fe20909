/*
 * Edits one sender identity of an account: description, name, email, reply-to and an optional
 * rich-text signature. createIntent packs the account uuid, the identity at the given index, the
 * index and a new-identity flag. onCreate unpacks them, uses a blank identity when the index is
 * -1, and prefers an identity kept in the saved instance state. Saving validates the email, writes
 * the fields into the identity, puts it into the account's list and calls account.save(); the
 * saved flag then tells the rich-text helper in onDestroy whether the editor's content was kept.
 */
package com.onegravity.k10.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.k10.mail.compose.ActivityMediaFactory;
import com.k10.mail.compose.InlineAttachments;
import com.k10.mail.compose.RestrictedRichTextEditor;
import com.k10.lib.format.TextFormat;
import com.k10.contacts.ActivityHelper;
import com.k10.validation.EmailValidator;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.h;

import java.util.List;

public class EditIdentityActivity extends K10Activity {

    private Identity identity;
    private int identityIndex;
    private String accountUid;

    private EmailValidator validator = new EmailValidator();

    private EditText descriptionEdit;
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText replyToEdit;
    private RTEditText signatureEditor;
    private CheckBox signatureCheckBox;
    private RestrictedRichTextEditor richTextHelper;
    private boolean saved;

    /**
     * onCreate reads index -1 as a new identity; the identity extra is whatever
     * account.getIdentity returns for that index.
     */
    public static Intent createIntent(Context context, Account2 account, int identityIndex, boolean isNewIdentity) {
        Intent intent = new Intent(context, EditIdentityActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", account.getUuid())
                .putExtra("EXTRA_IDENTITY", account.getIdentity(identityIndex))
                .putExtra("EXTRA_IDENTITY_INDEX", identityIndex)
                .putExtra("EXTRA_NEW_IDENTITY", isNewIdentity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.edit_identity);

        Intent i = getIntent();

        identity = (Identity) i.getSerializableExtra("EXTRA_IDENTITY");
        // A missing index extra defaults to -1, which onCreate treats as a new identity.
        identityIndex = i.getIntExtra("EXTRA_IDENTITY_INDEX", -1);

        accountUid = i.getStringExtra("EXTRA_ACCOUNT");
        Account2 account = Preferences.getAccount(accountUid);

        // The new-identity flag only picks the title; whether the identity is new is decided by
        // the index alone.
        String title = getString(i.getBooleanExtra("EXTRA_NEW_IDENTITY", false) ? R.string.new_identity_action : R.string.edit_identity_title);
        ActionBar bar = getSupportActionBar();
        bar.setTitle(title);
        bar.setSubtitle(account.getDescription());

        if (identityIndex == -1) {
            // new identity
            identity = new Identity();
        }

        // After recreation, the identity stored in onSaveInstanceState replaces the one from the
        // intent or the blank one.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_IDENTITY")) {
            identity = (Identity) savedInstanceState.getSerializable("EXTRA_IDENTITY");
        }

        descriptionEdit = (EditText) findViewById(R.id.description);
        descriptionEdit.setText(identity.getDescription());

        nameEdit = (EditText) findViewById(R.id.name);
        nameEdit.setText(identity.getName());

        emailEdit = (EditText) findViewById(R.id.email);
        emailEdit.setText(identity.getEmail());

        replyToEdit = (EditText) findViewById(R.id.reply_to);
        replyToEdit.setText(identity.getReplyTo());

        signatureCheckBox = (CheckBox) findViewById(R.id.signature_use);
        signatureEditor = (RTEditText) findViewById(R.id.signature);
        boolean currentUsesSignature = identity.isSignatureEnabled();
        signatureCheckBox.setChecked(currentUsesSignature);

        ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.rte_toolbar_container);
        h toolbar = (h) findViewById(R.id.rte_toolbar);
        // The helper gets savedInstanceState to restore its own state. It is paired with saveState
        // in onSaveInstanceState and is released in onDestroy.
        richTextHelper = new RestrictedRichTextEditor(this, new ActivityMediaFactory(this, account), savedInstanceState);
        richTextHelper.attach(signatureEditor, true);
        richTextHelper.attachToolbar(toolbarContainer, toolbar);

        // Applied once before the listener is set, so the editor's initial visibility and text
        // match the checkbox.
        updateSignatureVisibility(currentUsesSignature);
        signatureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSignatureVisibility(isChecked);
            }
        });
    }

    /**
     * Hiding only sets GONE. Showing an existing identity reloads the editor from
     * identity.getSignature(), so the text resets to the stored signature each time the box is
     * checked; a new identity keeps whatever text the editor holds.
     */
    private void updateSignatureVisibility(boolean showSignature) {
        if (showSignature) {
            signatureEditor.setVisibility(View.VISIBLE);
            if (identityIndex != -1) {
                signatureEditor.setText(InlineAttachments.createSpannable(identity.getSignature()));
            }
        } else {
            signatureEditor.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (richTextHelper != null) {
            // saved tells the helper whether the editor content was kept. It is false after cancel
            // and true once saveIdentity has written valid input.
            richTextHelper.release(saved);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putSerializable("EXTRA_IDENTITY", identity);

        if (richTextHelper != null) {
            richTextHelper.saveState(state);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu = decorateMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_identity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Valid input is saved and the screen closes. Invalid input marks the email field and
        // shows a toast, leaving the screen open. Either way the item counts as handled.
        if (itemId == R.id.save) {
            if (isInputValid()) {
                saveIdentity();
                finish();
            } else {
                String errorMessage = getString(R.string.account_setup_basics_email_error_invalid_fmt, getEmailText());
                emailEdit.setError(errorMessage);
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (itemId == R.id.cancel) {
            saved = false;
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back saves only when isInputValid passes, and closes the screen either way.
        saveIdentity();
        super.onBackPressed();
    }

    private void saveIdentity() {
        // Invalid input skips all writing and leaves saved false, so the editor drops its new media.
        if (isInputValid()) {
            Account2 account = Preferences.getAccount(accountUid);

            identity.setDescription(descriptionEdit.getText().toString());
            identity.setEmail(getEmailText());
            identity.setName(nameEdit.getText().toString());
            identity.setSignatureUsed(signatureCheckBox.isChecked());
            identity.setSignature(signatureEditor.getText(TextFormat.HTML));
            // An empty reply-to is stored as null, not as an empty string.
            if (replyToEdit.getText().length() == 0) {
                identity.setReplyTo(null);
            } else {
                identity.setReplyTo(replyToEdit.getText().toString());
            }

            List<Identity> identities = account.getIdentities();
            // A new identity is appended. An existing one is replaced at its index by remove then
            // add, so the other identities keep their positions.
            if (identityIndex == -1) {
                identities.add(identity);
            } else {
                identities.remove(identityIndex);
                identities.add(identityIndex, identity);
            }
            account.save();
            saved = true;
        }
    }

    private boolean isInputValid() {
        String email = getEmailText();
        // Both checks must pass: the field must have text, and the whitespace-free text must be a
        // valid address.
        return ActivityHelper.hasText(emailEdit) && EmailValidator.isValidEmail(email);
    }

    private String getEmailText() {
        String email;
        try {
            email = emailEdit.getText().toString().replaceAll("\\s+", "");
        } catch (Exception e) {
            email = "";
        }
        return email;
    }
}
