/*
 * Sets up a preference that opens another screen instead of editing a value. When no request code
 * is given and the preference has no intent, a click swaps in the preference's fragment. Otherwise
 * a click starts an activity in this app, adding the account UUID and any Tasker bundle. When the
 * bundle enables the paired TaskerSetting, a prefix is added to the title. Nothing is ever saved,
 * and no change is ever reported.
 */
package com.onegravity.k10.preferences.configurator.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;

public abstract class PreferenceScreenSetting extends BaseSetting {

	/**
	 * This may be null; in that case the title is never prefixed.
	 */
	private final TaskerSetting taskerSetting;

	public PreferenceScreenSetting(String key, TaskerSetting taskerSetting) {
		super(key);
		this.taskerSetting = taskerSetting;
	}

	@Override
	protected void loadValue(PreferenceContext ctx, Preference pref) {
		setClickAction(ctx, pref, null);
	}

	/**
	 * PreferenceScreenSettings don't load a value per se but they use the bundle to mark 
	 * the title of the Preference if the Tasker setting is enabled.
	 */
	@Override
	protected void loadValue(PreferenceContext ctx, Preference pref, Bundle bundle) {
		setClickAction(ctx, pref, bundle);
		
		if (taskerSetting != null && taskerSetting.isEnabled(bundle, ctx.getAccount())) {
			CharSequence title = pref.getTitle();
			String tasker = K10Application.getResourceString(R.string.tasker_checked_prefix);
			pref.setTitle(tasker + " " + title);
		}
	}

	protected int getRequestCode() {
		// A negative default, so unless a subclass overrides it, a click opens an activity only
		// when the preference has an intent.
		return Integer.MIN_VALUE;
	}

	protected Intent getIntent(PreferenceContext ctx, 
							   Preference pref, 
							   Bundle bundle) {
		return pref.getIntent();
	}
	
	private void setClickAction(final PreferenceContext ctx,
								final Preference pref,
								final Bundle bundle) {
		final Account2 acc = ctx.getAccount();
		final String fragment = pref.getFragment();
		final Context activity = ctx.getActivity();
		final int requestCode = getRequestCode();

		// This branch is taken only for a negative request code and no intent. If there is also no
		// fragment, no click listener is set.
		if (requestCode < 0 && pref.getIntent() == null) {
			if (fragment !=null) {
				pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public final boolean onPreferenceClick(Preference preference) {
						ctx.replaceSettingsFragment(fragment);
						return true;
					}
				});
			}
		} else {
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public final boolean onPreferenceClick(Preference preference) {
					// point the intent at this app's package
					final Intent intent = getIntent(ctx, pref, bundle);
					// The intent is pointed back at this app, keeping the class name from its
					// component, so getIntent must return an intent that has a component.
					intent.setPackage(activity.getPackageName());
					intent.setClassName(activity,
							intent.getComponent().getClassName());
					if (acc != null)
						intent.putExtra("EXTRA_ACCOUNT", acc.getUuid());

					// if Tasker passed a bundle to this Settings Form add it to the new intent
					final Bundle taskerExtra = ctx.getTaskerBundle2Save();
					if (taskerExtra != null)
						intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", taskerExtra);

					// When ctx is a fragment, the result comes back to that fragment, not to its
					// activity.
					if (ctx instanceof PreferenceFragment)
						((PreferenceFragment)ctx).startActivityForResult(intent, requestCode);
					else
						ctx.getActivity().startActivityForResult(intent, requestCode);
					return true;
				}
			});
		}
	}

	@Override
	protected final boolean saveValue(PreferenceContext ctx, Preference pref) {
		// No value is behind this preference, so nothing is written and no change is reported.
		return false;
	}

	@Override
	protected final boolean saveValue(PreferenceContext ctx, Preference pref, Bundle bundle) {
		return false;
	}

	@Override
	protected boolean fireAction(Bundle bundle, Account2 acc) {
		return false;
	}

}
