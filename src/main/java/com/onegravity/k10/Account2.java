/*
 * Holds one mail account's settings in fields that start at defaults, fills them from
 * SharedPreferences in load() when built from a stored uuid, and writes every one back in save()
 * through a single editor commit, so a setter changes only memory until save() runs. Keys come
 * from key(), which puts the uuid in front, and enum settings travel as their constant names
 * through readEnum. The first entry of the identities list backs the account's name, email and
 * signature, so the new-account constructor and load() each leave at least one identity in it.
 * Server features follow the scheme of the store uri, and save() and moveAccount both edit the
 * comma-joined uuid list that orders the accounts.
 */
package com.onegravity.k10;

import com.mail.core.store.AccountPollingHelper;

import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.draderix.core.search.SearchCriteriaBuilder;
import com.k10.contacts.SortOption;
import com.k10.core.storage.StorageProviderRegistry;
import com.k10.mail.message.EmailAddress;
import com.mail.core.settings.NotificationOptions;
import com.mail.core.util.SortType;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.util.crypto.NullPgpSupport;
import com.onegravity.k10.util.crypto.PgpSupport;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * A mail account: its identities, servers, special folders and all per-account settings.
 * <p>
 * The settings live in the app's SharedPreferences (Preferences.getInstance().getSharedPreferences())
 * under keys made of the account uuid, a dot and the setting name, e.g. "&lt;uuid&gt;.storeUri".
 * The identities are stored as "&lt;uuid&gt;.identities" (their count) and "&lt;uuid&gt;.&lt;field&gt;.&lt;index&gt;".
 * save() writes everything and registers the uuid in the account list of Preferences.
 */
public class Account2 implements AccountItem {

    /**
     * Which folders, by folder class, an action (display, sync, push, move target) covers.
     */
    public enum FolderMode {
        /**
         * save() stores each FolderMode as name() and readEnum matches it back by name, so
         * renaming a constant makes a stored value of it fall back to the field's default on the
         * next load.
         */
        NONE, ALL, FIRST_CLASS, FIRST_AND_SECOND_CLASS, NOT_SECOND_CLASS
    }

    /**
     * Which folders a search covers.
     */
    public enum FolderType {
        /**
         * Stored by name like FolderMode; searchableFolders starts at ALL, so a new account
         * searches every folder.
         */
        NONE, DISPLAYABLE, ALL
    }

    /**
     * Whether a quote is prefixed line by line or introduced by a header block.
     */
    public enum QuoteStyle {
        /**
         * Stored by name; a stored name that is no longer a constant loads as the default PREFIX.
         */
        PREFIX, HEADER
    }

    /**
     * The format of composed messages. AUTO answers in the format of the original message.
     */
    public enum MessageFormat {
        /**
         * Stored by name; messageFormat starts at HTML.
         */
        TEXT, HTML, AUTO
    }

    /**
     * When remote pictures in messages are shown.
     */
    public enum PictureDisplayMode {
        /**
         * Stored by name; showPictures starts at NEVER, so remote pictures stay hidden until the
         * user picks another mode.
         */
        NEVER, ALWAYS, ONLY_FROM_CONTACTS
    }

    /**
     * The value of a special folder setting that names no folder.
     */
    private static final String NO_FOLDER = "-NONE-";

    /**
     * The name of the inbox; IMAP and POP3 servers both call it so.
     */
    private static final String INBOX = "INBOX";

    /**
     * The local folder that holds messages waiting to be sent. It exists in the local store only.
     */
    private static final String OUTBOX = "K10_OUTBOX";

    /**
     * Delete policy: a message deleted locally is deleted on the server (moved to its trash).
     */
    private static final int DELETE_POLICY_ON_DELETE = 2;

    /**
     * The prefix of every key this account reads and writes, and the only field equals and
     * hashCode look at; setUuid changes which keys load and save use from then on.
     */
    private String uuid;
    /**
     * A new account gets the lowest number no other account uses (findFreeAccountNumber); a loaded
     * one reads it back, with 0 when the key is missing.
     */
    private int accountNumber;
    private String description;
    /**
     * getName, getEmail, getSignature and the other first-identity accessors all call get(0), so
     * this list must not be empty; load() swaps in a fresh list and adds an identity if none were
     * stored.
     */
    private List<Identity> identities = new ArrayList<Identity>();
    private String alwaysBcc;
    /**
     * A packed color int: random for a new account, read back by load() with a fixed fallback.
     */
    private int chipColor;

    /**
     * Only the part before the first ':' is used by this class, through getStoreProtocol, to tell
     * IMAP from POP3.
     */
    private String storeUri;
    private String transportUri;
    private String username;
    private int accountType;
    /**
     * Set to true only by prepareOAuth or by load(); nothing in this class sets it back to false.
     */
    private boolean oAuth;
    /**
     * Read by needsActivation; a new account starts with false.
     */
    private boolean pending;
    /**
     * isSuspended returns its negation, so a new account, which starts with false, counts as
     * suspended until setConfigured(true) and save().
     */
    private boolean configured;
    /**
     * Must name a provider that StorageProviderRegistry currently lists, or isAvailable returns
     * false.
     */
    private String storageProviderId;

    /**
     * The special folder names start at these defaults; a setting holding NO_FOLDER names no
     * folder, and getExcludedFolderNames skips such entries.
     */
    private String autoExpandFolderName = INBOX;
    private String draftsFolderName = "Drafts";
    private String sentFolderName = "Sent";
    private String trashFolderName = "Trash";
    private String archiveFolderName = "Archive";
    private String spamFolderName = "Spam";

    /**
     * Display and move-target lists default to NOT_SECOND_CLASS, while sync and push default to
     * FIRST_CLASS, so a new account syncs and pushes fewer folders than it shows.
     */
    private FolderMode folderDisplayMode = FolderMode.NOT_SECOND_CLASS;
    private FolderMode folderSyncMode = FolderMode.FIRST_CLASS;
    private FolderMode folderPushMode = FolderMode.FIRST_CLASS;
    private FolderMode folderTargetMode = FolderMode.NOT_SECOND_CLASS;
    private FolderType searchableFolders = FolderType.ALL;
    private SortType sortType = SortType.SORT_DATE;
    /**
     * Holds an entry only for the sort types that were loaded or set; isSortAscending falls back
     * to SortType.isDefaultAscending for the others, so a new account, whose map is empty, still
     * answers for every type.
     */
    private Map<SortType, Boolean> sortAscending = new EnumMap<SortType, Boolean>(SortType.class);
    private SortOption sortOption = SortOption.SORT_CRITERIA;

