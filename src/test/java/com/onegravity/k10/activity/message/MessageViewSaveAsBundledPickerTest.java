/*
 * Checks that saving a message attachment goes through the app's own directory picker and writes
 * the attachment's exact bytes into the directory chosen there. Each test starts a GreenMail
 * server through accountWithAttachment, checks mail into an account, opens the first message in
 * DualPaneActivity and taps save as on the attachment spinner's only entry. clickSaveAs finds the
 * picker request among the intents the activity started for a result, matching on its action. The
 * picker's answer then goes back to the screen, either through Robolectric's receiveResult or
 * straight to a recreated MessageViewFragment. tearDown stops the server that
 * accountWithAttachment started, so every test calls that helper first.
 */
package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.mail.core.io.IOUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.DirectoryPickerActivity;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** Save as with external pickers off: the bundled directory picker chooses where the attachment goes. */
@RunWith(RobolectricTestRunner.class)
public class MessageViewSaveAsBundledPickerTest {

    /**
     * Content of the attachment part; each test compares the saved file with it byte for byte.
     */
    private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 1, 2, 3, 4 };

    private GreenMail greenMail;

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /**
     * Builds a message with a text part and an attachment part, puts it directly into the server
     * mailbox without SMTP, then checks mail so that the account holds the message locally before
     * a test opens it.
     */
    private Account2 accountWithAttachment() throws Exception {
        greenMail = startGreenMail();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");
        Account2 account = TestMail.account(greenMail, "alice@example.com", "alice");

        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("bob@example.com", "Bob"));
        message.setRecipients(jakarta.mail.Message.RecipientType.TO, "alice@example.com");
        message.setSubject("A picture");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText("See the picture.");
        multipart.addBodyPart(text);
        MimeBodyPart png = new MimeBodyPart();
        // The attachment disposition and the file name make this an attachment rather than inline
        // content; the file name is also the name the tests expect the saved file to have.
        png.setDataHandler(new jakarta.activation.DataHandler(new jakarta.mail.util.ByteArrayDataSource(PNG, "image/png")));
        png.setFileName("beach.png");
        png.setDisposition(jakarta.mail.Part.ATTACHMENT);
        multipart.addBodyPart(png);
        message.setContent(multipart);
        // saveChanges fills in the headers from the multipart content before delivery.
        message.saveChanges();
        alice.deliver(message);

        checkMail(account);
        return account;
    }

    /**
     * Clicks through the list, not just on the adapter, so the picker's item-click listener runs,
     * with the position passed as both position and id. Only the first entry equal to name is
     * clicked; if no entry matches, the test fails with the missing name.
     */
    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void saveAsThroughTheBundledPickerWritesIntoTheChosenDirectory() throws Exception {
        // A fresh start directory with exactly two subdirectories, so the picker lists the parent
        // entry plus these two.
        File start = Files.createTempDirectory("attachments").toFile();
        File chosen = new File(start, "chosen");
        assertTrue(chosen.mkdir() && new File(start, "other").mkdir());
        // The picker opens in this start directory, which is why the three-entry count below
        // holds.
        K10Application.setAttachmentDefaultPath(start.getPath());
        Account2 account = accountWithAttachment();

        DualPaneActivity activity = TestMail.openFirstMessage(account, 1);
        ShadowActivity.IntentForResult request = clickSaveAs(activity);
        assertNotNull(request);
        // The request must resolve to the bundled DirectoryPickerActivity, since external pickers
        // are off.
        assertEquals(DirectoryPickerActivity.class.getName(),
                request.intent.resolveActivity(activity.getPackageManager()).getClassName());
        // The picker is built from a copy of the request intent, so it receives the extras that
        // the message screen put in.
        DirectoryPickerActivity picker = Robolectric.buildActivity(DirectoryPickerActivity.class, new Intent(request.intent)).setup().get();
        ListView directories = picker.getListView();
        assertEquals(3, directories.getAdapter().getCount()); // "..", "chosen", "other"
        // Goes into the "other" directory, back up through "..", then into "chosen", so the chosen
        // directory is reached by navigating and does not simply equal the start path.
        click(directories, "other");
        click(directories, "..");
        click(directories, "chosen");
        picker.findViewById(R.id.directory_picker_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result intent back under the original request, then idles the main
        // looper so the save has run before the file is checked.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        File saved = new File(chosen, "beach.png");
        assertTrue(saved.exists());
        assertArrayEquals(PNG, IOUtils.toByteArray(new FileInputStream(saved)));
    }

    /** Taps save as on the message's attachment and returns the request for a directory. */
    private static ShadowActivity.IntentForResult clickSaveAs(final DualPaneActivity activity) throws Exception {
        // A one-element array lets the anonymous Callable store the spinner it finds, because the
        // locals it captures must be final.
        final Spinner[] attachments = { null };
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MessageViewFragment fragment = find(activity, MessageViewFragment.class);
                View view = fragment != null ? fragment.getView() : null;
                attachments[0] = view != null ? (Spinner) view.findViewById(R.id.message_view_attachments) : null;
                // Ready only once the fragment exists, has a view, and its attachment spinner
                // holds exactly one entry: the single attachment delivered earlier.
                return attachments[0] != null && attachments[0].getAdapter() != null && attachments[0].getAdapter().getCount() == 1;
            }
        });
        // The save-as button is part of the spinner's drop-down row, so that row view is built and
        // its button is clicked.
        attachments[0].getAdapter().getDropDownView(0, null, attachments[0]).findViewById(R.id.saveas).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Skips any other activity started for a result until it finds the directory-picking
        // action; the method returns null if no such request was started.
        while (request != null && !"org.openintents.action.PICK_DIRECTORY_K10".equals(request.intent.getAction())) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        return request;
    }

    /** The attachment waiting for the picker's answer is kept (by its id) when the screen is recreated meanwhile. */
    @Test
    public void saveAsSurvivesTheRecreationOfTheScreen() throws Exception {
        File chosen = Files.createTempDirectory("chosen").toFile();
        DualPaneActivity activity = TestMail.openFirstMessage(accountWithAttachment(), 1);
        ShadowActivity.IntentForResult request = clickSaveAs(activity);
        // recreate replaces the activity instance; the new instance is taken from the shadow's
        // controller because the old reference now points to the discarded one.
        activity.recreate();
        activity = ReflectionHelpers.<ActivityController<DualPaneActivity>>getField(shadowOf(activity), "controller").get();
        // Idling lets the new fragment restore its state and build its view before the result
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // Android hands the picker's answer to the pane made anew
        find(activity, MessageViewFragment.class).onActivityResult(request.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(chosen)));
        // The file appears with the attachment's bytes only if the recreated fragment still knows
        // which attachment the request was for.
        assertArrayEquals(PNG, IOUtils.toByteArray(new FileInputStream(new File(chosen, "beach.png"))));
    }
}
