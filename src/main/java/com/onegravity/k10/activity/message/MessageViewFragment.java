package com.onegravity.k10.activity.message;

import android.app.Fragment;
import android.os.Bundle;

import com.k10.contacts.Logger;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.ReadOnlyMessageReference;

/**
 * The message pane beside the message list. Showing the message itself comes with the message
 * view (a later step); for now the pane keeps the reference of the message to show and hands out
 * that message.
 */
public final class MessageViewFragment extends Fragment {

    private ReadOnlyMessageReference config;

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
        config = (ReadOnlyMessageReference) getArguments().getSerializable("config");
    }

    /**
     * No dialog is opened by this pane yet.
     */
    public boolean onDialogResult(Fragment fragment, boolean cancelled) {
        return false;
    }

    public void showMessage(ReadOnlyMessageReference config) {
        this.config = config;
    }

    public void updateMessage(ReadOnlyMessageReference config) {
        this.config = config;
    }

    /**
     * The pane's layout follows the visibility of the message pane (old, new).
     */
    public void updateLayout(boolean wasVisible, boolean visible) {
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
