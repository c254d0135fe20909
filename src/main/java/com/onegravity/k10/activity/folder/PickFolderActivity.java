/*
 * Shows a folder list for one account and returns the chosen folder to the caller. createIntent
 * packs the account UUID, the current folder, a message reference and a title into extras.
 * onCreate reads them back before building the single-fragment layout, and createFirstFragment
 * passes them on to the list fragment. When the fragment reports a selection, onFolderSelected
 * sets an OK result that echoes the account, original folder and reference alongside the picked
 * folder, then finishes.
 */
package com.onegravity.k10.activity.folder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.ReadOnlyMessageReference;
import com.onegravity.k10.activity.message.MessageReference;
import com.onegravity.k10.coreui.regular.K10SinglePaneActivity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

/**
 * This activity allows you to pick a folder.
 */
public class PickFolderActivity extends K10SinglePaneActivity implements
		FolderListFragment2.FolderSelectionListener {
	private static final String CLASS_NAME = PickFolderActivity.class.getName();
	/**
	 * Keys are prefixed with the class name so they stay distinct from other extras; the account
	 * key is a plain literal shared by createIntent, onCreate and the result.
	 */
	private static final String EXTRA_TITLE = CLASS_NAME + "_02";
	/**
	 * Fill in this value with the current folder (if any)
	 */
	public static final String EXTRA_FOLDER = CLASS_NAME + "_11";
	/**
	 * This activity simply relays this value back
	 */
	public static final String EXTRA_PAYLOAD = CLASS_NAME + "_12";
	/**
	 * This activity returns this value in its result
	 */
	public static final String EXTRA_RESULT_FOLDER = CLASS_NAME + "_99";

	private transient String folderName;
	private transient Account2 account;
	private transient MessageReference reference;

	public static Intent createIntent(Context context, Account2 account,
			String folderName, MessageReference reference, String title) {
		Intent result = new Intent(context, PickFolderActivity.class);
		// The title may be null, in which case onCreate leaves the activity's default title in
		// place.
		result.putExtra("EXTRA_ACCOUNT", account.getUuid())
				.putExtra(EXTRA_FOLDER, folderName)
				.putExtra(EXTRA_PAYLOAD, reference).putExtra(EXTRA_TITLE, title);
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String title = intent.getStringExtra(EXTRA_TITLE);
		if (title != null) {
			setTitle(title);
		}

		String accountUuid = intent.getStringExtra("EXTRA_ACCOUNT");
		// All three fields are filled before setupActivity, because createFirstFragment and
		// onFolderSelected read them.
		account = Preferences.getAccount(accountUuid);
		reference = (MessageReference) intent.getSerializableExtra(EXTRA_PAYLOAD);
		folderName = intent.getStringExtra(EXTRA_FOLDER);
		// A missing folder becomes an empty string, which the fragment receives and the result
		// echoes back.
		if (folderName == null) {
			folderName = "";
		}

		super.setupActivity(savedInstanceState, R.layout.single_fragment);
	}

	@Override
	protected final void onRefresh() {
	}

	@Override
	public final ReadOnlyMessageReference getHostActivity() {
		return null;
	}

	@Override
	public final void onFolderSelected(String folder) {
		Intent result = new Intent();
		result.putExtra("EXTRA_ACCOUNT", account.getUuid());
		result.putExtra(EXTRA_FOLDER, folderName);
		result.putExtra(EXTRA_RESULT_FOLDER, folder);
		result.putExtra(EXTRA_PAYLOAD, reference);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	protected final void showTitle(String accountName, String folderName) {
	}

	@Override
	protected final Account2 getAccount(boolean startup, boolean errorIfNoAccount) {
		return account;
	}

	@Override
	protected final Fragment createFirstFragment() {
		return FolderListFragment2.newInstance(account, folderName, reference);
	}
}