    /**
     * The number of messages a list shows, 25 by default.
     */
    private int displayCount = 25;
    /**
     * The default -1 is the "no limit" value of getMaximumPolledMessageAge.
     */
    private int maximumPolledMessageAge = -1;
    /**
     * 32768 bytes, that is 32 KiB.
     */
    private int maximumAutoDownloadMessageSize = 32768;
    /**
     * The default -1 falls in the "zero or less" case of getAutomaticCheckIntervalMinutes, so a
     * new account is not checked automatically.
     */
    private int automaticCheckIntervalMinutes = -1;
    /**
     * Within this class only load() assigns it, so a new account reports 0 until it is stored and
     * loaded with a time.
     */
    private long lastCheckedMillis;
    private boolean syncRemoteDeletions = true;
    /**
     * Starts at 2 (DELETE_POLICY_ON_DELETE), the "delete it on the server" value listed at
     * getDeletePolicy.
     */
    private int deletePolicy = DELETE_POLICY_ON_DELETE;
    /**
     * Kept as a plain string, not an enum, so load() and save() pass it through unchanged and any
     * stored text comes back as it was.
     */
    private String expungePolicy = "EXPUNGE_IMMEDIATELY";
    private boolean pushPollOnConnect = true;
    /**
     * At most 10 folders pushed by default, with the idle connection renewed every 24 minutes.
     */
    private int maxPushFolders = 10;
    private int idleRefreshMinutes = 24;

    /**
     * Composing defaults: HTML with the rich text editor, quote shown, signature stripped from the
     * quote, "> " style prefix quoting with the reply above the quote.
     */
    private MessageFormat messageFormat = MessageFormat.HTML;
    private boolean useRtEditor = true;
    private boolean alwaysShowCcBcc;
    private boolean messageReadReceipt;
    private boolean signatureBeforeQuotedText;
    private boolean defaultQuotedTextShown = true;
    private boolean stripSignature = true;
    private QuoteStyle quoteStyle = QuoteStyle.PREFIX;
    private boolean replyAfterQuote;
    private String quotePrefix = ">";

    private boolean notifyNewMail = true;
    /**
     * One object for the account's whole life: load() writes into it through its setters instead
     * of replacing it, and getNotificationOptions hands out this same instance.
     */
    private NotificationOptions notificationOptions = new NotificationOptions();
    private boolean text2Speech;
    private boolean notifyOnlyNew = true;
    private boolean notificationOpensUnread = true;
    private boolean notifySelf = true;
    private boolean notifyFetching;
    private boolean notifySyncTime;
    private boolean notifySending;
    private boolean notifySent;
    /**
     * Null until set; save() writes null as it is and load() falls back to the current value.
     */
    private String sentRingtone;

    private boolean remoteSearchEnabled;
    /**
     * A remote search returns 25 results by default; remote search itself starts switched off.
     */
    private int remoteSearchNumResults = 25;
    private boolean remoteSearchFullText;

    /**
     * Null at first; isOpenPgpProvider and usesEncryption both treat null like an empty string.
     */
    private String cryptoApp;
    private boolean autoSign;
    private boolean autoEncrypt;
    private boolean encryptionForced;

    /**
     * Reading defaults: remote pictures hidden, messages marked read and downloaded when opened.
     */
    private PictureDisplayMode showPictures = PictureDisplayMode.NEVER;
    private boolean markMessageAsReadOnView = true;
    private boolean downloadMessageOnView = true;

    /**
     * Whether the new-mail alert (sound, vibration, speech) was given since the last sync. Not
     * stored.
     */
    private boolean notified;

    /**
     * A new account with default settings, a new random uuid, the lowest account number not in use
     * and one empty identity. It is stored by save(). Used by Preferences.newAccount().
     */
    public Account2() {
        // A random UUID keeps the key prefix of a new account apart from every stored one.
        uuid = UUID.randomUUID().toString();
        // Runs while this account is not yet in Preferences.getAccounts(), so its own number
        // cannot block itself.
        accountNumber = findFreeAccountNumber();
        // nextInt(0xffffff) gives 0 to 0xfffffe, and adding 0xff000000 sets the top byte to 0xff;
        // for example 0x123456 becomes 0xff123456.
        chipColor = new Random().nextInt(0xffffff) + 0xff000000;
        // Takes the first key the registry's map returns, so which provider a new account gets
        // depends on that map's order.
        Iterator<String> providers = StorageProviderRegistry.getInstance().getAvailableProviders().keySet().iterator();
        // With no provider available the id stays null and isAvailable returns false until one is
        // set.
        storageProviderId = providers.hasNext() ? providers.next() : null;

        // The one identity the first-identity accessors need: its signature is the localized
        // default text and is switched on.
        Identity identity = new Identity();
        identity.setSignatureUsed(true);
        identity.setSignature(K10Application.getResourceString(R.string.default_signature));
        identities.add(identity);
    }

    /**
     * The stored account with this uuid, read from the SharedPreferences. Settings that were
     * never stored get their defaults. Used by Preferences when it loads the accounts.
     */
    public Account2(String uuid) {
        // The uuid must be set before load(), since key() builds every key from it.
        this.uuid = uuid;
        load(Preferences.getInstance().getSharedPreferences());
    }

    /**
     * Collects the numbers in use and counts up from 0 to the first gap: with accounts numbered 0,
     * 1 and 3 it returns 2, with none it returns 0.
     */
    private static int findFreeAccountNumber() {
        List<Integer> used = new ArrayList<Integer>();
        for (Account2 account : Preferences.getInstance().getAccounts()) {
            used.add(account.getAccountNumber());
        }
        int number = 0;
        while (used.contains(number)) {
            number++;
        }
        return number;
    }

    /**
     * The name may hold dots of its own, as in "notification.ring" or "email.0"; only the first
     * dot separates the uuid.
     */
    private String key(String name) {
        return uuid + "." + name;
    }

