/*
 * Base screen for Tasker plugin settings, built on SettingsActivity. It keeps one Tasker bundle,
 * restored from saved state or the launching intent, sanitized, and created lazily when first
 * needed. Subclasses pick the fragment, the blurb and any extra result extras. Leaving through
 * home or save returns the bundle and blurb with RESULT_OK, while cancel returns RESULT_CANCELED.
 */
package com.onegravity.k10.util.tasker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.app.core.layout.DualPaneRequestEvent;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.SettingsActivity;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class TaskerActivity extends SettingsActivity {
	
	private transient Bundle taskerBundle;
	
	/** Set when the user cancels, so that no result is returned to Tasker. */
	private transient boolean cancelled = false;
	
	@Override
	protected final void restoreState(Bundle savedInstanceState) {
		Intent intent = getIntent();
		BundleSanitizer.hasCorruptExtras(intent);
		// Saved state takes priority over the intent so edits survive recreation. Either source is
		// sanitized before use, and setupLayout is consulted only after the bundle is set.
		if (savedInstanceState != null) {
			taskerBundle = savedInstanceState.getBundle("mTaskerBundle");
			BundleSanitizer.clearIfCorrupt(taskerBundle);
		} else {
			taskerBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
			BundleSanitizer.clearIfCorrupt(taskerBundle);
		}
		setFragmentName(setupLayout());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (taskerBundle != null) {
			outState.putBundle("mTaskerBundle", taskerBundle);
		}
	}

	/**
	 * Finishes with {@link Activity#RESULT_CANCELED} if the user cancelled,
	 * otherwise saves the settings and returns the Tasker bundle and blurb
	 * with {@link Activity#RESULT_OK}.
	 */
	@Override
	public void finish() {
		if (cancelled) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			// The current SettingsFragment saves its settings before the bundle is read, so the
			// result carries them.
			Fragment fragment = getCurrentFragment();
			if (fragment != null && fragment instanceof SettingsFragment) {
				((SettingsFragment)fragment).saveSettings();
			}
			Bundle bundle = getTaskerBundle();
			final Intent resultIntent = new Intent();
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", isFolderMode());
            addResultExtras(resultIntent, bundle);
			setResult(Activity.RESULT_OK, resultIntent);
        }
		super.finish();
	}
	
	/** Each plugin might add its own extras to the result extras */
	protected abstract void addResultExtras(Intent resultIntent, Bundle bundle);
	
	@Override
	public final boolean shouldShowToolbar() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu = decorateMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tasker_action, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Reset on every selection so that a stale cancel flag can't suppress the result of a
		// later home or save.
		cancelled = false;
		final int itemId = item.getItemId();
		if (android.R.id.home == itemId) {
			finish();
		} else if (R.id.cancel == itemId) {
			cancelled = true;
			finish();
		} else if (R.id.save == itemId) {
			cancelled = false;
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	@Subscribe(sticky = true)
	public void onEvent(DualPaneRequestEvent event) {
		// Removing the sticky event stops it from being delivered again to later subscribers.
		EventBus.getDefault().removeStickyEvent(event);
	}

    /** Returns the blurb describing the configuration. */
    protected abstract String isFolderMode();

	/** Returns the Tasker bundle without creating it. */
	public final Bundle peekTaskerBundle() {
		return taskerBundle;
	}

	/** Always use this method to access the Tasker bundle! */
	public final Bundle getTaskerBundle() {
		// Creates the bundle through TaskerBundles.create on first access, so callers get one even
		// when Tasker sent none; peekTaskerBundle returns null in that case.
		if (taskerBundle == null) {
			taskerBundle = TaskerBundles.create();
		}
		return taskerBundle;
	}

}
