/*
 * Holds static PGP helpers: a cache of OpenPGP service connections keyed by provider name, checks
 * for ASCII-armoured encrypted or signed text in a message's first text part, and formatting of
 * identities and signer IDs. getProvider lazily creates and binds a connection, and
 * disconnectProviders unbinds every bound one. Both methods work on the same static map.
 */
package com.onegravity.k10.util.crypto;

import android.text.TextUtils;

import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.message.Part;
import com.mail.core.mime.MimeUtility;
import com.onegravity.k10.Identity;
import com.onegravity.k10.K10Application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.openintents.openpgp.OpenPgpSignatureResult;
import org.openintents.openpgp.util.OpenPgpServiceConnection;

public abstract class PgpHelper {

	private final static Map<String, OpenPgpServiceConnection> providers = 
		new HashMap<String, OpenPgpServiceConnection>();

	/**
	 * A repeated call with the same name returns the cached connection and binds it again only if
	 * it has been unbound in the meantime.
	 */
	public static OpenPgpServiceConnection getProvider(String pgpProvider) {
		OpenPgpServiceConnection provider = providers.get(pgpProvider);
		if (provider == null) {
			provider = new OpenPgpServiceConnection(K10Application.getAppContext(), pgpProvider);
			providers.put(pgpProvider, provider);
		}
		if (!provider.isBound()) {
			provider.bindToService();
		}
		return provider;
	}

	public static void disconnectProviders() {
		for (String providerName : providers.keySet()) {
			OpenPgpServiceConnection provider = providers.get(providerName);
			if (provider != null && provider.isBound()) {
				try {
					provider.unbindFromService();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Match only the header and footer of a PGP encrypted message.
	 */
	private static Pattern encryptedPattern = Pattern.compile(
			".*?(-----BEGIN PGP MESSAGE-----.*?-----END PGP MESSAGE-----).*", Pattern.DOTALL);

	/**
	 * Prefers the first text/plain part and falls back to text/html. A LocalStoreException or a
	 * missing text part leaves text null and gives false. The leading and trailing wildcards with
	 * DOTALL let matches() succeed wherever the block sits, e.g. "Hi" then a BEGIN/END PGP MESSAGE
	 * block then "Bye".
	 */
	public static boolean isEncryptedMessage(Message message) {
		String text = null;
		try {
			Part part = MimeUtility.findFirstPartByMimeType(message, "text/plain");
			if (part == null) {
				part = MimeUtility.findFirstPartByMimeType(message, "text/html");
			}
			if (part != null) {
				text = MimeUtility.getTextFromPart(part);
			}
		} catch (LocalStoreException e){}
		return text == null ? false : encryptedPattern.matcher(text).matches();
	}
	
	/**
	 * Match only the header and footer of a PGP signed message.
	 */
	private static Pattern signedPattern = Pattern.compile(
			".*?(-----BEGIN PGP SIGNED MESSAGE-----.*?-----BEGIN PGP SIGNATURE-----.*?" +
			"-----END PGP SIGNATURE-----).*", Pattern.DOTALL);

	/**
	 * Uses the same part lookup as isEncryptedMessage. The text matches only if the signed-message
	 * header is followed, in that order, by a signature header and a signature footer.
	 */
	public static boolean isSignedMessage(Message message) {
		String text = null;
		try {
			Part part = MimeUtility.findFirstPartByMimeType(message, "text/plain");
			if (part == null) {
				part = MimeUtility.findFirstPartByMimeType(message, "text/html");
			}
			if (part != null) {
				text = MimeUtility.getTextFromPart(part);
			}
		} catch (LocalStoreException e){}
		return text == null ? false : signedPattern.matcher(text).matches();
	}
	
	/**
	 * Builds "Name <email>", or just "<email>" when the identity's name is null or empty.
	 */
	public static String formatAddress(Identity identity){
		StringBuilder sb = new StringBuilder();
		String name = identity.getName();
		if (!TextUtils.isEmpty(name)) {
            sb.append(name).append(" ");
        }
		sb.append("<").append(identity.getEmail()).append(">");
		return sb.toString();
	}

    public static String getSignerUserId(OpenPgpSignatureResult signatureResult) {

        List<String> userIds = signatureResult.getUserIds();
        // Takes the first user ID, or an empty string when the list is null or empty.
        return userIds != null && !userIds.isEmpty() ? userIds.get(0) : "";

    }
	
}
