/*
 * Parses and builds the store and transport URIs of a mail server, turns those settings into an
 * Angus Mail session, and maps failures to the app's store exceptions. decode reads a URI into the
 * immutable fields, and toUri writes them back in the same layout. createSession builds the
 * session properties and, for SSL/TLS or STARTTLS, a socket factory whose AccountTrustManager
 * falls back to the certificate the user accepted for the account. When that trust manager rejects
 * a certificate, it throws UntrustedCertificateException with the rejected chain. toStoreException
 * finds that exception in the cause chain and turns it into a CertificateValidationException the
 * user can act on.
 */
package com.k10.core.mail;

import com.k10.mail.message.LocalStoreException;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.Session;

/**
 * The settings of one mail server as a store or transport URI holds them, e.g.
 * "imap+ssl+://PLAIN:user:password@host:993" (store: [auth:]user:password) or
 * "smtp+tls+://user:password:XOAUTH2@host:587" (transport: user:password[:auth]). User and password
 * are URL-encoded in the URI.
 */
public final class ServerConfig {

    public enum ConnectionSecurity {
        NONE, SSL_TLS, STARTTLS
    }

    /**
     * Used as both the connect timeout and the read timeout of every session, which is 30 seconds.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /** "imap", "pop3" or "smtp". */
    public final String type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    /** The SASL mechanism of the URI, or null for the default login. */
    public final String authType;
    public final String username;
    public final String password;

