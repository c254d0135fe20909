package com.onegravity.k10.setup;

import java.io.Serializable;

/**
 * Holds the incoming password and (optionally) the outgoing password of an account.
 */
final class AccountCredentials implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable after the class changes.
     */
    private static final long serialVersionUID = 7912417872465755816L;

    /**
     * Incoming server password.
     */
    private String username;

    /**
     * Outgoing server password (may be null).
     */
    private String password;

    AccountCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Returns the incoming password; PasswordSetupTask reads it as such.
     */
    final String getUsername() {
        return username;
    }

    final String getPassword() {
        return password;
    }

}
