package com.onegravity.k10;

import com.draderix.core.search.SearchCriteria;
import com.draderix.core.search.SearchCriteriaBuilder;
import com.k10.mail.message.Flag;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The search accounts that span all accounts: the unified inbox (the inbox of every account),
 * all messages (every searchable folder of every account) and the unified flagged messages.
 * They are listed next to the real accounts and open a search over the accounts. Instances are
 * serialized (widget settings), so two of them are equal when their uuids are.
 */
public final class AccountManager2 implements AccountItem, Serializable {

    private static final long serialVersionUID = 2944725614785412076L;

    private static final String UNIFIED_INBOX_UUID = "unified_inbox";
    private static final String ALL_MESSAGES_UUID = "all_messages";
    private static final String UNIFIED_FLAGGED_UUID = "unified_flagged";

    private static final AccountManager2 UNIFIED_INBOX = new AccountManager2(UNIFIED_INBOX_UUID,
            R.string.unified_inbox_title, R.string.unified_inbox_detail, true, false);
    private static final AccountManager2 ALL_MESSAGES = new AccountManager2(ALL_MESSAGES_UUID,
            R.string.all_messages_title, R.string.all_messages_detail, false, false);
    private static final AccountManager2 UNIFIED_FLAGGED = new AccountManager2(UNIFIED_FLAGGED_UUID,
            R.string.unified_flagged_title, R.string.unified_flagged_detail, false, true);

    private final String uuid;
    private final int nameResId;
    private final int descriptionResId;
    private final boolean unreadOnly;
    private final boolean flaggedOnly;

    private AccountManager2(String uuid, int nameResId, int descriptionResId, boolean unreadOnly, boolean flaggedOnly) {
        this.uuid = uuid;
        this.nameResId = nameResId;
        this.descriptionResId = descriptionResId;
        this.unreadOnly = unreadOnly;
        this.flaggedOnly = flaggedOnly;
    }

    /**
     * The unified inbox: the inbox folders of all accounts.
     */
    public static AccountManager2 getInstance() {
        return UNIFIED_INBOX;
    }

    /**
     * All messages of all accounts, in the folders each account makes searchable.
     */
    public static AccountManager2 getOverviewAccount() {
        return ALL_MESSAGES;
    }

    /**
     * The flagged messages of all accounts.
     */
    public static AccountManager2 getUnifiedFlagged() {
        return UNIFIED_FLAGGED;
    }

    public boolean isUnifiedInbox() {
        return UNIFIED_INBOX_UUID.equals(uuid);
    }

    public boolean isAllMessages() {
        return ALL_MESSAGES_UUID.equals(uuid);
    }

    /**
     * True if an unread search of this account covers only the folders included in the unread
     * search (the unified inbox).
     */
    public boolean isUnreadOnly() {
        return unreadOnly;
    }

    /**
     * True for the account of the flagged messages.
     */
    public boolean isFlaggedOnly() {
        return flaggedOnly;
    }

    /**
     * The search that lists the messages of this account.
     */
    public SearchCriteria getSearchCriteria() {
        return newSearchBuilder().build();
    }

    /**
     * The title of the list of the unread messages of this account.
     */
    public String getUnreadTitle() {
        return K10Application.getResourceString(R.string.unread_title_fmt, getName());
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getName() {
        return K10Application.getResourceString(nameResId);
    }

    @Override
    public String getDescription() {
        return K10Application.getResourceString(descriptionResId);
    }

    @Override
    public boolean isAccount() {
        return false;
    }

    @Override
    public boolean isSearchAccount() {
        return true;
    }

    /**
     * The unified inbox searches the inbox of every account, the flagged account the flagged
     * messages of every account, and all messages every account without a further restriction.
     */
    @Override
    public SearchCriteriaBuilder newSearchBuilder() {
        SearchCriteriaBuilder builder = new SearchCriteriaBuilder().setSearchAccount(this);
        if (isUnifiedInbox()) {
            Set<String> inboxNames = new LinkedHashSet<String>();
            for (Account2 account : Preferences.getInstance().getAccounts()) {
                inboxNames.add(account.getInboxFolderName());
            }
            builder.setFolderNames(inboxNames.toArray(new String[inboxNames.size()]));
        } else if (flaggedOnly) {
            builder.setFlaggedOnly(true).setIncludeFlags(new Flag[] { Flag.FLAGGED });
        }
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AccountManager2 && uuid.equals(((AccountManager2) other).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
