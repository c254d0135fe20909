/*
 * Drives the dual-pane screen with a folder list in the left pane and a message list in the right
 * pane. Folder choices and updates are written into the activity's reset refresh state and pushed
 * to the folder fragment to mark the active folder. They also reach the message list when it is
 * visible; when it is hidden, an update opens the message pane instead. Accounts picked in the
 * spinner go to both fragments the same way. Message open events from EventBus either open a draft
 * for editing or show the message through MessageDualPaneController.
 */
package com.onegravity.k10.activity.folder;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.mail.core.event.MessageEvents;
import com.k10.core.pane.DualPaneType;
import com.draderix.core.search.SearchCriteria;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.DualPaneController;
import com.onegravity.k10.activity.MessageReferenceImpl;
import com.onegravity.k10.activity.MutableMessageReference;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.activity.account.AccountFolderList;
import com.onegravity.k10.activity.message.MessageDualPaneController;
import com.onegravity.k10.activity.message.MessageListFragment;
import com.onegravity.k10.activity.message.MessagePointer;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;
import com.onegravity.k10.free.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class FolderMessageListController extends DualPaneController {

    /**
     * Opens the folder message list for the given account and folder.
     */
    public static void startFolderMessageList(DualPaneActivity activity, Account2 account, String folderName) {
        // Builds the reference from the reset refresh state, stores it in the launching intent as
        // configuration, and shows the folder message list pane with both.
        MutableMessageReference m = activity.resetRefreshState();
        m.withAccount(account);
        m.withFolderName(folderName);
        Intent i = activity.getIntent();
        ActivityHelper.putConfiguration(i, m);
        activity.showDualPane(DualPaneType.FOLDER_MESSAGE_LIST, i, m);
    }


    public FolderMessageListController(final DualPaneActivity activity) {
        super(activity);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        // nothing to do here
    }

    @Override
    protected boolean shouldKeepFragment(Fragment fragment, boolean result) {
        final FolderListFragment folderFragment = (FolderListFragment) getLeftFragment();
        final MessageListFragment listFragment = (MessageListFragment) getRightFragment();

        // A dialog result is offered to the folder fragment first; the message list sees it only
        // when the folder fragment doesn't handle it.
        return (folderFragment != null && folderFragment.onDialogResult(fragment, result))
                || (listFragment != null && listFragment.onDialogResult(fragment, result));
    }

    @Override
    protected boolean shouldFinishOnBack() {
        // Back opens the account folder list and then ends this activity.
        AccountFolderList.open(activity);
        // finish the activity
        return true;
    }

    @Override
    protected boolean shouldShowMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.folder_message_list, menu);
        return true;
    }

    @Override
    protected boolean isSpinnerEnabled() {
        // Starts a search with the current account's read-only reference in the app data bundle,
        // and always reports true.
        Bundle appData = new Bundle();
        appData.putSerializable("EXTRA_CONFIGURATION",
                MessageReferenceImpl.forAccount(activity.getHostActivity().getAccount(true, false)).toReadOnly());
        activity.startSearch(null, false, appData, false);
        return true;
    }

    @Override
    protected boolean isShowingFolders() {
        return false;
    }

    @Override
    protected void onFolderSelected(String folderName) {
        // The right pane is told about the new folder only while it is visible.
        selectFolder(folderName);
        if (isRightPaneVisible()) {
            MessageListFragment fragment = (MessageListFragment) getRightFragment();
            if (fragment != null) fragment.updateConfig(activity.getHostActivity());
        }
    }

    @Override
    protected void onFolderUpdated(String folder) {
        // Any action mode is ended before the folder changes; when the message list is hidden, the
        // message pane is opened for the host's account and folder instead.
        activity.finishActionMode();
        selectFolder(folder);
        if (isRightPaneVisible()) {
            MessageListFragment listFragment = (MessageListFragment) getRightFragment();
            if (listFragment != null) listFragment.updateConfig(activity.getHostActivity());
        } else {
            Account2 account = activity.getHostActivity().getAccount(true, true);
            String folderName = activity.getHostActivity().getFolderName(true, true);
            MessageDualPaneController.openMessage(activity, account, folderName);
        }
    }

    @Override
    protected void onMessageInfoChanged(String folder, String message, SearchCriteria onMessageInfo) {
        activity.finishActionMode();
        MessageDualPaneController.openSearchMessage(activity, folder, message, onMessageInfo);
    }

    // Event delivered via EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(MessageEvents.MessageOpenEvent event) {
        // Events that arrive after the activity is gone are dropped.
        if (isActivityGone()) return;

        MessagePointer pointer = event.getMessagePointer();
        // The action mode ends before the null check, so an event without a pointer still closes
        // it but opens nothing.
        activity.finishActionMode();
        // Compose events open the draft in the composer; other events open the message with its
        // uid in the message pane.
        if (event.shouldCompose() && pointer != null) {
            Intent intent = MessageComposeActivity.createEditDraftIntent(activity, pointer, false);
            activity.startActivity(intent);
        } else if (pointer != null) {
            MessageDualPaneController.openMessageWithOptions(
                    activity,
                    pointer.getAccount(),
                    pointer.getFolderName(),
                    event.getUid(),
                    pointer,
                    true);
        }
    }

    @Override
    protected DualPaneType getPaneType() {
        return DualPaneType.FOLDER_MESSAGE_LIST;
    }

    @Override
    protected Fragment createLeftFragment() {
        return FolderListFragment.newInstance(activity.getHostActivity());
    }

    @Override
    protected Fragment createRightFragment() {
        return MessageListFragment.newInstance(activity.getHostActivity());
    }

    @Override
    protected Account2 getAccount(boolean prev, boolean unread) {
        return activity.getHostActivity().getAccount(prev, unread);
    }

    @Override
    protected String getSubtitle() {
        return activity.getHostActivity().getFolderName(true, true);
    }

    @Override
    protected void onSpinnerItemSelected(AccountItem item) {
        // Only account entries are handled: the reset refresh state carries the chosen account
        // into a read-only reference that both panes receive, and then the menu is rebuilt.
        if (item != null && item.isAccount()) {
            MutableMessageReference m = activity.resetRefreshState();
            m.withAccount((Account2)item);
            ReadOnlyMessageReference ref  = m.toReadOnly();
            FolderListFragment folderListFragment = (FolderListFragment) getLeftFragment();
            if (folderListFragment != null) folderListFragment.updateConfig(ref);
            MessageListFragment msgListFragment = (MessageListFragment) getRightFragment();
            if (msgListFragment != null) msgListFragment.updateConfig(ref);
            try {
                // A NullPointerException while rebuilding the menu is logged instead of crashing.
                activity.supportInvalidateOptionsMenu();
            } catch (NullPointerException e) {
                // report instead of crashing
                Logger.error("K-@", e.getMessage(), e);
            }
        }
    }


    @Override
    protected void onPanesReady() {
        // Once both panes exist, the folder list asks for synchronization and the message list
        // reloads.
        FolderListFragment folderListFragment = (FolderListFragment) getLeftFragment();
        if (folderListFragment != null) folderListFragment.requestSynchronize();
        MessageListFragment messageListFragment = (MessageListFragment) getRightFragment();
        if (messageListFragment != null) messageListFragment.refreshList();
    }

    private void selectFolder(String folder) {
        // Records the folder in the reset refresh state, then has the folder fragment update its
        // activated entry from the host activity.
        activity.resetRefreshState().withFolderName(folder);
        FolderListFragment folderListFragment = (FolderListFragment) getLeftFragment();
        if (folderListFragment != null) folderListFragment.updateActivatedFolder(activity.getHostActivity());
    }

}
