/*
 * Message states that can be set on a message; only SEEN, ANSWERED, FLAGGED and FORWARDED carry a
 * text label, and the others return null from getLabel.
 */
package com.k10.mail.message;

public enum Flag {
	
    DELETED(null),
    SEEN("read"), 
    ANSWERED("answered"),
    FLAGGED("flagged"), 
    DRAFT(null), 
    RECENT(null), 
    FORWARDED("forwarded"),
    
    X_DESTROYED(null), 
    X_SEND_FAILED(null), 
    X_SEND_IN_PROGRESS(null),
    X_DOWNLOADED_FULL(null),
    X_DOWNLOADED_PARTIAL(null),
    
    X_REMOTE_COPY_STARTED(null),
    
    X_GOT_ALL_HEADERS(null),
    
    ;
    
    private String label;
    
    private Flag() {}
    private Flag(final String label) {
    	this.label = label;
    }
    
    public String getLabel() {
    	return label; 
    }
}
