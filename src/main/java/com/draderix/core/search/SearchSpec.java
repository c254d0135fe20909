/*
 * Builds a named unread search for one account item. A plain account is limited to its own UUID
 * and folders, while any other item is cast to AccountManager2 and passes its unread and flagged
 * switches on. The name comes from the chosen preset's string resource and the id is the item's
 * description.
 */
package com.draderix.core.search;

import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.K10Application;

public final class SearchSpec
{
	private final SearchCriteria criteria;
	private final String name;
	private final String id;

	public static SearchSpec fromSource(AccountItem accountItem, boolean defaultFolderOnly)
	{
		// Every spec starts as the unread preset; only a flagged-only manager switches it to
		// flagged and unread.
		SearchPreset preset = SearchPreset.UNREAD;

		SearchCriteriaBuilder builder = new SearchCriteriaBuilder();

		if (accountItem.isAccount())
		{
			Account2 account = (Account2)accountItem;

			builder.setAccountNames(new String[] { accountItem.getUuid() });
			String folderName = account.getDefaultFolderName();
			// Either only the default folder is searched, or everything except the folders the
			// account lists as excluded for it.
			if (defaultFolderOnly) {
				builder.setFolderName(folderName);
			} else
				builder.setExcludedFolderNames(account.getExcludedFolderNames(folderName));
		}
		else
		{
			// Any item that is not an account must be an AccountManager2, or this cast throws.
			AccountManager2 accountManager = (AccountManager2)accountItem;

			if (accountManager.isFlaggedOnly()) {
				preset = SearchPreset.FLAGGED_UNREAD;
			}
			builder.setUnreadOnly(accountManager.isUnreadOnly());
			builder.setFlaggedOnly(accountManager.isFlaggedOnly());
		}

		builder.setIncludeFlags(preset.includeFlags).setExcludeFlags(preset.excludeFlags);

		return new SearchSpec(builder.build(), K10Application.getResourceString(preset.nameResId), accountItem.getDescription());
	}

	private SearchSpec(SearchCriteria criteria, String name, String id)
	{
		this.criteria = criteria;
		this.name = name;
		this.id = id;
	}

	public final SearchCriteria getCriteria()
	{
		return this.criteria;
	}

	public final String getName() {
		return this.name;
	}

	public final String getId() {
		return this.id;
	}
}
