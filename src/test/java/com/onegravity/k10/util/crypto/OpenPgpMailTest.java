/*
 * Has the account's OpenPGP provider sign or encrypt a text, sends the result through GreenMail,
 * and checks the received body independently with BouncyCastle and the keys generated in setUp.
 * callProvider makes every provider request: it adds the account's first identity as account_name,
 * runs the request asynchronously and polls while idling the main looper until the callback
 * answers. sendAndReceive mails the output from Alice to Bob and returns the body GreenMail
 * received, which verifyClearText or decryptAndVerify then check. The error cases cover a
 * recipient with no key and a provider package that is not installed.
 */
package com.onegravity.k10.util.crypto;

import static com.example.openpgp.OpenPgpProviderHost.decryptAndVerify;
import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.startGreenMail;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.core.lib.mime.MimeMessage;
import com.example.openpgp.OpenPgpProviderHost;
import com.example.openpgp.StandInKeyring;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.k10.core.transport.Transport;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.Message;
import com.mail.core.mime.TextBody;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.view.SingleMessageView;
import com.onegravity.k10.free.R;

import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.openpgp.OpenPgpError;
import org.openintents.openpgp.util.OpenPgpApi;
import org.openintents.openpgp.util.OpenPgpServiceConnection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Signing and encryption through the account's OpenPGP provider (the stand-in provider with keys
 * made for the example), the result sent through GreenMail and checked with BouncyCastle.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPgpMailTest {

    /**
     * The dash-led line and its trailing spaces exercise clear-text signing rules: verifyClearText
     * must undo the dash escaping and drop the trailing whitespace for the signature to match.
     */
    private static final String TEXT = "Meet me at noon.\n- by the lake   \nAlice\n";

    /**
     * Both keyrings are generated in setUp. verifyClearText uses alice's public key, and
     * decryptAndVerify is passed bob's keyring and then alice's.
     */
    private PGPSecretKeyRing alice;
    private PGPSecretKeyRing bob;

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        alice = StandInKeyring.generate("Alice <alice@example.com>");
        bob = StandInKeyring.generate("Bob <bob@example.com>");
        OpenPgpProviderHost.install(RuntimeEnvironment.getApplication());

        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
        greenMail.setUser("bob@example.com", "bob", "secret");

        account = account(greenMail, "alice@example.com", "alice");
        account.setName("Alice");
        // callProvider connects to the package set here through getOpenPgpProvider; one test
        // replaces it with a package that is not installed.
        account.setCryptoApp(OpenPgpProviderHost.PACKAGE);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /** Calls the account's provider the way the compose screen does and waits for the answer. */
    private Intent callProvider(Intent data, String input, ByteArrayOutputStream output) throws Exception {
        // Every request names the sender by the first identity's address, as formatted by
        // PgpHelper.
        data.putExtra("account_name", PgpHelper.formatAddress(account.getIdentity(0)));
        OpenPgpServiceConnection connection = PgpHelper.getProvider(account.getOpenPgpProvider());
        // Idled once so the connection started by getProvider can be set up before getService is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the anonymous callback pass its result out, because a captured
        // local must be effectively final.
        final Intent[] result = new Intent[1];
        // Requests with no data, such as GET_KEY_IDS, pass null for both the input and the output
        // stream.
        InputStream in = input == null ? null : new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8));
        new OpenPgpApi(K10Application.getAppContext(), connection.getService()).executeApiAsync(data, in, output,
                new OpenPgpApi.IOpenPgpCallback() {
                    @Override
                    public void onReturn(Intent r) {
                        result[0] = r;
                    }
                });
        // Polls up to 2000 times, 5 ms apart, idling the main looper each round so the callback
        // can be delivered; assertNotNull fails the test if it never arrived.
        for (int i = 0; i < 2000 && result[0] == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    /** Sends the text from Alice to Bob and returns the body Bob receives. */
    private String sendAndReceive(String body) throws Exception {
        MimeMessage message = new MimeMessage();
        message.setFrom(new EmailAddress("alice@example.com", "Alice"));
        message.setRecipients(Message.RecipientType.TO, new EmailAddress[] {new EmailAddress("bob@example.com")});
        message.setSubject("Lunch");
        message.setHeader("Content-Type", "text/plain; charset=utf-8");
        message.setBody(new TextBody(body));
        Transport.getInstance(account).sendMessage(message);
        // Waits up to 5000 ms for one message to arrive at GreenMail.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        // Index 0 relies on each test sending only one message; for a text/plain message,
        // getContent yields the body text.
        return String.valueOf(greenMail.getReceivedMessages()[0].getContent());
    }

    @Test
    public void signedMessageSentThroughGreenMailVerifiesWithSignersKey() throws Exception {
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        // Clear-text signing keeps the text readable, so the received body still contains it and
        // can be checked line by line.
        Intent result = callProvider(new Intent("org.openintents.openpgp.action.CLEARTEXT_SIGN"), TEXT, signed);
        assertEquals(OpenPgpApi.RESULT_CODE_SUCCESS, result.getIntExtra(OpenPgpApi.RESULT_CODE, -1));

        String received = sendAndReceive(signed.toString("UTF-8"));
        assertTrue(received.contains("Meet me at noon."));
        assertTrue(verifyClearText(received));
        // Changing one word must break the signature, which shows that the check covers the text
        // and not only the signature block.
        assertFalse(verifyClearText(received.replace("noon", "nine")));

        // The whole received message, headers included, is parsed again with the app's own
        // MimeMessage so the view can show it.
        MimeMessage parsed = new MimeMessage(new ByteArrayInputStream(GreenMailUtil
                .getWholeMessage(greenMail.getReceivedMessages()[0]).getBytes(StandardCharsets.UTF_8)));
        // the message view tells it in its status line
        SingleMessageView view = (SingleMessageView) LayoutInflater.from(Robolectric.setupActivity(Activity.class))
                .inflate(R.layout.message_view, null);
        view.initialize(0, null, null, null);
        view.setMessage(account, parsed);
        assertEquals("OpenPGP signed message",
                ((TextView) view.findViewById(R.id.main_text)).getText().toString());
    }

    @Test
    public void encryptedMessageDecryptsWithRecipientsSecretKey() throws Exception {
        // Looks up key IDs for the recipient; the single ID returned must belong to bob's public
        // key from setUp.
        Intent keys = callProvider(new Intent("org.openintents.openpgp.action.GET_KEY_IDS")
                .putExtra("user_ids", new String[] {"bob@example.com"}), null, null);
        long[] keyIds = keys.getLongArrayExtra("key_ids");
        assertArrayEquals(new long[] {bob.getPublicKey().getKeyID()}, keyIds);

        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The IDs from the lookup are passed along with the user IDs, and ascii_armor asks for
        // text output that can travel as a mail body.
        Intent result = callProvider(new Intent("org.openintents.openpgp.action.SIGN_AND_ENCRYPT")
                .putExtra("user_ids", new String[] {"bob@example.com"}).putExtra("key_ids", keyIds)
                .putExtra("ascii_armor", true), TEXT, encrypted);
        assertEquals(OpenPgpApi.RESULT_CODE_SUCCESS, result.getIntExtra(OpenPgpApi.RESULT_CODE, -1));

        String received = sendAndReceive(encrypted.toString("UTF-8"));
        // The plain word must not appear in the mail body, yet decrypting it must give back TEXT
        // exactly.
        assertFalse(received.contains("noon"));
        assertEquals(TEXT, decryptAndVerify(received, bob, alice));

        MimeMessage parsed = new MimeMessage(new ByteArrayInputStream(GreenMailUtil
                .getWholeMessage(greenMail.getReceivedMessages()[0]).getBytes(StandardCharsets.UTF_8)));
        // The app's own check must also recognise the received message as encrypted.
        assertTrue(PgpHelper.isEncryptedMessage(parsed));
    }

    @Test
    public void recipientWithoutKeyIsLeftOutAndCannotBeEncryptedTo() throws Exception {
        // An address with no key in the keyring yields an empty key_ids array rather than an
        // error.
        Intent keys = callProvider(new Intent("org.openintents.openpgp.action.GET_KEY_IDS")
                .putExtra("user_ids", new String[] {"carol@example.com"}), null, null);
        assertEquals(0, keys.getLongArrayExtra("key_ids").length);

        // Encrypting to an empty key list fails with the provider's error message instead of
        // producing output.
        Intent result = callProvider(new Intent("org.openintents.openpgp.action.ENCRYPT")
                .putExtra("key_ids", new long[0]).putExtra("ascii_armor", true), TEXT, new ByteArrayOutputStream());
        assertEquals(OpenPgpApi.RESULT_CODE_ERROR, result.getIntExtra(OpenPgpApi.RESULT_CODE, -1));
        OpenPgpError error = result.getParcelableExtra(OpenPgpApi.RESULT_ERROR);
        assertEquals("no public key of the recipients", error.getMessage());
    }

    @Test
    public void noProviderAppAnswersWithAnError() throws Exception {
        // The account now names a package that is not installed, so the failure carries
        // CLIENT_SIDE_ERROR instead of a provider's answer.
        account.setCryptoApp("org.example.missing");
        Intent result = callProvider(new Intent("org.openintents.openpgp.action.CLEARTEXT_SIGN"), TEXT,
                new ByteArrayOutputStream());
        assertEquals(OpenPgpApi.RESULT_CODE_ERROR, result.getIntExtra(OpenPgpApi.RESULT_CODE, -1));
        assertEquals(OpenPgpError.CLIENT_SIDE_ERROR,
                ((OpenPgpError) result.getParcelableExtra(OpenPgpApi.RESULT_ERROR)).getErrorId());
    }

    /** Checks a clear-text signed text (RFC 4880, 7) with Alice's public key. */
    private boolean verifyClearText(String armored) throws Exception {
        // Line endings are unified to \n first; the -1 limit keeps trailing empty entries instead
        // of dropping them.
        String[] lines = armored.replace("\r\n", "\n").split("\n", -1);
        int i = 0;
        // Skips to the signed-message header, then past the armor header lines up to the blank
        // line. A missing header or blank line ends in ArrayIndexOutOfBoundsException.
        while (!lines[i].equals("-----BEGIN PGP SIGNED MESSAGE-----")) {
            i++;
        }
        while (!lines[i].isEmpty()) {
            i++;
        }
        StringBuilder signedText = new StringBuilder();
        // Each signed line loses a leading "- " dash escape and its trailing spaces and tabs, and
        // the lines are joined with \r\n. For example, the line "- - by the lake   " becomes "- by
        // the lake".
        for (i++; !lines[i].equals("-----BEGIN PGP SIGNATURE-----"); i++) {
            String line = lines[i].startsWith("- ") ? lines[i].substring(2) : lines[i];
            // the line end before the signature is not signed
            boolean last = lines[i + 1].equals("-----BEGIN PGP SIGNATURE-----");
            signedText.append(line.replaceAll("[ \t]+$", "")).append(last ? "" : "\r\n");
        }
        // The loop above leaves i on the signature header, so the block is rebuilt from that line
        // to the end for the armored decoder.
        StringBuilder signature = new StringBuilder();
        for (; i < lines.length; i++) {
            signature.append(lines[i]).append('\n');
        }
        // getDecoderStream removes the ASCII armor. The first object is expected to be a signature
        // list, and its first signature is checked against alice's public key over the rebuilt
        // text.
        PGPSignatureList list = (PGPSignatureList) new BcPGPObjectFactory(PGPUtil.getDecoderStream(
                new ByteArrayInputStream(signature.toString().getBytes(StandardCharsets.UTF_8)))).nextObject();
        PGPSignature sig = list.get(0);
        sig.init(new BcPGPContentVerifierBuilderProvider(), alice.getPublicKey());
        sig.update(signedText.toString().getBytes(StandardCharsets.UTF_8));
        return sig.verify();
    }
}
