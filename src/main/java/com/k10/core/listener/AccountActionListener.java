package com.k10.core.listener;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Host of the account and folder lists: refreshes them when the list is pulled down
 * (onRefresh) and when the folder list asks for it.
 */
public interface AccountActionListener extends OnRefreshListener {

    void onRefreshFolderList();
}
