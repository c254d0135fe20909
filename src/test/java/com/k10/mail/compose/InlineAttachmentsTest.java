/*
 * Opens the signature settings screen for an account whose HTML signature holds two storage-URI
 * images, then checks InlineAttachments on the editor. Only the image stored inside the account's
 * images directory counts. getBodyWithCids emits one MIME part for it and points the HTML at that
 * part's Content-ID, while the editor's own HTML keeps the storage URI.
 */
package com.k10.mail.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.k10.core.storage.StorageProviderRegistry;
import com.k10.lib.format.TextFormat;
import com.mail.core.message.Part;
import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.AccountSettingsSignatureActivity;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.rteditor.RTEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InlineAttachmentsTest {

    @Test
    public void storedImageOfAnHtmlTextBecomesAnInlinePartReferencedByItsCid() throws Exception {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        account.setEmail("alice@example.com");
        // The second src climbs out of the images directory with "..", and no file is written for
        // it; it is the path the single-attachment assertion must reject.
        account.setSignature("Hello <img src=\"k10media://" + account.getUuid() + "/images/logo.png\"> and <img src=\"k10media://"
                + account.getUuid() + "/images/../../../outside.png\">");
        prefs.saveAccount(account);

        // The images subdirectory of the account's storage, keyed by account uuid and storage
        // provider, is where the first URI points.
        File dir = new File(StorageProviderRegistry.getInstance().getStorageDirectory(account.getUuid(), account.getStorageProviderId()), "images");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "logo.png"));
        // A real 4x4 PNG, so the file exists with image content and the part below can be typed as
        // image/png.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // The screen finds the account by the uuid extra, which is why the account was saved
        // before.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountSettingsSignatureActivity.class)
                .putExtra("EXTRA_ACCOUNT", account.getUuid());
        AccountSettingsSignatureActivity screen = Robolectric.buildActivity(AccountSettingsSignatureActivity.class, intent).setup().get();
        RTEditText editor = (RTEditText) screen.findViewById(R.id.signature);

        // only the image inside the account's storage is found
        assertEquals(1, InlineAttachments.getInlineAttachments(editor).size());

        // getBodyWithCids fills the given list with one part per inline image and returns the HTML
        // with each image reference replaced by the part's Content-ID.
        List<Part> parts = new ArrayList<Part>();
        String html = InlineAttachments.getBodyWithCids(editor, parts);
        assertEquals(1, parts.size());
        Part part = parts.get(0);
        String cid = part.getHeader("Content-ID")[0];
        // The HTML is passed as the failure message, so a mismatch shows the generated body.
        assertTrue(html, html.contains("src=\"" + cid + "\""));
        assertTrue(part.getHeader("Content-Disposition")[0].contains("filename=\"logo.png\""));
        assertTrue(part.getContentType().startsWith("image/png"));

        // stored HTML keeps the storage URI, so the image is found again when the text is loaded
        String stored = editor.getText(TextFormat.HTML);
        assertTrue(stored, stored.contains("k10media://" + account.getUuid() + "/images/logo.png"));
        // The plain text drops both images, leaving the spaces around where they stood: "Hello "
        // plus " and ".
        assertEquals("Hello  and ", editor.getText(TextFormat.PLAIN_TEXT));
    }
}
