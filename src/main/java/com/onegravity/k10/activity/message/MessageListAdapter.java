/*
 * Adapts a message cursor to list rows and tracks the multi-selection, the active row and a
 * pointer to the folder of the opened message. A caller swaps in a cursor together with the index
 * of its unique-key column and a threading flag. bindView then styles each row from cursor columns
 * and app preferences. Checkbox and star toggles go through one shared listener into the selection
 * sets and out to MessageListListener. The selection is held per account and flat, for message ids
 * and for thread roots, plus a message count, and addSelection, the uncheck branch and
 * clearSelection always change these together.
 */
package com.onegravity.k10.activity.message;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.k10.contacts.ActivityHelper;
import com.k10.contacts.ContactAvatarFactory;
import com.k10.contacts.Logger;
import com.k10.contacts.SortOption;
import com.mail.core.util.SortType;
import com.k10.contacts.StringUtils;
import com.k10.mail.message.Folder;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.a.a.notification.AccountRefresher;
import com.mail.core.provider.MessageColumn;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.contactpicker.picture.ContactBadge;
import com.onegravity.contactpicker.picture.e;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.view.RegularChipView;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.FontSizes;
import com.onegravity.k10.preferences.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MessageListAdapter extends CursorAdapter
{ 
    /**
     * Sentinel returned by the id lookups and held in activeUniqueId when no row matches;
     * Long.MIN_VALUE cannot collide with a real row id.
     */
    private static final long MISSING_MESSAGE_ID = Long.MIN_VALUE;

    private MessageListListener listener;
    
    /**
     * Key-column value of the row drawn with the active selector, or MISSING_MESSAGE_ID when none
     * is active.
     */
    private long activeUniqueId = MISSING_MESSAGE_ID;
    /**
     * Number of messages covered by the selection, so a selected thread of three adds 3 here but
     * only one entry to selectedIds.
     */
    private int selectedCount = 0;
    /**
     * Values of the message ID column for each selected row, grouped by account; used for the
     * non-threaded result of getSelectedIds.
     */
    private Map<Account2, Set<Long>> selectedIdsByAccount = new HashMap<Account2, Set<Long>>();
    /**
     * Key-column values of the selected rows; this set decides whether a row's checkbox is checked
     * and gives getSelectedMessageCount.
     */
    private Set<Long> selectedIds = new HashSet<Long>();
    /**
     * Thread root ids per account, filled only while threaded; getSelectedIds returns these
     * instead of message ids when threading is on.
     */
    private Map<Account2, Set<Long>> selectedRootIdsByAccount = new HashMap<Account2, Set<Long>>();
    private Set<Long> selectedRootIds = new HashSet<Long>();

    /**
     * Index of the cursor column holding each row's unique key, supplied by
     * swapCursorKeepSelection before the cursor is installed.
     */
    private int keyColumn;

    private boolean threaded;
    
    /**
     * The one MessagePointer handed out last; openFolder and clearCursor detach it before
     * replacing or dropping it.
     */
    private MessagePointer currentFolder;
    
    private final Drawable attachmentIcon;
    private final Drawable answeredIcon;
    private final Drawable forwardedIcon;
    private final Drawable forwardedAnsweredIcon;

    private final boolean showPreview;
    private final int previewLines;

    private final int unreadColor;
    private final int readColor;

    private final int subjectSize;
    private final int senderSize;
    private final int recipientSize;
    private final int dateSize;
    private final int previewSize;

    private final LayoutInflater inflater;
    
    /**
     * Chooses the layout for newly inflated rows and whether the account chip is shown.
     */
    private boolean chipMode;

    private ContactAvatarFactory contactImageLoader;

    /**
     * Resource ids of themed background selectors, resolved once in the constructor for the four
     * active/read combinations.
     */
    private int selectorActive;
    private int selectorActiveUnread;
    private int selector;
    private int selectorUnread;
    
    private String groupReadLabel;
    private String groupUnreadLabel;
    private String selectedLabel;

    private boolean useRoundBadge;
    
    /**
     * Starts with no cursor and flags 0, so the base adapter neither auto-requeries nor watches
     * for content changes; rows appear only after swapCursorKeepSelection. Icons, colours, font
     * percentages and selector drawables are read once here, so later preference changes need a
     * new adapter.
     */
    MessageListAdapter(Context context, MessageListListener l)
    {
        super(context, null, 0);
        listener = l;
        this.inflater = LayoutInflater.from(context);

        Resources rr = K10Application.getAppContext().getResources();        
        attachmentIcon = rr.getDrawable(R.drawable.ic_email_attachment_small);
        answeredIcon = rr.getDrawable(R.drawable.ic_email_answered);
        forwardedIcon = rr.getDrawable(R.drawable.ic_email_forwarded);
        forwardedAnsweredIcon = rr.getDrawable(R.drawable.ic_email_forwarded_answered);

        showPreview = K10Application.isMessageListPreview();
        previewLines = K10Application.getPreviewLines();

        // The unread attribute colour and the primary text colour swap roles when read and unread
        // are inverted.
        if (K10Application.isInvertReadUnread())
        {
            unreadColor = resolveColor(context, R.attr.k10_messageListUnreadColor);
            readColor = resolveColor(context, android.R.attr.textColorPrimary);
        }
        else
        {
            unreadColor = resolveColor(context, android.R.attr.textColorPrimary);
            readColor = resolveColor(context, R.attr.k10_messageListUnreadColor);
        }

        FontSizes fontSizes = K10Application.getFontSizes();
        subjectSize = fontSizes.getMessageListSubjectPercent(true);
        senderSize = fontSizes.getMessageListSenderPercent(true);
        recipientSize = fontSizes.getMessageListSenderPercent(true);
        dateSize = fontSizes.getMessageListDatePercent(true);
        previewSize = fontSizes.getMessageListPreviewPercent(true);

        contactImageLoader = new ContactAvatarFactory();

        TypedValue value= new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveAttribute with resolveRefs true leaves the referenced drawable id in resourceId,
        // which bindView passes to setBackgroundResource.
        theme.resolveAttribute(R.attr.k10_listSelectorActive, value, true);
        selectorActive = value.resourceId;
        theme.resolveAttribute(R.attr.k10_listSelectorActiveUnread, value, true);
        selectorActiveUnread = value.resourceId;
        theme.resolveAttribute(R.attr.k10_listSelector, value, true);
        selector = value.resourceId;
        theme.resolveAttribute(R.attr.k10_listSelectorUnread, value, true);
        selectorUnread = value.resourceId;

        groupReadLabel = context.getString(R.string.group_by_read);
        if (groupReadLabel.equalsIgnoreCase("read"))
        {
            groupReadLabel = "red";
        }
        groupUnreadLabel = context.getString(R.string.group_by_unread);
        selectedLabel = context.getString(R.string.actionmode_selected);

        useRoundBadge = K10Application.isRoundContactPictures();
    }

    /**
     * Turns a theme attribute into a colour value. A plain RGB8 value gets a full alpha byte, so
     * 0x336699 becomes 0xFF336699. A string-typed value is treated as a colour resource and looked
     * up by id. Any other type returns the raw data unchanged.
     */
    private static int resolveColor(Context context, int attr) 
    {
        TypedValue value = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, value, true);
        int result = value.data;
        
        if (value.type == TypedValue.TYPE_INT_COLOR_RGB8) 
        {
            int red = (value.data & 0xFF0000) >> 16;
            int green = (value.data & 0xFF00) >> 8;
            int blue = (value.data & 0xFF) ;
            result = 0xFF000000 + (red << 16) + (green << 8) + blue;
        }
        else if (value.type == TypedValue.TYPE_STRING) 
        {
            result = context.getResources().getColor(value.resourceId);
        }

        return result;
    }

    final synchronized void clearListener() 
    {
        listener = null;
    }
    
    /**
     * Installs a new cursor and can carry the current selection over to it. Selected ids are
     * copied, the selection is cleared, and each new row whose key was selected before is added
     * again, so ids that vanished from the new cursor are silently dropped. threaded and keyColumn
     * are assigned first because addToSelection reads them for the new cursor.
     */
    public final synchronized void swapCursorKeepSelection(Cursor cursor, int keyColumn, boolean keepSelection, boolean threaded)
    {
        this.threaded = threaded;
        this.keyColumn = keyColumn;

        int selectionCount = getSelectedMessageCount();
        // The selection is kept only when asked, when there is a cursor, and when something is
        // selected.
        keepSelection = keepSelection && (cursor != null) && (selectionCount > 0);
        if (keepSelection) 
        {
            Set<Long> oldIds = new HashSet<Long>(selectedIds);
            clearSelection();
            // restore old selection
            cursor.moveToFirst();
            cursor.moveToPrevious();
            // selectionCount counts down each restored row, so the scan stops once every old
            // selection has been found.
            while (selectionCount > 0 && cursor.moveToNext())
            {
                Long id = cursor.getLong(keyColumn);
                if (oldIds.contains(id))
                {
                    addToSelection(cursor);
                    selectionCount--;
                }
            }
        }
        
        super.swapCursor(cursor);
        
        // The listener is told only when a restore was attempted, so callers refresh their action
        // mode after the new cursor is live.
        if (keepSelection && listener != null)
        {
            listener.onSelectionChanged();
        }
    }

    /**
     * Detaches the outstanding MessagePointer before dropping the cursor, so it no longer refers
     * to a position in a cursor that is gone.
     */
    final synchronized void clearCursor()
    {
        if (currentFolder != null) {
            currentFolder.detach();
        }
        swapCursor(null);
    }

    /**
     * Returns the message only when exactly one row is selected; it scans rows for that key and
     * loads it through getMessageAt. Returns null for zero or several selections, or if the
     * message cannot be loaded.
     */
    final synchronized EventContext getFirstSelectedMessage()
    {
        if (getSelectedMessageCount() != 1) 
        {
            return null;
        }
        
        int count = getCount();
        for (int i = 0; i < count; i++) 
        {
            Cursor c = (Cursor) getItem(i);
            if (c == null) 
            {
                break;
            }
            Long uniqueId = c.getLong(keyColumn);
            if (selectedIds.contains(uniqueId)) 
            {
                EventContext message = getMessageAt(i);
                if (message != null)
                {
                    return message;
                }
            }
        }
        return null;
    }

    final synchronized MessagePointer getFolderFor(final MessageReference messageReference)
    {
        return openFolder(getPositionOf(messageReference));
    }
    
    /**
     * Builds a MessagePointer from the account UUID, folder name and UID at the position, after
     * detaching any previous one, so at most one pointer is live. Returns null for -1, for a
     * position past the end, or for a missing row.
     */
    final synchronized MessagePointer openFolder(final int position)
    {
        if (position >= getCount() || position == -1)
        {
            return null;
        }
        Cursor c = (Cursor) getItem(position);
        if (c == null)
        {
            return null;
        }
        
        String accountUUID = c.getString(MessageColumn.ACCOUNT_UUID.ordinal());
        String folderName = c.getString(MessageColumn.FOLDER_NAME.ordinal());
        String uid = c.getString(MessageColumn.UID.ordinal());
        
        if (currentFolder != null)
        {
            currentFolder.detach();
        }
        
        currentFolder = new MessagePointer(this, position, accountUUID, folderName, uid);
        return currentFolder;
    }
    
    /**
     * Resolves the row's account, opens its local folder and fetches the message by UID; any
     * failure along the way yields null instead of an exception.
     */
    final synchronized EventContext getMessageAt(final int position)
    {
        if (position >= getCount() || position == -1) {
            return null;
        }
        Cursor c = (Cursor)getItem(position);
        if (c != null) {
            Account2 account = getAccountOf(c);
            LocalFolder folder = getFolder2(c, account);
            EventContext message = folder != null ? getMessage(c, folder) : null;
            return message;
        }
        return null;
    }

    /**
     * Reports 1 when threading is off, the position is out of range or the row is missing;
     * otherwise it reads the thread size from the cursor.
     */
    final synchronized long getThreadCountAt(final int position)
    {
        if (!threaded || position >= getCount() || position == -1) 
        {
            return 1;
        }
        Cursor c = (Cursor)getItem(position);
        if (c != null) 
        {
            return c.getInt(MessageColumn.THREAD_COUNT.ordinal());
        }
        return 1;
    }

    /**
     * Picks root ids when threaded and message ids otherwise, copies each non-empty per-account
     * set into a new list, and leaves out accounts whose sets have been emptied by deselection.
     */
    final synchronized Map<Account2, List<Long>> getSelectedIds()
    {
        Map<Account2, List<Long>> result = new HashMap<Account2, List<Long>>();
        Map<Account2, Set<Long>> ids = threaded ? selectedRootIdsByAccount : selectedIdsByAccount;
        for (Account2 account : ids.keySet())
        {
            Set<Long> set = ids.get(account);
            if (set.size() > 0)
            {
                result.put(account, new ArrayList<Long>(set));
            }
        }
        return result;
    }

    /**
     * Collects every unread row in the cursor, not only the selected ones, keyed by account;
     * threaded lists hold thread root ids, so one entry stands for a whole thread.
     */
    final synchronized Map<Account2, List<Long>> getUnreadIdsByAccount()
    {
        Map<Account2, List<Long>> result = new HashMap<Account2, List<Long>>();

        int count = getCount();
        for (int i = 0; i < count; i++)
        {
            Cursor cursor = (Cursor) getItem(i);
            boolean read = cursor.getInt(MessageColumn.READ.ordinal()) == 1;
            if (!read) {
                long id = cursor.getLong((threaded ? MessageColumn.THREAD_ROOT_COLUMN : MessageColumn.ID).ordinal());
                Account2 account = getAccountOf(cursor);
                List<Long> ids = result.get(account);
                if (ids == null) {
                    ids = new ArrayList<Long>();
                    result.put(account, ids);
                }
                ids.add(id);
            }
        }

        return result;
    }

    /**
     * Linear scan by UID that returns the first matching position, or -1 when no row matches.
     */
    final int getPositionOf(final MessageReference messageReference)
    {
        final String uid = messageReference.getUid();
        int count = getCount();
        for (int i = 0; i < count; i++) 
        {
            Cursor cursor = (Cursor) getItem(i);
            if (cursor != null && uid.equals(cursor.getString(MessageColumn.UID.ordinal()))) 
            {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Always clears first, so selectAll(false) empties the selection and selectAll(true) rebuilds
     * it from every row. notifyDataSetChanged runs in both cases to redraw the checkboxes.
     */
    final synchronized void selectAll(boolean select)
    {
        clearSelection();
        
        if (select)
        {
            int count = getCount();
            for (int i = 0; i < count; i++) 
            {
                Cursor c = (Cursor) getItem(i);
                if (c == null) 
                {
                    break;
                }
                addToSelection(c);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the key-column value, not the thread root, for the reference. A redraw happens when
     * an earlier active row is replaced by a different one, or when the new reference is found in
     * the cursor. Passing null or an unknown message resets the active row to MISSING_MESSAGE_ID.
     */
    final synchronized void setActiveMessage(final MessageReference messageReference)
    {
        long uniqueId = getIdOf(messageReference, false);
        long oldActive = activeUniqueId;
        activeUniqueId = uniqueId;
        
        boolean oldActiveGone = oldActive != MISSING_MESSAGE_ID && oldActive != uniqueId;
        boolean newActiveGone = uniqueId != MISSING_MESSAGE_ID;
        if (oldActiveGone || newActiveGone)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Get the thread root id of the given message reference.
     * @return the thread root id if threading is enabled, otherwise the id from the key column;
     *         <code>MISSING_MESSAGE_ID</code> if the reference cannot be found
     */
    final long getThreadRootId(final MessageReference messageReference) 
    {
        return getIdOf(messageReference, threaded);
    }

    /**
     * Get the id column of a message.
     * 
     * @param messageReference The message to look up (matched by its UID)
     * @param threadRoot If true, find and use the thread root. If false, use the message's id column.
     * @return the specified id or <code>MISSING_MESSAGE_ID</code> if the Message is not in the AdapterView.
     */
    private synchronized long getIdOf(final MessageReference messageReference, final boolean threadRoot) 
    {
        // Really ugly linear search through our cursor to find the matching UID.
        if (messageReference != null) 
        {
            final String uid = messageReference.getUid();
            int count = getCount();
            for (int i = 0; i < count; i++) 
            {
                Cursor cursor = (Cursor) getItem(i);
                if (cursor == null) 
                {
                    break;
                }
    
                if (uid.equals(cursor.getString(MessageColumn.UID.ordinal()))) 
                {
                    return cursor.getLong(threadRoot ? MessageColumn.THREAD_ROOT_COLUMN.ordinal() : keyColumn);
                }
            }
        }
        return MISSING_MESSAGE_ID;
    }

    /**
     * Flips the row's checkbox, and that fires checkedChangeListener, which updates the selection;
     * rows whose tag is not a holder are ignored.
     */
    final synchronized void toggleSelection(View rowView)
    {
        Object tag = rowView.getTag();
        if (tag != null && tag instanceof MessageListItemViews)
        {
            final MessageListItemViews holder = (MessageListItemViews) tag;
            holder.readToggle.toggle();
        }
    }
    
    /**
     * Counts messages, so a selected thread adds its full thread count, whereas
     * getSelectedMessageCount counts selected rows.
     */
    final synchronized int getSelectedCount() 
    {
        return selectedCount;
    }
    
    final synchronized int getSelectedMessageCount() 
    {
        return selectedIds.size();
    }

    /**
     * allRead and allFlagged start true and are ANDed with each selected row. Once a selected row
     * is neither read nor flagged, both are false and cannot change, so the scan stops early. The
     * scan also stops after visiting as many selected rows as exist. allSelected compares the
     * number of rows with the number of selected keys, for example 5 rows and 5 selected keys
     * gives true.
     */
    final synchronized SelectionSummary getSelectionSummary() 
    {
        boolean allFlagged = true;
        boolean allRead = true;
        boolean allSelected = true;

        int count = getCount();
        int numMessages = getSelectedMessageCount();
        int countMessages = 0;

        for (int i = 0; i < count; i++) 
        {
            Cursor cursor = (Cursor) getItem(i);
            if (cursor == null) 
            {
                break;
            }
            Long uniqueId = cursor.getLong(keyColumn);
            boolean selected = selectedIds.contains(uniqueId);
            if (selected) 
            {
                boolean read = cursor.getInt(MessageColumn.READ.ordinal()) == 1;
                allRead = allRead && read;
     
                boolean flagged = cursor.getInt(MessageColumn.FLAGGED.ordinal()) == 1;
                allFlagged = allFlagged && flagged;
     
                if (!flagged && !read)
                {
                    break;
                }

                countMessages++;
                if (countMessages >= numMessages) 
                {
                    break;
                }
            }
        }
        
        int cursorCount = count;
        allSelected = cursorCount <= getSelectedMessageCount();
        
        return new SelectionSummary(allRead, allFlagged, allSelected);
    }
    
    final synchronized void setChipMode(boolean active)
    {
        chipMode = active;
    }
    
    /**
     * One view type covers both layouts, so a recycled row keeps the layout it was inflated with
     * even after chipMode changes.
     */
    @Override
    public final int getViewTypeCount() 
    {
        return 1;
    }
        
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) 
    {
        View rowView = inflater.inflate(chipMode ? R.layout.message_list_item_chip : R.layout.message_list_item, parent, false);
        rowView.setId(R.id.listItem);

        return rowView;
    }

    /**
     * Rows with a closed cursor or an unknown account are left as they are. Otherwise the view
     * holder is created once per view and stored in the tag, then every field is rewritten on each
     * bind because the view may be recycled from another row.
     */
    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        if (cursor.isClosed())
        {
            return;
        }

        Account2 account = getAccountOf(cursor);
        if (account == null) 
        {
            return;
        }

        // check to see if we can reuse this view
        MessageListItemViews holder = (MessageListItemViews)view.getTag();
        if (holder == null)
        {
        	holder = new MessageListItemViews();
        }

        if (view.getTag() == null) 
        {
            holder.fromView = (TextView) view.findViewById(R.id.subject);
            holder.threadCountView = (TextView) view.findViewById(R.id.thread_count);
            holder.subjectView = (TextView) view.findViewById(R.id.fromOrTo);
            holder.dateView = (TextView) view.findViewById(R.id.date);
            holder.previewView = (TextView) view.findViewById(R.id.preview);
            // Preview visibility set at creation follows the preference; the later preview block
            // hides it again for rows whose preview is empty.
            holder.previewView.setVisibility(showPreview ? View.VISIBLE : View.GONE);
            holder.chipView = (RegularChipView) view.findViewById(R.id.chip);
            holder.separator = view.findViewById(R.id.select_container);
            holder.readToggle = (CompoundButton) view.findViewById(R.id.select);
            holder.itemView = view.findViewById(R.id.star_container);
            holder.starButton = (CompoundButton) view.findViewById(R.id.star_button);
            holder.contactBadge = (ContactBadge) view.findViewById(R.id.contact_badge);

            // The badge shape is fixed at holder creation from the round-pictures preference read
            // in the constructor.
            e badgeType = useRoundBadge ? e.ROUND : e.SQUARE;
            holder.contactBadge.setBadgeType(badgeType);
            
            view.setTag(holder);
        }
        final MessageListItemViews views = holder;

        long id = cursor.getLong(MessageColumn.ID.ordinal());
        // uniqueId, the key-column value, is what selection and the active row compare against; id
        // is the message ID column stored per account.
        long uniqueId = cursor.getLong(keyColumn);
        long threadRootId = threaded ? cursor.getLong(MessageColumn.THREAD_ROOT_COLUMN.ordinal()) : -1;
        boolean read = (cursor.getInt(MessageColumn.READ.ordinal()) == 1);

        // Set view mode (active, selected, unread etc)
        boolean active = (uniqueId == activeUniqueId);
        boolean invertReadUnread = K10Application.isInvertReadUnread();
        int messageSelector;
        if (active)
        {
            // The choice between the plain and the unread selector depends on whether read differs
            // from the inverted read/unread setting.
            messageSelector = read != invertReadUnread ? selectorActive : selectorActiveUnread;
        }
        else
        {
            // read differing from the invert flag picks the plain selector. For example, read with
            // invert off gives the plain selector and unread gives the unread one; with invert on
            // the two swap.
            messageSelector = read != invertReadUnread ? selector : selectorUnread;
        }
        view.setBackgroundResource(messageSelector);

        int style = read ? Typeface.NORMAL : Typeface.BOLD;
        // The thread count badge is shown only for threads of two or more messages, and
        // non-threaded rows always count as 1.
        int threadCount = threaded ? cursor.getInt(MessageColumn.THREAD_COUNT.ordinal()) : 1;
        holder.threadCountView.setText(Integer.toString(threadCount));
        holder.threadCountView.setVisibility(threadCount > 1 ? View.VISIBLE : View.GONE);
        holder.threadCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subjectSize);

        String subject = cursor.getString(MessageColumn.SUBJECT.ordinal());
        if (StringUtils.isEmpty(subject))
        {
            subject = K10Application.getResourceString(R.string.general_no_subject);
        }
        else if (threadCount > 1)
        {
            subject = ActivityHelper.formatSubject(subject);
        }

        holder.fromView.setText(subject);
        holder.fromView.setTypeface(null, style);
        holder.fromView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subjectSize);
        holder.fromView.setTextColor(read ? readColor : unreadColor);
        holder.fromView.setHorizontallyScrolling(true);

        EmailAddress[] fromAddrs = EmailAddress.deserialize(cursor.getString(MessageColumn.SENDER_LIST.ordinal()));
        EmailAddress[] toAddrs = null;
        boolean fromMe = false;

        // Only the first sender is checked; when it is one of the account's own addresses the row
        // shows the recipients with a "To" label, because the user sent it.
        if (fromAddrs.length > 0 && account.isOwnAddress(fromAddrs[0]))
        {
            fromMe = true;
            toAddrs = EmailAddress.deserialize(cursor.getString(MessageColumn.TO_LIST.ordinal()));
        }
        // recipients for own messages, senders otherwise
        EmailAddress[] shownAddrs = toAddrs != null ? toAddrs : fromAddrs;

        CharSequence displayName = EmailAddress.toDisplayText(shownAddrs, K10Application.isShowContactName());
        String toLabel = K10Application.getResourceString(R.string.message_compose_quote_header_to) + " ";
        String fullDisplay = (fromMe ? toLabel : "") + displayName;

        holder.subjectView.setText(fullDisplay);
        holder.subjectView.setTypeface(null, style);
        holder.subjectView.setTextColor(read ? readColor : unreadColor);
        holder.subjectView.setHorizontallyScrolling(true);

        int size = fromMe ? recipientSize : senderSize;
        holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dateSize);

        final Date date = new Date(cursor.getLong(MessageColumn.DATE.ordinal()));
        SortType sortCrit = account.getSortType();
        SortOption sortOption = account.getSortOption();
        boolean sortV2 = K10Application.isSortV2();
        boolean appearanceV2 = K10Application.isAppearanceV2();
        // Time of day is shown instead of the date only with sort v2 on, appearance v2 off, and
        // sorting by date either directly or through the account's sort criterion.
        boolean sortByDateTime = sortV2 && !appearanceV2 && (sortOption == SortOption.DATE || sortOption == SortOption.SORT_CRITERIA && sortCrit == SortType.SORT_DATE);
        final String displayDate = (sortByDateTime) ? ActivityHelper.formatTime(date) : ActivityHelper.formatDate(date);
        holder.dateView.setText(displayDate);

        boolean answered = (cursor.getInt(MessageColumn.ANSWERED.ordinal()) == 1);
        boolean forwarded = (cursor.getInt(MessageColumn.FORWARDED.ordinal()) == 1);
        boolean attachmentPresent = (cursor.getInt(MessageColumn.ATTACHMENT_COUNT.ordinal()) > 0);

        // Set subject adornments
        Drawable statusHolder = null;
        // Forwarded and answered together get a combined icon, so a single drawable slot on the
        // left of the sender line can show both states.
        if (forwarded && answered)
        {
            statusHolder = forwardedAnsweredIcon;
        }
        else if (forwarded)
        {
            statusHolder = forwardedIcon;
        }
        else if (answered)
        {
            statusHolder = answeredIcon;
        }

        holder.subjectView.setCompoundDrawablesWithIntrinsicBounds(statusHolder, null, null, null);
        holder.fromView.setCompoundDrawablesWithIntrinsicBounds(null, null, attachmentPresent ? attachmentIcon : null, null);

        // Contact picture
        ContactBadge contactBadge = holder.contactBadge;
        // With pictures enabled, a row without any address keeps the badge's space as INVISIBLE so
        // the rows stay aligned; with pictures disabled the badge is GONE.
        if (K10Application.isMessageListShowContactPictures())
        {
            EmailAddress address = shownAddrs.length > 0 ? shownAddrs[0] : null;
            if (address != null)
            {
                contactBadge.b(address.getAddress());
                contactImageLoader.bindBadge(address, contactBadge);
                contactBadge.setVisibility(View.VISIBLE);
            }
            else
            {
                contactBadge.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            contactBadge.setVisibility(View.GONE);
        }

        if (showPreview)
        {
            String preview = cursor.getString(MessageColumn.PREVIEW.ordinal());
            if (StringUtils.isEmpty(preview))
            {
                holder.previewView.setVisibility(View.GONE);
            }
            else
            {
                holder.previewView.setLines(previewLines);
                holder.previewView.setTextSize(TypedValue.COMPLEX_UNIT_SP, previewSize);
                holder.previewView.setText(preview);
                holder.previewView.setTypeface(null, style);
                holder.previewView.setVisibility(View.VISIBLE);
            }
        }

        // The chip view exists only in some layouts, so it is touched only when found.
        if (holder.chipView != null)
        {
            holder.chipView.setColor(account.getChipColor());
            holder.chipView.setVisibility(chipMode ? View.VISIBLE : View.GONE);
        }

        MessageItem messageItem;
        // Both branches build a MessageItem holding this row's ids, thread count and cursor
        // position; the checkbox and star listeners read it from the tag to know which row
        // changed.
        if (K10Application.isMessageListFlags())
        {
            // Show star button
            boolean flagged = cursor.getInt(MessageColumn.FLAGGED.ordinal()) == 1;
            messageItem = new MessageItem(account, id, uniqueId, threadRootId, threadCount, cursor.getPosition(), flagged);
            holder.starButton.setTag(messageItem);
            // The listener is removed while the stored state is applied, so binding a recycled row
            // does not trigger a flag change or selection callback; it is attached again
            // afterwards.
            holder.starButton.setOnCheckedChangeListener(null);
            holder.starButton.setChecked(flagged);
            holder.starButton.setOnCheckedChangeListener(checkedChangeListener);

            // Tapping anywhere in the star container toggles the star, which reaches
            // checkedChangeListener like a direct tap.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    views.starButton.toggle();
                }
            });
            holder.itemView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hide star button
            messageItem = new MessageItem(account, id, uniqueId, threadRootId, threadCount, cursor.getPosition(), false);
            holder.itemView.setVisibility(View.GONE);
        }

        holder.readToggle.setTag(messageItem);
        // Same detach-set-attach order as the star, so restoring the checkbox from selectedIds
        // does not count as a user selection.
        holder.readToggle.setOnCheckedChangeListener(null);
        boolean selected = selectedIds.contains(uniqueId);
        holder.readToggle.setChecked(selected);
        holder.readToggle.setOnCheckedChangeListener(checkedChangeListener);

        // Clicking the container toggles the selection checkbox
        holder.separator.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                views.readToggle.toggle();
            }
        });

        boolean multiSelectActive = K10Application.isMessageListCheckboxes();
        // The selection column stays visible while anything is selected, even when the checkbox
        // preference is off, so the user can deselect rows.
        boolean show = multiSelectActive || (getSelectedMessageCount() > 0);
        holder.separator.setVisibility(show ? View.VISIBLE : View.GONE);

        // content description
        String contentDescription = (selected ? selectedLabel : "") + " "
                + (read ? groupReadLabel : groupUnreadLabel) + " "
                + fullDisplay;
        holder.subjectView.setContentDescription(contentDescription);
    }

    /**
     * Shared by every star button and selection checkbox and told apart by view id. A star change
     * is forwarded only when it differs from the flag state captured at bind time. A checkbox
     * change is ignored when it matches the current selection or no listener is attached;
     * otherwise it adds or removes the row in all selection sets and then notifies the listener.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() 
    {
        @Override
        public final synchronized void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
            MessageItem item = (MessageItem)buttonView.getTag();
            if (buttonView.getId() == R.id.star_button)
            {
                if (item.flagged != isChecked && listener != null)
                {
                    listener.onFlagChanged(item.account, item.position, isChecked);
                }
            }
            else if (buttonView.getId() == R.id.select)
            {
                boolean currentValue = selectedIds.contains(item.uniqueId);
                if (currentValue == isChecked || listener == null)
                {
                    return;
                }
                
                if (isChecked) 
                {
                    addSelection(item.account, item.id, item.uniqueId, item.threadRootId, item.threadCount);
                }
                else
                {
                    Set<Long> idsForAccount = selectedIdsByAccount.get(item.account);
                    if (idsForAccount != null) 
                    {
                        idsForAccount.remove(item.id);
                    }
                    
                    // selectedCount is decreased only when the key was present, which keeps it in
                    // step with addSelection, where the count grows only for a new key.
                    if (selectedIds.contains(item.uniqueId)) 
                    {
                        selectedCount -= item.threadCount;
                        selectedIds.remove(item.uniqueId);
                    }
                    
                    // Removing the root id deselects the whole thread for getSelectedIds in
                    // threaded mode.
                    if (threaded)
                    {
                        Set<Long> rootIdsForAccount = selectedRootIdsByAccount.get(item.account);
                        if (rootIdsForAccount != null) 
                        {
                            rootIdsForAccount.remove(item.threadRootId);
                            selectedRootIdsByAccount.put(item.account, rootIdsForAccount);
                        }
                        selectedRootIds.remove(item.threadRootId);
                    }
                }
                listener.onSelectionChanged();
            }
        }
    };

    /**
     * The account comes from the UUID column of the current row and may be null, which bindView
     * treats as a row to skip.
     */
    private static Account2 getAccountOf(Cursor cursor)
    {
        String accountUuid = cursor.getString(MessageColumn.ACCOUNT_UUID.ordinal());
        return Preferences.getAccount(accountUuid);
    }

    /**
     * Looks up the folder by the row's folder id and opens it for writing. Any exception,
     * including a missing folder, is logged and turned into null so callers can fall through.
     */
    private static LocalFolder getFolder2(final Cursor cursor, final Account2 account)
    {
        LocalFolder folder = null;
        try 
        {
            folder = LocalFolder.getById(AccountPollingHelper.getLocalStore(account), cursor.getLong(MessageColumn.FOLDER_ID.ordinal()));
            folder.open(Folder.WriteMode.OVERWRITE);
        } 
        catch (Exception t) 
        {
            Logger.error("K-@", "getFolder() failed.", t);
            folder = null;
        }
        return folder;
    }
    
    /**
     * Returns null after logging when the local store fails; a missing UID row also leaves the
     * result as whatever the folder returns.
     */
    private synchronized EventContext getMessage(final Cursor cursor, final LocalFolder folder)
    {
        EventContext message = null;
        try 
        {
            String uid = cursor.getString(MessageColumn.UID.ordinal());
            message = folder.getMessageByUid(uid);
        } 
        catch (LocalStoreException i) 
        {
            Logger.error("K-@", "Something went wrong while fetching a message", i);
        }
        
        return message;
    }

    /**
     * Reads the row's ids and size from the current cursor position. Without threading the root is
     * -1 and the count is 1, so selectedCount then equals the number of rows.
     */
    private void addToSelection(final Cursor cursor) 
    {
        Account2 account = getAccountOf(cursor);
        long messageId = cursor.getLong(MessageColumn.ID.ordinal());
        long uniqueId = cursor.getLong(keyColumn);
        long rootId = threaded ? cursor.getLong(MessageColumn.THREAD_ROOT_COLUMN.ordinal()) : -1;
        int messageCount = (int) (threaded ? cursor.getLong(MessageColumn.THREAD_COUNT.ordinal()) : 1);
        addSelection(account, messageId, uniqueId, rootId, messageCount);
    }
    
    /**
     * The per-account set is created on first use. selectedCount grows only when uniqueId is new,
     * so selecting the same row twice does not double-count its messages.
     */
    private void addSelection(Account2 account, Long messageId, Long uniqueId, Long rootId, int messageCount) 
    {
        Set<Long> idsForAccount = selectedIdsByAccount.get(account);
        if (idsForAccount == null) 
        {
            idsForAccount = new HashSet<Long>();
            selectedIdsByAccount.put(account, idsForAccount);
        }
        idsForAccount.add(messageId);
         
        if (!selectedIds.contains(uniqueId)) 
        {
            selectedCount += messageCount;
        }
        selectedIds.add(uniqueId);

        if (threaded)
        {
            Set<Long> rootIdsForAccount = selectedRootIdsByAccount.get(account);
            if (rootIdsForAccount == null) 
            {
                rootIdsForAccount = new HashSet<Long>();
                selectedRootIdsByAccount.put(account, rootIdsForAccount);
            }
            rootIdsForAccount.add(rootId);
            selectedRootIds.add(rootId);
        }
    }

    /**
     * Resets the count and all four collections together; the maps are cleared rather than
     * replaced, so emptied per-account sets do not linger.
     */
    private synchronized void clearSelection() 
    {
        selectedCount = 0;
        selectedIdsByAccount.clear();
        selectedIds.clear();
        selectedRootIdsByAccount.clear();
        selectedRootIds.clear();
    }
    
    /**
     * Snapshot of one row taken at bind time and stored in button tags. flagged is the state when
     * bound and serves to skip star callbacks that do not change it.
     */
    public static final class MessageItem 
    {
        private final Account2 account;
        private final long id;
        private final long uniqueId;
        private final long threadRootId;
        private final int threadCount;
        private final int position;
        private final boolean flagged;
        
        private Boolean cachedAccountFlag;
        
        MessageItem(Account2 account, long id, long uniqueId, long threadRootId, int threadCount, int position, boolean flagged) 
        {
            this.account = account;
            this.id = id;
            this.uniqueId = uniqueId;
            this.threadRootId = threadRootId;
            this.threadCount = threadCount;
            this.position = position;
            this.flagged = flagged;
        }

        /**
         * The account check runs once per item and is then served from cachedAccountFlag.
         */
        public final boolean isEnabled() 
        {
            if (cachedAccountFlag == null) {
                cachedAccountFlag = AccountRefresher.isEnabled(account);
            }
            return cachedAccountFlag;
        }
    }

    /**
     * Result of getSelectionSummary, built by the adapter and read by the caller to decide which
     * bulk actions apply.
     */
    static final class SelectionSummary
    {
        boolean allRead;
        boolean allFlagged;
        boolean allSelected;
        
        SelectionSummary(boolean allRead, boolean allFlagged, boolean allSelected)
        {
            this.allRead = allRead;
            this.allFlagged = allFlagged;
            this.allSelected = allSelected;
        }
    }
    
    /**
     * Callbacks to the owning screen; clearListener sets it to null, after which selection and
     * flag changes are no longer reported.
     */
    interface MessageListListener
    {
        public void onSelectionChanged();
        public void onFlagChanged(Account2 account, int position, boolean newFlagState);
    }
}
