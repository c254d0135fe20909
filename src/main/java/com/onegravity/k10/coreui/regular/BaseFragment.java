/*
 * Base for fragments that follow a host K10Activity: on attach it records the host, and once the
 * activity exists it also records the host's ActivityProvider and FragmentMatcher sides. A pending
 * flag, set by attachActivity and cleared by onHide, works with the resumed state to decide when
 * refresh runs, when the menu is invalidated and when state events may be posted. Subclasses
 * supply onActivityChanged, refresh and onVisibilityChanged. The class adds UI-thread helpers,
 * toasts, EventBus posting and one-at-a-time registration with AccountRefresher and
 * StorageProviderRegistry.
 */
package com.onegravity.k10.coreui.regular;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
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
import com.onegravity.k10.activity.ReadOnlyMessageReference;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements OptionsItemListener {

    protected K10Activity activity;

    /**
     * Held while activity, callbacks and listener are assigned in the attach and detach callbacks.
     */
    private final Object lock = new Object();

    private FragmentMatcher listener;

    /**
     * True from attachActivity until onHide; together with isResumed it forms isReady.
     */
    private boolean pending;

    protected ActivityProvider callbacks;

    private transient RefreshStateEvent showEvent;

    private transient RefreshStateEvent hideEvent;

    private transient ActivityHelper.ScreenSize screenSize;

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
        // Checks the activity field, not the Activity passed to onAttach, so callbacks and
        // listener are found only when the host is a K10Activity that also implements those
        // interfaces.
        synchronized (lock) {
            if (activity instanceof ActivityProvider) {
                callbacks = (ActivityProvider) activity;
            }
            if (activity instanceof FragmentMatcher) {
                listener = (FragmentMatcher) activity;
            }
        }
        screenSize = ActivityHelper.getScreenSize();
    }

    protected abstract ActionMode startActionMode();

    public final void attachActivity(ReadOnlyMessageReference activityRef) {
        // Set before onActivityChanged so the subclass already sees the fragment as pending.
        // Refresh runs right away only if the fragment is resumed; otherwise onResume does it.
        pending = true;

        onActivityChanged(activityRef);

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
            // A missing or unresolvable reference means onActivityChanged is not called on this
            // resume.
            if (reference != null && reference.isResolvable()) {
                onActivityChanged(reference);
            }
        }
        // A fragment that was attached while paused gets its menu rebuilt and its refresh here.
        if (pending && isResumed()) {
            invalidateMenu();
            refresh();
        }
    }

    public final void onHide() {
        pending = false;
        if (isResumed()) {
            // Passes true from onHide and false from onPause, so a subclass can tell the two
            // apart.
            onVisibilityChanged(true);
        }
    }

    protected abstract void onVisibilityChanged(boolean outInfoMessage);

    @Override public final void onPause() {
        super.onPause();
        if (pending) {
            onVisibilityChanged(false);
        }
    }

    @Override public void onDestroyView() {
        View view = getView();
        if (view != null) {
            ActivityHelper.release(view);
        }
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
        // Needs an attached K10Activity host: activity is null before onAttach, after onDetach, or
        // when the host is another type.
        return activity.decorateMenu(menu, this);
    }

    protected final boolean isReady() {
        return pending && isResumed();
    }

    protected final boolean canShowEvent() {
        // Operator precedence makes this either primary-with-result or
        // secondary-with-extra-result. With no FragmentMatcher the primary side holds but
        // hasResult is false, so no state event is posted.
        return isReady() && (
                (((listener == null || listener.isPrimary() || listener.matches(this, 1)) && hasResult())
                        || ((listener != null && listener.isSecondary() && listener.matches(this, 2))) && (listener != null && listener.hasExtraResult())));
    }

    protected final boolean hasResult() {
        return listener != null && listener.hasResult();
    }

    public final void runOnUi(Runnable action) {
        try {
            // Read at call time; a detached fragment drops the action rather than queueing it.
            Activity parent = getActivity();
            if (parent != null) {
                parent.runOnUiThread(action);
            }
        } catch (Exception e) {
            Logger.error("K-@", e.getMessage(), e);
        }
    }

    protected final void invalidateMenu() {
        runOnUi(new Runnable() { @Override public void run() {
            try {
                // activity is read when the runnable runs, so a detach in between skips the call.
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            } catch (Exception e) {
                Logger.error("K-@", e.getMessage(), e);
            }
        }});
    }

    private Boolean registered = false;

    private Boolean listening = false;

    /**
     * Listeners
     */


    protected final void startListening(ConfirmListener listener) {
        // The flag allows one registration until stopListening. A second start is ignored even
        // with another listener, so stop must get the listener that was added.
        synchronized (listening) {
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

    public final void showToastResource(int resId, int duration) {
        // The single empty argument is ignored by a format string with no placeholders.
        showToastResource(resId, duration, "");
    }

    protected final void showToastResource(int resId, int duration, final Object... formatArgs) {
        final CharSequence text = getString(resId, formatArgs);
        showToast(text, duration);
    }

    public final void showToast(final CharSequence text, final int duration) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Toaster.makeText(getActivity(), text, duration).show();
            }
        });
    }

    protected final void publishEvent(String title, String subtitle) {
        // Keyed by getId() so receivers can tell which fragment asks for the title.
        TitleRequestEvent event = TitleRequestEvent.create(getId(), title, subtitle);
        EventBus.getDefault().post(event);
    }

    protected final void postStateEvent(boolean show) {
        if (canShowEvent()) {
            // Both events are built once on first use and then reused, so later posts carry the id
            // this fragment had at that time.
            if (showEvent == null) {
                showEvent = new RefreshStateEvent(getId(), true);
                hideEvent = new RefreshStateEvent(getId(), false);
            }
            RefreshStateEvent event = show ? showEvent : hideEvent;
            EventBus.getDefault().post(event);
        }
    }

}
