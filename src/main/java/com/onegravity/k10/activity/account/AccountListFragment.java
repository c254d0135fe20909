/*
 * Shows the configured accounts as a list, optionally headed by an overview block, and lets the
 * user act on one selected account through a contextual action mode. refresh(), the storage
 * listener and several account callbacks all lead into loadAccounts, which rebuilds or reuses the
 * adapter items and then asks AccountRefresher for stats through accountListener. Results come
 * back on that listener and are applied on the UI thread by AccountItemsUpdater and
 * AccountSizeChangedRunnable. Delete, clear, recreate, clear-pending and empty-trash requests open
 * confirm dialogs tagged with the DLG_ constants, and onFragmentResult carries out the confirmed
 * one, using accountToOperateOn for single-account actions. The instance is retained across
 * configuration changes, and the action-mode flag and the activated, selected and target accounts
 * also go through the saved-instance Bundle.
 */
package com.onegravity.k10.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.k10.core.events.ViewReadyEvent;
import com.k10.core.events.RefreshLayoutEvent;
import com.common.lib.events.ActionModeEvent;
import com.mail.core.stats.AccountStats;
import com.draderix.core.search.SearchCriteria;
import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.k10.core.storage.StorageProviderRegistry;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.coreui.regular.ActivityProvider;
import com.onegravity.k10.coreui.regular.BaseListFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.setup.AccountSetupBasicsActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class AccountListFragment extends BaseListFragment implements AccountListAdapter.AccountListListener {

	private static final String CLASS_NAME = AccountListFragment.class.getCanonicalName();

	/**
	 * onFragmentResult tells the dialogs apart by these tags, so each value has to stay distinct.
	 */
	private static final String DLG_DELETE_TAG = CLASS_NAME + "_01";
	private static final String DLG_CLEAR_TAG = CLASS_NAME + "_02";
	private static final String DLG_RECREATE_TAG = CLASS_NAME + "_03";
	private static final String DLG_CLEAR_PENDING_TAG = CLASS_NAME + "_04";
	private static final String DLG_EMPTY_TRASH_TAG = CLASS_NAME + "_05";
	private static final String DLG_RELOAD_TAG = CLASS_NAME + "_06";

	/**
	 * onDestroy stores the adapter's show-disabled and show-hidden flags under these keys.
	 * loadAccounts reads them back only when it builds the very first adapter, and both default to
	 * false.
	 */
	private static final String PREF_COLLAPSE_ACCOUNTS = CLASS_NAME + "collapse_accounts";
	private static final String PREF_COLLAPSE_SPECIAL_ACCOUNTS = CLASS_NAME + "collapse_special_accounts";

	/**
	 * The inherited callbacks field is cast to this interface, so any object stored there must
	 * implement it or the cast throws ClassCastException. Clicks, selection, settings requests and
	 * activation changes reach the host through it.
	 */
	public interface AccountListCallbacks extends ActivityProvider {
		void onAccountItemClicked(AccountItem accountItem);

		void onAccountAction(String accountUuid, String folderUuid, SearchCriteria criteria);

		void onAccountSelected(Account2 account2);

		void onAccountSettings(Account2 account2);

		void onAccountChanged(Account2 account2);

		void onAccountActivated(Account2 account, boolean active);
	}

	/**
	 * Creates a new instance.
	 */
	public static AccountListFragment newInstance(ReadOnlyMessageReference ref, boolean pickAccount) {
		// This factory always sets forceHideSpecialAccounts to false. For fragments built here,
		// the overview header block is then left out only when the global hide setting is on or
		// there are no accounts.
		AccountListFragment listFragment = new AccountListFragment();
		Bundle args = new Bundle();
		args.putSerializable("config", ref);
		args.putBoolean("pickAccount", pickAccount);
		args.putBoolean("forceHideSpecialAccounts", false);
		listFragment.setArguments(args);
		return listFragment;
	}

	private transient Account2 currentAccount;
	private transient boolean pickAccount;
	private transient boolean forceHideSpecialAccounts;
	/**
	 * Set in onCreate, when onActivityChanged sees a different account, and after the add-account
	 * flow returns. refresh() consumes it and clears it after loading.
	 */
	private transient boolean reload;

	private Account2 activatedAccount;

	private Account2 selectedAccount;
	/**
	 * Set from selectedAccount just before a confirm dialog opens. onFragmentResult then still
	 * knows the target after onDestroyActionMode has set selectedAccount to null.
	 */
	private Account2 accountToOperateOn;

	/**
	 * Only actionModeActive goes into the Bundle. The ActionMode object does not, so after
	 * recreation the mode is requested again through an ActionModeEvent in onActivityCreated.
	 */
	private boolean actionModeActive;
	private transient ActionMode actionMode;

	/**
	 * Package-private so AccountItemsUpdater and AccountSizeChangedRunnable can reach it. It stays
	 * null until loadAccounts first runs while the fragment is ready.
	 */
	transient AccountListAdapter accountAdapter;

	private transient ViewGroup listContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Requires a "config" argument, which newInstance supplies. Without it ref is null and the
		// next line throws NullPointerException.
		ReadOnlyMessageReference ref = (ReadOnlyMessageReference) getArguments().getSerializable("config");
		currentAccount = ref.getAccount(true, true);
		pickAccount = arguments.getBoolean("pickAccount");
		forceHideSpecialAccounts = arguments.getBoolean("forceHideSpecialAccounts");
		reload = true;
		// Because the instance is retained, the adapter and other fields survive activity
		// recreation, which is why onActivityCreated reattaches an existing adapter instead of
		// building a new one.
		setRetainInstance(true);
		if (savedInstanceState != null) restoreFromInstanceState(savedInstanceState);
	}

	private void restoreFromInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			actionModeActive = savedInstanceState.getBoolean("mActionModeActive");
			activatedAccount = ActivityHelper.restoreAccount(savedInstanceState, "mAccountActivated");
			selectedAccount = ActivityHelper.restoreAccount(savedInstanceState, "mAccountSelected");
			accountToOperateOn = ActivityHelper.restoreAccount(savedInstanceState, "mAccount2OperateOn");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the framework attaches the returned view to the container
		// itself.
		listContainer = (ViewGroup) inflater.inflate(R.layout.generic_list, null, false);

		styleFab((FloatingActionButton)listContainer.findViewById(R.id.fab), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The compose button always uses the default account, not the account selected in
				// the list.
				Account2 account = Preferences.getInstance().getDefaultAccount();
				startCompose(account);
			}
		});

		return listContainer;
	}

	private transient boolean waitingForLayout;
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// update the account status once after the first layout pass
		waitingForLayout = true;
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (waitingForLayout) {
					updateAccountStatus();
					// Removing the listener and clearing the flag make this a one-shot; later
					// layout passes trigger nothing.
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					waitingForLayout = false;
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView listView = getListView();
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);
		listView.setLongClickable(true);
		listView.setFastScrollEnabled(true);
		listView.setScrollingCacheEnabled(false);
		listView.setSaveEnabled(true);
		listView.setItemsCanFocus(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);

		listView.setOnItemLongClickListener(new ItemLongClickListener());
		listView.setOnItemClickListener(new ItemClickListener());

		// The container posted here is the same one that setProgressVisible and postBusyEvent
		// later target with RefreshLayoutEvent.
		if (K10Application.isPullToRefresh()) {
			EventBus.getDefault().post(new ViewReadyEvent(listContainer));
		}

		// Restores action mode after recreation, reporting one selected item when events can be
		// shown and zero otherwise.
		if (actionModeActive) {
			int numSelected = canShowEvent() ? 1 : 0;
			EventBus.getDefault().post(new ActionModeEvent(getId(), numSelected, actionModeCallback));
		}

		// A retained adapter outlives the view. It is set back on the new ListView together with
		// this fragment as its listener, which onDestroyView had cleared.
		if (accountAdapter != null) {
			accountAdapter.setListener(this);
			setListAdapter(accountAdapter);
		}

		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, which unregisters both listeners in reverse order.
		startTracking(accountsChangedListener);
		startListening(accountListener);
	}

	@Override
	protected final void onActivityChanged(ReadOnlyMessageReference ref) {
		// Only a different non-null account forces a rebuild. A null account still replaces
		// currentAccount but leaves reload unchanged.
		Account2 account = ref.getAccount(true, true);
		if (account != null && !account.equals(currentAccount)) {
			reload = true;
		}
		currentAccount = account;
	}

	@Override
	protected final void refresh() {
		updateTitle();
		// Works on a local copy so the stale-entry scan can upgrade to a reload without touching
		// the field. If any listed account no longer resolves through Preferences.getAccount by
		// its UUID, for example because it was deleted elsewhere, all items are rebuilt.
		boolean reload = this.reload;
		if (!reload && accountAdapter != null) {
			for (AccountListItem item : accountAdapter.getAccounts()) {
				if (item.isAccount() && Preferences.getAccount(item.account.getUuid()) == null) {
					reload = true;
					break;
				}
			}
		}
		loadAccounts(reload);
		// Cleared only after loading, so a rebuild requested before this point is used up here; a
		// later request sets it again.
		this.reload = false;
		View fab = listContainer.findViewById(R.id.fab);
		if (fab != null) {
			// The compose button is hidden when hasExtraResult() is true and the fragment is not
			// the secondary one.
			boolean hideFab = hasExtraResult() && !isSecondary();
			fab.setVisibility(hideFab ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected final void onVisibilityChanged() {
		// Uses the fragment id as the key, the same id passed to checkMail, compactAccount,
		// emptyTrash, clearAccount and recreateAccount.
		AccountRefresher.cancel((long) getId());
	}

	@Override
	public void onStop() {
		super.onStop();

		stopListening(accountListener);
		stopTracking(accountsChangedListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The retained adapter must not keep calling this fragment while the view is gone.
		// onActivityCreated wires it up again.
		if (accountAdapter != null) {
			accountAdapter.clearListener();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Saves both visibility flags so that a later, newly created fragment builds its first
		// adapter with the same state. commit() writes synchronously.
		if (activity != null && accountAdapter != null) {
			SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
			editor.putBoolean(PREF_COLLAPSE_ACCOUNTS, accountAdapter.isShowDisabledAccounts());
			editor.putBoolean(PREF_COLLAPSE_SPECIAL_ACCOUNTS, accountAdapter.isShowHiddenAccounts());
			editor.commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones read in restoreFromInstanceState.
		outState.putBoolean("mActionModeActive", actionModeActive);

		ActivityHelper.saveAccount(outState, activatedAccount, "mAccountActivated");
		ActivityHelper.saveAccount(outState, selectedAccount, "mAccountSelected");
		ActivityHelper.saveAccount(outState, accountToOperateOn, "mAccount2OperateOn");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 comes from the add-account item in the options menu. Whatever the result
		// code, the accounts are marked changed and the next refresh rebuilds the list.
		case 1:
			Preferences.getInstance().setAccountsChanged(true);
			reload = true;
			break;
		}
	}

	/**
	 * Marks the given account as the activated one in the list.
	 */
	public final void activateAccount(Account2 account) {
		// Requires an existing adapter. When old and new items are the same account and the old
		// row already has the wanted active flag, nothing else changes. Otherwise the old row is
		// cleared and the new row gets active = hasExtraResult() && isPrimary(), so in other panes
		// the new row ends up inactive.
		currentAccount = account;
		AccountListItem oldItem = accountAdapter.findItem(activatedAccount);
		AccountListItem newItem = accountAdapter.findItem(currentAccount);
		boolean activate = hasExtraResult() && isPrimary();
		boolean unchanged = oldItem != null && newItem != null
				&& oldItem.account.equals(newItem.account) && oldItem.active == activate;
		if (!unchanged) {
			if (oldItem != null) {
				oldItem.active = false;
				updateItemView(oldItem);
			}
			if (newItem != null) {
				newItem.active = activate;
				updateItemView(newItem);
			}
			// activatedAccount moves only when a row actually changed; currentAccount was updated
			// above in every case.
			activatedAccount = currentAccount;
		}
	}

	public final void checkMail() {
		// Shows the busy state first. The listener's sync callbacks later post false.
		if (canShowEvent() && accountAdapter != null) {
			postStateEvent(true);
			AccountRefresher.checkMail(getId(), null, true, true, accountListener);
		}
	}

	/**
	 * Handles the confirmation of the dialogs shown by this fragment.
	 */
	public boolean onFragmentResult(Fragment fragment, boolean cancel) {
		// Returns false, leaving the result unhandled, when events cannot be shown, when the
		// dialog was cancelled or when the tag is unknown. Otherwise the dialog fragment is
		// removed by its tag before the action runs.
		if (!canShowEvent()) {
			return false;
		} else if (!cancel) {
			String tag = fragment.getTag();
			if (activity != null) {
				activity.removeFragment(tag);
			}
			// Deleting needs a live Activity as context. Without one nothing is deleted, but the
			// result still counts as handled.
			if (DLG_DELETE_TAG.equals(tag)) {
				Activity context = getActivity();
				if (context != null) {
					AccountRefresher.deleteAccount(context, accountToOperateOn, null);
				}
				return true;
			} else if (DLG_CLEAR_TAG.equals(tag)) {
				Account2 account = accountToOperateOn;
				showToastResource(R.string.clearing_account, Toast.LENGTH_SHORT, account.getDescription());
				// ClearAccountCallback does the follow-up clearing once the database-changed
				// callback arrives.
				AccountRefresher.clearAccount(getId(), account, new ClearAccountCallback(this));
				return true;
			} else if (DLG_RECREATE_TAG.equals(tag)) {
				Account2 account = accountToOperateOn;
				showToastResource(R.string.recreating_account, Toast.LENGTH_SHORT, account.getDescription());
				AccountRefresher.recreateAccount(getId(), account, new RecreateAccountCallback(this));
				return true;
			} else if (DLG_CLEAR_PENDING_TAG.equals(tag)) {
				Account2 account = accountToOperateOn;
				AccountRefresher.clearPendingMessages(account);
				return true;
			} else if (DLG_EMPTY_TRASH_TAG.equals(tag)) {
				showToastResource(R.string.empty_trash_all_toast, Toast.LENGTH_SHORT);
				Preferences prefs = Preferences.getInstance();
				// Empties the trash of every configured account, not just the selected one.
				for (Account2 account : prefs.getAccounts()) {
					AccountRefresher.emptyTrash(getId(), account);
				}
				return true;
			} else if (DLG_RELOAD_TAG.equals(tag)) {
				// DLG_RELOAD_TAG is the tag of the options dialog that runs MoveAccountAction. Its
				// confirmation rebuilds the items so the new order shows.
				loadAccounts(true);
				return true;
			}
		}

		return false;
	}

	//	####################
	//
	// - update title
	//
	//	####################

	/**
	 * Updates the title bar.
	 */
	private void updateTitle() {
		if (canShowEvent()) {
			// The subtitle comes from accountListener, whose ConfirmListener base supplies
			// getSubtitle.
			String title = getString(R.string.accounts_title);
			publishEvent(title, accountListener.getSubtitle(""));
		}
	}

	private void updateAccountRow(Account2 account) {
		// Silently ignored before the fragment is ready or the adapter exists.
		if (!isReady() || accountAdapter == null) return;
		updateItemView(accountAdapter.findItem(account));
	}

	private void updateItemView(final AccountListItem item) {
		// Runs on the UI thread and checks readiness again there, because the view may be gone by
		// the time the runnable executes.
		runOnUi(new Runnable() {
			@Override
			public void run() {

				if (!isReady() || accountAdapter == null || item == null) return;

				AccountItem accountItem = item.account;
				int accountIndex = accountAdapter.indexOf(accountItem);

				if (accountIndex != -1) {

					ListView listView = AccountListFragment.this.getListView();
					int headerCount = listView.getHeaderViewsCount();

					// Converts the adapter index into a visible child index. For example, index 7
					// with one header and first visible position 5 gives child 3. Rows outside the
					// visible range produce null and are skipped.
					View view = listView.getChildAt(accountIndex + headerCount - listView.getFirstVisiblePosition());
					if (view != null) {
						AccountListAdapter.ViewHolder viewHolder = (AccountListAdapter.ViewHolder) view.getTag();
						accountAdapter.updateRow(accountIndex, viewHolder, item);
					}

				}
			}
		});
	}

	/**
	 * The args fill the account_size_changed string in the order description, old size, new size,
	 * as AccountSizeChangedRunnable builds them.
	 */
	void showAccountSizeChanged(Object[] args) {
		showToastResource(R.string.account_size_changed, Toast.LENGTH_LONG, args);
	}

	//	####################
	//
	// menu handling
	//
	//	####################

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No options menu during action mode or account picking. Large screens get the compact
		// menu, and search is removed outside the primary fragment.
		if (!actionModeActive && canShowEvent() && !pickAccount) {
			menu = prepareMenu(menu);
			inflater.inflate(isLargeScreen() ? R.menu.account_list_fragment_compact : R.menu.account_list_fragment_full, menu);
			super.onCreateOptionsMenu(menu, inflater);

			// figure out, what menu stuff to display
			if (!isPrimary()) {
				menu.removeItem(R.id.search_account_list);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (!actionModeActive && canShowEvent()) {

			if (item.getItemId() == R.id.add_new_account) {
				if (activity != null) {
					Intent i = AccountSetupBasicsActivity.createIntent(activity, false);
					// Request code 1 makes onActivityResult force a reload when the setup flow
					// returns.
					startActivityForResult(i, 1);
				}
				return true;

			} else if (item.getItemId() == R.id.search_account_list) {
				if (activity != null) {
					activity.onSearchRequested();
				}
				return true;

			} else if (item.getItemId() == R.id.empty_trash_all) {
				// Emptying all trash folders needs confirmation; onFragmentResult runs it for
				// every account.
				ActivityHelper.showConfirmDialog(activity, DLG_EMPTY_TRASH_TAG,
						R.string.empty_trash_all_action, R.string.dialog_confirm_empty_trash_all);
				return true;

			} else if (item.getItemId() == R.id.compact_all) {
				showToastResource(R.string.compacting_all_accounts, Toast.LENGTH_SHORT);
				Preferences prefs = Preferences.getInstance();
				for (Account2 account : prefs.getAccounts()) {
					// Runs right away and passes no listener, unlike the single-account compact in
					// the action mode, which passes accountListener.
					AccountRefresher.compactAccount((long) getId(), account, (ConfirmListener) null);
				}
				return true;
			}

		}

		return super.onOptionsItemSelected(item);
	}

	//	####################
	//
	// list item click handling
	//
	//	####################

	private final class ItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
			ListView listView = AccountListFragment.this.getListView();
			AccountListItem item = (AccountListItem) listView.getItemAtPosition(position);
			if (!pickAccount) {
				// only select accounts, no other items in the list
				boolean isAccount = item.isAccount();
				if (isAccount) {
					AccountListAdapter.ViewHolder viewHolder = (AccountListAdapter.ViewHolder) view.getTag();
					if (!viewHolder.selectBox.isChecked()) {
						viewHolder.selectBox.toggle();
					}
				}
			}
			return true;
		}

	}

	private final class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = getListView();
			AccountListItem item = (AccountListItem) listView.getItemAtPosition(position);
			AccountItem accountItem = item.account;

			AccountListCallbacks callbacks = getCallbacks();
			if (!actionModeActive && callbacks != null) {
				callbacks.onAccountItemClicked(accountItem);

			} else if (accountItem != null) {
				if (accountItem.isAccount() && !item.selected) {
					Account2 account = (Account2) accountItem;
					// selected flips from false to true, so onAccountChecked receives
					// isChecked=false and isChecked2=true.
					item.selected = !item.selected;
					updateAccountRow(account);
					onAccountChecked(account, !item.selected, item.selected);
				}
			}
		}
	}

	@Override
	public final void onAccountChecked(Account2 account, boolean isChecked, boolean isChecked2) {
		selectedAccount = isChecked2 ? account : null;

		//#### first case: check/uncheck an account with an empty action mode

		if (isChecked != isChecked2) {
			updateAccountRow(account);
		}

		//#### second case: select another account when one account is already selected
		// --> deselect the first one then, only a single selection for now

		if (isChecked2 && actionModeActive && accountAdapter != null) {
			// Keeps one selection: checking account B while A is selected in action mode unchecks
			// A, refreshes the menu and returns early. The selection count stays at one, so no new
			// ActionModeEvent is posted.
			boolean changed = false;
			for (AccountListItem item : accountAdapter.getSelectedItems()) {
				if (item.isAccount() && !item.account.getUuid().equals(account.getUuid())) {
					item.selected = false;
					updateItemView(item);
					changed = true;
				}
			}
			if (actionMode != null) actionMode.invalidate();
			if (changed) return;
		}

		//#### third case: just check/uncheck another account to complete the second case above

		if (isChecked != isChecked2) {
			// Reports one selected item when the account became checked and zero when it became
			// unchecked.
			int numSelected = !isChecked2 ? 0 : 1;
			EventBus.getDefault().post(new ActionModeEvent(getId(), numSelected, actionModeCallback));
		}
	}

	@Override
	public final void onFolderClicked(String accountUuid, String folderUuid, SearchCriteria criteria) {
		// Casts the inherited field directly; a null host just drops the folder click.
		AccountListCallbacks listener = (AccountListCallbacks) callbacks;
		if (listener != null) {
			listener.onAccountAction(accountUuid, folderUuid, criteria);
		}
	}

	@Override
	public final void onAccountClicked(Account2 account) {
		// A click on the account itself is reported to the host as onAccountChanged.
		AccountListCallbacks listener = (AccountListCallbacks) callbacks;
		if (listener != null) {
			listener.onAccountChanged(account);
		}
	}

	//	####################
	//
	// action mode handling
	//
	//	####################

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// False right after creation. The first onPrepareActionMode only sets it and keeps the
		// menu built in onCreateActionMode. Later prepares, triggered by invalidate(), clear and
		// rebuild the menu so it matches the current selectedAccount.
		private boolean prepared;

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Hides the pull-to-refresh indicator and shows selection chips while the mode is
			// open.
			if (canShowEvent()) {
				setProgressVisible(false);
				prepared = false;
				if (accountAdapter != null) {
					accountAdapter.setShowChips(true, getListView());
				}
				return populateMenu(mode, menu);
			}
			return false;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			if (canShowEvent()) {
				if (prepared) {
					menu.clear();
					return populateMenu(mode, menu);
				}
				prepared = true;
				return false;
			}
			return false;
		}

		private boolean populateMenu(ActionMode mode, Menu menu) {
			if (canShowEvent()) {
				// Stores the mode so loadAccounts and onAccountChecked can invalidate it and
				// startActionMode() can return it.
				actionMode = mode;
				actionModeActive = mode != null;
				mode.getMenuInflater().inflate(R.menu.account_list_fragment_actionmode_single, menu);

				// Without a selected account all items keep their menu defaults. Search accounts
				// hide compact and empty trash. Move up is disabled for the account the adapter
				// reports as primary, and move down for the one it reports as the default account.
				if (selectedAccount != null && accountAdapter != null) {
					boolean isRealAccount = !selectedAccount.isSearchAccount();
					menu.findItem(R.id.compact).setVisible(isRealAccount);
					menu.findItem(R.id.empty_trash).setVisible(isRealAccount);
					menu.findItem(R.id.move_up).setEnabled(!accountAdapter.isPrimary(selectedAccount));
					menu.findItem(R.id.move_down).setEnabled(!accountAdapter.isDefaultAccount(selectedAccount));
				}

				return true;
			}
			return false;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Nothing happens without a selected account, since every action below targets it.
			if (!canShowEvent() || selectedAccount == null) return false;

			if (item.getItemId() == R.id.delete_account) {
				// Actions that need confirmation copy selectedAccount into accountToOperateOn,
				// because ending the action mode nulls selectedAccount before the dialog result
				// arrives.
				accountToOperateOn = selectedAccount;
				ActivityHelper.showConfirmDialog(activity, DLG_DELETE_TAG,
						R.string.account_delete_dlg_title,
						R.string.account_delete_dlg_instructions_fmt, selectedAccount.getDescription());
				return true;
			} else if (item.getItemId() == R.id.move_up) {
				if (activity != null) {
					// The move runs as a task inside an options dialog. Its DLG_RELOAD_TAG result
					// makes onFragmentResult rebuild the list.
					activity.showOptionsDialog(DLG_RELOAD_TAG, new MoveAccountAction(AccountListFragment.this, true, selectedAccount));
				}
				return true;
			} else if (item.getItemId() == R.id.move_down) {
				if (activity != null) {
					activity.showOptionsDialog(DLG_RELOAD_TAG, new MoveAccountAction(AccountListFragment.this, false, selectedAccount));
				}
				return true;
			} else if (item.getItemId() == R.id.compact) {
				showToastResource(R.string.compacting_account, Toast.LENGTH_SHORT, selectedAccount.getDescription());
				// Passes accountListener, whose onDatabaseChanged reports size changes through
				// AccountSizeChangedRunnable.
				AccountRefresher.compactAccount(getId(), selectedAccount, accountListener);
				return true;
			} else if (item.getItemId() == R.id.empty_trash) {
				showToastResource(R.string.empty_trash_toast, Toast.LENGTH_SHORT);
				AccountRefresher.emptyTrash(getId(), selectedAccount);
				return true;
			} else if (item.getItemId() == R.id.clear) {
				accountToOperateOn = selectedAccount;
				ActivityHelper.showConfirmDialog(activity, DLG_CLEAR_TAG,
						R.string.account_clear_dlg_title,
						R.string.account_clear_dlg_instructions_fmt, selectedAccount.getDescription());
				return false;
			} else if (item.getItemId() == R.id.recreate) {
				accountToOperateOn = selectedAccount;
				ActivityHelper.showConfirmDialog(activity, DLG_RECREATE_TAG,
						R.string.account_recreate_dlg_title,
						R.string.account_recreate_dlg_instructions_fmt, selectedAccount.getDescription());
				return false;
			} else if (item.getItemId() == R.id.clear_pending) {
				accountToOperateOn = selectedAccount;
				ActivityHelper.showConfirmDialog(activity, DLG_CLEAR_PENDING_TAG,
						R.string.account_clear_pending_dlg_title,
						R.string.account_clear_pending_dlg_instructions_fmt, selectedAccount.getDescription());
				return false;
			} else if (item.getItemId() == R.id.action_item_settings) {
				AccountListCallbacks callbacks = getCallbacks();
				if (callbacks != null) {
					callbacks.onAccountSettings(selectedAccount);
				}
				return true;
			} else
				return false;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Selection and chips are reset only when an adapter exists. The mode reference, the
			// flag and the progress indicator are restored on every exit.
			if (accountAdapter != null) {
				selectedAccount = null;
				accountAdapter.clearSelection();
				accountAdapter.setShowChips(false, getListView());
			}
			actionMode = null;
			actionModeActive = false;
			setProgressVisible(true);
		}

		private void setProgressVisible(boolean visible) {
			// Posted with false while the action mode opens and with true when it ends. Nothing is
			// posted when pull-to-refresh is off.
			if (K10Application.isPullToRefresh()) {
				EventBus.getDefault().post(new RefreshLayoutEvent(listContainer, visible));
			}
		}

	};

	//	####################
	//
	// data loading
	//
	//	####################

	private void loadAccounts(boolean forceReload) {
		AccountListCallbacks callbacks = (AccountListCallbacks) this.callbacks;

		// When the fragment is not ready, the else branch only re-announces an open action mode
		// with zero selected items.
		if (isReady()) {
			// Items are rebuilt on a forced reload or when no adapter exists yet; otherwise the
			// adapter's current list is reused.
			boolean refresh = forceReload || accountAdapter == null;

			List<AccountListItem> items;
			if (refresh) {
				items = new Vector<>();
				List<Account2> accounts = Preferences.getInstance().getAccounts();
				// With at least one account and special accounts not hidden, the list starts with
				// a section, the overview account, the unified account and a second section, so
				// real accounts begin at index 4. With zero accounts the list stays empty.
				if (!accounts.isEmpty() && !forceHideSpecialAccounts && !K10Application.isHideSpecialAccounts()) {
					items.add(new AccountListItem(getString(R.string.messages_account_overview), true));
					AccountManager2 overviewAccount = AccountManager2.getOverviewAccount();
					items.add(new AccountListItem(overviewAccount, false, false, false, false));
					AccountManager2 unifiedAccount = AccountManager2.getInstance();
					items.add(new AccountListItem(unifiedAccount, false, false, false, false));
					items.add(new AccountListItem(getString(R.string.accounts_account_overview), false));
				}
				int accountsCount = accounts.size();
				for (int i=0; i<accountsCount; i++) {
					Account2 account = accounts.get(i);
					// Passes whether the account equals activatedAccount and selectedAccount, then
					// whether it is first and last. With 3 accounts, i=0 gets (true, false) and
					// i=2 gets (false, true); a single account gets true for both.
					items.add(new AccountListItem(account,
							account.equals(activatedAccount),
							account.equals(selectedAccount),
							i == 0, i == accountsCount-1));
				}
			} else {
				// re-use the existing data
				items = accountAdapter.getAccounts();
			}

			// Same condition as the rebuild above. Visibility flags carry over from the old
			// adapter, or on the very first build come from the preferences written in onDestroy.
			if (accountAdapter == null || forceReload) {
				boolean showDisabledAccounts = false;
				boolean showSpecialAccounts = false;
				if (accountAdapter != null) {
					showDisabledAccounts = accountAdapter.isShowDisabledAccounts();
					showSpecialAccounts = accountAdapter.isShowHiddenAccounts();
				} else if (activity != null) {
					SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
					showDisabledAccounts = preferences.getBoolean(PREF_COLLAPSE_ACCOUNTS, false);
					showSpecialAccounts = preferences.getBoolean(PREF_COLLAPSE_SPECIAL_ACCOUNTS, false);
				}
				// The adapter gets !hasExtraResult() at construction, and setShowAccountNames
				// below applies the same value on every ready load.
				accountAdapter = new AccountListAdapter(activity, items, pickAccount, !hasExtraResult(),
						showDisabledAccounts, showSpecialAccounts);
				accountAdapter.setListener(this);
				setListAdapter(accountAdapter);
			}

			if (callbacks != null) {
				// Falls back to the default account when no current account is known.
				callbacks.onAccountSelected(currentAccount != null ? currentAccount : Preferences.getInstance().getDefaultAccount());
			}

			// Deferred until the first layout pass; the global layout listener in onViewCreated
			// makes that first call.
			if (!waitingForLayout) {
				updateAccountStatus();
			}

			// Re-syncs an open action mode with the new items: the menu is rebuilt, the chips
			// follow canShowEvent() and an ActionModeEvent reports one or zero selected items.
			if (actionModeActive) {
				if (actionMode != null) actionMode.invalidate();
				accountAdapter.setShowChips(canShowEvent(), getListView());
				EventBus.getDefault().post(new ActionModeEvent(getId(), canShowEvent() ? 1 : 0, actionModeCallback));
			}

			accountAdapter.setShowAccountNames(!hasExtraResult(), getListView());
		} else {
			if (actionModeActive) {
				EventBus.getDefault().post(new ActionModeEvent(getId(), 0, actionModeCallback));
			}
		}
	}

	//	####################
	//
	// - update account status and column data
	//
	//	####################

	private void updateAccountStatus() {
		// Collects every non-section item, including the overview and unified accounts when they
		// are listed. accountListener receives the results, and its onStatsReady and
		// onAllStatsReady pass them to AccountItemsUpdater.
		if (accountAdapter != null && canShowEvent()) {
			final List<AccountItem> accounts = new Vector<>();
			for (AccountListItem item : accountAdapter.getAccounts()) {
				if (!item.isSection()) accounts.add(item.account);
			}
			AccountRefresher.refreshAccountList(accounts, true, accountListener);
		}
	}

	/**
	 * One shared receiver for mail checks, stats refreshes and compaction requests. Most callbacks
	 * first run the ConfirmListener base behaviour and then return early when the fragment is not
	 * ready.
	 */
	transient final AccountListener accountListener = new AccountListener();
	final class AccountListener extends ConfirmListener {

		@Override
		public void onSyncStarted(Account2 account) {
			super.onSyncStarted(account);
			if (!isReady()) return;
			// Busy state is posted true when work starts and false when it finishes or fails.
			postStateEvent(true);
		}

		@Override
		public void onSyncFailed(Account2 account, String reason) {
			super.onSyncFailed(account, reason);
			if (!isReady()) return;
			postStateEvent(false);
			// After a sync ends, the pull-to-refresh container gets RefreshLayoutEvent with
			// visible=true.
			postBusyEvent();
		}

		@Override
		public void onSyncFinished(Account2 account) {
			super.onSyncFinished(account);
			if (!isReady()) return;
			postStateEvent(false);
			postBusyEvent();
		}

		private void postBusyEvent() {
			if (K10Application.isPullToRefresh()) {
				EventBus.getDefault().post(new RefreshLayoutEvent(listContainer, true));
			}
		}

		@Override
		public void synchronizeMailboxStarted(Account2 account, String reason) {
			super.synchronizeMailboxStarted(account, reason);
			if (!isReady()) return;
			postStateEvent(true);
		}

		@Override
		public void synchronizeMailboxFinished(Account2 account, String folder, int unreadMessageCount, int flaggedMessageCount) {
			super.synchronizeMailboxFinished(account, folder, unreadMessageCount, flaggedMessageCount);
			if (!isReady()) return;
			// Refreshes only the synced account's stats before clearing the busy state.
			AccountRefresher.refreshAccount(account, true, this);
			postStateEvent(false);
		}

		@Override
		public void synchronizeMailboxFailed(Account2 account, String reason, String folderName) {
			super.synchronizeMailboxFailed(account, reason, folderName);
			if (!isReady()) return;
			postStateEvent(false);
		}

		@Override
		public void onStatusChanged() {
			if (canShowEvent()) {
				// Rebuilds the title so the subtitle from the listener reflects the new status.
				updateTitle();
			}
		}

		@Override
		public void onMessageCountChanged(Account2 account, String folder, int unreadMessageCount) {
			super.onMessageCountChanged(account, folder, unreadMessageCount);
			if (!isReady()) return;

			// Refreshes the changed account together with the overview and unified accounts in one
			// request, even when those two are not shown in the list.
			List<AccountItem> items = new ArrayList<>();
			items.add(account);
			items.add(AccountManager2.getOverviewAccount());
			items.add(AccountManager2.getInstance());
			AccountRefresher.refreshAccountList(items, true, this);
		}

		@Override
		public void onStatsReady(AccountItem item, AccountStats model, boolean isViewable) {
			// Wraps the single result as one-element lists. The visibility check happens later in
			// AccountItemsUpdater, not here.
			runOnUi(new AccountItemsUpdater(AccountListFragment.this, Collections.singletonList(item), Collections.singletonList(model)));
		}

		@Override
		public void onAllStatsReady(List<? extends AccountItem> items, List<AccountStats> stats) {
			runOnUi(new AccountItemsUpdater(AccountListFragment.this, items, stats));
			K10Application.accountStatsUpdated();
		}

		@Override
		public void onDatabaseChanged(Account2 account, long oldSize, long newSize) {
			super.onDatabaseChanged(account, oldSize, newSize);
			if (!isReady()) return;
			// Arguments go in the constructor's order, new size before old size.
			runOnUi(new AccountSizeChangedRunnable(AccountListFragment.this, newSize, oldSize, account));
		}

		@Override
		public void onAccountActivated(Account2 account, boolean active) {
			// Deactivation forces a full rebuild; activation is only forwarded to the host.
			if (!active) {
				loadAccounts(true);
			}
			AccountListCallbacks callbacks = getCallbacks();
			if (callbacks != null) {
				callbacks.onAccountActivated(account, active);
			}
		}

	}

	private StorageProviderRegistry.Listener accountsChangedListener = new StorageProviderRegistry.Listener() {
		@Override
		public void onStorageAdded(String providerId) {
			// Any storage provider added or removed rebuilds the list from scratch.
			loadAccounts(true);
		}
		@Override
		public void onStorageRemoved(String providerId) {
			loadAccounts(true);
		}
	};

	//	####################
	//
	// helper
	//
	//	####################

	protected final AccountListCallbacks getCallbacks() {
		// Returns null when no host is set; callers check for that.
		return (AccountListCallbacks) callbacks;
	}

	@Override
	protected final ActionMode startActionMode() {
		// Starts nothing; it returns the mode stored by populateMenu, which is null after
		// onDestroyActionMode.
		return actionMode;
	}

}
