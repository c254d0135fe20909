/*
 * Builds and manages the two fragment panes of a DualPaneActivity. create picks a concrete
 * controller from the DualPaneType. setupPanes runs initialize, adds left and right fragments only
 * where the activity has none, builds the account spinner, applies saved pane proportions,
 * registers with EventBus, gives the fragments the host's message reference and sets pane
 * visibility. teardownPanes reverses this: it unregisters, writes the proportions back into the
 * shared map, hides the fragments and drops the activity, so setupPanes must come first and
 * teardownPanes last. Subclasses supply the pane type, the fragments and the hook overrides.
 */
package com.onegravity.k10.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.mail.core.local.EventContext;
import com.k10.core.pane.DualPaneType;
import com.draderix.core.search.SearchCriteria;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.activity.account.AccountFolderList;
import com.onegravity.k10.activity.folder.FolderItem;
import com.onegravity.k10.activity.folder.FolderMessageListController;
import com.onegravity.k10.activity.message.MessageDualPaneController;
import com.onegravity.k10.coreui.regular.BaseFragment;
import com.onegravity.k10.coreui.regular.BaseListFragment;
import com.onegravity.k10.coreui.view.QuadPaneLayout;
import com.onegravity.k10.coreui.view.spinner.AccountSpinnerItem;
import com.onegravity.k10.coreui.view.spinner.SpinnerAdapter;
import com.onegravity.k10.coreui.view.spinner.SpinnerItem;
import com.onegravity.k10.coreui.view.spinner.SpinnerItemList;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Creates the content area panes, creates the left and right panes' fragments and controls the panes visibility.
 */
public abstract class DualPaneController {

    /**
     * Set only when populateSpinner returns true in setupPanes; updateSpinnerEntry depends on it.
     */
    private transient SpinnerAdapter<AccountSpinnerItem> spinner;

    /**
     * Pane ratios are read from and written to the proportions map under keys built from the
     * concrete class name, so each subclass keeps its own pair.
     */
    private transient float portraitProportion = QuadPaneLayout.defaultRatio;
    private transient float landscapeProportion = QuadPaneLayout.defaultRatio;

    /**
     * Captured once in the constructor; isRightPaneVisible reads its orientation, so later
     * rotations are not reflected in this field.
     */
    private transient ActivityHelper.ScreenSize layoutState;

    protected DualPaneActivity activity;

    protected DualPaneController(final DualPaneActivity activity) {
        this.activity = activity;
        layoutState = ActivityHelper.getScreenSize();
    }

    /**
     * Any pane type other than the two listed gets AccountFolderList.
     */
    static DualPaneController create(final DualPaneActivity activity, final DualPaneType paneType) {
        switch (paneType) {

            case MESSAGE_LIST_MESSAGE:
                return new MessageDualPaneController(activity);

            case FOLDER_MESSAGE_LIST:
                return new FolderMessageListController(activity);

            default:
                return new AccountFolderList(activity);
        }
    }

    protected final Menu prepareMenu(final Menu menu) {
        return activity.decorateMenu(menu);
    }

