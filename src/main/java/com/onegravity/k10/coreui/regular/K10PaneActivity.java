/*
 * Base activity for screens built from numbered fragment panes. It subscribes to an EventBus while
 * set up or resumed, and turns title, refresh-state and action-mode events from the panes into
 * toolbar changes. Selection action modes are started through ActionModeWrapper and tagged with an
 * ActionModeTag, so a later event for the same group only invalidates or retitles the mode, while
 * an event for another group replaces it. The refresh item's action view spins from a
 * RefreshStateEvent that starts a refresh until an animation repeat after the refresh ends. Key
 * events and options items are passed on to the panes, and subclasses supply the panes, their ids,
 * the account and the refresh action.
 */
package com.onegravity.k10.coreui.regular;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.k10.contacts.Logger;
import com.common.lib.events.ActionModeEvent;
import com.common.lib.events.ActionModeInvalidateEvent;
import com.app.core.layout.DualPaneRequestEvent;
import com.k10.core.event.RefreshStateEvent;
import com.common.lib.events.TitleChangeEvent;
import com.k10.core.event.TitleRequestEvent;
import com.k10.core.ui.FragmentMatcher;
import com.k10.core.ui.OptionsItemListener;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.coreui.view.MenuHost;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.SettingsActivity;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class K10PaneActivity extends K10Activity implements FragmentMatcher, ActivityProvider {

  private transient boolean isResumed;
  /**
   * Activity-level mode, set by ActionModeWrapper.onCreateActionMode and cleared in
   * onDestroyActionMode, not by the code that starts or finishes the mode; a mode owned by a pane
   * fragment is never stored here.
   */
  private transient ActionMode actionMode;

  /**
   * Wraps each callback a pane passes in. Entering a mode stops the refresh spinner and, with a
   * toolbar, empties the decorated menu before the pane fills it; leaving the mode brings the
   * options menu back.
   */
  private final class ActionModeWrapper implements ActionMode.Callback {

    private final ActionMode.Callback wrapped;

    private ActionModeWrapper(ActionMode.Callback callback) {
      this.wrapped = callback;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
      K10PaneActivity.this.stopRefreshAnimation();

      K10PaneActivity.this.actionMode = mode;
      // With a toolbar the mode's menu is decorated and cleared first, so only the items the
      // wrapped callback adds are shown.
      if (shouldShowToolbar()) {
        addLifecycleListener(K10PaneActivity.this).disable();
        menu = decorateMenu(menu);
        menu.clear();
      }
      return wrapped.onCreateActionMode(mode, menu);
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      menu = decorateMenu(menu);
      return wrapped.onPrepareActionMode(mode, menu);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      return wrapped.onActionItemClicked(mode, item);
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
      // The wrapped callback runs before the field is cleared; the menu is then invalidated
      // because supportInvalidateOptionsMenu skips the rebuild while hasActionMode is true.
      wrapped.onDestroyActionMode(mode);
      K10PaneActivity.this.actionMode = null;
      if (shouldShowToolbar()) {
        addLifecycleListener(K10PaneActivity.this).enable();
        supportInvalidateOptionsMenu();
      }
    }
  }

  /**
   * Stored on a mode with setTag to record which selection group opened it and how many items it
   * showed; a mode without a tag is read as group -1 and count -1.
   */
  private static final class ActionModeTag {

    private final int groupId;
    private final int count;

    private ActionModeTag(int groupId, int count) {
      this.groupId = groupId;
      this.count = count;
    }

  }

  /**
   * Latest wrapper started here; OptionsItemDispatcher sends toolbar item clicks to it while an
   * action mode is active.
   */
  private transient ActionModeWrapper actionModeCallback;

  /**
   * Guards isRefreshing between RefreshStateEvent handling and resetRefreshState.
   */
  private transient Object refreshLock = new Object();

  private transient boolean isRefreshing;
  /**
   * Keeps showRefreshAnimation from restarting the spin until stopRefreshAnimation has cleared it.
   */
  private transient boolean isRefreshAnimating;

  private transient MenuItem refreshMenuItem;
  private transient View refreshView;
  private transient Animation refreshAnimation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Always throws: setup must go through setupActivity, which receives the layout resource id.
    throw new IllegalArgumentException("onCreate() must be called with a layoutResId parameter!");
  }

  @Override
  protected void setupActivity(Bundle savedInstanceState, int layoutResID) {
    super.setupActivity(savedInstanceState, layoutResID);

    // The registration check lets both setupActivity and onResume run without registering twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
    isResumed = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    isResumed = false;
    // While paused the spinner is stopped and the subscription dropped; isResumed being false also
    // keeps showRefreshAnimation from starting again before onPostResume.
    stopRefreshAnimation();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    // Each listener removal sits in its own try, so one failure does not stop the others; a
    // refresh item without an action view, for example, makes the third block throw a
    // NullPointerException that is caught.
    if (refreshView != null) {
      try {
        refreshView.setOnClickListener(null);
      }
      catch (Exception e) {
      }
    }
    if (refreshAnimation != null) {
      try {
        refreshAnimation.setAnimationListener(null);
      }
      catch (Exception e) {
      }
    }
    if (refreshMenuItem != null) {
      View refreshView = refreshMenuItem.getActionView();
      try {
        refreshView.setOnClickListener(null);
      }
      catch (Exception e) {
      }
    }

    refreshMenuItem = null;
    refreshView = null;
    refreshAnimation = null;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    switch (requestCode) {
      // Request code 0 is the one openSettings uses. When the activity is already finishing,
      // control falls through to the default branch and the result goes to the superclass.
      case 0:
        if (!isFinishing()) {
          // Restart the activity after returning from the settings
          Intent intent = getIntent();
          startActivity(intent);
          finish();
          return;
        }

      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEventMainThread(DualPaneRequestEvent event) {
    // The event is sticky, so it is removed first to keep it from being delivered again on a later
    // registration; this screen is then replaced by the dual-pane folder list.
    EventBus.getDefault().removeStickyEvent(event);
    Intent intent = DualPaneActivity.createAccountFolderListIntent((Context) K10PaneActivity.this);
    startActivity(intent);
    finish();
  }

  @Override
  public void supportInvalidateOptionsMenu() {
    // Invalidating drops the refresh state and the cached refresh view, since onPrepareOptionsMenu
    // binds a fresh action view. While a toolbar action mode is showing the rebuild is skipped so
    // the mode's menu stays; a NullPointerException from the superclass is logged instead of
    // thrown.
    resetRefreshState();
    if (!(shouldShowToolbar() && hasActionMode())) {
      try {
        super.supportInvalidateOptionsMenu();
      }
      catch (NullPointerException e) {
        Logger.error("K-@", e.getMessage(), e);
      }
    }
  }

  @Override
  public void invalidateOptionsMenu() {
    // Same steps as supportInvalidateOptionsMenu, applied to the framework menu.
    resetRefreshState();
    if (!(shouldShowToolbar() && hasActionMode())) {
      try {
        super.invalidateOptionsMenu();
      }
      catch (NullPointerException e) {
        Logger.error("K-@", e.getMessage(), e);
      }
    }
  }

  private void resetRefreshState() {
    synchronized (refreshLock) {
      isRefreshing = false;
    }
    stopRefreshAnimation();
    refreshView = null;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean processed = false;

    // Returning false while a toolbar action mode is active tells the framework not to show the
    // options menu; otherwise the decorated menu is cleared so the superclass call starts from an
    // empty menu.
    if (!(shouldShowToolbar() && hasActionMode())) {
      menu = decorateMenu(menu);
      menu.clear();
      processed = super.onCreateOptionsMenu(menu);
    }
    return processed;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean processed = false;

    if (!isFinishing() && !(shouldShowToolbar() && hasActionMode())) {
      super.onPrepareOptionsMenu(menu);
      menu = decorateMenu(menu);

      // The refresh item's action view needs its own click listener, because clicks on a custom
      // action view do not reach onOptionsItemSelected; clicks are ignored while a refresh runs or
      // the item is disabled.
      refreshMenuItem = menu.findItem(R.id.action_item_refresh);
      View refreshView = refreshMenuItem != null ? refreshMenuItem.getActionView() : null;
      if (refreshView != null) {
        refreshView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!isRefreshing && refreshMenuItem.isEnabled()) {
              onOptionsItemSelected(refreshMenuItem);
            }
          }
        });
        K10PaneActivity.this.refreshView = refreshView;
      }

      processed = true;
    }

    return processed;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = false;

    if (!isFinishing()) {
      int id = item.getItemId();
      // Menu items use getAccount(true, false), while the C key below uses getAccount(false,
      // true).
      Account2 account = getAccount(true, false);
      if (id == R.id.action_item_compose) {
        composeMessage(account);
        processed = true;
      }
      else if (id == R.id.action_item_refresh) {
        onRefresh();
        processed = true;
      }
      else if (id == R.id.action_item_settings) {
        openSettings(account);
        processed = true;
      }
      else {
        processed = super.onOptionsItemSelected(item);
      }
    }

    return processed;
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open action mode, whether the activity's or a fragment's, and only then
    // leaves the screen.
    if (hasActionMode()) {
      finishActionMode();
    }
    else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean processed = false;

    if (!isFinishing()) {
      // C composes, and Q or Back go through onBackPressed. Any other key goes to the panes in
      // getFragments order: the first that returns true ends the search, and only then does the
      // superclass see the key. While finishing, every key reports false.
      if (keyCode == KeyEvent.KEYCODE_C) {
        composeMessage(getAccount(false, true));
        processed = true;
      }
      else if (keyCode == KeyEvent.KEYCODE_Q || keyCode == KeyEvent.KEYCODE_BACK) {
        onBackPressed();
        processed = true;
      }
      else {
        for (Fragment fragment : getFragments()) {
          if (fragment instanceof KeyEvent.Callback) {
            if (((KeyEvent.Callback) fragment).onKeyDown(keyCode, event)) {
              return true;
            }
          }
        }

        return super.onKeyDown(keyCode, event);
      }
    }

    return processed;
  }

  /**
   * Forwards the onKeyUp event to the pane fragments.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean processed = false;

    if (!isFinishing()) {
      for (Fragment fragment : getFragments()) {
        if (fragment instanceof KeyEvent.Callback) {
          if (((KeyEvent.Callback) fragment).onKeyUp(keyCode, event)) {
            return true;
          }
        }
      }

      return super.onKeyUp(keyCode, event);
    }

    return processed;
  }

  /**
   * Forwards the onKeyLongPress event to the pane fragments.
   */
  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    boolean processed = false;

    if (!isFinishing()) {
      for (Fragment fragment : getFragments()) {
        if (fragment instanceof KeyEvent.Callback) {
          if (((KeyEvent.Callback) fragment).onKeyLongPress(keyCode, event)) {
            return true;
          }
        }
      }

      return super.onKeyLongPress(keyCode, event);
    }

    return processed;
  }

  /**
   * Forwards the onKeyMultiple event to the pane fragments.
   */
  @Override
  public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
    boolean processed = false;

    if (!isFinishing()) {
      for (Fragment fragment : getFragments()) {
        if (fragment instanceof KeyEvent.Callback) {
          if (((KeyEvent.Callback) fragment).onKeyMultiple(keyCode, repeatCount, event)) {
            return true;
          }
        }
      }

      return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    return processed;
  }

  /**
   * Container view ids of the panes, index 0 being pane 1; updateTitle matches event view ids
   * against them through setContentViewWithFallback.
   */
  protected abstract int[] getFragmentIds();

  /**
   * Pane fragments in the same order; a null entry is passed over by the instanceof checks and
   * treated as absent by matches.
   */
  protected abstract Fragment[] getFragments();

  protected abstract Account2 getAccount(boolean fromFolderPane, boolean includeSpecial);

  protected abstract void onRefresh();

  protected abstract void showTitle(String title, String subTitle);

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(TitleRequestEvent event) {
    // The event is consumed only when the activity is not finishing.
    if (!isFinishing()) {
      updateTitle(event.getViewId(), event.getTitle(), event.getSubtitle());
      event.consume();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(RefreshStateEvent event) {
    if (!isFinishing()) {
      // A starting refresh shows the spinner. An ending one leaves the spinner to stop at its next
      // repeat and reapplies the current title with a null subtitle, so a subtitle is cleared when
      // the event's view belongs to the title pane.
      synchronized (refreshLock) {
        isRefreshing = event.isRefreshing();
        if (isRefreshing) {
          showRefreshAnimation();
        }
        else {
          CharSequence currentTitle = getSupportActionBar().getTitle();
          String currentTitle2 = currentTitle != null ? currentTitle.toString() : null;
          updateTitle(event.getViewId(), currentTitle2, null);
        }
      }
    }
  }

  // only the fragment shown in the visible pane may change the title
  private void updateTitle(int contentViewId, String title, String subTitle) {
    // A host with hasResult true accepts only ids matching pane 1; one with no result but an extra
    // result accepts pane 2. Example: ids {10, 20}, hasResult false, hasExtraResult true: view id
    // 20 matches pane 2 and the title is applied, while view id 10 returns here.
    if (!(hasResult() && setContentViewWithFallback(contentViewId, 1) ||
        !hasResult() && hasExtraResult() && setContentViewWithFallback(contentViewId, 2))) {
      return;
    }

    ActionBar actionBar = getSupportActionBar();
    CharSequence oldTitle = actionBar.getTitle();
    CharSequence oldSubTitle = actionBar.getSubtitle();
    // Blank titles such as "  " become null, so they compare equal to an unset title and nothing
    // is redrawn.
    title = (title == null || title.trim().length() == 0) ? null : title;
    subTitle = (subTitle == null || subTitle.trim().length() == 0) ? null : subTitle;
    if (textEquals(title, oldTitle) && textEquals(subTitle, oldSubTitle)) {
      return;
    }

    // Without a custom toolbar view the standard title is set; with one, the standard title is
    // emptied and the subclass draws the text through showTitle.
    if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) == 0) {
      actionBar.setTitle(title);
      actionBar.setSubtitle(subTitle);
    }
    else {
      actionBar.setTitle(null);
      actionBar.setSubtitle(null);

      showTitle(title, subTitle);
    }
  }

  private static boolean textEquals(String text, CharSequence other) {
    // String.equals is true only for another String, so a title held as some other CharSequence,
    // such as a styled one, always counts as changed and is set again.
    return (text == null && other == null) || (text != null && other != null && text.equals(other));
  }

  protected synchronized void showRefreshAnimation() {
    // Starts at most once per refresh, and only with a bound refresh view while resumed; the view
    // stays unclickable until stopRefreshAnimation restores it.
    if (isRefreshing && refreshView != null && !isRefreshAnimating && isResumed) {
      loadRefreshAnimation();

      isRefreshAnimating = true;
      refreshAnimation.reset();

      refreshView.setClickable(false);

      refreshView.startAnimation(refreshAnimation);
    }
  }

  public final synchronized void stopRefreshAnimation() {
    if (refreshView != null && isRefreshAnimating) {
      isRefreshAnimating = false;

      if (refreshView != null) {
        refreshView.clearAnimation();
      }

      refreshView.setClickable(true);
    }
  }

  /**
   * Loaded once with the application context and kept until onDestroy. On each repeat the listener
   * stops the spin if the refresh has ended, so the spin ends at a repeat rather than when the
   * event arrives.
   */
  private synchronized void loadRefreshAnimation() {
    if (refreshAnimation == null) {
      refreshAnimation = AnimationUtils.loadAnimation(K10Application.getAppContext(), R.anim.refresh_button);
      refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
          if (!isRefreshing) {
            stopRefreshAnimation();
          }
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
        }
      });
    }
  }

  protected final void openSettings(Account2 account) {
    Intent intent = SettingsActivity.createIntent(this, account);
    // Request code 0 makes onActivityResult restart this activity with its own intent once
    // settings close.
    startActivityForResult(intent, 0);
  }

  @Override
  public final boolean matches(Fragment fragment, int paneId) {
    // paneId is 1-based: in a single-pane host, paneId 1 compares against fragments[0], while
    // paneId 2 gives null and false. Fragments are compared by getId, which for a fragment added
    // to a container is that container's id.
    Fragment[] fragments = getFragments();
    Fragment paneFragment = paneId <= fragments.length ? fragments[paneId - 1] : null;
    return paneFragment != null && paneFragment.getId() == fragment.getId();
  }

  private boolean setContentViewWithFallback(int contentViewId, int paneId) {
    // Same 1-based lookup over getFragmentIds; a pane past the end gives -1, which equals only a
    // contentViewId of -1.
    int[] fragmentIds = getFragmentIds();
    int fragmentId = paneId <= fragmentIds.length ? fragmentIds[paneId - 1] : -1;
    return fragmentId == contentViewId;
  }

  /**
   * Either Activity's ActionMode or fragment's ActionMode.
   */
  protected final synchronized boolean hasActionMode() {
    return actionMode != null || findFragmentActionMode() != null;
  }

  /**
   * Finish activity's ActionMode and/or fragment's ActionMode.
   */
  public final synchronized void finishActionMode() {
    // Finish Activity's ActionMode
    if (actionMode != null) {
      actionMode.finish();
    }

    // Finish fragment's ActionMode
    ActionMode fragmentActionMode = findFragmentActionMode();
    if (fragmentActionMode != null) {
      fragmentActionMode.finish();
    }
  }

  /**
   * Returns the first non-null result of startActionMode from a BaseFragment or BaseListFragment
   * pane, in getFragments order; other fragment types are passed over.
   */
  private ActionMode findFragmentActionMode() {
    ActionMode fragmentActionMode = null;
    for (Fragment fragment : getFragments()) {
      if (fragment instanceof BaseFragment) {
        fragmentActionMode = ((BaseFragment) fragment).startActionMode();
      }
      else if (fragment instanceof BaseListFragment) {
        fragmentActionMode = ((BaseListFragment) fragment).startActionMode();
      }
      if (fragmentActionMode != null) {
        return fragmentActionMode;
      }
    }
    return null;
  }

  @Subscribe
  public final void onEvent(TitleChangeEvent event) {
    if (!isFinishing()) {
      updateTitle(event.getViewId(), event.getTitle(), event.getSubtitle());
    }
  }

  protected final synchronized void updateActionMode(int groupId, int count, ActionMode.Callback callback) {
    // Example: an activity mode tagged (group 3, count 2) and a call with group 3, count 5 is
    // invalidated and retagged (3, 5), titled "5 " plus the selected string. Count 0 finishes it,
    // and group 4 finishes it and starts a new wrapped mode. With no activity mode, count 0 does
    // nothing, and a positive count first finishes a fragment mode from another group.
    ActionMode mode = actionMode;
    if (mode != null) {
      if (count <= 0) {
        mode.finish();
        mode = null;
      }
      else {
        ActionModeTag tag = (ActionModeTag) mode.getTag();
        int oldGroupId = tag == null ? -1 : tag.groupId;
        int oldCount = tag == null ? -1 : tag.count;
        if (groupId != oldGroupId) {
          mode.finish();
          callback = new ActionModeWrapper(callback);
          // The wrapper is kept so OptionsItemDispatcher can forward toolbar clicks; actionMode
          // itself is set by the wrapper when the mode is created.
          actionModeCallback = (ActionModeWrapper) callback;
          mode = getSupportActionBar().startActionMode(callback);
        }
        else if (oldCount != count) {
          mode.invalidate();
        }
      }
    }
    else if (count > 0) {
      ActionMode fragmentActionMode = findFragmentActionMode();
      if (fragmentActionMode != null) {
        ActionModeTag tag = (ActionModeTag) fragmentActionMode.getTag();
        int oldGroupId = tag == null ? -1 : tag.groupId;
        if (groupId != oldGroupId) {
          fragmentActionMode.finish();
        }
      }

      callback = new ActionModeWrapper(callback);
      actionModeCallback = (ActionModeWrapper) callback;
      mode = getSupportActionBar().startActionMode(callback);
    }

    // The tag is rewritten after every change, so the next call compares against this group and
    // count.
    if (mode != null) {
      ActionModeTag tag = new ActionModeTag(groupId, count);
      mode.setTag(tag);

      mode.setTitle(count + " " + getString(R.string.actionmode_selected));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onEventMainThread(ActionModeEvent event) {
    if (!isFinishing()) {
      // An inactive event finishes only modes tagged with its group, leaving a mode from another
      // group open.
      if (event.isActive()) {
        updateActionMode(event.getGroupId(), event.getCount(), event.getCallback());
      }
      else {
        finishActionModesFor(event.getGroupId());
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onEventMainThread(ActionModeInvalidateEvent event) {
    if (!isFinishing() && actionMode != null) {
      actionMode.invalidate();
    }
  }

  /**
   * Like updateActionMode but without a count: the same group only invalidates the mode, any other
   * group replaces it, the tag count is 0, and a null title shows as an empty string.
   */
  private final synchronized void updateTitledActionMode(int groupId, String title, ActionMode.Callback callback) {
    ActionMode mode = actionMode;
    if (mode != null) {
      ActionModeTag tag = (ActionModeTag) mode.getTag();
      int oldGroupId = tag == null ? -1 : tag.groupId;
      if (groupId != oldGroupId) {
        mode.finish();
        callback = new ActionModeWrapper(callback);
        actionModeCallback = (ActionModeWrapper) callback;
        mode = getSupportActionBar().startActionMode(callback);
      }
      else {
        mode.invalidate();
      }
    }
    else {
      ActionMode fragmentActionMode = findFragmentActionMode();
      if (fragmentActionMode != null) {
        ActionModeTag tag = (ActionModeTag) fragmentActionMode.getTag();
        int oldGroupId = tag == null ? -1 : tag.groupId;
        if (groupId != oldGroupId) {
          fragmentActionMode.finish();
        }
      }
      callback = new ActionModeWrapper(callback);
      actionModeCallback = (ActionModeWrapper) callback;
      mode = getSupportActionBar().startActionMode(callback);
    }

    if (mode != null) {
      ActionModeTag tag = new ActionModeTag(groupId, 0);
      mode.setTag(tag);

      mode.setTitle(title == null ? "" : title);
    }
  }

  private final synchronized void finishActionModesFor(int groupId) {
    // The activity mode and the first fragment mode are each checked; an untagged mode counts as
    // group -1, so it is finished only for groupId -1.
    if (actionMode != null) {
      finishActionModeIfTagged(groupId, actionMode);
    }

    ActionMode fragmentActionMode = findFragmentActionMode();
    if (fragmentActionMode != null) {
      finishActionModeIfTagged(groupId, fragmentActionMode);
    }
  }

  private static void finishActionModeIfTagged(int groupId, ActionMode mode) {
    ActionModeTag tag = (ActionModeTag) mode.getTag();
    int oldGroupId = tag == null ? -1 : tag.groupId;
    if (groupId == oldGroupId) {
      mode.finish();
    }
  }

  @Override
  protected final MenuHost createMenuHost(OptionsItemListener listener) {
    // Every listener shares one lazily created dispatcher, which is what the superclass receives;
    // the set ignores a listener added twice.
    optionsListeners.add(listener);
    if (optionsItemDispatcher == null) {
      optionsItemDispatcher = new OptionsItemDispatcher();
    }
    return super.createMenuHost(optionsItemDispatcher);
  }

  private final transient Set<OptionsItemListener> optionsListeners = new HashSet<OptionsItemListener>();
  private transient OptionsItemDispatcher optionsItemDispatcher;

  private final class OptionsItemDispatcher implements OptionsItemListener {
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
      // During a toolbar action mode, items go to the latest wrapper, along with the activity's own
      // mode or else the mode found among the fragments. Otherwise listeners are asked in HashSet
      // order, which is unspecified, and the first true ends the search.
      if (shouldShowToolbar() && hasActionMode() && actionModeCallback != null) {
        return actionModeCallback.onActionItemClicked(actionMode != null ? actionMode : findFragmentActionMode(), item);
      }
      for (OptionsItemListener listener : optionsListeners) {
        if (listener.onOptionsItemSelected(item)) {
          return true;
        }
      }
      return false;
    }
  }
}
