package com.onegravity.k10.preferences.configurator.settings;

import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;

/**
 * A checkbox held only in the bundle. getValue is always false and saveValue does nothing, so no
 * Account2 is touched.
 */
public abstract class TaskerSetting extends CheckboxSetting {

	private final int titleResId;

	public TaskerSetting(String key, int titleResId) {
		super(key);
		this.titleResId = titleResId;
	}
	
	public boolean isEnabled(Bundle bundle, Account2 acc) {
		// A missing key reads as false, meaning not enabled.
		return bundle.getBoolean(getKey(acc));
	}

	@Override
	protected boolean getValue(Account2 acc) {
		return false;
	}

	@Override
	protected void saveValue(Account2 acc, boolean value) { }

	public final String getTitle() {
		return K10Application.getResourceString(titleResId);
	}

}
