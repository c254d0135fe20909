/*
 * Stores a message list's account id, folder, search account, theme and three display flags as one
 * Serializable value. It also writes it to and reads it from SharedPreferences. Every preference
 * key is the integer id followed by a fixed suffix, so several lists can share one preferences
 * file. For example, id 3 gives "3ACCOUNT_ID_KEY". Loading returns null unless the stored account
 * still exists or a search account was stored.
 */
package com.onegravity.k10.activity.message;

import android.content.SharedPreferences;

import com.onegravity.k10.AccountItem;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.K10Application.Theme;
import com.onegravity.k10.activity.folder.FolderItem;
import com.onegravity.k10.preferences.Preferences;
import com.k10.contacts.ActivityHelper;

import java.io.Serializable;

/**
 * Holds the data needed to restore a message list.
 */
public final class MessageListSettings implements Serializable {

	private static final long serialVersionUID = -8155540953030192501L;

	private String accountId;
	private FolderItem folder;
	/**
	 * Non-null means the list shows a search; getAccount then returns this instead of looking up
	 * accountId.
	 */
	private AccountManager2 searchAccount;
	private Theme theme;
	private boolean transparent;
	private boolean unread;
	private boolean contactImage;

	MessageListSettings(String accountId, FolderItem folder, AccountManager2 searchAccount, 
			Theme theme, boolean transparent, boolean unread, boolean contactImage) {
		this.accountId = accountId;
		this.folder = folder;
		this.searchAccount = searchAccount;
		this.theme = theme;
		this.transparent = transparent;
		this.unread = unread;
		this.contactImage = contactImage;
	}

	public final AccountItem getAccount() {
		// A stored search account takes precedence over the account id.
		return hasSearchAccount() ? searchAccount : Preferences.getAccount(accountId);
	}

	public final boolean hasSearchAccount() {
		return searchAccount != null;
	}

	public final FolderItem getFolder() {
		return folder;
	}

	public final Theme getTheme() {
		return theme;
	}

	public final boolean isTransparent() {
		return transparent;
	}

	public final boolean isUnread() {
		return unread;
	}

	public final boolean isContactImage() {
		return contactImage;
	}

	final void saveToPreferences(SharedPreferences.Editor prefs, int id) {
		// Clears the old keys first, so a field that is null now leaves no stale value behind.
		// Nothing is committed here; the caller must apply the editor.
		removeFromPreferences(prefs, id);
		if (accountId != null) {
			prefs.putString(id + "ACCOUNT_ID_KEY", accountId);
		}
		if (folder != null) {
			prefs.putString(id + "FOLDER_KEY", ActivityHelper.serialize(folder));
		}
		if (searchAccount != null) {
			prefs.putString(id + "SEARCH_ACCOUNT_KEY", ActivityHelper.serialize(searchAccount));
		}
		if (theme != null) {
			prefs.putString(id + "THEME_KEY", theme.name());
		}
		prefs.putBoolean(id + "TRANSPARENT_KEY", transparent);
		prefs.putBoolean(id + "UNREAD_KEY", unread);
		prefs.putBoolean(id + "CONTACT_IMAGE_KEY", contactImage);
	}

	static void removeFromPreferences(SharedPreferences.Editor prefs, int id) {
		prefs.remove(id + "ACCOUNT_ID_KEY");
		prefs.remove(id + "SEARCH_ACCOUNT_KEY");
		prefs.remove(id + "FOLDER_KEY");
		prefs.remove(id + "THEME_KEY");
		prefs.remove(id + "TRANSPARENT_KEY");
		prefs.remove(id + "UNREAD_KEY");
		prefs.remove(id + "CONTACT_IMAGE_KEY");
	}

	static MessageListSettings loadFromPreferences(SharedPreferences prefs, int id) {
		MessageListSettings mls = null;

		String accountId = prefs.getString(id + "ACCOUNT_ID_KEY", null);
		String folderStr = prefs.getString(id + "FOLDER_KEY", null);
		// Each missing key leaves its field null.
		FolderItem folder = folderStr == null ? null : (FolderItem) ActivityHelper.deserialize(folderStr);
		String searchAccountStr = prefs.getString(id + "SEARCH_ACCOUNT_KEY", null);
		AccountManager2 searchAccount = searchAccountStr == null ? null : (AccountManager2) ActivityHelper.deserialize(searchAccountStr);
		String themeStr = prefs.getString(id + "THEME_KEY", null);
		// Theme.valueOf throws IllegalArgumentException when the stored name matches no Theme
		// constant.
		Theme theme = themeStr == null ? null : Theme.valueOf(themeStr);
		boolean transparent = prefs.getBoolean(id + "TRANSPARENT_KEY", false);
		boolean unread = prefs.getBoolean(id + "UNREAD_KEY", false);
		// Without a stored value, contact images default to on for non-tablet screens and off for
		// tablets.
		boolean contactImage = prefs.getBoolean(id + "CONTACT_IMAGE_KEY", !ActivityHelper.getScreenSize().isTablet());

		// restore only if the account or the search account is still available
		if (Preferences.getAccount(accountId) != null || searchAccount != null) {
			mls = new MessageListSettings(accountId, folder, searchAccount, theme, transparent, unread, contactImage);
		}

		return mls;
	}

}
