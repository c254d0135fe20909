/*
 * Shows the identities of the account named in the fragment arguments in a single-choice list. The
 * list is reloaded from Preferences on each refresh. The int selected ties the list's checked row
 * to the action mode: select sets it, checks the row and asks the host for the action mode. The
 * action-mode callback reads selected to decide which items to show and which identity to move or
 * remove. After each change the account is saved, the adapter is refreshed and the selection is
 * set again.
 */
package com.onegravity.k10.activity;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.coreui.regular.ActivityProvider;
import com.onegravity.k10.coreui.regular.BaseListFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.util.List;

/**
 * The identities of one account: a tap edits one, the menu adds one, and a long press selects one
 * for the action mode (edit, move up, move down, remove). Changes are saved with the account.
 */
public final class ManageIdentitiesFragment extends BaseListFragment {

    /**
     * The hosting activity starts the action mode and the identity editor.
     */
    public interface IdentitiesHost extends ActivityProvider {
        /**
         * count is 1 while an identity is selected and 0 when the selection is cleared.
         */
        void startActionMode2(int count, ActionMode.Callback callback);

        /**
         * index is -1 with isNewIdentity true for a new identity; otherwise it is a list position.
         */
        void editIdentity(Account2 account, int index, boolean isNewIdentity);
    }

    private String accountUid;
    /**
     * Not kept across recreation; refreshAdapter reloads it from accountUid.
     */
    private transient Account2 account;
    private transient ArrayAdapter<Identity> adapter;
    private transient ActionMode actionMode;

    /** Position of the identity selected for the action mode, -1 for none. */
    private int selected = -1;

    public static ManageIdentitiesFragment newInstance(String accountUid) {
        ManageIdentitiesFragment fragment = new ManageIdentitiesFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_ACCOUNT", accountUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountUid = getArguments().getString("EXTRA_ACCOUNT");
        if (savedInstanceState != null) {
            // Restored before the list exists; onActivityCreated applies it once the adapter is
            // filled.
            selected = savedInstanceState.getInt("selected", -1);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ArrayAdapter<Identity>(getActivity(), android.R.layout.simple_list_item_activated_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Identity identity = getItem(position);
                String description = identity.getDescription();
                ((TextView) view.findViewById(android.R.id.text1)).setText(description != null && description.length() > 0 ? description : identity.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(identity.getEmail());
                return view;
            }
        };
        setListAdapter(adapter);

        ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inside the action mode a tap moves the selection, outside it opens the editor.
                if (actionMode != null) {
                    select(position);
                } else {
                    editIdentity(position, false);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
                return true;
            }
        });

        // Must run before select(selected) so the restored position has a row to check.
        refreshAdapter();
        if (selected >= 0) {
            select(selected);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected", selected);
    }

    /**
     * Reloads the identities from the stored account (the editor saves into it).
     */
    public void refreshAdapter() {
        account = Preferences.getAccount(accountUid);
        if (adapter == null || account == null) {
            return;
        }
        // Turning off automatic notification lets clear and addAll share one notifyDataSetChanged
        // call.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(account.getIdentities());
        adapter.notifyDataSetChanged();
        // A selection past the end is dropped. With two identities left, selected 2 becomes -1.
        if (selected >= adapter.getCount()) {
            select(-1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The normal menu is only added outside the action mode and while an activity is attached.
        if (actionMode == null && activity != null) {
            menu = prepareMenu(menu);
            inflater.inflate(R.menu.manage_identities, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.new_identity) {
            // Position -1 tells the host to create an identity rather than edit one.
            editIdentity(-1, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void editIdentity(int position, boolean isNewIdentity) {
        IdentitiesHost host = getIdentitiesHost();
        if (host != null && account != null) {
            host.editIdentity(account, position, isNewIdentity);
        }
    }

    /**
     * Selects the identity at position for the action mode; -1 ends the action mode.
     */
    private void select(int position) {
        selected = position;
        ListView listView = getListView();
        if (position >= 0) {
            listView.setItemChecked(position, true);
        } else {
            listView.clearChoices();
            listView.requestLayout();
        }
        IdentitiesHost host = getIdentitiesHost();
        if (host != null) {
            host.startActionMode2(position >= 0 ? 1 : 0, actionModeCallback);
        }
        // invalidate re-runs onPrepareActionMode so the move items follow the new position.
        if (position >= 0 && actionMode != null) {
            actionMode.invalidate();
        }
    }

    /**
     * Moves the selected identity by offset (-1 up, 1 down) and saves the account.
     */
    private void moveIdentity(int offset) {
        List<Identity> identities = account.getIdentities();
        int target = selected + offset;
        // Out-of-range moves do nothing. Moving the first identity up gives target -1 and returns.
        if (selected < 0 || target < 0 || target >= identities.size()) {
            return;
        }
        // remove returns the identity it takes out, which is reinserted at target. With [A, B, C],
        // selected 0 and offset 1, the result is [B, A, C] and target is 1. The list returned by
        // getIdentities is changed before save is called.
        identities.add(target, identities.remove(selected));
        account.save();
        refreshAdapter();
        // The selection follows the moved identity to its new row.
        select(target);
    }

    /**
     * Removes the selected identity and saves the account; the last identity stays.
     */
    private void removeIdentity() {
        List<Identity> identities = account.getIdentities();
        if (selected < 0 || selected >= identities.size()) {
            return;
        }
        // The last identity is kept and a toast explains why.
        if (identities.size() == 1) {
            showToastResource(R.string.remove_identity_last_one, 0);
            return;
        }
        identities.remove(selected);
        account.save();
        // The selection is cleared before the reload because the removed row's position may now
        // hold another identity or lie past the end.
        select(-1);
        refreshAdapter();
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.manage_identities_actionmode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int count = adapter == null ? 0 : adapter.getCount();
            MenuItem up = menu.findItem(R.id.move_up);
            MenuItem down = menu.findItem(R.id.move_down);
            // With three identities, up is hidden at position 0 and down is hidden at position 2.
            if (up != null) up.setVisible(selected > 0);
            if (down != null) down.setVisible(selected >= 0 && selected < count - 1);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.edit_identity) {
                // The position is kept because select(-1) resets selected to -1 before the editor
                // opens.
                int position = selected;
                select(-1);
                editIdentity(position, false);
            } else if (id == R.id.move_up) {
                moveIdentity(-1);
            } else if (id == R.id.move_down) {
                moveIdentity(1);
            } else if (id == R.id.remove_identity) {
                removeIdentity();
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // Runs only if a selection is still set. isAdded guards getListView, which needs the
            // fragment's view.
            if (selected >= 0 && isAdded()) {
                selected = -1;
                getListView().clearChoices();
                getListView().requestLayout();
            }
        }
    };

    private IdentitiesHost getIdentitiesHost() {
        // callbacks is treated as the host only when it implements IdentitiesHost; otherwise host
        // calls are skipped.
        return callbacks instanceof IdentitiesHost ? (IdentitiesHost) callbacks : null;
    }

    @Override
    protected ActionMode startActionMode() {
        // Hands the base class the mode stored in onCreateActionMode, or null when none is active.
        return actionMode;
    }

    @Override
    protected void onActivityChanged(ReadOnlyMessageReference messageReference) {
        // the account comes from the arguments
    }

    @Override
    protected void refresh() {
        // The base class's refresh just reloads the identities from the account.
        refreshAdapter();
    }

    @Override
    protected void onVisibilityChanged() {
        // nothing runs in the background
    }
}