    /**
     * Most reads fall back to the field's current value, which is its initializer default, but
     * accountNumber, description, the uris, username and storageProviderId fall back to 0 or null
     * instead, whatever the fields held.
     */
    private void load(SharedPreferences storage) {
        accountNumber = storage.getInt(key("accountNumber"), 0);
        description = storage.getString(key("description"), null);
        alwaysBcc = storage.getString(key("alwaysBcc"), alwaysBcc);
        // A missing chipColor loads as this fixed value rather than a new random one.
        chipColor = storage.getInt(key("chipColor"), 0xff0000ff);

        storeUri = storage.getString(key("storeUri"), null);
        transportUri = storage.getString(key("transportUri"), null);
        username = storage.getString(key("username"), null);
        accountType = storage.getInt(key("accountType"), accountType);
        oAuth = storage.getBoolean(key("oAuth"), oAuth);
        pending = storage.getBoolean(key("pending"), pending);
        configured = storage.getBoolean(key("configured"), configured);
        // With the key missing the id is null, and isAvailable then reports the account as
        // unavailable.
        storageProviderId = storage.getString(key("storageProviderId"), null);

        autoExpandFolderName = storage.getString(key("autoExpandFolderName"), autoExpandFolderName);
        draftsFolderName = storage.getString(key("draftsFolderName"), draftsFolderName);
        sentFolderName = storage.getString(key("sentFolderName"), sentFolderName);
        trashFolderName = storage.getString(key("trashFolderName"), trashFolderName);
        archiveFolderName = storage.getString(key("archiveFolderName"), archiveFolderName);
        spamFolderName = storage.getString(key("spamFolderName"), spamFolderName);

        // Each enum setting goes through readEnum, so a missing or unknown name keeps the default
        // set by the field initializer.
        folderDisplayMode = readEnum(storage, "folderDisplayMode", folderDisplayMode);
        folderSyncMode = readEnum(storage, "folderSyncMode", folderSyncMode);
        folderPushMode = readEnum(storage, "folderPushMode", folderPushMode);
        folderTargetMode = readEnum(storage, "folderTargetMode", folderTargetMode);
        searchableFolders = readEnum(storage, "searchableFolders", searchableFolders);
        // The key is "sortTypeEnum", not the field name; save() writes the same key.
        sortType = readEnum(storage, "sortTypeEnum", sortType);
        for (SortType type : SortType.values()) {
            // One key per sort type, such as "sortAscendingSORT_DATE"; a missing key takes the
            // type's own default, so after load() the map has an entry for every SortType.
            sortAscending.put(type, storage.getBoolean(key("sortAscending" + type.name()), type.isDefaultAscending()));
        }
        sortOption = readEnum(storage, "sortOption", sortOption);

        displayCount = storage.getInt(key("displayCount"), displayCount);
        maximumPolledMessageAge = storage.getInt(key("maximumPolledMessageAge"), maximumPolledMessageAge);
        maximumAutoDownloadMessageSize = storage.getInt(key("maximumAutoDownloadMessageSize"), maximumAutoDownloadMessageSize);
        automaticCheckIntervalMinutes = storage.getInt(key("automaticCheckIntervalMinutes"), automaticCheckIntervalMinutes);
        lastCheckedMillis = storage.getLong(key("lastCheckedMillis"), lastCheckedMillis);
        syncRemoteDeletions = storage.getBoolean(key("syncRemoteDeletions"), syncRemoteDeletions);
        deletePolicy = storage.getInt(key("deletePolicy"), deletePolicy);
        expungePolicy = storage.getString(key("expungePolicy"), expungePolicy);
        pushPollOnConnect = storage.getBoolean(key("pushPollOnConnect"), pushPollOnConnect);
        maxPushFolders = storage.getInt(key("maxPushFolders"), maxPushFolders);
        idleRefreshMinutes = storage.getInt(key("idleRefreshMinutes"), idleRefreshMinutes);

        messageFormat = readEnum(storage, "messageFormat", messageFormat);
        useRtEditor = storage.getBoolean(key("useRtEditor"), useRtEditor);
        alwaysShowCcBcc = storage.getBoolean(key("alwaysShowCcBcc"), alwaysShowCcBcc);
        messageReadReceipt = storage.getBoolean(key("messageReadReceipt"), messageReadReceipt);
        signatureBeforeQuotedText = storage.getBoolean(key("signatureBeforeQuotedText"), signatureBeforeQuotedText);
        defaultQuotedTextShown = storage.getBoolean(key("defaultQuotedTextShown"), defaultQuotedTextShown);
        stripSignature = storage.getBoolean(key("stripSignature"), stripSignature);
        quoteStyle = readEnum(storage, "quoteStyle", quoteStyle);
        replyAfterQuote = storage.getBoolean(key("replyAfterQuote"), replyAfterQuote);
        quotePrefix = storage.getString(key("quotePrefix"), quotePrefix);

        notifyNewMail = storage.getBoolean(key("notifyNewMail"), notifyNewMail);
        // Each option falls back to the value the NotificationOptions object already holds, so its
        // own defaults apply to options never stored.
        NotificationOptions n = notificationOptions;
        n.setShowNotification(storage.getBoolean(key("notification.show"), n.isShowNotification()));
        n.setRingEnabled(storage.getBoolean(key("notification.ring"), n.isRingEnabled()));
        n.setRingtone(storage.getString(key("notification.ringtone"), n.getRingtone()));
        n.setLedEnabled(storage.getBoolean(key("notification.led"), n.isLedEnabled()));
        n.setVibrateEnabled(storage.getBoolean(key("notification.vibrate"), n.isVibrateEnabled()));
        n.setVibratePattern(storage.getInt(key("notification.vibratePattern"), n.getVibratePattern()));
        n.setVibrateTimes(storage.getInt(key("notification.vibrateTimes"), n.getVibrateTimes()));
        text2Speech = storage.getBoolean(key("text2Speech"), text2Speech);
        notifyOnlyNew = storage.getBoolean(key("notifyOnlyNew"), notifyOnlyNew);
        notificationOpensUnread = storage.getBoolean(key("notificationOpensUnread"), notificationOpensUnread);
        notifySelf = storage.getBoolean(key("notifySelf"), notifySelf);
        notifyFetching = storage.getBoolean(key("notifyFetching"), notifyFetching);
        notifySyncTime = storage.getBoolean(key("notifySyncTime"), notifySyncTime);
        notifySending = storage.getBoolean(key("notifySending"), notifySending);
        notifySent = storage.getBoolean(key("notifySent"), notifySent);
        sentRingtone = storage.getString(key("sentRingtone"), sentRingtone);

        remoteSearchEnabled = storage.getBoolean(key("remoteSearchEnabled"), remoteSearchEnabled);
        remoteSearchNumResults = storage.getInt(key("remoteSearchNumResults"), remoteSearchNumResults);
        remoteSearchFullText = storage.getBoolean(key("remoteSearchFullText"), remoteSearchFullText);

        cryptoApp = storage.getString(key("cryptoApp"), cryptoApp);
        // The three crypto flags are stored under "cryptoAutoSignature", "cryptoAutoEncrypt" and
        // "cryptoAlwaysEncrypt"; save() must keep using these exact keys.
        autoSign = storage.getBoolean(key("cryptoAutoSignature"), autoSign);
        autoEncrypt = storage.getBoolean(key("cryptoAutoEncrypt"), autoEncrypt);
        encryptionForced = storage.getBoolean(key("cryptoAlwaysEncrypt"), encryptionForced);

        showPictures = readEnum(storage, "showPictures", showPictures);
        markMessageAsReadOnView = storage.getBoolean(key("markMessageAsReadOnView"), markMessageAsReadOnView);
        downloadMessageOnView = storage.getBoolean(key("downloadMessageOnView"), downloadMessageOnView);

        // A fresh list, so identities added before load() do not mix with the stored ones.
        identities = new ArrayList<Identity>();
        // The count decides how many indexed entries are read; entries above it are ignored even
        // if still stored.
        int count = storage.getInt(key("identities"), 0);
        for (int i = 0; i < count; i++) {
            Identity identity = new Identity();
            // Identity i is stored under field names with ".i" appended, such as "email.0" for the
            // first identity's address.
            identity.setName(storage.getString(key("name." + i), null));
            identity.setEmail(storage.getString(key("email." + i), null));
            identity.setDescription(storage.getString(key("description." + i), null));
            identity.setReplyTo(storage.getString(key("replyTo." + i), null));
            identity.setSignature(storage.getString(key("signature." + i), null));
            // A missing signatureUse key counts as true, the same as for a new account's first
            // identity.
            identity.setSignatureUsed(storage.getBoolean(key("signatureUse." + i), true));
            identities.add(identity);
        }
        // every account has at least one identity: name, email and signature of the account
        if (identities.isEmpty()) {
            // getName, getEmail, getSignature and isSignatureUse index 0, which would throw
            // IndexOutOfBoundsException on an empty list.
            identities.add(new Identity());
        }
    }

