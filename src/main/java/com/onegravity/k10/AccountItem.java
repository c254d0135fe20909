package com.onegravity.k10;

import com.draderix.core.search.SearchCriteriaBuilder;

/**
 * An entry of the account lists: either a real mail account (Account2) or a search account that
 * spans all accounts (AccountManager2).
 */
public interface AccountItem {

    /**
     * The unique id: the account uuid, or the fixed id of a search account.
     */
    String getUuid();

    String getName();

    String getDescription();

    /**
     * True for a real mail account (an Account2).
     */
    boolean isAccount();

    /**
     * True for a search account (an AccountManager2).
     */
    boolean isSearchAccount();

    /**
     * A search builder already restricted to what this item covers.
     */
    SearchCriteriaBuilder newSearchBuilder();
}
