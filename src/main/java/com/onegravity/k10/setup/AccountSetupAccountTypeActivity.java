/*
 * Lets the user pick a known mail provider from a spinner, or choose POP3 or IMAP for manual
 * setup, and then moves the account setup on to its next screen. createIntent passes the account
 * UUID and the make-default flag, and onCreate reads the account back from Preferences.
 * onPostResume rebuilds the spinner on every resume and reselects a provider restored from saved
 * state. Next applies the provider's settings and starts the settings check; a successful check
 * opens the names step, and a successful names step closes this screen with RESULT_OK. POP3 and
 * IMAP instead rewrite the server URIs and open the incoming-server screen.
 */
package com.onegravity.k10.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.k10.contacts.Logger;
import com.k10.core.ui.Toaster;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.net.URI;
import java.util.Locale;
import java.util.Set;

/**
 * Prompts the user to select an account type. The account type, along with an email address and password supplied in a previous step, determines how the new account is initially configured.
 */
public class AccountSetupAccountTypeActivity extends K10Activity implements View.OnClickListener {

    /**
     * Loaded from Preferences by UUID in onCreate, then changed in place by
     * AccountSetup.setupAccount and applyServerUris.
     */
    private Account2 account;
    private boolean makeDefault;
    private ProviderRegistry providerRegistry;
    /**
     * The provider matched from the spinner label, or null when no label matched; it is kept
     * across recreation under "mProvider".
     */
    private ServerSettings provider;

    /**
     * Only the UUID goes into the intent, so account must be non-null; the receiver looks the
     * account up again in Preferences.
     */
    public static Intent createIntent(Context context, Account2 account, boolean makeDefault) {
        Intent intent = new Intent(context, AccountSetupAccountTypeActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", account.getUuid()).putExtra("EXTRA_MAKE_DEFAULT", Boolean.valueOf(makeDefault).booleanValue());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cancel is the default result, so backing out reports cancellation; only onActivityResult
        // sets RESULT_OK.
        setResult(RESULT_CANCELED);
        super.setupActivity(savedInstanceState, R.layout.account_setup_type);
        findViewById(R.id.header2style).setBackgroundColor(K10Application.getHeaderColor());
        account = Preferences.getAccount(getIntent().getStringExtra("EXTRA_ACCOUNT"));
        makeDefault = getIntent().getBooleanExtra("EXTRA_MAKE_DEFAULT", false);
        providerRegistry = new ProviderRegistry();

        if (savedInstanceState != null) {
            // The restored provider is used by onPostResume to reselect its label in the spinner.
            provider = (ServerSettings) savedInstanceState.getSerializable("mProvider");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (provider != null) {
            outState.putSerializable("mProvider", provider);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Turns the buttons back on, since onClick disables all of them before it starts a child
        // screen.
        setNavigationEnabled(true);
        final Spinner spinner = (Spinner) findViewById(R.id.account_type);
        Set<String> sorted = providerRegistry.getSortedLabels();
        // One slot longer than the label set so that index 0 holds an empty entry and nothing real
        // is preselected; with two providers the array is {"", first, second}.
        String[] labels = new String[sorted.size() + 1];
        labels[0] = "";
        int i = 1;
        for (String s : sorted) {
            labels[i++] = s;
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String label = adapter.getItem(position);
                provider = ProviderRegistry.getByLabel(label);
                // Next is usable only when a provider matched; disabling it also removes its click
                // listener.
                setButtonEnabled(R.id.next, provider != null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Reselects the provider by comparing label strings; for labels {"", A, B} and a provider
        // labelled B this picks index 2. The selection listener then reassigns provider from that
        // label.
        if (provider != null) {
            for (int i2 = 0, count = labels.length; i2 < count; i2++) {
                String label = labels[i2];
                if (label.equals(provider.label)) {
                    spinner.setSelection(i2);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // All four buttons are disabled first, so repeated taps cannot start a second child
        // screen; onPostResume enables them again.
        setNavigationEnabled(false);
        if (view.getId() == R.id.pop) {
            applyServerUris("pop3");
        } else if (view.getId() == R.id.imap) {
            applyServerUris("imap");
        } else if (view.getId() == R.id.previous) {
            finish();
        } else if (view.getId() == R.id.next && provider != null) {
            AccountSetup.setupAccount(account, provider);
            // The settings check answers with request code 41, which onActivityResult turns into
            // the names step.
            startActivityForResult(AccountSetupCheckSettingsActivity.createIntent(this, account, true, true), 41);
        }
    }

    private void setNavigationEnabled(boolean enabled) {
        setButtonEnabled(R.id.pop, enabled);
        setButtonEnabled(R.id.imap, enabled);
        setButtonEnabled(R.id.previous, enabled);
        setButtonEnabled(R.id.next, enabled);
    }

    /**
     * A disabled button also loses its listener, so it cannot deliver clicks to onClick.
     */
    private void setButtonEnabled(int id, boolean enabled) {
        View button = findViewById(id);
        if (enabled) {
            button.setOnClickListener(this);
            button.setEnabled(true);
            return;
        }
        button.setOnClickListener(null);
        button.setEnabled(false);
    }

    /**
     * Applies the chosen provider's defaults if there is one, then forces the chosen scheme. Each
     * URI is rebuilt from its user info, host and port only, so path, query and fragment are
     * dropped; for scheme "pop3", "imap+ssl+://u@h:993" becomes "pop3+ssl+://u@h:993".
     */
    private void applyServerUris(String scheme) {
        try {
            if (provider != null) {
                AccountSetup.setupAccount(account, provider);
            }
            String storeUri = account.getStoreUri();
            // The prefix test ignores case, so a store URI that already uses the chosen scheme is
            // left unchanged.
            if (storeUri == null || !storeUri.toLowerCase(Locale.getDefault()).startsWith(scheme)) {
                URI oldUri = new URI(storeUri);
                URI uri = new URI(scheme + "+ssl+", oldUri.getUserInfo(), oldUri.getHost(), oldUri.getPort(), null, null, null);
                account.setStoreUri(uri.toString());
            }
            String transportUri = account.getTransportUri();
            // The transport URI is rewritten to smtp+tls+ only when it does not already start with
            // smtp.
            if (transportUri == null || !transportUri.toLowerCase(Locale.getDefault()).startsWith("smtp")) {

                URI oldUri = new URI(account.getTransportUri());
                URI uri = new URI("smtp+tls+", oldUri.getUserInfo(), oldUri.getHost(), oldUri.getPort(), null, null, null);
                account.setTransportUri(uri.toString());
            }
            // The make-default flag goes along with request code 40; an OK result from that screen
            // closes this one.
            startActivityForResult(AccountSetupIncomingActivity.createIntent(this, account, account.getStoreUri(), false, null).putExtra("EXTRA_MAKE_DEFAULT", makeDefault), 40);
        } catch (Exception e) {
            // Any failure while reading or building the URIs is logged and shown with its message,
            // and the user stays on this screen.
            Logger.error("K-@", "Failure", e);
            Toaster.makeText(this, getString(R.string.account_setup_bad_uri, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed children are ignored, so this screen stays open for another choice.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Incoming setup (40) and the names step (43) end the flow: pass OK up and close.
                case 40:
                    // fall through...
                case 43:
                    setResult(resultCode);
                    finish();
                    break;
                // Settings check (41) passed: continue to the names step, whose result arrives as
                // 43.
                case 41:
                    startActivityForResult(AccountSetupNamesActivity.createIntent(this, account, makeDefault), 43);
                    break;
                default:
                    // do nothing
            }
        }
    }

}