    /**
     * Returns at once when the activity is finishing, so no fragment, spinner or EventBus
     * registration is created.
     */
    protected final void setupPanes(final Bundle savedInstanceState, final Map<String, Float> proportions) {
        if (activity.isFinishing()) {
            return;
        }

        // common initialization
        initialize(savedInstanceState);

        // create the left pane fragment if there is none yet
        Fragment leftFragment = getLeftFragment();
        // A fragment already held under the pane id is reused; only an empty pane gets a fresh
        // fragment, and a null from createLeftFragment leaves the pane empty.
        boolean replaceLeft = leftFragment == null;
        if (replaceLeft) {
            leftFragment = createLeftFragment();
            if (leftFragment != null) {
                activity.addFragment(getPaneType().getLeftPaneId(), leftFragment);
            }
        }

        // create the right pane fragment if there is none yet
        Fragment rightFragment = getRightFragment();
        // Same rule as the left pane, using the right pane id.
        boolean replaceRight = rightFragment == null;
        if (replaceRight) {
            rightFragment = createRightFragment();
            if (rightFragment != null) {
                activity.addFragment(getPaneType().getRightPaneId(), rightFragment);
            }
        }

        // populateSpinner fills the list and picks the selected row; the base version always
        // returns true, so the else branch runs only for overrides that return false.
        SpinnerItemList<AccountSpinnerItem> spinnerItems = new SpinnerItemList<AccountSpinnerItem>();
        if (populateSpinner(spinnerItems)) {
            spinner = ActivityHelper.createSpinner(activity, activity.getSupportActionBar(), spinnerItems, new ActivityHelper.SpinnerListener() {
                @Override
                public void onItemChanged(SpinnerItem item) {
                    AccountSpinnerItem sItem = (AccountSpinnerItem) item;
                    AccountItem aItem = sItem.getAccount();

                    Account2 account = null;
                    // When the host reference carries search info, account stays null and every
                    // selection is forwarded; otherwise the current account comes from
                    // getAccount(true, false) and only a different item is forwarded.
                    if (!activity.getHostActivity().hasInfo()) {
                        account = getAccount(true, false);
                    }

                    // only react if the selected item differs from the current account
                    if (account == null || !account.equals(aItem)) {
                        onSpinnerItemSelected(aItem);
                    }
                }
            });
        } else {
            // Spinner is not used: the plain title shows again
            activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        try {
            // look up for the proportions
            String clzName = this.getClass().getName();
            // Keys are the class name plus a suffix, e.g. a class whose getName() is a.B reads
            // a.BPROPORTION_PORTRAIT. A missing key unboxes null and throws, as does a missing
            // layout, and the catch then skips setPaneSizes so the layout keeps its own sizes.
            portraitProportion = proportions.get(clzName + "PROPORTION_PORTRAIT");
            landscapeProportion = proportions.get(clzName + "PROPORTION_LANDSCAPE");
            // populate the proportion to the QuadPaneLayout
            QuadPaneLayout quadPane = (QuadPaneLayout) activity.findViewById(R.id.quad_pane_layout);
            quadPane.setPaneSizes(portraitProportion, landscapeProportion);
        } catch (Exception e) {
            // NOP
        }

        // inter-pane events
        EventBus.getDefault().register(this);

        // Fragments are bound after EventBus registration and before refreshPanes; a null
        // fragment, left when a create method returned null, fails both instanceof checks in
        // bindFragment and is ignored.
        bindFragment(leftFragment);
        bindFragment(rightFragment);

        refreshPanes();
    }

    // empty subscriber method so that this object can be registered with the event bus
    @Subscribe
    public void onEvent(Object o) {

    }

    /**
     * Unregisters first, then saves the ratios, then hides the fragments; activity is nulled last
     * because the earlier steps still use it.
     */
    protected final void teardownPanes(final Map<String, Float> proportions) {
        // inter-pane events
        EventBus.getDefault().unregister(this);

        activity.stopRefreshAnimation();
        try {
            // save the proportions
            String clzName = this.getClass().getName();
            // Stores the current ratios, which setProportions may have changed since setup, under
            // the same keys setupPanes reads.
            proportions.put(clzName + "PROPORTION_PORTRAIT", portraitProportion);
            proportions.put(clzName + "PROPORTION_LANDSCAPE", landscapeProportion);
        } catch (Exception e) {
            // NOP
        }

        Fragment leftFragment = getLeftFragment();
        if (leftFragment != null) {
            unbindFragment(leftFragment);
        }
        Fragment rightFragment = getRightFragment();
        if (rightFragment != null) {
            unbindFragment(rightFragment);
        }

        // From here isActivityGone returns true.
        activity = null;
    }

    /**
     * Visibility comes from the two overridable checks and the pane type's layout id; the options
     * menu is then invalidated so the menu hooks run against the new pane state. A
     * NullPointerException from that call is logged, not thrown.
     */
    protected final void refreshPanes() {
        boolean left = isLeftPaneVisible();
        boolean right = isRightPaneVisible();

        int layoutId = getPaneType().getLayoutId();

        QuadPaneLayout quadPane = (QuadPaneLayout) activity.findViewById(R.id.quad_pane_layout);
        quadPane.setVisibility(layoutId, left, right);

        try {
            activity.supportInvalidateOptionsMenu();
        } catch (NullPointerException e) {
            Logger.error("K-@", e.getMessage(), e);
        }
    }

    /**
     * Hands the host activity's message reference to fragments of either base type; any other
     * type, or null, is left untouched.
     */
    private void bindFragment(android.app.Fragment fragment) {
        ReadOnlyMessageReference hostActivity = activity.getHostActivity();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).attachActivity(hostActivity);
        } else if (fragment instanceof BaseListFragment) {
            ((BaseListFragment) fragment).attachActivity(hostActivity);
        }
    }

    /**
     * Calls onHide on either base fragment type; other types and null get no call.
     */
    private static void unbindFragment(android.app.Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onHide();
        } else if (fragment instanceof BaseListFragment) {
            ((BaseListFragment) fragment).onHide();
        }
    }

    /**
     * True after teardownPanes or while the activity is finishing.
     */
    protected final boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    // Methods that may be redefined by the children

    protected void onRestoreState(Bundle savedInstanceState) {

    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Enables up navigation on the home button by default; subclasses may override this.
     */
    protected void configureActionBar(ActionBar actionBar) {
        // show the home button as up navigation
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected boolean isFullScreenLayout() {
        return false;
    }

    protected boolean shouldFinishOnBack() {
        return false;
    }

    protected boolean shouldShowMenu(Menu menu) {
        return true;
    }

    protected boolean allowMenuItems(Menu menu) {
        return true;
    }

    protected boolean isSpinnerEnabled() {
        return false;
    }

    /**
     * Rows are built in order. With a messages section they are 0 messages header, 1
     * AccountManager2 instance, 2 unified flagged, 3 accounts header, then accounts from 4;
     * without it the accounts header is 0 and accounts start at 1. Later setSelectedPosition calls
     * win, so a matching account overrides 1 or 2, and 2 overrides 1 when both flags hold. Base
     * getAccount returns null, so the base class marks no account row.
     */
    protected boolean populateSpinner(SpinnerItemList<AccountSpinnerItem> spinnerItems) {
        List<AccountSpinnerItem> items = new ArrayList<AccountSpinnerItem>();

        if (hasMessagesSection()) {
            // messages
            items.add(new AccountSpinnerItem(null, true, K10Application.getResourceString(R.string.messages_title), null, true));
            items.add(new AccountSpinnerItem(AccountManager2.getInstance(), false, null, null, true));
            if (isMessagesSelectable()) {
                spinnerItems.setSelectedPosition(1);
            }
            items.add(new AccountSpinnerItem(AccountManager2.getUnifiedFlagged(), false, null, null, true));
            if (isFoldersSelectable()) {
                spinnerItems.setSelectedPosition(2);
            }
        }

        // accounts
        items.add(new AccountSpinnerItem(null, true, K10Application.getResourceString(R.string.accounts_title), null, true));
        Account2 acc = getAccount(true, false);
        // i is each account's row index and must stay in step with the rows added above.
        int i = hasMessagesSection() ? 4 : 1;
        for (Account2 account : Preferences.getInstance().getAccounts()) {
            String folder = null;
            if (isShowingFolders()) {
                String name = account.getDefaultFolderName();
                // A default folder that is null or named -NONE- in any letter case is labelled
                // with the list-folders string before localizing.
                if (name == null || "-NONE-".equalsIgnoreCase(name)) {
                    name = K10Application.getResourceString(R.string.list_folders_action);
                }
                folder = FolderItem.localizeName(account, name);
            }
            items.add(new AccountSpinnerItem(account, false, null, folder, true));
            if (acc != null && account.equals(acc)) {
                spinnerItems.setSelectedPosition(i);
            }
            ++i;
        }

        spinnerItems.setItems(items);
        return true;
    }

    protected boolean isShowingFolders() {
        return true;
    }

    protected final int getLeftPaneIndex() {
        return getPaneType().getLeftPaneId();
    }

    protected final int getRightPaneIndex() {
        return getPaneType().getRightPaneId();
    }

    protected boolean hasMessagesSection() {
        return false;
    }

    protected boolean isFoldersSelectable() {
        return false;
    }

    protected boolean isMessagesSelectable() {
        return false;
    }

    protected synchronized boolean isLoaded() {
        return true;
    }

    protected boolean requiresRefresh() {
        return false;
    }

    /**
     * Both look up the fragment by pane id in the activity and return null while the pane holds
     * none.
     */
    protected final android.app.Fragment getLeftFragment() {
        return activity.findFragment(getPaneType().getLeftPaneId());
    }

    protected final android.app.Fragment getRightFragment() {
        return activity.findFragment(getPaneType().getRightPaneId());
    }

    protected Account2 getAccount(boolean unified, boolean uid) {
        return null;
    }

    protected String getSubtitle() {
        return null;
    }

    // Methods that have to be redefined by the children

    protected abstract void initialize(Bundle savedInstanceState);

    protected void onAccountSelected(Account2 account) {

    }

    protected void onSpinnerItemSelected(AccountItem account) {

    }

    protected void onPanesReady() {

    }

    /**
     * Precondition: setupPanes must have built the spinner, i.e. populateSpinner returned true;
     * otherwise the field is null.
     */
    protected final void updateSpinnerEntry(String name, String info) {
        spinner.setTitles(name, info);
    }

    protected void onSpinnerItemUpdated(AccountItem account) {

    }

    protected abstract boolean shouldKeepFragment(android.app.Fragment fragment, boolean animatedShow);

    protected abstract DualPaneType getPaneType();

    protected abstract android.app.Fragment createLeftFragment();

    protected abstract android.app.Fragment createRightFragment();

    protected boolean isLeftPaneVisible() {
        return true;
    }

    /**
     * The right pane shows when dual pane is enabled for this pane type in the orientation
     * captured at construction.
     */
    protected boolean isRightPaneVisible() {
        return K10Application.isDualPaneEnabled(getPaneType(), layoutState.isPortrait(), false);
    }

    protected boolean alwaysShowMessage() {
        return false;
    }

    protected boolean alwaysShowMessageList() {
        return false;
    }

    protected boolean isLayoutSwitchable() {
        return false;
    }

    /**
     * Sets the pane proportions for portrait and landscape.
     */
    protected final void setProportions(float portraitRatio, float landscapeRatio) {
        // New values reach the layout only through the map: teardownPanes saves them and the next
        // setupPanes applies them.
        portraitProportion = portraitRatio;
        landscapeProportion = landscapeRatio;
    }

    protected void onAccountUpdated(Account2 account) {

    }

    protected void onMessageInfoChanged(String accountUid, String folderName, SearchCriteria searchCriteria) {

    }

    protected void onAccountRefreshed(Account2 account, boolean isRefreshing) {

    }

    protected void onFolderSelected(String folderInfo) {

    }

    protected void onFolderUpdated(String folderInfo) {

    }

    public EventContext getEventContext() {
        return null;

    }
}
