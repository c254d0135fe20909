package com.onegravity.k10.preferences;

import android.content.Context;
import android.content.Intent;

import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.K10Activity;

/**
 * The settings screens (global, account, folder). The screens themselves come with the settings (a
 * later step); for now this holds the intents the menus and lists start.
 */
public class SettingsActivity extends K10Activity {

    private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";
    private static final String EXTRA_FOLDER = "EXTRA_FOLDER";

    /**
     * The settings, opened at the account's settings if an account is given.
     */
    public static Intent createIntent(Context context, Account2 account) {
        Intent intent = new Intent(context, SettingsActivity.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        }
        return intent;
    }

    /**
     * The settings of the account's folder.
     */
    public static Intent createFolderIntent(Context context, Account2 account, String folderName) {
        return createIntent(context, account).putExtra(EXTRA_FOLDER, folderName);
    }
}
