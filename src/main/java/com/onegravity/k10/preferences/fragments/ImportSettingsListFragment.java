/*
 * Lists a global-settings row followed by one row per account and lets the user select one; the
 * choice lives in selectedAccount, where null means the global row. onCreate takes the first
 * choice from the arguments or saved state and loads the account list, and onStart sets up the
 * ListView and a new adapter. Each selection change redraws the rows and posts an
 * AccountSelectedEvent, and updateSubtitle lets the host put a line of detail under the selected
 * row.
 */
package com.onegravity.k10.preferences.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.base.events.AccountSelectedEvent;
import com.k10.core.event.TitleRequestEvent;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.coreui.regular.BaseListFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class ImportSettingsListFragment extends BaseListFragment {

    /**
     * Null selects the global-settings row at position 0.
     */
    private Account2 selectedAccount;

    /**
     * Indexed as position - 1, matching the order in which onStart adds the descriptions.
     */
    private transient List<Account2> accounts;
    /**
     * Row view of the current selection, used by setSubtitle to write the subtitle in place
     * without a full redraw.
     */
    private transient ViewGroup selectedView;
    /**
     * Null until onStart runs, which is why the public entry points check it first.
     */
    private transient AccountAdapter adapter;

    private final class AccountAdapter extends ArrayAdapter<String> {

        /**
         * Subtitle for the selected row; cleared on every data-set change, so a new selection
         * shows none until updateSubtitle is called again.
         */
        private String subtitle;

        public AccountAdapter(Context context, List<String> descriptions) {
            super(context, R.layout.settings_list_item, R.id.settings_description, descriptions);
        }

        @Override
        public final void notifyDataSetChanged() {
            subtitle = null;
            super.notifyDataSetChanged();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Row 0 matches a null selection and the other rows match their account; with accounts
            // [A, B] and B selected, only position 2 is marked.
            boolean isSelected = position == 0 && selectedAccount == null
                    || position > 0 && selectedAccount != null && accounts.get(position - 1).equals(selectedAccount);

            int resId;
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getActivity().getTheme();
            // Resolves a theme attribute to a drawable resource so the highlight follows the
            // activity theme.
            resId = isSelected ? R.attr.k10_listSelectorActive : R.attr.k10_listSelector;
            theme.resolveAttribute(resId, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);

            // A recycled view may still show the subtitle line of an earlier selected row, so
            // non-selected rows hide it explicitly.
            if (isSelected) {
                selectedView = (ViewGroup) view;
                setSubtitle(subtitle);
            } else {
                view.findViewById(R.id.settings_subdescription).setVisibility(View.GONE);
            }
            return view;
        }

        private void setSubtitle(String subtitle) {
            this.subtitle = subtitle;

            // If no row has been drawn as selected yet, only the value is stored; getView applies
            // it when it next marks a row.
            if (selectedView != null) {
                TextView text = (TextView) selectedView.findViewById(R.id.settings_subdescription);
                if (text != null) {
                    text.setText(subtitle);
                    // An empty subtitle collapses the line instead of leaving a blank gap.
                    text.setVisibility(StringUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    public final void updateSubtitle(String subtitle) {
        // Ignored before onStart has created the adapter.
        if (adapter != null) {
            adapter.setSubtitle(subtitle);
        }
    }

    /**
     * Does nothing before onStart, so the selection is not stored either in that case.
     */
    public final void onAccountClicked(Account2 account) {
        if (adapter != null) {
            selectedAccount = account;
            adapter.notifyDataSetChanged();
            notifyAccountChanged();
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate restores from, so a recreated fragment keeps the
        // selection over its arguments.
        ActivityHelper.saveAccount(outState, selectedAccount, "mActiveAccount");
    }

    /**
     * A null activeAccount leaves the key out, so the global-settings row starts selected.
     */
    public static ImportSettingsListFragment newInstance(Account2 activeAccount) {
        ImportSettingsListFragment fragment = new ImportSettingsListFragment();

        Bundle args = new Bundle();
        if (activeAccount != null) {
            args.putString("activeAccountUuid", activeAccount.getUuid());
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set by newInstance; a missing UUID keeps the global row selected.
        String uuid = getArguments().getString("activeAccountUuid");
        if (uuid != null) {
            selectedAccount = Preferences.getAccount(uuid);
        }
        // Loaded only here; with the instance retained, the list is not reloaded when the activity
        // is recreated.
        accounts = Preferences.getInstance().getAccounts();

        setRetainInstance(true);

        // if we are getting a savedInstanceState the selectedAccount argument is overwritten
        if (savedInstanceState != null && savedInstanceState != null) {
            selectedAccount = ActivityHelper.restoreAccount(savedInstanceState, "mActiveAccount");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on every start, so the list setup and a new adapter without a subtitle are built each
     * time.
     */
    @Override
    public final void onStart() {
        super.onStart();
        ListView listView = getListView();
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setFastScrollEnabled(true);
        listView.setScrollingCacheEnabled(false);
        listView.setSaveEnabled(true);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position,
                                          long id) {
                // Position 0 is the global row; for example, position 3 picks accounts.get(2).
                selectedAccount = (position == 0) ? null : accounts.get(position - 1);
                // Kept so updateSubtitle can write into this row at once.
                selectedView = (ViewGroup) view;
                notifyAccountChanged();
            }
        });

        List<String> descriptions = new ArrayList<>();
        // The global row has to stay first, since every position lookup subtracts one for it.
        descriptions.add(getString(R.string.settings_import_global_settings));
        for (Account2 account : accounts) {
            descriptions.add(account.getDescription());
        }

        adapter = new AccountAdapter(getActivity(), descriptions);
        setListAdapter(adapter);
    }

    /**
     * Notify everybody else about a selected account.
     */
    private void notifyAccountChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Posts null when the global-settings row is chosen.
        EventBus.getDefault().post(new AccountSelectedEvent(selectedAccount));
    }

    /**
     * Implementation of abstract methods from BaseListFragment.
     */

    @Override
    protected final void onActivityChanged(ReadOnlyMessageReference activeMessage) {
        // nothing to do here (not used in this Fragment)
    }

    @Override
    protected final void publishEvent(String eventPage, String eventTitle) {
        // Tags the title request with this fragment's id.
        TitleRequestEvent event = TitleRequestEvent.create(getId(), eventPage, eventTitle);
        EventBus.getDefault().post(event);
    }

    @Override
    protected final void refresh() {
        // nothing to do here (not used in this Fragment)
    }

    @Override
    protected final void onVisibilityChanged() {
        // nothing to do here (not used in this Fragment)
    }

    @Override
    protected final ActionMode startActionMode() {
        // nothing to do here (not used in this Fragment)
        return null;
    }

}
