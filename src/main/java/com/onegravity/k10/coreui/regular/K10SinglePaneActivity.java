/*
 * Single-pane form of K10PaneActivity that hosts one fragment in the R.id.fragment container.
 * setupActivity sets the layout, reuses the fragment already in the container or creates one
 * through createFirstFragment, and attaches the getHostActivity reference to it; onDestroy calls
 * onHide on it. Pane 1 is that container, so with hasResult true the base class applies titles
 * only for events carrying its id.
 */
package com.onegravity.k10.coreui.regular;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.free.R;

public abstract class K10SinglePaneActivity extends K10PaneActivity {

  @Override
  public void onNewIntent(Intent intent) {
    // Always throws, like onCreate; this activity is set up only through setupActivity.
    throw new IllegalArgumentException("onNewIntent() must be called with a layoutResId parameter!");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    throw new IllegalArgumentException("onCreate() must be called with a layoutResId parameter!");
  }

  @Override
  protected final void setupActivity(Bundle savedInstanceState, int layoutResID) {
    super.setupActivity(savedInstanceState, layoutResID);

    setLayout(layoutResID);

    // create and add the fragment if it doesn't exist yet
    Fragment fragment = findFragment(R.id.fragment);
    // Looking the fragment up first keeps one the fragment manager restored after recreation
    // instead of adding a second.
    if (fragment == null) {
      fragment = createFirstFragment();
      addFragment(R.id.fragment, fragment);
    }

    // attach the message reference to the fragment
    ReadOnlyMessageReference messageReference = getHostActivity();
    // Only BaseFragment and BaseListFragment take the reference; any other fragment type is left
    // unattached.
    if (fragment instanceof BaseFragment) {
      ((BaseFragment) fragment).attachActivity(messageReference);
    }
    else if (fragment instanceof BaseListFragment) {
      ((BaseListFragment) fragment).attachActivity(messageReference);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Fragment fragment = findFragment(R.id.fragment);
    if (fragment instanceof BaseFragment) {
      ((BaseFragment) fragment).onHide();
    }
    else if (fragment instanceof BaseListFragment) {
      ((BaseListFragment) fragment).onHide();
    }
  }

  @Override
  protected abstract Account2 getAccount(boolean fromFolderPane, boolean includeSpecial);

  protected abstract Fragment createFirstFragment();

  @Override
  public final boolean isPrimary() {
    return true;
  }

  @Override
  public final boolean isSecondary() {
    return false;
  }

  @Override
  public final boolean hasResult() {
    return true;
  }

  @Override
  public final boolean hasExtraResult() {
    return false;
  }

  @Override
  protected final int[] getFragmentIds() {
    // A single entry, so matches and updateTitle resolve pane 1 to this container and any higher
    // pane to none.
    int[] fragmentIds = { R.id.fragment };
    return fragmentIds;
  }

  @Override
  protected final Fragment[] getFragments() {
    return new Fragment[] { findFragment(R.id.fragment) };
  }

}
