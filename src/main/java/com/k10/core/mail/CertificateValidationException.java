package com.k10.core.mail;

import com.k10.mail.message.LocalStoreException;

import java.security.cert.X509Certificate;

/**
 * The server presented a certificate that is not trusted; the chain lets the user decide whether
 * to accept it.
 */
public class CertificateValidationException extends LocalStoreException {

    private static final long serialVersionUID = 1L;

    private final X509Certificate[] certificateChain;
    private final boolean incoming;

    /**
     * @param incoming true if the account's incoming server presented the chain, false for the
     *                 outgoing one
     */
    public CertificateValidationException(String message, Throwable cause, X509Certificate[] certificateChain,
                                          boolean incoming) {
        super(message, cause);
        this.certificateChain = certificateChain;
        this.incoming = incoming;
    }

    /**
     * True if the server's certificate was rejected (the chain is known).
     */
    public boolean isCertificateInvalid() {
        return certificateChain != null;
    }

    public X509Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public boolean isIncoming() {
        return incoming;
    }
}
