/*
 * Holds the data that a folder list row shows for one mail folder and maps special folder names to
 * localized labels. populate reads the folder's names, times and local size, then builds
 * displayName by checking the name against the account's inbox, outbox, drafts, trash, sent,
 * archive and spam names. The static displayName and localizeName apply the same mapping for
 * callers that have no item. Equality, hashing and ordering go by name alone, so two items for
 * folders with equal names count as the same.
 */
package com.onegravity.k10.activity.folder;

import android.content.Context;

import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.io.Closeable;
import java.io.Serializable;

public final class FolderItem implements Serializable, Comparable
{
	private static final long serialVersionUID = -586833445857853718L;

	/**
	 * Not serialized, so a deserialized item has a null folder while its copied fields stay set.
	 */
	public transient Folder folder;
	public java.lang.String name, shortName;
	public java.lang.String displayName;
	public long size, lastUpdate;
	public boolean active, loading;
	public int depth;
	public boolean checked;

	/**
	 * depth is set before populating so the item is complete when it is returned; the two-argument
	 * constructor leaves depth at 0.
	 */
	public final FolderItem populateAtDepth(Folder folder, Account2 account, int depth)
	{
		this.depth = depth;
		return populate(folder, account);
	}

	@SuppressWarnings("resource")
	private FolderItem populate(Folder folder, Account2 account)
	{
		Context app = K10Application.getAppContext();
		size = fetchSize(folder, account);
		this.folder = folder;
		name = folder.getDisplayName();
		lastUpdate = Math.max(folder.getLastUpdateTime(), folder.getNextUid());
		shortName = folder.getRemoteName();
		if (shortName != null && shortName.length() > 27) shortName = shortName.substring(0, 27);

		// The inbox match ignores case, while the other roles need an exact match. When a name
		// matches several roles, the later check wins, because each one overwrites displayName.
		if (name.equalsIgnoreCase(account.getInboxFolderName())) displayName = app
				.getString(R.string.special_mailbox_name_inbox);
		else displayName = folder.getDisplayName();
		if (name.equals(Account2.getOutboxFolderName()))
		{
			displayName = app.getString(R.string.special_mailbox_name_outbox);
		}
		if (name.equals(account.getDraftsFolderName()))
		{
			String locName = app
					.getString(R.string.special_mailbox_name_drafts);
			// A folder already named like the localized label, ignoring case, keeps its name;
			// otherwise the format resource is applied to the raw name. The same rule holds for
			// trash, sent, archive and spam below.
			if (!displayName.equalsIgnoreCase(locName))
			{
				displayName = String.format(
						app.getString(R.string.special_mailbox_name_drafts_fmt),
						name);
			}
		}
		if (name.equals(account.getTrashFolderName()))
		{
			String locName = app
					.getString(R.string.special_mailbox_name_trash);
			if (!displayName.equalsIgnoreCase(locName))
			{
				displayName = String.format(
						app.getString(R.string.special_mailbox_name_trash_fmt),
						name);
			}
		}
		if (name.equals(account.getSentFolderName()))
		{
			String locName = app
					.getString(R.string.special_mailbox_name_sent);
			if (!displayName.equalsIgnoreCase(locName))
			{
				displayName = String.format(
						app.getString(R.string.special_mailbox_name_sent_fmt),
						name);
			}
		}
		if (name.equals(account.getArchiveFolderName()))
		{
			String locName = app
					.getString(R.string.special_mailbox_name_archive);
			if (!displayName.equalsIgnoreCase(locName))
			{
				displayName = String.format(
						app.getString(R.string.special_mailbox_name_archive_fmt),
						name);
			}
		}
		if (name.equals(account.getSpamFolderName()))
		{
			String locName = app
					.getString(R.string.special_mailbox_name_spam);
			if (!displayName.equalsIgnoreCase(locName))
			{
				displayName = String.format(
						app.getString(R.string.special_mailbox_name_spam_fmt),
						name);
			}
		}
		return this;
	}

	// Opens the local copy of the folder and returns its size, or -1 on error
	private static long fetchSize(Folder folder, Account2 account)
	{
		LocalFolder currentFolder = null;
		if (folder instanceof LocalFolder) currentFolder = (LocalFolder) folder;
		try
		{
			long folderSize = 0;

			// A folder that is not a LocalFolder is looked up in the account's local store by its
			// display name.
			if (currentFolder == null) currentFolder = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), folder.getDisplayName(), true);

			currentFolder.open(Folder.WriteMode.OVERWRITE);
			folderSize = currentFolder.getSize();

