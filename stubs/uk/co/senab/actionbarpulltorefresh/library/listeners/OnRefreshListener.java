/*
 * Replaces the refresh listener of the pull-to-refresh library (uk.co.senab.actionbarpulltorefresh),
 * which no registry serves. Only what the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

/**
 * Told when the user pulled a list down far enough to refresh it.
 */
public interface OnRefreshListener {

    void onRefresh();
}
