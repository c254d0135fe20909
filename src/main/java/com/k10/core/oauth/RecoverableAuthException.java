package com.k10.core.oauth;

import com.k10.auth.AuthRequest;

/**
 * OAuth failed, but the user can fix it through the request's screen (e.g. grant access).
 */
public class RecoverableAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient AuthRequest request;

    public RecoverableAuthException(String message, AuthRequest request) {
        super(message);
        this.request = request;
    }

    public AuthRequest getRequest() {
        return request;
    }
}
