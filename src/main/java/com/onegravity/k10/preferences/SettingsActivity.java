package com.onegravity.k10.preferences;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.app.core.layout.DualPaneRequestEvent;
import com.common.base.events.AccountSelectedEvent;
import com.common.base.events.FragmentChangedEvent;
import com.k10.core.event.TitleRequestEvent;
import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.fragments.AccountSettingsFragment;
import com.onegravity.k10.preferences.fragments.FolderSettingsFragment;
import com.onegravity.k10.preferences.fragments.GlobalSettingsFragment;
import com.onegravity.k10.preferences.fragments.ImportSettingsListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The settings screens (global, account, folder): the list of the global settings and the accounts
 * on the left (ImportSettingsListFragment), the chosen settings screen on the right. A screen that
 * opens another one posts a FragmentChangedEvent naming the fragment class.
 */
public class SettingsActivity extends K10Activity {

    private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";
    private static final String EXTRA_FOLDER = "EXTRA_FOLDER";
    private static final String STATE_ACCOUNT = "STATE_ACCOUNT";

    /**
     * The layout request this or an earlier settings screen has already answered (the event is
     * sticky and stays for the main screen).
     */
    private static DualPaneRequestEvent handledRequest;

    /**
     * The first global screen.
     */
    private static final String GLOBAL_SETTINGS = GlobalSettingsFragment.class.getName();

    private Account2 account;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupActivity(savedInstanceState, R.layout.settings_dualpane);
        restoreState(savedInstanceState);
        if (findFragment(R.id.settings_list) == null) {
            addFragment(R.id.settings_list, ImportSettingsListFragment.newInstance(account));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ACCOUNT, account == null ? null : account.getUuid());
    }

    /**
     * Reads the account from the saved state or the intent and sets up the panes; a restored activity keeps the
     * fragments the framework brings back.
     */
    protected void restoreState(Bundle savedInstanceState) {
        String uuid = savedInstanceState != null && savedInstanceState.containsKey(STATE_ACCOUNT)
                ? savedInstanceState.getString(STATE_ACCOUNT) : getIntent().getStringExtra(EXTRA_ACCOUNT);
        account = uuid == null ? null : Preferences.getAccount(uuid);
        String fragmentName = setupLayout();
        if (savedInstanceState == null) {
            setFragmentName(fragmentName);
        }
    }

    /**
     * Returns the class name of the screen to show first.
     */
    protected String setupLayout() {
        if (account == null) {
            return GLOBAL_SETTINGS;
        }
        return getIntent().hasExtra(EXTRA_FOLDER) ? FolderSettingsFragment.class.getName()
                : getLayoutResource();
    }

    /**
     * The class name of the screen shown for an account chosen in the list.
     */
    protected String getLayoutResource() {
        return AccountSettingsFragment.class.getName();
    }

    /**
     * Shows the settings screen of the given fragment class for the current account (none for the
     * global screens).
     */
    protected final void setFragmentName(String fragmentName) {
        Fragment fragment;
        if (FolderSettingsFragment.class.getName().equals(fragmentName)) {
            fragment = FolderSettingsFragment.newInstance(account, getIntent().getStringExtra(EXTRA_FOLDER));
        } else {
            Bundle args = new Bundle();
            if (account != null) {
                args.putString("KEY_ACCOUNT_UUID", account.getUuid());
            }
            fragment = Fragment.instantiate(this, fragmentName, args);
        }
        getFragmentManager().beginTransaction().replace(R.id.settings_content, fragment).commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }

    protected final Fragment getCurrentFragment() {
        return findFragment(R.id.settings_content);
    }

    /**
     * Back on a settings screen opened from another one returns to that one (the screens are
     * framework fragments on this activity's back stack); on the first screen it leaves.
     */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onEvent(FragmentChangedEvent event) {
        Fragment fragment;
        Bundle args = new Bundle();
        if (account != null) {
            args.putString("KEY_ACCOUNT_UUID", account.getUuid());
        }
        fragment = Fragment.instantiate(this, event.getKey(), args);
        getFragmentManager().beginTransaction().replace(R.id.settings_content, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    @Subscribe
    public void onEvent(AccountSelectedEvent event) {
        account = event.getAccount();
        getFragmentManager().popBackStackImmediate(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setFragmentName(account == null ? setupLayout() : getLayoutResource());
    }

    @Subscribe
    public void onEvent(TitleRequestEvent event) {
        if (event.getViewId() != R.id.settings_content) {
            return;
        }
        event.consume();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(event.getTitle());
            actionBar.setSubtitle(event.getSubtitle());
        }
        Fragment list = findFragment(R.id.settings_list);
        if (list instanceof ImportSettingsListFragment) {
            ((ImportSettingsListFragment) list).updateSubtitle(event.getSubtitle());
        }
    }

    /**
     * A display setting changed: rebuild the screen (the request stays for the main screen).
     */
    @Subscribe(sticky = true)
    public void onEvent(DualPaneRequestEvent event) {
        if (event != handledRequest) {
            handledRequest = event;
            recreate();
        }
    }
}
