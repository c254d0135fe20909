/*
 * Base for every settings page: a subclass supplies a configurator, which is created, given
 * breadcrumbs and loaded in onCreate, refreshed in onResume and saved in onPause. The fragment
 * also serves as the configurator's PreferenceContext: it turns title and page-change requests
 * into EventBus posts and gives access to the theme, the account and any Tasker bundle. saveGuard
 * limits saving to one pass per resume.
 */
package com.onegravity.k10.preferences.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.app.core.layout.DualPaneRequestEvent;
import com.common.base.events.FragmentChangedEvent;
import com.k10.core.event.TitleRequestEvent;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.util.tasker.TaskerActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SettingsFragment extends PreferenceFragment implements SettingsConfigurator.PreferenceContext {

    /**
     * Set in onCreate; every later lifecycle callback assumes it is non-null.
     */
    private SettingsConfigurator configurator;

    /**
     * Reset in onResume; getAndSet in saveSettings lets only the first call after that go through.
     */
    private AtomicBoolean saveGuard = new AtomicBoolean(false);

    protected abstract SettingsConfigurator createConfigurator();

    /**
     * Subclasses with an account return its UUID; null marks a global page, for which saving skips
     * the account existence check.
     */
    protected String getAccountUuid() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configurator kept is whatever loadSettings returns at the end of this chain.
        configurator = createConfigurator()
                .setupBreadcrumbs(this)
                .loadSettings(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the guard so the next onPause writes again.
        saveGuard.set(false);
        configurator.setupBreadcrumbs(this);
        // A Tasker bundle is passed only when a TaskerActivity hosts the fragment; otherwise it is
        // null.
        configurator.onResume(this, getTaskerBundle2Load());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Settings are written whenever the page leaves the foreground.
        saveSettings();
    }

    public final void saveSettings() {
        String accountUuid = getAccountUuid();
        // saves only once per resume, and only while the account (if any) still exists
        if (!saveGuard.getAndSet(true) && (accountUuid == null || Preferences.getAccount(accountUuid) != null)) {
            Preferences prefs = Preferences.getInstance();
            SharedPreferences storage = prefs.getSharedPreferences();
            SettingsConfigurator.SaveResult result = configurator.saveSettings(this, storage);
            // The configurator's result decides what is done: write global settings, save the
            // account, and ask the dual-pane layout to rebuild.
            if (result.mSaveGlobal) {
                K10Application.saveGlobalSettings();
            }

            Account2 account = Preferences.getAccount(accountUuid);
            // account.save runs only when the configurator asked for it and the account is found.
            if (result.mSaveAccount && account != null) {
                account.save();
            }

            if (result.mRestartActivity) {
                DualPaneRequestEvent.post();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result unchanged to the configurator.
        configurator.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Implementation of SettingsConfigurator.PreferenceContext
     */
    @Override
    public boolean isSinglePane() {
        // Always reports dual pane to the configurator.
        return false;
    }

    @Override
    public void onSetTitle(String title, String subtitle) {
        // Tagged with this fragment's id.
        TitleRequestEvent event = TitleRequestEvent.create(getId(), title, subtitle);
        EventBus.getDefault().post(event);
    }

    @Override
    public void replaceSettingsFragment(String key) {
        // The page is not swapped here; only the key is posted on the EventBus.
        EventBus.getDefault().post(new FragmentChangedEvent(key));
    }

    @Override
    public Resources.Theme getTheme() {
        // returns the Activity theme
        return getActivity().getTheme();
    }

    @Override
    public Bundle getTaskerBundle2Load() {
        // only available when hosted by a TaskerActivity
        Activity activity = getActivity();
        return activity != null && activity instanceof TaskerActivity ?
                ((TaskerActivity) activity).peekTaskerBundle() : null;
    }

    @Override
    public Bundle getTaskerBundle2Save() {
        // only available when hosted by a TaskerActivity
        Activity activity = getActivity();
        return activity != null && activity instanceof TaskerActivity ?
                ((TaskerActivity) activity).getTaskerBundle() : null;
    }

    @Override
    public void removePreferences(CharSequence category, CharSequence... preferences) {
        // Does nothing if the category is absent or no keys are given, and any key that is not
        // found is skipped.
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference(category);
        if (preferenceGroup == null || preferences == null) {
            return;
        }

        for (CharSequence key : preferences) {
            Preference candidate = findPreference(key);
            if (candidate != null) {
                preferenceGroup.removePreference(candidate);
            }
        }
    }

    @Override
    public Account2 getAccount() {
        String accountUuid = getAccountUuid();
        // Looked up on each call rather than cached, and null on global pages.
        return accountUuid != null ? Preferences.getAccount(accountUuid) : null;
    }
}
