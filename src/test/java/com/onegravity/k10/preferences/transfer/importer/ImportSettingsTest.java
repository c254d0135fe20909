package com.onegravity.k10.preferences.transfer.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.LocalStore;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.transfer.exporter.SettingsExporter;
import com.onegravity.k10.setup.ActivateAccountActivity;
import com.onegravity.k10.setup.InitialSetupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImportSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportThenImportOnAFreshInstallBringsBackAccountAndGlobalSetting() throws Exception {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        account.setEmail("alice@example.com");
        account.setDescription("Alice");
        account.setStoreUri("imap://alice:secret@127.0.0.1:3143");
        prefs.saveAccount(account);
        K10Application.setHideSpecialAccounts(true);
        K10Application.saveGlobalSettings();

        String path = SettingsExporter.export(true, Collections.singleton(account.getUuid()), Uri.fromFile(folder.getRoot()));
        assertTrue(path.endsWith(".k10s"));
        assertFalse(new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "ISO-8859-1").contains("secret"));

        // a fresh install
        SharedPreferences storage = prefs.getSharedPreferences();
        storage.edit().clear().commit();
        prefs.setAccountsChanged(true);
        K10Application.loadGlobalSettings(storage);
        assertEquals(0, prefs.getAccounts().size());
        assertFalse(K10Application.isHideSpecialAccounts());

        ImportSettings.ImportContents contents;
        try (InputStream in = new FileInputStream(path)) {
            contents = ImportSettings.readContents(in);
        }
        assertTrue(contents.globalSettings);
        assertEquals("Alice", contents.accounts.get(0).name);

        List<String> chosen = Collections.singletonList(contents.accounts.get(0).id);
        ImportSettings.ImportResults results;
        try (InputStream in = new FileInputStream(path)) {
            results = ImportSettings.importFrom(in, true, chosen, true);
        }
        assertEquals(1, results.importedAccounts.size());
        assertTrue(K10Application.isHideSpecialAccounts());

        prefs.setAccountsChanged(true);
        Account2 imported = Preferences.getAccount(results.importedAccounts.get(0).imported.id);
        assertEquals("Alice", imported.getDescription());
        assertEquals("alice@example.com", imported.getEmail());
        assertTrue(imported.needsActivation());
        assertFalse(imported.getStoreUri().contains("secret"));
    }

    @Test
    public void importedAccountIsActivatedByItsPasswordAndCancelDoesNotLoop() throws Exception {
        GreenMail greenMail = TestMail.startGreenMail();
        try {
            greenMail.setUser("alice@example.com", "alice", "secret");
            GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hi", "Text", greenMail.getSmtp().getServerSetup());
            Account2 account = TestMail.account(greenMail, "alice@example.com", "alice");
            String path = SettingsExporter.export(false, Collections.singleton(account.getUuid()), Uri.fromFile(folder.getRoot()));
            Preferences prefs = Preferences.getInstance();
            prefs.getSharedPreferences().edit().clear().commit();
            prefs.setAccountsChanged(true);
            String uuid;
            try (InputStream in = new FileInputStream(path)) {
                uuid = ImportSettings.importFrom(in, false, Collections.singletonList(account.getUuid()), true).importedAccounts.get(0).imported.id;
            }

            // the first start asks for the password: Cancel ends the setup without asking again
            InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
            ShadowActivity.IntentForResult prompt = shadowOf(setup).getNextStartedActivityForResult();
            assertEquals(ActivateAccountActivity.class.getName(), prompt.intent.getComponent().getClassName());
            shadowOf(setup).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
            assertTrue(setup.isFinishing());
            assertNull(shadowOf(setup).getNextStartedActivityForResult());

            // the next start asks again; the password activates the account and the list opens
            setup = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
            prompt = shadowOf(setup).getNextStartedActivityForResult();
            final Activity activate = Robolectric.buildActivity(ActivateAccountActivity.class, prompt.intent).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // "Use the incoming server's password" starts ticked: no outgoing password to type
            assertEquals(View.GONE, dialog.findViewById(R.id.outgoing_server_password).getVisibility());
            ((TextView) dialog.findViewById(R.id.incoming_server_password)).setText("secret");
            dialog.findViewById(android.R.id.button1).performClick();
            TestMail.waitFor(activate::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
            shadowOf(setup).receiveResult(prompt.intent, Activity.RESULT_OK, null);
            assertEquals(DualPaneActivity.class.getName(), shadowOf(setup).getNextStartedActivityForResult().intent.getComponent().getClassName());

            // stored as activated, its folders and mail fetched from the server
            prefs.setAccountsChanged(true);
            assertFalse(Preferences.getAccount(uuid).needsActivation());
            final LocalStore store = AccountPollingHelper.getLocalStore(Preferences.getAccount(uuid));
            TestMail.waitFor(() -> {
                LocalFolder inbox = LocalFolder.getFolder(store, "INBOX", false);
                return inbox != null && inbox.getMessageCount() == 1;
            });
        } finally {
            greenMail.stop();
        }
    }

    @Test
    public void settingsFileReadWhileTheDeviceTurnsStillOffersItsAccountsToPick() throws Exception {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        account.setEmail("alice@example.com");
        account.setDescription("Alice");
        prefs.saveAccount(account);
        String path = SettingsExporter.export(false, Collections.singleton(account.getUuid()), Uri.fromFile(folder.getRoot()));
        final byte[] file = java.nio.file.Files.readAllBytes(new File(path).toPath());

        // the file is picked from a cloud drive that takes its time to hand it over
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.drive";
        picker.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), picker);
        Uri picked = Uri.parse("content://com.example.drive/document/settings.k10s");
        final CountDownLatch asked = new CountDownLatch(1);
        final Object download = new Object();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            asked.countDown();
            synchronized (download) {
                return new ByteArrayInputStream(file);
            }
        });

        ActivityController<ImportSettingsActivity> controller = Robolectric.buildActivity(ImportSettingsActivity.class).setup();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        synchronized (download) {
            controller.pause();
            shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
            controller.resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(asked.await(20, TimeUnit.SECONDS));
            // the device is turned while the file is being read
            controller.recreate();
        }

        TestMail.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        assertEquals("Alice", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
    }
}
