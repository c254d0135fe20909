/*
 * Serializable, mutable pointer to an account, an account folder, a local message or a remote
 * search result. There are two field groups, local (accountUid, folderName, uid, message) and
 * remote (messageKey, messageTag, messageInfo). Factories and most with methods write every field
 * through assignFields, so setting one group clears the other. Lookups try search info first, then
 * the local fields, then the attached message, then defaults. writeObject writes a version number
 * first, so older stream layouts still read back.
 */
package com.onegravity.k10.activity;

import com.k10.mail.message.Flag;
import com.draderix.core.search.SearchCriteria;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.message.MessageReference;
import com.onegravity.k10.preferences.Preferences;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class MessageReferenceImpl implements ReadOnlyMessageReference, MutableMessageReference {

    /**
     * Stays fixed; changes to the stream layout are marked by the version int that writeObject
     * writes first.
     */
    private static final long serialVersionUID = 8834579046917186289L;

    private String accountUid;

    private String folderName;

    /**
     * -1L means no uid; with requireUid set, lookups use the attached message only when a uid is
     * present.
     */
    private long uid;

    // The message is optional since some objects don't have it like MessageReferences pointing to search results etc.
    private MessageReference message = null;

    private String messageKey;
    private String messageTag;
    private SearchCriteria messageInfo;

    public static MutableMessageReference forAccount(final Account2 account) {
        return new MessageReferenceImpl(account, null, null);
    }

    public static MutableMessageReference forAccountFolder(final Account2 account, final String folderName) {
        return new MessageReferenceImpl(account, folderName, null);
    }

    public static MutableMessageReference forRemoteMessage(String messageKey, String messageTag, SearchCriteria searchInfo) {
        // Remote reference: no account, folder or local message, and uid -1.
        return new MessageReferenceImpl(null, null, -1L, null, messageKey, messageTag, searchInfo);
    }

    public static MutableMessageReference forMessage(final MessageReference message) {
        // If no account is found for the message's uuid, accountUid ends up null and lookups fall
        // back to the message.
        final Account2 account = Preferences.getAccount(message.getAccountUuid());
        return new MessageReferenceImpl(account, message.getFolderName(), message);
    }

    private MessageReferenceImpl(final Account2 account, final String folderName, final MessageReference message) {
        initializeFrom(account, folderName, message);
    }

    private MessageReferenceImpl(final String accountUid, final String folderName, final long uid, final MessageReference message,
                                 final String messageKey, final String messageTag, final SearchCriteria messageInfo) {
        assignFields(accountUid, folderName, uid, message, messageKey, messageTag, messageInfo);
    }

    @Override
    public MutableMessageReference withAccount(final Account2 account) {
        // A null account changes nothing. Otherwise only the account uid is kept: folder, message
        // and remote info are cleared and uid becomes -1.
        if (account != null) {
            initializeFrom(account, null, null);
        }
        return this;
    }

    /**
     * Sets the folder name attribute of this object.
     * Please note that this resets all attributes but the account uid, the folder name and the uid.
     * Does nothing if no account uid is set.
     */
    @Override
    public MutableMessageReference withFolderName(final String folderName) {
        if (accountUid != null) {
            assignFields(accountUid, folderName, uid, null, null, null, null);
        }
        return this;
    }

    @Override
    public MutableMessageReference withRemoteInfo(final String messageKey, final String messageTag, final SearchCriteria messageInfo) {
        // Clears the local group: account uid, folder and message become null and uid becomes -1.
        assignFields(null, null, -1L, null, messageKey, messageTag, messageInfo);
        return this;
    }

    @Override
    public MutableMessageReference withMessage(final MessageReference message) {
        // Only the message changes; every other field is passed back as it is.
        assignFields(accountUid, folderName, uid, message, messageKey, messageTag, messageInfo);
        return this;
    }

    private void initializeFrom(final Account2 account, final String folderName, final MessageReference message) {
        String accountUid = account != null ? account.getUuid() : null;
        // uid is reset to -1 and the remote fields are cleared.
        assignFields(accountUid, folderName, -1L, message, null, null, null);
    }

    private void assignFields(final String accountUid, final String folderName, final long uidHolder, final MessageReference message,
                              final String messageKey, final String messageTag, final SearchCriteria messageInfo) {
        this.accountUid = accountUid;
        this.folderName = folderName;
        this.message = message;
        this.uid = uidHolder;
        this.messageKey = messageKey;
        this.messageTag = messageTag;
        this.messageInfo = messageInfo;
    }

    @Override
    public final MutableMessageReference withUid(final long uid) {
        // Changes only uid, which decides whether lookups that require a uid may use the message.
        this.uid = uid;
        return this;
    }

    @Override
    public ReadOnlyMessageReference toReadOnly() {
        // Returns a new object holding the same field values, so later with calls on this object
        // leave it unchanged.
        return new MessageReferenceImpl(accountUid, folderName, uid, message, messageKey, messageTag, messageInfo);
    }

    /**
     * @return the account
     */
    @Override
    public final Account2 getAccount(final boolean requireUid, final boolean allowFolder) {
        // Search info takes precedence over accountUid. When requireUid is true, the message's
        // account is used only if a uid is set. allowFolder falls back to the default account.
        Account2 account = hasInfo() ? messageInfo.getAccount() : Preferences.getAccount(accountUid);

        // Example: no info, the account lookup gives null, a message is set and uid is -1. With
        // requireUid true the message is skipped and, if allowFolder is true, the default account
        // is returned; with requireUid false the message's account is used.
        if (account == null && message != null) {
            if (!requireUid || uid != -1L) {
                account = Preferences.getAccount(message.getAccountUuid());
            }
        }

        if (account == null && allowFolder) {
            account = Preferences.getInstance().getDefaultAccount();
        }

        return account;
    }

    /**
     * Determine if this reference has a valid message info.
     */
    @Override
    public final boolean hasInfo() {
        return messageInfo != null;
    }

    @Override
    public final boolean isSeen() {
        // True only when search info exists and its include flags contain SEEN; no info or no flag
        // array gives false.
        boolean seen = false;
        if (hasInfo()) {
            Flag[] arr = messageInfo.getIncludeFlags();
            if (arr != null) {
                for (Flag flag : arr) {
                    if (Flag.SEEN.equals(flag)) {
                        seen = true;
                        break;
                    }
                }
            }
        }
        return seen;
    }

    /**
     * @return the folder name
     */
    @Override
    public final String getFolderName(final boolean requireUid, final boolean allowAccount) {
        // Same order as getAccount: search info, then this object's folder, then the message's
        // folder when requireUid allows it.
        String folder = hasInfo() ? messageInfo.getFolderName() : folderName;

        if (folder == null && message != null) {
            if (!requireUid || uid != -1L) {
                folder = message.getFolderName();
            }
        }

        // allowAccount is passed as getAccount's allowFolder, so when it is true the default
        // account can supply its default folder. With no folder found and no account resolved,
        // true gives the default account's default folder and false gives null.
        Account2 account = getAccount(requireUid, allowAccount);
        if (folder == null && account != null && allowAccount) {
            folder = account.getDefaultFolderName();
        }

        return folder;
    }

    @Override
    public final long getUid() {
        return uid;
    }

    @Override
    public final MessageReference getMessage() {
        return message;
    }

    @Override
    public final String getMessageKey() {
        return messageKey;
    }

    @Override
    public final String getMessageTag() {
        return messageTag;
    }

    @Override
    public final SearchCriteria getMessageInfo() {
        return messageInfo;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Version 3 layout: the version int, six objects in this order, then uid. readObject must
        // read them in the same order.
        oos.writeInt(3);
        oos.writeObject(accountUid);
        oos.writeObject(folderName);
        oos.writeObject(message);
        oos.writeObject(messageKey);
        oos.writeObject(messageTag);
        oos.writeObject(messageInfo);
        oos.writeLong(uid);
    }

    private void readObject(ObjectInputStream ois) throws IOException {
        try {
            int versionNumber = ois.readInt();
            accountUid = (String) ois.readObject();
            folderName = (String) ois.readObject();
            message = (MessageReference) ois.readObject();

            // version 1 streams contain an additional object that is skipped
            if (versionNumber == 1) {
                ois.readObject();
            }

            messageKey = (String) ois.readObject();
            messageTag = (String) ois.readObject();
            messageInfo = (SearchCriteria) ois.readObject();
            // Only version 3 and later streams carry uid.
            if (versionNumber >= 3) {
                uid = ois.readLong();
            }
        } catch (ClassNotFoundException e) {
            // Fields read before the missing class keep their read values; the rest keep their
            // defaults.
            Logger.error("K-@", e.getMessage(), e);
        }
    }

    /**
     * Check if the message reference is resolvable to a message.
     */
    @Override
    public final boolean isResolvable() {
        // Not resolvable when a non-null accountUid matches no account. Otherwise every non-null
        // entry in the search info's account names must match an account. Example: accountUid null
        // and names {a, b} with b unknown gives false.
        final String[] accountUids = messageInfo != null ? messageInfo.getAccountNames() : null;

        boolean resolvable = true;
        Account2 account = Preferences.getAccount(accountUid);
        if (accountUid != null && account == null) {
            resolvable = false;
        } else if (accountUids != null) {
            for (String accountUid : accountUids) {
                if (accountUid != null && Preferences.getAccount(accountUid) == null) {
                    resolvable = false;
                    break;
                }
            }
        }

        return resolvable;
    }

    @Override
    public final boolean equals(final Object obj) {
        // Strict comparison, so the attached message must match too.
        return matches(obj, true);
    }

    @Override
    public final boolean matches(final Object obj, final boolean strict) {
        boolean match = false;
        if (obj instanceof MessageReferenceImpl) {
            final MessageReferenceImpl other = (MessageReferenceImpl) obj;
            // Non-strict skips only the message; every other field, including uid, must still
            // match. Objects of any other class never match.
            match = equals(accountUid, other.accountUid) && uid == other.uid
                    && equals(folderName, other.folderName)
                    && (equals(message, other.message) || !strict)
                    && equals(messageKey, other.messageKey)
                    && equals(messageTag, other.messageTag)
                    && equals(messageInfo, other.messageInfo);

        }
        return match;

    }

    private static boolean equals(final Object obj1, final Object obj2) {
        // Null-safe: two nulls are equal, and a null never equals a non-null.
        return (obj1 == null && obj2 == null) || (obj1 != null && obj1.equals(obj2));
    }
}
