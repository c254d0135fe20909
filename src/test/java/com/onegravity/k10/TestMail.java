package com.onegravity.k10;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.core.lib.mime.MimeMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.Folder;
import com.k10.mail.message.Message;
import com.mail.core.local.LocalFolder;
import com.mail.core.mime.TextBody;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.message.MessageListFragment;
import com.onegravity.k10.preferences.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.security.Provider;
import java.security.Security;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * What the tests share: GreenMail on loopback with free ports, an account on it as the setup
 * screens would store it, messages on the server or in the Outbox, a mail check, waiting for the
 * main looper, a fragment of an activity, and the new-mail notification with its actions.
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
        // the counts cached for the accounts of earlier tests (kept in this JVM) are forgotten, so
        // the unified counts sum this test's accounts only
        AccountRefresher.clearMessages(account);
        return account;
    }

    /** Delivers "Old news", "Middle news" and "New news" from bob to the user, a day apart. */
    public static void deliverThreeNews(GreenMail greenMail, GreenMailUser user) throws Exception {
        String[] subjects = { "Old news", "Middle news", "New news" };
        for (int i = 0; i < subjects.length; i++) {
            jakarta.mail.internet.MimeMessage message = GreenMailUtil.createTextEmail(user.getEmail(), "bob@example.com", subjects[i],
                    "Text " + i, greenMail.getSmtp().getServerSetup());
            message.setSentDate(new Date(1500000000000L + i * 86400000L));
            user.deliver(message);
        }
    }

    /** Puts "Lunch", from alice to bob, in the account's local Outbox, as Send leaves a message there. */
    public static LocalFolder queueInOutbox(Account2 account) throws Exception {
        MimeMessage message = new MimeMessage();
        message.setUid("K10LOCAL:1");
        message.setFrom(new EmailAddress("alice@example.com", "Alice"));
        message.setRecipients(Message.RecipientType.TO, new EmailAddress[] { new EmailAddress("bob@example.com") });
        message.setSubject("Lunch");
        message.setHeader("Content-Type", "text/plain; charset=utf-8");
        message.setBody(new TextBody("See you at noon."));
        LocalFolder outbox = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account),
                Account2.getOutboxFolderName(), true);
        outbox.create();
        outbox.open(Folder.ReadMode.READ_WRITE);
        outbox.appendMessages(Collections.singletonList(message));
        return outbox;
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
        return openFirstMessageScreen(account, count).get();
    }

    /** As openFirstMessage, the screen's controller (to recreate it, as a turn of the device does). */
    public static ActivityController<DualPaneActivity> openFirstMessageScreen(Account2 account, final int count) throws Exception {
        Intent intent = DualPaneActivity.createMessageListIntent(RuntimeEnvironment.getApplication(), account, "INBOX", -1, false);
        ActivityController<DualPaneActivity> screen = Robolectric.buildActivity(DualPaneActivity.class, intent).setup();
        DualPaneActivity activity = screen.get();
        final ListView list = (ListView) find(activity, MessageListFragment.class).getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        return screen;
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

    /** The new-mail notification (the group's summary), or null. */
    public static Notification newMailSummary() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                return n;
            }
        }
        return null;
    }

    /** The intent of the new-mail notification's action of this title. */
    public static Intent summaryAction(String title) {
        for (Notification.Action action : newMailSummary().actions) {
            if (title.equals(String.valueOf(action.title))) {
                return shadowOf(action.actionIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no action " + title);
    }
}
