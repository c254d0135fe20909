/*
 * Supplies OAuth2 access for Gmail accounts. The account name is taken from the store URI or the
 * email, and a credential object is built for the Gmail scope. The token from that credential is
 * checked against Google's tokeninfo endpoint and is refetched once if it fails. getAuthString
 * wraps the user and bearer token in the XOAUTH2 layout. A token failure turns into an empty token
 * string rather than an exception.
 */
package com.k10.contacts;

import android.content.Context;
import android.util.JsonReader;

import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.setup.ServerSettings;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

public abstract class OAuthHelper {

    /**
     * A token counts as valid only when its issued_to field equals this value exactly.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

    private static final String[] gmailScopes = new String[] {
            "https://mail.google.com/"
    };

    /**
     * Matching is by string suffix after lower-casing.
     */
    private static final String[] gmailDomains = new String[] {
            "gmail.com",
            "googlemail.com"
    };

    public static boolean isGmailAccount(ServerSettings server) {
        // A null server is treated as non-Gmail.
        return server != null ? isGmailDomain(server.domain) : false; 
    }

    public static boolean isGmailDomain(String email) {
        String suffix = StringUtils.isEmpty(email) ? "" : email.toLowerCase(Locale.getDefault());
        for (String domain : gmailDomains) {
            if (suffix.endsWith(domain)) {
                return true;
            }
        }

        return false;
    }

    public static String getAuthString(Account2 account) {
        String token = fetchToken(account);
        // XOAUTH2 layout: "user=" and the name, a \001 byte, "auth=Bearer " and the token, then
        // two \001 bytes; if fetchToken failed, the token part is empty.
        String authString = "user=" + createCredential(account).b() + '\001' + "auth=Bearer " + token + '\001' + '\001';
        return new String(com.a.a.u.a.a(authString.getBytes()));
    }

    /**
     * Returns the current token; if it doesn't validate, it is invalidated and a new one is fetched.
     */
    public static String getAccessToken(Account2 account) throws com.google.android.gms.auth.a, IOException {
        com.a.a.h.a credential = createCredential(account);

        String token = credential.d();
        // An invalid first token is passed to credential.a().b(...) before a second token is
        // requested; if that one also fails validation, the method throws with the message
        // "Invalid Token".
        if (!isTokenValid(token)) {
            credential.a().b(token);
            token = credential.d();
            if (!isTokenValid(token)) {
                throw new com.google.android.gms.auth.a("Invalid Token");
            }
        }

        return token;
    }
    
    private static boolean isTokenValid(String token) throws IOException {
        String jsonUrl = "https://www.googleapis.com/oauth2/v1/tokeninfo?access_token=" + URLEncoder.encode(token, "UTF-8");
        URL url = new URL(jsonUrl);
        HttpURLConnection tokenConnection = null;
        
        try {
            tokenConnection = (HttpURLConnection) url.openConnection();
            // A successful response body is parsed directly; getInputStream throws on an HTTP
            // error status, which leads to the catch below.
            return parseTokenInfo(new BufferedInputStream(tokenConnection.getInputStream()));
        } catch (Exception e) {
            int code = tokenConnection.getResponseCode();
            // the exception message may contain the request URL with the access token
            Logger.error("K-@", e.getClass().getSimpleName() + ": " + code);
            InputStream errorStream = tokenConnection.getErrorStream();
            // The error body is parsed as well, so its error and error_description fields get
            // logged; a missing error stream counts as invalid.
            return errorStream != null ? parseTokenInfo(errorStream) : false;
        } finally {
            try {
                // Disconnect runs on every path, and any failure there is ignored.
                tokenConnection.disconnect();
            } catch (Exception e) { /*ignore*/ }
        }
    }
    
    /**
     * The token is valid if it was issued to this client and hasn't expired yet.
     */
    private static boolean parseTokenInfo(InputStream is) throws IOException {
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(is));
            
            // The -1 default means a response without expires_in is judged invalid.
            long expiresIn = -1;
            String issuedTo = null;
            String error = null;
            String errorDescription = null;
            
            // Expects a single JSON object. audience and scope are read and discarded, and unknown
            // fields are skipped so the reader stays aligned.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("issued_to".equals(name)) {
                    issuedTo = reader.nextString();
                } else if ("audience".equals(name)) {
                    reader.nextString();
                } else if ("scope".equals(name)) {
                    reader.nextString();
                } else if ("expires_in".equals(name)) {
                    expiresIn = reader.nextLong();
                } else if ("error".equals(name)) {
                    error = reader.nextString();
                } else if ("error_description".equals(name)) {
                    errorDescription = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            
            // For example, a matching issued_to with expires_in 3599 passes, while expires_in 0 or
            // a different issued_to fails.
            if (issuedTo != null && issuedTo.equals(CLIENT_ID) && expiresIn > 0) {
                Logger.info("K-@", "OAuth token is valid");
                return true;
            } else {
                Logger.error("K-@", "OAuth token is INVALID: " + error + "/" + errorDescription);
                Logger.error("K-@", "issued_to: " + issuedTo + " (clientId = " + CLIENT_ID + "), expires_in: " + expiresIn);
            }
        } finally {
            // The reader is closed on every exit path, including when a parse exception
            // propagates.
            ActivityHelper.closeQuietly(reader);
        }
        
        return false;
    }

    public static String getAccountName(Account2 account) {
        return createCredential(account).b();
    }

    public static com.a.a.h.a createCredential(Account2 account) {
        // The username decoded from the store URI takes precedence; the account email is used only
        // when it is null.
        String oauthAccountName = AccountPollingHelper.decodeUri(account.getStoreUri()).username;
        String accountName = oauthAccountName == null ? account.getEmail() : oauthAccountName;
        Context ctx = K10Application.getAppContext();
        Collection<String> scopes = Arrays.asList(gmailScopes);
        com.a.a.j.e.a(scopes != null && scopes.iterator().hasNext());
        // The scope string is "oauth2: " followed by the Gmail scopes.
        String scopesStr = "oauth2: " + com.a.a.j.c.a().a(scopes);
        return new com.a.a.h.a(ctx, scopesStr).a(new com.a.a.j.b()).a(accountName);
    }

    
    private static String fetchToken(Account2 account) {
        // Starts empty and stays empty if either exception is caught; the error is logged with its
        // stack trace.
        String token = "";

        try {
            token = getAccessToken(account);
        } catch (com.google.android.gms.auth.a e) {
            Logger.error("K-@", e.getMessage(), e);
        } catch (IOException e) {
            Logger.error("K-@", e.getMessage(), e);
        }

        return token;
    }
}
