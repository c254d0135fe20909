/*
 * Drives the dual pane that shows an account list on the left and the selected account's folders
 * on the right. Picking an account records it in the host's refresh state and highlights it in the
 * left pane. If the right pane is visible, the folder list is refreshed. Otherwise the account's
 * default folder opens as a message list. Accounts that need activation are sent to a
 * settings-check activity (request 46) or an activation activity (request 50), and are held in
 * accountToActivate until handleActivityResult sees RESULT_OK. Fragment results go first to the
 * account pane, then to the folder pane.
 */
package com.onegravity.k10.activity.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.Toast;

import com.draderix.core.search.SearchCriteria;
import com.k10.core.pane.DualPaneType;
import com.k10.core.ui.Toaster;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.DualPaneController;
import com.onegravity.k10.activity.MessageReferenceImpl;
import com.onegravity.k10.activity.MutableMessageReference;
import com.onegravity.k10.activity.folder.FolderListFragment;
import com.onegravity.k10.activity.folder.FolderMessageListController;
import com.onegravity.k10.activity.message.MessageDualPaneController;
import com.onegravity.k10.coreui.view.spinner.AccountSpinnerItem;
import com.onegravity.k10.coreui.view.spinner.SpinnerItemList;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.setup.AccountSetupCheckSettingsActivity;
import com.onegravity.k10.setup.ActivateAccountActivity;

public final class AccountFolderList extends DualPaneController {
    /**
     * Account waiting on the settings-check or activation activity; kept in the bundle under
     * "mAccount2Activate" so it survives recreation.
     */
    private Account2 accountToActivate;

    /**
     * Shows the account and folder list panes in the given host activity.
     *
     * @param hostActivity
     *            The DualPaneActivity host
     */
	public static void open(DualPaneActivity hostActivity) {
		// Refresh state is reset first, so the reference starts empty before the intent's extras
		// are copied into it.
		MutableMessageReference ref = hostActivity.resetRefreshState();
		Intent i = hostActivity.getIntent();
		ActivityHelper.updateFromIntent(i, ref);
		hostActivity.showDualPane(DualPaneType.ACCOUNT_FOLDER_LIST, i, ref);
	}

    public AccountFolderList(DualPaneActivity activity) {
        super(activity);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        // Stays null when there is no saved bundle or no stored uid, leaving accountToActivate
        // unset.
        String accountUid = null;
        if (savedInstanceState != null) {
            accountUid = savedInstanceState.getString("mAccount2Activate");
        }

        if (accountUid != null) {
            accountToActivate = Preferences.getAccount(accountUid);
        }
    }

