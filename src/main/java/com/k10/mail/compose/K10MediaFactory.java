package com.k10.mail.compose;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.URLUtil;

import com.k10.mail.api.BaseMediaFactory;
import com.k10.mail.format.Format;
import com.k10.mail.media.Image;
import com.k10.mail.media.MediaSource;
import com.k10.mail.media.MediaType;
import com.k10.core.storage.StorageProviderRegistry;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.AppInfo;
import com.k10.contacts.Logger;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;

import java.io.File;
import java.io.IOException;

public final class K10MediaFactory extends BaseMediaFactory {

	private static final long serialVersionUID = 1627982088698927070L;

	/**
	 * Holds the account uuid, not a display name; it is the first path segment of k10media URIs
	 * and selects the storage directory.
	 */
	private String accountName;

	private String storageProviderId;
	
	public K10MediaFactory(Context context, Account2 account) {
		super(context);
		accountName = account.getUuid();
		storageProviderId = account.getStorageProviderId();
	}

	/**
	 * Replaces both account values; images created afterwards use the new account's URI and
	 * storage directory.
	 */
	public void updateAccount(Account2 account) {
		this.accountName = account.getUuid();
		this.storageProviderId = account.getStorageProviderId();
	}

	/**
	 * Create an inline attachment for the given media source.
	 */
	@Override
	public Image createImage(MediaSource spec) {
		Image attachment = super.createImage(spec);
		Uri uri = buildUri(accountName, MediaType.IMAGE.getFolderName());
		return new InlineAttachment(uri, attachment.getReference(Format.HTML));
	}
	
	/**
	 * Create an inline attachment from a URI or file path. 
	 */
	@Override
	public Image createImageFromUri(String uriString) {
		return resolveMedia(uriString);
	}
	
	/**
	 * Returns null for unsupported schemes, for network URLs, after any exception thrown before a
	 * result was assigned, and when the resolved attachment reports that its file does not exist.
	 */
	private InlineAttachment resolveMedia(String uriString) {
    	InlineAttachment resolved = null;
    		
    	try {
			// The cid: prefix is stripped so a CID reference taken from HTML resolves the same way
			// as the bare URI.
			if (uriString.startsWith("cid:")) {
				// remove "cid:"
				uriString = uriString.substring(4);
			}
    		
			// Attachment provider URIs keep the content URI and take the file path from the
			// provider, or the URI string itself when no file is found.
			if (uriString.startsWith(AppInfo.getAttachmentProviderUri())) {
				String path = resolveFilePath(Uri.parse(uriString));
				// the content URI together with the resolved file path
				resolved = new InlineAttachment(Uri.parse(uriString), path);
			}
			else if (uriString.startsWith("k10" + "media" + "://")) {
				String path = Uri.parse(uriString).getSchemeSpecificPart();
				// e.g. k10media://<account>/<folder>/<file>
				path = path.replaceAll("^//+", "");
				String acctName = path.split("/")[0];
				String filepath = path.replaceAll(acctName + "/", "");
				String filefolder = filepath.replaceAll("[^//]*$", "");
				// The file is looked up under the current account's storage directory, while the
				// URI below is rebuilt with the account named in the string.
				File storageDir = getStorageDir();
				File file = new File(storageDir.getAbsolutePath(), filepath);
				// Canonical paths are compared, so a path whose .. segments climb out of the
				// storage directory is not resolved.
				if (isInsideDir(storageDir, file)) {
					ensureDir(file);
					Uri uri = buildUri(acctName, filefolder);
					resolved = new InlineAttachment(uri, file.toString());
					// Flagged as downloaded because its file is in local storage.
					resolved.markDownloaded();
				}
			}
			else if (URLUtil.isFileUrl(uriString) || URLUtil.isContentUrl(uriString)) {
				// file: and content: URLs are used directly, with the URL string also serving as
				// the name.
				resolved = new InlineAttachment(Uri.parse(uriString), uriString);
			}
			else if (URLUtil.isNetworkUrl(uriString)) {
				// network URLs are not supported
			}
		}
    	catch (Exception e) { }
    	
    	if (resolved != null && K10Application.DEBUG) {
			Logger.info("K-@", "********************************************************************************"); 
			Logger.info("K-@", "K10MediaFactory found:   " + uriString);
			Logger.info("K-@", "K10MediaFactory storage: " + resolved.getStorageUri());
			Logger.info("K-@", "K10MediaFactory display: " + resolved.getFileUri());
    	}
    		
    	// Existence is checked after the debug logging, so the log also shows attachments that are
    	// then dropped.
    	if (resolved != null && !resolved.exists()) {
    		resolved = null;
    	}
    	
	    return resolved;
	}
	
	/**
	 * Resolve the file path of the given content URI; falls back to the URI if the file doesn't exist.
	 * 
	 * @param uri
	 *            Content URI
	 * @return File path
	 */
	private static String resolveFilePath(Uri uri) {
		Cursor cursor = null;
		String path = "";
		
		try {
			String[] columns = new String[1];
			// Only the _data_absolute column is requested from the provider.
			columns[0] = "_data_absolute";
			Context context = K10Application.getAppContext();  
            cursor = context.getContentResolver().query(uri, columns, null, null, null);
            // A null cursor or an empty result throws here; the exception is swallowed and path
            // stays empty, which triggers the fallback below.
            cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndexOrThrow("_data_absolute"));
        } 
		catch (Exception ex) {  
        } 
		finally {     
            ActivityHelper.closeQuietly(cursor);
        }

		if (StringUtils.isEmpty(path) || !new File(path).exists()) {
			Logger.warn("K-@", "File not found: " + path + " -> using instead: " + uri);
			path = uri.toString(); // just overwrite with the URI
		}
		
		return path;
	}

	@Override
	protected String getStoragePath(MediaType format) {
		// Each media type gets its own subfolder under the account's storage directory, named by
		// the type and created on demand.
		File file = getStorageDir();
		File storage = new File(file, format.getFolderName());
		ensureDir(storage);
		return storage.getAbsolutePath();
	}

	private File getStorageDir() {
	    // The directory comes from the registry for this account and storage provider and is
	    // created if it is missing.
	    File storageDir = StorageProviderRegistry.getInstance().getStorageDirectory(accountName, storageProviderId);
	    ensureDir(storageDir);
	    return storageDir;
	}

	private static Uri buildUri(String acctName, String subFolder) {
		String path = acctName + File.separator + (subFolder.replaceAll("^/+", ""));
		return Uri.parse("k10" + "media" + "://" + path);
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The separator is appended before the prefix test so a sibling such as /data/media2 does
		// not count as inside /data/media; the directory itself does count.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private static void ensureDir(final File storage) {
		if (!storage.exists()) {
			// mkdirs also creates missing parent directories; its result is not checked.
			storage.mkdirs(); 
		}
	}

}
