/*
 * Drives a two-pane screen with a message list on the left and a message view on the right. It
 * keeps a "list shown" flag and a "message shown" flag for each orientation, and every pane
 * decision reads them through isLeftPaneVisible and isRightPaneVisible. The static entry points
 * fill the activity's mutable reference and intent extras before showDualPane. initialize then
 * turns those extras, or a saved bundle, into the flags. Back handling, layout checks and EventBus
 * events on the main thread rewrite the flags and call refreshPanes or updatePanes. These hand the
 * new reference to the fragments only when a pane actually appears or disappears.
 */
package com.onegravity.k10.activity.message;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.AccountManager2;
import com.a.a.notification.AccountRefresher;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.DualPaneController;
import com.onegravity.k10.activity.MutableMessageReference;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.activity.account.AccountFolderList;
import com.onegravity.k10.activity.folder.FolderMessageListController;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;
import com.onegravity.k10.free.R;
import com.draderix.core.search.SearchCriteria;
import com.common.core.event.FolderSearchEvent;
import com.mail.core.event.MessageEvents.AccountChangedEvent;
import com.mail.core.event.MessageEvents.MessageChangedEvent;
import com.mail.core.event.MessageEvents.MessageOpenEvent;
import com.common.core.event.RefreshEvent;
import com.k10.core.pane.DualPaneType;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.ActivityHelper.ScreenSize;
import com.mail.core.local.EventContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MessageDualPaneController extends DualPaneController {

	private boolean alwaysShowMsgListPortrait;
	private boolean alwaysShowMsgPortrait;

	private boolean alwaysShowMsgListLandscape;
	private boolean alwaysShowMsgLandscape;

	private boolean msgOpenedFromMsgList;
	private boolean threadOpenedFromMsgList;

	/**
	 * Read once when the controller is created, and nothing in this class updates it. A screen
	 * size that reports neither portrait nor landscape makes both panes count as hidden.
	 */
	private ScreenSize orientation = ActivityHelper.getScreenSize();

	/**
	 * The folder message list is opened only when the account's default folder is "-NONE-" and the
	 * subject is null or "-NONE-". A null account always goes to the dual pane. Opening an
	 * account's messages clears its new-mail notification when the settings say so.
	 */
	public static void openMessage(DualPaneActivity activity, Account2 account, String subject) {
		if (account != null && K10Application.isOpenAccountClearsNotification()) {
			AccountRefresher.cancelNotifications(account);
		}
		if (account != null && (subject == null || "-NONE-".equalsIgnoreCase(subject))
				&& "-NONE-".equalsIgnoreCase(account.getDefaultFolderName())) {
			FolderMessageListController.startFolderMessageList(activity, account, subject);
		} else {
			// Passes uid -1, no message and alwaysShowMessage false, so the extras ask for the
			// list pane rather than the message pane.
			openMessageWithOptions(activity, account, subject, -1, null, false);
		}
	}

	public static void openMessageWithOptions(DualPaneActivity activity, Account2 account, String subject, long id,
			MessageReference message, boolean alwaysShowMessage) {
		MutableMessageReference ref = activity.resetRefreshState();
		ref.withAccount(account);
		ref.withFolderName(subject);
		ref.withUid(id);
		ref.withMessage(message);
		// putExtra changes the activity's current intent in place. The two extras are always
		// opposite, so exactly one of list or message is forced on.
		Intent intent = activity.getIntent()
				.putExtra("EXTRA_ALWAYS_SHOW_MSGLIST", !alwaysShowMessage)
				.putExtra("EXTRA_ALWAYS_SHOW_MSG", alwaysShowMessage);
		ActivityHelper.putConfiguration(intent, ref);
		activity.showDualPane(DualPaneType.MESSAGE_LIST_MESSAGE, intent, ref);
	}

	public static void openSearchMessage(DualPaneActivity activity, String searchAccount, String subject,
			SearchCriteria message) {
		MutableMessageReference ref = activity.resetRefreshState();
		ref.withRemoteInfo(searchAccount, subject, message);
		// Clears any message left in the shared reference, so the search opens on its list with no
		// message selected.
		ref.withMessage((MessageReference) null);
		Intent intent = activity.getIntent()
				.putExtra("EXTRA_ALWAYS_SHOW_MSGLIST", true)
				.putExtra("EXTRA_ALWAYS_SHOW_MSG", false);
		ActivityHelper.putConfiguration(intent, ref);
		activity.showDualPane(DualPaneType.MESSAGE_LIST_MESSAGE, intent, ref);
	}

	public MessageDualPaneController(DualPaneActivity activity) {
		super(activity);
	}

	@Override
	protected final void initialize(Bundle savedInstanceState) {
		// A fresh start ORs the user's dual-pane setting with the intent extras. For example,
		// portrait setting off, landscape setting on, and extras list=true, msg=false give list on
		// in both orientations and message on only in landscape. In portrait only the list shows;
		// in landscape both panes show.
		if (savedInstanceState == null) {
			Intent intent = activity.getIntent();

			boolean amsPortrait = K10Application.isDualPaneEnabled(DualPaneType.MESSAGE_LIST_MESSAGE, true, false);
			boolean amsLandscape = K10Application.isDualPaneEnabled(DualPaneType.MESSAGE_LIST_MESSAGE, false, false);

			boolean alwaysShowMsgList = intent.getBooleanExtra("EXTRA_ALWAYS_SHOW_MSGLIST", false);
			boolean alwaysShowMsg = intent.getBooleanExtra("EXTRA_ALWAYS_SHOW_MSG", false);

			alwaysShowMsgListPortrait = amsPortrait || alwaysShowMsgList;
			alwaysShowMsgListLandscape = amsLandscape || alwaysShowMsgList;
			alwaysShowMsgPortrait = amsPortrait || alwaysShowMsg;
			alwaysShowMsgLandscape = amsLandscape || alwaysShowMsg;
		} else {
			alwaysShowMsgListPortrait = savedInstanceState.getBoolean("mAlwaysShowMsgListPortrait");
			alwaysShowMsgPortrait = savedInstanceState.getBoolean("mAlwaysShowMsgPortrait");

			alwaysShowMsgListLandscape = savedInstanceState.getBoolean("mAlwaysShowMsgListLandscape");
			alwaysShowMsgLandscape = savedInstanceState.getBoolean("mAlwaysShowMsgLandscape");

			msgOpenedFromMsgList = savedInstanceState.getBoolean("mMsgOpenedFromMsgList");
			threadOpenedFromMsgList = savedInstanceState.getBoolean("mThreadOpenedFromMsgList");
		}
	}

	@Override
	protected final void onRestoreState(Bundle state) {
		super.onRestoreState(state);

		// Writes all six flags into the bundle under the keys that initialize reads back.
		state.putBoolean("mAlwaysShowMsgListPortrait", alwaysShowMsgListPortrait);
		state.putBoolean("mAlwaysShowMsgPortrait", alwaysShowMsgPortrait);

		state.putBoolean("mAlwaysShowMsgListLandscape", alwaysShowMsgListLandscape);
		state.putBoolean("mAlwaysShowMsgLandscape", alwaysShowMsgLandscape);

		state.putBoolean("mMsgOpenedFromMsgList", msgOpenedFromMsgList);
		state.putBoolean("mThreadOpenedFromMsgList", threadOpenedFromMsgList);
	}

	@Override
	protected final boolean shouldKeepFragment(Fragment fragment, boolean isChangingConfigurations) {
		MessageListFragment listFragment = (MessageListFragment) getLeftFragment();
		MessageViewFragment viewFragment = (MessageViewFragment) getRightFragment();
		// The list fragment is asked first. The message view is consulted only when the list does
		// not claim the fragment.
		return (listFragment != null && listFragment.onDialogResult(fragment, isChangingConfigurations))
				|| (viewFragment != null && viewFragment.onDialogResult(fragment, isChangingConfigurations));
	}

	@Override
	protected final boolean requiresRefresh() {
		// A hidden list pane is the only case that asks for a refresh.
		return !isLeftPaneVisible();
	}

	@Override
	protected final void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the message view; the list pane never receives them.
		MessageViewFragment fragment = (MessageViewFragment) getRightFragment();
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected final boolean isFullScreenLayout() {
		boolean isFullScreen = true;
		MutableMessageReference messageRef = activity.resetRefreshState();
		// Four cases, checked in order. A message that was opened from the list is closed by
		// restoring the list. A thread opened from the list is left by clearing its uid. A search
		// reference goes back to its folder when both can be resolved. Otherwise the base class
		// decides.
		if (!isLeftPaneVisible() && msgOpenedFromMsgList) {
			refreshPanes(true);
		} else if (messageRef != null && messageRef.getUid() != -1 && threadOpenedFromMsgList) {
			showMessageList(messageRef);
		} else if (messageRef != null && messageRef.hasInfo()) {
			SearchCriteria searchCriteria = messageRef.getMessageInfo();
			// The short-circuit matters: openThreadFromState refreshes the panes as a side effect,
			// so it runs only for searches that are neither local-only nor remote-only.
			if (searchCriteria.isLocalOnly() || searchCriteria.isRemoteOnly() || !openThreadFromState(messageRef)) {
				isFullScreen = super.isFullScreenLayout();
			}
		} else {
			isFullScreen = super.isFullScreenLayout();
		}
		return isFullScreen;
	}

	@Override
	protected final boolean shouldFinishOnBack() {
		// Every path returns true. The cases match isFullScreenLayout, except that here the list
		// only needs to be hidden, and a uid other than -1 is enough without the thread marker.
		MutableMessageReference messageRef = activity.resetRefreshState();
		if (!isLeftPaneVisible()) {
			refreshPanes(true);
		} else if (messageRef != null && messageRef.getUid() != -1) {
			showMessageList(messageRef);
		} else {
			if (messageRef != null && messageRef.hasInfo()) {
				SearchCriteria searchCriteria = messageRef.getMessageInfo();
				if (!searchCriteria.isLocalOnly() && !searchCriteria.isRemoteOnly() && openThreadFromState(messageRef)) {
					return true;
				}
			}
			// With nothing left to back out of, the screen moves up one level. It goes to the
			// account list when no account resolves, and otherwise to the folder's message list,
			// named by the subtitle.
			threadOpenedFromMsgList = false;
			Account2 account = getAccount(true, false);
			if (account == null) {
				AccountFolderList.open(activity);
			} else {
				String folderName = getSubtitle();
				FolderMessageListController.startFolderMessageList(activity, account, folderName);
			}
		}
		return true;
	}

	private void showMessageList(MutableMessageReference messageRef) {
		// A uid of -1 means no thread is selected, matching the value openMessage passes.
		messageRef.withUid(-1);
		refreshPanes(true);
		threadOpenedFromMsgList = false;
	}

	/**
	 * Returns false without changes when the account or folder can't be resolved (a search of a
	 * whole account names no folder: the account's default folder doesn't stand in for it). On
	 * success, the resolved values are written back into the reference before the panes refresh.
	 */
	private boolean openThreadFromState(MutableMessageReference messageRef) {
		boolean success;
		Account2 account = messageRef.getAccount(true, false);
		String folderName = messageRef.getFolderName(true, false);
		if (account != null && folderName != null) {
			messageRef.withAccount(account).withFolderName(folderName);
			refreshPanes(true);
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	@Override
	protected final boolean shouldShowMenu(Menu menu) {
		Menu ourMenu = prepareMenu(menu);
		// The combined list-and-message menu is used only while the list pane is visible.
		activity.getMenuInflater().inflate(isLeftPaneVisible() ? R.menu.message_list_message : R.menu.message,
				ourMenu);
		return true;
	}

	@Override
	protected final boolean allowMenuItems(Menu menu) {
		if (isRightPaneVisible()) {
			Menu ourMenu = prepareMenu(menu);
			// hide the 'compose' item while the message pane is shown
			ourMenu.removeItem(R.id.action_item_compose);
		}

		return true;
	}

	@Override
	protected final boolean isSpinnerEnabled() {
		// Starts a search that carries the host activity's reference under EXTRA_CONFIGURATION as
		// app data, then reports true.
		Bundle appData = new Bundle();
		appData.putSerializable("EXTRA_CONFIGURATION", activity.getHostActivity());
		activity.startSearch(null, false, appData, false);

		return true;
	}

	@Override
	protected final boolean isLeftPaneVisible() {
		return (orientation.isPortrait() && alwaysShowMsgListPortrait)
				|| (orientation.isLandscape() && alwaysShowMsgListLandscape);
	}

	@Override
	protected final boolean isRightPaneVisible() {
		return (orientation.isPortrait() && alwaysShowMsgPortrait)
				|| (orientation.isLandscape() && alwaysShowMsgLandscape);
	}

	@Override
	protected final boolean isLayoutSwitchable() {
		// Switching layouts depends only on the split-screen setting.
		return K10Application.isUseSplitScreen();
	}

	@Override
	protected final boolean alwaysShowMessageList() {
		return setAlwaysShowMsgList(true);
	}

	@Override
	protected final boolean alwaysShowMessage() {
		MessageListFragment messageList = (MessageListFragment) getLeftFragment();
		// Any action mode open on the current message is closed before the list pane is hidden.
		if (messageList != null && messageList.getCurrentMessage() != null) {
			activity.finishActionMode();
		}
		return setAlwaysShowMsgList(false);
	}

	private boolean setAlwaysShowMsgList(boolean alwaysShow) {
		// Changes only the current orientation's list flag; the other orientation keeps its
		// choice. The message flag is untouched, so omb equals nmb and updatePanes can only take
		// its list branch. That branch sees old=!alwaysShow and new=alwaysShow.
		if (alwaysShow != isLeftPaneVisible()) {
			if (orientation.isPortrait()) {
				alwaysShowMsgListPortrait = alwaysShow;
			} else {
				alwaysShowMsgListLandscape = alwaysShow;
			}
			boolean showMessage = isRightPaneVisible();
			updatePanes(showMessage, showMessage, !alwaysShow, alwaysShow);
		}
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(RefreshEvent event) {
		if (!isActivityGone()) {
			// Passes false, so the list's selection is not refreshed; only the pane flags are
			// reset to show the list.
			refreshPanes(false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(MessageOpenEvent event) {
		if (!isActivityGone()) {
			MutableMessageReference wmr = activity.resetRefreshState();
			MessagePointer mp = event.getMessagePointer();
			wmr.withMessage(mp);
			ReadOnlyMessageReference ref = wmr.toReadOnly();

			activity.finishActionMode();

			// Three paths. A draft with a pointer opens the composer. A uid of 0 or more selects a
			// thread in the list. Any other event shows a single message.
			if (event.shouldCompose() && mp != null) {
				MessageListFragment messageList = (MessageListFragment) getLeftFragment();
				if (messageList != null) {
					messageList.onMessageChanged(ref);
				}

				Intent intent = MessageComposeActivity.createEditDraftIntent(activity, mp, false);
				activity.startActivity(intent);
			} else if (event.getUid() >= 0) {
				wmr.withUid(event.getUid());

				MessageListFragment messageList = (MessageListFragment) getLeftFragment();
				if (messageList != null) {
					messageList.refreshSelection(activity.getHostActivity());
				}

				// Marks the thread so that the next back press or layout check clears the uid
				// instead of leaving the screen.
				threadOpenedFromMsgList = true;
			} else {
				MessageListFragment messageList = (MessageListFragment) getLeftFragment();
				if (messageList != null) {
					messageList.onMessageChanged(ref);
				}

				MessageViewFragment messageView = (MessageViewFragment) getRightFragment();
				if (messageView != null) {
					messageView.showMessage(activity.getHostActivity());
				}

				// Visibility is taken before the flags change, so updatePanes can compare old and
				// new. Wherever the message pane was off, the list is turned off, and then the
				// message is forced on everywhere. For example, portrait list=true, msg=false
				// becomes list=false, msg=true, showing only the message. Landscape list=true,
				// msg=true keeps both panes.
				boolean oms = isLeftPaneVisible();
				boolean oM = isRightPaneVisible();
				if (!alwaysShowMsgPortrait) {
					alwaysShowMsgListPortrait = false;
				}
				if (!alwaysShowMsgLandscape) {
					alwaysShowMsgListLandscape = false;
				}
				alwaysShowMsgLandscape = true;
				alwaysShowMsgPortrait = true;
				msgOpenedFromMsgList = true;
				// The panes are rebuilt only when the message pane was hidden before; an already
				// visible pane just got showMessage above.
				if (!oM) {
					activity.stopRefreshAnimation();
					updatePanes(oM, isRightPaneVisible(), oms, isLeftPaneVisible());
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(AccountChangedEvent event) {
		if (!isActivityGone()) {
			MutableMessageReference wmr = activity.resetRefreshState();
			wmr.withAccount(event.getAccount());
			ReadOnlyMessageReference ref = wmr.toReadOnly();

			MessageViewFragment messageView = (MessageViewFragment) getRightFragment();
			if (messageView != null) {
				messageView.showMessage(ref);
			}

			MessageListFragment messageList = (MessageListFragment) getLeftFragment();
			if (messageList != null) {
				messageList.onMessageChanged(ref);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(MessageChangedEvent event) {
		if (!isActivityGone()) {
			MutableMessageReference wmr = activity.resetRefreshState();
			MessagePointer mp = event.getMessagePointer();
			wmr.withMessage(mp);
			ReadOnlyMessageReference ref = wmr.toReadOnly();

			if (isRightPaneVisible()) {
				// A null pointer while the message is shown resets the flags so the list pane is
				// shown again, without refreshing the list's selection.
				if (mp == null) {
					refreshPanes(false);
				}

				MessageViewFragment messageView = (MessageViewFragment) getRightFragment();
				if (messageView != null) {
					messageView.updateMessage(activity.getHostActivity());
				}
			}

			MessageListFragment messageList = (MessageListFragment) getLeftFragment();
			if (messageList != null) {
				messageList.onMessageChanged(ref);
			}
		}
	}

	@Override
	public final EventContext getEventContext() {
		MessageViewFragment messageView = (MessageViewFragment) getRightFragment();
		// Null when no message view fragment exists.
		return messageView != null ? messageView.getEventContext() : null;
	}

	@Override
	protected final DualPaneType getPaneType() {
		return DualPaneType.MESSAGE_LIST_MESSAGE;
	}

	@Override
	protected final synchronized boolean isLoaded() {
		return isLeftPaneVisible();
	}

	@Override
	protected final Fragment createLeftFragment() {
		return MessageListFragment.newInstance(activity.getHostActivity());
	}

	@Override
	protected final Fragment createRightFragment() {
		return MessageViewFragment.newInstance(activity.getHostActivity());
	}

	@Override
	protected final Account2 getAccount(boolean useDefault, boolean createDefault) {
		return activity.getHostActivity().getAccount(useDefault, createDefault);
	}

	@Override
	protected final String getSubtitle() {
		// The second argument is true only when the reference carries no search info.
		return activity.getHostActivity().getFolderName(true, !activity.getHostActivity().hasInfo());
	}

	@Override
	protected final boolean hasMessagesSection() {
		return !K10Application.isHideSpecialAccounts();
	}

	@Override
	protected final boolean isMessagesSelectable() {
		boolean availability = false;
		ReadOnlyMessageReference ref = activity.getHostActivity();
		if (ref.hasInfo()) {
			SearchCriteria searchCriteria = ref.getMessageInfo();
			AccountItem searchAccount = searchCriteria.getSearchAccount();
			// The cast is reached only after isSearchAccount confirms the item. The result is true
			// only for a search account that is the unified inbox.
			AccountManager2 searchMgr = searchAccount != null && searchAccount.isSearchAccount()
					? (AccountManager2) searchAccount : null;
			availability = searchMgr != null && searchMgr.isUnifiedInbox();
		}
		return availability;
	}

	@Override
	protected final boolean isFoldersSelectable() {
		boolean availability = false;
		ReadOnlyMessageReference ref = activity.getHostActivity();
		if (ref.hasInfo()) {
			SearchCriteria searchCriteria = ref.getMessageInfo();
			AccountItem searchAccount = searchCriteria.getSearchAccount();
			AccountManager2 searchMgr = searchAccount != null && searchAccount.isSearchAccount()
					? (AccountManager2) searchAccount : null;
			// Same check as isMessagesSelectable, but the result is true only for a flagged-only
			// search.
			availability = searchMgr != null && searchMgr.isFlaggedOnly();
		}
		return availability;
	}

	@Override
	protected final void onSpinnerItemSelected(AccountItem accountItem) {
		MessageListFragment fragment = (MessageListFragment) getLeftFragment();
		// Does nothing when the item is null or no list fragment exists.
		if (accountItem != null && fragment != null) {
			if (accountItem.isAccount()) {
				// it's an account
				Account2 account = (Account2) accountItem;
				String subject = account.getDefaultFolderName();

				if ("-NONE-".equalsIgnoreCase(subject)) {
					// account without a default folder => let the user pick a folder
					EventBus.getDefault().post(new FolderSearchEvent(account, null));
					return;
				}
				activity.resetRefreshState().withAccount(account).withFolderName(subject);
				fragment.refreshSelection(activity.getHostActivity());
			} else {
				// it's a search
				AccountManager2 searchMgr = (AccountManager2) accountItem;
				String searchName = searchMgr.getName();
				// A search has no folder, so the name is null and the criteria come from the
				// search account.
				activity.resetRefreshState().withRemoteInfo(searchName, null, searchMgr.getSearchCriteria());
				fragment.refreshSelection(activity.getHostActivity());
			}
			activity.supportInvalidateOptionsMenu();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(FolderSearchEvent event) {
		if (!isActivityGone()) {
			Account2 account = event.getAccount();
			String folderName = event.getFolderName();
			// The selection is applied in place only when both account and folder are known.
			// Otherwise the folder message list opens, with a possibly null account and the
			// current folder name.
			if (account != null && folderName != null) {
				activity.resetRefreshState().withAccount(account);
				activity.resetRefreshState().withFolderName(folderName);

				MessageListFragment fragment = (MessageListFragment) getLeftFragment();
				if (fragment != null) {
					fragment.refreshSelection(activity.getHostActivity());
				}

				activity.supportInvalidateOptionsMenu();
			} else {
				FolderMessageListController.startFolderMessageList(activity, account,
						activity.getHostActivity().getFolderName(true, true));
			}
		}
	}

	@Override
	protected final void onPanesReady() {
		MessageListFragment messageList = (MessageListFragment) getLeftFragment();
		if (messageList != null) {
			messageList.refreshList();
		}
	}

	private void refreshPanes(boolean performRefresh) {
		// remember the current pane visibility
		boolean oms = isLeftPaneVisible();
		boolean oM = isRightPaneVisible();

		// Resets each orientation whose list is off to list on and message off. An orientation
		// that already shows the list keeps its message flag. For example, portrait list=false,
		// msg=true becomes list=true, msg=false, while landscape list=true, msg=true stays as it
		// is.
		if (!alwaysShowMsgListPortrait) {
			alwaysShowMsgListPortrait = true;
			alwaysShowMsgPortrait = false;
		}
		if (!alwaysShowMsgListLandscape) {
			alwaysShowMsgListLandscape = true;
			alwaysShowMsgLandscape = false;
		}

		// Cleared so that later back presses no longer treat the current view as a message opened
		// from the list.
		msgOpenedFromMsgList = false;
		updatePanes(oM, isRightPaneVisible(), oms, isLeftPaneVisible());

		if (performRefresh) {
			MessageListFragment messageList = (MessageListFragment) getLeftFragment();
			if (messageList != null) {
				messageList.refreshSelection(activity.getHostActivity());
			}
		}
	}

	private void updatePanes(boolean omb, boolean nmb, boolean oms, boolean nms) {
		MessageListFragment messageList = (MessageListFragment) getLeftFragment();
		MessageViewFragment messageView = (MessageViewFragment) getRightFragment();
		// Does nothing until both fragments exist.
		if (messageList != null && messageView != null) {
			ReadOnlyMessageReference ref = activity.getHostActivity();

			// update panes visibility
			refreshPanes();

			// now we update the fragments
			if (omb != nmb) { // the message pane appeared or disappeared
				messageList.onMessageChanged(ref);
				messageList.reload();
				messageView.showMessage(ref);
				messageView.updateLayout(omb, nmb);
			} else if (oms != nms) { // the list pane appeared or disappeared
				messageList.onMessageChanged(ref);
				messageList.reload();
			}
		}
	}

}
