/*
 * Single-pane host for ManageIdentitiesFragment, scoped to the account whose uuid arrives in the
 * EXTRA_ACCOUNT intent extra. The fragment's edit requests open EditIdentityActivity, a refresh
 * makes the fragment rebuild its adapter, and getAccount always resolves that same uuid.
 */
package com.onegravity.k10.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;

import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.K10SinglePaneActivity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

public class ManageIdentitiesActivity extends K10SinglePaneActivity implements ManageIdentitiesFragment.IdentitiesHost {

    private String accountUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        // Read before setupActivity so accountUid is already set if setup reaches
        // createFirstFragment or getAccount.
        accountUid = i.getStringExtra("EXTRA_ACCOUNT");
        super.setupActivity(savedInstanceState, R.layout.single_fragment);
    }

    @Override
    public final void startActionMode2(int contentAreaId, ActionMode.Callback callback) {
        updateActionMode(R.id.fragment, contentAreaId, callback);
    }

    @Override
    protected final void showTitle(String title, String subtitle) {
        // NOP
    }

    @Override
    protected final void onRefresh() {
        // Assumes the R.id.fragment slot holds a ManageIdentitiesFragment.
        ManageIdentitiesFragment fragment = (ManageIdentitiesFragment) findFragment(R.id.fragment);
        fragment.refreshAdapter();
    }

    @Override
    public final ReadOnlyMessageReference getHostActivity() {
        // This host provides no message reference.
        return null;
    }

    @Override
    public final void editIdentity(Account2 account, int index, boolean isNewIdentity) {
        Intent i = EditIdentityActivity.createIntent(this, account, index, isNewIdentity);
        startActivity(i);
    }

    @Override
    protected final Fragment createFirstFragment() {
        return ManageIdentitiesFragment.newInstance(accountUid);
    }

    @Override
    protected final Account2 getAccount(boolean allowMessage, boolean allowFolder) {
        // Both flags are ignored; the result depends only on the uuid from the intent.
        return Preferences.getAccount(accountUid);
    }
}
