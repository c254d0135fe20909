package com.telvirex;

import android.os.Bundle;

import com.mail.core.local.EventContext;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.EventSettings;

/**
 * Tasker settings for K-@.
 * These settings will match Events for Tasker.
 */

public final class TaskerEvent extends TaskerSettingsConfigurator implements EventMatcher {

    public TaskerEvent(Account2 account) {
        super(account);
    }

    @Override
    protected String getTitlePrefix() {
        return K10Application.getResourceString(R.string.tasker_event);
    }

    @Override
    protected String getSectionTitle() {
        return getAccount().getDescription();
    }

    @Override
    protected void loadSettings(SettingsConfigurator.PreferenceContext preferenceContext, Bundle extras) {
        preferenceContext.addPreferencesFromResource(R.xml.tasker_event);
        for (BaseSetting setting : EventSettings.ALL_SETTINGS) {
            setting.load(preferenceContext, extras);
        }
    }

    @Override
    protected void saveToBundle(SettingsConfigurator.PreferenceContext preferenceContext, Bundle bundle) {
        for (BaseSetting setting : EventSettings.ALL_SETTINGS) {
            setting.save(preferenceContext, bundle);
        }
    }

    /**
     * Check if all non-empty event matchers match the given event.
     * 
     * @param bundle
     *            The Bundle holding the Tasker settings.
     * @param email
     *            The Account to match, can be [null].
     * @param taskerContext
     *            The event to match, can be [null].
     * 
     * @return [true] if the object matches, [false] otherwise.
     */
    @Override
    public boolean match(Bundle bundle, Account2 email, EventContext taskerContext) {
        // The account of the event's service. It stays null when no event context is given.
        Account2 account = null;
        if (taskerContext != null) {
            account = taskerContext.getFolder().getAccount();
        }
        
        // did we get called for the correct account?
        if ( email == null || !email.equals(account) ) {
            return false;
        }

        // A bundle with no configured matcher matches nothing rather than every event.
        if (isEmpty(bundle, email)) {
            return false;
        }

        // Matchers left empty are skipped. Every non-empty matcher must match, and the first
        // failure returns false.
        for (EventMatcher eventMatcher : EventSettings.ALL_EVENT_MATCHER) {
            if (!eventMatcher.isEmpty(bundle, email) && 
                    !eventMatcher.match(bundle, email, taskerContext)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isEmpty(Bundle bundle, Account2 email) {
        // Empty only if every matcher in ALL_EVENT_MATCHER is empty. An empty matcher list also
        // counts as empty.
        for (EventMatcher eventMatcher : EventSettings.ALL_EVENT_MATCHER) {
            if (!eventMatcher.isEmpty(bundle, email)) {
                return false;
            }
        }
        return true;
    }
}
