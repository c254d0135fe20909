package com.a.a.notification;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/**
 * With text to speech on in the settings, new mail found by a check is spoken: sender and subject.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMailSpeechTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
        account = account(greenMail, "alice@example.com", "alice");
        account.setDescription("Alice");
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
        checkMail(account);
        // the engine (the host's part) reports it is ready, then the new mail is read out
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.contains("Hello Alice"));
        assertTrue(spoken.toString(), spoken.toString().contains("bob@example.com"));
    }
}
