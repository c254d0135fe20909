/*
 * Starts account setup: collects an email address and either a password or, for Gmail, OAuth, then
 * finds the provider from the address's domain. Typing refreshes provider and field visibility
 * through updateFieldVisibility. Next creates the account and chains a settings check, an optional
 * OAuth account pick and a names step, or falls back to manual setup through the account-type
 * screen. Results come back through onActivityResult; an OK from a final step is passed to the
 * caller and this screen closes. The account and provider fields are shared by these steps and are
 * saved across recreation.
 */
package com.onegravity.k10.setup;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.k10.auth.AuthRequest;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.AppInfo;
import com.k10.contacts.ContactUtils;
import com.k10.contacts.OAuthHelper;
import com.k10.validation.EmailValidator;
import com.k10.core.ui.Toaster;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.coreui.regular.ResultListener;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.transfer.importer.ImportSettingsActivity;

import java.net.URI;
import java.net.URLEncoder;

/**
 * Prompts the user for the email address and password. Also prompts for "Use this account as default" if this is not the first account being configured.
 */
public class AccountSetupBasicsActivity extends K10Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResultListener {

    /**
     * Tag of the provider-note dialog; onResult continues setup only for a confirmed dialog with
     * this tag.
     */
    private static final String fragmentTag = AccountSetupBasicsActivity.class.getCanonicalName() + "_02";

    private transient Account2 account;
    private transient ServerSettings provider;
    private transient ProviderRegistry providers;
    private boolean isInitialSetup;
    /**
     * Set when the settings check (41) succeeds and cleared in onPostResume, which then starts the
     * names step.
     */
    private transient boolean pendingNamesStep;
    /**
     * Makes sure the gradient background is built once, although global layout callbacks can
     * arrive many times.
     */
    private transient boolean backgroundApplied;
    private Preferences preferences;
    private View logoView;
    private AutoCompleteTextView emailField;
    private RecipientAdapter recipientAdapter;
    private EditText passwordField;

    private Button nextButton;
    private Button manualSetupButton;

    private CheckBox showPasswordCheckBox;
    private CheckBox defaultCheckBox;
    private CheckBox oauthCheckBox;

    private View passwordContainer;

    private EmailValidator emailValidator = new EmailValidator();

