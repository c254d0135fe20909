/*
 * Shows one account's folders in a list and lets the user open a folder, pick a single folder for
 * actions, change which folder classes are shown and run account-wide actions. reloadFolders asks
 * AccountRefresher for an asynchronous folder listing. The results come back to the shared
 * listener2, which filters the folders by display mode, reuses or builds FolderItem rows, sorts
 * them and hands them to folderAdapter on the UI thread. The config reference supplies the account
 * and folder name for nearly every step. folderAdapter, mFolderSelected, mActionModeActive and
 * folderOrder are shared between the menu handlers, the action-mode callback and the listener.
 */
package com.onegravity.k10.activity.folder;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.common.lib.events.ActionModeEvent;
import com.k10.core.events.ViewReadyEvent;
import com.k10.core.events.RefreshLayoutEvent;
import com.mail.core.local.LocalFolder;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.draderix.core.search.SearchCriteria;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.task.Task;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.coreui.regular.ActivityProvider;
import com.onegravity.k10.coreui.regular.BaseListFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.SettingsActivity;
import com.onegravity.k10.service.MailService;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FolderListFragment extends BaseListFragment implements KeyEvent.Callback, FolderListAdapter.FolderListListener {

    private static final String CLASS_TAG = FolderListFragment.class.getCanonicalName();
    /**
     * Tags for the two confirmation dialogs, built from the canonical class name; onDialogResult
     * compares a finished dialog's tag against them to decide which action to run.
     */
    private static final String CLEAR_FOLDER_DIALOG_TAG = CLASS_TAG + "_01";
    private static final String EMPTY_TRASH_DIALOG_TAG = CLASS_TAG + "_05";

    /**
     * Current message reference; every account lookup goes through getAccount(true, true) on it.
     * It is replaced by updateActivatedFolder, updateConfig and onActivityChanged, and it comes
     * from the arguments in onCreate.
     */
    private transient ReadOnlyMessageReference config;

    // folder adapter
    private transient FolderListAdapter folderAdapter;

    /**
     * Name of the folder last marked active by updateActivatedFolder; it is compared there on the
     * next call and kept across instance-state saves.
     */
    private String mFolderActivated;

    /**
     * The single folder checked in action mode, or null when nothing is checked; the action-mode
     * items and the clear-folder dialog read its name.
     */
    private FolderItem mFolderSelected;

    /**
     * True from inflateActionMenu until onDestroyActionMode. While true, options-menu handling is
     * skipped and a short click checks a row instead of opening it.
     */
    private boolean mActionModeActive;
    private transient ActionMode mActionMode;

    /**
     * Set by requestSynchronize and consumed once in listFoldersFinished, which then starts a mail
     * check if the listing reported a refresh result.
     */
    private boolean mSynchronizeMailboxUponUpdate;

    private transient ViewGroup rootView;

    /**
     * Stores the reference under the "config" key, which onCreate reads back, so the reference
     * must be Serializable.
     */
    public static FolderListFragment newInstance(final ReadOnlyMessageReference config) {
        FolderListFragment listFragment = new FolderListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("config", config);
        listFragment.setArguments(arguments);
        return listFragment;
    }

    /**
     * Moves the active highlight from the previously activated folder to the one named by the new
     * config. The highlight is shown only when hasExtraResult() and isPrimary() are both true. If
     * the old and new names resolve to the same item and its active flag already matches, nothing
     * is redrawn.
     */
    public final void updateActivatedFolder(final ReadOnlyMessageReference config) {
        this.config = config;
        if (isReady()) {
            // don't reselect an already selected folder
            String newFolder = this.config.getFolderName(true, true);
            FolderItem oldItem = folderAdapter.findFolder(mFolderActivated);
            FolderItem item = folderAdapter.findFolder(newFolder);
            boolean active = hasExtraResult() && isPrimary();
            // Example: when moving from Inbox to Sent, the two items differ, so Inbox is set
            // inactive and Sent takes the computed active flag, and both rows are refreshed.
            if (!(oldItem != null && item != null && oldItem.equals(item) && oldItem.active == active)) {
                this.config.getAccount(true, true);
                if (oldItem != null) {
                    oldItem.active = false;
                    refreshFolder(oldItem);
                }
                if (item != null) {
                    item.active = active;
                    refreshFolder(item);
                }
                // Recorded even when the new name has no row yet, so the next call compares
                // against this name.
                mFolderActivated = newFolder;
            }
        }
    }

    /**
     * Swaps the reference and rebuilds the whole list, unlike updateActivatedFolder, which only
     * touches two rows.
     */
    public final void updateConfig(final ReadOnlyMessageReference config) {
        this.config = config;
        reloadFolders();
    }

    @Override
    protected final void onActivityChanged(final ReadOnlyMessageReference config) {
        this.config = config;
    }

    /**
     * The flag is set only when a reload can actually run; otherwise no later sync is triggered.
     */
    public final void requestSynchronize() {
        if (canShowEvent() && folderAdapter != null) {
            mSynchronizeMailboxUponUpdate = true;
            reloadFolders();
        }
    }

    /**
     * Returns true only for a non-cancelled dialog carrying one of this fragment's two tags. The
     * dialog fragment is removed from the activity first. The clear action uses mFolderSelected,
     * so a folder must still be selected when the dialog completes.
     */
    public final boolean onDialogResult(Fragment fragment, boolean cancelled) {
        if (canShowEvent() && !cancelled) {
            String tag = fragment.getTag();
            if (activity != null) {
                activity.removeFragment(tag);
            }
            if (CLEAR_FOLDER_DIALOG_TAG.equals(tag)) {
                Account2 account2 = config.getAccount(true, true);
                clearLocalFolder(account2, mFolderSelected.name);
                return true;

            } else if (EMPTY_TRASH_DIALOG_TAG.equals(tag)) {
                Account2 account2 = config.getAccount(true, true);
                // The toast is shown before the work starts; emptying runs through
                // AccountRefresher keyed by this fragment's id.
                showToastResource(R.string.empty_trash_toast, 0);
                AccountRefresher.emptyTrash(getId(), account2);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The reference is always read from the arguments. setRetainInstance keeps this object
        // across configuration changes, so the transient fields such as folderAdapter survive
        // rotation.
        config = (ReadOnlyMessageReference) getArguments().getSerializable("config");
        setRetainInstance(true);

        // On a fresh start the flags keep their defaults: false for the booleans and null for the
        // names.
        if (savedInstanceState == null) {
            return;
        }
        if (savedInstanceState != null) {
            mActionModeActive = savedInstanceState.getBoolean("mActionModeActive");
            mSynchronizeMailboxUponUpdate = savedInstanceState.getBoolean("mSynchronizeMailboxUponUpdate");
            mFolderActivated = savedInstanceState.getString("mFolderActivated");
            mFolderSelected = (FolderItem) savedInstanceState.getSerializable("mFolderSelected");
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent. The floating button composes with the config's account, or
        // with the default account from Preferences when config is null.
        rootView = (ViewGroup) inflater.inflate(R.layout.generic_list, null);
        FloatingActionButton actionButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        styleFab(actionButton, new View.OnClickListener() {
            @Override
            public final void onClick(final View pView) {
                Account2 account = config != null ? config.getAccount(true, true) : Preferences.getInstance().getDefaultAccount();
                startCompose(account);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);
        listView.setLongClickable(true);
        listView.setFastScrollEnabled(true);
        listView.setScrollingCacheEnabled(false);
        listView.setSaveEnabled(true);
        listView.setItemsCanFocus(false);
        listView.setCacheColorHint(0);

        // long-click checks the folder's checkbox
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(final AdapterView<?> adapterView, final View pView, final int pPos, final long pL) {
                FolderListAdapter.ViewHolder holder = (FolderListAdapter.ViewHolder) pView.getTag();
                if (!holder.checkBox.isChecked()) {
                    holder.checkBox.toggle();
                }
                return true;
            }
        });

        // short-click opens the folder
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> adapterView, final View pView, final int pPos, final long pL) {
                // Outside action mode the click is passed to the host as the folder to open.
                // Inside action mode it checks an unchecked row, and clicking an already checked
                // row does nothing.
                FolderItem folderItem = (FolderItem) getListView().getItemAtPosition(pPos);
                if (!mActionModeActive) {
                    FolderListCallbacks callbacks = getCallbacks();
                    if (callbacks != null) {
                        callbacks.onFolderClicked(folderItem.name);
                    }
                } else if (!folderItem.checked) {
                    folderItem.checked = true;
                    config.getAccount(true, true);
                    refreshFolder(folderItem);
                    // Passes was=false and checked=true, so onCheckChanged refreshes the row and
                    // unchecks any other checked folder.
                    onCheckChanged(folderItem, !folderItem.checked, folderItem.checked);
                }
            }
        });

        // The ViewReadyEvent carrying rootView is posted only when pull-to-refresh is enabled.
        if (K10Application.isPullToRefresh()) {
            EventBus.getDefault().post(new ViewReadyEvent(rootView));
        }

        // A retained adapter from before a configuration change is attached to the new list view.
        // Its listener is set again because onDestroyView cleared it.
        if (folderAdapter != null) {
            folderAdapter.setListener(this);
            setListAdapter(folderAdapter);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // listener2 receives AccountRefresher callbacks only between onStart and onStop.
        startListening(listener2);
    }

    @Override
    protected final void refresh() {
        updateEmptyText();
        reloadFolders();
        View fab = rootView.findViewById(R.id.fab);
        if (fab != null) {
            boolean showFab = !hasExtraResult() || isSecondary();
            fab.setVisibility(showFab ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected final void onVisibilityChanged() {
        // Cancels AccountRefresher work keyed by this fragment's id whenever visibility changes.
        AccountRefresher.cancel((long) getId());
    }

    @Override
    public void onStop() {
        super.onStop();
        stopListening(listener2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained adapter outlives the view, so its listener is cleared to stop callbacks
        // into a destroyed view.
        if (folderAdapter != null) {
            folderAdapter.clearListener();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mActionModeActive", mActionModeActive);
        outState.putBoolean("mSynchronizeMailboxUponUpdate", mSynchronizeMailboxUponUpdate);
        if (mFolderActivated != null) {
            outState.putString("mFolderActivated", mFolderActivated);
        }
        if (mFolderSelected != null) {
            outState.putSerializable("mFolderSelected", mFolderSelected);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (canShowEvent()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_1:
                    setDisplayClass(Account2.FolderMode.FIRST_CLASS);
                    return true;
                case KeyEvent.KEYCODE_2:
                    setDisplayClass(Account2.FolderMode.FIRST_AND_SECOND_CLASS);
                    return true;
                case KeyEvent.KEYCODE_3:
                    setDisplayClass(Account2.FolderMode.NOT_SECOND_CLASS);
                    return true;
                case KeyEvent.KEYCODE_4:
                    setDisplayClass(Account2.FolderMode.ALL);
                    return true;
                case KeyEvent.KEYCODE_H:
                    showToastResource(R.string.folder_list_help_key, 1);
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        // No items are added during action mode or when canShowEvent() is false. Large screens
        // inflate the compact menu, and the search item is removed unless this is the primary
        // pane.
        if (!mActionModeActive && canShowEvent()) {
            menu = prepareMenu(menu);
            inflater.inflate(isLargeScreen() ? R.menu.folder_list_fragment_compact : R.menu.folder_list_fragment_full, menu);
            if (!isPrimary()) {
                menu.removeItem(R.id.search_folder_list);
            }
            updateOptionsMenu(menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!mActionModeActive && canShowEvent()) {
            menu = prepareMenu(menu);
            updateOptionsMenu(menu);
            super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Failures while marking the display items are swallowed, so the visibility of the trash and
     * compact items is still set. Those two items are hidden only when hasExtraResult() and
     * isSecondary() are both true.
     */
    private void updateOptionsMenu(final Menu menu) {
        try {
            updateDisplayItem(menu, R.id.display_1st_class, Account2.FolderMode.FIRST_CLASS);
            updateDisplayItem(menu, R.id.display_1st_and_2nd_class, Account2.FolderMode.FIRST_AND_SECOND_CLASS);
            updateDisplayItem(menu, R.id.display_not_second_class, Account2.FolderMode.NOT_SECOND_CLASS);
            updateDisplayItem(menu, R.id.display_all, Account2.FolderMode.ALL);

        } catch (Exception e) {
            // ignored
        }
        // hide these menu items when working in the secondary area
        boolean visible = !hasExtraResult() || !isSecondary();

        MenuItem emptyTrash = menu.findItem(R.id.empty_trash);
        if (emptyTrash != null) {
            emptyTrash.setVisible(visible);
        }

        MenuItem compact = menu.findItem(R.id.compact);
        if (compact != null) {
            compact.setVisible(visible);
        }
    }

    /**
     * Only the item matching the account's current mode is checkable, checked and disabled; the
     * rest stay enabled and unchecked. Example: in ALL mode, display_all is checked and greyed
     * out, and the three others can be chosen.
     */
    private void updateDisplayItem(final Menu menu, final int itemId, final Account2.FolderMode displayMode) {
        Account2.FolderMode aDisplayMode = config.getAccount(true, true).getFolderDisplayMode();
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            boolean ison = aDisplayMode == displayMode;
            item.setCheckable(ison);
            item.setChecked(ison);
            item.setEnabled(!ison);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (!mActionModeActive && canShowEvent()) {
            if (item.getItemId() == R.id.send_messages_folder_list) {
                Account2 aAccount = config.getAccount(true, true);
                // Started always posts the busy state. Completed and failed react only for the
                // account that was sent, and a failure clears the busy state and shows the toast
                // only when show is true.
                AccountRefresher.sendPendingMessages(getId(), aAccount, new ConfirmListener() {
                    @Override
                    public final void sendPendingMessagesStarted(final Account2 pAccount) {
                        super.sendPendingMessagesStarted(pAccount);
                        postStateEvent(true);
                    }

                    @Override
                    public final void sendPendingMessagesCompleted(final Account2 pAccount) {
                        super.sendPendingMessagesCompleted(pAccount);
                        if (pAccount.equals(aAccount)) {
                            postStateEvent(false);
                        }
                    }

                    @Override
                    public final void sendPendingMessagesFailed(final Account2 pAccount, Exception pException, boolean show) {
                        super.sendPendingMessagesFailed(pAccount, pException, show);
                        if (pAccount.equals(aAccount)) {
                            if (show) {
                                postStateEvent(false);
                                showToastResource(R.string.no_messages_2_send, 0);
                            }
                        }
                    }
                }, true);
                return true;

            } else if (item.getItemId() == R.id.search_folder_list) {
                if (activity != null) {
                    activity.onSearchRequested();
                }
                return true;

            } else if (item.getItemId() == R.id.empty_trash) {
                // Emptying the trash does not happen here; it runs from onDialogResult once the
                // dialog tagged EMPTY_TRASH_DIALOG_TAG is confirmed.
                ActivityHelper.showConfirmDialog(activity, EMPTY_TRASH_DIALOG_TAG, R.string.empty_trash_action,
                        R.string.dialog_confirm_empty_trash);
                return true;

            } else if (item.getItemId() == R.id.compact) {
                Account2 aAccount = config.getAccount(true, true);
                showToastResource(R.string.compacting_account, 0, config.getAccount(true, true).getName());
                // Compaction starts with a null listener, so no completion callback reaches this
                // fragment.
                AccountRefresher.compactAccount((long) getId(), aAccount, (ConfirmListener) null);
                return true;

            } else if (item.getItemId() == R.id.display_1st_class) {
                setDisplayClass(Account2.FolderMode.FIRST_CLASS);
                return true;

            } else if (item.getItemId() == R.id.display_1st_and_2nd_class) {
                setDisplayClass(Account2.FolderMode.FIRST_AND_SECOND_CLASS);
                return true;

            } else if (item.getItemId() == R.id.display_not_second_class) {
                setDisplayClass(Account2.FolderMode.NOT_SECOND_CLASS);
                return true;

            } else if (item.getItemId() == R.id.display_all) {
                setDisplayClass(Account2.FolderMode.ALL);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    // ======================================================================
    // FolderItem selection (Action Mode)

    @Override
    public final void onCheckChanged(final FolderItem folderItem, final boolean was, final boolean checked) {
        config.getAccount(true, true);
        mFolderSelected = checked ? folderItem : null;

        if (was != checked) {
            refreshFolder(folderItem);
        }
        if (checked && mActionModeActive && folderAdapter != null) {
            // make sure to deselect all other folders and update the list
            boolean changed = false;
            List<FolderItem> checkedFolders = folderAdapter.getCheckedFolders();
            for (FolderItem fi : checkedFolders) {
                if (!fi.equals(folderItem)) {
                    fi.checked = false;
                    refreshFolder(fi);
                    changed = true;
                }
            }
            if (changed) {
                return;
            }
        }

        if (was != checked) {
            EventBus.getDefault().post(new ActionModeEvent(getId(), checked ? 1 : 0, mActionModeCallback));
        }
    }

    @Override
    public final void showConfirmation(final String text, String id, SearchCriteria criteria) {
        FolderListCallbacks callbacks = (FolderListCallbacks) this.callbacks;
        if (callbacks != null) {
            callbacks.onAccountAction(text, id, criteria);
        }
    }

    /**
     * Logs and returns when the account or folder name is null or the account is unavailable.
     * Otherwise it opens the local folder for appending and deletes all its messages. Any
     * exception is logged instead of thrown, and the folder is closed in the finally block on
     * every path.
     */
    private void clearLocalFolder(final Account2 aAccount, final String aFolder) {
        LocalFolder adrFolder = null;
        try {
            if (aAccount == null || aFolder == null || !aAccount.isAvailable()) {
                Logger.info("K-@", "unavailable account");
                return;
            }
            adrFolder = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(aAccount), aFolder, true);
            adrFolder.open(Folder.WriteMode.APPEND);
            adrFolder.clearAllMessages();

            showToastResource(R.string.folder_list_local_messages_deleted, 0);
        } catch (Exception e) {
            Logger.error("K-@", "Exception while clearing folder", e);
        } finally {
            ActivityHelper.closeQuietly(adrFolder);
        }
    }

    /**
     * Drives the single-folder action mode. Creation hides the pull-to-refresh layout, shows the
     * row checkboxes and inflates the menu. Destruction clears the selection, hides the
     * checkboxes, resets the mode fields and shows the layout again.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // set once onPrepareActionMode() has been called after the mode was created
        private boolean prepared;

        @Override
        public final boolean onCreateActionMode(final ActionMode pMode, final Menu pMenu) {
            if (!canShowEvent()) {
                return false;
            }

            postVisibility(false);
            boolean modeCreated = false;
            prepared = false;
            if (folderAdapter != null) {
                folderAdapter.setCheckboxesVisible(true, getListView());
            }
            modeCreated = inflateActionMenu(pMode, pMenu);
            return modeCreated;
        }

        @Override
        public final boolean onPrepareActionMode(final ActionMode pMode, final Menu pMenu) {
            if (!canShowEvent()) {
                return false;
            }

            boolean modePrepared = false;
            // the first call only marks the mode as prepared
            if (prepared) {
                pMenu.clear();
                modePrepared = inflateActionMenu(pMode, pMenu);
            } else {
                prepared = true;
            }
            return modePrepared;
        }

        private boolean inflateActionMenu(final ActionMode pMode, final Menu pMenu) {
            if (!canShowEvent()) {
                return false;
            }
            boolean actionModeActive = false;
            // The mode is stored so that startActionMode and reloadFolders can reach it;
            // mActionModeActive follows from it being non-null.
            mActionMode = pMode;
            mActionModeActive = mActionMode != null;
            MenuInflater inflater = pMode.getMenuInflater();
            inflater.inflate(R.menu.folder_list_fragment_actionmode_single, pMenu);
            actionModeActive = mActionModeActive;
            return actionModeActive;
        }

        @Override
        public final boolean onActionItemClicked(final ActionMode pMode, final MenuItem pMenuItem) {
            if (canShowEvent() && folderAdapter != null) {
                // Marks every message in the selected folder as read. The selected folder's name
                // is looked up again in the adapter, the row's depth is set to 0 and the row is
                // redrawn. Any exception is ignored, and true is returned either way.
                if (pMenuItem.getItemId() == R.id.mark_all_as_read) {
                    final FolderListFragment f = FolderListFragment.this;
                    f.config.getAccount(true, true);
                    String folderSelectedName = mFolderSelected.name;
                    FolderItem folderSelected = folderAdapter.findFolder(folderSelectedName);
                    try {
                        AccountRefresher.markAllMessagesRead(f.getId(), f.config.getAccount(true, true), folderSelected.name);
                        folderSelected.depth = 0;
                        FolderItem folder = folderAdapter != null ? folderAdapter.findFolder(folderSelectedName) : null;
                        f.refreshFolder(folder);
                        f.showToastResource(R.string.folder_list_marked_messages_as_read, 0);

                    } catch (Exception e) {
                        // ignored
                    }
                    return true;
                }
                else if (pMenuItem.getItemId() == R.id.clear_local_folder) {
                    // Deletion waits for a confirmation dialog when the confirm-delete setting is
                    // on; onDialogResult then clears the folder. Otherwise it clears right away.
                    if (K10Application.isConfirmDelete()) {
                        ActivityHelper.showConfirmDialog(activity, CLEAR_FOLDER_DIALOG_TAG, R.string.dialog_confirm_delete_title,
                                R.string.dialog_confirm_delete_messages_folder);
                    } else {
                        clearLocalFolder(config.getAccount(true, true), mFolderSelected.name);
                    }
                    return true;
                }
                else if (pMenuItem.getItemId() == R.id.folder_settings) {
                    Account2 account = config.getAccount(true, true);
                    String folderName = mFolderSelected.name;
                    if (activity != null) {
                        Intent intent = SettingsActivity.createFolderIntent(activity, account, folderName);
                        activity.startActivity(intent);
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public final void onDestroyActionMode(final ActionMode pMode) {
            if (folderAdapter != null) {
                mFolderSelected = null;
                folderAdapter.clearChecked();
                folderAdapter.setCheckboxesVisible(false, getListView());
            }
            mActionMode = null;
            mActionModeActive = false;
            postVisibility(true);
        }

        // Shows or hides the pull-to-refresh layout, only when that feature is enabled.
        private void postVisibility(final boolean pVisible) {
            if (K10Application.isPullToRefresh()) {
                EventBus.getDefault().post(new RefreshLayoutEvent(rootView, pVisible));
            }
        }
    };

    @Override
    protected final ActionMode startActionMode() {
        return mActionMode;
    }

    protected final FolderListCallbacks getCallbacks() {
        return (FolderListCallbacks) callbacks;
    }

    // ======================================================================

    private void reloadFolders() {
        if (!canShowEvent()) {
            if (mActionModeActive) {
                EventBus.getDefault().post(new ActionModeEvent(getId(), 0, mActionModeCallback));
            }
            return;
        }

        ListView listView = getListView();
        if (folderAdapter == null) {
            folderAdapter = new FolderListAdapter(activity);
            listView.setTextFilterEnabled(folderAdapter.getFilter() != null);
        }
        folderAdapter.setListener(this);
        setListAdapter(folderAdapter);

        Account2 account = config.getAccount(true, true);

        // sort order of the special folders
        folderOrder.clear();
        folderOrder.put(account.getInboxFolderName(), 0);
        folderOrder.put(account.getDraftsFolderName(), 1);
        folderOrder.put(Account2.getOutboxFolderName(), 2);
        folderOrder.put(account.getSentFolderName(), 3);
        folderOrder.put(account.getTrashFolderName(), 4);
        folderOrder.put(account.getArchiveFolderName(), 5);
        folderOrder.put(account.getSpamFolderName(), 6);

        updateEmptyText();

        // request async update of the list
        AccountRefresher.listFolders(getId(), account, true, listener2, canShowEvent() ? Task.Priority.FOREGROUND_LOW
                : Task.Priority.FOREGROUND_HIGH, false);

        invalidateMenu();

        // Keeps a running action mode consistent after the reload: its menu is rebuilt, the
        // checkboxes follow canShowEvent(), and the ActionModeEvent is posted again.
        if (mActionModeActive) {
            if (mActionMode != null) {
                mActionMode.invalidate();
            }
            folderAdapter.setCheckboxesVisible(canShowEvent(), listView);
            EventBus.getDefault().post(new ActionModeEvent(getId(), canShowEvent() ? 1 : 0, mActionModeCallback));
        }
    }

    /**
     * Publishes the empty-list text with the account name and the listener's subtitle, only while
     * events can be shown.
     */
    private void updateEmptyText() {
        if (canShowEvent()) {
            publishEvent(getString(R.string.empty_with_parameter, config.getAccount(true, true).getName()), listener2.getSubtitle(""));
        }
    }

    /**
     * The single listener passed to listFolders and checkMail and registered in onStart; its
     * callbacks are how every asynchronous result reaches the list.
     */
    private transient FolderMessageListener listener2 = new FolderMessageListener();

    /**
     * Each callback first checks that the fragment is ready, the adapter exists and the event is
     * for the config's current account; events for other accounts are dropped. Adapter and row
     * changes go through runOnUi.
     */
    private final class FolderMessageListener extends ConfirmListener {
        private FolderMessageListener() {
        }

        @Override
        public final void listFoldersStarted(final Account2 pAccount) {
            super.listFoldersStarted(pAccount);
            if (isReady() && folderAdapter != null && pAccount.equals(config.getAccount(true, true))) {
                postStateEvent(true);
            }
        }

        @Override
        public final void listFolders(final Account2 pAccount, final List<? extends Folder> folders) {
            if (!isReady() || folderAdapter == null || !pAccount.equals(config.getAccount(true, true))) {
                return;
            }
            final List<FolderItem> specialFolders = new LinkedList<FolderItem>();
            final List<FolderItem> normalFolders = new LinkedList<FolderItem>();

            Account2.FolderMode displayMode = pAccount.getFolderDisplayMode();
            Preferences.getInstance();

            for (final Folder aFolder : folders) {
                try {
                    // keeps the catch clause below valid
                    if (false) {
                        throw (LocalStoreException) null;
                    }
                    Folder.FolderClass fMode = aFolder.getFolderClass();
                    // Skips folders outside the mode: FIRST_CLASS keeps only first-class folders,
                    // and FIRST_AND_SECOND_CLASS keeps first- and second-class folders. Example: a
                    // SECOND_CLASS folder is skipped in FIRST_CLASS mode but kept in
                    // FIRST_AND_SECOND_CLASS mode.
                    if ((displayMode == Account2.FolderMode.FIRST_CLASS &&
                            fMode != Folder.FolderClass.FIRST_CLASS) ||
                            (displayMode == Account2.FolderMode.FIRST_AND_SECOND_CLASS && fMode != Folder.FolderClass.FIRST_CLASS && fMode != Folder.FolderClass.SECOND_CLASS)) {
                        continue;
                    }

                    // skip second class folders when the display mode is "not second class"
                    if (displayMode == Account2.FolderMode.NOT_SECOND_CLASS && fMode == Folder.FolderClass.SECOND_CLASS) {
                        continue;
                    }


                } catch (LocalStoreException e) {
                    Logger.error("K-@", "Couldn't get prefs to check for displayability of folder " + aFolder.getDisplayName(), e);
                }

                // A folder whose unread count cannot be read is still listed, with a count of 0.
                int unreadMessageCount = 0;
                try {
                    unreadMessageCount = aFolder.getUnreadMessageCount();
                } catch (Exception e) {
                    Logger.error("K-@", "Unable to get unreadMessageCount for " + config.getAccount(true, true).getName()
                            + ":" + aFolder.getDisplayName());
                }

                // Rows are matched by display name, so an existing FolderItem object is updated in
                // place rather than replaced.
                FolderItem folder = folderAdapter.findFolder(aFolder.getDisplayName());
                if (folder == null) {
                    folder = new FolderItem(aFolder, config.getAccount(true, true), unreadMessageCount);
                } else {
                    folder.populateAtDepth(aFolder, config.getAccount(true, true), unreadMessageCount);
                }
                // The checked flag is recomputed on every listing from mFolderSelected, so a
                // selection survives a reload.
                folder.checked = folder.equals(mFolderSelected);
                // Special folders and those set to be in the top group go to the first group, which
                // is ordered by folderOrder. All others follow, sorted by name.
                if (aFolder.isSpecial() || ((LocalFolder) aFolder).isInTopGroup()) {
                    specialFolders.add(folder);
                } else {
                    normalFolders.add(folder);
                }
            }

            // Final order: special and top-group folders by folderOrder rank, followed by all
            // other folders by name.
            Collections.sort(specialFolders, orderComparator);
            Collections.sort(normalFolders, nameComparator);
            specialFolders.addAll(normalFolders);

            // Readiness is checked again on the UI thread, because the fragment may have lost its
            // view since the listing arrived.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (isReady() && folderAdapter != null) {
                        folderAdapter.setFolders(specialFolders);
                        folderAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public final void listFoldersFailed(final Account2 pAccount, final String pMessage) {
            super.listFoldersFailed(pAccount, pMessage);
            if (!isReady() || folderAdapter == null || !pAccount.equals(config.getAccount(true, true))) {
                return;
            }
            postStateEvent(false);
        }

        @Override
        public final void listFoldersFinished(final Account2 pAccount, final boolean pRefreshResult) {
            super.listFoldersFinished(pAccount, pRefreshResult);
            if (!isReady() || folderAdapter == null || !pAccount.equals(config.getAccount(true, true))) {
                return;
            }
            postStateEvent(false);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (folderAdapter == null) {
                        return;
                    }
                    folderAdapter.notifyDataSetChanged();
                    String folder = config.getFolderName(true, true);
                    FolderItem folderSelected = folderAdapter.findFolder(folder);
                    if (folder == null || folderSelected == null) {
                        // the stored folder couldn't be found, fall back to the account's default folder
                        folder = pAccount.getDefaultFolderName();
                    }

                    FolderListCallbacks callbacks = getCallbacks();
                    if (callbacks != null) {
                        callbacks.onFolderActivated(folder);
                    }

                    // The request flag is reset before the readiness check, so a request is used
                    // up even when the fragment is no longer ready to sync.
                    if (pRefreshResult && mSynchronizeMailboxUponUpdate) {
                        mSynchronizeMailboxUponUpdate = false;
                        if (isReady() && folderAdapter != null) {
                            // user asked for a mailbox update in the folder list screen, we should do it
                            AccountRefresher.checkMail(getId(), pAccount, true, true, listener2);
                        }
                    }
                }
            });
            // Called outside runOnUi, so this notification can come before the UI-thread update
            // above has run.
            K10Application.notifyFolderListLoaded();
        }

        @Override
        public final void synchronizeMailboxStarted(final Account2 pAccount, final String pFolder) {
            super.synchronizeMailboxStarted(pAccount, pFolder);
            if (!isReady() || folderAdapter == null || !pAccount.equals(config.getAccount(true, true))) {
                return;
            }
            postStateEvent(true);
            setFolderFlag(pFolder, true);
        }

        @Override
        public final void synchronizeMailboxFailed(final Account2 pAccount, final String pFolder, final String pMessage) {
            super.synchronizeMailboxFailed(pAccount, pFolder, pMessage);
            if (isReady() && folderAdapter != null && pAccount.equals(config.getAccount(true, true))) {
                FolderItem folderItem = folderAdapter.findFolder(pFolder);
                if (folderItem != null) {
                    folderItem.lastUpdate = 0L;
                }
                postStateEvent(false);
                setFolderFlag(pFolder, false);
                postSyncState();
            }
        }

        @Override
        public final void synchronizeMailboxFinished(final Account2 pAccount, final String pFolder, final int pProgress, final int pMax) {
            super.synchronizeMailboxFinished(pAccount, pFolder, pProgress, pMax);
            if (isReady() && folderAdapter != null && pAccount.equals(config.getAccount(true, true))) {
                postStateEvent(false);
                setFolderFlag(pFolder, false);
                refreshFolder(pAccount, pFolder);
                postSyncState();
            }
        }

        /**
         * Sets the loading flag of a folder on the UI thread.
         */
        private void setFolderFlag(final String folder, final boolean loading) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (isReady() && folderAdapter != null) {
                        FolderItem folderItem = folderAdapter.findFolder(folder);
                        if (folderItem != null) {
                            folderItem.loading = loading;
                            FolderItem item = folderAdapter != null ? folderAdapter.findFolder(folder) : null;
                            config.getAccount(true, true);
                            FolderListFragment.this.refreshFolder(item);
                        }
                    }
                }
            });
        }

        private void postSyncState() {
            if (K10Application.isPullToRefresh()) {
                EventBus.getDefault().post(new RefreshLayoutEvent(rootView, true));
            }
        }

        @Override
        public final void sendPendingMessagesStarted(final Account2 pAccount) {
            super.sendPendingMessagesStarted(pAccount);
            if (!isReady() || folderAdapter == null || !pAccount.equals(config.getAccount(true, true))) {
                return;
            }
            postStateEvent(true);
        }

        @Override
        public final void sendPendingMessagesCompleted(final Account2 pAccount) {
            super.sendPendingMessagesCompleted(pAccount);
            if (!isReady() || folderAdapter == null || !pAccount.equals(config.getAccount(true, true))) {
                return;
            }
            postStateEvent(false);
            config.getAccount(true, true);
            refreshFolder(pAccount, Account2.getOutboxFolderName());
        }

        @Override
        public final void onStatusChanged() {
            if (canShowEvent()) {
                updateEmptyText();
            }
        }

        @Override
        public final void onEmptied(final Account2 pAccount) {
            super.onEmptied(pAccount);
            if (!isReady() || folderAdapter == null || !pAccount.equals(config.getAccount(true, true))) {
                return;
            }
            refreshFolder(pAccount, config.getAccount(true, true).getTrashFolderName());
        }

        @Override
        public final void onMessageCountChanged(final Account2 pAccount, final String pFolder, final int pUnreadMessageCount) {
            if (!isReady() || folderAdapter == null || !pAccount.equals(config.getAccount(true, true))) {
                return;
            }
            super.onMessageCountChanged(pAccount, pFolder, pUnreadMessageCount);
            refreshFolder(pAccount, pFolder);
        }

        @Override
        public final void onDatabaseChanged(final Account2 pAccount, final long folderSize, final long accountSize) {
            super.onDatabaseChanged(pAccount, folderSize, accountSize);
            if (!isReady() || folderAdapter == null || !pAccount.equals(config.getAccount(true, true))) {
                return;
            }
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (canShowEvent()){
                        Account2 acc = config.getAccount(true, true);
                        showToastResource(R.string.account_size_changed, 1, acc.getName(),
                                ActivityHelper.formatSize(folderSize),
                                ActivityHelper.formatSize(accountSize));
                    }
                }
            });
        }

        /**
         * Rereads one folder's unread count from the account's local store and repopulates its
         * row. Nothing happens when the account is unavailable, a name is null or the folder has
         * no row. Errors are logged, and the local folder is closed in the finally block.
         */
        private void refreshFolder(final Account2 pAccount, final String aFolder) {
            LocalFolder adrFolder = null;
            try {
                if (pAccount != null && aFolder != null) {
                    if (!pAccount.isAvailable()) {
                        return;
                    }
                    adrFolder = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(pAccount), aFolder, true);
                    int unreadMessageCount = adrFolder.getUnreadMessageCount();
                    FolderItem folder = folderAdapter.findFolder(aFolder);
                    if (folder != null) {
                        folder.populateAtDepth(adrFolder, config.getAccount(true, true), unreadMessageCount);
                        FolderListFragment.this.refreshFolder(folder);
                    }
                }
            } catch (Exception e) {
                Logger.error("K-@", "Exception while populating folder", e);
            } finally {
                ActivityHelper.closeQuietly(adrFolder);
            }
        }
    }

    /**
     * Maps a special folder name to its rank; reloadFolders rebuilds it and orderComparator reads
     * it.
     */
    private final transient Map<String, Integer> folderOrder = new HashMap<String, Integer>();

    /**
     * Ranked folders come before unranked ones, two ranked folders compare by rank, and two
     * unranked folders compare by lowercase name. Example: Inbox (0) against Sent (3) gives a
     * negative result, and Sent against an unranked Projects puts Sent first.
     */
    private transient Comparator<FolderItem> orderComparator = new Comparator<FolderItem>() {
        @Override
        public int compare(final FolderItem f1, final FolderItem f2) {
            Integer o1 = folderOrder.get(f1.name);
            Integer o2 = folderOrder.get(f2.name);

            int display;
            if (o1 != null && o2 != null) {
                display = o1.compareTo(o2);
            } else if (o1 != null) {
                display = -1;
            } else if (o2 != null) {
                display = 1;
            } else {
                Locale locale = Locale.getDefault();
                display = f1.name.toLowerCase(locale).compareTo(f2.name.toLowerCase(locale));
            }
            return display;
        }
    };

    /**
     * Compares names lowercased in the default locale, so "apple" sorts before "Banana" even
     * though 'B' has the smaller char value.
     */
    private transient Comparator<FolderItem> nameComparator = new Comparator<FolderItem>() {
        @Override
        public int compare(final FolderItem lhs, final FolderItem rhs) {
            Locale locale = Locale.getDefault();
            return lhs.name.toLowerCase(locale).compareTo(rhs.name.toLowerCase(locale));
        }
    };

    /**
     * Redraws one row on the UI thread; a null folder is ignored.
     */
    private void refreshFolder(final FolderItem pFolder) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (isReady() && folderAdapter != null && pFolder != null) {
                    folderAdapter.refreshFolder(getListView(), pFolder);
                }
            }
        });
    }

    /**
     * Saves the new mode on the account and reschedules polling unless folder sync is NONE. It
     * then requests a high-priority listing so the filter applies and invalidates the menu so the
     * check mark moves. It returns early when the fragment has no activity.
     */
    private void setDisplayClass(final Account2.FolderMode mode) {
        if (activity == null) {
            return;
        }

        Account2 account = config.getAccount(true, true);
        account.setFolderDisplayMode(mode);
        account.save();

        if (account.getFolderSyncMode() != Account2.FolderMode.NONE) {
            MailService.reschedulePoll(activity);
        }

        // request update
        AccountRefresher.listFolders(getId(), config.getAccount(true, true), false, listener2,
                Task.Priority.FOREGROUND_HIGH, false);
        invalidateMenu();
    }


    /**
     * The host contract: reports the folder to activate after a listing, the folder to open on a
     * click, and account actions forwarded from showConfirmation.
     */
    public interface FolderListCallbacks extends ActivityProvider {
        void onFolderActivated(String folder);

        void onAccountAction(String text, String id, SearchCriteria criteria);

        void onFolderClicked(String folder);
    }
}
