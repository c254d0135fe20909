/*
 * Collects search settings through chained setters into one private Criteria object that
 * implements SearchCriteria, and hands that same object out from build(). Each setter writes
 * straight into the shared instance, so a call made after build() still changes a criteria already
 * returned. The add methods merge into the current flag arrays, while the set methods replace
 * them. Criteria derives a single account or folder only when exactly one name was given.
 */
package com.draderix.core.search;

import com.k10.mail.message.Flag;
import com.k10.mail.message.Message;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.preferences.Preferences;

import java.util.Arrays;
import java.util.HashSet;

public final class SearchCriteriaBuilder
{
	/**
	 * The one criteria object every setter mutates and build() returns; the builder never copies
	 * it.
	 */
	private Criteria metaSearch = new Criteria();

	public final SearchCriteriaBuilder setTitle(String title)
	{
		this.metaSearch.title = title;
		return this;
	}

	public final SearchCriteriaBuilder setColumns(SortColumn[] columns)
	{
		this.metaSearch.columns = columns;
		return this;
	}

	public final SearchCriteriaBuilder setAccountNames(String[] accountNames)
	{
		this.metaSearch.accountNames = accountNames;
		return this;
	}

	/**
	 * Replaces any list set earlier, so setAccountNames followed by setAccountName leaves just
	 * this one name.
	 */
	public final SearchCriteriaBuilder setAccountName(String accountName)
	{
		this.metaSearch.accountNames = new String[] { accountName };
		return this;
	}

	public final SearchCriteriaBuilder setIncludeFlags(Flag[] flags)
	{
		this.metaSearch.includeFlags = flags;
		return this;
	}

	/**
	 * Merges through a HashSet, so a flag given twice is kept once and the resulting array order
	 * is not the order of the calls; a null argument leaves the current flags untouched, and a
	 * null current array is treated as empty.
	 */
	public final SearchCriteriaBuilder addIncludeFlags(Flag[] flags)
	{
		if (flags != null)
		{
			HashSet flagSet = new HashSet();
			if (this.metaSearch.includeFlags != null) {
				flagSet.addAll(Arrays.asList(this.metaSearch.includeFlags));
			}
			for (Flag flag : flags) {
				flagSet.add(flag);
			}
			this.metaSearch.includeFlags = ((Flag[])flagSet.toArray(new Flag[flagSet.size()]));
		}
		return this;
	}

	public final SearchCriteriaBuilder setExcludeFlags(Flag[] flags)
	{
		this.metaSearch.excludeFlags = flags;
		return this;
	}

	/**
	 * Same merge as addIncludeFlags, applied to the exclude flags.
	 */
	public final SearchCriteriaBuilder addExcludeFlags(Flag[] flags)
	{
		if (flags != null)
		{
			HashSet flagSet = new HashSet();
			if (this.metaSearch.excludeFlags != null) {
				flagSet.addAll(Arrays.asList(this.metaSearch.excludeFlags));
			}
			for (Flag flag : flags) {
				flagSet.add(flag);
			}
			this.metaSearch.excludeFlags = ((Flag[])flagSet.toArray(new Flag[flagSet.size()]));
		}
		return this;
	}

	public final SearchCriteriaBuilder setFolderNames(String[] folderNames)
	{
		this.metaSearch.folderNames = folderNames;
		return this;
	}

	public final SearchCriteriaBuilder setExcludedFolderNames(String[] excludedFolderNames)
	{
		this.metaSearch.excludedFolderNames = excludedFolderNames;
		return this;
	}

	/**
	 * Like setAccountName, this overwrites any folder list given by setFolderNames.
	 */
	public final SearchCriteriaBuilder setFolderName(String folderName)
	{
		this.metaSearch.folderNames = new String[] { folderName };
		return this;
	}

	public final SearchCriteriaBuilder setUnreadOnly(boolean unreadOnly)
	{
		this.metaSearch.unreadOnly = unreadOnly;
		return this;
	}

	public final SearchCriteriaBuilder setFlaggedOnly(boolean flaggedOnly)
	{
		this.metaSearch.flaggedOnly = flaggedOnly;
		return this;
	}

	/**
	 * The account item (an account or a search account) the search is made for.
	 */
	public final SearchCriteriaBuilder setSearchAccount(AccountItem searchAccount)
	{
		this.metaSearch.searchAccount = searchAccount;
		return this;
	}

	/**
	 * Returns the live instance rather than a snapshot, so reusing the builder for a second search
	 * would change the first one too.
	 */
	public final SearchCriteria build()
	{
		return this.metaSearch;
	}

	/**
	 * Plain holder whose getters return the stored arrays as they are, without copying them.
	 */
	private static final class Criteria
			implements SearchCriteria
	{
		private static final long serialVersionUID = -5587037297616876270L;
		private String title;
		private String[] accountNames;
		private String[] folderNames;
		private String[] excludedFolderNames;
		private SortColumn[] columns;
		private Flag[] includeFlags;
		private Flag[] excludeFlags;
		private Message[] messageRefs;
		private boolean unreadOnly;
		private boolean flaggedOnly;
		private AccountItem searchAccount;

		@Override
		public final String getTitle()
		{
			return this.title;
		}

		@Override
		public final SortColumn[] getColumns()
		{
			return this.columns;
		}

		@Override
		public final Flag[] getIncludeFlags()
		{
			return this.includeFlags;
		}

		@Override
		public final Flag[] getExcludeFlags()
		{
			return this.excludeFlags;
		}

		@Override
		public final String[] getAccountNames()
		{
			return this.accountNames;
		}

		@Override
		public final String[] getFolderNames()
		{
			return this.folderNames;
		}

		@Override
		public final String[] getExcludedFolderNames()
		{
			return this.excludedFolderNames;
		}

		@Override
		public final Message[] getMessageRefs()
		{
			return this.messageRefs;
		}

		@Override
		public final Account2 getAccount()
		{
			// Example: names {"a"} look up account "a" through Preferences, while {"a","b"}, an
			// empty array or null give null.
			return (this.accountNames != null) && (this.accountNames.length == 1) ? Preferences.getAccount(this.accountNames[0]) : null;
		}

		@Override
		public final String getFolderName()
		{
			String folderName = null;
			Account2 account = getAccount();
			// The folder is reported only alongside a resolved single account; one folder name
			// with two accounts still yields null.
			if ((account != null) && (this.folderNames != null) && (this.folderNames.length == 1)) {
				folderName = this.folderNames[0];
			}
			return folderName;
		}

		@Override
		public final boolean isUnreadOnly()
		{
			return this.unreadOnly;
		}

		@Override
		public final boolean isFlaggedOnly()
		{
			return this.flaggedOnly;
		}
	
		@Override
		public final AccountItem getSearchAccount()
		{
			return this.searchAccount;
		}

		/**
		 * A text search runs on the device: the messages stored there are searched.
		 */
		@Override
		public final boolean isLocalOnly()
		{
			// A null or empty title makes the search count as not local.
			return (this.title != null) && (this.title.length() > 0);
		}

		/**
		 * Searching on the server is not offered here.
		 */
		@Override
		public final boolean isRemoteOnly()
		{
			return false;
		}
	}
}
