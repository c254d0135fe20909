/*
 * Shows settings for one folder of one account: newInstance stores the account UUID and the folder
 * name, and onCreate reads the name before the inherited setup builds the folder configurator from
 * both.
 */
package com.onegravity.k10.preferences.fragments;

import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.FolderSettingsConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class FolderSettingsFragment extends AccountSettingsFragment {

    private static final String KEY_FOLDER_NAME = "KEY_FOLDER_NAME";

    private String folderName;

    public static FolderSettingsFragment newInstance(Account2 account, String folderName) {
        FolderSettingsFragment fragment = new FolderSettingsFragment();

        // Builds its own Bundle instead of calling putAccountArgument because a second key is
        // needed; each key is left out when its value is null.
        Bundle args = new Bundle();
        if (account != null) {
            args.putString(KEY_ACCOUNT_UUID, account.getUuid());
        }
        if (folderName != null) {
            args.putString(KEY_FOLDER_NAME, folderName);
        }
        fragment.setArguments(args);

        return fragment;
    }       
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because that call ends in createConfigurator, which reads
        // folderName.
        folderName = getArguments().getString(KEY_FOLDER_NAME);
        super.onCreate(savedInstanceState);
    }    

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new FolderSettingsConfigurator(getAccount(), folderName);
    }

}
