package com.k10.mail.message;

import com.k10.mail.controller.MessageRetrievalListener;
import com.mail.core.store.Capabilities;
import com.k10.contacts.AppInfo;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;

import java.io.Closeable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract mail folder.
 */
public abstract class Folder implements Closeable {
	/**
	 * Kept in memory only in this class; null or 0 means not set.
	 */
	private String remoteName = null;
	private long lastUpdateTime = 0;
	private long nextUid = 0;
	
	protected boolean connected = false;
	
	public Capabilities account;

	protected Folder(final Capabilities account) {
		this.account = account;
	}
	
	public abstract void setLimit(final int limit) throws LocalStoreException;
	
	/**
	 * @return true if the folder exists.
	 */
	public abstract boolean exists() throws LocalStoreException;

	/**
	 * @return true if the folder is open. False otherwise.
	 */
	public abstract boolean isOpen() throws LocalStoreException;
	
    /**
     * Default does nothing and returns null, as does moveMessages; callers must accept null.
     */
    public Map<String, String> copyMessages(List<? extends Message> msgs, Folder folder) throws LocalStoreException {
        return null; 
    }
    
    public Map<String, String> moveMessages(List<? extends Message> msgs, Folder folder) throws LocalStoreException {
    	return null;
    }
    
    public void setMessageKeys(List<? extends Message> msgs, String keyStr) throws LocalStoreException {
    	for (Message m : msgs) {
    		// Sets the key on this folder's copy, looked up by UID, not on the passed message
    		// objects.
    		getMessageByUid(m.getUid()).setKey(keyStr);
    	}
    }

    public abstract Map<String, String> getMessageIdMap(List<? extends Message> messages) throws LocalStoreException;

    public abstract void create() throws LocalStoreException;

    /**
     * Get the total number of messages in a folder
     * @return the number of messages
     */
    public abstract int getMessageCount();

    public abstract int getMessageTotal() throws LocalStoreException;

    public abstract int getUnreadMessageCount() throws LocalStoreException;
    
    public abstract Message getMessageByUid(String messageUid) throws LocalStoreException;

    public abstract String getUid(Message message) throws LocalStoreException;

    public abstract List<? extends Message> getMessagesInRange(int beginDate, int endDate, Date startDate) throws LocalStoreException;

    /**
     * Fetch the items requested for the provided list of messages.
     */
    public abstract void fetch(List<? extends Message> messages, FetchProfile fp, MessageRetrievalListener listener, FetchListener fetchListener) throws LocalStoreException;
    
    /**
     * Default only logs; nothing is fetched and the listener is not called.
     */
    public void fetchPart2(Message message, ConnectionAware connection, FetchListener listener, boolean ignoreSynchronizing) throws LocalStoreException {
		Logger.debug("K-@", "fetchPart() not implemented.");
    }

    public abstract void setFlags(List<? extends Message> messages, Flag[] flags, boolean value) throws LocalStoreException;
    
    public abstract void setPermanentFlags(Flag[] permanentFlags) throws LocalStoreException;

    /**
     * Expunge any messages marked as deleted.
     * @throws LocalStoreException 
     */
    public void expunge() throws LocalStoreException { }

	/**
	 * Default: no part URL, every flag supported, folder counts as local.
	 */
	public String getPartUrl(String sig, Message message) {
		return null;
	}
	
	public boolean supportsFlag(Flag flag) {
		return true;
	}
	
	public boolean isLocal() {
		return true;
	}

	/**
     * Generate and return a displayable name for this folder.
     */
    public abstract String getDisplayName();
    
    @Override
    public String toString() {
        return getDisplayName();
    }

    /** 
     * @return The last update time or 0 when not set.
     */
    public final long getLastUpdateTime()
    {
        return this.lastUpdateTime;
    }

    /**
     * Stored in memory only here; 0 means never updated.
     */
    public void setLastUpdateTime(long lastSyncTime) throws LocalStoreException
    {
		this.lastUpdateTime = lastSyncTime;
	}

    /** 
     * @return nextUid The next uid or 0 when not set.
     */
    public final long getNextUid() 
    {
        return this.nextUid;
    }

    /** 
     * @param nextUid The next uid.
     * @throws LocalStoreException 
     */
    public void setNextUid(long nextUid) throws LocalStoreException
    {
        this.nextUid = nextUid;
    }
    
    public FolderClass getFolderClass() {
    	return FolderClass.NO_CLASS;
    }
    
    /**
     * Display and effective class both fall back to getFolderClass, so overriding that alone
     * changes all three.
     */
    public FolderClass getDisplayClass() {
    	FolderClass folderClass = getFolderClass();
        return folderClass;
    } 
    
	public FolderClass getEffectiveClass() {
		return getDisplayClass();
	}
    
    public boolean isSearchable() {
    	return false;
    }

    /**
     * @return true for the account's inbox, drafts, outbox, sent, trash, archive and spam folders.
     */
    public boolean isSpecial() {
    	Account2 account = getAccount();
    	String name = getDisplayName();
    	return name.equalsIgnoreCase(account.getInboxFolderName()) || name.equals(account.getDraftsFolderName())
    			|| name.equals(Account2.getOutboxFolderName()) || name.equals(account.getSentFolderName())
    			|| name.equals(account.getTrashFolderName()) || name.equals(account.getArchiveFolderName())
    			|| name.equals(account.getSpamFolderName());
    }
    
	public final String getRemoteName() {
		return remoteName;
	}

    public void setRemoteName(String remoteName) throws LocalStoreException
    {
        this.remoteName = remoteName;
    }
    
    public final String getAccountName() {
    	return account.getAccountName();
    }
    
    public final Account2 getAccount() {
    	return account.getAccount();
    }
    
    /**
     * Searches the folder; not supported by default.
     * 
     * @param queryString Simple search strings to be used to find messages.
     * @param requiredFlags Mandatory flags
     * @param forbiddenFlags Forbidden flags
     * @throws LocalStoreException
     *             if the folder type doesn't support searches
     */
    public List<? extends Message> search(String queryString, final Set<Flag> requiredFlags, final Set<Flag> forbiddenFlags) 
    throws LocalStoreException {
    	// Always throws unless overridden, matching isSearchable returning false.
    	throw new LocalStoreException(AppInfo.getAppLabel() + " does not support searches on this folder type");
    }
    
    /**
     * Modes are plain int constants, 1 and 2; VALUES lists the valid ones.
     */
    public static final class ReadMode {
		public static final int READ_ONLY = 1; 
		public static final int READ_WRITE = 2;
		private static final int[] VALUES = {READ_ONLY, READ_WRITE}; 
		protected ReadMode() {}
	}
	
	public static final class WriteMode {
		public static final int APPEND = 1;
		public static final int OVERWRITE = 2;
		private static final int[] VALUES = {APPEND, OVERWRITE};
		protected WriteMode() {}
	}
		
	public enum FolderClass {
		FIRST_CLASS,
		SECOND_CLASS,
		INHERITED,
		NO_CLASS,
		NONE
	}
}
