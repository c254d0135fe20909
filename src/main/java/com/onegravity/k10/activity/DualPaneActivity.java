/*
 * Hosts two fragment panes whose contents depend on a DualPaneType: account/folder list,
 * folder/message list, or message list plus message. The static factory methods build intents that
 * carry the pane type, a message-reference configuration and task flags. onCreate reads these from
 * the intent, from a search action or from saved state, then hands the type to a
 * DualPaneController that builds the panes; showDualPane later swaps in a new controller without
 * restarting. Most fragment, menu and layout callbacks are forwarded to the current controller.
 * Pane split ratios live in one map keyed by type prefix, loaded from private preferences in
 * onCreate and written back in onStop, while visited flags steer where Back goes.
 */
package com.onegravity.k10.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuItemImpl;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.mail.core.cache.UriBitmapCache;
import com.mail.core.cache.UriLookupCache;
import com.k10.core.cache.ContactPhotoCache;
import com.k10.core.cache.NameCache;
import com.mail.core.local.EventContext;
import com.k10.core.events.RefreshLayoutEvent;
import com.k10.core.event.RefreshStateEvent;
import com.k10.core.events.ViewReadyEvent;
import com.k10.core.listener.AccountActionListener;
import com.k10.mail.message.Flag;
import com.a.a.notification.AccountRefresher;
import com.k10.core.pane.DualPaneType;
import com.draderix.core.search.SearchCriteria;
import com.draderix.core.search.SearchCriteriaBuilder;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.AppInfo;
import com.k10.contacts.ChangeLogDialog;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.K10Application.StartupScreen;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.activity.account.AccountFolderList;
import com.onegravity.k10.activity.account.AccountListFragment;
import com.onegravity.k10.activity.folder.FolderListFragment;
import com.onegravity.k10.activity.message.MessageReference;
import com.onegravity.k10.activity.message.MessageSelection;
import com.onegravity.k10.activity.folder.FolderMessageListController;
import com.onegravity.k10.coreui.regular.K10PaneActivity;
import com.onegravity.k10.coreui.view.QuadPaneLayout;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.setup.InitialSetupActivity;
import com.onegravity.k10.util.crypto.CryptoCache;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class DualPaneActivity extends K10PaneActivity
        implements
        AccountActionListener,
        AccountListFragment.AccountListCallbacks,
        FolderListFragment.FolderListCallbacks,
        MessageSelection.SelectionListener,
        QuadPaneLayout.QuadPaneListener {
    /**
     * Bundle keys for the pane type name and the serialized configuration in the saved instance
     * state; each key string equals its field name.
     */
    private static final String mType = "mType";
    private static final String mConfig = "mConfig";

    /**
     * Boolean extras set by the factory methods: list and search intents put list true and message
     * false, and createMessageIntent puts the reverse.
     */
    private static final String EXTRA_ALWAYS_SHOW_MSGLIST = "EXTRA_ALWAYS_SHOW_MSGLIST";
    private static final String EXTRA_ALWAYS_SHOW_MSG = "EXTRA_ALWAYS_SHOW_MSG";
    /**
     * Holds a DualPaneType constant name; onCreate passes it to DualPaneType.valueOf, so it must
     * match a constant exactly.
     */
    private static final String EXTRA_DUAL_PANE_TYPE = "EXTRA_DUAL_PANE_TYPE";

    /*package*/
    static final String EXTRA_ACCOUNT_FOLDER_VISITED = "EXTRA_ACCOUNT_FOLDER_VISITED";
    /*package*/
    static final String EXTRA_FOLDER_MESSAGE_VISITED = "EXTRA_FOLDER_MESSAGE_VISITED";

    /**
     * This extra cancels the account's notifications.
     *
     * @see #createMessageListIntent(Context, Account2, String, long, boolean)
     * @see #createMessageIntent(Context, MessageReference, boolean)
     */
    static final String EXTRA_CANCEL_NOTIFICATION_ACCOUNT = "EXTRA_CANCEL_NOTIFICATION_ACCOUNT";

    /**
     * DualPaneType used: ACCOUNT_FOLDER_LIST<br>
     */
    public static Intent createAccountFolderListIntent(Context context) {
        // Only the pane type is set, with no configuration, so onCreate falls back to a reference
        // for the default account when the configuration it reads is null or not resolvable.
        Intent intent = new Intent(context, DualPaneActivity.class);
        intent.putExtra(EXTRA_DUAL_PANE_TYPE, DualPaneType.ACCOUNT_FOLDER_LIST.name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * DualPaneType used: FOLDER_MESSAGE_LIST<br>
     */
    private static Intent createFolderMessageListIntent(Context context, Account2 account, String folderName) {
        // The folder name may be null, as in createDefaultIntent and the "-NONE-" branch of
        // createMessageListIntent; setFlags here replaces any earlier flags, while the
        // account/folder factory uses addFlags.
        Intent intent = new Intent(context, DualPaneActivity.class);
        ActivityHelper.putConfiguration(intent, MessageReferenceImpl.forAccountFolder(account, folderName));
        intent.putExtra(DualPaneActivity.EXTRA_DUAL_PANE_TYPE, DualPaneType.FOLDER_MESSAGE_LIST.name()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * DualPaneType used: MESSAGE_LIST_MESSAGE<br>
     */
    public static Intent createMessageListIntent(Context context, Account2 account, String folderName, long messageUid, boolean unreadOnly) {
        // Picks one of three routes. With unreadOnly true and the combined-inbox preference on,
        // the first flag is true. With that preference off but the account opening unread, the
        // second flag is true. With unreadOnly false, both are false and the folder checks below
        // decide.
        boolean combinedInboxAndUnread = unreadOnly && K10Application.isNotificationOpensCombinedInbox();
        boolean accountUnread = !combinedInboxAndUnread && unreadOnly && account.isNotificationOpensUnread();

        Intent intent;
        if (combinedInboxAndUnread) {
            // open search across all accounts
            AccountManager2 manager = AccountManager2.getInstance();
            intent = createSearchIntent(context, manager.getUnreadTitle(), null, manager.getSearchCriteria());
        } else if (accountUnread) {
            // open a search for the unread messages of the account's inbox
            intent = createSearchIntent(context, account.getDescription(),
                    context.getString(R.string.unread_modifier),
                    new SearchCriteriaBuilder()
                            .setExcludeFlags(new Flag[]{Flag.SEEN})
                            .setAccountNames(new String[]{account.getUuid()})
                            .setFolderName(account.resolveFolderName(account.getInboxFolderName()))
                            .build());
        } else if (account != null && folderName == null && "-NONE-".equalsIgnoreCase(account.getDefaultFolderName())) {
            // no folder to open, show the folder/message list instead
            return createFolderMessageListIntent(context, account, folderName);
        } else {
            // open folder for a specific account
            intent = new Intent(context, DualPaneActivity.class);
            MutableMessageReference reference = MessageReferenceImpl.forAccountFolder(account, folderName);

            // -1 means no particular message; any other uid narrows the reference to that message.
            if (messageUid != -1) {
                reference.withUid(messageUid);
            }
            ActivityHelper.putConfiguration(intent, reference);
            intent.putExtra(EXTRA_ALWAYS_SHOW_MSGLIST, true).putExtra(EXTRA_ALWAYS_SHOW_MSG, false);
        }

        // Every branch that reaches this point, including both search branches, gets
        // MESSAGE_LIST_MESSAGE and the account uuid that onCreate uses to cancel that account's
        // notifications.
        intent.putExtra(DualPaneActivity.EXTRA_DUAL_PANE_TYPE, DualPaneType.MESSAGE_LIST_MESSAGE.name())
                .putExtra(EXTRA_CANCEL_NOTIFICATION_ACCOUNT, account.getUuid())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * This intent is for starting a combined inbox or regular search.<br>
     * DualPaneType used: MESSAGE_LIST_MESSAGE<br>
     */
    public static Intent createSearchIntent(Context context, String title, String subtitle, SearchCriteria searchCriteria) {
        Intent intent = new Intent(context, DualPaneActivity.class);
        // The subtitle may be null; the title, subtitle and criteria all go into the configuration
        // that onCreate reads back.
        ActivityHelper.putConfiguration(intent, MessageReferenceImpl.forRemoteMessage(title, subtitle, searchCriteria));
        intent.putExtra(EXTRA_ALWAYS_SHOW_MSGLIST, true).putExtra(EXTRA_ALWAYS_SHOW_MSG, false)
                .putExtra(DualPaneActivity.EXTRA_DUAL_PANE_TYPE, DualPaneType.MESSAGE_LIST_MESSAGE.name()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * DualPaneType used: MESSAGE_LIST_MESSAGE<br>
     */
    public static Intent createMessageIntent(Context context, MessageReference messageReference, boolean unreadOnly) {
        Intent intent;
        // Same preference test as createMessageListIntent, but this method has no per-account
        // unread-search branch.
        boolean combinedInboxAndUnread = unreadOnly && K10Application.isNotificationOpensCombinedInbox();
        if (combinedInboxAndUnread) {
            // open search across all accounts
            AccountManager2 manager = AccountManager2.getInstance();
            String searchTitle = manager.getUnreadTitle();
            Account2 account = messageReference.getAccount();

            intent = createSearchIntent(context, searchTitle, null, manager.getSearchCriteria())
                    .putExtra(EXTRA_CANCEL_NOTIFICATION_ACCOUNT, account.getUuid());
            // Overwrites the configuration that createSearchIntent just stored, so the search
            // reference also points at the message and uses the account description as its
            // subtitle.
            ActivityHelper.putConfiguration(intent, MessageReferenceImpl.forRemoteMessage(searchTitle,
                    account.getDescription(), AccountManager2.getInstance().getSearchCriteria())
                    .withMessage(messageReference));
        } else {
            // open a message from a specific account
            intent = new Intent(context, DualPaneActivity.class);
            ActivityHelper.putConfiguration(intent, MessageReferenceImpl.forMessage(messageReference));
        }
        // Because a later putExtra with the same key replaces the value, these puts override the
        // list-true, message-false pair that createSearchIntent set in the combined branch.
        intent.putExtra(EXTRA_ALWAYS_SHOW_MSGLIST, false).putExtra(EXTRA_ALWAYS_SHOW_MSG, true)
                .putExtra(DualPaneActivity.EXTRA_DUAL_PANE_TYPE, DualPaneType.MESSAGE_LIST_MESSAGE.name())
                .putExtra(EXTRA_CANCEL_NOTIFICATION_ACCOUNT, messageReference.getAccountUuid())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Current pane type; onCreate sets it and showDualPane replaces it, and it is saved by name in
     * onSaveInstanceState.
     */
    private DualPaneType dualPaneType;

    /**
     * Set only through updateVisitedFlags and restored from state or intent extras; onBackPressed
     * reads them to decide whether Back returns to an earlier list type.
     */
    private boolean accountFolderVisited;
    private boolean folderMessageVisited;

    /**
     * Static copies written by startSearch and read by onCreate when a search intent arrives
     * without APP_DATA; every instance in the process shares them.
     */
    public static ReadOnlyMessageReference savedSearchConfiguration;
    public static boolean savedAccountFolderVisited;
    public static boolean savedFolderMessageVisited;

    /**
     * Current reference; onCreate sets it, showDualPane replaces it, it is saved into the state
     * bundle, and getHostActivity exposes it read-only.
     */
    private MutableMessageReference configuration;

    /**
     * True from onSaveInstanceState until the next onResume; during that window showDualPane does
     * nothing, so no fragments are swapped after state is saved.
     */
    private transient boolean stateSaved;

    private transient DualPaneController paneController;
    /**
     * Maps a type prefix plus "PROPORTION_PORTRAIT" or "PROPORTION_LANDSCAPE" to a split ratio,
     * holding entries for all three pane types.
     */
    private transient Map<String, Float> proportions;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Created before any early return so that onStop can iterate it even when onCreate stops
        // early; in that case it stays empty and nothing is written.
        proportions = new HashMap<>();

        // An expired license and unfinished setup both end the activity; only the setup branch
        // first starts the setup screen.
        if (AppInfo.isPastExpiry()) {
            Toast.makeText(this, "Application license has expired", Toast.LENGTH_LONG).show();
            finish();
        } else if (!Preferences.getInstance().isSetupDone()) {
            startActivity(InitialSetupActivity.createIntent(this));
            finish();
        }

        // Base setup still runs with layout -1, but the method returns before paneController is
        // assigned, which is why onDestroy checks it for null.
        if (isFinishing()) {
            super.setupActivity(savedInstanceState, -1);
            return;
        }

        Intent intent = getIntent();
        // Search action: the query becomes the title, the criteria are scoped to the account and
        // folder of the configuration that started the search, and the intent is replaced by a
        // regular search intent.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String searchQuery = intent.getStringExtra(SearchManager.QUERY);
            if (!StringUtils.isEmpty(searchQuery)) {
                searchQuery = searchQuery.trim();
            }

            SearchCriteriaBuilder searchCriteriaBuilder = new SearchCriteriaBuilder()
                    .setTitle(searchQuery == null ? searchQuery : searchQuery.trim());

            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            // startSearch fills APP_DATA under these keys; when the bundle is missing, the static
            // copies from the last startSearch are used instead.
            ReadOnlyMessageReference searchConfig = (appData == null) ? savedSearchConfiguration : (ReadOnlyMessageReference) appData.getSerializable("EXTRA_CONFIGURATION");
            boolean accountFolderVisited = (appData == null) ? savedAccountFolderVisited : appData.getBoolean(DualPaneActivity.EXTRA_ACCOUNT_FOLDER_VISITED);
            boolean folderMessageVisited = (appData == null) ? savedFolderMessageVisited : appData.getBoolean(DualPaneActivity.EXTRA_FOLDER_MESSAGE_VISITED);

            if (searchConfig != null) {
                // An account or folder taken from the previous configuration narrows the search;
                // if either is null, the search is not narrowed on that dimension.
                Account2 account = searchConfig.getAccount(true, false);
                if (account != null)
                    searchCriteriaBuilder.setAccountNames(new String[]{account.getUuid()});
                String folderName = searchConfig.getFolderName(true, false);
                if (folderName != null)
                    searchCriteriaBuilder.setFolderNames(new String[]{folderName});
            }

            // create the search intent and replace the current one
            intent = createSearchIntent(this, getString(R.string.search_results), searchQuery, searchCriteriaBuilder.build())
                    .putExtra(EXTRA_ACCOUNT_FOLDER_VISITED, accountFolderVisited)
                    .putExtra(EXTRA_FOLDER_MESSAGE_VISITED, folderMessageVisited);
            setIntent(intent);
            // Clearing the state sends control into the new-activity branch below, so the search
            // intent wins over any restored pane type or configuration.
            savedInstanceState = null;
        }

        String strDualPaneType;
        if (savedInstanceState == null) {
            // new activity, get type from intent
            strDualPaneType = intent.getStringExtra(EXTRA_DUAL_PANE_TYPE);
            // An intent without a pane type, such as a plain launch, is replaced by one built from
            // the startup-screen preference.
            if (strDualPaneType == null) {
                // no type given, choose intent/type based on the user's preference
                intent = createDefaultIntent();
                setIntent(intent);
                strDualPaneType = intent.getStringExtra(EXTRA_DUAL_PANE_TYPE);
            }

            // get the configuration from the intent
            configuration = ActivityHelper.getConfiguration(intent);
            accountFolderVisited = intent.getBooleanExtra(EXTRA_ACCOUNT_FOLDER_VISITED, false);
            folderMessageVisited = intent.getBooleanExtra(EXTRA_FOLDER_MESSAGE_VISITED, false);

            // The values now live in the fields, and removing them keeps stale flags out of the
            // intent that getIntent returns later; onActivityResult puts fresh values back.
            intent.removeExtra(EXTRA_ACCOUNT_FOLDER_VISITED); // we no longer need these extras
            intent.removeExtra(EXTRA_FOLDER_MESSAGE_VISITED);
            setIntent(intent);

            // reset account's notifications
            String accountName = intent.getStringExtra(EXTRA_CANCEL_NOTIFICATION_ACCOUNT);
            if (accountName != null) {
                Account2 account = Preferences.getAccount(accountName);
                if (account != null) {
                    AccountRefresher.cancelNotifications(account);
                    AccountRefresher.cancelFailureNotifications(account);
                }
            }

        } else {
            // get type from savedInstanceState
            strDualPaneType = savedInstanceState.getString(mType);
            accountFolderVisited = savedInstanceState.getBoolean(EXTRA_ACCOUNT_FOLDER_VISITED);
            folderMessageVisited = savedInstanceState.getBoolean(EXTRA_FOLDER_MESSAGE_VISITED);

            // get the configuration from savedInstanceState
            configuration = (MutableMessageReference) savedInstanceState.getSerializable(mConfig);
        }

        // A missing or unresolvable configuration from either branch falls back to a reference for
        // the default account.
        if (configuration == null || !configuration.isResolvable()) {
            Account2 account = Preferences.getInstance().getDefaultAccount();
            configuration = MessageReferenceImpl.forAccount(account);
        }

        // Ratios for all three types are loaded up front, so showDualPane finds stored values for
        // whichever type it switches to.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        loadProportions(prefs, DualPaneType.ACCOUNT_FOLDER_LIST.getKeyPrefix());
        loadProportions(prefs, DualPaneType.FOLDER_MESSAGE_LIST.getKeyPrefix());
        loadProportions(prefs, DualPaneType.MESSAGE_LIST_MESSAGE.getKeyPrefix());

        // valueOf throws IllegalArgumentException for a name that matches no constant.
        dualPaneType = DualPaneType.valueOf(strDualPaneType);
        updateVisitedFlags(dualPaneType);
        paneController = DualPaneController.create(this, dualPaneType);

        ActivityHelper.ScreenSize screenInfo = ActivityHelper.getScreenSize();
        // Uses the vertical-split layout when the split preference for the current orientation is
        // on; for example, in portrait with vertical portrait splitting enabled, the result is
        // quadpane_verticalsplit.
        boolean twoPane = screenInfo.isPortrait() && K10Application.isSplitScreenVerticallyPortrait()
                || screenInfo.isLandscape() && K10Application.isSplitScreenVerticallyLandscape();
        int layoutId = twoPane ? R.layout.quadpane_verticalsplit : R.layout.quadpane_horizontalsplit;

        // The base setup with the chosen layout runs before setupPanes, which then receives the
        // saved state and the shared ratio map.
        super.setupActivity(savedInstanceState, layoutId);
        paneController.setupPanes(savedInstanceState, proportions);

        // Show Change Log if needed
        ChangeLogDialog changeLog = new ChangeLogDialog(this);
        // Shows the change log when ChangeLogDialog reports a first run that is not the first run
        // ever.
        if (changeLog.isFirstRun() && !changeLog.isFirstRunEver()) {
            changeLog.getLogDialog().show();
        }

        requestPermissionsIfNeeded(new String[]{
                "android.permission.WRITE_CONTACTS",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        });
    }

    @Override
    public void onResume() {
        // Clears the flag set in onSaveInstanceState so that showDualPane can swap panes again.
        stateSaved = false;
        super.onResume();
    }

    /**
     * ACCOUNT_FOLDER_LIST sets its own flag and clears the other; FOLDER_MESSAGE_LIST sets only
     * its own flag; MESSAGE_LIST_MESSAGE changes neither. For example, account list, then folder
     * list, then message list leaves both flags true, so Back from the message list goes to the
     * folder list first.
     */
    private void updateVisitedFlags(DualPaneType dualPaneType) {
        // remember which list types have been visited
        if (dualPaneType == DualPaneType.ACCOUNT_FOLDER_LIST) {
            accountFolderVisited = true;
            folderMessageVisited = false;
        } else if (dualPaneType == DualPaneType.FOLDER_MESSAGE_LIST) {
            folderMessageVisited = true;
        }
    }

    /**
     * Replaces the current Intent and the fragments.
     */
    public final void showDualPane(DualPaneType dualPaneType, Intent intent, MutableMessageReference newConfig) {
        // don't change anything if we are about to exit or the state is already saved
        if (isFinishing() || stateSaved) return;

        // The type is updated and the visited flags refreshed before the intent and the new
        // controller depend on them.
        this.dualPaneType = dualPaneType;
        updateVisitedFlags(this.dualPaneType);

        // set pane type in the Intent
        intent.putExtra(EXTRA_DUAL_PANE_TYPE, this.dualPaneType.name());

        // The intent and the configuration field are both replaced, so a later getIntent or saved
        // state reflects the new panes.
        ActivityHelper.putConfiguration(intent, newConfig);
        setIntent(intent);

        configuration = newConfig;

        // The new controller is created before the old one tears down. Both receive the same ratio
        // map, and the action bar is configured through the new controller before its panes are
        // set up.
        DualPaneController oldPaneController = paneController;
        paneController = DualPaneController.create(this, this.dualPaneType);

        oldPaneController.teardownPanes(proportions);

        ActionBar actionBar = getSupportActionBar();
        configureActionBar(actionBar);

        paneController.setupPanes(null, proportions);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save pane sizes
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // Writes every entry, including defaults that were never changed; commit writes
        // synchronously.
        for (String key : proportions.keySet()) {
            float value = proportions.get(key);
            editor.putFloat(key, value);
        }
        editor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early while finishing.
        if (paneController != null) {
            paneController.teardownPanes(proportions);
        }

        // Runs on every destroy of this activity, including destroys caused by configuration
        // changes.
        CryptoCache.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Set before the base class saves, so showDualPane stops swapping panes from this point
        // on.
        stateSaved = true;

        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(mType, dualPaneType.name());
        savedInstanceState.putBoolean(EXTRA_ACCOUNT_FOLDER_VISITED, accountFolderVisited);
        savedInstanceState.putBoolean(EXTRA_FOLDER_MESSAGE_VISITED, folderMessageVisited);

        // The configuration is only stored when it is non-null; onCreate treats a missing entry
        // like an unresolvable one.
        if (configuration != null) {
            savedInstanceState.putSerializable(mConfig, configuration);
        }

        if (paneController != null) {
            paneController.onRestoreState(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 restarts the activity: it reuses the current intent with the current
        // configuration, or a default intent if that configuration no longer resolves, carries
        // over the visited flags, then finishes this instance. Other codes go to the base class
        // and then to the controller.
        if (!isFinishing() && requestCode == 0) {
            Intent intent;
            if (configuration.isResolvable()) {
                intent = getIntent();
                ActivityHelper.putConfiguration(intent, configuration);
            } else {
                intent = createDefaultIntent();
            }

            intent.putExtra(EXTRA_ACCOUNT_FOLDER_VISITED, accountFolderVisited);
            intent.putExtra(EXTRA_FOLDER_MESSAGE_VISITED, folderMessageVisited);

            startActivity(intent);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            paneController.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTrimMemory(final int level) {
        // Caches are cleared only at these four levels; background levels such as
        // TRIM_MEMORY_UI_HIDDEN or TRIM_MEMORY_BACKGROUND leave them intact.
        final boolean clearCache =
                level == TRIM_MEMORY_RUNNING_LOW ||
                        level == TRIM_MEMORY_RUNNING_CRITICAL ||
                        level == TRIM_MEMORY_MODERATE ||
                        level == TRIM_MEMORY_COMPLETE;

        if (clearCache) {
            UriBitmapCache.getInstance(K10Application.getAppContext()).clear();
            UriLookupCache.getInstance().clear();
            ContactPhotoCache.getInstance().clear();
            NameCache.getInstance().clear();
        }
    }

    /**
     * The pane controller gets the result first.
     */
    @Override
    public final boolean onResult(Fragment parent, Object resultHolder, boolean resultHandled) {
        // Short-circuits: when the controller keeps the fragment, the base class is not called at
        // all.
        return paneController.shouldKeepFragment(parent, resultHandled) || super.onResult(parent, resultHolder, resultHandled);
    }

    /**
     * The refresh animation is only shown if the pane controller allows it.
     */
    @Override
    protected final synchronized void showRefreshAnimation() {
        if (paneController.isLoaded()) {
            super.showRefreshAnimation();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshStateEvent event) {
        // The base class handles the event only when the controller reports that no refresh is
        // required.
        if (!isFinishing() && !paneController.requiresRefresh())
            super.onEventMainThread(event);
    }

    public final MutableMessageReference resetRefreshState() {
        // Returns the mutable field itself, so callers share this activity's configuration object.
        return configuration;
    }

    @Override
    public final ReadOnlyMessageReference getHostActivity() {
        // Fragments get a read-only view of the current configuration.
        return configuration.toReadOnly();
    }

    /**
     * Create a default intent based on the user's startup screen preference.
     */
    private Intent createDefaultIntent() {
        Intent intent = null;

        Account2 account = Preferences.getInstance().getDefaultAccount();
        boolean defaultAccountSet = account != null && !"-NONE-".equals(account.getDefaultFolderName());
        StartupScreen startupScreen = K10Application.getStartupScreen();

        // A null default account always leads to the account list. COMBINED_INBOX with special
        // accounts shown leads to the combined search, and COMBINED_INBOX with them hidden falls
        // into the middle branch. In that branch, FOLDER_LIST_DEF_ACCOUNT or a "-NONE-" default
        // folder gives the folder/message list; anything else gives the default account's message
        // list.
        if (startupScreen == StartupScreen.ACCOUNT_LIST || account == null) {
            intent = new Intent(this, DualPaneActivity.class);
            MutableMessageReference reference = MessageReferenceImpl.forAccount(account);

            ActivityHelper.putConfiguration(intent, reference);
            intent.putExtra(DualPaneActivity.EXTRA_DUAL_PANE_TYPE, DualPaneType.ACCOUNT_FOLDER_LIST.name()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (startupScreen != StartupScreen.COMBINED_INBOX || K10Application.isHideSpecialAccounts()) {
            if (startupScreen == StartupScreen.FOLDER_LIST_DEF_ACCOUNT || !defaultAccountSet) {
                intent = createFolderMessageListIntent(this, account, null);
            } else {
                intent = createMessageListIntent(this, account, null, -1, false);
            }
        } else {
            AccountManager2 controllerManager = AccountManager2.getInstance();
            intent = createSearchIntent(this, controllerManager.getName(), null, controllerManager.getSearchCriteria());
        }

        return intent;
    }

    @Override
    protected final void configureActionBar(ActionBar actionBar) {
        paneController.configureActionBar(actionBar);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open action mode. When the controller reports a full-screen layout,
        // neither branch runs and the press is not passed on.
        if (hasActionMode()) {
            finishActionMode();
        } else if (paneController == null || !paneController.isFullScreenLayout()) {
            // Examples: MESSAGE_LIST_MESSAGE with an account and folderMessageVisited reopens the
            // folder/message list; without an account but with accountFolderVisited it reopens the
            // account/folder list; any other case uses default Back.
            Account2 account = getAccount(true, false);
            if (dualPaneType == DualPaneType.ACCOUNT_FOLDER_LIST) {
                // nothing to do here, just go back
            } else if (dualPaneType == DualPaneType.FOLDER_MESSAGE_LIST && accountFolderVisited) {
                // go back to account/folder list
                AccountFolderList.open(this);
                return;
            } else if (dualPaneType == DualPaneType.MESSAGE_LIST_MESSAGE && account != null && folderMessageVisited) {
                // go back to the folder/message list
                FolderMessageListController.startFolderMessageList(this, account, paneController.getSubtitle());
                return;
            } else if (dualPaneType == DualPaneType.MESSAGE_LIST_MESSAGE && accountFolderVisited) {
                // go back to account/folder list
                AccountFolderList.open(this);
                return;
            }

            super.onBackPressed();
        }
    }

    @Override
    protected final boolean finishIfPossible() {
        // The controller is asked first, and the base class is consulted only when it declines.
        boolean finished = paneController != null && paneController.shouldFinishOnBack();
        return (finished || super.finishIfPossible());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!super.onCreateOptionsMenu(menu)) {
            return false;
        }
        // The decorated menu replaces the argument before the controller sees it.
        menu = decorateMenu(menu);
        return paneController == null || paneController.shouldShowMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!super.onPrepareOptionsMenu(menu)) {
            return false;
        }

        menu = decorateMenu(menu);

        if (paneController != null) {
            paneController.allowMenuItems(menu);
        }

        // on very narrow screens keep at most four action icons,
        // the ones in the middle are moved to the overflow menu
        final ActivityHelper.ScreenSize screenInfo = ActivityHelper.getScreenSize();
        // Width in dp is widthPixels divided by density: 1080 px at density 3.0 gives 360, which
        // keeps all icons, while 720 px at 2.25 gives 320, which trims them.
        if (screenInfo.isPhone() && screenInfo.isPortrait()) {
            DisplayMetrics metrics = ActivityHelper.getDisplayMetrics();
            if ((metrics.widthPixels / metrics.density) < 350) {
                // The TreeMap keeps icons sorted by menu order; two items with the same order
                // leave only the later one in the map.
                Map<Integer, MenuItem> icons = new TreeMap<>();
                int size = menu.size();
                for (int i = 0; i < size; i++) {
                    MenuItem item = menu.getItem(i);
                    if (item instanceof MenuItemImpl) {
                        MenuItemImpl mItem = (MenuItemImpl) menu.getItem(i);
                        if (mItem.isActionButton() && mItem.isEnabled() && mItem.isVisible()) {
                            final int order = mItem.getOrder();
                            icons.put(order, item);
                        }
                    }
                }

                // hide is computed once, and with four icons or fewer the loop never runs. Each
                // pass removes the middle key: with six icons, round(2.5) removes index 3, then
                // round(2.0) removes index 2 of the remaining five, leaving four.
                for (int i = 0, hide = icons.size() - 4; i < hide; i++) {
                    Integer[] keys = icons.keySet().toArray(new Integer[icons.size()]);
                    int middle = Math.round((keys.length - 1) / 2f);
                    if (middle >= 0) {
                        MenuItem item = icons.remove(keys[middle]);
                        if (item != null)
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public final boolean onSearchRequested() {
        // Search starts only while the controller's spinner is enabled.
        return paneController != null && paneController.isSpinnerEnabled();
    }

    @Override
    public final void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appData, boolean globalSearch) {
        // Fresh visited flags go into appData for onCreate's search branch and into the static
        // copies for when APP_DATA does not come back.
        updateVisitedFlags(dualPaneType);
        if (appData == null) {
            appData = new Bundle();
        }
        appData.putBoolean(DualPaneActivity.EXTRA_ACCOUNT_FOLDER_VISITED, accountFolderVisited);
        appData.putBoolean(DualPaneActivity.EXTRA_FOLDER_MESSAGE_VISITED, folderMessageVisited);

        ReadOnlyMessageReference config = (ReadOnlyMessageReference) appData.getSerializable("EXTRA_CONFIGURATION");
        // A configuration already in appData wins; otherwise the current one is saved read-only.
        DualPaneActivity.savedSearchConfiguration = (config == null) ? configuration.toReadOnly() : config;
        DualPaneActivity.savedAccountFolderVisited = accountFolderVisited;
        DualPaneActivity.savedFolderMessageVisited = folderMessageVisited;

        // The toolbar stays hidden while the search UI is open, and the dismiss listener shows it
        // again.
        hideToolbar();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchManager.OnDismissListener dismissListener = new SearchManager.OnDismissListener() {
            @Override
            public final void onDismiss() {
                showToolbar();
            }
        };
        searchManager.setOnDismissListener(dismissListener);

        super.startSearch(initialQuery, selectInitialQuery, appData, globalSearch);
    }

    @Override
    protected final int[] getFragmentIds() {
        // Unlike getFragments, this call requires a non-null controller.
        return new int[]{paneController.getLeftPaneIndex(), paneController.getRightPaneIndex()};
    }

    @Override
    protected final Fragment[] getFragments() {
        // Returns an empty array when onCreate ended before a controller existed.
        return paneController == null ? new Fragment[0] : new Fragment[]{paneController.getLeftFragment(), paneController.getRightFragment()};
    }

    @Override
    protected final Account2 getAccount(boolean useRuntime, boolean allowBackup) {
        return paneController.getAccount(useRuntime, allowBackup);
    }

    @Override
    protected final void showTitle(String title, String subtitle) {
        paneController.updateSpinnerEntry(title, subtitle);
    }

    @Override
    public final boolean isPrimary() {
        return false;
    }

    @Override
    public final boolean isSecondary() {
        return true;
    }

    @Override
    public final boolean hasResult() {
        // Left pane visibility answers hasResult, and right pane visibility answers
        // hasExtraResult.
        return paneController.isLeftPaneVisible();
    }

    @Override
    public final boolean hasExtraResult() {
        return paneController.isRightPaneVisible();
    }

    /**
     * Whether the hosted panes have a drawer.
     */
    @Override
    public final boolean hasDrawer() {
        return paneController.isLayoutSwitchable();
    }

    /**
     * Whether the splitter of the pane layout can be dragged around.
     */
    @Override
    public final boolean isDragEnabled() {
        return paneController.alwaysShowMessageList();
    }

    /**
     * Whether the ActionBar should auto-hide itself based on the scroll position/state
     * of the current list.
     */
    @Override
    public final boolean shouldAutoHide() {
        return paneController.alwaysShowMessage();
    }

    @Override
    public final void onPanesResized(float portraitRatio, float landscapeRatio) {
        // Ratios are stored under the current type's prefix, so each pane type keeps its own
        // split; onStop persists them.
        paneController.setProportions(portraitRatio, landscapeRatio);
        String dualPaneTypePrefix = dualPaneType.getKeyPrefix();
        proportions.put(dualPaneTypePrefix + "PROPORTION_PORTRAIT", portraitRatio);
        proportions.put(dualPaneTypePrefix + "PROPORTION_LANDSCAPE", landscapeRatio);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ViewReadyEvent event) {
        View v = event.getView();
        // Only PullToRefreshLayout views are wired. Both the list and its empty view are pullable,
        // so pulling also works on an empty list, and this activity is the refresh listener.
        if (!isFinishing() && v != null && v instanceof PullToRefreshLayout) {
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) v;
            View listView = v.findViewById(android.R.id.list);
            View emptyView = v.findViewById(android.R.id.empty);

            ActionBarPullToRefresh.from(this)
                    .theseChildrenArePullable(listView, emptyView).listener(this).setup(pullToRefreshLayout);
        }
    }

    /**
     * Updates the refresh and enabled state of a pull-to-refresh view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshLayoutEvent event) {
        View v = event.getView();
        if (!isFinishing() && v != null && v instanceof PullToRefreshLayout) {
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) v;
            // Both refreshing and enabled states come from the event, so a single event can stop
            // the spinner and disable pulling.
            pullToRefreshLayout.setRefreshing(event.isRefreshing());
            pullToRefreshLayout.setEnabled(event.isEnabled());
        }
    }

    @Override
    public final void onRefreshFolderList() {
        // The folder-list refresh and a pull-to-refresh both end in the controller's onPanesReady.
        paneController.onPanesReady();
    }

    @Override
    public final void onRefresh() {
        paneController.onPanesReady();
    }

    @Override
    public final void onAccountSelected(Account2 account) {
        // Account and folder callbacks are forwarded to the controller, which decides how the
        // panes react.
        paneController.onAccountSelected(account);
    }

    @Override
    public final void onAccountItemClicked(AccountItem item) {
        paneController.onSpinnerItemUpdated(item);
    }

    @Override
    public final void onAccountChanged(Account2 account) {
        paneController.onAccountUpdated(account);
    }

    @Override
    public final void onAccountAction(String folderName, String subtitle, SearchCriteria searchCriteria) {
        paneController.onMessageInfoChanged(folderName, subtitle, searchCriteria);
    }

    @Override
    public final void onAccountActivated(Account2 account, boolean loadSearches) {
        paneController.onAccountRefreshed(account, loadSearches);
    }

    @Override
    public final void onAccountSettings(Account2 account) {
        // Settings are the one account callback that this activity handles itself instead of the
        // controller.
        openSettings(account);
    }

    @Override
    public final void onFolderActivated(String folderId) {
        paneController.onFolderSelected(folderId);
    }

    @Override
    public final void onFolderClicked(String folderName) {
        paneController.onFolderUpdated(folderName);
    }

    @Override
    public final EventContext getAccountSettingsProvider() {
        return paneController.getEventContext();
    }


    /**
     * A key missing from preferences takes QuadPaneLayout.defaultRatio, so every type always has
     * both orientation entries in the map.
     */
    private void loadProportions(SharedPreferences prefs, String dualPaneTypePrefix) {
        String portraitKey = dualPaneTypePrefix + "PROPORTION_PORTRAIT";
        String landscapeKey = dualPaneTypePrefix + "PROPORTION_LANDSCAPE";

        proportions.put(portraitKey, prefs.getFloat(portraitKey, QuadPaneLayout.defaultRatio));
        proportions.put(landscapeKey, prefs.getFloat(landscapeKey, QuadPaneLayout.defaultRatio));
    }

}
