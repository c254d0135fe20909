package com.k10.mail.store;

/**
 * How the incoming server is logged in to. The URI value is the SASL mechanism name that goes
 * into the user info of a store URI.
 */
public enum AuthType {
    PLAIN("PLAIN"),
    OAUTH2("XOAUTH2");

    private final String uriValue;

    AuthType(String uriValue) {
        this.uriValue = uriValue;
    }

    public String getUriValue() {
        return uriValue;
    }
}
