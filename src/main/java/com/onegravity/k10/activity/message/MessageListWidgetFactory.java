/*
 * Builds the RemoteViews rows of a home-screen message list widget from message queries against a
 * content provider. loadCursors reads the widget's settings, derives theme colours, preview
 * options and sort order, builds search criteria (folder and optional unread filter), runs one
 * query per SearchQuery and merges several result cursors into one sorted cursor. getCount,
 * getItemId and getRemoteViews then serve rows from that shared cursor, and createRowViews maps
 * each column onto the row layout. reload closes and requeries, and release closes and
 * unregisters. Changes on the queried URIs are not reloaded here but forwarded to EventThrottle
 * under the widget id.
 */
package com.onegravity.k10.activity.message;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.k10.mail.message.EmailAddress;
import com.mail.core.provider.MessageColumn;
import com.mail.core.search.MessageComparators;
import com.draderix.core.search.SearchCriteria;
import com.draderix.core.search.SearchCriteriaBuilder;
import com.draderix.core.search.SearchPreset;
import com.mail.core.search.SearchQuery;
import com.draderix.core.search.SearchQueryFactory;
import com.mail.core.search.SortedMergeCursor;
import com.k10.contacts.ContactAvatarFactory;
import com.mail.core.util.SortType;
import com.k10.contacts.StringUtils;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.folder.FolderItem;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.FontSizes;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.provider.MessageListWidgetProvider;
import com.onegravity.k10.provider.events.EventThrottle;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public final class MessageListWidgetFactory {

    /********************************************************************************
     * Member data
     ********************************************************************************/

    private final Context context;

    /**
     * Created with no arguments, so it binds to the Looper of the thread running the constructor,
     * and observer callbacks arrive on that thread; that thread must have a Looper.
     */
    private final Handler handler;

    // widget id
    private final int widgetId;

    // flag indicating a dark theme
    private boolean isDarkTheme;

    // flag indicating whether unread messages use the transparent background
    private boolean showUnread;

    // text colour for the sender and subject
    private int unreadColor;

    // sorting data
    private SortType sortOrder = SortType.SORT_DATE;
    /**
     * Sort fields are overwritten on every real load in loadCursors, so these initial values only
     * matter before the first load.
     */
    private boolean sortAscending = true;
    /**
     * Used as the comparator's secondary key in loadCursors, so rows with equal primary sort
     * values are ordered by date.
     */
    private boolean dateSortAscending = false; // if sort criterion is not date this is the sub-level sort criterion
    /**
     * The four text sizes are read once in the constructor from FontSizes; reload does not refresh
     * them.
     */
    private int subjectTextSize;
    private int fromTextSize;
    private int dateTextSize;
    private int previewTextSize;

    // message data
    private boolean showPreview = true;
    /**
     * Stays 0 until loadCursors copies the preview line setting.
     */
    private int previewLines = 0;

    // message cursor data
    private Cursor cursor;
    /**
     * Only updated when a load produced a cursor; closeCursors leaves it as it was, which is why
     * getRemoteViews also checks cursor for null.
     */
    private int cursorCount;
    /**
     * Every non-null cursor from the latest query round, in query order; the merge cursor is built
     * over this list.
     */
    private final List<Cursor> cursors;

    /**
     * One observer instance is registered for every queried URI, so a single unregister call
     * removes all of them.
     */
    private final ThrottledObserver observer;

    // Database observer: throttled updates of the message list widget
    private static final class ThrottledObserver extends ContentObserver {

        private final Context context;
        /**
         * Receives the widget id, so throttled events are keyed per widget.
         */
        private final int throttleId;

        private ThrottledObserver(Context context, Handler handler, int throttleId) {
            super(handler);
            this.context = context;
            this.throttleId = throttleId;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // selfChange is ignored; every change notice on any observed URI becomes one throttled
            // widget event.
            EventThrottle.dispatchForWidget(context, throttleId);
        }

    }

    // contact image generator
    private ContactAvatarFactory contactImageLoader;

    /********************************************************************************
     * Public API
     ********************************************************************************/

    public MessageListWidgetFactory(Context context, int widgetId) {
        this.context = context;
        handler = new Handler();
        this.widgetId = widgetId;
        // The observer is only constructed here; registration happens in loadCursors.
        observer = new ThrottledObserver(this.context, handler, this.widgetId);
        cursors = new Vector<>();
        contactImageLoader = new ContactAvatarFactory();

        // The true argument is passed to each FontSizes getter, and the results are used as the
        // setTextSize values of the row views.
        FontSizes fontSizes = K10Application.getFontSizes();
        subjectTextSize = fontSizes.getMessageListWidgetSubjectPercent(true);
        fromTextSize = fontSizes.getMessageListWidgetSenderPercent(true);
        dateTextSize = fontSizes.getMessageListWidgetDatePercent(true);
        previewTextSize = fontSizes.getMessageListWidgetPreviewPercent(true);
    }

    /**
     * Closes the current cursor and unregisters the observer from every URI; a later loadCursors
     * call would register it again.
     */
    public void release() {
        closeCursors();
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.unregisterContentObserver(observer);
    }

    /**
     * Yields null when the widget has no settings, idx is past the loaded count or no cursor
     * exists; createRowViews may still yield null for a negative idx or a failed move.
     */
    public synchronized RemoteViews getRemoteViews(int idx) {
        return (MessageListWidgetConfigActivity.getWidgetSettings(context, widgetId) != null && idx < cursorCount && cursor != null
                ? createRowViews(idx)
                : null);
    }

    /**
     * Does not trigger a load, so it reports 0 until some other call has loaded cursors.
     */
    public synchronized int getCount() {
        MessageListSettings settings = MessageListWidgetConfigActivity.getWidgetSettings(context, widgetId);
        return (settings == null ? 0 : cursorCount);
    }

    /**
     * Loads lazily, then reads the ID column by the MessageColumn ordinal, which relies on the
     * projection order matching the enum order; an invalid position gives -1.
     */
    public synchronized long getItemId(int idx) {
        loadCursors(false);
        return (cursor != null && cursor.moveToPosition(idx)
                ? cursor.getLong(MessageColumn.ID.ordinal())
                : -1);
    }

    /** Cursor methods **/

    public synchronized void reload() {
        // Closing first makes cursor null, and forceNewQuery also bypasses the early return in
        // loadCursors.
        closeCursors();
        loadCursors(true);
    }

    /********************************************************************************
     * Internal helpers
     ********************************************************************************/

    /** Cursor methods **/

    /**
     * Creates the RemoteViews for the row that has index {@code position}.
     * @param position the row index (starting with 0)
     * @return the RemoteViews for the given row
     */
    private synchronized RemoteViews createRowViews(final int position) {
        // Only queries when no cursor exists yet, so the style fields used below are set by the
        // time a row is built.
        loadCursors(false);

        RemoteViews remoteViews = null;
        MessageListSettings settings = MessageListWidgetConfigActivity.getWidgetSettings(context, widgetId);

        // getCount re-reads the settings and returns the last loaded count; the synchronized lock
        // is reentrant, so this nested call does not block.
        if (position >= 0 && position < getCount() && settings != null) {
            if (cursor != null && cursor.moveToPosition(position)) {
                String accountUuid = cursor.getString(MessageColumn.ACCOUNT_UUID.ordinal());
                Account2 account = Preferences.getAccount(accountUuid);
                String folderName = cursor.getString(MessageColumn.FOLDER_NAME.ordinal());
                // Read and flagged are stored as integers, and only the value 1 counts as set.
                boolean isRead = (cursor.getInt(MessageColumn.READ.ordinal()) == 1);
                boolean isFlagged = (cursor.getInt(MessageColumn.FLAGGED.ordinal()) == 1);

                // Four layouts result from read state and theme, for example an unread row in a
                // dark widget uses the unread dark layout.
                final int rowResource;
                if (isRead) {
                    rowResource = isDarkTheme ? R.layout.message_list_widget_item_dark : R.layout.message_list_widget_item_light;
                } else {
                    rowResource = isDarkTheme ? R.layout.message_list_widget_item_unread_dark : R.layout.message_list_widget_item_unread_light;
                }

                remoteViews = new RemoteViews(context.getPackageName(), rowResource);

                // the unread background goes to read messages if the setting inverts it
                boolean invertReadBackground = K10Application.isInvertReadUnread();

                // row selector drawable
                int backgroundResource;
                if (isDarkTheme) {
                    // Comparing with != applies the invert setting: a read row without inversion
                    // gives true and gets the plain selector, while an unread row without
                    // inversion, or a read row with inversion, gets the unread selector
                    // (transparent when showUnread is set).
                    if (isRead != invertReadBackground) {
                        backgroundResource = R.drawable.list_selector_holo_dark;
                    } else {
                        // read/unread background
                        if (showUnread) {
                            backgroundResource = R.drawable.list_selector_unread_holo_dark_transparent;
                        } else {
                            backgroundResource = R.drawable.list_selector_unread_holo_dark;
                        }
                    }
                } else {
                    if (isRead != invertReadBackground) {
                        backgroundResource = R.drawable.list_selector_holo_light;
                    } else {
                        // read/unread background
                        if (showUnread) {
                            backgroundResource = R.drawable.list_selector_unread_holo_light_transparent;
                        } else {
                            backgroundResource = R.drawable.list_selector_unread_holo_light;
                        }
                    }
                }
                remoteViews.setInt(R.id.message_item, "setBackgroundResource", backgroundResource);

                // chip
                if (settings.hasSearchAccount()) {
                    if (account != null) {
                        remoteViews.setInt(R.id.message_item_chip, "setBackgroundColor", account.getChipColor());
                    }
                    remoteViews.setViewVisibility(R.id.message_item_chip, account != null ? View.VISIBLE : View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.message_item_chip, View.GONE);
                }

                // subject
                boolean hasAttachment = (cursor.getInt(MessageColumn.ATTACHMENT_COUNT.ordinal()) > 0);
                // The layout has two subject views, one for rows with attachments and one without;
                // exactly one is visible, and textViewId is used again when the subject text is
                // set.
                int textViewId = hasAttachment ? R.id.subject2 : R.id.subject1;
                remoteViews.setViewVisibility(R.id.subject1, hasAttachment ? View.GONE : View.VISIBLE);
                remoteViews.setViewVisibility(R.id.subject2, hasAttachment ? View.VISIBLE : View.GONE);

                // from or to
                boolean fromMe = false;
                EmailAddress[] emailAddresses = EmailAddress.deserialize(cursor.getString(MessageColumn.SENDER_LIST.ordinal()));
                // When the first sender is one of the account's own addresses, the recipients are
                // shown instead, prefixed with the "to" quote header and a space.
                if (emailAddresses.length > 0 && account != null && account.isOwnAddress(emailAddresses[0])) {
                    emailAddresses = EmailAddress.deserialize(cursor.getString(MessageColumn.TO_LIST.ordinal()));
                    fromMe = true;
                }
                // emailAddresses now holds either senders or recipients, and the contact badge
                // below uses the same array.
                CharSequence sender = EmailAddress.toDisplayText(emailAddresses, K10Application.isShowContactName());
                String fromHeader = K10Application.getResourceString(R.string.message_compose_quote_header_to) + " ";
                remoteViews.setTextViewText(R.id.fromOrTo, (fromMe ? fromHeader : "") + sender);
                remoteViews.setInt(R.id.fromOrTo, "setTextColor", unreadColor);
                remoteViews.setFloat(R.id.fromOrTo, "setTextSize", fromTextSize);

                // thread count
                int threadCount = K10Application.isThreadingEnabled()
                        ? cursor.getInt(MessageColumn.THREAD_COUNT.ordinal())
                        : 1;
                if (threadCount == 1) {
                    remoteViews.setViewVisibility(R.id.thread_count, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.thread_count, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.thread_count, Integer.toString(threadCount));
                    // the thread count is the same size as the subject
                    remoteViews.setFloat(R.id.thread_count, "setTextSize", subjectTextSize);
                }

                // subject
                String subject = cursor.getString(MessageColumn.SUBJECT.ordinal());
                // A null or empty subject is replaced by the app's no-subject text.
                remoteViews.setTextViewText(textViewId, (subject == null || subject.equals(""))
                        ? K10Application.getNoSubjectText().toString()
                        : subject);
                remoteViews.setInt(textViewId, "setTextColor", unreadColor);
                remoteViews.setFloat(textViewId, "setTextSize", subjectTextSize);

                // date
                Date date = new Date(cursor.getLong(MessageColumn.DATE.ordinal()));
                remoteViews.setTextViewText(R.id.date, ActivityHelper.formatDate(date));
                remoteViews.setFloat(R.id.date, "setTextSize", dateTextSize);

                // contact badge
                if (settings.isContactImage()) {
                    // The badge shows the first address of the displayed list, so for the user's
                    // own messages it is the first recipient; with no address the default contact
                    // picture is used.
                    EmailAddress emailAddress = (emailAddresses.length > 0 ? emailAddresses[0] : null);
                    if (emailAddress != null) {
                        remoteViews.setImageViewBitmap(R.id.contact_badge, contactImageLoader.createAvatar(emailAddress, 40.0F));
                    } else {
                        remoteViews.setImageViewResource(R.id.contact_badge, R.drawable.ic_contact_picture);
                    }
                    remoteViews.setViewVisibility(R.id.contact_badge, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.contact_badge, View.GONE);
                }

                // star button
                if (K10Application.isMessageListFlags()) {
                    if (isDarkTheme) {
                        remoteViews.setImageViewResource(R.id.star_button, isFlagged
                                ? R.drawable.ic_star_white_24dp
                                : R.drawable.ic_star_border_white_24dp);
                    } else {
                        remoteViews.setImageViewResource(R.id.star_button, isFlagged
                                ? R.drawable.ic_star_black_24dp
                                : R.drawable.ic_star_border_black_24dp);
                    }
                    remoteViews.setViewVisibility(R.id.star_button, View.VISIBLE);
                    // The separator is shown and hidden together with the star button.
                    remoteViews.setViewVisibility(R.id.separator, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.star_button, View.GONE);
                    remoteViews.setViewVisibility(R.id.separator, View.GONE);
                }

                // preview text (snippet)
                String preview;
                // The preview column is only read when previews are on, and an empty preview hides
                // the view just like the setting being off.
                if (showPreview && !StringUtils.isEmpty(preview = cursor.getString(MessageColumn.PREVIEW.ordinal()))) {
                    remoteViews.setInt(R.id.preview, "setLines", previewLines);
                    remoteViews.setTextViewText(R.id.preview, preview);
                    remoteViews.setFloat(R.id.preview, "setTextSize", previewTextSize);
                    remoteViews.setViewVisibility(R.id.preview, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.preview, View.GONE);
                }

                // Single messages get -1 as thread id; threaded rows pass the thread root value
                // read from the cursor.
                long threadRootId = (threadCount == 1
                        ? -1
                        : cursor.getLong(MessageColumn.THREAD_ROOT_COLUMN.ordinal()));
                setClickIntent(remoteViews, accountUuid, folderName, threadRootId);
            }
        }

        return remoteViews;
    }

    /**
     * Sets the fill-in intent used when an item is clicked
     * @param remoteViews the widget row view
     * @param accountUuid the account id
     * @param folderName the folder name
     * @param threadRootId the thread id (-1 if the message is not part of a thread)
     */
    private synchronized void setClickIntent(RemoteViews remoteViews, String accountUuid, String folderName, long threadRootId) {
        // Reads from the cursor's current position, so this must run while the cursor still sits
        // on the row being built, as it does at the end of createRowViews.
        String messageUid = cursor.getString(MessageColumn.UID.ordinal());

        Bundle extras = new Bundle();
        extras.putString(MessageListWidgetProvider.EXTRA_MESSAGE_UID, messageUid);
        extras.putString(MessageListWidgetProvider.EXTRA_ACCOUNT_UID, accountUuid);
        extras.putString(MessageListWidgetProvider.EXTRA_FOLDER_NAME, folderName);
        extras.putLong(MessageListWidgetProvider.EXTRA_THREAD_ID, threadRootId);

        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // A fill-in intent only takes effect together with a PendingIntent template set on the
        // widget's collection view; these extras are merged into that template when the row is
        // tapped.
        remoteViews.setOnClickFillInIntent(R.id.message_item, fillInIntent);
    }

    private synchronized void loadCursors(boolean forceNewQuery) {
        MessageListSettings settings = MessageListWidgetConfigActivity.getWidgetSettings(context, widgetId);
        // && binds tighter than ||, so this returns when there are no settings, when a cursor
        // already exists and no new query is forced, or when no account is set.
        if (settings == null || cursor != null && !forceNewQuery || settings.getAccount() == null) {
            return;
        }

        // set the flag indicating the theme used by the widget
        K10Application.Theme theme = settings.getTheme();
        if (theme == null) {
            theme = K10Application.DEFAULT_THEME;
        }
        // A missing theme setting falls back to the application default before isDarkTheme is
        // derived.
        isDarkTheme = theme.isDark();

        // set transparency
        showUnread = settings.isTransparent();

        unreadColor = context.getResources().getColor(isDarkTheme
                ? R.color.message_list_unread_color_dark
                : R.color.message_list_unread_color_light);

        showPreview = K10Application.isMessageListPreview();
        previewLines = K10Application.getPreviewLines();

        // A search account uses the global sort settings; a single account uses its own sort type
        // and direction.
        if (settings.hasSearchAccount()) {
            sortOrder = K10Application.getSortType();
            sortAscending = K10Application.isSortAscending(sortOrder);
            dateSortAscending = K10Application.isSortAscending(SortType.SORT_DATE);
        } else {
            // Outside a search account, the settings account is expected to be an Account2; the
            // cast fails otherwise.
            Account2 account = (Account2)settings.getAccount();
            sortOrder = account.getSortType();
            sortAscending = account.isSortAscending(sortOrder);
            dateSortAscending = account.isSortAscending(SortType.SORT_DATE);
        }

        // create a search for the relevant folder of the relevant account
        AccountItem account = settings.getAccount();
        SearchCriteriaBuilder builder = account.newSearchBuilder();
        if (!settings.hasSearchAccount()) {
            FolderItem folder = settings.getFolder();
            // With no folder chosen, the account's default folder is searched.
            String folderName = (folder == null) ? ((Account2)account).getDefaultFolderName() : folder.name;
            builder.setFolderName(folderName);
        }
        if (settings.isUnread()) {
            SearchPreset flag = SearchPreset.UNREAD;
            // The unread filter adds the UNREAD preset's include and exclude flags to the
            // criteria.
            builder.addIncludeFlags(flag.includeFlags).addExcludeFlags(flag.excludeFlags);
        }
        SearchCriteria searchCriteria = builder.build();

        // get the messages
        boolean threadingEnabled = K10Application.isThreadingEnabled();
        // The threaded projection is used when threading is on, because createRowViews then reads
        // the thread count and thread root columns.
        List<SearchQuery> loaders = SearchQueryFactory.buildSearchEntries(searchCriteria,
                threadingEnabled ? MessageColumn.threadedProjection() : MessageColumn.projection(),
                sortOrder, sortAscending, threadingEnabled, -1L);

        ContentResolver contentResolver = context.getContentResolver();
        // Removing all earlier registrations first keeps the observer from being registered twice
        // on the same URI after a reload.
        contentResolver.unregisterContentObserver(observer);

        for (SearchQuery loader : loaders) {
            contentResolver.registerContentObserver(loader.uri, false, observer);
            Cursor tmpCursor = contentResolver.query(loader.uri, loader.projection, loader.whereClause.selection, loader.whereClause.selectionArgs, loader.sortOrder);
            if ( tmpCursor != null) {
                cursors.add(tmpCursor);
                Comparator<Cursor> comparator = MessageComparators.getComparator(sortOrder, sortAscending, SortType.SORT_DATE, dateSortAscending);
                // With one result the raw cursor is used; from the second on, a new
                // SortedMergeCursor over the whole list replaces the previous one, so with three
                // queries the final cursor merges all three using the primary sort key, then date.
                if ( cursors.size() >= 2) {
                    tmpCursor = new SortedMergeCursor(cursors, comparator);
                }
                cursor = tmpCursor;
            }
        }

        // If every query returned null the count keeps its previous value.
        if (cursor != null) {
            cursorCount = cursor.getCount();
        }
    }

    private synchronized void closeCursors() {
        // Only the cursor field is closed, which is the merged cursor when there were several
        // results; the list is then emptied for the next load.
        ActivityHelper.closeQuietly(cursor);
        cursor = null;
        cursors.clear();
    }

}
