package com.onegravity.k10.activity.message;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.a.a.notification.AccountRefresher;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.FolderPicker;
import com.k10.contacts.Logger;
import com.k10.core.event.TitleRequestEvent;
import com.k10.core.ui.Toaster;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Flag;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.event.MessageEvents;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.task.Task;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.activity.folder.FolderItem;
import com.onegravity.k10.activity.folder.PickFolderActivity;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;
import com.onegravity.k10.activity.message.view.SingleMessageView;
import com.onegravity.k10.coreui.view.K10ViewPager;
import com.onegravity.k10.free.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message pane beside the message list: shows the message of the reference (header,
 * attachments, body) in a pager of {@link SingleMessageView}s, marks it read when the account
 * says so, and opens or saves its attachments. With paging on, a swipe to the next or previous
 * page shows the message before or after it in the message list.
 */
public final class MessageViewFragment extends Fragment implements Attachment.AttachmentListener, View.OnClickListener,
        KeyEvent.Callback {

    private ReadOnlyMessageReference config;

    private K10ViewPager viewPager;
    private MessageViewPagerAdapter adapter;
    /** The request code FolderPicker.pickDirectory(Fragment) starts the picker with. */
    private static final int REQUEST_SAVE_AS = 12;
    private static final int REQUEST_MOVE = 13;
    private static final String CONFIRM_DELETE_DIALOG_TAG = MessageViewFragment.class.getCanonicalName() + "_confirm_delete";
    /** The attachment waiting for the directory picker's answer, kept by id across recreation. */
    private AttachmentHolder attachmentToSave;
    /** The page of the message shown: its position in the message list. */
    private int positionShown;
    /** The message whose full download was last started: shown as it is once that download ends, until the message is shown anew. */
    private MessageReference downloadStarted;

    public static MessageViewFragment newInstance(ReadOnlyMessageReference config) {
        MessageViewFragment fragment = new MessageViewFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("config", config);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // the message shown last, which may differ from the one the pane was created for
        config = (ReadOnlyMessageReference) (savedInstanceState != null ? savedInstanceState : getArguments()).getSerializable("config");
        AttachmentHolder saved = savedInstanceState != null ? new AttachmentHolder(savedInstanceState) : null;
        attachmentToSave = saved != null && saved.getId() != 0 ? saved : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("config", config);
        if (attachmentToSave != null) {
            attachmentToSave.saveState(outState);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.message_view_option, menu);
    }

    /**
     * Reply, reply all and forward open the compose screen for the message shown; delete (asking
     * first when the setting says so), move (through the folder picker) and star act on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MessageReference message = config != null ? config.getMessage() : null;
        int id = item.getItemId();
        EventContext shown = message != null ? getEventContext() : null;
        if (shown != null && id == R.id.message_view_delete) {
            if (K10Application.isConfirmDelete()) {
                ActivityHelper.showConfirmDialog(getActivity(), CONFIRM_DELETE_DIALOG_TAG,
                        R.string.dialog_confirm_delete_message_title, R.string.dialog_confirm_delete_message);
            } else {
                deleteShownMessage();
            }
            return true;
        } else if (shown != null && id == R.id.message_view_move) {
            startActivityForResult(PickFolderActivity.createIntent(getActivity(), message.getAccount(),
                    message.getFolderName(), null, getString(R.string.move_action)), REQUEST_MOVE);
            return true;
        } else if (shown != null && id == R.id.message_view_star) {
            boolean star = !shown.hasFlag(Flag.FLAGGED);
            shown.setFlag(Flag.FLAGGED, star);
            AccountRefresher.setFlags(AccountRefresher.instance, idsOf(message.getAccount(), shown), Flag.FLAGGED, star, false);
            return true;
        }
        if (message == null || (id != R.id.message_view_reply && id != R.id.message_view_reply_all
                && id != R.id.message_view_forward)) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(id == R.id.message_view_forward
                ? MessageComposeActivity.createForwardIntent(getActivity(), message)
                : MessageComposeActivity.createReplyIntent(getActivity(), message, id == R.id.message_view_reply_all, null));
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new K10ViewPager(inflater.getContext());
        viewPager.setId(R.id.message_view_pager);
        adapter = new MessageViewPagerAdapter(this, inflater);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MessageListAdapter messages = getMessages();
                MessagePointer pointer = messages != null && position != positionShown ? messages.openFolder(position) : null;
                if (pointer != null) {
                    EventBus.getDefault().post(new MessageEvents.MessageChangedEvent(pointer));
                }
            }
        });
        return viewPager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayMessage();
    }

    @Override
    public void onDestroyView() {
        adapter.clearReferences();
        adapter = null;
        viewPager = null;
        super.onDestroyView();
    }

    /**
     * Shows the message of the reference in the current page, and marks it read if the account
     * marks messages read on view.
     */
    private void displayMessage() {
        if (adapter == null) {
            return;
        }
        MessageListAdapter messages = getMessages();
        int position = messages != null && config != null && config.getMessage() != null ? messages.getPositionOf(config.getMessage()) : -1;
        positionShown = Math.max(position, 0);
        adapter.updatePosition(viewPager, position >= 0 ? messages.getCount() : 1, positionShown, false, false);
        SingleMessageView view = adapter.getCurrentView();
        view.reset();
        view.setVisibility(View.VISIBLE);
        EventContext message = getEventContext();
        if (message == null) {
            if (config != null && config.getMessage() != null) {
                view.showStatusMessage(getString(R.string.message_view_not_found));
            }
            return;
        }
        Account2 account = config.getMessage().getAccount();
        if (account.isDownloadMessageOnView() && message.hasFlag(Flag.X_DOWNLOADED_PARTIAL)
                && !config.getMessage().equals(downloadStarted)) {
            downloadStarted = config.getMessage();
            view.showStatusMessage(getString(R.string.message_view_loading));
            downloadMessage(account, config.getMessage());
            return;
        }
        try {
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            message.getFolder().fetch(Collections.singletonList(message), fp, null, null);
            view.setMessage(account, message);
            if (attachmentToSave != null && !attachmentToSave.hasAttachment()) {
                attachmentToSave.resolveAttachment(message, account, this);
            }
            adapter.setCurrentViewState("loaded");
            // the title of the action bar while this pane is in charge of it
            EventBus.getDefault().post(TitleRequestEvent.create(getId(), account.getName(),
                    FolderItem.localizeName(account, config.getMessage().getFolderName())));
        } catch (LocalStoreException e) {
            Logger.error("K-@", "Couldn't show message " + message.getUid(), e);
            view.showStatusMessage(getString(R.string.message_view_not_found));
            return;
        }
        if (account.isMarkMessageAsReadOnView() && !message.hasFlag(Flag.SEEN)) {
            message.setFlag(Flag.SEEN, true);
            AccountRefresher.setFlags(AccountRefresher.instance, idsOf(account, message), Flag.SEEN, true, false);
        }
    }

    /**
     * Downloads the whole message from the server into the local store, then shows it.
     */
    private void downloadMessage(final Account2 account, final MessageReference reference) {
        new Thread("Download message " + reference.getUid()) {
            @Override
            public void run() {
                AccountRefresher.fetchMessage(AccountRefresher.instance, account, reference.getFolderName(), reference.getUid(), null);
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && config != null && reference.equals(config.getMessage())) {
                                displayMessage();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    // view
    @Override
    public void onAdded(Attachment attachment) {
        attachment.open(getActivity());
    }

    // cancel
    @Override
    public void onChanged() {
        // nothing is downloading yet: attachments are stored with the message
    }

    // save to the default attachment folder
    @Override
    public void onRemoved(Attachment attachment) {
        attachment.save(getActivity(), null);
    }

    // save as: the directory picker's result saves the attachment there
    @Override
    public void onDownloadRequested(Attachment attachment, boolean ignored) {
        if (FolderPicker.pickDirectory(this)) {
            attachmentToSave = new AttachmentHolder(true, attachment);
        } else {
            Toaster.makeText(getActivity(), R.string.message_view_no_directory_picker, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SAVE_AS && resultCode == Activity.RESULT_OK && data != null && attachmentToSave != null
                && attachmentToSave.hasAttachment()) {
            attachmentToSave.getAttachment().save(getActivity(), data.getData());
        }
        if (requestCode == REQUEST_MOVE && resultCode == Activity.RESULT_OK && data != null) {
            EventContext shown = getEventContext();
            if (shown != null) {
                Account2 account = config.getMessage().getAccount();
                AccountRefresher.moveMessages(AccountRefresher.instance, account, Collections.singletonList(shown.getId()),
                        data.getStringExtra(PickFolderActivity.EXTRA_RESULT_FOLDER), false, null);
                advance();
            }
        }
        attachmentToSave = null;
    }

    /**
     * The show pictures button of the current message.
     */
    @Override
    public void onClick(View v) {
        if (adapter != null && v.getId() == R.id.message_view_show_pictures) {
            adapter.getCurrentView().showPictures();
        }
    }

    /**
     * The confirmation of a delete: OK deletes the message shown, cancel keeps it.
     */
    public boolean onDialogResult(Fragment fragment, boolean cancelled) {
        if (!CONFIRM_DELETE_DIALOG_TAG.equals(fragment.getTag())) {
            return false;
        }
        if (!cancelled) {
            deleteShownMessage();
        }
        return true;
    }

    private void deleteShownMessage() {
        EventContext shown = getEventContext();
        if (shown != null) {
            AccountRefresher.deleteMessages(AccountRefresher.instance, config.getMessage().getAccount(),
                    Collections.singletonList(shown.getId()), K10Application.isMarkReadWhenDeleted(), false,
                    Task.Priority.FOREGROUND_LOW);
            advance();
        }
    }

    /**
     * After the message shown is deleted or moved: back to the list, or the next or the previous
     * message of the list, as the settings say (the list when there is none).
     */
    private void advance() {
        EventBus.getDefault().post(new MessageEvents.MessageChangedEvent(K10Application.isMessageViewReturnToList()
                ? null : messageBeside(K10Application.isMessageViewShowNext())));
    }

    /**
     * @return the message after (or before) the one shown in the list beside this pane, or null
     */
    private MessagePointer messageBeside(boolean next) {
        MessageListAdapter messages = getMessages();
        return messages != null ? messages.openFolder(positionShown + (next ? 1 : -1)) : null;
    }

    /**
     * With volume key navigation on, volume down shows the next message of the list and volume up
     * the previous one while this pane is on screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean down = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        if (!K10Application.isMessageViewVolumeKeyNavigation() || (!down && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
                || getView() == null || !getView().isShown()) {
            return false;
        }
        MessagePointer pointer = messageBeside(down);
        if (pointer != null) {
            EventBus.getDefault().post(new MessageEvents.MessageChangedEvent(pointer));
        }
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    private static Map<Account2, List<Long>> idsOf(Account2 account, EventContext message) {
        Map<Account2, List<Long>> ids = new HashMap<>();
        ids.put(account, Collections.singletonList(message.getId()));
        return ids;
    }

    /**
     * The list beside has loaded (e.g. anew after the screen was recreated): the pager pages
     * through its rows, the shown message kept on its page at its place in the list.
     */
    void onListLoaded() {
        MessageListAdapter messages = getMessages();
        int position = adapter != null && messages != null && config != null && config.getMessage() != null
                ? messages.getPositionOf(config.getMessage()) : -1;
        if (position >= 0) {
            positionShown = position;
            adapter.updatePosition(viewPager, messages.getCount(), position, false, true);
        }
    }

    public void showMessage(ReadOnlyMessageReference config) {
        this.config = config;
        downloadStarted = null;
        displayMessage();
    }

    public void updateMessage(ReadOnlyMessageReference config) {
        this.config = config;
        downloadStarted = null;
        displayMessage();
    }

    /**
     * The pane's layout follows the visibility of the message pane (old, new).
     */
    public void updateLayout(boolean wasVisible, boolean visible) {
    }

    /**
     * @return the messages of the list beside this pane, which paging follows, or null
     */
    private MessageListAdapter getMessages() {
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof MessageListFragment) {
                return ((MessageListFragment) fragment).getMessageAdapter();
            }
        }
        return null;
    }

    /**
     * @return the message to show, or null if there is none
     */
    public EventContext getEventContext() {
        MessageReference message = config != null ? config.getMessage() : null;
        Account2 account = message != null ? message.getAccount() : null;
        if (account == null) {
            return null;
        }
        try {
            LocalFolder folder = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), message.getFolderName(), false);
            return folder != null ? folder.getMessageByUid(message.getUid()) : null;
        } catch (LocalStoreException e) {
            Logger.error("K-@", "Couldn't load message " + message.getUid(), e);
            return null;
        }
    }
}
