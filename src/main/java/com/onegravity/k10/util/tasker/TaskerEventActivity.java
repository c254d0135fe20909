/*
 * Configures the Tasker event plugin. It names the fragments shown, declares the message variables
 * the event supplies, and builds a blurb naming the filled filter fields, global fields first and
 * then per account. The variables declared here are the ones QueryReceiver fills when a condition
 * is satisfied.
 */
package com.onegravity.k10.util.tasker;

import android.content.Intent;
import android.os.Bundle;

import com.common.lib.plugin.PluginHelper;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.EventSettings;
import com.onegravity.k10.util.tasker.fragments.AccountSettingsBasicFragment;
import com.onegravity.k10.util.tasker.fragments.GlobalSettingsOverviewFragment;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;

public final class TaskerEventActivity extends TaskerActivity {
	/**
	 * eventFields and eventSettings are parallel arrays: index i pairs a field's label with the
	 * setting key read from the bundle. Both arrays must keep the same length and order.
	 */
	private static TaskerMessageField[] eventFields = new TaskerMessageField[]{
			TaskerMessageField.FROM,
			TaskerMessageField.TO,
			TaskerMessageField.CC,
			TaskerMessageField.SUBJECT,
			TaskerMessageField.PRIORITY
	};
	
	private static BaseSetting[] eventSettings = new BaseSetting[]{
    		EventSettings.FROM,
    		EventSettings.TO,
    		EventSettings.CC,
    		EventSettings.SUBJECT,
    		EventSettings.PRIORITY
	};
	
	@Override
	protected final String setupLayout() {
		return GlobalSettingsOverviewFragment.class.getCanonicalName();
	}

	@Override
	protected final String getLayoutResource() {
		return AccountSettingsBasicFragment.class.getCanonicalName();
	}

	@Override
	protected final void addResultExtras(Intent intent, Bundle bundle) {
		// Lists nine placeholders, including body, time, account ID and message ID. These are
		// returned as variables but are not used as filters.
		PluginHelper.addRelevantVariables(intent, new String[] {
                TaskerMessageField.FROM.getPlaceholderLine(),
                TaskerMessageField.TO.getPlaceholderLine(),
                TaskerMessageField.CC.getPlaceholderLine(),
                TaskerMessageField.SUBJECT.getPlaceholderLine(),
                TaskerMessageField.PRIORITY.getPlaceholderLine(),
                TaskerMessageField.BODY.getPlaceholderLine(),
                TaskerMessageField.TIME.getPlaceholderLine(),
                TaskerMessageField.ACCOUNT_ID.getPlaceholderLine(),
                TaskerMessageField.MSG_ID.getPlaceholderLine()});
	}

	@Override
	protected final String isFolderMode() {
		StringBuilder sb = new StringBuilder();
		Bundle bundle = getTaskerBundle();
		
		boolean isFirst = true;
		for (int i = 0; i < eventFields.length; ++i) {
			TaskerMessageField field = eventFields[i];
			// The key for a null account is the global filter, and a field counts only if its
			// value is non-empty.
			String fieldValue = bundle.getString(eventSettings[i].getKey(null));
            if (!StringUtils.isEmpty(fieldValue)) {
            	if (!isFirst) sb.append(", ");
                sb.append(field.getLabel());
            	isFirst = false;
            }
		}
        
        for (Account2 account : Preferences.getInstance().getAccounts()) {
            boolean isFirstAccount = true;
    		for (int i = 0; i < eventFields.length; ++i) {
    			TaskerMessageField field = eventFields[i];
    			String fieldValue = bundle.getString(eventSettings[i].getKey(account));
                if (!StringUtils.isEmpty(fieldValue)) {
                	if (!isFirst) sb.append(", ");
                	// For example, a global subject filter plus account Work filtering From and To
                	// gives the Subject label, then "Work: " followed by the From and To labels,
                	// all comma-separated.
                	if (isFirstAccount) sb.append(account.getName() + ": ");
                    sb.append(field.getLabel());
                	isFirst = false;
                    isFirstAccount = false;
                }
    		}
        }
        
		// limit the length of the blurb
		return sb.substring(0, Math.min(sb.length(), 1023));
	}
	
}
