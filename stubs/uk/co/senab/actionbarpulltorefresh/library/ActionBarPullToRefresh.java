/*
 * Replaces the set-up entry of the pull-to-refresh library (uk.co.senab.actionbarpulltorefresh),
 * which no registry serves. Only what the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Sets up a PullToRefreshLayout: from(activity).theseChildrenArePullable(...).listener(...).setup(layout).
 */
public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {

        private View[] pullableViews = new View[0];
        private OnRefreshListener listener;

        private SetupWizard() {
        }

        /**
         * The children a pull may start on (null entries are skipped).
         */
        public SetupWizard theseChildrenArePullable(View... views) {
            pullableViews = views;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(pullableViews, listener);
        }
    }
}
