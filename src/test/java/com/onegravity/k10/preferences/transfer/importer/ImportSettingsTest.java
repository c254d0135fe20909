package com.onegravity.k10.preferences.transfer.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.net.Uri;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.transfer.exporter.SettingsExporter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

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
}