    public static Intent createIntent(Context context, boolean isInitialSetup) {
        Intent i = new Intent(context, AccountSetupBasicsActivity.class);
        i.putExtra("EXTRA_IS_INITIAL_SETUP", isInitialSetup);
        return i;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setResult(RESULT_CANCELED);
        isInitialSetup = getIntent().getBooleanExtra("EXTRA_IS_INITIAL_SETUP", false);
        // The initial-setup layout differs from the one used when adding another account.
        super.setupActivity(savedInstanceState, isInitialSetup ? R.layout.account_setup_basics_start : R.layout.account_setup_basics);
        findViewById(R.id.header2style).setBackgroundColor(K10Application.getHeaderColor());
        ActivityHelper.ensureInitialized();

        providers = new ProviderRegistry();
        setTitle(isInitialSetup ? AppInfo.getAppLabel() : getString(R.string.account_setup_basics_title));

        logoView = findViewById(R.id.setup_logo);
        if (logoView != null) {
            // The layout listener is registered only when the layout has a logo, and onDestroy
            // removes it.
            logoView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        preferences = Preferences.getInstance();
        emailField = (AutoCompleteTextView) findViewById(R.id.account_email);
        oauthCheckBox = (CheckBox) findViewById(R.id.account_use_oauth);
        // Starting checked means a Gmail address hides the password field unless the user unticks
        // OAuth.
        oauthCheckBox.setChecked(true);
        passwordContainer = findViewById(R.id.account_password_container);
        passwordField = (EditText) findViewById(R.id.account_password);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.account_show_password);
        defaultCheckBox = (CheckBox) findViewById(R.id.account_default);
        nextButton = (Button) findViewById(R.id.next);
        manualSetupButton = (Button) findViewById(R.id.manual_setup);

        // Contacts permission is asked for at once; the autocomplete adapter below is created only
        // after it is granted.
        requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_CONTACTS});

        showPasswordCheckBox.setOnCheckedChangeListener(this);

        // The password field stays hidden until updateFieldVisibility decides from the address.
        passwordContainer.setVisibility(View.GONE);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String email = editable.toString();
                // Each edit re-resolves the provider from the domain and updates which fields are
                // shown.
                updateFieldVisibility(email);

                // The adapter is created on the first edit after contacts permission exists,
                // because the permission may be granted after onCreate.
                if (recipientAdapter == null && K10Application.hasContactsPermission()) {
                    recipientAdapter = new RecipientAdapter(AccountSetupBasicsActivity.this);
                    emailField.setAdapter(recipientAdapter);
                }
            }
        });

        oauthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking or unticking OAuth changes whether a password is needed, so visibility
                // is recomputed.
                updateFieldVisibility(emailField.getText().toString());
            }
        });

        // Fill in the form with (probably) reasonable defaults.
        AccountManager manager = AccountManager.get(this);
        // Only when no account is configured yet: prefill the first device account whose name is a
        // valid email and whose type lacks the marker string, then move focus to the password.
        if (Preferences.getInstance().getAccounts().isEmpty()) {
            Account[] accounts = manager.getAccounts();
            for (Account account : accounts) {
                if (EmailValidator.isValidEmail(account.name) && !account.type.contains("MOTHER_USER_CREDS_TYPE")) {
                    emailField.setText(account.name);
                    passwordField.requestFocus();
                    updateFieldVisibility(account.name);
                    break;
                }
            }
        }

        nextButton.setOnClickListener(this);
        manualSetupButton.setOnClickListener(this);

        View defaultContainer = findViewById(R.id.account_default_container);
        if (defaultContainer != null) {
            // The make-default choice is hidden for the first account.
            defaultContainer.setVisibility(preferences.getAccounts().isEmpty() ? View.GONE : View.VISIBLE);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_ACCOUNT_UUID")) {
            // The account is restored by UUID from Preferences, not from the bundle itself.
            account = Preferences.getAccount(savedInstanceState.getString("KEY_ACCOUNT_UUID"));
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("mProvider")) {
            provider = (ServerSettings) savedInstanceState.getSerializable("mProvider");
        }
    }

    /**
     * Paints a radial gradient behind the initial-setup screen, centred on the logo with a radius
     * of the smaller screen side (1080 px on a 1080x1920 screen).
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs only for the initial-setup layout and only until the background has been
            // applied once.
            if (AccountSetupBasicsActivity.this.isInitialSetup && !backgroundApplied) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                WindowManager windowManager = (WindowManager) AccountSetupBasicsActivity.this.getSystemService(WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                int smallestSize = Math.min(metrics.widthPixels, metrics.heightPixels);

                View root = AccountSetupBasicsActivity.this.findViewById(R.id.root_layout);
                GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                        0xFF5f5f5f, 0xFF1f1f1f});
                g.mutate();
                g.setGradientType(GradientDrawable.RADIAL_GRADIENT);

                ImageView logo = (ImageView) AccountSetupBasicsActivity.this.findViewById(R.id.setup_logo);
                if (logo == null) {
                    // Without a logo the centre is fixed at half the width and a third of the
                    // height.
                    g.setGradientCenter(0.5f, 0.33f);
                } else {
                    g.setGradientCenter(logo.getLeft() + logo.getWidth() / 2, logo.getTop() + logo.getHeight() / 2);
                    int[] location = new int[2];
                    logo.getLocationOnScreen(location);
                    float centerX = location[0] + ((float) logo.getWidth()) / 2;
                    float centerY = location[1] + ((float) logo.getHeight()) / 2;
                    // The centre that takes effect is the logo's on-screen centre as a fraction of
                    // the screen; a 200 px wide logo at x=440 on a 1080 px screen gives 540/1080 =
                    // 0.5.
                    g.setGradientCenter(centerX / metrics.widthPixels, centerY / metrics.heightPixels);
                }
                g.setGradientRadius(smallestSize);
                g.setDither(true);
                root.setBackgroundDrawable(g);
                root.getBackground().setDither(true);

                backgroundApplied = true;
            }
        }
    };

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The deferred names step is launched here with the current make-default choice; otherwise
        // the field visibility is refreshed.
        if (pendingNamesStep) {
            pendingNamesStep = false;
            boolean makeDefault = defaultCheckBox.isChecked();
            startActivityForResult(AccountSetupNamesActivity.createIntent(this, account, makeDefault), 43);
        } else if (emailField != null) {
            updateFieldVisibility(emailField.getText().toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (logoView != null) {
            logoView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (account != null) {
            // Only the UUID is saved; onCreate looks the account up again in Preferences.
            outState.putString("KEY_ACCOUNT_UUID", account.getUuid());
        }
        if (provider != null) {
            outState.putSerializable("mProvider", provider);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; any other result leaves the form open.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                // Import (30), the manual-setup chain (40) and the names step (43) each finish
                // setup: pass OK up and close.
                case 30:
                case 40:
                case 43:
                    setResult(resultCode);
                    finish();
                    break;
                case 41:
                    // The names step is deferred to onPostResume and not started from here.
                    pendingNamesStep = true;
                    break;
                case 42:
                    String accountName;
                    // "authAccount" is the standard AccountManager key for the chosen account
                    // name; without it nothing happens.
                    if (data == null || data.getExtras() == null || (accountName = data.getStringExtra("authAccount")) == null) {
                        return;
                    }
                    // The chosen account name replaces the typed address, and account creation
                    // runs again with it.
                    emailField.setText(accountName);
                    createAccountAndContinue();
                    break;
                default:
            }
    }

    @Override
    public final boolean onResult(Fragment fragment, Object result, boolean cancelled) {
        String tag = fragment.getTag();

        // The fragment is removed whatever its result; true tells the caller that the result was
        // handled here.
        removeFragment(tag);

        if (!cancelled && fragmentTag.equals(tag)) {
            createAccountAndContinue();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final void configureActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowHomeEnabled(true);
        // Up navigation is offered only when this is not the first setup.
        actionBar.setHomeButtonEnabled(!isInitialSetup);
        actionBar.setDisplayHomeAsUpEnabled(!isInitialSetup);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu = decorateMenu(menu);
        getMenuInflater().inflate(R.menu.setup_basic_activity, menu);
        // Importing settings is offered only during the first setup; its result uses request code
        // 30.
        menu.findItem(R.id.import_settings).setVisible(isInitialSetup);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.import_settings) {
            startActivityForResult(new Intent(this, ImportSettingsActivity.class), 30);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // The selection is saved before the transformation is swapped and restored after, so the
        // cursor stays in place when the password is shown or hidden.
        int start = passwordField.getSelectionStart();
        int end = passwordField.getSelectionEnd();
        if (isChecked) {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordField.setSelection(start, end);
    }

    @Override
    public void onClick(View view) {
        // The checks run in order: address not empty, valid format, local part and password fit
        // into a URI; then a password is required unless OAuth is used.
        String email = getEmailInput();
        if (!ActivityHelper.hasText((TextView) emailField) || !EmailValidator.isValidEmail(email) || !isValidCredentials(email)) {
            String msg = getString(R.string.account_setup_basics_email_error_invalid_fmt, email);
            emailField.setError(msg);
            Toaster.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        }

        if (!usesOAuth(email) && !ActivityHelper.hasText((TextView) passwordField)) {
            String msg = getString(R.string.account_setup_basics_password_required);
            passwordField.setError(msg);
            Toaster.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        }

        if (view.getId() == R.id.next) {
            // The provider comes from the domain part. An unknown domain goes to manual setup, and
            // a provider note is shown first, with setup continuing in onResult once it is
            // confirmed.
            provider = ProviderRegistry.getByDomain(AccountSetup.splitEmail(email)[1]);
            if (provider == null) {
                startManualSetup();
            } else {
                if (provider.note != null) {
                    // show the provider's note first, continue once it's confirmed
                    ActivityHelper.showMessageDialog(this, fragmentTag, R.string.provider_note, R.string.message_web_view_error, provider.note);
                } else {
                    createAccountAndContinue();
                }
            }
            return;
        }

        if (view.getId() == R.id.manual_setup) {
            startManualSetup();
            return;
        }
    }

    @SuppressLint("DefaultLocale")
    private void createAccountAndContinue() {
        String email = getEmailInput();
        boolean oauth = usesOAuth(email);
        String pwd = oauth ? "***" : passwordField.getText().toString();
        if (oauth) {
            if (!K10Application.hasContactsPermission() && !K10Application.hasPermission(Manifest.permission.WRITE_CONTACTS)) {
                if (requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_CONTACTS})) {
                    return;
                }
            }
        }
        account = AccountSetup.createAccount(provider, email, pwd, oauth);
        if (account != null) {
            if (account.isOAuth() && OAuthHelper.getAccountName(account) == null) {
                AuthRequest credential = OAuthHelper.createCredential(account);
                if (credential != null) {
                    startActivityForResult(credential.getIntent(), 42);
                }
            } else {
                startActivityForResult(AccountSetupCheckSettingsActivity.createIntent(this, account, true, true), 41);
            }
        } else {
            startManualSetup();
        }
    }

    private void startManualSetup() {
        // The oauth flag is taken from the provider held before this call, and the provider is
        // then looked up again from the domain. The created account goes to the account-type
        // screen under request code 40.
        String email = getEmailInput();
        String domain = AccountSetup.splitEmail(email)[1];
        boolean oauth = OAuthHelper.isGmailAccount(provider) && oauthCheckBox.isChecked();
        provider = ProviderRegistry.getByDomain(domain);
        String pwd = oauth ? "***" : passwordField.getText().toString();
        account = AccountSetup.createAccount(provider, email, pwd, oauth);
        startActivityForResult(AccountSetupAccountTypeActivity.createIntent(this, account, defaultCheckBox.isChecked()), 40);
    }

    private boolean isValidCredentials(String email) {
        try {
            String userPassword = passwordField.getText().toString();
            String[] userInfo = AccountSetup.splitEmail(email);
            String user = userInfo[0];
            String mail = userInfo[1];
            user = URLEncoder.encode(user, "UTF-8");
            userPassword = URLEncoder.encode(userPassword, "UTF-8");
            new URI("placeholder", user + ":" + userPassword, "mail." + mail, -1, null, null, null);
            return true;
        } catch (Exception e2) {
            return false;
        }
    }

    private String getEmailInput() {
        try {
            return emailField.getText().toString().replaceAll("\\s+", "");
        } catch (Exception e) {
            return "";
        }
    }

    private void updateFieldVisibility(String email) {
        boolean validEmail = EmailValidator.isValidEmail(email);
        if (validEmail) {
            // An invalid address leaves the last provider in place.
            provider = ProviderRegistry.getByDomain(AccountSetup.splitEmail(email)[1]);
        }
        boolean usesOAuth = usesOAuth(email);
        boolean isGmail = OAuthHelper.isGmailDomain(email);
        // The OAuth choice is shown only for Gmail domains, the password only when OAuth is not
        // used, and manual setup only for a valid address without OAuth.
        oauthCheckBox.setVisibility(isGmail ? View.VISIBLE : View.GONE);
        passwordContainer.setVisibility(usesOAuth ? View.GONE : View.VISIBLE);
        manualSetupButton.setEnabled(validEmail && !usesOAuth);
    }

    private boolean usesOAuth(String email) {
        boolean isGmail = OAuthHelper.isGmailDomain(email);
        // The checkbox can stay checked while hidden, so the Gmail test decides for other domains.
        return isGmail && oauthCheckBox.isChecked();
    }

    /**
     * Cursor-backed contact suggestions for the email field. The adapter starts with no cursor,
     * runs a query on a background thread for each typed constraint, and a chosen row fills in its
     * email address.
     */
    private static final class RecipientAdapter extends ResourceCursorAdapter {
        RecipientAdapter(Context context) {
            super(context, R.layout.recipient_dropdown_item, null);
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            return ContactUtils.getEmailAddress(cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView name = (TextView) view.findViewById(R.id.recipient_name);
            TextView email = (TextView) view.findViewById(R.id.recipient_email);

            String nameLine = ContactUtils.getDisplayName(cursor);
            String emailLine = ContactUtils.getEmailAddress(cursor);

            name.setText(nameLine);
            email.setText(emailLine);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            return ContactUtils.queryEmailSuggestions(constraint);
        }
    }
}
