package com.onegravity.k10.setup;

import android.annotation.SuppressLint;

import com.k10.mail.store.AuthType;
import com.k10.mail.transport.TransportAuthType;
import com.k10.contacts.Logger;
import com.k10.contacts.OAuthHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Applies {@link ServerSettings} and the user's email address and password to an {@link Account2}.
 */
public final class AccountSetup {

    /**
     * Apply the ServerSettings to a new account and return the latter.
     * @param settings  The server settings.
     * @param email     The email address.
     * @param password  The email password.
     * @param useOAuth  Should we use OAuth?
     * @return The newly setup account, or null if the server URIs can't be built.
     */
    public static Account2 createAccount(ServerSettings settings, String email, String password, boolean useOAuth) {
        // On a null result the account created by newAccount is left unconfigured.
        Account2 account = Preferences.getInstance().newAccount();
        return applySettings(account, settings, email, password, useOAuth);
    }

    /**
     * Configure an existing account with the ServerSettings.
     * @param account  The account to configure.
     * @param settings The settings to configure the account with.
     */
    @SuppressLint("DefaultLocale")
    public static void setupAccount(Account2 account, ServerSettings settings) {
        if (settings != null) {
            // the password is taken from the user info of the store uri
            String password = "";
            try {
                // The last colon-separated field of the store uri's user info, url-decoded, is taken
                // as the password, e.g. "alice:secret" gives "secret". A missing field or a malformed uri
                // leaves it empty.
                String userInfo = new URI(account.getStoreUri()).getUserInfo();
                String[] sa = userInfo != null ? userInfo.split(":", -1) : null;
                password = sa != null && sa.length > 1 ? URLDecoder.decode(sa[sa.length - 1], "UTF-8") : "";
            } catch (URISyntaxException ignore) {
            } catch (UnsupportedEncodingException ignore) {}

            applySettings(account, settings, account.getEmail(), password, false);
        }
    }

