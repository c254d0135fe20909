package com.draderix.core.search;

import com.k10.mail.message.Flag;
import com.k10.mail.message.Message;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;

import java.io.Serializable;

/**
 * What a message search looks for: the search text (the title), the columns the text is matched
 * in, the flags a message must have or lack, and the accounts, folders and messages searched.
 * Null for a list means no restriction. Built by SearchCriteriaBuilder.
 */
public interface SearchCriteria extends Serializable {

	String getTitle();

	SortColumn[] getColumns();

	Flag[] getIncludeFlags();

	Flag[] getExcludeFlags();

	String[] getAccountNames();

	String[] getFolderNames();

	String[] getExcludedFolderNames();

	Message[] getMessageRefs();

	/**
	 * The account when exactly one account is searched, else null.
	 */
	Account2 getAccount();

	/**
	 * The folder when exactly one folder of one account is searched, else null.
	 */
	String getFolderName();

	boolean isUnreadOnly();

	boolean isFlaggedOnly();

	/**
	 * The account item the search was made for (an account, or a search account such as the
	 * unified inbox), or null.
	 */
	AccountItem getSearchAccount();

	/**
	 * True if the search runs on the device only, never on the server.
	 */
	boolean isLocalOnly();

	/**
	 * True if the search runs on the server only.
	 */
	boolean isRemoteOnly();
}
