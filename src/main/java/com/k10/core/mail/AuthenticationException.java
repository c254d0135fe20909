/*
 * A LocalStoreException for a refused login, which ServerConfig.toStoreException builds from an
 * AuthenticationFailedException.
 */
package com.k10.core.mail;

import com.k10.mail.message.LocalStoreException;

/**
 * The server refused the login.
 */
public class AuthenticationException extends LocalStoreException {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
