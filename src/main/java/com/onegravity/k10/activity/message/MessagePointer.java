package com.onegravity.k10.activity.message;

import com.k10.mail.message.Flag;

public final class MessagePointer extends MessageReference {

	/**
	 * The list adapter is transient, so a pointer restored by deserialization has a null list and
	 * counts as detached.
	 */
	private static final long serialVersionUID = 3260460312488797954L;

	// the message pointer's position inside the list (0-based)
	private int position = 0;

	// the count of messages in this list
	private int count = 1;

	/**
	 * The list adapter that this pointer is associated with.
	 * 
	 * The pointer is not alive if its MessageListAdapter (list) is null.
	 */
	private transient MessageListAdapter list;

	public MessagePointer(final MessageListAdapter list, final int position, final String accountUuid, final String folderName, final String uid) {
		this.list = list;
		this.position = position;
		// The count is read once here and not refreshed if the adapter's contents change later;
		// the list must not be null.
		this.count = list.getCount();
		this.accountUuid = accountUuid;
		this.folderName = folderName;
		this.uid = uid;
	}
	
	/* *** life cycle *** */

	/**
	 * Detach the message pointer from the list adapter.
	 */
	public final synchronized void detach() {
		if (list != null) {
			list = null;
		}
	}

	/**
	 * @return A pointer is detached when it no longer references its list adapter.
	 */
	public final synchronized boolean isDetached() {
		return list == null;
	}

	/* *** position methods *** */

	public final synchronized int getPosition() {
		return position;
	}

	public final synchronized int getCount() {
		return count;
	}

	public final synchronized boolean hasPrevious() {
		return list != null && position > 0; 
	}

	public final synchronized boolean hasNext() {
		// Uses the stored count and, like hasPrevious(), checks whether the pointer is still
		// attached.
		return list != null && position < count - 1; 
	}

	/**
	 * Get the message at the given position, but doesn't include boundaries check:
	 * 
	 * Check boundaries with {@link #hasPrevious()} and {@link #hasNext()} before
	 * calling this method.
	 * 
	 * @param position
	 *            the position of the requested message inside the list
	 *            
	 * @return This pointer if it's already at that position or detached, otherwise
	 * 		   the {@link MessagePointer} the list adapter returns for that position
	 */
	public final synchronized MessagePointer getMessageAt(int position) {
		// A detached pointer returns itself for any position, so callers cannot move once the
		// adapter is gone.
		return this.position == position || list == null
				? this 
				: list.openFolder(position);
	}

	/* *** UnsupportedOperationExceptions *** */
	
	public final MessageReference withSubject(String subject) {
		// A pointer cannot be copied with changed fields; these overrides always throw.
		throw new UnsupportedOperationException();
	}

	public final MessageReference withSender(String sender) {
		throw new UnsupportedOperationException();
	}

	public final MessageReference withFolder(String folder) {
		throw new UnsupportedOperationException();
	}

	public final MessageReference withFilter(Flag flag) {
		throw new UnsupportedOperationException();
	}

	public final String getTitle() {
		throw new UnsupportedOperationException();
	}

}
