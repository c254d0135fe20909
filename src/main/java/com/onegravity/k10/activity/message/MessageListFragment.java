/*
 * Lists the mail messages of the current configuration (a folder, one thread, or a search that can
 * span accounts), querying them on a worker thread and showing them through a grouping adapter
 * that wraps the row adapter. The pane controllers push each new configuration in, and every load
 * turns it into a ListSpec (the criteria plus the account's or the global sort settings). A
 * generation counter makes sure only the newest load is shown. A selection opens an action mode
 * whose callback flags, deletes, moves, copies, archives or marks messages as spam through
 * AccountRefresher, and deletes and special moves can wait in confirmMessages for a confirmation
 * dialog. Horizontal swipes trigger the configured action, and a mail listener registered between
 * onStart and onStop reloads the list when a sync finishes or messages change.
 */
package com.onegravity.k10.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.common.lib.events.ActionModeEvent;
import com.draderix.core.search.SearchCriteria;
import com.draderix.core.search.SearchQueryFactory;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.k10.contacts.SortOption;
import com.k10.core.events.RefreshLayoutEvent;
import com.k10.core.events.ViewReadyEvent;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Flag;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.event.MessageEvents;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.provider.MessageColumn;
import com.mail.core.search.MessageComparators;
import com.mail.core.search.SearchQuery;
import com.mail.core.search.SortedMergeCursor;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.RemoteFolder;
import com.mail.core.task.Task;
import com.mail.core.util.SortType;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.activity.folder.FolderItem;
import com.onegravity.k10.activity.folder.PickFolderActivity;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;
import com.onegravity.k10.activity.message.swipe2dismiss.SwipeDismissCursor;
import com.onegravity.k10.activity.message.swipe2dismiss.SwipeDismissable;
import com.onegravity.k10.coreui.regular.BaseFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The message list: the messages of a folder, of a thread, or of a search (the unified inbox, a
 * search across accounts), sorted as the account (across accounts: the global setting) says and
 * grouped by the grouping option. A click opens a message (MessageOpenEvent), a long click or the
 * check box selects; the selection has an action mode to mark read or unread, star, delete, move,
 * copy, archive and mark as spam. A row swiped left or right gets the action the settings give
 * that direction. A search of one folder also asks the server when the account allows it.
 * Pulling the list down checks the mail.
 */
