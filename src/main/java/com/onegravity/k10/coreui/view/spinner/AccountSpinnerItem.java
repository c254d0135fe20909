/*
 * Spinner entry for an account or a header that can show a "new/total" count next to its name.
 * When counts are enabled, binding the stats view asks AccountRefresher for the account's stats.
 * The callback stores the counts and, once not in progress, tells the listener set by the adapter,
 * which then rebinds the row. bindTitle must run before bindStats so the saved title view can be
 * bolded.
 */
package com.onegravity.k10.coreui.view.spinner;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.mail.core.stats.AccountStats;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;

public final class AccountSpinnerItem extends SpinnerItem {

    private final AccountItem account;

    protected final String subtitle;

    /**
     * Counts stay -1 until a stats callback arrives; while either is negative the stats view is
     * hidden.
     */
    private int totalCount = -1;
    private int newCount = -1;

    protected final boolean loadCounts;
    private TextView titleView;

    public AccountSpinnerItem(AccountItem account, boolean header, String title, String desc, boolean loadCounts) {
        // Headers never get a color chip, and only real Account2 instances do.
        super(header, !header && (account instanceof Account2), title);
        this.account = account;
        this.subtitle = desc;
        this.loadCounts = loadCounts;
    }

    public final AccountItem getAccount() {
        return account;
    }

    @Override
    public final String getName() {
        // Headers and items without an account show the title passed to the constructor.
        return !header && (account != null) ? account.getName() : name;
    }

    @Override
    public final String getSubtitle() {
        return subtitle;
    }

    @Override
    final void bindTitle(TextView titleView) {
        super.bindTitle(titleView);
        // Kept so bindStats can bold the title when there is new mail.
        this.titleView = titleView;
    }

    @Override
    final void bindStats(TextView tvStats) {
        super.bindStats(tvStats);
        if (tvStats == null) return;

        loadStats();
        int total = totalCount;
        loadStats();
        int newCount = this.newCount;

        // Example: 3 new of 10 total shows "3/10" in bold; with no stats yet (-1) the view is gone
        // and the text is normal.
        if (total >= 0 && newCount >= 0) {
            tvStats.setVisibility(View.VISIBLE);
            tvStats.setText("" + newCount + "/" + total);
        } else {
            tvStats.setVisibility(View.GONE);
        }
        tvStats.setTypeface(null, newCount > 0 ? Typeface.BOLD : Typeface.NORMAL);

        if (titleView != null) {
            titleView.setTypeface(null, newCount > 0 ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    final int getColor() {
        return (account != null) && (account instanceof Account2) ? ((Account2) account).getChipColor() : super.getColor();
    }

    private void loadStats() {
        // With counts disabled or no account nothing is requested, so the counts stay -1 and the
        // stats view stays hidden.
        if (!loadCounts || account == null) {
            return;
        }
        AccountRefresher.refreshAccount(account, false, new ConfirmListener() {
            @Override
            public final void onStatsReady(AccountItem account, AccountStats counts, boolean inProgress) {
                // The stats of an aggregate item are the sums over its accounts.
                totalCount = counts.getTotal();
                newCount = counts.getUnreadCount();
                // The tag is the position the adapter registered; listener is null until
                // setListener runs from getDropDownView.
                if (!inProgress && listener != null) {
                    listener.onChanged(tag);
                }
            }
        });
    }

}
