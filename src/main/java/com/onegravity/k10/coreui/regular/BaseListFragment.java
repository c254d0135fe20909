/*
 * ListFragment counterpart of BaseFragment, with the same host tracking, pending-and-resumed
 * gating, and menu, toast, EventBus and listener-registration helpers. It splits the event rule
 * into isPrimary, isSecondary, hasResult and hasExtraResult, and adds floating action button
 * styling, starting a compose screen and a large-screen test. onVisibilityChanged takes no
 * argument here, so a subclass cannot tell onHide from onPause.
 */
package com.onegravity.k10.coreui.regular;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.View;

import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.k10.core.event.RefreshStateEvent;
import com.k10.core.event.TitleRequestEvent;
import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.k10.core.ui.FragmentMatcher;
import com.k10.core.ui.OptionsItemListener;
import com.k10.core.ui.Toaster;
import com.k10.core.storage.StorageProviderRegistry;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;
import com.onegravity.k10.preferences.Preferences;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseListFragment extends ListFragment implements OptionsItemListener {
    protected ActivityProvider callbacks;

    private FragmentMatcher listener;

    /**
     * Set by attachActivity and cleared by onHide; combined with isResumed in isReady.
     */
    private boolean pending;

    private transient RefreshStateEvent showEvent;

    private transient RefreshStateEvent hideEvent;

    private transient ActivityHelper.ScreenSize screenSize;

    /**
     * Public here, unlike in BaseFragment; set only when the host is a K10Activity and cleared on
     * detach.
     */
    public K10Activity activity;

    /**
     * Held while activity, callbacks and listener are assigned and cleared.
     */
    private final Object lock = new Object();

    @Override public void onAttach(final Activity activity) {
        super.onAttach(activity);
        synchronized (lock) {
            if (activity instanceof K10Activity) {
                this.activity = (K10Activity) activity;
            }
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        synchronized (lock) {
            // Tests the activity field, so a host that is not a K10Activity leaves callbacks and
            // listener null.
            if (activity instanceof ActivityProvider) {
                callbacks = (ActivityProvider) activity;
            }
            if (activity instanceof FragmentMatcher) {
                listener = (FragmentMatcher) activity;
            }
        }
        // Captured once here; isLargeScreen reads it, so calling that method before this point
        // finds it null.
        screenSize = ActivityHelper.getScreenSize();
    }

    protected abstract ActionMode startActionMode();

    public final void attachActivity(ReadOnlyMessageReference reference) {
        // Marked pending before the subclass hook runs; if the fragment is not yet resumed,
        // onResume performs the refresh later.
        pending = true;

        onActivityChanged(reference);

        if (pending && isResumed()) {
            refresh();
        }
    }

    protected abstract void onActivityChanged(ReadOnlyMessageReference messageReference);

    protected abstract void refresh();

    @Override public final void onResume() {
        super.onResume();
        if (callbacks != null) {
            ReadOnlyMessageReference reference = callbacks.getHostActivity();
            // Only a resolvable reference is passed on; otherwise onActivityChanged is not called.
            if (reference != null && reference.isResolvable()) {
                onActivityChanged(reference);
            }
        }
        if (pending && isResumed()) {
            invalidateMenu();
            refresh();
        }
    }

    public final void onHide() {
        pending = false;
        if (isResumed()) {
            // Called here when the fragment is resumed and from onPause when it is pending, with
            // nothing to tell the two apart.
            onVisibilityChanged();
        }
    }

    protected abstract void onVisibilityChanged();

    @Override public final void onPause() {
        super.onPause();
        if (pending) {
            onVisibilityChanged();
        }
    }

    @Override public void onDestroyView() {
        ActivityHelper.release(getView());
        super.onDestroyView();
    }

    @Override public void onDetach() {
        super.onDetach();
        synchronized (lock) {
            callbacks = null;
            listener = null;
            activity = null;
        }
    }

    protected final Menu prepareMenu(Menu menu) {
        // Needs an attached K10Activity host; activity is null otherwise.
        return activity.decorateMenu(menu, this);
    }

    public final boolean isReady() {
        return pending && isResumed();
    }

    protected final boolean canShowEvent() {
        // Example: a secondary matcher whose matches(this, 2) is true and whose hasExtraResult is
        // true allows events even when hasResult is false.
        return isReady() && (
                (isPrimary() && hasResult()) ||
                        (isSecondary() && hasExtraResult()));
    }

    protected final boolean hasResult() {
        return listener != null && listener.hasResult();
    }

    protected final boolean hasExtraResult() {
        return listener != null && listener.hasExtraResult();
    }

    protected final boolean isPrimary() {
        // Having no matcher counts as primary, so a fragment without one is primary but, lacking a
        // result, never passes canShowEvent.
        return listener == null || listener.isPrimary() || listener.matches(this, 1);
    }

    protected final boolean isSecondary() {
        // Needs a matcher that reports isSecondary and matches this fragment with 2.
        return listener != null && listener.isSecondary() && listener.matches(this, 2);
    }

    /**
     * Utilities
     */

    protected final void runOnUi(Runnable action) {
        try {
            // Looked up at call time; with no host the action is dropped, and exceptions are only
            // logged.
            Activity parent = getActivity();
            if (parent != null) {
                parent.runOnUiThread(action);
            }
        } catch (Exception e) {
            Logger.error("K-@", e.getMessage(), e);
        }
    }

    protected static void styleFab(FloatingActionButton fab, View.OnClickListener onClickListener) {
        // A null button is ignored. The tint uses the action bar top colour, and the ripple uses
        // the same colour at 0.6 alpha.
        if (fab != null) {
            int color = K10Application.getActionBarTopColor();
            fab.setBackgroundTintList(ColorStateList.valueOf(color));
            fab.setRippleColor(ActivityHelper.withAlpha(color, 0.6f));
            fab.setOnClickListener(onClickListener);
        }
    }

    protected final void startCompose(final Account2 account) {
        Activity activity = getActivity();
        if (activity != null) {
            // A null account falls back to the default account from Preferences; nothing starts
            // when the fragment is detached.
            Account2 _account = account == null ? Preferences.getInstance().getDefaultAccount() : account;
            Intent i = MessageComposeActivity.createComposeIntent(activity, _account);
            startActivity(i);
        }
    }

    protected final void invalidateMenu() {
        runOnUi(new Runnable() { @Override public void run() {
            try {
                // Read when the runnable runs, so a detach in between skips the invalidation.
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            } catch (Exception e) {
                Logger.error("K-@", e.getMessage(), e);
            }
        }});
    }

    protected final boolean isLargeScreen() {
        // All three parts must hold: a large screen; a tablet or a large portrait or landscape
        // size; and a secondary matcher that has both results. Example: a large tablet with no
        // FragmentMatcher gives false, since the last part needs a listener.
        return screenSize.isLarge() &&
                (screenSize.isTablet() || screenSize.equals(ActivityHelper.ScreenSize.LARGE_PORTRAIT) || screenSize.equals(ActivityHelper.ScreenSize.LARGE_LANDSCAPE)) &&
                (listener != null && listener.isSecondary() && hasResult() && hasExtraResult());
    }

    private Boolean registered = false;

    private Boolean listening = false;

    /**
     * Listeners
     */


    protected final void startListening(ConfirmListener listener) {
        synchronized (listening) {
            // The flag lets one listener be added until stopListening. A later start with another
            // listener is ignored, and stop removes whatever listener it is given.
            if (!listening) {
                AccountRefresher.addListener(listener);
                listening = true;
            }
        }
    }

    protected final void stopListening(ConfirmListener listener) {
        synchronized (listening) {
            if (listening) {
                AccountRefresher.removeListener(listener);
                listening = false;
            }
        }
    }

    protected final void startTracking(StorageProviderRegistry.Listener listener) {
        synchronized (registered) {
            // Same one-at-a-time rule as startListening, applied to StorageProviderRegistry.
            if (!registered) {
                StorageProviderRegistry.getInstance().addListener(listener);
                registered = true;
            }
        }
    }

    protected final void stopTracking(StorageProviderRegistry.Listener listener) {
        synchronized (registered) {
            if (registered) {
                StorageProviderRegistry.getInstance().removeListener(listener);
                registered = false;
            }
        }
    }

    /**
     * Utilities
     */

    protected final void showToastResource(int resId, int duration) {
        // Passes one empty format argument, which a string without placeholders ignores.
        showToastResource(resId, duration, "");
    }

    public final void showToastResource(int resId, int duration, final Object... formatArgs) {
        final CharSequence text = getString(resId, formatArgs);
        showToast(text, duration);
    }

    protected final void showToast(final CharSequence text, final int duration) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // getActivity is read again on the UI thread; this runs only if the host existed
                // when runOnUi was called.
                Toaster.makeText(getActivity(), text, duration).show();
            }
        });
    }

    protected void publishEvent(String title, String subtitle) {
        TitleRequestEvent event = TitleRequestEvent.create(getId(), title, subtitle);
        // Keyed by getId() so receivers can tell which fragment asks for the title; this method is
        // not final here, so subclasses may override it.
        EventBus.getDefault().post(event);
    }

    protected final void postStateEvent(boolean show) {
        if (canShowEvent()) {
            // Built once and reused; each call posts the same show or hide object.
            if (showEvent == null) {
                showEvent = new RefreshStateEvent(getId(), true);
                hideEvent = new RefreshStateEvent(getId(), false);
            }
            RefreshStateEvent event = show ? showEvent : hideEvent;
            EventBus.getDefault().post(event);
        }
    }

}