    /**
     * Matches the stored text against the enum's constants by name instead of calling
     * Enum.valueOf, so a missing or renamed value yields defaultValue instead of an
     * IllegalArgumentException; for example "FIRST_CLASS" gives FolderMode.FIRST_CLASS and
     * "OLD_MODE" gives the default.
     */
    private <E extends Enum<E>> E readEnum(SharedPreferences storage, String name, E defaultValue) {
        String value = storage.getString(key(name), null);
        if (value != null) {
            // getDeclaringClass returns the enum type even for a constant with its own body, whose
            // getClass would be an anonymous subclass.
            for (E constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                if (constant.name().equals(value)) {
                    return constant;
                }
            }
        }
        return defaultValue;
    }

    /**
     * The server settings or passwords changed: the stores are opened anew on their next use.
     */
    public void onCredentialsChanged() {
        AccountPollingHelper.removeStores(this);
    }

    /**
     * Writes all settings and the identities of this account, and adds its uuid to the account
     * list if it is not there yet.
     */
    public synchronized void save() {
        // All puts go into one editor and reach storage together at the single commit at the end.
        SharedPreferences storage = Preferences.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = storage.edit();

        // ACCOUNT_UUIDS holds the uuids joined by commas in account order; TextUtils.split turns
        // an empty string into an empty array, so the first account saved gets a list of just its
        // own uuid.
        List<String> uuids = new ArrayList<String>(Arrays.asList(TextUtils.split(storage.getString(Preferences.ACCOUNT_UUIDS, ""), ",")));
        // Only a uuid not yet listed is appended, so saving again keeps the account's place; for
        // example "a,b" becomes "a,b,c" when account c is first saved.
        if (!uuids.contains(uuid)) {
            uuids.add(uuid);
            editor.putString(Preferences.ACCOUNT_UUIDS, TextUtils.join(",", uuids));
        }

        editor.putInt(key("accountNumber"), accountNumber);
        editor.putString(key("description"), description);
        editor.putString(key("alwaysBcc"), alwaysBcc);
        editor.putInt(key("chipColor"), chipColor);

        editor.putString(key("storeUri"), storeUri);
        editor.putString(key("transportUri"), transportUri);
        editor.putString(key("username"), username);
        editor.putInt(key("accountType"), accountType);
        editor.putBoolean(key("oAuth"), oAuth);
        editor.putBoolean(key("pending"), pending);
        editor.putBoolean(key("configured"), configured);
        editor.putString(key("storageProviderId"), storageProviderId);

        editor.putString(key("autoExpandFolderName"), autoExpandFolderName);
        editor.putString(key("draftsFolderName"), draftsFolderName);
        editor.putString(key("sentFolderName"), sentFolderName);
        editor.putString(key("trashFolderName"), trashFolderName);
        editor.putString(key("archiveFolderName"), archiveFolderName);
        editor.putString(key("spamFolderName"), spamFolderName);

        editor.putString(key("folderDisplayMode"), folderDisplayMode.name());
        editor.putString(key("folderSyncMode"), folderSyncMode.name());
        editor.putString(key("folderPushMode"), folderPushMode.name());
        editor.putString(key("folderTargetMode"), folderTargetMode.name());
        editor.putString(key("searchableFolders"), searchableFolders.name());
        editor.putString(key("sortTypeEnum"), sortType.name());
        for (SortType type : SortType.values()) {
            // isSortAscending supplies the type's default for types without a map entry, so every
            // type gets a key.
            editor.putBoolean(key("sortAscending" + type.name()), isSortAscending(type));
        }
        editor.putString(key("sortOption"), sortOption.name());

        editor.putInt(key("displayCount"), displayCount);
        editor.putInt(key("maximumPolledMessageAge"), maximumPolledMessageAge);
        editor.putInt(key("maximumAutoDownloadMessageSize"), maximumAutoDownloadMessageSize);
        editor.putInt(key("automaticCheckIntervalMinutes"), automaticCheckIntervalMinutes);
        editor.putLong(key("lastCheckedMillis"), lastCheckedMillis);
        editor.putBoolean(key("syncRemoteDeletions"), syncRemoteDeletions);
        editor.putInt(key("deletePolicy"), deletePolicy);
        editor.putString(key("expungePolicy"), expungePolicy);
        editor.putBoolean(key("pushPollOnConnect"), pushPollOnConnect);
        editor.putInt(key("maxPushFolders"), maxPushFolders);
        editor.putInt(key("idleRefreshMinutes"), idleRefreshMinutes);

        editor.putString(key("messageFormat"), messageFormat.name());
        editor.putBoolean(key("useRtEditor"), useRtEditor);
        editor.putBoolean(key("alwaysShowCcBcc"), alwaysShowCcBcc);
        editor.putBoolean(key("messageReadReceipt"), messageReadReceipt);
        editor.putBoolean(key("signatureBeforeQuotedText"), signatureBeforeQuotedText);
        editor.putBoolean(key("defaultQuotedTextShown"), defaultQuotedTextShown);
        editor.putBoolean(key("stripSignature"), stripSignature);
        editor.putString(key("quoteStyle"), quoteStyle.name());
        editor.putBoolean(key("replyAfterQuote"), replyAfterQuote);
        editor.putString(key("quotePrefix"), quotePrefix);

        editor.putBoolean(key("notifyNewMail"), notifyNewMail);
        NotificationOptions n = notificationOptions;
        editor.putBoolean(key("notification.show"), n.isShowNotification());
        editor.putBoolean(key("notification.ring"), n.isRingEnabled());
        editor.putString(key("notification.ringtone"), n.getRingtone());
        editor.putBoolean(key("notification.led"), n.isLedEnabled());
        editor.putBoolean(key("notification.vibrate"), n.isVibrateEnabled());
        editor.putInt(key("notification.vibratePattern"), n.getVibratePattern());
        editor.putInt(key("notification.vibrateTimes"), n.getVibrateTimes());
        editor.putBoolean(key("text2Speech"), text2Speech);
        editor.putBoolean(key("notifyOnlyNew"), notifyOnlyNew);
        editor.putBoolean(key("notificationOpensUnread"), notificationOpensUnread);
        editor.putBoolean(key("notifySelf"), notifySelf);
        editor.putBoolean(key("notifyFetching"), notifyFetching);
        editor.putBoolean(key("notifySyncTime"), notifySyncTime);
        editor.putBoolean(key("notifySending"), notifySending);
        editor.putBoolean(key("notifySent"), notifySent);
        editor.putString(key("sentRingtone"), sentRingtone);

        editor.putBoolean(key("remoteSearchEnabled"), remoteSearchEnabled);
        editor.putInt(key("remoteSearchNumResults"), remoteSearchNumResults);
        editor.putBoolean(key("remoteSearchFullText"), remoteSearchFullText);

        editor.putString(key("cryptoApp"), cryptoApp);
        editor.putBoolean(key("cryptoAutoSignature"), autoSign);
        editor.putBoolean(key("cryptoAutoEncrypt"), autoEncrypt);
        editor.putBoolean(key("cryptoAlwaysEncrypt"), encryptionForced);

        editor.putString(key("showPictures"), showPictures.name());
        editor.putBoolean(key("markMessageAsReadOnView"), markMessageAsReadOnView);
        editor.putBoolean(key("downloadMessageOnView"), downloadMessageOnView);

        // identities; the entries of identities deleted since the last save are removed
        int oldCount = storage.getInt(key("identities"), 0);
        for (int i = identities.size(); i < oldCount; i++) {
            editor.remove(key("name." + i));
            editor.remove(key("email." + i));
            editor.remove(key("description." + i));
            editor.remove(key("replyTo." + i));
            editor.remove(key("signature." + i));
            editor.remove(key("signatureUse." + i));
        }
        // load() reads exactly this many identities back, using indexes 0 up to the count minus
        // one.
        editor.putInt(key("identities"), identities.size());
        for (int i = 0; i < identities.size(); i++) {
            Identity identity = identities.get(i);
            editor.putString(key("name." + i), identity.getName());
            editor.putString(key("email." + i), identity.getEmail());
            editor.putString(key("description." + i), identity.getDescription());
            editor.putString(key("replyTo." + i), identity.getReplyTo());
            editor.putString(key("signature." + i), identity.getSignature());
            editor.putBoolean(key("signatureUse." + i), identity.isSignatureEnabled());
        }

        // commit writes synchronously, so the settings are on disk once save() returns.
        editor.commit();
    }

