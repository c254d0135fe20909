/*
 * Turns a SearchCriteria into one content-provider query per matching account. buildSearchEntries
 * first asks collectAccounts which accounts take part and which local folders and referenced
 * messages restrict each of them. It then uses collectColumns to pick the text columns,
 * buildWhereClause to write the SQL selection with its arguments, and the sort type to write the
 * order text. Accounts come from Preferences and folders from each account's local store; nothing
 * is kept between calls.
 */
package com.draderix.core.search;

import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.mail.core.store.AccountPollingHelper;
import com.k10.mail.message.Flag;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Folder;
import com.k10.mail.message.Message;
import com.mail.core.local.LocalFolder;
import com.k10.contacts.Logger;
import com.mail.core.search.SearchQuery;
import com.mail.core.util.SortType;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.provider.K10ContentProvider;
import com.onegravity.k10.preferences.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public final class SearchQueryFactory
{
	public static List<SearchQuery> buildSearchEntries(SearchCriteria criteria, String[] projection, SortType sortOrder, boolean ascending, boolean threaded, long threadId)
	{
		List<AccountSearch> accountSearches;
		try
		{
			// If the database cannot be opened, the account list is empty and the method returns
			// no queries rather than throwing.
			accountSearches = collectAccounts(criteria);
		}
		catch (SQLiteException e) {
			Logger.error("K-@", "Database could not be opened", e);

			accountSearches = new Vector<AccountSearch>();
		}

		String[] columns = collectColumns(criteria);
		List<SearchQuery> queries = new Vector<SearchQuery>();

		for (AccountSearch accountSearch : accountSearches)
		{
			// Title, columns and flags are the same for every account; only the folder and message
			// restrictions differ per account.
			SearchQuery.Selection selection = buildWhereClause(columns, criteria.getTitle(),
					accountSearch.includedFolders, accountSearch.excludedFolders, accountSearch.messageRefs,
					criteria.getIncludeFlags(), criteria.getExcludeFlags());

			String sortColumn;
			// Example: SORT_SUBJECT ascending gives "subject COLLATE NOCASE ASC, date DESC, id
			// DESC", and SORT_DATE descending gives "date DESC, id DESC". The flagged and
			// attachment orders sort on a boolean, so ascending puts flagged messages or those
			// with attachments first because their expression is 0.
			switch (sortOrder){
			case SORT_DATE:
				sortColumn = "date";
				break;
			case SORT_ARRIVAL:
				sortColumn = "internal_date";
				break;
			case SORT_SUBJECT:
				sortColumn = "subject COLLATE NOCASE";
				break;
			case SORT_SENDER:
				sortColumn = "sender_list COLLATE NOCASE";
				break;
			case SORT_UNREAD:
				sortColumn = "read";
				break;
			case SORT_FLAGGED:
				sortColumn = "(flagged != 1)";
				break;
			case SORT_ATTACHMENT:
				sortColumn = "(attachment_count < 1)";
				break;
			default:
				sortColumn = "date";
			}

			// orders other than by date fall back to the date as secondary order
			String sortClause = sortColumn + (ascending ? " ASC" : " DESC") + ", "
					+ ((sortOrder != SortType.SORT_DATE) && (sortOrder != SortType.SORT_ARRIVAL) ? "date DESC, " : "")
					+ "id DESC";

			// threaded takes precedence over threadId; a negative threadId with threaded false
			// selects the plain message list.
			String path;
			if (threaded)
				path = "/messages/threaded";
			else if (threadId >= 0L)
				path = "/thread/" + threadId;
			else {
				path = "/messages";
			}

			// Example: an account with UUID u and threadId 7 yields the content URI followed by
			// "account/u/thread/7".
			Uri uri = Uri.withAppendedPath(K10ContentProvider.getContentUri(), "account/" + accountSearch.accountUuid + path);

			queries.add(new SearchQuery(uri, projection, selection.selection, selection.selectionArgs, sortClause));
		}

		return queries;
	}

	private static List<AccountSearch> collectAccounts(SearchCriteria criteria)
	{
		Vector<AccountSearch> accountSearches = new Vector<AccountSearch>();

		String[] accountNames = criteria.getAccountNames();
		String[] folderNames = criteria.getFolderNames();
		String[] excludedFolderNames = criteria.getExcludedFolderNames();
		Message[] messageRefs = criteria.getMessageRefs();
		boolean unreadOnly = criteria.isUnreadOnly();
		boolean flaggedOnly = criteria.isFlaggedOnly();
		boolean defaultFolderOnly = K10Application.searchDefaultFolderOnly();

		// Requested names are compared with account UUIDs; a null or empty list means every
		// account is searched.
		Set<String> accountNameSet = new HashSet<String>();
		if (accountNames != null) {
			accountNameSet.addAll(Arrays.asList(accountNames));
		}
		int accountCount = accountNameSet.size();

		for (Account2 account : Preferences.getInstance().getAccounts())
		{
			String accountUuid = account.getUuid();

			boolean selected = accountNameSet.contains(accountUuid);
			if ((accountCount != 0) && (!selected))
				continue;

			List<Message> accountMessages;
			// With message references, an account takes part only if at least one referenced
			// message lives in one of its folders.
			if (messageRefs != null)
			{
				accountMessages = new LinkedList<Message>();

				for (Message message : messageRefs) {
					if (message.getFolder().getAccount().getUuid().equals(accountUuid)) {
						accountMessages.add(message);
					}
				}
				if (accountMessages.isEmpty()) {
					continue;
				}
			}
			else {
				accountMessages = null;
			}

			// restricts the search to the folders the account displays
			boolean displayableOnly = false;
			// An explicitly selected account is limited to displayable folders. Otherwise, with no
			// unread, flagged or folder filter, the account's searchable setting decides: NONE
			// drops the account, DISPLAYABLE limits it, and any other value leaves all folders.
			if ((accountCount > 0) && (selected)) {
				displayableOnly = true;
			}
			else if ((!unreadOnly) && (!flaggedOnly) && (folderNames == null))
			{
				Account2.FolderType folderType = account.getSearchableFolders();
				switch (folderType) {
				case NONE:
					continue;
				case DISPLAYABLE:
					displayableOnly = true;
					break;
				default:
					break;
				}
			}

			List<LocalFolder> includedFolders;
			List<LocalFolder> excludedFolders;
			// Folders are loaded from the local store only when some folder rule applies;
			// otherwise both lists stay null, which means no folder condition.
			if ((unreadOnly) || (flaggedOnly) || (displayableOnly) || (folderNames != null) || (excludedFolderNames != null)) {
				try
				{
					List<LocalFolder> matchingFolders = new LinkedList<LocalFolder>();
					List<LocalFolder> skippedFolders = new LinkedList<LocalFolder>();

					List<LocalFolder> folders = AccountPollingHelper.getLocalStore(account).getFolders(false);

					Set<String> includedNames = null;
					// Explicit folder names win; with only the flagged switch, the default-folder
					// setting decides whether just the default folder is included.
					if (folderNames != null)
					{
						includedNames = new HashSet<String>();
						includedNames.addAll(Arrays.asList(folderNames));
					} else if ((flaggedOnly) && (defaultFolderOnly))
					{
						includedNames = new HashSet<String>();
						includedNames.add(account.getDefaultFolderName());
					}

					Set<String> excludedNames = null;
					// Explicit exclusions win; a flagged search over more than the default folder
					// excludes whatever the account names as excluded for its default folder.
					if (excludedFolderNames != null)
					{
						excludedNames = new HashSet<String>();
						excludedNames.addAll(Arrays.asList(excludedFolderNames));
					} else if ((flaggedOnly) && (!defaultFolderOnly))
					{
						String[] otherFolderNames = account.getExcludedFolderNames(account.getDefaultFolderName());
						excludedNames = new HashSet<String>(Arrays.asList(otherFolderNames));
					}

					for (LocalFolder folder : folders) {
						String folderName = folder.getDisplayName();
						// Inclusion is decided by the first rule that applies: the folder's own
						// unread-search setting, then the name set, then the display mode, else
						// every folder.
						boolean included;
						if (unreadOnly)
							included = folder.isIncludedInUnreadSearch();
						else if (includedNames != null)
							included = includedNames.contains(folderName);
						else if (displayableOnly)
						{
							Account2.FolderMode folderMode = account.getFolderDisplayMode();
							Folder.FolderClass folderClass = folder.getDisplayClass();

							// Example: in FIRST_CLASS mode only first-class folders pass;
							// FIRST_AND_SECOND_CLASS admits first or second class;
							// NOT_SECOND_CLASS admits all but second class; NONE admits nothing;
							// any other mode passes every folder.
							included = (folderMode != Account2.FolderMode.NONE)
									&& ((folderMode != Account2.FolderMode.FIRST_CLASS) || (folderClass == Folder.FolderClass.FIRST_CLASS))
									&& ((folderMode != Account2.FolderMode.FIRST_AND_SECOND_CLASS) || (folderClass == Folder.FolderClass.FIRST_CLASS) || (folderClass == Folder.FolderClass.SECOND_CLASS))
									&& ((folderMode != Account2.FolderMode.NOT_SECOND_CLASS) || (folderClass != Folder.FolderClass.SECOND_CLASS));
						}
						else
						{
							included = true;
						}
						boolean excluded = (excludedNames != null) && (excludedNames.contains(folderName));

						// A folder neither included nor excluded is simply dropped; only excluded
						// folders are kept, for a NOT IN condition.
						if ((!included) || (excluded)) {
							if (excluded) {
								skippedFolders.add(folder);
							}
						}
						else matchingFolders.add(folder);
					}

					// An account with no matching and no excluded folder produces no query at all.
					if ((matchingFolders.size() <= 0) && (skippedFolders.size() <= 0)) {
						continue;
					}

					// The matching list becomes an IN condition only when an inclusion rule was in
					// force; otherwise every folder counts as allowed.
					if ((unreadOnly) || (flaggedOnly) || (displayableOnly) || (folderNames != null))
						includedFolders = matchingFolders;
					else {
						includedFolders = null;
					}
					// The excluded list is used only for a flagged search or explicit exclusions.
					if ((flaggedOnly) || (excludedFolderNames != null))
						excludedFolders = skippedFolders;
					else
						excludedFolders = null;
				}
				catch (LocalStoreException e) {
					// A store failure widens the search to all folders of the account instead of
					// dropping it.
					Logger.error("K-@", "Unable to restrict search folders in Account " + account.getDescription() + ", searching all", e);
					includedFolders = null;
					excludedFolders = null;
				}
			}
			else
			{
				includedFolders = null;
				excludedFolders = null;
			}

			// Null lists in the record mean no restriction of that kind.
			accountSearches.add(new AccountSearch(accountUuid, includedFolders, excludedFolders, accountMessages));
		}

		return accountSearches;
	}

	private static SearchQuery.Selection buildWhereClause(String[] columns, String searchText, List<LocalFolder> includedFolders, List<LocalFolder> excludedFolders, List<Message> messages, Flag[] includeFlags, Flag[] excludeFlags)
	{
		List<String> selectionArgs = new LinkedList<String>();

		StringBuilder selection = new StringBuilder();
		// Every query starts from non-deleted rows; each later part is appended with AND.
		selection.append("deleted=0");

		if ((searchText != null) && (searchText.length() > 0))
		{
			// Example: text "foo" over columns subject and sender_list adds "(subject LIKE ? OR
			// sender_list LIKE ?)" with "%foo%" as the argument for both.
			String pattern = "%" + searchText + "%";

			selection.append(" AND (");
			boolean appended = false;
			for (String column : columns) {
				if (appended) {
					selection.append(" OR ");
				}
				selection.append(column).append(" LIKE ? ");
				selectionArgs.add(pattern);
				appended = true;
			}
			selection.append(" )");
		}

		boolean appended;
		// An empty list adds no clause, so it does not restrict the folders.
		if ((includedFolders != null) && (!includedFolders.isEmpty())) {
			selection.append(" AND folder_id IN (");

			appended = false;
			for (LocalFolder folder : includedFolders) {
				if (appended) {
					selection.append(",");
				}
				selection.append("?");
				selectionArgs.add(Long.toString(folder.getId()));
				appended = true;
			}
			selection.append(" )");
		}

		if ((excludedFolders != null) && (!excludedFolders.isEmpty())) {
			selection.append(" AND folder_id NOT IN (");
			appended = false;
			for (LocalFolder folder : excludedFolders) {
				if (appended) {
					selection.append(",");
				}
				selection.append("?");
				selectionArgs.add(Long.toString(folder.getId()));
				appended = true;
			}
			selection.append(" )");
		}

		// Each referenced message is matched by its uid together with its folder id, because a uid
		// alone can repeat across folders; the folder is cast to LocalFolder.
		if ((messages != null) && (messages.size() > 0)) {
			selection.append(" AND ( ");
			appended = false;
			for (Message message : messages) {
				if (appended) {
					selection.append(" OR ");
				}
				selection.append(" ( uid = ? AND folder_id = ? ) ");
				selectionArgs.add(message.getUid());
				selectionArgs.add(Long.toString(((LocalFolder) message.getFolder()).getId()));
				appended = true;
			}
			selection.append(" )");
		}

		// flags without an own column are matched in the flags text
		if ((excludeFlags != null) && (excludeFlags.length > 0)) {
			// All exclude flags must hold (AND), while include flags below are alternatives (OR);
			// a labelled flag tests its own column for 0 or 1.
			selection.append(" AND (");
			appended = false;
			for (Flag flag : excludeFlags) {
				if (appended) {
					selection.append(" AND ");
				}
				String column = flag.getLabel();
				if (column == null) {
					selection.append(" flags NOT LIKE ?");
					selectionArgs.add("%" + flag.toString() + "%");
				} else {
					selection.append(" " + column + "=0");
				}
				appended = true;
			}
			selection.append(" )");
		}
		if ((includeFlags != null) && (includeFlags.length > 0)) {
			selection.append(" AND (");
			appended = false;
			for (Flag flag : includeFlags) {
				if (appended) {
					selection.append(" OR ");
				}
				String column = flag.getLabel();
				if (column == null) {
					selection.append(" flags LIKE ?");
					selectionArgs.add("%" + flag.toString() + "%");
				} else {
					selection.append(" " + column + "=1");
				}
				appended = true;
			}
			selection.append(" )");
		}

		// Arguments were added in the same order as their placeholders were written, which the
		// positional binding of the query relies on.
		return new SearchQuery.Selection(selection.toString(), (String[])selectionArgs.toArray(new String[selectionArgs.size()]));
	}

	private static String[] collectColumns(SearchCriteria criteria)
	{
		ArrayList<String> columnNames = new ArrayList<String>();

		SortColumn[] sortColumns = criteria.getColumns();
		// No columns in the criteria means the text search runs over SortColumn.DEFAULTS.
		if (sortColumns == null) {
			sortColumns = SortColumn.DEFAULTS;
		}

		for (SortColumn sortColumn : sortColumns) {
			columnNames.add(sortColumn.getColumnName());
		}

		return (String[])columnNames.toArray(new String[columnNames.size()]);
	}

	/**
	 * Per-account result of collectAccounts, read only by buildSearchEntries.
	 */
	private static final class AccountSearch {
		private List<Message> messageRefs;

		AccountSearch(String accountUuid, List<LocalFolder> includedFolders, List<LocalFolder> excludedFolders, List<Message> messageRefs)
		{
			this.accountUuid = accountUuid;
			this.includedFolders = includedFolders;
			this.excludedFolders = excludedFolders;
			this.messageRefs = messageRefs;
		}

		private String accountUuid;
		private List<LocalFolder> includedFolders;
		private List<LocalFolder> excludedFolders;
	}
}
