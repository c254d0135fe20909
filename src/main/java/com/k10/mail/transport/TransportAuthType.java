package com.k10.mail.transport;

/**
 * How the outgoing (SMTP) server is logged in to. AUTOMATIC takes whatever the server offers; the
 * URI value of the others is the SASL mechanism name that goes into the user info of a transport
 * URI.
 */
public enum TransportAuthType {
    AUTOMATIC("AUTOMATIC"),
    OAUTH2("XOAUTH2");

    private final String uriValue;

    TransportAuthType(String uriValue) {
        this.uriValue = uriValue;
    }

    public String getUriValue() {
        return uriValue;
    }
}