    /**
     * Moves this account one place up or down in the account list. The first account does not
     * move up and the last one does not move down.
     */
    public void moveAccount(boolean up) {
        // Swaps this account's uuid with its neighbour in ACCOUNT_UUIDS and sets the
        // accounts-changed flag of Preferences; for example with [a, b, c], moving b up gives [b,
        // a, c].
        Preferences preferences = Preferences.getInstance();
        SharedPreferences storage = preferences.getSharedPreferences();
        List<String> uuids = new ArrayList<String>(Arrays.asList(TextUtils.split(storage.getString(Preferences.ACCOUNT_UUIDS, ""), ",")));
        int index = uuids.indexOf(uuid);
        int newIndex = up ? index - 1 : index + 1;
        // index is -1 for an account that was never saved; newIndex falls outside the list for the
        // first account moving up or the last moving down, and the list stays as it was.
        if (index < 0 || newIndex < 0 || newIndex >= uuids.size()) {
            return;
        }
        uuids.set(index, uuids.get(newIndex));
        uuids.set(newIndex, uuid);
        storage.edit().putString(Preferences.ACCOUNT_UUIDS, TextUtils.join(",", uuids)).commit();
        preferences.setAccountsChanged(true);
    }

    /**
     * Remembers the server certificate the user accepted for the incoming or the outgoing server.
     */
    public void addCertificate(boolean incoming, X509Certificate certificate) throws CertificateException {
        // getEncoded gives the certificate's DER bytes and may throw CertificateEncodingException,
        // a CertificateException; NO_WRAP makes the Base64 text a single line.
        String encoded = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
        // Written and committed on its own, apart from save(), under "incomingCertificate" or
        // "outgoingCertificate" after the uuid, so a second accepted certificate for the same side
        // replaces the first.
        Preferences.getInstance().getSharedPreferences().edit()
                .putString(key(incoming ? "incomingCertificate" : "outgoingCertificate"), encoded)
                .commit();
    }

    //	####################
    //
    // AccountItem
    //
    //	####################

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The name of the account owner, i.e. the name of the first identity.
     */
    @Override
    public String getName() {
        // Reads the first identity, which load() and the new-account constructor both guarantee
        // exists.
        return identities.get(0).getName();
    }

    public void setName(String name) {
        identities.get(0).setName(name);
    }

    @Override
    public String getDescription() {
        // An account without a description of its own shows the first identity's email address.
        return description != null ? description : getEmail();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isAccount() {
        return true;
    }

    @Override
    public boolean isSearchAccount() {
        return false;
    }

    @Override
    public SearchCriteriaBuilder newSearchBuilder() {
        // Limits a search to this account by its uuid.
        return new SearchCriteriaBuilder().setAccountName(uuid);
    }

    /**
     * Accounts are equal when their uuids are, so an account loaded again equals the old object.
     */
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false; two Account2 objects loaded
        // from the same uuid are equal.
        return other instanceof Account2 && uuid.equals(((Account2) other).uuid);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so accounts work as keys of hash maps and sets.
        return uuid.hashCode();
    }

