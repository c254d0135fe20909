package com.onegravity.k10;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.message.MessageListFragment;
import com.onegravity.k10.preferences.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * What the tests share: GreenMail on loopback with free ports, an account on it as the setup
 * screens would store it, a mail check, waiting for the main looper, and a fragment of an activity.
 */
public final class TestMail {

    private TestMail() {
    }

    /** Starts GreenMail with SMTP and IMAP on free ports of 127.0.0.1. */
    public static GreenMail startGreenMail() {
        GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.IMAP }));
        greenMail.start();
        return greenMail;
    }

    /**
     * Starts GreenMail with IMAPS and SMTPS on free ports of 127.0.0.1, with its self-signed
     * certificate. Its servers are made with the JDK's TLS, whose tables are set up here too: they
     * ask for what Conscrypt, the first provider under Robolectric, refuses; the app keeps Conscrypt.
     */
    public static GreenMail startSecureGreenMail() throws Exception {
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.SMTPS, ServerSetupTest.IMAPS }));
            greenMail.start();
            SSLContext jdk = SSLContext.getInstance("TLS");
            jdk.init(null, null, null);
            jdk.createSSLEngine();
            return greenMail;
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    /** Stores an account whose IMAP and SMTP servers are this GreenMail, user name and password login:secret. */
    public static Account2 account(GreenMail greenMail, String email, String login) throws Exception {
        Account2 account = Preferences.getInstance().newAccount();
        account.setEmail(email);
        account.setStoreUri(new URI("imap", login + ":secret", "127.0.0.1", greenMail.getImap().getPort(), null, null, null).toString());
        account.setTransportUri(new URI("smtp", login + ":secret", "127.0.0.1", greenMail.getSmtp().getPort(), null, null, null).toString());
        Preferences.getInstance().saveAccount(account);
        return account;
    }

    /** Checks the account's mail and waits until the check has finished. */
    public static void checkMail(Account2 account) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        AccountRefresher.checkMail(AccountRefresher.instance, account, true, false, new ConfirmListener() {
            @Override
            public void onSyncFinished(Account2 a) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Runs the main looper until the condition holds, for 20 s at the most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Opens the account's inbox list, waits until it lists count messages, and taps the first
     * (the newest) to open it.
     */
    public static DualPaneActivity openFirstMessage(Account2 account, final int count) throws Exception {
        Intent intent = DualPaneActivity.createMessageListIntent(RuntimeEnvironment.getApplication(), account, "INBOX", -1, false);
        DualPaneActivity activity = Robolectric.buildActivity(DualPaneActivity.class, intent).setup().get();
        final ListView list = (ListView) find(activity, MessageListFragment.class).getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        return activity;
    }

    /** The activity's fragment of this type, or null. */
    public static <T extends Fragment> T find(Activity activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