    /**
     * Apply user information to an account.
     * @param account  The account to configure.
     * @param settings The settings to configure the account with (may be null).
     * @param email    The user's email address.
     * @param password The password to email server.
     * @param useOAuth Should we use OAuth?
     * @return The configured account, or null if the server URIs can't be built.
     */
    @SuppressLint("DefaultLocale")
    private static Account2 applySettings(Account2 account, ServerSettings settings, String email, String password, boolean useOAuth) {
        boolean gMailAccount = OAuthHelper.isGmailAccount(settings);

        // The basic authentication method to use for the account
        AuthType authIncoming = AuthType.PLAIN;
        // The SMTP Auth method to use for the account
        TransportAuthType authOutgoing = TransportAuthType.AUTOMATIC;

        // OAuth applies only to Gmail providers. Otherwise plain login and automatic SMTP auth are
        // kept even when useOAuth is true.
        if (gMailAccount && useOAuth) {
            // Gmail account: set the auth method
            account.prepareOAuth();
            authIncoming = AuthType.OAUTH2;
            authOutgoing = TransportAuthType.OAUTH2;
        }

        String accountUuid = null;
        Account2 tempAccount = account;
        if (tempAccount != null) {
            accountUuid = tempAccount.getUuid();
        }
        if (accountUuid == null) {
            accountUuid = "";
        }
        account.setUuid(accountUuid);

        account.setEmail(email);

        String[] sa = splitEmail(email);
        String user = sa[0];
        String domain = sa[1];

        String userEnc = urlEncode(user);
        // Encoding keeps the separators unambiguous: a ':' in the password becomes %3A and '@'
        // becomes %40.
        String passwordEnc = urlEncode(password);

        URI incomingUri;
        URI outgoingUri;
        try {
            if (settings != null) {
                /*
                 * Build the user info from the provider's username templates
                 * and the user-given password.
                 */
                String incomingUsername = settings.incomingUsername;
                String outgoingUsername = settings.outgoingUsername;

                String incomingUsernameEnc  = incomingUsername.replace("$email", email).replace("$user", userEnc).replace("$domain", settings.domain);
                String outgoingUsernameEnc = outgoingUsername;
                if (outgoingUsername != null) {
                    outgoingUsernameEnc = outgoingUsername.replace("$email", email).replace("$user", userEnc).replace("$domain", settings.domain);
                }

                String incomingAuth = (authIncoming != null && authIncoming != AuthType.PLAIN
                        ? authIncoming.getUriValue()
                        : null);

                URI oldUri = settings.incomingUri;
                // Incoming user info is [auth:]user:password, with the auth value present only
                // when it isn't PLAIN.
                String newUserInfo = (incomingAuth != null ? incomingAuth + ":" : "")
                                   + incomingUsernameEnc
                                   + ":" + passwordEnc;

                // Only scheme, host and port of the provider uri are kept; any path, query or
                // fragment is dropped.
                incomingUri = new URI(oldUri.getScheme(),
                        newUserInfo,
                        oldUri.getHost(),
                        oldUri.getPort(),
                        null, null, null);

                String outgoingAuth = (authOutgoing != null &&
                               authOutgoing != TransportAuthType.AUTOMATIC ?
                               authOutgoing.getUriValue() :
                               null);

                oldUri = settings.outgoingUri;

                if (outgoingUsernameEnc != null) {
                    // Outgoing user info puts the auth value last, as user:password[:auth], the
                    // reverse of the incoming order.
                    newUserInfo = outgoingUsernameEnc
                                + ":" + passwordEnc
                                + (outgoingAuth != null ? ":" + outgoingAuth : "");

                    outgoingUri = new URI(oldUri.getScheme(),
                            newUserInfo,
                            oldUri.getHost(),
                            oldUri.getPort(),
                            null, null, null);
                } else {
                    // Without an outgoing username the user info is just the auth value, or absent
                    // when auth is automatic.
                    outgoingUri = new URI(oldUri.getScheme(),
                            outgoingAuth,
                            oldUri.getHost(),
                            oldUri.getPort(),
                            null, null, null);
                }
            } else {
                // No provider settings: use a placeholder uri for both incoming and outgoing server
                incomingUri = new URI("placeholder",
                        userEnc + ":" + passwordEnc,
                        "mail." + domain, -1, null, null, null);
                account.setUsername(userEnc + "@" + domain);
                // Both uris are the same placeholder on mail.<domain>, with no port.
                outgoingUri = incomingUri;
            }
        } catch (URISyntaxException use) {
            return null;
        }

        account.setStoreUri(incomingUri.toString());
        account.setTransportUri(outgoingUri.toString());

        try {
            // Non-push accounts and these domains are polled every 15 minutes. Any exception here
            // is ignored and the interval stays as it was.
            if (!account.isPushEnabled() ||
                domain.contains("yahoo.") ||
                domain.contains("hotmail.") ||
                domain.contains("outlook.")) {
                account.setAutomaticCheckIntervalMinutes(15);
            }
        } catch (Exception e) {
        }

        // Holds a host name despite its name: the provider's incoming host when known, else the
        // email domain.
        String scheme = domain;
        if (settings != null) {
            scheme = settings.incomingUri.getHost();
        }

        if (("." + scheme.toLowerCase()).contains(".yahoo")) {
            account.setSpamFolderName("Bulk Mail");
        }

        if (scheme.toLowerCase().contains("outlook.")) {
            account.setTrashFolderName("Deleted");
        }

        // Account type from the incoming uri scheme
        if (incomingUri.toString().startsWith("imap")) {
            account.setAccountType(2); // IMAP
        } else if (incomingUri.toString().startsWith("pop3")) {
            account.setAccountType(0); // POP3
        }

        return account;
    }

    /**
     * Split the given email address into user name and domain.
     * @param email The email address.
     * @return The email address split into [user, domain].
     */
    public static String[] splitEmail(String email) {
        // e.g. "a@b@c" gives [a, b], and an address without '@' gives [whole text, ""].
        String[] sa = email.split("@");
        return new String[] {
                sa.length > 0 ? sa[0] : "",
                sa.length > 1 ? sa[1] : ""
        };
    }

    /**
     * Encode given text using UTF-8.
     * @param text The text to encode.
     * @return The urlencoded text.
     */
    private static String urlEncode(String text) {
        try {
            // UTF-8 is always supported by the Java platform, so the unencoded fallback should not
            // occur.
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("K-@", "Couldn't urlencode: " + text, e);
        }
        return text;
    }


}