    //	####################
    //
    // identities
    //
    //	####################

    /**
     * The identities of the account; the list itself is changed by the caller and stored by
     * save(). The first identity is the account's own name, email and signature.
     */
    /**
     * True if the address is the address of one of the account's identities.
     */
    public boolean isOwnAddress(EmailAddress address) {
        for (Identity identity : identities) {
            if (identity.getEmail() != null && identity.getEmail().equalsIgnoreCase(address.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if one of the addresses is the address of one of the account's identities.
     */
    public boolean isOwnAddress(EmailAddress[] addresses) {
        // A null array, like an empty one, yields false.
        for (int i = 0; addresses != null && i < addresses.length; i++) {
            if (isOwnAddress(addresses[i])) {
                return true;
            }
        }
        return false;
    }

    public List<Identity> getIdentities() {
        return identities;
    }

    /**
     * Null for an index outside the list (-1 stands for a new identity).
     */
    public Identity getIdentity(int index) {
        // With two identities, index 2 and index -1 both give null, and index 1 gives the second
        // identity.
        return index >= 0 && index < identities.size() ? identities.get(index) : null;
    }

    public String getEmail() {
        return identities.get(0).getEmail();
    }

    public void setEmail(String email) {
        identities.get(0).setEmail(email);
    }

    public String getSignature() {
        return identities.get(0).getSignature();
    }

    public void setSignature(String signature) {
        identities.get(0).setSignature(signature);
    }

    /**
     * The signature (stored as HTML) as plain text.
     */
    public String getPlainSignature() {
        String signature = getSignature();
        // Html.fromHtml turns the HTML into styled text and toString keeps only its characters,
        // dropping the markup.
        return signature == null ? null : Html.fromHtml(signature).toString();
    }

    public boolean isSignatureUse() {
        return identities.get(0).isSignatureEnabled();
    }

    public void setSignatureUse(boolean signatureUse) {
        identities.get(0).setSignatureUsed(signatureUse);
    }

    public String getAlwaysBcc() {
        return alwaysBcc;
    }

    public void setAlwaysBcc(String alwaysBcc) {
        this.alwaysBcc = alwaysBcc;
    }

    /**
     * A small number, unique among the accounts, that tells the notifications of the accounts
     * apart.
     */
    public int getAccountNumber() {
        return accountNumber;
    }

    public int getChipColor() {
        return chipColor;
    }

    public void setChipColor(int chipColor) {
        this.chipColor = chipColor;
    }

    //	####################
    //
    // state
    //
    //	####################

    public boolean isDefault() {
        // Goes through equals, so any Account2 object with the default account's uuid counts as
        // the default.
        return equals(Preferences.getInstance().getDefaultAccount());
    }

    /**
     * An account is available while the storage that holds its local store is.
     */
    public boolean isAvailable() {
        // Asks the registry on every call, so the result changes as storage is mounted or removed.
        return storageProviderId != null
                && StorageProviderRegistry.getInstance().getAvailableProviders().containsKey(storageProviderId);
    }

    /**
     * True for an account that was imported without its passwords: it is not used until it has
     * been activated.
     */
    public boolean needsActivation() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * True while the account's setup is not finished: it is not used yet.
     */
    public boolean isSuspended() {
        return !configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    /**
     * The time of the last mail check, 0 before the first one.
     */
    public long getLastCheckedMillis() {
        return lastCheckedMillis;
    }

    //	####################
    //
    // servers
    //
    //	####################

    public String getStoreUri() {
        return storeUri;
    }

    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    /**
     * The scheme of the store uri, e.g. "imap+ssl+" or "pop3".
     */
    public String getStoreProtocol() {
        // "imap+ssl+://mail.example.org" gives "imap+ssl+"; a null uri or one without a colon
        // gives "".
        return storeUri == null || storeUri.indexOf(':') < 0 ? "" : storeUri.substring(0, storeUri.indexOf(':'));
    }

    public String getTransportUri() {
        return transportUri;
    }

    public void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 0 for POP3, 2 for IMAP.
     */
    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    private boolean isImap() {
        // startsWith covers the imap, imap+ssl+ and imap+tls+ schemes alike; every other scheme,
        // POP3 included, and an empty one count as not IMAP.
        return getStoreProtocol().startsWith("imap");
    }

    public boolean isPushSupported() {
        return isImap();
    }

    public boolean isPushEnabled() {
        // Needs both an IMAP store and a push mode other than NONE.
        return isPushSupported() && folderPushMode != FolderMode.NONE;
    }

    public boolean isSearchSupported() {
        return isImap();
    }

    public boolean isMessageAgeSupported() {
        return isImap();
    }

    /**
     * Makes the account sign in with OAuth instead of a password.
     */
    public void prepareOAuth() {
        oAuth = true;
    }

    public boolean isOAuth() {
        return oAuth;
    }

    public String getStorageProviderId() {
        return storageProviderId;
    }

    public void setLocalStorageProviderId(String storageProviderId) {
        this.storageProviderId = storageProviderId;
    }

    //	####################
    //
    // folders
    //
    //	####################

    public String getInboxFolderName() {
        return INBOX;
    }

    /**
     * The real name of a folder given by name or, for the inbox, by its localized label.
     */
    public String resolveFolderName(String name) {
        // The folder list may show the inbox under its localized label; that label maps back to
        // "INBOX", and any other name is returned unchanged.
        return K10Application.getResourceString(R.string.special_mailbox_name_inbox).equals(name) ? getInboxFolderName() : name;
    }

    /**
     * The local folder of the messages waiting to be sent; the same for all accounts.
     */
    public static String getOutboxFolderName() {
        // Static because the outbox name does not depend on the account.
        return OUTBOX;
    }

    /**
     * The folder opened when the account is chosen, NO_FOLDER to show the folder list instead.
     */
    public String getDefaultFolderName() {
        // Starts as "INBOX".
        return autoExpandFolderName;
    }

    public void setAutoExpandFolderName(String name) {
        autoExpandFolderName = name;
    }

    public String getDraftsFolderName() {
        return draftsFolderName;
    }

    public void setDraftsFolderName(String name) {
        draftsFolderName = name;
    }

    public String getSentFolderName() {
        return sentFolderName;
    }

    public void setSentFolderName(String name) {
        sentFolderName = name;
    }

    public String getTrashFolderName() {
        return trashFolderName;
    }

    public void setTrashFolderName(String name) {
        trashFolderName = name;
    }

    public String getArchiveFolderName() {
        return archiveFolderName;
    }

    public void setArchiveFolderName(String name) {
        archiveFolderName = name;
    }

    public String getSpamFolderName() {
        return spamFolderName;
    }

    public void setSpamFolderName(String name) {
        spamFolderName = name;
    }

    /**
     * The special folders (drafts, sent, trash, spam, outbox) other than the given folder: a search
     * that is not limited to the given folder leaves these out.
     */
    public String[] getExcludedFolderNames(String folderName) {
        // Collects at most five names in a fixed order, skipping nulls, NO_FOLDER, the given
        // folder and duplicates; with drafts "Drafts", sent "Sent", trash "Trash", spam NO_FOLDER
        // and folderName "Sent" it returns Drafts, Trash and K10_OUTBOX.
        List<String> names = new ArrayList<String>();
        for (String name : new String[] { draftsFolderName, sentFolderName, trashFolderName, spamFolderName, OUTBOX }) {
            if (name != null && !NO_FOLDER.equals(name) && !name.equals(folderName) && !names.contains(name)) {
                names.add(name);
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public FolderMode getFolderDisplayMode() {
        return folderDisplayMode;
    }

    public void setFolderDisplayMode(FolderMode mode) {
        folderDisplayMode = mode;
    }

    public FolderMode getFolderSyncMode() {
        return folderSyncMode;
    }

    public void setFolderSyncMode(FolderMode mode) {
        folderSyncMode = mode;
    }

    public FolderMode getFolderPushMode() {
        return folderPushMode;
    }

    public void setFolderPushMode(FolderMode mode) {
        folderPushMode = mode;
    }

    public FolderMode getFolderTargetMode() {
        return folderTargetMode;
    }

    public void setFolderTargetMode(FolderMode mode) {
        folderTargetMode = mode;
    }

    public FolderType getSearchableFolders() {
        return searchableFolders;
    }

    public void setSearchableFolders(FolderType type) {
        searchableFolders = type;
    }

    /**
     * What the message lists of the account are sorted by.
     */
    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public boolean isSortAscending(SortType type) {
        // A null from the map means the type was never loaded or set for this account.
        Boolean ascending = sortAscending.get(type);
        return ascending != null ? ascending : type.isDefaultAscending();
    }

    public void setSortAscending(SortType type, boolean ascending) {
        // Kept in memory until save() writes it under "sortAscending" plus the type name.
        sortAscending.put(type, ascending);
    }

    /**
     * How the message lists group their rows (SORT_CRITERIA: by what they are sorted by).
     */
    public SortOption getSortOption() {
        return sortOption;
    }

    //	####################
    //
    // fetching
    //
    //	####################

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    /**
     * In days, -1 for no limit.
     */
    public int getMaximumPolledMessageAge() {
        return maximumPolledMessageAge;
    }

    public void setMaximumPolledMessageAge(int maximumPolledMessageAge) {
        this.maximumPolledMessageAge = maximumPolledMessageAge;
    }

    /**
     * In bytes.
     */
    public int getMaximumAutoDownloadMessageSize() {
        return maximumAutoDownloadMessageSize;
    }

    public void setMaximumAutoDownloadMessageSize(int maximumAutoDownloadMessageSize) {
        this.maximumAutoDownloadMessageSize = maximumAutoDownloadMessageSize;
    }

    /**
     * The mail check interval in minutes; zero or less means no automatic checks.
     */
    public int getAutomaticCheckIntervalMinutes() {
        return automaticCheckIntervalMinutes;
    }

    public void setAutomaticCheckIntervalMinutes(int minutes) {
        automaticCheckIntervalMinutes = minutes;
    }

    public boolean isSyncRemoteDeletions() {
        return syncRemoteDeletions;
    }

    public void setSyncRemoteDeletions(boolean syncRemoteDeletions) {
        this.syncRemoteDeletions = syncRemoteDeletions;
    }

    /**
     * What deleting a message does on the server: 0 nothing, 2 delete it (move it to the trash),
     * 3 mark it as read.
     */
    public int getDeletePolicy() {
        return deletePolicy;
    }

    public void setDeletePolicy(int deletePolicy) {
        this.deletePolicy = deletePolicy;
    }

    public String getExpungePolicy() {
        return expungePolicy;
    }

    public void setExpungePolicy(String expungePolicy) {
        this.expungePolicy = expungePolicy;
    }

    public boolean isPushPollOnConnect() {
        return pushPollOnConnect;
    }

    public void setPushPollOnConnect(boolean pushPollOnConnect) {
        this.pushPollOnConnect = pushPollOnConnect;
    }

    public int getMaxPushFolders() {
        return maxPushFolders;
    }

    public void setMaxPushFolders(int maxPushFolders) {
        this.maxPushFolders = maxPushFolders;
    }

    public int getIdleRefreshMinutes() {
        return idleRefreshMinutes;
    }

    public void setIdleRefreshMinutes(int idleRefreshMinutes) {
        this.idleRefreshMinutes = idleRefreshMinutes;
    }

    //	####################
    //
    // composing
    //
    //	####################

    public MessageFormat getMessageFormat() {
        return messageFormat;
    }

    public void setMessageFormat(MessageFormat messageFormat) {
        this.messageFormat = messageFormat;
    }

    public boolean isUseRtEditor() {
        return useRtEditor;
    }

    public void setUseRtEditor(boolean useRtEditor) {
        this.useRtEditor = useRtEditor;
    }

    public boolean isAlwaysShowCcBcc() {
        return alwaysShowCcBcc;
    }

    public void setAlwaysShowCcBcc(boolean alwaysShowCcBcc) {
        this.alwaysShowCcBcc = alwaysShowCcBcc;
    }

    public boolean isMessageReadReceipt() {
        return messageReadReceipt;
    }

    public void setMessageReadReceipt(boolean messageReadReceipt) {
        this.messageReadReceipt = messageReadReceipt;
    }

    public boolean isSignatureBeforeQuotedText() {
        return signatureBeforeQuotedText;
    }

    public void setSignatureBeforeQuotedText(boolean signatureBeforeQuotedText) {
        this.signatureBeforeQuotedText = signatureBeforeQuotedText;
    }

    /**
     * Whether a reply includes the quoted original message by default.
     */
    public boolean isDefaultQuotedTextShown() {
        return defaultQuotedTextShown;
    }

    public void setDefaultQuotedTextShown(boolean defaultQuotedTextShown) {
        this.defaultQuotedTextShown = defaultQuotedTextShown;
    }

    public boolean isStripSignature() {
        return stripSignature;
    }

    public void setStripSignature(boolean stripSignature) {
        this.stripSignature = stripSignature;
    }

    public QuoteStyle getQuoteStyle() {
        return quoteStyle;
    }

    public void setQuoteStyle(QuoteStyle quoteStyle) {
        this.quoteStyle = quoteStyle;
    }

    /**
     * Whether the reply text goes below the quote.
     */
    public boolean isReplyAfterQuote() {
        return replyAfterQuote;
    }

    public void setReplyAfterQuote(boolean replyAfterQuote) {
        this.replyAfterQuote = replyAfterQuote;
    }

    public String getQuotePrefix() {
        return quotePrefix;
    }

    public void setQuotePrefix(String quotePrefix) {
        this.quotePrefix = quotePrefix;
    }

    //	####################
    //
    // notifications
    //
    //	####################

    public boolean isNotifyNewMail() {
        return notifyNewMail;
    }

    public void setNotifyNewMail(boolean notifyNewMail) {
        this.notifyNewMail = notifyNewMail;
    }

    /**
     * The sound, light and vibration of the new-mail notification; changed in place and stored
     * by save().
     */
    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }

    public boolean isText2Speech() {
        return text2Speech;
    }

    public void setText2Speech(boolean text2Speech) {
        this.text2Speech = text2Speech;
    }

    public boolean isNotifyOnlyNew() {
        return notifyOnlyNew;
    }

    public void setNotifyOnlyNew(boolean notifyOnlyNew) {
        this.notifyOnlyNew = notifyOnlyNew;
    }

    public boolean isNotificationOpensUnread() {
        return notificationOpensUnread;
    }

    public void setNotificationOpensUnread(boolean notificationOpensUnread) {
        this.notificationOpensUnread = notificationOpensUnread;
    }

    public boolean isNotifySelf() {
        return notifySelf;
    }

    public void setNotifySelf(boolean notifySelf) {
        this.notifySelf = notifySelf;
    }

    /**
     * Whether a notification shows while mail is synchronized.
     */
    public boolean isNotifyFetching() {
        return notifyFetching;
    }

    public void setNotifySync(boolean notifySync) {
        notifyFetching = notifySync;
    }

    /**
     * Whether a notification shows the time of the last synchronization.
     */
    public boolean isNotifySyncTime() {
        return notifySyncTime;
    }

    public void setNotifySyncTime(boolean notifySyncTime) {
        this.notifySyncTime = notifySyncTime;
    }

    public boolean isNotifySending() {
        return notifySending;
    }

    public void setNotifySending(boolean notifySending) {
        this.notifySending = notifySending;
    }

    public boolean isNotifySent() {
        return notifySent;
    }

    public void setNotifySent(boolean notifySent) {
        this.notifySent = notifySent;
    }

    public String getSentRingtone() {
        return sentRingtone;
    }

    public void setSentRingtone(String sentRingtone) {
        this.sentRingtone = sentRingtone;
    }

    //	####################
    //
    // search
    //
    //	####################

    public boolean isRemoteSearchEnabled() {
        return remoteSearchEnabled;
    }

    public void setRemoteSearchEnabled(boolean remoteSearchEnabled) {
        this.remoteSearchEnabled = remoteSearchEnabled;
    }

    /**
     * 0 for no limit.
     */
    public int getRemoteSearchNumResults() {
        return remoteSearchNumResults;
    }

    public void setRemoteSearchNumResults(int remoteSearchNumResults) {
        this.remoteSearchNumResults = remoteSearchNumResults;
    }

    public boolean isRemoteSearchFullText() {
        return remoteSearchFullText;
    }

    public void setRemoteSearchFullText(boolean remoteSearchFullText) {
        this.remoteSearchFullText = remoteSearchFullText;
    }

    //	####################
    //
    // cryptography
    //
    //	####################

    /**
     * The crypto provider: "apg", the package of an OpenPGP provider, or empty for none.
     */
    public String getCryptoApp() {
        return cryptoApp;
    }

    public void setCryptoApp(String cryptoApp) {
        this.cryptoApp = cryptoApp;
    }

    public boolean isOpenPgpProvider() {
        // Null, empty and "apg" all give false; any other value, such as a provider package name,
        // gives true.
        return !TextUtils.isEmpty(cryptoApp) && !"apg".equals(cryptoApp);
    }

    /**
     * The OpenPGP provider package, null if the account uses none.
     */
    public String getOpenPgpProvider() {
        // Returns cryptoApp unchanged when it names an OpenPGP provider.
        return isOpenPgpProvider() ? cryptoApp : null;
    }

    /**
     * The provider that works through its own activities (cryptoApp "apg"). That app is a host
     * program not rebuilt here, so every account has the null one; OpenPGP providers are reached
     * through the OpenPGP API (isOpenPgpProvider).
     */
    public PgpSupport getCryptoProvider() {
        return NULL_CRYPTO_PROVIDER;
    }

    /**
     * One shared instance serves every account.
     */
    private static final PgpSupport NULL_CRYPTO_PROVIDER = new NullPgpSupport();

    public boolean isAutoSign() {
        return autoSign;
    }

    public void setCryptoAutoSignature(boolean autoSign) {
        this.autoSign = autoSign;
    }

    public boolean isAutoEncrypt() {
        return autoEncrypt;
    }

    public void setCryptoAutoEncrypt(boolean autoEncrypt) {
        this.autoEncrypt = autoEncrypt;
    }

    public boolean isEncryptionForced() {
        return encryptionForced;
    }

    public void setCryptoAlwaysEncrypt(boolean encryptionForced) {
        this.encryptionForced = encryptionForced;
    }

    /**
     * True if messages of this account are encrypted without being asked: a crypto provider is
     * set and encryption is automatic or always on.
     */
    public boolean usesEncryption() {
        // Any non-empty cryptoApp counts, "apg" included, unlike isOpenPgpProvider.
        return !TextUtils.isEmpty(cryptoApp) && (autoEncrypt || encryptionForced);
    }

    //	####################
    //
    // reading
    //
    //	####################

    public PictureDisplayMode getShowPictures() {
        return showPictures;
    }

    public void setShowPictures(PictureDisplayMode showPictures) {
        this.showPictures = showPictures;
    }

    public boolean isMarkMessageAsReadOnView() {
        return markMessageAsReadOnView;
    }

    public void setMarkMessageAsReadOnView(boolean markMessageAsReadOnView) {
        this.markMessageAsReadOnView = markMessageAsReadOnView;
    }

    public boolean isDownloadMessageOnView() {
        return downloadMessageOnView;
    }

    public void setDownloadMessageOnView(boolean downloadMessageOnView) {
        this.downloadMessageOnView = downloadMessageOnView;
    }
}
