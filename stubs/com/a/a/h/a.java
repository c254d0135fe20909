/*
 * Replaces the account credential (obfuscated name "a") of Google's sign-in (OAuth token) client,
 * which is not rebuilt here. Only what the app calls. It never grants a token: the host has no
 * Google sign-in, so asking for one fails.
 */
package com.a.a.h;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.k10.auth.AuthRequest;

import java.io.IOException;

/**
 * The OAuth credential of one Google account for the given scope.
 */
public class a implements AuthRequest {

    private static final String ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final String scope;
    private com.a.a.j.b backOff;
    private String accountName;

    public a(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    /**
     * The back-off between token requests.
     */
    public final a a(com.a.a.j.b backOff) {
        this.backOff = backOff;
        return this;
    }

    /**
     * The account to sign in with.
     */
    public final a a(String accountName) {
        this.accountName = accountName;
        return this;
    }

    /**
     * The account name, or null.
     */
    public final String b() {
        return accountName;
    }

    /**
     * A token for the scope. There is no Google sign-in on this host, so this fails.
     */
    public final String d() throws com.google.android.gms.auth.a, IOException {
        throw new com.google.android.gms.auth.a("No Google sign-in for " + scope + " on this device");
    }

    /**
     * The store of the tokens.
     */
    public final Tokens a() {
        return new Tokens(context);
    }

    /**
     * The screen to choose the Google account with.
     */
    @Override
    public final Intent getIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE}, false, null, null, null, null);
    }

    public static final class Tokens {

        private final Context context;

        private Tokens(Context context) {
            this.context = context;
        }

        /**
         * Drops the token, so the next request asks for a new one.
         */
        public void b(String token) {
            AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
        }
    }
}
