package com.k10.mail.compose;

import android.net.Uri;

import com.k10.mail.format.Format;
import com.k10.mail.media.FileMedia;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class UriAttachment extends FileMedia {

	private static final long serialVersionUID = 5098840799124458004L;
	
	private Uri uri;
	
	private boolean downloaded;
	
	public UriAttachment(Uri uri, String name) {
		super(name); 
		this.uri = uri;
	}

	/**
	 * Only the URI (as a string, since Uri is not Serializable) and the file path are written. The
	 * downloaded flag is not written, so it reads back as false.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(uri.toString());
		out.writeObject(getFilePath());
	}
	
	/**
	 * Must read in exactly the order writeObject wrote: URI string first, then file path.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		uri = Uri.parse((String)in.readObject());
		setFilePath((String)in.readObject());
	}
	
	/**
	 * Get the URI of the file as it is persisted locally.
	 */
	public final Uri getStorageUri() {
		return Uri.parse(uri.toString().replaceAll(File.separator + "*$", "") + File.separator + getName());
	}
	
	/**
	 * Get the URI of the file so Android can display it.
	 */
	public final Uri getFileUri() {
		// The SPANNED reference is treated as a local file path here.
		String fullPath = getReference(Format.SPANNED);
		return Uri.fromFile(new File(fullPath));
	}
	
	/**
	 * Get the String representation of the URI for the given format.
	 */
	@Override
	public final String getReference(Format format) {
		// CID format gives "cid:" plus the base reference. Any other HTML format gives "cid:" plus
		// the storage URI, built as in getStorageUri. Non-HTML formats get the base reference
		// unchanged.
		return (format instanceof Format.Html) 
				? (format == InlineConstants.CID 
						? ("cid:" + super.getReference(format))
						: ("cid:" + Uri.parse(uri.toString().replaceAll(File.separator + "*$", "") + File.separator + getName()).toString()))
				: super.getReference(format);
	}

	/**
	 * Mark this attachment as downloaded.
	 */
	public final void markDownloaded() {
		downloaded = true;
	}
	
	/**
	 * Returns whether this attachment was marked as downloaded.
	 */
	public final boolean isDownloaded() {
		return downloaded;
	}
	
}