    @Override
    protected final void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // Writes the pending account's uuid under the same key that initialize reads back.
        if (accountToActivate != null) {
            savedInstanceState.putString("mAccount2Activate", accountToActivate.getUuid());
        }
    }

    @Override
    protected final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 46: settings check, 50: account activation
        if (requestCode != 46 && requestCode != 50) {
            return;
        }
        // Only a successful result applies the pending account; any other result code leaves the
        // refresh state untouched.
        if (resultCode == Activity.RESULT_OK) {
            activity.resetRefreshState().withAccount(accountToActivate);
        }
    }

    @Override
    protected final boolean shouldKeepFragment(Fragment fragment, boolean remove) {
        // Result is false when neither pane exists or neither claims the fragment.
        boolean keep = false;
        AccountListFragment accountFragment = (AccountListFragment) getLeftFragment();
        // The account pane gets the first chance; when it handles the fragment, the folder pane is
        // never asked.
        boolean accountHandled = (accountFragment != null ? accountFragment.onFragmentResult(fragment, remove) : false);
        FolderListFragment folderFragment = (FolderListFragment) getRightFragment();
        if (accountHandled) {
            keep = true;
        } else if (folderFragment != null) {
            keep = folderFragment.onDialogResult(fragment, remove);
        }
        return keep;
    }

    @Override
    protected final void configureActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowHomeEnabled(true);
        // Home is enabled only when the configured startup screen is something other than the
        // account list.
        actionBar.setHomeButtonEnabled(!K10Application.getStartupScreen().equals(K10Application.StartupScreen.ACCOUNT_LIST));
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected final boolean shouldShowMenu(Menu menu) {
        // While the activity is finishing, no menu is inflated and false is returned.
        if (activity.isFinishing()) {
            return false;
        } else {
            activity.getMenuInflater().inflate(R.menu.account_folder_list, menu);
            return true;
        }
    }

    @Override
    protected final boolean populateSpinner(SpinnerItemList<AccountSpinnerItem> spinnerItems) {
        // Adds nothing to the list and reports false.
        return false;
    }

    @Override
    protected final boolean isSpinnerEnabled() {
        // Starts a search whose bundle carries, under "EXTRA_CONFIGURATION", a read-only reference
        // built from the account manager's search criteria; it always returns true.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_CONFIGURATION",
                MessageReferenceImpl.forRemoteMessage(null, null, AccountManager2.getInstance().getSearchCriteria()).toReadOnly());
        activity.startSearch(null, false, bundle, false);
        return true;
    }

    @Override
    protected final void onAccountSelected(Account2 account) {
        selectAccount(account);
        // The folder list is refreshed only when its pane is visible.
        if (isRightPaneVisible()) {
            showFolderListIfAccountSet();
        }
    }

    @Override
    protected final void onSpinnerItemUpdated(AccountItem item) {
        if (item == null) {
            return;
        }

        activity.finishActionMode();
        // The checks run in a fixed order. A search account opens a search message list. An
        // account needing activation starts the OAuth settings check (46) or the activation
        // activity (50). An unavailable account shows a toast. Otherwise the account is selected
        // and the folder pane is refreshed, or, when that pane is hidden, the default folder is
        // opened.
        Account2 account2 = item.isAccount() ? (Account2) item : null;
        AccountManager2 accountManager = item.isSearchAccount() ? (AccountManager2) item : null;

        if (accountManager != null) {
            MessageDualPaneController.openSearchMessage(activity, accountManager.getName(), null, accountManager.getSearchCriteria());
        } else if (account2.needsActivation()) {
            // Remembered so that handleActivityResult can apply it once the started activity
            // returns RESULT_OK.
            accountToActivate = account2;
            if (accountToActivate.isOAuth()) {
                Intent intent = AccountSetupCheckSettingsActivity.createIntent(activity, accountToActivate, true, false);
                activity.startActivityForResult(intent, 46);
            } else {
                Intent intent = ActivateAccountActivity.createIntent(activity, item.getUuid());
                activity.startActivityForResult(intent, 50);
            }
        } else if (!account2.isAvailable()) {
            String msgUnavailable = K10Application.getResourceString(R.string.account_unavailable, new Object[]{item.getName()});
            Toaster.makeText(activity, msgUnavailable, Toast.LENGTH_SHORT).show();
        } else if (isRightPaneVisible()) {
            selectAccount(account2);
            showFolderListIfAccountSet();
        } else {
            selectAccount(account2);
            String folderName = account2.getDefaultFolderName();
            // The folder is recorded in the refresh state before the message list for it is
            // opened.
            activity.resetRefreshState().withFolderName(folderName);
            MessageDualPaneController.openMessage(activity, (Account2) item, folderName);
        }
    }

    @Override
    protected final void onAccountUpdated(Account2 account) {
        activity.finishActionMode();
        FolderMessageListController.startFolderMessageList(activity, account, null);
    }

    @Override
    protected final void onMessageInfoChanged(String id, String name, SearchCriteria criteria) {
        activity.finishActionMode();
        MessageDualPaneController.openSearchMessage(activity, id, name, criteria);
    }

    @Override
    protected final void onAccountRefreshed(Account2 account, boolean ok) {
        // Only failed refreshes act. If the failed account is the one the host currently shows,
        // selection falls back to the default account and the folder pane is refreshed.
        if (!ok) {
            activity.finishActionMode();
            Account2 accountInContent = activity.getHostActivity().getAccount(false, true);
            if (account.equals(accountInContent)) {
                selectAccount(Preferences.getInstance().getDefaultAccount());
                showFolderListIfAccountSet();
            }
        }
    }

    @Override
    protected final void onFolderSelected(String name) {
        activity.resetRefreshState().withFolderName(name);
        // After the folder is recorded, the right pane re-reads the host to mark the activated
        // folder; this step is skipped when that pane has no fragment.
        FolderListFragment folderListFragment = (FolderListFragment) getRightFragment();
        if (folderListFragment != null) {
            folderListFragment.updateActivatedFolder(activity.getHostActivity());
        }
    }

    @Override
    protected final void onFolderUpdated(String name) {
        activity.finishActionMode();
        MessageDualPaneController.openMessage(activity, activity.getHostActivity().getAccount(false, true), name);
    }

    @Override
    protected final DualPaneType getPaneType() {
        return DualPaneType.ACCOUNT_FOLDER_LIST;
    }

    @Override
    protected final Fragment createLeftFragment() {
        return AccountListFragment.newInstance(activity.getHostActivity(), false);
    }

    @Override
    protected final Fragment createRightFragment() {
        return FolderListFragment.newInstance(activity.getHostActivity());
    }

    @Override
    protected final Account2 getAccount(boolean useUnreadAccount2s, boolean useStarredAccount2s) {
        // An account is returned only when both panes are visible; with either pane hidden the
        // result is null.
        return isLeftPaneVisible() && isRightPaneVisible() ? activity.getHostActivity().getAccount(useUnreadAccount2s, useStarredAccount2s) : null;
    }

    @Override
    protected final void onPanesReady() {
        // Once the panes exist, the account pane checks mail and the folder pane requests a sync;
        // each step is skipped when its fragment is missing.
        AccountListFragment accountFragment = (AccountListFragment) getLeftFragment();
        if (accountFragment != null) {
            accountFragment.checkMail();
        }

        FolderListFragment folderFragment = (FolderListFragment) getRightFragment();
        if (folderFragment != null) {
            folderFragment.requestSynchronize();
        }
    }

    private void selectAccount(Account2 account) {
        // Records the account in the refresh state first, then highlights it in the left pane when
        // that fragment exists.
        activity.resetRefreshState().withAccount(account);
        AccountListFragment accountFragment = (AccountListFragment) getLeftFragment();
        if (accountFragment != null) {
            accountFragment.activateAccount(account);
        }
    }

    private void showFolderListIfAccountSet() {
        // Needs both a current host account, looked up with getAccount(false, true), and a visible
        // right pane before the folder fragment reloads its configuration from the host.
        if (activity.getHostActivity().getAccount(false, true) != null && isRightPaneVisible()) {
            FolderListFragment folderListFragment = (FolderListFragment) getRightFragment();
            if (folderListFragment != null) {
                folderListFragment.updateConfig(activity.getHostActivity());
            }
        }
    }
}
