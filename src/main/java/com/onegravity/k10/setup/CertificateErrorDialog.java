/*
 * Builds the dialog shown when a server certificate is not accepted. newInstance packs the account
 * uuid, message resource, the exception's stack-trace text, the certificate chain and the
 * incoming/outgoing flag into fragment arguments, and createDialog reads them back. For each
 * certificate the dialog lists the subject, the alternative names that match the account's server
 * hosts, the issuer and a SHA-1 fingerprint, appended to the formatted error message. Accepting
 * stores the chain's first certificate on the account, and both buttons report back through
 * notifyListener.
 */
package com.onegravity.k10.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.k10.core.codec.HexConverter;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.BaseDialogFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

public final class CertificateErrorDialog extends BaseDialogFragment {

	public static CertificateErrorDialog newInstance(Account2 account, int msgResId, Throwable ex,
			X509Certificate[] chain, boolean incoming) {
		CertificateErrorDialog f = new CertificateErrorDialog();

		// Supply the account uuid as an argument.
		Bundle args = new Bundle();
		args.putString("KEY_ACCOUNT_UUID", account.getUuid());
		args.putInt("msgResId", msgResId);
		// Only the stack-trace text goes into the arguments, not the Throwable itself;
		// createDialog uses it as the format argument of the message resource.
		args.putString("exMessage", ActivityHelper.stackTraceOf(ex));
		// The array travels as a Serializable and is cast back to X509Certificate[] in
		// createDialog; the accept button uses its element 0.
		args.putSerializable("chain", chain);
		args.putBoolean("incoming", incoming);
		f.setArguments(args);

		return f;
	}

	@Override
	protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
		Bundle args = getArguments();
		final Account2 account = Preferences.getAccount(args.getString("KEY_ACCOUNT_UUID"));
		int msgResId = args.getInt("msgResId");
		String exMessage = args.getString("exMessage");
		final X509Certificate[] chain = (X509Certificate[]) args.getSerializable("chain");
		final boolean incoming = args.getBoolean("incoming");

		StringBuilder chainInfo = new StringBuilder(100);
		// Stays null if SHA-1 is unavailable; the fingerprint line is then left out for every
		// certificate while the rest of the chain is still listed.
		MessageDigest sha1 = null;
		try {
			sha1 = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			Logger.error("K-@", "Error while initializing MessageDigest", e);
		}

		// Each certificate adds a block headed by its index: subject, optional alternative names,
		// issuer and fingerprint.
		for (int i = 0; i < chain.length; i++) {
			// display certificate chain information
			chainInfo.append("Certificate chain[").append(i).append("]:\n");
			chainInfo.append("Subject: ").append(chain[i].getSubjectDN().toString()).append("\n");

			// display SubjectAltNames too, but only those matching the account's hosts
			try {
				// Returns null when the certificate has no such extension; each entry is a List
				// whose element 0 is the Integer name type and element 1 the value.
				Collection<List<?>> subjectAlternativeNames = chain[i].getSubjectAlternativeNames();
				if (subjectAlternativeNames != null) {
					StringBuilder altNamesText = new StringBuilder();
					altNamesText.append("Subject has ").append(subjectAlternativeNames.size())
							.append(" alternative names\n");

					// Hosts of the account's store URI and transport URI; an alternative name is
					// listed only if it refers to one of them.
					Uri authUri = Uri.parse(account.getStoreUri());
					String authHost = authUri.getHost();

					Uri storeUri = Uri.parse(account.getTransportUri());
					String storeHost = storeUri.getHost();

					for (List<?> altName : subjectAlternativeNames) {
						Integer type = (Integer) altName.get(0);
						String name = null;
						// Only types 1, 2, 6 and 7 set name; every other type is logged and
						// skipped with continue, so name is assigned whenever the match below
						// runs.
						switch (type) {
						// otherName (SEQUENCE - OID/ANY
						// DEFINED BY)
						case 0:
							Logger.warn("K-@", "SubjectAltName of type OtherName not supported.");
							continue;
						// rfc822Name (IA5String)
						case 1:
							name = (String) altName.get(1);
							break;
						// dnsName (IA5String)
						case 2:
							name = (String) altName.get(1);
							break;
						// x400Address (ORAddress - SEQUENCE)
						case 3:
							Logger.warn("K-@", "unsupported SubjectAltName of type x400Address");
							continue;
						// directoryName (Name - CHOICE)
						case 4:
							Logger.warn("K-@", "unsupported SubjectAltName of type directoryName");
							continue;
						// ediPartyName
						// (EDIPartyName - SEQUENCE)
						case 5:
							Logger.warn("K-@", "unsupported SubjectAltName of type ediPartyName");
							continue;
						// uniformResourceIdentifier
						// (IA5String)
						case 6:
							name = (String) altName.get(1);
							break;
						// iPAddress
						case 7:
							name = (String) altName.get(1);
							break;
						default:
							Logger.warn("K-@", "unsupported SubjectAltName of unknown type");
							continue;
						}

						// Exact names match ignoring case; a '*.' wildcard matches a host ending
						// with the rest, e.g. '*.example.com' leaves 'example.com', which
						// 'imap.example.com' ends with.
						if (name.equalsIgnoreCase(authHost) || name.equalsIgnoreCase(storeHost)) {
							altNamesText.append("Subject(alt): ").append(name).append(",...\n");
						} else if (name.startsWith("*.")
								&& (authHost.endsWith(name.substring(2)) || storeHost.endsWith(name
										.substring(2)))) {
							altNamesText.append("Subject(alt): ").append(name).append(",...\n");
						}
					}
					// The count line is appended even when no name matched.
					chainInfo.append(altNamesText);
				}
			} catch (Exception e) {
				// Any exception while reading or matching alternative names drops only this part;
				// the issuer and fingerprint still follow.
				Logger.warn("K-@", "cannot display SubjectAltNames in dialog", e);
			}

			chainInfo.append("Issuer: ").append(chain[i].getIssuerDN().toString()).append("\n");

			if (sha1 != null) {
				// Starts the digest from a clean state so each fingerprint covers only this
				// certificate's DER encoding.
				sha1.reset();
				try {
					char[] sha1sum = HexConverter.toHexChars(sha1.digest(chain[i].getEncoded()));
					chainInfo.append("Fingerprint (SHA-1): ").append(new String(sha1sum))
							.append("\n");
				} catch (CertificateEncodingException e) {
					Logger.error("K-@", "Error while encoding certificate", e);
				}
			}
		}

		String message = getString(msgResId, exMessage) + " " + chainInfo.toString();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.account_setup_failed_dlg_invalid_certificate_title).setMessage(
				message).setCancelable(true).setPositiveButton(
				R.string.account_setup_failed_dlg_invalid_certificate_accept,
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						try {
							// Only the first certificate of the chain is stored, on the side
							// chosen by the flag given to newInstance; on failure the listener
							// gets the exception and the call below is skipped.
							account.addCertificate(incoming, chain[0]);
                        } catch (CertificateException e1) {
                            notifyListener(e1, false);
                        	return;
                        }
						notifyListener(null, false);
					}
				}).setNegativeButton(
				R.string.account_setup_failed_dlg_invalid_certificate_reject,
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Rejecting passes no exception and true as the second argument, the only
						// call in this dialog that passes true.
						notifyListener(null, true);
					}
				});

		return builder.create();
	}
}
