/*
 * Supplies SingleMessageView pages to a ViewPager, keeping the views in a map by position and
 * reusing destroyed ones from a stack. The hosting fragment calls updatePosition when the message
 * count or current position changes: it can mark views dirty, sets a preload window of one page on
 * each side, can move the current view to its new index, and calls notifyDataSetChanged when
 * needed. getItemPosition then returns POSITION_NONE for dirty or out-of-window views, so the
 * pager destroys and recreates them. Each view carries its load state as a string tag and whether
 * it sits in the container as a boolean tag. With paging disabled, every position collapses to 0
 * and the count to 1.
 */
package com.onegravity.k10.activity.message;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.view.SingleMessageView;
import com.onegravity.k10.free.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The position map uses a HashMap with Integer keys, which this lint check would otherwise flag.
 */
@SuppressLint("UseSparseArrays")
final class MessageViewPagerAdapter extends PagerAdapter {

    // the fragment hosting the message views
    private MessageViewFragment listener;

    /**
     * Needed only to inflate new views; clearReferences sets it to null.
     */
    private LayoutInflater inflater;

    // the current position
    private int currentPosition  = -1;

    // number of views the adapter returns in getCount()
    private int count = -1;

    // start and end position of prefetched views
    private int preloadStart = -1;
    /**
     * preloadStart and preloadEnd are inclusive bounds; getItemPosition drops views outside them.
     */
    private int preloadEnd = -1;

    // the views by their position
    private Map<Integer, SingleMessageView> viewsByPosition = new HashMap<>();

    // recycled views
    private Stack<SingleMessageView> recycledViews = new Stack<>();

    /**
     * The fragment is used later both as the id source and as the three callback arguments when a
     * new view is initialized.
     */
    MessageViewPagerAdapter(MessageViewFragment listener, LayoutInflater inflater) {
        this.inflater = inflater;
        this.listener = listener;
    }

    /*************************************************************************************************
     * Public API
     ************************************************************************************************/

    final void clearReferences() {
        // After this, creating a view that is neither in the map nor on the recycle stack would
        // dereference the null fields, so this belongs at the end of the adapter's use.
        inflater = null;
        listener = null;
    }

    /*************************************************************************************************
     * Control and Query adapter state
     ************************************************************************************************/

    final synchronized SingleMessageView getCurrentView() {
        // No container is passed, so a view created here sits in the map but is not yet added;
        // instantiateItem adds it later when its added tag is still false.
        return getOrCreateView(null, getCurrentPosition());
    }

    final synchronized void setCurrentViewState(String viewState) {
        // Only tags a view that already exists at the current position; nothing is created.
        SingleMessageView view = viewsByPosition.get(getCurrentPosition());
        if (view != null) {
            view.setTag(R.id.view_pager_view_state, viewState);
        }
    }

    final synchronized boolean isViewState(int position, String viewState) {
        if (!K10Application.isPagingEnabled()) {
            // With paging off, only one page exists, at index 0.
            position = 0;
        }
        SingleMessageView view = viewsByPosition.get(position);
        // viewState must be non-null; a position with no view compares against null and gives
        // false.
        return viewState.equals(view != null ? (String) view.getTag(R.id.view_pager_view_state) : null);
    }

    /**
     * Updates the message count and the current position.
     * @param count the new message count
     * @param position the current position
     * @param forceUpdateAll whether all views shall be flagged as dirty
     * @param isContentReload whether the current view is kept and moved to the new position
     */
    final synchronized void updatePosition(ViewPager viewPager, int count, int position, boolean forceUpdateAll, boolean isContentReload) {

        if (forceUpdateAll) {
            // if views are in an unknown state: flag all views as dirty
            for (Integer index : viewsByPosition.keySet()) {
                SingleMessageView messageView = viewsByPosition.get(index);
                // On a content reload the current view keeps its state, because it is moved to the
                // new position below rather than reloaded.
                if (!(isContentReload && index == currentPosition)) {
                    messageView.setTag(R.id.view_pager_view_state, "dirty");
                }
            }
        }

        boolean fullyUpdated = false;

        //-- message count

        if (this.count != count) {
            // A count change triggers a notify immediately, so the pager queries getCount and
            // getItemPosition again.
            this.count = count;
            notifyDataSetChanged();
            fullyUpdated = true;
        }

        //-- position

        if (!K10Application.isPagingEnabled()) {
            position = 0;
        }

        if (currentPosition != position) {
            // need to prefetch the views in the range [preloadStart, preloadEnd]
            preloadStart = Math.max(position - 1, 0);
            preloadEnd = Math.min(position + 1, this.count);

            // on a content reload the current view is moved to the new position
            if (isContentReload) {
                // The view at the old position moves to the new one, and any view already there
                // swaps into the old slot; for example, moving from 3 to 4 puts view 3 at 4 and
                // the former view 4 at 3.
                SingleMessageView view = viewsByPosition.remove(currentPosition);
                if (view != null) {
                    SingleMessageView rememberMe = viewsByPosition.put(position, view);
                    if (rememberMe != null) {
                        // put the old view into the hole we just created
                        viewsByPosition.put(currentPosition, rememberMe);
                    }
                    notifyDataSetChanged();
                    fullyUpdated = true;
                }
            }

            // set the new position
            currentPosition = position;
            // The jump is not animated, and with paging off it always targets page 0.
            viewPager.setCurrentItem(getCurrentPosition(), false);
        }

        // Views flagged dirty above only get recreated after a notify, so one is sent if neither
        // the count change nor the move already sent one.
        if (forceUpdateAll && !fullyUpdated) {
            notifyDataSetChanged();
        }

    }

