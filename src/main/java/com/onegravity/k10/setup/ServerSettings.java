/*
 * Serializable holder of an account's server settings: incoming and outgoing server URIs with
 * their user names, plus label, id, domain, note and an ignore flag, all public fields with no
 * checks.
 */
package com.onegravity.k10.setup;

import java.io.Serializable;
import java.net.URI;

/**
 * Holds the server settings of an account.
 */
public final class ServerSettings implements Serializable {
    private static final long serialVersionUID = 8511656164616538989L;

    public String label;
    
    public String id;
    
    public String domain;
    
    public boolean ignore;
    
    public URI incomingUri;
    
    public String note;
    
    public URI outgoingUri;
    
    public String incomingUsername;
    
    public String outgoingUsername;
    
}
