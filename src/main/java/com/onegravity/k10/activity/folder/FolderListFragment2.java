/*
 * Shows a filterable list of an account's folders to pick from, leaves out the folder named in the
 * arguments, and reports the chosen name to the host through FolderSelectionListener.
 * onActivityCreated builds the adapter and asks AccountRefresher for the folder list.
 * folderListener filters that list by displayClass, puts special folders before the rest and
 * refills the adapter on the UI thread. The options menu switches displayClass and reloads, and
 * its search item feeds typed text into the adapter's filter through the helper listener classes.
 * loaderId ties each load to this fragment so that onDestroy can cancel it.
 */
package com.onegravity.k10.activity.folder;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.task.Task;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.activity.message.MessageReference;
import com.onegravity.k10.coreui.regular.ActivityProvider;
import com.onegravity.k10.coreui.regular.BaseListFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FolderListFragment2 extends BaseListFragment {

    /**
     * Packs the account's UUID, the folder to leave out and the message reference into the
     * arguments, under the same keys that onCreate reads back.
     */
    public static FolderListFragment2 newInstance(Account2 account, String folderName, MessageReference msgRef) {
        FolderListFragment2 f = new FolderListFragment2();
        Bundle args = new Bundle();

        args.putString("EXTRA_ACCOUNT", account.getUuid());
        args.putString(K10Application.INTERNAL_FOLDER_NAME, folderName);
        args.putSerializable("msgRef", msgRef);
        f.setArguments(args);

        return f;
    }

    public interface FolderSelectionListener extends ActivityProvider {
        void onFolderSelected(String folder);
    }

    /**
     * Generated in onCreate; identifies this fragment's folder loads to AccountRefresher and lets
     * onDestroy cancel them.
     */
    private transient long loaderId;
    private transient Account2 account;
    private transient MessageReference msgRef;
    private transient String folderName;
    /**
     * Created in onActivityCreated; TextChangeListener reads it directly to filter, so it must
     * exist before the search field is used.
     */
    transient ArrayAdapter<String> folderAdapter;
    /**
     * Real name of the inbox from the last listing, kept because the list shows a localized label
     * in its place; the click handler maps that label back to this name.
     */
    private transient String inboxFolderName = null;

    /**
     * The adapter's filter once created, kept so that a change of display class can reset it.
     */
    private ArrayAdapterFilter<String> pendingSearch = null;

    // display class determines which folders to display
    private Account2.FolderMode displayClass;


    /**
     * Position of each special folder role, rebuilt on every listing: inbox 0, drafts 1, outbox 2,
     * sent 3, trash 4, archive 5, spam 6.
     */
    private final transient Map<String, Integer> folderOrder = new HashMap<String, Integer>();

    /**
     * Orders folders with a known position by that position and puts them before folders without
     * one, which fall back to case-insensitive order in the default locale; e.g. Trash(4),
     * Inbox(0), Notes(none) sort as Inbox, Trash, Notes.
     */
    private transient Comparator<String> specialFolderComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            final Integer lhPosition = folderOrder.get(lhs);
            final Integer rhPosition = folderOrder.get(rhs);
            if (lhPosition != null && rhPosition != null) {
                return lhPosition.compareTo(rhPosition);
            }
            if (lhPosition != null) return -1;
            if (rhPosition != null) return 1;

            Locale locale = Locale.getDefault();
            return lhs.toLowerCase(locale).compareTo(rhs.toLowerCase(locale));
        }
    };

    private transient Comparator<String> alphabeticalComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            Locale locale = Locale.getDefault();
            return lhs.toLowerCase(locale).compareTo(rhs.toLowerCase(locale));
        }
    };


    /**
     * Receives folder listing callbacks from AccountRefresher; every callback ignores accounts
     * other than this fragment's, and start, finish and failure become progress state events.
     */
    private ConfirmListener folderListener = new ConfirmListener() {
        @Override
        public void listFoldersStarted(Account2 account) {
            if (account.equals(FolderListFragment2.this.account)) postStateEvent(true);
        }

        @Override
        public void listFolders(Account2 account, List<? extends Folder> folders) {
            if (!account.equals(FolderListFragment2.this.account)) return;
            Account2.FolderMode aDisplayClass = displayClass;
            Preferences.getInstance();

            List<String> newFolders = new LinkedList<String>();
            List<String> topFolders = new LinkedList<String>();
            for (Folder folder : folders) {
                String name = folder.getDisplayName();
                // Skips the folder named in the arguments; when that folder is the inbox, any
                // folder matching the inbox name ignoring case is skipped too.
                if (!name.equals(folderName) &&
                        (!FolderListFragment2.this.account.getInboxFolderName().equalsIgnoreCase(folderName)
                                || !FolderListFragment2.this.account.getInboxFolderName().equalsIgnoreCase(name))) {
                    try {
                        Folder.FolderClass fClass = folder.getFolderClass();
                        // Drops folders outside the current mode: FIRST_CLASS keeps only first
                        // class, FIRST_AND_SECOND_CLASS keeps first and second class,
                        // NOT_SECOND_CLASS drops second class, and ALL keeps every folder; if the
                        // class can't be read, the folder is kept.
                        if ((aDisplayClass == Account2.FolderMode.FIRST_CLASS &&
                                fClass != Folder.FolderClass.FIRST_CLASS) ||
                                (aDisplayClass == Account2.FolderMode.FIRST_AND_SECOND_CLASS &&
                                        fClass != Folder.FolderClass.FIRST_CLASS &&
                                        fClass != Folder.FolderClass.SECOND_CLASS) ||
                                (aDisplayClass == Account2.FolderMode.NOT_SECOND_CLASS &&
                                        fClass == Folder.FolderClass.SECOND_CLASS)) {
                            continue;
                        }
                    } catch (LocalStoreException e) {
                        // manually admit it if we can't get prefs
                        Logger.error("K-@", "Couldn't get prefs to check for displayability of folder " + folder.getDisplayName(), e);
                    }
                    // Special and ordinary folders are gathered separately, so that special ones
                    // can be ordered by role and listed first, followed by the others in
                    // alphabetical order.
                    if (folder.isSpecial()) {
                        newFolders.add(folder.getDisplayName());
                    } else {
                        topFolders.add(folder.getDisplayName());
                    }
                }
            }
            // The role positions come from the account's current folder settings, so they are
            // rebuilt before each sort.
            folderOrder.clear();
            folderOrder.put(account.getInboxFolderName(), 0);
            folderOrder.put(account.getDraftsFolderName(), 1);
            folderOrder.put(Account2.getOutboxFolderName(), 2);
            folderOrder.put(account.getSentFolderName(), 3);
            folderOrder.put(account.getTrashFolderName(), 4);
            folderOrder.put(account.getArchiveFolderName(), 5);
            folderOrder.put(account.getSpamFolderName(), 6);
            Collections.sort(newFolders, specialFolderComparator);
            Collections.sort(topFolders, alphabeticalComparator);
            newFolders.addAll(topFolders);
            List<String> names = new ArrayList<String>();
            try {
                for (String name : newFolders) {
                    // The inbox is listed under a localized label and its real name is remembered;
                    // the internal folder name and the outbox are never listed.
                    if (FolderListFragment2.this.account.getInboxFolderName().equalsIgnoreCase(name)) {
                        names.add(getString(R.string.special_mailbox_name_inbox));
                        inboxFolderName = name;
                    } else if (!K10Application.INTERNAL_FOLDER_NAME.equals(name)
                            && !Account2.getOutboxFolderName().equals(name)) {
                        names.add(name);
                    }
                }
            } finally {
                // Adapter changes are posted to the UI thread; because this runs from finally, the
                // adapter is still refilled with the names gathered so far if building the list
                // throws partway.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Old entries are cleared first, so a reload after a display class change
                        // replaces the list instead of adding to it.
                        folderAdapter.clear();
                        for (String name : names)
                            folderAdapter.add(name);
                        folderAdapter.notifyDataSetChanged();
                        getListView().setTextFilterEnabled(true);
                    }
                });
            }
        }

        @Override
        public void listFoldersFailed(Account2 account, String folderName) {
            if (account.equals(FolderListFragment2.this.account)) postStateEvent(false);
        }

        @Override
        public void listFoldersFinished(Account2 account, boolean showProgress) {
            if (account.equals(FolderListFragment2.this.account)) postStateEvent(false);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loaderId = ActivityHelper.generateId();

        Bundle args = getArguments();
        account = Preferences.getAccount(args.getString("EXTRA_ACCOUNT"));
        folderName = args.getString(K10Application.INTERNAL_FOLDER_NAME);
        // A missing folder name becomes empty, so the exclusion checks in folderListener always
        // compare against a string.
        if (folderName == null) folderName = "";
        msgRef = (MessageReference) args.getSerializable("msgRef");
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ListView lv = getListView();
        lv.setFastScrollEnabled(true);
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // getFilter is overridden to create the filter once, lazily, and to hand it to
        // pendingSearch, so that applyDisplayClass resets the same filter the search field uses.
        folderAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1) {
            private Filter filter = null;

            @Override
            public Filter getFilter() {
                if (filter == null) {
                    filter = pendingSearch = new ArrayAdapterFilter<String>(this);
                }
                return filter;
            }
        };
        setListAdapter(folderAdapter);
        // displayClass must be set before the first load because folderListener filters with it.
        displayClass = account.getFolderTargetMode();
        AccountRefresher.listFolders(loaderId, account, true, folderListener, Task.Priority.FOREGROUND_HIGH, false);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                FolderSelectionListener callbacks = getCallbacks();
                // If no host implements the callbacks, the click is ignored.
                if (callbacks != null) {
                    String name = "";
                    if (view instanceof TextView) {
                        name = ((TextView) view).getText().toString();
                    }
                    // The row shows a localized label for the inbox, so that label is mapped back
                    // to the real inbox name remembered in listFolders.
                    if (inboxFolderName != null && getString(R.string.special_mailbox_name_inbox).equals(name)) {
                        name = inboxFolderName;
                    }
                    callbacks.onFolderSelected(name);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops loads started under loaderId when the fragment is destroyed.
        AccountRefresher.cancel(loaderId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu is added while canShowEvent is false.
        if (!canShowEvent()) return;
        menu = prepareMenu(menu);
        inflater.inflate(R.menu.choose_folder, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            menu = prepareMenu(menu);

            // Marks the menu entry of the current display mode as checked and disabled, and the
            // other entries as unchecked and enabled.
            updateDisplayItem(menu, R.id.display_1st_class, Account2.FolderMode.FIRST_CLASS);
            updateDisplayItem(menu, R.id.display_1st_and_2nd_class, Account2.FolderMode.FIRST_AND_SECOND_CLASS);
            updateDisplayItem(menu, R.id.display_not_second_class, Account2.FolderMode.NOT_SECOND_CLASS);
            updateDisplayItem(menu, R.id.display_all, Account2.FolderMode.ALL);
        } catch (Exception e) {
        }
    }

    /**
     * e.g. with displayClass ALL, display_all ends checkable, checked and disabled, while
     * display_1st_class ends not checkable, unchecked and enabled; ids missing from the menu are
     * skipped.
     */
    private void updateDisplayItem(Menu menu, int id, Account2.FolderMode type) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            boolean checkable = displayClass == type;
            item.setCheckable(checkable);
            item.setChecked(checkable);
            item.setEnabled(!checkable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.display_1st_class) {
            applyDisplayClass(Account2.FolderMode.FIRST_CLASS);
        } else if (item.getItemId() == R.id.display_1st_and_2nd_class) {
            applyDisplayClass(Account2.FolderMode.FIRST_AND_SECOND_CLASS);
        } else if (item.getItemId() == R.id.display_not_second_class) {
            applyDisplayClass(Account2.FolderMode.NOT_SECOND_CLASS);
        } else if (item.getItemId() == R.id.display_all) {
            applyDisplayClass(Account2.FolderMode.ALL);
        } else if (item.getItemId() == R.id.action_item_search) {
            // The search item's action view is a container that holds the text field and the
            // cancel button; their listeners are set here each time the item is selected.
            ViewGroup searchViewContainer = (ViewGroup) item.getActionView();
            final EditText searchView = (EditText) searchViewContainer.findViewById(R.id.search_text);
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            searchView.addTextChangedListener(new TextChangeListener(this));
            searchView.setOnEditorActionListener(new EditorActionListener(this, item));

            // Set listener for the Cancel button of the search bar
            View cancelButton = searchViewContainer.findViewById(R.id.search_cancel);
            cancelButton.setOnClickListener(new CancelClickListener(this, item));

            // Clear the search field's focus when the search bar collapses
            MenuItemCompat.setOnActionExpandListener(item, new ActionExpandListener(this, searchView));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Stores the new mode before reloading, since folderListener filters by displayClass; resets
     * any active search filter, reloads, and rebuilds the menu so that updateDisplayItem marks the
     * new mode.
     */
    private void applyDisplayClass(Account2.FolderMode newDisplayClass) {
        displayClass = newDisplayClass;
        if (pendingSearch != null) pendingSearch.reset();

        AccountRefresher.listFolders(loaderId, account, false, folderListener, Task.Priority.FOREGROUND_HIGH, false);
        activity.supportInvalidateOptionsMenu();
    }

    /**
     * Casts the host callbacks; a host that does not implement FolderSelectionListener makes this
     * throw ClassCastException.
     */
    protected FolderSelectionListener getCallbacks() {
        return (FolderSelectionListener) callbacks;
    }
    
    @Override
    protected void refresh() {
        // nothing to do here
    }

    @Override
    protected void onActivityChanged(ReadOnlyMessageReference ref) {
        // nothing to do here
    }

    @Override
    protected void onVisibilityChanged() {
        // nothing to do here
    }

    /**
     * No action mode is offered for this list.
     */
    @Override
    protected ActionMode startActionMode() {
        return null;
    }
}