    /*************************************************************************************************
     * PageAdapter implementation
     ************************************************************************************************/

    @Override
    public synchronized int getCount() {
        // Before the first updatePosition call, count is -1 while paging is enabled.
        return (K10Application.isPagingEnabled() ? count : 1);
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        return getOrCreateView(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public synchronized int getItemPosition(Object object) {
        // Finds the object's position by a linear scan of the map; POSITION_NONE makes the pager
        // destroy it and call instantiateItem again.
        if (K10Application.isPagingEnabled()) {
            Set<Integer> positions = viewsByPosition.keySet();
            for (Integer position : positions) {
                SingleMessageView singleMessageView = viewsByPosition.get(position);
                if (object == singleMessageView) {
                    String viewState = (String) singleMessageView.getTag(R.id.view_pager_view_state);
                    if ("dirty".equals(viewState) || position < preloadStart || position > preloadEnd) {
                        return POSITION_NONE;
                    } else {
                        return position;
                    }
                }
            }
            return POSITION_NONE;
        } else {
            // With paging off, the single page is never recreated by a notify.
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public synchronized void destroyItem(ViewGroup container, int position, Object object) {
        // Only acts when the map still holds this same object at the position; after
        // updatePosition has swapped views, a different view may sit there.
        SingleMessageView view = viewsByPosition.get(position);
        if (view == object) {
            container.removeView(view);
            viewsByPosition.remove(position);
            view.setTag(R.id.view_pager_view_added, false);
            // The view is reset to an unloaded, detached, hidden state with no status text before
            // it goes on the stack; the contains check keeps it from being pushed twice.
            view.setTag(R.id.view_pager_view_state, "not loaded");
            view.setVisibility(View.GONE);
            view.showStatusMessage("");
            if (!recycledViews.contains(view)) {
                recycledViews.push(view);
            }
        }
    }

    /*************************************************************************************************
     * Private helpers
     ************************************************************************************************/

    private SingleMessageView getOrCreateView(ViewGroup container, int position) {
        // Lookup order: an existing view for the position, then a recycled view (reset before
        // reuse), then a newly inflated and initialized one.
        SingleMessageView view = viewsByPosition.get(position);

        if (view == null) {
            if (!recycledViews.isEmpty()) {
                view = recycledViews.pop();
                view.reset();
            } else {
                view = (SingleMessageView) inflater.inflate(R.layout.message_view, container, false);
                view.setTag(R.id.view_pager_view_state, "not loaded");
                view.initialize(listener.getId(),
                                listener, listener, listener);
            }
            // Every newly mapped view starts as not added, so the Boolean cast below never sees a
            // missing tag for views created here.
            view.setTag(R.id.view_pager_view_added, false);
            viewsByPosition.put(position, view);
        }

        // a view from the map may not have been added to the container yet
        boolean alreadyAdded = (Boolean)view.getTag(R.id.view_pager_view_added);
        if (container != null && !alreadyAdded) {
            container.addView(view);
            view.setTag(R.id.view_pager_view_added, true);
        }

        return view;
    }

    private int getCurrentPosition() {
        // Paging off pins the current position to 0, matching the single page getCount reports.
        return (K10Application.isPagingEnabled() ? currentPosition : 0);
    }

}