			return folderSize;
		}
		catch (LocalStoreException e)
		{
			Logger.error("K-@", e.getMessage(), e);
			return -1;
		}
		finally
		{
			// Runs on success and on failure, so a LocalFolder passed in by the caller is also
			// closed once its size is read.
			ActivityHelper.closeQuietly((Closeable) currentFolder);
		}
	}

	/**
	 * Populates nothing: folder, name and the other fields keep their defaults until populate
	 * runs.
	 */
	public FolderItem()
	{
		checked = false;
	}

	public FolderItem(Folder folder, Account2 account)
	{
		populate(folder, account);
	}

	public FolderItem(Folder folder, Account2 account, int depth)
	{
		populateAtDepth(folder, account, depth);
	}

	/**
	 * Unlike populate, this checks the roles in a fixed order and the first match wins: spam,
	 * archive, sent, trash, drafts, outbox, then inbox ignoring case. Special folders other than
	 * inbox and outbox get the format resource applied to the raw name even when that name already
	 * equals the localized label.
	 */
	public static String displayName(Folder folder)
	{
		Account2 account = folder.getAccount();

		String locName = folder.getDisplayName();
		if (locName.equals(account.getSpamFolderName()))
		{
			locName = String.format(
					K10Application.getResourceString(R.string.special_mailbox_name_spam_fmt),
					locName);
		}
		else if (locName.equals(account.getArchiveFolderName()))
		{
			locName = String.format(
					K10Application.getResourceString(R.string.special_mailbox_name_archive_fmt),
					locName);
		}
		else if (locName.equals(account.getSentFolderName()))
		{
			locName = String.format(
					K10Application.getResourceString(R.string.special_mailbox_name_sent_fmt),
					locName);
		}
		else if (locName.equals(account.getTrashFolderName()))
		{
			locName = String.format(
					K10Application.getResourceString(R.string.special_mailbox_name_trash_fmt),
					locName);
		}
		else if (locName.equals(account.getDraftsFolderName()))
		{
			locName = String.format(
					K10Application.getResourceString(R.string.special_mailbox_name_drafts_fmt),
					locName);
		}
		else if (locName.equals(Account2.getOutboxFolderName()))
		{
			locName = K10Application
					.getResourceString(R.string.special_mailbox_name_outbox);
		}
		else if (locName.equalsIgnoreCase(account.getInboxFolderName()))
		{
			locName = K10Application.getResourceString(R.string.special_mailbox_name_inbox);
		}
		return locName;
	}

	/**
	 * Checks the roles in the same order as displayName but returns the plain localized label
	 * instead of a formatted one. A name that matches no role comes back unchanged.
	 */
	public static String localizeName(Account2 account, String locName)
	{
		if (locName.equals(account.getSpamFolderName()))
		{
			locName = K10Application.getResourceString(R.string.special_mailbox_name_spam);
		}
		else if (locName.equals(account.getArchiveFolderName()))
		{
			locName = K10Application.getResourceString(R.string.special_mailbox_name_archive);
		}
		else if (locName.equals(account.getSentFolderName()))
		{
			locName = K10Application.getResourceString(R.string.special_mailbox_name_sent);
		}
		else if (locName.equals(account.getTrashFolderName()))
		{
			locName = K10Application.getResourceString(R.string.special_mailbox_name_trash);
		}
		else if (locName.equals(account.getDraftsFolderName()))
		{
			locName = K10Application.getResourceString(R.string.special_mailbox_name_drafts);
		}
		else if (locName.equals(Account2.getOutboxFolderName()))
		{
			locName = K10Application.getResourceString(R.string.special_mailbox_name_outbox);
		}
		else if (locName.equalsIgnoreCase(account.getInboxFolderName()))
		{
			locName = K10Application.getResourceString(R.string.special_mailbox_name_inbox);
		}
		return locName;
	}

	@Override
	public final boolean equals(Object o)
	{
		// Both equality and hashCode use name only, so they agree with each other; name must be
		// non-null on this item.
		return o != null && o instanceof FolderItem ? name.equals(((FolderItem) o).name) : false;
	}

	@Override
	public final int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public final int compareTo(Object o)
	{
		FolderItem other = (FolderItem) o;
		int result = name.compareToIgnoreCase(other.name);
		// Sorts case-insensitively and breaks ties case-sensitively. For example, "INBOX" sorts
		// before "inbox", and only identical names compare as 0, which matches equals.
		return result == 0 ? name.compareTo(other.name) : result;
	}
}
