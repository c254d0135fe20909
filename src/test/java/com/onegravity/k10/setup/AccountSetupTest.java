package com.onegravity.k10.setup;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.startSecureGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.k10.core.mail.ServerConfig;
import com.k10.core.transport.Transport;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.Capabilities;
import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.service.MailService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The manual setup through its screens against GreenMail on 127.0.0.1. The test plays the host:
 * it starts each activity a screen asks for and hands the results back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest {

    private GreenMail greenMail;

    /** The screens started so far, each with the intent and request code it was started with. */
    private final List<Activity> screens = new ArrayList<Activity>();
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<ShadowActivity.IntentForResult>();

    @Before
    public void startServer() {
        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    @Test
    public void manualImapSetupStoresAWorkingAccount() throws Exception {
        walkToCheckSettings("secret", false);
        Account2 account = finishSetup();
        assertEquals("alice@example.com", account.getEmail());
        assertEquals("Alice", account.getName());

        ServerConfig store = AccountPollingHelper.decodeUri(account.getStoreUri());
        assertEquals("imap", store.type);
        assertEquals("127.0.0.1", store.host);
        assertEquals(greenMail.getImap().getPort(), store.port);
        ServerConfig transport = Transport.decodeUri(account.getTransportUri());
        assertEquals("127.0.0.1", transport.host);
        assertEquals(greenMail.getSmtp().getPort(), transport.port);
        assertEquals("alice", transport.username);
        Capabilities.getInstance(account).checkSettings();
        Transport.getInstance(account).checkSettings();

        // the names step lists the folders of the new account, then starts the mail service again
        // for the account's checks and push (the first start is the program's)
        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        long end = System.currentTimeMillis() + 20000;
        boolean inbox = false;
        while ((!inbox || services.size() < 2) && System.currentTimeMillis() < end) {
            services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            for (LocalFolder folder : AccountPollingHelper.getLocalStore(account).getFolders(false)) {
                inbox |= "INBOX".equals(folder.getDisplayName());
            }
            Thread.sleep(50);
        }
        assertTrue(inbox);
        assertEquals(2, services.size());
        assertEquals(MailService.class.getName(), services.get(1).getComponent().getClassName());
    }

    @Test
    public void untrustedCertificatesAcceptedInTheDialogAreTrustedAndMailComesOverTls() throws Exception {
        greenMail.stop();
        greenMail = startSecureGreenMail();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");
        walkToCheckSettings("secret", true);
        // the incoming server's certificate, then the outgoing one's: each check starts again
        acceptCertificate();
        acceptCertificate();
        Account2 account = finishSetup();

        assertEquals(ServerConfig.ConnectionSecurity.SSL_TLS, AccountPollingHelper.decodeUri(account.getStoreUri()).connectionSecurity);
        alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Hi", "Text",
                greenMail.getImaps().getServerSetup()));
        checkMail(account);
        assertEquals(1, LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "INBOX", false).getMessages().size());
    }

    /**
     * GreenMail's certificate, made for no host, from a CA that the device trusts (the certificate
     * is its own CA and in the trust store): on 127.0.0.1 the check shows the certificate dialog.
     */
    @Test
    public void certificateOfATrustedCaForAnotherHostGetsTheCertificateDialog() throws Exception {
        KeyStore greenMailKeys = KeyStore.getInstance("PKCS12");
        greenMailKeys.load(GreenMail.class.getResourceAsStream("/greenmail.p12"), "changeit".toCharArray());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("greenmail", greenMailKeys.getCertificate("greenmail"));
        File trustStore = File.createTempFile("truststore", ".p12");
        FileOutputStream out = new FileOutputStream(trustStore);
        trusted.store(out, "changeit".toCharArray());
        out.close();
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            greenMail.stop();
            greenMail = startSecureGreenMail();
            greenMail.setUser("alice@example.com", "alice", "secret");
            walkToCheckSettings("secret", true);
            acceptCertificate();
            // the check started again ends within this test, at the outgoing server's certificate
            waitForCertificateDialog(top());
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            trustStore.delete();
        }
    }

    @Test
    public void wrongPasswordShowsTheAuthenticationError() throws Exception {
        walkToCheckSettings("wrong", false);
        long end = System.currentTimeMillis() + 20000;
        Dialog error = null;
        while (error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                    && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Username or password incorrect")) {
                error = dialog;
            }
            Thread.sleep(50);
        }
        assertNotNull("no authentication error shown", error);
        assertFalse(top().isFinishing());
    }

    @Test
    public void knownDomainGetsTheProviderServersAndANewAccountItsOwnUuid() throws Exception {
        Account2 first = Preferences.getInstance().newAccount();
        first.setEmail("alice@example.com");
        Preferences.getInstance().saveAccount(first);

        new ProviderRegistry();
        long end = System.currentTimeMillis() + 20000;
        while (ProviderRegistry.getByDomain("gmail.com") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ServerSettings gmail = ProviderRegistry.getByDomain("gmail.com");
        assertNotNull(gmail);
        assertEquals(null, ProviderRegistry.getByDomain("example.com"));

        Account2 account = AccountSetup.createAccount(gmail, "bob.b@gmail.com", "p@ss:word", false);
        assertNotEquals(first.getUuid(), account.getUuid());
        ServerConfig store = AccountPollingHelper.decodeUri(account.getStoreUri());
        assertEquals("imap.gmail.com", store.host);
        assertEquals(ServerConfig.ConnectionSecurity.SSL_TLS, store.connectionSecurity);
        assertEquals("bob.b@gmail.com", store.username);
        assertEquals("p@ss:word", store.password);
        ServerConfig transport = Transport.decodeUri(account.getTransportUri());
        assertEquals("smtp.gmail.com", transport.host);
        assertEquals(465, transport.port);
        assertEquals("p@ss:word", transport.password);
    }

    @Test
    public void aProviderPickedInManualSetupKeepsThePasswordTyped() throws Exception {
        new ProviderRegistry();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ProviderRegistry.getByDomain("gmail.com") != null;
            }
        });
        Intent intent = AccountSetupBasicsActivity.createIntent(RuntimeEnvironment.getApplication(), true);
        screens.add(Robolectric.buildActivity(AccountSetupBasicsActivity.class, intent).setup().get());
        requests.add(null);
        ((TextView) top().findViewById(R.id.account_email)).setText("alice@example.com");
        ((TextView) top().findViewById(R.id.account_password)).setText("p@ss:word");
        top().findViewById(R.id.manual_setup).performClick();

        Activity type = startRequested();
        Spinner providers = (Spinner) type.findViewById(R.id.account_type);
        for (int i = 0; i < providers.getCount(); i++) {
            if (ProviderRegistry.getByDomain("gmail.com").label.equals(providers.getItemAtPosition(i))) {
                providers.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        type.findViewById(R.id.next).performClick();

        // the check against the provider's servers is started, but not run here
        assertEquals(AccountSetupCheckSettingsActivity.class.getName(),
                shadowOf(type).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Account2 account = Preferences.getAccount(type.getIntent().getStringExtra("EXTRA_ACCOUNT"));
        assertEquals("imap.gmail.com", AccountPollingHelper.decodeUri(account.getStoreUri()).host);
        assertEquals("p@ss:word", AccountPollingHelper.decodeUri(account.getStoreUri()).password);
    }

    /**
     * The passed check -> options -> names -> Done; every screen ends with OK up to the first one.
     *
     * @return the stored account
     */
    private Account2 finishSetup() throws Exception {
        Activity check = top();
        waitUntilFinishing(check);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        back();

        Activity options = startRequested();
        assertTrue(options instanceof AccountSetupOptionsActivity);
        options.findViewById(R.id.next).performClick();

        Activity names = startRequested();
        ((TextView) names.findViewById(R.id.account_name)).setText("Alice");
        names.findViewById(R.id.done).performClick();
        waitUntilFinishing(names);
        while (screens.size() > 1) {
            assertEquals(top().getClass().getSimpleName(), Activity.RESULT_OK, shadowOf(top()).getResultCode());
            back();
        }
        assertTrue(top().isFinishing());

        Preferences.getInstance().load(true);
        List<Account2> accounts = Preferences.getInstance().getAccounts();
        assertEquals(1, accounts.size());
        return accounts.get(0);
    }

    /**
     * Accept in the certificate dialog of the check; the check ends and starts again in its
     * place, handing its result on to the outgoing screen.
     */
    private void acceptCertificate() throws Exception {
        Activity check = top();
        waitForCertificateDialog(check);
        ((AlertDialog) find(check, CertificateErrorDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(check.isFinishing());
        Intent again = shadowOf(check).getNextStartedActivityForResult().intent;
        // the check again in its place, reporting to the outgoing screen
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        screens.set(screens.size() - 1, Robolectric.buildActivity(AccountSetupCheckSettingsActivity.class, again).setup().get());
    }

    private static void waitForCertificateDialog(final Activity check) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CertificateErrorDialog dialog = find(check, CertificateErrorDialog.class);
                return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
            }
        });
    }

    /**
     * Basics (address, password) -> manual setup -> IMAP -> incoming -> outgoing -> Next, which
     * starts the settings check; with SSL/TLS on GreenMail's IMAPS and SMTPS, else without.
     */
    private void walkToCheckSettings(String password, boolean ssl) throws Exception {
        Intent intent = AccountSetupBasicsActivity.createIntent(RuntimeEnvironment.getApplication(), true);
        screens.add(Robolectric.buildActivity(AccountSetupBasicsActivity.class, intent).setup().get());
        requests.add(null);
        Activity basics = top();
        ((TextView) basics.findViewById(R.id.account_email)).setText("alice@example.com");
        ((TextView) basics.findViewById(R.id.account_password)).setText(password);
        basics.findViewById(R.id.manual_setup).performClick();

        Activity type = startRequested();
        type.findViewById(R.id.imap).performClick();

        Activity incoming = startRequested();
        assertTrue(incoming instanceof AccountSetupIncomingActivity);
        assertEquals("alice", ((TextView) incoming.findViewById(R.id.account_username)).getText().toString());
        ((TextView) incoming.findViewById(R.id.account_server)).setText("127.0.0.1");
        incoming.findViewById(ssl ? R.id.account_security_ssl : R.id.account_security_none).performClick();
        assertEquals(ssl ? "993" : "143", ((TextView) incoming.findViewById(R.id.account_port)).getText().toString());
        ((TextView) incoming.findViewById(R.id.account_port)).setText(String.valueOf((ssl ? greenMail.getImaps() : greenMail.getImap()).getPort()));
        incoming.findViewById(R.id.next).performClick();

        Activity outgoing = startRequested();
        assertTrue(outgoing instanceof AccountSetupOutgoingActivity);
        assertEquals("127.0.0.1", ((TextView) outgoing.findViewById(R.id.account_server)).getText().toString());
        outgoing.findViewById(ssl ? R.id.account_security_ssl : R.id.account_security_none).performClick();
        ((TextView) outgoing.findViewById(R.id.account_port)).setText(String.valueOf((ssl ? greenMail.getSmtps() : greenMail.getSmtp()).getPort()));
        outgoing.findViewById(R.id.next).performClick();

        assertTrue(startRequested() instanceof AccountSetupCheckSettingsActivity);
    }

    private Activity top() {
        return screens.get(screens.size() - 1);
    }

    /** Starts the activity the top screen asked for, as the host does. */
    private Activity startRequested() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(top()).getNextStartedActivityForResult();
        assertNotNull(top().getClass().getSimpleName() + " started nothing", request);
        Class<? extends Activity> clazz = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.add(Robolectric.buildActivity(clazz, request.intent).setup().get());
        requests.add(request);
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    /** Ends the top screen and hands its result to the screen below (unless none asked for it). */
    private void back() {
        Activity done = screens.remove(screens.size() - 1);
        ShadowActivity.IntentForResult request = requests.remove(requests.size() - 1);
        if (request != null) {
            shadowOf(top()).callOnActivityResult(request.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntilFinishing(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.getClass().getSimpleName() + " did not finish", activity.isFinishing());
    }
}
