/*
 * Exercises ComposeEncryption and the compose screen for an account whose crypto app is an OpenPGP
 * provider host installed into the test application, using key rings generated for the sender and
 * the recipient. setUp builds the compose activity and sets up a separate ComposeEncryption on its
 * content container. encrypt passes recipients through the callback interface and idles the main
 * looper until no result is awaited, recording the error and proceed callbacks in fields. Messages
 * go to GreenMail either through the account's Transport or through the send menu item. The
 * received armored text is then decrypted with the recipient's key ring and verified against the
 * sender's. tearDown ends the activity's lifecycle before stopping the server.
 */
package com.onegravity.k10.activity.message.compose;

import static com.example.openpgp.OpenPgpProviderHost.decryptAndVerify;
import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.core.lib.mime.MimeMessage;
import com.example.openpgp.OpenPgpProviderHost;
import com.example.openpgp.StandInKeyring;
import com.icegreen.greenmail.util.GreenMail;
import com.k10.core.transport.Transport;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.Message;
import com.k10.message.SignData;
import com.mail.core.mime.TextBody;
import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;


/**
 * The compose screen's encryption section with an account that signs and encrypts through its
 * OpenPGP provider: the message sent to GreenMail is encrypted to the recipient and signed by the
 * sender; a recipient without a key brings up PublicKeyWarningDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeEncryptionTest {

    /**
     * The text that encrypt hands over for signing; the trailing newline is part of what
     * decryptAndVerify must return exactly.
     */
    private static final String TEXT = "The keys are under the mat.\n";

    private PGPSecretKeyRing alice;
    private PGPSecretKeyRing bob;

    private GreenMail greenMail;
    private Account2 account;
    private ActivityController<MessageComposeActivity> controller;
    private MessageComposeActivity activity;
    private ComposeEncryption encryption;
    /**
     * Stays null until onError runs; a null message from the callback is stored as an empty
     * string, so a test can still tell that an error happened.
     */
    private String error;
    /**
     * Set only when the callback lets sending go on.
     */
    private boolean proceeded;

    @Before
    public void setUp() throws Exception {
        // Key rings for the sender and the recipient; decryptAndVerify uses both, and the third
        // address used later gets none.
        alice = StandInKeyring.generate("Alice <alice@example.com>");
        bob = StandInKeyring.generate("Bob <bob@example.com>");
        // Installed before the compose screen is built, since the account names this package as
        // its crypto app.
        OpenPgpProviderHost.install(RuntimeEnvironment.getApplication());
        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
        greenMail.setUser("bob@example.com", "bob", "secret");

        account = account(greenMail, "alice@example.com", "alice");
        account.setName("Alice");
        account.setCryptoApp(OpenPgpProviderHost.PACKAGE);
        // Automatic signing and encryption make both features start switched on, which the first
        // test checks before encrypting.
        account.setCryptoAutoSignature(true);
        account.setCryptoAutoEncrypt(true);
        Preferences.getInstance().saveAccount(account);

        controller = Robolectric.buildActivity(MessageComposeActivity.class,
                MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account)).setup();
        activity = controller.get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.compose_content);
        encryption = new ComposeEncryption(null);
        // Both setup calls use the same container, account and first identity; the second also
        // passes the activity as the callback.
        encryption.setup(MessageComposeActivity.Action.COMPOSE, null, activity, container, account,
                account.getIdentity(0), null, 0, false);
        encryption.setupWithCallback(MessageComposeActivity.Action.COMPOSE, null, activity, activity, container, account,
                account.getIdentity(0), null, 0);
        shadowOf(Looper.getMainLooper()).idle(); // the provider connection
    }

    @After
    public void tearDown() {
        // Runs the activity through pause, stop and destroy in lifecycle order before the server
        // goes away.
        controller.pause().stop().destroy();
        greenMail.stop();
    }

    /**
     * Converts each string into an EmailAddress, starts encryption with a callback that records
     * its outcome, and waits for the result.
     */
    private void encrypt(String... recipients) throws Exception {
        EmailAddress[] addresses = new EmailAddress[recipients.length];
        for (int i = 0; i < recipients.length; i++) {
            addresses[i] = new EmailAddress(recipients[i]);
        }
        encryption.encrypt(addresses, new ComposeEncryption.EncryptCallback() {
            @Override
            public void onError(String message) {
                // An empty string still counts as an error, because the tests only check for null.
                error = message == null ? "" : message;
            }

            @Override
            public void onProceed() {
                proceeded = true;
            }

            @Override
            public SignData getSignData() {
                // Supplies the fixed text as the data to sign and encrypt.
                return new SignData(TEXT);
            }

            @Override
            public boolean isValid() {
                // Always valid, so validation never stops a run.
                return true;
            }

            @Override
            public void reset() {
            }
        });
        // Polls up to 2000 times with 5 ms sleeps, about 10 seconds in total, idling the main
        // looper each time so the provider's posted results are delivered. The loop stops as soon
        // as nothing is awaited. If the time runs out it simply ends, and the callers' assertions
        // on error and proceeded decide the test.
        for (int i = 0; i < 2000 && encryption.isWaitingForResult(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void messageToBobIsSignedAndEncryptedToHisKey() throws Exception {
        // With the account defaults, encryption and signing are on from the start and the sign
        // section is shown.
        assertTrue(encryption.isEncrypting());
        assertTrue(encryption.isSignEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_container).getVisibility());
        encrypt("bob@example.com");
        assertNull(error);
        assertTrue(proceeded);

        // The encrypted armor becomes the plain-text body of a message built by hand and sent with
        // the account's Transport, without going through the compose screen.
        MimeMessage message = new MimeMessage();
        message.setFrom(new EmailAddress("alice@example.com", "Alice"));
        message.setRecipients(Message.RecipientType.TO, new EmailAddress[] {new EmailAddress("bob@example.com")});
        message.setSubject("Keys");
        message.setHeader("Content-Type", "text/plain; charset=utf-8");
        message.setBody(new TextBody(encryption.getEncryptedData()));
        Transport.getInstance(account).sendMessage(message);
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        // The content of the first message GreenMail received, read as text.
        String received = String.valueOf(greenMail.getReceivedMessages()[0].getContent());
        assertTrue(received.contains("-----BEGIN PGP MESSAGE-----"));
        // the text is not readable in the sent message (a random armor may well hold "mat" itself)
        assertFalse(received.contains(TEXT.trim()));
        // Decrypting with the recipient's key ring and verifying against the sender's must return
        // the original text exactly.
        assertEquals(TEXT, decryptAndVerify(received, bob, alice));
    }

    @Test
    public void sendingFromTheComposeScreenSignsAndEncrypts() throws Exception {
        ((EditText) activity.findViewById(R.id.to)).setText("Bob <bob@example.com>, ");
        ((EditText) activity.findViewById(R.id.subject)).setText("Keys");
        ((EditText) activity.findViewById(R.id.message_text)).setText("Under the mat.");
        // send clicks the send menu item and returns the text of the first message the server
        // received.
        String received = send(activity);
        // The received text serves as the assertion message, so a failure shows what actually
        // arrived.
        assertTrue(received, received.contains("-----BEGIN PGP MESSAGE-----"));
        assertTrue(decryptAndVerify(received, bob, alice).contains("Under the mat."));
    }

    @Test
    public void userSignsAndEncryptsOneMessageWithTheAccountDefaultsOff() throws Exception {
        // The defaults are switched off and saved before a new compose screen is built, so that
        // screen starts with the sign section hidden.
        account.setCryptoAutoSignature(false);
        account.setCryptoAutoEncrypt(false);
        Preferences.getInstance().saveAccount(account);
        MessageComposeActivity compose = Robolectric.buildActivity(MessageComposeActivity.class,
                MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account)).setup().get();
        assertEquals(View.GONE, compose.findViewById(R.id.sign_container).getVisibility());
        // Signing and encryption are turned on through the menu for this one message only.
        shadowOf(compose).clickMenuItem(R.id.sign);
        shadowOf(compose).clickMenuItem(R.id.encrypt);
        assertEquals(View.VISIBLE, compose.findViewById(R.id.sign_container).getVisibility());
        assertEquals(View.VISIBLE, compose.findViewById(R.id.encrypt_image_1).getVisibility());
        ((EditText) compose.findViewById(R.id.to)).setText("bob@example.com");
        ((EditText) compose.findViewById(R.id.message_text)).setText("Just this once.");
        String received = send(compose);
        assertTrue(decryptAndVerify(received, bob, alice).contains("Just this once."));
    }

    /** Sends the compose screen's message and returns the text that the server received. */
    private String send(MessageComposeActivity compose) throws Exception {
        // The wait ends on the first received message, which is the one returned.
        shadowOf(compose).clickMenuItem(R.id.send);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return greenMail.getReceivedMessages().length > 0;
            }
        });
        return String.valueOf(greenMail.getReceivedMessages()[0].getContent());
    }

    @Test
    public void recipientWithoutKeyShowsPublicKeyWarning() throws Exception {
        // No key ring was generated for this address, so encryption cannot proceed without asking.
        encrypt("carol@example.com");
        activity.getFragmentManager().executePendingTransactions();
        // The warning dialog is found by its tag: the simple class name of ComposeEncryption
        // followed by "_01".
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(ComposeEncryption.class.getSimpleName() + "_01");
        assertTrue(dialog instanceof PublicKeyWarningDialog);
        assertFalse(proceeded);

        // "don't send"
        assertTrue(encryption.onDialogResult(dialog, false, false));
        // Answering "don't send" reports an error through the callback and does not proceed.
        assertNotNull(error);
        assertFalse(proceeded);
    }
}