public final class MessageListFragment extends BaseFragment implements MessageListAdapter.MessageListListener,
        KeyEvent.Callback {

    /**
     * Request codes for PickFolderActivity; onActivityResult uses them to decide between moving
     * and copying the selection to the picked folder.
     */
    private static final int REQUEST_MOVE = 1;
    private static final int REQUEST_COPY = 2;
    /**
     * Dialog tags built from the class name, so onDialogResult can tell its own confirmations
     * apart from other dialogs' results and ignore those.
     */
    private static final String CONFIRM_MOVE_DIALOG_TAG = MessageListFragment.class.getCanonicalName() + "_confirm_move";
    private static final String CONFIRM_DELETE_DIALOG_TAG = MessageListFragment.class.getCanonicalName() + "_confirm_delete";

    /**
     * Read back from the arguments in onCreate, then replaced by the pane controller calls and
     * onActivityChanged; buildSpec reads it at every load, menu preparation and menu action.
     */
    private transient ReadOnlyMessageReference config;

    /**
     * The row adapter; groupedAdapter wraps it and is the one attached to the ListView, so list
     * positions are positions in the grouped adapter.
     */
    private transient MessageListAdapter adapter;
    private transient GroupedMessageListAdapter groupedAdapter;
    private transient ViewGroup rootView;
    private transient ListView listView;

    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; null means no selection mode
     * is running.
     */
    private transient ActionMode actionMode;

    /** What the list shows now, set when it was last loaded. */
    private transient ListSpec shown;

    /** The configuration whose search was last sent to the server (each search is sent once). */
    private transient ReadOnlyMessageReference remoteSearchDone;

    /** Only the newest load is shown; an older one that ends later is dropped. */
    private final AtomicInteger loadGeneration = new AtomicInteger();

    /** The archive or spam move (or the delete) waiting for the confirmation dialog. */
    private transient Map<Account2, List<Long>> confirmMessages;
    /**
     * True when the pending confirmed move goes to the spam folder, false for the archive; only
     * read when the confirmed dialog is the move dialog.
     */
    private transient boolean confirmSpam;

    /**
     * What to list and how.
     */
    private static final class ListSpec {
        /**
         * For a plain folder the criteria are built from the account and folder; for a search they
         * are the configuration's own message info.
         */
        SearchCriteria criteria;
        /** The account whose sort settings apply, null for the global ones. */
        Account2 account;
        /**
         * Taken from the account or, when account is null, from the global settings.
         */
        SortType sortType;
        boolean ascending;
        /**
         * Direction of the date sort, used as the tie-breaker when cursors of several accounts are
         * merged.
         */
        boolean dateAscending;
        /**
         * True when threading is on and no single thread is being listed; threaded lists use the
         * thread projection and the thread root id as row key.
         */
        boolean threaded;
        /**
         * The uid of the configuration; -1 means no specific thread, so a non-negative value turns
         * threading off for this list.
         */
        long threadId = -1L;
        /**
         * Grouping handed to the grouped adapter; the global case always uses SORT_CRITERIA.
         */
        SortOption grouping;
        /**
         * True when the folder is the account's sent, drafts or outbox folder; always false across
         * accounts. Passed on to the grouped adapter with the grouping.
         */
        boolean outgoing;
    }

    /**
     * The configuration travels in the arguments as a Serializable under "config", so the
     * reference must be serializable, and onCreate reads it back under the same key.
     */
    public static MessageListFragment newInstance(final ReadOnlyMessageReference config) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("config", config);
        fragment.setArguments(arguments);
        return fragment;
    }

    //	####################
    //
    // calls from the pane controllers
    //
    //	####################

    public final void updateConfig(final ReadOnlyMessageReference config) {
        // Unlike refreshSelection, this keeps any running action mode and its selection.
        this.config = config;
        reload();
    }

    /**
     * The list shows another folder, thread or search: the selection ends and the list loads.
     */
    public final void refreshSelection(final ReadOnlyMessageReference config) {
        this.config = config;
        // Ends the selection before loading, so no action applies to selected rows of the list
        // that is being replaced.
        finishActionMode();
        reload();
    }

    /**
     * The shown message changed: its row is highlighted.
     */
    public final void onMessageChanged(final ReadOnlyMessageReference config) {
        this.config = config;
        // The adapter exists only once onCreateView has run; before that the new configuration is
        // stored and used by the next load.
        if (adapter != null) {
            adapter.setActiveMessage(config.getMessage());
        }
    }

    /**
     * @return the listed messages in their order (the message view pages through them)
     */
    final MessageListAdapter getMessageAdapter() {
        return adapter;
    }

    /**
     * @return the message shown beside the list, or null
     */
    public final MessageReference getCurrentMessage() {
        return config != null ? config.getMessage() : null;
    }

    /**
     * Checks the mail of the listed accounts (pull to refresh, refresh menu).
     */
    public final void refreshList() {
        // Nothing to check without a configuration.
        if (config == null) {
            return;
        }
        List<Account2> accounts = new ArrayList<Account2>();
        // A search with message info uses the info's account, otherwise the configuration's
        // account; a null account means the list spans accounts, so every account is checked.
        Account2 account = config.hasInfo() ? config.getMessageInfo().getAccount() : config.getAccount(true, true);
        if (account != null) {
            accounts.add(account);
        } else {
            accounts.addAll(Preferences.getInstance().getAccounts());
        }
        for (Account2 item : accounts) {
            // The check is keyed by this fragment's id, the same key onVisibilityChanged cancels
            // with, and reports to refreshListener.
            AccountRefresher.checkMail(getId(), item, true, false, refreshListener);
        }
    }

    /**
     * Loads the list anew.
     */
    public final void reload() {
        loadMessages();
    }

    /**
     * The confirmation of an archive or spam move or of a delete: OK moves (deletes), cancel
     * leaves the messages.
     */
    public final boolean onDialogResult(Fragment fragment, boolean cancelled) {
        // Returns false for dialogs with other tags, so the caller can hand those on elsewhere.
        boolean delete = CONFIRM_DELETE_DIALOG_TAG.equals(fragment.getTag());
        if (!delete && !CONFIRM_MOVE_DIALOG_TAG.equals(fragment.getTag())) {
            return false;
        }
        // Passing confirmed=true skips the dialog the second time; confirmSpam chooses between
        // spam and archive for a move.
        if (!cancelled && confirmMessages != null && delete) {
            deleteMessages(confirmMessages, true);
        } else if (!cancelled && confirmMessages != null) {
            moveToSpecialFolder(confirmMessages, confirmSpam, true);
        }
        // Cleared on OK and on cancel alike, so a later confirmation cannot act on messages from
        // an earlier request.
        confirmMessages = null;
        return true;
    }

    //	####################
    //
    // life cycle
    //
    //	####################

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration stored by newInstance.
        config = (ReadOnlyMessageReference) getArguments().getSerializable("config");
        setHasOptionsMenu(true);
    }

    /**
     * Builds the list view, attaches the grouped adapter over the row adapter, and wires clicks,
     * long clicks, swipes and the compose button.
     */
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager adds the returned view to the container.
        rootView = (ViewGroup) inflater.inflate(R.layout.generic_list, null);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        // The empty view shows whenever the adapter has no rows, including when a load returned no
        // cursor.
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(true);

        adapter = new MessageListAdapter(getActivity(), this);
        groupedAdapter = new GroupedMessageListAdapter(getActivity(), adapter);
        listView.setAdapter(groupedAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While at least one row is selected, a tap toggles that row instead of opening
                // it.
                if (adapter.getSelectedMessageCount() > 0) {
                    adapter.toggleSelection(view);
                } else {
                    openMessage(position);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long click, so no click follows it.
                adapter.toggleSelection(view);
                return true;
            }
        });
        // Swipes are detected on raw touch events before the list handles them.
        listView.setOnTouchListener(swipeListener);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compose uses the listed account, or the default account for a list across
                // accounts; with neither, nothing starts.
                Account2 account = config != null ? config.getAccount(true, true) : null;
                if (account == null) {
                    account = Preferences.getInstance().getDefaultAccount();
                }
                if (account != null) {
                    startActivity(MessageComposeActivity.createComposeIntent(getActivity(), account));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the root view to the pull-to-refresh handling on the event bus, but only when that
        // setting is on.
        if (K10Application.isPullToRefresh()) {
            EventBus.getDefault().post(new ViewReadyEvent(rootView));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only while the fragment is started, so mail events do not
        // reload a stopped list; onStop unregisters the same instance.
        startListening(refreshListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopListening(refreshListener);
    }

    @Override
    public void onDestroyView() {
        // Bumping the generation makes any load still running mismatch on return, so its cursor is
        // closed rather than shown on a destroyed view.
        loadGeneration.incrementAndGet();
        if (adapter != null) {
            adapter.clearListener();
            // Swapping in null detaches the cursor from the adapter before it is closed.
            Cursor cursor = adapter.swapCursor(null);
            ActivityHelper.closeQuietly(cursor);
        }
        super.onDestroyView();
    }

    @Override
    protected final void onActivityChanged(ReadOnlyMessageReference messageReference) {
        // Only stores the new reference; no reload happens here.
        config = messageReference;
    }

    @Override
    protected final void refresh() {
        loadMessages();
    }

    @Override
    protected final void onVisibilityChanged(boolean hidden) {
        // Cancels the mail checks started under this fragment's id whenever visibility changes.
        AccountRefresher.cancel((long) getId());
    }

    @Override
    protected final ActionMode startActionMode() {
        // Returns the action mode that is already running, possibly null; it does not start one.
        return actionMode;
    }

    //	####################
    //
    // loading the list
    //
    //	####################

    /**
     * @return what the configuration asks to list, or null if there is nothing to list
     */
    private ListSpec buildSpec() {
        // Builds a new spec from the current configuration and settings each time, so setting
        // changes take effect at the next load.
        if (config == null) {
            return null;
        }
        ListSpec spec = new ListSpec();
        String folderName = null;
        // With message info (a search), the account may be null for a search across accounts;
        // without it an account is required and the criteria cover its one folder.
        if (config.hasInfo()) {
            spec.criteria = config.getMessageInfo();
            spec.account = spec.criteria.getAccount();
            folderName = spec.criteria.getFolderName();
        } else {
            spec.account = config.getAccount(true, true);
            if (spec.account == null) {
                return null;
            }
            folderName = config.getFolderName(true, true);
            spec.criteria = spec.account.newSearchBuilder().setFolderName(folderName).build();
        }
        spec.threadId = config.getUid();
        // An account's own sort and grouping settings apply; without one, the global sort applies
        // and grouping is fixed.
        if (spec.account != null) {
            spec.sortType = spec.account.getSortType();
            spec.ascending = spec.account.isSortAscending(spec.sortType);
            spec.dateAscending = spec.account.isSortAscending(SortType.SORT_DATE);
            spec.grouping = spec.account.getSortOption();
            // Compares the folder name to the account's sent and drafts folders and to the outbox
            // name; a null folder (a search without folder) is never outgoing.
            spec.outgoing = folderName != null && (folderName.equals(spec.account.getSentFolderName())
                    || folderName.equals(spec.account.getDraftsFolderName())
                    || folderName.equals(Account2.getOutboxFolderName()));
        } else {
            spec.sortType = K10Application.getSortType();
            spec.ascending = K10Application.isSortAscending(spec.sortType);
            spec.dateAscending = K10Application.isSortAscending(SortType.SORT_DATE);
            spec.grouping = SortOption.SORT_CRITERIA;
        }
        // Example: threading on and uid -1 gives a threaded list; threading on and uid 42 lists
        // the single messages of that thread.
        spec.threaded = K10Application.isThreadingEnabled() && spec.threadId < 0;
        return spec;
    }

    private void loadMessages() {
        Activity parent = getActivity();
        final ListSpec spec = buildSpec();
        // No load before the view exists (adapter null), after the activity is gone, or when the
        // configuration yields no spec.
        if (parent == null || adapter == null || spec == null) {
            return;
        }
        // The resolver is taken on the UI thread, because getActivity may already return null when
        // the worker runs.
        final ContentResolver resolver = parent.getContentResolver();
        // Each load takes the next generation number; the result is shown only if no newer load or
        // onDestroyView has bumped the counter since.
        final int generation = loadGeneration.incrementAndGet();
        SearchCriteria criteria = spec.criteria;
        // The remote search runs once per configuration object (an identity comparison): its
        // finish calls loadLater, which loads again with the same configuration, and without this
        // check every reload would start another search.
        if (remoteSearchDone != config && criteria.getTitle() != null && criteria.getTitle().length() > 0
                && criteria.getAccount() != null && criteria.getFolderName() != null
                && criteria.getAccount().isRemoteSearchEnabled()) {
            remoteSearchDone = config;
            searchRemote(criteria.getAccount(), criteria.getFolderName(), criteria.getTitle());
        }
        // The query runs on its own thread, and only the result is handed back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Cursor cursor = query(resolver, spec);
                // With the activity gone, the result can't be shown, so the cursor is closed here.
                if (getActivity() == null) {
                    ActivityHelper.closeQuietly(cursor);
                    return;
                }
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Example: loads 5 and 6 are started; 6 shows, then 5 returns, and since 5
                        // != 6 its cursor is closed instead of replacing the newer list.
                        if (generation != loadGeneration.get() || adapter == null) {
                            ActivityHelper.closeQuietly(cursor);
                        } else {
                            showMessages(cursor, spec);
                        }
                    }
                });
            }
        }, "MessageListLoader").start();
    }

    /**
     * Searches the folder on the server too: the messages found there (the newest, up to the
     * account's number of results; 0 is all) that are not on the device yet are stored with their
     * headers, their bodies are loaded when they are opened, and the list loads again.
     */
    private void searchRemote(final Account2 account, final String folderName, final String text) {
        // Network and store access run off the UI thread; the list reloads at the end whether or
        // not the search succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RemoteFolder remoteFolder = null;
                try {
                    remoteFolder = AccountPollingHelper.getRemoteStore(account).getFolder(folderName);
                    remoteFolder.open(Folder.ReadMode.READ_ONLY);
                    // Searches the server folder for the text.
                    List<? extends Message> found = remoteFolder.search(text, null, null);
                    int limit = account.getRemoteSearchNumResults();
                    // Keeps the last limit entries of the result. Example: 120 found, limit 50,
                    // gives entries 70 to 119; a limit of 0 keeps all.
                    if (limit > 0 && found.size() > limit) {
                        found = found.subList(found.size() - limit, found.size());
                    }
                    // The local folder is fetched with the create flag and created, so results can
                    // be stored even when the folder does not exist locally yet.
                    LocalFolder localFolder = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), folderName, true);
                    localFolder.create();
                    List<Message> missing = new ArrayList<Message>();
                    for (Message message : found) {
                        // Messages whose uid is already stored locally are skipped, so only new
                        // ones are fetched.
                        if (localFolder.getMessageByUid(message.getUid()) == null) {
                            missing.add(message);
                        }
                    }
                    // Only the envelope is fetched, and the stored messages carry the
                    // partial-download flag.
                    AccountRefresher.storeMessages(remoteFolder, localFolder, missing, FetchProfile.Item.ENVELOPE,
                            Flag.X_DOWNLOADED_PARTIAL);
                } catch (LocalStoreException e) {
                    // A LocalStoreException is logged; the finally block still closes the remote
                    // folder and the list still reloads.
                    Logger.error("K-@", "Remote search in " + folderName + " failed", e);
                } finally {
                    if (remoteFolder != null) {
                        remoteFolder.close();
                    }
                }
                // Posted to the UI thread, because loadMessages touches the adapter and the views.
                loadLater();
            }
        }, "RemoteSearch").start();
    }

    /**
     * One query per account of the search, merged in the sort order if there are several.
     *
     * @return the rows, or null if there are none to show
     */
    private static Cursor query(ContentResolver resolver, ListSpec spec) {
        // Threaded lists need the thread columns.
        String[] projection = spec.threaded ? MessageColumn.threadedProjection() : MessageColumn.projection();
        // One query per account the criteria cover, each already sorted by the database in the
        // chosen order.
        List<SearchQuery> queries = SearchQueryFactory.buildSearchEntries(spec.criteria, projection,
                spec.sortType, spec.ascending, spec.threaded, spec.threadId);
        List<Cursor> cursors = new ArrayList<Cursor>();
        for (SearchQuery query : queries) {
            Cursor cursor = resolver.query(query.uri, query.projection, query.whereClause.selection, query.whereClause.selectionArgs, query.sortOrder);
            // Queries that return no cursor are left out; when all do, null is returned and the
            // list shows empty.
            if (cursor != null) {
                cursors.add(cursor);
            }
        }
        if (cursors.isEmpty()) {
            return null;
        }
        // A single cursor is used as is; several are merged by the sort type with date as
        // tie-breaker. Example: a unified inbox over two accounts sorted by subject interleaves
        // both cursors by subject, and equal subjects follow dateAscending.
        return cursors.size() == 1 ? cursors.get(0) : new SortedMergeCursor(cursors,
                MessageComparators.getComparator(spec.sortType, spec.ascending, SortType.SORT_DATE, spec.dateAscending));
    }

    private void showMessages(Cursor cursor, ListSpec spec) {
        // a list over all accounts shows each message's account colour chip (the adapter starts
        // without); rows made before a change keep their layout, so the list drops them
        boolean chips = spec.account == null;
        // Example: the first load across accounts compares false (no list shown yet) with true, so
        // chip mode is switched on and the adapter is set again to drop rows laid out without
        // chips.
        if ((shown != null && shown.account == null) != chips) {
            adapter.setChipMode(chips);
            listView.setAdapter(groupedAdapter);
        }
        shown = spec;
        Cursor old = adapter.getCursor();
        // The row key is the thread root in threaded lists and the message id otherwise; swiped
        // and selected rows are identified by it.
        int keyColumn = (spec.threaded ? MessageColumn.THREAD_ROOT_COLUMN : MessageColumn.ID).ordinal();
        groupedAdapter.setGrouping(spec.grouping, spec.sortType, spec.outgoing);
        // The wrapper lets removeItem hide swiped rows until the next load; a null cursor leaves
        // the list empty.
        groupedAdapter.updateCursor(cursor == null ? null : new SwipeDismissCursor(cursor), keyColumn, true, spec.threaded);
        // The old cursor is closed only after the new one has replaced it in the adapter.
        ActivityHelper.closeQuietly(old);
        // Restores the highlight of the message shown beside the list over the new rows.
        adapter.setActiveMessage(config.getMessage());

        TextView empty = (TextView) rootView.findViewById(android.R.id.empty);
        empty.setText(R.string.message_list_empty);
        // If the reload left no selected message, the selection mode ends.
        if (adapter.getSelectedMessageCount() == 0) {
            finishActionMode();
        }
        publishTitle(spec);
        // the message view beside pages through these rows
        for (Fragment fragment : getFragmentManager().getFragments()) {
            // Message views already open are told the rows changed, since they page through this
            // list.
            if (fragment instanceof MessageViewFragment) {
                ((MessageViewFragment) fragment).onListLoaded();
            }
        }
    }

    /**
     * The title of the action bar: the account and the folder listed, or the search's title and
     * subtitle.
     */
    private void publishTitle(ListSpec spec) {
        // No title is published when the base class says events can't be shown now.
        if (!canShowEvent()) {
            return;
        }
        // A search shows its key and tag; otherwise the spec has an account, since buildSpec
        // returns null without one.
        if (config.hasInfo()) {
            publishEvent(config.getMessageKey(), config.getMessageTag());
        } else {
            String folderName = spec.criteria.getFolderName();
            publishEvent(spec.account.getName(), folderName != null ? FolderItem.localizeName(spec.account, folderName) : null);
        }
    }

    //	####################
    //
    // rows
    //
    //	####################

    private void openMessage(int position) {
        // Nothing opens when there is no message at that position.
        MessagePointer pointer = groupedAdapter.getThreadAt(position);
        if (pointer == null) {
            return;
        }
        long threadId = -1L;
        // In a threaded list, a position whose getMessageIdAt value is above 1 opens its whole
        // thread by the thread root id; otherwise threadId stays -1.
        if (shown != null && shown.threaded && groupedAdapter.getMessageIdAt(position) > 1) {
            threadId = adapter.getThreadRootId(pointer);
        }
        Account2 account = pointer.getAccount();
        // The last event argument is true only for a single message (no thread) in its account's
        // drafts folder.
        boolean draft = account != null && pointer.getFolderName().equals(account.getDraftsFolderName());
        EventBus.getDefault().post(new MessageEvents.MessageOpenEvent(pointer, threadId, draft && threadId < 0));
    }

    @Override
    public final void onSelectionChanged() {
        // Posts the count and the callback on the event bus, keyed by this fragment's id, every
        // time the selection changes.
        int count = adapter.getSelectedMessageCount();
        EventBus.getDefault().post(new ActionModeEvent(getId(), count, actionModeCallback));
        if (actionMode != null) {
            // The title uses getSelectedCount, while the event above uses getSelectedMessageCount.
            actionMode.setTitle(getString(R.string.actionmode_selected_fmt, adapter.getSelectedCount()));
            actionMode.invalidate();
        }
        // the check boxes show while a row is selected
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onFlagChanged(Account2 account, int position, boolean newFlagState) {
        // The position indexes the row adapter's cursor; if it can't be reached, nothing is
        // flagged.
        Cursor cursor = adapter.getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            List<Long> ids = new ArrayList<Long>();
            ids.add(cursor.getLong(MessageColumn.ID.ordinal()));
            // A one-entry map with one id, the form setFlags takes for selections too.
            Map<Account2, List<Long>> messageIds = new java.util.HashMap<Account2, List<Long>>();
            messageIds.put(account, ids);
            AccountRefresher.setFlags(getId(), messageIds, Flag.FLAGGED, newFlagState, false);
        }
    }

    private void finishActionMode() {
        // Finishing the mode runs onDestroyActionMode, which clears the selection.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    //	####################
    //
    // menus
    //
    //	####################

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The base class contributes its items first.
        inflater.inflate(R.menu.message_list_option, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The reverse-order item is checked when the current sort is ascending; it is left as is
        // when nothing is listed.
        ListSpec spec = buildSpec();
        MenuItem reverse = menu.findItem(R.id.sort_ascending);
        if (spec != null && reverse != null) {
            reverse.setChecked(spec.ascending);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.select_all) {
            // onSelectionChanged is called here to update the title, the event and the check
            // boxes.
            adapter.selectAll(true);
            onSelectionChanged();
            return true;
        } else if (id == R.id.mark_all_as_read) {
            ListSpec spec = buildSpec();
            // A single folder of one account is marked read as a whole; otherwise (a search or a
            // list across accounts) the unread ids of the loaded rows are flagged per account.
            if (spec != null && spec.account != null && spec.criteria.getFolderName() != null) {
                AccountRefresher.markAllMessagesRead(getId(), spec.account, spec.criteria.getFolderName());
            } else {
                AccountRefresher.setFlags(getId(), adapter.getUnreadIdsByAccount(), Flag.SEEN, true, false);
            }
            return true;
        } else if (id == R.id.sort_ascending) {
            ListSpec spec = buildSpec();
            if (spec != null) {
                // Reverses the direction of the current sort type.
                setSort(spec, spec.sortType, !spec.ascending);
            }
            return true;
        }
        // null for any item that is not a sort item, which falls through to the base class.
        SortType sortType = sortTypeOf(id);
        if (sortType != null) {
            ListSpec spec = buildSpec();
            if (spec != null) {
                // choosing the current sort again reverses it
                boolean ascending = spec.sortType == sortType ? !spec.ascending
                        : spec.account != null ? spec.account.isSortAscending(sortType) : K10Application.isSortAscending(sortType);
                setSort(spec, sortType, ascending);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the sort menu items to sort types; any other id returns null.
     */
    private static SortType sortTypeOf(int menuId) {
        if (menuId == R.id.sort_by_date) {
            return SortType.SORT_DATE;
        } else if (menuId == R.id.sort_by_arrival) {
            return SortType.SORT_ARRIVAL;
        } else if (menuId == R.id.sort_by_subject) {
            return SortType.SORT_SUBJECT;
        } else if (menuId == R.id.sort_by_sender) {
            return SortType.SORT_SENDER;
        } else if (menuId == R.id.sort_by_unread) {
            return SortType.SORT_UNREAD;
        } else if (menuId == R.id.sort_by_flag) {
            return SortType.SORT_FLAGGED;
        } else if (menuId == R.id.sort_by_attachment) {
            return SortType.SORT_ATTACHMENT;
        }
        return null;
    }

    /**
     * Stores the sort of the account (across accounts: the global one) and loads the list.
     */
    private void setSort(ListSpec spec, SortType sortType, boolean ascending) {
        // The change is saved to the account, or to the global settings when the list spans
        // accounts, so buildSpec reads it back on the reload.
        if (spec.account != null) {
            spec.account.setSortType(sortType);
            spec.account.setSortAscending(sortType, ascending);
            spec.account.save();
        } else {
            K10Application.setSortType(sortType);
            K10Application.setSortAscending(sortType, ascending);
            K10Application.saveGlobalSettings();
        }
        reload();
    }

    /**
     * Drives the selection's action mode; every action reads the selection at click time, grouped
     * by account.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Kept so onSelectionChanged can retitle and invalidate the mode, and finishActionMode
            // can end it.
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.message_list_actionmode, menu);
            mode.setTitle(getString(R.string.actionmode_selected_fmt, adapter.getSelectedCount()));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Example: 3 selected, 2 read, so allRead is false and mark-as-read shows, not
            // mark-as-unread; flag and unflag follow the same rule.
            MessageListAdapter.SelectionSummary summary = adapter.getSelectionSummary();
            menu.findItem(R.id.mark_as_read).setVisible(!summary.allRead);
            menu.findItem(R.id.mark_as_unread).setVisible(summary.allRead);
            menu.findItem(R.id.flag).setVisible(!summary.allFlagged);
            menu.findItem(R.id.unflag).setVisible(summary.allFlagged);
            menu.findItem(R.id.select_all).setVisible(!summary.allSelected);
            // A calendar event can be made only from exactly one selected message.
            menu.findItem(R.id.create_event).setVisible(adapter.getSelectedMessageCount() == 1);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            // Read before the action, since ending the mode clears the selection.
            Map<Account2, List<Long>> selected = adapter.getSelectedIds();
            if (id == R.id.select_all) {
                adapter.selectAll(true);
                onSelectionChanged();
                // Returns before mode.finish, so the mode stays open with the larger selection.
                return true;
            } else if (id == R.id.mark_as_read || id == R.id.mark_as_unread) {
                AccountRefresher.setFlags(getId(), selected, Flag.SEEN, id == R.id.mark_as_read, false);
            } else if (id == R.id.flag || id == R.id.unflag) {
                AccountRefresher.setFlags(getId(), selected, Flag.FLAGGED, id == R.id.flag, false);
            } else if (id == R.id.delete) {
                // When the delete or move first needs a confirmation, the map is kept in
                // confirmMessages; the mode still ends below.
                deleteMessages(selected, false);
            } else if (id == R.id.archive || id == R.id.spam) {
                moveToSpecialFolder(selected, id == R.id.spam, false);
            } else if (id == R.id.move || id == R.id.copy) {
                pickFolder(selected, id == R.id.copy);
                // The mode stays open: onActivityResult reads the selection again after the folder
                // is picked, then ends the mode.
                return true;
            } else if (id == R.id.create_event) {
                EventContext message = adapter.getFirstSelectedMessage();
                if (message != null) {
                    // The event uses the first account key of the selection, which with one
                    // message is that message's account.
                    Account2 account = selected.keySet().iterator().next();
                    startActivity(new CalendarEventFactory(MessageListFragment.this, account, message).createEventIntent());
                }
            } else {
                // Unknown items are left to other handlers, and the mode stays open.
                return false;
            }
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing all selections here means ending the mode by any path leaves no rows
            // selected.
            actionMode = null;
            if (adapter != null) {
                adapter.selectAll(false);
            }
        }
    };

    /**
     * With volume key navigation on, volume down pages the list down and volume up pages it up
     * while the list is on screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only volume keys, with the setting on and the list on screen, are handled; all else
        // returns false for normal handling.
        boolean down = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        if (!K10Application.isMessageListVolumeKeyNavigation() || (!down && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
                || listView == null || !listView.isShown()) {
            return false;
        }
        // A page is the number of visible rows minus one, at least 1. Example: rows 10 to 19
        // visible give 9, so volume down selects 19; volume up from row 5 clamps to 0.
        int page = Math.max(1, listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
        listView.setSelection(Math.max(0, listView.getFirstVisiblePosition() + (down ? page : -page)));
        return true;
    }

    /**
     * Long presses, key ups and repeated keys are never handled here.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returns false, so key ups go on to other handlers.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returns false, so repeated key events go on to other handlers.
     */
    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    //	####################
    //
    // swipe actions
    //
    //	####################

    /**
     * A row swiped horizontally over a third of the list's width gets the action of that
     * direction; the swipe is not passed on as a click.
     */
    private final View.OnTouchListener swipeListener = new View.OnTouchListener() {
        // Where the last touch started and the row under it; INVALID_POSITION means no row was
        // hit.
        private float downX;
        private float downY;
        private int downPosition = AdapterView.INVALID_POSITION;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                downPosition = listView.pointToPosition((int) downX, (int) downY);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downPosition != AdapterView.INVALID_POSITION) {
                float dx = event.getX() - downX;
                int position = downPosition;
                // Reset at once, so a later lift without a new press can't reuse this position.
                downPosition = AdapterView.INVALID_POSITION;
                // getChildAt counts visible rows only, hence the offset by the first visible
                // position.
                View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
                // Example: a 900 px wide list needs more than 300 px sideways; dx 350 with dy 100
                // counts as a swipe, since 350 > 2 * 100.
                if (row instanceof SwipeDismissable && Math.abs(dx) > listView.getWidth() / 3
                        && Math.abs(dx) > 2 * Math.abs(event.getY() - downY)) {
                    // The list gets a cancel, so the press it saw ends without a click on the
                    // swiped row.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                    onSwiped(position, dx > 0);
                    return true;
                }
            }
            // Anything else goes on to the list's own touch handling.
            return false;
        }
    };

    private void onSwiped(int position, boolean toRight) {
        // Each direction has its own configured action; NONE does nothing.
        K10Application.SwipeAction action = toRight ? K10Application.getSwipeToRightAction() : K10Application.getSwipeToLeftAction();
        // Read from the grouped adapter at the list position; with no row there, nothing happens.
        Cursor cursor = (Cursor) groupedAdapter.getItem(position);
        if (cursor == null || action == K10Application.SwipeAction.NONE) {
            return;
        }
        Account2 account = Preferences.getAccount(cursor.getString(MessageColumn.ACCOUNT_UUID.ordinal()));
        // In a threaded list the row stands for its thread, so the thread root id is used.
        long id = cursor.getLong((shown != null && shown.threaded ? MessageColumn.THREAD_ROOT_COLUMN : MessageColumn.ID).ordinal());
        Map<Account2, List<Long>> messages = new HashMap<Account2, List<Long>>();
        // One account, one id, in a mutable list.
        messages.put(account, new ArrayList<Long>(Collections.singletonList(id)));
        if (action == K10Application.SwipeAction.TOGGLE_READ) {
            // The row's current value decides: an unread row (READ != 1) is marked read, a read
            // one unread.
            AccountRefresher.setFlags(getId(), messages, Flag.SEEN, cursor.getInt(MessageColumn.READ.ordinal()) != 1, false);
            return;
        } else if (action == K10Application.SwipeAction.TOGGLE_FLAG) {
            AccountRefresher.setFlags(getId(), messages, Flag.FLAGGED, cursor.getInt(MessageColumn.FLAGGED.ordinal()) != 1, false);
            return;
        } else if (action == K10Application.SwipeAction.DELETE ? !deleteMessages(messages, false)
                : !moveToSpecialFolder(messages, action == K10Application.SwipeAction.SPAM, false)) {
            // The row stays visible when a confirmation dialog is pending or no account has a
            // folder to move to.
            return; // the row stays until the delete or move is confirmed, or when nothing moves
        }
        // the row is hidden until the list loads anew
        groupedAdapter.removeItem(position);
    }

    /**
     * Deletes the messages. When the settings ask for a confirmation of deletes from the list
     * first and it isn't given yet, the dialog is shown and false returned.
     */
    private boolean deleteMessages(Map<Account2, List<Long>> messages, boolean confirmed) {
        // The first call stores the messages and shows the dialog; onDialogResult calls again with
        // confirmed=true after OK.
        if (!confirmed && K10Application.isConfirmDeleteList()) {
            confirmMessages = messages;
            ActivityHelper.showConfirmDialog(getActivity(), CONFIRM_DELETE_DIALOG_TAG,
                    R.string.dialog_confirm_delete_list_title, R.string.dialog_confirm_delete_list);
            return false;
        }
        for (Map.Entry<Account2, List<Long>> entry : messages.entrySet()) {
            // One delete per account, marking messages read first when the setting says so.
            AccountRefresher.deleteMessages(getId(), entry.getKey(), entry.getValue(),
                    K10Application.isMarkReadWhenDeleted(), false, Task.Priority.FOREGROUND_LOW);
        }
        return true;
    }

    //	####################
    //
    // move and copy
    //
    //	####################

    /**
     * Moves the messages to their account's archive (or spam) folder; an account without one
     * keeps them; an archived message is marked read first when the settings say so. When the
     * settings ask for a confirmation first and it isn't given yet, the dialog is shown and false
     * returned; false too when no account had a folder to move to.
     */
    private boolean moveToSpecialFolder(Map<Account2, List<Long>> messages, boolean spam, boolean confirmed) {
        // Spam and archive each have their own confirmation setting; the choice is kept in
        // confirmSpam for the second call.
        if (!confirmed && (spam ? K10Application.isConfirmSpam() : K10Application.isConfirmArchive())) {
            confirmMessages = messages;
            confirmSpam = spam;
            ActivityHelper.showConfirmDialog(getActivity(), CONFIRM_MOVE_DIALOG_TAG,
                    spam ? R.string.dialog_confirm_spam_title : R.string.dialog_confirm_archive_title,
                    spam ? R.string.dialog_confirm_spam : R.string.dialog_confirm_archive);
            return false;
        }
        boolean moved = false;
        for (Map.Entry<Account2, List<Long>> entry : messages.entrySet()) {
            String folder = spam ? entry.getKey().getSpamFolderName() : entry.getKey().getArchiveFolderName();
            // No spam or archive folder set (null or "-NONE-") means that account's messages stay
            // where they are.
            if (folder == null || "-NONE-".equals(folder)) {
                continue;
            }
            moved = true;
            if (spam) {
                // Spam goes through a plain move (not a copy), with the callback reporting the
                // result.
                AccountRefresher.moveMessages(getId(), entry.getKey(), entry.getValue(), folder, false,
                        new MoveCopyCallback(this, false, folder));
            } else {
                // Archiving has its own call with the mark-read setting; the callback is told the
                // count at once.
                AccountRefresher.archiveMessages(getId(), entry.getKey(), entry.getValue(), folder,
                        K10Application.isMarkReadWhenArchived());
                new MoveCopyCallback(this, false, folder).onConfirmed(entry.getValue().size());
            }
        }
        // False when every account lacked the folder, so a swiped row stays.
        return moved;
    }

    /**
     * Messages are moved within their account: the folder is picked from the account of the
     * selection, which must be one.
     */
    private void pickFolder(Map<Account2, List<Long>> selected, boolean copy) {
        // A move or copy targets one account's folders, so a selection spanning accounts is
        // refused with a toast.
        if (selected.size() != 1) {
            showToast(getString(R.string.move_copy_one_account), android.widget.Toast.LENGTH_SHORT);
            return;
        }
        Account2 account = selected.keySet().iterator().next();
        EventContext first = adapter.getFirstSelectedMessage();
        // The folder of the first selected message is passed to the folder picker; null when none
        // is found.
        String folderName = first != null ? first.getFolder().getDisplayName() : null;
        Intent intent = PickFolderActivity.createIntent(getActivity(), account, folderName, null,
                getString(copy ? R.string.copy_action : R.string.move_action));
        startActivityForResult(intent, copy ? REQUEST_COPY : REQUEST_MOVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests, cancelled picks and missing data go to the base class.
        if ((requestCode != REQUEST_MOVE && requestCode != REQUEST_COPY) || resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String destFolder = data.getStringExtra(PickFolderActivity.EXTRA_RESULT_FOLDER);
        boolean copy = requestCode == REQUEST_COPY;
        // Uses the selection still held by the open action mode, one move or copy per account.
        for (Map.Entry<Account2, List<Long>> entry : adapter.getSelectedIds().entrySet()) {
            AccountRefresher.moveMessages(getId(), entry.getKey(), entry.getValue(), destFolder, copy,
                    new MoveCopyCallback(this, copy, destFolder));
        }
        // Ending the mode clears the selection now that the operation is queued.
        finishActionMode();
    }

    //	####################
    //
    // mail events
    //
    //	####################

    /**
     * A change to the messages of a listed account loads the list again; a check of the mail
     * shows the refresh indicator while it runs.
     */
    private final ConfirmListener refreshListener = new ConfirmListener() {

        // A started sync turns the refresh indicator on; finishes and failures turn it off.
        @Override
        public void synchronizeMailboxStarted(Account2 account, String folder) {
            postStateEvent(true);
        }

        @Override
        public void synchronizeMailboxFinished(Account2 account, String folder, int total, int newMessages) {
            // Reloads after each synced folder, so new mail shows while the sync goes on.
            loadLater();
        }

        @Override
        public void synchronizeMailboxFailed(Account2 account, String folder, String message) {
            // Only the indicator is turned off; the list does not reload.
            postStateEvent(false);
        }

        @Override
        public void onSyncFinished(Account2 account) {
            // The whole sync is over: the indicator goes off, the pull gesture is released, and
            // the list reloads.
            postStateEvent(false);
            endPull();
            loadLater();
        }

        @Override
        public void onSyncFailed(Account2 account, String message) {
            // A failed sync releases the pull gesture but doesn't reload.
            postStateEvent(false);
            endPull();
        }

        @Override
        public void onMessageCountChanged(Account2 account, String folder, int count) {
            // Count, empty and move events reload through loadLater, which runs on the UI thread.
            loadLater();
        }

        @Override
        public void onEmptied(Account2 account) {
            loadLater();
        }

        @Override
        public void onMessageMoved(Account2 account, String folder, String uid, EventContext message) {
            loadLater();
        }
    };

    /**
     * The check a pull started is over: the list can be pulled again.
     */
    private void endPull() {
        // Posted on the UI thread; the event only goes out when pull to refresh is on.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (K10Application.isPullToRefresh()) {
                    EventBus.getDefault().post(new RefreshLayoutEvent(rootView, true));
                }
            }
        });
    }

    /**
     * Callers such as the remote search worker run off the UI thread, and loadMessages touches the
     * adapter and the views, so the load is posted to the UI thread.
     */
    private void loadLater() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                loadMessages();
            }
        });
    }
}
