package com.onegravity.k10.activity.account;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mail.core.stats.AccountStats;
import com.draderix.core.search.SearchCriteria;
import com.draderix.core.search.SearchSpec;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.view.AccountChipView;
import com.onegravity.k10.coreui.view.ExpandCollapseView;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.FontSizes;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter for the account list. accounts holds every entry, and visibleItems holds the filtered
 * subset that adapter positions index into. Rows come in three view types: section header, default
 * account and other account.
 */
public final class AccountListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private int headerColor; // all section headers share the same background color
    private int accentColor;
    private int defaultColor;

    /**
     * Full list as passed in. It is not copied and is returned as-is by getAccounts.
     */
    private List<AccountListItem> accounts = new Vector<AccountListItem>();
    /**
     * Adapter positions refer to this list. It is rebuilt from accounts whenever a section is
     * toggled.
     */
    private List<AccountListItem> visibleItems = new Vector<AccountListItem>();
    private boolean hideCounts;
    private boolean showAccountNames;
    private boolean showChips;
    private boolean showDisabledAccounts;
    private boolean showHiddenAccounts;

    /**
     * Keyed by account uuid. In this class entries are only ever added, so a row keeps showing its
     * last known stats.
     */
    private ConcurrentHashMap<String, AccountStats> accountStats = new ConcurrentHashMap<String, AccountStats>();

    private AccountListListener listener;


    AccountListAdapter(Context context, List<AccountListItem> accounts, boolean hideCounts,
                       boolean showAccountNames, boolean showDisabledAccounts, boolean showHiddenAccounts) {
        this.accounts = accounts;
        this.hideCounts = hideCounts;
        this.showAccountNames = showAccountNames;
        this.showDisabledAccounts = showDisabledAccounts;
        this.showHiddenAccounts = showHiddenAccounts;
        visibleItems = buildVisibleItems();

        inflater = LayoutInflater.from(context);
        headerColor = K10Application.getHeaderColor();

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.k10_accountListButtonBGColor, typedValue, true);
        accentColor = typedValue.data;

        defaultColor = context.getResources().getColor(R.color.account_default_color);
    }

    private List<AccountListItem> buildVisibleItems() {
        // Section headers are always kept, and the order follows accounts.
        List<AccountListItem> items = new Vector<AccountListItem>();
        for (AccountListItem item : accounts) {
            // the section flags mark collapsed sections; their entries are left out
            if (!item.isSection() &&
                ((item.account == null || !item.account.isSearchAccount())
                    || showHiddenAccounts) &&
                (!item.isAccount() || showDisabledAccounts)) {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    final void setListener(AccountListListener listener) {
        this.listener = listener;
    }

    final void clearListener() {
        listener = null;
    }

    /**
     * Rebinds only rows currently on screen. The child index is position + header count - first
     * visible position. For example, position 5 with 1 header and first visible 3 gives child 3.
     * Off-screen rows return null and are skipped.
     */
    private void refreshVisibleRows(ListView accountList) {
        for (int i = 0, size = visibleItems.size(); i < size; i++) {
            AccountListItem item = visibleItems.get(i);
            if (!item.isSection()) {
                int firstVisible = accountList.getFirstVisiblePosition();
                View convertView = accountList.getChildAt(i + accountList.getHeaderViewsCount() - firstVisible);
                if (convertView != null) {
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    bindRow(i, holder, item);
                }
            }
        }
    }

    final void updateRow(int position, ViewHolder holder, AccountListItem item) {
        bindRow(position, holder, item);
    }

    /**
     * Nothing happens without a uuid or stats. Stats are stored even when the row is off screen,
     * so the next bind shows them.
     */
    final void updateAccountStats(ListView accountList, AccountItem account, AccountStats stats) {
        if (account.getUuid() == null || stats == null) {
            return;
        }

        accountStats.put(account.getUuid(), stats);
        int firstVisible = accountList.getFirstVisiblePosition();
        // Example: index 4 with 1 header view gives offset 5. With the first visible position at
        // 2, that is child 3.
        int offset = indexOf(account) + accountList.getHeaderViewsCount();
        View convertView = accountList.getChildAt(offset - firstVisible);
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder != null) {
                bindCounts(holder, account);
                setFolderSeparatorVisible(holder, account, isChipVisible(account));
            }
        }
    }

    final void setShowAccountNames(boolean showAccountNames, ListView listView) {
        synchronized (visibleItems) {
            // Rows are rebound only when the value actually changes.
            boolean changed = this.showAccountNames != showAccountNames;
            this.showAccountNames = showAccountNames;
            if (changed)  refreshVisibleRows(listView);
        }
    }

    final void setShowChips(boolean showChips, ListView listView) {
        synchronized (visibleItems) {
            boolean changed = this.showChips != showChips;
            this.showChips = showChips;
            if (changed) refreshVisibleRows(listView);
        }
    }

    /**
     * Only the flags are cleared. No rebind or notify happens, so checkboxes on screen keep their
     * state until the next bind.
     */
    final void clearSelection() {
        synchronized (visibleItems) {
            for (AccountListItem item : visibleItems) {
                if (item.selected) {
                    item.selected = false;
                }
            }
        }
    }

    final List<AccountListItem> getAccounts() {
        return accounts;
    }


    //****************************************************** 
    // Various Accessors 
    //******************************************************

    final AccountListItem findItem(Account2 account) {
        // Searches only visible account rows, so a hidden account gives null.
        synchronized (visibleItems) {
            for (AccountListItem item : visibleItems) {
                if (item.isAccount() && item.account.equals(account)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Position within visibleItems; sections are counted but never match. Returns -1 when the
     * account is not visible.
     */
    final int indexOf(AccountItem account) {
        synchronized (visibleItems) {
            int i = 0;
            for (AccountListItem item : visibleItems) {
                if (item.account != null && item.account.equals(account)) {
                    return i;
                }
                i++;
            }
            return -1;
        }
    }

    final List<AccountListItem> getSelectedItems() {
        // A new list holding only visible selected items; later selection changes do not alter it.
        List<AccountListItem> selectedItems = new Vector<AccountListItem>();
        synchronized (visibleItems) {
            for (AccountListItem item : visibleItems) {
                if (item.selected) {
                    selectedItems.add(item);
                }
            }
            return selectedItems;
        }
    }

    final boolean isPrimary(Account2 account) {
        for (AccountListItem item : visibleItems) {
            if (!item.isSection() && item.account.equals(account) && item.primary) {
                return true;
            }
        }
        return false;
    }

    final boolean isDefaultAccount(Account2 account) {
        for (AccountListItem item : visibleItems) {
            if (!item.isSection() && item.account.equals(account) && item.defaultAccount) {
                return true;
            }
        }
        return false;
    }

    final boolean isShowDisabledAccounts() {
        return showDisabledAccounts;
    }

    final boolean isShowHiddenAccounts() {
        return showHiddenAccounts;
    }


    //******************************************************
    // BaseAdapter methods
    //******************************************************

    @Override
    public final Object getItem(final int position) {
        return visibleItems.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // AccountListItem does not override hashCode, so ids follow object identity; that is why
        // hasStableIds reports false.
        return visibleItems.get(position).hashCode();
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final int getItemViewType(final int position) {
        AccountListItem item = (AccountListItem) this.getItem(position);
        // The types 0 (section), 1 (default account) and 2 (other) must stay within
        // getViewTypeCount and match the layout chosen in getView, so recycled views get the right
        // layout.
        return item.isSection() ? 0 : isSpecialAccount(position) ? 1 : 2;
    }

    @Override
    public final int getCount() {
        return visibleItems.size();
    }

    @Override
    public final boolean isEnabled(final int position) {
        // Section headers cannot be clicked, which is why areAllItemsEnabled returns false.
        return !visibleItems.get(position).isSection();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getView(final int position, final View convert, final ViewGroup parent) {
        View convertView = convert;

        final AccountListItem item = (AccountListItem) this.getItem(position);

        if (item.isSection()) {
            // bind section header

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.account_list_section, parent, false);
            }
            TextView header = (TextView) convertView.findViewById(R.id.header_text);
            header.setBackgroundColor(headerColor);
            header.setText(item.sectionTitle);
            // The top spacer is hidden only for a header at position 0.
            if (position == 0) {
                View view = convertView.findViewById(R.id.header_spacer_top);
                view.setVisibility(View.GONE);
            }

            final ExpandCollapseView expandCollapse =
                (ExpandCollapseView) convertView.findViewById(R.id.account_expand_collapse);
            // A section's expanded flag selects which filter it controls: true means hidden
            // accounts, false means disabled accounts.
            boolean expanded = true;
            if (item.expanded) {
                if (showHiddenAccounts) {
                    expanded = false;
                }
            } else {
                if (showDisabledAccounts) {
                    expanded = false;
                }
            }
            expandCollapse.setExpandState(expanded);
            expandCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    if (item.expanded) {
                        // toggle returns the new expand state, and the filter flag is set to its
                        // negation.
                        showHiddenAccounts = !expandCollapse.toggle();

                        // calculate the visibility of the last entry in the headers section.
                        // the last entry in the "expanded" section has another background
                        ViewGroup headerGroup = (ViewGroup) view1.getParent().getParent();
                        headerGroup.findViewById(R.id.header_spacer_bottom)
                            .setVisibility(showHiddenAccounts ? View.GONE : View.VISIBLE);
                    } else {
                        showDisabledAccounts = !expandCollapse.toggle();
                    }

                    // The list is rebuilt before notifying so the count and positions match what
                    // the list view asks for next.
                    visibleItems = buildVisibleItems();
                    notifyDataSetChanged();
                }
            });

        } else {
            // bind account

            if (convertView == null) {
                // Uses the same test as getItemViewType, so layout and view type agree.
                int layoutId =
                    isSpecialAccount(position) ? R.layout.account_list_item_default
                        : R.layout.account_list_item;
                convertView = inflater.inflate(layoutId, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.account_name);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                holder.messageCountView = (TextView) convertView.findViewById(R.id.nrOfMessages);
                holder.unreadCountView = (TextView) convertView.findViewById(R.id.nrOfUnreadMessages);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                holder.chip = (AccountChipView) convertView.findViewById(R.id.chip);
                holder.selectBox = (CompoundButton) convertView.findViewById(R.id.select);
                holder.selectContainer = convertView.findViewById(R.id.select_container);
                holder.unreadButton = (Button) convertView.findViewById(R.id.unread_message); //the unread count button
                holder.folderView = convertView.findViewById(R.id.folder);
                holder.folderSeparator = convertView.findViewById(R.id.folder_separator);
                convertView.setTag(holder);
            }

            bindRow(position, holder, item);
        }

        return convertView;
    }

    private void bindRow(final int position, final ViewHolder holder, final AccountListItem item) {
        final AccountItem account = item.account;
        // Without this, setChecked below would fire the listener left over from the previous bind.
        // Every listener ignores events while position is -1; the real position is restored at the
        // end of bindRow.
        holder.position = -1; // prevent rapid successive updates from triggering actions
        holder.selectBox.setChecked(item.selected);
        boolean showSelectBoxes = showChips && account.isAccount();
        holder.selectContainer.setVisibility(showSelectBoxes ? View.VISIBLE : View.GONE);
        final String accountName = account.getName();
        holder.nameView.setText(accountName);
        holder.nameView.setHorizontallyScrolling(true);

        // configuration of the folder part of the chips
        int pressedColor = accentColor + 0x66000000;
        holder.activeBackground = new ColorDrawable(accentColor);
        holder.pressedBackground = new ColorDrawable(pressedColor);

        bindCounts(holder, account);

        boolean chipsVisible = isChipVisible(account);
        if (chipsVisible) {
            holder.folderView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (holder.position != -1) {
                            listener.onAccountClicked((Account2) account);
                        }
                    }
                }
            );
            StateListDrawable background = new StateListDrawable();
            // StateListDrawable uses the first matching state, so the empty state set must come
            // last as the fallback.
            background.addState(new int[]{android.R.attr.state_focused}, holder.pressedBackground);
            background.addState(new int[]{android.R.attr.state_pressed}, holder.pressedBackground);
            background.addState(new int[]{}, holder.activeBackground);
            //noinspection deprecation
            holder.folderView.setBackgroundDrawable(background);
            holder.folderView.setVisibility(View.VISIBLE);
        } else {
            holder.folderView.setVisibility(View.GONE);
        }

        // folder separator
        setFolderSeparatorVisible(holder, account, chipsVisible);

        holder.selectContainer.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (holder.position != -1) {
                        holder.selectBox.toggle();
                    }
                }
            }
        );

        holder.selectBox.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView,
                                             final boolean isChecked) {
                    if (holder.position != -1) {
                        // The item is looked up again when the event fires, not taken from the
                        // bind.
                        AccountListItem accountItem = (AccountListItem) getItem(position);
                        if (accountItem.selected != isChecked
                            && listener != null && accountItem.isAccount()) {
                            accountItem.selected = isChecked;
                            // The old state is !isChecked because this runs only when the
                            // selection actually changes.
                            listener.onAccountChecked((Account2) accountItem.account, !isChecked, isChecked);
                        }
                    }
                }
            }
        );

        if (account.isAccount()) {
            final Account2 account2 = (Account2) account;
            holder.chip.setColor(account2.getChipColor());
        } else {
            holder.chip.setColor(defaultColor);
        }
        holder.chip.setSelected(item.active);

        FontSizes fontSizes = K10Application.getFontSizes();
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes.getAccountNamePercent(true));
        holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes.getAccountDescriptionPercent(true));
        holder.messageCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes.getAccountDescriptionPercent(true));
        holder.unreadCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes.getAccountDescriptionPercent(true));
        holder.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes.getAccountDescriptionPercent(true));

        holder.position = position;
    }

    private void bindCounts(ViewHolder holder, AccountItem account) {
        AccountStats stats = account == null ? null :accountStats.get(account.getUuid());
        boolean statsAvailable = (stats != null);

        if (account.isAccount()) {
            long size = statsAvailable ? stats.getSize() : 0;

            holder.descriptionView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the row's layout steady until stats arrive.
            holder.messageCountView.setVisibility(statsAvailable ? View.VISIBLE : View.INVISIBLE);
            holder.unreadCountView.setVisibility(statsAvailable ? View.VISIBLE : View.INVISIBLE);
            holder.sizeView
                .setVisibility((statsAvailable && size >= 0) ? View.VISIBLE : View.INVISIBLE);

            if (statsAvailable) {
                String messageText = K10Application
                    .getResourceString(R.string.account_inbox_messages, new Object[]{Integer.valueOf(stats.getTotal())});
                holder.messageCountView.setText(messageText);
                holder.messageCountView.setHorizontallyScrolling(true);

                String unreadText = K10Application
                    .getResourceString(R.string.account_unread_messages, new Object[]{Integer.valueOf(stats.getUnreadCount())});
                holder.unreadCountView.setText(unreadText);
                holder.unreadCountView.setHorizontallyScrolling(true);

                String sizeText = K10Application
                    .getResourceString(R.string.account_size, new Object[]{ActivityHelper.formatSize(stats.getSize())});
                holder.sizeView.setText(sizeText);
                holder.sizeView.setHorizontallyScrolling(true);
            }
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(account.getDescription());
            holder.descriptionView.setHorizontallyScrolling(true);
            holder.messageCountView.setVisibility(View.GONE);
            holder.unreadCountView.setVisibility(View.GONE);
            holder.sizeView.setVisibility(View.GONE);
        }

        // configuration of the unread button
        boolean hasUnread;
        int unreadCount = 0;
        // Folder search accounts show the folder's unread count instead of the account total.
        boolean isFolder = account.isSearchAccount() && ((AccountManager2) account).isUnifiedInbox();
        if (stats == null) {
            unreadCount = 0;
        } else if (isFolder) {
            unreadCount = stats.getUnreadCount();
        } else {
            unreadCount = stats.getUnreadCount();
        }
        // The button appears only with stats, a count above 0 and counts not hidden.
        hasUnread = statsAvailable && (unreadCount > 0) && !hideCounts;

        if (hasUnread) {
            holder.unreadButton.setVisibility(View.VISIBLE);
            holder.unreadButton.setText(Integer.toString(unreadCount));
            // The listener is captured at bind time, so a later setListener or clearListener does
            // not reach buttons already bound.
            holder.unreadButton.setOnClickListener(new ChipClickListener(account, listener));

            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_focused}, holder.pressedBackground);
            background.addState(new int[]{android.R.attr.state_pressed}, holder.pressedBackground);
            background.addState(new int[]{}, holder.activeBackground);
            //noinspection deprecation
            holder.unreadButton.setBackgroundDrawable(background);
        } else {
            holder.unreadButton.setVisibility(View.GONE);
        }
    }

    private boolean isChipVisible(AccountItem account) {
        boolean defaultCase = !hideCounts && showAccountNames && account.isAccount();
        if (defaultCase) {
            // The chip is hidden when the default folder is "-NONE-", compared ignoring case.
            return !("-NONE-".equalsIgnoreCase(((Account2) account).getDefaultFolderName()));
        } else {
            return defaultCase;
        }
    }

    private void setFolderSeparatorVisible(ViewHolder holder, AccountItem account, boolean chipVisible) {
        AccountStats stats = accountStats.get(account.getUuid());
        // The separator needs shown counts, stats with unread messages, and a visible chip.
        boolean visible = (!hideCounts && stats != null) && (stats.getUnreadCount() > 0);
        holder.folderSeparator.setVisibility(visible && chipVisible ? View.VISIBLE : View.GONE);
    }

    private boolean isSpecialAccount(int position) {
        AccountListItem item = (AccountListItem) getItem(position);
        AccountItem accountItem = item.account;
        // Only the default Account2 uses the alternate layout.
        return accountItem.isAccount() && ((Account2) accountItem).isDefault();
    }

    /**
     * Cached in the row view's tag. A position of -1 marks a row being bound, and its click and
     * check handlers then do nothing.
     */
    static final class ViewHolder {
        TextView nameView;
        TextView descriptionView;
        TextView messageCountView;
        TextView unreadCountView;
        TextView sizeView;
        AccountChipView chip;
        CompoundButton selectBox;
        View selectContainer;
        Button unreadButton;
        View folderView;
        View folderSeparator;
        ColorDrawable activeBackground;
        ColorDrawable pressedBackground;
        int position = -1;
    }

    public interface AccountListListener {
        void onAccountClicked(Account2 account);

        void onAccountChecked(Account2 account, boolean checkedOld, boolean checkedNew);

        void onFolderClicked(String id, String name, SearchCriteria criteria);
    }

    /**
     * The search spec is built once, so a click uses the account data as it was at bind time.
     */
    private static final class ChipClickListener implements View.OnClickListener {
        private final SearchSpec searchSpec;
        private final AccountListListener listener;

        ChipClickListener(AccountItem account, AccountListListener listener) {
            searchSpec = SearchSpec.fromSource(account, K10Application.searchDefaultFolderOnly());
            this.listener = listener;
        }

        @Override
        public final void onClick(View view) {
            listener.onFolderClicked(searchSpec.getId(), searchSpec.getName(), searchSpec.getCriteria());
        }
    }
}
