package com.draderix.core.search;

import com.k10.mail.message.Flag;
import com.onegravity.k10.free.R;

/**
 * A ready-made message filter: the flags a message must have (any of them) and must lack (all of
 * them), with the name and the message text shown for the filtered list.
 */
public enum SearchPreset {
	UNREAD(null, new Flag[] { Flag.SEEN }, R.string.search_preset_unread, R.string.search_preset_unread_message),
	FLAGGED_UNREAD(new Flag[] { Flag.FLAGGED }, new Flag[] { Flag.SEEN }, R.string.search_preset_flagged_unread, R.string.search_preset_flagged_unread_message);

	public final Flag[] includeFlags;
	public final Flag[] excludeFlags;
	public final int nameResId;
	public final int messageResId;

	SearchPreset(Flag[] includeFlags, Flag[] excludeFlags, int nameResId, int messageResId) {
		this.includeFlags = includeFlags;
		this.excludeFlags = excludeFlags;
		this.nameResId = nameResId;
		this.messageResId = messageResId;
	}
}