    public ServerConfig(String type, String host, int port, ConnectionSecurity connectionSecurity,
                        String authType, String username, String password) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authType = authType;
        this.username = username;
        this.password = password;
    }

    /**
     * Copies every other field unchanged; the object is immutable, so a new password needs a new
     * instance.
     */
    public ServerConfig withPassword(String newPassword) {
        return new ServerConfig(type, host, port, connectionSecurity, authType, username, newPassword);
    }

    /**
     * Decodes a store URI (authFirst: [auth:]user:password) or a transport URI
     * (user:password[:auth], or only the auth value).
     */
    public static ServerConfig decode(String uri, boolean authFirst) {
        URI u;
        try {
            u = new URI(uri);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid server URI: " + uri, e);
        }
        // A missing scheme becomes empty, which the next lines treat as smtp without security.
        String scheme = u.getScheme() == null ? "" : u.getScheme().toLowerCase();
        // Only the prefix counts, so "imap+ssl+" is imap; any scheme that does not start with imap
        // or pop3 is taken as smtp.
        String type = scheme.startsWith("imap") ? "imap" : scheme.startsWith("pop3") ? "pop3" : "smtp";
        // Matched by substring: "smtp+tls+" gives STARTTLS, "imap+ssl+" gives SSL_TLS, and a bare
        // "pop3" gives NONE.
        ConnectionSecurity security = scheme.contains("+ssl") ? ConnectionSecurity.SSL_TLS
                : scheme.contains("+tls") ? ConnectionSecurity.STARTTLS : ConnectionSecurity.NONE;

        String authType = null;
        String username = null;
        String password = null;
        String userInfo = u.getUserInfo();
        if (userInfo != null) {
            // The -1 limit keeps empty trailing fields, so "user:" yields two parts and an empty
            // password rather than a null one.
            String[] parts = userInfo.split(":", -1);
            if (authFirst) {
                int i = 0;
                // Store layout: three or more parts mean the first is the auth type. For example,
                // "PLAIN:user:pw" gives auth PLAIN, user "user" and password "pw", while "user:pw"
                // has no auth type. A single part gives a user name with a null password.
                if (parts.length > 2) {
                    authType = parts[i++];
                }
                username = decodeUsername(parts[i++]);
                password = parts.length > i ? urlDecode(parts[i]) : null;
            } else if (parts.length == 1) {
                // Transport layout: a single part is only the auth value, e.g. "XOAUTH2", while
                // "user:pw:XOAUTH2" gives user, password and auth in that order.
                authType = parts[0];
            } else {
                username = decodeUsername(parts[0]);
                password = urlDecode(parts[1]);
                authType = parts.length > 2 ? parts[2] : null;
            }
        }
        // java.net.URI reports -1 for a missing port, so "imap+ssl+://host" gets 993 from
        // defaultPort.
        int port = u.getPort() != -1 ? u.getPort() : defaultPort(type, security);
        return new ServerConfig(type, u.getHost(), port, security, authType, username, password);
    }

    /**
     * The URI of these settings, in the form {@link #decode(String, boolean)} reads.
     */
    public String toUri(boolean authFirst, String defaultAuthType) {
        String scheme = type + (connectionSecurity == ConnectionSecurity.SSL_TLS ? "+ssl+"
                : connectionSecurity == ConnectionSecurity.STARTTLS ? "+tls+" : "");
        // An auth type equal to the default is left out, so decoding the result gives null for it;
        // a transport with AUTOMATIC is written as just "user:pw".
        String auth = authType != null && !authType.equals(defaultAuthType) ? authType : null;
        String userInfo;
        if (username == null) {
            userInfo = auth;
        } else {
            // URLEncoder writes a space as '+', but decodeUsername keeps '+' literal, so spaces in
            // the user name are written as %20 to survive a round trip. The password goes through
            // plain urlDecode, which turns '+' back into a space. A null password is written as
            // empty.
            String credentials = urlEncode(username).replace("+", "%20") + ":" + urlEncode(password == null ? "" : password);
            // Mirrors decode: the store form puts auth before the credentials, the transport form
            // puts it after them.
            userInfo = authFirst ? (auth != null ? auth + ":" : "") + credentials
                    : credentials + (auth != null ? ":" + auth : "");
        }
        try {
            // The port is always written, even a default one; path, query and fragment stay empty.
            return new URI(scheme, userInfo, host, port, null, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Can't create server URI", e);
        }
    }

    /**
     * The Angus Mail protocol name: "imaps", "pop3s" and "smtps" for SSL/TLS.
     */
    public String getProtocol() {
        // For example, smtp with SSL_TLS gives "smtps", while STARTTLS keeps "smtp" because it
        // upgrades a plain connection.
        return connectionSecurity == ConnectionSecurity.SSL_TLS ? type + "s" : type;
    }

    /**
     * A mail session for this server. A certificate that the platform rejects for the host is
     * accepted only if the user accepted it for this account (see
     * {@link Account2#addCertificate(boolean, X509Certificate)}).
     */
    public Session createSession(Account2 account, boolean incoming) throws LocalStoreException {
        // Angus Mail reads per-protocol keys such as "mail.imaps.host" for an SSL/TLS IMAP server,
        // so the prefix must come from getProtocol and not from the plain type.
        String p = "mail." + getProtocol() + ".";
        Properties props = new Properties();
        props.put(p + "host", host);
        props.put(p + "port", Integer.toString(port));
        props.put(p + "connectiontimeout", Integer.toString(TIMEOUT_MILLIS));
        props.put(p + "timeout", Integer.toString(TIMEOUT_MILLIS));
        // PLAIN and AUTOMATIC leave the mechanism choice to the library; any other value, e.g.
        // XOAUTH2, limits login to that mechanism.
        if (authType != null && !authType.equals("PLAIN") && !authType.equals("AUTOMATIC")) {
            props.put(p + "auth.mechanisms", authType);
        }
        if ("imap".equals(type)) {
            // fetching a message leaves its \Seen flag alone
            props.put(p + "peek", "true");
        } else if ("smtp".equals(type)) {
            // SMTP authenticates only when a user name is set; without one the transport connects
            // without logging in.
            props.put(p + "auth", Boolean.toString(username != null));
        }
        if (connectionSecurity != ConnectionSecurity.NONE) {
            // SSL_TLS and STARTTLS both use this socket factory, so every TLS handshake goes
            // through AccountTrustManager.
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] { new AccountTrustManager(account, incoming, host) }, new SecureRandom());
                props.put(p + "ssl.socketFactory", context.getSocketFactory());
                // a certificate this factory rejects must not be tried again with the default one
                props.put(p + "socketFactory.fallback", "false");
            } catch (Exception e) {
                // Any setup failure, including one from the trust manager's constructor, surfaces
                // here before a connection is tried.
                throw new LocalStoreException("Can't set up TLS", e);
            }
            if (connectionSecurity == ConnectionSecurity.STARTTLS) {
                // With starttls.required set, the connection fails when the server does not offer
                // STARTTLS instead of going on unencrypted.
                props.put(p + "starttls.enable", "true");
                props.put(p + "starttls.required", "true");
            }
        }
        // Session.getInstance builds a new, unshared session from these properties on each call.
        return Session.getInstance(props);
    }

    /**
     * The exception a failed server operation surfaces as: an untrusted certificate as
     * {@link CertificateValidationException}, a refused login as {@link AuthenticationException}.
     */
    public static LocalStoreException toStoreException(Exception e) {
        // Exceptions that are already mapped pass through unchanged, so calling this twice has no
        // further effect.
        if (e instanceof LocalStoreException) {
            return (LocalStoreException) e;
        }
        // The trust manager's exception may arrive wrapped in SSL and mail exceptions, so the
        // whole cause chain is searched, and the certificate case wins over any other.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof UntrustedCertificateException) {
                UntrustedCertificateException u = (UntrustedCertificateException) t;
                return new CertificateValidationException(t.getMessage(), e, u.chain, u.incoming);
            }
        }
        // A refused login is recognized only at the top level, not in the cause chain; anything
        // else becomes a plain LocalStoreException with the same message.
        if (e instanceof AuthenticationFailedException) {
            return new AuthenticationException(e.getMessage(), e);
        }
        return new LocalStoreException(e.getMessage(), e);
    }

    /**
     * Well-known ports: IMAP 993 with SSL/TLS or else 143, POP3 995 or 110, SMTP 465 or 587.
     * STARTTLS and NONE share the plain port, so smtp+tls+ gives 587.
     */
    public static int defaultPort(String type, ConnectionSecurity security) {
        boolean ssl = security == ConnectionSecurity.SSL_TLS;
        if ("imap".equals(type)) {
            return ssl ? 993 : 143;
        } else if ("pop3".equals(type)) {
            return ssl ? 995 : 110;
        }
        return ssl ? 465 : 587;
    }

    /**
     * An unsupported charset would return the text undecoded; UTF-8 is always present in Java, so
     * decoding happens in practice.
     */
    private static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * A user name may be a plain e-mail address (AccountSetup's $email template), so a '+' in it
     * stays a '+'.
     */
    private static String decodeUsername(String text) {
        // URLDecoder turns '+' into a space; escaping it first as %2B makes "a+b" decode to "a+b"
        // instead of "a b".
        return urlDecode(text.replace("+", "%2B"));
    }

    /**
     * Spaces become '+' and '+' becomes %2B; toUri adjusts the user name afterward.
     */
    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Carries the rejected chain and the server direction from the TLS handshake up to
     * toStoreException; it extends CertificateException so the trust manager may throw it.
     */
    private static final class UntrustedCertificateException extends CertificateException {
        private static final long serialVersionUID = 1L;
        final X509Certificate[] chain;
        final boolean incoming;

        UntrustedCertificateException(String message, Throwable cause, X509Certificate[] chain, boolean incoming) {
            super(message, cause);
            this.chain = chain;
            this.incoming = incoming;
        }
    }

    /**
     * Trusts what the platform trusts for the server's host name (the default trust store and
     * host name verifier), plus the certificate the user accepted for the account's incoming or
     * outgoing server.
     */
    private static final class AccountTrustManager extends X509ExtendedTrustManager {
        /**
         * The platform's own manager; all client checks and the issuer list are delegated to it.
         */
        private final X509ExtendedTrustManager defaultTrustManager;
        /**
         * Base64 of the DER encoding of the accepted leaf certificate, or null when the user
         * accepted none.
         */
        private final String acceptedCertificate;
        private final boolean incoming;
        private final String host;

        AccountTrustManager(Account2 account, boolean incoming, String host) throws Exception {
            this.incoming = incoming;
            this.host = host;
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store initializes the factory with the platform's default trusted
            // certificates.
            factory.init((KeyStore) null);
            X509ExtendedTrustManager tm = null;
            // If several X509ExtendedTrustManager instances are returned, the last one is kept.
            for (TrustManager m : factory.getTrustManagers()) {
                if (m instanceof X509ExtendedTrustManager) {
                    tm = (X509ExtendedTrustManager) m;
                }
            }
            defaultTrustManager = tm;
            // Read once, from "<uuid>.incomingCertificate" or "<uuid>.outgoingCertificate". Each
            // session builds a new trust manager, so a certificate accepted later takes effect
            // with the next session.
            acceptedCertificate = Preferences.getInstance().getSharedPreferences().getString(
                    account.getUuid() + (incoming ? ".incomingCertificate" : ".outgoingCertificate"), null);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            // The handshake session supplies the peer's identity for the host-name check.
            checkServerTrusted(chain, authType, ((SSLSocket) socket).getHandshakeSession());
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            checkServerTrusted(chain, authType, engine.getHandshakeSession());
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Without a session the host-name check cannot pass, so this form trusts a chain only
            // when its leaf is the accepted certificate.
            checkServerTrusted(chain, authType, (SSLSession) null);
        }

        /**
         * Both checks must pass, so a chain the platform trusts still fails when it does not match
         * the host. Either failure is forgiven only when the Base64 of the leaf certificate
         * exactly equals the accepted value; an empty chain never matches.
         */
        private void checkServerTrusted(X509Certificate[] chain, String authType, SSLSession session) throws CertificateException {
            try {
                defaultTrustManager.checkServerTrusted(chain, authType);
                if (session == null || !HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
                    throw new CertificateException("The certificate is not for " + host);
                }
            } catch (CertificateException e) {
                if (acceptedCertificate == null || chain.length == 0
                        || !acceptedCertificate.equals(Base64.encodeToString(chain[0].getEncoded(), Base64.NO_WRAP))) {
                    // The chain and direction travel with the exception, so the user can be shown
                    // this certificate and accept it for this server.
                    throw new UntrustedCertificateException(e.getMessage(), e, chain, incoming);
                }
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            // Client certificates play no part in the account's acceptance; the platform decides
            // alone.
            defaultTrustManager.checkClientTrusted(chain, authType, socket);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType, engine);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }
}
