package com.onegravity.k10.coreui.regular;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.common.ui.menu.ToolbarController;
import com.common.ui.settings.ToolbarSettings;
import com.k10.contacts.ActivityHelper;
import com.k10.core.ui.OptionsItemListener;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;
import com.onegravity.k10.coreui.view.K10ToolbarImpl;
import com.onegravity.k10.coreui.view.MenuHost;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. setupActivity applies the app theme, sets the layout and prepares the
 * action bar (colours, up navigation) and the bottom toolbar (the split action bar, if the layout
 * has one). Fragments are added to containers and found by container id; dialogs and task progress
 * dialogs are shown by tag and report their result to onResult.
 */
public abstract class K10Activity extends AppCompatActivity implements OptionsItemListener, ResultListener {

    private static final int REQUEST_PERMISSIONS = 1;

    private static final String UPGRADE_DIALOG_TAG = K10Activity.class.getName() + "_UPGRADE";

    private transient MenuHost menuHost;

    /**
     * -1 while no layout is set.
     */
    private transient int layoutResId = -1;

    /**
     * Active while the bottom toolbar holds the options menu. An action mode disables it while the
     * mode owns the toolbar menu.
     */
    private final transient ToolbarController toolbarController = new ToolbarController() {
        private boolean enabled = true;

        @Override
        public boolean isActive() {
            return enabled && ToolbarSettings.isEnabled();
        }

        @Override
        public void enable() {
            enabled = true;
        }

        @Override
        public void disable() {
            enabled = false;
        }
    };

    /**
     * Replaces onCreate for the subclasses: applies the theme, calls the framework's onCreate, sets
     * the layout (-1 for none) and prepares action bar and toolbar.
     */
    protected void setupActivity(Bundle savedInstanceState, int layoutResID) {
        ActivityHelper.ensureInitialized();
        setTheme(K10Application.getAppTheme().getThemeResId());
        super.onCreate(savedInstanceState);

        setLayout(layoutResID);

        // a finishing activity shows nothing, its action bar is left as it is
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !isFinishing()) {
            actionBar.setBackgroundDrawable(new ColorDrawable(K10Application.getActionBarTopColor()));
            configureActionBar(actionBar);
        }

        menuHost = createMenuHost(this);
        menuHost.setBackgroundColor(K10Application.getActionBarBottomColor());
    }

    /**
     * Sets the content view; a layout that is already set, or -1, changes nothing.
     */
    protected final void setLayout(int layoutResID) {
        if (layoutResID != -1 && layoutResID != layoutResId) {
            setContentView(layoutResID);
            layoutResId = layoutResID;
        }
    }

    /**
     * By default the home button navigates up.
     */
    protected void configureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Installs the bottom toolbar for the given menu handler.
     */
    protected MenuHost createMenuHost(OptionsItemListener listener) {
        return K10ToolbarImpl.install(this, listener, toolbarController);
    }

    /**
     * The menu the options items go to: the bottom toolbar's while it is shown, else the given one.
     */
    public final Menu decorateMenu(Menu menu) {
        return menuHost == null ? menu : menuHost.wrapMenu(menu);
    }

    /**
     * Same as {@link #decorateMenu(Menu)} for a fragment's items, whose clicks on the toolbar go to
     * the fragment.
     */
    public final Menu decorateMenu(Menu menu, OptionsItemListener fragment) {
        return createMenuHost(fragment).wrapMenu(menu);
    }

    /**
     * True while the bottom toolbar is shown.
     */
    protected boolean shouldShowToolbar() {
        View toolbar = findViewById(R.id.split_actionbar);
        return toolbar != null && toolbar.getVisibility() == View.VISIBLE && ToolbarSettings.isEnabled();
    }

    /**
     * The controller of the given activity's toolbar.
     */
    protected final ToolbarController addLifecycleListener(K10Activity activity) {
        return activity.toolbarController;
    }

    protected final void hideToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    protected final void showToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return finishIfPossible();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called for the home (up) button. Finishes the activity.
     */
    protected boolean finishIfPossible() {
        finish();
        return true;
    }

    /**
     * Result of a dialog shown by this activity or one of its fragments. The dialog is removed; a
     * subclass that handles the result returns true.
     */
    @Override
    public boolean onResult(Fragment fragment, Object result, boolean cancelled) {
        removeFragment(fragment.getTag());
        return false;
    }

    /* *** fragments *** */

    public final void addFragment(int containerId, Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public final Fragment findFragment(int containerId) {
        return getFragmentManager().findFragmentById(containerId);
    }

    public final void removeFragment(String tag) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = tag == null ? null : fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the dialog unless one with this tag is showing already.
     */
    public final void showDialog(String tag, DialogFragment dialog) {
        FragmentManager fm = getFragmentManager();
        if (fm.findFragmentByTag(tag) == null) {
            fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Runs the task with a progress dialog; the result comes to onResult.
     */
    public final void showOptionsDialog(String tag, TaskProgressDialog.Task task) {
        showDialog(tag, new TaskProgressDialog().setTask(task));
    }

    /**
     * This is the free version: features of the full version show where to get it.
     */
    public final void showUpgradeDialog() {
        ActivityHelper.showMessageDialog(this, UPGRADE_DIALOG_TAG, R.string.upgrade_title, R.string.upgrade_message);
    }

    /* *** other screens *** */

    /**
     * Starts the activity for a result of this activity (not of a fragment).
     */
    public final void startActivityForResultInternal(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Composes a new message from the account, or from the default account if none is given.
     */
    protected final void composeMessage(Account2 account) {
        Account2 from = account == null ? Preferences.getInstance().getDefaultAccount() : account;
        if (from != null) {
            startActivity(MessageComposeActivity.createComposeIntent(this, from));
        }
    }

    /**
     * Asks for those of the permissions that are not granted yet.
     *
     * @return true if some had to be asked for (the answer comes to onRequestPermissionsResult)
     */
    protected final boolean requestPermissionsIfNeeded(String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
        }
        return !missing.isEmpty();
    }
}
