/*
 * An image media item backed by a URI and a name, usable wherever the media API expects an Image.
 */
package com.k10.mail.compose;

import android.net.Uri;

import com.k10.mail.media.Image;

public final class InlineAttachment extends UriAttachment implements Image {
	
	private static final long serialVersionUID = 5098840799124458004L;

	public InlineAttachment(Uri uri, String name) {
		super(uri, name);
	}
	
}
