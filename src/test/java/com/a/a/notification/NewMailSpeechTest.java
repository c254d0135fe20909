package com.a.a.notification;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * With text to speech on in the settings, new mail found by a check is spoken: sender and subject.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMailSpeechTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.IMAP }));
        greenMail.start();
        greenMail.setUser("alice@example.com", "alice", "secret");
        account = Preferences.getInstance().newAccount();
        account.setEmail("alice@example.com");
        account.setDescription("Alice");
        account.setStoreUri(new URI("imap", "alice:secret", "127.0.0.1", greenMail.getImap().getPort(), null, null, null).toString());
        account.setTransportUri(new URI("smtp", "alice:secret", "127.0.0.1", greenMail.getSmtp().getPort(), null, null, null).toString());
        AccountRefresher.cancelNotifications(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
        // the notification caches are static: leave none to a later test
        AccountRefresher.cancelNotifications(account);
        K10Application.setText2Speech(false);
    }

    @Test
    public void newMailIsSpoken() throws Exception {
        K10Application.setText2Speech(true);
        K10Application.setText2SpeechDespiteMute(true);
        account.setText2Speech(true);

        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello Alice", "Body text",
                greenMail.getSmtp().getServerSetup());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        final CountDownLatch done = new CountDownLatch(1);
        AccountRefresher.checkMail(AccountRefresher.instance, account, true, false, new ConfirmListener() {
            @Override
            public void onSyncFinished(Account2 a) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // the engine (the host's part) reports it is ready, then the new mail is read out
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.contains("Hello Alice"));
        assertTrue(spoken.toString(), spoken.toString().contains("bob@example.com"));
    }
}
