/*
 * Provides an activity's bottom action menu. install looks up the split_actionbar view, registers
 * the menu listener and controller, and applies visibility, returning a no-op MenuHost when the
 * view is absent. Whether the bar shows depends on the controller's active state, or on
 * ToolbarSettings when no controller is set; that check gates the show, hide, wrap and overflow
 * methods. Item clicks go to the registered listeners until one handles them. refreshMenu and
 * resetMenu switch between two background colors cached when the bar is shown.
 */
package com.onegravity.k10.coreui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.ActionMenuView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.k10.core.ui.OptionsItemListener;
import com.common.ui.menu.ToolbarController;
import com.common.ui.settings.ToolbarSettings;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.util.HashSet;
import java.util.Set;

public final class K10ToolbarImpl extends ActionMenuView implements MenuHost {

    /**
     * Shared by every activity whose layout has no split_actionbar; it passes menus through
     * unchanged and ignores all other calls.
     */
    private static final MenuHost EMPTY_TOOLBAR = new MenuHost() {
        @Override
        public void resetMenu() {
        }

        @Override
        public void refreshMenu() {
        }

        @Override
        public void showMenu() {
        }

        @Override
        public void hideMenu() {
        }

        @Override
        public Menu wrapMenu(final Menu menu) {
            return menu;
        }

        @Override
        public void setBackgroundColor(int rgbColor) {
        }
    };

    public static MenuHost install(Activity activity, OptionsItemListener menuHandler, ToolbarController mode) {
        K10ToolbarImpl toolbar = (K10ToolbarImpl) activity.findViewById(R.id.split_actionbar);
        MenuHost result = (toolbar != null) ? toolbar : EMPTY_TOOLBAR;
        if (toolbar != null) {
            // Listeners are kept in a set, so installing the same listener twice registers it
            // once; each install replaces the controller.
            toolbar.optionsListeners.add(menuHandler);
            toolbar.controller = mode;
            toolbar.updateVisibility();
        }
        return result;
    }

    public static boolean openOverflowMenu(Activity activity) {
        boolean result = false;
        K10ToolbarImpl toolbar = (K10ToolbarImpl) activity.findViewById(R.id.split_actionbar);
        // Returns true only when the bar exists and is currently shown; otherwise no overflow menu
        // is opened.
        if (toolbar != null && toolbar.shouldShow()) {
            result = true;
            toolbar.showOverflowMenu();
        }
        return result;
    }

    public K10ToolbarImpl(final Context context) {
        super(context);
    }

    public K10ToolbarImpl(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        // Visibility is recomputed before the superclass handles the change, and any exception the
        // superclass throws is swallowed.
        updateVisibility();
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            // ignored
        }
    }

    private void updateVisibility() {
        if (shouldShow()) {
            setVisibility(VISIBLE);
            showMenu();
            //cache color values
            normalColor = K10Application.getActionBarBottomColor();
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.k10_actionBarActionModeColor, outValue, true);
            actionModeColor = outValue.data;
        } else {
            // GONE is set here directly because hideMenu only acts while the bar should show.
            setVisibility(GONE);
            hideMenu();
        }
    }

    @Override
    public final void showMenu() {
        if (shouldShow()) {
            setOnMenuItemClickListener(menuItemClickListener);
            setVisibility(VISIBLE);
        }
    }

    @Override
    public final void hideMenu() {
        if (shouldShow()) {
            setOnMenuItemClickListener(null);
            setVisibility(GONE);
        }
    }

    private int normalColor;
    private int actionModeColor;

    @Override
    public final void refreshMenu() {
        setBackgroundColor(actionModeColor);
    }

    @Override
    public final void resetMenu() {
        setBackgroundColor(normalColor);
    }

    @Override
    public final Menu wrapMenu(final Menu menu) {
        // While the bar is shown, callers get the toolbar's own menu so their items land in it;
        // otherwise their menu is returned unchanged.
        return (shouldShow()) ? getMenu() : menu;
    }

    private final Set<OptionsItemListener> optionsListeners = new HashSet<OptionsItemListener>();

    private ToolbarController controller;

    private boolean shouldShow() {
        return controller == null ? ToolbarSettings.isEnabled() : controller.isActive();
    }

    private final OnMenuItemClickListener menuItemClickListener = new OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // HashSet order is unspecified, so with several listeners which one sees an item first
            // is not fixed; if none returns true the click is reported as unhandled.
            for (OptionsItemListener listener : optionsListeners) {
                if (listener.onOptionsItemSelected(item)) {
                    return true;
                }
            }
            return false;
        }
    };
}
