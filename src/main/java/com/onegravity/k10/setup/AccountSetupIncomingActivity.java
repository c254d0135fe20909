package com.onegravity.k10.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.k10.core.mail.ServerConfig;
import com.k10.core.mail.ServerConfig.ConnectionSecurity;
import com.k10.mail.store.AuthType;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

/**
 * The incoming server settings of an account (IMAP or POP3): server, port, security, user name,
 * password and authentication. They are written to the store URI in the form
 * {@link AccountPollingHelper#decodeUri(String)} reads.
 * <p>
 * During the setup Next goes on to the outgoing settings. As the edit form (from the account
 * settings) Next checks the incoming server, saves the account and returns the new store URI
 * under RESULT_STORE_URI. Given a URI to edit (Tasker), Next only returns the new URI.
 */
public class AccountSetupIncomingActivity extends K10Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /** The extra key AccountFetchSettings reads the new store URI from. */
    private static final String RESULT_STORE_URI = "RESULT_STORE_URI";

    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_OUTGOING = 2;

    private Account2 account;
    private boolean edit;
    private String editUri;
    private String type;

    private EditText serverView;
    private EditText portView;
    private RadioGroup securityView;
    private EditText usernameView;
    private EditText passwordView;
    private Spinner authTypeView;

    /**
     * @param storeUri The store URI to show (null: the account's).
     * @param edit     True for the edit form of an existing account, false during the setup.
     * @param uri      A store URI to edit without touching the account (it is only returned), or null.
     */
    public static Intent createIntent(Context context, Account2 account, String storeUri, boolean edit, String uri) {
        Intent intent = new Intent(context, AccountSetupIncomingActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", account.getUuid())
                .putExtra("EXTRA_STORE_URI", storeUri)
                .putExtra("EXTRA_EDIT", edit)
                .putExtra("EXTRA_URI", uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setResult(RESULT_CANCELED);
        super.setupActivity(savedInstanceState, R.layout.account_setup_incoming);
        findViewById(R.id.header2style).setBackgroundColor(K10Application.getHeaderColor());

        account = Preferences.getAccount(getIntent().getStringExtra("EXTRA_ACCOUNT"));
        edit = getIntent().getBooleanExtra("EXTRA_EDIT", false);
        editUri = getIntent().getStringExtra("EXTRA_URI");
        String storeUri = editUri != null ? editUri : getIntent().getStringExtra("EXTRA_STORE_URI");
        if (storeUri == null) {
            storeUri = account.getStoreUri();
        }
        ServerConfig config = AccountPollingHelper.decodeUri(storeUri);
        type = config.type;

        serverView = (EditText) findViewById(R.id.account_server);
        portView = (EditText) findViewById(R.id.account_port);
        securityView = (RadioGroup) findViewById(R.id.account_security);
        usernameView = (EditText) findViewById(R.id.account_username);
        passwordView = (EditText) findViewById(R.id.account_password);
        authTypeView = (Spinner) findViewById(R.id.account_auth_type);

        ((TextView) findViewById(R.id.account_server_label)).setText("pop3".equals(type)
                ? R.string.account_setup_incoming_pop_server_label : R.string.account_setup_incoming_imap_server_label);

        SpinnerItem[] authTypes = new SpinnerItem[] {
                new SpinnerItem(AuthType.PLAIN.getUriValue(), getString(R.string.account_setup_auth_type_normal_password)),
                new SpinnerItem(AuthType.OAUTH2.getUriValue(), getString(R.string.account_setup_auth_type_oauth2)),
        };
        ArrayAdapter<SpinnerItem> authTypeAdapter = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, authTypes);
        authTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        authTypeView.setAdapter(authTypeAdapter);

        serverView.setText(config.host);
        portView.setText(String.valueOf(config.port));
        securityView.check(securityViewId(config.connectionSecurity));
        usernameView.setText(config.username);
        passwordView.setText(config.password);
        SpinnerItem.selectValue(authTypeView, config.authType == null ? AuthType.PLAIN.getUriValue() : config.authType);

        // registered after the initial values: only a security the user picks changes the port
        securityView.setOnCheckedChangeListener(this);
        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        portView.setText(String.valueOf(ServerConfig.defaultPort(type, getSecurity())));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.previous) {
            finish();
        } else if (view.getId() == R.id.next) {
            onNext();
        }
    }

    private void onNext() {
        String host = serverView.getText().toString().trim();
        int port = parsePort(portView);
        String username = usernameView.getText().toString().trim();
        if (host.isEmpty()) {
            serverView.setError(getString(R.string.account_setup_server_required));
            return;
        }
        if (port <= 0 || port > 65535) {
            portView.setError(getString(R.string.account_setup_port_invalid));
            return;
        }
        if (username.isEmpty()) {
            usernameView.setError(getString(R.string.account_setup_username_required));
            return;
        }
        String password = passwordView.getText().toString();
        String authType = (String) ((SpinnerItem) authTypeView.getSelectedItem()).getValue();
        String storeUri = AccountPollingHelper.createUri(
                new ServerConfig(type, host, port, getSecurity(), authType, username, password));

        if (editUri != null) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_STORE_URI, storeUri));
            finish();
            return;
        }

        account.setStoreUri(storeUri);
        if (edit) {
            startActivityForResult(AccountSetupCheckSettingsActivity.createIntent(this, account, true, false), REQUEST_CHECK_SETTINGS);
        } else {
            // the outgoing server starts out as this server, with the same user and password
            boolean makeDefault = getIntent().getBooleanExtra("EXTRA_MAKE_DEFAULT", false);
            startActivityForResult(AccountSetupOutgoingActivity.createIntent(this, account, storeUri, username, password, false, null)
                    .putExtra("EXTRA_MAKE_DEFAULT", makeDefault), REQUEST_OUTGOING);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // back from a failed check or the outgoing settings: the user edits the settings again
            return;
        }
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            account.save();
            setResult(RESULT_OK, new Intent().putExtra(RESULT_STORE_URI, account.getStoreUri()));
            finish();
        } else if (requestCode == REQUEST_OUTGOING) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private ConnectionSecurity getSecurity() {
        int id = securityView.getCheckedRadioButtonId();
        return id == R.id.account_security_ssl ? ConnectionSecurity.SSL_TLS
                : id == R.id.account_security_starttls ? ConnectionSecurity.STARTTLS : ConnectionSecurity.NONE;
    }

    /**
     * The port typed into the view, or -1 if it is no number.
     */
    static int parsePort(TextView view) {
        try {
            return Integer.parseInt(view.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static int securityViewId(ConnectionSecurity security) {
        return security == ConnectionSecurity.SSL_TLS ? R.id.account_security_ssl
                : security == ConnectionSecurity.STARTTLS ? R.id.account_security_starttls : R.id.account_security_none;
    }
}
