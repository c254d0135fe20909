package com.k10.core.oauth;

/**
 * OAuth needs Google Play services, which are missing or unusable; the error code says why.
 */
public class PlayServicesUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public PlayServicesUnavailableException(int errorCode) {
        super("Google Play services unavailable: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
