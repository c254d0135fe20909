/*
 * Implements PgpSupport as a provider that does nothing. It reports itself unavailable, every
 * operation and message check returns false, and the key-ID and user-ID lookups return null. Only
 * isNullProvider answers true, which lets callers tell this stub apart from a working provider.
 */
package com.onegravity.k10.util.crypto;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.k10.mail.message.Message;

public final class NullPgpSupport extends PgpSupport {

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public boolean selectSecretKey(Activity activity) {
		return false;
	}

	@Override
	public boolean sign(Activity activity, String pgpProvider, PgpData pgpData) {
		return false;
	}

	@Override
	public boolean selectEncryptionKeys(Activity activity, String emails, PgpData pgpData) {
		return false;
	}

	/**
	 * Returns null rather than an empty array, so callers that iterate the result must check for
	 * null first.
	 */
	@Override
	public long[] getSecretKeyIdsFromEmail(String pgpProvider) {
		return null;
	}

	@Override
	public boolean hasPublicKeyForEmail(String pgpProvider) {
		return false;
	}

	@Override
	public String getUserId(long keyId) {
		return null;
	}

	/**
	 * Both onActivityResult overloads return false, so no activity result is ever reported as
	 * consumed here.
	 */
	@Override
	public boolean onActivityResult(PgpOperation operation, int requestCode, int resultCode, Intent data,
			PgpData data2) {
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data, PgpData data2) {
		return false;
	}

	@Override
	public boolean decryptMessage(Activity activity, String pgpProvider, PgpData pgpData) {
		return false;
	}

	@Override
	public boolean handleFragmentRequest(Fragment fragment, String pgpProvider) {
		return false;
	}

	@Override
	public boolean isEncryptedMessage(Message message) {
		return false;
	}

	@Override
	public boolean isSignedMessage(Message message) {
		return false;
	}

	@Override
	public boolean isNullProvider() {
		return true;
	}
	
}
