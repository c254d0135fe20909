package com.onegravity.k10.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.k10.core.mail.ServerConfig;
import com.k10.core.mail.ServerConfig.ConnectionSecurity;
import com.k10.core.transport.Transport;
import com.k10.mail.transport.TransportAuthType;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

/**
 * The outgoing (SMTP) server settings of an account: server, port, security, user name, password
 * and authentication. They are written to the transport URI in the form
 * {@link Transport#decodeUri(String)} reads; without a user name the server is used without login.
 * <p>
 * During the setup the server, user name and password start out as the incoming ones, and Next
 * checks both servers and goes on to the account options. As the edit form Next checks the
 * outgoing server, saves the account and returns the new transport URI under RESULT_TRANSPORT_URI.
 * Given a URI to edit (Tasker), Next only returns the new URI.
 */
public class AccountSetupOutgoingActivity extends K10Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /** The extra key AccountSendSettings reads the new transport URI from. */
    private static final String RESULT_TRANSPORT_URI = "RESULT_TRANSPORT_URI";

    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_OPTIONS = 2;

    private Account2 account;
    private boolean edit;
    private String editUri;

    private EditText serverView;
    private EditText portView;
    private RadioGroup securityView;
    private EditText usernameView;
    private EditText passwordView;
    private Spinner authTypeView;

    /**
     * @param storeUri The account's store URI: during the setup the outgoing server starts out as
     *                 its server.
     * @param username During the setup, the user name the outgoing server starts out with (or null).
     * @param password During the setup, the password the outgoing server starts out with (or null).
     * @param edit     True for the edit form of an existing account, false during the setup.
     * @param uri      A transport URI to edit without touching the account (it is only returned), or null.
     */
    public static Intent createIntent(Context context, Account2 account, String storeUri, String username,
                                      String password, boolean edit, String uri) {
        Intent intent = new Intent(context, AccountSetupOutgoingActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", account.getUuid())
                .putExtra("EXTRA_STORE_URI", storeUri)
                .putExtra("EXTRA_USERNAME", username)
                .putExtra("EXTRA_PASSWORD", password)
                .putExtra("EXTRA_EDIT", edit)
                .putExtra("EXTRA_URI", uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setResult(RESULT_CANCELED);
        super.setupActivity(savedInstanceState, R.layout.account_setup_outgoing);
        findViewById(R.id.header2style).setBackgroundColor(K10Application.getHeaderColor());

        Intent intent = getIntent();
        account = Preferences.getAccount(intent.getStringExtra("EXTRA_ACCOUNT"));
        edit = intent.getBooleanExtra("EXTRA_EDIT", false);
        editUri = intent.getStringExtra("EXTRA_URI");
        ServerConfig config = Transport.decodeUri(editUri != null ? editUri : account.getTransportUri());

        String host = config.host;
        String username = config.username;
        String password = config.password;
        String storeUri = intent.getStringExtra("EXTRA_STORE_URI");
        if (!edit && storeUri != null) {
            host = AccountPollingHelper.decodeUri(storeUri).host;
            if (intent.getStringExtra("EXTRA_USERNAME") != null) {
                username = intent.getStringExtra("EXTRA_USERNAME");
                password = intent.getStringExtra("EXTRA_PASSWORD");
            }
        }

        serverView = (EditText) findViewById(R.id.account_server);
        portView = (EditText) findViewById(R.id.account_port);
        securityView = (RadioGroup) findViewById(R.id.account_security);
        usernameView = (EditText) findViewById(R.id.account_username);
        passwordView = (EditText) findViewById(R.id.account_password);
        authTypeView = (Spinner) findViewById(R.id.account_auth_type);

        SpinnerItem[] authTypes = new SpinnerItem[] {
                new SpinnerItem(TransportAuthType.AUTOMATIC.getUriValue(), getString(R.string.account_setup_auth_type_automatic)),
                new SpinnerItem(TransportAuthType.OAUTH2.getUriValue(), getString(R.string.account_setup_auth_type_oauth2)),
        };
        ArrayAdapter<SpinnerItem> authTypeAdapter = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, authTypes);
        authTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        authTypeView.setAdapter(authTypeAdapter);

        serverView.setText(host);
        portView.setText(String.valueOf(config.port));
        securityView.check(AccountSetupIncomingActivity.securityViewId(config.connectionSecurity));
        usernameView.setText(username);
        passwordView.setText(password);
        SpinnerItem.selectValue(authTypeView, config.authType == null ? TransportAuthType.AUTOMATIC.getUriValue() : config.authType);

        // registered after the initial values: only a security the user picks changes the port
        securityView.setOnCheckedChangeListener(this);
        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        portView.setText(String.valueOf(ServerConfig.defaultPort("smtp", getSecurity())));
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
        int port = AccountSetupIncomingActivity.parsePort(portView);
        if (host.isEmpty()) {
            serverView.setError(getString(R.string.account_setup_server_required));
            return;
        }
        if (port <= 0 || port > 65535) {
            portView.setError(getString(R.string.account_setup_port_invalid));
            return;
        }
        String username = usernameView.getText().toString().trim();
        String authType = (String) ((SpinnerItem) authTypeView.getSelectedItem()).getValue();
        String transportUri = Transport.createUri(new ServerConfig("smtp", host, port, getSecurity(), authType,
                username.isEmpty() ? null : username, passwordView.getText().toString()));

        if (editUri != null) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_TRANSPORT_URI, transportUri));
            finish();
            return;
        }

        account.setTransportUri(transportUri);
        // during the setup both servers are checked here; the edit form checks only this one
        startActivityForResult(AccountSetupCheckSettingsActivity.createIntent(this, account, !edit, true), REQUEST_CHECK_SETTINGS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // back from a failed check or the options: the user edits the settings again
            return;
        }
        if (requestCode == REQUEST_CHECK_SETTINGS && edit) {
            account.save();
            setResult(RESULT_OK, new Intent().putExtra(RESULT_TRANSPORT_URI, account.getTransportUri()));
            finish();
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            boolean makeDefault = getIntent().getBooleanExtra("EXTRA_MAKE_DEFAULT", false);
            startActivityForResult(AccountSetupOptionsActivity.createIntent(this, account, makeDefault), REQUEST_OPTIONS);
        } else if (requestCode == REQUEST_OPTIONS) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private ConnectionSecurity getSecurity() {
        int id = securityView.getCheckedRadioButtonId();
        return id == R.id.account_security_ssl ? ConnectionSecurity.SSL_TLS
                : id == R.id.account_security_starttls ? ConnectionSecurity.STARTTLS : ConnectionSecurity.NONE;
    }
}
